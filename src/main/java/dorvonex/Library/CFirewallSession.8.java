package dorvonex.Library;

import java.io.FileNotFoundException;
import java.io.IOException;

// Worker thread that queues firewall commands and runs them one at a time.
public class CFirewallSession extends Thread
{
	private class CFirewallCmd
	{
		CFirewallCmd pNext = null;
		CFirewallCmd pPrev = null;
		int nUUID = -1;
		int nCaller = 0;
		int nFirewallCmd = -1;
		CStringList strlistCmd = null;
		CStringList strlistResp = null;
		CStringList strlistFirstT = null;
		CStringList strlistFullT = null;
		CStringList strlistRetry = null;
		CStringList strlistOpt = null;
		int nEvt = -1;
		CURLFields[] Url = null;
		boolean bNotifyParent = true;
	}

	private String m_szCfgFile = null;
	private CMailBox m_ParentMailBx = null;
	private int m_nParent = 0;
	private boolean m_bQuit = false;
	private Object m_pCmdEvent = null;
	private CFirewallCmd m_pMsgHead = null;
	private CFirewallCmd m_pMsgTail = null;
	private CFirewallCmd m_nCmd = null;
	private String m_szFWCurrentSetting = null;
	private CFWAction[] m_DeviceActions = null;
	
	private boolean getFirewallTAD_STATE_ByCmd ( )
	{
		int rules = -1;
		int actions = -1;

		// The three replies to the parent go in a fixed order: state (131079), start time
		// (131080), end time (131081). With no TAD rule or action found, the defaults cover the
		// whole week.
		GetCurrentProtocol();
		rules = Get_TAD_Rule_Number(false);
		actions = Get_TAD_Action_Number(rules, false);
		// A negative rule or action number means not found; a non-negative action number is used
		// as an index into m_DeviceActions.
		if ((rules >= 0) && (actions >= 0))
			m_szFWCurrentSetting = new String("TAD ENABLE");
		else
			m_szFWCurrentSetting = new String("TAD DISABLE");

		try
		{
			synchronized (m_ParentMailBx)
			{
				// Each send waits until the parent mailbox can take a message and gives up with
				// false if the session is quitting meanwhile.
				while (!m_ParentMailBx.canSend(m_nParent))
				{
					if (m_bQuit)
					{
						return false;
					}
					m_ParentMailBx.wait(500);
				}
				m_ParentMailBx.sendMessage(m_nParent, m_szFWCurrentSetting, CMailBox.FIREWALL + CMailBox.SUCCESS, 131079, hashCode());
				m_ParentMailBx.notify();
			}
		}
		catch (InterruptedException e)
		{
			System.out.println("getFirewallTAD_STATE_ByCmd() Sync error occured:");
		}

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
				m_ParentMailBx.sendMessage(m_nParent, m_szFWCurrentSetting, CMailBox.FIREWALL + CMailBox.SUCCESS, 131080, hashCode());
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
				m_ParentMailBx.sendMessage(m_nParent, m_szFWCurrentSetting, CMailBox.FIREWALL + CMailBox.SUCCESS, 131081, hashCode());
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
	private void saveCurrentFWSetting ( boolean bSetting )
	{
		String m_szSetting = new String("");
		// True stores DenyAll and false stores AllowAll under FIREWALLSETTING/DefaultSetting.
		if ( bSetting == true )
			m_szSetting = "DenyAll";
		else
			m_szSetting = "AllowAll";
		try
		{
			CFileIni fConfigFile = new CFileIni(m_szCfgFile);
			try
			{
				fConfigFile.writeString("FIREWALLSETTING", "DefaultSetting", m_szSetting);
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
	private boolean insertCmd ( int cmd, CURLFields[] f )
	{
		CFirewallCmd p;
		synchronized (m_pCmdEvent)
		{
			p = new CFirewallCmd();
			p.nFirewallCmd = cmd;
			p.Url = f;
			// An empty queue has a null tail, and the new node then becomes both head and tail;
			// nodes are appended so commands run in arrival order.
			if (m_pMsgTail == null)
				m_pMsgHead = p;
			else
				m_pMsgTail.pNext = p;
			m_pMsgTail = p;
			// Wakes the run loop if it is waiting on an empty queue.
			m_pCmdEvent.notify();
		}
		return true;
	}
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
	private CFirewallCmd getCmd ( )
	{
		CFirewallCmd p = null;
		// Queued nodes always have pPrev null because insertCmd never sets it, so this simply
		// advances the head; taking the last node leaves both head and tail null. Callers must
		// hold m_pCmdEvent, as run does.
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
	private void processCmd ( CFirewallCmd cmd )
	{
		switch ( cmd.nFirewallCmd )
		{
		// Command 1 only sets the quit flag; run exits at its next loop check. Unknown codes are
		// ignored.
		case 1:
			{
				m_bQuit = true;
				break;
			}

		case 16:
			{
				fetchCurrentSetting();
				break;
			}

		case 256:
			{
				fetchDeviceSetting();
				break;
			}

		case 4:
			{
				fetchFirmewareSetting();
				break;
			}

		case 65536:
			{
				checkFirewallRules();
				break;
			}

		case 2097152:
			{
				setEnableURL(true);
				break;
			}
		case 8388608:
			{
				setURLSetting(cmd.Url);
				break;
			}
		case 8388609:
			{
				WriteURLListChange();
				break;
			}
		case 4194304:
			{
				setEnableURL(false);
				break;
			}

		case 1048576:
			{
				fetchURLCurrentSetting();
				break;
			}

		case 16777216:
			{
				fetchAppCurrentSetting();
				break;
			}

		case 268435456:
			{
				fetchFwByCmd();
				break;
			}
		case 1073741825:
			{
				save_config_ByCMD();
				break;
			}
		case 536870912:
			{
				setFirewallByCmd(true);
				break;
			}
		case 1073741824:
			{
				setFirewallByCmd(false);
				break;
			}
		case 67108864:
			{
				setFirewallCHATByCmd(true);
				break;
			}
		case 67108865:
			{
				setFirewallCHATByCmd(false);
				break;
			}
		case 67108866:
			{
				getFirewallCHAT_STATE_ByCmd();
				break;
			}
		case 67108867:
			{
				setFirewallP2PByCmd(true);
				break;
			}
		case 67108868:
			{
				setFirewallP2PByCmd(false);
				break;
			}
		case 67108869:
			{
				getFirewallP2P_STATE_ByCmd();
				break;
			}
		case 67108870:
			{
				setFirewallTADByCmd();
				break;
			}
		case 67108871:
			{
				resetFirewallTADByCmd();
				break;
			}
		case 67108872:
			{
				getFirewallTAD_STATE_ByCmd();
				break;
			}
		default:
			break;
		}
	}
	@Override
public void	run ( )
	{
		System.out.println("CFirewallProcess Main Loop");
		while (!m_bQuit)
		{
			try
			{
				// The wait is in 500 ms slices so a quit flag set while the queue is empty is seen
				// within half a second.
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
					m_pCmdEvent.notify();
				}
				// The command runs outside the lock so other threads can keep queueing while a
				// slow telnet exchange is in progress.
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

	CURLFields[] m_URLs = null;
	CURLFields[] m_DeviceURLs =null;
	private boolean setEnableURL ( boolean bEnabled )
	{
		boolean success=false;
		// Builds "httpproxy -o enable" or "httpproxy -o disable"; each command expects the home
		// prompt as its reply.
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
		SendCmd_with_Check_Success(this.hashCode(), m_szCmdList, m_szRepList, 8388608, 128, false);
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
	private String[] resp=null;
	private CStringList m_szRepList = new CStringList();
	private CStringList m_szCmdList = new CStringList();
	private CStringList AclURLList = new CStringList();
	private boolean bAclURLListinitialized = false;
	private String m_szLogin;
	private boolean WriteURLListChange( )
	{
		// Only a batch prepared by the Prepare* methods is sent; otherwise nothing reaches the
		// device and false is returned.
		if(bAclURLListinitialized == true )
		{
			boolean success = false;
			m_szRepList.RemoveAll();
			m_szCmdList.RemoveAll();
			// Sequence: go home, run each queued acl command, go home again, then save. Save
			// expects two replies, the saved message and then the prompt.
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

			CFirewallCmd cmd = prepareCmd(this.hashCode(),
					m_szCmdList,
					m_szRepList,
					8388609,
					129,
					false,
					"1",
					"30000"
					);
			resp=null;
			if (cmd != null)
			{
				resp = startTelnetSession(cmd);
			}
			// Success needs a response with the first three fields non-empty.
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
			// The pending flag is cleared whether or not the write succeeded, so the next change
			// starts a new list.
			bAclURLListinitialized = false;
			return success;
		}
		return false;
	}
	boolean PrepareAddAndUpdateURL(int index, CURLFields[] f)
	{
		boolean success=false;
		if(f!=null)
		{
			// A URL holding whitespace or a control character is refused, so the domain stays one
			// token of the CLI line; the rule denies that domain all week, sun 00:00 to sat 23:59.
			if(f.length>=index && isSingleCliToken(f[index].m_szURL))
			{
				System.out.println("PrepareAddAndUpdateURL: f["+index+"] = "+f[index].m_szURL);
				String cmd1="addacl httpproxy 25000 deny -o -domain "+f[index].m_szURL;
				String cmd2=" -timeofday sun 00:00 sat 23:59";
				String addCmd = cmd1+cmd2;
				// The first queued change after a write starts a fresh list, dropping commands
				// left from an earlier batch.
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
	private static boolean isSingleCliToken(String s)
	{
		// Null is accepted as a single token, and so is the empty string, since the loop finds
		// nothing to reject.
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
	boolean modifyAndUpdateURL(int index, CURLFields[] f)
	{
		// A modification is a delete of the old rule id followed by an add of the current URL; the
		// add is skipped when the delete could not be queued.
		boolean success=PrepareDeleteAndUpdateURL(index,f);
		if(success)
			success=PrepareAddAndUpdateURL(index, f);
		return success;
	}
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
						// The key keeps the array index, so null entries leave gaps, for example
						// URL0 and URL2 with no URL1. Fields are separated by two spaces.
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
	private void setURLSetting ( CURLFields[] f )
	{
		if(f!=null)
		{
			if(f.length!=0)
			{
				// 1 = added, 2 = modified, 3 = deleted
				for(int i=0;i<f.length;i++)
				{
					// Change codes: 1 adds, 2 deletes and re-adds, 3 deletes. An entry with code 0
					// or a null entry is left alone.
					if((f[i]!=null)&&(f[i].m_nURLChanged!=0))
					{
						switch(f[i].m_nURLChanged)
						{
						case 1:
						{
							PrepareAddAndUpdateURL(i,f);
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
							// Rule id 0 marks an entry with nothing on the device to delete.
							// Zeroing it after queueing the delete keeps a repeated call from
							// queueing it twice.
							if(f[i].m_nRuleId!=0)
							{
								PrepareDeleteAndUpdateURL(i,f);
								f[i].m_nRuleId = 0;
							}
							break;
						}
						default:
							break;
						}
					}
				}
				// After the changes the device list is read back, and m_URLs is rebuilt as
				// field-by-field copies with every change flag cleared, so it mirrors the device
				// and not the caller's array.
				fetchURLDeviceSetting();
				if(m_DeviceURLs!=null)
				{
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
						// The parent is told the result with code 128, using the second response
						// field from the last telnet exchange.
						m_ParentMailBx.sendMessage(m_nParent, resp[1], CMailBox.FIREWALL + CMailBox.SUCCESS, 128, hashCode());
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
}
