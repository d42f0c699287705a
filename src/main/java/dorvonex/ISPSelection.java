/*
 * Builds the ADSL page from CIspInfo's country and ISP lists, preselecting the ISP and user fields
 * saved in settings.ini, where the password is stored through CypherLocal. Changing the country
 * refills the ISP list and the flag, and changing either combo redraws the read-only parameter
 * text. ApplyButtonAction checks the fields against the ISP's protocol, joins the fields and CMV
 * overrides into one CRLF-separated message, saves the choice, locks the page and posts the
 * message. CancelApply is the only method here that unlocks the page again.
 */
package dorvonex;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import dorvonex.Library.CFileIni;
import dorvonex.Library.CIspInfo;
import dorvonex.Library.CMailBox;
import dorvonex.Library.CSkinInfo;
import dorvonex.Library.CStringList;
import dorvonex.Library.CypherLocal;
import dorvonex.Library.MyButton;
import dorvonex.Library.MyToolkit;
import dorvonex.Library.SureConnectFrame;

/**
 * ADSL configuration page: the country and ISP lists of country.ini, the chosen ISP's parameters
 * and the user's own fields. Apply sends the 14 ISP fields of RtrConfigurateur.initADSL, then the
 * ISP's CMV overrides, as CLEANUP when an earlier configuration is to be cleared first, else as
 * ADSL, and keeps the choice in settings.ini [CURRENTISP].
 */
public class ISPSelection extends SureConnectFrame
{
  /** The ISP saved in settings.ini [CURRENTISP]. */
  public class ISPSetting
  {
    /**
     * Every field starts empty, so a failed read leaves an empty string here rather than null.
     */
    public String Country = "";
    public String ISP = "";
    public String VPI = "";
    public String VCI = "";
    public String PPPUser = "";
    /**
     * Held in clear text; ReadCurrentSettings fills it through CypherLocal.unCypher.
     */
    public String PPPPassword = "";
    public String IPAddress = "";
    public String SubnetMask = "";
    public String Gateway = "";
  }

  /**
   * Protocol numbers as Layer3Protocol / 2. Bridged IPoA (2) and MER (4) have no constant; 4 is
   * still covered by the >= PROTOCOL_IPOA_ROUTED test in ApplyButtonAction.
   */
  private static final int PROTOCOL_PPPOE = 0;
  private static final int PROTOCOL_PPPOA = 1;
  private static final int PROTOCOL_IPOA_ROUTED = 3;

  String settingsFile = new String("settings.ini");

  private JPanel jPanelRight = new JPanel();
  private JLabel jFlagLabel = new JLabel();
  private JLabel jCountryLabel = new JLabel();
  private JLabel jIspLabel = new JLabel();
  private JComboBox jCountryCombo = new JComboBox();
  private JComboBox jIspCombo = new JComboBox();
  private JTextArea jParameterText = new JTextArea();
  private JLabel jUserLabel = new JLabel();
  private JLabel jPasswordLabel = new JLabel();
  private JLabel jIPLabel = new JLabel();
  private JLabel jMaskLabel = new JLabel();
  private JLabel jGatewayLabel = new JLabel();
  private JTextField jUserField = new JTextField();
  private JPasswordField jPasswordField = new JPasswordField();
  private JTextField jIPField = new JTextField();
  private JTextField jMaskField = new JTextField();
  private JTextField jGatewayField = new JTextField();
  private MyButton jApplyButton;
  private JPanel jMenuPanel;

