package dorvonex.Library;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.Socket;
import java.util.Locale;

public class CFirewallSession extends Thread{
/**
 * Not every command code is a single bit: 0x00800001, 0x04000001..0x04000008 and 0x40000001 share
 * high bits with other codes. So codes must be compared by equality, never tested or combined as
 * masks.
 */
public static final int P_CMD_IDLE						= -1 ;
public static final int P_CMD_RESET						= 0x00000000 ;			// Reset du link et connexion socket
public static final int P_CMD_EXIT						= 0x00000001 ;			// quitte le thread de la session
public static final int P_CMD_SEND						= 0x00000002 ;			// Envoi de la commande
public static final int P_CMD_GET_FIRMEWARE_SETTING		= 0x00000004 ;          // recuperation de la derniere configuration firmeware
public static final int P_CMD_CHECK_FIRMEWARE_SETTING	= 0x00000008 ;
public static final int P_CMD_GET_CURRENT_SETTING		= 0x00000010 ;          // recuperation de la derniere configuration firewall
public static final int P_CMD_GET_CURRENT_ACTION		=	0x00000020 ;          // recuperation de la derniere configuration firewall
public static final int P_CMD_GET_CURRENT_RULE			= 0x00000040 ;				// recuperation de la derniere configuration firewall
public static final int P_CMD_GET_DEVICE_SETTING	    =	0x00000100 ;          			// recuperation du parametrage du device (eDefense)
public static final int P_CMD_GET_DEVICE_ACTION			= 0x00000200 ;					// recuperation du parametrage du device (eDefense)
public static final int P_CMD_GET_DEVICE_RULE			= 0x00000400 ;						// recuperation du parametrage du device (eDefense)

public static final int P_CMD_DELETE_RULE				= 0x00001000 ;
public static final int P_CMD_DELETE_ACTION				= 0x00002000 ;

public static final int P_CMD_CHECK_FIREWALL_RULE		= 0x00010000 ;						// Verfication de la configuration firewall

public static final int P_CMD_SET_DEVICE_SETTING		= 0x00020000 ;						// envoi des regles firewall dans l 'edefense
public static final int P_CMD_SET_CURRENT_ACTION		= 0x00040000 ;
public static final int P_CMD_SET_CURRENT_RULE			= 0x00080000 ;					// envoi du parametrage de la couche FW


public static final int P_CMD_GET_URL_CURRENT_SETTING   = 0x00100000;
public static final int P_CMD_SET_ENABLE_URL_SETTING    = 0x00200000; // envoi d'une regle ACL
public static final int P_CMD_SET_DISABLE_URL_SETTING   = 0x00400000;

public static final int P_CMD_SET_URL_LIST_SETTING 	   = 0x00800000 ;  // Notify Update list shared file

public static final int P_CMD_WRITE_URL_LIST_CHANGE 	   = 0x00800001 ; // ecriture de la liste

public static final int P_CMD_GET_APP_SETTING		   = 0x01000000 ;          // recuperation du parametrage de l interface administrateur de l'eServer
public static final int P_CMD_SET_APP_SETTING		   = 0x02000000 ;
public static final int P_CMD_ENABLE_CHAT_BYCMD		   = 0x04000000 ;
public static final int P_CMD_DISABLE_CHAT_BYCMD	   = 0x04000001 ;
public static final int P_CMD_CHECK_STATE_CHAT_BYCMD   = 0x04000002 ;
public static final int P_CMD_ENABLE_P2P_BYCMD		   = 0x04000003 ;
public static final int P_CMD_DISABLE_P2P_BYCMD		   = 0x04000004 ;
public static final int P_CMD_CHECK_STATE_P2P_BYCMD	   = 0x04000005 ;
public static final int P_CMD_SET_TAD_BYCMD		   = 0x04000006 ;          // Update du Time Activation Date
public static final int P_CMD_RESET_TAD_BYCMD		   = 0x04000007 ;          // Reset du time Activation Date
public static final int P_CMD_CHECK_STATE_TAD_BYCMD		   =0x04000008 ;

public static final int P_CMD_GET_FW_BYCMD		   = 0x10000000 ;
public static final int P_CMD_ENABLE_FW_BYCMD		   = 0x20000000 ;
public static final int P_CMD_DISABLE_FW_BYCMD 		   = 0x40000000 ;
public static final int P_CMD_SAVE_CONFIG_FW_BYCMD 		   = 0x40000001 ;
/**
 * 0x80000000 does not fit a positive int, so it holds Integer.MIN_VALUE and is negative. Signed
 * comparisons such as > 0 will treat it as below every other code.
 */
public static final int P_CMD_GET_DEVICE_ARP            = 0x80000000 ;

public static final String FW_DENY_ALL = "DenyAll";
public static final String FW_ALLOW_ALL = "AllowAll";
public static final String FW_UNKNOWN_STATE = "UnknowState";
public static final String FW_FIRMEWARE_RULE_OK = "FirmewareOK";
public static final String FW_FIRMEWARE_RULE_FALSE = "FirmewareFalse";
public static final String IA_DISABLE_STATE = "Disable";
public static final String IA_ENABLE_STATE = "Enable";
/**
 * These state values are distinct bits, so several of them can be ORed into one result and tested
 * with &.
 */
public static final int I_FW_DENY_ALL = 0x00000001;
public static final int I_FW_ALLOW_ALL = 0x00000002;
public static final int I_FW_UNKNOWN_STATE = 0x00000004;
public static final int I_IA_ENABLE_STATE = 0x00000008;
public static final int I_IA_DISABLE_STATE = 0x00000010;
public static final int I_IA_UNKNOWN_STATE = 0x00000020;
public static final int I_FW_FIRMEWARE_RULE_OK = 0x00010000;
public static final int I_FW_FIRMEWARE_RULE_FALSE = 0x00020000;

public static final int FW_EVT_GET_CURRENT_SETTING		= 0x00000001 ;	// recuperation du parametrage de la couche FW
public static final int FW_EVT_GET_FIRMEWARE_SETTING	= 0x00000002 ;	// recuperation du parametrage du binaire firmeware
public static final int FW_EVT_SET_IA_SETTING			= 0x00000004 ;
public static final int FW_EVT_GET_URL_CURRENT_SETTING	= 0x00000008 ;
public static final int FW_EVT_GET_DEVICE_SETTING		= 0x00000010 ;	// recuperation du parametrage du device (eDefense)
public static final int FW_EVT_GET_DEVICE_ACTION		= 0x00000020 ;	// recuperation du parametrage du device (eDefense)
public static final int FW_EVT_GET_DEVICE_RULE			= 0x00000040 ;	// recuperation du parametrage du device (eDefense)
public static final int FW_EVT_SET_URL_CURRENT_SETTING		= 0x00000080 ;
public static final int FW_EVT_WRITE_URL_LIST_CHANGE	= 0x00000081 ;

public static final int FW_EVT_SET_DEVICE_SETTING		= 0x00000100 ;	// envoi des regles firewall dans l 'edefense
public static final int FW_EVT_SET_CURRENT_ACTION		= 0x00000200 ;
public static final int FW_EVT_SET_CURRENT_RULE			= 0x00000400 ;	// envoi du parametrage de la couche FW
public static final int FW_EVT_GET_APP_SETTING		= 0x00000800 ;
public static final int FW_EVT_DELETE_RULE		    = 0x00001000 ;
public static final int FW_EVT_DELETE_ACTION		= 0x00002000 ;
public static final int FW_EVT_CLOSE_SESSION		= 0x00004000 ;
public static final int FW_EVT_SET_APP_SETTING		= 0x00008000 ;
public static final int FW_EVT_CHECK_FIREWALL_SETTING	= 0x00010000 ;	// Verfication de la configuration firewall
public static final int FW_EVT_CMD_FW_SET_BYCMD	= 0x00010001 ;
public static final int FW_EVT_CMD_SAVE_CONFIG_FW_BYCMD	= 0x00010002 ;	// Demande la sauvegarde sur la flash de la carte sans poweroff
public static final int FW_EVT_CMD_ENABLE_CHAT_BYCMD	= 0x00020000 ;
public static final int FW_EVT_CMD_DISABLE_CHAT_BYCMD	= 0x00020001 ;
public static final int FW_EVT_CMD_CHECK_STATE_CHAT_BYCMD	= 0x00020002 ;
public static final int FW_EVT_CMD_ENABLE_P2P_BYCMD	= 0x00020004 ;
public static final int FW_EVT_CMD_DISABLE_P2P_BYCMD	= 0x00020005 ;
public static final int FW_EVT_CMD_CHECK_STATE_P2P_BYCMD	= 0x00020006 ;
public static final int FW_EVT_CMD_CHECK_STATE_TAD_BYCMD	= 0x00020007 ;
public static final int FW_EVT_CMD_CHECK_DATEFROM_TAD_BYCMD	= 0x00020008 ;
public static final int FW_EVT_CMD_CHECK_DATETO_TAD_BYCMD	= 0x00020009 ;

public static final int FW_EVT_GET_FW_BYCMD = 0x10000000 ;
public static final int FW_EVT_ENABLE_FW_BYCMD = 0x20000000 ;
public static final int FW_EVT_DISABLE_FW_BYCMD = 0x40000000 ;

/**
 * Negative for the same reason as P_CMD_GET_DEVICE_ARP. The event codes also reuse high bits, for
 * example 0x00000081 next to 0x00000080, so these too are compared by equality only.
 */
public static final int FW_EVT_GET_DEVICE_ARP = 0x80000000 ;

/**
 * The ACTION_*_FIELD indexes below follow the order of the seven conversions in this format, 0
 * through 6.
 */
public static final String ACTIONFRM  = "%d%s-%s-%D-%D-%s-%s-" ;
public static final int ACTION_ID_FIELD						=0 ;
public static final int ACTION_INTERFACE_FIELD				=1 ;
public static final int ACTION_DIRECTION_FIELD				=2 ;
public static final int ACTION_START_TIME_FIELD				=3 ;
public static final int ACTION_END_TIME_FIELD				=4 ;
public static final int ACTION_ACTION_FIELD					=5 ;
public static final int ACTION_MSG_FIELD					=6 ;

/**
 * The RULE_*_FIELD indexes follow the order of the eleven conversions in this format, 0 through
 * 10. A change to one needs the matching change to the other.
 */
public static final String RULEFRM = "%d!'ID:'%d!'PRI:'%I!'SRC:'%d-'/'%I!'DST:'%d-'/'%s!'PROTO:'.']'%P!'SP:'%P!'DP:'%S!'FLGS:'.']'%d!'FW:'";
public static final int RULE_ID_FIELD						=0 ;
public static final int RULE_PRI_FIELD						=1 ;
public static final int RULE_SRC_FIELD						=2 ;
public static final int RULE_SRC_CIDR_FIELD					=3 ;
public static final int RULE_DST_FIELD						=4 ;
public static final int RULE_DST_CIDR_FIELD					=5 ;
public static final int RULE_PROTO_FIELD					=6 ;
public static final int RULE_SP_FIELD						=7 ;
public static final int RULE_DP_FIELD						=8 ;
public static final int RULE_FLGS_FIELD						=9 ;
public static final int RULE_FW_FIELD						=10 ;

public static final String ARPFRM = "%d!'ID:'%d!'PRI:'%I!'SRC:'%d-'/'%I!'DST:'%d-'/'%s!'PROTO:'.']'%P!'SP:'%P!'DP:'%S!'FLGS:'.']'%d!'FW:'";

/**
 * One queued request, a node of a doubly linked list running from m_pMsgHead to m_pMsgTail. nUUID
 * and nEvt start at -1, nFirewallCmd starts at P_CMD_IDLE, and the parent is notified unless
 * bNotifyParent is cleared.
 */
private class CFirewallCmd {
	CFirewallCmd pNext;
	CFirewallCmd pPrev;
	int nUUID;
	int nCaller;
	int nFirewallCmd;
	CStringList strlistCmd;
	CStringList strlistResp;
	CStringList strlistFirstT;
	CStringList strlistFullT;
	CStringList strlistRetry;
	CStringList strlistOpt;
	int nEvt;
	CURLFields Url[];
	boolean bNotifyParent;

