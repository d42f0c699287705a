/*
 * Shows a fixed-size, centered two-button notice whose title, text, button labels and link string
 * come from the NotifyUpgrade keys of the Messages bundle. The constructor stores the locale and
 * icon path, loads the bundle, then sizes and centers the 400x200 window. It then calls jbInit,
 * which lays out a read-only text pane, a confirm button and a later button, links their focus
 * order and wires Enter and click on each. The caller must show the dialog. Both buttons hide it;
 * only confirm then hands the NotifyUpgradeLink string to HyperLink.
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
import dorvonex.Library.HyperLink;
import dorvonex.Library.MyButton;
import dorvonex.Library.MyToolkit;
import dorvonex.Library.SureConnectDialog;

public class NotifyUpgrade extends SureConnectDialog
{
	private JPanel jConfirmationPanel = new JPanel();
	private JTextArea jConfirmLabel = new JTextArea();
	private MyButton jConfirmButton;    
	private MyButton jLaterButton;    
	private Border PanelBorder;
	private String m_IconFile = null;
	
	private CSkinInfo skin;    
	
	public NotifyUpgrade(Frame owner, Locale put_currentLocale, String put_iconfile )
	{
		super( owner );

		currentLocale = put_currentLocale;
		m_IconFile = put_iconfile;
		
		setLocale( currentLocale );

		// The bundle must be loaded before setTitle and jbInit, which read every label, text and
		// the link from it.
		Messages = ResourceBundle.getBundle( "Messages", currentLocale );
		setTitle(Messages.getString("NotifyUpgradeBoxMsg"));

		setResizable( false );
		setSize( 400, 200 );

		// Make sure this dialog shows up in the center of the screen
		Dimension scrnSize = Toolkit.getDefaultToolkit().getScreenSize();
		// The size set above drives the centering: on a 1366x768 screen the corner lands at (483,
		// 284).
		setLocation( scrnSize.width/2-getWidth()/2, scrnSize.height/2-getHeight()/2 );

		// The close control is ignored, so the dialog is dismissed only through one of its two
		// buttons.
		setDefaultCloseOperation( WindowConstants.DO_NOTHING_ON_CLOSE );            
		
		try
		{
			// Exceptions from layout are printed and swallowed, so a bad resource string leaves
			// the dialog partly built.
			jbInit();
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}    
	}
    
	private void jbInit() throws Exception
	{
		skin = new CSkinInfo( m_bFirmwareSupport );			
		getContentPane().setBackground( skin.getPopupBoxBackground() );
	
		getContentPane().setLayout(null);
		
		PanelBorder         = BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.lightGray,Color.white, new Color(124, 124, 124), new Color(178, 178, 178));	

		// The buttons sit symmetrically: confirm spans x 40 to 165 and later spans x 235 to 360,
		// each 40 pixels from its side of the 400-wide dialog.
		jConfirmButton = new MyButton(new Rectangle(40, 130, 125, 25), false, Messages.getString("NotifyUpgradeOk"), 
										new Font("SansSerif", Font.BOLD,  MyToolkit.getFontSz()), skin.getButtonForegroundColor(), 
										skin.getButtonBackgroundColorWhenEnabled(), skin.getButtonBackgroundColorWhenDisabled(),
										true );
		jConfirmButton.setMnemonic( Messages.getString("NotifyUpgradeOkAccelerator").charAt(0) );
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

		jLaterButton = new MyButton(new Rectangle(235, 130, 125, 25), false, Messages.getString("NotifyUpgradeLater"), 
										new Font("SansSerif", Font.BOLD,  MyToolkit.getFontSz()), skin.getButtonForegroundColor(), 
										skin.getButtonBackgroundColorWhenEnabled(), skin.getButtonBackgroundColorWhenDisabled(),
										true );
		// The two buttons name each other as next focusable, so focus alternates between them.
		// Both must exist first, which is why this follows the later button's creation.
		jLaterButton.setNextFocusableComponent(jConfirmButton);
		jConfirmButton.setNextFocusableComponent( jLaterButton );
		// An empty accelerator string makes charAt(0) throw here, so the pane and buttons are
		// never added.
		jLaterButton.setMnemonic(  Messages.getString("NotifyUpgradeLaterAccelerator").charAt(0) );
		// Enter on the focused later button runs the same handler as clicking it.
		jLaterButton.addKeyListener(
			new KeyAdapter()
			{
				public void keyPressed( KeyEvent ke )
				{
					if( ke.getKeyCode() == KeyEvent.VK_ENTER )
					{
						jLaterButton_action();
					}
				}                
			});
    
		jInfoTextPane1.setBounds( new Rectangle(10, 10, 380, 100) );
		jInfoTextPane1.setBackground( skin.getPopupInstructionPanelBackground() );
		jInfoTextPane1.setForeground( skin.getPopupInstructionPanelForeground() );
		// Disabled and non-editable, the pane only displays text, so focus stays on the buttons.
		jInfoTextPane1.setEnabled( false );
			
		jInfoTextPane1.setBorder(PanelBorder);
		jInfoTextPane1.setEditable(false);
		jInfoTextPane1.setFont( new Font("SansSerif", Font.PLAIN,  MyToolkit.getFontSz()) );       
		jInfoTextPane1.setText(Messages.getString("NotifyUpgradeText"));
		getContentPane().add(jInfoTextPane1, null);

		getContentPane().add(jConfirmButton, null);
		getContentPane().add(jLaterButton, null);

		// Clicks on each button reach the same handler as Enter on that button.
		jConfirmButton.addActionListener(
			new ActionListener()
			{
					public void actionPerformed( ActionEvent ae )
					{                            
						jConfirmButton_action();
					}        
			});     
		jLaterButton.addActionListener(
			new ActionListener()
			{
					public void actionPerformed( ActionEvent ae )
					{                            
						jLaterButton_action();
					}        
			});     
		
		Set_ImagesIconFile( m_IconFile ); 
	}
    
	void jConfirmButton_action()
	{
		// The dialog is hidden before the link work starts, so it is already gone while HyperLink
		// runs.
		hide();

		String URL = Messages.getString( "NotifyUpgradeLink" );
		HyperLink p = new HyperLink( URL );
		// fetchOSVersion is called before connectURL on the same HyperLink, and that order is
		// kept.
		p.fetchOSVersion();
		p.connectURL();
	}	
	
	void jLaterButton_action()
	{
		// Hides without touching the link, and without disposing, so the instance can be shown
		// again.
		hide();       
	}
}
