/*
 * GUI installer panel where the user types or loads access keys, one per line, and can move on
 * only when every key entered is accepted. setupUI builds the grid layout once, guarded by the
 * initialized flag; later calls only clear the message label. okToContinue loads the install
 * metadata, splits the text area on the line separator and adds each non-empty line to a fresh
 * AccessKeyUtil. It then either shows per-key status and blocks, or writes the ESD flag, key count
 * and list to installer variables. The Choose button fills the text area from a parsed key file,
 * and a right-click menu offers cut, copy and paste.
 */
package com.g1.util;

import com.g1.dcg.util.license.AccessKeyInstaller;
import com.g1.install.util.G1InstallMetadata;
import com.g1.install.util.G1_ErrorCodeMap;
import com.zerog.awt.ZGStandardDialog;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.CustomError;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

/**
 * AccessKeyPanel gathers user access keys to generate AK's array.
 */
public class AccessKeyPanel extends CustomCodePanel implements ActionListener {
    /**
     * Set by the first setupUI call so components are added only once, even if the panel is shown
     * again.
     */
    private boolean initialized = false;
    /**
     * A single chooser is kept across clicks, so it reopens in the last directory browsed.
     */
    private JFileChooser fc = new JFileChooser();

    /**
     * Shows per-key validation results as HTML after a rejected attempt to continue.
     */
    private JLabel lblKeyStatus = new JLabel();
    private JLabel lblMessage = new JLabel();
    private JMenuItem cutMenuItem = new JMenuItem("Cut");
    private JMenuItem copyMenuItem = new JMenuItem("Copy");
    private JMenuItem pasteMenuItem = new JMenuItem("Paste");

    private JTextArea taKeys = new JTextArea();  // this textarea contains the access Keys from the user
    private JScrollPane scrollPane = new JScrollPane(taKeys); // JScrool Pane for  textarea Keys

    // path of the installer temp folder
    private String sInstallDir;
    /**
     * Used both to split typed text into keys and to join keys loaded from a file, so loaded text
     * splits the same way as typed text.
     */
    private String sLineSeparator = System.getProperty("line.separator");

