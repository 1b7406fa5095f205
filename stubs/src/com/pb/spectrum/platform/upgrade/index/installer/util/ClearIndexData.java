// Stand-in for the server product's index cleaner: removes the index folders
// of an installation.
package com.pb.spectrum.platform.upgrade.index.installer.util;

import java.io.File;
import java.io.IOException;

public class ClearIndexData
{
    public void clearData(String sInstallDir) throws IOException
    {
        File[] indexes = new File(sInstallDir, "index").listFiles();
        if (indexes != null)
            for (File f : indexes)
                delete(f);
    }

    private static void delete(File f) throws IOException
    {
        File[] children = f.listFiles();
        if (children != null)
            for (File c : children)
                delete(c);
        if (!f.delete())
            throw new IOException("cannot delete " + f);
    }
}