	CFirewallCmd()
    {
		pNext=null;
		pPrev=null;
		nUUID=-1;
		nCaller=0;
		nFirewallCmd=P_CMD_IDLE;
		strlistCmd=null;
		strlistResp=null;
		strlistFirstT=null;
		strlistFullT=null;
		strlistRetry=null;
		strlistOpt=null;
		nEvt=-1;
		Url=null;
		bNotifyParent=true;
    }
}

private class CFWAction
{
	public int m_nId;
	public String m_szInterface;
	public String m_szDirection;
	public String m_Start;
	public String m_End;
	public String m_szAction;
	public String m_szMsg;

	CFWAction()
	{
		m_nId=0;
		m_szInterface=null;
		m_szDirection=null;
		m_Start=null;
		m_End=null;
		m_szAction=null;
		m_szMsg=null;
	};
	CFWAction(int nId, String szInterface,String szDirection, String Start, String End, String szAction,String szMsg)
{
     m_nId=nId;
     m_szInterface=szInterface;
     m_szDirection=szDirection;
     m_Start=Start;
     m_End=End;
     m_szAction=szAction;
     m_szMsg=szMsg;
}
};

private class CFWRule
{
	public int m_nId;
	public int m_nPriority;
	public String m_szSrcAdd;
	public String m_szSrcMsk;
	public String m_szDstAdd;
	public String m_szDstMsk;
	public String m_szProtocol;
	public String m_szSrcPort;
	public String m_szDstPort;
	public String m_szTos;
	public String m_szType;
	public String m_szFlags;
	public int m_nAction;

