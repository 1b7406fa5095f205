/*
 * Builds an installer panel that lists, for each installed product code with configurable
 * settings, a bold header and one labeled text field per setting, filled with defaults from the
 * product metadata. When the user continues, the LES value is checked as a port number and then
 * written to the spectrum.http.port key of a properties file under the install directory. setupUI
 * must run first: it fills the shared field and label arrays, mapProdConfig and iLesPortPos that
 * okToContinue and changeHTTPPort later read. Results and failures are reported through installer
 * variables, the error log and warning dialogs.
 */
package com.g1.util;

import com.g1.install.util.G1InstallMetadata;
import com.g1.install.util.G1_ErrorCodeMap;
import com.zerog.awt.ZGStandardDialog;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.GUIAccess;
import org.apache.tools.ant.util.LayoutPreservingProperties;

import java.awt.Font;
import java.awt.Label;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.TextField;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

public class IUConfigPanel30 extends CustomCodePanel
{
	  /**
	   * Position of the port among the LES product's own fields; 0 means its first field.
	   */
	  private static final int LES_PORT_POS     	= 0;  
	  
   	  private final String	SERVER_PROPERTIES_FILENAME 	
	      	= "spectrum-container.properties";
	  private final String 	G1SERVER_HTTP_PORT 			
      		= "spectrum.http.port";
	  /**
	   * Accepted port range, inclusive at both ends: 1024 and 65535 pass, 1023 and 65536 fail.
	   */
	  private final int	MIN_PORT_NUM = 1024;
	  private final int	MAX_PORT_NUM = 65535;

	  private boolean inited = false;
	  /**
	   * Absolute index into tfConfigValue and lblStatusLabel, not an index within LES. Example: if
	   * an earlier product added 3 fields, LES's port sits at 3 + 0 = 3.
	   */
	  private int iLesPortPos = LES_PORT_POS; // field of the LES port among all fields
	  /**
	   * Array sizes cap the panel at 10 fields and 5 product headers; more would throw
	   * ArrayIndexOutOfBoundsException in setupUI.
	   */
	  private TextField[]  tfConfigValue		= new TextField[10];
	  private Label[]      lblConfigHeader 		= new Label[5];
	  private Label[]      lblConfigLabel 		= new Label[10];
	  private Label[]      lblStatusLabel 		= new Label[10];
	  private Label        lblFooter1Label      = new Label();
	  private Panel        panel;
	  private ScrollPane   scrollPane;

	  /**
	   * Every product key maps to the same tfConfigValue array, which is why lookups must use the
	   * absolute index iLesPortPos.
	   */
	  private Map<String,TextField[]> mapProdConfig = new HashMap<String,TextField[]>();

