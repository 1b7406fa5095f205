package com.g1.util;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.NonfatalInstallException;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Installer action that sets one property in a properties file on install and removes it again on
 * uninstall.
 */
public class UpdatePropertyAction extends CustomCodeAction {
	public void install(InstallerProxy ip) throws InstallException {
		String sPropertyFileName = ip.substitute("$V_PROPERTY_FILE_NAME$");
		String sPropertyName = ip.substitute("$V_PROPERTY_NAME$");
		String sPropertyValue = ip.substitute("$V_PROPERTY_VALUE$");

		Properties properties = new Properties();

		File oFile = new File(sPropertyFileName);

		// A missing file is not an error; it is created below holding only the new property.
		if (oFile.exists()) {
			// Load an existing file
			try (FileInputStream oIn = new FileInputStream(oFile)) {
				properties.load(oIn);

			} catch (IOException e) {
				// Returns before writing, so an unreadable file is never overwritten.
				ip.setVariable("V_EXIT_CODE", "1");
				ip.setVariable("V_ERROR_MSG", "Read Property File Error");
				return;
			}

			// Test if property already exists
			String sValue = properties.getProperty(sPropertyName);

			if (sValue == null) {
				System.out.println("DEBUG: Property does not exist");
			}
		}

		// Set the new property value
		properties.setProperty(sPropertyName, sPropertyValue);

		// Opening the stream truncates the file, and store writes only what the Properties object
		// holds. Earlier comments and ordering are therefore not kept.
		try (FileOutputStream oOut = new FileOutputStream(sPropertyFileName)) {
			String sHeader = "\n#hsqldb.trace=true\n#hsqldb.tracesystemout=true";

			properties.store(oOut, null);
		} catch (IOException f) {
			ip.setVariable("V_EXIT_CODE", "1");
			ip.setVariable("V_ERROR_MSG", "Write Property File Error");
			return;
		}

		ip.setVariable("V_EXIT_CODE", "0");
	}

	/**
	 * Read or write failures throw NonfatalInstallException, while a missing file is only logged.
	 */
	public void uninstall(UninstallerProxy up) throws InstallException {
		String sPropertyFileName = up.substitute("$V_PROPERTY_FILE_NAME$");
		String sPropertyName = up.substitute("$V_PROPERTY_NAME$");
		// The value is only logged; removal goes by property name alone.
		String sPropertyValue = up.substitute("$V_PROPERTY_VALUE$");

		Properties properties = new Properties();

		Properties oProp = new Properties();

		System.out.println("sPropertyFileName: " + sPropertyFileName);
		System.out.println("sPropertyName: " + sPropertyName);
		System.out.println("sPropertyValue: " + sPropertyValue);

		File oFile = new File(sPropertyFileName);

		if (oFile.exists()) {
			// Load an existing file
			try (FileInputStream oIn = new FileInputStream(oFile)) {
				properties.load(oIn);

			} catch (IOException e) {
				System.out.println("ERROR: Property File Read Error");
				up.setVariable("V_ERROR_MSG", "Property File Read Error");
				throw new NonfatalInstallException("Property File Read Error");
			}

			// Copy every property except the one to delete

			for (Enumeration oList = properties.propertyNames(); oList.hasMoreElements();) {

				String sSearchPropertyName = (String) oList.nextElement();

				// skip target property
				if (sSearchPropertyName.equals(sPropertyName)) {
					continue;
				}

				// Store property other than property to delete
				oProp.setProperty(sSearchPropertyName, properties.getProperty(sSearchPropertyName));
			} // End for Enumeration oList

			// Opening the stream truncates the file, so oProp must already hold every property to
			// keep.
			try (FileOutputStream oOut = new FileOutputStream(sPropertyFileName)) {
				// Create property file with existing properties, minus
				// property to delete
				oProp.store(oOut, null);
			} catch (IOException f) {
				System.out.println("ERROR: Property File Write Error");
				up.setVariable("V_ERROR_MSG", "Property File Write Error");
				throw new NonfatalInstallException("Property File Write Error");
			}

			System.out.println("DEBUG: Uninstall completed successfull");
		} else {
			System.out.println("DEBUG: Property File not found");
		}
	}

	/* The label displayed in the progress dialog when the action is installing */
	public String getInstallStatusMessage() {
		return "Execute Command";
	}

	/* The label displayed in the progress dialog when the action is uninstalling */
	public String getUninstallStatusMessage() {
		return "Execute Command";
	}

}
