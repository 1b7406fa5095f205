/*
 * Reads the installer's $INSTALLER_LOCALE$ value and passes it to G1LocaleUtil.getInstance,
 * discarding the returned object, so install's only effect is whatever that call does with the
 * locale; uninstall does nothing and both status messages are fixed text.
 */
package com.g1.util;

import com.g1.install.util.G1LocaleUtil;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class SetUserChoosenLocale extends CustomCodeAction {

  public SetUserChoosenLocale() {
  }


  public String getUninstallStatusMessage() {
    return "Execute Command";     
  }

  public void install(InstallerProxy ip) throws InstallException {

    String sLocale = ip.substitute("$INSTALLER_LOCALE$");
    
    // initializes the shared locale utility for the chosen installer locale
    G1LocaleUtil.getInstance(sLocale);
  }

  public void uninstall(UninstallerProxy up) throws InstallException {
  }

  public String getInstallStatusMessage() {
    return "Execute Command";
  }
}
