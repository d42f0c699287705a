/*
 * A mutable record of one URL-filter rule whose public fields default to 0 and "".
 */
package dorvonex.Library;

/**
 * One URL-filter entry. m_nURLChanged: 0 unchanged, 1 added, 2 modified, 3 deleted.
 */
public class CURLFields
{
    public int m_nRuleId = 0;
    public String m_szModule = "";
    public int m_nPriority = 0;
    public int m_nUId = 0;
    public String m_szAction = "";
    public String m_szURL = "";
    public String m_Start = "";
    public String m_End = "";
    public int m_nURLChanged = 0;

    public CURLFields()
    {
    }

    /**
     * src must not be null; copying the String references is enough because Strings are immutable.
     */
    public CURLFields(CURLFields src)
    {
        m_nRuleId = src.m_nRuleId;
        m_szModule = src.m_szModule;
        m_nPriority = src.m_nPriority;
        m_nUId = src.m_nUId;
        m_szAction = src.m_szAction;
        m_szURL = src.m_szURL;
        m_Start = src.m_Start;
        m_End = src.m_End;
        m_nURLChanged = src.m_nURLChanged;
    }
}
