// Stand-in for InstallAnywhere's InstallerResources service.
package com.zerog.ia.api.pub;

import java.io.File;

public class InstallerResources
{
    private final HostProxy host;

    InstallerResources(HostProxy oHost)
    {
        host = oHost;
    }

    /** Usable space of the volume of USER_INSTALL_DIR (or its nearest existing parent). */
    public long getAvailableDiskSpace()
    {
        File f = new File(host.substitute("$USER_INSTALL_DIR$")).getAbsoluteFile();
        while (f != null && !f.exists())
            f = f.getParentFile();
        return f == null ? 0 : f.getUsableSpace();
    }

    /** The installer's own payload (none here) plus DEVELOPER_DISK_SPACE_ADDITIONAL. */
    public long getRequiredDiskSpace()
    {
        String s = host.substitute("$DEVELOPER_DISK_SPACE_ADDITIONAL$").trim();
        return s.length() == 0 ? 0 : Long.parseLong(s);
    }
}
