package dorvonex.Library;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.Socket;

/**
 * Worker thread that runs firewall commands over telnet and reports results through CMailBox
 * messages, either to its parent's mailbox or to its own.
 */
public class CFirewallSession extends Thread {
	/**
	 * One queued firewall command. The per-response lists (FirstT, FullT, Retry, Opt) are handed
	 * to ReadStreams next to the command and response lists.
	 */
	private class CFirewallCmd {
		CFirewallCmd pPrev, pNext;
		int nUUID;
		int  nCaller;
		int  nFirewallCmd;
		CStringList strlistCmd;
		CStringList strlistResp;
		CStringList strlistFirstT;
		CStringList strlistFullT;
		CStringList strlistRetry;
		CStringList strlistOpt;
		int nEvt;
		CURLFields[] Url;
		boolean         bNotifyParent;

		CFirewallCmd() {
			pNext = null;
			pPrev = null;
			nUUID = -1;
			nCaller = 0;
			nFirewallCmd = -1;
			strlistCmd = null;
			strlistResp = null;
			strlistFirstT = null;
			strlistFullT = null;
			strlistRetry = null;
			strlistOpt = null;
			nEvt = -1;
			Url = null;
			bNotifyParent = true;
		}
	}

	private class CFWAction {
		public int m_nId;
		public String m_szInterface;
		public String m_szDirection;
		public String m_Start;
		public String m_End;
		public String m_szAction;
		public String m_szMsg;

		CFWAction() {
			m_nId = 0;
			m_szInterface = null;
			m_szDirection = null;
			m_Start = null;
			m_End = null;
			m_szAction = null;
			m_szMsg = null;
		}

		CFWAction(int m_nId, String m_szInterface, String m_szDirection,
				String m_Start, String m_End, String m_szAction, String m_szMsg) {
			this.m_nId = m_nId;
			this.m_szInterface = m_szInterface;
			this.m_szDirection = m_szDirection;
			this.m_Start = m_Start;
			this.m_End = m_End;
			this.m_szAction = m_szAction;
			this.m_szMsg = m_szMsg;
		}

	}

	private String m_szCfgFile = null;

	private CMailBox m_ParentMailBx = null;
	private int m_nParent = 0;
	private CMailBox m_MailBx = new CMailBox();

	private int m_nAnswer = -1;
	private boolean m_bQuit = false;
	private String[] resp = null;

	private String m_szHost;

	private String m_szLogin;

	private String m_szPwd;
	/**
	 * The previous link of each new command points here, so commands built by prepareCmd form a
	 * chain that starts at this tail.
	 */
	private CFirewallCmd m_pMsgTail = null;
	private StringParser m_Parser = new StringParser();

	private String m_szFWCurrentSetting = null;
	private CFWAction m_DenyAction = null;
	private CFWAction m_AllowAction = null;
	private CFWRule m_DenyRule = null;
	private CFWRule m_AllowRule = null;

	private String m_szIACurrentSetting = null;
	private String m_szIAMode = null;

	private CFWAction[] m_IAActions = null;
	private CFWRule[] m_IARules = null;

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

		// FirstT, FullT and Retry get one entry per expected response, so all three end up as long
		// as strlistResp. An empty response list leaves them empty, and strlistOpt stays empty in
		// every case.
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
	 * Tries up to 5 times. A try succeeds only when the response array has non-empty entries at
	 * indexes 0, 1 and 2. A null response, or any of those three being empty, uses up one try.
	 */
	private boolean SendCmd_with_Check_Success(int nUUID,
			CStringList strlistCmd, CStringList strlistResp,
			int nFirewallCmd, int nEvt, boolean bNotifyParent){
		int nRetry=5;

		while (nRetry!=0){
			System.out.println("======TRY SEND CMD WITH CHECK SUCCESS");
			CFirewallCmd pCmd = prepareCmd(nUUID, strlistCmd, strlistResp, nFirewallCmd, nEvt, bNotifyParent);
			resp = null;
			// Start sending command to Firewall
			if (pCmd!=null){
				resp= startTelnetSession(pCmd);
			}
			if (resp != null) {
				// compareTo("") != 0 holds for any non-empty string, so this checks the first
				// three slots only. A response shorter than three entries would throw
				// ArrayIndexOutOfBoundsException here.
				if( resp[0].compareTo("")!=0 && resp[1].compareTo("")!=0 && resp[2].compareTo("")!=0){
					return true;
				}
			}

			nRetry--;
			// Prints the attempt number: after the first failure nRetry is 4, so this shows "retry
			// # 1", and it reaches 5 on the last failure.
			System.out.println("======ERROR ERROR TELNET=== retry # "+ (5-nRetry));

			try {
				// Thread.sleep takes milliseconds, so the pause between tries is 5 ms.
				this.sleep(5);
			}catch (InterruptedException ex){
				System.out.println("Error occured: "+ ex.getMessage());
			}
		}
		System.out.println("======ERROR ERROR TELNET=== retries not enough to recover telnet error");
		return false;
	}

