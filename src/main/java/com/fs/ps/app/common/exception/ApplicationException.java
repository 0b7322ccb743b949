/*
 * The general application error, carrying an error code whose name becomes its message.
 */
package com.fs.ps.app.common.exception;

public class ApplicationException extends BaseException {

    public ApplicationException(ErrorCode errorCode) {
        super(errorCode);
    }
}
