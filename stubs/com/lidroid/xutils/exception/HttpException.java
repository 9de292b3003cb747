// Stand-in written for this project: replaces xUtils 2's HTTP exception.
package com.lidroid.xutils.exception;

/**
 * Handed to RequestCallBack.onFailure. The exception code is the HTTP status for a non-2xx reply
 * and 0 for a transport error; wrapping another HttpException keeps its code.
 */
public class HttpException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int exceptionCode;

    public HttpException(String message) {
        super(message);
        this.exceptionCode = 0;
    }

    public HttpException(Throwable cause) {
        super(cause);
        this.exceptionCode = (cause instanceof HttpException)
                ? ((HttpException) cause).getExceptionCode() : 0;
    }

    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
