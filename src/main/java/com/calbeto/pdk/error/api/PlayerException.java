package com.calbeto.pdk.error.api;

/**
 * An error of the player, reported to the customer's error listeners, with two numeric codes.
 */
public class PlayerException extends Exception {
    private final int code;
    private final int subCode;

    public PlayerException(String message, int code, int subCode) {
        super(message);
        this.code = code;
        this.subCode = subCode;
    }

    public PlayerException(String message, Throwable cause, int code, int subCode) {
        super(message, cause);
        this.code = code;
        this.subCode = subCode;
    }

    public PlayerException(Throwable cause, int code, int subCode) {
        super(cause);
        this.code = code;
        this.subCode = subCode;
    }

    public int getCode() {
        return code;
    }

    public int getSubCode() {
        return subCode;
    }
}