	CFWRule()
	{
		m_nId=0;
		m_nPriority=0;
		m_szSrcAdd=null;
		m_szSrcMsk=null;
		m_szDstAdd=null;
		m_szDstMsk=null;
		m_szProtocol=null;
		m_szSrcPort=null;
		m_szDstPort=null;
		m_szTos=null;
		m_szType=null;
		m_szFlags=null;
		m_nAction=0;
	}
    /**
     * This constructor sets no masks: m_szSrcMsk and m_szDstMsk stay null.
     */
    CFWRule(int nId, int nPriority, String szSrcAdd, String szDstAdd, String szProtocol, String szSrcPort, String szDstPort, String szTos, String szType, String szFlags, int nAction)
    {
		m_nId=nId;
		m_nPriority=nPriority;
		m_szSrcAdd=szSrcAdd;
		m_szDstAdd=szDstAdd;
		m_szProtocol=szProtocol;
		m_szSrcPort=szSrcPort;
		m_szDstPort=szDstPort;
		m_szTos=szTos;
		m_szType=szType;
		m_szFlags=szFlags;
		m_nAction=nAction;
    }
};

private String m_szCfgFile;
private CFirewallSession m_FirewallSession;
private CMailBox m_ParentMailBx;
private int m_nParent;
private CMailBox m_MailBx=new CMailBox();
private int m_nAnswer=-1;
private boolean m_bQuit;
private boolean m_bInitialized;
private String resp[];
private CStringList m_szRepList=new CStringList();
private CStringList m_szCmdList=new CStringList();


private CStringList AclURLList=new CStringList();
private boolean bAclURLListinitialized ;

private static final String DEFAULT_ACTION = "%d' '%s-' '%s-' '%s-' '%s-' '%s-' '%s-";
private String 	m_szHost;
private String 	m_szLogin;
private String 	m_szPwd;
private Socket 		m_Sock;
private ReadStreams 		m_ReadStream;
private Object m_pCmdEvent;

private CFirewallCmd m_pMsgHead;
private CFirewallCmd m_pMsgTail;
private CFirewallCmd m_nCmd;

private StringParser m_Parser=new StringParser();

private String m_szFWCurrentSetting;
private String m_szFWDeviceSetting;
private CFWAction m_DenyAction;
private CFWAction m_AllowAction;
private CFWRule m_DenyRule;
private CFWRule m_AllowRule;
private CFWAction m_DeviceActions[];
private CFWRule m_DeviceRules[];
private CFWAction m_FirmewareActions[];
private CFWRule m_FirmewareRules[];
private  Locale          locale;


private String m_szIACurrentSetting;
private String m_szIAMode;

private CFWAction m_IAActions[];
private CFWRule m_IARules[];
private CDateTime m_DayFrom;
private CDateTime m_DayTo;
private String sztmp=new String();
private int itmp;
private String CurrentProtocol=new String("");

/**
 * The URL_*_FIELD indexes follow the order of the seven conversions in this format, 0 through 6.
 */
public static final String URLFRM = "%d%s-%d-%s-%s-%D-%D-";
public static final int URL_RULEID_FIELD						=0 ;
public static final int URL_MODULE_FIELD				=1 ;
public static final int URL_PRIORITY_FIELD				        = 2 ;
public static final int URL_ACTION_FIELD					=3 ;
public static final int URL_URL_FIELD					= 4 ;
public static final int URL_T1_FIELD					=5 ;
public static final int URL_T2_FIELD				        =6 ;

String m_szURLCurrentSetting;
String m_szURLDeviceSetting;
CURLFields m_URLs[];
CURLFields m_DeviceURLs[];

/**
 * The ADDRMAP_*_FIELD indexes 0..2 and the PORTMAP_*_FIELD indexes 0..6 follow the %s order of
 * these two formats.
 */
public static final String ADDRMAP = "%s-%s-%s-";
public static final String PORTMAP = "%s-%s-%s-%s-%s-%s-%s-";

public static final int NAT_INTERFACE_FIELD						=0 ;
public static final int NAT_ALIAS_FIELD				=1 ;
public static final int NAT_SAMEPORT_FIELD				        = 2 ;
public static final int NAT_UNREGISTERED_FIELD					=3 ;

public static final int ADDRMAP_LOCAL_FIELD						=0 ;
public static final int ADDRMAP_RANGE_FIELD				=1 ;
public static final int ADDRMAP_ALIAS_FIELD				        = 2 ;

public static final int PORTMAP_ALIAS_FIELD					=0 ;
public static final int PORTMAP_ALIAS_PORT_FIELD					=1 ;
public static final int PORTMAP_ALIAS_RANGE_FIELD					=2 ;
public static final int PORTMAP_LOCAL_FIELD					        = 3 ;
public static final int PORTMAP_LOCAL_PORT_FIELD					=4 ;
public static final int PORTMAP_LOCAL_RANGE_FIELD					=5 ;
public static final int PORTMAP_PROTOCOL_FIELD					=6 ;

String m_szWANInterface;
String m_szWANIPAddress;
String m_szSamePort;

