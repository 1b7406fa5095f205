package com.g1.util;

import com.g1.install.util.G1ProductMetadata;
import com.g1.install.util.G1_ErrorCodeMap;
import com.g1.install.util.G1_Exception;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

/**
 * Compares the installed product version with the version of the installer.
 *
 */
public class CompareVersions extends CustomCodeAction {

	public static final String FULL = "Full";
	
	public static final String UPGRADE = "Upgrade";

	private String sIUVer , sEIVer;

	/**
	 * Reads and sets the following installer variables:
	 * 
	 * getVariable  - V_VERSION  - the PR Version
	 * getVariable  - V_EI_VERSION  - the compinstaller version on the PR
	 * getVariable  - V_IU_PROD  - the IU product
	 * getVariable  - EXTRACTOR_DIR  - the IU product is extracted here
	 *
	 * setVariable  - V_UPDATE_VERSION  - Y/N - if we need to upgrade or not
	 * setVariable  - V_UPGRADE  - Y/N - if an existing installation is upgraded
	 * setVariable  - V_EI_VALID_VERSION  - Y/N - is the EI version valid or not
	 * setVariable  - V_EXIT_CODE  - exit code
	 * setVariable  - V_EXIT_MSG   - exit msg
	 * setVariable  - CHOSEN_INSTALL_SET  - the type of upgrade - Full or Upgrade
	 */
	public void install ( InstallerProxy ip ) throws InstallException
	{
		// read variables from EI
		String sPRVer = ip.substitute ( "$V_VERSION$" );
		String sPREIVer = ip.substitute ( "$V_EI_VERSION$" );
		String sProdCode = ip.substitute ( "$V_IU_PROD$" );
		String sMetaDataDir = ip.substitute ( "$EXTRACTOR_DIR$" );

		ip.setVariable("V_EXIT_CODE", "0");   // installer exit code - no error
		ip.setVariable("V_EXIT_MSG", "");     // installer exit message


		try
		{
			getIUMetaDataInfo(ip, sMetaDataDir, sProdCode.toLowerCase());
		}
		catch ( G1_Exception e )
		{
			ip.setVariable ( "V_EXIT_CODE", Integer.toString ( e.getErrorCode () ) );
			ip.setVariable ( "V_EXIT_MSG", sProdCode.toLowerCase () + ".xml" );
			return;
		}

		if ( sPRVer.compareTo ( "0" ) == 0 ) {

			// if this is a brand new server, install as if old version was "00.00.00.H00.00"
			sPRVer = "00.00.00.H00.00";
		}

		// Set before the comparison so that it stays "N" for a new server and for a same or older
		// version. It is left unset when the metadata read fails.
		ip.setVariable ( "V_UPGRADE" , "N"  ); // default

		char  cVersion;

		// This is where the Installed Version (within the PR) is compared against the version of the installer source
		cVersion = CheckVersionsUtil.ValidateVersion ( sPRVer, sIUVer );

		if ( cVersion == CheckVersionsUtil.NEWER )
		{
			ip.setVariable ( "V_UPDATE_VERSION", "Y" );
			
			// The placeholder set for V_VERSION "0" is what separates a new server (Full) from a
			// real upgrade.
			if ( sPRVer.trim().compareTo ( "00.00.00.H00.00" ) == 0 )
			{
				ip.setVariable( "CHOSEN_INSTALL_SET", FULL );
			} else {
				ip.setVariable( "CHOSEN_INSTALL_SET", UPGRADE );
				ip.setVariable( "V_UPGRADE", "Y" );  // if current version is older set V_UPGRADE flag
			}
		}
		else  // old or same version requires no upgrade
		{
			ip.setVariable ( "V_UPDATE_VERSION", "N" );
		}
		
		// EI (compinstaller) version check
		cVersion = CheckVersionsUtil.ValidateVersion ( sPREIVer, sEIVer );

		// OLDER and SAME_VER results count as valid, and so does the case where both versions are
		// "SNAPSHOT". Every other result gives "N".
		if ( cVersion == CheckVersionsUtil.OLDER 
			|| cVersion == CheckVersionsUtil.SAME_VER
			|| ("SNAPSHOT".equals ( sPREIVer ) 
			&& "SNAPSHOT".equals ( sEIVer )) )
		{
			ip.setVariable ( "V_EI_VALID_VERSION" , "Y" );
		}
		else
		{
			ip.setVariable ( "V_EI_VALID_VERSION" , "N" );
		}
	}

	/**
	 * A metadata read failure is fatal (7001) for LES, JVM and RTS and only a warning (7011) for
	 * other products. The error code reaches V_EXIT_CODE through install.
	 */
	private void getIUMetaDataInfo ( InstallerProxy ip , String sInstallDir , String sProdCode)
	throws G1_Exception
	{
		/*
		 * READ PROD XML DATA
		 */
		G1ProductMetadata meta = new G1ProductMetadata ( sInstallDir , sProdCode );
		try {
			meta.readProdMetadata();
		} catch (Exception e) {
			if ( sProdCode.compareToIgnoreCase ( "LES" ) == 0
					|| sProdCode.compareToIgnoreCase ( "JVM" ) == 0
					|| sProdCode.compareToIgnoreCase ( "RTS" ) == 0 ) {
				throw new G1_Exception ( 7001 ,
						G1_ErrorCodeMap.getErrorMessage ( 7001 ) ,
						"Fatal" );
			}
			throw new G1_Exception ( 7011 ,
					G1_ErrorCodeMap.getErrorMessage(7011),
					"Warn" );
		}

		sIUVer = meta.getProductVersion ().trim ();
		ip.setVariable ( "V_IU_VERSION" , sIUVer );

		// EI (compinstaller) version
		sEIVer = meta.getCompInstallerVersion().trim();
	}

	public void uninstall ( UninstallerProxy up ) throws InstallException {
		// Not implemented.
	}

	public String getInstallStatusMessage () {
		// Return a status message to be displayed during installation.
		return "Execute Command";
	}

	public String getUninstallStatusMessage () {
		// Return a status message to be displayed during uninstallation.
		return "Execute Command";
	}
}
