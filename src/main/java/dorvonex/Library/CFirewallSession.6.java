package dorvonex.Library;

/**
 * Worker thread that drives the device firewall over command/response lists and reports each
 * outcome to the parent through m_ParentMailBx; every report waits for canSend, giving up only
 * where m_bQuit is checked.
 */
public class CFirewallSession extends Thread  {
    private String m_szCfgFile=null;
    private CMailBox m_ParentMailBx = null;
    private int m_nParent = 0;
    private boolean m_bQuit = false;
    private String [] resp = null;
    private CStringList m_szRepList = new CStringList();
    private CStringList m_szCmdList = new CStringList();
    private String m_szLogin;
    private String m_szFWCurrentSetting = null;
    private String m_szFWDeviceSetting = null;

    private CFWAction m_DenyAction = null;
    private CFWAction m_AllowAction = null;
    private CFWRule m_DenyRule = null;
    private CFWRule m_AllowRule = null;

    private CFWAction[] m_DeviceActions = null;
    private CFWRule[] m_DeviceRules = null;

    private String m_szIACurrentSetting = null;
    private String CurrentProtocol = "";
    
    /**
     * Old enable and disable rules and actions are removed first, so at most one of the two states
     * is written; a setting other than "Disable" or "Enable" only clears them and still reports
     * success.
     */
    private boolean writeIASettingIntoDevice() {
        boolean bResult = true;
        
        checkAndDeleteIAEnableRule();
        checkAndDeleteIAEnableAction();
        checkAndDeleteIADisableRule();
        checkAndDeleteIADisableAction();
        
        if (StringUtil.compareToIgnoreCase(m_szIACurrentSetting, "Disable") == 0) {
          // The non-short-circuit & runs the save step even when the device write failed, while
          // the result still ends up false.
          bResult = bResult & writeIADeviceSetting("IADISABLECMD");
          bResult = bResult & saveIACurrentSetting("IADISABLECMD");  
        }
        else if (StringUtil.compareToIgnoreCase(m_szIACurrentSetting, "Enable") == 0) {
            bResult = bResult & writeIADeviceSetting("IAENABLECMD");
            bResult = bResult & saveIACurrentSetting("IAENABLECMD"); 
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
              // resp[1] holds the reply of the last command sent, so this reports the device's
              // answer to the save step.
              m_ParentMailBx.sendMessage(m_nParent, resp[1], CMailBox.FIREWALL + CMailBox.SUCCESS,
                    4, this.hashCode());
              m_ParentMailBx.notify();
            }
          } //end sync
          catch (InterruptedException e) {
            System.out.println("Interruption error occured:");
          }
          
