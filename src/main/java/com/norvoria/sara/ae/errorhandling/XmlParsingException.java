package com.norvoria.sara.ae.errorhandling;

import java.util.HashMap;
import java.util.Map;

/**
 * Exception to be thrown when there is an issue with parsing a propset, or instantiating a decision node/object
 */
public class XmlParsingException extends ErrorCodeRuntimeException {

    private static final long serialVersionUID = 5228680000970241771L;
    /**
     * The map is mutable and returned without copying, so callers add entries to it directly.
     * Every new instance starts with it empty.
     */
    private final Map<String, String> parameterInfo = new HashMap<>();

    /**
     * Instantiates a new exception.
     * @deprecated Use {@link #XmlParsingException(String, int, String, Throwable)} instead. Needed by serialisation.
     */
    @Deprecated
    public XmlParsingException() {
    }

    /**
     * Returns parameters info.
     */
    public Map<String, String> getParameterInfo() {
        return parameterInfo;
    }

    /**
     * Declares a covariant return type so copies keep the XmlParsingException type.
     */
    @Override
    public XmlParsingException copy() {
        // Since super copy() creates wrong instance of this exception
        XmlParsingException that = new XmlParsingException(null, getErrorCode(), getMessage(), getCause());
        that.errorCategory = getErrorCategory();
        that.getParameterInfo().putAll(getParameterInfo());
        return that;
    }

    /**
     * Constructor.
     * @param errorCategory Category
     * @param errorCode     error Code
     * @param message       exception Message
     * @param cause         cause of Exception
     */
    public XmlParsingException(String errorCategory, int errorCode, String message, Throwable cause) {
        super(errorCategory, errorCode, message, cause);
    }

    /**
     * Constructor.
     * @param errorCategory Category
     * @param errorCode     error Code
     * @param message       exception Message
     */
    public XmlParsingException(String errorCategory, int errorCode, String message) {
        super(errorCategory, errorCode, message);
    }

    /**
     * Constructor.
     * @param exceptionMessage exception Message
     * @param cause            exception cause
     */
    public XmlParsingException(String exceptionMessage, Throwable cause) {
        // A null category means no "(category-code)" suffix is added, and -1 marks that no error
        // code applies.
        super(null, -1, exceptionMessage, cause);
    }

    /**
     * Constructor.
     * @param exceptionMessage exception Message
     */
    public XmlParsingException(String exceptionMessage) {
        // Same as above: the message is kept unchanged and the code is -1.
        super(null, -1, exceptionMessage);
    }
}
