package com.norvoria.sara.ae.errorhandling;

/**
 * Provider to retrieve localized error messages.
 */
public interface ErrorCodesProvider {
    /**
     * Provides the error message for this provider.
     * @param  errorCode The error code to get the localized error message for.
     * @param  args      The arguments provided to the error string.
     * @return           The error message.
     */
    String getMessage(int errorCode, Object... args);

    /**
     * Provides the error type / category for this provider.
     */
    String getDisplayName();
}
