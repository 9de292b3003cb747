// Stand-in written for this project: replaces xUtils 2's HTTP response holder.
package com.lidroid.xutils.http;

/** A successful reply; result is the response body. */
public class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
