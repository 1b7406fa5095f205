// Stand-in for InstallAnywhere's custom rule base class; the host sets ruleProxy.
package com.zerog.ia.api.pub;

public abstract class CustomCodeRule
{
    protected RuleProxy ruleProxy;

    public void setRuleProxy(RuleProxy oProxy)
    {
        ruleProxy = oProxy;
    }

    public abstract boolean evaluateRule();
}
