/*
 * Tests ISP selection, the status page and the menu of the running program against the router
 * object. `loginToStatus`, `waitState` and `wan` are also used by `FirewallTest`. Tests seed the
 * router through `wan`, or the program's files through `ini`, before launch. They then check
 * `router().state` or the text shown on the status page. `choose` fills the selection form on the
 * Swing event thread and then presses Apply.
 */
package dorvonex;

import static dorvonex.ProgramRun.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import dorvonex.Library.CypherLocal;
import router.Router;

/** ISP selection, the status page over each kind of connection, and the menu. */
class IspStatusTest
{
    static final ResourceBundle messages = ResourceBundle.getBundle("Messages");

    @AfterAll
    static void end() throws Exception
    {
        stop();
    }

    /** Logs in as root; not at first launch, so the status page opens. */
    static Status loginToStatus() throws Exception
    {
        // Without `alreadylaunched=yes`, login leads to ISP selection instead, which is what the
        // tests calling `start()` expect.
        ini("settings.ini", "INSTALLDATA", "alreadylaunched", "yes");
        launch();
        StartTest.login(window(RooterLogin.class), "root", "12345");
        return window(Status.class);
    }

    static void waitState(Status status, String key) throws Exception
    {
        JTextArea state = field(status, "CurrentStateValue", JTextArea.class);
        // The state text must equal the bundle text for `key` exactly, so a longer message never
        // matches.
        waitUntil(key, () -> state.getText().equals(messages.getString(key)));
    }

    static void choose(ISPSelection isp, String country, String provider, String user, String password) throws Exception
    {
        // The form is filled on the event thread, country before provider; checked exceptions are
        // wrapped so the lambda compiles.
        onEdt(() -> {
            try
            {
                field(isp, "jCountryCombo", JComboBox.class).setSelectedItem(country);
                field(isp, "jIspCombo", JComboBox.class).setSelectedItem(provider);
                field(isp, "jUserField", JTextField.class).setText(user);
                field(isp, "jPasswordField", JPasswordField.class).setText(password);
            }
            catch (Exception e) { throw new RuntimeException(e); }
        });
        click(button(isp, messages.getString("ApplyButtonMsg")));
    }

    /**
     * Only `proto`, `vpi`, `vci` and `user` are set; `pass` and `encap` keep their defaults.
     */
    static Router.Wan wan(String proto, String vpi, String vci, String user)
    {
        Router.Wan w = new Router.Wan();
        w.proto = proto;
        w.vpi = vpi;
        w.vci = vci;
        w.user = user;
        return w;
    }

    @Test
    void appliedProviderReachesTheRouterAndStatusShowsIt() throws Exception
    {
        start();
        StartTest.login(window(RooterLogin.class), "root", "12345");
        choose(window(ISPSelection.class), "France", "Exemple ADSL (PPPoE)", "jdoe", "secret");
        Status status = window(Status.class);
        waitState(status, "CONNECTEDTOINTERNETMsg");
        Router.Wan w = router().state.wans.get(0);
        // All WAN fields are joined into one string, so a single assertion shows every mismatch.
        assertEquals("pppoe 8/35 jdoe secret", w.proto + " " + w.vpi + "/" + w.vci + " " + w.user + " " + w.pass);
        assertEquals("VPI=8 / VCI=35", field(status, "VirtualCircuitValue", JTextArea.class).getText());
        waitText(status, "InstructionStatusConnectedInstallMsg");
    }

    @Test
    void bridgedApplyAtInstallTimeShowsThePPPoENoticeThenTheUpgradeNotice() throws Exception
    {
        fresh();
        // This firmware setting is written before launch; with it, a bridged apply at install time
        // shows the upgrade notice after the PPPoE notice.
        ini("sureconnect.ini", "STATUS_MENU", "Firmware_Update_AnnexA_Version", "20050101");
        launch();
        StartTest.login(window(RooterLogin.class), "root", "12345");
        choose(window(ISPSelection.class), "France", "Exemple Pont (Bridged)", "", "");
        NotifyPPPoE notice = dialog(NotifyPPPoE.class);
        click(button(notice, messages.getString("NotifyPPPoEOk")));
        NotifyUpgrade upgrade = dialog(NotifyUpgrade.class);
        click(button(upgrade, messages.getString("NotifyUpgradeOk")));
        // The test expects `browser.log` to appear with the upgrade link from the bundle as its
        // whole content.
        java.io.File log = new java.io.File("browser.log");
        waitUntil("browser", log::exists);
        assertEquals(messages.getString("NotifyUpgradeLink"), new String(java.nio.file.Files.readAllBytes(log.toPath())).trim());
        waitText(window(Status.class), "InstructionStatusConnectedPPPoEMsg");
    }

    @Test
    void emptyAccountFieldIsRefused() throws Exception
    {
        start();
        StartTest.login(window(RooterLogin.class), "root", "12345");
        ISPSelection isp = window(ISPSelection.class);
        // An empty password must be refused: no WAN reaches the router and the selection page
        // stays current.
        choose(isp, "United States", "Example DSL (PPPoE)", "jdoe", "");
        waitText(isp, "ISPUserRequiredMsg");
        assertTrue(router().state.wans.isEmpty());
        assertSame(isp, SureConnect.m_SureGui);
    }

