// Stand-in for the gofast framework's request callback (com.eeesys.fast.gofast); called on the main thread.
package com.eeesys.fast.gofast.http.callback;

import com.eeesys.fast.gofast.http.result.ResponseResult;

public abstract class RequestCallback {
    // errcode 0
    public abstract void onSuccess(ResponseResult result);

    // any other errcode
    public abstract void onFailure(ResponseResult result);

    // no usable answer: a network failure, an HTTP error status or a body that is not the expected JSON
    public void onError(Throwable ex, boolean isNetError, boolean isServerError) {
    }
}
