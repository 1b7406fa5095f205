/*
 * Fills installer variables for the product code in V_IU_PROD. The name, disk size and installer
 * file name come from g1metadata.xml, and whether the product is installed, its latest version and
 * its install date come from the product repository. Defaults are written first so every variable
 * holds a value even when a lookup fails. Metadata is read before the repository; a G1_Exception
 * from either stops the remaining lookups and is logged with its error code.
 */
package com.g1.util;

import com.g1.install.util.G1InstallMetadata;
import com.g1.install.util.G1_ErrorCodeMap;
import com.g1.install.util.G1_Exception;
import com.g1.install.util.ProdRepo;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.util.Date;

public class GetProdInfo extends CustomCodeAction{

	public void install(InstallerProxy ip) throws InstallException {
		String SEPARATOR = ip.substitute("$/$");
		String sProdCode = ip.substitute("$V_IU_PROD$");
		String sInstallDir = ip.substitute("$USER_INSTALL_DIR$");
		String sMetaInstallDir = ip.substitute("$INSTALLER_TEMP_DIR$");

		String sInstallConfigType = ip.substitute("$V_INSTALL_CONFIG_TYPE$");

		// The metadata file is looked for in the installer temp directory; when it is absent
		// there, the extractor directory is used without a further check, and a read failure there
		// surfaces as error 2001.
		File oFile = new File(sMetaInstallDir+SEPARATOR+"g1metadata.xml");
		if( !oFile.exists() )
			sMetaInstallDir = ip.substitute("$EXTRACTOR_DIR$");

		// Initialize all the variables
		initIAVars(ip);
		
        // from the g1metadata.xml file, get product info and install media type.

		try {

        	getMetaData(ip, sMetaInstallDir, sProdCode);
			// In a DatabaseOnly configuration, both LESDB and LES go through the LESDB lookup with
			// its LES fallback; every other case uses the plain lookup for the code itself.
			if( (sInstallConfigType.compareTo("DatabaseOnly") == 0) && ((sProdCode.compareTo("LESDB") == 0) || (sProdCode.compareTo("LES") == 0)) )
				getPRInfoLESDB(ip, sInstallDir, sProdCode);
			else
        		getPRInfo(ip, sInstallDir, sProdCode);

		} catch (G1_Exception e) {
        	ErrorHandler.logError(ip,e.getErrorCode(), "GetProdInfo");
		}
			
	}

	/**
	 * These defaults match the not-installed values the repository lookups write, so a failed
	 * lookup leaves the same state as an absent product.
	 */
	private void initIAVars(InstallerProxy ip){
		ip.setVariable("V_STD_ERR"," ");
		ip.setVariable("V_STD_OUT"," ");
		ip.setVariable("V_EXIT_CODE","0");
		ip.setVariable("V_IU_PROD_NAME","0");
		ip.setVariable("V_IU_PROD_SIZE", "0");
		ip.setVariable("V_IU_PROD_EXIST","N");
		ip.setVariable("V_IU_PROD_PR_VERSION","00.00.00.H00.00");
		ip.setVariable("V_IU_PROD_PR_INSTALL_DT", "0");
	}

	private void getMetaData(InstallerProxy ip, String sInstallDir, String sProdCode) throws G1_Exception{


        String sFileExt = null;
        String sFilenameExt = ip.substitute("$V_OS_NAME_S$");

        G1InstallMetadata meta = new G1InstallMetadata(sInstallDir);
        try {
            meta.readG1Metadata();
        } catch (Exception e) {
            // Any read failure, whatever its type, becomes fatal G1_Exception 2001, which install
            // catches and logs.
            throw new G1_Exception(2001, G1_ErrorCodeMap.getErrorMessage(2001), "Fatal");
        }

        String sProdName = meta.getAkaName(sProdCode);
        String sProdSize = Long.toString(meta.getDiskSpace(sProdCode));
        String sPlatformInd = meta.getPlatformInd(sProdCode).trim();
                
        ip.setVariable("V_IU_PROD_NAME", sProdName);
        ip.setVariable("V_IU_PROD_SIZE", sProdSize);

        // Set the name of the IU.
        if(sFilenameExt.compareTo("win") == 0)
            sFileExt = ".exe";
        else
            sFileExt = ".bin";

        // A Y platform flag adds the OS name to the file name: code LES on OS name win gives
        // iu_les_win.exe, otherwise iu_les.exe; any OS name other than win uses .bin instead.
        if(sPlatformInd.compareTo("Y") == 0)
                ip.setVariable("V_IU_FILENAME","iu_"+sProdCode.toLowerCase()+"_"+sFilenameExt+sFileExt);
        else
                ip.setVariable("V_IU_FILENAME","iu_"+sProdCode.toLowerCase()+sFileExt);
	}

    private void getPRInfo(InstallerProxy ip, String sInstallDir, String sProdCode) throws G1_Exception{
        ProdRepo oPR = new ProdRepo(sInstallDir);
        oPR.readProductRepository();

        String sVer = oPR.getProductLatestVersion(sProdCode);

        // A null latest version means the code has no repository entry, so the not-installed
        // defaults are written again; otherwise the install date of that version is stored in
        // Date.toString form.
        if(sVer == null){
            ip.setVariable("V_IU_PROD_EXIST","N");
            ip.setVariable("V_IU_PROD_PR_VERSION","00.00.00.H00.00");
			ip.setVariable("V_IU_PROD_PR_INSTALL_DT", "0");
		}else{
				Date dInstallDt = oPR.getProductInstallDate(sProdCode, sVer);
                ip.setVariable("V_IU_PROD_EXIST","Y");           
                ip.setVariable("V_IU_PROD_PR_VERSION", sVer);
				ip.setVariable("V_IU_PROD_PR_INSTALL_DT", dInstallDt.toString());
			}
	}


	/******
	 *
	 *  Get the latest version and installed Date of the "LESDB" module from the
	 *	product repository, falling back to the "LES" module when "LESDB" is not
	 *	recorded.
	 *
	**/
	private void getPRInfoLESDB(InstallerProxy ip, String sInstallDir, String sProdCode) throws G1_Exception{

		ProdRepo oPR = new ProdRepo(sInstallDir);
		oPR.readProductRepository();		


		if(sProdCode.compareTo("LESDB") == 0 || sProdCode.compareTo("LES") == 0){

			// look up the "LESDB" Module
			String sVer = oPR.getProductLatestVersion("LESDB");
			// The date is fetched even when sVer is null. In that case both values are replaced by
			// the LES lookup below; for example, with no LESDB entry but a recorded LES version,
			// the LES version and date are reported.
			Date dInstallDt = oPR.getProductInstallDate("LESDB", sVer);
			
			// look up the "LES" Module
			if(sVer == null){
				sVer = oPR.getProductLatestVersion("LES");
				dInstallDt = oPR.getProductInstallDate("LES", sVer);
			}
			
			// looks like nothing has been installed at all
			if(sVer == null){
				ip.setVariable("V_IU_PROD_EXIST","N");
				ip.setVariable("V_IU_PROD_PR_VERSION","00.00.00.H00.00");
				ip.setVariable("V_IU_PROD_PR_INSTALL_DT", "0");
				
			}else{
				ip.setVariable("V_IU_PROD_EXIST","Y");
				ip.setVariable("V_IU_PROD_PR_VERSION", sVer);
				ip.setVariable("V_IU_PROD_PR_INSTALL_DT", dInstallDt.toString());
			}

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
