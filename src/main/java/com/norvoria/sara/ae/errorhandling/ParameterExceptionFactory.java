package com.norvoria.sara.ae.errorhandling;

/**
 * Parameter Exception Factory.
 */

public class ParameterExceptionFactory {

    /**
     * Same as the overload below, but keeps a cause. A Throwable in third position selects this
     * overload, so it becomes the cause and is not used as a format argument.
     */
    public static ParameterException get(ErrorCodesProvider errorCodeCategory, int errorCode, Throwable cause,
            Object... params) {
        return new ParameterException(errorCodeCategory.getDisplayName(), errorCode,
                errorCodeCategory.getMessage(errorCode, params), cause);
    }

    /**
     * Creates a new exception.
     * @param  errorCodeCategory The error category that provides the display name and the messages for the error
     *                           codes. Example: {@link ErrorCodes#DECISION}.
     * @param  errorCode         The error code. (The java .properties "from-file")
     * @param  params            The parameters for the message.
     * @return                   The exception.
     */
    public static ParameterException get(ErrorCodesProvider errorCodeCategory, int errorCode, Object... params) {
        // The provider's text is formatted first and the category suffix is appended afterwards,
        // e.g. "<text> (Decision-12)".
        return new ParameterException(errorCodeCategory.getDisplayName(), errorCode,
                errorCodeCategory.getMessage(errorCode, params));
    }
}
