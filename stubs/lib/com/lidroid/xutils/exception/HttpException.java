/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: an HTTP failure with its status code (0 when no response came). */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    private final int exceptionCode;

    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
