/*
 * Builds a fixed-size status window with product details, line state, speeds, virtual circuit,
 * encapsulation and protocol rows, plus a skin-dependent menu bar and a refresh button. The
 * constructor registers the frame with a shared mailbox, then jbInit lays out every component at
 * absolute coordinates. It reads settings.ini part way through, because one flag there can push
 * the lower rows down. Callers fill the rows through the Set_ methods, which turn resource keys or
 * raw values into localized text. Each menu or refresh action, by mouse or by the Enter key,
 * becomes a MENU message with a numeric code posted to the mailbox under its monitor. Most buttons
 * start disabled under a wait cursor until EnableAll is called.
 */
package dorvonex;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import dorvonex.Library.CFileIni;
import dorvonex.Library.CIspInfo;
import dorvonex.Library.CMailBox;
import dorvonex.Library.CSkinInfo;
import dorvonex.Library.CStringList;
import dorvonex.Library.MyButton;
import dorvonex.Library.MyToolkit;
import dorvonex.Library.StringUtil;
import dorvonex.Library.SureConnectFrame;

public class Status extends SureConnectFrame
{

  private Border raisedbevel;
  private Border loweredbevel;
  private Border compound;

  /**
   * Header labels centred in jPanelRight above the status rows; only Set_ProductPicture,
   * Set_ProductName and Set_ProductVersionValue change them after jbInit.
   */
  private JLabel  ProductPicture = new JLabel();
  private JLabel  ProductName = new JLabel();
  private JLabel  ProductVersion = new JLabel();

  /**
   * Each status row pairs a caption area at x=60 with a value area at x=350; init_jTextArea makes
   * both read-only and disabled so they behave like labels.
   */
  private JTextArea  CurrentStateText = new JTextArea();
  private JTextArea  CurrentStateValue = new JTextArea();
  private JTextArea  SpeedUpText = new JTextArea();
  private JTextArea  SpeedUpValue = new JTextArea();  
  private JTextArea  SpeedDwnText = new JTextArea();
  private JTextArea  SpeedDwnValue = new JTextArea();

  private JTextArea  VirtualCircuitText = new JTextArea();
  private JTextArea  VirtualCircuitValue = new JTextArea();
  private JTextArea  EncapsulationText = new JTextArea();
  private JTextArea  EncapsulationValue = new JTextArea();
  private JTextArea  ProtocolText = new JTextArea();
  private JTextArea  ProtocolValue = new JTextArea();

  /**
   * Pixel columns and widths shared by the rows built in jbInit; the state and protocol value
   * areas use their own widths of 310 and 220.
   */
  private final int Text_Xpos= 60;
  private final int TextValue_Xpos= 350;
  private final int Text_W=230;
  private final int Text_ValueW=210;

  private TitledBorder       titledInstruction;

  private JPanel jPanelRight = new JPanel();

  private CIspInfo ispInfo; 

  private CStringList listCountry;

  private String CountryFlagCurrent;


  private JLabel jStatusField = new JLabel();
  private JPanel jMenuPanel = new JPanel();
  private JButton jADSLConfigButton = new JButton();
  private JButton jMenuStatusButton = new JButton();
  private JButton jMenuFirewallButton = new JButton();
  private JButton jMenuSupportButton = new JButton();
  private JButton jMenuAdvancedButton = new JButton();
  private JButton jMenuExitButton = new JButton();
  /**
   * Created in jbInit instead of at declaration, because its constructor needs the Messages
   * bundle, which only exists after jbInit loads it.
   */
  private MyButton jRefreshButton;

  /**
   * Extra Y offset in pixels for the virtual circuit, encapsulation and protocol rows; it stays 0
   * unless ReadCurrentSettings finds RateMaxvisible set to true.
   */
  private int offsetMaxSpeed=0;

