package dorvonex.Library;

public class CFirewallSession extends Thread{
    private CStringList m_szRepList = new CStringList();
    private CStringList m_szCmdList = new CStringList(); 
    private String m_szLogin;
    private CFWAction m_DenyAction = null;
    private CFWAction m_AllowAction = null;
    private CFWRule m_DenyRule = null;
    private CFWRule m_AllowRule = null;
    private CFWAction[] m_DeviceActions = null;
    private CFWRule[] m_DeviceRules = null;
    private String m_szIACurrentSetting = null;
    private String m_szIAMode = null;
    private CFWAction[] m_IAActions = null;
    
    /**
     * Returns true when the IA actions are present on the device, or when "Enable" is set and they
     * were cleared; false when either array is null and "Enable" is not set.
     */
    private boolean checkIAActions()
    {
        boolean bReturn = false;
        // Fixed size of 7: more than 7 IA actions outside mode "1" throws
        // ArrayIndexOutOfBoundsException.
        boolean[] bm = new boolean[7];
        int cnt=0;

        // Throws NullPointerException if m_szIACurrentSetting is null; an "Enable" setting with IA
        // actions present takes the clear branch and reports true without comparing against the
        // device.
        if(m_szIACurrentSetting.compareTo("Enable")==0 && m_IAActions!=null && m_IAActions.length>0)
        {
            clearIAActions();
            bReturn = true;
        }       
        else if(m_IAActions!=null && m_DeviceActions!=null)
        {
            // in mode "1" only the first action has to be present on the device
            if(m_szIAMode.compareTo("1") == 0)
            {
                // Mode "1" checks only the first IA action, e.g. 3 IA actions give cnt=1 and only
                // index 0 is compared.
                cnt=1;
            }
            else
            {
                cnt = m_IAActions.length;
            }

            for(int i=0; i<cnt; i++)
            {
                bm[i] = false;

                // Inner scan starts at j=i, not 0, so IA action i only matches a device action at
                // the same index or later; the IA actions are expected in the same relative order
                // as on the device.
                for(int j=i; j<m_DeviceActions.length; j++)
                {
                    bReturn = true;
                    // Fields are compared case-insensitively; every one of the six must agree for
                    // a match.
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
                // broke on a full match; if i is past the end of m_DeviceActions the loop never
                // runs and bm[i] keeps the value left by the previous index.
                bm[i] = bReturn;

            } 

            // Result is the AND of every per-action flag; with cnt=0 it is true, so an empty
            // m_IAActions counts as present.
            bReturn = true;

            for(int i=0; i<cnt; i++)
            {
                bReturn = bReturn & bm[i];
            } 
        }

        return bReturn;
    }
    
    /**
     * Deletes the rule only when the IA rules are found on the device and the current setting is
     * "Disable"; otherwise returns false with no command sent.
     */
    private boolean checkAndDeleteIAEnableRule()
    {
        boolean bReturn = false;

        if(checkIARules())
        {
            if(m_szIACurrentSetting.compareTo("Disable") == 0)
            {
                // Both lists are emptied before reuse because they are shared fields; each command
                // at index k is paired with the prompt expected at index k.
                m_szRepList.RemoveAll();
                m_szCmdList.RemoveAll();

                // Commands are sent in order: return to home, enter the qosc context, then delete;
                // each waits for its own prompt, so the order matters.
                m_szCmdList.AddTail("home");
                m_szRepList.AddTail("[" + m_szLogin + " @ home]$");

                m_szCmdList.AddTail("qosc");
                m_szRepList.AddTail("[" + m_szLogin + " @ qosc]$");

                //delete deny rule
                m_szCmdList.AddTail("deleterule " + m_DenyRule.m_nId);
                m_szRepList.AddTail("[" + m_szLogin + " @ qosc]$");
                
                // The deleted id comes from m_DenyRule, so m_DenyRule must be non-null here or
                // this throws NullPointerException.
                bReturn = SendCmd_with_Check_Success(this.hashCode(), m_szCmdList, m_szRepList, 4096, 4096, false);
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
     * Both rules and actions must check out; actions are not checked if rules fail.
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
     * Actions are fetched before rules, and rules are skipped when the action fetch fails.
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
     * Returns true on the first device rule whose priority and eight address, mask, protocol, port
     * and flag fields all match m_DenyRule; the id is printed but not compared. False if either
     * side is null or no rule matches.
     */
    private boolean checkDenyRule()
    {
        boolean bReturn = false;
        if(m_DeviceRules!=null && m_DenyRule!=null)
        {
            for (int i=0; i<m_DeviceRules.length; i++)
            {
                // Reset for every candidate so one mismatching field does not carry over; after
                // the loop bReturn reflects only the last rule compared.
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

                if(bReturn)
                {
                    break;
                }
            }
        }
        return bReturn;
    }
    
    /**
     * Sends the deletion for m_DenyRule only when it is found on the device; returns false without
     * sending if it is absent or the send fails.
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
            
            // Rule deletions use 4096 for both size arguments, while action deletions use 8192.
            bReturn = SendCmd_with_Check_Success(this.hashCode(), m_szCmdList, m_szRepList, 4096, 4096, false);
        }
        return bReturn;
    }
    
    /**
     * Matches on interface, start, direction, end, action and message; the id is not compared. The
     * first full match ends the scan.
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
     * Same command sequence as the rule deletion, but uses delfw with the action id instead of
     * deleterule.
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
            
            bReturn = SendCmd_with_Check_Success(this.hashCode(), m_szCmdList, m_szRepList, 8192, 8192, false);
        }
        return bReturn;
    }
    
    /**
     * Same fields as checkDenyRule, compared against m_AllowRule, without the diagnostic output.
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
            
            bReturn = SendCmd_with_Check_Success(this.hashCode(), m_szCmdList, m_szRepList, 4096, 4096, false);
        }
        return bReturn;
    }
    
    /**
     * Unlike the deny check, the message field is not compared, so an allow action matches
     * whatever its message.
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
     * Deletes m_AllowAction by id only when checkAllowAction finds it; the shared lists are
     * rebuilt from empty first.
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
            
            bReturn = SendCmd_with_Check_Success(this.hashCode(), m_szCmdList, m_szRepList, 8192, 8192, false);
        }
        return bReturn;
    }    
}
