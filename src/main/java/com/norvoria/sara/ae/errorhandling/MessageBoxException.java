package com.norvoria.sara.ae.errorhandling;

import com.uc4.api.MessageBox;
import com.uc4.communication.requests.XMLRequest;

/**
 * A special exceptions that indicates a message box was thrown by a request.
 */
public class MessageBoxException extends Exception {
    /**
     * Checked exception that keeps the whole request, so handlers can read both the message box
     * and the request that produced it.
     */
    private static final long serialVersionUID = -4799832645279755999L;

    private final XMLRequest xmlRequest;

    /**
     * Constructor for the message box exception. Always has a message box with it.
     * @param xmlRequest
     */
    private MessageBoxException(XMLRequest xmlRequest) {
        // Private constructor. Only the factory methods below create instances, and each first
        // checks that getMessageBox() is non-null. This line and the getters rely on that check.
        super(String.format("Message box shown with message '%s' (%s).", xmlRequest.getMessageBox().getText(),
                xmlRequest.getMessageBox().getNumber()));
        this.xmlRequest = xmlRequest;
    }

    /**
     * Gets the request, that has thrown the message box.
     */
    public XMLRequest getRequest() {
        return xmlRequest;
    }

    /**
     * Throws message box exception, if a message box occurred
     * @param xmlRequest
     * @throws MessageBoxException
     */
    public static void provoke(XMLRequest xmlRequest) throws MessageBoxException {
        if (xmlRequest.getMessageBox() != null) {
            throw new MessageBoxException(xmlRequest);
        }
    }

    /**
     * Throws message box exception if a message box occured and it isn't a info message box (type != 'I')
     * @param xmlRequest
     * @throws MessageBoxException
     */
    public static void provokeUnlessInfo(XMLRequest xmlRequest) throws MessageBoxException {
        if (xmlRequest.getMessageBox() != null) {
            // Message boxes of type 'I' pass silently; every other type throws.
            if (xmlRequest.getMessageBox().getType() != 'I') {
                throw new MessageBoxException(xmlRequest);
            }
        }
    }

    /**
     * Returns a MessageBoxException if a message box occured. Otherwise null is returned.
     * @param xmlRequest THe request, that might have thrown the message box
     * @return MessageBoxException if necessary, otherwise null.
     */
    public static MessageBoxException provokeGet(XMLRequest xmlRequest) {
        if (xmlRequest.getMessageBox() != null) {
            return new MessageBoxException(xmlRequest);
        } else {
            // The exception is returned rather than thrown, so the caller decides whether and when
            // to throw it.
            return null;
        }
    }

    /**
     * Gets the message box, if the given throwable is a message box exception with the given number.
     * @param  throwable       Any throwable.
     * @param  messageBoxNr    The message numer
     * @return                 the message box, if available and of right message number; otherwise null.
     */
    public static MessageBox tryGetMessageBox(Throwable throwable, int messageBoxNr) {
        // This also covers a null throwable, because instanceof is false for null.
        if (!isMessageBoxException(throwable)) {
            return null;
        }

        MessageBoxException messageBoxException = (MessageBoxException) throwable;
        // A message box with a different number yields null, the same as a throwable of another
        // type.
        if (messageBoxException.hasMessageBoxNumber(messageBoxNr)) {
            return messageBoxException.getRequest().getMessageBox();
        }

        return null;
    }

    /**
     * @return true, if the given throwable is a message box exception.
     */
    public static boolean isMessageBoxException(Throwable throwable) {
        return throwable instanceof MessageBoxException;
    }

    /**
     * @return true, if the message box has the given number.
     */
    public boolean hasMessageBoxNumber(int value) {
        // The message box is never null here, because construction requires one.
        return xmlRequest.getMessageBox().getNumber() == value;
    }

    /**
     * @return the message box text.
     */
    public String getMessageBoxText() {
        return xmlRequest.getMessageBox().getText();
    }

    /**
     * @return the message box insert.
     */
    public String getMessageBoxInsert() {
        return xmlRequest.getMessageBox().getInsert();
    }
}