  // Setting file
  private String settingsFile = new String("settings.ini");


/**
 * CTOR, need a mailbox MailBox ID and the language informations
 *
 */
public Status(CMailBox MailBoxFrame, int ToID, Locale Language)
{
  // m_nTo is the mailbox id every message from this frame goes to, and m_nFrom, returned by
  // addClient, is the id it sends as; mailBox must be set before addClient is called on it.
  m_nTo = ToID;
  mailBox = MailBoxFrame;
  m_nFrom = mailBox.addClient(this);
  // The locale must be set before jbInit, which loads the Messages bundle for it.
  currentLocale = Language;

  ispInfo = new CIspInfo();
  listCountry = ispInfo.getCountryList();

  // GUI inti
  try
  {
      // A failure while building the GUI is only printed, so the frame can be left partly built
      // and still shown.
      jbInit();
  }
  catch(Exception e)
  {
      e.printStackTrace();
  }
}

/**
 * Only forwards to the superclass; the stored imagesFolderPath is what Set_ProductPicture later
 * prefixes.
 */
public void Set_ImagesFolderPath(String path)
{
  super.Set_ImagesFolderPath(path);
};

/**
 * Set the Product Picture
 *
 * @param filename the name of the file, relative to the images folder
 */
public void Set_ProductPicture(String filename) {
  // The file name is appended to imagesFolderPath as is, so the folder path must already end with
  // a separator, e.g. "img/" + "logo.gif" gives "img/logo.gif".
  ProductPicture.setIcon(new ImageIcon(imagesFolderPath+filename));
}


/**
 * Set the Product Name
 *
 * @param name The new name
 */
public void Set_ProductName(String name) {
  ProductName.setText(name);
}


/**
 * Set the Product Version
 *
 * @param Version the new version
 */
public void Set_ProductVersionValue(String Version) {

  // An empty version shows the localized unknown text after the version prefix rather than the
  // prefix alone.
  if(Version.length()>0)
  {
    ProductVersion.setText(Messages.getString("VersionMsg")+" "+Version);
  }
  else
  {
    ProductVersion.setText(Messages.getString("VersionMsg")+" "+Messages.getString("UNKNOWNMsg"));
  }

}

/**
 * Set the CurrentState Value
 *
 * @param State resource key of the new current state
 */
public void Set_CurrentStateValue(String State) 
{

  // display some correct values
  CurrentStateText.setText(Messages.getString("CurrentStateStatusMsg")+":");
  // State is a resource key, not display text; a key missing from the bundle makes
  // ResourceBundle.getString throw MissingResourceException.
  CurrentStateValue.setText(Messages.getString(State));

}

/**
 * Set the Speed Value
 *
 * @param SpeedUp Up speed
 * @param SpeedDwn Down speed
 */
public void Set_SpeedText(String SpeedUp, String SpeedDwn) 
{

  String text;

  // display some correct values
  text = Messages.getString("UpstreamStatusMsg")+":";
  // Captions are refilled on every call so they always come from the loaded bundle.
  SpeedDwnText.setText(Messages.getString("DownstreamStatusMsg")+":");
  SpeedUpText.setText(text);

  // Both values must be non-empty to be shown: ("512","8000") gives "512 Kbps" and "8000 Kbps",
  // while ("512","") puts the UNKNOWNMsg text followed by Kbps in both rows.
  if (SpeedDwn.length() > 0 && SpeedUp.length() > 0) 
  {
    SpeedUpValue.setText(SpeedUp+" Kbps");
    SpeedDwnValue.setText(SpeedDwn+" Kbps");
  }
  else
  {
    SpeedUpValue.setText(Messages.getString("UNKNOWNMsg")+" Kbps");
    SpeedDwnValue.setText(Messages.getString("UNKNOWNMsg")+" Kbps");
  }

}

/**
 * Set the VirtualCircuit Text
 *
 * @param vpi VPI value
 * @param vci VCI value
 */
public void Set_VirtualCircuitText(String vpi,String vci) {

  // display some correct values
  VirtualCircuitText.setText(Messages.getString("VirtualCircuitStatusMsg")+":");
  // Values are shown exactly as passed, e.g. ("8","35") displays VPI=8 / VCI=35.
  VirtualCircuitValue.setText("VPI=" + vpi + " / VCI=" + vci);

}

/**
 * Set the Encapsulation Text
 *
 * @param Encapsulation Encapsulation new value
 */
public void Set_sEncapsulationText(String Encapsulation) {

  // display some correct values
  EncapsulationText.setText(Messages.getString("EncapsulationStatusMsg")+":");
  // Only a zero result from StringUtil.compareToIgnoreCase against "llc" selects the LLC message;
  // any other value shows the VC message.
  if (StringUtil.compareToIgnoreCase(Encapsulation, "llc") == 0)
  {
    EncapsulationValue.setText(Messages.getString("EncapsulationLLCMsg"));
  }
  else
  {
    EncapsulationValue.setText(Messages.getString("EncapsulationVCMsg"));
  }

  }

/**
 * Set the Protocol Text
 *
 * @param Protocol Protocol new value
 */
public void Set_ProtocolText(String Protocol) {

  //display some correct values
  ProtocolText.setText(Messages.getString("ProtocolStatusMsg")+":");
  // Unlike the state row, the protocol value is shown as raw text and is not looked up as a
  // resource key.
  ProtocolValue.setText(Protocol);

  }

/**
 * Set the Instruction text
 *
 * @param messageError resource key of the new message
 * @param error true to display it as an error
 */
public void Set_Instruction_Content(String messageError, boolean error)
{

  // colors...
  CSkinInfo SkinInfo = new CSkinInfo(SureConnectFrame.m_bFirmwareSupport);

  // Error text is bold in the skin's error colour and normal text is plain in its usual colour.
  // The key RouterAccesInstructWaitMsg is then forced to bold whatever the flag, keeping the
  // colour chosen here. The message itself is a resource key resolved through Messages.
  if(error)
  {
    // ERROR case
    jInfoTextPane1.setFont(new Font("SansSerif", Font.BOLD, MyToolkit.getFontSz()));
    jInfoTextPane1.setForeground(SkinInfo.getInstructionPanelForegroundERROR());

  }
  else
  {
    // NORMAL case
    jInfoTextPane1.setFont(new Font("SansSerif", Font.PLAIN, MyToolkit.getFontSz()));
    jInfoTextPane1.setForeground(SkinInfo.getInstructionPanelForeground());

  }

  // change the font if we have the RouterAccessInstrucMsg
  if( messageError.equals("RouterAccesInstructWaitMsg") )
    jInfoTextPane1.setFont(new Font("SansSerif", Font.BOLD, MyToolkit.getFontSz()));

  // Modify text
  jInfoTextPane1.setText(Messages.getString(messageError));

}


/**
 * re-Enabled all
 *
 */
public void EnableAll()
{
    
    // Restore default cursor
    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

    // enabled it again
    jRefreshButton.setEnabled(true);
    // Only the refresh button and the menu buttons are re-enabled here; the exit button is never
    // disabled in this class.
    jADSLConfigButton.setEnabled(true);
    jMenuStatusButton.setEnabled(true);
    jMenuFirewallButton.setEnabled(true);
    jMenuSupportButton.setEnabled(true);
    jMenuAdvancedButton.setEnabled(true);

    // Focus goes to refresh so its Enter-key adapter can act without a click.
    jRefreshButton.requestFocus();
}

/**
 * Allow to customize the Frame
 *
 */
private void jbInit() throws Exception {

    // skin
    CSkinInfo SkinInfo = new CSkinInfo(SureConnectFrame.m_bFirmwareSupport);

    // Set the Waiting cursor
    setCursor(new Cursor(Cursor.WAIT_CURSOR));

    // manage languages
    Messages = ResourceBundle.getBundle("Messages", currentLocale);

    // Allow us to create compound border
    raisedbevel = BorderFactory.createRaisedBevelBorder();
    loweredbevel = BorderFactory.createLoweredBevelBorder();
    compound = BorderFactory.createCompoundBorder(
                        BorderFactory.createBevelBorder(BevelBorder.RAISED, Color.white, new Color(255,255,218), new Color(99,99,74), new Color(142,142,107)),
                        loweredbevel);

    // Set the main standard size
    this.setSize(new Dimension(750, 570));
    // With a null layout every component depends on the setBounds calls below, so moving one means
    // adjusting the coordinates of its neighbours by hand.
    this.getContentPane().setLayout(null);
    this.getContentPane().setBackground(Color.red);

    // exit the application when this window is closed
    this.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE); 
    // disable restore,size,maximize
    this.setResizable(false);
    // set background
    this.setBackground(Color.red);

