package com.fs.ps.app.common.exception;

/**
 * A BaseException subtype; outside this package, an unimported SecurityException refers to
 * java.lang's.
 */
public class SecurityException extends BaseException {

    public SecurityException(ErrorCode errorCode) {
        super(errorCode);
    }
}