  private CIspInfo ispInfo;
  private String m_szCountryBitmap;
  /**
   * When true, Apply sends ADSL even if a configuration was saved earlier.
   */
  private boolean m_bLogPswChanged;
  /**
   * Read once in the constructor and not refreshed after Apply writes new settings, so a later
   * Apply on the same page still decides about cleanup from this first reading.
   */
  private ISPSetting m_Saved;

public ISPSelection(CMailBox MailBoxFrame, int ToID, Locale Language, String countryBitmap, boolean bLogPswChanged)
{
  m_nTo = ToID;
  mailBox = MailBoxFrame;
  m_nFrom = mailBox.addClient(this);
  currentLocale = Language;
  m_szCountryBitmap = countryBitmap;
  m_bLogPswChanged = bLogPswChanged;

  ispInfo = new CIspInfo();
  // Must come before jbInit, which preselects the combos and fields from m_Saved.
  m_Saved = ReadCurrentSettings(settingsFile);

  try
  {
      jbInit();
  }
  catch(Exception e)
  {
      e.printStackTrace();
  }
}

private void jbInit() throws Exception
{
    CSkinInfo SkinInfo = new CSkinInfo(SureConnectFrame.m_bFirmwareSupport);
    Messages = ResourceBundle.getBundle("Messages", currentLocale);

    Init_Page(SkinInfo, jPanelRight, "ADSLConfigurationMsg");

    jFlagLabel.setBounds(new Rectangle(40, 35, 60, 40));

    Init_Label(jCountryLabel, "ISPCountryMsg", 120, 35);
    Init_Label(jIspLabel, "ISPNameMsg", 120, 65);
    jCountryCombo.setBounds(new Rectangle(300, 35, 250, 22));
    jIspCombo.setBounds(new Rectangle(300, 65, 250, 22));
    jCountryCombo.setBackground(SkinInfo.getComboBoxBackGround());
    jCountryCombo.setForeground(SkinInfo.getComboBoxForeGround());
    jIspCombo.setBackground(SkinInfo.getComboBoxBackGround());
    jIspCombo.setForeground(SkinInfo.getComboBoxForeGround());

    jParameterText.setBackground(SkinInfo.getMainPanelBackgroundColor());
    jParameterText.setDisabledTextColor(SkinInfo.getMainPanelForegroundColor());
    jParameterText.setFont(new Font("SansSerif", Font.PLAIN, MyToolkit.getFontSz()));
    jParameterText.setEditable(false);
    jParameterText.setEnabled(false);
    jParameterText.setBounds(new Rectangle(120, 95, 500, 32));

    Init_Label(jUserLabel, "ISPUserMsg", 120, 135);
    Init_Label(jPasswordLabel, "ISPPasswordMsg", 120, 160);
    Init_Label(jIPLabel, "ISPIPAddressMsg", 120, 185);
    Init_Label(jMaskLabel, "ISPSubnetMaskMsg", 120, 210);
    Init_Label(jGatewayLabel, "ISPGatewayMsg", 120, 235);
    jUserField.setBounds(new Rectangle(300, 135, 180, 20));
    jPasswordField.setBounds(new Rectangle(300, 160, 180, 20));
    jIPField.setBounds(new Rectangle(300, 185, 180, 20));
    jMaskField.setBounds(new Rectangle(300, 210, 180, 20));
    jGatewayField.setBounds(new Rectangle(300, 235, 180, 20));

    jApplyButton = new MyButton(new Rectangle(577, 267, 125, 27), Messages.getString("ApplyButtonMsg"), SkinInfo);
    jApplyButton.setMnemonic(Messages.getString("ApplyButtonAcceleratorMsg").charAt(0));
    jApplyButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            ApplyButtonAction();
        }
    });

    Init_InstructionPane(SkinInfo, new Rectangle(50, 289, 500, 95));
    Set_Instruction("ADSLConfigurationInstructionMsg", false);

    jMenuPanel = Build_Menu(1, SkinInfo);

    // the country of the saved ISP, else the one of this language
    CStringList listCountry = ispInfo.getCountryList();
    // A null country list leaves the combo empty, and Get_Country then gives an empty string.
    for (int i = 0; listCountry != null && i < listCountry.GetCount(); i++)
        jCountryCombo.addItem(listCountry.Get(i));
    // JComboBox ignores a name that is not in its list, so an unknown saved or language country
    // keeps the first country, which became selected when it was added.
    jCountryCombo.setSelectedItem(m_Saved.Country.length() > 0 ? m_Saved.Country : Messages.getString("CountryNameMsg"));
    Fill_IspList();
    // An ISP that is not in the refilled list leaves the country's first ISP selected.
    jIspCombo.setSelectedItem(m_Saved.ISP);
    Show_IspParameters();
    jUserField.setText(m_Saved.PPPUser);
    jPasswordField.setText(m_Saved.PPPPassword);
    jIPField.setText(m_Saved.IPAddress);
    jMaskField.setText(m_Saved.SubnetMask);
    jGatewayField.setText(m_Saved.Gateway);

    // The listeners are added only after the preselection above, so filling and selecting at start
    // calls none of them.
    jCountryCombo.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            Fill_IspList();
            Show_IspParameters();
        }
    });
    jIspCombo.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            Show_IspParameters();
        }
    });

    getContentPane().add(jMenuPanel, null);
    jPanelRight.add(jFlagLabel, null);
    jPanelRight.add(jCountryLabel, null);
    jPanelRight.add(jCountryCombo, null);
    jPanelRight.add(jIspLabel, null);
    jPanelRight.add(jIspCombo, null);
    jPanelRight.add(jParameterText, null);
    jPanelRight.add(jUserLabel, null);
    jPanelRight.add(jUserField, null);
    jPanelRight.add(jPasswordLabel, null);
    jPanelRight.add(jPasswordField, null);
    jPanelRight.add(jIPLabel, null);
    jPanelRight.add(jIPField, null);
    jPanelRight.add(jMaskLabel, null);
    jPanelRight.add(jMaskField, null);
    jPanelRight.add(jGatewayLabel, null);
    jPanelRight.add(jGatewayField, null);
    jPanelRight.add(jApplyButton, null);
    jPanelRight.add(jInfoTextPane1, null);
}

