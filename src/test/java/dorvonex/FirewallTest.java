/*
 * Drives the firewall page of the running program through its Swing controls and checks each
 * setting against `router().state`. `open` seeds a PPPoE connection plus any router state the test
 * adds, logs in and waits for the connected state, then opens the page. Each test clicks a box or
 * edits the URL list, then waits until the router's firewall flag, `rules`, `acls` or `proxy`
 * shows the change. It then calls `reopen` to check that a new page reads the change back. `rule`
 * and `acls` hold the router object's lock while they walk its lists.
 */
package dorvonex;

import static dorvonex.ProgramRun.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import router.Router;

/** The firewall page and its URL filter, against the router stand-in. */
class FirewallTest
{
    /**
     * Labels come from this bundle, so buttons and boxes are found by the text they display rather
     * than by field name.
     */
    static final ResourceBundle messages = ResourceBundle.getBundle("Messages");

    /**
     * Runs once after every test in the class has finished.
     */
    @AfterAll
    static void end() throws Exception
    {
        stop();
    }

    /** Logs in to a router connected over PPPoE, as set up by setup, and opens the firewall page. */
    static Firewall open(Runnable setup) throws Exception
    {
        fresh();
        // The connection is seeded before login, so the status page can reach the connected state
        // that the firewall button needs; a bridged connection gets a notice instead, as the last
        // test shows.
        router().state.wans.add(IspStatusTest.wan("pppoe", "8", "35", "jdoe"));
        // `setup` runs after the WAN is added but before login, so anything it puts in the router
        // state is there when the page first reads it.
        setup.run();
        Status status = IspStatusTest.loginToStatus();
        IspStatusTest.waitState(status, "CONNECTEDTOINTERNETMsg");
        return reopen();
    }

    /** Opens the firewall page again, through the status page, once it is read and usable. */
    static Firewall reopen() throws Exception
    {
        // Leaving through the status page makes the next firewall click open the page anew, so it
        // reads the router settings again instead of showing the page already on screen.
        if (SureConnect.m_SureGui instanceof Firewall)
        {
            click(button(SureConnect.m_SureGui, messages.getString("StatusMsg")));
            window(Status.class);
        }
        click(button(SureConnect.m_SureGui, messages.getString("FirewallMsg")));
        Firewall firewall = window(Firewall.class);
        waitIdle(firewall);
        // the last answer of the page's reading follows the one that makes it usable
        Thread.sleep(1500);
        return firewall;
    }

    /**
     * The page counts as usable only when both hold: its initialized flag is set and the enable
     * box is enabled.
     */
    static void waitIdle(Firewall firewall) throws Exception
    {
        JCheckBox box = field(firewall, "jEnableFirewallBox", JCheckBox.class);
        waitUntil("firewall page usable", () -> firewall.bFirewall_initialized && box.isEnabled());
    }

    /**
     * The cast throws `ClassCastException` if the label for `key` belongs to a plain button rather
     * than a check box.
     */
    static JCheckBox box(Firewall firewall, String key)
    {
        return (JCheckBox) button(firewall, messages.getString(key));
    }

    /**
     * True if any rule's second field equals the priority as decimal text. For example,
     * `rule(24000)` matches `{"6", "24000", ...}`. The lock is on the same router object that
     * `acls` uses.
     */
    static boolean rule(int priority)
    {
        synchronized (router())
        {
            for (String[] r : router().state.rules)
                if (r[1].equals(String.valueOf(priority)))
                    return true;
            return false;
        }
    }

    /**
     * Reaches the URL panel and its list through their field names, and copies the list model in
     * display order.
     */
    static String[] urls(Firewall firewall) throws Exception
    {
        JList list = field(field(firewall, "m_URLPanel", CFWURLFilterPanel.class), "jUrlList", JList.class);
        String[] out = new String[list.getModel().getSize()];
        for (int i = 0; i < out.length; i++)
            out[i] = (String) list.getModel().getElementAt(i);
        return out;
    }

    @Test
    void pageShowsTheRouterSettings() throws Exception
    {
        // The expected boxes follow from this state. Rule 24000 leaves chat clear, the absence of
        // rule 25000 leaves peer-to-peer checked, and the proxy flag checks the URL filter. With
        // no rule 20, the time-of-day box stays clear even though an action exists.
        Firewall firewall = open(() -> {
            Router.State s = router().state;
            s.firewall = true;
            s.actions.add(new String[] {"5", "ppp0", "in", "sun 0:00", "sat 23:59", "reject", ""});
            s.rules.add(new String[] {"6", "24000", "", "", "tcp", "", "5190", "", "5"});
            s.proxy = true;
            s.acls.add(new String[] {"7", "25000", "deny", "www.blocked.com", "sun 00:00", "sat 23:59"});
        });
        assertTrue(box(firewall, "FW_EnableFirewallMsg").isSelected());
        assertFalse(box(firewall, "FW_AllowChatMsg").isSelected());
        assertTrue(box(firewall, "FW_AllowP2PMsg").isSelected());
        assertFalse(box(firewall, "FW_TimeOfDayMsg").isSelected());
        assertTrue(box(firewall, "FW_UF_EnableURLFilter").isSelected());
        assertArrayEquals(new String[] {"www.blocked.com"}, urls(firewall));
    }

