package com.g1.util;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.NonfatalInstallException;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.IOException;

/**
 * A class to install DLLs with shared packages.  This involves
 * manually adding and removing keys from the Registry that reside in
 * "Software/Microsoft/Windows/Currentversion/SharedDLLs".  The keys
 * correspond to shared packages and count how many of those packages
 * exist on the system.  If a package is told to be installed, but is
 * already installed on the system, then the count is incremented.  If
 * an attempt is made to uninstall the package and the count is at 1
 * or less, the DLL is removed (unless the user declines when asked);
 * otherwise the count is decremented.  By default all shared DLLs
 * are removed.
 */
public class InstallSharedDLLs extends CustomCodeAction 
{
	// answers remembered for the remove dialog
	private static boolean yesToAll = true; // set to true so all 
											// DLLs will be removed
	private static boolean noToAll = false; // will never be toggled
											// unless setting to true
	
	// tool for windows registry manipulations
	SimpleRegistryManagerPlus srmp;
	
	// keys to get installed DLLs
	private static final String RUNTIME_DIR_VAR_NAME 
		= "$V_RUNTIME_DIR$";
	/**
	 * Value names under this key are full DLL paths, and each value is that DLL's reference count.
	 */
	private static final String SHARED_DLL_KEY 
		= "HKEY_LOCAL_MACHINE\\Software\\Microsoft\\Windows\\"
		+ "CurrentVersion\\SharedDLLs";
	
	private static final String CLASS_NAME
		= "InstallSharedDLLs";
	private static final String INSTALL_MESSAGE
		= "Win32 Shared DLL";
	private static final String UNINSTALL_MESSAGE
		= "Win32 Shared DLL";
	
	// to maintain loaded status
	private boolean isLoaded = false;
	
	// enables debug output
	public static boolean debug = false; 
	
	/**
	 * Method to install shared dlls.
	 * @param ip an <code>InstallerProxy</code> object.
	 */
	public void install (InstallerProxy ip) 
						throws NonfatalInstallException
	{
		// only run once per instance
		if (isLoaded){
			return;
		}
		// Set before any work, so a failed install is not retried on the same instance.
		isLoaded = true;
		// debugging status
		String checkDebug = null;
		// Debug turns on when the static flag is set, or when CC_DEBUG, lax.nl.env.CC_DEBUG or the
		// cc_debug system property equals TRUE, ignoring case. The flag is static, so once on it
		// stays on for the JVM.
		if (debug == true
			||	(checkDebug = (String) ip.getVariable("CC_DEBUG")) 
					!= null
				&& checkDebug.equalsIgnoreCase("TRUE")
			||	(checkDebug = (String) ip.getVariable(
						"lax.nl.env.CC_DEBUG")) != null
				&& checkDebug.equalsIgnoreCase("TRUE")
			||	(checkDebug = System.getProperty("cc_debug"))
					!= null
				&& checkDebug.equalsIgnoreCase("TRUE") ){
			debug = true;
		}
		
		// get the runtimeDir
		String runtimeDir = ip.substitute(RUNTIME_DIR_VAR_NAME);
		if(!runtimeDir.equals("")){
			debugMsg("runtimeDir = " + runtimeDir);
		}
		
		// An empty runtime directory only prints a message. No exception is thrown, so the install
		// goes on.
		if (runtimeDir.equals("")){
			stdMsg("Failure: no runtime directory path specified.");
		}
		else{
			try{
				// install the shared dlls
				installSharedDLLs(runtimeDir,ip);
			}
			catch (IOException ioe){
				stdMsg("Error installing SharedDLL");
				throw new NonfatalInstallException(ioe.getMessage());
			}	
		}
	}
	
