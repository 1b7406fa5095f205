/*
 * Decides whether the running Linux system is supported by matching its OS version and glibc
 * version against the version and glibc elements under a DOM element. Before matching, it trims
 * both values, through getGlibcValue for glibc, and writes them and a summary string back to
 * installer variables.
 */
package com.g1.util;

import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LinuxOSDetails implements OSDetails {
	public boolean isSupportedOS(InstallerProxy ip, Element osElement) throws InstallException {
		final String osName = ip.substitute("$V_OS_NAME$").toUpperCase();
		final String osGLibC = getGlibcValue(ip.substitute("$V_GLIBC_VERSION$").trim());
		final String sosVer = ip.substitute("$V_OS_VERSION$").trim();
		
		String osVer = null;
		// Only the major part is kept, so "7.9" gives "7", while "8" is used unchanged.
		if (sosVer.contains(".")) {
			osVer = sosVer.split("\\.")[0];
		} else {
			osVer = sosVer;
		}
		
		NodeList versionList = osElement.getElementsByTagName("version");
		// These overwrite the raw variables before matching, so later actions see the trimmed
		// values even when the OS is rejected.
		ip.setVariable("V_OS_VERSION", osVer);
		ip.setVariable("V_GLIBC_VERSION", osGLibC);
		ip.setVariable("V_OS_DETAILS_STRING"," The OS Name is :: "+osName +" \n The OS Version is :: "+osVer+"\n The Glibc Value is :: "+osGLibC);
		
		for(int j=0; j<versionList.getLength(); j++){
			Node verNode = versionList.item(j);
			if(verNode.getNodeType() == Node.ELEMENT_NODE){
				Element verElement = (Element)verNode;
				if(verElement.getAttribute("vername").equals(osVer)){ 
					// The glibc list comes from the whole osElement, not from the matched version
					// element.
					NodeList glibcList = osElement.getElementsByTagName("glibc");
					for(int k=0; k<glibcList.getLength(); k++){
				        Node glibcNode = glibcList.item(k);
				        if(glibcNode.getNodeType() == Node.ELEMENT_NODE){
				        	Element glibcElement = (Element)glibcNode;
				        	String supportedGlibc = glibcElement.getAttribute("value");
				        	System.out.println("Glibc type is : "+supportedGlibc);
				        	System.out.println("OS Glibc type is : "+osGLibC);
				        	// This is a substring test, so an OS glibc of "2.17" matches a
				        	// supported value of "2.1" as well as "2.17".
				        	if(osGLibC.contains(supportedGlibc)){
				        		return true;
				        	}
				        }
					}
				}
			}
			
		}
		return false;
	}

	// Keeps only the major and minor parts of the glibc version
	private String getGlibcValue(String sosGLibC) {
		String []tmpOSGlibc = sosGLibC.split("\\.");
		int len = tmpOSGlibc.length;
		StringBuffer sbVer = new StringBuffer();
		// For example, "2.17.1" yields "2.17", and "2" yields "2".
		for(int i=0; i<len; i++) {
			if (i == 2)
				break;
			if (i == 0) {
				sbVer.append(tmpOSGlibc[i]);
				continue;
			}
			sbVer.append(".");
			sbVer.append(tmpOSGlibc[i]);
		}
		return sbVer.toString();
	}
}
