package com.g1.install.util;

/**
 * An installer error with its G1_ErrorCodeMap code.
 */
public class G1_Exception extends Exception
{
    private int iErrorCode;

    public G1_Exception(int iErrorCode, String sMessage, String sSeverity)
    {
        super(sMessage);
        this.iErrorCode = iErrorCode;
    }

    public int getErrorCode()
    {
        return iErrorCode;
    }
}
