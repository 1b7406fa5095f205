// Stand-in for InstallAnywhere's custom panel base class; the host sets
// customCodePanelProxy before it creates the panel.
package com.zerog.ia.api.pub;

import java.awt.BorderLayout;
import java.awt.Panel;

public abstract class CustomCodePanel extends Panel
{
    public static CustomCodePanelProxy customCodePanelProxy;

    public CustomCodePanel()
    {
        super(new BorderLayout());
    }

    public abstract boolean setupUI(CustomCodePanelProxy ccpp);

    public boolean okToContinue()
    {
        return true;
    }

    public boolean okToGoPrevious()
    {
        return true;
    }

    public void panelIsDisplayed()
    {
    }

    public String getTitle()
    {
        return "";
    }
}
