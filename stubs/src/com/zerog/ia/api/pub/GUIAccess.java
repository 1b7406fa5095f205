// Stand-in for InstallAnywhere's GUIAccess service: enables the host's buttons.
package com.zerog.ia.api.pub;

import java.awt.Component;

public class GUIAccess
{
    private final Component[] buttons;

    GUIAccess(Component[] aButtons)
    {
        buttons = aButtons;
    }

    public void setNextButtonEnabled(boolean b)
    {
        if (buttons[0] != null)
            buttons[0].setEnabled(b);
    }

    public void setPreviousButtonEnabled(boolean b)
    {
        if (buttons[1] != null)
            buttons[1].setEnabled(b);
    }
}
