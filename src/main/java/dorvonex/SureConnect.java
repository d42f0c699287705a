/*
 * Runs a router setup client as one thread that owns every window and every exchange with the
 * router. main guards against a second instance with a marker file, creates an RMI registry and
 * reads the command-line flags. The constructor then loads the stored router credentials and skin
 * settings, shows the first window, and creates the router session and the firewall session; all
 * of them share one CMailBox. run waits on that mailbox and passes each message to update, which
 * matches the sender by hash code and by type bits, then drives the router session, the firewall
 * handlers, the FTP upload or a window switch. The status page is filled by updateStatus, a step
 * machine that sends one router query per step and parses each answer into the shared StatusCache.
 */
package dorvonex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.rmi.registry.LocateRegistry;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JFrame;

import dorvonex.Library.CFileIni;
import dorvonex.Library.CFirewallSession;
import dorvonex.Library.CFirmwareVersion;
import dorvonex.Library.CFtpSession;
import dorvonex.Library.CMailBox;
import dorvonex.Library.CSkinInfo;
import dorvonex.Library.CStringList;
import dorvonex.Library.CURLFields;
import dorvonex.Library.CypherLocal;
import dorvonex.Library.HyperLink;
import dorvonex.Library.MyToolkit;
import dorvonex.Library.ParseFormatException;
import dorvonex.Library.RtrConfigurateur;
import dorvonex.Library.StatusCache;
import dorvonex.Library.StringParser;
import dorvonex.Library.StringUtil;
import dorvonex.Library.SureConnectFrame;

public class SureConnect extends Thread
{
    /**
     * The running instance. The constructor assigns it before handing it to
     * CheckInstance.InstallServerInstance.
     */
    public static SureConnect fe = null;
    /**
     * Set by main before construction. When true, the constructor polls for a live earlier
     * instance before going on.
     */
    private static boolean m_bPotentialPreviousInstanceExists = false;
    /**
     * Marker file created by main to show that an instance is running. How it is released depends
     * on the OS branch taken in main and in mainExit.
     */
    private static File m_FSync = null;
    /**
     * Opened only on the Windows XP path in main, when the marker did not exist yet. mainExit
     * closes it before deleting the marker.
     */
    private static FileOutputStream m_FOSync = null;

    /**
     * The window most recently put in front. Each page switch hides it and replaces it. update
     * uses its hash code to recognise requests coming from the user, and new windows take their
     * screen location and firmware version from it.
     */
    public static SureConnectFrame m_SureGui = null;
    /**
     * Session that sends queued commands to the router. Each beginSession ends in a reply whose
     * type is the expected answer plus SUCCESS or FAILED. It is rebuilt when the address window
     * supplies a new IP.
     */
    private RtrConfigurateur rtrGuiness = null;
    /**
     * Set when the router confirms a plain RESET request.
     */
    private boolean bWaitLoginSuccess = false;

    private String strFWFile = "firewall.ini";
    /**
     * Filled from the payload of a MSG+LOGIN+SUCCESS reply from the router session.
     */
    private String hostIpAddress = null;
    private String hostMacAddress = null;
    private CFirewallSession firewall = null;
    /**
     * Firewall mode as bit flags. It is set either from getCurrentSettingInt or from the textual
     * setting mapped onto the same constants, and it is tested with the I_FW_DENY_ALL and
     * I_FW_ALLOW_ALL masks.
     */
    private int nFirewallSetting = CFirewallSession.I_FW_UNKNOWN_STATE;
    /**
     * Last URL-filter state received. A later set-URL confirmation reuses it to redraw the
     * checkbox together with a fresh URL list.
     */
    private boolean m_bURLFilter = false;

    /**
     * Created on the first successful firewall event and then shared by both firewall handlers.
     * Its *_checked flags record which parts of the firewall page the router has confirmed;
     * ProcessFirewallCmd clears them and ProcessFirewallMsg sets them again.
     */
    private CFWSetUpFields m_SetupFields = null;
    /**
     * True on the first launch or when the first argument is FirstTime. It appends the install
     * text to the title, selects the install variants of the connected messages, and makes every
     * PPPoE connection show its notice.
     */
    private static boolean m_bInstallTime = false;
    /**
     * Set by a /silent argument. The login window is skipped, and the ISP selection page opens and
     * applies at once.
     */
    private static boolean m_bSilentMode = false;

    /**
     * Settings file whose INIT section holds IPRoot, RTRLogin and RTRPsw. The login and the
     * password are stored ciphered by CypherLocal.
     */
    private String strFile = "config.dat";
    /**
     * Router password in clear text, decoded in the constructor. It is replaced after a login, a
     * password change or a restore.
     */
    private String rtrPsw = new String();
    private String rtrLog = new String();
    /**
     * Set when a login request carries a previous login/password pair that differs from the new
     * one. It is passed to the next ISPSelection and then reset to false.
     */
    private boolean rtrLogPswChanged = false;
    private String rtrIp = new String();
    /**
     * IP typed into the address window. The firewall and a new router session use it at once, but
     * it is copied into rtrIp only after a successful login.
     */
    private String rtrIpTmp = null;
    /**
     * True when the login request carried the SAVE bit. After login it decides whether the
     * password and the IP are written to config.dat.
     */
    private boolean bSave = false;
    /**
     * The one mailbox shared by this thread, every window and every session. A message is a string
     * array holding the sender's hash code, a payload and the type bits. run also uses the mailbox
     * as its monitor.
     */
    private CMailBox mailTelnet = new CMailBox();
    /**
     * Number of failed logins handled. It is reset when the address window supplies a new IP.
     */
    private int m_nLoginCount = 0;
    /**
     * Skin values read once in the constructor and copied into every window created later, so all
     * pages share the title, language, colors and images.
     */
    private Locale     localLang = null;
    private ResourceBundle Messages = null;
    private String ApplicationTitle = null;
    private String ImageFolderPath = null;
    private String BannerFile = null;
    private String SupportLogoFile = null;
    private String StatusProductPicture = null;
    private String ProductNameinStatus = null;
    private String IconFile = null;
    private Color  backgroundColor = null;
    private String CountryBitmap = null;
    /**
     * Current S_STEP_* value of the status machine. Each router answer that reaches updateStatus
     * is read according to this step.
     */
    private int m_StatusStep = 0;
    /**
     * strVersion holds the answer being handled in the current run. strVersion2 keeps the first
     * version answer of the process, so later status runs can skip the version query.
     */
    String strVersion = null;
    String strVersion2 = null;
    /**
     * Flags parsed from the login answer. They choose between a forced upgrade, ISP selection and
     * the status page.
     */
    boolean bConfigFlag = false;
    boolean bFirewallFlag = false;
    boolean bUpgradeFlag = false;
    /**
     * Set when a forced upgrade starts. The next successful restore-to-defaults then opens the ISP
     * selection page instead of staying on the advanced page.
     */
    private boolean m_bSwitchToConfig = false;

    /**
     * Results of the last status run. It is reread from disk when a run starts, filled by the
     * Parse* methods, written back when the run finishes, and reset whenever the router
     * configuration changes.
     */
    StatusCache Cache = new StatusCache();
    /**
     * Number of extra ADSL polls made while the line reports it is initializing. It is capped at
     * four in updateStatus.
     */
    int cbADSLRetries = 0;
    /**
     * PVC numbers filled by ParseATMStatus, with room for 16 entries. Index 0 is the fallback PVC
     * for the protocol probes.
     */
    private String[] VPI;
    private String[] VCI;
    /**
     * Number of PVC entries counted by ParseATMStatus. It is reset to zero just before each
     * ATMSTATE query because that parser only adds to it.
     */
    private int cbInterfaces = 0;
    private int m_CleanupStep = 0;
    /**
     * ADSL parameters captured when the user asks for a cleanup. They are sent as an ADSL apply
     * only after the router confirms the cleanup.
     */
    private CStringList m_ADSLList = null;
    private boolean m_bAnnexeA = true;
    private CFirmwareVersion m_FullVersion;
    /**
     * Resource keys for the connected instruction, one for normal runs and one for install time.
     * The constructor sets both from the skin's customer name.
     */
    private String sInstructionStatusConnectedMsg;
    private String sInstructionStatusConnectedInstallMsg;

    private RooterLogin guiRootAccess = null;
    private ISPSelection guiIspSelection = null;
    private Status guiStatus = null;
    private Firewall guiFirewall = null;
    private Support guiSupport = null;
    private Advance guiAdvanced = null;
    private RooterIPAddress rtrAddress = null;
    private String m_AccumulatedStatus = "";
    /**
     * Menu state handed to RooterIPAddress. It is set back to INIT when the router cannot be
     * reached at startup.
     */
    private int nMenu = CMailBox.INIT;
    /**
     * Non-null only while a firmware upload runs. run polls its progress and timeout each half
     * second, and update clears it when the session reports the end of the transfer.
     */
    private CFtpSession ftpSession = null;
    private HyperLink jUrlYAComManual = new HyperLink();
    /**
     * When non-empty, help menu entry 4 opens this link in a browser instead of the Support
     * window.
     */
    private String sHelpOptionLink = null;

    /**
     * Steps of updateStatus. The full path runs VERSION, ADSLSTATE, ATMSTATE and CONNSTATE, then
     * the protocol probes PPPOE, PPPOA, IPOA bridged, routed and MER until one matches the PVC,
     * then IFSTATE, and PINGSTATE for pinged protocols. The _SHORT steps form a quick recheck used
     * when the cache still holds a good result.
     */
    private static final int S_STEP_BEGIN             = 0;
    private static final int S_STEP_VERSION           = 1;
    private static final int S_STEP_ADSLSTATE         = 2;
    private static final int S_STEP_ATMSTATE          = 3;
    private static final int S_STEP_CONNSTATE         = 6;
    private static final int S_STEP_CONNSTATE_SHORT   = 7;
    private static final int S_STEP_PPPOESTATE        = 8;
    private static final int S_STEP_PPPOASTATE        = 9;
    private static final int S_STEP_IPOABRIDGESTATE   = 10;
    private static final int S_STEP_IPOAROUTEDSTATE   = 11;
    private static final int S_STEP_IPOAMERSTATE      = 12;
    private static final int S_STEP_IFSTATE           = 13;
    private static final int S_STEP_IFSTATE_SHORT     = 14;
    private static final int S_STEP_PINGSTATE         = 15;
    private static final int S_STEP_PINGSTATE_SHORT   = 16;

    /**
     * Value compared with MyToolkit.fetchOSVersion. It selects how the instance marker file is
     * created and released.
     */
    private static final int S_OS_WINDOWSXP           = 3;
    /**
     * Compared, ignoring case, with the first field of a kind answer in parseCMD. A match sets
     * annex B and any other value sets annex A.
     */
    private static final String GUINESS_ANNEXEB = "0x40e4be17";

    /**
     * Limits compared with ftpSession.getDuration in run. A transfer is aborted once the duration
     * exceeds the first value, or exceeds the second while no data has been counted.
     */
    private final int ftpTimeout_value = 900;
    private final int ftpTimeout_value2 = 90;

