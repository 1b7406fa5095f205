/*
 * Loads SupportedOSVersions.xml from the system class path, parses it with DOM and collects its
 * "os" elements. getOSTypeContext first turns the running OS name into a lookup key. It then
 * returns the first "os" element whose upper-cased osname attribute appears inside that key, or
 * null when none does.
 */
package com.g1.util;

import com.zerog.ia.api.pub.FatalInstallException;
import com.zerog.ia.api.pub.InstallerProxy;

import java.io.IOException;
import java.net.URISyntaxException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CheckVersionXMLParser {
	/**
	 * Reassigned on every getOSTypeContext call, so the file is parsed again each time.
	 */
	private static NodeList nodelist= null;
	private  static NodeList initializeNodeList() throws ParserConfigurationException, SAXException,
																IOException, URISyntaxException {
		
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		NodeList listOfOSs = null;
		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
		Document doc = docBuilder.parse (ClassLoader.getSystemResourceAsStream("com/g1/util/SupportedOSVersions.xml"));
		
		doc.getDocumentElement().normalize();
			
		listOfOSs = doc.getElementsByTagName("os");
		return listOfOSs;
	}
	
	public static Element getOSTypeContext(String osName, InstallerProxy ip) throws FatalInstallException {
		try {
			
			// Any failure here, including a resource that is not on the class path, becomes a
			// FatalInstallException.
			nodelist = initializeNodeList();
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new FatalInstallException("Error while processing file : "+ "SUPPORTED_OS_VERSIONS_XML ");
		}
		
		String sOSName = null;
		// Key rules: SunOS maps to "SOLARIS" and HP-UX to "HPUX". Linux uses the upper-cased
		// installer variable $V_OS_NAME$, and anything else uses os.name in upper case.
		if (osName.toUpperCase().contains("SUNOS"))
			sOSName = "SOLARIS";
		else if (osName.toUpperCase().contains("LINUX"))
			sOSName = ip.substitute("$V_OS_NAME$").toUpperCase();
		else if (osName.toUpperCase().contains("HP-UX"))
			sOSName = "HPUX";
		else
			sOSName = osName.toUpperCase();
			for(int i = 0; i< nodelist.getLength(); i++) {
				Node oSNode = nodelist.item(i);
				if (oSNode.getNodeType() == Node.ELEMENT_NODE) {

					Element osElement = (Element)oSNode;
					// Substring match in document order. For example "WINDOWS 10" matches osname
					// "Windows". An element without osname yields "" from getAttribute, which
					// every key contains.
					if (sOSName.contains(osElement.getAttribute("osname").toUpperCase()))
						return osElement;
					}

			}
		return null;
	}
	
}