	/**
	 * Adds shared DLLs to the Registry, incrementing the reference 
	 * count if the package is already installed.
	 * @param runtimeDir a <code>String</code> specifying the 
	 * 		directory with shared DLLs
	 * @param ip an <code>InstallerProxy</code> object.
	 * @throws IOException declared for callers
	 */
	void installSharedDLLs(String runtimeDir, InstallerProxy ip)
		throws IOException, NonfatalInstallException
	{
		// start up the SimpleRegistryManagerPlus tool
		srmp = new SimpleRegistryManagerPlus(ip);
		
		// get the files
		File[] files = new File(runtimeDir).listFiles();
		for (int i = 0; i < files.length; i++){
			// no recursion. we're pretending we didn't see any 
			// subdirectories
			if (files[i].isDirectory()){
				continue;
			}
			// key to the registry
			String fileName = files[i].toString();
			
			// get the file's installation count
			Integer refCountInteger 
				= (Integer) srmp.getRegistryKeyValue(
					SHARED_DLL_KEY, fileName);
			// A missing value counts as 0.
			int refCount = refCountInteger == null ? 
				0 : refCountInteger.intValue();
			
			// Any count below 1 is reset to 1 rather than incremented. A count of -2 becomes 1,
			// not -1.
			if(refCount < 1){
				// not installed, set a new install ref count
				String successCheck 
					= srmp.setRegistryKeyValue(
						SHARED_DLL_KEY, fileName, new Integer(1));
				// check for success
				if(successCheck == null){
					// failure
					throw new NonfatalInstallException(
						CLASS_NAME + ": " + "failed to create "
						+ "registry entry.");
				}
			}
			else{
				// increment the count
				incrementRefCount(fileName);
			}
			
			// success
			debugMsg(fileName + " successfully installed.");
		}
	}

	/**
	 * Removes shared DLLs (on user input to do so) from the Registry, 
	 * decrementing the reference count otherwise.
	 * @param up an <code>UninstallerProxy</code> object.
	 */
	public void uninstall (UninstallerProxy up) 
		throws NonfatalInstallException
	{
		// debugging status from the cc_debug system property
		String checkDebug = null;
		// Uninstall checks only the static flag and the cc_debug property, not the installer
		// variables.
		if (debug == true
				||	(checkDebug = System.getProperty("cc_debug"))
						!= null 
					&& checkDebug.equalsIgnoreCase("TRUE")){
			debug = true;
		}
		
		// get the install dir
		String runtimeDir = up.substitute(RUNTIME_DIR_VAR_NAME);
		
		// get the keys
		File[] files = new File(runtimeDir).listFiles();
		
		String destination;
		for (int i = 0; i < files.length; i++){
			// no recursion
			if (files[i].isDirectory()){
				continue;
			}
			
			// get the destination (as registry key)
			destination = files[i].toString();
			
			// initialize the registry manipulation tool
			srmp = new SimpleRegistryManagerPlus(up);
			
			// clean up the destination directory slashes
			destination = removeDoubleSlashes(destination);
			
			// get the refCount for the shared DLL
			Integer refCountInteger = (Integer) 
				srmp.getRegistryKeyValue(SHARED_DLL_KEY, destination);
			
			// check for success
			if (refCountInteger == null){
				// Throwing ends the loop, so later files keep their counts.
				throw new NonfatalInstallException(
					CLASS_NAME + ": regentry has been lost!");
			}
			else{
				int refCount = refCountInteger.intValue();
				
				// check whether to delete or decrement
				if (refCount <= 1){
					// delete

					// get the shared DLL file
					File dllFile = new File(destination);
					
					// get user verification
					// (0 = yes, 1 = yes to all, 2 = no, 3 = no to all)
					int userChoice;
					// yesToAll starts true and is checked first. Unless it is cleared, every such
					// DLL is deleted without asking and noToAll has no effect.
					if(yesToAll){
						// just return yes for all
						userChoice = DialogRemoveDLL.YES;
					}
					else if(noToAll){
						// return no for all
						userChoice = DialogRemoveDLL.NO;
					}
					else{
						// get user input
						userChoice = DialogRemoveDLL.showAndWait(
								dllFile.getName(), dllFile.getPath());
						// YESALL and NOALL are kept in static flags for the rest of the JVM and
						// count as YES or NO for this file.
						if(userChoice == DialogRemoveDLL.YESALL){
							yesToAll = true;
							userChoice = DialogRemoveDLL.YES;
						}
						else if(userChoice == DialogRemoveDLL.NOALL){
							noToAll = true;
							userChoice = DialogRemoveDLL.NO;
						}
						// else the response must be specific
					}
					
					// Declining keeps the DLL but still decrements, so a count of 1 becomes 0. The
					// next install resets it to 1.
					if(userChoice == DialogRemoveDLL.YES){
						// delete the reg entry and file
						boolean successReg 
							= srmp.deleteRegistryKeyValue(
								SHARED_DLL_KEY, destination);
						// Both deletions are tried before checking. The message names whichever
						// failed.
						boolean successFile = dllFile.delete();
						if (!successReg || !successFile){
							throw new NonfatalInstallException(
								CLASS_NAME + ": " + "failed to " 
								+ (successReg ? 
									"" : "remove registry entry ")
								+ (successFile ? 
									"" : "remove shared DLL"));
						}
					}
					else{
						// decrement ref count
						decrementRefCount(destination);
					}
				}
				else{
					// decrement ref count
					decrementRefCount(destination);
				}
			}
		}
	}

