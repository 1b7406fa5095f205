// Stand-in for InstallAnywhere's CustomCodeConsoleProxy: a view of the run's shared HostProxy state.
package com.zerog.ia.api.pub;

public class CustomCodeConsoleProxy extends HostProxy
{
    public CustomCodeConsoleProxy(HostProxy oHost)
    {
        super(oHost);
    }
}
