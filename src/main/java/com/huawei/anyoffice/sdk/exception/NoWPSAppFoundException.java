package com.huawei.anyoffice.sdk.exception;

/**
 * Thrown when WPS is not installed to open a document.
 */
public class NoWPSAppFoundException extends Exception
{
    private static final long serialVersionUID = 1L;

    public NoWPSAppFoundException()
    {
        super();
    }

    public NoWPSAppFoundException(String message)
    {
        super(message);
    }
}
