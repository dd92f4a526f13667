package com.huawei.anyoffice.sdk.exception;

/**
 * Thrown (also from native code) when the SDK is used before the user has logged in to the gateway.
 */
public class UserNotAuthenticatedException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public UserNotAuthenticatedException()
    {
        super();
    }

    public UserNotAuthenticatedException(String message)
    {
        super(message);
    }
}
