/*
 * A Swing dialog that lets a user change a login name and password by entering the current pair, a
 * new name and the new password twice. Every keystroke in the five fields runs two checks. A
 * per-field filter puts back the last accepted text when the new text breaks the character or
 * length rules, and AllFields_TextCheck enables Apply only while all five fields are non-empty.
 * Apply compares the old entries with the stored strLog/strPass pair and checks the repeat. It
 * then locks the controls and posts a CRLF-joined request through the shared CMailBox while
 * holding its monitor. Afterwards confirmSuccess or confirmFailure restores the cursor, close
 * behaviour and controls; success also stores the new pair and swaps Apply/Cancel for a single
 * Exit button.
 */
package dorvonex;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import dorvonex.Library.CMailBox;
import dorvonex.Library.CSkinInfo;
import dorvonex.Library.MyButton;
import dorvonex.Library.MyToolkit;
import dorvonex.Library.SureConnectDialog;
import dorvonex.Library.SureConnectFrame;

/**
 * The layout is built by hand in jbInit with absolute bounds. The info pane, the Messages bundle,
 * currentLocale and m_bFirmwareSupport are used here but not declared in this class, so they come
 * from SureConnectDialog.
 */
public class AdvSetPassword extends SureConnectDialog {

    //------------------------------------------------------------------------------
    private JPanel jOldUserPassword = new JPanel();
    /**
     * Label text areas like this one are made non-editable and disabled, so what shows on screen
     * is the disabled text colour taken from the skin.
     */
    private JTextArea jOldUser = new JTextArea();
    /**
     * The entry fields are package-private, unlike the labels, so other classes in the dorvonex
     * package can reach them; the same holds for the Apply and Exit buttons.
     */
    JTextField  jOldUserField = new JTextField();
    private JTextArea jOldPassword = new JTextArea();
    JPasswordField jOldPasswordField =new JPasswordField();

    /**
     * Second bordered panel, holding the new user name, the new password and its repeat, each as a
     * label on the left and a field on the right.
     */
    private JPanel jNewUserPassword = new JPanel();
    private JTextArea jNewUser = new JTextArea();
    JTextField  jNewUserField =new JTextField();
    private JTextArea jNewPassword = new JTextArea();
    JPasswordField jNewPasswordField =new JPasswordField();
    private JTextArea jRepeatPassword = new JTextArea();
    JPasswordField jRepeatPasswordField =new JPasswordField();

    //------------------------------------------------------------------------------
    MyButton jApplyButton;
    private MyButton jCancelButton;
    /**
     * Exit stays hidden until confirmSuccess. Then it takes the place of Apply and Cancel, and
     * jExitButton_action swaps them back.
     */
    MyButton jExitButton;

    /**
     * A single lowered bevel border instance is shared by both panels and the info pane.
     */
    private Border PanelBorder;

    //------------------------------------------------------------------------------
    private String strPass=null;
    private String strLog =null;

    /**
     * Each backup holds the last text the filter accepted for its field, and a failed check writes
     * it back into the field. Whenever a field is cleared, its backup must be reset to "" as well,
     * or the next invalid keystroke would bring back stale text.
     */
    private String m_sOldUserBackup = "";
    private String m_sOldPasswordBackup = "";
    private String m_sNewUserBackup = "";
    private String m_sNewPasswordBackup = "";
    private String m_sRepeatPasswordBackup = "";

    //------------------------------------------------------------------------------
    private CSkinInfo skin;

    //------------------------------------------------------------------------------
    boolean bFocusSynchro = false;

    //------------------------------------------------------------------------------
    private CMailBox mailBox;
    /**
     * Destination id passed to mailBox.canSend and sendMessage; m_nFrom is passed as the sender
     * id.
     */
    private int m_nTo;
    private int m_nFrom;
    /**
     * Asked through isWaitingCMD before each send, so the request waits while the frame has a
     * command outstanding.
     */
    private SureConnectFrame parent;

    //------------------------------------------------------------------------------
    public AdvSetPassword(SureConnectFrame frame,CMailBox MailBox,int to,int from,Locale locale)
    {
        // The owning frame is handed to SureConnectDialog and also kept in parent for the send
        // loop.
        super(frame);
        parent = frame;
        m_nTo = to; mailBox = MailBox; m_nFrom = from;
        // The locale is set before the bundle is loaded, so every getString call in jbInit uses
        // the caller's language.
        currentLocale = locale;
        setLocale(currentLocale);
        Messages = ResourceBundle.getBundle("Messages", currentLocale );

        setTitle(Messages.getString("PasswordSettingsMsg"));

        setResizable(false);
        // The fixed size matters for two reasons: the centering below reads getWidth/getHeight,
        // and every child is placed at absolute coordinates inside this area.
        setSize(450,450);

        //--- centered on the screen
        Dimension screenSize =Toolkit.getDefaultToolkit().getScreenSize();
        // Centres the dialog from half the screen size minus half the dialog size. For example, a
        // 1920x1080 screen gives x = 960 - 225 = 735 and y = 540 - 225 = 315.
        this.setLocation(screenSize.width/2 - (this.getWidth()/2),screenSize.height/2 - (this.getHeight()/2));
        try {
            // Any exception while building the controls is printed and swallowed. The constructor
            // still returns, possibly with a partly built dialog.
            jbInit();
        }
        catch(Exception e) {e.printStackTrace();}
    }

