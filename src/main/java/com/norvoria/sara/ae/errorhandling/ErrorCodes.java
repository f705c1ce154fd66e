package com.norvoria.sara.ae.errorhandling;

import java.util.ResourceBundle;

/**
 * Enum of all Error Code Resources.
 */
public enum ErrorCodes implements ErrorCodesProvider {
    /** Decision. */
    DECISION("com.uc4.webui.common.internal.DecisionErrorCodes", "Decision"),
    /** Webclient. */
    WEBCLIENT("com.uc4.webui.common.internal.WebclientErrorCodes", "WebClient");

    /** ResourceBundle */
    private final ResourceBundle resourceBundle;
    /** Display name of the category */
    private final String displayName;

    /**
     * Instantiates a new {@link ErrorCodes} enum.
     * @param path        Path to the java property file.
     * @param displayName Display name that is used for the exception codes.
     */
    private ErrorCodes(String path, String displayName) {
        this.displayName = displayName;
        // The bundle is loaded while the enum class initialises. A missing bundle throws
        // MissingResourceException there, and then no constant of this enum can be used.
        this.resourceBundle = ResourceBundle.getBundle(path);
    }

    /**
     * Method used to provide error code messages.
     */
    @Override
    public String getMessage(int errorCode, Object... args) {
        // The key is the decimal text of the code, so 42 looks up "42". An absent key throws
        // MissingResourceException, and a placeholder without a matching argument makes
        // String.format throw.
        return String.format(resourceBundle.getString("" + errorCode), args);
    }

    /**
     * Method used to provide a display name for the current {@link ErrorCodesProvider}.
     */
    @Override
    public String getDisplayName() {
        return displayName;
    }
}
