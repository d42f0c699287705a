package dorvonex;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import dorvonex.Library.CDateTime;
import dorvonex.Library.CMailBox;
import dorvonex.Library.CSkinInfo;
import dorvonex.Library.CURLFields;
import dorvonex.Library.MyButton;
import dorvonex.Library.MyToolkit;
import dorvonex.Library.SureConnectFrame;

/**
 * Firewall page: firewall on/off, chat and peer-to-peer allowed or blocked, Internet access
 * limited to a time of the week, save to the router, and the URL filter panel. Each change is
 * sent to the controller as CMD with its code, the URL list's on "Apply list"; the controls stay
 * locked until the page has been read from the router and while a change waits for the router's
 * answer.
 */
public class Firewall extends SureConnectFrame
{
  /**
   * EnableAll reads this, so the page unlocks only on the next EnableAll after it is set.
   */
  public boolean bFirewall_initialized = false;

  private JPanel jPanelRight = new JPanel();
  private JCheckBox jEnableFirewallBox = new JCheckBox();
  private JCheckBox jAllowChatBox = new JCheckBox();
  private JCheckBox jAllowP2PBox = new JCheckBox();
  private JCheckBox jTADBox = new JCheckBox();
  private JComboBox jFromDayCombo = new JComboBox();
  private JComboBox jToDayCombo = new JComboBox();
  private JTextField jFromTimeField = new JTextField("0:00");
  private JTextField jToTimeField = new JTextField("23:59");
  private JLabel jToLabel = new JLabel();
  private MyButton jSaveButton;
  private MyButton jWriteURLButton;
  private CFWURLFilterPanel m_URLPanel;
  private CURLOption m_URLOption = null;
  private JPanel jMenuPanel;
  private String m_szRtrIp;
  /**
   * True while a command that waits for the router's answer is outstanding; the Update methods
   * clear it.
   */
  private boolean m_bWaitReply = false;

public Firewall(CMailBox MailBoxFrame, int ToID, Locale Language, String rtrIp)
{
  m_nTo = ToID;
  mailBox = MailBoxFrame;
  m_nFrom = mailBox.addClient(this);
  currentLocale = Language;
  m_szRtrIp = rtrIp;

  try
  {
      jbInit();
  }
  catch(Exception e)
  {
      e.printStackTrace();
  }
  // bFirewall_initialized is still false here, so everything starts disabled under the wait
  // cursor.
  EnableAll();
}

private void jbInit() throws Exception
{
    CSkinInfo SkinInfo = new CSkinInfo(SureConnectFrame.m_bFirmwareSupport);
    Messages = ResourceBundle.getBundle("Messages", currentLocale);

    Init_Page(SkinInfo, jPanelRight, "FirewallMsg");
    setCursor(new Cursor(Cursor.WAIT_CURSOR));

    init_jCheckBox(jEnableFirewallBox, "FW_EnableFirewallMsg", 28, 300, "1", "2", true);
    init_jCheckBox(jAllowChatBox, "FW_AllowChatMsg", 48, 300, "16", "17", true);
    init_jCheckBox(jAllowP2PBox, "FW_AllowP2PMsg", 68, 300, "64", "65", true);
    // the router does not answer a time of day change
    init_jCheckBox(jTADBox, "FW_TimeOfDayMsg", 88, 260, "4", "8", false);

    for (int i = CDateTime.SUN; i <= CDateTime.SAT; i++)
    {
        jFromDayCombo.addItem(CDateTime.getWeekDatebyInt(i, currentLocale));
        jToDayCombo.addItem(CDateTime.getWeekDatebyInt(i, currentLocale));
    }
    // Combo indexes are used directly as day values, here, in UpdateFromFirewallSettings and in
    // Get_Date.
    jToDayCombo.setSelectedIndex(CDateTime.SAT);
    jFromDayCombo.setBounds(new Rectangle(300, 88, 60, 20));
    jFromTimeField.setBounds(new Rectangle(365, 88, 45, 20));
    jToLabel.setText(Messages.getString("FW_TimeToMsg"));
    jToLabel.setForeground(SkinInfo.getMainPanelForegroundColor());
    jToLabel.setHorizontalAlignment(SwingConstants.CENTER);
    jToLabel.setBounds(new Rectangle(410, 88, 30, 20));
    jToDayCombo.setBounds(new Rectangle(440, 88, 60, 20));
    jToTimeField.setBounds(new Rectangle(505, 88, 45, 20));

    jSaveButton = new MyButton(new Rectangle(577, 30, 125, 27), Messages.getString("FW_SaveMsg"), SkinInfo);
    jSaveButton.setMnemonic(Messages.getString("FW_SaveAcceleratorMsg").charAt(0));
    jSaveButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            Send_Command("9", true);
        }
    });

    // the URL filter panel; its buttons and checkbox are joined to its own handlers here. The
    // list's changes stay on the page until "Apply list" hands them on and writes them.
    m_URLPanel = new CFWURLFilterPanel(this, currentLocale);
    m_URLPanel.setBounds(new Rectangle(0, 110, 720, 279));
    // The panel starts empty with the filter off until the router's list arrives through
    // UpdateURLEnableURLCheckboxField.
    m_URLPanel.setURLOption(new CURLOption(false, null));
    m_URLPanel.setURLFields(new CURLFields[0], 0, true);
    m_URLPanel.jAddButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            m_URLPanel.jAddButton_actionPerformed(e);
        }
    });
    m_URLPanel.jEditButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            m_URLPanel.jEditButton_actionPerformed(e);
        }
    });
    m_URLPanel.jRemoveButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            m_URLPanel.jRemoveButton_actionPerformed(e);
        }
    });
    m_URLPanel.jRemoveAllButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            m_URLPanel.jRemoveAllButton_actionPerformed(e);
        }
    });
    m_URLPanel.jEnableURLFilter.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            m_URLPanel.jEnableURLFilter_actionPerformed(e);
            // The filter box sends 256 when checked and 512 when not, without locking the page.
            Send_Command(m_URLPanel.GetURL_Filtering_State() ? "256" : "512", false);
            // the filter works through the router's proxy, which the browser must use
            new NotifyFirewallProxy(Firewall.this, currentLocale, null, m_URLPanel.GetURL_Filtering_State(), m_szRtrIp).show();
        }
    });
    jWriteURLButton = new MyButton(new Rectangle(570, 250, 123, 25), Messages.getString("FW_UF_Write"), SkinInfo);
    jWriteURLButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // the list's changes are handed on, then written; the router's list then comes back
            m_URLOption = m_URLPanel.getURLOption();
            // Neither command locks the page.
            Send_Command("1024", false);
            Send_Command("2048", false);
        }
    });
    m_URLPanel.add(jWriteURLButton, null);

    jMenuPanel = Build_Menu(3, SkinInfo);

    getContentPane().add(jMenuPanel, null);
    jPanelRight.add(jEnableFirewallBox, null);
    jPanelRight.add(jAllowChatBox, null);
    jPanelRight.add(jAllowP2PBox, null);
    jPanelRight.add(jTADBox, null);
    jPanelRight.add(jFromDayCombo, null);
    jPanelRight.add(jFromTimeField, null);
    jPanelRight.add(jToLabel, null);
    jPanelRight.add(jToDayCombo, null);
    jPanelRight.add(jToTimeField, null);
    jPanelRight.add(jSaveButton, null);
    jPanelRight.add(m_URLPanel, null);
}

