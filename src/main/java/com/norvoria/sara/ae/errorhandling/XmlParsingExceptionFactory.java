package com.norvoria.sara.ae.errorhandling;

/**
 * Exception Factory for parsing errors.
 */
public class XmlParsingExceptionFactory {

    /**
     * Create new XmlParsingException, including a cause, which provides more information about why this exception was
     * thrown.
     * @param  errorCodeCategory ErrorCodesProvider that provides the display name and the messages
     * @param  errorCode         error code of the error Message Property from file
     * @param  cause             the cause for the parsing exception, if applicable
     * @param  params            parameter are used to clarify problematic object, within exception
     */
    public static XmlParsingException get(ErrorCodesProvider errorCodeCategory, int errorCode, Throwable cause,
            Object... params) {
        // The provider supplies both the display name used as category and the formatted text. The
        // message therefore ends with "(displayName-errorCode)".
        return new XmlParsingException(errorCodeCategory.getDisplayName(), errorCode,
                errorCodeCategory.getMessage(errorCode, params), cause);
    }

    /**
     * Create new XmlParsingException, withOUT including a cause.
     * @param  errorCodeCategory ErrorCodesProvider that provides the display name and the messages
     * @param  errorCode         error code of the error Message Property from file
     * @param  params            parameter are used to clarify problematic object, within exception
     */
    public static XmlParsingException get(ErrorCodesProvider errorCodeCategory, int errorCode, Object... params) {
        // Without a cause, getCause() stays null. A Throwable given as the first parameter selects
        // the overload above and becomes the cause.
        return new XmlParsingException(errorCodeCategory.getDisplayName(), errorCode,
                errorCodeCategory.getMessage(errorCode, params));
    }
}
