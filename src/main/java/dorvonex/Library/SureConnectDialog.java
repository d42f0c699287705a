package dorvonex.Library;

import java.awt.Color;
import java.awt.Frame;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JTextPane;

/**
 * Base of the program's modal dialogs: language, instruction pane and the skin flag of the
 * windows.
 */
public class SureConnectDialog extends JDialog
{
    protected Locale currentLocale = null;
    protected ResourceBundle Messages = null;
    protected JTextPane jInfoTextPane1 = new JTextPane()
    {
        public void setForeground(Color fg)
        {
            super.setForeground(fg);
            setDisabledTextColor(fg);
        }
    };
    protected boolean m_bFirmwareSupport;

    public SureConnectDialog(Frame owner)
    {
        super(owner, true);
        m_bFirmwareSupport = SureConnectFrame.m_bFirmwareSupport;
    }

    public void Set_ImagesIconFile(String filename)
    {
        if (filename != null)
            setIconImage(new ImageIcon(SureConnectFrame.imagesFolderPath + filename).getImage());
    }
}
