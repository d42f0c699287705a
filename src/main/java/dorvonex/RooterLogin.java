package dorvonex;

import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import dorvonex.Library.CMailBox;
import dorvonex.Library.CSkinInfo;
import dorvonex.Library.MyButton;
import dorvonex.Library.MyToolkit;
import dorvonex.Library.SureConnectFrame;

/**
 * Router login page: user name, password and a "save password" choice. Login sends LOGIN, or
 * LOGIN+SAVE, with "user\r\npassword", followed by the stored user and password when a login was
 * stored, so the controller can tell whether they changed.
 */
public class RooterLogin extends SureConnectFrame
{
  private JPanel jPanelRight = new JPanel();
  private JLabel jUserLabel = new JLabel();
  private JLabel jPasswordLabel = new JLabel();
  private JTextField jUserField = new JTextField();
  private JPasswordField jPasswordField = new JPasswordField();
  private JCheckBox jSavePasswordBox = new JCheckBox();
  private MyButton jLoginButton;

  // the login and password read from config.dat
  private String m_szStoredUser = "";
  private String m_szStoredPassword = "";

public RooterLogin(CMailBox MailBoxFrame, int ToID, Locale Language)
{
  m_nTo = ToID;
  mailBox = MailBoxFrame;
  // The window registers before jbInit, since the Login and Exit buttons post with m_nFrom.
  m_nFrom = mailBox.addClient(this);
  currentLocale = Language;

  try
  {
      jbInit();
  }
  catch(Exception e)
  {
      e.printStackTrace();
  }
}

public void Set_UserName(String user)
{
  jUserField.setText(user);
  // The stored user is kept so the login message can carry it after the typed login, letting a
  // change be seen.
  m_szStoredUser = user;
}

public void Set_Password(String password)
{
  jPasswordField.setText(password);
  // The stored password is sent after the stored user.
  m_szStoredPassword = password;
  // a stored password stays stored unless the user clears the choice
  if (password.length() > 0)
    jSavePasswordBox.setSelected(true);
  jPasswordField.requestFocus();
}

/**
 * Shows a text of the bundle, such as "RetryLoginMsg", as an error.
 */
public void Set_Instruction_Content(String messageKey)
{
  Set_Instruction(messageKey, true);
}

public void Set_Firewall_Support(boolean bSupport)
{
  // The flag is static, so every window and dialog built after this call uses the new value.
  // Windows already open keep the old one.
  SureConnectFrame.m_bFirmwareSupport = bSupport;
}

private void jbInit() throws Exception
{
    CSkinInfo SkinInfo = new CSkinInfo(SureConnectFrame.m_bFirmwareSupport);
    Messages = ResourceBundle.getBundle("Messages", currentLocale);

    Init_Page(SkinInfo, jPanelRight, "LoginMsg");

    Init_Label(jUserLabel, "LoginUserMsg", 180, 60);
    Init_Label(jPasswordLabel, "LoginPasswordMsg", 180, 100);
    jUserField.setBounds(new Rectangle(360, 60, 180, 20));
    jPasswordField.setBounds(new Rectangle(360, 100, 180, 20));
    jUserField.setBackground(SkinInfo.getTextFieldBackground());
    jUserField.setForeground(SkinInfo.getTextFieldForeground());
    jPasswordField.setBackground(SkinInfo.getTextFieldBackground());
    jPasswordField.setForeground(SkinInfo.getTextFieldForeground());

    jSavePasswordBox.setText(Messages.getString("LoginSavePasswordMsg"));
    jSavePasswordBox.setBackground(SkinInfo.getMainPanelBackgroundColor());
    jSavePasswordBox.setForeground(SkinInfo.getMainPanelForegroundColor());
    jSavePasswordBox.setFont(new Font("SansSerif", Font.PLAIN, MyToolkit.getFontSz()));
    jSavePasswordBox.setBounds(new Rectangle(360, 135, 300, 20));

    jLoginButton = new MyButton(new Rectangle(297, 180, 125, 27), Messages.getString("LoginButtonMsg"), SkinInfo);
    jLoginButton.setMnemonic(Messages.getString("LoginButtonAcceleratorMsg").charAt(0));
    ActionListener login = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            jLoginButton_actionPerformed(e);
        }
    };
    jLoginButton.addActionListener(login);
    // Enter in the password field logs in
    jPasswordField.addActionListener(login);

    Add_ExitButton(SkinInfo, jPanelRight);

    Init_InstructionPane(SkinInfo, new Rectangle(50, 289, 500, 95));
    Set_Instruction("LoginInstructionMsg", false);

    jPanelRight.add(jUserLabel, null);
    jPanelRight.add(jUserField, null);
    jPanelRight.add(jPasswordLabel, null);
    jPanelRight.add(jPasswordField, null);
    jPanelRight.add(jSavePasswordBox, null);
    jPanelRight.add(jLoginButton, null);
    jPanelRight.add(jInfoTextPane1, null);
}

/**
 * Both fields are needed. An empty stored password is sent as " ", so that the stored login
 * keeps its place in the message.
 */
void jLoginButton_actionPerformed(ActionEvent e)
{
    String szUser = jUserField.getText().trim();
    // The password is not trimmed, unlike the user name, so spaces in it are sent as typed.
    String szPassword = new String(jPasswordField.getPassword());
    // A user name of only spaces counts as empty.
    if (szUser.length() == 0 || szPassword.length() == 0)
    {
        Set_Instruction("LoginEmptyMsg", true);
        return;
    }
    // For example, user "admin" and password "s3cret", with stored user "root" and no stored
    // password, give "admin\r\ns3cret\r\nroot\r\n ".
    String szMessage = szUser + "\r\n" + szPassword;
    // Without a stored user, only the two typed lines are sent.
    if (m_szStoredUser.length() > 0)
    {
        szMessage += "\r\n" + m_szStoredUser + "\r\n" + ((m_szStoredPassword.length() > 0) ? m_szStoredPassword : " ");
    }
    Set_Instruction("RouterAccesInstructWaitMsg", false);
    // Only the user name is printed, never the password.
    System.out.println("RooterLogin: login " + szUser);
    PostMessage(jSavePasswordBox.isSelected() ? CMailBox.LOGIN + CMailBox.SAVE : CMailBox.LOGIN, szMessage);
}
}
