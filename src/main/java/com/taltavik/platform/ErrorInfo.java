/*
 * Holds a caught exception together with a string tag; the error starts as null.
 */
package com.taltavik.platform;

public class ErrorInfo
{

    public Exception error;
    public String tag;

    public ErrorInfo()
    {
        error = null;
    }

}
