// Stand-in for InstallAnywhere's UninstallerProxy: a view of the run's shared HostProxy state.
package com.zerog.ia.api.pub;

public class UninstallerProxy extends HostProxy
{
    public UninstallerProxy(HostProxy oHost)
    {
        super(oHost);
    }
}