	/**
	 * Same 5-try loop as above, but for a single command and response string with an option value.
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
	 * Same 5-try loop, with the caller choosing the initial Retry and FirstT values that
	 * prepareCmd repeats for each response.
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
	 * Same 5-try loop for a single command and response string without an option value.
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
	 * Uses a default timeout of 250, which is passed to ReadStreams unchanged.
	 */
	private String[] startTelnetSession(CFirewallCmd pCmd) {
		return startTelnetSession(pCmd, 250);
	}

	private String[] startTelnetSession(CFirewallCmd pCmd, int nTimeout) {
		Socket client;
		ReadStreams rs = null;
		CMailBox mbx = null;

		try {
			// Connects to port 23, the standard telnet port, on the configured host. Login and
			// password are given to ReadStreams, which runs the script.
			client = new Socket(m_szHost, 23);

			rs = new ReadStreams(client.getInputStream(),
					client.getOutputStream(), m_szLogin, m_szPwd, nTimeout);

			rs.updateScript(pCmd.strlistCmd, pCmd.strlistResp,
					pCmd.strlistFirstT, pCmd.strlistFullT, pCmd.strlistRetry,
					pCmd.strlistOpt, false, pCmd.nEvt);

			// initialize the parent id and mailbox
			int nParent;
			// With bNotifyParent, ReadStreams reports straight to the parent and this method does
			// not wait. It falls through and returns null.
			if (pCmd.bNotifyParent) {
				nParent = m_nParent;
				mbx = m_ParentMailBx;
			} else {
				// Without bNotifyParent, this object's hashCode is the mailbox id, so the reply
				// can be collected below from m_MailBx.
				nParent = hashCode();
				mbx = m_MailBx;
			}

			rs.setParent(nParent, nParent, mbx);
			rs.setSuccessAnswer(m_nAnswer);

			rs.setUserName(m_szLogin);

			rs.start();

			// Blocks until ReadStreams posts to m_MailBx. It polls every 500 ms so that setting
			// m_bQuit ends the wait, closes the socket and returns null.
			if (!pCmd.bNotifyParent) {
				try {
					synchronized (mbx) {
						while (mbx.canGet(this) == false) {
							if (m_bQuit == true) {
								client.close();
								return null;
							}
							mbx.wait(500);
						}
						// The reply is also kept in the resp field. notify wakes any other thread
						// waiting on the same mailbox.
						resp = mbx.getMessage(this);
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
					// The failure notice waits for the parent's slot to be free, and gives up
					// without sending if m_bQuit is set.
					while (mbx.canSend(m_nParent) == false) {
						if (m_bQuit == true) {
							return null;
						}
						mbx.wait(500);
					}
					// A failure is reported as FIREWALL + 65536 with the command's event number
					// and an empty text, so the parent can tell it apart from a result.
					mbx.sendMessage(m_nParent, "", CMailBox.FIREWALL
							+ 65536, pCmd.nEvt, hashCode());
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

	private boolean fetchSaveSetting() {
		CFileIni reg;
		boolean retStatus = true;

		try {
			reg = new CFileIni(m_szCfgFile);

			try {
				m_szFWCurrentSetting = reg.readString("FIREWALLSETTING",
						"DefaultSetting");
				// A missing or empty key becomes "UnknowState". The IA values below follow the
				// same rule, so the three fields are never null after a read that succeeds.
				if ((m_szFWCurrentSetting == null)
						|| (m_szFWCurrentSetting.length() == 0)) {
					m_szFWCurrentSetting = "UnknowState";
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

	private CFWAction assignActionToClass(String szAction) {
		CFWAction clsAction = new CFWAction();
		String[] tokens;
		// An empty string yields null, as does any string that does not parse into exactly 7
		// tokens. A first token that is not a decimal integer makes Integer.parseInt throw
		// NumberFormatException.
		if (szAction.length() > 0) {

			m_Parser.setString(szAction);
			tokens = m_Parser.parseStr("%d%s-%s-%D-%D-%s-%s-");

			if (tokens.length == 7) {
				clsAction.m_nId = Integer.parseInt(tokens[0]);
				clsAction.m_szInterface = tokens[1];
				clsAction.m_szDirection = tokens[2];
				clsAction.m_Start = tokens[3];
				clsAction.m_End = tokens[4];
				clsAction.m_szAction = tokens[5];
				clsAction.m_szMsg = tokens[6];
			} else {
				clsAction = null;
			}
		} else {
			clsAction = null;
		}
		return clsAction;
	}

	private CFWRule assignRuleToClass(String szRule) {
		CFWRule clsRule = new CFWRule();
		String[] tokens;
		// Strings of 10 characters or fewer are rejected before parsing. Otherwise exactly 11
		// tokens are required, and tokens 0, 1 and 10 must be decimal integers.
		if (szRule.length() > 10) {
			m_Parser.setString(szRule);
			tokens = m_Parser
					.parseStr("%d!'ID:'%d!'PRI:'%I!'SRC:'%d-'/'%I!'DST:'%d-'/'%s!'PROTO:'.']'%P!'SP:'%P!'DP:'%S!'FLGS:'.']'%d!'FW:'");

			if (tokens.length == 11) {
				clsRule.m_nId = Integer.parseInt(tokens[0]);
				clsRule.m_nPriority = Integer.parseInt(tokens[1]);
				clsRule.m_szSrcAdd = tokens[2];
				clsRule.m_szSrcMsk = tokens[3];
				clsRule.m_szDstAdd = tokens[4];
				clsRule.m_szDstMsk = tokens[5];
				clsRule.m_szProtocol = tokens[6];
				clsRule.m_szSrcPort = tokens[7];
				clsRule.m_szDstPort = tokens[8];
				clsRule.m_szFlags = tokens[9];
				clsRule.m_nAction = Integer.parseInt(tokens[10]);
			} else {
				clsRule = null;
			}
		} else {
			clsRule = null;
		}
		return clsRule;
	}

	private boolean fetchIACurrentActions() {
		CFileIni reg;
		boolean retStatus = false;

		try {
			reg = new CFileIni(m_szCfgFile);
			int nKeys = 7;

			try {
				// With "Enable", keys A0..A6 are overwritten with empty strings and the method
				// returns false. Only "Disable" loads actions, and any other value does nothing.
				if (StringUtil.compareToIgnoreCase(m_szIACurrentSetting,
						"Enable") == 0) {
					for (int i = 0; i < nKeys; i++) {
						reg.writeString("IAACTIONS", "A" + i, "");
					}
				} else if (StringUtil.compareToIgnoreCase(m_szIACurrentSetting,
						"Disable") == 0) {
					CStringList oIAActionList = reg.readSection("IAACTIONS");
					if (oIAActionList != null) {
						// Array slots hold null where an entry failed to parse, so readers of
						// m_IAActions must check each element.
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

	private boolean fetchIACurrentRules() {
		CFileIni reg;
		boolean retStatus = false;

		try {
			reg = new CFileIni(m_szCfgFile);
			int nKeys = 7;

			try {
				// Same rule as for the actions: "Enable" blanks keys R0..R6 and returns false, and
				// only "Disable" loads rules.
				if (StringUtil.compareToIgnoreCase(m_szIACurrentSetting,
						"Enable") == 0) {
					for (int i = 0; i < nKeys; i++) {
						reg.writeString("IARULES", "R" + i, "");
					}
				} else if (StringUtil.compareToIgnoreCase(m_szIACurrentSetting,
						"Disable") == 0) {
					CStringList oIARuleList = reg.readSection("IARULES");
					if (oIARuleList != null) {
						// Slots are null for rules that failed to parse.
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

						// Only keys named Deny or Allow (any case) are used. If a key repeats, the
						// later one wins, and a failed parse leaves the field null.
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

						// Same rule as for the actions: only Deny and Allow keys are stored, and a
						// failed parse leaves the field null.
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

	private boolean fetchCurrentSetting() {
		// The order matters. The IA fetches below depend on m_szIACurrentSetting, which
		// fetchSaveSetting sets, and the && stops at the first failure without sending anything to
		// the parent.
		if (fetchSaveSetting() && fetchCurrentActions() && fetchCurrentRules()) {
			// The results of the IA fetches are not checked. A failure there still lets the
			// current setting be sent.
			fetchIACurrentActions();
			fetchIACurrentRules();

			if (checkIARules() && checkIAActions()) {
				// do nothing
			}

			// send message to parent
			try {
				synchronized (m_ParentMailBx) {
					// Waits in 500 ms steps for the parent's slot. If m_bQuit is set, it returns
					// false and nothing is sent.
					while (m_ParentMailBx.canSend(m_nParent) == false) {
						if (m_bQuit == true) {
							return false;
						}
						m_ParentMailBx.wait(500);
					}
					// Sends the firewall setting text to the parent as FIREWALL + SUCCESS with
					// event 1.
					m_ParentMailBx.sendMessage(m_nParent, m_szFWCurrentSetting,
							CMailBox.FIREWALL + CMailBox.SUCCESS,
							1, hashCode());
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

}