    //------------------------------------------------------------------------------
    private void jbInit() throws Exception
    {
        // Every colour used below is read from this skin object, which is created with the
        // inherited firmware flag.
        skin = new CSkinInfo(m_bFirmwareSupport);

        getContentPane().setBackground(skin.getPopupBoxBackground());
        // A null layout means each component shows only where its setBounds call puts it.
        getContentPane().setLayout(null);

        //--- Border
        PanelBorder = BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.lightGray, Color.white, new Color(124, 124, 124), new Color(178, 178, 178));

        //--- Old user/password panel
        jOldUserPassword.setBounds(new Rectangle(8, 9, 431, 108));
        jOldUserPassword.setBackground(skin.getPopupBoxBackground());
        jOldUserPassword.setForeground(skin.getPopupBoxForeground());
        jOldUserPassword.setLayout(null);
        jOldUserPassword.setBorder(PanelBorder);

        // Each row pairs a label at x=17 with an entry field at x=300 inside the same panel.
        jOldUser.setBounds(new Rectangle(17, 19, 212, 22));
        // The font size comes from MyToolkit, so every label and button scales together.
        jOldUser.setFont(new Font("SansSerif", Font.PLAIN, MyToolkit.getFontSz()));
        jOldUser.setText(Messages.getString("Adv_UP_OldUser"));
        jOldUser.setBackground(skin.getPopupBoxBackground());
        jOldUser.setDisabledTextColor(skin.getPopupBoxForeground());
        jOldUser.setEditable(false);
        jOldUser.setEnabled(false);

        jOldUserField.setBounds(new Rectangle(300, 15, 96, 28));
        jOldUserField.setBackground(skin.getPopupTextFieldBackground());
        jOldUserField.setForeground(skin.getPopupTextFieldForeground());
        // This starts the tab order: old user, old password, new user, new password, repeat,
        // Apply, Cancel, then back to old user. Exit is not part of that cycle.
        jOldUserField.setNextFocusableComponent(jOldPasswordField);
        // The filter and the Apply check run on all three key events. Swing delivers key listeners
        // before inserting the typed character, so the keyReleased run is the one that sees the
        // text after the character has landed.
        jOldUserField.addKeyListener(new KeyListener(){
                                               public void keyTyped(KeyEvent e){
                                                                      AllFields_TextCheck();
                                                                      OldUser_CheckTextLimit();
                                               }
                                               public void keyPressed(KeyEvent e){
                                                                      // keyPressed calls the focus handler directly so
                                                                      // that typing brings back the normal prompt after an
                                                                      // error message. The handler never reads its
                                                                      // argument, so null is accepted.
                                                                      jOldUserField_focusGained(null);
                                                                      AllFields_TextCheck();
                                                                      OldUser_CheckTextLimit();
                                               }
                                               public void keyReleased(KeyEvent e){
                                                                      AllFields_TextCheck();
                                                                      OldUser_CheckTextLimit();

                                                                       // Enter submits from this field, but only while
                                                                       // Apply is enabled; jApplyButton_action checks the
                                                                       // enabled state again itself.
                                                                       if( e.getKeyCode() == KeyEvent.VK_ENTER
                                                                               && jApplyButton.isEnabled() == true )
                                                                       {
                                                                          jApplyButton_action();
                                                                       }
                                               }
                                   });

        jOldPassword.setBounds(new Rectangle(17, 64, 212, 22));
        jOldPassword.setFont(new Font("SansSerif", Font.PLAIN, MyToolkit.getFontSz()));
        jOldPassword.setText(Messages.getString("Adv_UP_OldPassword"));
        jOldPassword.setBackground(skin.getPopupBoxBackground());
        jOldPassword.setDisabledTextColor(skin.getPopupBoxForeground());
        jOldPassword.setEditable(false);
        jOldPassword.setEnabled(false);

        jOldPasswordField.setBounds(new Rectangle(300, 60, 96, 28));
        jOldPasswordField.setBackground(skin.getPopupTextFieldBackground());
        jOldPasswordField.setForeground(skin.getPopupTextFieldForeground());
        // The tab chain continues from the old password field to the new user field.
        jOldPasswordField.setNextFocusableComponent(jNewUserField);
        jOldPasswordField.addKeyListener(new KeyListener(){
                                                   public void keyTyped(KeyEvent e){
                                                                          AllFields_TextCheck();
                                                                          OldPassword_CheckTextLimit();
                                                   }
                                                   public void keyPressed(KeyEvent e){
                                                                          // As in the old user field, any key press resets the
                                                                          // info pane to the old password prompt.
                                                                          jOldPasswordField_focusGained(null);
                                                                          AllFields_TextCheck();
                                                                          OldPassword_CheckTextLimit();
                                                   }
                                                   public void keyReleased(KeyEvent e){
                                                                          AllFields_TextCheck();
                                                                          OldPassword_CheckTextLimit();

                                                                          if( e.getKeyCode() == KeyEvent.VK_ENTER
                                                                                  && jApplyButton.isEnabled() == true )
                                                                          {
                                                                             jApplyButton_action();
                                                                          }
                                                   }
                                       });

        //--- New user/password panel
        jNewUserPassword.setBounds(new Rectangle(8, 136, 432, 145));
        jNewUserPassword.setBackground(skin.getPopupBoxBackground());
        jNewUserPassword.setForeground(skin.getPopupBoxForeground());
        jNewUserPassword.setLayout(null);
        jNewUserPassword.setBorder(PanelBorder);

        jNewUser.setBounds(new Rectangle(17, 19, 212, 22));
        jNewUser.setFont(new Font("SansSerif", Font.PLAIN, MyToolkit.getFontSz()));
        jNewUser.setText(Messages.getString("Adv_UP_NewUser"));
        jNewUser.setBackground(skin.getPopupBoxBackground());
        jNewUser.setDisabledTextColor(skin.getPopupBoxForeground());
        jNewUser.setEditable(false);
        jNewUser.setEnabled(false);