    /**
     * Called each time the panel is shown: the temp directory is refreshed every time, but the
     * layout is built only on the first call. Always returns true.
     */
    public boolean setupUI(CustomCodePanelProxy customCodePanelProxy) {
        JPopupMenu textMenu = new JPopupMenu("Text");
        sInstallDir = customCodePanelProxy.substitute("$INSTALLER_TEMP_DIR$");

        if (initialized) {
            lblMessage.setText("");
            return true;
        }

        initialized = true;
        setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();

        lblKeyStatus.setHorizontalAlignment(SwingConstants.LEFT);
        lblKeyStatus.setHorizontalTextPosition(SwingConstants.LEFT);
        lblKeyStatus.setVerticalAlignment(SwingConstants.TOP);
        lblKeyStatus.setVerticalTextPosition(SwingConstants.TOP);
        String iaLocale = customCodePanelProxy.substitute("$INSTALLER_LOCALE$");
        Locale locale = new Locale(iaLocale);
        String s = customCodePanelProxy.getValue("AccesKeys.EnterKeyPerLine",locale);
        JButton btnChoose = new JButton( customCodePanelProxy.getValue("General.ChooseButton",locale) );
        JLabel lblCaption=new JLabel(s,JLabel.LEADING);

        // Rows 0 to 2 span both columns (caption, key text area, scrolled status label); row 3
        // puts the message in column 0 and the Choose button in column 1.
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 0;
        constraints.weighty = 15;
        add(lblCaption, constraints, 0, 0, 2, 1);
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 100;
        constraints.weighty = 100;
        add(scrollPane, constraints, 0, 1, 2, 1);

        // Wrapping the status label in a scroll pane lets a long list of key results scroll.
        JScrollPane scrollPaneTest = new JScrollPane(lblKeyStatus);

        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 100;
        constraints.weighty = 100;
        add(scrollPaneTest, constraints, 0, 2, 2, 1);
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 75;
        constraints.weighty = 0;
        add(lblMessage, constraints, 0, 3, 1, 1);
        lblMessage.setText("");
        // The button keeps its natural size and sits in the bottom-right corner of its cell.
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.SOUTHEAST;
        constraints.weightx = 0;
        constraints.weighty = 0;
        add(btnChoose, constraints, 1, 3, 1, 1);
        btnChoose.addActionListener(new FileOpenListener());

        cutMenuItem.addActionListener(this);
        copyMenuItem.addActionListener(this);
        pasteMenuItem.addActionListener(this);
        textMenu.add(cutMenuItem);
        textMenu.add(copyMenuItem);
        textMenu.add(pasteMenuItem);

        taKeys.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // The menu opens only when the event's modifiers equal BUTTON3_MASK on its own.
                switch (e.getModifiers()) {
                case MouseEvent.BUTTON3_MASK:
                    textMenu.show(e.getComponent(), e.getX(), e.getY());
                    break;
                }
            }
        });
        return true;
    }

    /**
     * Checks the typed keys when the user tries to continue and returns false to keep the panel
     * open when any key fails. Empty input is accepted, with a count of 0 and an empty list.
     */
    public boolean okToContinue() {
        CustomError error = (CustomError) customCodePanelProxy.getService(CustomError.class);
        int nKeys = 0;

        lblKeyStatus.setHorizontalAlignment(SwingConstants.LEFT);
        lblKeyStatus.setHorizontalTextPosition(SwingConstants.LEFT);
        lblKeyStatus.setVerticalAlignment(SwingConstants.TOP);
        lblKeyStatus.setVerticalTextPosition(SwingConstants.TOP);
        lblKeyStatus.setText("");

        String iaLocale = customCodePanelProxy.substitute("$INSTALLER_LOCALE$");
        Locale locale = new Locale(iaLocale);
        // obekct to handle g1 util access keys functions
        AccessKeyUtil accessKeyUtil = new AccessKeyUtil();

        //Create a metadata object
        G1InstallMetadata oMeta = new G1InstallMetadata(sInstallDir);

        try {
            oMeta.readG1Metadata();
        } catch (Exception e) {
            // This error message is defined in G1_ErrorCodeMap
            int errorCode = 2001;
            String sErrorMsg = G1_ErrorCodeMap.getErrorMessage(errorCode);
            String sSeverity = G1_ErrorCodeMap.getSeverityLevel(errorCode);

            customCodePanelProxy.setVariable("V_EXIT_CODE", Integer.toString(errorCode));
            customCodePanelProxy.setVariable("V_SEVERITY", G1_ErrorCodeMap.getSeverityLevel(errorCode));
            error.appendError(sErrorMsg, 96);
            error.setLogDescription("Error: " + Integer.toString(errorCode) + ", Severity: " + sSeverity);
            error.log();
            // The cannot-continue text is appended only for the dialog; the logged error uses the
            // plain message.
            sErrorMsg = sErrorMsg + customCodePanelProxy.getValue("General.InstallCannotContiue", locale);
            ZGStandardDialog zgsDialog = new ZGStandardDialog(customCodePanelProxy.getValue("General.FatalError",locale),sErrorMsg);
            zgsDialog.setAlertLevel(1);
            zgsDialog.show();
            customCodePanelProxy.abortInstallation(errorCode);
        }

        String sKeyList = taKeys.getText();
        // StringTokenizer treats each separator character as a delimiter and never returns empty
        // tokens, so blank lines produce no keys.
        StringTokenizer tKeys = new StringTokenizer(sKeyList,sLineSeparator);

        // nKeys is only tested against zero, so counting each line here and again in the second
        // pass does not change the outcome.
        while (tKeys.hasMoreTokens()) {
            String sKey = tKeys.nextToken();
            if (sKey != null && !sKey.equals("")) {
                ++nKeys;
            }
        }

        StringBuilder sb = new StringBuilder();
        StringTokenizer t = new StringTokenizer(sKeyList,sLineSeparator);
        // The status is built as HTML so the label shows one key per line through <BR>.
        String sAKStatus = "<html>";

        if (sKeyList.length() > 0) {
            while (t.hasMoreTokens()) {
                String sKey = t.nextToken();
                if (sKey != null && !sKey.equals("")) {
                    ++nKeys;
                    try {
                        // A key that addKey rejects by throwing is listed with the exception
                        // message and its text is collected in sb; any entry in sb blocks
                        // continuing.
                        accessKeyUtil.addKey(sKey);
                        sAKStatus += sKey + ": " + customCodePanelProxy.getValue("AccesKeys.Valid", locale) + "<BR>";
                    } catch (Exception e) {
                        sAKStatus += sKey + ": " + e.getMessage() + "<BR>";
                        if (sb.length() > 0)
                            sb.append(" ");

                        sb.append(sKey);
                    }
                }
            }
        }

        // No non-empty line means no keys: the count and list are cleared and the user may
        // continue.
        if (nKeys == 0) {
            customCodePanelProxy.setVariable("V_AK_CNT", "0");
            customCodePanelProxy.setVariable("V_AK_LIST", "");
            return true;
        }

        // At least one key failed, so every key's status is shown and the panel stays open.
        if (sb.length() > 0) {

            lblKeyStatus.setText(sAKStatus);
            lblMessage.setText(customCodePanelProxy.getValue("AccesKeys.AllKeyValid", locale));
            return false;
        } else {
            // All keys passed, so the ESD flag, count and list collected by the util are
            // published.
            if (accessKeyUtil.getESDFlag())
                customCodePanelProxy.setVariable("V_IS_ESDFLAG_SET", "Y");
            else
                customCodePanelProxy.setVariable("V_IS_ESDFLAG_SET", "N");

            customCodePanelProxy.setVariable("V_AK_CNT", Integer.toString(accessKeyUtil.getAKeyListCnt()));
            customCodePanelProxy.setVariable("V_AK_LIST", accessKeyUtil.getIAAKeyList().toString());
        }

        return true;
    }

    // handles the cut, copy and paste menu items of the key text area
    public void actionPerformed(ActionEvent evt) {
        Object source = evt.getSource();

        if (source == cutMenuItem) {
            taKeys.cut();
        }

        if (source == copyMenuItem) {
            taKeys.copy();
        }

        if (source == pasteMenuItem) {
            taKeys.paste();
        }
    }

    // return the title of the panel
    public String getTitle() {
        // The title is resolved with the current installer locale on each call.
        String locale = customCodePanelProxy.substitute("$INSTALLER_LOCALE$");
        return customCodePanelProxy.getValue("ConfigPanel.AccessKeysTitle",new Locale(locale));
    }

    /**
     * Loads a chosen key file into the text area, one key per line, replacing what was typed; the
     * keys are not validated until okToContinue.
     */
    private class FileOpenListener implements ActionListener {
        public void actionPerformed(ActionEvent evt) {
            String sAKText = "";
            String iaLocale = customCodePanelProxy.substitute("$INSTALLER_LOCALE$");
            Locale locale = new Locale(iaLocale);
            fc.setDialogTitle(customCodePanelProxy.getValue("AccesKeys.AccessKeyOpenFile",locale));
            int iResult = fc.showOpenDialog(null);
            // A cancelled dialog leaves the text area unchanged.
            if (iResult == JFileChooser.APPROVE_OPTION) {
                AccessKeyInstaller accessKeyInstaller = new AccessKeyInstaller(locale);
                File fAccessKeyFile = fc.getSelectedFile();
                String[] accessKeyStrings;
                try
                {
                    accessKeyStrings = accessKeyInstaller.parseAccessKeys(fAccessKeyFile);
                }
                catch (Exception e)
                {
                    // A parse failure shows the exception message and keeps the current text.
                    JOptionPane.showMessageDialog(null, e.getMessage(), "File Parse Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                for (String accessKeyString : accessKeyStrings)
                    sAKText += accessKeyString + sLineSeparator;
                taKeys.setText(sAKText);
                // Moves the caret back to the first key after replacing the text.
                taKeys.setCaretPosition(0);
            }
        }
    }

    // places a component in the grid at the given cell with the given span
    public void add(Component c,
                           GridBagConstraints constraints,
                           int x, int y, int w, int h) {
        // Sets the cell, span and fixed 3-pixel insets on the shared constraints before adding.
        // Fill, weights and anchor carry over from earlier calls, which is why setupUI sets them
        // again before each add.
        constraints.insets = new Insets(3, 3, 3, 3);
        constraints.gridx = x;
        constraints.gridy = y;
        constraints.gridwidth = w;
        constraints.gridheight = h;
        add(c, constraints);
    }
}
