package com.g1.util;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Installer action that sets V_G1DB_1 to the database location given by the G1DCGDB line in the
 * server's bin/setup file. When no such line is found, it falls back to the "db" folder under
 * V_LESLIE_PATH.
 */
public class GetDBPath extends CustomCodeAction{

	public void install(InstallerProxy ip) throws InstallException {
        String sDBLocation = null;
        String SEPARATOR = ip.substitute("$/$");
        String sServerPath = ip.substitute("$V_LESLIE_PATH$");
        String sSetupFile = new String(sServerPath + SEPARATOR + "server" + SEPARATOR + "bin" + SEPARATOR + "setup");

        File infile = new File(sSetupFile);
        String sPattern = new String("G1DCGDB=");

        sDBLocation = searchFile(infile, sPattern);

        // The second pass accepts one space before "=". Because lines are trimmed first, "G1DCGDB
        // = /x" starts with "G1DCGDB =" but not with "G1DCGDB=".
        if(sDBLocation == null) {
            sPattern = "G1DCGDB =";
            
            sDBLocation = searchFile(infile, sPattern);
            
            // Fallback example: with V_LESLIE_PATH "/opt/s" and separator "/", the value becomes
            // "/opt/s/db".
            if(sDBLocation == null)
                ip.setVariable("V_G1DB_1", sServerPath + SEPARATOR + "db");
            else
                ip.setVariable("V_G1DB_1", sDBLocation);
        } else {
            ip.setVariable("V_G1DB_1", sDBLocation);
        }
    }

    /**
     * Search the $V_LESLIE_PATH$/server/bin/setup file for mentions of G1DCGDB.
     *
     * @param  inFile        setup file
     * @param  pattern       text a matching line must start with
     * @return               String containing the location of the db.
     */
    private String searchFile(File inFile, String pattern) {
        String line = null;
        String sLocation = null;
        String sLine1 = null;

        try (BufferedReader in = new BufferedReader(new FileReader(inFile))) {
            while((line = in.readLine()) != null) {
                // Trimming lets indented lines still match the start-of-line test below.
                line = line.trim();
                // is this line match the pattern criteria
                if( line.indexOf(pattern) == 0 ) {
                    // does the file user quotes? If so, skip past the quotes and get the value.
                    if(line.indexOf("\"") > 0) {
                        // A quoted value is taken up to the next matching quote, e.g.
                        // G1DCGDB="/data/db" gives /data/db. A double quote anywhere on the line
                        // takes priority over a single quote. An unclosed quote throws, which the
                        // catch turns into null.
                        sLine1 = line.substring(line.indexOf("\"")+1);
                        sLocation = sLine1.substring(0, sLine1.indexOf("\""));
                    } else if (line.indexOf("'") > 0) {
                        sLine1 = line.substring(line.indexOf("'")+1);
                        sLocation = sLine1.substring(0, sLine1.indexOf("'"));
                    } else {
                        // No quotes just find the command separator, comment start, spaces or the EOL
                        sLine1 = line.substring(line.indexOf("=")+1);
                        // An unquoted value ends at the first ";", else "#", else " ", else end of
                        // line, tested in that order. For example, G1DCGDB=/data/db;export G1DCGDB
                        // gives /data/db.
                        int iEnd = 0;
                        if( sLine1.indexOf(";") > 0 )
                            iEnd = sLine1.indexOf(";");
                        else if( sLine1.indexOf("#") > 0 )
                            iEnd = sLine1.indexOf("#");
                        else if( sLine1.indexOf(" ") > 0 )
                            iEnd = sLine1.indexOf(" ");
                        else
                            iEnd = sLine1.length();

                        sLocation = sLine1.substring(0, iEnd);
                    } // else not quotes

                    // Only the first matching line is used.
                    break;
                } // if pattern match
            } // end while not EOF

        } catch (Exception e) {
            // Any read or parse failure, including a missing setup file, returns null so the
            // caller tries the next pattern or the default.
            return null;
        }
        return sLocation == null ? null : sLocation.trim();
    }

	public void uninstall(UninstallerProxy up) throws InstallException {
		}
	public String getInstallStatusMessage(){
		return "Execute Command";
	}
	public String getUninstallStatusMessage(){
		return "Execute Command";
	}
}