	  /**
	   * Returns false, so no panel is shown, when the metadata can't be read or no product has
	   * configurable settings.
	   */
	  public boolean setupUI (CustomCodePanelProxy ccpp) {

		  int iHeaderCnt     = 0;
		  int iConfigCnt     = 0;
		  int yOffset        = 0;

		  G1InstallMetadata meta = 
			  new G1InstallMetadata(ccpp.substitute("$INSTALLER_TEMP_DIR$"));
		  String sIUCodeList = ccpp.substitute("$V_PROD_CODE_INSTALLED_LIST$");
		  String sProdCode   = new String();
		  StringTokenizer t  = new StringTokenizer(sIUCodeList,",");
		  String iaLocale    = ccpp.substitute("$INSTALLER_LOCALE$");
		  Locale locale      = new Locale(iaLocale);

		  // Repeat calls return before any component is built, so the components, counters and map
		  // from the first call stay in use.
		  if (inited) return true;

		  try {meta.readG1Metadata();} catch (Exception e) {return false;}

		  panel  = new Panel (null);

		  while (t.hasMoreTokens()) {
			  sProdCode = t.nextToken();

			  HashSet hsConfigs = new HashSet ();
			  hsConfigs = meta.getConfigurables (sProdCode);

			  if (hsConfigs.isEmpty()) continue;
			  // At this point iConfigCnt holds the count of fields added by earlier products,
			  // giving LES's starting offset.
			  if (sProdCode.compareToIgnoreCase("LES") == 0) iLesPortPos = iConfigCnt + LES_PORT_POS;

			  panel.add (lblConfigHeader[iHeaderCnt] = 
				  new java.awt.Label (meta.getAkaName (sProdCode)));
			  // font
			  lblConfigHeader[iHeaderCnt].setFont(new Font("Dialog", Font.BOLD, 12));

			  // offset, width, height
			  lblConfigHeader[iHeaderCnt].setBounds(5, yOffset, 275, 20);
			  lblConfigHeader[iHeaderCnt].setAlignment (Label.LEFT);
			  iHeaderCnt++;
			  // Layout: a header takes 40 px, each field row 20 px, plus a 20 px gap after each
			  // product. Example: one product with two fields puts the header at y=0, rows at 40
			  // and 60, and leaves yOffset at 100.
			  yOffset = yOffset + 40;

			  Iterator it = hsConfigs.iterator();
			  while (it.hasNext()) {
				  String sConfig= new String(it.next ().toString());

				  panel.add (lblConfigLabel[iConfigCnt] = 
					  new java.awt.Label (""));
				  lblConfigLabel[iConfigCnt].setAlignment(Label.RIGHT);
				  lblConfigLabel[iConfigCnt].setBounds(33, yOffset, 100, 20);
				  String sConfigDisplayName = meta.getConfigDisplayName (sProdCode, sConfig);
				  lblConfigLabel[iConfigCnt].setText (
						  ccpp.getValue ("ConfigPanel." + sConfigDisplayName,locale));
				  lblConfigLabel[iConfigCnt].setAlignment(Label.RIGHT);

				  panel.add (tfConfigValue[iConfigCnt] = new TextField ());
				  tfConfigValue[iConfigCnt].setBounds(135, yOffset, 75, 30);
				  tfConfigValue[iConfigCnt].setText (meta.getConfigDefault (sProdCode,sConfig));
				  panel.add (lblStatusLabel[iConfigCnt] = new java.awt.Label (""));
				  lblStatusLabel[iConfigCnt].setText ("");
				  lblStatusLabel[iConfigCnt].setBounds(210, yOffset, 250, 20);
				  lblStatusLabel[iConfigCnt].setAlignment(Label.LEFT);
				  // Runs once per field but stores the same array each time, so only the key
				  // matters.
				  mapProdConfig.put(sProdCode, tfConfigValue);
				  iConfigCnt++;
				  yOffset = yOffset + 20;
			  }
			  yOffset = yOffset + 20;
		  }

		  if (iConfigCnt==0) {
			  //
			  // If nothing is configurable, no panel is displayed.
			  //
			  return false;
		  }
		  
		  lblFooter1Label.setText("");
		  panel.add(lblFooter1Label);
		  lblFooter1Label.setBounds(5, yOffset, 260, 20);

		  // Panel height is the footer's top plus 20 px, so the footer row fits; the scroll pane
		  // shows scrollbars only when this exceeds the visible area.
		  panel.setSize(365, (yOffset+20));
		  scrollPane = new ScrollPane (ScrollPane.SCROLLBARS_AS_NEEDED);
		  scrollPane.add (panel);
		  add(scrollPane);
		  inited=true;
		  return true;
	  }
	
	  
/**
 * Only LES values are checked; any other product code passes. On failure the reason is appended to
 * sbMsg, and on success sbMsg stays empty.
 */
private boolean validateConfigValue (String sProdCode, 
	  									String sConfigValue, 
	  									StringBuffer sbMsg, 
	  									java.util.Locale sLocale) {
		int     iVal;

		if (sProdCode.compareToIgnoreCase("LES") == 0) {
			// The caller has already trimmed the text, so surrounding spaces don't cause a
			// NumberFormatException, but an empty field does and yields the localized message.
			try {iVal = Integer.valueOf(sConfigValue).intValue();} 
				catch (NumberFormatException e) {
				   String sInvalidPortNumeric = 
				   customCodePanelProxy.getValue ("ConfigPanel.HTTPPortErrorNumeric",sLocale);
				   sbMsg.append(sInvalidPortNumeric);
				   return false;
			}
			if (iVal < MIN_PORT_NUM) {
				// Unlike the numeric error, the range messages are fixed English text.
				sbMsg.append("Number cannot be less than " + Integer.toString (MIN_PORT_NUM));
				return false;
			}
			if (iVal > MAX_PORT_NUM) {
				sbMsg.append("Number cannot exceed " + Integer.toString (MAX_PORT_NUM));
				return false;
			}
		}
		return true;
	}

	public void panelIsDisplayed() {
	// Disables the Previous button whenever this panel is shown.
	GUIAccess gui = (GUIAccess) customCodePanelProxy.getService (GUIAccess.class);
	gui.setPreviousButtonEnabled(false);
	}

