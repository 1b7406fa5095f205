package com.g1.util;

import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.GUIAccess;

import java.awt.Color;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Custom panel used to display a message in a label, which may contain Html.
 * The following installer variables are read:
 * 1) Title 
 * 2) Message to be displayed on the panel. 
 * 3) okToContinue - true/false. If true then enable the Next button; if false then disable the Previous button.
 *     
 */
public class HtmlMessagePanel extends CustomCodePanel {

	private JLabel jLabel = null;

	private CustomCodePanelProxy ccpp;

	private String title = "";

	private String messageValue = "";

	/**
	 * Next stays disabled unless V_MESSAGE_OK_TO_CONTINUE is TRUE; Previous stays enabled unless
	 * it is FALSE.
	 */
	private Boolean okContinue = false;
	
	private Boolean okPrevious = true;


	private void initialize() {
		jLabel = new JLabel(messageValue);
		jLabel.setBounds(new Rectangle(15, 12, 598, 486));
		jLabel.setVerticalAlignment(SwingConstants.TOP);
		jLabel.setVerticalTextPosition(SwingConstants.TOP);
		jLabel.setBackground(Color.white);
		this.setSize(626, 510);
		this.setBackground(Color.white);
		this.add(jLabel, null);
	}

	public String getTitle() {
		return (title);
	}

	public boolean okToContinue() {
		
		return (this.okContinue);
	}

	public boolean okToGoPrevious() {
		
		// The message is blanked when leaving backwards, whatever okPrevious returns.
		jLabel.setText("");
		return (okPrevious);
	}

	public void panelIsDisplayed() {
		GUIAccess gui = (GUIAccess) ccpp.getService(GUIAccess.class);
		// Button states are applied each time the panel is shown, using the flags set in setupUI.
		gui.setNextButtonEnabled(this.okContinue);
		gui.setPreviousButtonEnabled(this.okPrevious);
	}

	public boolean setupUI(CustomCodePanelProxy ccpp) {
		this.ccpp = ccpp;
		title = ccpp.substitute("$V_MESSAGE_TITLE$");
		messageValue = ccpp.substitute("$V_MESSAGE_VALUE$");
		
		String okToContinue = ccpp.substitute("$V_MESSAGE_OK_TO_CONTINUE$");
		
		// The comparison ignores case; any other value leaves both defaults unchanged.
		if (okToContinue.toUpperCase().compareTo("TRUE") == 0)
		    this.okContinue = true;
		
		if (okToContinue.toUpperCase().compareTo("FALSE") == 0)
		    this.okPrevious = false;
		// an explicit V_MESSAGE_OK_TO_PREVIOUS keeps Previous enabled
		if (ccpp.substitute("$V_MESSAGE_OK_TO_PREVIOUS$").toUpperCase().compareTo("TRUE") == 0)
		    this.okPrevious = true;
		
		initialize();
		return (true);
	}

}
