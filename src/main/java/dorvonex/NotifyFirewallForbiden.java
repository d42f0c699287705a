/*
 * Builds a 400x180 notice saying the firewall page is not available for the named interface, with
 * one button that hides it. The text is the bundle entry followed by the interface in brackets.
 * Constructing the dialog does not show it.
 */
package dorvonex;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;


import dorvonex.Library.CSkinInfo;
import dorvonex.Library.MyButton;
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
		// Must come first, since the button and text below read Messages.
		Init_Dialog(put_currentLocale, "FW_POPUP_FORBIDDEN_TITLE", 400, 180);

		CSkinInfo skin = new CSkinInfo(m_bFirmwareSupport);
		getContentPane().setBackground(skin.getPopupBoxBackground());
		// A null layout is needed so the fixed bounds of the button and the pane take effect.
		getContentPane().setLayout(null);
		// x = 137 centres the 125-wide button: (400 - 125) / 2 = 137.5. The button reuses the
		// proxy notice's OK text keys.
		jConfirmButton = new MyButton(new Rectangle(137, 120, 125, 25), Messages.getString("FW_POPUP_NEED_PROXY_ok"), skin);
		jConfirmButton.setMnemonic(Messages.getString("FW_POPUP_NEED_PROXY_ok_accelerator").charAt(0));
		jConfirmButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// hide() ends the modal wait but keeps the dialog, so it can be shown again.
				hide();
			}
		});
		Init_TextPane(skin, Messages.getString("FW_POPUP_FORBIDDEN_TEXT") + " (" + strInterface + ")");
		getContentPane().add(jConfirmButton, null);
		Set_ImagesIconFile(put_iconfile);
	}
}
