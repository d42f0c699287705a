package dorvonex.Library;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Thread that writes the firewall setting (allow all / deny all) into the device,
 * stores it in the configuration file and informs the parent thread through
 * its CMailBox.
 */
public class CFirewallSession extends Thread {

    /**
     * Local record of one firewall action as written to the device. checkAction compares these
     * fields with the actions read back from the device, and saveCurrentSetting writes them to the
     * configuration file.
     */
    private class CFWAction {
        public int      m_nId;   
        public String   m_szInterface;   
        public String   m_szDirection;   
        public String   m_Start;   
        public String   m_End;   
        public String   m_szAction;   
        public String   m_szMsg;

        CFWAction() {
            m_nId           = 0;
            m_szInterface   = null;
            m_szDirection   = null;
            m_Start         = null;
            m_End           = null;
            m_szAction      = null;
            m_szMsg         = null;

        }

        CFWAction(
                int     nId,   
                String  szInterface,   
                String  szDirection,   
                String  Start,   
                String  End,   
                String  szAction,   
                String  szMsg
        ) {
            m_nId           = nId;
            m_szInterface   = szInterface;
            m_szDirection   = szDirection;
            m_Start         = Start;
            m_End           = End;
            m_szAction      = szAction;
            m_szMsg         = szMsg;
        }
    }

    /**
     * Configuration file that saveCurrentSetting rewrites after each successful device write.
     */
    private String  m_szCfgFile            = null;
    private CMailBox m_ParentMailBx         = null;
    private int      m_nParent              = 0;
    private boolean  m_bQuit                = false;

    /**
     * Replies to the last command batch. writeDeviceSetting and writeFWSettingIntoDevice read
     * resp[1] from it.
     */
    private String[]                resp   = null;

    private CStringList    m_szRepList = new CStringList();
    private CStringList    m_szCmdList = new CStringList();

    private String  m_szLogin;
    private StringParser m_Parser = new StringParser();

    /**
     * Desired setting: "DenyAll" or "AllowAll", compared without regard to case. Any other value
     * removes the old rules and actions but writes no new ones.
     */
    private String      m_szFWCurrentSetting = null;

    // deny, allow, and device settings
    private CFWAction   m_DenyAction         = null;
    private CFWAction   m_AllowAction        = null;

    private CFWRule     m_DenyRule           = null;
    private CFWRule     m_AllowRule          = null;

    /**
     * Actions and rules last read from the device. checkRule and checkAction compare the local
     * entries with these arrays.
     */
    private CFWAction[] m_DeviceActions      = null;
    private CFWRule[]   m_DeviceRules        = null;

