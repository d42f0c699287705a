/*
 * Builds the support screen: a fixed-size window with a top menu bar, a banner strip, a logo and
 * up to six clickable web links whose captions and targets come from the locale's Messages bundle.
 * The constructor registers the window with a shared CMailBox, then jbInit lays out every
 * component with absolute bounds and wires all listeners. Menu buttons and window closing never
 * switch screens here; they post a message to the mailbox recipient m_nTo through a wait-then-send
 * handshake, and that recipient decides what happens next. The menu layout shifts with the skin's
 * firewall and support options.
 */
package dorvonex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

import dorvonex.Library.CIspInfo;
import dorvonex.Library.CMailBox;
import dorvonex.Library.CSkinInfo;
import dorvonex.Library.CStringList;
import dorvonex.Library.HyperLink;
import dorvonex.Library.MyToolkit;
import dorvonex.Library.SureConnectFrame;

/**
 * Relies on fields inherited from SureConnectFrame (mailBox, m_nTo, m_nFrom, currentLocale,
 * Messages, UsrBanner, jCopyright, m_bFirmwareSupport) that the constructor and jbInit fill in.
 */
public class Support extends SureConnectFrame {
	private Border raisedbevel, loweredbevel, compound;
	
	/**
	 * Logo image; it stays blank until Set_SupportLogo is called, because jbInit only positions
	 * it.
	 */
	private JLabel SupportLogo = new JLabel();
	/**
	 * Link labels, one per urlNtitle/urlNvalue pair in the bundle; a link whose title is empty is
	 * still added to the panel but keeps zero-size bounds, so it never shows.
	 */
	private HyperLink jUrl1title = new HyperLink();
	private HyperLink jUrl2title = new HyperLink();
	private HyperLink jUrl3title = new HyperLink();
	private HyperLink jUrl4title = new HyperLink();
	private HyperLink jUrl5title = new HyperLink();
	private HyperLink jUrl6title = new HyperLink();
	
	/**
	 * Content area under the banner that holds the title, message, logo and links, all placed with
	 * absolute coordinates.
	 */
	private JPanel jPanelRight = new JPanel();

	/**
	 * Built in the constructor; listCountry is read from it once, before jbInit runs.
	 */
	private CIspInfo ispInfo;
	private CStringList listCountry;
	private String CountryFlagCurrent;
	
	// General Menu buttons
	private JPanel jMenuPanel = new JPanel();
	/**
	 * Menu buttons share one row in jMenuPanel; the order and x offsets set in jbInit must match,
	 * since the panel has no layout manager.
	 */
	private JButton jADSLConfigButton = new JButton(); 
	private JButton jMenuStatusButton = new JButton();
	private JButton jMenuFirewallButton = new JButton();
	private JButton jMenuSupportButton = new JButton();
	private JButton jMenuAdvancedButton = new JButton();
	private JButton jMenuExitButton = new JButton();
	private JLabel jSupportField = new JLabel();
	private JLabel jSupportFrameMsg = new JLabel();
	/**
	 * Created first in jbInit because every color, and the choice of which menu buttons exist, is
	 * read from it.
	 */
	private CSkinInfo skin;
	