    /**
     * The session registers itself as a client of both the parent mailbox and its own mailbox, so
     * MailBx must not be null. The locale is kept only as a reference.
     */
    public CFirewallSession(CMailBox MailBx, int nParent, String szCfgFile, Locale locale) {
        m_pCmdEvent = new Object();
        m_bQuit=false;
        m_bInitialized=false;
        m_nParent=nParent;
        m_ParentMailBx=MailBx;
        m_ParentMailBx.addClient(this);
        m_szCfgFile = szCfgFile;
        m_MailBx.addClient(this);
        this.locale=locale;
    }

    /**
     * Builds a command node but does not link it into the queue: m_pMsgTail and the old tail's
     * pNext are left unchanged, so the caller must append it. Both lists are copied, so later
     * changes by the caller do not reach the queued command.
     */
    private CFirewallCmd prepareCmd(int nCaller, CStringList strlistCmd, CStringList strlistResp, int nFirewallCmd, int nEvt, boolean bNotifyParent) {
		System.out.println("InsertCmd:"+Integer.toHexString(nFirewallCmd));
		CFirewallCmd cmd = new CFirewallCmd();
		cmd.pPrev=m_pMsgTail;
		cmd.pNext=null;
		cmd.nCaller=nCaller;
	    cmd.nFirewallCmd=nFirewallCmd;

		int i;

        cmd.strlistCmd=new CStringList(strlistCmd);
		cmd.strlistResp=new CStringList(strlistResp);
         cmd.strlistFirstT=new CStringList();
         cmd.strlistFullT=new CStringList();
         cmd.strlistRetry=new CStringList();
         cmd.strlistOpt=new CStringList();


        // strlistFirstT, strlistFullT and strlistRetry run parallel to strlistResp, one entry per
        // expected response, and must stay the same length. Each response gets a first timeout of
        // "15000", a full timeout of "0" and a retry count of "0". An empty response list leaves
        // all three empty.
        for(i=0; i<cmd.strlistResp.GetCount(); i++)
      {
          cmd.strlistFirstT.AddTail("15000");
          cmd.strlistFullT.AddTail("0");
          cmd.strlistRetry.AddTail("0");
      }

		cmd.nEvt=nEvt;
		cmd.bNotifyParent=bNotifyParent;
		return cmd;
    }