private String Get_Country()
{
    // An empty combo gives an empty string rather than null, so callers can test its length.
    return (jCountryCombo.getSelectedItem() != null) ? (String)jCountryCombo.getSelectedItem() : "";
}

private String Get_Isp()
{
    return (jIspCombo.getSelectedItem() != null) ? (String)jIspCombo.getSelectedItem() : "";
}

// the ISPs of the chosen country; a country's section name is also the name of its flag picture
void Fill_IspList()
{
    // The list is cleared first so ISPs of the previous country do not remain.
    jIspCombo.removeAllItems();
    CStringList listIsp = ispInfo.getIspList(Get_Country());
    for (int i = 0; i < listIsp.GetCount(); i++)
        jIspCombo.addItem(listIsp.Get(i));
    try
    {
        // country.ini [COUNTRY] maps the displayed country name to a section name. When no section
        // name is found, the picture named by m_szCountryBitmap is used instead.
        String szSection = new CFileIni("country.ini").readString("COUNTRY", Get_Country());
        jFlagLabel.setIcon(new ImageIcon(imagesFolderPath + ((szSection.length() > 0) ? szSection : m_szCountryBitmap) + ".gif"));
    }
    catch (IOException e)
    {
        System.out.println("ISPSelection flag error: " + e.getMessage());
    }
}

/**
 * Layer3Protocol holds the protocol and the encapsulation: protocol = value / 2 (0 PPPoE, 1 PPPoA,
 * 2 bridged IPoA, 3 routed IPoA, 4 MER), LLC for an even value, VC-mux for an odd one.
 */
void Show_IspParameters()
{
    String szCountry = Get_Country();
    String szIsp = Get_Isp();
    // With no ISP selected there is nothing to show, so the text is cleared.
    if (szIsp.length() == 0)
    {
        jParameterText.setText("");
        return;
    }
    int nLayer3 = ispInfo.getIspLayer3ProtocolInt(szCountry, szIsp);
    String szCmv = "";
    // Override indexes are read from 0 upward until the first empty one, so a gap ends the list.
    for (int i = 0; ispInfo.getIspCmvOverride(szCountry, szIsp, i).length() > 0; i++)
        szCmv += "   CMV: " + ispInfo.getIspCmvOverride(szCountry, szIsp, i);
    // Example: Layer3Protocol 3 gives 3 / 2 = 1, the key ISPProtocol1Msg (PPPoA), and 3 % 2 = 1,
    // EncapsulationVCMsg.
    jParameterText.setText("VPI=" + ispInfo.getIspVPI(szCountry, szIsp) + " / VCI=" + ispInfo.getIspVCI(szCountry, szIsp)
                           + "   " + Messages.getString("ISPProtocol" + (nLayer3 / 2) + "Msg") + " "
                           + Messages.getString((nLayer3 % 2 == 0) ? "EncapsulationLLCMsg" : "EncapsulationVCMsg") + "\n"
                           + Messages.getString("ISPModulationMsg") + " " + ispInfo.getIspModulation(szCountry, szIsp)
                           + "   " + Messages.getString("ISPAuthenticationMsg") + " " + ispInfo.getIspAuthentication(szCountry, szIsp) + szCmv);
}

