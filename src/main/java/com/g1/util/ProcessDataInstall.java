/*
 * Builds the data installation directory for the current chosen feature and stores it in
 * CURRENT_DB_DIR. If that directory already holds a version.properties, it also sets an error
 * flag.
 */
package com.g1.util;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

/**
 * ProcessDataInstall is used to set the database installation directory
 *
 */
public class ProcessDataInstall extends CustomCodeAction {

	public String getInstallStatusMessage() {
		return "Execute Command";
	}

	public String getUninstallStatusMessage() {
		return "Execute Command";
	}

	@Override
	public void install(InstallerProxy ip) throws InstallException {
		// A non-numeric counter throws NumberFormatException. A count of 0 is treated as 1 and
		// written back.
		int iDataNum = new Integer( ip.substitute("$V_DATA_INSTALL_CNT$") ).intValue();
		if( iDataNum == 0 ){
			iDataNum++;
			ip.setVariable("$V_DATA_INSTALL_CNT$", Integer.toString(iDataNum) );
		}
		String featureNumber = "$CHOSEN_INSTALL_FEATURE_"+ iDataNum +"$";
		// Drops the first four characters of the feature value. A value shorter than four throws
		// StringIndexOutOfBoundsException.
		String name = ip.substitute( featureNumber ).substring(4);
		String rootInstallPath = ip.substitute( "$USER_INSTALL_DIR$" );
		String dirCode = ip.substitute( "$PRODUCT_DIRECTORY_PREFIX$" );
		String version = ip.substitute( "$DATA_VERSION$" );
		// For example, root "/opt/app", prefix "P", name "X" and version "1" give
		// "/opt/app/P-X/1".
		String installPath = rootInstallPath +"/" + dirCode +"-" + name + "/"+ version;
		String versionPropsPath = installPath + "/version.properties";
		File versionFile = new File( versionPropsPath );

		// An existing version.properties means this data version is already installed
		if( versionFile.exists() ) {
			ip.setVariable( "$ERROR_DATA_INSTALL$", "true" );
		}

		// This is set even when the error flag was raised.
		ip.setVariable( "$CURRENT_DB_DIR$", installPath );

	}

	@Override
	public void uninstall(UninstallerProxy up) throws InstallException {

	}

}
