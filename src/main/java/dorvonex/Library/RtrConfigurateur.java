package dorvonex.Library;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.Socket;

/**
 * SureConnect's telnet session with the router. A script is chosen first (dialRooter, initADSL
 * with initExtra, initCleanup, setUserPassword or setRestore), then the answer code, then
 * beginSession opens a new connection on port 23 and a ReadStreams thread runs the script. The
 * command lines of each script are the sections of router.ini: each key is a command line, its
 * value the reply to wait for; &lt;P1&gt;.. and &lt;F0&gt;.. stand for the arguments.
 */
public class RtrConfigurateur {
    private static final String szCfgFile = "router.ini";

    private String host = null;
    private CMailBox mailBoxParent = null;
    private int nParent = 0;
    private int nAnswer = -1;
    private String m_szSection = "";
    private CStringList m_strlistCmd = new CStringList();
    private CStringList m_strlistResp = new CStringList();
    private Socket sockCommand = null;
    private ReadStreams streamCommand = null;

    public RtrConfigurateur(String host, CMailBox mailBoxParent) {
        this.host = host;
        this.mailBoxParent = mailBoxParent;
    }

    public void setParent(int nParent) {
        this.nParent = nParent;
    }

    public void setSuccessAnswer(int nAnswer) {
        this.nAnswer = nAnswer;
    }

    public String getSectionName() {
        return m_szSection;
    }

    public void dialRooter(String szSection) {
        dialRooter(szSection, "", "", "");
    }

    public void dialRooter(String szSection, String p1, String p2, String p3) {
        newScript(szSection, new String[] {"<P1>", p1, "<P2>", p2, "<P3>", p3});
    }

    private void newScript(String szSection, String[] aszSubst) {
        m_szSection = szSection;
        m_strlistCmd = new CStringList();
        m_strlistResp = new CStringList();
        addScript(szSection, aszSubst);
    }

    /**
     * The 14 fields of the ISP selection: VPI, VCI, protocol (0 PPPoE, 1 PPPoA, 2 bridged IPoA,
     * 3 routed IPoA, 4 MER), encapsulation, modulation, authentication, PPP user, PPP password,
     * IP address, subnet mask, gateway, first and second DNS, ISP name.
     */
    public void initADSL(String f0, String f1, String f2, String f3, String f4, String f5, String f6,
                         String f7, String f8, String f9, String f10, String f11, String f12, String f13) {
        String[] aszField = {f0, f1, f2, f3, f4, f5, f6, f7, f8, f9, f10, f11, f12, f13};
        String[] aszSubst = new String[28];
        for (int i = 0; i < 14; i++) {
            aszSubst[i * 2] = "<F" + i + ">";
            aszSubst[i * 2 + 1] = aszField[i];
        }
        // The protocol field picks the section, e.g. a protocol of " 1" selects ADSL_1.
        newScript("ADSL_" + f2.trim(), aszSubst);
    }

    /**
     * Adds one EXTRA line for each entry of list from nFrom on, then the SAVE script.
     */
    public void initExtra(String szLogin, CStringList list, int nFrom) {
        for (int i = nFrom; i < list.GetCount(); i++) {
            // Blank entries are skipped. Lines are appended to the current script, so a script
            // must already have been started.
            if (list.Get(i).trim().length() > 0) addScript("EXTRA", new String[] {"<P1>", list.Get(i)});
        }
        // SAVE is appended even when no EXTRA line was added.
        addScript("SAVE", new String[0]);
    }

    public void initCleanup() {
        dialRooter("CLEANUP");
    }

    public void setUserPassword(String oldUser, String oldPassword, String newUser, String newPassword) {
        newScript("PASSWORD", new String[] {"<P1>", oldUser, "<P2>", oldPassword, "<P3>", newUser, "<P4>", newPassword});
    }

    public void setRestore() {
        dialRooter("RESTORE");
    }

    // appends a router.ini section to the script, with the placeholders replaced
    private void addScript(String szSection, String[] aszSubst) {
        try {
            CFileIni fini = new CFileIni(szCfgFile);
            CStringList Keys = fini.readSection(szSection);
            for (int i = 0; Keys != null && i < Keys.GetCount(); i++) {
                String szCmd = Keys.Get(i);
                // The reply is read with the raw key, before substitution, so the command and
                // reply lists stay one entry per key.
                m_strlistResp.AddTail(fini.readString(szSection, szCmd));
                // Pairs are applied in order, so a value containing a later placeholder is
                // replaced as well. The closing '>' keeps <F1> from matching inside <F10>.
                for (int j = 0; j + 1 < aszSubst.length; j += 2) {
                    szCmd = szCmd.replace(aszSubst[j], aszSubst[j + 1]);
                }
                m_strlistCmd.AddTail(szCmd.trim());
            }
        }
        catch (FileNotFoundException e) {
            // A missing or unreadable file leaves the script unchanged, and the parent is not
            // told.
            System.out.println("RtrConfigurateur: no " + szCfgFile);
        }
        catch (IOException e) {
            System.out.println("RtrConfigurateur read error: " + e.getMessage());
        }
    }

    /**
     * Returns at once. With bLogin the parent first gets MSG+LOGIN+SUCCESS with this machine's
     * address; the script's result follows from the ReadStreams thread.
     */
    public boolean beginSession(String user, String password, boolean bLogin) {
        try {
            sockCommand = new Socket(host, 23);
            // 250 is the time in seconds for the whole session, login included.
            streamCommand = new ReadStreams(sockCommand.getInputStream(), sockCommand.getOutputStream(), user, password, 250);
            CStringList strlistTimes = new CStringList();
            CStringList strlistZero = new CStringList();
            // One entry per reply: each step waits 15 s, with no full-time override and no
            // retries.
            for (int i = 0; i < m_strlistResp.GetCount(); i++) {
                strlistTimes.AddTail("15000");
                strlistZero.AddTail("0");
            }
            streamCommand.updateScript(m_strlistCmd, m_strlistResp, strlistTimes, strlistZero, strlistZero, new CStringList(), false, -1);
            // The hash code identifies this configurator in the messages that it and its thread
            // post.
            streamCommand.setParent(nParent, this.hashCode(), mailBoxParent);
            streamCommand.setSuccessAnswer(nAnswer);
            streamCommand.setUserName(user);
            // Posted before the thread starts, so the parent receives the login message ahead of
            // the script result.
            if (bLogin) post(sockCommand.getLocalAddress().getHostAddress(), CMailBox.MSG + CMailBox.LOGIN + CMailBox.SUCCESS);
            streamCommand.start();
        }
        catch (Exception e) {
            System.out.println("RtrConfigurateur beginSession error: " + e.getMessage());
            // Any failure here, including a refused connection, is reported as INIT+FAILED and no
            // thread is started.
            post("", CMailBox.INIT + CMailBox.FAILED);
            return false;
        }
        return true;
    }

    private void post(String szText, int nCode) {
        try {
            synchronized (mailBoxParent) {
                // Blocks the caller until the parent's slot is free.
                while (!mailBoxParent.canSend(nParent)) {
                    mailBoxParent.wait(250);
                }
                mailBoxParent.sendMessage(nParent, szText, nCode, this.hashCode());
                mailBoxParent.notify();
            }
        }
        catch (InterruptedException e) {
            System.out.println("RtrConfigurateur: interrupted");
        }
    }

    public void closeSession() {
        try {
            // A thread still running then fails its next read and reports FAILED.
            if (sockCommand != null) sockCommand.close();
        }
        catch (IOException e) {
            System.out.println("RtrConfigurateur closeSession error: " + e.getMessage());
        }
        sockCommand = null;
    }
}
