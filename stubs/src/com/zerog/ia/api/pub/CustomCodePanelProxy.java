// Stand-in for InstallAnywhere's CustomCodePanelProxy: a view of the run's shared HostProxy state.
package com.zerog.ia.api.pub;

public class CustomCodePanelProxy extends HostProxy
{
    public CustomCodePanelProxy(HostProxy oHost)
    {
        super(oHost);
    }
}
