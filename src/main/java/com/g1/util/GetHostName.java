/*
 * Looks up the local machine's host name through InetAddress, echoes it to standard output and
 * stores it in an installer variable for later steps.
 */
package com.g1.util;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class GetHostName extends CustomCodeAction{

	public void install(InstallerProxy ip) throws InstallException {

        try
        {
            // If the local host cannot be resolved, the UnknownHostException is caught below and
            // ignored, so the variable is left as it was and install still returns normally.
            InetAddress addr = InetAddress.getLocalHost();

            // Get hostname
            String hostname = addr.getHostName();

            System.out.println("hostname=" + hostname);
            ip.setVariable("$LOCAL_HOSTNAME$", hostname);
        }

        catch (UnknownHostException e)
        {
        }

	}

	public void uninstall(UninstallerProxy up) throws InstallException {
		}
        public String getInstallStatusMessage(){
                return "Execute Command";
        }
        public String getUninstallStatusMessage(){
                return "Execute Command";
        }
}