    /**
     * Sets up the instance; main calls start afterwards. It waits out any earlier instance,
     * registers itself, loads credentials and skin settings, shows the first window, and creates
     * the router and firewall sessions on the shared mailbox. Every window and session gets this
     * object's hashCode, and update later compares senders against those objects' own hash codes.
     */
    public SureConnect()
    {
        int step = 0;
        CheckInstance chkInst = null;
    	// When main could not claim the marker, this polls up to six times, 5 s apart (about 30 s
    	// at most), for a live instance. If one answers, it is brought to the front and this
    	// process exits before creating anything.
    	while (m_bPotentialPreviousInstanceExists && (step<6)){
    		try{
    			Thread.sleep(5000);
    		}catch (Exception e) {
                System.out.println("sleep error: " + e.getMessage());
            }
        	if (CheckInstance.existInstance()){
        		System.out.println("Previous Instance exists, bring on top");
        		CheckInstance.bringOldInstanceOnTop();
        		System.exit(0);
        	}
            step++;
    	}

        chkInst = new CheckInstance();
        if (chkInst != null)
        {
            // fe is assigned first, so the static reference already points at this object when
            // InstallServerInstance receives it.
            fe = this;
            chkInst.InstallServerInstance(fe);

            // Outside Windows XP, the marker file is also scheduled for deletion when the JVM
            // ends, the same way main does it after creating the file.
            if (MyToolkit.fetchOSVersion() != S_OS_WINDOWSXP)
            {
                try
                {
                    // File.deleteOnExit is called through reflection
                    Class m_FSyncClass = Class.forName("java.io.File");
                    Class[] partypes = new Class[0];
                    Method mvMethod = m_FSyncClass.getMethod("deleteOnExit", partypes);
                    Object[] arglist = new Object[0];
                    mvMethod.invoke(m_FSync, arglist);
                }catch (Exception e){}
            }
        }
        try
        {
            // Logging is redirected only when debug.log already exists. Opening it with
            // FileOutputStream truncates the file, so each run starts with an empty log.
            File fDebug = new File("debug.log");
            if (fDebug.exists() ){
                FileOutputStream fos = new FileOutputStream(fDebug);
                System.setOut(new PrintStream(fos));
                System.out.println("DEBUG LOG: ");
            }

        }catch (Exception e) {
            System.out.println("debug.log error: " + e.getMessage());
        }

        try
        {
            // Empty stored values skip unCypher and stay empty. Any exception, such as an
            // unreadable config.dat, falls back to a fixed default router IP and empty
            // credentials, so the login window still opens.
            CypherLocal cypher = new CypherLocal();
            CFileIni settings = new CFileIni(strFile);

            rtrIp = settings.readString("INIT", "IPRoot");
            rtrLog = settings.readString("INIT", "RTRLogin");
            rtrPsw = settings.readString("INIT", "RTRPsw");
            if (rtrLog.length() > 0)
            {
                rtrLog = cypher.unCypher(rtrLog);
            }
            if (rtrPsw.length() > 0)
            {
                rtrPsw = cypher.unCypher(rtrPsw);
            }
        }
        catch (Exception e){
            System.out.println("Read router info error: " + e.getMessage());
            rtrIp = new String("192.168.1.1");
            rtrLog = new String("");
            rtrPsw = new String("");
        }

        // On Linux the router is set as name server
        String OS = System.getProperty("os.name");
        System.out.println("OS: " + OS);
        if ((OS != null) && (OS.startsWith("Linux")))
        {
            try
            {
                // The current resolv.conf is renamed to resolv.conf.bak, replacing an older
                // backup, and a new file is written whose nameserver line holds rtrIp. Nothing
                // changes when resolv.conf is absent, and errors are only logged.
                File fDebug = new File("/etc/resolv.conf");
	        File bakDebug = new File("/etc/resolv.conf.bak");
                if ( fDebug.exists() )
                {
	    			String strResolv = "nameserver " + rtrIp + "\n";
	    			if (bakDebug.exists()) bakDebug.delete();
	    			fDebug.renameTo(bakDebug);
	    			FileOutputStream fos = new FileOutputStream(fDebug);
	    			fos.write("research\n".getBytes());
	    			fos.write(strResolv.getBytes());
	    			fos.close();
                }
            }
            catch (Exception e){
                System.out.println("debug.log error: " + e.getMessage());
            }
        }

        // bFirewallFlag is still false at this point because it is only parsed from the login
        // answer. After login a second CSkinInfo is built with the router's annex to look up the
        // firmware file.
        CSkinInfo SkinInfo = new CSkinInfo(bFirewallFlag);
        localLang = SkinInfo.getLanguage();
        backgroundColor = SkinInfo.getBackgroundColor();
        CountryBitmap = SkinInfo.GetCountryImageName();

        try
        {
            // The title comes from the Messages bundle for the skin's language. If the bundle or
            // the key is missing, the skin's application name is used, with the install text
            // appended at install time.
            Messages = ResourceBundle.getBundle("Messages", localLang);
            ApplicationTitle = Messages.getString("MainTitle");
        }
        catch (MissingResourceException err)
        {
            ApplicationTitle = SkinInfo.getApplicationName(m_bInstallTime);
            if (m_bInstallTime)
            {
                ApplicationTitle = ApplicationTitle + " " + Messages.getString("InstallMsg");
            }
        }
        ImageFolderPath = SkinInfo.getImagesFolderPath();
        // A non-empty folder gets a trailing separator so file names can be appended directly. An
        // empty folder stays empty, so image names resolve against the working directory.
        ImageFolderPath = ( (ImageFolderPath.length() > 0) ? ImageFolderPath + File.separator : ImageFolderPath);

        BannerFile = SkinInfo.getBannerBitmap();
        SupportLogoFile = SkinInfo.getSupportLogoFile();
        StatusProductPicture = SkinInfo.getStatusProductPicture();
        // One skin product name selects an alternate product label key; every other name uses
        // ProductNameMsg.
        if (SkinInfo.getProductName().compareTo("BASS")==0){
        	ProductNameinStatus = Messages.getString("ProductNameMsg_BASS");
        }else{
        	ProductNameinStatus = Messages.getString("ProductNameMsg");
        }
        String sCustomerName = SkinInfo.getCustomerName();
        // Within each branch both instruction keys receive the same value, so normal and install
        // runs show the same connected text. Only the non-matching branch clears the help link,
        // which makes menu entry 4 open the Support window.
        if(sCustomerName.compareTo("YACOM") == 0)
        {
            sInstructionStatusConnectedMsg = "InstructionStatusConnectedInstallMsg_YACOM";
            sInstructionStatusConnectedInstallMsg = "InstructionStatusConnectedInstallMsg_YACOM";
            // Support Link only for YACOM
            sHelpOptionLink = SkinInfo.GetHelpOptionLink();
        }
        else
        {
            sInstructionStatusConnectedMsg = "InstructionStatusConnectedInstallMsg";
            sInstructionStatusConnectedInstallMsg = "InstructionStatusConnectedInstallMsg";
            sHelpOptionLink = "";
        }

        IconFile = SkinInfo.getIconBitmap();

        // This thread joins the mailbox as a client. run later waits on canGet(this) and reads
        // with getMessage(this).
        mailTelnet.addClient(this);
        // In normal mode the login window comes first, prefilled with the stored credentials. Its
        // LOGIN request reaches update through the m_SureGui branch.
        if (!m_bSilentMode)
        {
            guiRootAccess = new RooterLogin(mailTelnet, hashCode(), localLang);
            System.out.println("*** Created guiRootAccess #0");
            guiRootAccess.Set_Title(ApplicationTitle);
            guiRootAccess.Set_ImagesFolderPath(ImageFolderPath);
            guiRootAccess.Set_ImagesBannerFile(BannerFile);
            guiRootAccess.Set_ImagesIconFile(IconFile);
            Toolkit toolkit =  Toolkit.getDefaultToolkit ();
            Dimension scrnsize = toolkit.getScreenSize();
            // On a screen 600 pixels high the window is pinned at (25, 0). Otherwise it is
            // centred; for example, a 400x300 window on a 1024x768 screen is placed at (312, 234).
            if (scrnsize.height == 600)
            	guiRootAccess.setLocation(25, 0);
            else
                guiRootAccess.setLocation(  ((scrnsize.width / 2) - (guiRootAccess.getWidth()  / 2))
                                          ,((scrnsize.height / 2) - (guiRootAccess.getHeight() / 2)));
            guiRootAccess.show();
            guiRootAccess.Set_BackgroundColor(backgroundColor);
            guiRootAccess.Set_Password(rtrPsw);
            guiRootAccess.Set_UserName(rtrLog);
            m_SureGui = guiRootAccess;
        }

        // The router session starts with the stored IP, before any login, and receives this
        // object's hash code just as the windows and the firewall session do.
        rtrGuiness = new RtrConfigurateur(rtrIp, mailTelnet);
        rtrGuiness.setParent(hashCode());

        // The firewall session gets the stored IP and credentials and is started at launch. It is
        // told about later IP and credential changes through setHost and setPwd.
        firewall = new CFirewallSession(mailTelnet, hashCode(), strFWFile, localLang);
        firewall.initialize(rtrIp, rtrLog, rtrPsw);
        firewall.start();

        // Silent mode skips login and opens ISP selection with the changed-credentials flag still
        // false.
        if (m_bSilentMode)
        {
            guiIspSelection = new ISPSelection(mailTelnet, hashCode(), localLang, CountryBitmap, rtrLogPswChanged);
            rtrLogPswChanged = false;
            guiIspSelection.Set_Title(ApplicationTitle);
            guiIspSelection.Set_BackgroundColor(backgroundColor);
            guiIspSelection.Set_ImagesFolderPath(ImageFolderPath);
            guiIspSelection.Set_ImagesBannerFile(BannerFile);
            guiIspSelection.Set_ImagesIconFile(IconFile);
            Toolkit toolkit =  Toolkit.getDefaultToolkit ();
            Dimension scrnsize = toolkit.getScreenSize();
            m_SureGui = guiIspSelection;
            if (scrnsize.height == 600)
            	guiIspSelection.setLocation(25, 0);
            else
                guiIspSelection.setLocation(  ((scrnsize.width / 2) - (guiIspSelection.getWidth()  / 2))
                                          ,((scrnsize.height / 2) - (guiIspSelection.getHeight() / 2)));
            guiIspSelection.setVisible(true);
            // the apply sets the page's texts, so it runs on the event thread that paints it
            javax.swing.SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    guiIspSelection.ApplyButtonAction();
                }
            });
        }
    }

    /**
     * Returns true unless settings.ini holds INSTALLDATA/alreadylaunched equal to yes, ignoring
     * case. On a first launch it writes that key so later launches return false. A missing or
     * unreadable file counts as a first launch, and a failing write is ignored, so the next launch
     * is treated as first again.
     */
    public static boolean isFirstTime()
    {
        boolean bFirstTime = true;
        String fileName = new String("settings.ini");
        try
        {
            CFileIni settings = new CFileIni(fileName);
            String sAlreadyLaunched = settings.readString("INSTALLDATA", "alreadylaunched");
            if((StringUtil.compareToIgnoreCase(sAlreadyLaunched, "yes") == 0))
            {
                bFirstTime = false;
            }
        }
        catch(IOException e){}

        if(bFirstTime)
        {
            try
            {
                CFileIni settings = new CFileIni(fileName, true);
                settings.writeString("INSTALLDATA", "alreadylaunched", "yes", true);
            }
            catch(IOException e){}
        }
        return bFirstTime;
    }

    /**
     * Entry point. It decides whether this is an install run, tries to claim the instance marker,
     * creates the RMI registry, reads the silent flag, then constructs the instance and starts its
     * message loop.
     */
    public static void main(String[] args)
    {

        // The marker lives in the working directory. At install time it is deleted first, so a
        // marker left behind by an earlier run cannot hold up startup.
        m_FSync = new File("MyInstance.txt");
        System.out.println("lenght:" + args.length);
        if (isFirstTime() || ((args.length > 0) && (StringUtil.compareToIgnoreCase(args[0], "FirstTime") == 0)))
        {
            m_bInstallTime = true;
            m_FSync.delete();
        }

    	try{
            // Outside Windows XP, createNewFile is called through reflection and returns false
            // when the file already exists, which means another instance may be running. Any
            // exception also leaves bResult false and is treated the same way.
            if (MyToolkit.fetchOSVersion() != S_OS_WINDOWSXP)
            {
                boolean bResult = false;
                try
                {
                    Class m_FSyncClass = Class.forName("java.io.File");
                    Class[] partypes = new Class[0];
                    Method mvMethod = m_FSyncClass.getMethod("createNewFile", partypes);
                    Object[] arglist = new Object[0];
                    Object retobj = mvMethod.invoke(m_FSync, arglist);
                    bResult = ((Boolean) retobj).booleanValue();
                }catch (Exception e) {}

                if (bResult)
                {
                    System.out.println("Created file " + m_FSync.getName());
                    try
                    {
                        Class m_FSyncClass = Class.forName("java.io.File");
                        Class[] partypes = new Class[0];
                        Method mvMethod = m_FSyncClass.getMethod("deleteOnExit", partypes);
                        Object[] arglist = new Object[0];
                        mvMethod.invoke(m_FSync, arglist);
                    }catch (Exception e) {}

                    m_bPotentialPreviousInstanceExists = false;
                }
                else
                {
                    System.out.println("Unable to create file " + m_FSync.getName());
                    m_bPotentialPreviousInstanceExists = true;
                }
            }
            else
            {
	            // On Windows XP only the file's existence is checked. A fresh marker is created
	            // and held open through m_FOSync until mainExit closes and deletes it.
	            if (m_FSync.exists())
	            {
	                System.out.println("File " + m_FSync.getName() + " exists.");
	                m_bPotentialPreviousInstanceExists = true;
	            }
	            else
	            {
	                System.out.println("File " + m_FSync.getName() + " doesn't exist.");
	                m_bPotentialPreviousInstanceExists = false;
	                m_FOSync = new FileOutputStream(m_FSync);
	            }
            }
        }
        catch (FileNotFoundException fne)
        {
        	// Failing to open the marker is treated as another instance holding it.
        	m_bPotentialPreviousInstanceExists = true;
        }
        catch (Exception e)
        {
            System.out.println("MyInstance.ins error: " + e.getMessage());
        }

        try{
            // Creates an RMI registry on port 1099. Any exception, such as the port already being
            // in use, is ignored.
            LocateRegistry.createRegistry(1099);
        }catch (Exception e) {}

        if (args.length > 0)
        {
            for (int nIndex=0; nIndex<args.length; nIndex++)
            {
                // /silent anywhere among the arguments turns on silent mode, ignoring case. The
                // FirstTime check above looks only at the first argument.
                if (StringUtil.compareToIgnoreCase(args[nIndex], "/silent") == 0)
                {
                    m_bSilentMode = true;
                    break;
                }
            }
        }
        // Construction does all the setup and shows the first window; start then runs the message
        // loop on this thread.
        new SureConnect().start();
    }

    /**
     * Advances the status machine by one step, using the router's answer to the previous query. A
     * step stores the answer in Cache, parses it into the Status window, sets m_StatusStep and
     * queues the next query with dialRooter; the final block then opens a router session to send
     * it. A step that sets bFinished instead re-enables the window and saves the cache. It runs on
     * the message thread while the mailbox monitor is held.
     */
    private void updateStatus(String args)
    {
        boolean bFinished = false;
        NotifyPPPoE guiNotifyPPPoE = null;
        NotifyUpgrade guiNotifyUpdate = null;

        String stratVal = String.valueOf(m_StatusStep);
        System.out.println("updateStatus(" + args + ") - State = " + stratVal);
        switch(m_StatusStep)
        {
          case S_STEP_BEGIN:
            guiStatus.Set_Instruction_Content("RouterAccesInstructWaitMsg", false);

            // With no data, the version is requested first. With data, BEGIN falls through into
            // VERSION and uses that text as the version answer.
            if ( (args == null) || (args.length() == 0) )
            {
                m_StatusStep = S_STEP_VERSION;
                rtrGuiness.dialRooter("VERSION");
                break;
            }

          case S_STEP_VERSION:
            strVersion = args;
            // Only the first version answer of the process is kept in strVersion2, so later runs
            // started with it go straight to the cached or full path.
            if (strVersion2 == null)
            {
                strVersion2 = new String(strVersion);
            }
            CFirmwareVersion version = null;
	    	version = ParseVersionStatus(strVersion);
	    	if (guiStatus.m_FullVersion==null){
	    	    guiStatus.m_FullVersion = new CFirmwareVersion();
	    	}
	    	guiStatus.m_FullVersion.SetVersion(version.Version());
	    	guiStatus.Set_ProductVersionValue(guiStatus.m_FullVersion.Version());

            Cache = StatusCache.ReadCurrentCache();
            // The previous run's cache picks the path. A ping result other than No response with a
            // known interface rechecks only ping, then the interface and the connection. A
            // non-pinged protocol with a known interface rechecks only the interface. Anything
            // else clears the cache and runs the full path from ADSL.
            if ( (Cache.bPingProtocol) && (Cache.strPingState.length() > 0) && (Cache.strInterfaceName.length() > 0) &&
                 (StringUtil.compareToIgnoreCase(Cache.strPingState, "No response") != 0) )
            {
                Cache.strPingState = "";
                m_StatusStep = S_STEP_PINGSTATE_SHORT;
                rtrGuiness.dialRooter("PINGSTATE", "", "" ,Cache.strInterfaceName);
            }
            else if ( (!Cache.bPingProtocol) && (Cache.strIFState.length() > 0) && (Cache.strInterfaceName.length() > 0) )
            {
                Cache.strIFState = "";
                m_StatusStep = S_STEP_IFSTATE_SHORT;
                rtrGuiness.dialRooter("IFSTATE", "", "" ,Cache.strInterfaceName);
            }
            else
            {
                Cache.ResetCache();
                cbADSLRetries = 0;
                m_StatusStep = S_STEP_ADSLSTATE;
                rtrGuiness.dialRooter("ADSLSTATE");
            }
            break;

          case S_STEP_ADSLSTATE:
            Cache.strADSLState = args;
            // ParseADSLStatus returns 2 for an operational line, 1 while the line is initializing,
            // and 0 otherwise. Only 2 moves on to the ATM table.
            switch(ParseADSLStatus(Cache.strADSLState, guiStatus))
            {
              default:
              case 0:
                guiStatus.Set_CurrentStateValue("NOLINEMsg");
                guiStatus.Set_Instruction_Content("InstructionStatusNoLineMsg", true);
                bFinished = true;
                break;
              case -1:
                guiStatus.Set_CurrentStateValue("FAILUREMsg");
                guiStatus.Set_Instruction_Content("InstructionStatusRouterFailureMsg", true);
                bFinished = true;
                break;
              case 1:
                // While the line is initializing it is polled again up to four times, 500 ms
                // apart, with m_StatusStep unchanged so the next answer returns here. For example,
                // five answers of 1 in a row end with NOLINEMsg.
                if (cbADSLRetries < 4)
                {
                    Cache.strADSLState = new String("");
                    ++cbADSLRetries;
                    try
                    {
                        // The sleep blocks this thread while it holds the mailbox monitor, so no
                        // other message is handled during the wait. An interrupt stops the run
                        // without sending a query.
                        this.sleep(500);
                    }
                    catch (InterruptedException e)
                    {
                        System.out.println("Exception : sleep interrupted : " + e.getMessage());
                        return;
                    }
                    rtrGuiness.dialRooter("ADSLSTATE");
                    break;
                }
                else
                {
                    guiStatus.Set_CurrentStateValue("NOLINEMsg");
                    guiStatus.Set_Instruction_Content("InstructionStatusNoLineMsg", true);
                    bFinished = true;
                }
                break;
              case 2:
                m_StatusStep = S_STEP_ATMSTATE;
                // The count is reset here because ParseATMStatus only adds to it.
                cbInterfaces = 0;
                rtrGuiness.dialRooter("ATMSTATE");
                break;
            }
            break;

          case S_STEP_ATMSTATE:
            Cache.strATMState = args;
            ParseATMStatus(Cache.strATMState, guiStatus);
            // No counted PVC means nothing is configured on the line, and the run ends. Otherwise
            // a PVC is chosen, and the first parsed PVC is used when the ISP settings lack either
            // number.
            if (cbInterfaces > 0)
            {
                // Prefer the VPI/VCI of the ISP selection settings
        		if (guiIspSelection != null){
                    ISPSelection.ISPSetting currentSetting = guiIspSelection.ReadCurrentSettings(guiIspSelection.settingsFile);
                    if ( (currentSetting.VPI.length()>0) && (currentSetting.VCI.length()>0) ){
                        Cache.strVPI = currentSetting.VPI;
                        Cache.strVCI = currentSetting.VCI;
                    }else{
                        Cache.strVPI = VPI[0];
                        Cache.strVCI = VCI[0];
                    }
        		}else{
                    Cache.strVPI = VPI[0];
                    Cache.strVCI = VCI[0];
        		}

                m_StatusStep = S_STEP_CONNSTATE;
                rtrGuiness.dialRooter("CONNSTATE");
            }
            else
            {
                guiStatus.Set_CurrentStateValue("NOTCONFIGUREDMsg");
                guiStatus.Set_Instruction_Content("InstructionStatusNotConfigMsg", true);
                bFinished = true;
            }
            break;

          case S_STEP_CONNSTATE:
            Cache.strConnState = args;
            // Speeds are shown, then the protocol probes start with PPPoE on the chosen PVC.
            ParseConnectionStatus(Cache.strConnState, guiStatus);
            m_StatusStep = S_STEP_PPPOESTATE;
            rtrGuiness.dialRooter("PPPOESTATE");
            break;

          case S_STEP_CONNSTATE_SHORT:
            Cache.strConnState = args;
            // End of the quick path. Circuit, encapsulation and protocol come from the cache
            // because the probes were skipped. For a non-pinged protocol the PPPoE notice is shown
            // at install time, or after an apply outside install time.
            ParseConnectionStatus(Cache.strConnState, guiStatus);

            guiStatus.Set_VirtualCircuitText(Cache.strVPI, Cache.strVCI);
            guiStatus.Set_sEncapsulationText(Cache.strEncapsulation);
            guiStatus.Set_ProtocolText(Cache.strProtocol);
            if (m_bInstallTime)
            {
                if (Cache.bPingProtocol)
                {
                    guiStatus.Set_Instruction_Content(sInstructionStatusConnectedInstallMsg, false);
                }
                else
                {
                    guiStatus.Set_Instruction_Content("InstructionInstallPPPoEMsg", false);
                    guiNotifyPPPoE = new NotifyPPPoE(m_SureGui, localLang, bUpgradeFlag, IconFile);
                }
            }
            else
            {
                if (Cache.bPingProtocol)
                {
                    guiStatus.Set_Instruction_Content(sInstructionStatusConnectedMsg, false);
                }
                else
                {
                    guiStatus.Set_Instruction_Content("InstructionStatusConnectedPPPoEMsg", false);
                    if (Cache.bApplyDone)
                    {
                        guiNotifyPPPoE = new NotifyPPPoE(m_SureGui, localLang, bUpgradeFlag, IconFile);
                    }
                }
            }
            bFinished = true;
            break;

          case S_STEP_PPPOESTATE:
            Cache.strPPPoEState = args;
            // The probes run in a fixed order: PPPoE, PPPoA, IPoA bridged, routed, MER. The first
            // one whose profile matches Cache.strVPI and strVCI fills the cache, marks the later
            // probes Not needed and moves to IFSTATE on the interface it found.
            if (ParsePPPoEStatus(Cache.strPPPoEState, guiStatus, Cache.strVPI, Cache.strVCI))
            {
                Cache.strPPPoAState = "Not needed";
                Cache.strIPoABridgeState = "Not needed";
                Cache.strIPoARoutedState = "Not needed";
                Cache.strIPoAMERState = "Not needed";
                guiStatus.Set_CurrentStateValue("PROTCONFIGUREDMsg");
                m_StatusStep = S_STEP_IFSTATE;
                rtrGuiness.dialRooter("IFSTATE", "", "", Cache.strInterfaceName);
                break;
            }
            m_StatusStep = S_STEP_PPPOASTATE;
            rtrGuiness.dialRooter("PPPOASTATE");
            break;

          case S_STEP_PPPOASTATE:
            Cache.strPPPoAState = args;
            if (ParsePPPoAStatus(Cache.strPPPoAState, guiStatus, Cache.strVPI, Cache.strVCI))
            {
                Cache.strIPoABridgeState = "Not needed";
                Cache.strIPoARoutedState = "Not needed";
                Cache.strIPoAMERState = "Not needed";
                guiStatus.Set_CurrentStateValue("PROTCONFIGUREDMsg");
                m_StatusStep = S_STEP_IFSTATE;
                rtrGuiness.dialRooter("IFSTATE", "", "", Cache.strInterfaceName);
                break;
            }
            m_StatusStep = S_STEP_IPOABRIDGESTATE;
            rtrGuiness.dialRooter("IPOABRIDGESTATE");
            break;

          case S_STEP_IPOABRIDGESTATE:
            Cache.strIPoABridgeState = args;
            if (ParseIPoABridgeStatus(Cache.strIPoABridgeState, guiStatus, Cache.strVPI, Cache.strVCI))
            {
                Cache.strIPoARoutedState = "Not needed";
                Cache.strIPoAMERState = "Not needed";
                guiStatus.Set_CurrentStateValue("PROTCONFIGUREDMsg");
                m_StatusStep = S_STEP_IFSTATE;
                rtrGuiness.dialRooter("IFSTATE", "", "", Cache.strInterfaceName);
                break;
            }
            m_StatusStep = S_STEP_IPOAROUTEDSTATE;
            rtrGuiness.dialRooter("IPOAROUTEDSTATE");
            break;

          case S_STEP_IPOAROUTEDSTATE:
            Cache.strIPoARoutedState = args;
            if (ParseIPoARoutedStatus(Cache.strIPoARoutedState, guiStatus, Cache.strVPI, Cache.strVCI))
            {
                Cache.strIPoAMERState = "Not needed";
                guiStatus.Set_CurrentStateValue("PROTCONFIGUREDMsg");
                m_StatusStep = S_STEP_IFSTATE;
                rtrGuiness.dialRooter("IFSTATE", "", "", Cache.strInterfaceName);
                break;
            }
            m_StatusStep = S_STEP_IPOAMERSTATE;
            rtrGuiness.dialRooter("IPOAMERSTATE");
            break;

          case S_STEP_IPOAMERSTATE:
            Cache.strIPoAMERState = args;
            if (ParseIPoAMERStatus(Cache.strIPoAMERState, guiStatus, Cache.strVPI, Cache.strVCI))
            {
                guiStatus.Set_CurrentStateValue("PROTCONFIGUREDMsg");
                m_StatusStep = S_STEP_IFSTATE;
                rtrGuiness.dialRooter("IFSTATE", "", "", Cache.strInterfaceName);
                break;
            }
            // No probe matched the PVC, so the connection is reported as not configured.
            guiStatus.Set_CurrentStateValue("NOTCONFIGUREDMsg");
            guiStatus.Set_Instruction_Content("InstructionStatusNotConfigMsg", true);
            bFinished = true;
            break;

          case S_STEP_IFSTATE:
            Cache.strIFState = args;
            // An interface that is up leads to a FASTPINGSTATE check for pinged protocols. For the
            // non-pinged protocol, being up counts as connected, and the PPPoE notice follows at
            // install time or after an apply.
            if (ParseIFStatus(Cache.strIFState ,guiStatus))
            {
                if (Cache.bPingProtocol)
                {
                    guiStatus.Set_CurrentStateValue("CONNECTEDMsg");
                    m_StatusStep = S_STEP_PINGSTATE;
                    rtrGuiness.dialRooter("FASTPINGSTATE", "", "", Cache.strPingState);
                    break;
                }
                guiStatus.Set_CurrentStateValue("CONNECTEDTOINTERNETMsg");
                guiStatus.Set_Instruction_Content("InstructionStatusConnectedPPPoEMsg", false);
                if (m_bInstallTime || Cache.bApplyDone)
                {
                    guiNotifyPPPoE = new NotifyPPPoE(m_SureGui, localLang, bUpgradeFlag, IconFile);
                }
                bFinished = true;
            }
            else
            {
                guiStatus.Set_CurrentStateValue("NOTCONNECTEDMsg");
                guiStatus.Set_Instruction_Content("InstructionStatusNotConnectedMsg", true);
                bFinished = true;
            }
            break;

          case S_STEP_IFSTATE_SHORT:
            Cache.strIFState = args;
            // On the quick path an interface that is up goes on to recheck speeds through
            // CONNSTATE_SHORT. An interface that is down drops the cache and falls back to the
            // full path at ADSL.
            if (ParseIFStatus(Cache.strIFState, guiStatus))
            {
                Cache.strConnState = "";
                guiStatus.Set_CurrentStateValue("CONNECTEDTOINTERNETMsg");
                m_StatusStep = S_STEP_CONNSTATE_SHORT;
                rtrGuiness.dialRooter("CONNSTATE");
                break;
            }
            Cache.ResetCache();
            cbADSLRetries = 0;
            m_StatusStep = S_STEP_ADSLSTATE;
            rtrGuiness.dialRooter("ADSLSTATE");
            break;

          case S_STEP_PINGSTATE:
            // An empty answer is stored as No response, and the next VERSION step treats that
            // value as a reason to run the full path.
            if (args.length() == 0)
            {
                Cache.strPingState = "No response";
            }
            else
            {
                Cache.strPingState = args;
            }
            if (ParsePingStatus(Cache.strPingState, guiStatus, true))
            {
                guiStatus.Set_CurrentStateValue("CONNECTEDTOINTERNETMsg");
                if (m_bInstallTime)
                {
                    guiStatus.Set_Instruction_Content(sInstructionStatusConnectedInstallMsg, false);
                }
                else
                {
                    guiStatus.Set_Instruction_Content(sInstructionStatusConnectedMsg, false);
                }
            }
            else
            {
                guiStatus.Set_Instruction_Content("InstructionStatusConnectedNoWebMsg", true);
            }
            bFinished = true;
            break;

          case S_STEP_PINGSTATE_SHORT:
            Cache.strPingState = args;
            // A failed quick ping discards the cache and restarts at ADSL. A good one goes on to
            // recheck the interface.
            if (!ParsePingStatus(Cache.strPingState, guiStatus, false))
            {
                Cache.ResetCache();
                cbADSLRetries = 0;
                m_StatusStep = S_STEP_ADSLSTATE;
                rtrGuiness.dialRooter("ADSLSTATE");
                break;
            }
            Cache.strIFState = "";
            m_StatusStep = S_STEP_IFSTATE_SHORT;
            rtrGuiness.dialRooter("IFSTATE", "", "", Cache.strInterfaceName);
            break;

          default:
            System.out.println("INVALID STATUS STEP");
            break;
        }

        // When the run ends, the cursor and controls are restored, strVersion is dropped and the
        // cache is written for the next run. A PPPoE notice created by a step is shown last, over
        // the finished page.
        if (bFinished)
        {
            guiStatus.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
            guiStatus.EnableAll();
            strVersion = null;
            Cache.WriteCache();
            if (guiNotifyPPPoE != null)
            {
            	guiNotifyPPPoE.show();
            }else if (guiNotifyUpdate != null){
            	guiNotifyUpdate.show();
            }
        }
        else
        {
            // The query queued by dialRooter is sent in a new router session. Its success arrives
            // as CMD+SUCCESS, which update feeds back into this method.
            rtrGuiness.setSuccessAnswer(CMailBox.CMD);
            rtrGuiness.beginSession(rtrLog, rtrPsw, false);
        }
    }

    private void UpdateEnableFWCheckboxField (boolean bEnable)
    {
        guiFirewall.UpdateSetupEnableFirewallCheckboxField(bEnable);
    }

    private void UpdateEnableTADCheckboxField(boolean bEnable)
    {
        guiFirewall.UpdateSetupEnableTADCheckboxField(bEnable);
    }

    /**
     * Remembers the state in m_bURLFilter and hands the window the session's current URL list
     * along with it.
     */
    private void UpdateEnableURLCheckboxField(boolean bEnable)
    {
        m_bURLFilter = bEnable;
        CURLFields[] urlsList = firewall.getURLList();
        guiFirewall.UpdateURLEnableURLCheckboxField(bEnable, urlsList);
    }

    private void UpdateEnableSpecificAppFields(boolean bEnable)
    {
    }

    /**
     * Handles messages from the firewall session. args[2] holds the type bits and args[3] a code.
     * It returns false only when the FIREWALL bit is absent. Any type with the FAILED bit set is an
     * error report and is consumed without changing state.
     */
    private boolean ProcessFirewallMsg(String[] args)
    {
        // args is the mailbox message: args[1] is the payload text, args[2] the type bits and
        // args[3] the event code. A non-numeric type or code throws NumberFormatException out of
        // this method.
        Integer TypeInt = new Integer(args[2]);
        Integer CodeInt = new Integer(args[3]);
        int nType = TypeInt.intValue();
        int nCode = CodeInt.intValue();
        boolean bReturn = false;

        if ((nType & CMailBox.FIREWALL) == 0)
        {
            return bReturn;
        }
        bReturn = true;

        // Error reported by the firewall session
        if ((nType & CMailBox.FAILED) != 0)
        {
            switch (nCode)
            {
              case CFirewallSession.FW_EVT_GET_CURRENT_SETTING:
              case CFirewallSession.FW_EVT_GET_URL_CURRENT_SETTING:
              case CFirewallSession.FW_EVT_GET_DEVICE_SETTING:
              case CFirewallSession.FW_EVT_GET_DEVICE_ACTION:
              case CFirewallSession.FW_EVT_GET_DEVICE_RULE:
              case CFirewallSession.FW_EVT_SET_DEVICE_SETTING:
              case CFirewallSession.FW_EVT_SET_CURRENT_ACTION:
              case CFirewallSession.FW_EVT_SET_CURRENT_RULE:
              case CFirewallSession.FW_EVT_GET_APP_SETTING:
              case CFirewallSession.FW_EVT_DELETE_RULE:
              case CFirewallSession.FW_EVT_DELETE_ACTION:
              case CFirewallSession.FW_EVT_CMD_FW_SET_BYCMD:
              case CFirewallSession.FW_EVT_CMD_CHECK_STATE_CHAT_BYCMD:
              case CFirewallSession.FW_EVT_CMD_CHECK_STATE_P2P_BYCMD:
              case CFirewallSession.FW_EVT_GET_FW_BYCMD:
              case CFirewallSession.FW_EVT_ENABLE_FW_BYCMD:
              case CFirewallSession.FW_EVT_DISABLE_FW_BYCMD:
                break;
              default:
                System.out.println("FIREWALL: Error unknown");
                break;
            }
            return bReturn;
        }

        // Success events update m_SetupFields and redraw the firewall window. Most cases push the
        // whole field set again through UpdateFromFirewallSettings, so every confirmation
        // refreshes the entire page.
        if ((nType & CMailBox.SUCCESS) == CMailBox.SUCCESS)
        {
            if (m_SetupFields == null)
            {
                m_SetupFields = new CFWSetUpFields(localLang);
            }

            switch (nCode)
            {
              case CFirewallSession.FW_EVT_GET_CURRENT_SETTING:
              case CFirewallSession.FW_EVT_GET_DEVICE_SETTING:
                nFirewallSetting = firewall.getCurrentSettingInt();
                // Deny-all is tested first, so it wins if both bits are set. A value with neither
                // bit leaves the checkbox as it was.
                if ((nFirewallSetting & CFirewallSession.I_FW_DENY_ALL) == CFirewallSession.I_FW_DENY_ALL)
                    UpdateEnableFWCheckboxField(true);
                else if ((nFirewallSetting & CFirewallSession.I_FW_ALLOW_ALL) == CFirewallSession.I_FW_ALLOW_ALL)
                    UpdateEnableFWCheckboxField(false);
                m_SetupFields.bFirewall_checked = true;
                guiFirewall.UpdateFromFirewallSettings(m_SetupFields);
                break;
              case CFirewallSession.FW_EVT_GET_DEVICE_ACTION:
                System.out.println("Device current actions: " + args[1]);
                break;
              case CFirewallSession.FW_EVT_GET_URL_CURRENT_SETTING:
                // Any answer other than Enable, ignoring case, is treated as disabled.
                if (StringUtil.compareToIgnoreCase(args[1], "Enable") == 0)
                    UpdateEnableURLCheckboxField(true);
                else
                    UpdateEnableURLCheckboxField(false);
                System.out.println(args[1]);
                break;
              case CFirewallSession.FW_EVT_GET_DEVICE_RULE:
                System.out.println("Device current rules: " + args[1]);
                break;
              case CFirewallSession.FW_EVT_SET_URL_CURRENT_SETTING:
                {
                    CURLFields[] urlsList = firewall.getURLList();
                    guiFirewall.UpdateURLEnableURLCheckboxField(m_bURLFilter, urlsList);
                }
                break;
              case CFirewallSession.FW_EVT_GET_APP_SETTING:
                UpdateEnableSpecificAppFields(true);
                // The application-setting answer marks the firewall page as initialized.
                guiFirewall.bFirewall_initialized = true;
                m_SetupFields.bSave_checked = true;
                guiFirewall.UpdateFromFirewallSettings(m_SetupFields);
                break;
              // The textual setting is mapped onto the same codes as getCurrentSettingInt: DenyAll
              // gives I_FW_DENY_ALL, AllowAll I_FW_ALLOW_ALL, and anything else I_FW_UNKNOWN_STATE.
              case CFirewallSession.FW_EVT_CHECK_FIREWALL_SETTING:
                System.out.println("current setting is : " + args[1]);
                if (args[1].compareTo("DenyAll") == 0)
                {
                    nFirewallSetting = CFirewallSession.I_FW_DENY_ALL;
                    UpdateEnableFWCheckboxField(true);
                }
                else if (args[1].compareTo("AllowAll") == 0)
                {
                    nFirewallSetting = CFirewallSession.I_FW_ALLOW_ALL;
                    UpdateEnableFWCheckboxField(false);
                }
                else
                {
                    nFirewallSetting = CFirewallSession.I_FW_UNKNOWN_STATE;
                }
                guiFirewall.UpdateFromFirewallSettings(m_SetupFields);
                break;
              case CFirewallSession.FW_EVT_CMD_FW_SET_BYCMD:
                // The payload names the part that was set, and each known text marks that part
                // confirmed. An unknown text changes no flag but still redraws the page.
                if (args[1].compareTo("CHAT SET DONE") == 0)
                {
                    m_SetupFields.bCHAT_checked = true;
                }
                if (args[1].compareTo("P2P SET DONE") == 0)
                {
                    m_SetupFields.bP2P_checked = true;
                }
                if (args[1].compareTo("CONFIG SAVED") == 0)
                {
                    m_SetupFields.bSave_checked = true;
                }
                guiFirewall.UpdateFromFirewallSettings(m_SetupFields);
                break;
              case CFirewallSession.FW_EVT_CMD_SAVE_CONFIG_FW_BYCMD:
                m_SetupFields.bSave_checked = true;
                guiFirewall.UpdateFromFirewallSettings(m_SetupFields);
                break;
              case CFirewallSession.FW_EVT_CMD_CHECK_STATE_CHAT_BYCMD:
                m_SetupFields.bCHAT_checked = true;
                if (args[1].compareTo("CHAT ENABLE") == 0)
                {
                    guiFirewall.UpdateSetupEnableCHATCheckboxField(true);
                    m_SetupFields.m_bEnableCHAT = true;
                }
                else
                {
                    guiFirewall.UpdateSetupEnableCHATCheckboxField(false);
                    m_SetupFields.m_bEnableCHAT = false;
                }
                guiFirewall.UpdateFromFirewallSettings(m_SetupFields);
                break;
              case CFirewallSession.FW_EVT_CMD_CHECK_STATE_P2P_BYCMD:
                m_SetupFields.bP2P_checked = true;
                if (args[1].compareTo("P2P ENABLE") == 0)
                {
                    guiFirewall.UpdateSetupEnableP2PCheckboxField(true);
                    m_SetupFields.m_bEnablePeer_to_Peer = true;
                }
                else
                {
                    guiFirewall.UpdateSetupEnableP2PCheckboxField(false);
                    m_SetupFields.m_bEnablePeer_to_Peer = false;
                }
                guiFirewall.UpdateFromFirewallSettings(m_SetupFields);
                break;
              case CFirewallSession.FW_EVT_CMD_CHECK_STATE_TAD_BYCMD:
                if (args[1].compareTo("TAD ENABLE") == 0)
                {
                    UpdateEnableTADCheckboxField(true);
                    m_SetupFields.m_bEnableTAD = true;
                }
                else
                {
                    UpdateEnableTADCheckboxField(false);
                    m_SetupFields.m_bEnableTAD = false;
                }
                guiFirewall.UpdateFromFirewallSettings(m_SetupFields);
                break;
              case CFirewallSession.FW_EVT_CMD_CHECK_DATEFROM_TAD_BYCMD:
                // The access time window arrives as two events into the same date objects that
                // ProcessFirewallCmd assigned. Only the end time marks TAD as checked.
                m_SetupFields.WKDateFrom.setDateTime(args[1]);
                guiFirewall.UpdateFromFirewallSettings(m_SetupFields);
                break;
              case CFirewallSession.FW_EVT_CMD_CHECK_DATETO_TAD_BYCMD:
                m_SetupFields.WKDateTo.setDateTime(args[1]);
                m_SetupFields.bTAD_checked = true;
                guiFirewall.UpdateFromFirewallSettings(m_SetupFields);
                break;
              case CFirewallSession.FW_EVT_GET_FW_BYCMD:
                // Records whether the text contains enabled, ignoring case. The page is not
                // redrawn for this event.
                if(args[1].toLowerCase().indexOf("enabled") != -1)
                {
                    m_SetupFields.m_bEnableFirewall = true;
                }
                else
                {
                    m_SetupFields.m_bEnableFirewall = false;
                }
                break;
              case CFirewallSession.FW_EVT_ENABLE_FW_BYCMD:
                m_SetupFields.m_bEnableFirewall = true;
                m_SetupFields.bFirewall_checked = true;
                guiFirewall.UpdateFromFirewallSettings(m_SetupFields);
                break;
              case CFirewallSession.FW_EVT_DISABLE_FW_BYCMD:
                m_SetupFields.m_bEnableFirewall = false;
                m_SetupFields.bFirewall_checked = true;
                guiFirewall.UpdateFromFirewallSettings(m_SetupFields);
                break;
              default:
                break;
            }
        }
        return bReturn;
    }

    /**
     * Carries out a command from the firewall window. args[2] holds the type bits and, when the
     * CMD bit is set, args[1] holds a numeric command code. Each known code starts a firewall
     * session request and clears the matching *_checked flags, so the page waits for the
     * confirmations that ProcessFirewallMsg sets. The method returns true on every path that
     * returns.
     */
    private boolean ProcessFirewallCmd(String[] args)
    {
        int nType = (new Integer(args[2])).intValue();
        int nCode = 0;

        if ((nType & CMailBox.CMD) == CMailBox.CMD)
        {
            nCode = (new Integer(args[1])).intValue();
            System.out.println("FIREWALL: Receive command:" + nCode);
            switch (nCode)
            {
              case 2:
                // Disabling the firewall marks P2P, chat and save as already confirmed; only the
                // firewall state is left to be reported.
                firewall.disableFirewallByCmd();
                m_SetupFields.bP2P_checked = true;
                m_SetupFields.bCHAT_checked = true;
                m_SetupFields.bSave_checked = true;
                break;
              case 1:
                firewall.enableFirewallByCmd();
                break;
              case 9:
                System.out.println("FIREWALL: save configuration into router");
                firewall.saveConfigurationByCmd();
                m_SetupFields.bSave_checked = false;
                break;
              case 16:
                System.out.println("FIREWALL: Set CHAT enable");
                firewall.enableCHATByCmd();
                m_SetupFields.m_bEnableCHAT = true;
                m_SetupFields.bP2P_checked = false;
                m_SetupFields.bCHAT_checked = false;
                break;
              case 17:
                System.out.println("FIREWALL: Set CHAT disable");
                firewall.disableCHATByCmd();
                m_SetupFields.m_bEnableCHAT = false;
                m_SetupFields.bP2P_checked = false;
                m_SetupFields.bCHAT_checked = false;
                break;
              case 64:
                System.out.println("FIREWALL: set Peer to Peer enable");
                firewall.enableP2PByCmd();
                m_SetupFields.m_bEnablePeer_to_Peer = true;
                m_SetupFields.bP2P_checked = false;
                break;
              case 65:
                System.out.println("FIREWALL: set Peer to Peer disable");
                firewall.disableP2PByCmd();
                m_SetupFields.m_bEnablePeer_to_Peer = false;
                m_SetupFields.bP2P_checked = false;
                break;
              case 256:
              case 512:
                {
                    // Codes 256 and 512 both read the window's URL option and send its enabled
                    // flag, so the window, not the code, decides on or off.
                    CURLOption pURLOption = guiFirewall.getURLOption();
                    System.out.println("FIREWALL: Set Enable URL:" + pURLOption.m_bEnableURLFilter);
                    firewall.updateEnableURL(pURLOption.m_bEnableURLFilter);
                }
                break;
              case 1024:
                {
                    System.out.println("FIREWALL: Set URL list change");
                    CURLOption pURLOption = guiFirewall.getURLOption();
                    firewall.updateURLList(pURLOption.m_URLFields);
                }
                break;
              case 2048:
                {
                    System.out.println("FIREWALL: Write URL list changed");
                    // The URL changes are written first, and then the list is sent again from the
                    // window's current fields.
                    firewall.write_URL_Change();
                    CURLOption pURLOption = guiFirewall.getURLOption();
                    firewall.updateURLList(pURLOption.m_URLFields);
                }
                break;
              case 4:
                {
                    // The window's from/to times are stored in m_SetupFields, so later TAD date
                    // events update these same objects.
                    m_SetupFields.WKDateFrom = guiFirewall.GetTAD_WKDateFrom();
                    m_SetupFields.WKDateTo = guiFirewall.GetTAD_WKDateTo();
                    m_SetupFields.m_bEnableTAD = true;
                    firewall.enableInternetAccess(m_SetupFields.WKDateFrom, m_SetupFields.WKDateTo);
                }
                break;
              case 8:
                {
                    m_SetupFields.m_bEnableTAD = false;
                    firewall.disableInternetAccess();
                }
                break;
              default:
                break;
            }
        }
        return true;
    }

    /**
     * Closes the router session and stops the firewall session. On Windows XP it also closes and
     * deletes the marker file; on other systems the marker was scheduled to be deleted on exit.
     * The JVM then ends with status 0.
     */
    public void mainExit()
    {
        System.out.println("System Exit");
        if (rtrGuiness != null)
        {
            rtrGuiness.closeSession();
        }
        firewall.quit();
        if (MyToolkit.fetchOSVersion() == S_OS_WINDOWSXP)
        {
	        try{
	            if (m_FOSync != null)
	        	{
	        		m_FOSync.close();
	        	}
	            if (m_FSync != null)
	            {
	            	m_FSync.delete();
	            }
	        }
	        catch (IOException e) {}
        }
        System.exit(0);
    }

    /**
     * Reads a CMD answer that the Advanced window is waiting for. Only a kind section is parsed:
     * its first field sets annex A or B on the current window's version, and response[0] becomes a
     * Boolean that is true for annex A. Any other section, or a parse error, returns the ten-slot
     * array with all slots null.
     */
    private Object[] parseCMD(String sectionName, String sectionData)
    {
        Object[] response = new Object[10];
        StringParser parser = new StringParser();
        String format = "%10x'Data'':'";
        if (StringUtil.compareToIgnoreCase(sectionName, "kind") == 0)
        {
            try
            {
                parser.setString(sectionData);
                System.out.println(sectionName + " : " + sectionData);
                String[] out = parser.parseStr(format);

                for (int i=0; i<out.length; i++){
                    System.out.println("[" + out[i] + "]");
                }

                if (StringUtil.compareToIgnoreCase(out[0], GUINESS_ANNEXEB) == 0)
                {
                    m_SureGui.m_FullVersion.SetAnnexB();
                }
                else
                {
                    m_SureGui.m_FullVersion.SetAnnexA();
                }
                response[0] = new Boolean(m_SureGui.m_FullVersion.IsAnnexA());
            }
            catch (ParseFormatException e)
            {
                System.out.println("Invalid format string");
            }
            catch (NumberFormatException e)
            {
                System.out.println("Invalid format string");
            }
        }
        return response;
    }

    /**
     * Handles one mailbox message. info[0] is the sender's hash code, info[1] the payload and
     * info[2] the type bits; the payload is also split into lines as args. EXIT from any sender
     * ends the program. Otherwise the sender is matched in order: firewall session, firewall
     * window commands, FTP session, router session, then the current window. A message from
     * anything else is dropped.
     */
    private void update(String[] info)
    {
        //Parse the results
        Integer SrcInt = new Integer(info[0]);
        Integer TypeInt = new Integer(info[2]);
        CStringList args = new CStringList(info[1], "\r\n");
        int nType = TypeInt.intValue();

        if (nType == (CMailBox.EXIT))
        {
            System.out.println("Update calling mainexit()");
            mainExit();
        }
        else
        if (SrcInt.intValue() == firewall.hashCode())
        {
            ProcessFirewallMsg(info);
        }
        else if ((guiFirewall != null) && (SrcInt.intValue() == guiFirewall.hashCode()) && ((nType & CMailBox.CMD) != 0) )
        {
            ProcessFirewallCmd(info);
        }
        else if ((ftpSession != null) && (SrcInt.intValue() == ftpSession.hashCode()))
        {
            // The FTP session reports once, when the transfer ends. Clearing it stops the progress
            // polling in run, and dropping strVersion2 and the cache makes the next status run ask
            // for the version again and take the full path. nType is passed on as the result.
            System.out.println("End of transfer response: " + nType);
            ftpSession = null;
            strVersion2 = null;
            Cache.ResetCache();
            guiAdvanced.do_EndJob(nType);
        }
        else if (SrcInt.intValue() == rtrGuiness.hashCode())
        {
            if (rtrGuiness != null)
            {
            	// Any reply type outside the range MSG to 2*MSG, inclusive, closes the router
            	// session before the reply is handled.
            	if ((nType < CMailBox.MSG) || (nType > 2*CMailBox.MSG))
                {
                    rtrGuiness.closeSession();
                }
            }

            if (nType == (CMailBox.EXIT))
            {
                if (rtrGuiness != null)
                {
                    rtrGuiness.closeSession();
                }
            }
            else
            if (nType == (CMailBox.CMD + CMailBox.SUCCESS))
            {
            	// Bevor updateStatus durchlaufen wird, muss festgestellt werden, ob sich nicht die
            	//  Advanced GUI im Wartezustand befindet!
                if ( (guiAdvanced == null) || (!guiAdvanced.isWaitingCMD()) ) {
                	updateStatus(info[1]);
                } else {
                	guiAdvanced.setResponse(parseCMD(rtrGuiness.getSectionName(), info[1]));
                }
            }
            else if ( (nType == (CMailBox.SETUSER + CMailBox.SUCCESS)) || (nType == (CMailBox.SETPASSWORD + CMailBox.SUCCESS))
                     || (nType == (CMailBox.SETUSER + CMailBox.SETPASSWORD + CMailBox.SUCCESS)) )
            {
                guiAdvanced.confirmSetPassword(true);
                rtrPsw = guiAdvanced.m_PasswordPanel.Get_Password();
                rtrLog = guiAdvanced.m_PasswordPanel.Get_UserName();
                guiAdvanced.Set_Password(rtrPsw);
                guiAdvanced.Set_UserName(rtrLog);
                SaveUserNameAndPassword(rtrLog, rtrPsw, null);
            }
            else if (nType == (CMailBox.SUCCESS + CMailBox.RESTORE))
            {
                // After a restore the router's login is taken to be the fixed factory pair set
                // here. When the restore was part of an upgrade, the firmware upload starts at
                // once over FTP with that pair.
                if (guiAdvanced.m_bRestoreForUpgrade)
                {
                    rtrPsw = new String("12345");
                    rtrLog = new String("root");
                    guiAdvanced.Set_Password(rtrPsw);
                    guiAdvanced.Set_UserName(rtrLog);
                    SaveUserNameAndPassword(rtrLog, rtrPsw, null);
                    ftpSession = new CFtpSession(rtrIp, mailTelnet, hashCode());
                    if (ftpSession != null)
                    {
                        ftpSession.setFileName(guiAdvanced.m_fName);
                        ftpSession.beginSession(rtrLog, rtrPsw, guiAdvanced.m_FullVersion.IsBass2());
                    }
                }
                else
                {
                    System.out.println("Restore to defaults was successful. Resetting cache.");
                    Cache.ResetCache();
                    guiAdvanced.confirmRestore(true);
                    rtrPsw = new String("12345");
                    rtrLog = new String("root");
                    guiAdvanced.Set_Password(rtrPsw);
                    guiAdvanced.Set_UserName(rtrLog);
                    SaveUserNameAndPassword(rtrLog, rtrPsw, null);
                    System.out.println("m_SwitchToConfig = " + m_bSwitchToConfig);
                    // A forced upgrade sets this flag. After the restore, the ISP selection page
                    // replaces the advanced page with the changed-credentials flag set to true.
                    if (m_bSwitchToConfig)
                    {
                        m_bSwitchToConfig = false;
                        m_SureGui.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
                        guiAdvanced.ShowButton(true);
                        guiIspSelection = new ISPSelection(mailTelnet, hashCode(), localLang, CountryBitmap, true);
                        guiIspSelection.Set_Title(ApplicationTitle);
                        guiIspSelection.Set_BackgroundColor(backgroundColor);
                        guiIspSelection.Set_ImagesFolderPath(ImageFolderPath);
                        guiIspSelection.Set_ImagesBannerFile(BannerFile);
                        guiIspSelection.Set_ImagesIconFile(IconFile);
                        guiIspSelection.setLocation(m_SureGui.getLocation());
                        guiIspSelection.m_FullVersion = m_SureGui.m_FullVersion;
                        guiIspSelection.show();
                        m_SureGui.setVisible(false);
                        m_SureGui = guiIspSelection;
                    }
                }
            }
            else
            if (nType == (CMailBox.RESET + CMailBox.SUCCESS))
            {
                bWaitLoginSuccess = true;
            }
            else
            if (nType == (CMailBox.CLEANUP + CMailBox.SUCCESS))
            {
                // The ADSL settings captured when cleanup was requested are now applied. Entries 0
                // to 13 are the initADSL arguments and entries from 14 on go to initExtra. Success
                // then arrives as ADSL+SUCCESS.
                if (rtrGuiness != null)
                {
                    Cache.ResetCache();
                    Cache.bApplyDone = true;
                    CStringList list = new CStringList(m_ADSLList);
                    rtrGuiness.initADSL(list.Get(0), list.Get(1), list.Get(2),
                                        list.Get(3), list.Get(4), list.Get(5),
                                        list.Get(6), list.Get(7), list.Get(8),
                                        list.Get(9), list.Get(10), list.Get(11),
                                        list.Get(12), list.Get(13));
                    rtrGuiness.initExtra(rtrLog, list, 14);
                    rtrGuiness.setSuccessAnswer(CMailBox.ADSL);
                    rtrGuiness.beginSession(rtrLog, rtrPsw, false);
                }
            }
            else
            if (nType == (CMailBox.ADSL + CMailBox.SUCCESS))
            {
            	// The start data is read from the old cache before it is replaced: its ADSL text
            	// when that is not null, otherwise strVersion2. Empty data makes BEGIN ask for the
            	// version; any other text is handed to the VERSION step as the version answer.
            	String strStatusData;
            	if (Cache.strADSLState != null)
            		strStatusData = Cache.strADSLState;
            	else
            		strStatusData = strVersion2;
                guiStatus = new Status(mailTelnet, hashCode(), localLang);
                strVersion = null;
                Cache = StatusCache.ReadCurrentCache();
                m_StatusStep = S_STEP_BEGIN;
                guiStatus.Set_Title(ApplicationTitle);
                guiStatus.Set_BackgroundColor(backgroundColor);
                guiStatus.Set_ImagesFolderPath(ImageFolderPath);
                guiStatus.Set_ImagesBannerFile(BannerFile);
                guiStatus.Set_Instruction_Content("RouterAccesInstructWaitMsg", false);
                guiStatus.Set_ProductPicture(StatusProductPicture);
                guiStatus.Set_ProductName(ProductNameinStatus);            
                guiStatus.Set_ImagesIconFile(IconFile);
                guiStatus.setLocation(m_SureGui.getLocation());
                guiStatus.m_FullVersion = m_SureGui.m_FullVersion;
                guiStatus.show();
                m_SureGui.setVisible(false);
                m_SureGui = guiStatus;
                updateStatus(strStatusData);
            }
            else
            if (nType == (CMailBox.MSG + CMailBox.LOGIN + CMailBox.SUCCESS))
            {
                hostIpAddress = info[1];
            }
            else
            if (nType == (CMailBox.LOGIN + CMailBox.SUCCESS))
            {
            	// The login answer carries the version data, so the flags and the firmware version
            	// are parsed from it. m_FullVersion must be set before ParseUpgradeFlag runs,
            	// because that method reads its annex to choose the skin's update version.
            	bConfigFlag = ParseConfigFlag(info[1]);
            	bFirewallFlag = ParseFirewallFlag(info[1]);
            	m_SureGui.m_FullVersion = ParseVersionStatus(info[1]);
                bUpgradeFlag = ParseUpgradeFlag(info[1]);
                guiRootAccess.Set_Firewall_Support(bFirewallFlag);
                // The old window is hidden only after the new one is visible, so a window stays on
                // screen throughout.
                JFrame previousGui = m_SureGui;
                // The firmware file is looked up for the router's annex, as parsed just above.
                CSkinInfo SkinInfo = new CSkinInfo(false, m_SureGui.m_FullVersion.IsAnnexB());
                String szFile = SkinInfo.GetFirmwareUpdateFile();
                System.out.println("bUpgradeFlag = " + bUpgradeFlag);
                System.out.println("szFile: {" + szFile + "}");
                // A forced upgrade needs both the upgrade flag and a firmware file name from the
                // skin. The upgrade button is clicked from code with that file, and
                // m_bSwitchToConfig makes the restore that follows lead to ISP selection.
                if ( (bUpgradeFlag) && (szFile != null) && (szFile.length() > 0) )
                {
                    guiAdvanced = new Advance(mailTelnet, hashCode(), localLang, false);
                    guiAdvanced.Set_Title(ApplicationTitle);
                    guiAdvanced.Set_BackgroundColor(backgroundColor);
                    guiAdvanced.Set_ImagesFolderPath(ImageFolderPath);
                    guiAdvanced.Set_ImagesBannerFile(BannerFile);
                    guiAdvanced.Set_Password(rtrPsw);
                    guiAdvanced.Set_UserName(rtrLog);
                    guiAdvanced.Set_Ip(rtrIp);
                    guiAdvanced.Set_ImagesIconFile(IconFile);
                    guiAdvanced.setLocation(m_SureGui.getLocation());
                    guiAdvanced.m_FullVersion = m_SureGui.m_FullVersion;
                    guiAdvanced.m_bForceUpgrade = true;
                    m_SureGui = guiAdvanced;
                    guiAdvanced.setVisible(true);
                    previousGui.setVisible(false);
                    m_bSwitchToConfig = true;
                    new NotifyForceUpgrade(m_SureGui, localLang,IconFile);
                    guiAdvanced.BinaryFileField.setText(szFile);
                    guiAdvanced.ShowButton(false);
                    guiAdvanced.UpgradeButton.setEnabled(true);
                    guiAdvanced.UpgradeButton.doClick();
                }
                else if ( (!bConfigFlag) || (m_bInstallTime) || (rtrLogPswChanged) )
                {
                    guiIspSelection = new ISPSelection(mailTelnet, hashCode(), localLang, CountryBitmap, rtrLogPswChanged);
                    rtrLogPswChanged = false;
                    guiIspSelection.Set_Title(ApplicationTitle);
                    guiIspSelection.Set_BackgroundColor(backgroundColor);
                    guiIspSelection.Set_ImagesFolderPath(ImageFolderPath);
                    guiIspSelection.Set_ImagesBannerFile(BannerFile);
                    guiIspSelection.Set_ImagesIconFile(IconFile);
                    guiIspSelection.setLocation(m_SureGui.getLocation());
                    guiIspSelection.m_FullVersion = m_SureGui.m_FullVersion;
                    m_SureGui = guiIspSelection;
                    guiIspSelection.setVisible(true);
                    previousGui.setVisible(false);
                }
                else
                {
                    guiStatus = new Status(mailTelnet, hashCode(), localLang);
                    strVersion = null;
                    Cache = StatusCache.ReadCurrentCache();
                    m_StatusStep = S_STEP_BEGIN;
                    guiStatus.Set_Title(ApplicationTitle);
                    guiStatus.Set_BackgroundColor(backgroundColor);
                    guiStatus.Set_ImagesFolderPath(ImageFolderPath);
                    guiStatus.Set_ImagesBannerFile(BannerFile);
                    guiStatus.Set_Instruction_Content("RouterAccesInstructWaitMsg", false);
                    guiStatus.Set_ProductPicture(StatusProductPicture);
                    guiStatus.Set_ProductName(ProductNameinStatus);
                    guiStatus.Set_ImagesIconFile(IconFile);
                    guiStatus.setLocation(m_SureGui.getLocation());
                    guiStatus.m_FullVersion = m_SureGui.m_FullVersion;
                    m_SureGui = guiStatus;
                    guiStatus.setVisible(true);
                    previousGui.setVisible(false);
                    updateStatus(strVersion2);
                }
                // The login window is released here. A pending IP from the address window becomes
                // rtrIp only now that a login has succeeded.
                guiRootAccess = null;
                System.out.println("*** Killing guiRootAccess #1");

                if ((rtrIpTmp != null) && (rtrIpTmp.length() != 0))
                {
                    rtrIp = rtrIpTmp;
                }
                firewall.setPwd(rtrLog, rtrPsw);
                // With save requested, the login, password and IP are stored. Otherwise only the
                // login is stored, and the stored password is cleared to an empty string.
                if (bSave)
                {
                    SaveUserNameAndPassword(rtrLog, rtrPsw, rtrIp);
                }
                else
                {
                    SaveUserNameAndPassword(rtrLog, null, null);
                }
            }
            else if ( nType >= CMailBox.FAILED )
            {
                // Error types are the request type plus FAILED. A failed login clears the
                // password field for a retry, and this retry handling applies only while
                // m_nLoginCount is at most 5.
                if (nType == (CMailBox.LOGIN + CMailBox.FAILED))
                {
                    if (m_nLoginCount <= 5)
                    {
                        ++m_nLoginCount;
                        guiRootAccess.Set_Password(new String(""));
                        guiRootAccess.Set_Instruction_Content("RetryLoginMsg");
                    }
                }
                else
                if ( (nType == (CMailBox.SETUSER + CMailBox.FAILED)) || (nType == (CMailBox.SETPASSWORD + CMailBox.FAILED)) ||
                     (nType == (CMailBox.SETUSER + CMailBox.SETPASSWORD + CMailBox.FAILED)) )
                {
                    guiAdvanced.confirmSetPassword(false);
                }
                else if (nType == (CMailBox.RESTORE + CMailBox.FAILED))
                {
                    guiAdvanced.confirmRestore(false);
                }
                else if (nType == (CMailBox.ADSL + CMailBox.FAILED))
                {
                    // A failed apply is handed back to the ISP selection page, which cancels it.
                    guiIspSelection.CancelApply();
                }
                else if (nType == (CMailBox.CMD + CMailBox.FAILED))
                {
                    // A failed status query ends the run: controls are re-enabled, the cache is
                    // cleared so the next run takes the full path, and the apply-failed
                    // instruction is shown.
                    if ( (guiAdvanced != null) && (guiAdvanced.isWaitingCMD()) ){
                        guiAdvanced.setResponse(null);
                    }else{
                        guiStatus.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
                        guiStatus.EnableAll();
                        strVersion = null;
                        cbADSLRetries = 0;
                        Cache.ResetCache();
                        guiStatus.Set_Instruction_Content("InstuctionWhenApplyFailedMsg", true);
                    }
                }
                else if (nType == (CMailBox.INIT + CMailBox.FAILED))
                {
                    // Failing to reach the router at startup hides the login and front windows and
                    // opens the address window so another IP can be entered. Its INIT message
                    // rebuilds the router session.
                    nMenu = CMailBox.INIT;
                    if (guiRootAccess != null)
                        guiRootAccess.setVisible(false);
                    else
                        System.out.println("**** guiRootAccess = NULL #1");
                    if (m_SureGui != null)
                		m_SureGui.setVisible(false);
                    guiRootAccess = null;
                    rtrAddress = new RooterIPAddress(mailTelnet, hashCode(), localLang, nMenu, rtrIp);
                    if (rtrAddress == null) System.out.println("**** rtrAddress = null #1");
                    rtrAddress.Set_Title(ApplicationTitle);
                    rtrAddress.Set_BackgroundColor(backgroundColor);
                    rtrAddress.Set_ImagesFolderPath(ImageFolderPath);
                    rtrAddress.Set_ImagesBannerFile(BannerFile);
                    rtrAddress.Set_ImagesIconFile(IconFile);
                    rtrAddress.setLocation(m_SureGui.getLocation());
                    rtrAddress.m_FullVersion = m_SureGui.m_FullVersion;
                    rtrAddress.setVisible(true);
                    rtrAddress.Set_Focus();
                    m_SureGui = rtrAddress;
                }
                else
                {
                    // Any other router failure also opens the address window, keeping the current
                    // nMenu, while the current window stays visible.
                    System.out.println("Router failure. Get router IP address...");
                    rtrAddress = new RooterIPAddress(mailTelnet, hashCode(), localLang, nMenu, rtrIp);
                    if (rtrAddress == null) System.out.println("**** rtrAddress = null #2");
                    rtrAddress.Set_Title(ApplicationTitle);
                    rtrAddress.Set_BackgroundColor(backgroundColor);
                    rtrAddress.Set_ImagesFolderPath(ImageFolderPath);
                    rtrAddress.Set_ImagesBannerFile(BannerFile);
                    rtrAddress.Set_ImagesIconFile(IconFile);
                    rtrAddress.setLocation(m_SureGui.getLocation());
                    rtrAddress.m_FullVersion = m_SureGui.m_FullVersion;
                    rtrAddress.setVisible(true);
                    rtrAddress.Set_Focus();
                    m_SureGui = rtrAddress;
                }
            }
            else if (nType == CMailBox.SUCCESS)
            {
            }
        }
        else if (SrcInt.intValue() == m_SureGui.hashCode())
        {
            // Requests from the front window. Most of them set the command and the expected
            // success type on the router session and begin a session, whose answer comes back
            // through the router branch above.
            if (nType == (CMailBox.EXIT))
            {
                if (rtrGuiness != null)
                {
                    rtrGuiness.closeSession();
                }
            }
            else
            if ( (nType == CMailBox.LOGIN) || (nType == (CMailBox.LOGIN + CMailBox.SAVE)) )
            {
                // args holds the login and the password, and optionally the previous pair in
                // entries 2 and 3. The pair counts as changed when the login differs, or when the
                // password differs and the old password entry is not a single space. For example,
                // u/p1 after u/p2 counts as changed, and fewer than four entries never does.
                if (rtrGuiness != null)
                {
                    bSave = (nType == (CMailBox.LOGIN + CMailBox.SAVE));
                    rtrGuiness.dialRooter("ROOTCHECK");
                    rtrGuiness.setSuccessAnswer(CMailBox.LOGIN);
                    rtrGuiness.beginSession(args.Get(0), args.Get(1), true);
                    rtrLog = args.Get(0);
                    rtrPsw = args.Get(1);

                    if ( (args.GetCount() >= 4) && ( ((args.Get(0).compareTo(args.Get(2))) != 0) ||
                                                     (args.Get(1).compareTo(args.Get(3)) != 0) &&
                                                      args.Get(3).compareTo(" ") != 0 ) )
                    {
                        rtrLogPswChanged = true;
                    }
                    else
                    {
                        rtrLogPswChanged = false;
                    }
                }
            }
            else
            if (nType == CMailBox.CLEANUP)
            {
                if (rtrGuiness != null)
                {
                    Cache.ResetCache();
                    Cache.bApplyDone = true;
                    // The payload is kept whole as the ADSL parameter list. It is applied only
                    // after the router confirms the cleanup.
                    m_ADSLList = new CStringList(info[1], "\r\n", true);
                    System.out.println("args[1] = [" + info[1] + "]");
                    for (int i = 0; i < m_ADSLList.GetCount(); i++)
                    {
                        System.out.println("m_ADSLList[" + i + "] = [" + m_ADSLList.Get(i) + "]");
                    }
                    rtrGuiness.initCleanup();
                    rtrGuiness.setSuccessAnswer(CMailBox.CLEANUP);
                    rtrGuiness.beginSession(rtrLog, rtrPsw, false);
                }
            }
            else
            if (nType == CMailBox.ADSL)
            {
                if (rtrGuiness != null)
                {
                    // bApplyDone tells the later status run to show the PPPoE notice when the
                    // connection turns out to be non-pinged.
                    Cache.ResetCache();
                    Cache.bApplyDone = true;
                    rtrGuiness.initADSL(args.Get(0), args.Get(1), args.Get(2),
                                        args.Get(3), args.Get(4), args.Get(5),
                                        args.Get(6), args.Get(7), args.Get(8),
                                        args.Get(9), args.Get(10), args.Get(11),
                                        args.Get(12), args.Get(13));
                    rtrGuiness.initExtra(rtrLog, args, 14);
                    rtrGuiness.setSuccessAnswer(CMailBox.ADSL);
                    rtrGuiness.beginSession(rtrLog, rtrPsw, false);
                }
            }
            else if (nType == (CMailBox.INIT))
            {
                    // The address window sends the typed IP. The firewall host and a new router
                    // session use it at once, and the login window is rebuilt with the failure
                    // counter reset.
                    System.out.println("update(INIT): " + args.Get(0) + " (rtrIpTmp = " + rtrIpTmp + "), rtrIp(" + rtrIp + ")");
                    rtrIpTmp = args.Get(0);
                    firewall.setHost(rtrIpTmp);
                    rtrGuiness = new RtrConfigurateur(rtrIpTmp, mailTelnet);
                    rtrGuiness.setParent(hashCode());
                    guiRootAccess = new RooterLogin(mailTelnet, hashCode(), localLang);
                    m_nLoginCount = 0;
                    guiRootAccess.Set_Title(ApplicationTitle);
                    guiRootAccess.Set_ImagesFolderPath(ImageFolderPath);
                    guiRootAccess.Set_ImagesBannerFile(BannerFile);
                    guiRootAccess.Set_ImagesIconFile(IconFile);
                    guiRootAccess.Set_BackgroundColor(backgroundColor);
                    guiRootAccess.setLocation(m_SureGui.getLocation());
                    guiRootAccess.m_FullVersion = m_SureGui.m_FullVersion;
                    rtrAddress.setVisible(false);
                    guiRootAccess.show();
                    guiRootAccess.setVisible(true);
                    guiRootAccess.Set_Password(rtrPsw);
                    guiRootAccess.Set_UserName(rtrLog);
                    rtrAddress = null;
                    m_SureGui = guiRootAccess;
            }
            else if (nType == (CMailBox.MENU))
            {
                    // The first character of the payload picks the page: 1 ISP selection, 2
                    // status, 3 firewall, 4 help, 5 advanced, 6 exit. Any other character does
                    // nothing.
                    System.out.println("update(MENU): " + args.Get(0).charAt(0) + ", rtrIpTmp(" + rtrIpTmp + "), rtrIp(" + rtrIp + ")");
                    switch(args.Get(0).charAt(0))
                    {
                        case '1':
                            guiIspSelection = new ISPSelection(mailTelnet, hashCode(), localLang, CountryBitmap, rtrLogPswChanged);
                            rtrLogPswChanged = false;
                            guiIspSelection.Set_Title(ApplicationTitle);
                            guiIspSelection.Set_BackgroundColor(backgroundColor);
                            guiIspSelection.Set_ImagesFolderPath(ImageFolderPath);
                            guiIspSelection.Set_ImagesBannerFile(BannerFile);
                            guiIspSelection.Set_ImagesIconFile(IconFile);
                            guiIspSelection.setLocation(m_SureGui.getLocation());
                            guiIspSelection.m_FullVersion = m_SureGui.m_FullVersion;
                            guiIspSelection.show();
                            m_SureGui.setVisible(false);
                            m_SureGui = guiIspSelection;
                           break;
                        case '2':
                            guiStatus = new Status(mailTelnet, hashCode(), localLang);
                            m_StatusStep = S_STEP_BEGIN;
                            guiStatus.Set_Title(ApplicationTitle);
                            guiStatus.Set_BackgroundColor(backgroundColor);
                            guiStatus.Set_ImagesFolderPath(ImageFolderPath);
                            guiStatus.Set_ImagesBannerFile(BannerFile);
                            guiStatus.Set_Instruction_Content("RouterAccesInstructWaitMsg", false);
                            guiStatus.Set_ProductPicture(StatusProductPicture);
                            guiStatus.Set_ProductName(ProductNameinStatus);
                            guiStatus.Set_ImagesIconFile(IconFile);
                            guiStatus.setLocation(m_SureGui.getLocation());
                            guiStatus.m_FullVersion = m_SureGui.m_FullVersion;
                            guiStatus.show();
                            m_SureGui.setVisible(false);
                            m_SureGui = guiStatus;
                            // When strVersion2 is set, the run skips the version query; otherwise
                            // BEGIN requests it first.
                            updateStatus(strVersion2);
                            break;
                        case '3':
                            StatusCache aCache = new StatusCache();
                            aCache = StatusCache.ReadCurrentCache();
                            // The firewall page is refused when the cached interface is eth0, the
                            // value the bridged IPoA parse stores.
                            if (aCache.strInterfaceName.compareTo("eth0")==0){
                                new NotifyFirewallForbiden(m_SureGui, localLang, IconFile, aCache.strInterfaceName).show();
                            }else{

                                guiFirewall = new Firewall(mailTelnet, hashCode(), localLang, rtrIp);
                                guiFirewall.Set_Title(ApplicationTitle);
                                guiFirewall.Set_BackgroundColor(backgroundColor);
                                guiFirewall.Set_ImagesFolderPath(ImageFolderPath);
                                guiFirewall.Set_ImagesBannerFile(BannerFile);
                                guiFirewall.Set_ImagesIconFile(IconFile);
                                guiFirewall.setLocation(m_SureGui.getLocation());
                                guiFirewall.m_FullVersion = m_SureGui.m_FullVersion;
                                guiFirewall.show();
                                m_SureGui.setVisible(false);
                                m_SureGui = guiFirewall;
                                // Six fetches are queued, and their answers come back as firewall
                                // events handled by ProcessFirewallMsg, which fill the page part
                                // by part.
                                firewall.startFetchFirmewareSettingbyCmd();
                                firewall.startFetchFWCurrentSetting();
                                firewall.startFetchFWDeviceSetting();
                                firewall.startFetchURLCurrentSetting();
                                firewall.startFetchAppCurrentSetting();
                                firewall.startCheckFirewallrules();
                            }
                            break;
                        case '5':
                            guiAdvanced = new Advance(mailTelnet, hashCode(), localLang, true);
                            guiAdvanced.Set_Title(ApplicationTitle);
                            guiAdvanced.Set_BackgroundColor(backgroundColor);
                            guiAdvanced.Set_ImagesFolderPath(ImageFolderPath);
                            guiAdvanced.Set_ImagesBannerFile(BannerFile);
                            guiAdvanced.Set_Password(rtrPsw);
                            guiAdvanced.Set_UserName(rtrLog);
                            guiAdvanced.Set_Ip(rtrIp);
                            guiAdvanced.Set_ImagesIconFile(IconFile);

                            guiAdvanced.setLocation(m_SureGui.getLocation());
                            guiAdvanced.m_FullVersion = m_SureGui.m_FullVersion;
                            guiAdvanced.show();
                            m_SureGui.setVisible(false);
                            m_SureGui = guiAdvanced;
                            break;
                        case '4':
                            if(sHelpOptionLink.length() > 0)
                            {
                                jUrlYAComManual.setTextContent("");
                                jUrlYAComManual.fetchOSVersion();
                                jUrlYAComManual.setURL(sHelpOptionLink);
                                jUrlYAComManual.connectURL();
                            }
                            else
                            {
                                guiSupport = new Support(mailTelnet, hashCode(), localLang);
                                guiSupport.Set_Title(ApplicationTitle);
                                guiSupport.Set_BackgroundColor(backgroundColor);
                                guiSupport.Set_ImagesFolderPath(ImageFolderPath);
                                guiSupport.Set_ImagesBannerFile(BannerFile);
                                guiSupport.Set_SupportLogo(SupportLogoFile);
                                guiSupport.Set_ImagesIconFile(IconFile);
                                guiSupport.setLocation(m_SureGui.getLocation());
                                guiSupport.m_FullVersion = m_SureGui.m_FullVersion;
                                guiSupport.show();
                                m_SureGui.setVisible(false);
                                m_SureGui = guiSupport;
                            }
                            break;
                        case '6':
                            mainExit();
                            break;
                    }
                }	
            else
            //Password change section
            if ( (nType == CMailBox.SETUSER) || (nType == CMailBox.SETPASSWORD) ||
                 (nType == (CMailBox.SETUSER + CMailBox.SETPASSWORD)) )
            {
                if (rtrGuiness != null)
                {
                    rtrGuiness.setUserPassword(args.Get(0), args.Get(1), args.Get(2), args.Get(3));
                    // The request type itself is the expected success type, so the answer returns
                    // as that type plus SUCCESS, matching the three user/password combinations in
                    // the router branch.
                    rtrGuiness.setSuccessAnswer(nType);
                    rtrGuiness.beginSession(rtrLog, rtrPsw, false);
                }
            }
            else
            //Restore section
            if (nType == CMailBox.RESTORE)
            {
                if (rtrGuiness != null)
                {
                    rtrGuiness.setRestore();
                    rtrGuiness.setSuccessAnswer(nType);
                    rtrGuiness.beginSession(rtrLog, rtrPsw, false);
                }
            }
            else if (nType == CMailBox.CMD)
            {
                if (rtrGuiness != null)
                {
                    // The payload is sent to the router as the command text, and its answer goes
                    // through the CMD+SUCCESS branch.
                    rtrGuiness.dialRooter(info[1]);
                    rtrGuiness.setSuccessAnswer(CMailBox.CMD);
                    rtrGuiness.beginSession(rtrLog, rtrPsw, false);
                }
            }
            else if (nType == CMailBox.FTPFLASH)
            {
                // Uploads the file named in the first payload line. run then tracks the transfer
                // until the session reports the end.
                ftpSession = new CFtpSession(rtrIp, mailTelnet, hashCode());
                if (ftpSession != null)
                {
                    ftpSession.setFileName(args.Get(0));
                    ftpSession.beginSession(rtrLog, rtrPsw, guiAdvanced.m_FullVersion.IsBass2());
                }
            }
            else if ( (nType == CMailBox.RESET) || (nType == (CMailBox.RESET + CMailBox.LOGIN)) )
            {
                if (rtrGuiness != null)
                {
                    // RESET+LOGIN expects a LOGIN success, so the full login branch runs again
                    // after the reset. A plain RESET only sets bWaitLoginSuccess.
                    if (nType == (CMailBox.LOGIN + CMailBox.RESET))
                    {
                        rtrGuiness.setSuccessAnswer(CMailBox.LOGIN);
                    }
                    else
                    {
                        rtrGuiness.setSuccessAnswer(CMailBox.RESET);
                    }
                    rtrGuiness.dialRooter("RESET");
                    rtrGuiness.beginSession(rtrLog, rtrPsw, false);
                }
            }
        }
    }

    /**
     * Stores the credentials in config.dat under INIT, ciphered with CypherLocal. A null login or
     * password is written as an empty string, and a null IP leaves IPRoot unchanged. A non-null
     * password is also passed to the firewall session with the login. Write errors are only
     * logged.
     */
    public void SaveUserNameAndPassword(String login, String password, String ipAddr)
    {
        System.out.println("SureConnect::SaveUserNameAndPassword: \"" + login + "\"");
        if (password != null)
        {
            firewall.setPwd(login, password);
        }

        try
        {
            CFileIni settings = new CFileIni(strFile);
            if (settings != null)
            {
                CypherLocal cypher = new CypherLocal();
                String toWriteLogin = ((login != null) ? cypher.cypher(login) : "");
                String toWritePassword = ((password != null) ? cypher.cypher(password) : "");
                settings.writeString("INIT", "RTRLogin", toWriteLogin);
                settings.writeString("INIT", "RTRPsw", toWritePassword);
                if (ipAddr != null)
                {
                    settings.writeString("INIT", "IPRoot", ipAddr);
                }
            }
        }
        catch (Exception e)
        {
            System.out.println("write Rooter login error: " + e.getMessage());
        }
    }

    /**
     * Message loop at the lowest thread priority. It waits on the mailbox monitor, waking every
     * 500 ms to track an FTP upload, and hands each message addressed to this object to update
     * while still holding the monitor. Handlers therefore run one at a time and block other
     * mailbox users while they work.
     */
    public void run()
    {
        this.setPriority(1);

        int runCnt = 0;
        int transfCnt = 0;

        while(true)
        {
            try
            {

                String [] info;
                synchronized(mailTelnet)
                {
                    //Wait for my message
                    
                    while(!mailTelnet.canGet(this))
                    {
                    	mailTelnet.wait(500);
                    	if (ftpSession != null){
                            transfCnt = ftpSession.getTransfCnt();
                            System.out.println("Transfer Count = " + transfCnt + "  Cycle=" + (++runCnt) + " duration=" + ftpSession.getDuration());
                            // The transferred count goes to the advanced window's progress display
                            // on every wake-up.
                            guiAdvanced.setProgressValue(transfCnt);

                            // Abort when the transfer takes too long or no data has been transferred
                            int duration = ftpSession.getDuration();
                            // For example, a duration of 95 with nothing counted aborts, while a
                            // duration of 95 with data counted continues until the duration passes
                            // 900.
                            if ((duration > ftpTimeout_value) ||
                                (((duration > ftpTimeout_value2) && (transfCnt <= 0))) )
                            {
                                System.out.println("FTP Aborting: dur= " + duration + " tCnt=" + transfCnt);
                            	ftpSession.fatalAbort();
                            }
                    	}
                    	if (bWaitLoginSuccess)
                    	{
                    	}
                    }
                    info = mailTelnet.getMessage(this);
                    System.out.println("Receive msg: [" + info[1] + "] from " + info[0] + " to " + info[2]);
                    update(info);
                    // Wakes one thread waiting on the mailbox after this message has been handled.
                    mailTelnet.notify();
                }//Take the information
            } catch(InterruptedException e) {
                System.out.println("Interruption error occured #20:");
            }
        }
    }

    /**
     * Builds a CFirmwareVersion from a version answer, which is lower-cased before parsing. The
     * first field with at least eight characters, out[0] or else out[3], is rearranged as
     * characters 5-6, 7-8 and 1-4, so 12345678 becomes 56/78/1234. The model is chosen by which
     * marker field is non-empty, checked in the order out[2], out[4], out[3], with a default model
     * when none is. Null data or a parse error returns what has been set so far.
     */
    public CFirmwareVersion ParseVersionStatus(String szData)
    {
        StringParser parser = new StringParser();
        String fmt = "%8d'software'%8x'offset  : 10\r\n data    : 0x'%s'ad6489'%s'xx9104'%s'xx9003'";
        String sVersion = "";
        CFirmwareVersion version = new CFirmwareVersion();
        try
        {
        	if (szData != null)
        	{
                String szLowerData = szData.toLowerCase();
                parser.setString(szLowerData);
                System.out.println("VersionStatus : " + szData);
                String[] out = parser.parseStr(fmt);
                for (int i=0; i<out.length; i++)
                    System.out.println("[" + out[i] + "]");

              if (out[0].length() >= 8)
              {
                sVersion = out[0].substring(4, 6) + "/" + out[0].substring(6, 8) + "/" + out[0].substring(0, 4);
              }
              else
              if (out[3].length() >= 8)
              {
                sVersion = out[3].substring(4, 6) + "/" + out[3].substring(6, 8) + "/" + out[3].substring(0, 4);
              }
              version.SetVersion(sVersion);
	          // The annex is decided in order. For the default model, a non-empty out[1] is
	          // compared with a fixed code. Otherwise an annexa or annexb word in the text
	          // decides. Otherwise out[1] decides when it has eight characters. If none of these
	          // applies, the annex stays as CFirmwareVersion sets it.
	          annexDetection:
	          {
	              if (out[2].length()>0){
	            	  version.SetModelGuinnessV1_F1_1();
	              }else if (out[4].length()>0){
	            	  version.SetModelGuinnessV1_F1_2P();
	              }else if (out[3].length()>0){
	            	  version.SetModelBass2();
	              }else{
	            	  version.SetModelGuinnessV1_F1();
	              }

	              if (out[1].length()>0 && version.IsGuinnessV1_F1()){
          			if (out[1].length()>=8 && out[1].substring(0, 8).compareTo("40E4BE17")==0){
          				version.SetAnnexB();
          			}else{
          				version.SetAnnexA();
          			}
          			break annexDetection;
	              }
	              if (szLowerData.indexOf("annexa")!=-1){
	                  version.SetAnnexA();
	                  break annexDetection;
	              }else if (szLowerData.indexOf("annexb")!=-1){
            	      version.SetAnnexB();
	                  break annexDetection;
            	  }
	              if (out[1].length()>=8){
	            	  if (out[1].substring(0, 8).compareTo("40E4BE17")==0){
		                  version.SetAnnexB();
		                  break annexDetection;
	            	  }
		              version.SetAnnexA();
	              }
	          }
        	}
        }
        catch (ParseFormatException e)
        {
            System.out.println("Invalid format string");
        }
        catch (NumberFormatException e)
        {
            System.out.println("Invalid format string");
        }
        return version;
    }

    /**
     * Returns true whenever the data parses with the format and false when parsing throws. The
     * parsed fields are only logged.
     */
    public boolean ParseConfigFlag(String szData)
    {
        StringParser parser = new StringParser();
        String fmt = "%10x'data'':'";
        try
        {
            parser.setString(szData);
            System.out.println("ConfigFlag : " + szData);
            String[] out = parser.parseStr(fmt);
            for (int i=0; i<out.length; i++)
                System.out.println("[" + out[i] + "]");
            return true;
        }
        catch (ParseFormatException e)
        {
            System.out.println("Invalid format string");
        }
        catch (NumberFormatException e)
        {
            System.out.println("Invalid format string");
        }
        return false;
    }

    /**
     * Takes out[0] when it has at least eight characters, else out[1], else nothing. Returns true
     * when that field sorts after a fixed eight-digit cutoff, ignoring case; for digit strings of
     * equal length, string order is numeric order.
     */
    public boolean ParseFirewallFlag(String szData)
    {
        StringParser parser = new StringParser();
        String fmt = "%8d'Software'%s'xx9104'";
        try
        {
            parser.setString(szData);
            System.out.println("FirewallFlag : " + szData);
            String[] out = parser.parseStr(fmt);
            for (int i=0; i<out.length; i++)
                System.out.println("[" + out[i] + "]");
            int nIndex = (out[0].length() >= 8) ? 0 : ((out[1].length() >= 8) ? 1 : -1);

            if ( (nIndex >= 0) && (StringUtil.compareToIgnoreCase(out[nIndex], "20021029") > 0) )
                return true;
            return false;
        }
        catch (ParseFormatException e)
        {
            System.out.println("Invalid format string");
        }
        catch (NumberFormatException e)
        {
            System.out.println("Invalid format string");
        }
        return false;
    }

    /**
     * Uses the same field choice as ParseFirewallFlag. Returns true when the router's value sorts
     * below the update version the skin gives for the current annex, which is why
     * m_SureGui.m_FullVersion must already be set.
     */
    public boolean ParseUpgradeFlag(String szData)
    {
        StringParser parser = new StringParser();
        String fmt = "%8d'Software'%s'xx9104'";
        try
        {
            parser.setString(szData);
            System.out.println("UpgradeFlag : " + szData);
            String[] out = parser.parseStr(fmt);
            for (int i=0; i<out.length; i++){
                System.out.println("out[" + i + "] = " + out[i]);
            }
            int nIndex = (out[0].length() >= 8) ? 0 : ((out[1].length() >= 8) ? 1 : -1);
            if (nIndex >= 0)
            {
                String aDate = new CSkinInfo(bFirewallFlag, m_SureGui.m_FullVersion.IsAnnexB()).GetFirmwareUpdateVersion();
                System.out.println("Compare [" + out[nIndex] + "] with [" + aDate + "]");
                if (StringUtil.compareToIgnoreCase(out[nIndex], aDate) < 0)
                {
                    return true;
                }
            }
            return false;
        }
        catch (ParseFormatException e)
        {
            System.out.println("Invalid format string");
        }
        catch (NumberFormatException e)
        {
            System.out.println("Invalid format string");
        }
        return false;
    }

  /**
   * Reads the eighth character of the first field as a digit 0 to 7 and shows the matching state
   * text; a shorter field or any other character shows UNKNOWNMsg. For example, 00000002 shows
   * OPERATIONALMsg and returns 2, while 00000003 shows FAILMsg and returns 0. A parse error
   * returns 0.
   */
  public int ParseADSLStatus(String szData, Status guiStatus)
  {
    StringParser parser = new StringParser();
    String fmt = "%10x'Data'':'";
    try
    {
      parser.setString(szData);
      System.out.println("ADSLStatus : " + szData);
      String[] out = parser.parseStr(fmt);
      for (int i=0; i<out.length; i++)
          System.out.println("[" + out[i] + "]");

      int nDataWord = (out[0].length() >= 8) ? out[0].charAt(7) - '0' : -1;
      String statusMsg[] = new String[8];
      statusMsg[0] = new String("IDLEMsg");
      statusMsg[1] = new String("INITIALIZATIONMsg");
      statusMsg[2] = new String("OPERATIONALMsg");
      statusMsg[3] = new String("FAILMsg");
      statusMsg[4] = new String("TESTSIGNALMsg");
      statusMsg[5] = new String("TESTHWMsg");
      statusMsg[6] = new String("TESTLOOPBACKMsg");
      statusMsg[7] = new String("FASTRETRAINMsg");

      if ((nDataWord < 0) || (nDataWord >= 8))
      {
        guiStatus.Set_CurrentStateValue("UNKNOWNMsg");
      }
      else
      {
        guiStatus.Set_CurrentStateValue(statusMsg[nDataWord]);
      }
      return ((nDataWord == 2) || (nDataWord == 1)) ? nDataWord : 0;
    }
    catch (ParseFormatException e)
    {
        System.out.println("Invalid format string");
    }
    catch (NumberFormatException e)
    {
        System.out.println("Invalid format string");
    }
    return 0;
  }

  /**
   * Reads the table after the (usec) header one entry per pass. Each pass takes VPI and VCI from
   * the first two numbers and keeps the rest of the text for the next pass. An entry is counted
   * only when more text follows it, and at most 16 entries are read. cbInterfaces is added to, not
   * reset, here.
   */
  public void ParseATMStatus(String szData, Status guiStatus)
  {
    StringParser parser = new StringParser();
    String fmt, nxt;
    String[] out, out2;

    fmt = "%S'(usec)\r\n'";
    String fmt2 = "%d%d-%d-%s-%s-%d-%d-%d-%d-%S'\r\n'";
    try
    {
      parser.setString(szData);
      System.out.println("ATMStatus : " + szData);
      out = parser.parseStr(fmt);
      for (int i=0; i<out.length; i++)
          System.out.println("[" + out[i] + "]");
      nxt = out[0];
      // The arrays are replaced on every call, so entries from an earlier answer never remain.
      VPI = new String[16];
      VCI = new String[16];
      for (int i=0; i < 16; i++)
      {
        parser.setString(nxt);
        out2 = parser.parseStr(fmt2);
        for (int j=0; j<out2.length; j++)
          System.out.println("->[" + out2[j] + "]");
        VPI[i] = out2[0];
        VCI[i] = out2[1];
        nxt = out2[9];
        if (nxt.length() == 0)
            break;
        ++cbInterfaces;
      }
      if (cbInterfaces > 0)
      {
        guiStatus.Set_CurrentStateValue("PVCCONFIGUREDMsg");
        guiStatus.Set_Instruction_Content("RouterAccesInstructWaitMsg", false);
      }
    }
    catch (ParseFormatException e)
    {
        System.out.println("Invalid format string");
    }
    catch (NumberFormatException e)
    {
        System.out.println("Invalid format string");
    }
  }

  /**
   * The two numbers picked out by the Upstream and Downstream markers are shown as the speeds. A
   * parse error leaves the window unchanged.
   */
  public void ParseConnectionStatus(String szData, Status guiStatus)
  {
    StringParser parser = new StringParser();
    String fmt = "%d'Upstream''='%d'Downstream''='";
    try
    {
      parser.setString(szData);
      System.out.println("ConnectionStatus : " + szData);
      String[] out = parser.parseStr(fmt);
      for (int i=0; i<out.length; i++)
          System.out.println("[" + out[i] + "]");
      guiStatus.Set_SpeedText(out[0], out[1]);
    }
    catch (ParseFormatException e)
    {
        System.out.println("Invalid format string");
    }
    catch (NumberFormatException e)
    {
        System.out.println("Invalid format string");
    }
  }

  /**
   * Splits the PPPoE profile list into up to eight profile texts and reads the encapsulation, VPI,
   * VCI and interface from each in turn. The first profile whose VPI and VCI equal the given
   * strings fills the cache as a pinged protocol. The comparison is textual, so VPI 8 matches 8
   * but not 08. An empty slot, or eight slots without a match, returns false.
   */
  public boolean ParsePPPoEStatus(String szData, Status guiStatus, String sVPI, String sVCI)
  {
    StringParser parser = new StringParser();
    String[] out, out2;

    String fmt2 = "%s'ENCAPSULATION'':'" +
                  "%s'VPI'':'" +
                  "%s'VCI'':'" +
                  "%s'INTERFACE'':'";

    try
    {
      parser.setString(szData);
      System.out.println("PPPoEStatus : " + szData);

      String fmtConfig = "%S'Configured PPPOE Profiles'':''Profile#'.'NAT:'" +
                         "%S-'Profile#'.'NAT:'" +
                         "%S-'Profile#'.'NAT:'" +
                         "%S-'Profile#'.'NAT:'" +
                         "%S-'Profile#'.'NAT:'" +
                         "%S-'Profile#'.'NAT:'" +
                         "%S-'Profile#'.'NAT:'" +
                         "%S-'Profile#'.'NAT:'";

      out = parser.parseStr(fmtConfig);
      for (int i=0; i<out.length; i++)
          System.out.println("[" + out[i] + "]");
      for (int i = 0;; )
      {
    	  if ((i<8) && (out[i].length()!=0)){
	        parser.setString(out[i]);
	        out2 = parser.parseStr(fmt2);
	        if  ( (sVPI.compareTo(out2[1]) == 0) && (sVCI.compareTo(out2[2]) == 0) )
	        {
	          Cache.strEncapsulation = out2[0];
	          Cache.strInterfaceName = out2[3];
	          Cache.strProtocol = "RFC 2516 PPPoverEthernet Embedded";
	          Cache.bPingProtocol = true;
	          guiStatus.Set_VirtualCircuitText(sVPI, sVCI);
	          guiStatus.Set_sEncapsulationText(Cache.strEncapsulation);
	          guiStatus.Set_ProtocolText(Cache.strProtocol);
	          return true;
	        }
              	  i++;
    	  }else{
    		  return false;
    	  }
      }
    }
    catch (ParseFormatException e)
    {
        System.out.println("Invalid format string");
    }
    catch (NumberFormatException e)
    {
        System.out.println("Invalid format string");
    }
    return false;
  }

  /**
   * Same search as ParsePPPoEStatus over the PPPoA profile list, recording the PPPoA protocol name
   * on a match.
   */
  public boolean ParsePPPoAStatus(String szData, Status guiStatus, String sVPI, String sVCI)
  {
    StringParser parser = new StringParser();
    String[] out, out2;

    String fmt2 = "%s'ENCAPSULATION'':'" +
                  "%s'VPI'':'" +
                  "%s'VCI'':'" +
                  "%s'INTERFACE'':'";

    try
    {
      parser.setString(szData);
      System.out.println("PPPoAStatus : " + szData);

      String fmtConfig = "%S'Configured PPPOA Profiles'':''Profile#'.'NAT:'" +
                         "%S-'Profile#'.'NAT:'" +
                         "%S-'Profile#'.'NAT:'" +
                         "%S-'Profile#'.'NAT:'" +
                         "%S-'Profile#'.'NAT:'" +
                         "%S-'Profile#'.'NAT:'" +
                         "%S-'Profile#'.'NAT:'" +
                         "%S-'Profile#'.'NAT:'";

      out = parser.parseStr(fmtConfig);
      for (int i=0; i<out.length; i++)
          System.out.println("[" + out[i] + "]");
      for (int i=0; i<8; i++){
    	  if (out[i].length()!=0){
	        parser.setString(out[i]);
	        out2 = parser.parseStr(fmt2);
	        if  ( (sVPI.compareTo(out2[1]) == 0) && (sVCI.compareTo(out2[2]) == 0) )
	        {
	          Cache.strEncapsulation = out2[0];
	          Cache.strInterfaceName = out2[3];
	          Cache.strProtocol = "RFC 2364 WAN-PPPoverATM";
	          Cache.bPingProtocol = true;
	          guiStatus.Set_VirtualCircuitText(sVPI, sVCI);
	          guiStatus.Set_sEncapsulationText(Cache.strEncapsulation);
	          guiStatus.Set_ProtocolText(Cache.strProtocol);
	          return true;
	        }
    	  }else{
    		  return false;
    	  }
      }
    }
    catch (ParseFormatException e)
    {
        System.out.println("Invalid format string");
    }
    catch (NumberFormatException e)
    {
        System.out.println("Invalid format string");
    }
    return false;
  }

  /**
   * The format yields pairs of fields for up to eight bridge entries, and the odd entries hold
   * each entry's text. Within an entry, fields 7 and 8 are compared with VPI and VCI, and field 9
   * becomes the encapsulation. A match fixes the interface as eth0 and marks the protocol as not
   * pinged, which sends IFSTATE down the non-ping path and bars the firewall page.
   */
  public boolean ParseIPoABridgeStatus(String szData, Status guiStatus, String sVPI, String sVCI)
  {
    StringParser parser = new StringParser();
    String fmt;
    String[] out, out2;

    fmt = "%s'VpnId'%S-'FORWARDING'.'\r\n'%s-%S-'FORWARDING'.'\r\n'%s-%S-'FORWARDING'.'\r\n'%s-" +
          "%S-'FORWARDING'.'\r\n'%s-%S-'FORWARDING'.'\r\n'%s-%S-'FORWARDING'.'\r\n'%s-" +
          "%S-'FORWARDING'.'\r\n'%s-%S-'FORWARDING'.'\r\n'%s-";
    String fmt2 =
          "%d':'" +
          "%d-':'" +
          "%d-':'" +
          "%d-':'" +
          "%d-':'" +
          "%d-" +
          "%d-" +
          "%d-" +
          "%d-'/'" +
          "%s-'/'";

    try
    {
      parser.setString(szData);
      System.out.println("IPoAStatus : " + szData);
      out = parser.parseStr(fmt);
      for (int i=0; i<out.length; i++)
          System.out.println("[" + out[i] + "]");
      for (int i=0; i<8; i++){
    	  if (out[i*2+1].length()!=0){
	        parser.setString(out[i*2+1]);
	        out2 = parser.parseStr(fmt2);
	        if  ( (sVPI.compareTo(out2[7]) == 0) && (sVCI.compareTo(out2[8]) == 0) )
	        {
	          Cache.strEncapsulation = out2[9];
	          Cache.strInterfaceName = "eth0";
	          Cache.strProtocol = "RFC 1483 IPoverATM Bridged";
	          Cache.bPingProtocol = false;
	          guiStatus.Set_VirtualCircuitText(sVPI, sVCI);
	          guiStatus.Set_sEncapsulationText(Cache.strEncapsulation);
	          guiStatus.Set_ProtocolText(Cache.strProtocol);
	          return true;
	        }
	      }else{
	    	  return false;
	      }
      }
    }
    catch (ParseFormatException e)
    {
        System.out.println("Invalid format string");
    }
    catch (NumberFormatException e)
    {
        System.out.println("Invalid format string");
    }
    return false;
  }

  /**
   * out[0] is the shared encapsulation, out[1] to out[8] the PVC entries and out[9] the interface.
   * A PVC whose VPI and VCI match takes the encapsulation and interface from those shared fields.
   * An empty PVC slot ends the search with false.
   */
  public boolean ParseIPoARoutedStatus(String szData, Status guiStatus, String sVPI, String sVCI)
  {
    StringParser parser = new StringParser();
    String fmt;
    String[] out, out2;

    fmt = "%s'ENCAPSULATION'':'%S'PVC'.'\r\n'" +
          "%S-'PVC'.'\r\n'" +
          "%S-'PVC'.'\r\n'" +
          "%S-'PVC'.'\r\n'" +
          "%S-'PVC'.'\r\n'" +
          "%S-'PVC'.'\r\n'" +
          "%S-'PVC'.'\r\n'" +
          "%S-'PVC'.'\r\n'" +
          "%s'INTERFACE'':'";
    String fmt2 = "%s'VPI'':'%s'VCI'':'";
    try
    {
      parser.setString(szData);
      System.out.println("IPoAStatus : " + szData);
      out = parser.parseStr(fmt);

      for (int i=0; i<out.length; i++)
          System.out.println("[" + out[i] + "]");
      for (int i=0; i<8; i++){
    	  if (out[i+1].length()!=0){
	        parser.setString(out[i+1]);
	        out2 = parser.parseStr(fmt2);
	        if  ( (sVPI.compareTo(out2[0]) == 0) && (sVCI.compareTo(out2[1]) == 0) )
	        {
	          Cache.strEncapsulation = out[0];
	          Cache.strInterfaceName = out[9];
	          Cache.strProtocol = "RFC 1483 IPoverATM Routed";
	          Cache.bPingProtocol = true;
	          guiStatus.Set_VirtualCircuitText(sVPI, sVCI);
	          guiStatus.Set_sEncapsulationText(Cache.strEncapsulation);
	          guiStatus.Set_ProtocolText(Cache.strProtocol);
	          return true;
	        }
	      }else{
	    	  return false;
	      }
      }
    }
    catch (ParseFormatException e)
    {
        System.out.println("Invalid format string");
    }
    catch (NumberFormatException e)
    {
        System.out.println("Invalid format string");
    }
    return false;
  }

  /**
   * Checks only the single entry after mer0: two numbers as VPI and VCI, then a text whose first
   * character is dropped and the rest upper-cased as the encapsulation, so xvcmux becomes VCMUX.
   * On a match the interface is fixed as mer0.
   */
  public boolean ParseIPoAMERStatus(String szData, Status guiStatus, String sVPI, String sVCI)
  {
    StringParser parser = new StringParser();
    String fmt;
    String[] out;

    fmt = "%s'mer0'%d-%d-'/'%s-";

    try
    {
      parser.setString(szData);
      System.out.println("IPoAStatus : " + szData);
      out = parser.parseStr(fmt);
      for (int i=0; i<out.length; i++)
          System.out.println("[" + out[i] + "]");
      if ( (sVPI.compareTo(out[1]) == 0) && (sVCI.compareTo(out[2]) == 0) )
      {
        Cache.strEncapsulation = out[3].substring(1).toUpperCase();
        Cache.strInterfaceName = "mer0";
        Cache.strProtocol = "RFC 1483 IPoverATM MER";
        Cache.bPingProtocol = true;
        guiStatus.Set_VirtualCircuitText(sVPI, sVCI);
        guiStatus.Set_sEncapsulationText(Cache.strEncapsulation);
        guiStatus.Set_ProtocolText(Cache.strProtocol);
        return true;
      }
    }
    catch (ParseFormatException e)
    {
        System.out.println("Invalid format string");
    }
    catch (NumberFormatException e)
    {
        System.out.println("Invalid format string");
    }
    return false;
  }

    /**
     * The interface counts as up when the text contains <UP, UP, or UP>, as in a flag list such as
     * <UP,RUNNING>; matching is case-sensitive. Only the up case writes to the window, and the
     * caller sets the down texts.
     */
    public boolean ParseIFStatus(String szData, Status guiStatus)
    {
        {
            System.out.println("IF config status : " + szData);
            if ( (szData.indexOf("<UP")!=-1) || (szData.indexOf("UP,")!=-1) || (szData.indexOf("UP>")!=-1) )
            {
                guiStatus.Set_CurrentStateValue("CONNECTEDMsg");
                return true;
            }
            return false;
        }
    }

  /**
   * Besides returning the result, it sets the window's state and instruction texts, choosing the
   * install or the normal connected message from m_bInstallTime.
   */
  public boolean ParsePingStatus(String szData, Status guiStatus, boolean bOutputStatus)
  {
    System.out.println("Ping status : " + szData);
    char bPinged = '0';
    // The ping answer is taken as success when the count just before " packets received" does
    // not start with '0'. For example "3 packets received" and "10 packets received" pass and
    // "0 packets received" fails. Text without that phrase also counts as failure.
    int dx = szData.indexOf(" packets received");
    if (dx > 0)
    {
      bPinged = szData.charAt(dx-1);
      // Walking back over the digits leaves bPinged on the first digit of the count; the dx > 1
      // test keeps charAt inside the string.
      while (dx > 1 && Character.isDigit(szData.charAt(dx-2)))
        bPinged = szData.charAt(--dx-1);
    }
    if (bPinged != '0')
    {
      guiStatus.Set_CurrentStateValue("CONNECTEDTOINTERNETMsg");
      if (m_bInstallTime)
      {
        guiStatus.Set_Instruction_Content(sInstructionStatusConnectedInstallMsg, false);
      }
      else
      {
        guiStatus.Set_Instruction_Content(sInstructionStatusConnectedMsg, false);
      }
      return true;
    }
    else
    {
      guiStatus.Set_Instruction_Content("InstructionStatusConnectedNoWebMsg", false);
      return false;
    }
  }

}
