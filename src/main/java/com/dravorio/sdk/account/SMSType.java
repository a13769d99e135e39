package com.dravorio.sdk.account;

/**
 * Kinds of verification message the account server sends.
 */
public enum SMSType {
    BIND_EMAIL(1);

    private final int type;

    SMSType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