    /** Clicks the box and waits for the router to hold the change and the page to take it. */
    static void toggle(Firewall firewall, String key, java.util.function.BooleanSupplier routerChanged) throws Exception
    {
        // The router is waited on first, then the page, so the next click cannot land while the
        // page is still reading.
        click(box(firewall, key));
        waitUntil(key + " on the router", routerChanged);
        waitIdle(firewall);
    }

    @Test
    void firewallIsEnabledAndDisabled() throws Exception
    {
        Firewall firewall = open(() -> {});
        toggle(firewall, "FW_EnableFirewallMsg", () -> router().state.firewall);
        assertTrue(box(reopen(), "FW_EnableFirewallMsg").isSelected());
        // `reopen` left a new page on screen, so the second toggle works on
        // `SureConnect.m_SureGui`, not on the first page object.
        toggle((Firewall) SureConnect.m_SureGui, "FW_EnableFirewallMsg", () -> !router().state.firewall);
        assertFalse(box(reopen(), "FW_EnableFirewallMsg").isSelected());
    }

    @Test
    void chatIsBlockedAndAllowed() throws Exception
    {
        Firewall firewall = open(() -> {});
        // The default router state has no rule 24000, so chat starts allowed.
        assertTrue(box(firewall, "FW_AllowChatMsg").isSelected());
        toggle(firewall, "FW_AllowChatMsg", () -> rule(24000));
        assertFalse(box(reopen(), "FW_AllowChatMsg").isSelected());
        toggle((Firewall) SureConnect.m_SureGui, "FW_AllowChatMsg", () -> !rule(24000));
        assertTrue(box(reopen(), "FW_AllowChatMsg").isSelected());
    }

    @Test
    void peerToPeerIsBlockedAndAllowed() throws Exception
    {
        Firewall firewall = open(() -> {});
        toggle(firewall, "FW_AllowP2PMsg", () -> rule(25000));
        assertFalse(box(reopen(), "FW_AllowP2PMsg").isSelected());
        toggle((Firewall) SureConnect.m_SureGui, "FW_AllowP2PMsg", () -> !rule(25000));
        assertTrue(box(reopen(), "FW_AllowP2PMsg").isSelected());
    }

    @Test
    void timeOfDayAccessIsSetAndCleared() throws Exception
    {
        Firewall firewall = open(() -> {});
        // The fields are set on the Swing event thread; checked exceptions from the reflective
        // lookup are wrapped so the lambda can throw them.
        onEdt(() -> {
            try
            {
                field(firewall, "jFromDayCombo", JComboBox.class).setSelectedIndex(1);
                field(firewall, "jFromTimeField", JTextField.class).setText("8:05");
                field(firewall, "jToDayCombo", JComboBox.class).setSelectedIndex(5);
                field(firewall, "jToTimeField", JTextField.class).setText("18:30");
            }
            catch (Exception e) { throw new RuntimeException(e); }
        });
        // The box is clicked only after the day and time fields are filled, because the router
        // must gain rule 20 from these values.
        click(box(firewall, "FW_TimeOfDayMsg"));
        waitUntil("time of day rule", () -> rule(20));
        Firewall again = reopen();
        assertTrue(box(again, "FW_TimeOfDayMsg").isSelected());
        // The reopened page must show the from-time and to-day read back from the router, not the
        // values left in the old page.
        assertEquals("8:05", field(again, "jFromTimeField", JTextField.class).getText());
        assertEquals(5, field(again, "jToDayCombo", JComboBox.class).getSelectedIndex());
        click(box(again, "FW_TimeOfDayMsg"));
        waitUntil("no time of day rule", () -> !rule(20));
        assertFalse(box(reopen(), "FW_TimeOfDayMsg").isSelected());
    }

    @Test
    void settingsAreSaved() throws Exception
    {
        Firewall firewall = open(() -> {});
        // The log is cleared first, so `contains("save")` can only match the save caused by this
        // click.
        router().log.clear();
        click(button(firewall, messages.getString("FW_SaveMsg")));
        waitUntil("saved", () -> router().log.contains("save"));
        waitIdle(firewall);
    }

    /** Types a URL into the add or edit popup and confirms it. */
    static void popup(String url) throws Exception
    {
        // The add and edit popups share this helper. The text is set on the event thread, and the
        // helper waits for the popup to close so the next click reaches the page.
        FilterUrlPopup popup = dialog(FilterUrlPopup.class);
        onEdt(() -> {
            try { field(popup, "jURLField", JTextField.class).setText(url); }
            catch (Exception e) { throw new RuntimeException(e); }
        });
        click(button(popup, messages.getString("FW_POPUP_NEED_PROXY_ok")));
        waitUntil("popup closed", () -> !popup.isShowing());
    }

