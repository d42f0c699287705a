package dorvonex.Library;

import java.awt.Cursor;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * A label that opens its URL in the platform's browser. The caller adds the click handling.
 */
public class HyperLink extends JLabel
{
    private String m_szURL = null;
    private int m_nOSVersion = 0;

    public HyperLink()
    {
        setCursor(new Cursor(Cursor.HAND_CURSOR));
    }

    public HyperLink(String url)
    {
        this();
        m_szURL = url;
    }

    public void setTextContent(String text)
    {
        setText(text);
    }

    /**
     * The space left around the text: top, left, bottom, right.
     */
    public void setTextAlignement(int top, int left, int bottom, int right)
    {
        setBorder(BorderFactory.createEmptyBorder(top, left, bottom, right));
    }

    public int fetchOSVersion()
    {
        m_nOSVersion = MyToolkit.fetchOSVersion();
        return m_nOSVersion;
    }

    public void setURL(String url)
    {
        m_szURL = url;
    }

    /**
     * Hands the URL to the browser: the URL handler on Windows, "open" on Mac and "xdg-open"
     * elsewhere.
     */
    public boolean connectURL()
    {
        if (m_szURL == null || m_szURL.length() == 0)
            return false;
        String[] cmd;
        // m_nOSVersion stays 0 until fetchOSVersion is called. Without that call, Windows and Mac
        // also fall through to xdg-open.
        if (m_nOSVersion == 2 || m_nOSVersion == 3)
            cmd = new String[] {"rundll32", "url.dll,FileProtocolHandler", m_szURL};
        else if (m_nOSVersion == 1)
            cmd = new String[] {"open", m_szURL};
        else
            cmd = new String[] {"xdg-open", m_szURL};
        try
        {
            // The URL goes to exec as one array element, so it is not split on blanks. True only
            // means the process started, not that a page opened.
            Runtime.getRuntime().exec(cmd);
            return true;
        }
        catch (IOException e)
        {
            System.out.println("connectURL error: " + e.getMessage());
        }
        return false;
    }
}
