// Stand-in written for this project: replaces xUtils 2's database exception.
package com.lidroid.xutils.exception;

/** Thrown by DbUtils when a query or save fails. */
public class DbException extends Exception {
    private static final long serialVersionUID = 1L;

    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }

    public DbException(String message, Throwable cause) {
        super(message, cause);
    }
}
