/*
 * Runs in console mode after installation and goes through each product code in
 * V_PROD_CODE_INSTALLED_LIST, asking for every configurable value that the product's metadata
 * lists. It shows each prompt with the metadata default and repeats it until validateConfigValue
 * accepts the answer. For the LES httport value, changeHTTPPort writes the answer into the server
 * properties file. When any step fails, an error code is mapped to a message and severity, stored
 * in V_EXIT_CODE and V_SEVERITY, and logged.
 */
package com.g1.util;

import com.g1.install.util.G1InstallMetadata;
import com.g1.install.util.G1_ErrorCodeMap;
import com.zerog.ia.api.pub.ConsoleUtils;
import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.IASys;
import com.zerog.ia.api.pub.PreviousRequestException;
import org.apache.tools.ant.util.LayoutPreservingProperties;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Console action that prompts for the configurable values of each installed product and,
 * for LES, writes the entered HTTP port to the server properties file.
 */

public class IUConfigConsole30 extends CustomCodeConsoleAction
{

	/**
	 * The file is looked up under USER_INSTALL_DIR/server/conf, with the platform separator
	 * between each part of the path.
	 */
	private static final String SERVER_PROPERTIES_FILENAME = "spectrum-container.properties";
	
	private static final String G1SERVER_HTTP_PORT = "spectrum.http.port";
	/**
	 * validateConfigValue rejects a port equal to this value, so the lowest port it accepts is
	 * 1025.
	 */
	private static final int MIN_PORT_NUM = 1024;
	private static final int MAX_PORT_NUM = 65535;
	
	/**
	 * Written by whichever error branch last failed and read when the console tells the user why
	 * the HTTP port could not be changed.
	 */
	private String sErrorMsg;
	

	public boolean setup()
	{
		return (true);
	}
	   
	public void executeConsoleAction() throws PreviousRequestException
	{  						
		//For each installed product code prompt for each configurable value
		G1InstallMetadata meta = new G1InstallMetadata(cccp.substitute("$INSTALLER_TEMP_DIR$"));
		CustomError error = (CustomError) cccp.getService(CustomError.class);
	    String sIUCodeList = cccp.substitute("$V_PROD_CODE_INSTALLED_LIST$");
	    StringTokenizer t = new StringTokenizer(sIUCodeList, ",");
	    String sProdCode;
	    
	    String locale = cccp.substitute("$INSTALLER_LOCALE$");
		Locale sLocale = new Locale(locale);
        
		//Disable Previous button	
        IASys.setPreviousEnabled(false);
        
        // The metadata is read before any prompting; if reading fails, error 2001 is logged, a
        // localized message is shown, and the method returns without asking for any value.
        ConsoleUtils cu = (ConsoleUtils) cccp.getService(ConsoleUtils.class);
        
        try
        {
        	meta.readG1Metadata();
        }
        catch(Exception e)
        {
            int errorCode = 2001;
            sErrorMsg = G1_ErrorCodeMap.getErrorMessage(errorCode);
            String sSeverity = G1_ErrorCodeMap.getSeverityLevel(errorCode);
	        cccp.setVariable("V_EXIT_CODE", Integer.toString(errorCode));
	        cccp.setVariable("V_SEVERITY", G1_ErrorCodeMap.getSeverityLevel(errorCode));
	        error.appendError(sErrorMsg, 96);
	        error.setLogDescription("Error: " + Integer.toString(errorCode) + ", Severity: " + sSeverity);
	        error.log();		                
            String metadataReadError = cccp.getValue("ConfigPanel.HTTPPortErrorMetadata", sLocale);
            cu.wprintln(metadataReadError);
            return;
        }
        
	    // An empty V_PROD_CODE_INSTALLED_LIST yields no tokens, so nothing is prompted.
	    while (t.hasMoreTokens() == true)
	    {
	       sProdCode = t.nextToken();			       
	       HashSet hsConfigs = meta.getConfigurables(sProdCode);
	       // Products that have no configurable values are skipped without printing their name;
	       // since the set is a HashSet, the order of the prompts within a product is not fixed.
	       if (hsConfigs.isEmpty() == true)
	           continue;
	        
	       cu.wprintln(meta.getAkaName(sProdCode) + "\n");

	       Iterator it = hsConfigs.iterator();
	       String sConfig;              
	       while(it.hasNext() == true)
	       {
	           sConfig = it.next().toString();
               String sConfigValue;
               boolean bValid;
               //Keep prompting user until correct value is entered
               do
               {
                   StringBuffer sbMsg = new StringBuffer("");
                   String sConfigDisplayName = meta.getConfigDisplayName(sProdCode, sConfig);   			    	
      			   
                   // The prompt text is the localized resource keyed by "ConfigPanel." plus the
                   // display name from the metadata, and the metadata default is offered as the
                   // value.
                   sConfigValue = cu.promptAndGetValueWithDefaultValue(cccp.getValue("ConfigPanel." + sConfigDisplayName, sLocale),meta.getConfigDefault(sProdCode, sConfig));

                   //Check that the value that was entered is valid, 
                   bValid = validateConfigValue(sProdCode, sConfigValue, sbMsg, sLocale);
                    
                   // sbMsg is created fresh on each pass, so only the latest validation error is
                   // shown before the prompt is repeated.
                   if (bValid == false)
                       cu.wprintln(cccp.getValue("ConfigPanel.Error", sLocale) + sbMsg.toString() + "\n");
               }
               while (bValid == false);
                
               //If Leslie, then write the http port to the server properties file and notify the user
               //if it could not be set; no further prompting is done
  			   if (sProdCode.compareToIgnoreCase("LES") == 0  && sConfig.compareTo("httport") == 0)
  			   {
  			       // A failure here is reported to the user but does not re-prompt and does not
  			       // stop the loop over the remaining products.
  			       boolean bStatus = changeHTTPPort(sConfigValue.trim());
				    
  			       if (bStatus == false)
  			       {
  			           cu.wprintln(cccp.getValue("ConfigPanel.HTTPPortError", sLocale) + sErrorMsg);
  			       }
  			   }
	       }
	    }
	}		
	
