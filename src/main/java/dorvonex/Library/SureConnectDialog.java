/*
 * Gives the program's modal dialogs a common setup. The constructor makes the dialog modal to its
 * owner and copies the frames' static firmware-support flag. Init_Dialog stores the locale, loads
 * the "Messages" bundle, sets the title and size, and centres the dialog. Init_TextPane then
 * styles the read-only notice pane and adds it. Subclasses call Init_Dialog first, because
 * Messages stays null until it runs.
 */
package dorvonex.Library;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JTextPane;
import javax.swing.border.BevelBorder;

/**
 * Base of the program's modal dialogs: language, instruction pane and the skin flag of the
 * windows.
 */
public class SureConnectDialog extends JDialog
{
    protected Locale currentLocale = null;
    protected ResourceBundle Messages = null;
    /**
     * The pane is disabled, and a disabled pane paints in its disabled text colour, so setting the
     * foreground sets that colour too; without this the skin's text colour would not show.
     */
    protected JTextPane jInfoTextPane1 = new JTextPane()
    {
        public void setForeground(Color fg)
        {
            super.setForeground(fg);
            setDisabledTextColor(fg);
        }
    };
    /**
     * Copied once here, so a later change to the frames' static flag does not reach a dialog that
     * already exists.
     */
    protected boolean m_bFirmwareSupport;

    public SureConnectDialog(Frame owner)
    {
        // True makes the dialog modal: showing it blocks the caller until it is hidden.
        super(owner, true);
        m_bFirmwareSupport = SureConnectFrame.m_bFirmwareSupport;
    }

    /**
     * Loads the texts, then titles, sizes and centres the dialog on the screen.
     */
    protected void Init_Dialog(Locale locale, String szTitleKey, int nWidth, int nHeight)
    {
        currentLocale = locale;
        setLocale(currentLocale);
        Messages = ResourceBundle.getBundle("Messages", currentLocale);
        setTitle(Messages.getString(szTitleKey));
        setResizable(false);
        setSize(nWidth, nHeight);
        Dimension scrnSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centring worked through: on a 1024x768 screen a 400x180 dialog is placed at (512-200,
        // 384-90) = (312, 294).
        setLocation(scrnSize.width/2-getWidth()/2, scrnSize.height/2-getHeight()/2);
    }

    /**
     * The text pane of a 400 wide notice, as on NotifyFirewallProxy, showing the text given.
     */
    protected void Init_TextPane(CSkinInfo skin, String szText)
    {
        // Fixed bounds only work if the caller set a null layout; 380 leaves a 10-pixel margin on
        // each side of a 400-wide dialog.
        jInfoTextPane1.setBounds(new Rectangle(10, 10, 380, 100));
        jInfoTextPane1.setBackground(skin.getPopupInstructionPanelBackground());
        jInfoTextPane1.setForeground(skin.getPopupInstructionPanelForeground());
        jInfoTextPane1.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.lightGray, Color.white, new Color(124, 124, 124), new Color(178, 178, 178)));
        jInfoTextPane1.setFont(new Font("SansSerif", Font.PLAIN, MyToolkit.getFontSz()));
        jInfoTextPane1.setEditable(false);
        jInfoTextPane1.setEnabled(false);
        jInfoTextPane1.setText(szText);
        getContentPane().add(jInfoTextPane1, null);
    }

    public void Set_ImagesIconFile(String filename)
    {
        // A null file name keeps the default icon. The path is prefixed with the frames' static
        // images folder, which is "" until Set_ImagesFolderPath runs.
        if (filename != null)
            setIconImage(new ImageIcon(SureConnectFrame.imagesFolderPath + filename).getImage());
    }
}
