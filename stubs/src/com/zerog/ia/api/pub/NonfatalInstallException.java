// Stand-in for InstallAnywhere's NonfatalInstallException.
package com.zerog.ia.api.pub;

public class NonfatalInstallException extends InstallException
{
    public NonfatalInstallException(String sMessage)
    {
        super(sMessage);
    }
}