	/**
	 * Checks only LES values, which must parse as an int in the range 1025 to 65535; for example
	 * 1024 fails with the "greater" message, 65536 fails with the "exceed" message, and "80a"
	 * fails as non-numeric. Values for any other product are always accepted. On failure the
	 * localized reason is appended to sbMsg.
	 */
	private boolean validateConfigValue(String sProdCode, String sConfigValue, StringBuffer sbMsg, Locale sLocale) 
	{
		if (sProdCode.compareToIgnoreCase("LES") == 0) 
		{
			int iVal;
			try
			{
				iVal = Integer.valueOf(sConfigValue);
			}
			catch(NumberFormatException e)
			{
                String sInvalidPortNumeric = cccp.getValue("ConfigPanel.HTTPPortErrorNumeric", sLocale);
                sbMsg.append(sInvalidPortNumeric);
				return false;
			}
			
			if (iVal <= MIN_PORT_NUM) 
			{
                String sInvalidPortGreater = cccp.getValue("ConfigPanel.HTTPPortErrorGreater", sLocale);
                sbMsg.append(sInvalidPortGreater);
				return false;
			} 
				
			if (iVal > MAX_PORT_NUM) 
			{
                String sInvalidPortExceed = cccp.getValue("ConfigPanel.HTTPPortErrorExceed", sLocale);
                sbMsg.append(sInvalidPortExceed);
				return false;
			}			
		}
		return true;

	}
	
		
	/**
	 * Loads the properties file, replaces spectrum.http.port, and writes the file back, returning
	 * false and setting sErrorMsg if the load (3006), the set (3008) or the store (3009) fails.
	 */
	private boolean changeHTTPPort(String sConfigValue)
	{
		CustomError error = (CustomError) cccp.getService(CustomError.class);		
		String SEPARATOR = cccp.substitute("$/$");
		String sInstallDir = cccp.substitute("$USER_INSTALL_DIR$");
		String sFileName = sInstallDir + SEPARATOR + "server" + SEPARATOR + "conf" + SEPARATOR + SERVER_PROPERTIES_FILENAME;
		
		// LayoutPreservingProperties keeps the file's existing comments and line order when it is
		// stored again.
		LayoutPreservingProperties lpProperties = new LayoutPreservingProperties();
		try (FileInputStream oIn = new FileInputStream(sFileName))
		{
			lpProperties.load(oIn);
		} 
		catch (Exception e) 
		{
            int errorCode = 3006;
            sErrorMsg = G1_ErrorCodeMap.getErrorMessage(errorCode, "Custom Configuration", SERVER_PROPERTIES_FILENAME);
            String sSeverity = G1_ErrorCodeMap.getSeverityLevel(errorCode);
	        cccp.setVariable("V_EXIT_CODE", Integer.toString(errorCode));
	        cccp.setVariable("V_SEVERITY", G1_ErrorCodeMap.getSeverityLevel(errorCode));
	        error.appendError(sErrorMsg, 98);
	        error.setLogDescription("Error: " + Integer.toString(errorCode) + ", Severity: " + sSeverity);
	        error.log();		                
			return false;
		}
		String sDefaultConfigValue = null;
		sDefaultConfigValue = lpProperties.getProperty(G1SERVER_HTTP_PORT);
		// A missing port property is logged as 3007, but the code still falls through and adds the
		// new value.
		if (sDefaultConfigValue == null) 
		{
            int errorCode = 3007;
            sErrorMsg = G1_ErrorCodeMap.getErrorMessage(errorCode, "Custom Configuration", G1SERVER_HTTP_PORT);
            String sSeverity = G1_ErrorCodeMap.getSeverityLevel(errorCode);
	        cccp.setVariable("V_EXIT_CODE", Integer.toString(errorCode));
	        cccp.setVariable("V_SEVERITY", G1_ErrorCodeMap.getSeverityLevel(errorCode));
	        error.appendError(sErrorMsg, 98);
	        error.setLogDescription("Error: " + Integer.toString(errorCode) + ", Severity: " + sSeverity);
	        error.log();	
	        //The missing property is logged, but the new value is still written
		} 
		else
		{
		    // When the file already holds the same string, the method returns before writing, so
		    // the file is left untouched; "8080" and "08080" count as different values.
		    if (sDefaultConfigValue.compareTo(sConfigValue) == 0)
		        return true;   //If the orig value and new value are the same then just return true
		}
		
		try 
		{
			lpProperties.setProperty(G1SERVER_HTTP_PORT, sConfigValue);
		} 
		catch (Exception e) 
		{
            int errorCode = 3008;
            sErrorMsg = G1_ErrorCodeMap.getErrorMessage(errorCode, "Custom Configuration", G1SERVER_HTTP_PORT);
            String sSeverity = G1_ErrorCodeMap.getSeverityLevel(errorCode);
	        cccp.setVariable("V_EXIT_CODE", Integer.toString(errorCode));
	        cccp.setVariable("V_SEVERITY", G1_ErrorCodeMap.getSeverityLevel(errorCode));
	        error.appendError(sErrorMsg, 98);
	        error.setLogDescription("Error: " + Integer.toString(errorCode) + ", Severity: " + sSeverity);
	        error.log();		                
			return false;
		}
		
		try (FileOutputStream oOut = new FileOutputStream(sFileName))
		{
			// The null comment means no extra header comment is added when the file is stored.
			lpProperties.store(oOut, null);
		} 
		catch (Exception e) 
		{
            int errorCode = 3009;
            sErrorMsg = G1_ErrorCodeMap.getErrorMessage(errorCode, "Custom Configuration", SERVER_PROPERTIES_FILENAME);
            String sSeverity = G1_ErrorCodeMap.getSeverityLevel(errorCode);
	        cccp.setVariable("V_EXIT_CODE", Integer.toString(errorCode));
	        cccp.setVariable("V_SEVERITY", G1_ErrorCodeMap.getSeverityLevel(errorCode));
	        error.appendError(sErrorMsg, 98);
	        error.setLogDescription("Error: " + Integer.toString(errorCode) + ", Severity: " + sSeverity);
	        error.log();		                
			return false;
		}
		return true;
	}
	
	
	/**
	 * Reads INSTALLER_LOCALE on each call and returns the localized ConfigPanel.Configuration
	 * string.
	 */
	public String getTitle()
	{
		String locale = CustomCodeConsoleAction.cccp.substitute("$INSTALLER_LOCALE$");
	    Locale sLocale = new Locale(locale);
		return (CustomCodeConsoleAction.cccp.getValue("ConfigPanel.Configuration", sLocale));
	}

}
