package dorvonex.Library;

import java.io.FileNotFoundException;
import java.io.IOException;

public class CFirewallSession extends Thread
{
	private String m_szCfgFile=null;
	private CMailBox m_ParentMailBx=null;
	private int m_nParent=0;
	private boolean m_bQuit=false; //Use to indicate the end of service thread
	private boolean m_bInitialized=false;
	
	private String [] resp=null; //Use to receive response buffer

	public void quit()
	{
		m_bQuit=true;
	}
	/////
	// DEFINITION CMD QUEUE
	private CStringList m_szRepList= new CStringList(); // Initialize for receiver buffer
	private CStringList m_szCmdList= new CStringList(); // Initialize for received cmd buffer
	/////

	private String m_szHost; /* define variable to store IP host to access */
	private String m_szLogin; /* define variable to store Username to login to Host */
	private String m_szPwd; /* define variable to store Password to login to Host */

	private StringParser m_Parser=new StringParser();

	//		Firewalltab:
	private String m_szFWCurrentSetting=null;
	private String m_szFWDeviceSetting=null;
	private CDateTime m_DayFrom=null;
	private CDateTime m_DayTo=null;
	
	// URL Page
	String m_szURLCurrentSetting=null;
	String m_szURLDeviceSetting=null;
	CURLFields []m_URLs=null;
	CURLFields []m_DeviceURLs=null;

	// App port forwarding
	String  m_szWANInterface=null;
	String  m_szWANIPAddress=null;
	String  m_szSamePort=null;

	/**
	 * Runs the NAT and mapping queries, then posts m_szURLDeviceSetting to the parent with a 2048
	 * code; the return is true whenever those queries succeed, even if the wait is interrupted.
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
					m_ParentMailBx.sendMessage(m_nParent, m_szURLDeviceSetting, CMailBox.FIREWALL+CMailBox.SUCCESS, 2048, hashCode());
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
	 * Parses one saved URLLIST entry into seven fields: rule id, module, priority, action, URL,
	 * start and end; any other field count, or an empty buffer, gives null.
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
						// Integer.parseInt throws NumberFormatException on a non-numeric id or
						// priority, and the caller does not catch it.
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
	 * Loads the URL filter state and rule list from the config file into m_URLs; a missing state
	 * value is stored as UnknowState.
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
					// The array is sized by key count, but only keys with a non-empty value fill a
					// slot, so trailing slots stay null; with 5 keys and 2 empty values, slots 3
					// and 4 are null.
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

		if (	SendCmd_with_Check_Success(hashCode(),m_szCmdList,m_szRepList,0x00100000,8,false))
		{
			// resp[1] holds the device output for the second command; the filter counts as enabled
			// only when that output names port 8080, and any other text, including an error, is
			// read as Disable.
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

		// ret takes only the result of the rule listing, so a failed status query above still lets
		// this method return true.
		if (ret=SendCmd_with_Check_Success(hashCode(),m_szCmdList,m_szRepList,0x00100000,8,false))
		{
			m_Parser.setString(resp[1]);
			String []aParse=m_Parser.parseStr("%T.'["+this.m_szLogin+" @'");
			if ((aParse!=null)&&(aParse[0].length()>0))
			{
				System.out.println("*****************\r\n"+ aParse[0]+"*****************\r\n");
				aBuffer=aParse[0];
				int l,k;
				k=0;
				// The rule listing is split into records on blank lines; l records give an array
				// of l slots, and a record that does not parse into 7 fields leaves its slot null.
				l=m_Parser.preProcess(aBuffer,null,"\r\n\r\n",false);
				m_DeviceURLs=new CURLFields[l];
				// Each record is read as RULE, MODULE, PRIORITY, ACTION, DOMAIN, TIME1 and TIME2;
				// the order here fixes the index used for each field below.
				String a="%d!'RULE'':'%s!'MODULE'':'%d!'PRIORITY'':'%s!'ACTION'':'%s!'DOMAIN'':'%D!'TIME1'':'%D!'TIME2'':'";
				while (k < l)
				{
					aParse=m_Parser.parseStr(a,k);
					System.out.println("After calling parser"+aParse+" l: "+aParse.length);
					if (aParse!=null&&aParse.length==7)
					{
						System.out.println("in "+ k);
						CURLFields aURL=new CURLFields();
						// Integer.parseInt throws NumberFormatException if the RULE or PRIORITY
						// text is not a plain integer, and nothing here catches it.
						aURL.m_nRuleId=Integer.parseInt(aParse[0]);
						System.out.println(""+aURL.m_nRuleId);
						aURL.m_szModule=aParse[1];
						System.out.println(aURL.m_szModule);
						aURL.m_nPriority=Integer.parseInt(aParse[2]);
						System.out.println(""+aURL.m_nPriority);
						aURL.m_szAction=aParse[3];
						System.out.println(aURL.m_szAction);
						aURL.m_szURL=aParse[4];
						System.out.println(aURL.m_szURL);
						aURL.m_Start=aParse[5];
						System.out.println(aURL.m_Start);
						aURL.m_End=aParse[6];
						System.out.println(aURL.m_End);
						m_DeviceURLs[k]=aURL;
						aCheck=true;
					}
					k++;
				}
			}
		}

		// aCheck is set only when at least one record parsed, so an empty or fully unreadable
		// listing falls to the else branch and m_URLs becomes an empty array instead of null.
		if (m_DeviceURLs!=null&&m_DeviceURLs.length>0&&aCheck)
		{
			// Each entry is copied field by field with m_nURLChanged reset, so edits to m_URLs do
			// not change m_DeviceURLs; a null slot in m_DeviceURLs throws NullPointerException
			// here.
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

		// Waits on the parent mailbox in 500 ms steps until the parent slot is free; a quit
		// request ends the wait without sending.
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

				m_ParentMailBx.sendMessage(m_nParent, m_szURLDeviceSetting, CMailBox.FIREWALL+CMailBox.SUCCESS, 8, hashCode());
				m_ParentMailBx.notify();
			}
		}
		catch(InterruptedException e) { System.out.println("Interruption error occured:"); }

		return ret;
	}
	/**
	 * Posts the result a second time after fetchURLDeviceSetting has already posted it, and
	 * returns true once that query succeeds, even if the wait was interrupted.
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
					m_ParentMailBx.sendMessage(m_nParent, m_szURLDeviceSetting, CMailBox.FIREWALL+CMailBox.SUCCESS, 8, hashCode());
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

	public String getCurrentSettingString()
	{
		return m_szFWCurrentSetting;
	}

	/**
	 * Returns 1 for DenyAll, 2 for AllowAll, 65536 and 131072 for the two firmware states, and 4
	 * for UnknowState or any other text; a null setting throws NullPointerException.
	 */
	public int getCurrentSettingInt()
	{
		if (m_szFWCurrentSetting.compareTo("DenyAll")==0)
			return 1;
		if (m_szFWCurrentSetting.compareTo("AllowAll")==0)
			return 2;
		if (m_szFWCurrentSetting.compareTo("UnknowState")==0)
			return 4;
		if (m_szFWCurrentSetting.compareTo("FirmewareOK")==0)
			return 65536;
		if (m_szFWCurrentSetting.compareTo("FirmewareFalse")==0)
			return 131072;
		return 4;
	}

