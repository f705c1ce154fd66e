package com.norvoria.sara.ae.errorhandling;

/**
 * General Exception class, that holds an Error Message and Code.
 */
public class ErrorCodeException extends Exception {
    /**
     * Checked counterpart of ErrorCodeRuntimeException. Code and category are kept in their own
     * fields so callers can read them without parsing the message.
     */
    private static final long serialVersionUID = -3864383470505383854L;
    /** Error code (o-175) */
    private int errorCode;
    /** Category */
    private String errorCategory;

    /**
     * Instantiates a new exception.
     * @deprecated Use {@link #ErrorCodeException(String, int, String, Throwable)} instead. Needed by serialization.
     */
    @Deprecated
    public ErrorCodeException() {
        // A null category makes formatMessage return the null message unchanged. The result has no
        // message, code 0 and no category.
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
    public ErrorCodeException(String errorCategory, int errorCode, String message, Throwable cause) {
        super(formatMessage(errorCategory, errorCode, message), cause);
        this.errorCode = errorCode;
        this.errorCategory = errorCategory;
    }

    /**
     * Instantiates a new ErrorCodeException.
     * @param  errorCategory Category.
     * @param  errorCode     Error code (o-175).
     * @param  message       Message without category/code/message box
     *                       (category-code) and message box text appendix.
     */
    public ErrorCodeException(String errorCategory, int errorCode, String message) {
        super(formatMessage(errorCategory, errorCode, message));
        this.errorCode = errorCode;
        this.errorCategory = errorCategory;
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
        // Without a category no suffix is appended, and a null message stays null.
        if (errorCategory == null) {
            return message;
        }
        // Message "Bad value", category "Decision" and code 12 give "Bad value (Decision-12)". A
        // null message with a category gives "null (Decision-12)".
        return message + " (" + errorCategory + "-" + errorCode + ")";
    }
}