	/**
	 * Works in two passes: the first checks every LES entry and the second writes the file, so
	 * nothing is written while any value is rejected.
	 */
	public boolean okToContinue (){

	String sIUCodeList = customCodePanelProxy.substitute("$V_PROD_CODE_INSTALLED_LIST$");
	String sProdCode   = new String();
	StringTokenizer t  = new StringTokenizer(sIUCodeList,",");

	boolean bValid     = false;
	boolean bInvalidDataExist = false;
	int     iConfigCnt = 0;

	String locale = customCodePanelProxy.substitute("$INSTALLER_LOCALE$");
	java.util.Locale sLocale = new java.util.Locale (locale);

	while (t.hasMoreTokens()) {
		sProdCode = t.nextToken ();
		// containsKey is true only if setupUI created fields for LES, so the index below points at
		// a real text field.
		if (sProdCode.compareToIgnoreCase("LES") == 0 && mapProdConfig.containsKey (sProdCode)) {
			StringBuffer sbMsg = new StringBuffer (""); 
			TextField[] tfProdConfigValue = mapProdConfig.get (sProdCode);
			bValid = validateConfigValue (sProdCode, 
					tfProdConfigValue[iLesPortPos].getText().trim(), 
					sbMsg,sLocale);
			// Set even on success, when the message is empty, which clears an error shown on an
			// earlier attempt.
			lblStatusLabel[iLesPortPos].setText (sbMsg.toString());
			if (!bValid) {
				bInvalidDataExist = true;
				}
			}
		iConfigCnt++;
		}
	
	// Returning false keeps the user on this panel with a prompt to re-enter the value.
	if (bInvalidDataExist) {
	    lblFooter1Label.setText (customCodePanelProxy.getValue ("ConfigPanel.HTTPPortReenterValue",
	    														sLocale));
	    return false;
		}
	
	iConfigCnt 	= 0;
	t = new StringTokenizer(sIUCodeList,",");

	while (t.hasMoreTokens()) {
		sProdCode = t.nextToken ();
		if (sProdCode.compareToIgnoreCase("LES") == 0 && mapProdConfig.containsKey (sProdCode)) {
			 // Failures inside changeHTTPPort are reported there but don't stop okToContinue from
			 // returning true.
			 changeHTTPPort (iLesPortPos, sLocale);
			 }
		 iConfigCnt++;
		}

	return true;
	}

	public String getTitle () {
		
		// Looks up the localized panel title for the installer's current locale.
		String locale 		= CustomCodePanel.customCodePanelProxy.substitute ("$INSTALLER_LOCALE$");
		String title       = CustomCodePanel.customCodePanelProxy.getValue (
						"ConfigPanel.Configuration",new java.util.Locale (locale));
		return title;
		
	}
	
