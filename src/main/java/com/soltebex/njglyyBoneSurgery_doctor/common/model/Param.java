/*
 * Wraps BaseParam so that every request built from it starts with the session token, which is read
 * when the constructor runs.
 */
package com.soltebex.njglyyBoneSurgery_doctor.common.model;

import com.eeesys.fast.gofast.http.param.BaseParam;
import com.soltebex.njglyyBoneSurgery_doctor.CustomApplication;
import com.soltebex.njglyyBoneSurgery_doctor.user.session.UserSession;

/**
 * Request parameters that carry the saved login token; calls made before login drop it with
 * removeToken.
 */
public class Param extends BaseParam {

    public Param(String url) {
        super(url);
        // The token is read once, here, so a token saved after this object is built does not reach
        // it.
        addRequestParams("token", UserSession.getToken(CustomApplication.getInstance()));
    }

    public void removeToken() {
        getParamsM().remove("token");
    }
}
