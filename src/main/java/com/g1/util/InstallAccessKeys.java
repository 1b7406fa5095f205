package com.g1.util;

import com.g1.dcg.util.license.AccessKey;
import com.g1.dcg.util.license.AccessKeyInstaller;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Installs the comma-separated access keys in $V_AK_LIST$ into the install directory: either all
 * of them or none.
 */
public class InstallAccessKeys 
		extends CustomCodeAction {

	/**
	 * Over-ridden from <code>CustomCodeAction</code>.  Called during the
	 * uninstall process.
	 * Nothing to uninstall here
	 * @param up an <code>UninstallerProxy</code> object.
	 */
	public void uninstall (UninstallerProxy up) throws InstallException 
	{return;}

	/**
	 * Over-ridden from <code>CustomCodeAction</code>.  Use the return
	 * <code>String</code> to give a helpful description
	 * to the user concerning the custom code that is to execute during
	 * installation. 
	 * @return a custom <code>String</code> object.
	 */ 
	public String getInstallStatusMessage ()
	{
		return "My Action";
	}

	/**
	 * Over-ridden from <code>CustomCodeAction</code>.  Use the return
	 * <code>String</code> to give a helpful description
	 * to the user concerning the custom code that is to execute during
	 * uninstallation. 
	 * @return a custom <code>String</code> object.
	 */ 
	public String getUninstallStatusMessage ()
	{
		return "My Action";
	}

	/**
	 * Over-ridden from <code>CustomCodeAction</code>. Called during the install
	 * process. 
	 * @param ip an <code>InstallerProxy</code> object.
	 */
	public void install (InstallerProxy ip) 
		throws InstallException {    
		int		 errorCount	= 0;
		//
		// Extract Access Key to install and valid locale
		//
		String 	akInstallList  = ip.substitute("$V_AK_LIST$");	
		StringTokenizer t  = new StringTokenizer(akInstallList,",");
		String[] accessKeyStrings;
		AccessKey[] accessKeys;
		// Both arrays are sized to the token count. An empty list gives zero-length arrays.
		accessKeyStrings  = new String[t.countTokens()];
		accessKeys 		  = new AccessKey[accessKeyStrings.length];
	    String iaLocale = ip.substitute("$INSTALLER_LOCALE$");
	    Locale locale   = new Locale(iaLocale);
		//
		// This sets the document builder to the Xerces parser
		//
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory",
				"org.apache.xerces.jaxp.DocumentBuilderFactoryImpl");
		System.setProperty("javax.xml.parsers.SAXParserFactory",
				"org.apache.xerces.jaxp.SAXParserFactoryImpl");
		//
		// Tell JVM where install home directory is.
		//
		String installDir = ip.substitute("$USER_INSTALL_DIR$");
		// Set before AccessKeyInstaller is built.
		System.setProperty("dcg.install.dir", ip.substitute("$USER_INSTALL_DIR$"));
		//
		AccessKeyInstaller accessKeyInstaller = 
			new  AccessKeyInstaller(installDir,locale);
		System.out.println("Install directory: " + installDir);
		
		// An empty list installs nothing and logs no error.
		if (akInstallList.length()>0) {
			int i = 0;
			while (t.hasMoreTokens()) {
				accessKeyStrings[i++] = t.nextToken();
			}
			//
			// Build access key objects for installation
			//
			for (int j=0; j<accessKeyStrings.length; j++) {
				// Each key is built on its own, so every invalid key is printed, not only the
				// first.
				try {
					accessKeys[j] = 
					accessKeyInstaller.buildAccessKey(accessKeyStrings[j]);
					System.out.println(accessKeyStrings[j] + ": Valid");
				}
				catch (Exception e) {
					System.out.println(accessKeyStrings[j] + ": " + e.getMessage());
					// Output to stdout, invalid Access Keys
					errorCount++;
				}
			}
			//
			// Install Access Keys when all are valid, otherwise
			// none of them will be installed
			//
	    	if (errorCount==0) {
				try {
					accessKeyInstaller.install(accessKeys);
				}
				catch (Exception e) {
					System.out.println("Error: " + e.getMessage());
					// Same code 5003 as for invalid keys, so the log does not tell the two cases
					// apart.
					ErrorHandler.logError (ip, 5003);
				}
			}
			else {
				ErrorHandler.logError (ip, 5003);
			}
		}
	    return;
		
	}

}
