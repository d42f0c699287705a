package dorvonex.Library;

import java.util.Vector;

/**
 * Extracts fields from router output with a small format language. A format is a row of
 * conversions %[N]T[-][!]{[k]'anchor'}[.'term']:
 * T is d (digits), x (hex word, 0x kept, A-F upper case), s (a word), S and T (a span), D (day and
 * time, "sun 0:00"), I (IPv4 address) or P (port or range); N is the most characters read.
 * Anchors are found in turn, the k-th occurrence, and the value starts after the last one; '-'
 * searches from where the previous conversion ended, else from the start; '!' ignores case in
 * anchors and terminator; the terminator ends the value and is skipped. parseStr answers one
 * string a conversion, "" for what is not found.
 */
public class StringParser
{
    private String m_szData = "";
    private Vector m_Pieces = new Vector();

    public void setString(String szData)
    {
        m_szData = (szData == null) ? "" : szData;
    }

    public String[] parseStr(String szFormat)
    {
        return parse(m_szData, szFormat);
    }

    public String[] parseStr(String szFormat, int nPiece)
    {
        // An index outside the preProcess pieces parses "", so every conversion answers "".
        String szPiece = (nPiece >= 0 && nPiece < m_Pieces.size()) ? (String) m_Pieces.elementAt(nPiece) : "";
        return parse(szPiece, szFormat);
    }

    public int preProcess(String szData, String szFormat)
    {
        return preProcess(szData, szFormat, "\r\n", false);
    }

    public int preProcess(String szData, String szFormat, boolean bTrim)
    {
        return preProcess(szData, szFormat, "\r\n", bTrim);
    }

    /**
     * Splits the text that the first conversion of szFormat selects (all of szData for null) on
     * szSep, keeps the pieces that are not blank and answers how many there are.
     */
    public int preProcess(String szData, String szFormat, String szSep, boolean bTrim)
    {
        String szText = (szData == null) ? "" : szData;
        if (szFormat != null)
            szText = parse(szText, szFormat)[0];
        // The separator is matched whole and empty or blank pieces are dropped, e.g. "a\r\n\r\nb"
        // gives 2 pieces. A bare "\n" does not split.
        CStringList list = new CStringList(szText, szSep);
        m_Pieces.removeAllElements();
        for (int i = 0; i < list.GetCount(); i++)
        {
            String szPiece = list.Get(i);
            if (szPiece.trim().length() > 0)
                m_Pieces.addElement(bTrim ? szPiece.trim() : szPiece);
        }
        return m_Pieces.size();
    }

