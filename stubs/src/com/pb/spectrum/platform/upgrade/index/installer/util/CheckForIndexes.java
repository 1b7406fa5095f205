// Stand-in for the server product's index check: the indexes of an
// installation are the sub-folders of its index folder.
package com.pb.spectrum.platform.upgrade.index.installer.util;

import java.io.File;

public class CheckForIndexes
{
    public boolean isExistingIndexes(String sInstallDir)
    {
        if (!new File(sInstallDir).isDirectory())
            throw new IllegalArgumentException(sInstallDir + " does not exist");
        File[] indexes = new File(sInstallDir, "index").listFiles(File::isDirectory);
        return indexes != null && indexes.length > 0;
    }
}
