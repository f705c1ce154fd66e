package com.norvoria.sara.ae.errorhandling;

import java.io.Serializable;

/**
 * Exception class for invalid parameter values.
 */
public class ParameterException extends ErrorCodeRuntimeException implements Serializable {
    /**
     * Unchecked through ErrorCodeRuntimeException. ParameterExceptionFactory usually builds it,
     * filling category and message from an ErrorCodesProvider.
     */
    private static final long serialVersionUID = 377030878187440202L;

    /**
     * Instantiates a new exception.
     * @param  errorCategory Category.
     * @param  errorCode     Error code (o-175)
     * @param  message       Message without category/code/message box (category-code) and message box text appendix
     * @param  cause         Optional Cause.
     */
    public ParameterException(String errorCategory, int errorCode, String message, Throwable cause) {
        super(errorCategory, errorCode, message, cause);
    }

    /**
     * Instantiates a new exception.
     * @param errorCategory Category.
     * @param errorCode     Error code (o-175)
     * @param message       Message without category/code/message box (category-code) and message box text appendix
     */
    public ParameterException(String errorCategory, int errorCode, String message) {
        super(errorCategory, errorCode, message);
    }
}
