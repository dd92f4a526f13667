package com.huawei.anyoffice.sdk.exception;

/**
 * Thrown when a file cannot be opened or its type cannot be read.
 */
public class FileOpenFailedException extends Exception
{
    private static final long serialVersionUID = 1L;

    public FileOpenFailedException()
    {
        super();
    }

    public FileOpenFailedException(String message)
    {
        super(message);
    }
}
