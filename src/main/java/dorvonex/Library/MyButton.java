package dorvonex.Library;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.JButton;

/**
 * A skinned button: placed at its bounds, with its own background colour when enabled and when
 * disabled.
 */
public class MyButton extends JButton
{
    private Color m_BackgroundEnabled;
    private Color m_BackgroundDisabled;

    /**
     * bBorder: draw the button's border.
     */
    public MyButton(Rectangle bounds, boolean bBorder, String text, Font font, Color foreground,
                    Color backgroundEnabled, Color backgroundDisabled, boolean bEnabled)
    {
        super(text);
        // The colours are stored before the setEnabled call below, which reads them.
        m_BackgroundEnabled = backgroundEnabled;
        m_BackgroundDisabled = backgroundDisabled;
        setBounds(bounds);
        setBorderPainted(bBorder);
        setFont(font);
        setForeground(foreground);
        setEnabled(bEnabled);
    }

    /**
     * A button of the skin: its colours and the bold body font.
     */
    public MyButton(Rectangle bounds, String text, CSkinInfo skin)
    {
        // Borderless and enabled, in bold SansSerif at the toolkit's body size.
        this(bounds, false, text, new Font("SansSerif", Font.BOLD, MyToolkit.getFontSz()), skin.getButtonForegroundColor(),
             skin.getButtonBackgroundColorWhenEnabled(), skin.getButtonBackgroundColorWhenDisabled(), true);
    }

    /**
     * Overridden so that every enable change also swaps the background colour.
     */
    public void setEnabled(boolean bEnabled)
    {
        super.setEnabled(bEnabled);
        setBackground(bEnabled ? m_BackgroundEnabled : m_BackgroundDisabled);
    }
}