	/**
	 * Reads one ini section: each key becomes a command line and its value becomes the matching
	 * expected response, in section order. Returns null when the file cannot be opened, a read
	 * fails, or the section does not exist.
	 */
	private CFirewallCmd prepareCmd(int nCaller,  String szCfgFile,   String szSection, int nFirewallCmd, int nEvt, boolean bNotifyParent) {
		try {
			CFileIni fini = new CFileIni(szCfgFile);
			CStringList Options = null;
			CStringList OptValues = new CStringList();
			CStringList Opt = new CStringList();

			try {
				CStringList Keys = fini.readSection(szSection);
				if ( Keys != null) {
					for (int i = 0; i < Keys.GetCount(); i++) {
						String szKey = Keys.Get(i);
						OptValues.AddTail(fini.readString(szSection, szKey));
						Opt.AddTail(szKey);
					}
				}
				else {
					return null;
				}

				return prepareCmd(nCaller,Opt,OptValues,nFirewallCmd,nEvt,bNotifyParent);
			}
			catch (IOException excpt) {
				System.out.println("CFirewallSession::prepareCmd() IOerror occured: " + excpt.getMessage());
				return null;
			}
		}
		catch (FileNotFoundException FnFe) {
			System.out.println("CFirewallSession::prepareCmd() Fileerror occured: " + FnFe.getMessage());
			return null;
		}
	}

