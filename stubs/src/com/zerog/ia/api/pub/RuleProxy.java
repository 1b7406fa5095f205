// Stand-in for InstallAnywhere's RuleProxy: a view of the run's shared HostProxy state.
package com.zerog.ia.api.pub;

public class RuleProxy extends HostProxy
{
    public RuleProxy(HostProxy oHost)
    {
        super(oHost);
    }
}
