// Stand-in for InstallAnywhere's console action base class; the host sets cccp.
package com.zerog.ia.api.pub;

public abstract class CustomCodeConsoleAction
{
    public static CustomCodeConsoleProxy cccp;

    public boolean setup()
    {
        return true;
    }

    public abstract void executeConsoleAction() throws PreviousRequestException;

    public String getTitle()
    {
        return "";
    }
}
