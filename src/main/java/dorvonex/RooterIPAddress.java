/*
 * Builds the page where the user enters the router's address. The constructor registers the window
 * with the mailbox to get its sender id, builds the page, then pre-fills the field with rtrIp.
 * Apply, or Enter in the field, checks the address form and posts it with the message type passed
 * in as nMenu; an invalid address only shows an error. Exit and closing the window post EXIT.
 */
package dorvonex;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import dorvonex.Library.CMailBox;
import dorvonex.Library.CSkinInfo;
import dorvonex.Library.MyButton;
import dorvonex.Library.SureConnectFrame;

/**
 * Shown when the router can't be reached: the router address field. Apply sends the address with
 * the message type nMenu (INIT), after which the controller opens the login page again.
 */
public class RooterIPAddress extends SureConnectFrame
{
  private JPanel jPanelRight = new JPanel();
  private JLabel jAddressLabel = new JLabel();
  private JTextField jAddressField = new JTextField();
  private MyButton jApplyButton;
  private int m_nMenu;

public RooterIPAddress(CMailBox MailBoxFrame, int ToID, Locale Language, int nMenu, String rtrIp)
{
  m_nTo = ToID;
  mailBox = MailBoxFrame;
  // addClient gives this window's sender id, so mailBox must be set before this line.
  m_nFrom = mailBox.addClient(this);
  currentLocale = Language;
  m_nMenu = nMenu;

  try
  {
      // A failure here is only printed; the window is still constructed, possibly only partly
      // built.
      jbInit();
  }
  catch(Exception e)
  {
      e.printStackTrace();
  }
  jAddressField.setText(rtrIp);
}

public void Set_Focus()
{
  jAddressField.requestFocus();
  jAddressField.selectAll();
}

private void jbInit() throws Exception
{
    // The skin follows the shared static flag, which RooterLogin's Set_Firewall_Support sets.
    CSkinInfo SkinInfo = new CSkinInfo(SureConnectFrame.m_bFirmwareSupport);
    // Must load before Init_Page, which reads the title key from it.
    Messages = ResourceBundle.getBundle("Messages", currentLocale);

    Init_Page(SkinInfo, jPanelRight, "RouterIPMsg");

    Init_Label(jAddressLabel, "RouterIPAddressMsg", 180, 80);
    jAddressField.setBounds(new Rectangle(360, 80, 180, 20));
    jAddressField.setBackground(SkinInfo.getTextFieldBackground());
    jAddressField.setForeground(SkinInfo.getTextFieldForeground());

    jApplyButton = new MyButton(new Rectangle(297, 140, 125, 27), Messages.getString("ApplyButtonMsg"), SkinInfo);
    jApplyButton.setMnemonic(Messages.getString("ApplyButtonAcceleratorMsg").charAt(0));
    ActionListener apply = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            jApplyButton_actionPerformed(e);
        }
    };
    jApplyButton.addActionListener(apply);
    // The same listener is on the field, so pressing Enter applies just like the button.
    jAddressField.addActionListener(apply);

    Add_ExitButton(SkinInfo, jPanelRight);

    Init_InstructionPane(SkinInfo, new Rectangle(50, 289, 500, 95));
    // The first instruction is already shown in the error style, since this page appears after a
    // failure.
    Set_Instruction("RouterIPInstructionMsg", true);

    jPanelRight.add(jAddressLabel, null);
    jPanelRight.add(jAddressField, null);
    jPanelRight.add(jApplyButton, null);
    jPanelRight.add(jInfoTextPane1, null);
}

/**
 * The address must be four numbers from 0 to 255 joined by dots.
 */
void jApplyButton_actionPerformed(ActionEvent e)
{
    String szAddress = jAddressField.getText().trim();
    if (!szAddress.matches("((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d)"))
    {
        Set_Instruction("RouterIPInvalidMsg", true);
        return;
    }
    // The wait text is set before posting, because PostMessage can block this thread while the
    // controller's slot is full.
    Set_Instruction("RouterAccesInstructWaitMsg", false);
    PostMessage(m_nMenu, szAddress);
}
}
