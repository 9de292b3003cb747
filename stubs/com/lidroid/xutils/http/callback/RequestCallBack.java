// Stand-in written for this project: replaces xUtils 2's HTTP request callback.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/** Receives the outcome of HttpUtils.send; both methods are called on the main thread. */
public abstract class RequestCallBack<T> {
    /**
     * Only these two exist here. xUtils 2's class also has onStart, onLoading and onCancelled
     * hooks, which this stub never calls.
     */
    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