          // A successful write makes the cached firewall state stale, so both the current and
          // device settings are fetched again.
          startFetchFWCurrentSetting();// Force re-fetch of the settings
          startFetchFWDeviceSetting();// Force re-fetch of the settings

        }
        
        return bResult;       
    }
    
    private boolean writeDefaultSettingIntoDevice() {
      return true;
    }
    
    /**
     * DenyAll wins when both the deny and allow rules match; a missing rule or action, or a
     * negative checkRule result, gives NOT_FIREWALL.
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
    
    private void checkFirewallRules() {
        int nState =  checkFirewallSetting();
        // These numbers must stay equal to NOT_FIREWALL, ALLOWALL and DENYALL in
        // checkFirewallSetting; any other value leaves the previous setting in place and still
        // sends it.
        if (nState == 4){
          System.out.println("Firewall state unknown");
          m_szFWCurrentSetting = "UnknowState";
        } else if (nState == 2){
          m_szFWCurrentSetting = "AllowAll";
          System.out.println("Firewall state:" + m_szFWCurrentSetting);
        } else if (nState==1){
          m_szFWCurrentSetting = "DenyAll";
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
                      65536, this.hashCode());
                  m_ParentMailBx.notify();
            } //end sync
        } catch (InterruptedException e) {
            System.out.println("fetchCurrentSetting() Sync error occured:");
        }
    }
    
    /**
     * The saved setting is loaded first; m_szFWDeviceSetting only changes when the status command
     * succeeds, and a failure sends no message to the parent.
     */
    private void fetchFwByCmd() {
        boolean bResult = false;
        fetchSaveSetting();
        bResult = SendCmd_with_Check_Success(hashCode(), m_szCfgFile, "FIREWALL_STATUS", 268435456,
            268435456, bResult);
        if (bResult == true) {
            // Any reply containing "Disabled" counts as AllowAll, and every other reply counts as
            // DenyAll.
            if (resp[1].indexOf("Disabled") >=0) {
                m_szFWDeviceSetting = "AllowAll";
            } else {
                m_szFWDeviceSetting = "DenyAll";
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
                          268435456, this.hashCode());
                      m_ParentMailBx.notify();
                      return;
                }
            }
            catch (java.lang.InterruptedException e) {
                System.out.println("fetchFwByCmd() Sync error occured:");
            }
        }
    }
    
    private void setFirewallByCmd(boolean bAllow) {
        boolean bResult = false;
        String szCmd = "";
        int nSetFlag = 0;
        int nCheckFlat = 0;
        // Before a disable, every device rule with priority 20 is deleted; the result of that
        // batch is ignored.
        if (!bAllow) {
            fetchDeviceRules();
            m_szRepList.RemoveAll();
            m_szCmdList.RemoveAll();
            m_szCmdList.AddTail("home");
            m_szRepList.AddTail("[" + m_szLogin + " @ home]$");
            m_szCmdList.AddTail("qosc");
            m_szRepList.AddTail("[" + m_szLogin + " @ qosc]$");
            // m_DeviceRules comes from fetchDeviceRules just above and is read without a null
            // check.
            for (int i=0;i<m_DeviceRules.length; i++){
                if  (m_DeviceRules[i].m_nPriority == 20 ){
                    m_szCmdList.AddTail("deleterule " + m_DeviceRules[i].m_nId);
                    m_szRepList.AddTail("[" + m_szLogin + " @ qosc]$");
                }
            }
            SendCmd_with_Check_Success(hashCode(), m_szCmdList, m_szRepList, 4096,
                4096, false);
            try{
                // The pause gives the device time after the delete batch before the next command
                // list is sent.
                Thread.sleep(500);
            } catch (InterruptedException e){
                System.out.println("Error occured: " + e.getMessage());
            }                   
        }            
        // Enable and disable use different flags, and the same flag is then sent to the parent so
        // it can tell which request finished.
        if (bAllow) {
            szCmd = "firewall enable";
            nSetFlag = 536870912;
            nCheckFlat = 536870912;
        } else {
            szCmd = "firewall disable";
            nSetFlag = 1073741824;
            nCheckFlat = 1073741824;
        }

        m_szRepList.RemoveAll();
        m_szCmdList.RemoveAll();
        m_szCmdList.AddTail("home");
        m_szRepList.AddTail("[" + m_szLogin + " @ home]$");
        m_szCmdList.AddTail("qosc");
        m_szRepList.AddTail("[" + m_szLogin + " @ qosc]$");
        
        m_szCmdList.AddTail(szCmd);
        // Only the word "Firewall" is expected back, which fits both the enable and disable
        // replies.
        m_szRepList.AddTail("Firewall");

        // bResult is still false here and is passed through as the starting result.
        bResult = SendCmd_with_Check_Success(hashCode(), m_szCmdList, m_szRepList, nSetFlag, nCheckFlat, bResult);
        try{
            Thread.sleep(500);
        } catch (InterruptedException e){
            System.out.println("Error occured: " + e.getMessage());
        }  
               
        if (bResult) {
            // The local setting is only stored after the device confirmed the command.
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
                          nCheckFlat, this.hashCode());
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
     * Saves the device configuration; the save result is ignored and "CONFIG SAVED" is always
     * reported.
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
                1073741825, 65538, false);
            
        // send status
        try {
            synchronized (m_ParentMailBx) {
                // This loop has no m_bQuit check, so the thread waits here until the parent
                // mailbox accepts a message.
                while (m_ParentMailBx.canSend(m_nParent) == false) {
                    m_ParentMailBx.wait(500);
                }
                m_ParentMailBx.sendMessage(m_nParent, "CONFIG SAVED", CMailBox.FIREWALL + CMailBox.SUCCESS,
                    65538, this.hashCode());
                m_ParentMailBx.notify();
            }
        } catch (java.lang.InterruptedException e) {
            System.out.println("getFirewallCHAT_STATE() Sync error occured:");
        }
    }
    
    private void GetCurrentProtocol() {
        StatusCache m_cache = new StatusCache();
        CurrentProtocol = m_cache.ReadCurrentCache().strInterfaceName;
    }
    
    /**
     * Chat counts as enabled unless a priority-24000 rule points at a whole-week reject action on
     * the current interface; it uses the action and rule arrays already loaded and does not fetch
     * them.
     */
    private boolean getFirewallCHAT_STATE_ByCmd(){
       
       String[] szIPResult = new String[5];
        
       int nCount=0;
       final int MAXSIZE = 100;
       int[] nActions = new int[MAXSIZE];
       GetCurrentProtocol();
       for (int i=0;i<m_DeviceActions.length;i++) {
            if (StringUtil.compareToIgnoreCase(m_DeviceActions[i].m_szInterface, CurrentProtocol) == 0) {
                 if (StringUtil.compareToIgnoreCase(m_DeviceActions[i].m_szAction, "reject") == 0 &&
                     StringUtil.compareToIgnoreCase(m_DeviceActions[i].m_Start, "sun 0:00") == 0 &&
                     StringUtil.compareToIgnoreCase(m_DeviceActions[i].m_End, "sat 23:59") == 0) {
                      // At most MAXSIZE (100) matching action ids are kept; any further matches
                      // are dropped.
                      if (nCount < MAXSIZE) {
                          nActions[nCount] = m_DeviceActions[i].m_nId;
                          nCount ++;                         
                      }
                 }
            }
       }       
       boolean bCHAT_STATE = true;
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
                 // Stops the rule scan at the first match, since one blocking rule is enough.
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
                   131074, this.hashCode());
               m_ParentMailBx.notify();
           }
       }
       catch (java.lang.InterruptedException e) {
            System.out.println("getFirewallCHAT_STATE() Sync error occured:");
       }
     return true;
    }

    
    /**
     * Chat is switched by recreating the priority-24000 rules: all of them are deleted, and for a
     * disable one rule is added that points at the interface's whole-week reject action.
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
                 	     // When several actions match, the last one in the array wins.
                 	     nActionID = m_DeviceActions[i].m_nId;
                	}
    	        }
    	 }
    	 
  	     // An id of 0 means no matching reject action was found, so one is added for the current
  	     // interface and the actions are fetched again to learn its id.
  	     if ( nActionID == 0 ){		
          // no reject action for the interface yet: add one and look up its id
            m_szRepList.RemoveAll();
            m_szCmdList.RemoveAll();
            m_szCmdList.AddTail("home");
            m_szRepList.AddTail("[" + m_szLogin + " @ home]$");
            m_szCmdList.AddTail("qosc");
            m_szRepList.AddTail("[" + m_szLogin + " @ qosc]$");
            // The new action is expected to show up in the list with the sun 0:00 to sat 23:59
            // window, which is what the search below looks for.
            m_szCmdList.AddTail("addfw reject -o -ifa " + CurrentProtocol);
            m_szRepList.AddTail("[" + m_szLogin + " @ qosc]$");
           SendCmd_with_Check_Success(hashCode(), m_szCmdList, m_szRepList, 67108864,
                131072, false);   
              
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
      		    // Deleting every priority-24000 rule also clears duplicates, so an enable is just
      		    // this delete with nothing added afterwards.
      		    if  (m_DeviceRules[i].m_nPriority == 24000 ){
               	m_szCmdList.AddTail("deleterule " + m_DeviceRules[i].m_nId);
               	m_szRepList.AddTail("[" + m_szLogin + " @ qosc]$");
  		        }
       		}
       		
       		SendCmd_with_Check_Success(hashCode(), m_szCmdList, m_szRepList, 4096,4096, false); 
            
            if (!bAllow) {
                try{
                    Thread.sleep(500);
                } catch (InterruptedException e){
                    System.out.println("Error occured: " + e.getMessage());
                }
                // The extra nActionID argument goes into the configured disable command; if the
                // action could not be found it is still 0.
                SendCmd_with_Check_Success(hashCode(), m_szCfgFile, "FIREWALL_DISABLE_CHAT", 67108864, 131072, false, nActionID);
            }
        
        try{
            Thread.sleep(500);
        } catch (InterruptedException e){
            System.out.println("Error occured: " + e.getMessage());
        } 
        
        // send status
        try {
            synchronized (m_ParentMailBx) {
                // Like the save, this loop has no m_bQuit check and blocks until the parent can
                // receive; "CHAT SET DONE" is sent whatever the command results were.
                while (m_ParentMailBx.canSend(m_nParent) == false) {
                    m_ParentMailBx.wait(500);
                }
                m_ParentMailBx.sendMessage(m_nParent, "CHAT SET DONE", CMailBox.FIREWALL + CMailBox.SUCCESS,
                    65537, this.hashCode());
                m_ParentMailBx.notify();
            }
        } catch (java.lang.InterruptedException e) {
            System.out.println("getFirewallCHAT_STATE() Sync error occured:");
        }
    }
}