        jNewUserField.setBounds(new Rectangle(300, 13, 96, 28));
        jNewUserField.setBackground(skin.getPopupTextFieldBackground());
        jNewUserField.setForeground(skin.getPopupTextFieldForeground());
        // The chain moves on to the new password field.
        jNewUserField.setNextFocusableComponent(jNewPasswordField);
        // The new user and new password listeners do not call their focus handler on keyPressed.
        // An error message therefore stays visible while the user types in these two fields.
        jNewUserField.addKeyListener(new KeyListener(){
                                                   public void keyTyped(KeyEvent e){
                                                                          AllFields_TextCheck();
                                                                          NewUser_CheckTextLimit();
                                                   }
                                                   public void keyPressed(KeyEvent e){
                                                                          AllFields_TextCheck();
                                                                          NewUser_CheckTextLimit();
                                                   }
                                                   public void keyReleased(KeyEvent e){
                                                                          AllFields_TextCheck();
                                                                          NewUser_CheckTextLimit();

                                                                          if( e.getKeyCode() == KeyEvent.VK_ENTER
                                                                                  && jApplyButton.isEnabled() == true )
                                                                          {
                                                                             jApplyButton_action();
                                                                          }
                                                   }
                                       });

        jNewPassword.setBounds(new Rectangle(17, 64, 212, 22));
        jNewPassword.setFont(new Font("SansSerif", Font.PLAIN, MyToolkit.getFontSz()));
        jNewPassword.setText(Messages.getString("Adv_UP_NewPassword"));
        jNewPassword.setBackground(skin.getPopupBoxBackground());
        jNewPassword.setDisabledTextColor(skin.getPopupBoxForeground());
        jNewPassword.setEditable(false);
        jNewPassword.setEnabled(false);

        jNewPasswordField.setBounds(new Rectangle(300, 60, 96, 28));
        jNewPasswordField.setBackground(skin.getPopupTextFieldBackground());
        jNewPasswordField.setForeground(skin.getPopupTextFieldForeground());
        // After the new password comes the repeat field. The repeat field's own successor is set
        // only after the Apply button exists.
        jNewPasswordField.setNextFocusableComponent(jRepeatPasswordField);
        jNewPasswordField.addKeyListener(new KeyListener(){
                                                   public void keyTyped(KeyEvent e){
                                                                          AllFields_TextCheck();
                                                                          NewPassword_CheckTextLimit();
                                                   }
                                                   public void keyPressed(KeyEvent e){
                                                                          AllFields_TextCheck();
                                                                          NewPassword_CheckTextLimit();
                                                   }
                                                   public void keyReleased(KeyEvent e){
                                                                          AllFields_TextCheck();
                                                                          NewPassword_CheckTextLimit();

                                                                          if( e.getKeyCode() == KeyEvent.VK_ENTER
                                                                                  && jApplyButton.isEnabled() == true )
                                                                          {
                                                                             jApplyButton_action();
                                                                          }
                                                   }
                                       });

        jRepeatPassword.setBounds(new Rectangle(17, 109, 212, 22));
        jRepeatPassword.setText(Messages.getString("Adv_UP_RepeatPassword"));
        jRepeatPassword.setFont(new Font("SansSerif", Font.PLAIN, MyToolkit.getFontSz()));
        jRepeatPassword.setBackground(skin.getPopupBoxBackground());
        jRepeatPassword.setDisabledTextColor(skin.getPopupBoxForeground());
        jRepeatPassword.setEditable(false);
        jRepeatPassword.setEnabled(false);

        jRepeatPasswordField.setBounds(new Rectangle(300, 105, 96, 28));
        jRepeatPasswordField.setBackground(skin.getPopupTextFieldBackground());
        jRepeatPasswordField.setForeground(skin.getPopupTextFieldForeground());
        // The repeat field gets the same three-event checks, with the password filter in
        // RepeatPassword_CheckTextLimit.
        jRepeatPasswordField.addKeyListener(new KeyListener(){
                                                   public void keyTyped(KeyEvent e){
                                                                          AllFields_TextCheck();
                                                                          RepeatPassword_CheckTextLimit();
                                                   }
                                                   public void keyPressed(KeyEvent e){
                                                                           // Typing in the repeat field clears a "not
                                                                           // confirmed" error, putting back the repeat prompt.
                                                                           jRepeatPasswordField_focusGained(null);
                                                                           AllFields_TextCheck();
                                                                           RepeatPassword_CheckTextLimit();
                                                   }
                                                   public void keyReleased(KeyEvent e){
                                                                          AllFields_TextCheck();
                                                                          RepeatPassword_CheckTextLimit();

                                                                          if( e.getKeyCode() == KeyEvent.VK_ENTER
                                                                                  && jApplyButton.isEnabled() == true )
                                                                          {
                                                                             jApplyButton_action();
                                                                          }
                                                   }
                                       });

        //--- Buttons
        jApplyButton =new MyButton (new Rectangle(285, 308, 120, 25),false,
            Messages.getString("Adv_UP_Apply"),new Font("SansSerif", Font.BOLD, MyToolkit.getFontSz()),
            skin.getButtonForegroundColor(),
            skin.getButtonBackgroundColorWhenEnabled(),
            skin.getButtonBackgroundColorWhenDisabled(),false);
        // This link is made only here because jApplyButton is created after the field listeners
        // above.
        jRepeatPasswordField.setNextFocusableComponent(jApplyButton);
        // The mnemonic is the first character of a localized string, so an empty string in the
        // bundle would throw at charAt(0).
        jApplyButton.setMnemonic(Messages.getString("Adv_UP_ApplyAccelerator").charAt(0));