    // Top Picture
    UsrBanner.setVerticalAlignment(SwingConstants.TOP);
    UsrBanner.setBackground(Color.red);
    UsrBanner.setDoubleBuffered(true);
    // The banner is 111 pixels tall at y=23, so jPanelRight begins right under it at y=134.
    UsrBanner.setBounds(new Rectangle(13, 23, 720, 111));

    // the pannel
    jPanelRight.setBackground(SkinInfo.getMainPanelBackgroundColor());
    // Children of jPanelRight use coordinates relative to this panel, not to the frame.
    jPanelRight.setBounds(new Rectangle(13,134,720,389));
    jPanelRight.setLayout(null);

    // Status field
    jStatusField.setText(Messages.getString("StatusMsg").toUpperCase());
    jStatusField.setBackground(SkinInfo.getMainPanelBackgroundColor());
    jStatusField.setForeground(SkinInfo.getMainTitleFrame());
    jStatusField.setFont(new java.awt.Font("SansSerif", 1, 14));
    jStatusField.setBounds(new Rectangle(260, 5, 200, 20));
    jStatusField.setHorizontalAlignment(SwingConstants.CENTER);

    // Define properties of the Product Picture
    ProductPicture.setVerticalAlignment(SwingConstants.TOP);
    ProductPicture.setBackground(SkinInfo.getMainPanelBackgroundColor());
    ProductPicture.setDoubleBuffered(true);
    // Title, picture, name and version stack top to bottom at y 5, 25, 127 and 145 inside the
    // panel.
    ProductPicture.setBounds(new Rectangle(235, 25, 251, 90));

    // Define properties of the Product Name
    ProductName.setVerticalAlignment(SwingConstants.TOP);
    ProductName.setHorizontalAlignment(SwingConstants.CENTER);
    ProductName.setBackground(SkinInfo.getMainPanelBackgroundColor());
    ProductName.setFont(new java.awt.Font("SansSerif", 1, 14));
    ProductName.setForeground(Color.red);
    ProductName.setDoubleBuffered(true);
    ProductName.setBounds(new Rectangle(140, 127, 440, 18));

