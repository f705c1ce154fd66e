package com.norvoria.sara.ae.errorhandling;

/**
 * General RuntimeException class, that holds an Error Message and Code.
 */
public class ErrorCodeRuntimeException extends RuntimeException {
    /**
     * Unchecked twin of ErrorCodeException with the same message format. ParameterException and
     * XmlParsingException extend it.
     */
    private static final long serialVersionUID = 5834294945041497521L;
    /** Error code (o-175) */
    private int errorCode;
    /** Category */
    String errorCategory;

    /**
     * Instantiates a new exception.
     * @deprecated Use {@link #ErrorCodeRuntimeException(String, int, String, Throwable)} instead. Needed by
     *             serialization.
     */
    @Deprecated
    public ErrorCodeRuntimeException() {
        // A null category keeps the message null, so this instance has no message, code 0 and no
        // category.
        this(null, 0, null, null);
    }

    /**
     * Instantiates a new exception.
     * @param  errorCategory Category.
     * @param  errorCode     Error code (o-175)
     * @param  message       Message without category/code/message box
     *                       (category-code) and message box text appendix
     * @param  cause         Optional Cause.
     */
    public ErrorCodeRuntimeException(String errorCategory, int errorCode, String message, Throwable cause) {
        super(formatMessage(errorCategory, errorCode, message), cause);
        this.errorCode = errorCode;
        this.errorCategory = errorCategory;
    }

    /**
     * Instantiates a new ErrorCodeRuntimeException.
     * @param  errorCategory Category.
     * @param  errorCode     Error code (o-175).
     * @param  message       Message without category/code/message box
     *                       (category-code) and message box text appendix.
     */
    public ErrorCodeRuntimeException(String errorCategory, int errorCode, String message) {
        super(formatMessage(errorCategory, errorCode, message));
        this.errorCode = errorCode;
        this.errorCategory = errorCategory;
    }

    /**
     * Creates and returns a new ErrorCodeRuntimeException copy.
     * @return a new ErrorCodeRuntimeException instance.
     */
    public ErrorCodeRuntimeException copy() {
        // The cause is passed by reference, not cloned. Subclasses override this to return their
        // own type, as XmlParsingException does. The message is formatted already, so the category
        // is set after construction.
        ErrorCodeRuntimeException that = new ErrorCodeRuntimeException(null, getErrorCode(), getMessage(),
                getCause());
        that.errorCode = getErrorCode();
        that.errorCategory = getErrorCategory();
        return that;
    }

    /**
     * Gets the Error Code for the exception.
     * @return the Error Code.
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Gets the Error Category.
     * @return the Error Category.
     */
    public String getErrorCategory() {
        return errorCategory;
    }

    /**
     * Creates an exception message string according to the UC coding guidelines concerning exceptions/error codes.
     */
    private static String formatMessage(String errorCategory, int errorCode, String message) {
        // Without a category the message is returned as is, including null.
        if (errorCategory == null) {
            return message;
        }
        // Message "Missing name", category "WebClient" and code 7 give "Missing name
        // (WebClient-7)".
        return message + " (" + errorCategory + "-" + errorCode + ")";
    }
}