        // This reinforces the disabled state the button was built with. With all fields still
        // empty, AllFields_TextCheck will keep it off.
        jApplyButton.setEnabled(false);
        jApplyButton.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
	        // Enter on the focused Apply button submits the form, the same way a click does.
	        if( e.getKeyCode() == KeyEvent.VK_ENTER && jApplyButton.isEnabled() == true){
                   jApplyButton_action();
                }
            }
        });

        // Cancel sits at y=354. The hidden Exit button at y=331 fills the gap between Apply and
        // Cancel.
        jCancelButton =new MyButton (new Rectangle(285, 354, 120, 25),false,
            Messages.getString("Adv_UP_Cancel"),new Font("SansSerif", Font.BOLD, MyToolkit.getFontSz()),
            skin.getButtonForegroundColor(),
            skin.getButtonBackgroundColorWhenEnabled(),
            skin.getButtonBackgroundColorWhenDisabled(),true);
        // This closes the tab cycle, leading from Cancel back to the first field; Apply is then
        // linked to Cancel.
        jCancelButton.setNextFocusableComponent(jOldUserField);
        jApplyButton.setNextFocusableComponent(jCancelButton);
 	// Enter on Cancel calls jApplyButton_cancel without checking here. That method ignores the
 	// call while Cancel is disabled.
 	jCancelButton.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                if( e.getKeyCode() == KeyEvent.VK_ENTER ){
                   jApplyButton_cancel();
                }
            }
        });

        jExitButton =new MyButton (new Rectangle(285, 331, 120, 25),false,Messages.getString("Adv_UP_Exit"),
		new Font("SansSerif", Font.BOLD, MyToolkit.getFontSz()),skin.getButtonForegroundColor(),
            skin.getButtonBackgroundColorWhenEnabled(),
            skin.getButtonBackgroundColorWhenDisabled(),true);
        // The Exit mnemonic has the same rule as Apply: it takes the first character of its
        // localized string.
        jExitButton.setMnemonic(Messages.getString("Adv_UP_ExitAccelerator").charAt(0));
        // Exit stays hidden until confirmSuccess shows it. Until then, windowActivated sends focus
        // to the old user field instead.
        jExitButton.setVisible(false);
        jExitButton.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                if( e.getKeyCode() == KeyEvent.VK_ENTER ){
                    jExitButton_action();
                }
            }
        });

        //--- Instructions Text
        jInfoTextPane1.setBackground(skin.getPopupInstructionPanelBackground());
        // The info pane is shared by every prompt and error message. Handlers switch its
        // foreground between the normal and the ERROR skin colours.
        jInfoTextPane1.setForeground(skin.getPopupInstructionPanelForeground());
        jInfoTextPane1.setBounds(new Rectangle(9, 300, 203, 106));
        jInfoTextPane1.setFont(new Font("SansSerif", Font.PLAIN, MyToolkit.getFontSz()));
        jInfoTextPane1.setEnabled(false);
        jInfoTextPane1.setBorder(PanelBorder);
        jInfoTextPane1.setEditable(false);
        // The first prompt asks for the old user name, to match where windowOpened puts the focus.
        jInfoTextPane1.setText(Messages.getString("Adv_UP_EnterOldUser"));

        //--- Add components
        getContentPane().add(jOldUserPassword, null);
        // Labels and fields go into their panel, and the panels and buttons go into the content
        // pane, each at the bounds set above.
        jOldUserPassword.add(jOldUser, null);
        jOldUserPassword.add(jOldPassword, null);
        jOldUserPassword.add(jOldUserField, null);
        jOldUserPassword.add(jOldPasswordField, null);

        jNewUserPassword.add(jRepeatPassword, null);
        jNewUserPassword.add(jNewUser, null);
        jNewUserPassword.add(jNewPassword, null);
        jNewUserPassword.add(jNewUserField, null);
        jNewUserPassword.add(jNewPasswordField, null);
        jNewUserPassword.add(jRepeatPasswordField, null);

        getContentPane().add(jApplyButton, null);
        getContentPane().add(jCancelButton, null);
        getContentPane().add(jExitButton, null);
        getContentPane().add(jInfoTextPane1, null);
        getContentPane().add(jNewUserPassword, null);

        //--- Add focus listeners to text fields
        jOldUserField.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                // Consumes the one skip requested by bFocusSynchro, so an error message written
                // just before the programmatic focus request stays on screen.
                if( bFocusSynchro == true ){
		    bFocusSynchro = false;
                }
                else {
                    jOldUserField_focusGained(e);
                }
            }
        });
        jOldPasswordField.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                // The same one-shot skip, for the old password field.
                if( bFocusSynchro ==  true){bFocusSynchro = false;}
                else
                {jOldPasswordField_focusGained(e);}
            }
        });
        jNewUserField.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                // No bFocusSynchro check here or in the new password listener. Focus arriving in
                // these two fields always replaces the info text.
                jNewUserField_focusGained(e);
            }
        });
        jNewPasswordField.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                jNewPasswordField_focusGained(e);
            }
        });
        jRepeatPasswordField.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                // The repeat field also consumes the skip, which keeps the "not confirmed" error
                // after jApplyButton_action moves focus here.
                if( bFocusSynchro ==  true){bFocusSynchro = false;}
                else{jRepeatPasswordField_focusGained(e);}
            }
        });

        //--- Add action listeners to buttons
        jApplyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if( jApplyButton.isEnabled() == true ){
                    jApplyButton_action();
                }
            }
        });

        jCancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if( jCancelButton.isEnabled() == true ){
                    jApplyButton_cancel();
                }
            }
        });

        jExitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if( jExitButton.isEnabled() == true ){
                    jExitButton_action();
                }
            }
        });

        //--- Initialize some values
        m_sOldUserBackup = "";
        // Backups and fields are reset together, so the filter starts from empty text and never
        // brings back old input.
        m_sOldPasswordBackup = "";
        m_sNewUserBackup = "";
        m_sNewPasswordBackup = "";
        m_sRepeatPasswordBackup = "";

        jOldUserField.setText("");
        jOldPasswordField.setText("");
        jNewUserField.setText("");
        jNewPasswordField.setText("");
        jRepeatPasswordField.setText("");

        // This enables the fields and Cancel. Apply stays off because AllFields_TextCheck finds
        // the fields empty.
        enableControls(true);

        // The cursor starts as the default; jApplyButton_action switches it to wait until a
        // confirm method restores it.
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

        //--- Add window listener
        this.addWindowListener(new WindowAdapter() {
            // On first display, every caret goes to the start, focus goes to the old user field
            // and the dialog is raised.
            public void windowOpened(WindowEvent e)
            {
                jOldUserField.setCaretPosition(0);
                jOldPasswordField.setCaretPosition(0);
                jNewUserField.setCaretPosition(0);
                jNewPasswordField.setCaretPosition(0);
                jRepeatPasswordField.setCaretPosition(0);

                jOldUserField.requestFocus();
                toFront();
            }

            // Runs each time the dialog is activated again. After a success, focus goes to Exit.
            // Otherwise it goes to the old user field, but only while the fields are enabled, so a
            // pending request leaves focus alone.
            public void windowActivated(WindowEvent e)
            {
                jOldUserField.setCaretPosition(0);
                jOldPasswordField.setCaretPosition(0);
                jNewUserField.setCaretPosition(0);
                jNewPasswordField.setCaretPosition(0);
                jRepeatPasswordField.setCaretPosition(0);

                if( jExitButton.isVisible() ){
                    jExitButton.requestFocus();
                }
                else if( jOldUserField.isEnabled() ){
                    jOldUserField.requestFocus();
                }

                toFront();
            }
        });


    }//jbInit

    //------------------------------------------------------------------------------
    final void jOldUserField_focusGained(FocusEvent e)
    {
        // Each focus handler writes its prompt only while its field is enabled. During a pending
        // request, with the fields disabled, the wait message therefore stays in place.
        if( jOldUserField.isEnabled() == true )
        {
          jInfoTextPane1.setForeground(skin.getPopupInstructionPanelForeground());
          jInfoTextPane1.setText(Messages.getString("Adv_UP_EnterOldUser"));
        }
    }

    //------------------------------------------------------------------------------
    final void jOldPasswordField_focusGained(FocusEvent e)
    {
        // Prompt for the old password, shown in the normal colour to replace any earlier error.
        if( jOldPasswordField.isEnabled() == true )
        {
          jInfoTextPane1.setForeground(skin.getPopupInstructionPanelForeground());
          jInfoTextPane1.setText(Messages.getString("Adv_UP_EnterOldPassword"));
        }
    }

    //------------------------------------------------------------------------------
    final void jNewUserField_focusGained(FocusEvent e)
    {
        // Prompt for the new user name.
        if( jNewUserField.isEnabled() == true )
        {
          jInfoTextPane1.setForeground(skin.getPopupInstructionPanelForeground());
          jInfoTextPane1.setText(Messages.getString("Adv_UP_EnterNewUser"));
        }
    }

    //------------------------------------------------------------------------------
    final void jNewPasswordField_focusGained(FocusEvent e)
    {
        // Prompt for the new password.
        if( jNewPasswordField.isEnabled() == true )
        {
          jInfoTextPane1.setForeground(skin.getPopupInstructionPanelForeground());
          jInfoTextPane1.setText(Messages.getString("Adv_UP_EnterNewPassword"));
        }
    }

    //------------------------------------------------------------------------------
    final void jRepeatPasswordField_focusGained(FocusEvent e)
    {
       // Prompt asking for the new password again.
       if( jRepeatPasswordField.isEnabled() == true )
       {
          jInfoTextPane1.setForeground(skin.getPopupInstructionPanelForeground());
          jInfoTextPane1.setText(Messages.getString("Adv_UP_EnterRepeatPassword"));
        }
    }

    //-----------------------------------------------------------------------------
    private boolean IsValidIdPwd(String s)
    {
        // Password rule: null is rejected, and otherwise the value must be at most 9 ASCII letters
        // or digits. "abc123" passes; "abc_1" fails on the underscore and "abcdefghij" fails on
        // its length of 10.
        if (s == null) {return false;}
        // The empty string passes this check, which lets a password field be erased with
        // backspace.
        if (s.length() > 9) {return false;}
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c < 'a' || c > 'z') && (c < 'A' || c > 'Z') &&(c < '0' || c > '9')) {
                return false;
            }
        }
        return true;
    }

    //------------------------------------------------------------------------------
    private boolean IsValidUserName(String s)
    {
        // User-name rule: the same 9-character letters-and-digits limit, and the name may not
        // start with a digit.
        if (s == null) {return false;}
        if (s.length() > 9) {return false;}

        // The first-character test is skipped for an empty name, so "" is valid and the field can
        // be cleared.
        if (s.length() > 0) {
            // "1abc" is rejected here, while "a1bc" passes on to the character loop.
            if (s.charAt(0) >= '0' && s.charAt(0) <= '9') {
                return false;
            }
        }

        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c < 'a' || c > 'z') && (c < 'A' || c > 'Z') &&
                (c < '0' || c > '9')) {
                return false;
            }
        }

        return true;
    }

    //------------------------------------------------------------------------------
    final void OldUser_CheckTextLimit()
    {
       // Filter for the old user field. Text that passes IsValidUserName becomes the new backup;
       // anything else is replaced by the backup.
       String sTemp = jOldUserField.getText();
       if( sTemp == m_sOldUserBackup ){return;}

       if( !IsValidUserName(sTemp) )
       {
           // For example, with backup "admin", typing "!" gives "admin!", which fails, so the
           // field is set back to "admin".
           jOldUserField.setText(m_sOldUserBackup);
       }
       else
       {
           m_sOldUserBackup = sTemp;
       }
    }

    //------------------------------------------------------------------------------
    final void OldPassword_CheckTextLimit()
    {
       // Password fields return char arrays, so the text is copied into a String before it is
       // validated and backed up.
       char [] sTemp1 = jOldPasswordField.getPassword();
       String sTemp = new String(sTemp1);
       if( sTemp == m_sOldPasswordBackup ){return;}

       if( !IsValidIdPwd(sTemp) )
       {
           // Invalid password text is replaced by the last accepted value, which limits the field
           // to 9 letters or digits.
           jOldPasswordField.setText(m_sOldPasswordBackup);
       }
       else
       {
           m_sOldPasswordBackup = sTemp;
       }
    }

    //------------------------------------------------------------------------------
    private void NewUser_CheckTextLimit()
    {
       // Same filter as the old user field, applied to the new user name with the user-name rule.
       String sTemp = jNewUserField.getText();
       if( sTemp == m_sNewUserBackup ){return;}

       if( !IsValidUserName(sTemp) )
       {
           jNewUserField.setText(m_sNewUserBackup);
       }
       else
       {
           m_sNewUserBackup = sTemp;
       }
    }

    //------------------------------------------------------------------------------
    private void NewPassword_CheckTextLimit()
    {
       // Same filter for the new password, using the password rule.
       char [] sTemp1 = jNewPasswordField.getPassword();
       String sTemp = new String(sTemp1);

       if( sTemp == m_sNewPasswordBackup ){return;}

       if( !IsValidIdPwd(sTemp) )
       {
           jNewPasswordField.setText(m_sNewPasswordBackup);
       }
       else
       {
           m_sNewPasswordBackup = sTemp;
       }
    }

    //------------------------------------------------------------------------------
    private void RepeatPassword_CheckTextLimit()
    {
       // Same filter for the repeat field. Its backup is also reset by jApplyButton_action
       // whenever it clears this field.
       char [] sTemp1 = jRepeatPasswordField.getPassword();
       String sTemp = new String(sTemp1);
       if( sTemp == m_sRepeatPasswordBackup ){return;}

       if( !IsValidIdPwd(sTemp) )
       {
           jRepeatPasswordField.setText(m_sRepeatPasswordBackup);
       }
       else
       {
           m_sRepeatPasswordBackup = sTemp;
       }
    }

    //------------------------------------------------------------------------------
    public void Set_UserName(String s)
    {
       // The setters store values without any checks. jApplyButton_action calls length() on both
       // strLog and strPass, so both must be non-null before Apply gets past its empty checks.
       strLog =s;
    }
    public void Set_Password(String s)
    {
       strPass =s;
    }
    /**
     * After a successful change, these getters return the new pair that confirmSuccess copied from
     * the fields.
     */
    public String Get_UserName()
    {
       return strLog;
    }
    public String Get_Password()
    {
       return strPass;
    }

    void jApplyButton_action()
    {
        // Several paths call this method: the action listener, the Enter handlers and the button's
        // own key listener. This guard lets them all call it freely.
        if( jApplyButton.isEnabled() == false ){return;}
        int i=0;
        //------------------------------------------
        String sTempOld = jOldUserField.getText();
        // Each password field's characters are copied into a String for comparison and for the
        // outgoing message.
        char [] sTempP1 = jOldPasswordField.getPassword();
        String sTempOldPass = new String(sTempP1);
        //------------------------------------------
        String sTempNew = jNewUserField.getText();
        char [] sTempN2 = jNewPasswordField.getPassword();
        String sTempNewPass = new String(sTempN2);
        char [] sTempR3 = jRepeatPasswordField.getPassword();
        String sRepeat = new String(sTempR3);
        //------------------------------------------
        // ------ Check on empty text fields -------
        if( sTempNew.length()==0 )
        {
            // Apply normally enables only when all fields hold text, but the empty checks are
            // still made before anything is sent.
            jInfoTextPane1.setForeground(skin.getPopupInstructionPanelForegroundERROR());
            jInfoTextPane1.setText(Messages.getString("Adv_UP_UserEmpty"));
            return;
        }
        if( sTempNewPass.length()==0 )
        {
            // An empty new password clears the repeat field and its backup. AllFields_TextCheck
            // then sees the empty repeat field and disables Apply.
            jRepeatPasswordField.setText("");
            jRepeatPasswordField.setCaretPosition(0);
            m_sRepeatPasswordBackup = "";
            AllFields_TextCheck();
            jInfoTextPane1.setForeground(skin.getPopupInstructionPanelForegroundERROR());
            jInfoTextPane1.setText(Messages.getString("Adv_UP_PasswordEmpty"));
            return;
        }
        //--- compare the stored user/password with the entered old ones
        if( strLog.length() > 0 && strPass.length() > 0 )
        {
            // i counts the length of the common prefix of the stored and the entered user name;
            // iPass does the same for the passwords.
            i=0;
            // For example, stored "admin" against entered "admi" stops at i=4. Since 4 < 5, the
            // names count as different.
            while( i<strLog.length() && i<sTempOld.length())
            {
                if( strLog.charAt(i) != sTempOld.charAt(i) )
                {break;}
                i++;
            }
            int iPass=0;
            while( iPass<strPass.length() && iPass<sTempOldPass.length())
            {
                if( strPass.charAt(iPass) != sTempOldPass.charAt(iPass) )
                {break;}
                iPass++;
            }
            // The strings are equal only when the common prefix covers both of them. A shorter
            // prefix, or a length difference on either side, counts as a mismatch.
            if( i < strLog.length() || i < sTempOld.length()
              || iPass < strPass.length() || iPass < sTempOldPass.length()
              ) //means there exists difference between 2 strT
            {
               // On a mismatch, both old fields and their backups are cleared, which also turns
               // Apply off through AllFields_TextCheck.
               jOldUserField.setText("");
               jOldPasswordField.setText("");
               jOldUserField.setCaretPosition(0);
               jOldPasswordField.setCaretPosition(0);
               m_sOldUserBackup = "";
               m_sOldPasswordBackup = "";
               AllFields_TextCheck();
               // The flag is set before focus moves, so the old user field's focus listener leaves
               // the invalid-credentials message on screen.
               bFocusSynchro = true;
               jOldUserField.requestFocus();
               jInfoTextPane1.setForeground(skin.getPopupInstructionPanelForegroundERROR());
               jInfoTextPane1.setText(Messages.getString("Adv_UP_InvalidUserPassword"));
               return;
            }
        }
        // The new password is checked against its repeat the same way. For example, "abc1" against
        // "abc12" stops at i=4, and 4 < 5 rejects it.
        i=0;
        //--- new password must match the repeated one
        while( i<sTempNewPass.length() && i<sRepeat.length())
        {
            if( sTempNewPass.charAt(i) != sRepeat.charAt(i) ){break;}
            i++;
        }
        if (i < sTempNewPass.length() || i < sRepeat.length())
        {
            //--------------------------------------------
            jRepeatPasswordField.setText("");
            // Only the repeat field is emptied, so the user keeps the new password and just types
            // it again.
            jRepeatPasswordField.setCaretPosition(0);
            m_sRepeatPasswordBackup = "";
            AllFields_TextCheck();
            jInfoTextPane1.setForeground(skin.getPopupInstructionPanelForegroundERROR());
            // The flag lets the repeat field's focus listener skip its prompt and keep the error
            // visible.
            bFocusSynchro = true;
            jRepeatPasswordField.requestFocus();
            jInfoTextPane1.setText(Messages.getString("Adv_UP_PasswordNotConfirmed"));
            return;
        }
        //---------------
        jApplyButton.requestFocus();
        // Fields, Apply and Cancel are locked until confirmSuccess or confirmFailure unlocks them.
        // Focus moves to Apply first so it does not sit in a field that is about to be disabled.
        enableControls(false);
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        // While the request is outstanding the window close control does nothing. confirmSuccess
        // and confirmFailure let it hide the dialog again (a dialog can't take EXIT_ON_CLOSE).
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        // The wait message stays visible because the focus handlers ignore disabled fields.
        jInfoTextPane1.setForeground(skin.getPopupInstructionPanelForeground());
        jInfoTextPane1.setText(Messages.getString("RouterAccesInstructWaitMsg"));
        //-------------------------------
        try {
            // The body is old user, old password, new user and new password, joined by CRLF. For
            // example, "a", "b", "c", "d" gives "a\r\nb\r\nc\r\nd".
            String sToSend = sTempOld+"\r\n"+sTempOldPass+"\r\n"+sTempNew+"\r\n"+sTempNewPass;
            //------------------------------------------------------
            synchronized(mailBox)
            {
                // Sending waits until the mailbox accepts mail for m_nTo and the parent frame is
                // not waiting on a command. Both conditions are checked again after every wake-up.
                while(!mailBox.canSend(m_nTo) || parent.isWaitingCMD() == true)
                {
                   // wait releases the mailbox monitor so other threads can use it, and the 250 ms
                   // timeout re-checks the conditions even if no notify arrives.
                   mailBox.wait(250);
                }
                //---------------------------------------------
                mailBox.sendMessage(m_nTo,
                                 sToSend,
                                 CMailBox.SETUSER + CMailBox.SETPASSWORD,
                                 m_nFrom);
                // The request type is the sum of the two CMailBox constants. notify wakes one
                // thread waiting on the mailbox so it can pick up the new message.
                mailBox.notify();
            }//synchronized(mailBox)
        }
        catch (InterruptedException e) {
	   System.out.println("Interruption error occured:");
        }
    }
    //------------------------------------------------------------------------------
    void jApplyButton_cancel()
    {
       // Cancel does nothing while a request is pending, because enableControls(false) has
       // disabled the button.
       if( jCancelButton.isEnabled() == false ){return;}

       // The dialog hides first, then every field and backup is reset, so the next opening starts
       // blank with Apply off.
       hide();
       jOldUserField.setText("");
       jOldPasswordField.setText("");
       jNewUserField.setText("");
       jNewPasswordField.setText("");
       jRepeatPasswordField.setText("");

       jOldUserField.setCaretPosition(0);
       jOldPasswordField.setCaretPosition(0);
       jNewUserField.setCaretPosition(0);
       jNewPasswordField.setCaretPosition(0);
       jRepeatPasswordField.setCaretPosition(0);

       m_sOldUserBackup = "";
       m_sOldPasswordBackup = "";
       m_sNewUserBackup = "";
       m_sNewPasswordBackup = "";
       m_sRepeatPasswordBackup ="";

       enableControls(true);
    }
    //------------------------------------------------------------------------------
    private void enableControls(boolean state){
            // Only the five fields follow state directly; Apply and Cancel are handled below.
            jOldUserField.setEnabled(state);
            jOldPasswordField.setEnabled(state);
            jNewUserField.setEnabled(state);
            jNewPasswordField.setEnabled(state);
            jRepeatPasswordField.setEnabled(state);

            if( state == true ){
                // When enabling, Apply's state is worked out from the field contents. When
                // disabling, Apply is forced off even if every field is full.
                AllFields_TextCheck();
            }
            else{
                jApplyButton.setEnabled(state);
            }

            // Cancel follows the same state, so it cannot hide the dialog while a request is
            // pending.
            jCancelButton.setEnabled(state);
    }
    //------------------------------------------------------------------------------
    final void AllFields_TextCheck()
    {
        // Apply is enabled only while all five fields are non-empty. Their contents are not
        // checked for validity here; the per-field filters do that.
        String sTemp1 = jOldUserField.getText();
        char [] sTemp2 = jOldPasswordField.getPassword();
        String sTemp3 = jNewUserField.getText();
        char [] sTemp4 = jNewPasswordField.getPassword();
        char [] sTemp5 = jRepeatPasswordField.getPassword();

        // The button is changed only when its current state disagrees with the field contents, so
        // repeated calls on each keystroke make no needless updates.
        if( jApplyButton.isEnabled() == true &&
               ( sTemp1.length() == 0 ||
                sTemp2.length == 0 ||
                sTemp3.length() == 0 ||
                sTemp4.length == 0 ||
                sTemp5.length == 0 ) 
          )
        {
          jApplyButton.setEnabled(false);
        }
        else if( jApplyButton.isEnabled() == false &&
            sTemp1.length() > 0 &&
            sTemp2.length > 0 &&
            sTemp3.length() > 0 &&
            sTemp4.length > 0 &&
            sTemp5.length > 0 ) 
        {
          jApplyButton.setEnabled(true);
        }
    }
    //------------------------------------------------------------------------------
    void confirmSuccess(){
         // Close behaviour and cursor are put back from the waiting state that jApplyButton_action
         // set.
         setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
         setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
         // The accepted new pair becomes the stored pair, so the next change is checked against
         // these values.
         strLog = jNewUserField.getText();
         char []tmpPass = jNewPasswordField.getPassword();
         strPass = new String(tmpPass);

         // All fields and backups are wiped so no credentials remain visible in the dialog.
         jOldUserField.setText("");
         jOldPasswordField.setText("");
         jNewUserField.setText("");
         jNewPasswordField.setText("");
         jRepeatPasswordField.setText("");

         jOldUserField.setCaretPosition(0);
         jOldPasswordField.setCaretPosition(0);
         jNewUserField.setCaretPosition(0);
         jNewPasswordField.setCaretPosition(0);
         jRepeatPasswordField.setCaretPosition(0);

         m_sOldUserBackup = "";
         m_sOldPasswordBackup = "";
         m_sNewUserBackup = "";
         m_sNewPasswordBackup = "";
         m_sRepeatPasswordBackup ="";

         // Exit's focus has no listener that reads this flag. It stays set until the old user, old
         // password or repeat field next gains focus, and that one focus gain skips its prompt.
         bFocusSynchro = true;

         jInfoTextPane1.setForeground(skin.getPopupInstructionPanelForeground());
         // The info pane now holds the exit message in the normal colour, replacing the wait text.
         jInfoTextPane1.setText(Messages.getString("Adv_UP_ExitBox"));

         // The dialog switches to its finished state, where only Exit is shown; jExitButton_action
         // restores Apply and Cancel.
         jApplyButton.setVisible(false);
         jCancelButton.setVisible(false);
         jExitButton.setVisible(true);
         jExitButton.requestFocus();
    }
    //------------------------------------------------------------------------------
    void confirmFailure(){
         // As on success, the close control works again and the wait cursor ends.
         setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
         setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
         jInfoTextPane1.setText(Messages.getString("Adv_UP_Failure"));
         // Only the three password fields and their backups are cleared, so the user names the
         // user typed stay in place for a retry.
         jOldPasswordField.setText("");
         jNewPasswordField.setText("");
         jRepeatPasswordField.setText("");
         jOldPasswordField.setCaretPosition(0);
         jNewPasswordField.setCaretPosition(0);
         jRepeatPasswordField.setCaretPosition(0);
         jInfoTextPane1.setForeground(skin.getPopupInstructionPanelForegroundERROR());
         m_sOldPasswordBackup ="";
         m_sNewPasswordBackup ="";
         m_sRepeatPasswordBackup ="";
         // Controls come back, but Apply stays off because the password fields are now empty.
         enableControls(true);
         // The flag keeps the old password field's focus listener from replacing the failure
         // message when focus moves there.
         bFocusSynchro = true;
         jOldPasswordField.requestFocus();
    }
    //------------------------------------------------------------------------------
    void jExitButton_action()
    {
        // The dialog hides and returns to its input state: Apply and Cancel visible, fields
        // enabled, Exit hidden.
        hide();
        jExitButton.setVisible(false);
        jApplyButton.setVisible(true);
        jCancelButton.setVisible(true);
        // The fields were already emptied by confirmSuccess, so re-enabling them leaves Apply off.
        enableControls(true);

        jInfoTextPane1.setForeground(skin.getPopupInstructionPanelForeground());
        // The first prompt is restored, ready for the next time the dialog is shown.
        jInfoTextPane1.setText(Messages.getString("Adv_UP_EnterOldUser"));
    }
}