	/**
	 * Increments the reference count of a <I>file</I> in registry key 
	 * <I>SHARED_DLL_KEY</I> by the passed in <I>count</I>.
	 * @param file a <code>String</code> specifying the file/key
	 * @param count an <code>int</code> by which to increment the 
	 * 			reference count
	 * @throws NonfatalInstallException
	 */
	private void incrementRefCount(String file, int count) 
		throws NonfatalInstallException 
	{
		// A missing value counts as 0. count may be negative, and there is no lower bound, so 0
		// with -1 stores -1.
		String successCheck = null;
		
		// get the file's installation count
		Integer refCountInteger = (Integer) srmp.getRegistryKeyValue(
			SHARED_DLL_KEY, file);
		int refCount 
			= refCountInteger == null ? 0 : refCountInteger.intValue();
		
		// increment the registry value
		int newRefCount = refCount + count;
		successCheck = srmp.setRegistryKeyValue(
			SHARED_DLL_KEY, file, new Integer(newRefCount));
		
		// check for success
		if (successCheck == null){
			// failure
			throw new NonfatalInstallException(
				CLASS_NAME	+ ": " 
				+ "failed to decrement ref count.");
		}
	}
	
	/**
	 * Decrements the reference count of a <I>file</I> in registry key 
	 * <I>SHARED_DLL_KEY</I>.
	 * @param file a <code>String</code> specifying the file/key
	 * @throws NonfatalInstallException
	 */
	private void decrementRefCount(String file) 
		throws NonfatalInstallException 
	{
		// Decrement is an increment by -1.
		incrementRefCount (file, -1);
	}
	
	private void incrementRefCount(String file) 
		throws NonfatalInstallException 
	{
		incrementRefCount (file, 1);
	}

	/**
	 * Collapses repeated backslashes ('\\') in a <I>String</I>, but for 
	 * the leading pair of a network path, and returns the resulting 
	 * <I>String</I>.
	 * @param <I>original</I> the original <I>String</I> (with double 
	 * 					slashes)
	 * @return the result <I>String</I> (with double slashes removed)
	 */
	private String removeDoubleSlashes(String original){
		// to return the edited string
		String returnString = "" + original.charAt(0);
		
		// original must be non-empty, since charAt(0) is read first. Index 1 is always kept, so a
		// leading \\ of a network path survives. Any later backslash is dropped when the input
		// character before it is also a backslash, so \\srv\\d becomes \\srv\d and a\\\b becomes
		// a\b.
		for (int i = 1; i < original.length(); i++){
			if(i == 1 || original.charAt(i) != '\\'
					|| original.charAt(i-1) != '\\'){
				returnString += original.charAt(i);
			}
		}
		return returnString;
	}
	
	/**
	 * Over-ridden from <code>CustomCodeAction</code>. Use the return
	 * <code>String</code> to give a helpful description
	 * to the user concerning the custom code that is to execute during
	 * installation. 
	 * @return a custom <code>String</code> object.
	 */
	public String getInstallStatusMessage ()
	{
		return INSTALL_MESSAGE;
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
		return UNINSTALL_MESSAGE;
	}
	
	/**
	 * Prints debugging messages to System.err when debugging 
	 * is enabled.
	 * @param msg a <code>String</code> specifying the debug message
	 */
	private static void debugMsg(String msg){
		// Static flag, so this respects debug turned on by any instance.
		if(debug == true){
			System.err.println(CLASS_NAME + "(D): " + msg);
		}
	}
	
	/**
	 * Prints standard messages to System.out.
	 * @param msg a <code>String</code> specifying the standard message
	 */
	private static void stdMsg(String msg){
		System.out.println(CLASS_NAME + msg);
	}
}
