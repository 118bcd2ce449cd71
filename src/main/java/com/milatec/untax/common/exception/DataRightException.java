/*
 * Exception type derived from PlatformException; its four constructors only forward message and
 * cause to the parent.
 */
package com.milatec.untax.common.exception;

public class DataRightException extends PlatformException
{
    public DataRightException()
    {
    }

    public DataRightException(String message)
    {
        super(message);
    }

    public DataRightException(String message, Throwable cause)
    {
        super(message, cause);
    }


    public DataRightException(Throwable cause)
    {
        super(cause);
    }
}
