// Stand-in written for this project: replaces the Umeng social SDK's error type.
package com.umeng.socialize.exception;

/** Reported to sign-in listeners when a platform can not be authorised. */
public class SocializeException extends RuntimeException {
    public SocializeException(String message) {
        super(message);
    }
}
