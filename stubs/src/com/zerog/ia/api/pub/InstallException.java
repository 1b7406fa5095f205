// Stand-in for InstallAnywhere's install exception.
package com.zerog.ia.api.pub;

public class InstallException extends Exception
{
    public InstallException(String sMessage)
    {
        super(sMessage);
    }
}