/**
 * Checks the fields the chosen protocol needs, then sends the configuration. Also called from
 * the /silent start, with the saved ISP.
 */
public void ApplyButtonAction()
{
    String szCountry = Get_Country();
    String szIsp = Get_Isp();
    // Without an ISP the error instruction is shown and nothing is sent or saved.
    if (szIsp.length() == 0)
    {
        Set_Instruction("ISPNoneMsg", true);
        return;
    }
    int nLayer3 = ispInfo.getIspLayer3ProtocolInt(szCountry, szIsp);
    int nProtocol = nLayer3 / 2;
    // getPassword returns a char array; this String copy is both sent and saved.
    String szPassword = new String(jPasswordField.getPassword());
    // PPPoE and PPPoA need a user and a password. A user of only blanks counts as empty, but the
    // password is not trimmed.
    if ( ((nProtocol == PROTOCOL_PPPOE) || (nProtocol == PROTOCOL_PPPOA))
         && ((jUserField.getText().trim().length() == 0) || (szPassword.length() == 0)) )
    {
        Set_Instruction("ISPUserRequiredMsg", true);
        return;
    }
    // Routed IPoA (3) and MER (4) need the IP address, mask and gateway; bridged IPoA (2) needs
    // neither these nor a user.
    if ( (nProtocol >= PROTOCOL_IPOA_ROUTED) && ((jIPField.getText().trim().length() == 0)
         || (jMaskField.getText().trim().length() == 0) || (jGatewayField.getText().trim().length() == 0)) )
    {
        Set_Instruction("ISPAddressRequiredMsg", true);
        return;
    }

    // an empty field is sent as " ", so each field keeps its place
    String[] aszField = { ispInfo.getIspVPI(szCountry, szIsp), ispInfo.getIspVCI(szCountry, szIsp), String.valueOf(nProtocol),
                          (nLayer3 % 2 == 0) ? "llc" : "vc",
                          String.valueOf(ispInfo.getIspModulationInt(szCountry, szIsp)),
                          String.valueOf(ispInfo.getIspAuthenticationInt(szCountry, szIsp)),
                          jUserField.getText().trim(), szPassword, jIPField.getText().trim(), jMaskField.getText().trim(),
                          jGatewayField.getText().trim(), "", "", szIsp };
    // Field order is VPI, VCI, protocol, llc or vc, modulation, authentication, user, password,
    // IP, mask, gateway, two always-empty fields, then the ISP name. Each field is ended by CRLF,
    // so the empty pair goes out as " \r\n" twice. Example: Layer3Protocol 0 gives protocol "0"
    // and "llc".
    String szMessage = "";
    for (int i = 0; i < aszField.length; i++)
        szMessage += ((aszField[i].length() > 0) ? aszField[i] : " ") + "\r\n";
    // The ISP's CMV overrides follow the 14 fields, one per line, found the same way as in
    // Show_IspParameters.
    for (int i = 0; ispInfo.getIspCmvOverride(szCountry, szIsp, i).length() > 0; i++)
        szMessage += ispInfo.getIspCmvOverride(szCountry, szIsp, i) + "\r\n";

    // The choice is saved before anything is posted, whatever the router answers; CancelApply does
    // not undo it.
    WriteCurrentSettings(szCountry, szIsp, aszField, ispInfo.isRateMaxvisible(szCountry, szIsp));

    setCursor(new Cursor(Cursor.WAIT_CURSOR));
    // Locks Apply, both combos and every menu entry while the text fields stay editable;
    // CancelApply is what unlocks them.
    EnableAll(false);
    Set_Instruction("RouterAccesInstructWaitMsg", false);
    // a configuration applied before is cleared first, unless the router was restored since
    boolean bCleanup = (m_Saved.VPI.length() > 0) && !m_bLogPswChanged;
    System.out.println("ISPSelection: apply " + szIsp + (bCleanup ? " after cleanup" : ""));
    PostMessage(bCleanup ? CMailBox.CLEANUP : CMailBox.ADSL, szMessage);
}

