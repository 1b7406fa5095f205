package com.g1.util;

import com.g1.install.util.DBProdRepo;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

/**
 * Records the database named by V_NAME in the database product repository under the install
 * directory.
 */
public class UpdateDatabasePRAction extends CustomCodeAction
{

	public void install(InstallerProxy ip)
			throws InstallException
	{
		String sName;
		String sPath;
		String sPRPath;

		/**
		 * read product repository
		 */
		sPath = ip.substitute("$USER_INSTALL_DIR$");
		// The path passed to DBProdRepo ends with a separator.
		sPRPath = sPath + ip.substitute("$/$");
		DBProdRepo oPR = new DBProdRepo(sPRPath); // product repository
		// class
		ip.setVariable("V_EXIT_CODE", "0"); // set return code
		// V_EXIT_CODE stays "0" only if both the read and the write succeed. 1006 means the read
		// failed and nothing was added; 1004 means the write failed.
		try
		{
			oPR.readProductRepository();
		}
		catch (Exception e)
		{
			/**
			 * set exit code product repository read error
			 */

			ip.setVariable("V_EXIT_CODE", "1006");
			ip.setVariable("V_EXIT_MSG",
					"Error occurred while updating the database product repository.");
			return;
		}

		/**
		 * add database to product repository
		 */
		sName = ip.substitute("$V_NAME$");
		// The database is added only in memory and is kept only once the write below succeeds.
		oPR.addDatabase(sName);

		/**
		 * write product repository
		 */
		try
		{
			oPR.writeProductRepository();
		}
		catch (Exception e)
		{
			// set exit code for write product repository failure
			ip.setVariable("V_EXIT_CODE", "1004");
			ip.setVariable("V_EXIT_MSG",
					"Error occurred while updating the product repository.");
			System.out.println("Update Product Repository (Product) Error: "
					+ e.getMessage());
		}
	}

	public void uninstall(UninstallerProxy up)
			throws InstallException
	{
		return;
	}

	/**
	 * 
	 * @return custom message about the action while installation
	 */
	public String getInstallStatusMessage()
	{
		return "Execute Command";
	}

	/**
	 * 
	 * @return custom message about the action while un-installation
	 */
	public String getUninstallStatusMessage()
	{
		return "Execute Command";
	}
}
