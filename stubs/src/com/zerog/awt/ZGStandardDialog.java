// Stand-in for InstallAnywhere's message box: show() prints the dialog's text.
package com.zerog.awt;

public class ZGStandardDialog
{
    private final String sTitle;
    private final String sText;
    private int iAlertLevel;

    public ZGStandardDialog(String sTitle, String sMessage)
    {
        this(sTitle, "", sMessage);
    }

    public ZGStandardDialog(String sTitle, String sHeader, String sMessage)
    {
        this.sTitle = sTitle;
        this.sText = sHeader.length() > 0 ? sHeader + "\n" + sMessage : sMessage;
    }

    public void setAlertLevel(int iLevel)
    {
        iAlertLevel = iLevel;
    }

    public void show()
    {
        System.out.println("[dialog " + iAlertLevel + "] " + sTitle + "\n" + sText);
    }
}
