/*
 * Runs the separate uninstaller of each product recorded in the product repository under the
 * install directory, as a child process in silent mode. uninstall copies the repository's products
 * into a list via getInstalledProducts. It then builds each uninstaller's path from the product
 * code and latest version and hands the command to executeUninstallCode, which waits for the
 * process and throws on a nonzero exit code. Products LES, RTS and JVM are skipped. Failures are
 * reported through V_UNINSTALL_ERROR and console output and are not raised to the installer.
 */
package com.g1.util;

import com.g1.install.util.ProdRepo;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class UninstallIUs extends CustomCodeAction {

	public void install(InstallerProxy ip) throws InstallException {
	}
	
	public void uninstall(UninstallerProxy up) throws InstallException {
	    String SEPARATOR = up.substitute("$/$");
	    String sOS = up.substitute("$V_OS_NAME$");
		String sPath = up.substitute("$USER_INSTALL_DIR$");
	    String sExt = new String();
	    ArrayList alProd = new ArrayList();
	    int iProdCnt = 0;
		
		// Only on WIN does the launcher carry an extension; elsewhere sExt stays empty and the
		// uninstaller is run by its bare name.
		if (sOS.compareTo("WIN") == 0)
			sExt = ".exe";
		
		ProdRepo oPR = new ProdRepo(sPath);
		
		try {
			oPR.readProductRepository();
		} catch (Exception e) {
			up.setVariable("V_UNINSTALL_ERROR","Uninstall error while reading the product repository");
			System.out.println("ERROR: Uninstall error while reading the product repository in " + sPath);
			// Returning here, instead of throwing, ends this action with only the error variable
			// set.
			return;
		}
		
	    try {
	    	iProdCnt = getInstalledProducts(oPR, alProd);
	    } catch (Exception e) {
	    	up.setVariable("V_UNINSTALL_ERROR",e.getMessage());
	    	System.out.println("ERROR: " + e.getMessage());
	    	return;
	    }
	    
	    System.out.println("Product Count: " + String.valueOf(iProdCnt));
	    
	    for (int i = 0; i < iProdCnt; i++) {
	    	String sProd = String.valueOf(alProd.get(i));
	    	System.out.println("Produnct Code: " + sProd);
	    	
	    	// Get product version
	    	String sVersion = oPR.getProductLatestVersion(sProd);
	    	System.out.println("Product Version: " + sVersion + ".");

	    	// LES, RTS and JVM are left alone by this loop.
	    	if (sProd.compareTo("LES") != 0 && sProd.compareTo("RTS") != 0 && sProd.compareTo("JVM") != 0) {
		    	// Build command string to execute the uninstaller

			    String sExecuteString = sPath + SEPARATOR + "Uninstall" + SEPARATOR + "Uninstall_" + sProd + sVersion + SEPARATOR + "Uninstall_" + sProd + sExt;
		    	
				// The launcher path has the form
				// <install>/Uninstall/Uninstall_<code><version>/Uninstall_<code><ext>; e.g. code
				// ABC at version 2.1 on WIN gives
				// ...\Uninstall\Uninstall_ABC2.1\Uninstall_ABC.exe.
				System.out.println("Execute String: " + sExecuteString + " -i silent");
				
		    	try {
		    		executeUninstallCode(new String[] { sExecuteString, "-i", "silent" });
		    	} catch (Exception e) {
		    		up.setVariable("V_UNINSTALL_ERROR",e.getMessage());
		    		System.out.println("Execute Error: " + e.getMessage());
		    	}
	    	}
	    }
	}
	
	private void executeUninstallCode(String[] aExecuteString) throws Exception {
	    try {
	    	final Process p = Runtime.getRuntime().exec(aExecuteString);
	    	final StringWriter errWriter = new StringWriter();
	    	final StringWriter outWriter = new StringWriter();
		
	    	// Two reader threads drain stderr and stdout while the process runs, so a child
	    	// writing much output does not block on a full pipe and leave waitFor hanging.
	    	Thread thread = new Thread() {
	    		public void run() {
	    			InputStream err = p.getErrorStream();
	    			try 
	    			{
	    				int c;
	    				while ((c = err.read()) >= 0)
	    					errWriter.write(c);
	    			}
	    			catch (IOException e) {}
	    		}
	    	};
			
	    	Thread thread2 = new Thread() {
	    		public void run() {
	    			InputStream in = p.getInputStream();
	    			try 
	    			{
	    				int c;
	    				while ((c = in.read()) >= 0) 
	    					outWriter.write(c);
	    			}
	    			catch (IOException e) {}
	    		}
	    	};
 
			thread.start();
			thread2.start();
			// After waitFor, both joins make sure the readers have reached end of stream before
			// the writers' text is read below.
			p.waitFor();
			thread.join();
			thread2.join();
		
	    	String stdErr = errWriter.toString();
	    	String stdOut = outWriter.toString();
			String exitCode = new Integer(p.exitValue()).toString();
			
			System.out.println("\n****************************************");
			System.out.println("ExecuteUninstallCommand:" + String.join(" ", aExecuteString));
		   	System.out.println("\nStdErr Output: "+stdErr);
		    System.out.println("\nStdOut Output: "+stdOut);
		    System.out.println("\nExit Code: "+exitCode);
		    System.out.println("****************************************\n");
		    // A nonzero exit becomes an exception whose message names the executable and code; the
		    // catch below prints its stack trace and rethrows a new exception carrying only that
		    // message.
		    if (p.exitValue() != 0)
		    	throw new Exception(aExecuteString[0] + " exited with code " + exitCode);
	    }
	    catch (Exception e) {
	    	System.err.println ("ExecuteUninstallCommand: ");
	    	e.printStackTrace();
	    	throw new Exception(e.getMessage());
	    }
	}

    /**
     * Appends each product from the repository's set to alProd in the set's iteration order and
     * returns how many were added, which equals the list's size when alProd starts empty.
     */
    private int getInstalledProducts(ProdRepo oPR, ArrayList alProd) throws Exception {
    	HashSet hsProd = oPR.getProducts();
    	Iterator it = hsProd.iterator();
    	int iInstalledProdCnt = 0;
    	
    	while (it.hasNext()) {
    		alProd.add(it.next());
    		iInstalledProdCnt++;
    	}
		
		return iInstalledProdCnt;
	}

	public String getInstallStatusMessage() {
		return "Execute Command";
	}

	public String getUninstallStatusMessage() {
		return "Execute Command";
	}
}
