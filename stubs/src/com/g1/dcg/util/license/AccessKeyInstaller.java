// Stand-in for the licence library's installer: the licence check stays in
// force, so every key is refused; key files are read for real.
package com.g1.dcg.util.license;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AccessKeyInstaller
{
    public AccessKeyInstaller(Locale locale)
    {
    }

    public AccessKeyInstaller(String sInstallDir, Locale locale)
    {
    }

    public AccessKey buildAccessKey(String sKey) throws AccessKeyException
    {
        throw new AccessKeyException("The access key " + sKey + " is not valid.");
    }

    /** The key strings of a file, one a line, blank lines skipped. */
    public String[] parseAccessKeys(File file) throws IOException
    {
        List<String> keys = new ArrayList<String>();
        try (BufferedReader in = new BufferedReader(new FileReader(file)))
        {
            for (String s = in.readLine(); s != null; s = in.readLine())
                if (s.trim().length() > 0)
                    keys.add(s.trim());
        }
        return keys.toArray(new String[keys.size()]);
    }

    public void install(AccessKey[] keys) throws AccessKeyException
    {
        if (keys.length > 0)
            throw new AccessKeyException("No access key can be installed.");
    }
}