	public Support(CMailBox mailBox, int m_nTo, Locale currentLocale)
	{
		// The destination id and mailbox must be stored before jbInit, since the listeners it
		// installs send to m_nTo through mailBox.
		this.m_nTo = m_nTo;
		this.mailBox = mailBox;
		// addClient returns this window's own id, passed as the sender in every sendMessage call.
		m_nFrom = this.mailBox.addClient( this );
		this.currentLocale = currentLocale;
		
		ispInfo = new CIspInfo();
		listCountry = ispInfo.getCountryList();
		
		// An exception in jbInit is only printed, so the frame can come up half built, for example
		// if a bundle key is missing or an accelerator string is empty.
		try {
			jbInit();
				
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the image from imagesFolderPath with stPicture appended as given, so stPicture must
	 * include any separator and extension the folder path lacks.
	 */
	public void Set_SupportLogo(String stPicture)
	{
		SupportLogo.setIcon(new ImageIcon( SureConnectFrame.imagesFolderPath + stPicture) );		
	}

	/**
	 * Builds the whole window; Messages must be loaded before any getString call, and skin before
	 * any color or menu-option lookup, so those two lines come first.
	 */
	private void jbInit() throws Exception {
		
		skin = new CSkinInfo(m_bFirmwareSupport);
		Messages = ResourceBundle.getBundle("Messages", currentLocale);
		raisedbevel = BorderFactory.createRaisedBevelBorder();
		loweredbevel = BorderFactory.createLoweredBevelBorder();
		compound = BorderFactory.createCompoundBorder(
	    			BorderFactory.createBevelBorder(BevelBorder.RAISED, Color.white, new Color(255, 255, 218), new Color(99,99,74), new Color(142, 142, 107)), loweredbevel);

		// Vertical layout, traced: menu bar at y 3 with height 20 ends at 23, banner at y 23 with
		// height 111 ends at 134, content panel starts at 134; all rows are 720 wide inside the
		// 750-wide window.
		setSize(new Dimension(750, 570));
		// With a null layout each component shows only after setBounds; one without bounds stays
		// at zero size.
		getContentPane().setLayout(null);
		getContentPane().setBackground(skin.getMainPanelBackgroundColor());
		// Closing the window ends the JVM, but JFrame notifies windowClosing listeners first, so
		// the exit message below is posted before shutdown.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setResizable(false);
		setBackground(skin.getMainPanelBackgroundColor());
		
		UsrBanner = new JLabel();
		UsrBanner.setVerticalAlignment(SwingConstants.TOP);
		UsrBanner.setDoubleBuffered(true);
		UsrBanner.setBounds(new Rectangle(13, 23, 720, 111));
		
		jPanelRight.setBackground(skin.getMainPanelBackgroundColor());
		jPanelRight.setBounds(new Rectangle(13, 134, 720, 389));
		jPanelRight.setLayout(null);
		
		jSupportField.setText(Messages.getString("SupportMsg").toUpperCase());
		jSupportField.setBackground(skin.getMainPanelBackgroundColor());
		jSupportField.setForeground(skin.getMainTitleFrame());
		jSupportField.setFont(new Font("SansSerif", Font.BOLD, 14));
		// x 260 centers the 200-wide title in the 720-wide panel: (720 - 200) / 2 = 260.
		jSupportField.setBounds(new Rectangle(260, 5, 200, 20));
		jSupportField.setHorizontalAlignment(SwingConstants.CENTER);
		
		jSupportFrameMsg.setText(Messages.getString("SupportFrameMsg") );
		jSupportFrameMsg.setForeground(skin.getMainPanelForegroundColor());
		jSupportFrameMsg.setFont(new Font("SansSerif", Font.PLAIN, MyToolkit.getFontSz()));
		jSupportFrameMsg.setBounds(new Rectangle(125, 350, 500, 20));
		jSupportFrameMsg.setHorizontalAlignment(SwingConstants.CENTER);

		SupportLogo.setVerticalAlignment(SwingConstants.TOP);
		SupportLogo.setDoubleBuffered(true);
		// x 211 centers the 298-wide logo: (720 - 298) / 2 = 211.
		SupportLogo.setBounds(new Rectangle(211, 48, 298, 56));

		// getString throws when a key is absent, so every urlNtitle key must exist even when
		// unused; an empty value is how a link is switched off. Links sit 30 pixels apart from y
		// 150 to 300, each 400 wide at x 160, centered since (720 - 400) / 2 = 160.
		if( Messages.getString("url1title").length() > 0 )
		{
			init_JLabel(jUrl1title, 160, 150, 400, 15);
			jUrl1title.setTextContent(Messages.getString("url1title"));
			jUrl1title.setTextAlignement(0, 0, 0, 4);
			jUrl1title.fetchOSVersion();
			jUrl1title.setURL(Messages.getString("url1value"));
		}
		if( Messages.getString("url2title").length() > 0 )
		{
			init_JLabel(jUrl2title, 160, 180, 400, 15);
			jUrl2title.setTextContent(Messages.getString("url2title"));
			jUrl2title.setTextAlignement(0, 0, 0, 4);
			jUrl2title.fetchOSVersion();
			jUrl2title.setURL(Messages.getString("url2value"));
		}
		if( Messages.getString("url3title").length() > 0 )
		{
			init_JLabel(jUrl3title, 160, 210, 400, 15);
			jUrl3title.setTextContent(Messages.getString("url3title"));
			jUrl3title.setTextAlignement(0, 0, 0, 4);
			jUrl3title.fetchOSVersion();
			jUrl3title.setURL(Messages.getString("url3value"));
		}
		if( Messages.getString("url4title").length() > 0 )
		{
			init_JLabel(jUrl4title, 160, 240, 400, 15);
			jUrl4title.setTextContent(Messages.getString("url4title"));
			jUrl4title.setTextAlignement(0, 0, 0, 4);
			jUrl4title.fetchOSVersion();
			jUrl4title.setURL(Messages.getString("url4value"));
		}
		if( Messages.getString("url5title").length() > 0 )
		{
			init_JLabel(jUrl5title, 160, 270, 400, 15);
			jUrl5title.setTextContent(Messages.getString("url5title"));
			jUrl5title.setTextAlignement(0, 0, 0, 4);
			jUrl5title.fetchOSVersion();
			jUrl5title.setURL(Messages.getString("url5value"));
			System.out.println(Messages.getString("url5value"));
		}
		if( Messages.getString("url6title").length() > 0 )
		{
			init_JLabel(jUrl6title, 160, 300, 400, 15);
			jUrl6title.setTextContent(Messages.getString("url6title"));
			jUrl6title.setTextAlignement(0, 0, 0, 4);
			jUrl6title.fetchOSVersion();
			jUrl6title.setURL(Messages.getString("url6value"));
			System.out.println(Messages.getString("url6value"));
		}
		// The panel width equals the sum of the button widths: 120 for the first button plus 80
		// for each later one, so five buttons with the firewall option give 520 and four without
		// it give 440.
		if( skin.GetFirewallMenuOption() == 1)
			jMenuPanel.setBounds(new Rectangle(13, 3, 520, 20));
		else
			jMenuPanel.setBounds(new Rectangle(13, 3, 440, 20));
		jMenuPanel.setLayout(null);

		jADSLConfigButton.setText(Messages.getString("ADSLConfigurationMsg"));
		jADSLConfigButton.setBorder(new LineBorder(skin.getMenuButtonBackground()));
		jADSLConfigButton.setBackground(skin.getMenuButtonBackground());
		jADSLConfigButton.setForeground(skin.getMenuButtonForeground());
		jADSLConfigButton.setHorizontalAlignment(SwingConstants.CENTER);
		jADSLConfigButton.setBounds(new Rectangle(0, 0, 120, 20));
		jADSLConfigButton.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				jADSLConfigButton_keyPressed(e);
			}
		});