    // Define properties of the Product Version
    ProductVersion.setBackground(SkinInfo.getMainPanelBackgroundColor());
    ProductVersion.setFont(new java.awt.Font("SansSerif", 1, 14));
    ProductVersion.setForeground(Color.red);
    ProductVersion.setDoubleBuffered(true);
    ProductVersion.setHorizontalAlignment(SwingConstants.CENTER);
    ProductVersion.setHorizontalTextPosition(SwingConstants.CENTER);
    ProductVersion.setBounds(new Rectangle(140, 145, 440, 18));

    // define properties for the various texts in the status page
    init_jTextArea( CurrentStateText, Text_Xpos, 170, Text_W, 15);
    init_jTextArea( CurrentStateValue, TextValue_Xpos, 170, 310, 15);
    // init_jTextArea sets a plain font, so this bold font has to be applied after that call to
    // stick.
    CurrentStateValue.setFont(new java.awt.Font("SansSerif", Font.BOLD, MyToolkit.getFontSz()));

    // Downstream is placed above upstream, at y=190 versus 210, even though upstream is
    // initialised first.
    init_jTextArea( SpeedUpText, Text_Xpos, 210, Text_W, 15);
    init_jTextArea( SpeedUpValue, TextValue_Xpos, 210, Text_ValueW, 15);
    init_jTextArea( SpeedDwnText, Text_Xpos, 190, Text_W, 15);
    init_jTextArea( SpeedDwnValue, TextValue_Xpos, 190, Text_ValueW, 15);


    // Read Settings if any for special informations
    ReadCurrentSettings(settingsFile);

    // These rows must be placed after ReadCurrentSettings, since their Y depends on
    // offsetMaxSpeed: with RateMaxvisible true, virtual circuit moves from 230 to 250,
    // encapsulation from 250 to 270 and protocol from 270 to 290.
    init_jTextArea( VirtualCircuitText, Text_Xpos, 230+offsetMaxSpeed, Text_W, 15);
    init_jTextArea( VirtualCircuitValue, TextValue_Xpos, 230+offsetMaxSpeed, Text_ValueW, 15);
    init_jTextArea( EncapsulationText, Text_Xpos, 250+offsetMaxSpeed, Text_W, 15);
    init_jTextArea( EncapsulationValue, TextValue_Xpos, 250+offsetMaxSpeed, Text_ValueW, 15);
    init_jTextArea( ProtocolText, Text_Xpos, 270+offsetMaxSpeed, Text_W, 15);
    init_jTextArea( ProtocolValue, TextValue_Xpos, 270+offsetMaxSpeed, Text_ValueW+10, 15);


    // Pane to display the Instruction Messages, state of the connection, etc
    jInfoTextPane1.setBackground(SkinInfo.getInstructionPanelBackground());
    jInfoTextPane1.setBounds(new Rectangle(50, 289, 500, 95));
    titledInstruction =
        new TitledBorder(new EtchedBorder(EtchedBorder.RAISED,
                                          SkinInfo.getInstructionPanelBackground(),new Color(204, 204, 153)),
                                          Messages.getString("InstructionTitle"));
    titledInstruction.setTitleColor(SkinInfo.getInstructionPanelForeground());
    // The starting style matches the non-error branch of Set_Instruction_Content.
    jInfoTextPane1.setFont(new java.awt.Font("SansSerif", Font.PLAIN,MyToolkit.getFontSz()));
    jInfoTextPane1.setForeground(SkinInfo.getInstructionPanelForeground());
    jInfoTextPane1.setBorder(titledInstruction);
    jInfoTextPane1.setDoubleBuffered(true);
    // Read-only and disabled, so the pane only shows text set through Set_Instruction_Content; its
    // titled border uses the InstructionTitle resource.
    jInfoTextPane1.setEditable(false);
    jInfoTextPane1.setEnabled(false);

    // Refresh button
    jRefreshButton = new MyButton(new Rectangle(577, 267, 125, 27), false, Messages.getString("RefreshButton"), 
                                  new Font("SansSerif", Font.BOLD, MyToolkit.getFontSz()),  SkinInfo.getButtonForegroundColor(),
                                  SkinInfo.getButtonBackgroundColorWhenEnabled(),  SkinInfo.getButtonBackgroundColorWhenDisabled(), true);
    // Tab from refresh moves focus to the ADSL configuration button.
    jRefreshButton.setNextFocusableComponent(jADSLConfigButton);
    // add keyboard listener
    jRefreshButton.addKeyListener(new Status_jRefreshButton_KeyAdapter(this));

    // mnemonic
    jRefreshButton.setMnemonic(Messages.getString("RefreshButtonAccelerator").charAt(0));