/**
 * A click sends szOn when the box is then checked, szOff when not.
 */
void init_jCheckBox(final JCheckBox box, String key, int y, int w, final String szOn, final String szOff, final boolean bWaitReply)
{
    CSkinInfo SkinInfo = new CSkinInfo(SureConnectFrame.m_bFirmwareSupport);
    box.setText(Messages.getString(key));
    box.setBackground(SkinInfo.getMainPanelBackgroundColor());
    box.setForeground(SkinInfo.getMainPanelForegroundColor());
    box.setFont(new Font("SansSerif", Font.PLAIN, MyToolkit.getFontSz()));
    box.setBounds(new Rectangle(40, y, w, 20));
    box.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            Send_Command(box.isSelected() ? szOn : szOff, bWaitReply);
        }
    });
}

/**
 * bWaitReply locks the page until the router's answer comes back.
 */
void Send_Command(String szCode, boolean bWaitReply)
{
    System.out.println("Firewall: command " + szCode);
    // A later command sent with false clears the lock of an earlier one still waiting.
    m_bWaitReply = bWaitReply;
    // Locks before posting, so the page is already locked when the controller can act on the
    // command.
    EnableAll();
    PostMessage(CMailBox.CMD, szCode);
}

private void EnableAll()
{
    boolean bEnable = bFirewall_initialized && !m_bWaitReply;
    setCursor(new Cursor(bEnable ? Cursor.DEFAULT_CURSOR : Cursor.WAIT_CURSOR));
    jEnableFirewallBox.setEnabled(bEnable);
    jAllowChatBox.setEnabled(bEnable);
    jAllowP2PBox.setEnabled(bEnable);
    jTADBox.setEnabled(bEnable);
    jFromDayCombo.setEnabled(bEnable);
    jToDayCombo.setEnabled(bEnable);
    jFromTimeField.setEnabled(bEnable);
    jToTimeField.setEnabled(bEnable);
    jSaveButton.setEnabled(bEnable);
    jWriteURLButton.setEnabled(bEnable);
    m_URLPanel.EnableAll(bEnable);
}

