/*
 * Checked exception that travels as the value on the player's error channel. Only the message and
 * the cause are kept, and they are read through the usual Throwable getters.
 */
package com.calbeto.pdk.error.api;

/**
 * An error of the player, reported to the customer's error listeners. Nothing reads the two
 * numeric codes its callers pass, so they are not kept.
 */
public class PlayerException extends Exception {
    public PlayerException(String message, int code, int subCode) {
        super(message);
    }

    public PlayerException(String message, Throwable cause, int code, int subCode) {
        super(message, cause);
    }

    public PlayerException(Throwable cause, int code, int subCode) {
        super(cause);
    }
}