		// charAt(0) throws on an empty accelerator string, which aborts the rest of jbInit; each
		// *AcceleratorMsg entry must have at least one character.
		jADSLConfigButton.setMnemonic(Messages.getString("ADSLConfigurationAcceleratorMsg").charAt(0));
		jADSLConfigButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jADSLConfigButton_actionPerformed(e);
			}
		});

		jMenuStatusButton.setText(Messages.getString("StatusMsg"));
		jMenuStatusButton.setBorder(new LineBorder(skin.getMenuButtonBackground()));
		jMenuStatusButton.setBackground(skin.getMenuButtonBackground());
		jMenuStatusButton.setForeground(skin.getMenuButtonForeground());
		jMenuStatusButton.setHorizontalAlignment(SwingConstants.CENTER);
		jMenuStatusButton.setBounds(new Rectangle(120, 0, 80, 20));
		jMenuStatusButton.setMnemonic(Messages.getString("StatusAcceleratorMsg").charAt(0));
		jMenuStatusButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jMenuStatusButton_actionPerformed(e);
			}
		});
		jMenuStatusButton.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				jMenuStatusButton_keyPressed(e);
			}
		});
		// The firewall button is configured only when the skin enables it, and it is added to the
		// panel under the same test further down.
		if (skin.GetFirewallMenuOption() == 1) {
			jMenuFirewallButton.setText(Messages.getString("FirewallMsg"));
			jMenuFirewallButton.setBorder(new LineBorder(skin.getMenuButtonBackground()));
			jMenuFirewallButton.setBackground(skin.getMenuButtonBackground());
			jMenuFirewallButton.setForeground(skin.getMenuButtonForeground());
			jMenuFirewallButton.setHorizontalAlignment(SwingConstants.CENTER);
			jMenuFirewallButton.setBounds(new Rectangle(200, 0, 80, 20));
			jMenuFirewallButton.addKeyListener(new java.awt.event.KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					jMenuFirewallButton_keyPressed(e);
				}
			});				
			jMenuFirewallButton.setMnemonic(Messages.getString("FirewallAcceleratorMsg").charAt(0));
			jMenuFirewallButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					jMenuFirewallButton_actionPerformed(e);
				}
			});
		}

		jMenuAdvancedButton.setText(Messages.getString("AdvancedMsg"));
		jMenuAdvancedButton.setBorder(new LineBorder(skin.getMenuButtonBackground()));
		jMenuAdvancedButton.setBackground(skin.getMenuButtonBackground());
		jMenuAdvancedButton.setForeground(skin.getMenuButtonForeground());
		jMenuAdvancedButton.setHorizontalAlignment(SwingConstants.CENTER);
		// Without the firewall button, Advanced moves left into its 200 slot so the row has no
		// gap.
		if( skin.GetFirewallMenuOption() == 1 )
		{
			jMenuAdvancedButton.setBounds(new Rectangle(280, 0, 80, 20));
		}
		else
		{
			jMenuAdvancedButton.setBounds(new Rectangle(200, 0, 80, 20));			
		}
		jMenuAdvancedButton.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				jMenuAdvancedButton_keyPressed(e);
			}
		});
		jMenuAdvancedButton.setMnemonic(Messages.getString("AdvancedAcceleratorMsg").charAt(0));
		jMenuAdvancedButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jMenuAdvancedButton_actionPerformed(e);
			}
		});
		jMenuSupportButton.setText(Messages.getString("SupportMsg"));
		// Uses the selection colors, not the normal menu colors, to mark Support as the current
		// screen.
		jMenuSupportButton.setBorder(new LineBorder(skin.getMenuButtonBorderBackground()));
		jMenuSupportButton.setBackground(skin.getMenuButtonSelectionBackground());
		jMenuSupportButton.setForeground(skin.getMenuButtonSelectionForeground());
		jMenuSupportButton.setHorizontalAlignment(SwingConstants.CENTER);

		if( skin.GetFirewallMenuOption() == 1 )
		{
			jMenuSupportButton.setBounds(new Rectangle(360, 0, 80, 20));
		}
		else
		{
			jMenuSupportButton.setBounds(new Rectangle(280, 0, 80, 20));			
		}
		jMenuSupportButton.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				jMenuSupportButton_keyPressed(e);
			}
		});
		jMenuSupportButton.setMnemonic(Messages.getString("SupportAcceleratorMsg").charAt(0));
		jMenuSupportButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jMenuSupportButton_actionPerformed(e);
			}
		});
		
		
		jMenuExitButton.setText(Messages.getString("ExitMsg"));
		jMenuExitButton.setBorder(new LineBorder(skin.getMenuButtonBackground()));
		jMenuExitButton.setBackground(skin.getMenuButtonBackground());
		jMenuExitButton.setForeground(skin.getMenuButtonForeground());
		jMenuExitButton.setHorizontalAlignment(SwingConstants.CENTER);
		// Exit takes the next free slot: both options on gives 440, both off gives 280, exactly
		// one on gives 360; for example, firewall on and support off puts Advanced at 280 and Exit
		// right after it at 360.
		if( skin.GetFirewallMenuOption() == 1 && skin.GetSupportMenuOption() == 1)
			jMenuExitButton.setBounds(new Rectangle(440, 0, 80, 20));
		else if( skin.GetFirewallMenuOption() == 0 && skin.GetSupportMenuOption() == 0)
			jMenuExitButton.setBounds(new Rectangle(280, 0, 80, 20));
		else
			jMenuExitButton.setBounds(new Rectangle(360, 0, 80, 20));
		
		jMenuExitButton.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				jMenuExitButton_keyPressed(e);
			}
		});
		jMenuExitButton.setMnemonic(Messages.getString("ExitAcceleratorMsg").charAt(0));
		jMenuExitButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jMenuExitButton_actionPerformed(e);
			}
		});
		
		jUrl1title.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				jUrl1title_mouseClicked(e);
			}
		});
		jUrl2title.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				jUrl2title_mouseClicked(e);
			}
		});
		jUrl3title.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				jUrl3title_mouseClicked(e);
			}
		});
		jUrl4title.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				jUrl4title_mouseClicked(e);
			}
		});
		jUrl5title.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				jUrl5title_mouseClicked(e);
			}
		});
		jUrl6title.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				jUrl6title_mouseClicked(e);
			}
		});
		
		// jCopyright comes from the superclass; it is placed at y 520 near the bottom of the
		// 570-high window.
		jCopyright.setText("Copyright \u00a9 2003 Example Networks");
		jCopyright.setBackground(skin.getBackgroundColor());
		jCopyright.setForeground(skin.getCopyrightForeGround());
		jCopyright.setFont(new Font("SansSerif", Font.PLAIN, 10));
		jCopyright.setDoubleBuffered(true);
		jCopyright.setBounds(new Rectangle(13, 520, 200, 20));
		
		getContentPane().add(UsrBanner, null);
		getContentPane().add(jPanelRight, null);
		getContentPane().add(jCopyright,  null);
		
		jPanelRight.add(jSupportField, null);
		jPanelRight.add(jSupportFrameMsg, null);
		
		jPanelRight.add(SupportLogo, null);
		jPanelRight.add(jUrl1title, null);
		jPanelRight.add(jUrl2title, null);
		jPanelRight.add(jUrl3title, null);
		jPanelRight.add(jUrl4title, null);
		jPanelRight.add(jUrl5title, null);
		jPanelRight.add(jUrl6title, null);
		
		// Buttons may be added in any order because each already has fixed bounds; Support and
		// Firewall are added only under their skin options.
		getContentPane().add(jMenuPanel, null);
		jMenuPanel.add(jMenuStatusButton, null);
		if( skin.GetSupportMenuOption() == 1 )
			jMenuPanel.add(jMenuSupportButton, null);
		jMenuPanel.add(jMenuExitButton, null);
		jMenuPanel.add(jADSLConfigButton, null);		
		if( skin.GetFirewallMenuOption() == 1 )
		{
			jMenuPanel.add(jMenuFirewallButton, null);
		}			
		jMenuPanel.add(jMenuAdvancedButton, null);		
		// On rajoute le listener
		this.addWindowListener(new WindowAdapter() {
			// Same handshake as SendMessageToMailBox, but with the EXIT type and the text "exit".
			public void windowClosing(WindowEvent e) {
				try {
					synchronized( mailBox )
					{
						while( !mailBox.canSend(m_nTo) )
						{
							mailBox.wait(250);
						}
						mailBox.sendMessage( m_nTo, "exit", CMailBox.EXIT, m_nFrom);
						mailBox.notify();
					}
				} catch (InterruptedException exc) {
					System.out.println("Interruption error occured:");
				}
			}
		});
		// Only when MyToolkit.fetchOSVersion() returns a value other than 1 are the menu fonts
		// replaced; otherwise the buttons keep their default font.
		if( MyToolkit.fetchOSVersion() != 1 )
		{
			jADSLConfigButton.setFont(new java.awt.Font("SansSerif", Font.BOLD, MyToolkit.getFontSz()));		
			jMenuStatusButton.setFont(new java.awt.Font("SansSerif", Font.BOLD, MyToolkit.getFontSz()));		
			jMenuFirewallButton.setFont(new java.awt.Font("SansSerif", Font.BOLD, MyToolkit.getFontSz()));		
			jMenuSupportButton.setFont(new java.awt.Font("SansSerif", Font.BOLD, MyToolkit.getFontSz()));		
			jMenuAdvancedButton.setFont(new java.awt.Font("SansSerif", Font.BOLD, MyToolkit.getFontSz()));		
			jMenuExitButton.setFont(new java.awt.Font("SansSerif", Font.BOLD, MyToolkit.getFontSz()));		
		}
	}
	
	/**
	 * The click and Enter handlers for each button send the same MENU code, so keyboard and mouse
	 * lead to the same result; codes here are "1", "2", "3", "5" and "6".
	 */
	void jADSLConfigButton_actionPerformed(ActionEvent e) {
		SendMessageToMailBox(CMailBox.MENU, "1");		
	}
	
	void jADSLConfigButton_keyPressed(KeyEvent e) {
		if( e.getKeyCode() == KeyEvent.VK_ENTER )	
			SendMessageToMailBox(CMailBox.MENU, "1");		
	}

	void jMenuStatusButton_actionPerformed(ActionEvent e) {
		SendMessageToMailBox(CMailBox.MENU, "2");		
	}

	void jMenuStatusButton_keyPressed(KeyEvent e) {
		if( e.getKeyCode() == KeyEvent.VK_ENTER )	
			SendMessageToMailBox(CMailBox.MENU, "2");		
	}

	void jMenuFirewallButton_actionPerformed(ActionEvent e) {
		SendMessageToMailBox(CMailBox.MENU, "3");		
	}

	void jMenuFirewallButton_keyPressed(KeyEvent e) {
		if( e.getKeyCode() == KeyEvent.VK_ENTER )	
			SendMessageToMailBox(CMailBox.MENU, "3");		
	}
	/**
	 * Support is the current screen, so its handlers only mark the button selected and send
	 * nothing.
	 */
	void jMenuSupportButton_actionPerformed(ActionEvent e) {
		jMenuSupportButton.setSelected(true);		
	}

	void jMenuSupportButton_keyPressed(KeyEvent e) {
		if( e.getKeyCode() == KeyEvent.VK_ENTER )	
			jMenuSupportButton.setSelected(true);		
	}

	void jMenuAdvancedButton_actionPerformed(ActionEvent e) {
		SendMessageToMailBox(CMailBox.MENU, "5");		
	}

	void jMenuAdvancedButton_keyPressed(KeyEvent e) {
		if( e.getKeyCode() == KeyEvent.VK_ENTER )	
			SendMessageToMailBox(CMailBox.MENU, "5");		
	}

	void jMenuExitButton_actionPerformed(ActionEvent e) {
		SendMessageToMailBox(CMailBox.MENU, "6");		
	}

	void jMenuExitButton_keyPressed(KeyEvent e) {
		if( e.getKeyCode() == KeyEvent.VK_ENTER )	
			SendMessageToMailBox(CMailBox.MENU, "6");		
	}
	
	/**
	 * Blocks the calling thread, usually the Swing event thread, until m_nTo can accept a message.
	 * wait(250) releases the mailbox monitor so other threads can drain it, and the timeout makes
	 * the loop recheck canSend every 250 ms even without a notify. If the wait is interrupted, the
	 * message is not sent; the loss is only printed.
	 */
	void SendMessageToMailBox(int messageType, String message)
	{
		try {
			synchronized (mailBox) {
				while (!mailBox.canSend(m_nTo)) {
					mailBox.wait(250);
				}
				mailBox.sendMessage(m_nTo, message, messageType, m_nFrom);
				// Wakes one thread waiting on the mailbox so the recipient can pick up the
				// message.
				mailBox.notify();
			}
		} catch (InterruptedException exc) {
			System.out.println("Interruption error occured:");
		}
	}

	/**
	 * Shared styling for the link labels: bold font sized by MyToolkit.getFontSz, the skin's link
	 * color and centered text within the given bounds.
	 */
	void init_JLabel(JLabel label, int x, int y, int width, int height)
	{
		label.setVerticalAlignment(SwingConstants.TOP);
		label.setFont(new java.awt.Font("SansSerif", Font.BOLD, MyToolkit.getFontSz()));
		label.setForeground(skin.getWebLinkForeground());
		label.setDoubleBuffered(true);
		label.setBounds(new Rectangle(x, y, width, height));
		label.setHorizontalAlignment(SwingConstants.CENTER);		
	}
	
	/**
	 * Each link handler delegates to the label's own connectURL, which uses the URL set from the
	 * bundle; a hidden link has zero size, so it cannot receive a click.
	 */
	void jUrl1title_mouseClicked(MouseEvent e) {
		jUrl1title.connectURL();
	}

	void jUrl2title_mouseClicked(MouseEvent e) {
		jUrl2title.connectURL();
	}

	void jUrl3title_mouseClicked(MouseEvent e) {
		jUrl3title.connectURL();
	}

	void jUrl4title_mouseClicked(MouseEvent e) {
		jUrl4title.connectURL();
	}

	void jUrl5title_mouseClicked(MouseEvent e) {
		jUrl5title.connectURL();
	}

	void jUrl6title_mouseClicked(MouseEvent e) {
		jUrl6title.connectURL();
	}
}
