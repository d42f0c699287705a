/*
 * Shows a confirm/cancel dialog that, on confirm, locks itself and waits on the shared mailbox
 * until a RESTORE message can go to m_nTo, then posts it from m_nFrom. The dialog stays in this
 * waiting state until confirmSuccess or confirmFailure replaces the two buttons with a single Exit
 * button showing the result. Exit hides the dialog and restores the confirm text and buttons, so
 * the same instance can be shown again.
 */
package dorvonex;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.WindowConstants;

import dorvonex.Library.CMailBox;
import dorvonex.Library.CSkinInfo;
import dorvonex.Library.MyButton;
import dorvonex.Library.SureConnectDialog;
import dorvonex.Library.SureConnectFrame;

/**
 * Asks to restore the router's factory defaults. Confirm sends RESTORE on behalf of the Advanced
 * page; the controller answers through confirmSuccess or confirmFailure.
 */
public class AdvRestore extends SureConnectDialog
{
	private MyButton jConfirmButton;
	private MyButton jCancelButton;
	private MyButton jExitButton;
	private CSkinInfo skin;
	private CMailBox mailBox;
	/**
	 * Mailbox address that the RESTORE message goes to; m_nFrom is the address sent as its sender.
	 */
	private int m_nTo;
	private int m_nFrom;
	/**
	 * Kept so the send loop can ask whether the owning frame still has a command pending.
	 */
	private SureConnectFrame parent;

	public AdvRestore(SureConnectFrame frame, CMailBox MailBox, int to, int from, Locale locale)
	{
		super(frame);
		parent = frame;
		m_nTo = to; mailBox = MailBox; m_nFrom = from;
		Init_Dialog(locale, "AdvanceRestoreButtonMsg", 400, 180);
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
		skin = new CSkinInfo(m_bFirmwareSupport);
		getContentPane().setBackground(skin.getPopupBoxBackground());
		// Null layout, so each button is placed only by its own Rectangle.
		getContentPane().setLayout(null);

		jConfirmButton = init_Button(new Rectangle(60, 120, 125, 25), "Adv_UP_Apply", "Adv_UP_ApplyAccelerator");
		jConfirmButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jConfirmButton_action();
			}
		});
		jCancelButton = init_Button(new Rectangle(215, 120, 125, 25), "Adv_UP_Cancel", "Adv_UP_ExitAccelerator");
		// Exit is centred between Confirm (x 60 to 185) and Cancel (x 215 to 340) at the same
		// height. It overlaps both, so it is only made visible when they are hidden.
		jExitButton = init_Button(new Rectangle(137, 120, 125, 25), "Adv_UP_Exit", "Adv_UP_ExitAccelerator");
		// Cancel and Exit share this one listener, so both put the dialog back the same way.
		ActionListener close = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jExitButton_action();
			}
		};
		jCancelButton.addActionListener(close);
		jExitButton.addActionListener(close);
		jExitButton.setVisible(false);

		Init_TextPane(skin, Messages.getString("AdvanceRestoreConfirmMsg"));
		getContentPane().add(jConfirmButton, null);
		getContentPane().add(jCancelButton, null);
		getContentPane().add(jExitButton, null);
	}

	private MyButton init_Button(Rectangle bounds, String key, String accelerator)
	{
		MyButton button = new MyButton(bounds, Messages.getString(key), skin);
		// The mnemonic is the first character of the accelerator message.
		button.setMnemonic(Messages.getString(accelerator).charAt(0));
		return button;
	}

	void jConfirmButton_action()
	{
		// Both buttons and the close box are turned off so the request cannot be sent a second
		// time or the dialog dropped while the router works.
		jConfirmButton.setEnabled(false);
		jCancelButton.setEnabled(false);
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		jInfoTextPane1.setText(Messages.getString("RouterAccesInstructWaitMsg"));
		try
		{
			// wait releases the mailbox monitor while it sleeps, so other threads can take it and
			// change canSend. The loop checks both conditions again each time it wakes, at the
			// latest every 250 ms.
			synchronized(mailBox)
			{
				while(!mailBox.canSend(m_nTo) || parent.isWaitingCMD() == true)
				{
					mailBox.wait(250);
				}
				mailBox.sendMessage(m_nTo, "", CMailBox.RESTORE, m_nFrom);
				// Wakes one thread waiting on the same mailbox monitor so the new message is seen.
				mailBox.notify();
			}
		}
		catch (InterruptedException e)
		{
			System.out.println("Interruption error occured:");
		}
	}

	void confirmSuccess()
	{
		Show_Result("AdvanceRestoreSuccessMsg", skin.getPopupInstructionPanelForeground());
	}

	void confirmFailure()
	{
		Show_Result("AdvanceRestoreFailureMsg", skin.getPopupInstructionPanelForegroundERROR());
	}

	/**
	 * Leaves the waiting state: normal cursor, the close box hides the dialog again, the result
	 * text appears in the given colour, and Exit replaces Confirm and Cancel and takes the focus.
	 */
	private void Show_Result(String key, Color color)
	{
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		jInfoTextPane1.setForeground(color);
		jInfoTextPane1.setText(Messages.getString(key));
		jConfirmButton.setVisible(false);
		jCancelButton.setVisible(false);
		jExitButton.setVisible(true);
		jExitButton.requestFocus();
	}

	void jExitButton_action()
	{
		// After hiding, the text, colour and buttons return to the confirm state. This includes
		// re-enabling the two buttons that confirm turned off, so the next show starts fresh.
		hide();
		jInfoTextPane1.setForeground(skin.getPopupInstructionPanelForeground());
		jInfoTextPane1.setText(Messages.getString("AdvanceRestoreConfirmMsg"));
		jExitButton.setVisible(false);
		jConfirmButton.setVisible(true);
		jCancelButton.setVisible(true);
		jConfirmButton.setEnabled(true);
		jCancelButton.setEnabled(true);
	}
}