    /**
     * Writes in two phases. First it adds a firewall action and parses the id the device returns.
     * Then it adds a rule at priority 30001 that points at that action id. The rule command reads
     * the action id back from the local action object, so phase one must have filled that object
     * first. Returns false for an unknown command id and does not send anything in that case.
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

        // Commands and expected replies are paired by position. "home" then "qosc" bring the shell
        // to the qosc prompt before the add command is sent. If you change the order of one list,
        // you must change the other to match.
        m_szCmdList.AddTail("home");
        m_szRepList.AddTail(new String("["+m_szLogin+" @ home]$"));

        m_szCmdList.AddTail("qosc");
        m_szRepList.AddTail(new String("["+m_szLogin+" @ qosc]$"));

        if( StringUtil.compareToIgnoreCase(szSetCmddId,"FIREWALLDENYCMD") == 0 ) {

            // The interface and direction here must stay in step with the values stored in the
            // local action below. checkAction compares those fields with the device's actions.
            s.append("addfw unreach -o -ifa ppp0 -dir in -code 7");

        } else if( StringUtil.compareToIgnoreCase(szSetCmddId,"FIREWALLALLOWCMD") == 0 ) {

            s.append("addfw allow -o -ifa ppp0 -dir in");

        } else {
            return false;
        }

        m_szCmdList.AddTail(s.toString());


        // Text the device prints once it has created the action. Its id is parsed from resp[1].
        m_szRepList.AddTail("Firewall action Id");

        rc = SendCmd_with_Check_Success( 
                                hashCode(),
                                m_szCmdList,
                                m_szRepList,
                                262144,
                                512,
                                false);

		// The local action is updated only when the reply yields exactly one non-empty id.
		// Otherwise the local action keeps its old id or stays null, and the rule command below
		// uses whatever is there.
		if (rc) {
            m_Parser.setString(resp[1]);
            String[] parms = m_Parser.parseStr("%d!'id :'");
            if ((parms.length == 1) && (parms[0] != null) && (parms[0].length() > 0)) {
                System.out.println( parms[0]);

                // create memory from action
                if( StringUtil.compareToIgnoreCase(szSetCmddId,"FIREWALLDENYCMD") == 0 ) {
                    if( m_DenyAction == null) {

                        m_DenyAction              = new CFWAction();
                        m_DenyAction.m_szInterface   = "ppp0";
                        m_DenyAction.m_szDirection   = "in";
                        m_DenyAction.m_Start          = "sun 0:00";
                        m_DenyAction.m_End             = "sat 23:59";
                        m_DenyAction.m_szAction       = "unreach";
                        // The times "sun 0:00" to "sat 23:59" cover the whole week. checkAction
                        // compares them word for word with the device's stored start and end
                        // times.
                        m_DenyAction.m_szMsg          = "host-unknown";
                    } 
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

        // Short pause before the second command batch. Interrupting the pause only logs the
        // interruption and then continues.
        try{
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

        // The rule priority 30001 must match the m_nPriority set on the local rule below.
        // Otherwise checkRule will never find this rule on the device.
        if( StringUtil.compareToIgnoreCase(szSetCmddId,"FIREWALLDENYCMD") == 0 ) {

            s.delete(0,s.length());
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

        m_szRepList.AddTail("Rule added with Id =");

        // Uses larger buffer values than the action write. The returned rc is the method's result.
        rc = SendCmd_with_Check_Success( 
                                hashCode(),
                                m_szCmdList,
                                m_szRepList,
                                524288,
                                1024,
                                false);

        if (rc) {
            m_Parser.setString(resp[1]);
            String[] parms = m_Parser.parseStr("%d!'id ='");
            // Unlike the action reply, only the count of parsed values is checked here before the
            // id is parsed.
            if ((parms.length == 1) ) {
                // create memory for rule
                if( StringUtil.compareToIgnoreCase(szSetCmddId,"FIREWALLDENYCMD") == 0 ) {
                    if( m_DenyRule == null) {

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
                    // Links the local rule to the action id just assigned, so checkAction can
                    // follow it on the device.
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
     * when no local deny rule exists, whatever rule is passed in.
     */
    private int checkRule(
            CFWRule rule,
            CFWAction action
    ) {
        boolean bIsEqA = true;
        // priority ==, ruleentry ==, action ==
        int index = -1;

        if( (m_DeviceRules == null) ||  (m_DenyRule == null)) {
            return index;
        }

        for(int i=0; i<m_DeviceRules.length; i++ ) {
            bIsEqA = true;
            System.out.println("("+i+")");

            // ============================
            // check RULE
            // ============================
            System.out.println(""+m_DeviceRules[i].m_nId+"=="+rule.m_nId+"="+bIsEqA);
            // The non-short-circuit & makes every field get compared and printed, even after one
            // field has already failed.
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


            if ( bIsEqA ) {
                // ruleentry ==, action ==
                bIsEqA = bIsEqA & checkAction(
                    m_DeviceRules[i].m_nAction,
                    action);

                if( bIsEqA ) {
                    return i;
                }
            }
        }
        return index;
    }

