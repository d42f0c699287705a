package dorvonex.Library;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.Socket;
import java.util.Locale;

/**
 * Extends Thread so that run() can process the queue once start() has been called; quit() or a
 * queued P_CMD_EXIT ends the loop.
 */
public class CFirewallSession extends Thread{
/**
 * Command codes carried by queue entries. processCmd compares them in a switch, so each code is
 * matched as a whole value and not as a set of bit flags: 0x04000001 is its own command, not
 * 0x04000000 with an extra bit. Codes that have no case in processCmd, such as P_CMD_RESET or
 * P_CMD_SEND, are taken off the queue and dropped.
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
public static final int P_CMD_GET_DEVICE_ARP            = 0x80000000 ;

/**
 * State texts kept in m_szFWCurrentSetting and in the FIREWALLSETTING/DefaultSetting key of the
 * configuration. getCurrentSettingInt maps each FW_* text to the I_* value of the same name.
 * IA_DISABLE_STATE and IA_ENABLE_STATE are compared with m_szIACurrentSetting.
 */
public static final String FW_DENY_ALL = "DenyAll";
public static final String FW_ALLOW_ALL = "AllowAll";
public static final String FW_UNKNOWN_STATE = "UnknowState";
public static final String FW_FIRMEWARE_RULE_OK = "FirmewareOK";
public static final String FW_FIRMEWARE_RULE_FALSE = "FirmewareFalse";
public static final String IA_DISABLE_STATE = "Disable";
public static final String IA_ENABLE_STATE = "Enable";
/**
 * Integer forms of the state texts, returned by getCurrentSettingInt and checkDeviceRules.
 */
public static final int I_FW_DENY_ALL = 0x00000001;
public static final int I_FW_ALLOW_ALL = 0x00000002;
public static final int I_FW_UNKNOWN_STATE = 0x00000004;
public static final int I_IA_ENABLE_STATE = 0x00000008;
public static final int I_IA_DISABLE_STATE = 0x00000010;
public static final int I_IA_UNKNOWN_STATE = 0x00000020;
public static final int I_FW_FIRMEWARE_RULE_OK = 0x00010000;
public static final int I_FW_FIRMEWARE_RULE_FALSE = 0x00020000;

/**
 * Event numbers sent to the parent mailbox with each result. prepareCmd also stores the event
 * number in the script, and startTelnetSession passes it to ReadStreams and uses it in its failure
 * report.
 */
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

public static final int FW_EVT_GET_DEVICE_ARP = 0x80000000 ;

/**
 * Parser format for one action line. A successful parse yields seven tokens, in the order given by
 * the ACTION_*_FIELD indices below. assignActionToClass and fetchDeviceActions reject any line
 * that yields a different number of tokens.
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
 * Parser format for one rule line. A match yields the eleven tokens indexed by RULE_*_FIELD,
 * running from the rule id to the action id in the FW field.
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

/**
 * Same text as RULEFRM. fetchDeviceArps builds its format inline instead of reading this constant.
 */
public static final String ARPFRM = "%d!'ID:'%d!'PRI:'%I!'SRC:'%d-'/'%I!'DST:'%d-'/'%s!'PROTO:'.']'%P!'SP:'%P!'DP:'%S!'FLGS:'.']'%d!'FW:'";

/**
 * Serves two roles. As a queue entry, insertCmd sets only nFirewallCmd, Url and pNext. As a telnet
 * script built by prepareCmd, the five string lists line up index by index with the awaited
 * responses, and nEvt and bNotifyParent decide where the reply goes.
 */
private class CFirewallCmd {
	/**
	 * Queue links. insertCmd sets only pNext, so queued entries keep pPrev null, and getCmd treats
	 * a null pPrev as marking the head.
	 */
	CFirewallCmd pNext;
	CFirewallCmd pPrev;
	int nUUID;
	/**
	 * Copied from the caller id given to prepareCmd; every script built in this class passes
	 * hashCode() here.
	 */
	int nCaller;
	int nFirewallCmd;
	/**
	 * Commands to type, in order.
	 */
	CStringList strlistCmd;
	/**
	 * Texts awaited during the session. prepareCmd adds one entry per response to each of the
	 * three lists that follow.
	 */
	CStringList strlistResp;
	CStringList strlistFirstT;
	CStringList strlistFullT;
	CStringList strlistRetry;
	CStringList strlistOpt;
	/**
	 * Stays -1 until prepareCmd copies in the event number given by the caller.
	 */
	int nEvt;
	/**
	 * URL entries carried by P_CMD_SET_URL_LIST_SETTING to setURLSetting.
	 */
	CURLFields Url[];
	/**
	 * When true, the reply goes to the parent mailbox and startTelnetSession returns null at once.
	 * When false, the reply goes to this session's own mailbox and startTelnetSession waits for
	 * it.
	 */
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

/**
 * One firewall action. It is filled from an ACTIONFRM line by assignActionToClass or
 * fetchDeviceActions, or built by writeDeviceSetting after an addfw reply. The matching methods
 * compare its strings with case ignored.
 */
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

/**
 * One firewall rule, filled from a RULEFRM line. m_nAction holds the id of the action the rule
 * points to, which checkAction looks up among the device actions.
 */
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

/**
 * Path of the INI configuration. The fetch and save methods read and write it, and the
 * section-based prepareCmd overloads build command scripts from it.
 */
private String m_szCfgFile;
private CFirewallSession m_FirewallSession;
/**
 * Mailbox that receives results and failure reports for the parent. m_nParent is the receiver id
 * passed to canSend and sendMessage.
 */
private CMailBox m_ParentMailBx;
private int m_nParent;
/**
 * This session's own mailbox. It receives ReadStreams replies for scripts sent with bNotifyParent
 * false, and the constructor registers this thread as one of its clients.
 */
private CMailBox m_MailBx=new CMailBox();
/**
 * Passed to ReadStreams.setSuccessAnswer for every session.
 */
private int m_nAnswer=-1;
/**
 * Set by quit() or by a queued P_CMD_EXIT. The run loop and most mailbox waits check it at least
 * every 500 ms and give up once it is set.
 */
private boolean m_bQuit;
private boolean m_bInitialized;
/**
 * Reply of the last telnet script. SendCmd_with_Check_Success and startTelnetSession set it, and
 * callers read resp[1] afterwards, so any later script overwrites a reply the caller has not read
 * yet.
 */
private String resp[];
/**
 * Scratch lists for scripts built in place. Each builder clears both lists, appends commands
 * together with the prompts awaited after them, and passes both lists to a send method.
 */
private CStringList m_szRepList=new CStringList();
private CStringList m_szCmdList=new CStringList();


/**
 * Pending ACL commands for the URL filter. PrepareAddAndUpdateURL and PrepareDeleteAndUpdateURL
 * append to it and WriteURLListChange sends it. bAclURLListinitialized marks that a batch is
 * pending, so the first Prepare call after a write clears the old commands before appending.
 */
private CStringList AclURLList=new CStringList();
private boolean bAclURLListinitialized ;

private static final String DEFAULT_ACTION = "%d' '%s-' '%s-' '%s-' '%s-' '%s-' '%s-";
/**
 * Device address and telnet credentials, read by startTelnetSession for each new connection.
 * m_szLogin is also part of every awaited prompt text, such as "[" + login + " @ home]$".
 */
private String 	m_szHost;
private String 	m_szLogin;
private String 	m_szPwd;
private Socket 		m_Sock;
private ReadStreams 		m_ReadStream;
private Object m_pCmdEvent;

/**
 * Head and tail of the pending command queue. They are changed only while m_pCmdEvent is held.
 */
private CFirewallCmd m_pMsgHead;
private CFirewallCmd m_pMsgTail;
/**
 * Entry taken from the queue by run() and currently being processed.
 */
private CFirewallCmd m_nCmd;

/**
 * Shared parser. setString or preProcess loads text into it, and the parseStr calls that follow
 * read from that text, so a load made by another step between those calls changes what they see.
 */
private StringParser m_Parser=new StringParser();

/**
 * State text. Besides the firewall state it is overwritten with chat, peer-to-peer and time-of-day
 * results, so it holds whatever the last state step stored.
 */
private String m_szFWCurrentSetting;
/**
 * Device firewall state from fetchFwByCmd: AllowAll when the status reply contains "Disabled",
 * otherwise DenyAll.
 */
private String m_szFWDeviceSetting;
/**
 * Local deny and allow entries, loaded from FIREWALLACTIONS and FIREWALLRULES or built by
 * writeDeviceSetting. Their ids refer to entries in the device's tables.
 */
private CFWAction m_DenyAction;
private CFWAction m_AllowAction;
private CFWRule m_DenyRule;
private CFWRule m_AllowRule;
/**
 * Device tables from the last successful fetchDeviceActions and fetchDeviceRules. A failed fetch
 * keeps the previous arrays, and records that did not parse leave null slots.
 */
private CFWAction m_DeviceActions[];
private CFWRule m_DeviceRules[];
/**
 * Reference lists read from the FIRMEWAREACTIONS and FIRMEWARERULES sections and compared against
 * the device tables.
 */
private CFWAction m_FirmewareActions[];
private CFWRule m_FirmewareRules[];
private  Locale          locale;


/**
 * IA state and mode read by fetchSaveSetting. Mode "1" limits the IA checks to the first action
 * and the first rule.
 */
private String m_szIACurrentSetting;
private String m_szIAMode;

private CFWAction m_IAActions[];
private CFWRule m_IARules[];
/**
 * Time window for the next time-of-day rule. enableInternetAccess sets it, and setFirewallTADByCmd
 * reads it when the command runs.
 */
private CDateTime m_DayFrom;
private CDateTime m_DayTo;
private String sztmp=new String();
private int itmp;
/**
 * Interface name from the status cache. GetCurrentProtocol refreshes it before the chat,
 * peer-to-peer and time-of-day steps compare action interfaces against it.
 */
private String CurrentProtocol=new String("");

/**
 * Format of one URL line, giving seven tokens indexed by URL_*_FIELD. assignURLToClass uses the
 * same text inline.
 */
public static final String URLFRM = "%d%s-%d-%s-%s-%D-%D-";
public static final int URL_RULEID_FIELD						=0 ;
public static final int URL_MODULE_FIELD				=1 ;
public static final int URL_PRIORITY_FIELD				        = 2 ;
public static final int URL_ACTION_FIELD					=3 ;
public static final int URL_URL_FIELD					= 4 ;
public static final int URL_T1_FIELD					=5 ;
public static final int URL_T2_FIELD				        =6 ;

/**
 * URL filter state text, from the configuration for the current setting and as "Enable" or
 * "Disable" from the device.
 */
String m_szURLCurrentSetting;
String m_szURLDeviceSetting;
/**
 * m_URLs is the list handed to the view by getURLList. m_DeviceURLs is the table parsed from the
 * "listacls httpproxy" reply.
 */
CURLFields m_URLs[];
CURLFields m_DeviceURLs[];

/**
 * Formats of one address mapping line (three tokens) and one port mapping line (seven tokens) from
 * the "maplist" reply.
 */
public static final String ADDRMAP = "%s-%s-%s-";
public static final String PORTMAP = "%s-%s-%s-%s-%s-%s-%s-";

/**
 * Positions of the four tokens parsed from the "nat -o -status" reply; the unregistered token is
 * parsed but not stored.
 */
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

/**
 * WAN values taken from the last NAT status record that parsed.
 */
String m_szWANInterface;
String m_szWANIPAddress;
String m_szSamePort;

