package com.g1.util;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
* This custom action reads the RTS location from the .group1rts file
* in the registry directory and populates the $V_G1RTS_DIR$ variable
*
*/

public class GetACURTSDir extends CustomCodeAction
{
    /**
     * Reads the RTS path from the .group1rts file in the registry directory and sets V_G1RTS_DIR.
     * A missing, empty or blank file leaves the variable unset.
     */
    public void install(InstallerProxy ip) throws InstallException
    {
        // variables
        File oRTSFile = null;
        FileInputStream oRTSInStrm = null;
        // A single read call fills this buffer, so at most 1024 bytes of the file are used.
        byte abRTSPath[] = new byte[1024];
        String sRTSFile = null;
        String sRTSPath = new String("");
        int iNumBytes = 0;

        sRTSFile = new String(ip.substitute("$V_G1_REGISTRY$")
                              + ip.substitute("$/$") + ".group1rts");

        try {
            oRTSFile = new File(sRTSFile);
            oRTSInStrm = new FileInputStream (oRTSFile);
        } catch (NullPointerException e) {
            ErrorHandler.logError(ip, 5004);
            return;
        } catch (FileNotFoundException e) {
            ErrorHandler.logError(ip, 5005);
            return;
        }

        try {
            // read the group1rts file, dropping the trailing character
            iNumBytes = oRTSInStrm.read(abRTSPath);
            // read returns -1 for an empty file, so nothing is set.
            if (iNumBytes < 1) {
                // File is Empty
                return;
            }
            // Drops the last byte read as the line terminator. For example, "/opt/x/g1rts\n" (13
            // bytes) becomes "/opt/x/g1rts". The bytes are decoded with the platform charset.
            sRTSPath = new String(abRTSPath, 0, iNumBytes -1);
        } catch (IOException e) {
            ErrorHandler.logError(ip, 5006);
            return;
        } finally {
            try { oRTSInStrm.close(); } catch (IOException e) {}
        }

        // Whitespace-only content also leaves the variable unset. The value stored below is not
        // trimmed.
        if (sRTSPath.trim().equals("")) {
            // File is Empty
            return;
        }

        System.out.println("RTS Location: " + sRTSPath);

        // if the rts directory ends with "/g1rts" then strip it off,
        // else use the directory name as it is.
        if (!sRTSPath.endsWith("/g1rts")) {
            ip.setVariable("V_G1RTS_DIR",sRTSPath);
        } else {
            // Only the exact suffix "/g1rts" is removed. For example, "/opt/x/g1rts" becomes
            // "/opt/x", while a trailing slash keeps the whole path.
            ip.setVariable("V_G1RTS_DIR",sRTSPath.substring(0,sRTSPath.lastIndexOf("/g1rts")));
        }
        return;
}

    public void uninstall(UninstallerProxy uninstallerProxy) throws InstallException
    {
    // Nothing on uninstall
    }

    public String getInstallStatusMessage()
    {
        return "Execute Command";
    }

    public String getUninstallStatusMessage()
    {
        return "Execute Command";
    }

}
