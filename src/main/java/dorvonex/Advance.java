/*
 * Builds and runs the advanced-settings window: a fixed-layout frame with a menu strip, a firmware
 * upgrade section, and buttons that open password and restore dialogs. Every request leaves
 * through the shared mailbox: a sender locks it, polls every 250 ms until canSend reports the
 * destination free, sends a command code with text, then notifies. An upgrade checks the chosen
 * file, swaps the file field for a progress display, disables the controls and sends FTPFLASH.
 * While it runs, setProgressValue takes byte counts, and do_EndJob ends the job. The small adapter
 * classes forward key and window events to package-private handlers here.
 */
package dorvonex;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import dorvonex.Library.CIspInfo;
import dorvonex.Library.CMailBox;
import dorvonex.Library.CSkinInfo;
import dorvonex.Library.CStringList;
import dorvonex.Library.FileUtils;
import dorvonex.Library.HyperLink;
import dorvonex.Library.MyButton;
import dorvonex.Library.MyToolkit;
import dorvonex.Library.SureConnectFrame;

/**
 * Fields such as mailBox, m_nTo, m_nFrom, Messages, currentLocale, UsrBanner and m_FullVersion are
 * used here without being declared, so they come from SureConnectFrame.
 */
public class Advance extends SureConnectFrame {
	private Border raisedbevel, loweredbevel, compound;
	private JLabel jCopyright = new JLabel();
		
	private JPanel jPanelRight = new JPanel();
	private String LocalizedString;
	private CIspInfo ispInfo;
	private CStringList listCountry;
	
	private JPanel jMenuPanel = new JPanel();
	private JButton jADSLConfigButton = new JButton();
	private JButton jMenuStatusButton = new JButton();
	private JButton jMenuFirewallButton = new JButton();
	private JButton jMenuSupportButton = new JButton();
	private JButton jMenuAdvancedButton = new JButton();
	private JButton jMenuExitButton = new JButton();
	
	private JLabel AdvancedTitleMsg = new JLabel();
	private JTextArea RouterCodeUpgradeMsg = new JTextArea();	
	private JTextArea NewBinaryFileMsg = new JTextArea();	
	private JTextArea PasswordChangeMsg = new JTextArea();	
	private JTextArea RestoreMsg = new JTextArea();
	public MyButton	UpgradeButton;
	private MyButton BrowseButton;
	private MyButton PasswordButton;
	private MyButton RestoreButton;
	private JTextPane jInstructionPane = new InstructionPane();
	private TitledBorder titledInstruction;
	
	/**
	 * strPass and strLog are copied into the password dialog each time it opens; strIp is set
	 * through Set_Ip.
	 */
	private String strPass = null;
	private String strLog = null;
	private String strIp = null;

	private HyperLink jUrlGuinness = new HyperLink();

	/**
	 * When true, jbInit sends a KIND command, and do_EndJob restores the cursor and controls
	 * itself and shows the OK text. When false, a successful reflash sends a RESTORE message
	 * instead.
	 */
	private boolean m_bSendKind = false;

	
/**
 * Public because WindowFocusAdapter moves focus to it; it shares its screen area with the progress
 * widgets, see ProgressVisible.
 */
public JTextField		BinaryFileField = new JTextField();
	private JProgressBar	jProgressBar1 = new JProgressBar();
	private JLabel			jLabel1 = new JLabel();
	private JPanel			jPanel1 = new JPanel();
	private  TitledBorder	titledBorder1;
	
	/**
	 * Localized prefix of the progress label, followed by a time estimate or ??:??.
	 */
	private String			reflashBaseText;
	/**
	 * Start of the current reflash in epoch milliseconds; reset whenever a progress value of 0
	 * arrives.
	 */
	private long			reflashTimer;
	/**
	 * File length in bytes from FileUtils.getLen; the percent and remaining-time figures are
	 * measured against it.
	 */
	private int				reflashFileSize;

	public	AdvSetPassword	m_PasswordPanel;
	public	AdvRestore		m_RestorePanel;

	/**
	 * Icon file name kept by Set_ImagesIconFile and passed to the password and restore dialogs
	 * when they are created; stays null if never set.
	 */
	private String			CustomizedIcon = null;
	public	String			m_fName = "";
	public 	boolean			m_bRestoreForUpgrade = false;
	public	boolean			m_bForceUpgrade = false;
	
	/**
	 * Counts calls that arrive before 30000 bytes have been sent; drives the placeholder bar value
	 * and goes back to 0 once real figures start.
	 */
	private int	fakeProgress = 0;

	// We save the byte to report the progress
	private int saveByteTransfered = 0;

	/**
	 * Turns the number of bytes sent so far into a label text and a bar percentage. Above 30000
	 * bytes the average rate gives the remaining time: for a 1,000,000-byte file at 100,000 bytes
	 * after 10 s, the rate is 10,000 B/s and 900,000 / 10,000 = 90 s, shown as 1:30, with a bar
	 * value of 10. Below that, each call adds 1 to fakeProgress and the bar shows fakeProgress /
	 * 5, capped at 10.
	 */
	protected void setProgressValue( int value ) 
	{
		// Negative counts are dropped first, so neither the saved count nor the display changes.
		if( value	< 0 ) 
			return;
		
		// The raw byte count is saved before value is turned into a percent, because do_EndJob
		// compares it with reflashFileSize.
		saveByteTransfered = value;
		
		long ctimer = System.currentTimeMillis();
		// Only read in the branch for counts above 30000, which a call with 0 never takes.
		int elapsedTime = (int) (ctimer - reflashTimer) / 1000;
		if( value	== 0 )
			reflashTimer = ctimer;
		// Clamped to 1 so the rate below never divides by zero during the first second.
		if( elapsedTime	<=	0 )
			elapsedTime = 1;
		int avgByteSecond =	0;
		
		if( value	> 30000  )
		{
			fakeProgress = 0;
			avgByteSecond =	value /	elapsedTime;
			// Remaining bytes divided by the average rate gives the seconds left.
			int	estimatedTime =	(reflashFileSize - value	)	/	avgByteSecond;
			int	estimatedMinute	=	estimatedTime	/	60;
			// The remainder after dividing by 60 is padded to two digits, so 65 s shows as 1:05.
			int	estimatedHour =	estimatedTime	%	60;
			String sestimatedHour =	new	String(	String.valueOf( estimatedHour	) );
			if(	sestimatedHour.length()	== 1 )
			{
				sestimatedHour = "0" + sestimatedHour;
			}
			jLabel1.setText( reflashBaseText	+	" " + estimatedMinute +	":" + sestimatedHour );
			// Worked out in double so value / reflashFileSize does not truncate to 0 before
			// scaling; from here on value holds a percent, not bytes.
			int perCent	= (int) (((double) value	/ (double) reflashFileSize)	 *	100.0);
			value =	perCent;
		}
		else
		{
			// The user is waiting to get the process running,
			// so just "fake-show" something
			
			fakeProgress++;
			jLabel1.setText( reflashBaseText	+	" " + "??:??" );
			
			// One bar step per five calls: 23 calls show 4, and from 50 calls on the bar stays at
			// 10.
			value =	(fakeProgress / 5);
			if(	value	> 10 )
				value =	10;
		}
		// The bar only moves forward. After the switch from the placeholder (up to 10) to a real
		// percent, a lower percent leaves the bar where it is until it catches up.
		if( value	> jProgressBar1.getValue() )
			jProgressBar1.setValue(value);
	}
	