    private String[] parse(String szData, String szFormat)
    {
        Vector out = new Vector();
        int nCursor = 0;
        int i = 0;
        int nLen = szFormat.length();
        while (i < nLen)
        {
            // Literal text between conversions is not allowed. Everything must belong to a
            // conversion.
            if (szFormat.charAt(i) != '%')
                throw new ParseFormatException("'%' expected at " + i + " in " + szFormat);
            i++;
            int nWidth = 0;
            while (i < nLen && Character.isDigit(szFormat.charAt(i)))
                nWidth = nWidth * 10 + (szFormat.charAt(i++) - '0');
            if (i >= nLen || "dxsSTDIP".indexOf(szFormat.charAt(i)) == -1)
                throw new ParseFormatException("Bad conversion in " + szFormat);
            char cType = szFormat.charAt(i++);
            boolean bRelative = false;
            boolean bNoCase = false;
            Vector anchors = new Vector();
            Vector counts = new Vector();
            String szTerm = null;
            while (i < nLen && szFormat.charAt(i) != '%')
            {
                char c = szFormat.charAt(i);
                if (c == '-')
                {
                    bRelative = true;
                    i++;
                }
                else if (c == '!')
                {
                    bNoCase = true;
                    i++;
                }
                else if (c == '.' || c == '\'' || Character.isDigit(c))
                {
                    int nCount = 0;
                    while (i < nLen && Character.isDigit(szFormat.charAt(i)))
                        nCount = nCount * 10 + (szFormat.charAt(i++) - '0');
                    boolean bTerm = false;
                    if (c == '.')
                    {
                        bTerm = true;
                        i++;
                    }
                    if (i >= nLen || szFormat.charAt(i) != '\'')
                        throw new ParseFormatException("Quote expected in " + szFormat);
                    int nEnd = szFormat.indexOf('\'', i + 1);
                    if (nEnd == -1)
                        throw new ParseFormatException("Unclosed quote in " + szFormat);
                    String szLit = szFormat.substring(i + 1, nEnd);
                    i = nEnd + 1;
                    if (bTerm)
                        szTerm = szLit;
                    else
                    {
                        anchors.addElement(szLit);
                        // A count of 0 or no count means once. For example, 2'x' takes the second
                        // x.
                        counts.addElement(new Integer(Math.max(nCount, 1)));
                    }
                }
                else
                    throw new ParseFormatException("Unexpected '" + c + "' in " + szFormat);
            }

            // find the anchors
            int nPos = bRelative ? nCursor : 0;
            boolean bFound = true;
            for (int a = 0; a < anchors.size() && bFound; a++)
            {
                String szAnchor = (String) anchors.elementAt(a);
                // Each search starts just past the previous match, so anchors must appear in the
                // order written.
                for (int k = ((Integer) counts.elementAt(a)).intValue(); k > 0; k--)
                {
                    int nIdx = find(szData, szAnchor, nPos, bNoCase);
                    if (nIdx == -1)
                    {
                        bFound = false;
                        break;
                    }
                    nPos = nIdx + szAnchor.length();
                }
            }
            // A missing anchor gives "" and leaves the cursor where it was, so a following '-'
            // conversion searches from the same place.
            if (!bFound)
            {
                out.addElement("");
                continue;
            }
            // Blanks and tabs after the anchor are skipped, but line breaks are not.
            while (nPos < szData.length() && (szData.charAt(nPos) == ' ' || szData.charAt(nPos) == '\t'))
                nPos++;

            // read the value
            int nEnd = nPos;
            // The terminator is searched from the value start. Without one, the value may run to
            // the end of the data.
            int nTermIdx = (szTerm == null) ? -1 : find(szData, szTerm, nPos, bNoCase);
            int nLimit = (nTermIdx == -1) ? szData.length() : nTermIdx;
            // S and T take everything up to the terminator, blanks included.
            if (cType == 'S' || cType == 'T')
                nEnd = nLimit;
            else if (cType == 'D')
            {
                nEnd = word(szData, nPos, nLimit);
                int nNext = nEnd;
                while (nNext < nLimit && (szData.charAt(nNext) == ' ' || szData.charAt(nNext) == '\t'))
                    nNext++;
                // D takes a second word only when blanks separate it from the first: "sun 0:00 x"
                // gives "sun 0:00".
                if (nEnd > nPos && nNext > nEnd && word(szData, nNext, nLimit) > nNext)
                    nEnd = word(szData, nNext, nLimit);
            }
            else if (cType == 's')
                nEnd = word(szData, nPos, nLimit);
            else
            {
                String szChars = (cType == 'd') ? "0123456789"
                               : (cType == 'x') ? "0123456789abcdefABCDEFxX"
                               : (cType == 'I') ? "0123456789." : "0123456789-";
                while (nEnd < nLimit && szChars.indexOf(szData.charAt(nEnd)) != -1
                       && (nWidth == 0 || nEnd - nPos < nWidth))
                    nEnd++;
            }
            String szValue = szData.substring(nPos, nEnd);
            if (cType == 'x')
                szValue = hexUpper(szValue);
            out.addElement(szValue);
            // An empty value leaves the cursor unchanged. The terminator is skipped only when it
            // ends the value: %d.';' on "12;3" moves the cursor past ';'.
            if (nEnd > nPos)
                nCursor = (nTermIdx == nEnd) ? nEnd + szTerm.length() : nEnd;
        }
        String[] result = new String[out.size()];
        out.copyInto(result);
        return result;
    }

    private static int find(String szData, String szLit, int nFrom, boolean bNoCase)
    {
        if (!bNoCase)
            return szData.indexOf(szLit, nFrom);
        // Tries each position in turn. An empty literal matches at nFrom.
        for (int i = nFrom; i + szLit.length() <= szData.length(); i++)
        {
            if (szData.regionMatches(true, i, szLit, 0, szLit.length()))
                return i;
        }
        return -1;
    }

    // end of the run of non-blank characters from nPos, before nLimit
    private static int word(String szData, int nPos, int nLimit)
    {
        while (nPos < nLimit && " \t\r\n".indexOf(szData.charAt(nPos)) == -1)
            nPos++;
        return nPos;
    }

    private static String hexUpper(String szHex)
    {
        char[] c = szHex.toCharArray();
        for (int i = 0; i < c.length; i++)
        {
            // Only a-f are raised, so a 0x prefix keeps its lower-case x.
            if (c[i] >= 'a' && c[i] <= 'f')
                c[i] = Character.toUpperCase(c[i]);
        }
        return new String(c);
    }
}
