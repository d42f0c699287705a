/*
 * Builds a fixed-size, centered one-button notice whose title, text and button label come from the
 * FW_POPUP_NEED_PROXY keys of the Messages bundle. The constructor stores the locale, icon path,
 * message flag and router address, loads the bundle, then sizes and centers the window. It then
 * calls jbInit, which places a read-only text pane and a confirm button at absolute coordinates
 * using skin colors. The constructor does not show the dialog, so the caller must make it visible;
 * the confirm button only hides it again.
 */
package dorvonex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import dorvonex.Library.CSkinInfo;
import dorvonex.Library.MyButton;
import dorvonex.Library.MyToolkit;
import dorvonex.Library.SureConnectDialog;

public class NotifyFirewallProxy extends SureConnectDialog
{
	private JPanel jConfirmationPanel 	= new JPanel();
	private JTextArea jConfirmLabel 	= new JTextArea();
	private MyButton jConfirmButton;
	private MyButton jLaterButton;
	private Border PanelBorder;
	private String m_IconFile = null;

	private CSkinInfo skin;
	
	/**
	 * Picks the message in jbInit: true gives the ENABLED text followed by sRtrIp, and false gives
	 * the DISABLED text alone.
	 */
	private boolean bMessageType;
	
	private String sRtrIp;
		
	public NotifyFirewallProxy(Frame owner, Locale put_currentLocale, String put_iconfile, boolean bMessage, String strRtrIp)
	{
		super( owner );

		currentLocale = put_currentLocale;
		m_IconFile = put_iconfile;
		
		setLocale( currentLocale );
		
		bMessageType = bMessage;
		sRtrIp	= strRtrIp; 

		// Messages must be loaded before setTitle and jbInit, because every visible string is read
		// from it.
		Messages = ResourceBundle.getBundle( "Messages", currentLocale );
		setTitle( Messages.getString("FW_POPUP_NEED_PROXY_TITLE") );

		setResizable( false );
		// The size must be set before the centering below, because getWidth and getHeight read it.
		// On a 1920x1080 screen the 400x180 dialog lands at (760, 450).
		setSize(400, 180);

		// Make sure this dialog shows up in the center of the screen
		Dimension scrnSize = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation( scrnSize.width/2-getWidth()/2, scrnSize.height/2-getHeight()/2 );

		// The window's close control is ignored, so the shown code dismisses the dialog only
		// through the confirm button.
		setDefaultCloseOperation( WindowConstants.DO_NOTHING_ON_CLOSE );						
			
		// A failure in jbInit, such as an empty accelerator string making charAt(0) throw, is only
		// printed, and the dialog stays partly laid out.
		try
        {
			jbInit();
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}    

	private void jbInit() throws Exception
	{	
		// The skin is built from the inherited m_bFirmwareSupport flag and supplies every color
		// used below.
		skin = new CSkinInfo( m_bFirmwareSupport );			
		getContentPane().setBackground( skin.getPopupBoxBackground() );

		// With no layout manager, each component needs explicit bounds: the pane spans x 10 to 390
		// and y 10 to 110, and the button starts at x 137, so 137 + 125/2 ≈ 200 centers it.
		getContentPane().setLayout( null );
	
		// Confirm button.
		PanelBorder         = BorderFactory.createBevelBorder( BevelBorder.LOWERED, Color.lightGray, Color.white, new Color(124, 124, 124), new Color(178, 178, 178) );	

		jConfirmButton = new MyButton( new Rectangle(137, 120, 125, 25), false, Messages.getString( "FW_POPUP_NEED_PROXY_ok" ), 
									new Font("SansSerif", Font.BOLD,  MyToolkit.getFontSz()), skin.getButtonForegroundColor(), 
									skin.getButtonBackgroundColorWhenEnabled(), skin.getButtonBackgroundColorWhenDisabled(),
									true );
		jConfirmButton.setNextFocusableComponent( jLaterButton );
		jConfirmButton.setMnemonic( Messages.getString( "FW_POPUP_NEED_PROXY_ok_accelerator" ).charAt(0) );
		// Enter on the focused button runs the same action as a click, through this key listener
		// alongside the action listener below.
		jConfirmButton.addKeyListener(
			new KeyAdapter()
			{
				public void keyPressed( KeyEvent ke )
				{
					if( ke.getKeyCode() == KeyEvent.VK_ENTER )
					{
						jConfirmButton_action();
					}
				}                
			});
		jConfirmButton.addActionListener(
		new ActionListener()
		{
				public void actionPerformed( ActionEvent ae )
				{							
					jConfirmButton_action();
				}        
		});

		jInfoTextPane1.setBounds( new Rectangle(10, 10, 380, 100) );
		jInfoTextPane1.setBackground( skin.getPopupInstructionPanelBackground() );
		jInfoTextPane1.setForeground( skin.getPopupInstructionPanelForeground() );
		// Disabled and non-editable, the pane only displays the message and cannot take focus or
		// input.
		jInfoTextPane1.setEnabled( false );

		jInfoTextPane1.setBorder( PanelBorder );
		jInfoTextPane1.setEditable( false );	

		jInfoTextPane1.setFont( new Font("SansSerif", Font.PLAIN,  MyToolkit.getFontSz()) );
		if (bMessageType)
		{
			// The address is appended with no separator, and a null sRtrIp would print as the text
			// null.
			jInfoTextPane1.setText(Messages.getString( "FW_POPUP_NEED_PROXY_ENABLED" ) + sRtrIp);			
		}
		else
		{
			jInfoTextPane1.setText( Messages.getString( "FW_POPUP_NEED_PROXY_DISABLED" ) );
		}
		getContentPane().add(jInfoTextPane1, null);	

		getContentPane().add(jConfirmButton, null);	

		Set_ImagesIconFile( m_IconFile );	
	}
	
	void jConfirmButton_action()
	{
		// Only hides the dialog without disposing it, so the same instance can be shown again.
		hide();		
	}	
}
