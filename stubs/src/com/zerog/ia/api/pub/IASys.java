// Stand-in for InstallAnywhere's IASys.
package com.zerog.ia.api.pub;

public class IASys
{
    public static boolean previousEnabled = true;

    public static void setPreviousEnabled(boolean bEnabled)
    {
        previousEnabled = bEnabled;
    }
}
