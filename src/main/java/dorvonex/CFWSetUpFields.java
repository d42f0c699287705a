package dorvonex;

import java.util.Locale;

import dorvonex.Library.CDateTime;

/**
 * The firewall page's settings as the router confirmed them. A b*_checked flag is cleared when a
 * command is sent and set again when the router answers.
 */
public class CFWSetUpFields
{
    public boolean bFirewall_checked = false;
    public boolean bSave_checked = false;
    public boolean bCHAT_checked = false;
    public boolean bP2P_checked = false;
    public boolean bTAD_checked = false;
    public boolean m_bEnableFirewall = false;
    public boolean m_bEnableCHAT = false;
    public boolean m_bEnablePeer_to_Peer = false;
    public boolean m_bEnableTAD = false;
    public CDateTime WKDateFrom;
    public CDateTime WKDateTo;

    public CFWSetUpFields(Locale loc)
    {
        // The default window spans the whole week, Sunday 0:00 to Saturday 23:59, the same as the
        // firewall page's initial time fields.
        WKDateFrom = new CDateTime("sun 0:00", loc);
        WKDateTo = new CDateTime("sat 23:59", loc);
    }
}