    /**
     * Registers this thread with the parent mailbox and with its own mailbox. startTelnetSession
     * later reads the own mailbox with this thread as the key. The host and credentials must be
     * set through initialize, or setHost and setPwd, before a queued command opens a connection.
     */
    public CFirewallSession(CMailBox MailBx, int nParent, String szCfgFile, Locale locale) {
        // Lock and wait object shared by insertCmd and run() for the command queue.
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
     * Wraps a command list and its awaited responses into a script entry, which is passed straight
     * to startTelnetSession and never added to the queue. Each response gets the entries "15000",
     * "0" and "0" in the first-time, full-time and retry lists, so three responses give three
     * entries in each list.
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


        // The timing lists are sized from the responses, not the commands, because a script may
        // await more texts than it sends commands, as the save steps do.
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
	 * Builds a script from a configuration section. Each key becomes a command and its value the
	 * text awaited after it, in section order. Returns null when the section is absent or the file
	 * cannot be opened or read, and SendCmd_with_Check_Success counts that as a failed attempt.
	 */
	private CFirewallCmd prepareCmd(int nCaller,  String szCfgFile,   String szSection, int nFirewallCmd, int nEvt, boolean bNotifyParent) {
		try {
			CFileIni fini = new CFileIni(szCfgFile);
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

				// Opt holds the keys, used as commands, and OptValues holds the values, used as
				// the awaited responses.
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
	 * Same as the section-based overload, except that a key holding "<Act_ID>" after its first
	 * character is rewritten with the given action id. setFirewallCHATByCmd and
	 * setFirewallP2PByCmd use this to point a section's commands at the reject action they found
	 * or created.
	 */
	private CFirewallCmd prepareCmd(int nCaller,  String szCfgFile,   String szSection, int nFirewallCmd, int nEvt, boolean bNotifyParent,int nActID) {
		try {
			CFileIni fini = new CFileIni(szCfgFile);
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
                        // Example: the key "abc <Act_ID>x" with nActID 7 becomes "abc 7". A key
                        // that starts with the placeholder has pos 0 and is left unchanged. The
                        // value was already read using the original key.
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
 * Same as the first overload, except that each response's retry entry is szRetry instead of "0".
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
    }

	/**
	 * build a new command whose previous link is the current tail
	 */
	private CFirewallCmd prepareCmd(int nUUID, CStringList strlistCmd,
			CStringList strlistResp, int nFirewallCmd, int nEvt,
			boolean bNotifyParent, String szTrue, String szFalse) {

		int i = 0;
		System.out.println("InsertCmd:"
				+ Integer.toHexString(nFirewallCmd));

		CFirewallCmd pCmd = new CFirewallCmd();
		// then add current command to the last command
		pCmd.pPrev = m_pMsgTail;
		pCmd.pNext = null;
		pCmd.nCaller = nUUID;
		pCmd.nFirewallCmd = nFirewallCmd;

		pCmd.strlistCmd = new CStringList(strlistCmd);
		pCmd.strlistResp = new CStringList(strlistResp);
		pCmd.strlistFirstT = new CStringList();
		pCmd.strlistFullT = new CStringList();
		pCmd.strlistRetry = new CStringList();
		pCmd.strlistOpt = new CStringList();

		// In this overload szFalse fills the first-time list and szTrue the retry list. The
		// callers pass "1" with "2000" or "1" with "30000", so every response gets the retry value
		// "1".
		for (i = 0; i < pCmd.strlistResp.GetCount(); i++) {
			pCmd.strlistFirstT.AddTail(szFalse);
			pCmd.strlistFullT.AddTail("0");
			pCmd.strlistRetry.AddTail(szTrue);
		}

		pCmd.nEvt = nEvt;
		pCmd.bNotifyParent = bNotifyParent;

		return pCmd;
	}

	/**
	 * Sends a script up to five times and returns true on the first reply whose first three
	 * strings are all non-empty; resp then holds that reply for the caller. A null script, a null
	 * reply or any empty element counts as a failure, and after the fifth failure it returns false
	 * with resp null. Example: two empty replies followed by a complete one give true after three
	 * sessions.
	 */
	private boolean SendCmd_with_Check_Success(int nUUID,
			CStringList strlistCmd, CStringList strlistResp,
			int nFirewallCmd, int nEvt, boolean bNotifyParent){
		int nRetry=5;

		while (nRetry!=0){
			System.out.println("======TRY SEND CMD WITH CHECK SUCCESS");
			CFirewallCmd pCmd = prepareCmd(nUUID, strlistCmd, strlistResp, nFirewallCmd, nEvt, bNotifyParent);
			// Cleared before each attempt, so a failed attempt never leaves an older reply behind
			// for the caller.
			resp = null;
			// Start sending command to Firewall
			if (pCmd!=null){
				resp= startTelnetSession(pCmd);
			}
			if (resp != null) {
				// Reads three elements, so a reply array with fewer than three elements throws
				// ArrayIndexOutOfBoundsException.
				if( resp[0].compareTo("")!=0 && resp[1].compareTo("")!=0 && resp[2].compareTo("")!=0){
					return true;
				}
			}

			nRetry--;
			System.out.println("======ERROR ERROR TELNET=== retry # "+ (5-nRetry));

			try {
				// Waits 5 ms between attempts; an interrupt only ends the pause early.
				this.sleep(5);
			}catch (InterruptedException ex){
				System.out.println("Error occured: "+ ex.getMessage());
			}
		}
		System.out.println("======ERROR ERROR TELNET=== retries not enough to recover telnet error");
		return false;
	}

	/**
	 * Section-based form using the "<Act_ID>" overload of prepareCmd. szCmd and szResp are passed
	 * on as the configuration path and the section name, and nOpt as the action id.
	 */
	private boolean SendCmd_with_Check_Success(int nUUID,String szCmd,
			String szResp,  int nFirewallCmd, int nEvt, boolean bNotifyParent, int nOpt){
		int nRetry=5;

		while (nRetry!=0){
			System.out.println("======TRY SEND CMD WITH CHECK SUCCESS");
			CFirewallCmd pCmd = prepareCmd(nUUID, szCmd, szResp, nFirewallCmd, nEvt, bNotifyParent, nOpt);
			resp = null;
			// Start sending command to Firewall
			if (pCmd!=null){
				resp= startTelnetSession(pCmd);
			}
			if (resp != null) {
				if( resp[0].compareTo("")!=0 && resp[1].compareTo("")!=0 && resp[2].compareTo("")!=0){
					return true;
				}
			}

			nRetry--;
			System.out.println("======ERROR ERROR TELNET=== retry # "+ (5-nRetry));

			try {
				this.sleep(5);
			}catch (InterruptedException ex){
				System.out.println("Error occured: "+ ex.getMessage());
			}
		}
		System.out.println("======ERROR ERROR TELNET=== retries not enough to recover telnet error");
		return false;
	}
	
	/**
	 * Form whose script fills the per-response first-time and retry entries from szFalse and
	 * szTrue.
	 */
	private boolean SendCmd_with_Check_Success(int nUUID, CStringList strlistCmd,
			CStringList strlistResp, int nFirewallCmd, int nEvt,
			boolean bNotifyParent, String szTrue, String szFalse){
		int nRetry=5;

		while (nRetry!=0){
			System.out.println("======TRY SEND CMD WITH CHECK SUCCESS");
			CFirewallCmd pCmd = prepareCmd(nUUID, strlistCmd, strlistResp,
					nFirewallCmd, nEvt, bNotifyParent, szTrue, szFalse);
			resp = null;
			// Start sending command to Firewall
			if (pCmd!=null){
				resp= startTelnetSession(pCmd);
			}
			if (resp != null) {
				if( resp[0].compareTo("")!=0 && resp[1].compareTo("")!=0 && resp[2].compareTo("")!=0){
					return true;
				}
			}

			nRetry--;
			System.out.println("======ERROR ERROR TELNET=== retry # "+ (5-nRetry));

			try {
				this.sleep(5);
			}catch (InterruptedException ex){
				System.out.println("Error occured: "+ ex.getMessage());
			}
		}
		System.out.println("======ERROR ERROR TELNET=== retries not enough to recover telnet error");
		return false;
	}

	/**
	 * Section-based form. szCmd and szResp reach prepareCmd as the configuration path and the
	 * section name, as when fetchDeviceActions passes m_szCfgFile and "ACTIONLIST".
	 */
	private boolean SendCmd_with_Check_Success(int nUUID,
			String szCmd, String szResp, int nFirewallCmd,
			int nEvt, boolean bNotifyParent){
		int nRetry=5;

		while (nRetry!=0){
			System.out.println("======TRY SEND CMD WITH CHECK SUCCESS");
			CFirewallCmd pCmd = prepareCmd(nUUID, szCmd, szResp, nFirewallCmd, nEvt, bNotifyParent);
			resp = null;
			// Start sending command to Firewall
			if (pCmd!=null){
				resp= startTelnetSession(pCmd);
			}
			if (resp != null) {
				if( resp[0].compareTo("")!=0 && resp[1].compareTo("")!=0 && resp[2].compareTo("")!=0){
					return true;
				}
			}

			nRetry--;
			System.out.println("======ERROR ERROR TELNET=== retry # "+ (5-nRetry));

			try {
				this.sleep(5);
			}catch (InterruptedException ex){
				System.out.println("Error occured: "+ ex.getMessage());
			}
		}
		System.out.println("======ERROR ERROR TELNET=== retries not enough to recover telnet error");
		return false;
	}

	/**
	 * Uses 250 as the ReadStreams timeout argument.
	 */
	private String[] startTelnetSession(CFirewallCmd pCmd) {
		return startTelnetSession(pCmd, 250);
	}

	/**
	 * Opens a new connection to port 23 of the host and starts a ReadStreams thread that is given
	 * the streams, the credentials and the script. It either returns at once, when bNotifyParent
	 * is true and the reply goes to the parent, or waits on the own mailbox for the reply array.
	 * Returns null when quitting, when interrupted, when the parent is notified, and after a
	 * connection error, which is reported to the parent as FIREWALL + FAILED.
	 */
	private String[] startTelnetSession(CFirewallCmd pCmd, int nTimeout) {
		Socket client;
		ReadStreams rs = null;
		CMailBox mbx = null;

		try {
			client = new Socket(m_szHost, 23);

			rs = new ReadStreams(client.getInputStream(),
					client.getOutputStream(), m_szLogin, m_szPwd, nTimeout);

			// The two last arguments are false and the script's event number.
			rs.updateScript(pCmd.strlistCmd, pCmd.strlistResp,
					pCmd.strlistFirstT, pCmd.strlistFullT, pCmd.strlistRetry,
					pCmd.strlistOpt, false, pCmd.nEvt);

			// initialize the parent id and mailbox
			int nParent;
			if (pCmd.bNotifyParent) {
				nParent = m_nParent;
				mbx = m_ParentMailBx;
			} else {
				// Replies meant for this session are tagged with hashCode(), the same id the send
				// methods pass as the caller.
				nParent = hashCode();
				mbx = m_MailBx;
			}

			rs.setParent(nParent, nParent, mbx);
			rs.setSuccessAnswer(m_nAnswer);

			rs.setUserName(m_szLogin);

			rs.start();

			if (!pCmd.bNotifyParent) {
				try {
					synchronized (mbx) {
						// Polls every 500 ms under the mailbox lock until a message for this
						// thread arrives. If quit is set first, the socket is closed and null is
						// returned.
						while (mbx.canGet(this) == false) {
							if (m_bQuit == true) {
								client.close();
								return null;
							}
							mbx.wait(500);
						}
						resp = mbx.getMessage(this);
						// After taking the message, wakes another thread waiting on the same
						// mailbox.
						mbx.notify();
					}
				} catch (InterruptedException ex) {
					System.out.println("CFirewallSession::startTelnetSession() Int error occured:");
					return null;
				}
				return resp;
			}

		} catch (Exception ex) {
			System.out.println("CFirewallSession::startTelnetSession() beginSession error occured: "
					+ ex.getMessage());
			// the connection failed before a mailbox was chosen: report to the parent
			if (mbx == null) {
				mbx = m_ParentMailBx;
			}
			try {
				synchronized (mbx) {
					// Waits until the parent can receive; if quit is set first, the failure report
					// is dropped.
					while (mbx.canSend(m_nParent) == false) {
						if (m_bQuit == true) {
							return null;
						}
						mbx.wait(500);
					}
					// A failure is reported as FIREWALL + FAILED with the command's event number
					// and an empty text, so the parent can tell it apart from a result.
					mbx.sendMessage(m_nParent, "", CMailBox.FIREWALL
							+ CMailBox.FAILED, pCmd.nEvt, hashCode());
					mbx.notify();
				}
			} catch (InterruptedException i_ex) {
				System.out.println("CFirewallSession::startTelnetSession() Send mailbox error occured:");
			}
			return null;
		}
		return null;
	}

	private void stopTelnetSession() {
	}

	/**
	 * Loads the stored firewall state, IA state and IA mode from FIREWALLSETTING, using
	 * "UnknowState" for a missing or empty value. Returns false on a file or read error, and a
	 * read error can leave the three fields partly updated.
	 */
	private boolean fetchSaveSetting() {
		CFileIni reg;
		boolean retStatus = true;

		try {
			reg = new CFileIni(m_szCfgFile);

			try {
				m_szFWCurrentSetting = reg.readString("FIREWALLSETTING",
						"DefaultSetting");
				if ((m_szFWCurrentSetting == null)
						|| (m_szFWCurrentSetting.length() == 0)) {
					m_szFWCurrentSetting = FW_UNKNOWN_STATE;
				}

				System.out.println("m_szFWCurrentSetting=["
						+ m_szFWCurrentSetting + "]");

				m_szIACurrentSetting = reg.readString("FIREWALLSETTING",
						"DisableInternetAccess");
				if (m_szIACurrentSetting == null || m_szIACurrentSetting.length() == 0) {
					m_szIACurrentSetting = "UnknowState";
				}

				m_szIAMode = reg.readString("FIREWALLSETTING",
						"InternetAccessCtrlMode");
				if (m_szIAMode == null || m_szIAMode.length() == 0) {
					m_szIAMode = "UnknowState";
				}
			} catch (IOException ex) {
				System.out.println("FetchSaveSetting() IOerror occured: "
						+ ex.getMessage());
				retStatus = false;
			}
		} catch (FileNotFoundException ex) {
			System.out.println("FetchSaveSetting() Fileerror occured: "
					+ ex.getMessage());
			retStatus = false;
		}
		return retStatus;
	}

	/**
	 * Parses one ACTIONFRM line into an action. An empty string, or a parse that does not give
	 * exactly seven tokens, returns null. A non-numeric id token makes Integer.parseInt throw
	 * NumberFormatException, which is not caught here.
	 */
	private CFWAction assignActionToClass(String szAction) {
		CFWAction clsAction = new CFWAction();
		String[] tokens;
		if (szAction.length() > 0) {

			m_Parser.setString(szAction);
			tokens = m_Parser.parseStr(ACTIONFRM);

			if (tokens.length == 7) {
				clsAction.m_nId = Integer.parseInt(tokens[ACTION_ID_FIELD]);
				clsAction.m_szInterface = tokens[ACTION_INTERFACE_FIELD];
				clsAction.m_szDirection = tokens[ACTION_DIRECTION_FIELD];
				clsAction.m_Start = tokens[ACTION_START_TIME_FIELD];
				clsAction.m_End = tokens[ACTION_END_TIME_FIELD];
				clsAction.m_szAction = tokens[ACTION_ACTION_FIELD];
				clsAction.m_szMsg = tokens[ACTION_MSG_FIELD];
			} else {
				clsAction = null;
			}
		} else {
			clsAction = null;
		}
		return clsAction;
	}

	/**
	 * Parses one RULEFRM line into a rule. Strings of ten characters or fewer, and parses with
	 * other than eleven tokens, return null. The id, priority and action tokens go through
	 * Integer.parseInt, so a non-numeric one throws NumberFormatException. m_szTos and m_szType
	 * stay null.
	 */
	private CFWRule assignRuleToClass(String szRule) {
		CFWRule clsRule = new CFWRule();
		String[] tokens;
		if (szRule.length() > 10) {
			m_Parser.setString(szRule);
			tokens = m_Parser.parseStr(RULEFRM);

			if (tokens.length == 11) {
				clsRule.m_nId = Integer.parseInt(tokens[RULE_ID_FIELD]);
				clsRule.m_nPriority = Integer.parseInt(tokens[RULE_PRI_FIELD]);
				clsRule.m_szSrcAdd = tokens[RULE_SRC_FIELD];
				clsRule.m_szSrcMsk = tokens[RULE_SRC_CIDR_FIELD];
				clsRule.m_szDstAdd = tokens[RULE_DST_FIELD];
				clsRule.m_szDstMsk = tokens[RULE_DST_CIDR_FIELD];
				clsRule.m_szProtocol = tokens[RULE_PROTO_FIELD];
				clsRule.m_szSrcPort = tokens[RULE_SP_FIELD];
				clsRule.m_szDstPort = tokens[RULE_DP_FIELD];
				clsRule.m_szFlags = tokens[RULE_FLGS_FIELD];
				clsRule.m_nAction = Integer.parseInt(tokens[RULE_FW_FIELD]);
			} else {
				clsRule = null;
			}
		} else {
			clsRule = null;
		}
		return clsRule;
	}

	/**
	 * When the IA state is "Disable" (case ignored), loads the IA actions from IAACTIONS and
	 * returns true. When it is "Enable", blanks the keys A0 to A6, returns false and leaves
	 * m_IAActions unchanged. Any other state returns false.
	 */
	private boolean fetchIACurrentActions() {
		CFileIni reg;
		boolean retStatus = false;

		try {
			reg = new CFileIni(m_szCfgFile);
			// Number of A keys blanked in the "Enable" case: A0 to A6.
			int nKeys = 7;

			try {
				if (StringUtil.compareToIgnoreCase(m_szIACurrentSetting,
						IA_ENABLE_STATE) == 0) {
					for (int i = 0; i < nKeys; i++) {
						reg.writeString("IAACTIONS", "A" + i, "");
					}
				} else if (StringUtil.compareToIgnoreCase(m_szIACurrentSetting,
						IA_DISABLE_STATE) == 0) {
					CStringList oIAActionList = reg.readSection("IAACTIONS");
					if (oIAActionList != null) {
						m_IAActions = new CFWAction[oIAActionList.GetCount()];
						for (int i = 0; i < oIAActionList.GetCount(); i++) {
							String szSetting = reg.readString("IAACTIONS",
									oIAActionList.Get(i));
							m_IAActions[i] = assignActionToClass(szSetting);
						}
						retStatus = true;
					}
				}
			} catch (IOException ex) {
				System.out.println("fetchIACurrentActions() IOerror occured: "
						+ ex.getMessage());
				retStatus = false;
			}

		} catch (FileNotFoundException ex) {
			System.out.println("fetchIACurrentActions() FileNotFound occured: "
					+ ex.getMessage());
			retStatus = false;
		}
		return retStatus;
	}

	/**
	 * Rule counterpart of fetchIACurrentActions. "Enable" blanks the keys R0 to R6 of IARULES and
	 * returns false; "Disable" loads m_IARules and returns true.
	 */
	private boolean fetchIACurrentRules() {
		CFileIni reg;
		boolean retStatus = false;

		try {
			reg = new CFileIni(m_szCfgFile);
			int nKeys = 7;

			try {
				if (StringUtil.compareToIgnoreCase(m_szIACurrentSetting,
						IA_ENABLE_STATE) == 0) {
					for (int i = 0; i < nKeys; i++) {
						reg.writeString("IARULES", "R" + i, "");
					}
				} else if (StringUtil.compareToIgnoreCase(m_szIACurrentSetting,
						IA_DISABLE_STATE) == 0) {
					CStringList oIARuleList = reg.readSection("IARULES");
					if (oIARuleList != null) {
						m_IARules = new CFWRule[oIARuleList.GetCount()];
						for (int i = 0; i < oIARuleList.GetCount(); i++) {
							String szSetting = reg.readString("IARULES",
									oIARuleList.Get(i));
							m_IARules[i] = assignRuleToClass(szSetting);
						}
						retStatus = true;
					}
				}
			} catch (IOException ex) {
				System.out.println("FetchIACurrentRules() IOerror occured: "
						+ ex.getMessage());
				retStatus = false;
			}

		} catch (FileNotFoundException ex) {
			System.out.println("FetchIACurrentRules() Fileerror occured: "
					+ ex.getMessage());
			retStatus = false;
		}
		return retStatus;
	}

	/**
	 * Reads FIREWALLACTIONS and keeps only the keys named Deny and Allow (case ignored), as
	 * m_DenyAction and m_AllowAction. Other keys are read and ignored, and an empty value gives a
	 * null action. Returns true whenever the section exists.
	 */
	private boolean fetchCurrentActions() {
		CFileIni reg;
		boolean retStatus = false;
		String szSetting = null;

		try {
			reg = new CFileIni(m_szCfgFile);

			try {
				CStringList oFirewallActionList = reg
						.readSection("FIREWALLACTIONS");
				if (oFirewallActionList != null) {
					String szKeyList = "";
					String szTmp;
					for (int i = 0; i < oFirewallActionList.GetCount(); i++) {
						szTmp = oFirewallActionList.Get(i);

						szSetting = reg.readString("FIREWALLACTIONS", szTmp);
						szKeyList += szSetting;

						if (StringUtil.compareToIgnoreCase(szTmp, "Deny") == 0) {
							m_DenyAction = assignActionToClass(szSetting);
						} else if (StringUtil.compareToIgnoreCase(szTmp,
								"Allow") == 0) {
							m_AllowAction = assignActionToClass(szSetting);
						}
					}
					retStatus = true;
				}
			} catch (IOException ex) {
				System.out.println("FetchCurrentActions() IOerror occured: "
						+ ex.getMessage());
				retStatus = false;
			}

		} catch (FileNotFoundException ex) {
			System.out.println("FetchCurrentActions() FileNotFound occured: "
					+ ex.getMessage());
			retStatus = false;
		}
		return retStatus;
	}

	/**
	 * Rule counterpart of fetchCurrentActions, filling m_DenyRule and m_AllowRule from
	 * FIREWALLRULES. A value of ten characters or fewer gives a null rule.
	 */
	private boolean fetchCurrentRules() {
		CFileIni reg;
		boolean retStatus = false;
		String szSetting = null;

		try {
			reg = new CFileIni(m_szCfgFile);

			try {
				CStringList oFirewallRuleList = reg
						.readSection("FIREWALLRULES");
				if (oFirewallRuleList != null) {
					String szKeyList = "";
					String szTmp;
					for (int i = 0; i < oFirewallRuleList.GetCount(); i++) {
						szTmp = oFirewallRuleList.Get(i);

						szSetting = reg.readString("FIREWALLRULES", szTmp);
						szKeyList += szSetting;

						if (StringUtil.compareToIgnoreCase(szTmp, "Deny") == 0) {
							m_DenyRule = assignRuleToClass(szSetting);
						} else if (StringUtil.compareToIgnoreCase(szTmp,
								"Allow") == 0) {
							m_AllowRule = assignRuleToClass(szSetting);
						}
					}
					retStatus = true;
				}
			} catch (IOException ex) {
				System.out.println("FetchCurrentRules() IOerror occured: "
						+ ex.getMessage());
				retStatus = false;
			}

		} catch (FileNotFoundException ex) {
			System.out.println("FetchCurrentRules() Fileerror occured: "
					+ ex.getMessage());
			retStatus = false;
		}
		return retStatus;
	}

	/**
	 * Reloads all local state from the configuration and reports m_szFWCurrentSetting to the
	 * parent as FW_EVT_GET_CURRENT_SETTING. The first three loads must all succeed, or nothing is
	 * sent and false is returned. The IA loads and checks run only for their side effects, and &&
	 * skips checkIAActions when checkIARules returns false.
	 */
	private boolean fetchCurrentSetting() {
		if (fetchSaveSetting() && fetchCurrentActions() && fetchCurrentRules()) {
			fetchIACurrentActions();
			fetchIACurrentRules();

			// With IA state "Enable", these checks can blank the IA sections of the configuration;
			// their results are not used.
			if (checkIARules() && checkIAActions()) {
				// do nothing
			}

			// send message to parent
			try {
				// Report hand-off used throughout this class: lock the parent mailbox, poll
				// canSend every 500 ms, give up on quit, then send and notify.
				synchronized (m_ParentMailBx) {
					while (m_ParentMailBx.canSend(m_nParent) == false) {
						if (m_bQuit == true) {
							return false;
						}
						m_ParentMailBx.wait(500);
					}
					m_ParentMailBx.sendMessage(m_nParent, m_szFWCurrentSetting,
							CMailBox.FIREWALL + CMailBox.SUCCESS,
							FW_EVT_GET_CURRENT_SETTING, hashCode());
					m_ParentMailBx.notify();
				}
			} catch (InterruptedException ex) {
				System.out.println("fetchCurrentSetting() Sync error occured:");
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Runs the ACTIONLIST script from the configuration, splits resp[1] into records and rebuilds
	 * m_DeviceActions from them. On failure the old array is kept. Records that do not give seven
	 * tokens leave null slots, so the array can be longer than the number of valid actions.
	 */
	private boolean fetchDeviceActions()
	{
		boolean bRet = false;
		
		int nIndex = 0;
		
		bRet = this.SendCmd_with_Check_Success(hashCode(), m_szCfgFile, "ACTIONLIST", P_CMD_GET_DEVICE_ACTION, FW_EVT_GET_DEVICE_ACTION, false);
		if (bRet == true)
		{
			nIndex = 1;
			String szData = resp[nIndex];
			String szFormat = new String("%S!2'action'2'\r\n'.'['");
			// preProcess loads the reply into m_Parser and returns the record count, which sizes
			// the array and bounds the parseStr(format, i) calls below.
			int nCount = m_Parser.preProcess(szData, szFormat);
			
			m_DeviceActions = new CFWAction[nCount];
			for (int i = 0; i < nCount; i++)
			{
				String[] szResult = null;
				
				szFormat = new String("%d");
				// Same field layout as ACTIONFRM.
				szFormat += "%s-%s-%D-%D-%s-%s-";
				szResult = m_Parser.parseStr(szFormat, i);
				if (szResult.length == 7)
				{
					CFWAction objAct = new CFWAction();
					objAct.m_nId = Integer.parseInt(szResult[ACTION_ID_FIELD]);
					objAct.m_szInterface = szResult[ACTION_INTERFACE_FIELD];
					objAct.m_szDirection = szResult[ACTION_DIRECTION_FIELD];
					objAct.m_Start = szResult[ACTION_START_TIME_FIELD];
					objAct.m_End = szResult[ACTION_END_TIME_FIELD];
					objAct.m_szAction = szResult[ACTION_ACTION_FIELD];
					objAct.m_szMsg = szResult[ACTION_MSG_FIELD];
					m_DeviceActions[i] = objAct;
				}
			}
		}
		return (bRet);
	}
	/**
	 * Runs the ARPS_STATUS script and parses its reply with the rule format, storing the result in
	 * m_DeviceRules and so replacing the rule table built by fetchDeviceRules. It waits 500 ms
	 * first; an interrupt only ends the pause early.
	 */
	private boolean fetchDeviceArps()
	{
		boolean bRet = false;
		
		int nIndex = 0;
		try 
		{
			Thread.sleep(500);
			}
		catch (InterruptedException ie)
		{
			System.out.println("Error occured: " + ie.getMessage() );
		}
	
		
		nIndex = 1;
		bRet = this.SendCmd_with_Check_Success(hashCode(), m_szCfgFile, "ARPS_STATUS", P_CMD_GET_DEVICE_ARP, FW_EVT_GET_DEVICE_ARP, false);
		if (bRet == true)
		{
			nIndex = 1;
			String szData = resp[nIndex];
			String szFormat = new String("%S!.'[");
			szFormat += m_szLogin;
			szFormat += "'";
			// The split pattern contains "[" followed by the login, the same text that opens every
			// prompt awaited in these scripts.
			int nCount = m_Parser.preProcess(szData, szFormat);
			System.out.println("** preProcess returns" + nCount + "lines");
			
			m_DeviceRules = new CFWRule[nCount];
			for (int i = 0; i < nCount; i++)
			{
				String[] szResult = null;
				
				szFormat = new String("%d!'ID:'");
				szFormat += "%d!'PRI:'%I!'SRC:'%d-'/'%I!'DST:'%d-'/'%s!'PROTO:'.']'%P!'SP:'%P!'DP:'" +
						"%S!'FLGS:'.']'%d!'FW:'";
				szResult = m_Parser.parseStr(szFormat, i);
				if (szResult.length == 11)
				{
					System.out.println("** get (" + i + ")");
					CFWRule objRule = new CFWRule();
					objRule.m_nId = Integer.parseInt(szResult[RULE_ID_FIELD]);
					System.out.println("** Rule.m_nId = " + objRule.m_nId);
					objRule.m_nPriority = Integer.parseInt(szResult[RULE_PRI_FIELD]);
					System.out.println("** Rule.m_nPriority = " + objRule.m_nPriority);
					objRule.m_szSrcAdd = szResult[RULE_SRC_FIELD];
					System.out.println("** Rule.m_szSrcAdd = " + objRule.m_szSrcAdd);
					objRule.m_szSrcMsk = szResult[RULE_SRC_CIDR_FIELD];
					System.out.println("** Rule.m_szSrcMsk = " + objRule.m_szSrcMsk);
					objRule.m_szDstAdd = szResult[RULE_DST_FIELD];
					System.out.println("** Rule.m_szDstAdd = " + objRule.m_szDstAdd);
					objRule.m_szDstMsk = szResult[RULE_DST_CIDR_FIELD];
					System.out.println("** Rule.m_szDstMsk = " + objRule.m_szDstMsk);
					objRule.m_szProtocol = szResult[RULE_PROTO_FIELD];
					System.out.println("** Rule.m_szProtocol = " + objRule.m_szProtocol);
					objRule.m_szSrcPort = szResult[RULE_SP_FIELD];
					objRule.m_szDstPort = szResult[RULE_DP_FIELD];
					objRule.m_szFlags = szResult[RULE_FLGS_FIELD];
					objRule.m_nAction = Integer.parseInt(szResult[RULE_FW_FIELD]);
					System.out.println("** Rule.m_nAction = " + objRule.m_nAction);
					m_DeviceRules[i] = objRule;
				}
			}
		}
		return (bRet);
	}
	/**
	 * Runs the RULELIST script after a 500 ms pause and rebuilds m_DeviceRules from the records in
	 * resp[1]. On failure the old table stays, and records that do not give eleven tokens leave
	 * null slots. The chat, peer-to-peer and time-of-day steps call this before scanning the table
	 * by priority.
	 */
	private boolean fetchDeviceRules()
	{
		boolean bRet = false;
		
		int nIndex = 0;
		try 
		{
			Thread.sleep(500);
			}
		catch (InterruptedException ie)
		{
			System.out.println("Error occured: " + ie.getMessage() );
		}
	
		
		nIndex = 1;
		bRet = this.SendCmd_with_Check_Success(hashCode(), m_szCfgFile, "RULELIST", P_CMD_GET_DEVICE_RULE, FW_EVT_GET_DEVICE_RULE, false);
		if (bRet == true)
		{
			nIndex = 1;
			String szData = resp[nIndex];
			String szFormat = new String("%S!.'[");
			szFormat += m_szLogin;
			szFormat += "'";
			int nCount = m_Parser.preProcess(szData, szFormat);
			System.out.println("** preProcess returns" + nCount + "lines");
			
			m_DeviceRules = new CFWRule[nCount];
			for (int i = 0; i < nCount; i++)
			{
				String[] szResult = null;
				
				szFormat = new String("%d!'ID:'");
				// Same layout as RULEFRM, giving eleven tokens.
				szFormat += "%d!'PRI:'%I!'SRC:'%d-'/'%I!'DST:'%d-'/'%s!'PROTO:'.']'%P!'SP:'%P!'DP:'" +
						"%S!'FLGS:'.']'%d!'FW:'";
				szResult = m_Parser.parseStr(szFormat, i);
				if (szResult.length == 11)
				{
					System.out.println("** get (" + i + ")");
					CFWRule objRule = new CFWRule();
					objRule.m_nId = Integer.parseInt(szResult[RULE_ID_FIELD]);
					System.out.println("** Rule.m_nId = " + objRule.m_nId);
					objRule.m_nPriority = Integer.parseInt(szResult[RULE_PRI_FIELD]);
					System.out.println("** Rule.m_nPriority = " + objRule.m_nPriority);
					objRule.m_szSrcAdd = szResult[RULE_SRC_FIELD];
					System.out.println("** Rule.m_szSrcAdd = " + objRule.m_szSrcAdd);
					objRule.m_szSrcMsk = szResult[RULE_SRC_CIDR_FIELD];
					System.out.println("** Rule.m_szSrcMsk = " + objRule.m_szSrcMsk);
					objRule.m_szDstAdd = szResult[RULE_DST_FIELD];
					System.out.println("** Rule.m_szDstAdd = " + objRule.m_szDstAdd);
					objRule.m_szDstMsk = szResult[RULE_DST_CIDR_FIELD];
					System.out.println("** Rule.m_szDstMsk = " + objRule.m_szDstMsk);
					objRule.m_szProtocol = szResult[RULE_PROTO_FIELD];
					System.out.println("** Rule.m_szProtocol = " + objRule.m_szProtocol);
					objRule.m_szSrcPort = szResult[RULE_SP_FIELD];
					objRule.m_szDstPort = szResult[RULE_DP_FIELD];
					objRule.m_szFlags = szResult[RULE_FLGS_FIELD];
					objRule.m_nAction = Integer.parseInt(szResult[RULE_FW_FIELD]);
					System.out.println("** Rule.m_nAction = " + objRule.m_nAction);
					m_DeviceRules[i] = objRule;
				}
			}
		}
		return (bRet);
	}

	/**
	 * Refreshes both device tables and reports, as FW_EVT_GET_DEVICE_SETTING, which known setting
	 * they show. DenyAll is reported only when every firmware rule and action is on the device and
	 * the stored setting is DenyAll. AllowAll is reported only when the firmware check fails, the
	 * allow rule and action are on the device and the stored setting is AllowAll. Otherwise the
	 * report is UnknowState, and a failed fetch returns false without a report.
	 */
	private boolean fetchDeviceSetting()
	{
		boolean bRet = false;
		String szSetting = new String(FW_UNKNOWN_STATE);
		
		// do/while(false) is a block that break can leave early after a failed fetch.
		do
		{
			bRet = fetchDeviceActions();
			if (bRet == false)
			{
				break;
			}
			bRet = fetchDeviceRules();
			if (bRet == false)
			{
				break;
			}
			// The firmware lists come from fetchFirmewareSetting; until it has run they are null
			// and this check is false.
			if (checkFirmewareRules() == true && checkFirmewareActions() == true)
			{
				if (StringUtil.compareToIgnoreCase(m_szFWCurrentSetting, FW_DENY_ALL) == 0)
				{
					szSetting = m_szFWCurrentSetting;
				}
			}
			else if (checkAllowRule() == true && checkAllowAction() == true)
			{
				if (StringUtil.compareToIgnoreCase(m_szFWCurrentSetting, FW_ALLOW_ALL) == 0)
				{
					szSetting = m_szFWCurrentSetting;
				}
			}
		} while (false);
		if (bRet == false)
		{
			return (false);
		}
		try 
		{
			synchronized (m_ParentMailBx)
			{	
			while( !m_ParentMailBx.canSend(m_nParent) )
			{
				if( m_bQuit )
				{
					return(false);
				}
				m_ParentMailBx.wait(500);
			}

			/* Send result to the Receiver */
			m_ParentMailBx.sendMessage(m_nParent, szSetting, 
				CMailBox.FIREWALL + CMailBox.SUCCESS, 
				FW_EVT_GET_DEVICE_SETTING, this.hashCode());
			m_ParentMailBx.notify();
			}
		}
		catch (InterruptedException  ie)
		{
			System.out.println("fetchCurrentSetting() Sync error occured:");
		}
		
		return (true);
	}
	/**
	 * Loads every FIRMEWAREACTIONS entry into m_FirmewareActions in section order. Returns true
	 * when the section exists and false when the section or file is missing or a read fails.
	 * Values that do not parse leave null slots.
	 */
	private boolean fetchFirmewareActions()
	{
		boolean bRet = false;
		
		try
		{
			CFileIni  oIniFile = new CFileIni(m_szCfgFile);
			
			try
			{
				String szValue = null;
				String szKey = null;
				CStringList listActions = null;
				
				listActions = oIniFile.readSection("FIRMEWAREACTIONS");
				if (listActions != null)
				{
					int i;
					
					m_FirmewareActions = new CFWAction[listActions.GetCount()];
					for (i = 0; i < listActions.GetCount(); i++)
					{
						szKey = listActions.Get(i);
						szValue = oIniFile.readString("FIRMEWAREACTIONS", szKey);
						m_FirmewareActions[i] = assignActionToClass(szValue);
					}
					bRet = true;
				}
			}
			catch (IOException e1)
			{
				System.out.println("fetchFirmewareActions() IOerror occured: " + e1.getMessage() );
				bRet = false;
			}
		}
		catch(FileNotFoundException fnf)
		{
			System.out.println("fetchFirmewareActions() FileNotFound occured: " + fnf.getMessage() );
			bRet = false;
		}
		
		return (bRet);
	}

	/**
	 * Rule counterpart of fetchFirmewareActions, filling m_FirmewareRules from FIRMEWARERULES.
	 */
	private boolean fetchFirmewareRules()
	{
		boolean bRet = false;
		
		try
		{
			CFileIni  oIniFile = new CFileIni(m_szCfgFile);
			
			try
			{
				String szValue = null;
				String szKey = null;
				CStringList listRules = null;
				
				listRules = oIniFile.readSection("FIRMEWARERULES");
				if (listRules != null)
				{
					int i;
					m_FirmewareRules = new CFWRule[listRules.GetCount()];
					for (i = 0; i < listRules.GetCount(); i++)
					{
						szKey = listRules.Get(i);
						szValue = oIniFile.readString("FIRMEWARERULES", szKey);
						m_FirmewareRules[i] = assignRuleToClass(szValue);
					}
					bRet = true;
				}
			}
			catch (IOException e1)
			{
				System.out.println("fetchFirmewareRules() IOerror occured: " + e1.getMessage() );
				bRet = false;
			}
		}
		catch(FileNotFoundException fnf)
		{
			System.out.println("fetchFirmewareRules() FileNotFound occured: " + fnf.getMessage() );
			bRet = false;
		}
		return (bRet);
	}
	
	
	
	/**
	 * Returns true when every firmware rule has an equal device rule, comparing priority,
	 * addresses, masks, protocol, ports and flags with case ignored; ids and action ids are not
	 * compared. An empty firmware list gives true and a null list gives false. Example: firmware
	 * rules A and B with device rules B and C: A finds no match, so bitMask[0] is false and the
	 * result is false.
	 */
	private boolean checkFirmewareRules()
	{
		boolean bRet = false;
		
		do
		{

			if (m_FirmewareRules== null || m_DeviceRules == null)
			{
				break;
			}
			boolean[] bitMask = new boolean[m_FirmewareRules.length];
			for (int i = 0; i < m_FirmewareRules.length; i++)
			{
				for (int j = 0; j < m_DeviceRules.length; j++)
				{
					boolean bDataMatch = true;
					
					bDataMatch = bDataMatch & (m_FirmewareRules[i].m_nPriority == m_DeviceRules[j].m_nPriority);
					bDataMatch = bDataMatch & (StringUtil.compareToIgnoreCase(m_FirmewareRules[i].m_szSrcAdd,
							                                                  m_DeviceRules[j].m_szSrcAdd) == 0);
					bDataMatch = bDataMatch & (StringUtil.compareToIgnoreCase(m_FirmewareRules[i].m_szSrcMsk,
                       					                                      m_DeviceRules[j].m_szSrcMsk) == 0);
					bDataMatch = bDataMatch & (StringUtil.compareToIgnoreCase(m_FirmewareRules[i].m_szDstAdd,
							                                                  m_DeviceRules[j].m_szDstAdd) == 0);
					bDataMatch = bDataMatch & (StringUtil.compareToIgnoreCase(m_FirmewareRules[i].m_szDstMsk,
	                          			                                      m_DeviceRules[j].m_szDstMsk) == 0);
					bDataMatch = bDataMatch & (StringUtil.compareToIgnoreCase(m_FirmewareRules[i].m_szProtocol,
							                                                  m_DeviceRules[j].m_szProtocol) == 0);

					
					bDataMatch = bDataMatch & (StringUtil.compareToIgnoreCase(m_FirmewareRules[i].m_szSrcPort,
							                                                  m_DeviceRules[j].m_szSrcPort) == 0);
					bDataMatch = bDataMatch & (StringUtil.compareToIgnoreCase(m_FirmewareRules[i].m_szDstPort,
							                                                  m_DeviceRules[j].m_szDstPort) == 0);
					bDataMatch = bDataMatch & (StringUtil.compareToIgnoreCase(m_FirmewareRules[i].m_szFlags,
                                                                              m_DeviceRules[j].m_szFlags) == 0);
					// bitMask[i] ends with the last comparison made, which is true only when the
					// loop broke on a match. With no device rules it keeps the default false.
					bitMask[i]= bDataMatch;
					if (bDataMatch == true)
					{
						break;
					}
				}
			}

			// AND of all the marks: a single missing rule makes the result false.
			bRet = true;
			for (int i = 0; i < m_FirmewareRules.length; i++)
			{
				bRet = bRet & bitMask[i];
			}
		}  while (false);
		return (bRet);
	}
	/**
	 * Action counterpart of checkFirmewareRules. It compares interface, direction, start, end,
	 * action and message, but not the id.
	 */
	private boolean checkFirmewareActions()
	{
		boolean bRet = false;
		
		do
		{
			if (m_FirmewareActions== null || m_DeviceActions == null)
			{
				break;
			}
			boolean[] bitMask = new boolean[m_FirmewareActions.length];
			for (int i = 0; i < m_FirmewareActions.length; i++)
			{
				// Every device action is tried, whatever its position.
				for (int j = 0; j < m_DeviceActions.length; j++)
				{
					boolean bDataMatch = true;
					
					bDataMatch = bDataMatch & (StringUtil.compareToIgnoreCase(m_FirmewareActions[i].m_szInterface, m_DeviceActions[j].m_szInterface)== 0);
					bDataMatch = bDataMatch & (StringUtil.compareToIgnoreCase(m_FirmewareActions[i].m_szDirection, m_DeviceActions[j].m_szDirection)== 0);
					bDataMatch = bDataMatch & (StringUtil.compareToIgnoreCase(m_FirmewareActions[i].m_Start, m_DeviceActions[j].m_Start)== 0);
					bDataMatch = bDataMatch & (StringUtil.compareToIgnoreCase(m_FirmewareActions[i].m_End, m_DeviceActions[j].m_End)== 0);
					bDataMatch = bDataMatch & (StringUtil.compareToIgnoreCase(m_FirmewareActions[i].m_szAction, m_DeviceActions[j].m_szAction)== 0);
					bDataMatch = bDataMatch & (StringUtil.compareToIgnoreCase(m_FirmewareActions[i].m_szMsg, m_DeviceActions[j].m_szMsg)== 0);
					bitMask[i] = bDataMatch;
					if (bDataMatch == true)
						break;
				}
			}
			
			bRet = true;
			for (int i = 0; i < m_FirmewareActions.length; i++)
			{
				bRet = bRet & bitMask[i];
			}
		} while (false);
		return (bRet);
	}

	/**
	 * Blanks the value of every key in IARULES and keeps the keys. File and read errors are only
	 * logged.
	 */
	private void clearIARules()
	{
		try
		{
			CFileIni  oIniFile = new CFileIni(m_szCfgFile);
			
			try
			{
				String szKey = null;
				CStringList listRules = null;
				
				listRules = oIniFile.readSection("IARULES");
				if (listRules != null)
				{
					int i;
					for (i = 0; i < listRules.GetCount(); i++)
					{
						szKey = listRules.Get(i);
						oIniFile.writeString("IARULES", szKey, "");
					}
				}
			}
			catch (IOException e1)
			{
				System.out.println("clearIARules() IOerror occured: " + e1.getMessage() );
			}
		}
		catch(FileNotFoundException fnf)
		{
			System.out.println("clearIARules() FileNotFound occured: " + fnf.getMessage() );
		}
		return ;
	}	
	
	/**
	 * Blanks the value of every key in IAACTIONS and keeps the keys. File and read errors are only
	 * logged.
	 */
	private void clearIAActions()
	{
		try
		{
			CFileIni  oIniFile = new CFileIni(m_szCfgFile);
			
			try
			{
				String szKey = null;
				CStringList listRules = null;
				
				listRules = oIniFile.readSection("IAACTIONS");
				if (listRules != null)
				{
					int i;
					for (i = 0; i < listRules.GetCount(); i++)
					{
						szKey = listRules.Get(i);
						oIniFile.writeString("IAACTIONS", szKey, "");
					}
				}
			}
			catch (IOException e1)
			{
				System.out.println("clearIAActions() IOerror occured: " + e1.getMessage() );
			}
		}
		catch(FileNotFoundException fnf)
		{
			System.out.println("clearIAActions() FileNotFound occured: " + fnf.getMessage() );
		}
		return ;
	}	
	/**
	 * When the IA state is exactly "Enable" and IA rules are loaded, clears IARULES in the
	 * configuration and returns true without comparing. Otherwise returns true when each checked
	 * IA rule has an equal device rule, on the same fields as checkFirmewareRules, and false when
	 * either list is null. Mode "1" checks only the first rule: three IA rules give nMatchRules 1
	 * in mode "1" and 3 in any other mode.
	 */
	private boolean checkIARules()
	{
		boolean bRet = false;
		
		do
		{
			// Uses equals, so case matters here, unlike the compareToIgnoreCase tests in
			// fetchIACurrentRules.
			if(IA_ENABLE_STATE.equals(m_szIACurrentSetting) && m_IARules != null && m_IARules.length > 0)
			{
				clearIARules();
				bRet = true;
				break;
			}
			if (m_IARules == null || m_DeviceRules == null)
			{
				break;
			}
			int nMatchRules = 0;
			// m_szIAMode must not be null here; fetchSaveSetting fills it, with "UnknowState" when
			// the key is empty.
			if(m_szIAMode.compareTo("1") == 0)
				nMatchRules = Math.min(1, m_IARules.length);
			else
				nMatchRules = m_IARules.length;
			boolean[] bitMask = new boolean[nMatchRules];
			boolean bDataMatch = false;
			for (int i = 0; i < nMatchRules; i++)
			{
				bitMask[i] = false;
				// a rule that meets no equal device rule stays unmatched
				bDataMatch = false;
				// Every device rule is tried, whatever its position.
				for (int j = 0; j < m_DeviceRules.length; j++)
				{
					bDataMatch = true;
					
					bDataMatch = bDataMatch & (m_IARules[i].m_nPriority == m_DeviceRules[j].m_nPriority);
					bDataMatch = bDataMatch & (StringUtil.compareToIgnoreCase(m_IARules[i].m_szSrcAdd,
							                                                  m_DeviceRules[j].m_szSrcAdd) == 0);
					bDataMatch = bDataMatch & (StringUtil.compareToIgnoreCase(m_IARules[i].m_szSrcMsk,
                       					                                      m_DeviceRules[j].m_szSrcMsk) == 0);
					bDataMatch = bDataMatch & (StringUtil.compareToIgnoreCase(m_IARules[i].m_szDstAdd,
							                                                  m_DeviceRules[j].m_szDstAdd) == 0);
					bDataMatch = bDataMatch & (StringUtil.compareToIgnoreCase(m_IARules[i].m_szDstMsk,
	                          			                                      m_DeviceRules[j].m_szDstMsk) == 0);
					bDataMatch = bDataMatch & (StringUtil.compareToIgnoreCase(m_IARules[i].m_szProtocol,
							                                                  m_DeviceRules[j].m_szProtocol) == 0);

					
					bDataMatch = bDataMatch & (StringUtil.compareToIgnoreCase(m_IARules[i].m_szSrcPort,
							                                                  m_DeviceRules[j].m_szSrcPort) == 0);
					bDataMatch = bDataMatch & (StringUtil.compareToIgnoreCase(m_IARules[i].m_szDstPort,
							                                                  m_DeviceRules[j].m_szDstPort) == 0);
					bDataMatch = bDataMatch & (StringUtil.compareToIgnoreCase(m_IARules[i].m_szFlags,
                                                                              m_DeviceRules[j].m_szFlags) == 0);
					if (bDataMatch == true)
					{
						break;
					}
				}
				bitMask[i] = bDataMatch;
			}

			// An empty IA list gives nMatchRules 0, and with no marks to combine the result is
			// true.
			bRet = true;
			for (int i = 0; i < nMatchRules; i++)
			{
				bRet = bRet & bitMask[i];
			}
		}  while (false);
		return (bRet);
	}	

    /**
     * Action counterpart of checkIARules. Outside the clear branch, each checked IA action needs a
     * device action that is equal on interface, direction, start, end, action and message. Returns
     * false when either list is null.
     */
    private boolean checkIAActions()
    {
        boolean bReturn = false;
        int cnt=0;

        // An "Enable" setting with IA actions present takes the clear branch and reports true
        // without comparing against the device.
        if(IA_ENABLE_STATE.equals(m_szIACurrentSetting) && m_IAActions!=null && m_IAActions.length>0)
        {
            clearIAActions();
            bReturn = true;
        }       
        else if(m_IAActions!=null && m_DeviceActions!=null)
        {
            // in mode "1" only the first action has to be present on the device
            if(m_szIAMode.compareTo("1") == 0)
            {
                cnt=Math.min(1, m_IAActions.length);
            }
            else
            {
                cnt = m_IAActions.length;
            }
            boolean[] bm = new boolean[cnt];

            for(int i=0; i<cnt; i++)
            {
                bm[i] = false;
                // an action that meets no equal device action stays unmatched
                bReturn = false;

                // Every device action is tried, whatever its position.
                for(int j=0; j<m_DeviceActions.length; j++)
                {
                    bReturn = true;
                    bReturn = bReturn&(StringUtil.compareToIgnoreCase(m_IAActions[i].m_szInterface, m_DeviceActions[j].m_szInterface)==0);
                    bReturn = bReturn&(StringUtil.compareToIgnoreCase(m_IAActions[i].m_szDirection, m_DeviceActions[j].m_szDirection)==0);
                    bReturn = bReturn&(StringUtil.compareToIgnoreCase(m_IAActions[i].m_Start, m_DeviceActions[j].m_Start)==0);
                    bReturn = bReturn&(StringUtil.compareToIgnoreCase(m_IAActions[i].m_End, m_DeviceActions[j].m_End)==0);
                    bReturn = bReturn&(StringUtil.compareToIgnoreCase(m_IAActions[i].m_szAction, m_DeviceActions[j].m_szAction)==0);
                    bReturn = bReturn&(StringUtil.compareToIgnoreCase(m_IAActions[i].m_szMsg, m_DeviceActions[j].m_szMsg)==0);


                    if(bReturn)
                    {
                        break;
                    }
                } 

                // bReturn holds the last comparison made, so bm[i] is true only when the loop
                // broke on a full match.
                bm[i] = bReturn;

            } 

            // The result is the AND of the marks; with no actions to check it is true.
            bReturn = true;

            for(int i=0; i<cnt; i++)
            {
                bReturn = bReturn & bm[i];
            } 
        }

        return bReturn;
    }
    
    /**
     * When checkIARules passes and the IA state is exactly "Disable", deletes the device rule
     * whose id is stored in m_DenyRule, using home, qosc and deleterule. Returns the send result,
     * or false when the check or the state test fails. m_DenyRule must not be null on that path.
     */
    private boolean checkAndDeleteIAEnableRule()
    {
        boolean bReturn = false;

        if(checkIARules())
        {
            if(m_szIACurrentSetting.compareTo(IA_DISABLE_STATE) == 0)
            {
                m_szRepList.RemoveAll();
                m_szCmdList.RemoveAll();

                // Every rule and action script in this class runs home and then qosc, each with
                // its awaited prompt, before its own commands.
                m_szCmdList.AddTail("home");
                m_szRepList.AddTail("[" + m_szLogin + " @ home]$");

                m_szCmdList.AddTail("qosc");
                m_szRepList.AddTail("[" + m_szLogin + " @ qosc]$");

                //delete deny rule
                m_szCmdList.AddTail("deleterule " + m_DenyRule.m_nId);
                m_szRepList.AddTail("[" + m_szLogin + " @ qosc]$");
                
                bReturn = SendCmd_with_Check_Success(this.hashCode(), m_szCmdList, m_szRepList, P_CMD_DELETE_RULE, FW_EVT_DELETE_RULE, false);
            }
        }
        return bReturn;
    }
    
    private boolean checkAndDeleteIAEnableAction()
    {
        boolean bReturn = true;
        
        return bReturn;
    }
    
    private boolean checkAndDeleteIADisableRule()
    {
        boolean bReturn = true;

        return bReturn;
    }
    
    private boolean checkAndDeleteIADisableAction()
    {
        boolean bReturn = true;

        return bReturn;
    }
    
    private boolean saveIACurrentSetting(String szCurrent)
    {
        boolean bReturn = true;
        
        return bReturn;
    }
    
    private boolean writeIADeviceSetting(String szDevice)
    {
        boolean bReturn = true;
        
        return bReturn;
    }
    
    /**
     * True when both firmware lists are fully present on the device. Rules are checked first, and
     * actions only if the rules pass.
     */
    private boolean checkFirmewareSetting()
    {
        if(checkFirmewareRules() && checkFirmewareActions())
        {
            return true;
        }
        return false;
    }
    
    /**
     * Loads both firmware sections; the rules are read only if the actions load.
     */
    private boolean fetchFirmewareSetting()
    {
        if(fetchFirmewareActions() && fetchFirmewareRules())
        {
            return true;
        }
        return false;
    }
    
    /**
     * True when some device rule equals m_DenyRule on priority, addresses, masks, protocol, ports
     * and flags; ids and action ids are ignored. Each field comparison is logged. A null input or
     * an empty device table gives false.
     */
    private boolean checkDenyRule()
    {
        boolean bReturn = false;
        if(m_DeviceRules!=null && m_DenyRule!=null)
        {
            for (int i=0; i<m_DeviceRules.length; i++)
            {
                bReturn = true;
                System.out.println("(" + i + ")");
                System.out.println("" + m_DeviceRules[i].m_nId + "==" + m_DenyRule.m_nId + "="+bReturn);

                bReturn = bReturn & (m_DeviceRules[i].m_nPriority == m_DenyRule.m_nPriority);
                System.out.println("" + m_DeviceRules[i].m_nPriority + "==" + m_DenyRule.m_nPriority + "="+bReturn);

                bReturn = bReturn & (StringUtil.compareToIgnoreCase(m_DeviceRules[i].m_szSrcAdd, m_DenyRule.m_szSrcAdd)==0);
                System.out.println("" + m_DeviceRules[i].m_szSrcAdd + "==" + m_DenyRule.m_szSrcAdd + "="+bReturn);

                bReturn = bReturn & (StringUtil.compareToIgnoreCase(m_DeviceRules[i].m_szSrcMsk, m_DenyRule.m_szSrcMsk)==0);
                System.out.println("" + m_DeviceRules[i].m_szSrcMsk + "==" + m_DenyRule.m_szSrcMsk + "="+bReturn);

                bReturn = bReturn & (StringUtil.compareToIgnoreCase(m_DeviceRules[i].m_szDstAdd, m_DenyRule.m_szDstAdd)==0);
                System.out.println("" + m_DeviceRules[i].m_szDstAdd + "==" + m_DenyRule.m_szDstAdd + "="+bReturn);

                bReturn = bReturn & (StringUtil.compareToIgnoreCase(m_DeviceRules[i].m_szDstMsk, m_DenyRule.m_szDstMsk)==0);
                System.out.println("" + m_DeviceRules[i].m_szDstMsk + "==" + m_DenyRule.m_szDstMsk + "="+bReturn);
        
                bReturn = bReturn & (StringUtil.compareToIgnoreCase(m_DeviceRules[i].m_szProtocol, m_DenyRule.m_szProtocol)==0);
                System.out.println("" + m_DeviceRules[i].m_szProtocol + "==" + m_DenyRule.m_szProtocol + "="+bReturn);

                bReturn = bReturn & (StringUtil.compareToIgnoreCase(m_DeviceRules[i].m_szSrcPort, m_DenyRule.m_szSrcPort)==0);
                System.out.println("" + m_DeviceRules[i].m_szSrcPort + "==" + m_DenyRule.m_szSrcPort + "="+bReturn);

                bReturn = bReturn & (StringUtil.compareToIgnoreCase(m_DeviceRules[i].m_szDstPort, m_DenyRule.m_szDstPort)==0);
                System.out.println("" + m_DeviceRules[i].m_szDstPort + "==" + m_DenyRule.m_szDstPort + "="+bReturn);

                bReturn = bReturn & (StringUtil.compareToIgnoreCase(m_DeviceRules[i].m_szFlags, m_DenyRule.m_szFlags)==0);
                System.out.println("" + m_DeviceRules[i].m_szFlags + "==" + m_DenyRule.m_szFlags + "="+bReturn);

                // bReturn keeps the result for the last rule compared, so a loop that ends without
                // a break leaves false.
                if(bReturn)
                {
                    break;
                }
            }
        }
        return bReturn;
    }
    
    /**
     * Removes the deny rule from the device by its stored id, but only when an equal rule is found
     * in the last fetched table. Returns false when none is found or the send fails.
     */
    private boolean checkAndDeleteDenyRule()
    {
        boolean bReturn = false;

        if(checkDenyRule())
        {
            System.out.println("checkAndDeleteDenyRule");
            m_szRepList.RemoveAll();
            m_szCmdList.RemoveAll();

            m_szCmdList.AddTail("home");
            m_szRepList.AddTail("[" + m_szLogin + " @ home]$");

            m_szCmdList.AddTail("qosc");
            m_szRepList.AddTail("[" + m_szLogin + " @ qosc]$");

            //delete deny rule
            m_szCmdList.AddTail("deleterule " + m_DenyRule.m_nId);
            m_szRepList.AddTail("[" + m_szLogin + " @ qosc]$");
            
            bReturn = SendCmd_with_Check_Success(this.hashCode(), m_szCmdList, m_szRepList, P_CMD_DELETE_RULE, FW_EVT_DELETE_RULE, false);
        }
        return bReturn;
    }
    
    /**
     * Compares interface, start, direction, end, action and message with m_DenyAction; the id is
     * ignored. Null inputs or an empty table give false.
     */
    private boolean checkDenyAction()
    {
        boolean bReturn = false;
        if(m_DeviceActions!=null && m_DenyAction!=null)
        {
            for (int i=0; i<m_DeviceActions.length; i++)
            {
                bReturn = true;
                System.out.println("(" + i + ")");

                bReturn = bReturn & (StringUtil.compareToIgnoreCase(m_DeviceActions[i].m_szInterface, m_DenyAction.m_szInterface)==0);
                System.out.println("" + m_DeviceActions[i].m_szInterface + "==" + m_DenyAction.m_szInterface + "="+bReturn);

                bReturn = bReturn & (StringUtil.compareToIgnoreCase(m_DeviceActions[i].m_Start, m_DenyAction.m_Start)==0);
                System.out.println("" + m_DeviceActions[i].m_Start + "==" + m_DenyAction.m_Start + "="+bReturn);

                bReturn = bReturn & (StringUtil.compareToIgnoreCase(m_DeviceActions[i].m_szDirection, m_DenyAction.m_szDirection)==0);
                System.out.println("" + m_DeviceActions[i].m_szDirection + "==" + m_DenyAction.m_szDirection + "="+bReturn);

                bReturn = bReturn & (StringUtil.compareToIgnoreCase(m_DeviceActions[i].m_End, m_DenyAction.m_End)==0);
                System.out.println("" + m_DeviceActions[i].m_End + "==" + m_DenyAction.m_End + "="+bReturn);

                bReturn = bReturn & (StringUtil.compareToIgnoreCase(m_DeviceActions[i].m_szAction, m_DenyAction.m_szAction)==0);
                System.out.println("" + m_DeviceActions[i].m_szAction + "==" + m_DenyAction.m_szAction + "="+bReturn);

                bReturn = bReturn & (StringUtil.compareToIgnoreCase(m_DeviceActions[i].m_szMsg, m_DenyAction.m_szMsg)==0);
                System.out.println("" + m_DeviceActions[i].m_szMsg + "==" + m_DenyAction.m_szMsg + "="+bReturn);

                if(bReturn)
                {
                    break;
                }
            }
        }
        return bReturn;
    }
    
    /**
     * Deletes the deny action with "delfw <id>" when checkDenyAction finds it on the device, and
     * returns the send result.
     */
    private boolean checkAndDeleteDenyAction()
    {
        boolean bReturn = false;

        if(checkDenyAction())
        {
            System.out.println("checkAndDeleteDenyAction");
            m_szRepList.RemoveAll();
            m_szCmdList.RemoveAll();

            m_szCmdList.AddTail("home");
            m_szRepList.AddTail("[" + m_szLogin + " @ home]$");

            m_szCmdList.AddTail("qosc");
            m_szRepList.AddTail("[" + m_szLogin + " @ qosc]$");

            //delete deny action
            m_szCmdList.AddTail("delfw " + m_DenyAction.m_nId);
            m_szRepList.AddTail("[" + m_szLogin + " @ qosc]$");
            
            bReturn = SendCmd_with_Check_Success(this.hashCode(), m_szCmdList, m_szRepList, P_CMD_DELETE_ACTION, FW_EVT_DELETE_ACTION, false);
        }
        return bReturn;
    }
    
    /**
     * Allow counterpart of checkDenyRule, comparing the same fields without logging.
     */
    private boolean checkAllowRule()
    {
        boolean bReturn = false;
        if(m_DeviceRules!=null && m_AllowRule!=null)
        {
            for (int i=0; i<m_DeviceRules.length; i++)
            {
                bReturn = true;
                bReturn = bReturn & (m_DeviceRules[i].m_nPriority == m_AllowRule.m_nPriority);
                bReturn = bReturn & (StringUtil.compareToIgnoreCase(m_DeviceRules[i].m_szSrcAdd, m_AllowRule.m_szSrcAdd)==0);
                bReturn = bReturn & (StringUtil.compareToIgnoreCase(m_DeviceRules[i].m_szSrcMsk, m_AllowRule.m_szSrcMsk)==0);
                bReturn = bReturn & (StringUtil.compareToIgnoreCase(m_DeviceRules[i].m_szDstAdd, m_AllowRule.m_szDstAdd)==0);
                bReturn = bReturn & (StringUtil.compareToIgnoreCase(m_DeviceRules[i].m_szDstMsk, m_AllowRule.m_szDstMsk)==0);
                bReturn = bReturn & (StringUtil.compareToIgnoreCase(m_DeviceRules[i].m_szProtocol, m_AllowRule.m_szProtocol)==0);
                bReturn = bReturn & (StringUtil.compareToIgnoreCase(m_DeviceRules[i].m_szSrcPort, m_AllowRule.m_szSrcPort)==0);
                bReturn = bReturn & (StringUtil.compareToIgnoreCase(m_DeviceRules[i].m_szDstPort, m_AllowRule.m_szDstPort)==0);
                bReturn = bReturn & (StringUtil.compareToIgnoreCase(m_DeviceRules[i].m_szFlags, m_AllowRule.m_szFlags)==0);

                if(bReturn)
                {
                    break;
                }
            }
        }
        return bReturn;
    }
    /**
     * Deletes the allow rule by its stored id when checkAllowRule finds it, and returns the send
     * result.
     */
    private boolean checkAndDeleteAllowRule()
    {
        boolean bReturn = false;

        if(checkAllowRule())
        {
            System.out.println("checkAndDeleteAllowRule");
            m_szRepList.RemoveAll();
            m_szCmdList.RemoveAll();

            m_szCmdList.AddTail("home");
            m_szRepList.AddTail("[" + m_szLogin + " @ home]$");

            m_szCmdList.AddTail("qosc");
            m_szRepList.AddTail("[" + m_szLogin + " @ qosc]$");

            //delete allow rule
            m_szCmdList.AddTail("deleterule " + m_AllowRule.m_nId);
            m_szRepList.AddTail("[" + m_szLogin + " @ qosc]$");
            
            bReturn = SendCmd_with_Check_Success(this.hashCode(), m_szCmdList, m_szRepList, P_CMD_DELETE_RULE, FW_EVT_DELETE_RULE, false);
        }
        return bReturn;
    }
    
    /**
     * Unlike checkDenyAction, the message field is not compared, so an allow action with any
     * message matches.
     */
    private boolean checkAllowAction()
    {
        boolean bReturn = false;
        if(m_DeviceActions!=null && m_AllowAction!=null)
        {
            for (int i=0; i<m_DeviceActions.length; i++)
            {
                bReturn = true;
                bReturn = bReturn & (StringUtil.compareToIgnoreCase(m_DeviceActions[i].m_szInterface, m_AllowAction.m_szInterface)==0);
                bReturn = bReturn & (StringUtil.compareToIgnoreCase(m_DeviceActions[i].m_szDirection, m_AllowAction.m_szDirection)==0);
                bReturn = bReturn & (StringUtil.compareToIgnoreCase(m_DeviceActions[i].m_Start, m_AllowAction.m_Start)==0);
                bReturn = bReturn & (StringUtil.compareToIgnoreCase(m_DeviceActions[i].m_End, m_AllowAction.m_End)==0);
                bReturn = bReturn & (StringUtil.compareToIgnoreCase(m_DeviceActions[i].m_szAction, m_AllowAction.m_szAction)==0);

                if(bReturn)
                {
                    break;
                }
            }
        }
        return bReturn;
    }
    
    /**
     * Deletes the allow action with "delfw <id>" when checkAllowAction finds it, and returns the
     * send result.
     */
    private boolean checkAndDeleteAllowAction()
    {
        boolean bReturn = false;

        if(checkAllowAction())
        {
            System.out.println("checkAndDeleteAllowAction");
            m_szRepList.RemoveAll();
            m_szCmdList.RemoveAll();

            m_szCmdList.AddTail("home");
            m_szRepList.AddTail("[" + m_szLogin + " @ home]$");

            m_szCmdList.AddTail("qosc");
            m_szRepList.AddTail("[" + m_szLogin + " @ qosc]$");

            //delete allow action
            m_szCmdList.AddTail("delfw " + m_AllowAction.m_nId);
            m_szRepList.AddTail("[" + m_szLogin + " @ qosc]$");
            
            bReturn = SendCmd_with_Check_Success(this.hashCode(), m_szCmdList, m_szRepList, P_CMD_DELETE_ACTION, FW_EVT_DELETE_ACTION, false);
        }
        return bReturn;
    }    

    /**
     * Creates on the device the firewall action, then the rule linked to it, for "FIREWALLDENYCMD"
     * or "FIREWALLALLOWCMD" (case ignored), storing the ids the device returns in the matching
     * local entries. Any other id returns false before anything is sent. Example: deny, with
     * action reply id 17 and rule reply id 42, gives m_DenyAction.m_nId 17, m_DenyRule.m_nId 42
     * and m_DenyRule.m_nAction 17.
     */
    private boolean writeDeviceSetting( String szSetCmddId ) {
        boolean rc = true;
        StringBuffer s = new StringBuffer();

        // step 1: create a new action entry and create rule by action Id

		//===============================================
		// Write new firewall action
		//===============================================


        m_szRepList.RemoveAll();
        m_szCmdList.RemoveAll();

        m_szCmdList.AddTail("home");
        m_szRepList.AddTail(new String("["+m_szLogin+" @ home]$"));

        m_szCmdList.AddTail("qosc");
        m_szRepList.AddTail(new String("["+m_szLogin+" @ qosc]$"));

        if( StringUtil.compareToIgnoreCase(szSetCmddId,"FIREWALLDENYCMD") == 0 ) {

            // Deny uses an unreach action on ppp0 inbound; allow uses an allow action with the
            // same interface and direction.
            s.append("addfw unreach -o -ifa ppp0 -dir in -code 7");

        } else if( StringUtil.compareToIgnoreCase(szSetCmddId,"FIREWALLALLOWCMD") == 0 ) {

            s.append("addfw allow -o -ifa ppp0 -dir in");

        } else {
            return false;
        }

        m_szCmdList.AddTail(s.toString());


        // Text awaited after addfw; the id is parsed out of resp[1] below.
        m_szRepList.AddTail("Firewall action Id");

        rc = SendCmd_with_Check_Success( 
                                hashCode(),
                                m_szCmdList,
                                m_szRepList,
                                P_CMD_SET_CURRENT_ACTION,
                                FW_EVT_SET_CURRENT_ACTION,
                                false);

		// The local action is updated only when the reply yields exactly one non-empty id.
		// Otherwise nothing is written: the rule would link to no action or to an old one.
		if (rc) {
            m_Parser.setString(resp[1]);
            String[] parms = m_Parser.parseStr("%d!'id :'");
            // rc is assigned inside the condition, so it now holds the parse outcome, and the "if
            // (!rc)" below turns a reply without an id into an early false.
            if (rc = (parms.length == 1) && (parms[0] != null) && (parms[0].length() > 0)) {
                System.out.println( parms[0]);

                // create memory from action
                if( StringUtil.compareToIgnoreCase(szSetCmddId,"FIREWALLDENYCMD") == 0 ) {
                    if( m_DenyAction == null) {

                        // A new entry gets fixed defaults; an existing entry keeps its fields and
                        // only its id is replaced.
                        m_DenyAction              = new CFWAction();
                        m_DenyAction.m_szInterface   = "ppp0";
                        m_DenyAction.m_szDirection   = "in";
                        m_DenyAction.m_Start          = "sun 0:00";
                        m_DenyAction.m_End             = "sat 23:59";
                        m_DenyAction.m_szAction       = "unreach";
                        m_DenyAction.m_szMsg          = "host-unknown";
                    } 
                    // parms[0] is non-empty here, but parseInt still throws NumberFormatException
                    // if it is not a decimal integer.
                    m_DenyAction.m_nId               = Integer.parseInt(parms[0]);
                } else if( StringUtil.compareToIgnoreCase(szSetCmddId,"FIREWALLALLOWCMD") == 0 ) {
                    if( m_AllowAction == null) {
                        m_AllowAction                = new CFWAction();
                        m_AllowAction.m_szInterface  = "ppp0";
                        m_AllowAction.m_szDirection  = "in";
                        m_AllowAction.m_Start        = "sun 0:00";
                        m_AllowAction.m_End          = "sat 23:59";
                        m_AllowAction.m_szAction     = "allow";
                        m_AllowAction.m_szMsg        = new String();
                    } 
                    m_AllowAction.m_nId               = Integer.parseInt(parms[0]);
                }
            }
        }
        if (!rc)
            return false;

        try{
            // 500 ms pause between the action session and the rule session.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            System.out.println( "Error occured: " + e.getMessage());
        }

        //=================================================
        // Write new firewall RULE
        //=================================================


        m_szRepList.RemoveAll();
        m_szCmdList.RemoveAll();

        m_szCmdList.AddTail("home");
        m_szRepList.AddTail(new String("["+m_szLogin+" @ home]$"));

        m_szCmdList.AddTail("qosc");
        m_szRepList.AddTail(new String("["+m_szLogin+" @ qosc]$"));

        if( StringUtil.compareToIgnoreCase(szSetCmddId,"FIREWALLDENYCMD") == 0 ) {

            s.delete(0,s.length());
            // Rule with priority 30001 that points at the action just created; a newly built local
            // rule stores the same priority.
            s.append( "addrule 30001 -o -fw ");
            s.append(m_DenyAction.m_nId);
            
            m_szCmdList.AddTail(s.toString());

        } else if( StringUtil.compareToIgnoreCase(szSetCmddId,"FIREWALLALLOWCMD") == 0 ) {

            s.delete(0,s.length());
            s.append( "addrule 30001 -o -fw ");
            s.append(m_AllowAction.m_nId);
            m_szCmdList.AddTail(s.toString());

        } else {
            return false;
        }

        // Text awaited after addrule; the new id follows it in resp[1].
        m_szRepList.AddTail("Rule added with Id =");

        rc = SendCmd_with_Check_Success( 
                                hashCode(),
                                m_szCmdList,
                                m_szRepList,
                                P_CMD_SET_CURRENT_RULE,
                                FW_EVT_SET_CURRENT_RULE,
                                false);

        if (rc) {
            m_Parser.setString(resp[1]);
            String[] parms = m_Parser.parseStr("%d!'id ='");
            // As for the action reply, the rule is kept only when the reply yields one non-empty
            // id; else the write fails.
            if (rc = (parms.length == 1) && (parms[0] != null) && (parms[0].length() > 0)) {
                // create memory for rule
                if( StringUtil.compareToIgnoreCase(szSetCmddId,"FIREWALLDENYCMD") == 0 ) {
                    if( m_DenyRule == null) {

                        // A new local rule gets empty strings rather than null, so
                        // saveCurrentSetting can call length() on every field.
                        m_DenyRule          = new CFWRule();
                        m_DenyRule.m_szSrcAdd = new String();
                        m_DenyRule.m_szSrcMsk = new String() ;
                        m_DenyRule.m_szDstAdd = new String() ;
                        m_DenyRule.m_szDstMsk = new String() ;
                        m_DenyRule.m_szProtocol = new String() ;
                        m_DenyRule.m_szSrcPort = new String() ;
                        m_DenyRule.m_szDstPort = new String() ;
                        m_DenyRule.m_szFlags = new String()  ;
                        m_DenyRule.m_nPriority = 30001;
                    } 
                    m_DenyRule.m_nId  = Integer.parseInt(parms[0]);
                    // Links the local rule to the action id saved in the first step.
                    m_DenyRule.m_nAction = m_DenyAction.m_nId;
                } else if( StringUtil.compareToIgnoreCase(szSetCmddId,"FIREWALLALLOWCMD") == 0 ) {
                    if( m_AllowRule == null) {
                        m_AllowRule           = new CFWRule();
                        m_AllowRule.m_szSrcAdd = new String();
                        m_AllowRule.m_szSrcMsk = new String() ;
                        m_AllowRule.m_szDstAdd = new String() ;
                        m_AllowRule.m_szDstMsk = new String() ;
                        m_AllowRule.m_szProtocol = new String() ;
                        m_AllowRule.m_szSrcPort = new String() ;
                        m_AllowRule.m_szDstPort = new String() ;
                        m_AllowRule.m_szFlags = new String()  ;
                        m_AllowRule.m_nPriority = 30001;
                    } 
                    m_AllowRule.m_nId = Integer.parseInt(parms[0]);
                    m_AllowRule.m_nAction = m_AllowAction.m_nId;
                }
            }
        }

		return rc;
    }



    /**
     * Returns the index of the first device rule whose priority, addresses, masks, protocol, ports
     * and flags all match the given rule, and whose action also matches according to checkAction.
     * Returns -1 when nothing matches. It also returns -1 when no device rules have been read or
     * when no rule is passed in.
     */
    private int checkRule(
            CFWRule rule,
            CFWAction action
    ) {
        boolean bIsEqA = true;
        // priority ==, ruleentry ==, action ==
        int index = -1;

        if( (m_DeviceRules == null) ||  (rule == null)) {
            return index;
        }

        for(int i=0; i<m_DeviceRules.length; i++ ) {
            bIsEqA = true;
            System.out.println("("+i+")");

            // ============================
            // check RULE
            // ============================
            System.out.println(""+m_DeviceRules[i].m_nId+"=="+rule.m_nId+"="+bIsEqA);
            bIsEqA = bIsEqA & (m_DeviceRules[i].m_nPriority == rule.m_nPriority);
            System.out.println(""+m_DeviceRules[i].m_nPriority+"=="+rule.m_nPriority
                +"="+bIsEqA);
            bIsEqA = bIsEqA & (StringUtil.compareToIgnoreCase(m_DeviceRules[i].m_szSrcAdd,rule.m_szSrcAdd) == 0);
            System.out.println(""+m_DeviceRules[i].m_szSrcAdd+"=="+rule.m_szSrcAdd
                +"="+bIsEqA);
            bIsEqA = bIsEqA & (StringUtil.compareToIgnoreCase(m_DeviceRules[i].m_szSrcMsk,rule.m_szSrcMsk) == 0);
            System.out.println(""+m_DeviceRules[i].m_szSrcMsk+"=="+rule.m_szSrcMsk
                +"="+bIsEqA);
            bIsEqA = bIsEqA & (StringUtil.compareToIgnoreCase(m_DeviceRules[i].m_szDstAdd,rule.m_szDstAdd) == 0);
            System.out.println(""+m_DeviceRules[i].m_szDstAdd+"=="+rule.m_szDstAdd
                +"="+bIsEqA);
            bIsEqA = bIsEqA & (StringUtil.compareToIgnoreCase(m_DeviceRules[i].m_szDstMsk,rule.m_szDstMsk) == 0);
            System.out.println(""+m_DeviceRules[i].m_szDstMsk+"=="+rule.m_szDstMsk
                +"="+bIsEqA);
            bIsEqA = bIsEqA & (StringUtil.compareToIgnoreCase(m_DeviceRules[i].m_szProtocol,rule.m_szProtocol) == 0);
            System.out.println(""+m_DeviceRules[i].m_szProtocol+"=="+rule.m_szProtocol
                +"="+bIsEqA);
            bIsEqA = bIsEqA & (StringUtil.compareToIgnoreCase(m_DeviceRules[i].m_szSrcPort,rule.m_szSrcPort) == 0);
            System.out.println(""+m_DeviceRules[i].m_szSrcPort+"=="+rule.m_szSrcPort
                +"="+bIsEqA);
            bIsEqA = bIsEqA & (StringUtil.compareToIgnoreCase(m_DeviceRules[i].m_szDstPort,rule.m_szDstPort) == 0);
            System.out.println(""+m_DeviceRules[i].m_szDstPort+"=="+rule.m_szDstPort
                +"="+bIsEqA);
            bIsEqA = bIsEqA & (StringUtil.compareToIgnoreCase(m_DeviceRules[i].m_szFlags,rule.m_szFlags) == 0);
            System.out.println(""+m_DeviceRules[i].m_szFlags+"=="+rule.m_szFlags
                +"="+bIsEqA);


            // Only a rule that matches on every field goes on to the action test: its stored
            // action id must name a device action equal to the given one. checkAction reads
            // m_DeviceActions, so the action table must have been fetched as well.
            if ( bIsEqA ) {
                // ruleentry ==, action ==
                bIsEqA = bIsEqA & checkAction(
                    m_DeviceRules[i].m_nAction,
                    action);

                if( bIsEqA ) {
                    // Returns the index in the table, not the rule id.
                    return i;
                }
            }
        }
        return index;
    }

    /**
     * Looks for a device action with id nId that equals the given action on interface, direction,
     * start, end and action; the message is ignored. Returns false for a null action or when no
     * device action has that id. Several entries with the same id are tried until one matches.
     */
    private boolean checkAction(
            int nId,
            CFWAction action
    ) {
        boolean bIsEqA = false;

        if( action == null ) {
            return bIsEqA;
        }

        for( int i=0; i<m_DeviceActions.length; i++ ) {
            if( m_DeviceActions[i].m_nId == nId ) {

                // The non-short-circuit & evaluates every comparison.
                bIsEqA = true  &(
                (StringUtil.compareToIgnoreCase(m_DeviceActions[i].m_szInterface,action.m_szInterface) == 0)
                & (StringUtil.compareToIgnoreCase(m_DeviceActions[i].m_szDirection,action.m_szDirection) == 0)
                & (StringUtil.compareToIgnoreCase(m_DeviceActions[i].m_Start,action.m_Start) == 0)
                & (StringUtil.compareToIgnoreCase(m_DeviceActions[i].m_End,action.m_End) == 0)
                & (StringUtil.compareToIgnoreCase(m_DeviceActions[i].m_szAction,action.m_szAction) == 0)
                );
                if ( bIsEqA ) {
                    break;
                }

            }
        }

        return bIsEqA;
    }

    /**
     * Rewrites the stored firewall state. It blanks the Allow and Deny entries in FIREWALLACTIONS
     * and FIREWALLRULES, marks DefaultSetting "UnKnown", writes the chosen action and rule lines,
     * and finally writes DenyAll or AllowAll. Any id other than "FIREWALLDENYCMD" is saved as
     * allow.
     */
    private boolean saveCurrentSetting( String szSetCmddId ) {
        boolean rc = true;
        CFileIni ini = null;

        // Accord. management setup data model it
        // saves only one firewall configuration (ALLOW,DENY) at time
        // not both at one time!

        try {
            ini = new CFileIni(m_szCfgFile);

            try {


                // step 1 clear old rules and actions
                ini.writeString(	"FIREWALLACTIONS", 
                                    "Allow", 
                                    "");
                ini.writeString(	"FIREWALLRULES", 
                                    "Allow", 
                                    "");
                ini.writeString(	"FIREWALLACTIONS", 
                                    "Deny", 
                                    "");
                ini.writeString(	"FIREWALLRULES", 
                                    "Deny", 
                                    "");

                // Written before the new entries, so a failed later write leaves the stored state
                // "UnKnown". fetchSaveSetting keeps that text as it is, because it is not empty.
                ini.writeString(	"FIREWALLSETTING", 
                                    "DefaultSetting", 
                                    "UnKnown");

                // step 2 write new action and rule
                String szSetting = null;
                String szLine = null;
                if( StringUtil.compareToIgnoreCase(szSetCmddId,"FIREWALLDENYCMD") == 0 ) {
                    szSetting = FW_DENY_ALL;
                    // Action line: id, interface, direction, start, end and action joined by two
                    // spaces, followed by the message when it is not empty. Example: "17  ppp0  in
                    // sun 0:00  sat 23:59  unreach  host-unknown".
                    szLine  = new String(
                    new StringBuffer()
                    .append(m_DenyAction.m_nId)
                    .append("  ")
                    .append(m_DenyAction.m_szInterface)
                    .append("  ")
                    .append(m_DenyAction.m_szDirection)
                    .append("  ")
                    .append(m_DenyAction.m_Start)
                    .append("  ")
                    .append(m_DenyAction.m_End)
                    .append("  ")
                    .append(m_DenyAction.m_szAction).toString());

                    if ( m_DenyAction.m_szMsg.length() > 0 ) {

                        szLine = new String(
                        new StringBuffer().append(szLine).append("  ")
                        .append(m_DenyAction.m_szMsg)
                        .toString());
                    }	

                    ini.writeString("FIREWALLACTIONS","Deny",szLine);


                    // The rule line starts "ID: <id> PRI: <priority>" and adds a bracketed part
                    // for each non-empty field; the closing bracket of an address part is added
                    // together with its mask. Example: id 42, priority 30001, empty fields and
                    // action 17 give "ID: 42 PRI: 30001 [FW: 17]".
                    szLine  = new String(
                    new StringBuffer()
                    .append("ID: ")
                    .append(m_DenyRule.m_nId)
                    .append(" PRI: ")
                    .append(m_DenyRule.m_nPriority)
                    .toString());

                    if ( m_DenyRule.m_szSrcAdd.length() > 0 ) {

                        szLine = new String(
                        new StringBuffer().append(szLine).append(" [SRC: ")
                        .append(m_DenyRule.m_szSrcAdd)
                        .toString());
                    }					
                    if ( m_DenyRule.m_szSrcMsk.length() > 0 ) {

                        szLine = new String(
                        new StringBuffer().append(szLine).append("/")
                        .append(m_DenyRule.m_szSrcMsk)
                        .append("]")
                        .toString());
                    }					

                    if ( m_DenyRule.m_szDstAdd.length() > 0 ) {

                        szLine = new String(
                        new StringBuffer().append(szLine).append(" [DST: ")
                        .append(m_DenyRule.m_szDstAdd)
                        .toString());
                    }					
                    if ( m_DenyRule.m_szDstMsk.length() > 0 ) {

                        szLine = new String(
                        new StringBuffer().append(szLine).append("/")
                        .append(m_DenyRule.m_szDstMsk)
                        .append("]")
                        .toString());
                    }					

                    if ( m_DenyRule.m_szProtocol.length() > 0 ) {

                        szLine = new String(
                        new StringBuffer().append(szLine).append(" [PROTO: ")
                        .append(m_DenyRule.m_szProtocol)
                        .append("]")
                        .toString());
                    }					

                    if ( m_DenyRule.m_szSrcPort.length() > 0 ) {

                        szLine = new String(
                        new StringBuffer().append(szLine).append(" [SP: ")
                        .append(m_DenyRule.m_szSrcPort)
                        .append("]")
                        .toString());
                    }					

                    if ( m_DenyRule.m_szDstPort.length() > 0 ) {

                        szLine = new String(
                        new StringBuffer().append(szLine).append(" [DP: ")
                        .append(m_DenyRule.m_szDstPort)
                        .append("]")
                        .toString());
                    }					

                    if ( m_DenyRule.m_szFlags.length() > 0 ) {

                        szLine = new String(
                        new StringBuffer().append(szLine).append(" [FLGS: ")
                        .append(m_DenyRule.m_szFlags)
                        .append("]")
                        .toString());
                    }					

                    // The FW part is written only for an action id above zero.
                    if ( m_DenyRule.m_nAction > 0 ) {

                        szLine = new String(
                        new StringBuffer().append(szLine).append(" [FW: ")
                        .append(m_DenyRule.m_nAction)
                        .append("]")
                        .toString());
                    }					


                    ini.writeString("FIREWALLRULES","Deny",szLine);

                } else {
                    // Allow branch: the same layout, built from m_AllowAction and m_AllowRule.
                    szSetting = new String(FW_ALLOW_ALL);

                    szLine  = new String(
                    new StringBuffer()
                    .append(m_AllowAction.m_nId)
                    .append("  ")
                    .append(m_AllowAction.m_szInterface)
                    .append("  ")
                    .append(m_AllowAction.m_szDirection)
                    .append("  ")
                    .append(m_AllowAction.m_Start)
                    .append("  ")
                    .append(m_AllowAction.m_End)
                    .append("  ")
                    .append(m_AllowAction.m_szAction).toString());

                    if ( m_AllowAction.m_szMsg.length() > 0 ) {

                        szLine = new String(
                        new StringBuffer().append(szLine).append("  ")
                        .append(m_AllowAction.m_szMsg)
                        .toString());
                    }	

                    ini.writeString("FIREWALLACTIONS","Allow",szLine);



                    szLine  = new String(
                    new StringBuffer()
                    .append("ID: ")
                    .append(m_AllowRule.m_nId)
                    .append(" PRI: ")
                    .append(m_AllowRule.m_nPriority)
                    .toString());

                    if ( m_AllowRule.m_szSrcAdd.length() > 0 ) {

                        szLine = new String(
                        new StringBuffer().append(szLine).append(" [SRC: ")
                        .append(m_AllowRule.m_szSrcAdd)
                        .toString());
                    }					
                    if ( m_AllowRule.m_szSrcMsk.length() > 0 ) {

                        szLine = new String(
                        new StringBuffer().append(szLine).append("/")
                        .append(m_AllowRule.m_szSrcMsk)
                        .append("]")
                        .toString());
                    }					

                    if ( m_AllowRule.m_szDstAdd.length() > 0 ) {

                        szLine = new String(
                        new StringBuffer().append(szLine).append(" [DST: ")
                        .append(m_AllowRule.m_szDstAdd)
                        .toString());
                    }					
                    if ( m_AllowRule.m_szDstMsk.length() > 0 ) {

                        szLine = new String(
                        new StringBuffer().append(szLine).append("/")
                        .append(m_AllowRule.m_szDstMsk)
                        .append("]")
                        .toString());
                    }					

                    if ( m_AllowRule.m_szProtocol.length() > 0 ) {

                        szLine = new String(
                        new StringBuffer().append(szLine).append(" [PROTO: ")
                        .append(m_AllowRule.m_szProtocol)
                        .append("]")
                        .toString());
                    }					

                    if ( m_AllowRule.m_szSrcPort.length() > 0 ) {

                        szLine = new String(
                        new StringBuffer().append(szLine).append(" [SP: ")
                        .append(m_AllowRule.m_szSrcPort)
                        .append("]")
                        .toString());
                    }					

                    if ( m_AllowRule.m_szDstPort.length() > 0 ) {

                        szLine = new String(
                        new StringBuffer().append(szLine).append(" [DP: ")
                        .append(m_AllowRule.m_szDstPort)
                        .append("]")
                        .toString());
                    }					

                    if ( m_AllowRule.m_szFlags.length() > 0 ) {

                        szLine = new String(
                        new StringBuffer().append(szLine).append(" [FLGS: ")
                        .append(m_AllowRule.m_szFlags)
                        .append("]")
                        .toString());
                    }					

                    if ( m_AllowRule.m_nAction > 0 ) {

                        szLine = new String(
                        new StringBuffer().append(szLine).append(" [FW: ")
                        .append(m_AllowRule.m_nAction)
                        .append("]")
                        .toString());
                    }					

                    ini.writeString("FIREWALLRULES","Allow",szLine);

                }

                // step 3 write setting
                ini.writeString(	"FIREWALLSETTING", 
                                    "DefaultSetting", 
                                    szSetting);

            } catch( IOException ex) {
                System.out.println("saveCurrentSetting() IOerror occured: "+
                ex.getMessage());
                rc = false;
            }
        } catch( FileNotFoundException e ) {
            System.out.println("saveCurrentSetting() Fileerror occured: "+
            e.getMessage());
            rc = false;
        }

		return rc;
    }

    /**
     * Replaces the firewall setting on the device with the one in m_szFWCurrentSetting. Allow and
     * deny rules and actions found in the last fetched tables are deleted first, each rule before
     * the action it points to. Then DenyAll or AllowAll is written, and on success the last reply
     * is sent to the parent as FW_EVT_SET_DEVICE_SETTING and fresh reads of the stored and device
     * state are queued.
     */
    private boolean writeFWSettingIntoDevice() {
        boolean rc = true;

        // step 1 remove all old rules and actions from device!

		//===============================================
		// Check and if necessary Remove ALLOW ACTION or RULE
		//===============================================

        checkAndDeleteAllowRule();
        // The delete results are ignored, so an entry that is missing is not an error.
        checkAndDeleteAllowAction();


		//===============================================
		// Check and if necessary Remove Deny ACTION or RULE
		//===============================================

        checkAndDeleteDenyRule();
        checkAndDeleteDenyAction();

        // step 2 check new setting
        if(StringUtil.compareToIgnoreCase(this.m_szFWCurrentSetting, FW_DENY_ALL) == 0) {

            // The setting is saved only once the device write has succeeded.
            rc = rc && writeDeviceSetting( "FIREWALLDENYCMD" );
            rc = rc && saveCurrentSetting( "FIREWALLDENYCMD" );

        } else if(StringUtil.compareToIgnoreCase(this.m_szFWCurrentSetting, FW_ALLOW_ALL) == 0) {

            rc = rc && writeDeviceSetting( "FIREWALLALLOWCMD" );
            rc = rc && saveCurrentSetting( "FIREWALLALLOWCMD" );

        }

        // With a setting other than DenyAll or AllowAll nothing is written and rc stays true, so
        // the report still goes out with whatever resp holds.
        if( rc ) {
            // inform parent that FW has written into device
            try {

                synchronized(m_ParentMailBx) {
                    while (!m_ParentMailBx.canSend( m_nParent ) ) {
                        if(m_bQuit) return rc;
                        m_ParentMailBx.wait(500);
                    }
                    m_ParentMailBx.sendMessage(
                    m_nParent,
                    resp[1],
                    (CMailBox.FIREWALL + CMailBox.SUCCESS),
                    FW_EVT_SET_DEVICE_SETTING,
                    hashCode());

                    m_ParentMailBx.notify(); // release for next sender
                }
            } catch (InterruptedException e) {
                System.out.println("Interruption error occured:");
            }

            // repeat firewall setting request!

            startFetchFWCurrentSetting();
            startFetchFWDeviceSetting();
        }
		return rc;
    } // END writeFWSettingIntoDevice()

    /**
     * IA counterpart of writeFWSettingIntoDevice. It runs the four delete steps, then calls the
     * write and save steps for "IADISABLECMD" or "IAENABLECMD" according to the IA state (case
     * ignored). It reports resp[1] as FW_EVT_SET_IA_SETTING and queues fresh reads.
     */
    private boolean writeIASettingIntoDevice() {
        boolean bResult = true;
        
        checkAndDeleteIAEnableRule();
        checkAndDeleteIAEnableAction();
        checkAndDeleteIADisableRule();
        checkAndDeleteIADisableAction();
        
        if (StringUtil.compareToIgnoreCase(m_szIACurrentSetting, IA_DISABLE_STATE) == 0) {
          // The save step runs only once the device write has succeeded.
          bResult = bResult && writeIADeviceSetting("IADISABLECMD");
          bResult = bResult && saveIACurrentSetting("IADISABLECMD");  
        }
        else if (StringUtil.compareToIgnoreCase(m_szIACurrentSetting, IA_ENABLE_STATE) == 0) {
            bResult = bResult && writeIADeviceSetting("IAENABLECMD");
            bResult = bResult && saveIACurrentSetting("IAENABLECMD"); 
        }
        //send status
        if (bResult) {
          try {
            synchronized (m_ParentMailBx) {
              while (m_ParentMailBx.canSend(m_nParent) == false) {
                   if (m_bQuit) {
                      return bResult;
                   }
                m_ParentMailBx.wait(500);
              }
              m_ParentMailBx.sendMessage(m_nParent, resp[1], CMailBox.FIREWALL + CMailBox.SUCCESS,
                    FW_EVT_SET_IA_SETTING, this.hashCode());
              m_ParentMailBx.notify();
            }
          } //end sync
          catch (InterruptedException e) {
            System.out.println("Interruption error occured:");
          }
          
          startFetchFWCurrentSetting();// Force re-fetch of the settings
          startFetchFWDeviceSetting();// Force re-fetch of the settings

        }
        
        return bResult;       
    }
    
    private boolean writeDefaultSettingIntoDevice() {
      return true;
    }
    
    /**
     * Classifies the cached device tables: 1 when the deny rule with its action is present, else 2
     * when the allow rule with its action is present, else 4. Deny is tested first, so a device
     * holding both gives 1. Each test is skipped when its local rule or action is missing.
     */
    private int checkFirewallSetting() {
        int nResult = 0;
        final int NOT_FIREWALL = 4;
        final int DENYALL = 1;
        final int ALLOWALL = 2;

        if ( m_DenyRule != null && m_DenyAction != null) {
            nResult = checkRule(m_DenyRule, m_DenyAction);
            if (nResult>=0) {
                return DENYALL;
            }
        }
        if ( m_AllowRule !=null && m_AllowAction != null) {
            nResult = checkRule(m_AllowRule, m_AllowAction);
            if (nResult>=0) {
                return ALLOWALL;
            } else {
                return NOT_FIREWALL;
            }
        } else {
            return NOT_FIREWALL;
        }
    }
    
    /**
     * Maps the classification to DenyAll, AllowAll or UnknowState in m_szFWCurrentSetting and
     * reports it as FW_EVT_CHECK_FIREWALL_SETTING. It uses the cached tables without fetching
     * them.
     */
    private void checkFirewallRules() {
        int nState =  checkFirewallSetting();
        if (nState == 4){
          System.out.println("Firewall state unknown");
          m_szFWCurrentSetting = FW_UNKNOWN_STATE;
        } else if (nState == 2){
          m_szFWCurrentSetting = FW_ALLOW_ALL;
          System.out.println("Firewall state:" + m_szFWCurrentSetting);
        } else if (nState==1){
          m_szFWCurrentSetting = FW_DENY_ALL;
          System.out.println("Firewall state:" + m_szFWCurrentSetting);
        }
          
        try {
            synchronized (m_ParentMailBx) {
                  while (m_ParentMailBx.canSend(m_nParent) == false) {
                      if (m_bQuit) {
                          return;
                      }
                      m_ParentMailBx.wait(500);
                  }
                  m_ParentMailBx.sendMessage(m_nParent, m_szFWCurrentSetting, CMailBox.FIREWALL + CMailBox.SUCCESS,
                      FW_EVT_CHECK_FIREWALL_SETTING, this.hashCode());
                  m_ParentMailBx.notify();
            } //end sync
        } catch (InterruptedException e) {
            System.out.println("fetchCurrentSetting() Sync error occured:");
        }
    }
    
    /**
     * Reloads the stored state, runs the FIREWALL_STATUS section and sets m_szFWDeviceSetting to
     * AllowAll when the reply contains "Disabled", otherwise to DenyAll. The raw reply goes to the
     * parent as FW_EVT_GET_FW_BYCMD. A failed send leaves the device setting unchanged and sends
     * no success report.
     */
    private void fetchFwByCmd() {
        boolean bResult = false;
        fetchSaveSetting();
        // bResult is still false here, so the reply comes back to this session's own mailbox.
        bResult = SendCmd_with_Check_Success(hashCode(), m_szCfgFile, "FIREWALL_STATUS", P_CMD_GET_FW_BYCMD,
            FW_EVT_GET_FW_BYCMD, bResult);
        if (bResult == true) {
            if (resp[1].indexOf("Disabled") >=0) {
                m_szFWDeviceSetting = FW_ALLOW_ALL;
            } else {
                m_szFWDeviceSetting = FW_DENY_ALL;
            }
    
            try {
                synchronized (m_ParentMailBx) {
                      while (m_ParentMailBx.canSend(m_nParent) == false) {
                          if (m_bQuit) {
                              return;
                          }
                          m_ParentMailBx.wait(500);
                      }
                      m_ParentMailBx.sendMessage(m_nParent, resp[1], CMailBox.FIREWALL + CMailBox.SUCCESS,
                          FW_EVT_GET_FW_BYCMD, this.hashCode());
                      m_ParentMailBx.notify();
                      return;
                }
            }
            catch (java.lang.InterruptedException e) {
                System.out.println("fetchFwByCmd() Sync error occured:");
            }
        }
    }
    
    /**
     * Enables (true) or disables (false) the device firewall with "firewall enable" or "firewall
     * disable", awaiting "Firewall". Disabling first deletes every priority-20 rule, the priority
     * that the time-of-day steps use. On success it stores DenyAll for enable or AllowAll for
     * disable and reports the reply with the matching FW_EVT code.
     */
    private void setFirewallByCmd(boolean bAllow) {
        boolean bResult = false;
        String szCmd = "";
        int nSetFlag = 0;
        int nCheckFlag = 0;
        if (!bAllow) {
            fetchDeviceRules();
            m_szRepList.RemoveAll();
            m_szCmdList.RemoveAll();
            m_szCmdList.AddTail("home");
            m_szRepList.AddTail("[" + m_szLogin + " @ home]$");
            m_szCmdList.AddTail("qosc");
            m_szRepList.AddTail("[" + m_szLogin + " @ qosc]$");
            // Uses the table fetched just above; with no priority-20 rule the script runs only
            // home and qosc.
            for (int i=0;i<m_DeviceRules.length; i++){
                if  (m_DeviceRules[i].m_nPriority == 20 ){
                    m_szCmdList.AddTail("deleterule " + m_DeviceRules[i].m_nId);
                    m_szRepList.AddTail("[" + m_szLogin + " @ qosc]$");
                }
            }
            SendCmd_with_Check_Success(hashCode(), m_szCmdList, m_szRepList, P_CMD_DELETE_RULE,
                FW_EVT_DELETE_RULE, false);
            try{
                Thread.sleep(500);
            } catch (InterruptedException e){
                System.out.println("Error occured: " + e.getMessage());
            }                   
        }            
        if (bAllow) {
            szCmd = "firewall enable";
            nSetFlag = P_CMD_ENABLE_FW_BYCMD;
            nCheckFlag = FW_EVT_ENABLE_FW_BYCMD;
        } else {
            szCmd = "firewall disable";
            nSetFlag = P_CMD_DISABLE_FW_BYCMD;
            nCheckFlag = FW_EVT_DISABLE_FW_BYCMD;
        }

        m_szRepList.RemoveAll();
        m_szCmdList.RemoveAll();
        m_szCmdList.AddTail("home");
        m_szRepList.AddTail("[" + m_szLogin + " @ home]$");
        m_szCmdList.AddTail("qosc");
        m_szRepList.AddTail("[" + m_szLogin + " @ qosc]$");
        
        m_szCmdList.AddTail(szCmd);
        m_szRepList.AddTail("Firewall");

        // bResult is false at this point, so the reply is read from the own mailbox.
        bResult = SendCmd_with_Check_Success(hashCode(), m_szCmdList, m_szRepList, nSetFlag, nCheckFlag, bResult);
        try{
            Thread.sleep(500);
        } catch (InterruptedException e){
            System.out.println("Error occured: " + e.getMessage());
        }  
               
        if (bResult) {
            // Saves to the configuration only; m_szFWCurrentSetting is not changed.
            saveCurrentFWSetting(bAllow);
            try {
                synchronized (m_ParentMailBx) {
                      while (m_ParentMailBx.canSend(m_nParent) == false) {
                          if (m_bQuit) {
                              return;
                          }
                          m_ParentMailBx.wait(500);
                      }
                      m_ParentMailBx.sendMessage(m_nParent, resp[1], CMailBox.FIREWALL + CMailBox.SUCCESS,
                          nCheckFlag, this.hashCode());
                      m_ParentMailBx.notify();
                      return;
                    }
            }
            catch (java.lang.InterruptedException e) {
                System.out.println("setFirewallByCmd() Sync error occured:");
            }
        }
    }
    
    /**
     * Runs "save" from home, awaiting "saved successfully", then always reports "CONFIG SAVED" as
     * FW_EVT_CMD_SAVE_CONFIG_FW_BYCMD, whatever the send returned.
     */
    private void save_config_ByCMD()
    {
          m_szRepList.RemoveAll();
          m_szCmdList.RemoveAll();
          m_szCmdList.AddTail("home");
          m_szRepList.AddTail("[" + m_szLogin + " @ home]$");
          m_szCmdList.AddTail("save");
          m_szRepList.AddTail("saved successfully");
            SendCmd_with_Check_Success(hashCode(), m_szCmdList, m_szRepList,
                P_CMD_SAVE_CONFIG_FW_BYCMD, FW_EVT_CMD_SAVE_CONFIG_FW_BYCMD, false);
            
        // send status
        try {
            synchronized (m_ParentMailBx) {
                // This loop has no quit check, so it waits until the parent mailbox accepts.
                while (m_ParentMailBx.canSend(m_nParent) == false) {
                    m_ParentMailBx.wait(500);
                }
                m_ParentMailBx.sendMessage(m_nParent, "CONFIG SAVED", CMailBox.FIREWALL + CMailBox.SUCCESS,
                    FW_EVT_CMD_SAVE_CONFIG_FW_BYCMD, this.hashCode());
                m_ParentMailBx.notify();
            }
        } catch (java.lang.InterruptedException e) {
            System.out.println("getFirewallCHAT_STATE() Sync error occured:");
        }
    }
    
    /**
     * Sets CurrentProtocol to the interface name of the record returned by a new StatusCache's
     * ReadCurrentCache.
     */
    private void GetCurrentProtocol() {
        StatusCache m_cache = new StatusCache();
        CurrentProtocol = m_cache.ReadCurrentCache().strInterfaceName;
    }
    
    /**
     * Decides the chat state from the cached tables without fetching them. Chat is disabled when a
     * priority-24000 rule points at a reject action on the current interface that runs from "sun
     * 0:00" to "sat 23:59". Example: such a reject action with id 5 and a 24000 rule with action 5
     * give "CHAT DISABLE". The text is stored in m_szFWCurrentSetting and reported as
     * FW_EVT_CMD_CHECK_STATE_CHAT_BYCMD.
     */
    private boolean getFirewallCHAT_STATE_ByCmd(){
       
       int nCount=0;
       final int MAXSIZE = 100;
       // At most 100 matching action ids are kept; any further ones are skipped.
       int[] nActions = new int[MAXSIZE];
       GetCurrentProtocol();
       for (int i=0;i<m_DeviceActions.length;i++) {
            if (StringUtil.compareToIgnoreCase(m_DeviceActions[i].m_szInterface, CurrentProtocol) == 0) {
                 if (StringUtil.compareToIgnoreCase(m_DeviceActions[i].m_szAction, "reject") == 0 &&
                     StringUtil.compareToIgnoreCase(m_DeviceActions[i].m_Start, "sun 0:00") == 0 &&
                     StringUtil.compareToIgnoreCase(m_DeviceActions[i].m_End, "sat 23:59") == 0) {
                      if (nCount < MAXSIZE) {
                          nActions[nCount] = m_DeviceActions[i].m_nId;
                          nCount ++;                         
                      }
                 }
            }
       }       
       boolean bCHAT_STATE = true;
       // With no matching reject action, chat stays enabled.
       if(nCount >0) {
            for (int i=0;i<m_DeviceRules.length;i++) {
                 if (m_DeviceRules[i].m_nPriority == 24000) {
                      for (int j=0;j<nCount;j++){
                           if (m_DeviceRules[i].m_nAction == nActions[j]) {
                                bCHAT_STATE = false;
                                break;
                           }
                      }
                 }
                 if (!bCHAT_STATE) {
                      break;
                 }
            }
       }

       if (bCHAT_STATE) {
            m_szFWCurrentSetting = "CHAT ENABLE";
       } else {
            m_szFWCurrentSetting = "CHAT DISABLE";
       }
       // send status
       try {
           synchronized (m_ParentMailBx) {
               while (m_ParentMailBx.canSend(m_nParent) == false) {
                   if (m_bQuit) {
                    return false;
                   }
                   m_ParentMailBx.wait(500);
               }
               m_ParentMailBx.sendMessage(m_nParent, m_szFWCurrentSetting, CMailBox.FIREWALL + CMailBox.SUCCESS,
                   FW_EVT_CMD_CHECK_STATE_CHAT_BYCMD, this.hashCode());
               m_ParentMailBx.notify();
           }
       }
       catch (java.lang.InterruptedException e) {
            System.out.println("getFirewallCHAT_STATE() Sync error occured:");
       }
     return true;
    }

    
    /**
     * Turns chat on or off. It finds the full-week reject action on the current interface,
     * creating it if absent, and deletes every priority-24000 rule. When disabling, it then runs
     * the FIREWALL_DISABLE_CHAT section with the action id filled in. "CHAT SET DONE" is reported
     * as FW_EVT_CMD_FW_SET_BYCMD whatever the sends returned.
     */
    private void setFirewallCHATByCmd(boolean bAllow) {
        int nActionID= 0;

        GetCurrentProtocol();
        
        fetchDeviceActions();

  	     for (int i=0;i < m_DeviceActions.length;i++) {
  	           if (StringUtil.compareToIgnoreCase(m_DeviceActions[i].m_szInterface, CurrentProtocol) == 0) {
    	            if (StringUtil.compareToIgnoreCase(m_DeviceActions[i].m_szAction, "reject") == 0 &&
                 	     StringUtil.compareToIgnoreCase(m_DeviceActions[i].m_Start, "sun 0:00") == 0 &&
                 	     StringUtil.compareToIgnoreCase(m_DeviceActions[i].m_End, "sat 23:59") == 0){
                 	     // There is no break, so the last matching action wins.
                 	     nActionID = m_DeviceActions[i].m_nId;
                	}
    	        }
    	 }
    	 
  	     // 0 stands for not found, so an action whose id is 0 is treated as absent.
  	     if ( nActionID == 0 ){		
          // no reject action for the interface yet: add one and look up its id
            m_szRepList.RemoveAll();
            m_szCmdList.RemoveAll();
            m_szCmdList.AddTail("home");
            m_szRepList.AddTail("[" + m_szLogin + " @ home]$");
            m_szCmdList.AddTail("qosc");
            m_szRepList.AddTail("[" + m_szLogin + " @ qosc]$");
            m_szCmdList.AddTail("addfw reject -o -ifa " + CurrentProtocol);
            m_szRepList.AddTail("[" + m_szLogin + " @ qosc]$");
           SendCmd_with_Check_Success(hashCode(), m_szCmdList, m_szRepList, P_CMD_ENABLE_CHAT_BYCMD,
                FW_EVT_CMD_ENABLE_CHAT_BYCMD, false);   
              
            // Read again to learn the id the device gave the new action; if none is found,
            // nActionID stays 0.
            fetchDeviceActions();
    	    for (int i=0;i<m_DeviceActions.length;i++){
          	     if (StringUtil.compareToIgnoreCase(m_DeviceActions[i].m_szInterface, CurrentProtocol) == 0) {
                	 if (StringUtil.compareToIgnoreCase(m_DeviceActions[i].m_szAction, "reject") == 0 &&
                        StringUtil.compareToIgnoreCase(m_DeviceActions[i].m_Start, "sun 0:00") == 0 &&
                        StringUtil.compareToIgnoreCase(m_DeviceActions[i].m_End, "sat 23:59") == 0){
                        nActionID = m_DeviceActions[i].m_nId;
                     }
                 }
            }        		
        }
        

        try{
        	Thread.sleep(500);
      	} catch (InterruptedException e){
        	System.out.println("Error occured: " + e.getMessage());
      	}        
        
        System.out.println("Firewall CHAT = " + bAllow + " Action ID = " + nActionID);

        // delete all rules with priority 24000

       		fetchDeviceRules();
        	m_szRepList.RemoveAll();
        	m_szCmdList.RemoveAll();
        	m_szCmdList.AddTail("home");
        	m_szRepList.AddTail("[" + m_szLogin + " @ home]$");
        	m_szCmdList.AddTail("qosc");
        	m_szRepList.AddTail("[" + m_szLogin + " @ qosc]$");
        	for (int i=0;i<m_DeviceRules.length; i++){
      		    if  (m_DeviceRules[i].m_nPriority == 24000 ){
               	m_szCmdList.AddTail("deleterule " + m_DeviceRules[i].m_nId);
               	m_szRepList.AddTail("[" + m_szLogin + " @ qosc]$");
  		        }
       		}
       		
       		SendCmd_with_Check_Success(hashCode(), m_szCmdList, m_szRepList, P_CMD_DELETE_RULE,FW_EVT_DELETE_RULE, false); 
            
            // Enabling stops after the deletions; only disabling adds rules back through the
            // configuration section.
            if (!bAllow) {
                try{
                    Thread.sleep(500);
                } catch (InterruptedException e){
                    System.out.println("Error occured: " + e.getMessage());
                }
                SendCmd_with_Check_Success(hashCode(), m_szCfgFile, "FIREWALL_DISABLE_CHAT", P_CMD_ENABLE_CHAT_BYCMD, FW_EVT_CMD_ENABLE_CHAT_BYCMD, false, nActionID);
            }
        
        try{
            Thread.sleep(500);
        } catch (InterruptedException e){
            System.out.println("Error occured: " + e.getMessage());
        } 
        
        // send status
        try {
            synchronized (m_ParentMailBx) {
                // This wait has no quit check.
                while (m_ParentMailBx.canSend(m_nParent) == false) {
                    m_ParentMailBx.wait(500);
                }
                m_ParentMailBx.sendMessage(m_nParent, "CHAT SET DONE", CMailBox.FIREWALL + CMailBox.SUCCESS,
                    FW_EVT_CMD_FW_SET_BYCMD, this.hashCode());
                m_ParentMailBx.notify();
            }
        } catch (java.lang.InterruptedException e) {
            System.out.println("getFirewallCHAT_STATE() Sync error occured:");
        }
    }

//******************************************************************************************************	
// Firewall for Peer To Peer
//******************************************************************************************************
	
	private void setFirewallP2PByCmd(boolean bEnable)
	{
		// Peer-to-peer counterpart of setFirewallCHATByCmd. It does the same reject action lookup
		// or creation, deletes every priority-25000 rule, and when disabling runs the
		// FIREWALL_PEER_TO_PEER section with the action id. It reports "P2P SET DONE" as
		// FW_EVT_CMD_FW_SET_BYCMD. nId 0 stands for not found.
		int nId = 0;
		GetCurrentProtocol();
		// Find firewall action
		//======================================
		fetchDeviceActions();
		for (int i = 0; i < m_DeviceActions.length; i++)
			if (StringUtil.compareToIgnoreCase(m_DeviceActions[i].m_szInterface, CurrentProtocol) == 0 &&
				StringUtil.compareToIgnoreCase(m_DeviceActions[i].m_szAction, "reject") == 0 &&
				StringUtil.compareToIgnoreCase(m_DeviceActions[i].m_Start,    "sun 0:00") == 0 &&
				StringUtil.compareToIgnoreCase(m_DeviceActions[i].m_End,      "sat 23:59") == 0)
			{
				nId = m_DeviceActions[i].m_nId;
			}
		if (nId == 0)
		{
			m_szRepList.RemoveAll();
			m_szCmdList.RemoveAll();
			m_szCmdList.AddTail("home");
			m_szRepList.AddTail("[" + m_szLogin + " @ home]$");
			m_szCmdList.AddTail("qosc");
			m_szRepList.AddTail("[" + m_szLogin + " @ qosc]$");
			m_szCmdList.AddTail("addfw reject -o -ifa " + CurrentProtocol);
			m_szRepList.AddTail("[" + m_szLogin + " @ qosc]$");
			
			SendCmd_with_Check_Success(
					hashCode(), m_szCmdList, m_szRepList, 
					P_CMD_ENABLE_P2P_BYCMD,
					FW_EVT_CMD_ENABLE_P2P_BYCMD, 
					false);
			

			fetchDeviceActions();
			for (int i = 0; i < m_DeviceActions.length; i++)
				if (StringUtil.compareToIgnoreCase(m_DeviceActions[i].m_szInterface, CurrentProtocol) == 0 &&
					StringUtil.compareToIgnoreCase(m_DeviceActions[i].m_szAction, "reject") == 0 &&
					StringUtil.compareToIgnoreCase(m_DeviceActions[i].m_Start,    "sun 0:00") == 0 &&
					StringUtil.compareToIgnoreCase(m_DeviceActions[i].m_End,      "sat 23:59") == 0)
				{
					nId = m_DeviceActions[i].m_nId;
				}
		}
	
		System.out.println("Firewall Peer to Peer = " + bEnable + " Action ID = " + nId);
		fetchDeviceRules();
		
		// Remove existing peer to peer rules

		m_szRepList.RemoveAll();
		m_szCmdList.RemoveAll();
		m_szCmdList.AddTail("home");
		m_szRepList.AddTail("[" + m_szLogin + " @ home]$");
		m_szCmdList.AddTail("qosc");
		m_szRepList.AddTail("[" + m_szLogin + " @ qosc]$");

		// The deletion list is built from the table fetched above; with no 25000 rule only home
		// and qosc are sent.
		for (int i = 0; i < m_DeviceRules.length; i++)
			if (m_DeviceRules[i].m_nPriority == 25000)
			{
				m_szCmdList.AddTail("deleterule "+ m_DeviceRules[i].m_nId);
				m_szRepList.AddTail("[" + m_szLogin + " @ qosc]$");
			}
		
		SendCmd_with_Check_Success(
				hashCode(), m_szCmdList, m_szRepList, 
				P_CMD_DELETE_RULE, 
				FW_EVT_DELETE_RULE, 
				false);
		
		if (!bEnable)
		{
			try { Thread.sleep(500); } catch (InterruptedException e) {System.out.println("Error occured: " + e.getMessage());}

			SendCmd_with_Check_Success(
					hashCode(), m_szCfgFile, "FIREWALL_PEER_TO_PEER", 
					P_CMD_ENABLE_P2P_BYCMD, 
					FW_EVT_CMD_ENABLE_P2P_BYCMD, 
					false, nId);
		}
		try { Thread.sleep(500); } catch (InterruptedException e) {System.out.println("Error occured: " + e.getMessage());}

		try {
			synchronized (m_ParentMailBx) 
			{
				// Waits without a quit check.
				while (!m_ParentMailBx.canSend(m_nParent))
						m_ParentMailBx.wait(500);
				m_ParentMailBx.sendMessage(m_nParent, "P2P SET DONE", 
						CMailBox.FIREWALL + CMailBox.SUCCESS, 
						FW_EVT_CMD_FW_SET_BYCMD,
						hashCode());
				m_ParentMailBx.notify();
			}
		} catch (InterruptedException e) {System.out.println("getFirewallCHAT_STATE() Sync error occured:");}
	}

	/**
	 * Peer-to-peer counterpart of getFirewallCHAT_STATE_ByCmd, testing priority-25000 rules
	 * against the cached tables. It stores "P2P ENABLE" or "P2P DISABLE" in m_szFWCurrentSetting
	 * and reports it. bEnabled is an int flag that stays 1 until a match sets it to 0.
	 */
	private boolean getFirewallP2P_STATE_ByCmd()
	{
		int pActionId[] = new int[100];
		int pCount = 0;
		
		int bEnabled = 1;
		GetCurrentProtocol();
		
		for (int i = 0; i < m_DeviceActions.length; i++)
			if (StringUtil.compareToIgnoreCase(m_DeviceActions[i].m_szInterface, CurrentProtocol) == 0 &&
					StringUtil.compareToIgnoreCase(m_DeviceActions[i].m_szAction, "reject") == 0 &&
					StringUtil.compareToIgnoreCase(m_DeviceActions[i].m_Start,    "sun 0:00") == 0 &&
					StringUtil.compareToIgnoreCase(m_DeviceActions[i].m_End,      "sat 23:59") == 0)
			{
					if (pCount < 100)
							pActionId[pCount++] = m_DeviceActions[i].m_nId;
			}
		if (pCount > 0) {
			for (int r = 0; r < m_DeviceRules.length; r++) {
				if (m_DeviceRules[r].m_nPriority == 25000) {
					for (int a = 0; a < pCount; a++) {
						if (m_DeviceRules[r].m_nAction == pActionId[a]) {
							bEnabled = 0;
							break;
						}
					}
				}
				if (bEnabled == 0)
					break;
			}
		}
		
		if (bEnabled != 0) 
			m_szFWCurrentSetting = "P2P ENABLE";
		else 
			m_szFWCurrentSetting = "P2P DISABLE";
	
	try {
		synchronized (m_ParentMailBx) 
		{
			while (!m_ParentMailBx.canSend(m_nParent))
			{
				if ( m_bQuit )
					return false;
				m_ParentMailBx.wait(500);
			}
			m_ParentMailBx.sendMessage(m_nParent, m_szFWCurrentSetting, 
					CMailBox.FIREWALL + CMailBox.SUCCESS, 
					FW_EVT_CMD_CHECK_STATE_P2P_BYCMD,
					hashCode());
			m_ParentMailBx.notify();
		}
	} catch (InterruptedException e) {System.out.println("getFirewallP2P_STATE() Sync error occured:");}
	return true;
	}

	/**
	 * Finds the first priority-20 rule and returns its index in m_DeviceRules when its action id
	 * names an allow action on the current interface; otherwise returns -1. With bCheck true, both
	 * tables are fetched first. Example: if index 3 has priority 20 and action 8, and device
	 * action 8 is "allow" on the current interface, the result is 3.
	 */
	private int Get_TAD_Rule_Number(boolean bCheck)
	{	
		int nActionId = 0;
		int nRuleId = -1;
		if(bCheck) fetchDeviceRules();
		for (int r = 0; r < m_DeviceRules.length; r++) 
		{
			if (m_DeviceRules[r].m_nPriority == 20) 
			{
				nActionId = m_DeviceRules[r].m_nAction;
				nRuleId = r;
				// Only the first priority-20 rule is considered.
				break;
			}
		}
		if(bCheck) fetchDeviceActions();
		// An action id of 0 or less counts as no rule.
		if (nActionId > 0)
		{
			for (int i = 0; i < m_DeviceActions.length; i++)
			{
				if (StringUtil.compareToIgnoreCase(m_DeviceActions[i].m_szInterface, CurrentProtocol) == 0 &&
					StringUtil.compareToIgnoreCase(m_DeviceActions[i].m_szAction, "allow") == 0 &&
					m_DeviceActions[i].m_nId == nActionId)
				{
					return nRuleId;
				}
			}
		}
		else return -1;	
		return -1;
	}

	/**
	 * Returns the index in m_DeviceActions of the allow action on the current interface that the
	 * given rule points at, or -1. nRuleId is an index into m_DeviceRules as returned by
	 * Get_TAD_Rule_Number, and bCheck refetches only the action table.
	 */
	private int Get_TAD_Action_Number(int nRuleId,boolean bCheck)
	{
		if (nRuleId == -1) return -1;
		int nActionId = m_DeviceRules[nRuleId].m_nAction;
		if(bCheck) fetchDeviceActions();
		if (nActionId > 0)
		{
			for (int i = 0; i < m_DeviceActions.length; i++)
			{
				if (StringUtil.compareToIgnoreCase(m_DeviceActions[i].m_szInterface, CurrentProtocol
						) == 0 &&
					StringUtil.compareToIgnoreCase(m_DeviceActions[i].m_szAction, "allow") == 0 &&
					m_DeviceActions[i].m_nId == nActionId)
				{
					return i;
				}
			}
		}
		else return -1;
		return 	-1;
	}
	
	/**
	 * Removes time-of-day access. It deletes every priority-20 rule, then every allow action on
	 * the current interface whose window is not "sun 0:00" to "sat 23:59". No report is sent to
	 * the parent.
	 */
	private void resetFirewallTADByCmd()
	{
		// Find firewall Rule action
		//======================================
		GetCurrentProtocol();

		fetchDeviceRules();
		
		m_szRepList.RemoveAll();
		m_szCmdList.RemoveAll();
		m_szCmdList.AddTail("home");
		m_szRepList.AddTail("[" + m_szLogin + " @ home]$");

		m_szCmdList.AddTail("qosc");
		m_szRepList.AddTail("[" + m_szLogin + " @ qosc]$");

		for (int i = 0; i < m_DeviceRules.length; i++)
			if (m_DeviceRules[i].m_nPriority == 20)
			{
					m_szCmdList.AddTail("deleterule "+ m_DeviceRules[i].m_nId);
					m_szRepList.AddTail("[" + m_szLogin + " @ qosc]$");
			}
		
		// The rule deletion script gets "2000" in its first-time list and "1" as its retry value.
		SendCmd_with_Check_Success(
				hashCode(), m_szCmdList, m_szRepList, P_CMD_DELETE_RULE, FW_EVT_DELETE_RULE, false,"1","2000");
		
		try { Thread.sleep(500); } catch (InterruptedException e) {System.out.println("Error occured: " + e.getMessage());}
		
		// Find firewall action
		//======================================
		fetchDeviceActions();
		
		m_szRepList.RemoveAll();
		m_szCmdList.RemoveAll();
		m_szCmdList.AddTail("home");
		m_szRepList.AddTail("[" + m_szLogin + " @ home]$");
		m_szCmdList.AddTail("qosc");
		m_szRepList.AddTail("[" + m_szLogin + " @ qosc]$");

		// A full-week allow action is kept; any other allow action on this interface is removed.
		for (int i = 0; i < m_DeviceActions.length; i++)
		{
			if (StringUtil.compareToIgnoreCase(m_DeviceActions[i].m_szInterface, CurrentProtocol) == 0 &&
				StringUtil.compareToIgnoreCase(m_DeviceActions[i].m_szAction, "allow") == 0 &&
				(StringUtil.compareToIgnoreCase(m_DeviceActions[i].m_Start,    "sun 0:00") != 0 ||
				 StringUtil.compareToIgnoreCase(m_DeviceActions[i].m_End,      "sat 23:59") != 0))
			{
				m_szCmdList.AddTail("delfw " + m_DeviceActions[i].m_nId);
				m_szRepList.AddTail("[" + m_szLogin + " @ qosc]$");
			}
		}
		SendCmd_with_Check_Success(
				hashCode(), m_szCmdList, m_szRepList, 
				P_CMD_DELETE_RULE, 
				FW_EVT_DELETE_RULE,
				false);
		
		try { Thread.sleep(500); } catch (InterruptedException e) {System.out.println("Error occured: " + e.getMessage());}	
	}

	/**
	 * Installs a time-of-day access window. It deletes the old priority-20 rules and limited allow
	 * actions as resetFirewallTADByCmd does, and adds an allow action on the current interface for
	 * m_DayFrom to m_DayTo. It then adds a priority-20 rule for that action, followed by save and
	 * reboot. m_DayFrom and m_DayTo must be set, which enableInternetAccess does before queueing
	 * this command.
	 */
	private void setFirewallTADByCmd()
	{
		int nActionId   = 0;

		System.out.println("=====================================> SET TAD BY CMD");

		GetCurrentProtocol();

		fetchDeviceRules(); // Find firewall Rule
		
		m_szRepList.RemoveAll();
		m_szCmdList.RemoveAll();
		m_szCmdList.AddTail("home");
		m_szRepList.AddTail("[" + m_szLogin + " @ home]$");

		m_szCmdList.AddTail("qosc");
		m_szRepList.AddTail("[" + m_szLogin + " @ qosc]$");

		for (int i = 0; i < m_DeviceRules.length; i++)
		{
			if (m_DeviceRules[i].m_nPriority == 20)
			{
				m_szCmdList.AddTail("deleterule "+ m_DeviceRules[i].m_nId);
				m_szRepList.AddTail("[" + m_szLogin + " @ qosc]$");
				System.out.println("=====================================> SET TAD BY CMD ====> delete rule 20");
			}
		}
		
		SendCmd_with_Check_Success(
				hashCode(), m_szCmdList, 
				m_szRepList, 
				P_CMD_DELETE_RULE, 
				FW_EVT_DELETE_RULE,
				false,"1","2000");
		
		try { Thread.sleep(5); } catch (InterruptedException e) {System.out.println("Error occured: " + e.getMessage());}	
		
		System.out.println("=====================================> SET TAD BY CMD ====> try to delete TAD action ");
		// Find firewall action
		//======================================
		fetchDeviceActions();
		
		m_szRepList.RemoveAll();
		m_szCmdList.RemoveAll();
		m_szCmdList.AddTail("home");
		m_szRepList.AddTail("[" + m_szLogin + " @ home]$");
		m_szCmdList.AddTail("qosc");
		m_szRepList.AddTail("[" + m_szLogin + " @ qosc]$");

		for (int i = 0; i < m_DeviceActions.length; i++)
		{
			if (StringUtil.compareToIgnoreCase(m_DeviceActions[i].m_szInterface, CurrentProtocol) == 0 &&
				StringUtil.compareToIgnoreCase(m_DeviceActions[i].m_szAction,    "allow") == 0 &&
				(StringUtil.compareToIgnoreCase(m_DeviceActions[i].m_Start,    "sun 0:00") != 0 ||
				 StringUtil.compareToIgnoreCase(m_DeviceActions[i].m_End,      "sat 23:59") != 0))
			{
				m_szCmdList.AddTail("delfw " + m_DeviceActions[i].m_nId);
				m_szRepList.AddTail("[" + m_szLogin + " @ qosc]$");
				System.out.println("=====================================> SET TAD BY CMD ====> delete TAD action # " + m_DeviceActions[i].m_nId);
			}
		}
		SendCmd_with_Check_Success(
				hashCode(), m_szCmdList, 
				m_szRepList, 
				P_CMD_DELETE_RULE, 
				FW_EVT_DELETE_RULE,
				false);
		
		try { Thread.sleep(5); } catch (InterruptedException e) {System.out.println("Error occured: " + e.getMessage());}		
		
 		System.out.println("=====================================> SET TAD BY CMD ====> create new action " );
		
		m_szRepList.RemoveAll();
		m_szCmdList.RemoveAll();
		m_szCmdList.AddTail("home");
		m_szRepList.AddTail("[" + m_szLogin + " @ home]$");
		m_szCmdList.AddTail("qosc");
		m_szRepList.AddTail("[" + m_szLogin + " @ qosc]$");
		// The window is passed after "-time" as the formatted text of the two dates.
		m_szCmdList.AddTail("addfw allow -o -ifa " 
				+ CurrentProtocol  + " -time " 
				+ m_DayFrom.getDateFormated() + " " 
				+ m_DayTo.getDateFormated());
		m_szRepList.AddTail("[" + m_szLogin + " @ qosc]$");
		
		SendCmd_with_Check_Success(
				hashCode(), m_szCmdList, m_szRepList, 
				P_CMD_DELETE_RULE, 
				FW_EVT_DELETE_RULE,
				false);
		try { Thread.sleep(500); } catch (InterruptedException e) {System.out.println("Error occured: " + e.getMessage());}	
		
		fetchDeviceActions();
		
		// The first limited allow action found is taken as the new one.
		for (int i = 0; i < m_DeviceActions.length; i++)
		{
			if (StringUtil.compareToIgnoreCase(m_DeviceActions[i].m_szInterface, CurrentProtocol) == 0 &&
				StringUtil.compareToIgnoreCase(m_DeviceActions[i].m_szAction,    "allow") == 0 &&
				(StringUtil.compareToIgnoreCase(m_DeviceActions[i].m_Start,    "sun 0:00") != 0 ||
				 StringUtil.compareToIgnoreCase(m_DeviceActions[i].m_End,      "sat 23:59") != 0))
			{
				nActionId = m_DeviceActions[i].m_nId;
				break;
			}
		}
		// Add the TAD rule, save and reboot; retry up to 5 times until the rule is found on the device
		int count = 0;
		// Each pass ends with Get_TAD_Rule_Number(true), which fetches both tables again before
		// testing for the rule.
		do
		{
			count++;
			System.out.println("=====================================> SET TAD BY CMD ====> create new RULE check #" + count);			
			m_szRepList.RemoveAll();
			m_szCmdList.RemoveAll();
			m_szCmdList.AddTail("home");
			m_szRepList.AddTail("[" + m_szLogin + " @ home]$");
			m_szCmdList.AddTail("qosc");
			m_szRepList.AddTail("[" + m_szLogin + " @ qosc]$");
			m_szCmdList.AddTail("addrule 20 -o -fw " 
								+ nActionId);
			m_szRepList.AddTail("[" + m_szLogin + " @ qosc]$");
			m_szCmdList.AddTail("home");
			m_szRepList.AddTail("[" + m_szLogin + " @ home]$");
			m_szCmdList.AddTail("save");
			m_szRepList.AddTail("saved successfully");
			// save is followed by two awaited texts, so this response list is one entry longer
			// than the command list.
			m_szRepList.AddTail("[" + m_szLogin + " @ home]$");
			m_szCmdList.AddTail("reboot");
			m_szRepList.AddTail("[" + m_szLogin + " @ home]$");
			
			
			// Sent once per pass through startTelnetSession directly, without the five-try
			// wrapper; success is judged only by reading the rule table again.
			resp = startTelnetSession(prepareCmd(hashCode(), m_szCmdList, 
					m_szRepList, 
					P_CMD_DELETE_RULE, 
					FW_EVT_DELETE_RULE,
					false,"1","30000"));
		} while ((Get_TAD_Rule_Number(true) < 0)&&(count < 5));
		try { Thread.sleep(500); } catch (InterruptedException e) {System.out.println("Error occured: " + e.getMessage());}	
	}    

	private boolean getFirewallTAD_STATE_ByCmd ( )
	{
		int rules = -1;
		int actions = -1;

		// The three replies to the parent go in a fixed order: state, start time, end time. With no
		// TAD rule or action found, the defaults cover the whole week.
		GetCurrentProtocol();
		// Both lookups use the cached tables (bCheck false), so the device setting must have been
		// fetched beforehand. The action index selects the start and end times sent next.
		rules = Get_TAD_Rule_Number(false);
		actions = Get_TAD_Action_Number(rules, false);
		if ((rules >= 0) && (actions >= 0))
			m_szFWCurrentSetting = new String("TAD ENABLE");
		else
			m_szFWCurrentSetting = new String("TAD DISABLE");

		try
		{
			synchronized (m_ParentMailBx)
			{
				while (!m_ParentMailBx.canSend(m_nParent))
				{
					if (m_bQuit)
					{
						return false;
					}
					m_ParentMailBx.wait(500);
				}
				m_ParentMailBx.sendMessage(m_nParent, m_szFWCurrentSetting, CMailBox.FIREWALL + CMailBox.SUCCESS, FW_EVT_CMD_CHECK_STATE_TAD_BYCMD, hashCode());
				m_ParentMailBx.notify();
			}
		}
		catch (InterruptedException e)
		{
			System.out.println("getFirewallTAD_STATE_ByCmd() Sync error occured:");
		}

		// Each message overwrites m_szFWCurrentSetting, so after the third one it holds the end
		// time.
		if ((rules >= 0) && (actions >= 0))
			m_szFWCurrentSetting = m_DeviceActions[actions].m_Start;
		else
			m_szFWCurrentSetting = "sun 0:00";
		try
		{
			synchronized (m_ParentMailBx)
			{
				while (!m_ParentMailBx.canSend(m_nParent))
				{
					if (m_bQuit)
					{
						return false;
					}
					m_ParentMailBx.wait(500);
				}
				m_ParentMailBx.sendMessage(m_nParent, m_szFWCurrentSetting, CMailBox.FIREWALL + CMailBox.SUCCESS, FW_EVT_CMD_CHECK_DATEFROM_TAD_BYCMD, hashCode());
				m_ParentMailBx.notify();
			}
		}
		catch (InterruptedException e)
		{
			System.out.println("getFirewallTAD_STATE_ByCmd() Sync error occured:");
		}

		if ((rules >= 0) && (actions >= 0))
			m_szFWCurrentSetting = m_DeviceActions[actions].m_End;
		else
			m_szFWCurrentSetting = "sat 23:59";
		try
		{
			synchronized (m_ParentMailBx)
			{
				while (!m_ParentMailBx.canSend(m_nParent))
				{
					if (m_bQuit)
					{
						return false;
					}
					m_ParentMailBx.wait(500);
				}
				m_ParentMailBx.sendMessage(m_nParent, m_szFWCurrentSetting, CMailBox.FIREWALL + CMailBox.SUCCESS, FW_EVT_CMD_CHECK_DATETO_TAD_BYCMD, hashCode());
				m_ParentMailBx.notify();
				return true;
			}
		}
		catch (InterruptedException e)
		{
			System.out.println("getFirewallTAD_STATE_ByCmd() Sync error occured:");
		}
		return true;
	}
	/**
	 * Stores DenyAll for true and AllowAll for false in FIREWALLSETTING/DefaultSetting. Errors are
	 * only logged, and m_szFWCurrentSetting is left unchanged.
	 */
	private void saveCurrentFWSetting ( boolean bSetting )
	{
		String szSetting = new String("");
		if ( bSetting == true )
			szSetting = FW_DENY_ALL;
		else
			szSetting = FW_ALLOW_ALL;
		try
		{
			CFileIni fConfigFile = new CFileIni(m_szCfgFile);
			try
			{
				fConfigFile.writeString("FIREWALLSETTING", "DefaultSetting", szSetting);
			}
			catch (IOException e)
			{
				System.out.println("saveCurrentFWSetting() IOerror occured: " + e.getMessage());
			}
		}
		catch (FileNotFoundException e)
		{
			System.out.println("saveCurrentFWSetting() Fileerror occured: " + e.getMessage());
		}
	}
	/**
	 * Appends a queue entry holding a command code and the caller's URL array itself, not a copy,
	 * so changes the caller makes before the command runs are seen by setURLSetting. notify wakes
	 * run() if it is waiting.
	 */
	private boolean insertCmd ( int cmd, CURLFields[] f )
	{
		CFirewallCmd p;
		synchronized (m_pCmdEvent)
		{
			p = new CFirewallCmd();
			p.nFirewallCmd = cmd;
			p.Url = f;
			if (m_pMsgTail == null)
				m_pMsgHead = p;
			else
				m_pMsgTail.pNext = p;
			m_pMsgTail = p;
			m_pCmdEvent.notify();
		}
		return true;
	}
	/**
	 * Appends a queue entry holding only a command code; it returns true in every case.
	 */
	private boolean insertCmd ( int cmd )
	{
		CFirewallCmd p;
		synchronized (m_pCmdEvent)
		{
			p = new CFirewallCmd();
			p.nFirewallCmd = cmd;
			if (m_pMsgTail == null)
				m_pMsgHead = p;
			else
				m_pMsgTail.pNext = p;
			m_pMsgTail = p;
			m_pCmdEvent.notify();
		}
		return true;
	}
	/**
	 * Unlinks and returns the head of the queue, or null when the queue is empty. It must be
	 * called while holding m_pCmdEvent, as run() does. Queued entries have a null pPrev, so the
	 * head moves to pNext, and the tail is cleared when the last entry goes.
	 */
	private CFirewallCmd getCmd ( )
	{
		CFirewallCmd p = null;
		if ( m_pMsgHead != null )
		{
			p = m_pMsgHead;
			if ( m_pMsgHead.pNext == null )
				m_pMsgTail = m_pMsgHead.pPrev;
			else
				m_pMsgHead.pNext.pPrev = m_pMsgHead.pPrev;
			if ( m_pMsgHead.pPrev == null )
				m_pMsgHead = m_pMsgHead.pNext;
			else
				m_pMsgHead.pPrev.pNext = m_pMsgHead.pNext;
		}
		return p;
	}
	/**
	 * Dispatches one queued code to its handler; codes without a case are dropped, and the
	 * handlers' results are ignored.
	 */
	private void processCmd ( CFirewallCmd cmd )
	{
		switch ( cmd.nFirewallCmd )
		{
		case P_CMD_EXIT:
			{
				m_bQuit = true;
				break;
			}

		case P_CMD_GET_CURRENT_SETTING:
			{
				fetchCurrentSetting();
				break;
			}

		case P_CMD_GET_DEVICE_SETTING:
			{
				fetchDeviceSetting();
				break;
			}

		case P_CMD_GET_FIRMEWARE_SETTING:
			{
				fetchFirmewareSetting();
				break;
			}

		case P_CMD_CHECK_FIREWALL_RULE:
			{
				checkFirewallRules();
				break;
			}

		case P_CMD_SET_ENABLE_URL_SETTING:
			{
				setEnableURL(true);
				break;
			}
		case P_CMD_SET_URL_LIST_SETTING:
			{
				setURLSetting(cmd.Url);
				break;
			}
		case P_CMD_WRITE_URL_LIST_CHANGE:
			{
				WriteURLListChange();
				break;
			}
		case P_CMD_SET_DISABLE_URL_SETTING:
			{
				setEnableURL(false);
				break;
			}

		case P_CMD_GET_URL_CURRENT_SETTING:
			{
				fetchURLCurrentSetting();
				break;
			}

		case P_CMD_GET_APP_SETTING:
			{
				fetchAppCurrentSetting();
				break;
			}

		case P_CMD_GET_FW_BYCMD:
			{
				fetchFwByCmd();
				break;
			}
		case P_CMD_SAVE_CONFIG_FW_BYCMD:
			{
				save_config_ByCMD();
				break;
			}
		case P_CMD_ENABLE_FW_BYCMD:
			{
				setFirewallByCmd(true);
				break;
			}
		case P_CMD_DISABLE_FW_BYCMD:
			{
				setFirewallByCmd(false);
				break;
			}
		case P_CMD_ENABLE_CHAT_BYCMD:
			{
				setFirewallCHATByCmd(true);
				break;
			}
		case P_CMD_DISABLE_CHAT_BYCMD:
			{
				setFirewallCHATByCmd(false);
				break;
			}
		case P_CMD_CHECK_STATE_CHAT_BYCMD:
			{
				getFirewallCHAT_STATE_ByCmd();
				break;
			}
		case P_CMD_ENABLE_P2P_BYCMD:
			{
				setFirewallP2PByCmd(true);
				break;
			}
		case P_CMD_DISABLE_P2P_BYCMD:
			{
				setFirewallP2PByCmd(false);
				break;
			}
		case P_CMD_CHECK_STATE_P2P_BYCMD:
			{
				getFirewallP2P_STATE_ByCmd();
				break;
			}
		case P_CMD_SET_TAD_BYCMD:
			{
				setFirewallTADByCmd();
				break;
			}
		case P_CMD_RESET_TAD_BYCMD:
			{
				resetFirewallTADByCmd();
				break;
			}
		case P_CMD_CHECK_STATE_TAD_BYCMD:
			{
				getFirewallTAD_STATE_ByCmd();
				break;
			}
		default:
			break;
		}
	}
	/**
	 * Worker loop. Under m_pCmdEvent it takes the next entry, waiting up to 500 ms at a time and
	 * returning once m_bQuit is set. The handler then runs outside the lock, so other threads can
	 * enqueue meanwhile, and a 500 ms pause follows each command. Commands run one at a time in
	 * arrival order.
	 */
	@Override
public void	run ( )
	{
		System.out.println("CFirewallProcess Main Loop");
		while (!m_bQuit)
		{
			try
			{
				synchronized (m_pCmdEvent)
				{
					m_nCmd = getCmd();
					while (m_nCmd == null)
					{
						if (m_bQuit)
						{
							return;
						}
						m_pCmdEvent.wait(500);
						m_nCmd = getCmd();
					}
					System.out.println("ProcessCmd:" + Integer.toHexString(m_nCmd.nFirewallCmd));
					// Wakes another thread waiting on the queue lock.
					m_pCmdEvent.notify();
				}
				processCmd(m_nCmd);
				try
				{
					Thread.sleep(500L);
				}
				catch (InterruptedException e)
				{
					System.out.println("Error occured: " + e.getMessage());
				}
			}
			catch (InterruptedException e)
			{
				System.out.println("Interruption error occured:");
			}
		}
	}

	/**
	 * Switches the URL filter proxy from home with "httpproxy -o enable" or "httpproxy -o
	 * disable". Once the device accepts, it stores "Enable" or "Disable" in
	 * URLFILTERSETTING/EnableURLFilter, and a configuration error turns the result to false. No
	 * report is sent.
	 */
	private boolean setEnableURL ( boolean bEnabled )
	{
		boolean success=false;
		String cmd1 = "httpproxy -o ";
		String cmd2=null;
		if(bEnabled)
			cmd2=cmd1+"enable";
		else
			cmd2=cmd1+"disable";
		m_szRepList.RemoveAll();
		m_szCmdList.RemoveAll();
		m_szCmdList.AddTail("home");
		m_szRepList.AddTail("[" + m_szLogin + " @ home]$");
		m_szCmdList.AddTail(cmd2);
		m_szRepList.AddTail("[" + m_szLogin + " @ home]$");
		success = SendCmd_with_Check_Success(this.hashCode(), m_szCmdList, m_szRepList, P_CMD_SET_URL_LIST_SETTING, FW_EVT_SET_URL_CURRENT_SETTING, false);
		if(success==true)
		{
			try
			{
				CFileIni fConfigFile = new CFileIni(m_szCfgFile);
				try
				{
					if(bEnabled)
						fConfigFile.writeString("URLFILTERSETTING", "EnableURLFilter", "Enable");
					else
						fConfigFile.writeString("URLFILTERSETTING", "EnableURLFilter", "Disable");
				}
				catch (IOException e)
				{
					System.out.println("setEnableURL() IOerror occured: " + e.getMessage());
					success = false;
				}
			}
			catch (FileNotFoundException e)
			{
				System.out.println("setEnableURL() Fileerror occured: " + e.getMessage());
				success = false;
			}
		}	
		return success;
	}

	/**
	 * Sends the pending ACL commands from AclURLList in one session that ends with "save"; when no
	 * batch is pending it does nothing and returns false. The session is tried once, and the batch
	 * is marked done either way, so the next Prepare call starts a new list. Example: two queued
	 * commands give the commands home, cmd1, cmd2, home, save.
	 */
	private boolean WriteURLListChange( )
	{
		if(bAclURLListinitialized == true )
		{
			boolean success = false;
			m_szRepList.RemoveAll();
			m_szCmdList.RemoveAll();
			m_szCmdList.AddTail("home");
			m_szRepList.AddTail("[" + m_szLogin + " @ home]$");
			for (int i = 0; i < AclURLList.GetCount(); i++)
			{
				m_szCmdList.AddTail(AclURLList.Get(i));
				m_szRepList.AddTail("[" + m_szLogin + " @ home]$");
			}
			m_szCmdList.AddTail("home");
			m_szRepList.AddTail("[" + m_szLogin + " @ home]$");
			m_szCmdList.AddTail("save");
			m_szRepList.AddTail("saved successfully");
			m_szRepList.AddTail("[" + m_szLogin + " @ home]$");

			// Each awaited text gets a first-time entry of "30000" and a retry value of "1".
			CFirewallCmd cmd = prepareCmd(this.hashCode(),
					m_szCmdList,
					m_szRepList,
					P_CMD_WRITE_URL_LIST_CHANGE,
					FW_EVT_WRITE_URL_LIST_CHANGE,
					false,
					"1",
					"30000"
					);
			resp=null;
			if (cmd != null)
			{
				resp = startTelnetSession(cmd);
			}
			if (resp != null &&
					resp[0].compareTo("") != 0 &&
					resp[1].compareTo("") != 0 &&
					resp[2].compareTo("") != 0)
			{
				success = true;
			}
			try
			{
				Thread.sleep(700);
			}
			catch (InterruptedException e)
			{
				System.out.println("Error occurred: " + e.getMessage());
			}
			bAclURLListinitialized = false;
			return success;
		}
		return false;
	}
	/**
	 * Queues an "addacl httpproxy 25000 deny" command for entry index, valid all week. Entries
	 * whose URL holds whitespace or control characters are refused, so the URL stays one word of
	 * the device command line. Example: "example.org" gives "addacl httpproxy 25000 deny -o
	 * -domain example.org -timeofday sun 00:00 sat 23:59".
	 */
	boolean PrepareAddAndUpdateURL(int index, CURLFields[] f)
	{
		boolean success=false;
		if(f!=null)
		{
			if(f.length>=index && isSingleCliToken(f[index].m_szURL))
			{
				System.out.println("PrepareAddAndUpdateURL: f["+index+"] = "+f[index].m_szURL);
				String cmd1="addacl httpproxy 25000 deny -o -domain "+f[index].m_szURL;
				String cmd2=" -timeofday sun 00:00 sat 23:59";
				String addCmd = cmd1+cmd2;
				// Starting a new batch drops the commands left over from the last written batch.
				if(bAclURLListinitialized == false)
				{
					AclURLList.RemoveAll();
					bAclURLListinitialized = true;
				}
				AclURLList.AddTail(addCmd);
				success=true;
			}
		}
		return success;
	}
	/**
	 * True when s holds no whitespace and no ISO control character; null and the empty string give
	 * true. Example: "a.b" gives true, "a b" gives false, and a string containing a line feed
	 * gives false.
	 */
	private static boolean isSingleCliToken(String s)
	{
		if (s == null)
			return true;
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (Character.isWhitespace(c) || Character.isISOControl(c))
				return false;
		}
		return true;
	}
	/**
	 * Queues "delacl httpproxy <rule id>" for entry index when that entry is not null; the id is
	 * written as an int.
	 */
	boolean PrepareDeleteAndUpdateURL(int index, CURLFields[] f)
	{
		boolean success=false;
		if(f!=null)
		{
			if(f.length>=index)
			{
				if(f[index]!=null)
				{
					System.out.println("PrepareDeleteAndUpdateURL: f["+index+"] = "+f[index].m_szURL);
					String cmd1="delacl httpproxy "+f[index].m_nRuleId;
					if(bAclURLListinitialized == false)
					{
						AclURLList.RemoveAll();
						bAclURLListinitialized = true;
					}
					AclURLList.AddTail(cmd1);
					success=true;
				}
			}
		}
		return success;
	}
	/**
	 * Queues a delete of the old rule followed by an add of the new URL; the add is queued only if
	 * the delete was. Example: editing the entry of rule 12 gives "delacl httpproxy 12" followed
	 * by the addacl line. The add can still be refused for a URL containing whitespace, which
	 * leaves only the delete queued.
	 */
	boolean modifyAndUpdateURL(int index, CURLFields[] f)
	{
		boolean success=PrepareDeleteAndUpdateURL(index,f);
		if(success)
			success=PrepareAddAndUpdateURL(index, f);
		return success;
	}
	/**
	 * Writes each non-null entry as key URL<i> in URLLIST, with rule id, module, priority, action,
	 * URL, start and end joined by two spaces. A null entry leaves its key as it was. f must not
	 * be null.
	 */
	boolean saveUrlFields(CURLFields[] f)
	{
		boolean success=true;
		try
		{
			CFileIni fConfigFile = new CFileIni(m_szCfgFile);
			try
			{
				for (int i=0;i<f.length;i++)
				{
					if(f[i]!=null)
					{
						fConfigFile.writeString("URLLIST", "URL"+i,
							""+f[i].m_nRuleId+"  "+f[i].m_szModule+"  "+f[i].m_nPriority+"  "+f[i].m_szAction+"  "+f[i].m_szURL+"  "+f[i].m_Start+"  "+f[i].m_End);
					}
				}
			}
			catch (IOException e)
			{
				System.out.println("saveUrlFields() IOerror occured: " + e.getMessage());
				success = false;
			}
		}
		catch (FileNotFoundException e)
		{
			System.out.println("saveUrlFields() Fileerror occured: " + e.getMessage());
			success = false;
		}
		return success;
	}
	/**
	 * Turns the view's change marks into pending ACL commands, then reads the device table again
	 * into m_URLs and reports resp[1] as FW_EVT_SET_URL_CURRENT_SETTING. Nothing reaches the
	 * device's ACL list here: WriteURLListChange sends the batch when P_CMD_WRITE_URL_LIST_CHANGE
	 * runs. A null or empty array does nothing and sends no report.
	 */
	private void setURLSetting ( CURLFields[] f )
	{
		if(f!=null)
		{
			if(f.length!=0)
			{
				// 1 = added, 2 = modified, 3 = deleted
				for(int i=0;i<f.length;i++)
				{
					if((f[i]!=null)&&(f[i].m_nURLChanged!=0))
					{
						switch(f[i].m_nURLChanged)
						{
						case 1:
						{
							PrepareAddAndUpdateURL(i,f);
							// The mark is cleared once the command is queued, even when the add
							// was refused.
							f[i].m_nURLChanged = 0;
							break;
						}
						case 2:
						{
							modifyAndUpdateURL(i,f);
							f[i].m_nURLChanged = 0;
							break;
						}
						case 3:
						{
							if(f[i].m_nRuleId!=0)
							{
								PrepareDeleteAndUpdateURL(i,f);
								// The zeroed id keeps a later pass from queuing the same delete
								// again; the mark itself stays 3.
								f[i].m_nRuleId = 0;
							}
							break;
						}
						default:
							break;
						}
					}
				}
				// fetchURLDeviceSetting sends its own FW_EVT_GET_URL_CURRENT_SETTING report before
				// the one below, and resp then holds the reply of its last session.
				fetchURLDeviceSetting();
				if(m_DeviceURLs!=null)
				{
					// m_URLs is replaced by fresh entries with marks cleared; the entries in f are
					// separate objects and are not replaced.
					m_URLs = new CURLFields[m_DeviceURLs.length];
					for(int j=0;j<m_DeviceURLs.length;j++)
					{
						m_URLs[j] = new CURLFields();
						m_URLs[j].m_nRuleId=m_DeviceURLs[j].m_nRuleId;
						m_URLs[j].m_szModule=m_DeviceURLs[j].m_szModule;
						m_URLs[j].m_nPriority=m_DeviceURLs[j].m_nPriority;
						m_URLs[j].m_nUId=m_DeviceURLs[j].m_nUId;
						m_URLs[j].m_szAction=m_DeviceURLs[j].m_szAction;
						m_URLs[j].m_szURL=m_DeviceURLs[j].m_szURL;
						m_URLs[j].m_Start=m_DeviceURLs[j].m_Start;
						m_URLs[j].m_End=m_DeviceURLs[j].m_End;
						m_URLs[j].m_nURLChanged = 0;
					}
				}
				try
				{
					synchronized (m_ParentMailBx)
					{
						while (!m_ParentMailBx.canSend(m_nParent))
						{
							if (m_bQuit)
							{
								return;
							}
							m_ParentMailBx.wait(500);
						}
						m_ParentMailBx.sendMessage(m_nParent, resp[1], CMailBox.FIREWALL + CMailBox.SUCCESS, FW_EVT_SET_URL_CURRENT_SETTING, hashCode());
						m_ParentMailBx.notify();
					}
				}
				catch (InterruptedException e)
				{
					System.out.println("Interruption error occurred:");
				}
			}
		}
	}

	/**
	 * Sets the flag checked by the run loop and most mailbox waits; a thread that is waiting sees
	 * it at its next check, within about 500 ms.
	 */
	public void quit()
	{
		m_bQuit=true;
	}

	/**
	 * Reads the NAT and mapping data from the device and, on success, reports
	 * m_szURLDeviceSetting, the URL filter state text, as FW_EVT_GET_APP_SETTING. Returns true
	 * after a successful read even if the report is interrupted.
	 */
	private boolean fetchAppCurrentSetting()
	{
		boolean ret=false;
		if (fetchAppDeviceSetting())
		{
			try {
				synchronized(m_ParentMailBx)
				{
					while (m_ParentMailBx.canSend(m_nParent)==false)
					{
						if (m_bQuit)
							return false;
						m_ParentMailBx.wait(500L);
					}
					// send the message
					m_ParentMailBx.sendMessage(m_nParent, m_szURLDeviceSetting, CMailBox.FIREWALL+CMailBox.SUCCESS, FW_EVT_GET_APP_SETTING, hashCode());
					m_ParentMailBx.notify();
					return true;
				}

			}
			catch(InterruptedException e) { System.out.println("fetchAppCurrentSetting() Sync error occured:"); }
				return true;
		}
		return ret;
	}
	

	/**
	 * Parses one URLLIST line into a URL entry with change mark 0. An empty line, or a parse with
	 * other than seven tokens, logs the line and returns null. The rule id and priority go through
	 * Integer.parseInt and throw NumberFormatException on non-numeric text. m_nUId is not set.
	 */
	private CURLFields assignURLToClass(String buffer)
	{
		int i=0;
		if (buffer.length()>0)
		{
			m_Parser.setString(buffer);
			String a= "%d%s-%d-%s-%s-%D-%D-";
			String []rets=m_Parser.parseStr(a);

			if (rets.length==7)
			{
				CURLFields aURLFields= new CURLFields();

				for (i=0; i< rets.length; i++)
				{
					switch (i)
					{
					case 0: //RULE In-bound
						aURLFields.m_nRuleId=Integer.parseInt(rets[i]);
						System.out.println("Id: "+aURLFields.m_nRuleId);
						break;
					case 1: //MODULE In-bound
						aURLFields.m_szModule=new String(rets[i]);
						System.out.println("Module: "+aURLFields.m_szModule);
						break;
					case 2: //PRIORITY In-bound
						aURLFields.m_nPriority=Integer.parseInt(rets[i]);
						System.out.println("Priority: "+aURLFields.m_nPriority);
						break;
					case 3: //ACTION In-bound
						aURLFields.m_szAction=new String(rets[i]);
						System.out.println("Action: "+aURLFields.m_szAction);
						break;
					case 4: //URL In-bound
						aURLFields.m_szURL=new String(rets[i]);
						System.out.println("URL: "+aURLFields.m_szURL);
						break;
					case 5: //Start time
						aURLFields.m_Start=new String(rets[i]);
						System.out.println("Start: "+aURLFields.m_Start);
						break;
					case 6: // End Time
						aURLFields.m_End=new String(rets[i]);
						System.out.println("End: "+aURLFields.m_End);
					}
				}
				aURLFields.m_nURLChanged=0;
				return aURLFields;
			}
		}
		System.out.println("assignURLToClass : "+buffer);
		return null;
	}
	/**
	 * Loads the stored URL filter state and rebuilds m_URLs from URLLIST, skipping blank values.
	 * The array is sized by the number of keys, so skipped lines leave null slots at the end: keys
	 * K0, blank K1 and K2 give [u0, u2, null]. A missing section keeps m_URLs and still returns
	 * true.
	 */
	private boolean fetchURLSaveSetting()
	{
		boolean ret = false;

		try {
			CFileIni ini = new CFileIni(m_szCfgFile);
			String szValue= null;

			try
			{
				int k=0;
				int i=0;
				m_szURLCurrentSetting=ini.readString("URLFILTERSETTING","EnableURLFilter");
				if (m_szURLCurrentSetting==null||m_szURLCurrentSetting.length()==0) { m_szURLCurrentSetting="UnknowState";}
				System.out.println("m_szURLCurrentSetting="+m_szURLCurrentSetting);
				CStringList szConfigStr=ini.readSection("URLLIST");
				if (szConfigStr!=null)
				{
					m_URLs=new CURLFields[szConfigStr.GetCount()];
					while(i<szConfigStr.GetCount())
					{
						szValue=ini.readString("URLLIST",szConfigStr.Get(i));
						if (szValue!=null&&szValue.length()>0)
						{
							System.out.println("**="+szValue+"**");
							m_URLs[k++]=assignURLToClass(szValue);
						}
						i++;
					}
				}

				ret=true;
			}
			catch (IOException e) {System.out.println("fetchURLSaveSetting() IOerror occured: "+e.getMessage());ret=false;}
		}
		catch (FileNotFoundException f) {System.out.println("fetchURLSaveSetting() Fileerror occured: "+f.getMessage());ret=false;}

		return ret;
	}

	// Reads the URL filter state ("httpproxy -o -display") and the URL rules ("listacls httpproxy") from the device
	private boolean fetchURLDeviceSetting()
	{
		// Returns only the outcome of the listacls session; a failure of the first session just
		// leaves m_szURLDeviceSetting as it was. The state text is reported to the parent as
		// FW_EVT_GET_URL_CURRENT_SETTING whatever happened, unless quit is set.
		boolean ret=false;
		String aBuffer=null;
		boolean aCheck=false;

		m_szRepList.RemoveAll();
		m_szCmdList.RemoveAll();

		// to get current status of URL filter; must go home before using it
		m_szCmdList.AddTail("home");
		m_szRepList.AddTail("["+this.m_szLogin+" @ home]$");
		m_szCmdList.AddTail("httpproxy -o -display");
		m_szRepList.AddTail("["+this.m_szLogin+" @ home]$");

		if (	SendCmd_with_Check_Success(hashCode(),m_szCmdList,m_szRepList,P_CMD_GET_URL_CURRENT_SETTING,FW_EVT_GET_URL_CURRENT_SETTING,false))
		{
			// A reply holding "HTTP proxy enabled on port 8080" counts as enabled; any other
			// reply, including one naming a different port, counts as disabled.
			if (resp[1].indexOf("HTTP proxy enabled on port 8080")>=0)
			{
				// Enabled URL filter
				m_szURLDeviceSetting="Enable";
			}
			else
				// Disabled URL filter
				m_szURLDeviceSetting="Disable";
		}
		try
		{
			Thread.sleep(500);
		}
		catch (InterruptedException e)
		{
			System.out.println("Error occured: "+e.getMessage());
		}
		// WILL USE "listacls httpproxy" for command
		m_szRepList.RemoveAll();
		m_szCmdList.RemoveAll();

		m_szCmdList.AddTail("home");
		m_szRepList.AddTail("["+this.m_szLogin+" @ home]$");
		m_szCmdList.AddTail("listacls httpproxy");
		m_szRepList.AddTail("["+this.m_szLogin+" @ home]$");

		if (ret=SendCmd_with_Check_Success(hashCode(),m_szCmdList,m_szRepList,P_CMD_GET_URL_CURRENT_SETTING,FW_EVT_GET_URL_CURRENT_SETTING,false))
		{
			m_Parser.setString(resp[1]);
			// aParse[0] is the listing cut from the reply by a pattern that ends at the "[" +
			// login + " @" prompt text.
			String []aParse=m_Parser.parseStr("%T.'["+this.m_szLogin+" @'");
			if ((aParse!=null)&&(aParse[0].length()>0))
			{
				System.out.println("*****************\r\n"+ aParse[0]+"*****************\r\n");
				aBuffer=aParse[0];
				int l,k;
				k=0;
				// Records are separated by a blank line ("\r\n\r\n"). l is their count and sizes
				// m_DeviceURLs, so records that do not parse leave null slots.
				l=m_Parser.preProcess(aBuffer,null,"\r\n\r\n",false);
				m_DeviceURLs=new CURLFields[l];
				String a="%d!'RULE'':'%s!'MODULE'':'%d!'PRIORITY'':'%s!'ACTION'':'%s!'DOMAIN'':'%D!'TIME1'':'%D!'TIME2'':'";
				while (k < l)
				{
					aParse=m_Parser.parseStr(a,k);
					System.out.println("After calling parser"+aParse+" l: "+aParse.length);
					if (aParse!=null&&aParse.length==7)
					{
						System.out.println("in "+ k);
						CURLFields aURL=new CURLFields();
						aURL.m_nRuleId=Integer.parseInt(aParse[URL_RULEID_FIELD]);
						System.out.println(""+aURL.m_nRuleId);
						aURL.m_szModule=aParse[URL_MODULE_FIELD];
						System.out.println(aURL.m_szModule);
						aURL.m_nPriority=Integer.parseInt(aParse[URL_PRIORITY_FIELD]);
						System.out.println(""+aURL.m_nPriority);
						aURL.m_szAction=aParse[URL_ACTION_FIELD];
						System.out.println(aURL.m_szAction);
						aURL.m_szURL=aParse[URL_URL_FIELD];
						System.out.println(aURL.m_szURL);
						aURL.m_Start=aParse[URL_T1_FIELD];
						System.out.println(aURL.m_Start);
						aURL.m_End=aParse[URL_T2_FIELD];
						System.out.println(aURL.m_End);
						m_DeviceURLs[k]=aURL;
						// Set once at least one record has parsed.
						aCheck=true;
					}
					k++;
				}
			}
		}

		// With no parsed record, m_URLs becomes empty and m_DeviceURLs null, so getURLList returns
		// an empty array.
		if (m_DeviceURLs!=null&&m_DeviceURLs.length>0&&aCheck)
		{
			// Fresh entries with mark 0, so edits made in the view do not touch m_DeviceURLs.
			m_URLs=new CURLFields[m_DeviceURLs.length];
			int i1=0;
			while(i1<m_DeviceURLs.length)
			{
				m_URLs[i1]=new CURLFields();
				m_URLs[i1].m_nRuleId=m_DeviceURLs[i1].m_nRuleId;
				m_URLs[i1].m_szModule=m_DeviceURLs[i1].m_szModule;
				m_URLs[i1].m_nPriority=m_DeviceURLs[i1].m_nPriority;
				m_URLs[i1].m_nUId=m_DeviceURLs[i1].m_nUId;
				m_URLs[i1].m_szAction=m_DeviceURLs[i1].m_szAction;
				m_URLs[i1].m_szURL=m_DeviceURLs[i1].m_szURL;
				m_URLs[i1].m_Start=m_DeviceURLs[i1].m_Start;
				m_URLs[i1].m_End=m_DeviceURLs[i1].m_End;
				m_URLs[i1].m_nURLChanged=0;
				i1++;
			}
		}
		else
		{
			m_URLs=new CURLFields[0];
			m_DeviceURLs=null;
		}

		try {
			synchronized(m_ParentMailBx)
			{
				while (m_ParentMailBx.canSend(m_nParent)==false)
				{
					if (m_bQuit)
						return ret;
					m_ParentMailBx.wait(500L);
				}
				// send the message

				m_ParentMailBx.sendMessage(m_nParent, m_szURLDeviceSetting, CMailBox.FIREWALL+CMailBox.SUCCESS, FW_EVT_GET_URL_CURRENT_SETTING, hashCode());
				m_ParentMailBx.notify();
			}
		}
		catch(InterruptedException e) { System.out.println("Interruption error occured:"); }

		return ret;
	}
	/**
	 * Runs fetchURLDeviceSetting, which reports once on its own, and on success sends the same
	 * state text again as FW_EVT_GET_URL_CURRENT_SETTING, so the parent receives two reports.
	 */
	private boolean fetchURLCurrentSetting()
	{
		boolean ret=false;
		if (fetchURLDeviceSetting())
		{
			try {
				synchronized(m_ParentMailBx)
				{
					while (m_ParentMailBx.canSend(m_nParent)==false)
					{
						if (m_bQuit)
							return false;
						m_ParentMailBx.wait(500L);
					}
					// send the message
					m_ParentMailBx.sendMessage(m_nParent, m_szURLDeviceSetting, CMailBox.FIREWALL+CMailBox.SUCCESS, FW_EVT_GET_URL_CURRENT_SETTING, hashCode());
					m_ParentMailBx.notify();
					return true;
				}

			}
			catch(InterruptedException e) {

				System.out.println("fetchCurrentSetting() Sync error occured:");}
			return true;
		}
		return ret;
	}

	/**
	 * Returns the shared state text. After a chat, peer-to-peer or time-of-day check it holds that
	 * check's text rather than a firewall state.
	 */
	public String getCurrentSettingString()
	{
		return m_szFWCurrentSetting;
	}

	/**
	 * Returns I_FW_DENY_ALL for DenyAll, I_FW_ALLOW_ALL for AllowAll, I_FW_FIRMEWARE_RULE_OK and
	 * I_FW_FIRMEWARE_RULE_FALSE for the two firmware states, and I_FW_UNKNOWN_STATE for
	 * UnknowState or any other text; a null setting throws NullPointerException.
	 */
	public int getCurrentSettingInt()
	{
		if (m_szFWCurrentSetting.compareTo(FW_DENY_ALL)==0)
			return I_FW_DENY_ALL;
		if (m_szFWCurrentSetting.compareTo(FW_ALLOW_ALL)==0)
			return I_FW_ALLOW_ALL;
		if (m_szFWCurrentSetting.compareTo(FW_UNKNOWN_STATE)==0)
			return I_FW_UNKNOWN_STATE;
		if (m_szFWCurrentSetting.compareTo(FW_FIRMEWARE_RULE_OK)==0)
			return I_FW_FIRMEWARE_RULE_OK;
		if (m_szFWCurrentSetting.compareTo(FW_FIRMEWARE_RULE_FALSE)==0)
			return I_FW_FIRMEWARE_RULE_FALSE;
		return I_FW_UNKNOWN_STATE;
	}

	/**
	 * Returns I_FW_UNKNOWN_STATE when the firmware check fails, I_FW_ALLOW_ALL or I_FW_DENY_ALL
	 * when the allow or deny rule and action both match, and I_FW_FIRMEWARE_RULE_FALSE otherwise;
	 * with no current setting, the firewall is set to DenyAll first.
	 */
	public int checkDeviceRules()
	{
		if (checkFirmewareSetting())
		{
			if (m_szFWCurrentSetting==null)
			{
				// Runs the whole device write on the caller's thread; the method then falls
				// through and returns I_FW_FIRMEWARE_RULE_FALSE.
				enableFirewall();
			}
			else
			{
				if (checkAllowRule()&&checkAllowAction())
					return I_FW_ALLOW_ALL;
				if (checkDenyRule()&&checkDenyAction())
					return I_FW_DENY_ALL;
			}
			return I_FW_FIRMEWARE_RULE_FALSE;
		}
		return I_FW_UNKNOWN_STATE;
	}

	/**
	 * Sets DenyAll and writes it to the device synchronously on the caller's thread. Returns true
	 * whatever the write did.
	 */
	public boolean enableFirewall()
	{
		m_szFWCurrentSetting=FW_DENY_ALL;
		writeFWSettingIntoDevice();
		return true;
	}

	/**
	 * Sets AllowAll and writes it to the device synchronously on the caller's thread. Returns true
	 * whatever the write did.
	 */
	public boolean disableFirewall()
	{
		m_szFWCurrentSetting=FW_ALLOW_ALL;
		writeFWSettingIntoDevice();
		return true;
	}

	/**
	 * Queue wrappers: each only appends a code for the worker thread and returns at once.
	 */
	public void enableFirewallByCmd()
	{
		insertCmd(P_CMD_ENABLE_FW_BYCMD);
	}

	public void disableFirewallByCmd()
	{
		insertCmd(P_CMD_DISABLE_FW_BYCMD);
	}

	public void saveConfigurationByCmd()
	{
		insertCmd(P_CMD_SAVE_CONFIG_FW_BYCMD);
	}

	/**
	 * Stores the window and queues P_CMD_SET_TAD_BYCMD. The fields are read only when the command
	 * runs, so another call before then replaces the window it uses. The parameters hide the
	 * fields of the same names, hence this.
	 */
	public boolean enableInternetAccess(CDateTime m_DayFrom, CDateTime m_DayTo)
	{
		this.m_DayFrom=m_DayFrom;
		this.m_DayTo=m_DayTo;
		insertCmd(P_CMD_SET_TAD_BYCMD);
		return true;
	}

	/**
	 * Queues removal of the priority-20 rules and the limited allow actions; no report follows.
	 */
	public boolean disableInternetAccess()
	{
		insertCmd(P_CMD_RESET_TAD_BYCMD);
		return true;
	}

	/**
	 * Queues a reload of the stored settings, reported as FW_EVT_GET_CURRENT_SETTING.
	 */
	public void startFetchFWCurrentSetting()
	{
		insertCmd(P_CMD_GET_CURRENT_SETTING);
	}

	/**
	 * Order matters: the queue runs codes in order, so the three state checks read the tables that
	 * P_CMD_GET_DEVICE_SETTING has just fetched.
	 */
	public void startFetchFWDeviceSetting()
	{
		insertCmd(P_CMD_GET_DEVICE_SETTING);
		// the chat, peer-to-peer and time of day states are read from the device setting
		insertCmd(P_CMD_CHECK_STATE_CHAT_BYCMD);
		insertCmd(P_CMD_CHECK_STATE_P2P_BYCMD);
		insertCmd(P_CMD_CHECK_STATE_TAD_BYCMD);
	}

	/**
	 * Queues loading of the firmware sections; no report is sent for it.
	 */
	public void startFetchFWFirmewareSetting()
	{
		insertCmd(P_CMD_GET_FIRMEWARE_SETTING);
	}

	/**
	 * Queues classification of the cached tables, reported as FW_EVT_CHECK_FIREWALL_SETTING.
	 */
	public void startCheckFirewallrules()
	{
		insertCmd(P_CMD_CHECK_FIREWALL_RULE);
	}

	/**
	 * Queues a device read of the URL filter, which reports the state text twice.
	 */
	public void startFetchURLCurrentSetting()
	{
		insertCmd(P_CMD_GET_URL_CURRENT_SETTING);
	}
	
	// Returns a copy of the URL list for the view, marking every entry as unchanged
	public CURLFields[] getURLList()
	{
		// The array is new, but its entries are the same objects as in m_URLs, so the marks
		// cleared here and any later edits by the view both reach the cached entries. With no
		// list, an empty array is returned.
		if(m_URLs!=null)
		{
			CURLFields [] ret=new CURLFields[m_URLs.length];
			for(int i=0;i<m_URLs.length;i++)
			{ 
				if( m_URLs[i]!=null)
				{
					m_URLs[i].m_nURLChanged=0;
				}
				ret[i]=m_URLs[i];
			}
			
			
			return ret;
		}
		return new CURLFields[0];
	}
	/**
	 * Queues the URL filter switch; the result is stored in the configuration but not reported.
	 */
	public void updateEnableURL(boolean bSelected)
	{
		if(bSelected)
		insertCmd(P_CMD_SET_ENABLE_URL_SETTING);
		else
			insertCmd(P_CMD_SET_DISABLE_URL_SETTING);
	}
	/**
	 * Queues the array itself for setURLSetting.
	 */
	public void updateURLList(CURLFields [] ADeviceURLs)
	{
		insertCmd(P_CMD_SET_URL_LIST_SETTING,ADeviceURLs);
	}
	/**
	 * Queues sending of the pending ACL batch. It does nothing unless an earlier updateURLList has
	 * queued commands.
	 */
	public void write_URL_Change()
	{
		insertCmd(P_CMD_WRITE_URL_LIST_CHANGE);
	}

	// Reads the NAT status and the address/port mappings of the device
	private boolean fetchAppDeviceSetting()
	{
		// Returns only the result of the maplist session. The NAT values come from the last record
		// that gives four tokens, and the address and port mapping lines are parsed and printed
		// but not kept.
		boolean ret=false;

		m_szRepList.RemoveAll();
		m_szCmdList.RemoveAll();

		m_szCmdList.AddTail("home");
		m_szRepList.AddTail("["+this.m_szLogin+" @ home]$");
		m_szCmdList.AddTail("qosc");
		m_szRepList.AddTail("["+this.m_szLogin+" @ qosc]$");
		m_szCmdList.AddTail("nat -o -status");
		m_szRepList.AddTail("["+this.m_szLogin+" @ qosc]$");

		if (SendCmd_with_Check_Success(hashCode(),m_szCmdList,m_szRepList,P_CMD_GET_APP_SETTING,FW_EVT_GET_APP_SETTING,false))
		{
			// Splits the NAT reply at blank lines.
			int l=m_Parser.preProcess(resp[1],null,"\r\n\r\n",false);
			for (int k=0;k<l;k++)
			{
				String []aParse=m_Parser.parseStr("%s!'Nat'':'%s!'Alias'':'%s!'same'':'%s!'unregistered'':'",k);
				if (aParse!=null&&aParse.length==4)
				{
					m_szWANInterface=aParse[NAT_INTERFACE_FIELD];
					m_szWANIPAddress=aParse[NAT_ALIAS_FIELD];
					m_szSamePort=aParse[NAT_SAMEPORT_FIELD];
				}
			}
		}
		try
		{
			Thread.sleep(500);
		}
		catch (InterruptedException e)
		{
			System.out.println("Error occured: "+e.getMessage());
		}

		m_szRepList.RemoveAll();
		m_szCmdList.RemoveAll();

		m_szCmdList.AddTail("home");
		m_szRepList.AddTail("["+this.m_szLogin+" @ home]$");
		m_szCmdList.AddTail("qosc");
		m_szRepList.AddTail("["+this.m_szLogin+" @ qosc]$");
		m_szCmdList.AddTail("maplist");
		m_szRepList.AddTail("["+this.m_szLogin+" @ qosc]$");

		if (ret=SendCmd_with_Check_Success(hashCode(),m_szCmdList,m_szRepList,P_CMD_GET_URL_CURRENT_SETTING,FW_EVT_GET_URL_CURRENT_SETTING,false))
		{
			m_Parser.setString(resp[1]);
			// Two blocks are cut from the listing: aParse[0] for the address mappings and
			// aParse[1] for the port mappings.
			String []aParse=m_Parser.parseStr("%S!'Alias address''------------------------------------------'.'-----'%S!'Protocol''------------------------------------------------------------------------'.'-----'");
			System.out.println("Parse mapping : "+aParse.length);
			System.out.println("Parse Address mapping : "+aParse[0].length());
			System.out.println("Parse Port mapping : "+aParse[1].length());
			// Address mappings
			if (aParse!=null&&aParse[0].length()>0)
			{
				String aBuffer=aParse[0];
				System.out.println(aParse[0]);
				int l=m_Parser.preProcess(aBuffer,"%S",true);
				System.out.println("lines : "+l);
				for (int k=0;k<l;k++)
				{
					// Three tokens per address mapping line, at the ADDRMAP_*_FIELD positions.
					String []aLine=m_Parser.parseStr(ADDRMAP,k);
					if (aLine!=null&&aLine.length==3)
					{
						System.out.println(aLine[0]);
						System.out.println(aLine[1]);
						System.out.println(aLine[2]);
					}
				}
			}
			// Port mappings
			if (aParse!=null&&aParse[1].length()>0)
			{
				String aBuffer=aParse[1];
				int l=m_Parser.preProcess(aBuffer,"%S");
				for (int k=0;k<l;k++)
				{
					// Seven tokens per port mapping line, at the PORTMAP_*_FIELD positions.
					String []aLine=m_Parser.parseStr(PORTMAP,k);
					if (aLine!=null&&aLine.length==7)
					{
						System.out.println(aLine[0]);
						System.out.println(aLine[1]);
						System.out.println(aLine[2]);
						System.out.println(aLine[3]);
						System.out.println(aLine[4]);
						System.out.println(aLine[5]);
						System.out.println(aLine[6]);
					}
				}
			}
		}
		return ret;
	}

	public void startFetchAppCurrentSetting()
	{
		insertCmd(P_CMD_GET_APP_SETTING);
	}

	/**
	 * Takes effect at the next connection, because startTelnetSession reads the host each time.
	 */
	public void setHost(String m_szHost)
	{
		this.m_szHost=m_szHost;
	}

	/**
	 * Only the login is logged. The new login also changes every prompt text built afterwards.
	 */
	public void setPwd(String m_szLogin, String m_szPwd)
	{
		System.out.println("CFirewallSession::setPwd: \""+m_szLogin+"\"");
		this.m_szLogin=m_szLogin;
		this.m_szPwd=m_szPwd;
	}

	/**
	 * Sets the address and both credentials together and marks the session initialized.
	 */
	public void initialize(String m_szHost, String m_szLogin, String m_szPwd)
	{
		this.m_szHost=m_szHost;
		this.m_szLogin=m_szLogin;
		this.m_szPwd=m_szPwd;
		m_bInitialized=true;
	}

	/**
	 * Queues P_CMD_GET_FW_BYCMD, which reads the device firewall status through fetchFwByCmd
	 * rather than the firmware sections.
	 */
	public void startFetchFirmewareSettingbyCmd()
	{
		insertCmd(P_CMD_GET_FW_BYCMD);
	}

	/**
	 * Returns [stored text, device text] once both are known, otherwise null. The first element
	 * may hold a chat or other state text, because m_szFWCurrentSetting is shared.
	 */
	public String[] getFirewallSettingbyCmd()
	{
		if (m_szFWCurrentSetting!=null&&m_szFWDeviceSetting!=null)
		{
			String [] ret=new String[2];
			ret[0]=m_szFWCurrentSetting;
			ret[1]=m_szFWDeviceSetting;
			return ret;
		}
		return null;
	}

	/**
	 * Chat and peer-to-peer queue wrappers; the results arrive later as "CHAT SET DONE" or "P2P
	 * SET DONE".
	 */
	public void enableCHATByCmd()
	{
		insertCmd(P_CMD_ENABLE_CHAT_BYCMD);
	}

	public void disableCHATByCmd()
	{
		insertCmd(P_CMD_DISABLE_CHAT_BYCMD);
	}

	public void enableP2PByCmd()
	{
		insertCmd(P_CMD_ENABLE_P2P_BYCMD);
	}

	public void disableP2PByCmd()
	{
		insertCmd(P_CMD_DISABLE_P2P_BYCMD);
	}

} // end class CFirewallSession
