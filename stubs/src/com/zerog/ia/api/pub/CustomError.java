// Stand-in for InstallAnywhere's CustomError service: log() writes the entry
// to the output, as the install log would.
package com.zerog.ia.api.pub;

public class CustomError
{
    private final StringBuilder sbEntry = new StringBuilder();
    private String sDescription = "";
    private String sRemedial = "";

    public void appendError(String sMessage, int iType)
    {
        sbEntry.append(sMessage).append(" (").append(iType).append(")\n");
    }

    public void appendMessage(String sMessage)
    {
        sbEntry.append(sMessage).append('\n');
    }

    public void setLogDescription(String s)
    {
        sDescription = s;
    }

    public void setRemedialText(String s)
    {
        sRemedial = s;
    }

    public void log()
    {
        System.out.println("[log] " + sDescription + "\n" + sbEntry + (sRemedial.length() > 0 ? sRemedial + "\n" : ""));
        sbEntry.setLength(0);
        sDescription = "";
        sRemedial = "";
    }
}
