package dorvonex.Library;

/**
 * Reversible encoding of the router login and password kept in config.dat: each character is
 * mixed with a running key and written as four hex digits, so the ini value holds no blank, ';' or
 * line break.
 */
public class CypherLocal
{
    private static final int KEY = 0x5A3C;

    public String cypher(String szText)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < szText.length(); i++)
        {
            // The key grows by 7 at each position, so repeated characters encode differently. Only
            // 16 bits are kept, padded to four hex digits, e.g. "a" becomes "000a".
            String szHex = Integer.toHexString((szText.charAt(i) ^ (KEY + i * 7)) & 0xFFFF);
            sb.append("0000".substring(szHex.length())).append(szHex);
        }
        return sb.toString();
    }

    public String unCypher(String szText)
    {
        StringBuffer sb = new StringBuffer();
        // Only whole four-digit groups are read, so a shorter tail is ignored. A non-hex group
        // throws NumberFormatException.
        for (int i = 0; i + 4 <= szText.length(); i += 4)
        {
            int n = Integer.parseInt(szText.substring(i, i + 4), 16);
            sb.append((char) ((n ^ (KEY + (i / 4) * 7)) & 0xFFFF));
        }
        return sb.toString();
    }
}
