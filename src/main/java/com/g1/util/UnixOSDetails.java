package com.g1.util;

import com.zerog.ia.api.pub.InstallerProxy;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UnixOSDetails implements OSDetails
{

	@Override
	public boolean isSupportedOS(InstallerProxy ip, Element osElement)
	{
		// get the OS Name from the variable in the installer
		String osName = ip.substitute("$V_OS_NAME$").toUpperCase();

		// get the System Version from the method in java
		String osVer = System.getProperty("os.version");
		String osArch = System.getProperty("os.arch").toUpperCase();

		ip.setVariable("V_OS_VERSION", osVer);

		ip.setVariable("V_OS_DETAILS_STRING",
				"The OS Name is :: " + osName + " \n The OS Version is :: "
						+ osVer);

		// verify all OS in XML for versions
		NodeList versionList = osElement.getElementsByTagName("version");
		for (int j = 0; j < versionList.getLength(); j++)
		{
			Node verNode = versionList.item(j);
			if (verNode.getNodeType() == Node.ELEMENT_NODE)
			{
				Element verElement = (Element) verNode;
				// Versions match by substring, so a vername of "5.1" also accepts an os.version of
				// "5.11".
				if (osVer.contains(verElement.getAttribute("vername")))
				{
					// version supported so check for HPUX architecture type
					if (osName.contains("HPUX") || osName.contains("HP-UX"))
					{

						// check for architecture type since HPUX is supported
						ip.setVariable(
								"V_OS_DETAILS_STRING",
								" The OS Name is :: " + osName
										+ " \n The OS Version is :: " + osVer
										+ "\n The Architecture type is "
										+ osArch);
						// check for os architecture type
						NodeList archList = osElement
								.getElementsByTagName("arch");

						for (int k = 0; k < archList.getLength(); k++)
						{
							Node archNode = archList.item(k);
							if (archNode.getNodeType() == Node.ELEMENT_NODE)
							{
								Element archElement = (Element) archNode;
								String supportedArch = archElement
										.getAttribute("archtype").toUpperCase();
								System.out.println("architecture type is : "
										+ supportedArch);
								System.out
										.println("OS architecture type is : "
												+ osArch);
								// This is also a substring test, on upper-cased values.
								if (osArch.contains(supportedArch))
									return true;
							}
						}
					}// HPUX
					else
					{
						return true;
					}
				}
			}
		}
		return false;
	}

}