    static String[] acls()
    {
        synchronized (router())
        {
            String[] out = new String[router().state.acls.size()];
            for (int i = 0; i < out.length; i++)
                out[i] = router().state.acls.get(i)[3];
            return out;
        }
    }

    /** Waits until the page shows the URLs given. */
    static void shows(Firewall firewall, String... expected) throws Exception
    {
        // Equality needs the same entries in the same order, so an extra or reordered entry keeps
        // this waiting. The supplier cannot throw checked exceptions, hence the wrap.
        waitUntil("page list " + String.join(",", expected), () -> {
            try { return java.util.Arrays.equals(expected, urls(firewall)); }
            catch (Exception e) { throw new RuntimeException(e); }
        });
    }

    /** Writes the list; the router then holds the URLs given and the page shows them. */
    static void write(Firewall firewall, String... expected) throws Exception
    {
        click(button(firewall, messages.getString("FW_UF_Write")));
        // With no arguments, `expected` is empty, so the router must hold no ACLs and the page an
        // empty list; the remove-all step relies on this.
        waitUntil("router list " + String.join(",", expected), () -> java.util.Arrays.equals(expected, acls()));
        shows(firewall, expected);
    }

    @Test
    void urlFilterListIsEditedEnabledAndWrittenToTheRouter() throws Exception
    {
        Firewall firewall = open(() -> {});
        for (String url : new String[] {"www.one.com", "www.two.com"})
        {
            click(button(firewall, messages.getString("FW_UF_Add")));
            popup(url);
        }
        shows(firewall, "www.one.com", "www.two.com");
        write(firewall, "www.one.com", "www.two.com");

        // The list is looked up once and reused; each selection is made on the event thread.
        JList list = field(field(firewall, "m_URLPanel", CFWURLFilterPanel.class), "jUrlList", JList.class);
        onEdt(() -> list.setSelectedIndex(0));
        click(button(firewall, messages.getString("FW_UF_Edit")));
        popup("www.three.com");
        onEdt(() -> list.setSelectedValue("www.two.com", true));
        click(button(firewall, messages.getString("FW_UF_Remove")));
        shows(firewall, "www.three.com");
        write(firewall, "www.three.com");

        // the page's duplicate check sees the URL added before the write
        for (int i = 0; i < 2; i++)
        {
            click(button(firewall, messages.getString("FW_UF_Add")));
            popup("www.four.com");
        }
        shows(firewall, "www.three.com", "www.four.com");
        write(firewall, "www.three.com", "www.four.com");

        // with an entry removed before it, the entry chosen is the one edited, and stays chosen
        click(button(firewall, messages.getString("FW_UF_Add")));
        popup("www.five.com");
        onEdt(() -> list.setSelectedValue("www.three.com", true));
        click(button(firewall, messages.getString("FW_UF_Remove")));
        onEdt(() -> list.setSelectedValue("www.five.com", true));
        click(button(firewall, messages.getString("FW_UF_Edit")));
        popup("www.six.com");
        shows(firewall, "www.four.com", "www.six.com");
        waitUntil("edited entry chosen", () -> "www.six.com".equals(list.getSelectedValue()));
        // Remove-all followed by an empty write leaves both the router and the page with no URLs.
        click(button(firewall, messages.getString("FW_UF_RemoveAll")));
        write(firewall);

        // Enabling the filter first shows a notice whose text ends with the loopback address; only
        // its confirmation turns the router's proxy on.
        click(button(firewall, messages.getString("FW_UF_EnableURLFilter")));
        NotifyFirewallProxy notice = dialog(NotifyFirewallProxy.class);
        assertTrue(field(notice, "jInfoTextPane1", javax.swing.JTextPane.class).getText().endsWith("127.0.0.1"));
        click(button(notice, messages.getString("FW_POPUP_NEED_PROXY_ok")));
        waitUntil("proxy on", () -> router().state.proxy);
        assertTrue(box(reopen(), "FW_UF_EnableURLFilter").isSelected());
        // The list stays empty after reopening because the router now holds no ACLs.
        assertEquals(0, urls((Firewall) SureConnect.m_SureGui).length);
    }

    @Test
    void bridgedConnectionShowsTheNoticeInsteadOfThePage() throws Exception
    {
        fresh();
        // A bridged WAN with no user makes the firewall button show a forbidding notice. The
        // current window stays the status page, which `assertSame` checks.
        router().state.wans.add(IspStatusTest.wan("bridge", "8", "35", ""));
        Status status = IspStatusTest.loginToStatus();
        IspStatusTest.waitState(status, "CONNECTEDTOINTERNETMsg");
        click(button(status, messages.getString("FirewallMsg")));
        NotifyFirewallForbiden notice = dialog(NotifyFirewallForbiden.class);
        assertSame(status, SureConnect.m_SureGui);
        click(button(notice, messages.getString("FW_POPUP_NEED_PROXY_ok")));
        waitUntil("notice closed", () -> !notice.isShowing());
    }
}
