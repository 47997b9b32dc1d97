// Stand-in for the gofast framework's HTTP helper (com.eeesys.fast.gofast): posts a BaseParam through xUtils and
// reports {"errcode":..,"errmsg":..} answers to a RequestCallback on the main thread.
package com.eeesys.fast.gofast.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.eeesys.fast.gofast.http.callback.RequestCallback;
import com.eeesys.fast.gofast.http.param.BaseParam;
import com.eeesys.fast.gofast.http.result.ResponseResult;
import com.eeesys.fast.gofast.util.ToastUtils;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class HttpHelper {

    public static void request(final Context context, final BaseParam param, final RequestCallback callback) {
        RequestParams params = new RequestParams(param.getUrl());
        for (Map.Entry<String, Object> entry : param.getParamsM().entrySet()) {
            Object value = entry.getValue();
            if (value instanceof File) {
                params.setMultipart(true);
                params.addBodyParameter(entry.getKey(), (File) value);
            } else if (value != null) {
                params.addBodyParameter(entry.getKey(), String.valueOf(value));
            }
        }
        final ProgressDialog dialog = param.isShowLoading() && context instanceof Activity
                && !((Activity) context).isFinishing() ? ProgressDialog.show(context, null, "加载中...") : null;
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String text) {
                ResponseResult result;
                int code;
                try {
                    result = new ResponseResult(text);
                    code = new JSONObject(text).getInt("errcode");
                } catch (Exception e) {
                    callback.onError(e, false, true);
                    return;
                }
                if (code == 0) {
                    callback.onSuccess(result);
                } else {
                    if (param.isShowToast()) {
                        ToastUtils.show(context, result.getMessage());
                    }
                    callback.onFailure(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (isOnCallback) {
                    // thrown by the caller's own onSuccess/onFailure, not by the request
                    Log.e("HttpHelper", "callback failed", ex);
                    return;
                }
                boolean serverError = ex instanceof HttpException;
                callback.onError(ex, !serverError && ex instanceof IOException, serverError);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }
}
