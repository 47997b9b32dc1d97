// Stand-in for the gofast framework's request parameters (com.eeesys.fast.gofast): url, form fields, dialog and toast switches.
package com.eeesys.fast.gofast.http.param;

import java.util.LinkedHashMap;
import java.util.Map;

public class BaseParam {
    private final String url;
    private final Map<String, Object> paramsM = new LinkedHashMap<>();
    private boolean showLoading = true;
    private boolean showToast = true;

    public BaseParam(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void addRequestParams(String key, Object value) {
        paramsM.put(key, value);
    }

    public Map<String, Object> getParamsM() {
        return paramsM;
    }

    public void setIsShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    public boolean isShowLoading() {
        return showLoading;
    }

    public void setShowToast(boolean showToast) {
        this.showToast = showToast;
    }

    public boolean isShowToast() {
        return showToast;
    }
}
