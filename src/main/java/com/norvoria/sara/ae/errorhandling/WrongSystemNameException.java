package com.norvoria.sara.ae.errorhandling;

/**
 * Custom exception to indicate that the user has attempted to set a System name that is not the correct system name.
 */
public class WrongSystemNameException extends Exception {

    /**
     * No message or cause is passed to Exception, so getMessage() returns null. Handlers must read
     * both names through the getters.
     */
    private static final long serialVersionUID = 4651612305096138656L;

    private String usedName;
    private String correctName;

    /**
     * Instantiate a new Exception.
     * @param  usedName    String containing the wrong name
     * @param  correctName String containing the correct name
     */
    public WrongSystemNameException(String usedName, String correctName) {
        this.usedName = usedName;
        this.correctName = correctName;
    }

    /**
     * Retrieve the usedName field.
     * @return String containing the wrong name
     */
    public String getUsedName() {
        return usedName;
    }

    /**
     * Retrieve the correctName field.
     * @return String containing the correct name
     */
    public String getCorrectName() {
        return correctName;
    }

}
