/*
 * Keeps strings in insertion order in a Vector, filled by hand with AddTail or by splitting
 * delimited text in the constructors; callers read them by index or count, test membership with
 * Find (which compares with equals), and can copy or clear the list.
 */
package dorvonex.Library;

import java.util.Vector;

/**
 * Ordered list of strings, 0-based. Get out of range answers "". The string constructors split on
 * the whole separator and drop empty tokens, unless the 3-argument form asks to keep them.
 */
public class CStringList
{
    private Vector m_List = new Vector();

    public CStringList()
    {
    }

    public CStringList(String szText, String szSep)
    {
        this(szText, szSep, false);
    }

    public CStringList(String szText, char cSep)
    {
        this(szText, String.valueOf(cSep), false);
    }

    public CStringList(String szText, String szSep, boolean bKeepEmpty)
    {
        if (szText == null)
            return;
        int nBeg = 0;
        int nIdx;
        // Splitting "a,,b," on ",": "a" is added and nBeg becomes 2, the empty token at 2 is added
        // only with bKeepEmpty, "b" is added and nBeg becomes 5; at the end of the text nothing is
        // left, so no trailing token is added, even with bKeepEmpty.
        while ((nIdx = szText.indexOf(szSep, nBeg)) != -1)
        {
            if (bKeepEmpty || nIdx > nBeg)
                m_List.addElement(szText.substring(nBeg, nIdx));
            nBeg = nIdx + szSep.length();
        }
        if (nBeg < szText.length())
            m_List.addElement(szText.substring(nBeg));
    }

    public CStringList(CStringList src)
    {
        // The copy has its own Vector holding the same String references, so adding to or clearing
        // one list leaves the other as it was.
        if (src != null)
            m_List.addAll(src.m_List);
    }

    public int GetCount()
    {
        return m_List.size();
    }

    public String Get(int nIndex)
    {
        if (nIndex < 0 || nIndex >= m_List.size())
            return "";
        return (String) m_List.elementAt(nIndex);
    }

    public void AddTail(String szText)
    {
        m_List.addElement(szText);
    }

    public boolean Find(String szText)
    {
        return m_List.contains(szText);
    }

    public void RemoveAll()
    {
        m_List.removeAllElements();
    }
}
