/*
 * A dialog with one text field that returns a trimmed URL to the CFWURLFilterPanel it was built
 * for. The URL goes back as a new entry, or, once Set_URL has been called, as the replacement for
 * the panel's selected entry. OK and Enter in the field share one listener; Cancel only hides the
 * dialog.
 */
package dorvonex;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JTextField;

import dorvonex.Library.CSkinInfo;
import dorvonex.Library.MyButton;
import dorvonex.Library.SureConnectDialog;

/**
 * Adds one URL to the filter list, or edits the one given by Set_URL, and hands it back to the
 * panel.
 */
public class FilterUrlPopup extends SureConnectDialog
{
	private CFWURLFilterPanel m_Panel;
	private JLabel jURLLabel = new JLabel();
	private JTextField jURLField = new JTextField();
	private MyButton jOkButton;
	private MyButton jCancelButton;
	/**
	 * Set only by Set_URL and never cleared here, so an instance once used for editing replaces on
	 * every later OK.
	 */
	private boolean m_bEdit = false;

	public FilterUrlPopup(Frame owner, CFWURLFilterPanel panel, Locale locale)
	{
		super(owner);
		m_Panel = panel;
		Init_Dialog(locale, "FW_UF_FilteredURL", 400, 140);
		try
		{
			jbInit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception
	{
		CSkinInfo skin = new CSkinInfo(m_bFirmwareSupport);
		getContentPane().setBackground(skin.getPopupBoxBackground());
		getContentPane().setLayout(null);

		jURLLabel.setText(Messages.getString("FW_UF_URLMsg"));
		jURLLabel.setForeground(skin.getPopupBoxForeground());
		jURLLabel.setBounds(new Rectangle(15, 20, 60, 20));
		// The label runs from x 15 to 75 and the field from x 80 to 380, inside the 400-wide
		// dialog.
		jURLField.setBounds(new Rectangle(80, 20, 300, 20));
		jURLField.setBackground(skin.getPopupTextFieldBackground());
		jURLField.setForeground(skin.getPopupTextFieldForeground());

		jOkButton = new MyButton(new Rectangle(60, 65, 125, 25), Messages.getString("FW_POPUP_NEED_PROXY_ok"), skin);
		ActionListener ok = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jOkButton_action();
			}
		};
		jOkButton.addActionListener(ok);
		jURLField.addActionListener(ok);
		jCancelButton = new MyButton(new Rectangle(215, 65, 125, 25), Messages.getString("Adv_UP_Cancel"), skin);
		jCancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				hide();
			}
		});

		getContentPane().add(jURLLabel, null);
		getContentPane().add(jURLField, null);
		getContentPane().add(jOkButton, null);
		getContentPane().add(jCancelButton, null);
	}

	public void Set_URL(String szURL)
	{
		jURLField.setText(szURL);
		m_bEdit = true;
	}

	// an empty URL is not handed back
	void jOkButton_action()
	{
		// Trimming drops surrounding spaces, so a field holding only blanks counts as empty;
		// either way the dialog still hides afterwards.
		String szURL = jURLField.getText().trim();
		if (szURL.length() > 0)
		{
			// In edit mode the panel's selected entry is replaced; otherwise the URL is added as a
			// new entry.
			if (m_bEdit)
				m_Panel.replaced_URL_selected(szURL);
			else
				m_Panel.addNewURL(szURL);
		}
		hide();
	}
}
