/*
 * Builds and immediately displays a fixed-size, centered one-button notice whose title, text and
 * button label come from the POPUP_FORCE_UPGRADE keys of the Messages bundle. The constructor
 * stores the locale and icon path, loads the bundle, then sizes and centers the window. It then
 * runs jbInit to place a read-only text pane and the OK button with skin colors, and calls
 * setVisible(true) last. Constructing the object is therefore what shows it; the OK button, by
 * Enter or click, hides it again.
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

public class NotifyForceUpgrade extends SureConnectDialog
{
	private JPanel jConfirmationPanel 	= new JPanel();
	private JTextArea jConfirmLabel 	= new JTextArea();
	private MyButton jConfirmButton;
	private Border PanelBorder;
	private String m_IconFile = null;
		
	private CSkinInfo skin;
	
	public NotifyForceUpgrade(Frame owner, Locale put_currentLocale, String put_iconfile )
	{
		super( owner );

		currentLocale = put_currentLocale;
		m_IconFile = put_iconfile;
		
		setLocale( currentLocale );

		// The bundle must be loaded before setTitle and jbInit, which read every visible string
		// from it.
		Messages = ResourceBundle.getBundle( "Messages", currentLocale );
		setTitle( Messages.getString("POPUP_FORCE_UPGRADE_TITLE") );

		setResizable( false );
		setSize(400, 180);

		// Make sure this dialog shows up in the center of the screen
		Dimension scrnSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centering uses the 400x180 size set just above; on a 1280x1024 screen the corner lands
		// at (440, 422).
		setLocation( scrnSize.width/2-getWidth()/2, scrnSize.height/2-getHeight()/2 );

		// The window's close control does nothing, so the OK button is the only dismissal in the
		// shown code.
		setDefaultCloseOperation( WindowConstants.DO_NOTHING_ON_CLOSE );						
			
		try
        {
			// Exceptions from layout are printed and swallowed, so setVisible below still runs and
			// may show a partly built dialog.
			jbInit();
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		
		// Showing comes last, after all components and the icon are in place.
		setVisible( true );				
	}    

	private void jbInit() throws Exception
	{		
		skin = new CSkinInfo( m_bFirmwareSupport );			
		getContentPane().setBackground( skin.getPopupBoxBackground() );

		getContentPane().setLayout( null );
	
		// Confirm button.
		PanelBorder         = BorderFactory.createBevelBorder( BevelBorder.LOWERED, Color.lightGray, Color.white, new Color(124, 124, 124), new Color(178, 178, 178) );	

		jConfirmButton = new MyButton( new Rectangle(137, 120, 125, 25), false, Messages.getString( "POPUP_FORCE_UPGRADE_OK" ), 
									new Font("SansSerif", Font.BOLD,  MyToolkit.getFontSz()), skin.getButtonForegroundColor(), 
									skin.getButtonBackgroundColorWhenEnabled(), skin.getButtonBackgroundColorWhenDisabled(),
									true );		
		
		// The mnemonic is the first character of the accelerator string. An empty string would
		// throw here and end layout before the text pane is added.
		jConfirmButton.setMnemonic( Messages.getString( "POPUP_FORCE_UPGRADE_OK_accelerator" ).charAt(0) );
		// Enter on the focused button runs the same handler as a click.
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

		jInfoTextPane1.setBounds( new Rectangle( 10, 10, 380, 100 ) );
		jInfoTextPane1.setBackground( skin.getPopupInstructionPanelBackground() );
		jInfoTextPane1.setForeground( skin.getPopupInstructionPanelForeground() );
		// Disabled and non-editable, the pane only displays text and cannot take focus or input.
		jInfoTextPane1.setEnabled( false );

		jInfoTextPane1.setBorder( PanelBorder );
		jInfoTextPane1.setEditable( false );	

		jInfoTextPane1.setFont( new Font("SansSerif", Font.PLAIN,  MyToolkit.getFontSz() ) );
		jInfoTextPane1.setText( Messages.getString( "POPUP_FORCE_UPGRADE_TEXT" ) );
		getContentPane().add( jInfoTextPane1, null );	

		getContentPane().add( jConfirmButton, null );	

		Set_ImagesIconFile( m_IconFile );	

	}
		
	void jConfirmButton_action()
	{
		// Hides the dialog without disposing it.
		hide();		
	}	
}
