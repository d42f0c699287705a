package dorvonex.Library;

/**
 * CFirewallSession check and change Firewall settings
 */

public class CFirewallSession extends Thread
{
    private String m_szCfgFile = null;
	private CMailBox m_ParentMailBx = null;
	private int m_nParent = 0;
	private boolean m_bQuit = false;
	private String[] resp = null;
	private CStringList m_szRepList = new CStringList();
	private CStringList m_szCmdList = new CStringList();
	
	private String m_szLogin;
	
	private String m_szFWCurrentSetting = null;
	private CFWAction[] m_DeviceActions = null;
	private CFWRule[]   m_DeviceRules    = null;
	
	private CDateTime m_DayFrom = null;
	private CDateTime m_DayTo = null;
	
	private String CurrentProtocol = "";
	
//******************************************************************************************************	
// Firewall for Peer To Peer
//******************************************************************************************************
	
	private void setFirewallP2PByCmd(boolean bEnable)
	{
		int n = 0;
		int nId = 0;
		GetCurrentProtocol();
		// Find firewall action
		//======================================
		fetchDeviceActions();
		// Every match overwrites nId, so the last matching action wins.
		for (int i = 0; i < m_DeviceActions.length; i++)
			if (StringUtil.compareToIgnoreCase(m_DeviceActions[i].m_szInterface, CurrentProtocol) == 0 &&
				StringUtil.compareToIgnoreCase(m_DeviceActions[i].m_szAction, "reject") == 0 &&
				StringUtil.compareToIgnoreCase(m_DeviceActions[i].m_Start,    "sun 0:00") == 0 &&
				StringUtil.compareToIgnoreCase(m_DeviceActions[i].m_End,      "sat 23:59") == 0)
			{
				nId = m_DeviceActions[i].m_nId;
			}
		// When no all-week reject action exists for the protocol, one is created and the action
		// list is fetched again to read its id. If creation fails, nId stays 0.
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
					67108867,
					131076, 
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

		// Peer to peer rules are marked by priority 25000. All of them are deleted whether
		// enabling or disabling, so the disable path only has to add one fresh rule.
		for (int i = 0; i < m_DeviceRules.length; i++)
			if (m_DeviceRules[i].m_nPriority == 25000)
			{
				m_szCmdList.AddTail("deleterule "+ m_DeviceRules[i].m_nId);
				m_szRepList.AddTail("[" + m_szLogin + " @ qosc]$");
			}
		
		SendCmd_with_Check_Success(
				hashCode(), m_szCmdList, m_szRepList, 
				4096, 
				4096, 
				false);
		
		// Only the disable path sends the config entry with the reject action id. Enabling ends
		// after the deletion.
		if (!bEnable)
		{
			try { Thread.sleep(500); } catch (InterruptedException e) {System.out.println("Error occured: " + e.getMessage());}

			SendCmd_with_Check_Success(
					hashCode(), m_szCfgFile, "FIREWALL_PEER_TO_PEER", 
					67108867, 
					131076, 
					false, nId);
		}
		try { Thread.sleep(500); } catch (InterruptedException e) {System.out.println("Error occured: " + e.getMessage());}

		try {
			synchronized (m_ParentMailBx) 
			{
				// Waits in 500 ms steps while holding the mailbox monitor until the parent slot
				// can take a message. wait() releases the monitor so the receiver can drain the
				// slot.
				while (!m_ParentMailBx.canSend(m_nParent))
						m_ParentMailBx.wait(500);
				m_ParentMailBx.sendMessage(m_nParent, "P2P SET DONE", 
						CMailBox.FIREWALL + CMailBox.SUCCESS, 
						65537,
						hashCode());
				m_ParentMailBx.notify();
			}
		} catch (InterruptedException e) {System.out.println("getFirewallCHAT_STATE() Sync error occured:");}
	}

