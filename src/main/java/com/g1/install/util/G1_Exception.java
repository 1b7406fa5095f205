package com.g1.install.util;

/**
 * An installer error with its G1_ErrorCodeMap code and severity.
 */
public class G1_Exception extends Exception
{
    private int iErrorCode;
    private String sSeverity;

    public G1_Exception(int iErrorCode, String sMessage, String sSeverity)
    {
        super(sMessage);
        this.iErrorCode = iErrorCode;
        this.sSeverity = sSeverity;
    }

    public int getErrorCode()
    {
        return iErrorCode;
    }
}
