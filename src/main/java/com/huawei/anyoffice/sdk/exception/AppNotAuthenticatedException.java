package com.huawei.anyoffice.sdk.exception;

/**
 * Thrown (also from native code) when the app has not passed the gateway's app authentication.
 */
public class AppNotAuthenticatedException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public AppNotAuthenticatedException()
    {
        super();
    }

    public AppNotAuthenticatedException(String message)
    {
        super(message);
    }
}