/**
 * The router refused the configuration.
 */
public void CancelApply()
{
    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    EnableAll(true);
    Set_Instruction("InstuctionWhenApplyFailedMsg", true);
}

private void EnableAll(boolean bEnable)
{
    jApplyButton.setEnabled(bEnable);
    jCountryCombo.setEnabled(bEnable);
    jIspCombo.setEnabled(bEnable);
    // Each menu component is switched, so the user cannot leave the page while the router works.
    for (int i = 0; i < jMenuPanel.getComponentCount(); i++)
        jMenuPanel.getComponent(i).setEnabled(bEnable);
}

private void WriteCurrentSettings(String szCountry, String szIsp, String[] aszField, boolean bRateMaxvisible)
{
    try
    {
        CFileIni settings = new CFileIni(settingsFile, true);
        settings.writeString("CURRENTISP", "Country", szCountry, true);
        settings.writeString("CURRENTISP", "ISP", szIsp, true);
        settings.writeString("CURRENTISP", "VPI", aszField[0], true);
        settings.writeString("CURRENTISP", "VCI", aszField[1], true);
        settings.writeString("CURRENTISP", "PPPUser", aszField[6], true);
        // Only the password passes through CypherLocal before it is written; ReadCurrentSettings
        // reverses it with unCypher.
        settings.writeString("CURRENTISP", "PPPPassword", new CypherLocal().cypher(aszField[7]), true);
        settings.writeString("CURRENTISP", "IPAddress", aszField[8], true);
        settings.writeString("CURRENTISP", "SubnetMask", aszField[9], true);
        settings.writeString("CURRENTISP", "Gateway", aszField[10], true);
        // Written for other readers of settings.ini; ReadCurrentSettings does not read it back.
        settings.writeString("CURRENTISP", "RateMaxvisible", String.valueOf(bRateMaxvisible), true);
    }
    catch (IOException e)
    {
        System.out.println("ISPSetting an IOerror occured: " + e.getMessage());
    }
}

/**
 * A missing file or section gives empty values.
 */
public ISPSetting ReadCurrentSettings(String fileName)
{
    // If opening or reading throws, the values read so far are kept and the rest stay empty.
    ISPSetting setting = new ISPSetting();
    try
    {
        CFileIni settings = new CFileIni(fileName);
        setting.Country = settings.readString("CURRENTISP", "Country");
        setting.ISP = settings.readString("CURRENTISP", "ISP");
        setting.VPI = settings.readString("CURRENTISP", "VPI");
        setting.VCI = settings.readString("CURRENTISP", "VCI");
        setting.PPPUser = settings.readString("CURRENTISP", "PPPUser");
        setting.PPPPassword = new CypherLocal().unCypher(settings.readString("CURRENTISP", "PPPPassword"));
        setting.IPAddress = settings.readString("CURRENTISP", "IPAddress");
        setting.SubnetMask = settings.readString("CURRENTISP", "SubnetMask");
        setting.Gateway = settings.readString("CURRENTISP", "Gateway");
    }
    catch (FileNotFoundException e)
    {
        // FileNotFoundException is a subclass of IOException, so its catch must come first; both
        // catches only log the error.
        System.out.println("ISPSetting a Fileerror occured: " + e.getMessage());
    }
    catch (IOException e)
    {
        System.out.println("ISPSetting an IOerror occured: " + e.getMessage());
    }
    return setting;
}
}