    @Test
    void silentStartAppliesTheSavedProvider() throws Exception
    {
        fresh();
        // Login and PPP password are stored ciphered with `CypherLocal`, the same cipher the test
        // uses to write them. The settings give the VPI but no VCI.
        CypherLocal cypher = new CypherLocal();
        ini("config.dat", "INIT", "RTRLogin", cypher.cypher("root"));
        ini("config.dat", "INIT", "RTRPsw", cypher.cypher("12345"));
        ini("settings.ini", "CURRENTISP", "Country", "United States");
        ini("settings.ini", "CURRENTISP", "ISP", "Example Net (PPPoA)");
        ini("settings.ini", "CURRENTISP", "VPI", "0");
        ini("settings.ini", "CURRENTISP", "PPPUser", "saved");
        ini("settings.ini", "CURRENTISP", "PPPPassword", cypher.cypher("pw"));
        // An old 1/32 WAN exists before launch. The assertion on `size()` then requires that it
        // was replaced, not joined by a second entry.
        router().state.wans.add(wan("pppoe", "1", "32", "old"));
        launch("/silent");
        waitState(window(Status.class), "CONNECTEDTOINTERNETMsg");
        assertEquals(1, router().state.wans.size());
        Router.Wan w = router().state.wans.get(0);
        assertEquals("pppoa 0/38 vc saved pw", w.proto + " " + w.vpi + "/" + w.vci + " " + w.encap + " " + w.user + " " + w.pass);
        assertEquals("cntl set 20 1", router().state.cmv.get(0));
    }

    @Test
    void refreshShowsARouterChange() throws Exception
    {
        fresh();
        router().state.wans.add(wan("pppoe", "0", "35", "jdoe"));
        Status status = loginToStatus();
        waitState(status, "CONNECTEDTOINTERNETMsg");
        // The line drops after the page showed connected. Refresh must build a new status page, so
        // the test waits for the current window to change before expecting the no-line text.
        router().state.line = false;
        click(button(status, messages.getString("RefreshButton")));
        waitUntil("new status page", () -> SureConnect.m_SureGui != status);
        waitState(window(Status.class), "NOLINEMsg");
    }

    @Test
    void statusReadsEachKindOfConnection() throws Exception
    {
        // Each row holds a protocol, the start of its protocol text and the expected state key.
        // The null row adds no WAN, expects not-configured and skips the text checks.
        String[][] kinds = {
            {"pppoa", "RFC 2364", "CONNECTEDTOINTERNETMsg"},
            {"bridge", "RFC 1483 IPoverATM Bridged", "CONNECTEDTOINTERNETMsg"},
            {"ipoa", "RFC 1483 IPoverATM Routed", "CONNECTEDTOINTERNETMsg"},
            {"mer", "RFC 1483 IPoverATM MER", "CONNECTEDTOINTERNETMsg"},
            {"pppoe", "RFC 2516", "NOTCONNECTEDMsg"},
            {null, null, "NOTCONFIGUREDMsg"}};
        for (String[] kind : kinds)
        {
            fresh();
            if (kind[0] != null)
                router().state.wans.add(wan(kind[0], "8", "35", kind[0].equals("pppoe") ? "" : "user"));
            Status status = loginToStatus();
            waitState(status, kind[2]);
            if (kind[1] != null)
            {
                assertTrue(field(status, "ProtocolValue", JTextArea.class).getText().startsWith(kind[1]), kind[0]);
                assertEquals("VPI=8 / VCI=35", field(status, "VirtualCircuitValue", JTextArea.class).getText());
            }
        }
    }

    @Test
    void eachMenuButtonOpensItsPage() throws Exception
    {
        fresh();
        Status status = loginToStatus();
        waitState(status, "NOTCONFIGUREDMsg");
        // Pairs of a button key and the window class it must open, pressed in order from whichever
        // page is current.
        Object[][] pages = {{"ADSLConfigurationMsg", ISPSelection.class}, {"AdvancedMsg", Advance.class},
                            {"SupportMsg", Support.class}, {"FirewallMsg", Firewall.class}, {"StatusMsg", Status.class}};
        for (Object[] page : pages)
        {
            click(button(SureConnect.m_SureGui, messages.getString((String) page[0])));
            window((Class<? extends dorvonex.Library.SureConnectFrame>) page[1]);
            // The firewall and advanced pages are waited on until they finish reading, so the next
            // menu click is not lost while they are busy.
            if (page[1] == Firewall.class)
                waitUntil("firewall page read", () -> ((Firewall) SureConnect.m_SureGui).bFirewall_initialized);
            if (page[1] == Advance.class)
                waitUntil("annex read", () -> !SureConnect.m_SureGui.isWaitingCMD());
        }
        click(button(SureConnect.m_SureGui, messages.getString("ExitMsg")));
        waitUntil("exit", () -> exitStatus != null);
    }
}
