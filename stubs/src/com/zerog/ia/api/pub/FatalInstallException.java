// Stand-in for InstallAnywhere's FatalInstallException.
package com.zerog.ia.api.pub;

public class FatalInstallException extends InstallException
{
    public FatalInstallException(String sMessage)
    {
        super(sMessage);
    }
}
