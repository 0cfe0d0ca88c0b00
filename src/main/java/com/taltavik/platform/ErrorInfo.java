package com.taltavik.platform;

/**
 * Pairs an exception with a tag; error starts null.
 */
class ErrorInfo
{

    public Exception error;
    public String TAG;

    public ErrorInfo()
    {
        error = null;
    }

}