	/**
	 * Like the section reader above, but also substitutes the action id into the command keys. The
	 * values, which are the expected responses, are added before the substitution and are never
	 * changed.
	 */
	private CFirewallCmd prepareCmd(int nCaller,  String szCfgFile,   String szSection, int nFirewallCmd, int nEvt, boolean bNotifyParent,int nActID) {
		try {
			CFileIni fini = new CFileIni(szCfgFile);
			CStringList Options = null;
			CStringList OptValues = new CStringList();
			CStringList Opt = new CStringList();
            String szActID=new String();
            int    pos=0;
            szActID=String.valueOf(nActID);
			try {
				CStringList Keys = fini.readSection(szSection);
				if ( Keys != null) {
					for (int i = 0; i < Keys.GetCount(); i++) {
						String szKey = Keys.Get(i);
						OptValues.AddTail(fini.readString(szSection, szKey));
                        // the <Act_ID> placeholder and what follows it are replaced by the action id
                        pos=szKey.indexOf("<Act_ID>");
                        // A match at index 0 is left as it is, because only pos>0 triggers the
                        // substitution. Everything after the placeholder is dropped. For example,
                        // "del <Act_ID> now" with nActID 7 gives "del 7".
                        if(pos>0)szKey=szKey.substring(0,pos)+szActID;
						Opt.AddTail(szKey);
					}
				}
				else {
					return null;
				}

				return prepareCmd(nCaller,Opt,OptValues,nFirewallCmd,nEvt,bNotifyParent);
			}
			catch (IOException excpt) {
				System.out.println("CFirewallSession::prepareCmd() IOerror occured: " + excpt.getMessage());
				return null;
			}
		}
		catch (FileNotFoundException FnFe) {
			System.out.println("CFirewallSession::prepareCmd() Fileerror occured: " + FnFe.getMessage());
			return null;
		}
    }

/**
 * Same as the six-argument builder, except every expected response gets szRetry as its retry count
 * instead of "0". For example, szRetry "3" with two responses gives strlistRetry ["3","3"].
 */
private CFirewallCmd prepareCmd(int nCaller, CStringList strlistCmd, CStringList strlistResp, int nFirewallCmd, int nEvt, boolean bNotifyParent, String szRetry) {
		System.out.println("InsertCmd:"+Integer.toHexString(nFirewallCmd));
		CFirewallCmd cmd = new CFirewallCmd();

		cmd.pPrev=m_pMsgTail;
		cmd.pNext=null;
		cmd.nCaller=nCaller;
	    cmd.nFirewallCmd=nFirewallCmd;

		int i;

       cmd.strlistCmd=new CStringList(strlistCmd);
		cmd.strlistResp=new CStringList(strlistResp);
         cmd.strlistFirstT=new CStringList();
         cmd.strlistFullT=new CStringList();
         cmd.strlistRetry=new CStringList();
         cmd.strlistOpt=new CStringList();


        for(i=0; i<cmd.strlistResp.GetCount(); i++)
      {
          cmd.strlistFirstT.AddTail("15000");
          cmd.strlistFullT.AddTail("0");
          cmd.strlistRetry.AddTail(szRetry);
      }

		cmd.nEvt=nEvt;
		cmd.bNotifyParent=bNotifyParent;
		return cmd;
    }}
