// Stand-in for InstallAnywhere's InstallerProxy: a view of the run's shared HostProxy state.
package com.zerog.ia.api.pub;

public class InstallerProxy extends HostProxy
{
    public InstallerProxy(HostProxy oHost)
    {
        super(oHost);
    }
}