/**
 * setSelected fires no ActionEvent, so these updates send no command back to the router.
 */
public void UpdateSetupEnableFirewallCheckboxField(boolean bEnable)
{
    jEnableFirewallBox.setSelected(bEnable);
}

public void UpdateSetupEnableTADCheckboxField(boolean bEnable)
{
    jTADBox.setSelected(bEnable);
}

public void UpdateSetupEnableCHATCheckboxField(boolean bEnable)
{
    jAllowChatBox.setSelected(bEnable);
}

public void UpdateSetupEnableP2PCheckboxField(boolean bEnable)
{
    jAllowP2PBox.setSelected(bEnable);
}

/**
 * The filter's state and list as the router holds them; also the answer to a list change.
 */
public void UpdateURLEnableURLCheckboxField(boolean bEnable, CURLFields[] urls)
{
    m_URLPanel.setURLOption(new CURLOption(bEnable, urls));
    m_URLPanel.enableURLFilterCheckboxField(bEnable);
    // A null list is shown as empty.
    m_URLPanel.setURLFields((urls != null) ? urls : new CURLFields[0], 0, true);
    m_bWaitReply = false;
    EnableAll();
}

/**
 * The router's answer: the settings it confirmed.
 */
public void UpdateFromFirewallSettings(CFWSetUpFields fields)
{
    // Only settings the router confirmed are applied; the rest keep what the page shows.
    if (fields.bFirewall_checked)
        jEnableFirewallBox.setSelected(fields.m_bEnableFirewall);
    if (fields.bCHAT_checked)
        jAllowChatBox.setSelected(fields.m_bEnableCHAT);
    if (fields.bP2P_checked)
        jAllowP2PBox.setSelected(fields.m_bEnablePeer_to_Peer);
    if (fields.bTAD_checked)
    {
        jTADBox.setSelected(fields.m_bEnableTAD);
        // The % 7 keeps the index within the seven days, e.g. 7 becomes 0.
        jFromDayCombo.setSelectedIndex(fields.WKDateFrom.getDayInt() % 7);
        // Minutes below ten get a leading zero, e.g. 9 and 5 show as "9:05".
        jFromTimeField.setText(fields.WKDateFrom.getHours() + ":" + ((fields.WKDateFrom.getMinutes() < 10) ? "0" : "") + fields.WKDateFrom.getMinutes());
        jToDayCombo.setSelectedIndex(fields.WKDateTo.getDayInt() % 7);
        jToTimeField.setText(fields.WKDateTo.getHours() + ":" + ((fields.WKDateTo.getMinutes() < 10) ? "0" : "") + fields.WKDateTo.getMinutes());
    }
    m_bWaitReply = false;
    EnableAll();
}

/**
 * The filter's state, and the list as "Apply list" handed it on: the changes and their write get
 * the same entries, which the session marks once queued, so no change is queued twice.
 */
public CURLOption getURLOption()
{
    CURLOption option = m_URLPanel.getURLOption();
    // Before the first "Apply list" the panel's own list is returned.
    if (m_URLOption != null)
        option.m_URLFields = m_URLOption.m_URLFields;
    return option;
}

public CDateTime GetTAD_WKDateFrom()
{
    return Get_Date(jFromDayCombo, jFromTimeField);
}

public CDateTime GetTAD_WKDateTo()
{
    return Get_Date(jToDayCombo, jToTimeField);
}

// the day of the combo with the "H:MM" of the field; a time that can't be read is 0:00
private CDateTime Get_Date(JComboBox day, JTextField time)
{
    CDateTime date = new CDateTime(currentLocale);
    // E.g. "8:30" gives 8 and 30, "8" gives 8 and 0; empty text or "a:30" fails to parse and gives
    // 0:00.
    String[] szTime = time.getText().trim().split(":");
    try
    {
        date.setDateTime(day.getSelectedIndex(), Integer.parseInt(szTime[0]), (szTime.length > 1) ? Integer.parseInt(szTime[1]) : 0);
    }
    catch (NumberFormatException e)
    {
        date.setDateTime(day.getSelectedIndex(), 0, 0);
    }
    return date;
}
}
