/*
 * Shows a fixed-size, centered one-button notice whose title, text and OK label come from the
 * NotifyPPPoE keys of the Messages bundle. The constructor records the owner frame, locale, icon
 * path and an upgrade flag, loads the bundle, then sizes and centers the 400x200 window. It then
 * calls jbInit to lay out a read-only text pane and the OK button. The caller must make the dialog
 * visible. On confirmation, jConfirmButton_action opens a NotifyUpgrade with the same owner,
 * locale and icon when the flag is set, then hides this dialog.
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

public class NotifyPPPoE extends SureConnectDialog
{
	private JPanel jConfirmationPanel = new JPanel();
	private JTextArea jConfirmLabel = new JTextArea();
	private MyButton jConfirmButton;
	private Border PanelBorder;
	private boolean m_bNotifyUpgrade = false;
	private String m_IconFile = null;
	/**
	 * Kept only so the chained NotifyUpgrade can be created with the same owner frame.
	 */
	private Frame m_owner = null;
	
	private CSkinInfo skin;    
	
	public NotifyPPPoE(Frame owner, Locale put_currentLocale, boolean bNoticeUpgrade, String put_iconfile )
	{
		super( owner );

		currentLocale = put_currentLocale;
		// With bNoticeUpgrade, confirming chains to the upgrade notice in jConfirmButton_action.
		m_bNotifyUpgrade = bNoticeUpgrade;
		m_IconFile = put_iconfile;
		m_owner = owner;
		
		setLocale( currentLocale );

		Messages = ResourceBundle.getBundle( "Messages", currentLocale );
		setTitle(Messages.getString("NotifyPPPoEBoxMsg"));

		setResizable( false );
		// A height of 200 rather than 180 leaves room below the pane for the button at y 130 to
		// 155.
		setSize(400, 200);

		// Make sure this dialog shows up in the center of the screen
		Dimension scrnSize = Toolkit.getDefaultToolkit().getScreenSize();
		// On a 1920x1080 screen the 400x200 dialog lands at (760, 440); the size must already be
		// set for this to work.
		setLocation( scrnSize.width/2-getWidth()/2, scrnSize.height/2-getHeight()/2 );

		// The close control is ignored, so the OK button, through Enter or click, is the way out.
		setDefaultCloseOperation( WindowConstants.DO_NOTHING_ON_CLOSE );            
		
		try
		{
			jbInit();
		}
		catch( Exception e )
		{
			// Layout failures are only printed, leaving the dialog partly built.
			e.printStackTrace();
		}    
	}
    
	private void jbInit() throws Exception
	{
		skin = new CSkinInfo( m_bFirmwareSupport );			
		getContentPane().setBackground( skin.getPopupBoxBackground() );
	
		getContentPane().setLayout(null);
		
		PanelBorder         = BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.lightGray,Color.white, new Color(124, 124, 124), new Color(178, 178, 178));	

		// The button's x of 150 plus half its 100 width gives 200, the horizontal center of the
		// 400-wide dialog.
		jConfirmButton = new MyButton(new Rectangle(150, 130, 100, 25), false, Messages.getString("NotifyPPPoEOk"), 
										new Font("SansSerif", Font.BOLD,  MyToolkit.getFontSz()), skin.getButtonForegroundColor(), 
										skin.getButtonBackgroundColorWhenEnabled(), skin.getButtonBackgroundColorWhenDisabled(),
										true );
		// An empty accelerator string makes charAt(0) throw here, before the text pane is added.
		jConfirmButton.setMnemonic( Messages.getString("NotifyPPPoEOkAccelerator").charAt(0) );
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

		jInfoTextPane1.setBounds(new Rectangle(10, 10, 380, 100));
		jInfoTextPane1.setBackground( skin.getPopupInstructionPanelBackground() );
		jInfoTextPane1.setForeground( skin.getPopupInstructionPanelForeground() );
		// Disabled and non-editable, the pane only displays text, so focus stays with the button.
		jInfoTextPane1.setEnabled( false );
			
		jInfoTextPane1.setBorder(PanelBorder);
		jInfoTextPane1.setEditable(false);
		jInfoTextPane1.setFont( new Font("SansSerif", Font.PLAIN,  MyToolkit.getFontSz()) );       
		jInfoTextPane1.setText(Messages.getString("NotifyPPPoEText"));
		getContentPane().add(jInfoTextPane1, null);
		getContentPane().add(jConfirmButton, null);

		// Clicks reach the same handler as Enter through this listener.
		jConfirmButton.addActionListener(
			new ActionListener()
			{
					public void actionPerformed( ActionEvent ae )
					{                            
						jConfirmButton_action();
					}        
			});   
		
		Set_ImagesIconFile( m_IconFile ); 
	}
    
	void jConfirmButton_action()
	{
		// The upgrade notice is created and shown before this dialog hides. When the flag is
		// false, only the hide happens.
		if ( m_bNotifyUpgrade == true )
		{
			NotifyUpgrade pNotifyUpgrade = new NotifyUpgrade( m_owner, currentLocale, m_IconFile );
			pNotifyUpgrade.show();
		}
		hide();       
	}	
}
