/*
 * Maps each installer error code to a severity and a message, and formats the text callers put
 * into G1_Exception. XmlFile uses it when reading fails (with the code its caller passes, such as
 * 2001 or 7001) and when writing fails (code 1004). The table is filled once, in the static
 * initializer, and is only read afterwards.
 */
package com.g1.install.util;

import java.util.HashMap;

/**
 * Message and severity (Fatal, Warn or Info) of each installer error code.
 */
public class G1_ErrorCodeMap
{
    /**
     * Each value is a two-element array: index 0 is the severity, index 1 is the message.
     */
    private static final HashMap<Integer, String[]> mapErrors = new HashMap<Integer, String[]>();

    static
    {
        add(1004, "Fatal", "Unable to write the product repository file.");
        add(1005, "Fatal", "Unable to create the product repository.");
        add(1006, "Fatal", "Unable to read the product repository file.");
        add(1007, "Warn", "The installed platform was installed by a newer installer than this one.");
        add(2001, "Fatal", "Unable to read the installer metadata file g1metadata.xml.");
        add(3003, "Fatal", "Unable to add the access key library to the class path.");
        add(3004, "Fatal", "The access key library was not found.");
        add(3006, "Warn", "Unable to read the properties file.");
        add(3007, "Warn", "The property was not found in the properties file.");
        add(3008, "Warn", "Unable to set the property.");
        add(3009, "Warn", "Unable to write the properties file.");
        add(4001, "Fatal", "Not allowed to execute the installation unit.");
        add(4002, "Fatal", "Unable to execute the installation unit.");
        add(4003, "Fatal", "Error while executing the installation unit.");
        add(4004, "Warn", "The installation unit output file is missing.");
        add(4005, "Warn", "Unable to open the installation unit output file.");
        add(4006, "Warn", "Unable to read the installation unit output file.");
        add(4007, "Warn", "The installation unit did not complete successfully.");
        add(4011, "Fatal", "Not allowed to execute the server installation unit.");
        add(4012, "Fatal", "Unable to execute the server installation unit.");
        add(4013, "Fatal", "Error while executing the server installation unit or processing its indexes.");
        add(4014, "Fatal", "The server installation unit output file is missing.");
        add(4015, "Fatal", "Unable to open the server installation unit output file.");
        add(4016, "Fatal", "Unable to read the server installation unit output file.");
        add(4017, "Fatal", "The server installation unit did not complete successfully.");
        add(4021, "Warn", "The installation unit ended abnormally.");
        add(5001, "Warn", "Unable to get the host information.");
        add(5003, "Warn", "Unable to install the access keys.");
        add(5004, "Warn", "The runtime registry file name is not valid.");
        add(5005, "Warn", "The runtime registry file .group1rts was not found.");
        add(5006, "Warn", "Unable to read the runtime registry file .group1rts.");
        add(7001, "Fatal", "Unable to read the product metadata file.");
        add(7011, "Warn", "Unable to read the product metadata file; the product is skipped.");
        add(8001, "Fatal", "Unable to read the installed runtime release file.");
        add(8002, "Fatal", "The installed runtime release file is empty.");
        add(8003, "Fatal", "The installed runtime version is empty.");
    }

    /**
     * HashMap.put replaces an earlier entry, so if a code were added twice the later severity and
     * message would win.
     */
    private static void add(int iCode, String sSeverity, String sMessage)
    {
        mapErrors.put(iCode, new String[] {sSeverity, sMessage});
    }

    public static String getErrorMessage(int iCode)
    {
        String[] aError = mapErrors.get(iCode);
        // For example, getErrorMessage(2001) gives "Error 2001: Unable to read the installer
        // metadata file g1metadata.xml." An unknown code such as 9999 gives "Error 9999: The
        // installation unit returned an error."
        return "Error " + iCode + ": " + (aError == null ? "The installation unit returned an error." : aError[1]);
    }

    public static String getErrorMessage(int iCode, String sOrigin)
    {
        // The origin follows the message's own period. For 1006 with origin /opt/a/prodrepo.xml
        // the text ends "...repository file. Origin: /opt/a/prodrepo.xml."
        return getErrorMessage(iCode) + " Origin: " + sOrigin + ".";
    }

    public static String getErrorMessage(int iCode, String sOrigin, String sAdditional)
    {
        // The extra text is appended after one space, and no closing punctuation is added.
        return getErrorMessage(iCode, sOrigin) + " " + sAdditional;
    }

    public static String getSeverityLevel(int iCode)
    {
        String[] aError = mapErrors.get(iCode);
        // Unknown codes are rated Fatal, which matches the generic message getErrorMessage gives
        // them.
        return aError == null ? "Fatal" : aError[0];
    }
}
