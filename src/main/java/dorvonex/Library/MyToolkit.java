package dorvonex.Library;

/**
 * Platform facts for the windows: the OS code (1 Mac, 2 other Windows, 3 Windows XP, 4 other) and
 * the body text point size.
 */
public class MyToolkit
{
    public static int fetchOSVersion()
    {
        String szOs = System.getProperty("os.name", "");
        if (szOs.startsWith("Mac"))
            return 1;
        if (szOs.startsWith("Windows"))
            return (szOs.indexOf("XP") != -1) ? 3 : 2;
        return 4;
    }

    public static int getFontSz()
    {
        return 11;
    }
}
