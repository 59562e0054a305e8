package com.action.hzzq.encryption;

import java.io.IOException;

/**
 * Checked exception for malformed input, caught as an IOException.
 */
public class CEFormatException extends IOException
    {
    /**
     * Class constructor takes additional error message.
     */
    public CEFormatException(String message)
	{
	super(message);
	}

    }
