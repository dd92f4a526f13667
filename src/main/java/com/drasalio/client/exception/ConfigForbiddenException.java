/*
 * Checked exception carrying an int category, such as the unknown, network or process constants,
 * fixed at construction and read back with getType.
 */
package com.drasalio.client.exception;

public class ConfigForbiddenException extends Exception {
    private static final long serialVersionUID = 2211089423067374481L;
    public static final int TYPE_UNKNOW = -1;
    public static final int TYPE_NETWORK = 0;
    public static final int TYPE_PROCESS = 1;

    private final int type;

    public ConfigForbiddenException(int type) {
        super();
        this.type = type;
    }

    public ConfigForbiddenException(int type, String detailMessage) {
        super(detailMessage);
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
