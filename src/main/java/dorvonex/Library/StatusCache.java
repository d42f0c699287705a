package dorvonex.Library;

/**
 * The router status found by the last status walk, shared by the controller and the firewall
 * thread. ReadCurrentCache answers the cache that was last written or reset.
 */
public class StatusCache
{
    /**
     * Starts with an empty cache, so ReadCurrentCache never answers null.
     */
    private static StatusCache m_Current = new StatusCache();

    public String strADSLState = "";
    public String strATMState = "";
    public String strConnState = "";
    public String strPPPoEState = "";
    public String strPPPoAState = "";
    public String strIPoABridgeState = "";
    public String strIPoARoutedState = "";
    public String strIPoAMERState = "";
    public String strIFState = "";
    public String strPingState = "";
    public String strVPI = "";
    public String strVCI = "";
    public String strEncapsulation = "";
    public String strInterfaceName = "";
    public String strProtocol = "";
    public boolean bPingProtocol = false;
    public boolean bApplyDone = false;

    public StatusCache()
    {
    }

    public static synchronized StatusCache ReadCurrentCache()
    {
        return m_Current;
    }

    // bApplyDone is kept: the controller sets it before the walk that reads it, and WriteCache
    // clears it at the end of that walk.
    public void ResetCache()
    {
        strADSLState = strATMState = strConnState = strPPPoEState = strPPPoAState = "";
        strIPoABridgeState = strIPoARoutedState = strIPoAMERState = strIFState = strPingState = "";
        strVPI = strVCI = strEncapsulation = strInterfaceName = strProtocol = "";
        bPingProtocol = false;
        synchronized (StatusCache.class)
        {
            // The reset object becomes current at once. Readers then see empty states during the
            // walk rather than the previous walk's results.
            m_Current = this;
        }
    }

    // the status walk is over: the apply it followed is done with
    public void WriteCache()
    {
        // A flag set before a walk survives its ResetCache but not this call at the end.
        bApplyDone = false;
        synchronized (StatusCache.class)
        {
            // Publishing again matters when this object is not the one that was last reset.
            m_Current = this;
        }
    }
}
