package dorvonex.Library;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

/**
 * Base of the program's windows: the mailbox link to the controller (m_nTo, m_nFrom), the
 * language, the banner, the instruction pane and the images folder shared by all windows. Each
 * window sets its own size, layout and close handler in its jbInit.
 */
public class SureConnectFrame extends JFrame
{
    public CMailBox mailBox = null;
    /**
     * Both ids must be set before the first post: m_nTo is the controller's slot, and m_nFrom is
     * this window's id from addClient.
     */
    public int m_nTo = 0;
    public int m_nFrom = 0;
    protected Locale currentLocale = null;
    protected ResourceBundle Messages = null;
    /**
     * A text pane whose font and text the controller's thread sets. Once the pane is shown, the
     * event thread paints it under the tree lock, while a text set elsewhere takes the tree lock
     * inside the document's lock (for a titled border's label): the two can deadlock, and a new
     * font rebuilds the views being painted. So then the event thread sets them.
     */
    public static class InstructionPane extends JTextPane
    {
        // shown, and set from another thread than the event thread
        private boolean isShownElsewhere()
        {
            // isShowing is true only when the whole parent chain is visible, so a pane set up
            // before its frame is shown is set at once on the calling thread.
            return isShowing() && !SwingUtilities.isEventDispatchThread();
        }

