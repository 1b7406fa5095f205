/*
 * During uninstall, checks whether anything in the product repository under USER_INSTALL_DIR still
 * uses the component named by V_COMPONENT_NAME at version V_VERSION. The answer goes to
 * V_COMPONENT_IN_USE as a boolean, with matching text in V_UNINSTALL_ERROR; install does nothing.
 */
package com.g1.util;

import com.g1.install.util.ProdRepo;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.NonfatalInstallException;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.util.HashSet;

public class ComponentInUse extends CustomCodeAction {
  @Override
  public void install ( InstallerProxy ip ) throws InstallException {
  }

  public void uninstall ( UninstallerProxy up ) throws InstallException {
    String SEPARATOR = up.substitute ( "$/$" );
    String sPath = up.substitute ( "$USER_INSTALL_DIR$" ) + SEPARATOR;
    String sDeployPath = sPath + "server" + SEPARATOR + "app" + SEPARATOR + "deploy";
    String sCompoentName = up.substitute("$V_COMPONENT_NAME$");
    String sProdVersion = up.substitute("$V_VERSION$");

    System.out.println("sPath: " + sPath);
    System.out.println("sDeployPath: " + sDeployPath);

    ProdRepo oPR = new ProdRepo ( sPath );

    try
    {
      oPR.readProductRepository();
    }
    catch (Exception e)
    {
      // The message is stored before the nonfatal exception is thrown, so V_UNINSTALL_ERROR
      // explains the failure while V_COMPONENT_IN_USE stays unset.
      up.setVariable("V_UNINSTALL_ERROR", "Uninstall error while reading the product repository");
      throw new NonfatalInstallException ( "Uninstall error while reading the product repository" );
    }

    System.out.println("Getting UseBy....");
    HashSet  oUseBy = oPR.getComponentInuseBy(sCompoentName, sProdVersion);

    System.out.println("UseBy.size: " + oUseBy.size());

    // Any user in the returned set marks the component as in use. V_UNINSTALL_ERROR is set in both
    // branches, so it always holds a status text after a successful repository read.
    if (oUseBy.size()>0)
    {
      up.setVariable("V_UNINSTALL_ERROR", "Component is in use");
      up.setVariable("V_COMPONENT_IN_USE", true);
    }
    else
    {
      up.setVariable("V_UNINSTALL_ERROR", "Component is not in use");
      up.setVariable("V_COMPONENT_IN_USE", false);
    }
  }

  public String getInstallStatusMessage() {
    // Return a status message to be displayed during installation.
    return "Execute Command";
  }

  public String getUninstallStatusMessage() {
    // Return a status message to be displayed during uninstallation.
    return "Execute Command";
  }
}