	/**
	 * The progress bar, its label and the framing panel sit over the same area as BinaryFileField,
	 * so the field is hidden whenever they show, and the other way round.
	 */
	private void ProgressVisible( boolean viz )
	{
		jProgressBar1.setVisible( viz	);
		jLabel1.setVisible( viz	);
		jPanel1.setVisible( viz	);
		BinaryFileField.setVisible( !viz );
	}
	
	/**
	 * Registers with the mailbox first so m_nFrom holds this window's own address before jbInit
	 * may send KIND; m_nTo is where every message from here goes. Any exception in jbInit is only
	 * printed, and construction still completes.
	 */
	public Advance(CMailBox mailBox, int to, Locale CurrentLocale, boolean bSendKind)
	{
		m_nTo     = to; //Mail box
		this.mailBox = mailBox; 
		m_bSendKind = bSendKind;

		m_nFrom = mailBox.addClient(this);				
		currentLocale = CurrentLocale;
		ispInfo = new CIspInfo();
		listCountry = ispInfo.getCountryList();
		
		try	{
			jbInit();
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the frame icon from imagesFolderPath plus the file name and keeps the name. Only
	 * dialogs created after this call get the same icon.
	 */
	public void	Set_ImagesIconFile(String ImagesIconFile) {
		this.setIconImage(new ImageIcon(imagesFolderPath +
				ImagesIconFile).getImage());	
		CustomizedIcon = ImagesIconFile;
	}
	
	/**
	 * Takes a resource key, not display text, and resets the plain style first so text shown after
	 * an error is not bold or in the error color.
	 */
	public void Set_Instruction_Content(String Strtitle) {
		ResetInstructionBoxFontStyle();
		jInstructionPane.setText(Messages.getString(Strtitle));
	}
		
	public void Set_UserName(String str) {
		strLog = str;
	}
	
	public void Set_Password(String pass) {
		strPass = pass;
	}
	
	public String Get_UserName() {
		return strLog;
	}
	
	public String Get_Password() {
		return strPass;
	}
		
	/**
	 * Switches the menu entries, browse, password and restore buttons and the file field on or off
	 * together. UpgradeButton is turned off in both cases; it comes back only when a file is
	 * chosen or typed, or when a reflash fails.
	 */
	public void ShowButton(boolean bShow) {
		UpgradeButton.setEnabled(false);
		BrowseButton.setEnabled(bShow);
		PasswordButton.setEnabled(bShow);
		jADSLConfigButton.setEnabled(bShow);	 
		jMenuStatusButton.setEnabled(bShow);	
		jMenuFirewallButton.setEnabled(bShow);	
		jMenuSupportButton.setEnabled(bShow);	
		jMenuAdvancedButton.setEnabled(bShow);	
		jMenuExitButton.setEnabled(bShow);	

		BinaryFileField.setEnabled(bShow);
		BinaryFileField.setEditable(bShow);
		RestoreButton.setEnabled(bShow);
	}
	
	
	/**
	 * Storing the address also enables every control except UpgradeButton.
	 */
	public void Set_Ip(String Ip)
	{
		this.strIp = Ip;		
		ShowButton(true);
	}
	
	public String Get_Ip()
	{
		return this.strIp;		
	}
	
	/**
	 * Reads the live field text rather than m_fName, which holds the path of the last upgrade
	 * started.
	 */
	public String Get_file()
	{
		return this.BinaryFileField.getText();
	}
	
	
	/**
	 * Called when the reflash ends. errValue below FAILED together with all bytes sent counts as
	 * success. Anything else shows the error text and re-enables Upgrade.
	 */
	public void	do_EndJob( int errValue	)
	{
		// Only with m_bSendKind does this window restore the cursor and controls itself; otherwise
		// they stay as reflashing left them, apart from what is re-enabled below.
		if( m_bSendKind	)
		{
			//Cursor back to normal
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			//Button visible
			ShowButton(true);
			jADSLConfigButton.requestFocus();
		}

		// Undoes the DO_NOTHING_ON_CLOSE set by reflashing, so a close request sends EXIT again.
		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		jMenuExitButton.setEnabled(true);
	
		long ctimer = System.currentTimeMillis();
		// Adding 500 ms before dividing rounds to the nearest second: 12,499 ms prints 12 s and
		// 12,500 ms prints 13 s.
		long elapsedTime	= (ctimer - reflashTimer + 500) / 1000;

		System.out.println( "Time to reflash : "	+	elapsedTime	+	" s" );
		
		CSkinInfo newStyle = new CSkinInfo(m_bFirmwareSupport);

		ProgressVisible( false );
		
		// saveByteTransfered is the last raw count given to setProgressValue, so a job whose final
		// report is short of the file length fails here even with a good code.
		if(	(errValue	< CMailBox.FAILED ) &&
			( reflashFileSize ==saveByteTransfered )
			)
		{
			// With the field cleared, UpgradeButton stays off until a new file is chosen or typed.
			BinaryFileField.setText("");
			if( !m_bSendKind )
			{
				String	msg	= "";
								
				// Sends RESTORE with empty text in the same lock-and-poll way as
				// SendMessageToMailBox, but without waiting on isWaitingCMD.
				try	{
					synchronized (mailBox)  {
						while (!mailBox.canSend(m_nTo)) {	mailBox.wait(250); }
					mailBox.sendMessage(m_nTo, msg, CMailBox.RESTORE, m_nFrom );
					mailBox.notify(); 
					}
				} catch(InterruptedException e) {
					System.out.println("Interruption error occured:");
				}		
			}
			else
			{
				//Message say ok	
				jInstructionPane.setFont(new java.awt.Font("SansSerif", Font.BOLD, MyToolkit.getFontSz()));
				jInstructionPane.setForeground(newStyle.getInstructionPanelForeground());			
				jInstructionPane.setText(Messages.getString("AdvanceOKMsg") );
			}
		}
		else
		{
			// This bold error style stays until ResetInstructionBoxFontStyle runs, for example
			// after the next Browse choice or reflash.
			jInstructionPane.setFont(new java.awt.Font("SansSerif", Font.BOLD, MyToolkit.getFontSz()));
			jInstructionPane.setForeground(newStyle.getInstructionPanelForegroundERROR());			
			jInstructionPane.setText(Messages.getString("AdvanceERRMsg") );
			//Button visible
			UpgradeButton.setEnabled(true);
			
		}

	}

	
	
	/**
	 * Builds the whole window with absolute positions. Components are configured first and added
	 * to their containers near the end, and the progress widgets are hidden last so the file field
	 * shows at start.
	 */
	private void jbInit() throws Exception
	{

		// m_bWaitCmd is set only after this send returns; later SendMessageToMailBox calls also
		// wait while isWaitingCMD() reports true.
		if( m_bSendKind )
		{
			// Send the KIND command and wait for its answer
			SendMessageToMailBox(CMailBox.CMD,"KIND"); 		
			m_bWaitCmd = true;
		}

		CSkinInfo newStyle = new CSkinInfo(m_bFirmwareSupport);

		// Every getString, here and in the other methods, needs this bundle, so it must be loaded
		// before any text is set.
		Messages = ResourceBundle.getBundle("Messages", currentLocale); 
		raisedbevel = BorderFactory.createRaisedBevelBorder();
	    loweredbevel = BorderFactory.createLoweredBevelBorder();
	    compound = BorderFactory.createCompoundBorder(
	                               BorderFactory.createBevelBorder(BevelBorder.RAISED, 
	 			   new Color(255,255,255), new Color(255,255,218), 
				   new Color(99,99,74), new Color(142,142,107)),
	                               loweredbevel);
	    
	    titledBorder1 = new TitledBorder("");
	    
	    this.setSize(new Dimension(750, 570));
		// With a null layout every component needs explicit bounds; one without setBounds has zero
		// size and does not show.
		getContentPane().setLayout(null);
		getContentPane().setBackground(newStyle.getBackgroundColor());
		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		setResizable(false);
	    this.setBackground(newStyle.getBackgroundColor());

		UsrBanner.setVerticalAlignment(SwingConstants.TOP);
		UsrBanner.setBackground(newStyle.getBackgroundColor());
		UsrBanner.setDoubleBuffered(true);
		UsrBanner.setBounds(new Rectangle(13, 23, 720, 111));
		jPanelRight.setBackground(newStyle.getMainPanelBackgroundColor());
		jPanelRight.setBounds(new Rectangle(13, 134, 720,389));
		jPanelRight.setLayout(null);	


		
		AdvancedTitleMsg.setText(Messages.getString("AdvancedMsg").toUpperCase());
		AdvancedTitleMsg.setBackground(newStyle.getMainPanelBackgroundColor());
		AdvancedTitleMsg.setForeground(newStyle.getMainTitleFrame());
		AdvancedTitleMsg.setFont(new java.awt.Font("SansSerif", Font.BOLD, 14));
		AdvancedTitleMsg.setBounds(new Rectangle(260, 5, 200, 20));
		AdvancedTitleMsg.setHorizontalAlignment(SwingConstants.CENTER);

		init_jTextArea(RouterCodeUpgradeMsg, 42,50,350,15);
		RouterCodeUpgradeMsg.setFont(new java.awt.Font("SansSerif", Font.BOLD, MyToolkit.getFontSz()));
		RouterCodeUpgradeMsg.setText(Messages.getString("RouterCodeUpgradeMsg"));

		init_jTextArea(NewBinaryFileMsg, 55,85,130,15);
		NewBinaryFileMsg.setFont(new java.awt.Font("SansSerif", Font.PLAIN, MyToolkit.getFontSz()));
		NewBinaryFileMsg.setText(Messages.getString("NewBinaryFileMsg"));

		BinaryFileField.setBounds(new Rectangle(240, 80, 195, 25));
		BinaryFileField.setNextFocusableComponent(BrowseButton);
		BinaryFileField.addKeyListener(
			new java.awt.event.KeyAdapter() {
				public void keyReleased(KeyEvent e) {
				BinaryFileField_keyReleased(e);}});		
		
		BrowseButton=new MyButton(new Rectangle(540, 80, 140, 25),false,
				Messages.getString("BrowseButtonMsg"),
				new java.awt.Font("SansSerif", Font.BOLD, MyToolkit.getFontSz()),
				newStyle.getButtonForegroundColor(),
				newStyle.getButtonBackgroundColorWhenEnabled(),
				newStyle.getButtonBackgroundColorWhenDisabled(),true);
 		BrowseButton.setNextFocusableComponent(UpgradeButton);
		BrowseButton.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				BrowseButton_keyPressed(e);}});
		// Each mnemonic is the first character of a localized string, so each accelerator entry
		// must be non-empty, or charAt(0) throws and jbInit stops there.
		BrowseButton.setMnemonic(Messages.getString("BrowseButtonAcceleratorMsg").charAt(0));
		BrowseButton.addActionListener(
				new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
				// The listener checks isEnabled again before acting, so a disabled button never
				// starts its handler.
				if (BrowseButton.isEnabled())
					BrowseButton_actionPerformed(); }});
		
		UpgradeButton=new MyButton(new Rectangle(540, 105, 140, 25),false,
					Messages.getString("UpgradeButtonMsg"),
					new java.awt.Font("SansSerif", Font.BOLD, MyToolkit.getFontSz()),
					newStyle.getButtonForegroundColor(),
					newStyle.getButtonBackgroundColorWhenEnabled(),
					newStyle.getButtonBackgroundColorWhenDisabled(),false);
		UpgradeButton.setNextFocusableComponent(PasswordButton);
		UpgradeButton.setMnemonic(Messages.getString("UpgradeButtonAcceleratorMsg").charAt(0));
		UpgradeButton.addActionListener(
				new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
				if (UpgradeButton.isEnabled())
					UpgradeButton_actionPerformed(e); }});
		UpgradeButton.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				UpgradeButton_keyPressed(e);}});

		init_jTextArea(PasswordChangeMsg, 42,167,370,15);	
		PasswordChangeMsg.setFont(new java.awt.Font("SansSerif", Font.BOLD, MyToolkit.getFontSz()));
		PasswordChangeMsg.setText(Messages.getString("PasswordChangeMsg"));
		PasswordChangeMsg.setVisible(true);

		PasswordButton=new MyButton(new Rectangle(540, 167, 140, 25),false,
					Messages.getString("PasswordButtonMsg"),
					new java.awt.Font("SansSerif", Font.BOLD, MyToolkit.getFontSz()),
					newStyle.getButtonForegroundColor(),
					newStyle.getButtonBackgroundColorWhenEnabled(),
					newStyle.getButtonBackgroundColorWhenDisabled(),true);
		PasswordButton.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				PasswordButton_keyPressed(e);}});
		PasswordButton.setMnemonic(Messages.getString("PasswordButtonAcceleratorMsg").charAt(0));
		PasswordButton.addActionListener(
				new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					PasswordButton_actionPerformed(); }});
		PasswordButton.setVisible(true);

		init_jTextArea(RestoreMsg, 42,235,370,15);	
		RestoreMsg.setFont(new java.awt.Font("SansSerif", Font.BOLD, MyToolkit.getFontSz()));
		RestoreMsg.setText(Messages.getString("AdvanceRestoreMsg"));

		RestoreButton=new MyButton(new Rectangle(538, 235, 140, 25),false,
				Messages.getString("AdvanceRestoreButtonMsg"),
				new java.awt.Font("SansSerif", Font.BOLD, MyToolkit.getFontSz()),
				newStyle.getButtonForegroundColor(),newStyle.getButtonBackgroundColorWhenEnabled(),newStyle.getButtonBackgroundColorWhenDisabled(),true);
 		RestoreButton.setNextFocusableComponent(jADSLConfigButton);
		RestoreButton.addKeyListener(new RestoreButtonKeyAdapter(this));
		RestoreButton.setMnemonic(Messages.getString("AdvanceRestoreButtonAcceleratorMsg").charAt(0));
		RestoreButton.addActionListener(new java.awt.event.ActionListener() 
		{
		public void actionPerformed(ActionEvent e) {
			if (RestoreButton.isEnabled())
				RestoreButton_actionPerformed(); }});
		
		jInstructionPane.setBounds(new Rectangle(40, 269, 638, 111));
		jInstructionPane.setFont(new java.awt.Font("SansSerif", Font.PLAIN, MyToolkit.getFontSz()));
		titledInstruction =new TitledBorder(new EtchedBorder(EtchedBorder.RAISED,
				new Color(255, 255, 255),new Color(204, 204, 153)),Messages.getString("InstructionTitle"));
		titledInstruction.setTitleColor(newStyle.getInstructionPanelForeground());		
		jInstructionPane.setBorder(titledInstruction);

		jInstructionPane.setDoubleBuffered(true);
		jInstructionPane.setEditable(false);
		jInstructionPane.setEnabled(false);
		jInstructionPane.setText(Messages.getString("AdvanceSettingInstructionContentMsg"));
		jInstructionPane.setDisabledTextColor(newStyle.getInstructionPanelForeground());
		jInstructionPane.setBackground(newStyle.getInstructionPanelBackground());
		jInstructionPane.setForeground(newStyle.getInstructionPanelForeground());
		
		// ***** MENU ****

				
		if ( (newStyle.GetFirewallMenuOption() ==1) && (newStyle.GetSupportMenuOption() ==1)  )		
			jMenuPanel.setBounds(new Rectangle(13, 3, 520, 20));
		else
		{
			// Both options on, checked above, gives 520 px. Neither gives 360 px (ADSL, Status,
			// Advanced, Exit), and exactly one gives 440 px for one extra 80 px entry.
			if ( (newStyle.GetFirewallMenuOption() !=1) && (newStyle.GetSupportMenuOption() !=1)  )		
				jMenuPanel.setBounds(new Rectangle(13, 3, 360, 20));
			else
				jMenuPanel.setBounds(new Rectangle(13, 3, 440, 20));
		}


		jMenuPanel.setLayout(null);

		jADSLConfigButton.setText(Messages.getString("ADSLConfigurationMsg"));
		jADSLConfigButton.setBorder(new LineBorder(newStyle.getMenuButtonBackground()));
		jADSLConfigButton.setBackground(newStyle.getMenuButtonBackground());
		jADSLConfigButton.setForeground(newStyle.getMenuButtonForeground());
		jADSLConfigButton.setHorizontalAlignment(SwingConstants.CENTER);
		// Entries run left to right: ADSL at 0 to 120, Status at 120 to 200, then Firewall,
		// Advanced, Support and Exit in 80 px slots that shift left when an optional entry is
		// absent.
		jADSLConfigButton.setBounds(new Rectangle(0, 0, 120, 20));
		jADSLConfigButton.setNextFocusableComponent(jMenuStatusButton);
		jADSLConfigButton.addKeyListener(new ADSLConfigButtonKeyAdapter(this));
		jADSLConfigButton.setMnemonic(Messages.getString("ADSLConfigurationAcceleratorMsg").charAt(0));
		jADSLConfigButton.addActionListener(new java.awt.event.ActionListener() 
		{
		public void actionPerformed(ActionEvent e) {
			if (jADSLConfigButton.isEnabled())
				jADSLConfigButton_actionPerformed(e); }});

		jMenuStatusButton.setText(Messages.getString("StatusMsg"));
		jMenuStatusButton.setBorder(new LineBorder(newStyle.getMenuButtonBackground()));
		jMenuStatusButton.setBackground(newStyle.getMenuButtonBackground());
		jMenuStatusButton.setForeground(newStyle.getMenuButtonForeground());
		jMenuStatusButton.setNextFocusableComponent(jMenuAdvancedButton);
		jMenuStatusButton.setHorizontalAlignment(SwingConstants.CENTER);
		jMenuStatusButton.setBounds(new Rectangle(120, 0, 80, 20));
		jMenuStatusButton.setMnemonic(Messages.getString("StatusAcceleratorMsg").charAt(0));
		jMenuStatusButton.addActionListener(new java.awt.event.ActionListener() 
		{
		public void actionPerformed(ActionEvent e) {
			if (jMenuStatusButton.isEnabled())
				jMenuStatusButton_actionPerformed(e); }});
		jMenuStatusButton.addKeyListener(new MenuStatusButtonKeyAdapter(this));

		// With the firewall option off, the button is left unset and never added to jMenuPanel.
		if (newStyle.GetFirewallMenuOption() ==1 )
		{
			jMenuFirewallButton.setText(Messages.getString("FirewallMsg"));
			jMenuFirewallButton.setBorder(new LineBorder(newStyle.getMenuButtonBackground()));
			jMenuFirewallButton.setBackground(newStyle.getMenuButtonBackground());
			jMenuFirewallButton.setForeground(newStyle.getMenuButtonForeground());
			jMenuFirewallButton.setNextFocusableComponent(jMenuAdvancedButton);
			jMenuFirewallButton.setHorizontalAlignment(SwingConstants.CENTER);
			jMenuFirewallButton.setBounds(new Rectangle(200, 0, 80, 20));
			jMenuFirewallButton.addKeyListener(new MenuFirewallButtonKeyAdapter(this));
			jMenuFirewallButton.setMnemonic(Messages.getString("FirewallAcceleratorMsg").charAt(0));
			jMenuFirewallButton.addActionListener(new java.awt.event.ActionListener() 
			{
			public void actionPerformed(ActionEvent e) {
				if (jMenuFirewallButton.isEnabled())
					jMenuFirewallButton_actionPerformed(e); }});
		}
		
		// Drawn with the selection colors and border, unlike the other entries.
		jMenuAdvancedButton.setText(Messages.getString("AdvancedMsg"));
		jMenuAdvancedButton.setBorder(new LineBorder(newStyle.getMenuButtonBorderBackground()));
		jMenuAdvancedButton.setBackground(newStyle.getMenuButtonSelectionBackground());
		jMenuAdvancedButton.setForeground(newStyle.getMenuButtonSelectionForeground());
		
		jMenuAdvancedButton.setNextFocusableComponent(jMenuExitButton);
		jMenuAdvancedButton.setHorizontalAlignment(SwingConstants.CENTER);
		if (newStyle.GetFirewallMenuOption() ==1 )
			jMenuAdvancedButton.setBounds(new Rectangle(280, 0, 80, 20));
		else
			jMenuAdvancedButton.setBounds(new Rectangle(200, 0, 80, 20));
		jMenuAdvancedButton.addKeyListener(new MenuAdvancedButtonKeyAdapter(this));
		jMenuAdvancedButton.setMnemonic(Messages.getString("AdvancedAcceleratorMsg").charAt(0));
		jMenuAdvancedButton.addActionListener(new java.awt.event.ActionListener() 
		{
		public void actionPerformed(ActionEvent e) {
			if (jMenuAdvancedButton.isEnabled())
				jMenuAdvancedButton_actionPerformed(e); }});
				
		if (newStyle.GetSupportMenuOption() ==1 )
		{
			jMenuSupportButton.setText(Messages.getString("SupportMsg"));
			jMenuSupportButton.setBorder(new LineBorder(newStyle.getMenuButtonBackground()));
			jMenuSupportButton.setBackground(newStyle.getMenuButtonBackground());
			jMenuSupportButton.setForeground(newStyle.getMenuButtonForeground());
			// With support on, the focus chain becomes Advanced, Support, Exit instead of
			// Advanced, Exit.
			jMenuAdvancedButton.setNextFocusableComponent(jMenuSupportButton);
			jMenuSupportButton.setNextFocusableComponent(jMenuExitButton);
			jMenuSupportButton.setHorizontalAlignment(SwingConstants.CENTER);
			if (newStyle.GetFirewallMenuOption() ==1 )
				jMenuSupportButton.setBounds(new Rectangle(360, 0, 80, 20));
			else
				jMenuSupportButton.setBounds(new Rectangle(280, 0, 80, 20));
			jMenuSupportButton.addKeyListener(new MenuSupportButtonKeyAdapter(this));
			jMenuSupportButton.setMnemonic(Messages.getString("SupportAcceleratorMsg").charAt(0));
			jMenuSupportButton.addActionListener(new java.awt.event.ActionListener() 
			{
			public void actionPerformed(ActionEvent e) {
				if (jMenuSupportButton.isEnabled())
					jMenuSupportButton_actionPerformed(e); }});
		}
					
		jMenuExitButton.setText(Messages.getString("ExitMsg"));
		jMenuExitButton.setBorder(new LineBorder(newStyle.getMenuButtonBackground()));
		jMenuExitButton.setBackground(newStyle.getMenuButtonBackground());
		jMenuExitButton.setForeground(newStyle.getMenuButtonForeground());
		jMenuExitButton.setNextFocusableComponent(BinaryFileField);
		jMenuExitButton.setHorizontalAlignment(SwingConstants.CENTER);
		
		// Exit takes the next free slot: 440 with both options on, 280 when both are 0, 360
		// otherwise.
		if ( (newStyle.GetFirewallMenuOption() ==1) && (newStyle.GetSupportMenuOption() ==1)  )		
			jMenuExitButton.setBounds(new Rectangle(440, 0, 80, 20));
		else if ( (newStyle.GetFirewallMenuOption() ==0) && (newStyle.GetSupportMenuOption() ==0)  )
			jMenuExitButton.setBounds(new Rectangle(280, 0, 80, 20));
		else
			jMenuExitButton.setBounds(new Rectangle(360, 0, 80, 20));

		jMenuExitButton.addKeyListener(new MenuExitButtonKeyAdapter(this));
		jMenuExitButton.setMnemonic(Messages.getString("ExitAcceleratorMsg").charAt(0));
		jMenuExitButton.addActionListener(new java.awt.event.ActionListener() 
		{
		public void actionPerformed(ActionEvent e) {
			if (jMenuExitButton.isEnabled())
				jMenuExitButton_actionPerformed(e); }});

		jCopyright.setText("Copyright © 2003 Example Networks"); 
	    jCopyright.setBackground(newStyle.getBackgroundColor());
	    jCopyright.setForeground(newStyle.getCopyrightForeGround());
		jCopyright.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 10));
		jCopyright.setDoubleBuffered(true);
	    jCopyright.setBounds(new Rectangle(13, 520, 200, 20));
	    
	    jProgressBar1.setBackground(newStyle.getreflashProgressBarBackground());
	    jProgressBar1.setForeground(newStyle.getreflashProgressBarProgressForeBackground());
	    jProgressBar1.setBorder(compound);
	    jProgressBar1.setValue(0);
	    jProgressBar1.setStringPainted(true);
	    jProgressBar1.setBounds(new Rectangle(239, 80, 196, 25));

	    jLabel1.setBackground(newStyle.getreflashPanelBackground());
	    jLabel1.setForeground(newStyle.getreflashPanelForeground());
	    jLabel1.setBorder(compound);
	    jLabel1.setOpaque(true);
	    jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
	    jLabel1.setHorizontalTextPosition(SwingConstants.LEADING);
	    jLabel1.setBounds(new Rectangle(239, 110, 196, 25));

	    jPanel1.setBackground(newStyle.getreflashPanelBackground());
	    jPanel1.setBorder(compound);
	    reflashBaseText = Messages.getString("AdvanceReflashProgressMessage");
	    System.out.println( "reflashBaseText = [" + reflashBaseText +"]" );
	    jPanel1.setBounds(new Rectangle(234, 75, 206, 65));

	    this.getContentPane().add(UsrBanner, null);
	    this.getContentPane().add(jPanelRight, null);
	    this.getContentPane().add(jCopyright, null);

	    jPanelRight.add(AdvancedTitleMsg, null);
	    jPanelRight.add(RouterCodeUpgradeMsg, null);
	    jPanelRight.add(NewBinaryFileMsg, null);
	    jPanelRight.add(PasswordChangeMsg, null);
		jPanelRight.add(RestoreMsg, null);

	    jPanelRight.add(jInstructionPane, null);
	    jPanelRight.add(BinaryFileField, null);
	    jMenuPanel.add(jMenuAdvancedButton, null);
		jMenuPanel.add(jMenuStatusButton, null);
		if (newStyle.GetSupportMenuOption() ==1 )
			jMenuPanel.add(jMenuSupportButton, null);
		jMenuPanel.add(jMenuExitButton, null);
		jMenuPanel.add(jADSLConfigButton, null);
		if (newStyle.GetFirewallMenuOption() ==1 )			
			jMenuPanel.add(jMenuFirewallButton, null);
		this.getContentPane().add(jMenuPanel, null);
		this.getContentPane().add(jMenuPanel, null);
		jPanelRight.add(BrowseButton, null);
		jPanelRight.add(UpgradeButton, null);
		jPanelRight.add(PasswordButton, null);
		jPanelRight.add(RestoreButton, null);

		jPanelRight.add(jProgressBar1, null);
		jPanelRight.add(jLabel1, null);
		jPanelRight.add(jPanel1, null);

		// Hidden after adding so the window opens with the file field showing instead of the
		// progress display.
		ProgressVisible( false );

		addWindowListener(new WindowCloseAdapter(this)); 
		
		// Where fetchOSVersion does not return 1, the menu entries get the bold toolkit font;
		// otherwise they keep the look-and-feel default.
		if (  MyToolkit.fetchOSVersion() != 1 )
		{
			jADSLConfigButton.setFont(new java.awt.Font("SansSerif", 	Font.BOLD, MyToolkit.getFontSz()));	
			jMenuStatusButton.setFont(new java.awt.Font("SansSerif",	 Font.BOLD, MyToolkit.getFontSz()));	
			jMenuFirewallButton.setFont(new java.awt.Font("SansSerif", Font.BOLD, MyToolkit.getFontSz()));	
			jMenuSupportButton.setFont(new java.awt.Font("SansSerif",	 Font.BOLD, MyToolkit.getFontSz()));
			jMenuAdvancedButton.setFont(new java.awt.Font("SansSerif", Font.BOLD, MyToolkit.getFontSz()));	
			jMenuExitButton.setFont(new java.awt.Font("SansSerif",	 Font.BOLD, MyToolkit.getFontSz()));	
		}

		// Puts focus on BinaryFileField when the window opens or is activated.
		addWindowListener(new WindowFocusAdapter(this));

}

	/**
	 * Menu entries send a MENU message whose text names the entry: 1 ADSL, 2 Status, 3 Firewall, 4
	 * Support, 6 Exit; each key handler sends the same on Enter.
	 */
	void jADSLConfigButton_actionPerformed(ActionEvent e) {
		SendMessageToMailBox(CMailBox.MENU,"1");
	}
	
	void jADSLConfigButton_keyPressed(KeyEvent e)
	{
		if (e.getKeyCode() == KeyEvent.VK_ENTER) 
			SendMessageToMailBox(CMailBox.MENU,"1");
	   
	}

	void jMenuStatusButton_actionPerformed(ActionEvent e) {
		SendMessageToMailBox(CMailBox.MENU,"2");
	}
	
	void jMenuStatusButton_keyPressed(KeyEvent e)
	{
		if (e.getKeyCode() == KeyEvent.VK_ENTER) 
			SendMessageToMailBox(CMailBox.MENU,"2");
	}

	void jMenuFirewallButton_actionPerformed(ActionEvent e) {
		SendMessageToMailBox(CMailBox.MENU,"3");
	}
	
	void jMenuFirewallButton_keyPressed(KeyEvent e)
	{
		if (e.getKeyCode() == KeyEvent.VK_ENTER) 
			SendMessageToMailBox(CMailBox.MENU,"3");
	}

	void jMenuSupportButton_actionPerformed(ActionEvent e) {
		SendMessageToMailBox(CMailBox.MENU,"4");
	}

	void jMenuSupportButton_keyPressed(KeyEvent e)
	{
		if (e.getKeyCode() == KeyEvent.VK_ENTER) 
			SendMessageToMailBox(CMailBox.MENU,"4");
	}

	/**
	 * Advanced sends nothing; it only marks its own button selected.
	 */
	void jMenuAdvancedButton_actionPerformed(ActionEvent e) 
	{
		jMenuAdvancedButton.setSelected(true);
	}
	
	void jMenuAdvancedButton_keyPressed(KeyEvent e)
	{
		if (e.getKeyCode() == KeyEvent.VK_ENTER) 
			jMenuAdvancedButton.setSelected(true);
	}
	
	void jMenuExitButton_actionPerformed(ActionEvent e) {
		SendMessageToMailBox(CMailBox.MENU,"6");
	}

	void jMenuExitButton_keyPressed(KeyEvent e)
	{
		if (e.getKeyCode() == KeyEvent.VK_ENTER) 
			SendMessageToMailBox(CMailBox.MENU,"6");
	}


	/**
	 * Holds the mailbox lock and waits in 250 ms slices, with wait releasing the lock each time,
	 * until m_nTo can take a message and no command answer is pending. It then sends and wakes one
	 * waiting thread. Event handlers call this, so the GUI stays blocked while it waits. On
	 * interrupt the message is dropped and only a line is printed.
	 */
	void SendMessageToMailBox(int Cmd, String strMsg)
	{
		
		try {
			synchronized (mailBox)  {
			 while (!mailBox.canSend(m_nTo) || isWaitingCMD() ) {	mailBox.wait(250); }
			 mailBox.sendMessage(m_nTo, strMsg, Cmd, m_nFrom );
			 mailBox.notify(); 
			  }
		} catch(InterruptedException e) {
			System.out.println("Interruption error occured:");
		}		

	}
	
	/**
	 * Turns a text area into a fixed label: read-only and disabled, with the disabled text color
	 * set to the normal foreground so it does not look greyed out. Callers may set another font
	 * afterwards.
	 */
	void init_jTextArea( JTextArea item, int x, int y, int wd, int  ht) 
	{
		CSkinInfo newStyle = new CSkinInfo(m_bFirmwareSupport);

		item.setBackground(newStyle.getMainPanelBackgroundColor()); 
		item.setForeground(newStyle.getMainPanelForegroundColor());
		item.setFont(new java.awt.Font("SansSerif", Font.BOLD, MyToolkit.getFontSz()));
		item.setDisabledTextColor(newStyle.getMainPanelForegroundColor());
		item.setEditable(false) ;
		item.setEnabled(false);
		item.setBounds(new Rectangle(x, y, wd, ht));
	}
	
	void UpgradeButton_actionPerformed(ActionEvent e)
	{
		reflashing();
	}
	
	void UpgradeButton_keyPressed(KeyEvent e)
	{
		if ((UpgradeButton.isEnabled()) && (e.getKeyCode() == KeyEvent.VK_ENTER) )
			reflashing();
	
	}

	/**
	 * Checks the path in BinaryFileField, switches the window into transfer mode and asks the
	 * receiver to flash it with an FTPFLASH message carrying the path. It returns right after
	 * sending; the rest arrives through setProgressValue and do_EndJob.
	 */
	void reflashing()
	{
		CSkinInfo newStyle = new CSkinInfo(m_bFirmwareSupport);
		// An empty field stops here with an error text and leaves the controls as they are.
		if (BinaryFileField.getText().length() <= 0 )
		{
			jInstructionPane.setFont(new java.awt.Font("SansSerif", Font.BOLD, MyToolkit.getFontSz()));
			jInstructionPane.setForeground(newStyle.getInstructionPanelForegroundERROR());			
			jInstructionPane.setText(Messages.getString("AdvanceSettingReflashingMsgErrNoFile") );
			return;
		}

		m_fName = BinaryFileField.getText();
	
		FileUtils	myReflashFile =	new	FileUtils( m_fName, m_FullVersion );
		 
		reflashFileSize = myReflashFile.getLen();
		
		// Rejected when the length is 0 or negative, when the file's annex A flag differs from
		// m_FullVersion's, or when FileUtils finds it invalid.
		if (	(reflashFileSize <=	0)||
				( myReflashFile.isAnnexeAFile() != m_FullVersion.IsAnnexA()	) || 
				( myReflashFile.isValidFile() !=	true	)	) 
		{
			jInstructionPane.setFont(new java.awt.Font("SansSerif", Font.BOLD, MyToolkit.getFontSz()));
			jInstructionPane.setForeground(newStyle.getInstructionPanelForegroundERROR());			
            
			// Only a length of exactly 0 reports a missing file; a negative length or a failed
			// annex or validity check shows the invalid-file text.
			if(	reflashFileSize == 0 )
				jInstructionPane.setText(Messages.getString("AdvanceSettingReflashingMsgErrFileNotExist") );
			else
				jInstructionPane.setText(Messages.getString("AdvanceSettingReflashingMsgInvalidFile") );
			return;

		}

		reflashTimer = System.currentTimeMillis();
		
		ProgressVisible( true );
		// Also resets saveByteTransfered and reflashTimer, so counts from an earlier run cannot
		// make do_EndJob report success.
		setProgressValue( 0 );
		// Needed because setProgressValue only raises the bar; a bar left at 100 by an earlier run
		// would not go back otherwise.
		jProgressBar1.setValue(0);

		// Makes this_windowClosing ignore close requests until do_EndJob puts EXIT_ON_CLOSE back.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        ResetInstructionBoxFontStyle();
		jInstructionPane
				.setText(Messages.getString("AdvanceSettingReflashingMsg"));
		//Cursor Stylo
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		
		//Button Off
		ShowButton(false);
     
		try	{
			synchronized (mailBox)  {
			while (!mailBox.canSend(m_nTo)) {	mailBox.wait(250); }
			// Uses the lock-and-poll loop without the isWaitingCMD check that SendMessageToMailBox
			// adds.
			mailBox.sendMessage(m_nTo, m_fName, CMailBox.FTPFLASH, m_nFrom );
			mailBox.notify(); 
			}
			} catch(InterruptedException e) {
				System.out.println("Interruption error occured:");
			}		
		

     }
	
	
	void BrowseButton_keyPressed(KeyEvent e)
	{
		if (BrowseButton.isEnabled() && (e.getKeyCode() == KeyEvent.VK_ENTER) )
			BrowseButton_actionPerformed();
	
	}

	
	/**
	 * Opens a modal chooser filtered to .bin files. Only an approved choice changes anything: it
	 * puts the absolute path in the field and enables UpgradeButton. Cancelling leaves the field
	 * and buttons as they were.
	 */
	void BrowseButton_actionPerformed() {
	
		//Create a file chooser
		final JFileChooser fc = new JFileChooser();

			
		//In response to a button click:
        CustomFileFilter	Filter = new CustomFileFilter();
        Filter.addExtension( "bin" );
        Filter.setDescription( "Example 9003 Flash Images"	);
        fc.setFileFilter( Filter );

		int returnVal = fc.showOpenDialog(Advance.this);
		
		if (returnVal == JFileChooser.APPROVE_OPTION)
		{
			System.out.println("You chose to open this file: " +
				fc.getSelectedFile().getName());
			UpgradeButton.setEnabled(true);
			ResetInstructionBoxFontStyle();
			jInstructionPane.setText(Messages.getString("AdvanceSettingInstructionReflashMsg") );
			BinaryFileField.setText(fc.getSelectedFile().getAbsolutePath());	

		}
	}


	void PasswordButton_keyPressed(KeyEvent e)
	{
		if (PasswordButton.isEnabled() && (e.getKeyCode() == KeyEvent.VK_ENTER) )
			PasswordButton_actionPerformed();
	
	}

	/**
	 * The password dialog is created on first use and reused afterwards; the current user name and
	 * password are copied in on every open, so values set after creation still reach it.
	 */
	void PasswordButton_actionPerformed() {

		if (m_PasswordPanel	== null	)
		{
			m_PasswordPanel	= new AdvSetPassword(this, mailBox,	m_nTo, m_nFrom,	currentLocale);
			m_PasswordPanel.Set_ImagesIconFile( CustomizedIcon );
		}

		if (m_PasswordPanel	!= null	)
		{
			//set datafreame
			m_PasswordPanel.Set_Password(strPass);			
			m_PasswordPanel.Set_UserName(strLog);
	
			m_PasswordPanel.show();
		}
		
	}

	/**
	 * Passes the result of a password change to the dialog; expects PasswordButton_actionPerformed
	 * to have created it.
	 */
	void confirmSetPassword(boolean bFind)
	{
		if ( bFind )
			m_PasswordPanel.confirmSuccess();
		else
			m_PasswordPanel.confirmFailure();
	}
	
	void RestoreButton_keyPressed(KeyEvent e)
	{
		if (RestoreButton.isEnabled() && (e.getKeyCode() == KeyEvent.VK_ENTER) )
			RestoreButton_actionPerformed();
	
	}
	
	
	
	/**
	 * Clears m_bRestoreForUpgrade, then creates the restore dialog on first use and reuses it
	 * afterwards.
	 */
	void RestoreButton_actionPerformed() 
	{
		m_bRestoreForUpgrade = false;

		if (m_RestorePanel	== null	)
		{
			m_RestorePanel = new AdvRestore(this, mailBox, m_nTo, m_nFrom, currentLocale);
			m_RestorePanel.Set_ImagesIconFile( CustomizedIcon );
		}

		if (m_RestorePanel	!= null	)
		{
			m_RestorePanel.show();
		}
			

	}
	
	/**
	 * Does nothing if the restore dialog was never opened.
	 */
	void confirmRestore(boolean bFind)
	{
		if (m_RestorePanel	!= null	)
		{
			if ( bFind )
				m_RestorePanel.confirmSuccess();
			else
				m_RestorePanel.confirmFailure();
		}
	}

	/**
	 * While BrowseButton is disabled, as during a reflash, typing leaves UpgradeButton alone;
	 * otherwise Upgrade is on exactly when the field holds text.
	 */
	void BinaryFileField_keyReleased(KeyEvent e)
	{
		if (!BrowseButton.isEnabled())
			return;

		System.out.println( "Got a KEY event" );

		if (BinaryFileField.getText().length() > 0)
		{
			UpgradeButton.setEnabled(true);
		}
		else
		{
			UpgradeButton.setEnabled(false);
		}
	
	}

	/**
	 * A close request sends EXIT unless reflashing has set DO_NOTHING_ON_CLOSE, in which case it
	 * is only logged. The cast needs the listener to sit on an Advance, as jbInit registers it.
	 */
	void this_windowClosing(WindowEvent e)
	{
		if (! (((Advance) e.getWindow()).getDefaultCloseOperation()
				== WindowConstants.DO_NOTHING_ON_CLOSE ))
		{
			try {
				synchronized (mailBox)  {
				while (!mailBox.canSend(m_nTo)) {	mailBox.wait(250); }
				mailBox.sendMessage(m_nTo, "exit", CMailBox.EXIT, m_nFrom );
				mailBox.notify(); 
				}
			 } catch(InterruptedException re) {
				System.out.println("Interruption error occured:");
			}


		}
		else
		{
			System.out.println("Windows listner doing nothing while FTP running .... ");

		}

	}
	
	/**
	 * Undoes the bold font and the error or success color that result and error messages apply.
	 */
	void ResetInstructionBoxFontStyle()
	{
		CSkinInfo newStyle = new CSkinInfo(m_bFirmwareSupport);
		jInstructionPane.setFont(new java.awt.Font("SansSerif", Font.PLAIN, MyToolkit.getFontSz()));
		jInstructionPane.setForeground(newStyle.getInstructionPanelForeground());				
	}
	
	
	}
