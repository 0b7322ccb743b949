package com.fs.ps.app.common.exception;

/**
 * A BaseException subtype with an ErrorCode, which callers can catch by its type.
 */
public class NotFoundException extends BaseException {

    public NotFoundException(ErrorCode errorCode) {
        super(errorCode);
    }
}
