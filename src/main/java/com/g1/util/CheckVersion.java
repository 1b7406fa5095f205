/*
 * Decides whether the running operating system is supported and stores "Y" or "N" in
 * V_IS_OS_SUPPORTED. It asks CheckVersionXMLParser for the XML element matching the os.name
 * property, then builds an OSDetails implementation from that element's category. That object's
 * isSupportedOS check has the final word, and the result stays "N" unless the check passes.
 */
package com.g1.util;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import org.w3c.dom.Element;

public class CheckVersion extends CustomCodeAction
{
	public void install(InstallerProxy ip)
	throws InstallException
	{
		String sOSName	= System.getProperty("os.name");
		Element osElement = CheckVersionXMLParser.getOSTypeContext(sOSName,ip);
		OSDetails osDetails;
		
		// "N" is the default, so every branch that does not reach a passing check leaves it in
		// place.
		ip.setVariable("V_IS_OS_SUPPORTED", "N");
		if (osElement == null) {
			System.out.println("Not a supported OS");
			ip.setVariable("V_IS_OS_SUPPORTED", "N");
			// Keeps the raw OS name so a later message can show what was detected.
			ip.setVariable("V_OS_DETAILS_STRING", "The OS Name is :: "+sOSName);
		} else {
			osDetails = getOSType(osElement);
			if (osDetails == null) {
				ip.setVariable("V_IS_OS_SUPPORTED", "N");
			} else {
				if(osDetails.isSupportedOS(ip,osElement))
					ip.setVariable("V_IS_OS_SUPPORTED", "Y");
				
			}
			
		}
		System.out.println("You are currently running on "+sOSName);
		System.out.println("the OS Support status is  "+ip.substitute("$V_IS_OS_SUPPORTED$"));
			
	}
	/**
	 * Category matching is exact and case-sensitive. Any category other than "Unix", "Win" or
	 * "Linux" returns null, which install treats as unsupported.
	 */
	private OSDetails getOSType(Element osElement) {
		OSDetails osDetails = null;
		String sOSTypeContext = osElement.getAttribute("category");
		if(sOSTypeContext.equals("Unix")) {
			osDetails = new UnixOSDetails();
		} else  if (sOSTypeContext.equals("Win")) {
			osDetails = new WinOSDetails();
		} else if (sOSTypeContext.equals("Linux")) {
			osDetails = new LinuxOSDetails();
		}
		return osDetails;
		
	}

	public void uninstall(UninstallerProxy up)
	throws InstallException
	{
	}

	public String getInstallStatusMessage()
	{
		return "Execute Command";
	}

	public String getUninstallStatusMessage()
	{
		return "Execute Command";
	}
}