	/**
	 * Builds <install dir>/server/conf/spectrum-container.properties with the installer's $/$
	 * separator. LayoutPreservingProperties keeps the file's existing comments and key order when
	 * it is written back.
	 */
	private void changeHTTPPort(int iConfigCnt, java.util.Locale sLocale) {

	CustomError error    = (CustomError) customCodePanelProxy.getService (CustomError.class);
	String SEPARATOR = customCodePanelProxy.substitute(
			  "$/$");
	String sInstallDir = customCodePanelProxy.substitute(
			  "$USER_INSTALL_DIR$");
	  
	String sFileName = sInstallDir + SEPARATOR 
					 + "server" + SEPARATOR 
					 + "conf" + SEPARATOR 
					 + SERVER_PROPERTIES_FILENAME;

	// Now that we have the filename, we can try to load it.
	// If this fails, the error is reported and nothing is changed.

	LayoutPreservingProperties lpProperties = new LayoutPreservingProperties();
	try (FileInputStream oIn = new FileInputStream(sFileName)) {
	   lpProperties.load(oIn);
	} catch (Exception e) {

	  // On a read failure, error 3006 is stored in V_EXIT_CODE and V_SEVERITY, logged and shown in
	  // a dialog, and the method returns before any change.
	  int errorCode     = 3006;
	  String sErrorMsg  = G1_ErrorCodeMap.getErrorMessage(errorCode, 
			  "Custom Configuration",
			  SERVER_PROPERTIES_FILENAME);
	  String sSeverity  = G1_ErrorCodeMap.getSeverityLevel(errorCode);

	  customCodePanelProxy.setVariable (
			  "V_EXIT_CODE", Integer.toString (errorCode));
	  customCodePanelProxy.setVariable (
			  "V_SEVERITY", G1_ErrorCodeMap.getSeverityLevel(errorCode));

	  error.appendError (sErrorMsg, 98);
	  error.setLogDescription ("Error: "    + Integer.toString (errorCode) + 
			  ", Severity: " + sSeverity);
	  error.log();

	  ZGStandardDialog zgsDialog = new ZGStandardDialog (
			  customCodePanelProxy.getValue("ConfigPanel.Warning", sLocale),
			  sErrorMsg);
	  zgsDialog.setAlertLevel(0);
	  zgsDialog.show();
	  return;
	}

	String sDefaultConfigValue = 
		lpProperties.getProperty (G1SERVER_HTTP_PORT);

	// Let's get our data value, and run our replacement
	String sConfigValue = tfConfigValue[iConfigCnt].getText().trim();

	// get old value and compare with new value
	if (sDefaultConfigValue == null) {
		  // A missing key is logged as error 3007 without a dialog or return, so execution goes on
		  // to add the key and store the file, and V_HTTP_PORT_CHANGED stays unset.
		  int errorCode     = 3007;
		  String sErrorMsg  = G1_ErrorCodeMap.getErrorMessage(errorCode, 
				  "Custom Configuration",
				  G1SERVER_HTTP_PORT);
		  String sSeverity  = G1_ErrorCodeMap.getSeverityLevel(errorCode);

		  customCodePanelProxy.setVariable (
				  "V_EXIT_CODE", Integer.toString (errorCode));
		  customCodePanelProxy.setVariable (
				  "V_SEVERITY", G1_ErrorCodeMap.getSeverityLevel(errorCode));

		  error.appendError (sErrorMsg, 98);
		  error.setLogDescription ("Error: "    + Integer.toString (errorCode) + 
				  ", Severity: " + sSeverity);
		  error.log();		
	} 
		else {
	  	    // An unchanged value returns at once: the file isn't rewritten and no result variables
	  	    // are set.
	  	    if (sDefaultConfigValue.compareTo(sConfigValue) == 0) {
	  	    	return;
	  	    }
			// Marks the port as changed before the write; the success flag is set only after store
			// succeeds.
			customCodePanelProxy.setVariable("V_HTTP_PORT_CHANGED","Y");	 
		}
	try {
	  lpProperties.setProperty (G1SERVER_HTTP_PORT, sConfigValue);
	} 
		catch (Exception e) {

	  int errorCode     = 3008;
	  String sErrorMsg  = G1_ErrorCodeMap.getErrorMessage(errorCode, 
			  "Custom Configuration",
			  G1SERVER_HTTP_PORT);

	  String sSeverity  = G1_ErrorCodeMap.getSeverityLevel(errorCode);

	  customCodePanelProxy.setVariable (
			  "V_EXIT_CODE", Integer.toString (errorCode));
	  customCodePanelProxy.setVariable (
			  "V_SEVERITY", G1_ErrorCodeMap.getSeverityLevel(errorCode));

	  error.appendError (sErrorMsg, 98);
	  error.setLogDescription ("Error: "    + Integer.toString (errorCode) + 
			  ", Severity: " + sSeverity);
	  error.log();

	  ZGStandardDialog zgsDialog = new ZGStandardDialog("Warning", sErrorMsg);
	  zgsDialog.setAlertLevel(0);
	  zgsDialog.show();
	  return;
	}

	// Rewrites the whole file from lpProperties; a failure here is reported as error 3009.
	try (FileOutputStream oOut = new FileOutputStream(sFileName)) {
	lpProperties.store(oOut, null);
	} 
	catch (Exception e) {
	  int errorCode     = 3009;
	  String sErrorMsg  = G1_ErrorCodeMap.getErrorMessage(errorCode, 
			  "Custom Configuration",
			  SERVER_PROPERTIES_FILENAME);

	  String sSeverity  = G1_ErrorCodeMap.getSeverityLevel(errorCode);

	  customCodePanelProxy.setVariable (
			  "V_EXIT_CODE", Integer.toString (errorCode));

	  customCodePanelProxy.setVariable (
			  "V_SEVERITY", G1_ErrorCodeMap.getSeverityLevel(errorCode));

	  error.appendError (sErrorMsg, 98);
	  error.setLogDescription ("Error: "    + Integer.toString (errorCode) + 
			  ", Severity: " + sSeverity);
	  error.log();

	  ZGStandardDialog zgsDialog = new ZGStandardDialog (
			  customCodePanelProxy.getValue("ConfigPanel.Warning", sLocale),
			  sErrorMsg);
	  zgsDialog.setAlertLevel(0);
	  zgsDialog.show();
	  return;
	}
	// These three variables are set only when the file was stored, recording the old and new port
	// values.
	customCodePanelProxy.setVariable("V_HTTP_PORT_CHANGED_SUCCEED","Y");	 
	customCodePanelProxy.setVariable("V_HTTP_PORT_DEFAULT",sDefaultConfigValue);	 
	customCodePanelProxy.setVariable("V_HTTP_PORT_NEW",sConfigValue);	 
	}

}
