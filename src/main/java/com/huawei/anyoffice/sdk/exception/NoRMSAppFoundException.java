package com.huawei.anyoffice.sdk.exception;

/**
 * Thrown when no RMS reader app is installed to open a protected document.
 */
public class NoRMSAppFoundException extends Exception
{
    private static final long serialVersionUID = 1L;

    public NoRMSAppFoundException()
    {
        super();
    }

    public NoRMSAppFoundException(String message)
    {
        super(message);
    }
}
