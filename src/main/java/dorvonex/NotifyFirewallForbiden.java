package dorvonex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.border.BevelBorder;

import dorvonex.Library.CSkinInfo;
import dorvonex.Library.MyButton;
import dorvonex.Library.MyToolkit;
import dorvonex.Library.SureConnectDialog;

/**
 * Shown instead of the firewall page when the connection is bridged: the router's firewall does
 * not see that traffic. The caller must show it.
 */
public class NotifyFirewallForbiden extends SureConnectDialog
{
	private MyButton jConfirmButton;

	public NotifyFirewallForbiden(Frame owner, Locale put_currentLocale, String put_iconfile, String strInterface)
	{
		super(owner);
		currentLocale = put_currentLocale;
		setLocale(currentLocale);
		Messages = ResourceBundle.getBundle("Messages", currentLocale);
		setTitle(Messages.getString("FW_POPUP_FORBIDDEN_TITLE"));
		setResizable(false);
		setSize(400, 180);
		Dimension scrnSize = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation(scrnSize.width/2-getWidth()/2, scrnSize.height/2-getHeight()/2);

		CSkinInfo skin = new CSkinInfo(m_bFirmwareSupport);
		getContentPane().setBackground(skin.getPopupBoxBackground());
		getContentPane().setLayout(null);
		jConfirmButton = new MyButton(new Rectangle(137, 120, 125, 25), Messages.getString("FW_POPUP_NEED_PROXY_ok"), skin);
		jConfirmButton.setMnemonic(Messages.getString("FW_POPUP_NEED_PROXY_ok_accelerator").charAt(0));
		jConfirmButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				hide();
			}
		});
		jInfoTextPane1.setBounds(new Rectangle(10, 10, 380, 100));
		jInfoTextPane1.setBackground(skin.getPopupInstructionPanelBackground());
		jInfoTextPane1.setForeground(skin.getPopupInstructionPanelForeground());
		jInfoTextPane1.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.lightGray, Color.white, new Color(124, 124, 124), new Color(178, 178, 178)));
		jInfoTextPane1.setFont(new Font("SansSerif", Font.PLAIN, MyToolkit.getFontSz()));
		jInfoTextPane1.setEditable(false);
		jInfoTextPane1.setEnabled(false);
		jInfoTextPane1.setText(Messages.getString("FW_POPUP_FORBIDDEN_TEXT") + " (" + strInterface + ")");
		getContentPane().add(jInfoTextPane1, null);
		getContentPane().add(jConfirmButton, null);
		Set_ImagesIconFile(put_iconfile);
	}
}
