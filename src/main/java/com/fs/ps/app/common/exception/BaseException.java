/*
 * The base unchecked exception of the application: each instance carries an ErrorCode, and that
 * code's name becomes the message.
 */
package com.fs.ps.app.common.exception;

import lombok.Getter;

@Getter
public class BaseException extends RuntimeException {

    private final ErrorCode errorCode;

    public BaseException(ErrorCode errorCode) {
        super(errorCode.name());
        this.errorCode = errorCode;
    }

    public enum ErrorCode {
        NOT_FOUND,
        ACTIVATE_FAILED,
        TOKEN_EXPIRED
    }
}