        public void setFont(final Font f)
        {
            if (isShownElsewhere())
            {
                // This runs again on the event thread, where isShownElsewhere is false, so it
                // reaches super.setFont. Calls queued from one thread keep their order.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        setFont(f);
                    }
                });
            }
            else
            {
                super.setFont(f);
            }
        }

        public void setText(final String t)
        {
            if (isShownElsewhere())
            {
                // As in setFont, a later setText from the same thread is queued after this one, so
                // the last text set is the one shown.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        setText(t);
                    }
                });
            }
            else
            {
                super.setText(t);
            }
        }
    }

    protected JTextPane jInfoTextPane1 = new InstructionPane()
    {
        // the pane is disabled, so its error colour must be the disabled text colour too
        public void setForeground(Color fg)
        {
            super.setForeground(fg);
            setDisabledTextColor(fg);
        }
    };
    protected JLabel UsrBanner = new JLabel();
    protected JLabel jCopyright = new JLabel();
    /**
     * This is static, so one folder serves all windows and dialogs. A call on any window changes
     * the path used by every image loaded afterwards.
     */
    protected static String imagesFolderPath = "";
    /**
     * This is static and shared with SureConnectDialog, which copies it when built.
     * RooterLogin.Set_Firewall_Support sets it.
     */
    protected static boolean m_bFirmwareSupport = false;
    public CFirmwareVersion m_FullVersion = null;
    /**
     * setResponse clears it. Tests wait on isWaitingCMD() before reading m_Response.
     */
    protected boolean m_bWaitCmd = false;
    protected Object[] m_Response = null;

    public void Set_Title(String title)
    {
        setTitle(title);
    }

    public void Set_ImagesFolderPath(String path)
    {
        imagesFolderPath = path;
    }

    public void Set_ImagesBannerFile(String filename)
    {
        // The file name is appended with no separator, so the folder path must end in one.
        UsrBanner.setIcon(new ImageIcon(imagesFolderPath + filename));
    }

    public void Set_ImagesIconFile(String filename)
    {
        setIconImage(new ImageIcon(imagesFolderPath + filename).getImage());
    }

    public void Set_BackgroundColor(Color color)
    {
        setBackground(color);
        // The content pane paints over the frame, so both get the colour.
        getContentPane().setBackground(color);
    }

    /**
     * Posts a message to the controller, waiting while its slot is full.
     */
    protected void PostMessage(int nType, String szMessage)
    {
        try
        {
            // wait and notify need the monitor of mailBox, so mailBox must be set before any post
            // or this throws NullPointerException.
            synchronized (mailBox)
            {
                while (!mailBox.canSend(m_nTo))
                {
                    // The timed wait re-checks canSend every 250 ms even if no notify comes, so a
                    // missed wake-up costs at most a quarter second.
                    mailBox.wait(250);
                }
                mailBox.sendMessage(m_nTo, szMessage, nType, m_nFrom);
                mailBox.notify();
            }
        }
        catch (InterruptedException e)
        {
            // After an interrupt, the message is not sent.
            System.out.println("Interruption error occured:");
        }
    }

    /**
     * The frame of a page, as on Status: 750x570 with null layout, the banner, the page panel with
     * its title, the copyright. Closing the window sends EXIT to the controller, which ends the
     * program.
     */
    protected void Init_Page(CSkinInfo skin, JPanel jPanelRight, String szTitleKey)
    {
        setSize(new Dimension(750, 570));
        getContentPane().setLayout(null);
        setResizable(false);
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        // JFrame runs the window listeners before the default close operation, so EXIT is posted
        // first, waiting for a free slot if needed, and the program exits only after that.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                PostMessage(CMailBox.EXIT, "exit");
            }
        });

        UsrBanner.setVerticalAlignment(SwingConstants.TOP);
        UsrBanner.setDoubleBuffered(true);
        UsrBanner.setBounds(new Rectangle(13, 23, 720, 111));

        jPanelRight.setBackground(skin.getMainPanelBackgroundColor());
        jPanelRight.setBounds(new Rectangle(13, 134, 720, 389));
        jPanelRight.setLayout(null);
        // The title is upper-cased with the default locale, not currentLocale.
        JLabel jTitleField = new JLabel(Messages.getString(szTitleKey).toUpperCase(), SwingConstants.CENTER);
        jTitleField.setForeground(skin.getMainTitleFrame());
        jTitleField.setFont(new Font("SansSerif", Font.BOLD, 14));
        jTitleField.setBounds(new Rectangle(210, 5, 300, 20));
        jPanelRight.add(jTitleField, null);

        jCopyright.setText("Copyright \u00a9 2003 Example Networks");
        jCopyright.setForeground(skin.getCopyrightForeGround());
        jCopyright.setFont(new Font("SansSerif", Font.PLAIN, 10));
        jCopyright.setBounds(new Rectangle(13, 520, 200, 20));

        getContentPane().add(UsrBanner, null);
        getContentPane().add(jPanelRight, null);
        getContentPane().add(jCopyright, null);
    }

    /**
     * A label of the page panel showing the bundle's text for szKey.
     */
    protected void Init_Label(JLabel label, String szKey, int x, int y)
    {
        // This builds a fresh skin from the shared flag, not from the skin the page was built
        // with.
        CSkinInfo skin = new CSkinInfo(m_bFirmwareSupport);
        label.setText(Messages.getString(szKey));
        label.setForeground(skin.getMainPanelForegroundColor());
        label.setFont(new Font("SansSerif", Font.PLAIN, MyToolkit.getFontSz()));
        label.setBounds(new Rectangle(x, y, 170, 20));
    }

    /**
     * The Exit button of a page without menu, where Status has Refresh.
     */
    protected void Add_ExitButton(CSkinInfo skin, JPanel jPanel)
    {
        MyButton jExitButton = new MyButton(new Rectangle(577, 267, 125, 27), Messages.getString("ExitMsg"), skin);
        // charAt(0) throws on an empty text, so each accelerator key in the bundle needs at least
        // one character.
        jExitButton.setMnemonic(Messages.getString("ExitAcceleratorMsg").charAt(0));
        jExitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                PostMessage(CMailBox.EXIT, "exit");
            }
        });
        jPanel.add(jExitButton, null);
    }

    /**
     * The menu bar of the pages, as on Status: ADSL configuration "1", Status "2", Firewall "3"
     * when the skin shows it, Advanced "5", Support "4" when the skin shows it, Exit "6". The button of the current
     * page is shown selected and sends nothing.
     */
    protected JPanel Build_Menu(int nCurrent, CSkinInfo skin)
    {
        String[] aszKey = {"ADSLConfiguration", "Status", "Firewall", "Advanced", "Support", "Exit"};
        // This is the value posted for each button, in display order, so Support (4) comes after
        // Advanced (5) on the bar.
        int[] anMenu = {1, 2, 3, 5, 4, 6};
        JPanel jMenuPanel = new JPanel();
        jMenuPanel.setLayout(null);
        int x = 0;
        for (int i = 0; i < aszKey.length; i++)
        {
            // Firewall and Support are left out unless the skin's option is 1. A left-out button
            // takes no room, so the next one moves left.
            if ((anMenu[i] == 3 && skin.GetFirewallMenuOption() != 1) || (anMenu[i] == 4 && skin.GetSupportMenuOption() != 1))
                continue;
            final int nMenu = anMenu[i];
            JButton jButton = new JButton(Messages.getString(aszKey[i] + "Msg"));
            boolean bCurrent = (nMenu == nCurrent);
            jButton.setBorder(new LineBorder(bCurrent ? skin.getMenuButtonBorderBackground() : skin.getMenuButtonBackground()));
            jButton.setBackground(bCurrent ? skin.getMenuButtonSelectionBackground() : skin.getMenuButtonBackground());
            jButton.setForeground(bCurrent ? skin.getMenuButtonSelectionForeground() : skin.getMenuButtonForeground());
            jButton.setHorizontalAlignment(SwingConstants.CENTER);
            // ADSL configuration is 120 wide and the others are 80. With all six shown the bar is
            // 120 + 5*80 = 520 wide; with Firewall and Support left out it is 360.
            jButton.setBounds(new Rectangle(x, 0, (nMenu == 1) ? 120 : 80, 20));
            jButton.setMnemonic(Messages.getString(aszKey[i] + "AcceleratorMsg").charAt(0));
            // When fetchOSVersion() returns 1, the button keeps its default font.
            if (MyToolkit.fetchOSVersion() != 1)
                jButton.setFont(new Font("SansSerif", Font.BOLD, MyToolkit.getFontSz()));
            // The current page's button gets no listener, so clicking it posts nothing.
            if (!bCurrent)
            {
                jButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        PostMessage(CMailBox.MENU, String.valueOf(nMenu));
                    }
                });
            }
            x += jButton.getWidth();
            jMenuPanel.add(jButton, null);
        }
        // The panel is exactly as wide as the buttons placed.
        jMenuPanel.setBounds(new Rectangle(13, 3, x, 20));
        return jMenuPanel;
    }

    /**
     * The instruction pane of the pages at the given place, as on Status.
     */
    protected void Init_InstructionPane(CSkinInfo skin, Rectangle bounds)
    {
        jInfoTextPane1.setBackground(skin.getInstructionPanelBackground());
        jInfoTextPane1.setBounds(bounds);
        TitledBorder titledInstruction = new TitledBorder(new EtchedBorder(EtchedBorder.RAISED,
                skin.getInstructionPanelBackground(), new Color(204, 204, 153)), Messages.getString("InstructionTitle"));
        titledInstruction.setTitleColor(skin.getInstructionPanelForeground());
        jInfoTextPane1.setBorder(titledInstruction);
        jInfoTextPane1.setEditable(false);
        jInfoTextPane1.setEnabled(false);
        // This clears the pane and sets the plain font and normal colour. An empty key needs no
        // bundle lookup.
        Set_Instruction("", false);
    }

    /**
     * Shows a text of the bundle in the instruction pane, in the error colour when bError.
     */
    protected void Set_Instruction(String szKey, boolean bError)
    {
        CSkinInfo skin = new CSkinInfo(m_bFirmwareSupport);
        // A new skin on each call reads the shared flag as it is now.
        jInfoTextPane1.setFont(new Font("SansSerif", bError ? Font.BOLD : Font.PLAIN, MyToolkit.getFontSz()));
        jInfoTextPane1.setForeground(bError ? skin.getInstructionPanelForegroundERROR() : skin.getInstructionPanelForeground());
        // An empty key shows empty text without a lookup. A null key throws NullPointerException.
        jInfoTextPane1.setText(szKey.length() > 0 ? Messages.getString(szKey) : "");
    }

    public boolean isWaitingCMD()
    {
        return m_bWaitCmd;
    }

    /**
     * The answer to the command this window waits for; null when it failed.
     */
    public void setResponse(Object[] response)
    {
        // Null means the command failed. In either case the wait ends.
        m_Response = response;
        m_bWaitCmd = false;
    }
}