    /**
     * True if a device action with the given id has the same interface, direction, start, end and
     * action word, compared without regard to case. The message field is not compared. Returns
     * false when action is null or when no id matches.
     */
    private boolean checkAction(
            int nId,
            CFWAction action
    ) {
        boolean bIsEqA = false;

        if( action == null ) {
            return bIsEqA;
        }

        // Device actions can share an id. The loop keeps looking until it finds one whose fields
        // match.
        for( int i=0; i<m_DeviceActions.length; i++ ) {
            if( m_DeviceActions[i].m_nId == nId ) {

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
     * Rewrites the firewall sections of the configuration file for the given command id. Any id
     * other than FIREWALLDENYCMD is written as AllowAll from the allow objects. The action and
     * rule for the chosen setting must already be set.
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

                ini.writeString(	"FIREWALLSETTING", 
                                    "DefaultSetting", 
                                    "UnKnown");

                // step 2 write new action and rule
                String szSetting = null;
                String szLine = null;
                if( StringUtil.compareToIgnoreCase(szSetCmddId,"FIREWALLDENYCMD") == 0 ) {
                    szSetting = "DenyAll";
                    // Action line with fields separated by two spaces, for example "5  ppp0  in
                    // sun 0:00  sat 23:59  unreach  host-unknown". The message is appended only
                    // when it is non-empty, so the allow line ends at "allow".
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


                    // Rule line such as "ID: 7 PRI: 30001 [FW: 5]". Each bracketed part is added
                    // only when its field is non-empty or, for FW, positive. The "[SRC:" and
                    // "[DST:" brackets are closed by the mask part.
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

                    if ( m_DenyRule.m_nAction > 0 ) {

                        szLine = new String(
                        new StringBuffer().append(szLine).append(" [FW: ")
                        .append(m_DenyRule.m_nAction)
                        .append("]")
                        .toString());
                    }					


                    ini.writeString("FIREWALLRULES","Deny",szLine);

                } else {
                    // This branch mirrors the deny branch. It writes the allow action and the
                    // allow rule in the same formats.
                    szSetting = new String("AllowAll");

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
     * Removes the old allow and deny entries from the device, then writes and saves the new
     * setting. On success it tells the parent and starts a fresh read of the settings.
     */
    private boolean writeFWSettingIntoDevice() {
        boolean rc = true;

        // step 1 remove all old rules and actions from device!

		//===============================================
		// Check and if necessary Remove ALLOW ACTION or RULE
		//===============================================

        checkAndDeleteAllowRule();
        checkAndDeleteAllowAction();


		//===============================================
		// Check and if necessary Remove Deny ACTION or RULE
		//===============================================

        checkAndDeleteDenyRule();
        checkAndDeleteDenyAction();

        // step 2 check new setting
        if(StringUtil.compareToIgnoreCase(this.m_szFWCurrentSetting, "DenyAll") == 0) {

            // The non-short-circuit & means saveCurrentSetting runs even when the device write has
            // failed.
            rc = rc & writeDeviceSetting( "FIREWALLDENYCMD" );
            rc = rc & saveCurrentSetting( "FIREWALLDENYCMD" );

        } else if(StringUtil.compareToIgnoreCase(this.m_szFWCurrentSetting, "AllowAll") == 0) {

            rc = rc & writeDeviceSetting( "FIREWALLALLOWCMD" );
            rc = rc & saveCurrentSetting( "FIREWALLALLOWCMD" );

        }

        // rc stays true when the setting is neither value. In that case the parent is still
        // informed and the settings are fetched again.
        if( rc ) {
            // inform parent that FW has written into device
            try {

                synchronized(m_ParentMailBx) {
                    // Waits in 500 ms steps until the parent's mailbox can take a message. It
                    // gives up when m_bQuit is set, and still returns rc in that case.
                    while (!m_ParentMailBx.canSend( m_nParent ) ) {
                        if(m_bQuit) return rc;
                        m_ParentMailBx.wait(500);
                    }
                    m_ParentMailBx.sendMessage(
                    m_nParent,
                    resp[1],
                    (CMailBox.FIREWALL + CMailBox.SUCCESS),
                    256,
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


}