	/**
	 * Reports "P2P DISABLE" when any priority 25000 rule points to an all-week reject action on
	 * the current protocol, and "P2P ENABLE" otherwise. It reads the cached action and rule arrays
	 * without fetching them, so they must already be filled.
	 */
	private boolean getFirewallP2P_STATE_ByCmd()
	{
		String szDayFrom = null;
		String szDayTo   = null;
		
		// At most 100 matching action ids are kept. Any further matches are ignored.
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
				// Gives up without sending when the session is told to quit while it waits for the
				// mailbox. Returns false only in that case.
				if ( m_bQuit )
					return false;
				m_ParentMailBx.wait(500);
			}
			m_ParentMailBx.sendMessage(m_nParent, m_szFWCurrentSetting, 
					CMailBox.FIREWALL + CMailBox.SUCCESS, 
					131078,
					hashCode());
			m_ParentMailBx.notify();
		}
	} catch (InterruptedException e) {System.out.println("getFirewallP2P_STATE() Sync error occured:");}
	return true;
	}

	/**
	 * Returns the array index of the first priority 20 rule, not its device id, and only if that
	 * rule's action is an allow action on the current protocol. Otherwise it returns -1. When
	 * bCheck is false, the cached arrays are used as they are.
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
				break;
			}
		}
		if(bCheck) fetchDeviceActions();
		// An action id of 0 means no priority 20 rule was found.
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
	 * nRuleId is an index into m_DeviceRules, as returned by Get_TAD_Rule_Number. The return value
	 * is an index into m_DeviceActions, or -1.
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
	 * Removes every priority 20 rule first, then every timed allow action on the current protocol.
	 * This clears the TAD setting without adding a new one.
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
		
		// This call passes two extra string arguments, which the plain deletion calls leave out.
		SendCmd_with_Check_Success(
				hashCode(), m_szCmdList, m_szRepList, 4096, 4096, false,"1","2000");
		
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

		for (int i = 0; i < m_DeviceActions.length; i++)
		{
			// Only timed allow actions count as TAD actions. An allow action that spans the whole
			// week, "sun 0:00" to "sat 23:59", is left in place.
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
				4096, 
				4096,
				false);
		
		try { Thread.sleep(500); } catch (InterruptedException e) {System.out.println("Error occured: " + e.getMessage());}	
	}

	/**
	 * Replaces the TAD setting in this order: delete the old rules, delete the old timed actions,
	 * add one allow action for the m_DayFrom to m_DayTo window, then add a priority 20 rule that
	 * points to it.
	 */
	private void setFirewallTADByCmd()
	{
		int nruleId     = -1;
		int nactionId   = -1;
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

		// Rules must be deleted before their actions. This order lets "delfw" below remove actions
		// that no rule uses anymore.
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
				4096, 
				4096,
				false,"1","2000");
		
		// The pauses in this method are 5 ms, much shorter than the 500 ms pauses used elsewhere
		// in this class.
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
				4096, 
				4096,
				false);
		
		try { Thread.sleep(5); } catch (InterruptedException e) {System.out.println("Error occured: " + e.getMessage());}		
		
 		System.out.println("=====================================> SET TAD BY CMD ====> create new action " );
		
		m_szRepList.RemoveAll();
		m_szCmdList.RemoveAll();
		m_szCmdList.AddTail("home");
		m_szRepList.AddTail("[" + m_szLogin + " @ home]$");
		m_szCmdList.AddTail("qosc");
		m_szRepList.AddTail("[" + m_szLogin + " @ qosc]$");
		// m_DayFrom and m_DayTo must be set before this runs. A null one throws here, after the
		// old TAD rules and actions are already deleted.
		m_szCmdList.AddTail("addfw allow -o -ifa " 
				+ CurrentProtocol  + " -time " 
				+ m_DayFrom.getDateFormated() + " " 
				+ m_DayTo.getDateFormated());
		m_szRepList.AddTail("[" + m_szLogin + " @ qosc]$");
		
		SendCmd_with_Check_Success(
				hashCode(), m_szCmdList, m_szRepList, 
				4096, 
				4096,
				false);
		try { Thread.sleep(500); } catch (InterruptedException e) {System.out.println("Error occured: " + e.getMessage());}	
		
		fetchDeviceActions();
		
		// This takes the first timed allow action on the current protocol as the target of the new
		// rule. If none is found, nActionId stays 0 and the rule is added with "-fw 0".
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
			// The save step expects two prompts in turn, so the reply list gets one more entry
			// than the command list here.
			m_szRepList.AddTail("saved successfully");
			m_szRepList.AddTail("[" + m_szLogin + " @ home]$");
			m_szCmdList.AddTail("reboot");
			m_szRepList.AddTail("[" + m_szLogin + " @ home]$");
			
			
			resp = startTelnetSession(prepareCmd(hashCode(), m_szCmdList, 
					m_szRepList, 
					4096, 
					4096,
					false,"1","30000"));
		} while ((Get_TAD_Rule_Number(true) < 0)&&(count < 5));
		try { Thread.sleep(500); } catch (InterruptedException e) {System.out.println("Error occured: " + e.getMessage());}	
	}    

} // end class CFirewallSession