    // Refresh button callback
    jRefreshButton.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // Clicking refresh and pressing Enter on it both send MENU code 2, the same code as
            // the status menu button.
            jRefreshButton_actionPerformed(e);
        }
    });

    // Define properties for the buttons
    if( SkinInfo.GetFirewallMenuOption() == 1 && SkinInfo.GetSupportMenuOption() == 1)
      jMenuPanel.setBounds(new Rectangle(13, 3, 520, 20));
    else if( SkinInfo.GetFirewallMenuOption() == 1 || SkinInfo.GetSupportMenuOption() == 1 )
      jMenuPanel.setBounds(new Rectangle(13, 3, 440, 20));
    else
      jMenuPanel.setBounds(new Rectangle(13, 3, 360, 20));
    // The menu bar is 360 pixels wide plus 80 for each of the firewall and support buttons the
    // skin enables, e.g. 520 with both; buttons inside it are placed by absolute x.
    jMenuPanel.setLayout(null);

    // Each menu button reads its label and its accelerator from the bundle; the accelerator string
    // must be non-empty, because its first character becomes the mnemonic.
    jADSLConfigButton.setText(Messages.getString("ADSLConfigurationMsg"));
    jADSLConfigButton.setBorder(new LineBorder(SkinInfo.getMenuButtonBackground()));
    jADSLConfigButton.setBackground(SkinInfo.getMenuButtonBackground());
    jADSLConfigButton.setForeground(SkinInfo.getMenuButtonForeground());
    jADSLConfigButton.setHorizontalAlignment(SwingConstants.CENTER);
    // ADSL configuration always holds x=0 with width 120 and status holds x=120; each following
    // button takes the next free 80-pixel slot.
    jADSLConfigButton.setBounds(new Rectangle(0, 0, 120, 20));
    // add keyboard listener
    jADSLConfigButton.addKeyListener(new Status_jADSLConfigButton_KeyAdapter(this));
    // mnemonic
    jADSLConfigButton.setMnemonic(Messages.getString("ADSLConfigurationAcceleratorMsg").charAt(0));
    // add Adapter
    jADSLConfigButton.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
            jADSLConfigButton_actionPerformed(e);
        }
    });


    jMenuStatusButton.setText(Messages.getString("StatusMsg"));
    jMenuStatusButton.setBorder(new LineBorder(SkinInfo.getMenuButtonBorderBackground()));
    // Only the status button uses the selection colours and a separate border colour; every other
    // menu button uses the plain menu background.
    jMenuStatusButton.setBackground(SkinInfo.getMenuButtonSelectionBackground());
    jMenuStatusButton.setForeground(SkinInfo.getMenuButtonSelectionForeground());
    jMenuStatusButton.setHorizontalAlignment(SwingConstants.CENTER);
    jMenuStatusButton.setBounds(new Rectangle(120, 0, 80, 20));
    // mnemonic
    jMenuStatusButton.setMnemonic(Messages.getString("StatusAcceleratorMsg").charAt(0));
    // add Adapter
    jMenuStatusButton.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
            jMenuStatusButton_actionPerformed(e);
        }
    });
    // add keyboard listener
    jMenuStatusButton.addKeyListener(new Status_jMenuStatusButton_KeyAdapter(this));

    // only if the skin enables the firewall menu
    if( SkinInfo.GetFirewallMenuOption() == 1 )
    {
      jMenuFirewallButton.setText(Messages.getString("FirewallMsg"));
      jMenuFirewallButton.setBorder(new LineBorder(SkinInfo.getMenuButtonBackground()));
      jMenuFirewallButton.setBackground(SkinInfo.getMenuButtonBackground());
      jMenuFirewallButton.setForeground(SkinInfo.getMenuButtonForeground());
      jMenuFirewallButton.setHorizontalAlignment(SwingConstants.CENTER);
      // Firewall, when enabled, takes the slot at x=200 right after status.
      jMenuFirewallButton.setBounds(new Rectangle(200, 0, 80, 20));
      // add keyboard listener
      jMenuFirewallButton.addKeyListener(new Status_jMenuFirewallButton_KeyAdapter(this));
      // mnemonic
      jMenuFirewallButton.setMnemonic(Messages.getString("FirewallAcceleratorMsg").charAt(0));
      // add Adapter
      jMenuFirewallButton.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
              jMenuFirewallButton_actionPerformed(e);
          }
      });
    } 


    jMenuAdvancedButton.setText(Messages.getString("AdvancedMsg"));
    jMenuAdvancedButton.setBorder(new LineBorder(SkinInfo.getMenuButtonBackground()));
    jMenuAdvancedButton.setBackground(SkinInfo.getMenuButtonBackground());
    jMenuAdvancedButton.setForeground(SkinInfo.getMenuButtonForeground());
    jMenuAdvancedButton.setHorizontalAlignment(SwingConstants.CENTER);
    // Advanced moves to 280 when firewall holds 200, otherwise it takes 200.
    if( SkinInfo.GetFirewallMenuOption() == 1 )
       jMenuAdvancedButton.setBounds(new Rectangle(280, 0, 80, 20));
    else
       jMenuAdvancedButton.setBounds(new Rectangle(200, 0, 80, 20));
    // add keyboard listener
    jMenuAdvancedButton.addKeyListener(new Status_jMenuAdvancedButton_KeyAdapter(this));
    // mnemonic
    jMenuAdvancedButton.setMnemonic(Messages.getString("AdvancedAcceleratorMsg").charAt(0));
    // add Adapter
    jMenuAdvancedButton.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
            jMenuAdvancedButton_actionPerformed(e);
        }
    });

    // only if the skin enables the support menu
    if( SkinInfo.GetSupportMenuOption() == 1 )
    {
      jMenuSupportButton.setText(Messages.getString("SupportMsg"));
      jMenuSupportButton.setBorder(new LineBorder(SkinInfo.getMenuButtonBackground()));
      jMenuSupportButton.setBackground(SkinInfo.getMenuButtonBackground());
      jMenuSupportButton.setForeground(SkinInfo.getMenuButtonForeground());
      jMenuSupportButton.setHorizontalAlignment(SwingConstants.CENTER);
      // Support follows advanced: 360 with firewall, 280 without.
      if( SkinInfo.GetFirewallMenuOption() == 1 )
         jMenuSupportButton.setBounds(new Rectangle(360, 0, 80, 20));
      else
         jMenuSupportButton.setBounds(new Rectangle(280, 0, 80, 20));
      // add keyboard listener
      jMenuSupportButton.addKeyListener(new Status_jMenuSupportButton_KeyAdapter(this));
      // mnemonic
      jMenuSupportButton.setMnemonic(Messages.getString("SupportAcceleratorMsg").charAt(0));
      // add Adapter
      jMenuSupportButton.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
              jMenuSupportButton_actionPerformed(e);
          }
      });
    }


    // Exit gets its own default cursor below, so it does not show the frame's wait cursor, and it
    // is left out of the disabled buttons so it can be used while the frame is busy.
    jMenuExitButton.setText(Messages.getString("ExitMsg"));
    jMenuExitButton.setBorder(new LineBorder(SkinInfo.getMenuButtonBackground()));
    jMenuExitButton.setBackground(SkinInfo.getMenuButtonBackground());
    jMenuExitButton.setForeground(SkinInfo.getMenuButtonForeground());
    jMenuExitButton.setHorizontalAlignment(SwingConstants.CENTER);

    // Exit takes the last slot: 440 with both options, 280 with neither, 360 with one. For
    // example, firewall off and support on gives advanced 200, support 280 and exit 360, inside a
    // 440-wide bar.
    if( SkinInfo.GetFirewallMenuOption() == 1 && SkinInfo.GetSupportMenuOption() == 1)
       jMenuExitButton.setBounds(new Rectangle(440, 0, 80, 20));
    else if( SkinInfo.GetFirewallMenuOption() == 0 && SkinInfo.GetSupportMenuOption() == 0)
       jMenuExitButton.setBounds(new Rectangle(280, 0, 80, 20));
    else
       jMenuExitButton.setBounds(new Rectangle(360, 0, 80, 20));
    // add keyboard listener
    jMenuExitButton.addKeyListener(new Status_jMenuExitButton_KeyAdapter(this));
    // mnemonic
    jMenuExitButton.setMnemonic(Messages.getString("ExitAcceleratorMsg").charAt(0));
    // add Adapter
    jMenuExitButton.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
            jMenuExitButton_actionPerformed(e);
        }
    });
    // attach cursor
    jMenuExitButton.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

    // Simple copyright display
    jCopyright.setText("Copyright \u00a9 2003 Example Networks");
    jCopyright.setBackground(SkinInfo.getBackgroundColor());
    jCopyright.setForeground(SkinInfo.getCopyrightForeGround());
    jCopyright.setFont(new java.awt.Font("SansSerif", 0, 10));
    jCopyright.setDoubleBuffered(true);
    jCopyright.setBounds(new Rectangle(13, 520, 200, 20));


    // Disable the refresh buttons
    jRefreshButton.setEnabled(false);
    //disable the buttons menu
    jADSLConfigButton.setEnabled(false);
    // These stay disabled, and the wait cursor set at the start of jbInit stays on, until
    // EnableAll runs.
    jMenuStatusButton.setEnabled(false);
    jMenuFirewallButton.setEnabled(false);
    jMenuSupportButton.setEnabled(false);
    jMenuAdvancedButton.setEnabled(false);

    // Binding all "items" to their corresponding object before
    getContentPane().add(UsrBanner, null);
    // With absolute positioning, components added earlier sit earlier in the z-order and are
    // painted on top wherever bounds overlap.
    getContentPane().add(jPanelRight, null);
    getContentPane().add(jCopyright, null);

    jPanelRight.add(jStatusField, null);
    jPanelRight.add(ProductPicture, null);
    jPanelRight.add(ProductName, null);
    jPanelRight.add(ProductVersion, null);

    jPanelRight.add(CurrentStateText, null);
    jPanelRight.add(CurrentStateValue, null);
    jPanelRight.add(SpeedUpText, null);
    jPanelRight.add(SpeedUpValue, null);
    jPanelRight.add(SpeedDwnText, null);
    jPanelRight.add(SpeedDwnValue, null);

    jPanelRight.add(VirtualCircuitText, null);
    jPanelRight.add(VirtualCircuitValue, null);
    jPanelRight.add(EncapsulationText, null);
    jPanelRight.add(EncapsulationValue, null);
    jPanelRight.add(ProtocolText, null);
    jPanelRight.add(ProtocolValue, null);

    jPanelRight.add(jRefreshButton, null);
    jPanelRight.add(jInfoTextPane1, null);

    // Optional buttons join the panel only when the skin enables them; the order of adding differs
    // from the x order, which is harmless because no two menu slots overlap.
    jMenuPanel.add(jMenuStatusButton, null);
    if( SkinInfo.GetSupportMenuOption() == 1 )
       jMenuPanel.add(jMenuSupportButton, null);
    jMenuPanel.add(jMenuExitButton, null);
    jMenuPanel.add(jADSLConfigButton, null);
    if( SkinInfo.GetFirewallMenuOption() == 1 )
       jMenuPanel.add(jMenuFirewallButton, null);
    jMenuPanel.add(jMenuAdvancedButton, null);
    this.getContentPane().add(jMenuPanel, null);

    // add a window listener
    this.addWindowListener(new Status_this_WindowAdapter(this));

    // bold menu fonts unless the OS version is 1
    if( MyToolkit.fetchOSVersion() != 1 )
    {
        // Menu fonts become bold unless MyToolkit.fetchOSVersion returns 1, in which case the
        // buttons keep their default font.
        jADSLConfigButton.setFont(new java.awt.Font("SansSerif", 1, MyToolkit.getFontSz()));
        jMenuStatusButton.setFont(new java.awt.Font("SansSerif", 1, MyToolkit.getFontSz()));
        jMenuFirewallButton.setFont(new java.awt.Font("SansSerif", 1, MyToolkit.getFontSz()));
        jMenuSupportButton.setFont(new java.awt.Font("SansSerif", 1, MyToolkit.getFontSz()));
        jMenuAdvancedButton.setFont(new java.awt.Font("SansSerif", 1, MyToolkit.getFontSz()));
        jMenuExitButton.setFont(new java.awt.Font("SansSerif", 1, MyToolkit.getFontSz()));
    }

}

  /**
   * MENU codes sent from this frame: 1 ADSL configuration, 2 status and refresh, 3 firewall, 4
   * support, 5 advanced, 6 exit. Each button's key handler sends the same code on Enter.
   */
  void jADSLConfigButton_actionPerformed(ActionEvent e) 
  {
    // Send a message to the MailBox
    SendMessageToMailBox(CMailBox.MENU, "1");     
  }

  /**
   * Only Enter triggers a message; every other key is ignored.
   */
  void jADSLConfigButton_keyPressed(KeyEvent e) 
  {
    if( e.getKeyCode() == KeyEvent.VK_ENTER )
    {
       // Send a message to the MailBox
       SendMessageToMailBox(CMailBox.MENU, "1");
    }
  }

  void jMenuStatusButton_actionPerformed(ActionEvent e) 
  {
    // Send a message to the MailBox
    SendMessageToMailBox(CMailBox.MENU, "2");  
    // Of all the menu buttons, only status also marks itself selected after sending.
    jMenuStatusButton.setSelected(true);   
  }

  void jMenuStatusButton_keyPressed(KeyEvent e) 
  {
    if( e.getKeyCode() == KeyEvent.VK_ENTER )
    {
       // Send a message to the MailBox
       SendMessageToMailBox(CMailBox.MENU, "2");
       jMenuStatusButton.setSelected(true);  
    }
  }

  void jMenuFirewallButton_actionPerformed(ActionEvent e) 
  {
    // Send a message to the MailBox
    SendMessageToMailBox(CMailBox.MENU, "3");     
  }

  void jMenuFirewallButton_keyPressed(KeyEvent e) 
  {
    if( e.getKeyCode() == KeyEvent.VK_ENTER )
    {
       // Send a message to the MailBox
       SendMessageToMailBox(CMailBox.MENU, "3");
    }
  }

  void jMenuSupportButton_actionPerformed(ActionEvent e) 
  {
    // Send a message to the MailBox
    SendMessageToMailBox(CMailBox.MENU, "4");     
  }

  void jMenuSupportButton_keyPressed(KeyEvent e) 
  {
    if( e.getKeyCode() == KeyEvent.VK_ENTER )
    {
       // Send a message to the MailBox
       SendMessageToMailBox(CMailBox.MENU, "4");
    }
  }

  void jMenuAdvancedButton_actionPerformed(ActionEvent e) 
  {
    // Send a message to the MailBox
    SendMessageToMailBox(CMailBox.MENU, "5");     
  }

  void jMenuAdvancedButton_keyPressed(KeyEvent e) 
  {
    if( e.getKeyCode() == KeyEvent.VK_ENTER )
    {
       // Send a message to the MailBox
       SendMessageToMailBox(CMailBox.MENU, "5");
    }
  }

  void jMenuExitButton_actionPerformed(ActionEvent e) 
  {
    // Send a message to the MailBox
    SendMessageToMailBox(CMailBox.MENU, "6"); 
  }

  void jMenuExitButton_keyPressed(KeyEvent e) 
  {
    if( e.getKeyCode() == KeyEvent.VK_ENTER )
    {
       // Send a message to the MailBox
       SendMessageToMailBox(CMailBox.MENU, "6");
    }
  }

  /**
   * Posts one message while holding the mailbox monitor. It loops until canSend says the receiver
   * m_nTo can take a message, then sends with m_nFrom as sender and calls notify to wake one
   * thread waiting on the mailbox.
   */
  void SendMessageToMailBox(int typeMessage, String message)
  {
    try
    {
      // get the lock
      synchronized(mailBox)
      {
        while( !mailBox.canSend(m_nTo) )
        {
          // wait releases the monitor for up to 250 ms so the receiving side can empty its slot;
          // it is legal only inside the synchronized block, otherwise IllegalMonitorStateException
          // is thrown.
          mailBox.wait(250);
        }

        mailBox.sendMessage(m_nTo, message, typeMessage, m_nFrom);
        // jump to the receiving object
        mailBox.notify();
      }
    }
    catch( InterruptedException e )
    {
      // An interrupt while waiting drops the message; only a line is printed and the caller is not
      // told.
      System.out.println("Interruption error occured:");
    }
  }

  /**
   * Gives a status text area the skin's panel colours, the standard plain font and fixed bounds.
   * It is made read-only and disabled, and its disabled text colour is set to the normal
   * foreground so the text is not greyed out.
   */
  void init_jTextArea(JTextArea jTextField, int x, int y, int w, int h) 
  {
    // skin
    CSkinInfo SkinInfo = new CSkinInfo(SureConnectFrame.m_bFirmwareSupport);

    // Define the text field properties
    jTextField.setBackground(SkinInfo.getMainPanelBackgroundColor());
    jTextField.setForeground(SkinInfo.getMainPanelForegroundColor());
    jTextField.setDisabledTextColor(SkinInfo.getMainPanelForegroundColor());
    jTextField.setFont(new java.awt.Font("SansSerif", Font.PLAIN,  MyToolkit.getFontSz()));
    jTextField.setEditable(false);
    jTextField.setEnabled(false);
    jTextField.setBounds(new Rectangle(x, y, w, h));
  }

  /**
   * Refresh button event
   * @param e ActionEvent Description of the Parameter
   *
   */
  void jRefreshButton_actionPerformed(ActionEvent e) 
  {
    // Send a message to the MailBox
    SendMessageToMailBox(CMailBox.MENU, "2");
  }

  /**
   * Key Pressed
   *
   */
  void jRefreshButton_keyPressed(KeyEvent e) 
  {
    if( e.getKeyCode() == KeyEvent.VK_ENTER )
    {
       // Send a message to the MailBox
       SendMessageToMailBox(CMailBox.MENU, "2");
    }
  }

  /**
   * Scans the CURRENTISP section of the given ini file for RateMaxvisible. A true value sets
   * offsetMaxSpeed to 20; any other value, or a missing key, section or file, leaves it at 0.
   */
  private void ReadCurrentSettings(String fileName)
  {
    try
    {
      CFileIni settings = new CFileIni(fileName);

      try
      {
        // read the current ISP section
        String sectionName = "CURRENTISP";
        CStringList elements = settings.readSection(sectionName);

        // A null section is treated as having no entries.
        if( elements != null )
        {
          // read all keys in order
          for(int i=0; i<elements.GetCount(); i++)
          {
            String curKey = elements.Get(i);
            // Keys are trimmed before both the lookup and the match, but the match itself is
            // case-sensitive.
            curKey = curKey.trim();
            // read
            String keyValue = settings.readString(sectionName, curKey);

            // the max rate line is visible: move the following lines down
            if( curKey.compareTo("RateMaxvisible") == 0 )
            {
                // Boolean.valueOf returns the shared Boolean.TRUE instance for "true" in any
                // letter case, so the reference comparison holds, e.g. " TRUE " trims to TRUE and
                // sets the offset.
                if( (Boolean.valueOf(keyValue.trim())) == Boolean.TRUE )
                {
                    // increase Y offset
                    offsetMaxSpeed=20;
                }
            }
          }
        }
      }
      catch( IOException e1 )
      {
        // error
        System.out.println("ISPSetting an IOerror occured: "+e1.getMessage());
      }
    }
    catch( FileNotFoundException e )
    {
      // A missing file only logs a message, and the default offset of 0 is kept.
      System.out.println("ISPSetting a Fileerror occured: "+e.getMessage());
      System.out.println("ISPSetting recovered using default settings");
    }
  }

}