	/**
	 * Returns 4 when the firmware check fails, 2 or 1 when the allow or deny rule and action both
	 * match, and 131072 otherwise; with no current setting, the firewall is set to DenyAll first.
	 */
	public int checkDeviceRules()
	{
		if (checkFirmewareSetting())
		{
			if (m_szFWCurrentSetting==null)
			{
				enableFirewall();
			}
			else
			{
				if (checkAllowRule()&&checkAllowAction())
					return 2;
				if (checkDenyRule()&&checkDenyAction())
					return 1;
			}
			return 131072;
		}
		return 4;
	}

	/**
	 * Sets the local state before writing it to the device, and returns true whatever the write
	 * does.
	 */
	public boolean enableFirewall()
	{
		m_szFWCurrentSetting="DenyAll";
		writeFWSettingIntoDevice();
		return true;
	}

	public boolean disableFirewall()
	{
		m_szFWCurrentSetting="AllowAll";
		writeFWSettingIntoDevice();
		return true;
	}

	public void enableFirewallByCmd()
	{
		insertCmd(536870912);
	}

	public void disableFirewallByCmd()
	{
		insertCmd(1073741824);
	}

	public void saveConfigurationByCmd()
	{
		insertCmd(1073741825);
	}

	/**
	 * The time range must be stored before the command is queued, because the service thread reads
	 * these fields when it runs the command.
	 */
	public boolean enableInternetAccess(CDateTime m_DayFrom, CDateTime m_DayTo)
	{
		this.m_DayFrom=m_DayFrom;
		this.m_DayTo=m_DayTo;
		insertCmd(67108870);
		return true;
	}

