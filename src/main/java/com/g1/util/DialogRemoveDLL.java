/*
 * Shows a modal AWT dialog asking whether to remove a shared file and returns the user's answer as
 * one of four constants. showAndWait drives it: it builds the layout, fills the read-only file
 * name and folder fields, then shows the dialog modally. The modal show blocks until
 * actionPerformed hides the dialog after a button press. The Yes or No button, combined with the
 * remember checkbox, decides the result, so ticking the box turns YES into YESALL and NO into
 * NOALL. The dialog and its hidden owner frame are disposed once the result has been read.
 */
package com.g1.util;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class DialogRemoveDLL extends Dialog implements ActionListener {

    //  Result constants
    public static final int YES = 0;
    public static final int YESALL = 1;
    public static final int NO = 2;
    public static final int NOALL = 3;

    /**
     * This stays -1 until actionPerformed matches one of the four button cases.
     */
    private int result = -1;
    
    private Button b1 = new Button("Yes");
    private Button b2 = new Button("No");
    private Checkbox c1 = new Checkbox("Remember this choice for future questions and don't ask again.");

    private TextField tf1 = new TextField("ActPanel.dll");
    private TextField tf2 = new TextField("C:\\WINDOWS\\SYSTEM\\");
    

    public DialogRemoveDLL() {
        // The dialog is owned by a fresh invisible Frame, which showAndWait disposes along with
        // the dialog.
        super( new Frame());
    }
    
    private void layoutDialog() {
        this.setTitle("Remove Shared File?");
		this.setLayout(new GridBagLayout());
		
		b1.setActionCommand("Yes");
		b2.setActionCommand("No");
		String ch = "Are you sure you want to remove the shared file?";
		
		Label m1 = new Label("The system indicates that the following shared file is no longer used by any programs.");
		Label m2 = new Label("If any programs are still using this file and it is removed, those programs may not function.");
		Label m3 = new Label(ch);
		Label m4 = new Label("Keeping this file will not harm your system.  If you are not sure what to do, it is");
		Label m5 = new Label("suggested that you choose not to remove this shared component.");
		
		Label f1 = new Label("File name:");
		tf1.setEditable(false);
		Label f2  = new Label("Located in:");
		tf2.setEditable(false);
		
        
        // gridx 0 with gridy -1 (RELATIVE) stacks each message in column 0 below the previous
        // component, and gridwidth 0 (REMAINDER) lets it end its row. The -6 top insets pull
        // continuation lines close to the line above, while a top inset of 10 starts a new
        // paragraph.
        GridBagConstraints gbcMsg1 = gbc(0,-1,0,1,GridBagConstraints.NONE,GridBagConstraints.SOUTHWEST,0,0,0,0,10,10,10,0);
        GridBagConstraints gbcMsg2 = gbc(0,-1,0,1,GridBagConstraints.NONE,GridBagConstraints.SOUTHWEST,0,0,0,0,-6,10,10,0);
        GridBagConstraints gbcMsg3 = gbc(0,-1,0,1,GridBagConstraints.NONE,GridBagConstraints.SOUTHWEST,0,0,0,0,-6,10,10,0);
        GridBagConstraints gbcMsg4 = gbc(0,-1,0,1,GridBagConstraints.NONE,GridBagConstraints.SOUTHWEST,0,0,0,0,10,10,10,0);
        GridBagConstraints gbcMsg5 = gbc(0,-1,0,1,GridBagConstraints.NONE,GridBagConstraints.SOUTHWEST,0,0,0,0,-6,10,10,0);
        
        GridBagConstraints gbcF1 = gbc(0,-1,1,1,GridBagConstraints.NONE,GridBagConstraints.SOUTHWEST,0,0,0,0,20,10,0,0);
        // The text fields use gridx -1 so they sit to the right of their label, in fixed rows. The
        // five messages fill rows 0 to 4, so "File name:" lands in row 5 and "Located in:" in row
        // 6, matching gridy 5 and 6 here.
        GridBagConstraints gbcF1_1 = gbc(-1,5,0,1,GridBagConstraints.HORIZONTAL,GridBagConstraints.SOUTHWEST,0,0,0,0,0,30,10,0);
        GridBagConstraints gbcF2 = gbc(0,-1,1,1,GridBagConstraints.NONE,GridBagConstraints.SOUTHWEST,0,0,0,0,10,10,0,0); 
        GridBagConstraints gbcF2_1 = gbc(-1,6,0,1,GridBagConstraints.HORIZONTAL,GridBagConstraints.SOUTHWEST,0,0,0,0,0,30,10,0);        
        GridBagConstraints gbcC1 = gbc(0,-1,0,1,GridBagConstraints.NONE,GridBagConstraints.SOUTHWEST,0,0,0,0,20,10,10,0);
        

        GridBagConstraints gbcP = gbc(0,-1,0,1,GridBagConstraints.HORIZONTAL,GridBagConstraints.SOUTH,0,0,0,0,20,100,100,10);
        
        
        add(m1,gbcMsg1);
        add(m2,gbcMsg2);
        add(m3,gbcMsg3);
        add(m4,gbcMsg4);
        add(m5,gbcMsg5);
        add(f1,gbcF1);
        add(tf1,gbcF1_1);
        add(f2,gbcF2);
        add(tf2,gbcF2_1);
        add(c1,gbcC1);
        
        Panel p = new Panel();
        // With rows fixed at 1, GridLayout takes the column count from the components added, so
        // the two buttons share the panel width with an 8-pixel gap.
        GridLayout gl = new GridLayout(1,4,8,0);
        p.setLayout(gl);
        p.add(b1);
        p.add(b2);
        
        add(p,gbcP);
        this.setResizable(false);
    }

    private void showDialog()
    {
        // Listeners are attached here rather than in layoutDialog. pack must run before center
        // because only pack sets the size that center uses, and the modal show blocks this thread
        // until hide is called.
        this.setModal(true);
        b1.addActionListener(this);
        b2.addActionListener(this);
        System.err.println("Beginning show dialog");
        pack();
        center();
        show();
        b1.requestFocus();
        
    }

    private void setFileName(String s)
    {
        tf1.setText(s);
    }

    /**
     * Sets the folder text shown in the dialog; it does not move the window, which center does
     * through Component's setLocation(int, int).
     */
    private void setLocation(String s)
    {
        tf2.setText(s);
    }
    
    /* creates a gridbagconstraints object with options having
    * descriptive parameter names */

    private GridBagConstraints gbc(int gridx, // x position
	int gridy, // y position
	int gridwidth, // number of cells in row
	int gridheight, // number of cells in col
	int fill, // how to fill area
	int anchor, // alignment
	double weightx, // how to distrib spare horiz space
	double weighty, // how to distrib spare vert space
	int ipadx, // internal padding horiz size
	int ipady, // internal padding vert size
	int insetstop, // external padding size
	int insetsleft, // external padding size
	int insetsright, // external padding size
	int insetsbottom // external padding size
    ) {

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = gridx;
        gbc.gridy = gridy;
        gbc.gridwidth = gridwidth;
        gbc.gridheight = gridheight;
        gbc.fill = fill;
        gbc.anchor = anchor;
        gbc.weightx = weightx;
        gbc.weighty = weighty;
        gbc.ipadx = ipadx;
        gbc.ipady = ipady;
        gbc.insets.top = insetstop;
        gbc.insets.left = insetsleft;
        gbc.insets.right = insetsright;
        gbc.insets.bottom = insetsbottom;
        

        return gbc;
    }

    private void center() {

	    // For example, a 1920x1080 screen and a 500x200 dialog give a top-left corner of (710,
	    // 440).
	    Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
	    setLocation((d.width - getSize().width) / 2,                                     
          (d.height - getSize().height) / 2);

    }

    public void actionPerformed(ActionEvent e) {
        
        String ac = e.getActionCommand();
        boolean s = c1.getState();
        
        // The checkbox state is read at the moment of the click. Any command other than "Yes" or
        // "No" leaves result unchanged but still hides the dialog.
        if (ac.equals("Yes") && !s)
        {
            System.err.println("Yes clicked");
            result = YES;
        }
        else if (ac.equals("Yes") && s)
        {
            System.err.println("YesToAll clicked");
            result = YESALL;
        }
        else if (ac.equals("No") && !s)
        {
            System.err.println("No clicked");
            result = NO;        
        }
        else if (ac.equals("No") && s)
        {
            System.err.println("NoToAll clicked");
            result = NOALL;
        }
        else
        {
            System.err.println("something else fired event: " + ac);
        }
        hide();
    }
    
    public int getResult() {
            return result;
    }

    // show the Dlg and wait till closed
    public static int showAndWait(String fileToRemove, String location) {
        DialogRemoveDLL d = new DialogRemoveDLL();
        d.layoutDialog();
        d.setFileName(fileToRemove);
        d.setLocation(location);
        d.showDialog();
        // The result is read before dispose, and the owner frame is disposed as well because each
        // call creates its own.
        int newResult = d.getResult();
        d.dispose();
        d.getOwner().dispose();
        d = null;
        return newResult;
    }
    
    public static void main(String[] args)
    {
        int i = DialogRemoveDLL.showAndWait("mydll1.dll","d:\\location");
        System.err.println("Dialog result: " + i);
        
    }
}
