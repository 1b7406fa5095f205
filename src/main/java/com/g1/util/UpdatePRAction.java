package com.g1.util;

import com.g1.install.util.G1ProductMetadata;
import com.g1.install.util.G1_Exception;
import com.g1.install.util.ProdRepo;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

/**
 * Installer action that records the product root, a product or a component in the product
 * repository under the install directory. It reports the outcome through V_EXIT_CODE and
 * V_EXIT_MSG.
 */
public class UpdatePRAction extends CustomCodeAction {

	private static final String LESLIE_CODE = "LES";
	private static final String LESLIEDB_CODE = "LESDB";

	public void install(InstallerProxy ip) throws InstallException {
		// $V_EXIT_CODE$ Values:
		// 0 = Success
		// 1004 = Write Product Repository File Error
		// 1006 = Read Product Repository File Error
		// 5002 = Invalid Product Type
		// 7001 = Read Product Metadata Error
		// Getting required install variables
		String sPRPath = new String(ip.substitute("$USER_INSTALL_DIR$") + ip.substitute("$/$"));

		String sName = new String("");
		String sLongName = "";
		String sVersion = new String(ip.substitute("$V_VERSION$"));
		String sEIVersion = new String(ip.substitute("$V_EI_VERSION$"));
		// Only the first character of $V_PR_TYPE$ selects the branch below. An empty value throws
		// here, before V_EXIT_CODE is set.
		char cPRType = new String(ip.substitute("$V_PR_TYPE$")).charAt(0);

		ProdRepo oPR = new ProdRepo(sPRPath);

		// Initialize $V_EXIT_CODE$ before attempting any operations
		ip.setVariable("V_EXIT_CODE", "0");

		// The repository is read before any branch, so each update applies to its current content.
		try {
			// Read current Product Repository
			oPR.readProductRepository();
		} catch (Exception e) {
			ip.setVariable("V_EXIT_CODE", "1006");
			ip.setVariable("V_EXIT_MSG", "Error occurred while updating the product repository.");
			return;
		}

		switch (cPRType) {
		case 'R':
			// Update Product Repository Root
			String userChoiceOSBit = null;
			// Falls back to "32" only when the variable substitutes to null.
			if (ip.substitute("$V_USER_OS_BIT$") != null)
				userChoiceOSBit = ip.substitute("$V_USER_OS_BIT$");
			else
				userChoiceOSBit = "32"; // Default OS Bit

			oPR.updateUserChoiceBit(userChoiceOSBit); // only for product
														// repository root ver
			break;

		case 'P':
			// Update Product Repository Product
			sName = ip.substitute("$V_NAME$");
			sLongName = ip.substitute("$V_LONG_NAME$");
			oPR.addProduct(sName, sLongName, sVersion);
			break;

		case 'C':
			// Update Product Repository Component
			// Getting component specific variables

			String sCompName = ip.substitute("$V_COMP_NAME$");
			String sInstallComponentVar = "$V_INSTALL_" + sCompName.trim() + "$";
			String sInstallComponent = ip.substitute(sInstallComponentVar);

			String sProdCode = ip.substitute("$V_IU_PROD$");
			String sProdVersion = ip.substitute("$V_IU_VERSION$");

			System.out.println(sInstallComponentVar + ": " + sInstallComponent);

			// Any trimmed value other than "N" counts as the component being installed.
			if (sInstallComponent.trim().compareTo("N") == 0) {
				// This component is not being installed
				// We only capture $V_USE_BY$ list
				// $V_INSTALL_{component_name}$ = N
				String sCompVersion = oPR.getComponentLatestVersion(sCompName);
				oPR.setComponentInuseBy(sCompName, sCompVersion, sProdCode, sProdVersion);

			} else {
				// This component is being installed

				// Base all component values on the component metadata xml
				// file, except for "USE BY" info

				// Extract the component xml file's name from the
				// {Product_Code}.xml and the $V_IU_PROD$ variable
				String sMetaDataDir = ip.substitute("$EXTRACTOR_DIR$");
				// The metadata file is the lower-cased product code plus ".xml" under
				// $EXTRACTOR_DIR$. For example, $V_IU_PROD$ "ABC" reads abc.xml.
				G1ProductMetadata meta = new G1ProductMetadata(sMetaDataDir, sProdCode.toLowerCase());

				try {
					// Read current component metadata xml file
					meta.readProdMetadata();
				} catch (G1_Exception e) {
					// Returns before the write, so the repository file on disk stays as it was.
					ip.setVariable("V_EXIT_CODE", "7001");
					ip.setVariable("V_EXIT_MSG", sProdCode.toLowerCase() + ".xml");
					return;
				}

				// Get the component info from metadata xml
				String sCompVersion = meta.getCompVersion(sCompName);
				String sFileNameList = meta.getCompFileNames(sCompName);
				String sModuleList = meta.getCompModules(sCompName);

				String sUsedBy = ip.substitute("$V_IU_PROD$");
				String sUsedByVer = ip.substitute("$V_IU_VERSION$");

				System.out.println("sCompName: " + sCompName);
				System.out.println("sCompVersion: " + sCompVersion);
				System.out.println("sFileNameList: " + sFileNameList);
				System.out.println("sUsedBy: " + sUsedBy);
				System.out.println("sUsedByVer: " + sUsedByVer);

				// Add component to product repository
				oPR.addComponent(sCompName, sCompVersion, sFileNameList, sUsedBy, sUsedByVer, sModuleList);

				// Add the "USE BY" info for every product in
				// $V_USE_{component_name}$, counted by $V_USE_CNT_{component_name}$
				String sUseListVar = "$V_USE_" + sCompName.trim() + "$";
				String sUseList = ip.substitute(sUseListVar);
				String sUseCntVar = "$V_USE_CNT_" + sCompName.trim() + "$";
				String sUseCnt = ip.substitute(sUseCntVar);

				// The count must be a decimal integer, or parseInt throws. It bounds how many
				// entries are taken from the use list.
				int iUseCnt = Integer.parseInt(sUseCnt);

				System.out.println(sUseListVar + ": " + sUseList);
				System.out.println(sUseCnt + ": " + Integer.toString(iUseCnt));

				System.out.println("USE BY: ");
				for (int j = 0; j < iUseCnt; j++) {
					String sUseCode = AccessKeyUtil.getIUFromList(sUseList, j);

					System.out.println("sUseCode: " + sUseCode);

					// The product being installed is skipped here, because addComponent above
					// already records it as a user.
					if (sUseCode.compareTo(sProdCode) != 0) {
						// Add the other product to the usedby list, with a
						// placeholder version if it is not in the repository yet
						String sUseVersion = oPR.getProductLatestVersion(sUseCode);
						// This fixed version is recorded when the repository holds no version for
						// that product.
						if (sUseVersion == null)
							sUseVersion = "00.00.00.H00.00";
						oPR.setComponentInuseBy(sCompName, sCompVersion, sUseCode, sUseVersion);
					}
				}

			}

			break;
		default:
			ip.setVariable("V_EXIT_CODE", "5002");
			ip.setVariable("V_EXIT_MSG", "Invalid Product Type: " + cPRType);
			return;
		}

		// $V_NAME$ is read again for every type, so the LES/LESDB check applies to 'R' and 'C' as
		// well as 'P'.
		sName = ip.substitute("$V_NAME$");
		if (sName.compareTo(LESLIE_CODE) == 0 || sName.compareTo(LESLIEDB_CODE) == 0)
		{
			// Leslie Version is stored in different property
			oPR.updateInstallerVersion(sEIVersion);
		}

		// Reached only when every earlier step succeeded; any early return leaves the file
		// unwritten.
		try {
			// write Product Repository
			oPR.writeProductRepository();
		} catch (Exception e) {
			ip.setVariable("V_EXIT_CODE", "1004");
			ip.setVariable("V_EXIT_MSG", "Error occurred while updating the product repository.");
			System.out.println("Update Product Repository (Product) Error: " + e.getMessage());

			return;
		}

		ip.setVariable("V_EXIT_CODE", "0");

	}

	/**
	 * Uninstall does nothing for this action.
	 */
	public void uninstall(UninstallerProxy up) throws InstallException {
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