	public boolean disableInternetAccess()
	{
		insertCmd(67108871);
		return true;
	}

	public void startFetchFWCurrentSetting()
	{
		insertCmd(16);
	}

	public void startFetchFWDeviceSetting()
	{
		insertCmd(256);
	}

	public void startFetchFWFirmewareSetting()
	{
		insertCmd(4);
	}

	public void startCheckFirewallrules()
	{
		insertCmd(65536);
	}

	public void startFetchURLCurrentSetting()
	{
		insertCmd(1048576);
	}
	
	// Returns a copy of the URL list for the view, marking every entry as unchanged
	public CURLFields[] getURLList()
	{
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
		// A list never loaded gives an empty array rather than null, so callers can loop over it
		// without a check.
		return new CURLFields[0];
	}
	public void updateEnableURL(boolean bSelected)
	{
		if(bSelected)
		insertCmd(2097152);
		else
			insertCmd(4194304);
	}
	public void updateURLList(CURLFields [] ADeviceURLs)
	{
		insertCmd(8388608,ADeviceURLs);
	}
	public void write_URL_Change()
	{
		insertCmd(8388609);
	}

	// Reads the NAT status and the address/port mappings of the device
	private boolean fetchAppDeviceSetting()
	{
		boolean ret=false;

		m_szRepList.RemoveAll();
		m_szCmdList.RemoveAll();

		m_szCmdList.AddTail("home");
		m_szRepList.AddTail("["+this.m_szLogin+" @ home]$");
		// Each step waits for its own prompt, so qosc must run before nat and maplist, whose
		// replies are expected at the qosc prompt.
		m_szCmdList.AddTail("qosc");
		m_szRepList.AddTail("["+this.m_szLogin+" @ qosc]$");
		m_szCmdList.AddTail("nat -o -status");
		m_szRepList.AddTail("["+this.m_szLogin+" @ qosc]$");

		if (SendCmd_with_Check_Success(hashCode(),m_szCmdList,m_szRepList,0x01000000,2048,false))
		{
			int l=m_Parser.preProcess(resp[1],null,"\r\n\r\n",false);
			for (int k=0;k<l;k++)
			{
				String []aParse=m_Parser.parseStr("%s!'Nat'':'%s!'Alias'':'%s!'same'':'%s!'unregistered'':'",k);
				if (aParse!=null&&aParse.length==4)
				{
					m_szWANInterface=aParse[0];
					m_szWANIPAddress=aParse[1];
					m_szSamePort=aParse[2];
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

		if (ret=SendCmd_with_Check_Success(hashCode(),m_szCmdList,m_szRepList,0x00100000,8,false))
		{
			m_Parser.setString(resp[1]);
			// The maplist output is split on the dashed header lines into an address part and a
			// port part.
			String []aParse=m_Parser.parseStr("%S!'Alias address''------------------------------------------'.'-----'%S!'Protocol''------------------------------------------------------------------------'.'-----'");
			// These prints run before the null check below, so a null parse result throws
			// NullPointerException here.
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
					String []aLine=m_Parser.parseStr("%s-%s-%s-",k);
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
					String []aLine=m_Parser.parseStr("%s-%s-%s-%s-%s-%s-%s-",k);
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
		insertCmd(16777216);
	}

	public void setHost(String m_szHost)
	{
		this.m_szHost=m_szHost;
	}

	public void setPwd(String m_szLogin, String m_szPwd)
	{
		System.out.println("CFirewallSession::setPwd: \""+m_szLogin+"\"");
		this.m_szLogin=m_szLogin;
		this.m_szPwd=m_szPwd;
	}

	public void initialize(String m_szHost, String m_szLogin, String m_szPwd)
	{
		this.m_szHost=m_szHost;
		this.m_szLogin=m_szLogin;
		this.m_szPwd=m_szPwd;
		m_bInitialized=true;
	}

	public void startFetchFirmewareSettingbyCmd()
	{
		insertCmd(268435456);
	}

	/**
	 * Returns null until both the current and the device setting are known.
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

	public void enableCHATByCmd()
	{
		insertCmd(67108864);
	}

	public void disableCHATByCmd()
	{
		insertCmd(67108865);
	}

	public void enableP2PByCmd()
	{
		insertCmd(67108867);
	}

	public void disableP2PByCmd()
	{
		insertCmd(67108868);
	}

}
