package dorvonex.Library;

import java.io.FileNotFoundException;
import java.io.IOException;

public class CFirewallSession extends Thread 
{
	/**
	 * One firewall action, either parsed from the device's action list or read from the
	 * configuration file.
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
			m_nId = 0;
			m_szInterface = null;
			m_szDirection = null;
			m_Start = null;
			m_End = null;
			m_szAction = null;
			m_szMsg = null;
		}
		
		/**
		 * Stores the given values as they are, without any checks.
		 */
		CFWAction(int nId, String szInterface, String szDirection, String Start, String End,
				String szAction, String szMsg)
		{
			m_nId = nId;
			m_szInterface = szInterface;
			m_szDirection = szDirection;
			m_Start = Start;
			m_End = End;
			m_szAction = szAction;
			m_szMsg = szMsg;
		}
	}
	private String m_szCfgFile; 
	private CMailBox m_ParentMailBx;
	private int m_nParent;
	private boolean m_bQuit = false;
	private String[] resp = null;
	private String m_szLogin;
	private StringParser m_Parser = new StringParser();
	private String m_szFWCurrentSetting = null;
	
	private CFWAction[] m_DeviceActions = null;
	private CFWRule[] m_DeviceRules = null;
	private CFWAction[] m_FirmewareActions = null;
	private CFWRule[] m_FirmewareRules = null;
	private String m_szIACurrentSetting = null;
	private String m_szIAMode = null;
	private CFWRule[] m_IARules = null;

	/**
	 * Sends ACTIONLIST and rebuilds m_DeviceActions from the reply. Returns false when the command
	 * fails, and the previous array is then kept.
	 */
	private boolean fetchDeviceActions()
	{
		boolean bRet = false;
		
		int nIndex = 0;
		
		// The reply is kept in resp; element 1 holds the body that is parsed here.
		bRet = this.SendCmd_with_Check_Success(hashCode(), m_szCfgFile, "ACTIONLIST", 512, 32, false);
		if (bRet == true)
		{
			nIndex = 1;
			String szData = resp[nIndex];
			// Splits the reply into one entry per action line; the count sizes m_DeviceActions.
			String szFormat = new String("%S!2'action'2'\r\n'.'['");
			int nCount = m_Parser.preProcess(szData, szFormat);
			
			m_DeviceActions = new CFWAction[nCount];
			for (int i = 0; i < nCount; i++)
			{
				String[] szResult = null;
				
				szFormat = new String("%d");
				szFormat += "%s-%s-%D-%D-%s-%s-";
				szResult = m_Parser.parseStr(szFormat, i);
				// Lines that do not give exactly seven fields are skipped, so their array slots
				// stay null.
				if (szResult.length == 7)
				{
					CFWAction objAct = new CFWAction();
					objAct.m_nId = Integer.parseInt(szResult[0]);
					objAct.m_szInterface = szResult[1];
					objAct.m_szDirection = szResult[2];
					objAct.m_Start = szResult[3];
					objAct.m_End = szResult[4];
					objAct.m_szAction = szResult[5];
					objAct.m_szMsg = szResult[6];
					m_DeviceActions[i] = objAct;
				}
			}
		}
		return (bRet);
	}
	private boolean fetchDeviceArps()
	{
		boolean bRet = false;
		
		int nIndex = 0;
		try 
		{
			// Pauses half a second before sending the next command to the device.
			Thread.sleep(500);
			}
		catch (InterruptedException ie)
		{
			System.out.println("Error occured: " + ie.getMessage() );
		}
	
		
		nIndex = 1;
		bRet = this.SendCmd_with_Check_Success(hashCode(), m_szCfgFile, "ARPS_STATUS", Integer.MIN_VALUE, Integer.MIN_VALUE, false);
		if (bRet == true)
		{
			nIndex = 1;
			String szData = resp[nIndex];
			String szFormat = new String("%S!.'[");
			szFormat += m_szLogin;
			szFormat += "'";
			// Entries are split at lines starting with "[" followed by the login name; the count
			// sets the number of rules.
			int nCount = m_Parser.preProcess(szData, szFormat);
			System.out.println("** preProcess returns" + nCount + "lines");
			
			for (int i = 0; i < nCount; i++)
			{
				String[] szResult = null;
				
				szFormat = new String("%d!'ID:'");
				szFormat += "%d!'PRI:'%I!'SRC:'%d-'/'%I!'DST:'%d-'/'%s!'PROTO:'.']'%P!'SP:'%P!'DP:'" +
						"%S!'FLGS:'.']'%d!'FW:'";
				szResult = m_Parser.parseStr(szFormat, i);
				// Only lines giving all eleven fields become rules.
				if (szResult.length == 11)
				{
					System.out.println("** get (" + i + ")");
					CFWRule objRule = new CFWRule();
					objRule.m_nId = Integer.parseInt(szResult[0]);
					System.out.println("** Rule.m_nId = " + objRule.m_nId);
					objRule.m_nPriority = Integer.parseInt(szResult[1]);
					System.out.println("** Rule.m_nPriority = " + objRule.m_nPriority);
					objRule.m_szSrcAdd = szResult[2];
					System.out.println("** Rule.m_szSrcAdd = " + objRule.m_szSrcAdd);
					objRule.m_szSrcMsk = szResult[3];
					System.out.println("** Rule.m_szSrcMsk = " + objRule.m_szSrcMsk);
					objRule.m_szDstAdd = szResult[4];
					System.out.println("** Rule.m_szDstAdd = " + objRule.m_szDstAdd);
					objRule.m_szDstMsk = szResult[5];
					System.out.println("** Rule.m_szDstMsk = " + objRule.m_szDstMsk);
					objRule.m_szProtocol = szResult[6];
					System.out.println("** Rule.m_szProtocol = " + objRule.m_szProtocol);
					objRule.m_szSrcPort = szResult[7];
					objRule.m_szDstPort = szResult[8];
					objRule.m_szFlags = szResult[9];
					objRule.m_nAction = Integer.parseInt(szResult[10]);
					System.out.println("** Rule.m_nAction = " + objRule.m_nAction);
					m_DeviceRules[i] = objRule;
				}
			}
		}
		return (bRet);
	}
	/**
	 * Sends RULELIST and rebuilds m_DeviceRules from the reply. Returns false when the command
	 * fails.
	 */
	private boolean fetchDeviceRules()
	{
		boolean bRet = false;
		
		int nIndex = 0;
		try 
		{
			// Pauses half a second after the previous command before asking for the rule list.
			Thread.sleep(500);
			}
		catch (InterruptedException ie)
		{
			System.out.println("Error occured: " + ie.getMessage() );
		}
	
		
		nIndex = 1;
		bRet = this.SendCmd_with_Check_Success(hashCode(), m_szCfgFile, "RULELIST", 1024, 64, false);
		if (bRet == true)
		{
			nIndex = 1;
			String szData = resp[nIndex];
			String szFormat = new String("%S!.'[");
			szFormat += m_szLogin;
			szFormat += "'";
			// Entries are split at lines starting with "[" followed by the login name, and each
			// entry is one device rule.
			int nCount = m_Parser.preProcess(szData, szFormat);
			System.out.println("** preProcess returns" + nCount + "lines");
			
			// Replaced on every call, so rules from an earlier fetch are dropped even when fewer
			// lines come back.
			m_DeviceRules = new CFWRule[nCount];
			for (int i = 0; i < nCount; i++)
			{
				String[] szResult = null;
				
				szFormat = new String("%d!'ID:'");
				szFormat += "%d!'PRI:'%I!'SRC:'%d-'/'%I!'DST:'%d-'/'%s!'PROTO:'.']'%P!'SP:'%P!'DP:'" +
						"%S!'FLGS:'.']'%d!'FW:'";
				szResult = m_Parser.parseStr(szFormat, i);
				// Lines that do not give exactly eleven fields leave a null slot in m_DeviceRules.
				if (szResult.length == 11)
				{
					System.out.println("** get (" + i + ")");
					CFWRule objRule = new CFWRule();
					objRule.m_nId = Integer.parseInt(szResult[0]);
					System.out.println("** Rule.m_nId = " + objRule.m_nId);
					objRule.m_nPriority = Integer.parseInt(szResult[1]);
					System.out.println("** Rule.m_nPriority = " + objRule.m_nPriority);
					objRule.m_szSrcAdd = szResult[2];
					System.out.println("** Rule.m_szSrcAdd = " + objRule.m_szSrcAdd);
					objRule.m_szSrcMsk = szResult[3];
					System.out.println("** Rule.m_szSrcMsk = " + objRule.m_szSrcMsk);
					objRule.m_szDstAdd = szResult[4];
					System.out.println("** Rule.m_szDstAdd = " + objRule.m_szDstAdd);
					objRule.m_szDstMsk = szResult[5];
					System.out.println("** Rule.m_szDstMsk = " + objRule.m_szDstMsk);
					objRule.m_szProtocol = szResult[6];
					System.out.println("** Rule.m_szProtocol = " + objRule.m_szProtocol);
					objRule.m_szSrcPort = szResult[7];
					objRule.m_szDstPort = szResult[8];
					objRule.m_szFlags = szResult[9];
					objRule.m_nAction = Integer.parseInt(szResult[10]);
					System.out.println("** Rule.m_nAction = " + objRule.m_nAction);
					m_DeviceRules[i] = objRule;
				}
			}
		}
		return (bRet);
	}

	/**
	 * Loads the device's actions and rules, works out whether they match the DenyAll or AllowAll
	 * set, and sends the result to the parent's mailbox. Returns false if a fetch fails or on
	 * quit.
	 */
	private boolean fetchDeviceSetting()
	{
		boolean bRet = false;
		String szSetting = new String("UnknowState");
		
		// This do-while(false) runs once, so a break skips the remaining fetches and leaves bRet
		// false.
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
			// The firmware pair is checked first, so a device matching both sets is judged only
			// against "DenyAll". The setting stays "UnknowState" unless the check passes and the
			// stored setting names the same mode.
			if (checkFirmewareRules() == true && checkFirmewareActions() == true)
			{
				if (StringUtil.compareToIgnoreCase(m_szFWCurrentSetting, "DenyAll") == 0)
				{
					szSetting = m_szFWCurrentSetting;
				}
			}
			else if (checkAllowRule() == true && checkAllowAction() == true)
			{
				if (StringUtil.compareToIgnoreCase(m_szFWCurrentSetting, "AllowAll") == 0)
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
			// Waits in 500 ms steps while holding the mailbox monitor until the parent can
			// receive, and gives up without sending once m_bQuit is set.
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
				16, this.hashCode());
			// Wakes one thread waiting on the mailbox so the parent sees the new message.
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
	 * Loads m_FirmewareActions from the FIRMEWAREACTIONS section of the configuration file.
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
				
				// A missing section leaves m_FirmewareActions as it was and returns false; an
				// empty section gives a zero-length array and true.
				listActions = oIniFile.readSection("FIRMEWAREACTIONS");
				if (listActions != null)
				{
					int i;
					
					// One slot for each key in the section, filled in key order.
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
	 * Loads m_FirmewareRules from the FIRMEWARERULES section of the configuration file.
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
				
				// A missing section leaves m_FirmewareRules unchanged and returns false.
				listRules = oIniFile.readSection("FIRMEWARERULES");
				if (listRules != null)
				{
					int i;
					// One slot for each key in the section, in key order.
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
	 * True when every firmware rule has an equal device rule, comparing priority and the text
	 * fields without regard to case.
	 */
	private boolean checkFirmewareRules()
	{
		boolean bRet = false;
		
		do
		{

			// Without both rule lists the check fails.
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
					// The flag for firmware rule i is overwritten on each device rule tried, so it
					// ends true only if the loop stopped on a match.
					bitMask[i]= bDataMatch;
					if (bDataMatch == true)
					{
						break;
					}
				}
			}

			// The result is true only when every firmware rule found a device rule with the same
			// fields; the rule id and the action are not compared. With no firmware rules it is
			// true.
			bRet = true;
			for (int i = 0; i < m_FirmewareRules.length; i++)
			{
				bRet = bRet & bitMask[i];
			}
		}  while (false);
		return (bRet);
	}
	private boolean checkFirmewareActions()
	{
		boolean bRet = false;
		
		do
		{
			// Without both action lists the check fails.
			if (m_FirmewareActions== null || m_DeviceActions == null)
			{
				break;
			}
			boolean[] bitMask = new boolean[m_FirmewareActions.length];
			for (int i = 0; i < m_FirmewareActions.length; i++)
			{
				// Device action j is only compared with firmware actions up to index j, so
				// firmware action i is matched only against device actions at the same position or
				// later.
				for (int j = i; j < m_DeviceActions.length; j++)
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
			
			// The result is true only when every firmware action found a matching device action;
			// the action id is not compared. With no firmware actions it is true.
			bRet = true;
			for (int i = 0; i < m_FirmewareActions.length; i++)
			{
				bRet = bRet & bitMask[i];
			}
		} while (false);
		return (bRet);
	}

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
						// Keys are kept but their values are set to an empty string, so the
						// section still lists them.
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
						// Blanks each IAACTIONS value, keeping the key, the same way IA rules are
						// cleared.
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
	 * Compares the IA rules with the device rules, or clears the stored IA rules when IA is
	 * enabled.
	 */
	private boolean checkIARules()
	{
		// Sizes the per-rule match flags for the IA rules checked below.
		int nMaxRule = 7;
		boolean bRet = false;
		
		boolean[] bitMask = new boolean[nMaxRule];
		do
		{
			// When IA is "Enable" and IA rules are loaded, the stored IA rules are blanked and the
			// check reports success without comparing anything.
			if(m_szIACurrentSetting.compareTo("Enable") == 0 && m_IARules != null && m_IARules.length > 0)
			{
				clearIARules();
				bRet = true;
				break;
			}
			if (m_IARules == null || m_DeviceRules == null)
			{
				break;
			}
			boolean[] bBitMakeEventDrop = new boolean[nMaxRule];
			int nMatchRules = 0;
			// Mode "1" checks only the first IA rule; any other mode checks every IA rule, and the
			// result is true only if each checked rule matches.
			if(m_szIAMode.compareTo("1") == 0)
				nMatchRules = 1;
			else
				nMatchRules = m_IARules.length;
			// keeps the last comparison result when a rule has no device rule left to compare
			boolean bDataMatch = false;
			for (int i = 0; i < nMatchRules; i++)
			{
				bitMask[i] = false;
				// Device rule j is only compared with IA rules up to index j, so IA rule i is
				// matched only against device rules at the same position or later.
				for (int j = i; j < m_DeviceRules.length; j++)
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
				// bDataMatch carries over from the previous rule when the inner loop does not run,
				// so a rule past the end of the device list takes the previous rule's result.
				bitMask[i] = bDataMatch;
			}

			bRet = true;
			for (int i = 0; i < nMatchRules; i++)
			{
				bRet = bRet & bitMask[i];
			}
		}  while (false);
		return (bRet);
	}	

}
