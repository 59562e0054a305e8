package com.action.hzzq.encryption;

import java.io.IOException;

/**
 * Typical exception to be thrown when facing the end of stream.
 */
public class CEStreamExhausted extends IOException
    {
    }
