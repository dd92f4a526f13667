package com.huawei.anyoffice.sdk.exception;

/**
 * Thrown when the SD card that holds the SDK's working files is not mounted.
 */
public class SDCardUnmountedException extends Exception
{
    private static final long serialVersionUID = 1L;

    public SDCardUnmountedException()
    {
        super();
    }

    public SDCardUnmountedException(String message)
    {
        super(message);
    }
}
