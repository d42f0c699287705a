/*
 * Drives the library's router sessions (RtrConfigurateur over telnet, CFirewallSession with
 * scripts from an ini file, and CFtpSession for a firmware image) against the in-process Router.
 * It then checks both the messages each session posts to the CMailBox and the Router's state. Each
 * test builds a session, starts it and reads its results in order through next(), which blocks on
 * the mailbox until a message for the parent object arrives. The Router is started once for the
 * class and its state is replaced before every test, so each test begins with login root/12345 and
 * firmware 20040315.
 */
package dorvonex.Library;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import router.Router;

/** RtrConfigurateur, CFirewallSession and CFtpSession against the router stand-in on 127.0.0.1. */
class RouterSessionTest
{
    static Router router;
    /**
     * JUnit 5 creates a new instance of the class for each test method by default, so every test
     * gets its own mailbox and parent object.
     */
    CMailBox mailBox = new CMailBox();
    Object parent = new Object();

    @BeforeAll
    static void startRouter() throws Exception
    {
        router = dorvonex.ProgramRun.router();
    }

    @BeforeEach
    void resetRouter()
    {
        // Only the public state is replaced; the Router's private saved copy, which its reboot
        // command restores, is left as it was.
        router.state = new Router.State();
        // Registers the parent with the mailbox before any session is made, because next() reads
        // the messages meant for this object.
        mailBox.addClient(parent);
    }

    /** Waits for the next message to the parent: {from, text, code[, type]}. */
    String[] next() throws InterruptedException
    {
        synchronized (mailBox)
        {
            // Gives a 20-second limit; if no message comes in that time, the assertion below fails
            // the test.
            long lEnd = System.currentTimeMillis() + 20000;
            while (!mailBox.canGet(parent) && System.currentTimeMillis() < lEnd)
                mailBox.wait(100);
            String[] msg = mailBox.getMessage(parent);
            // Wakes one thread waiting on the mailbox's monitor once a message has been taken out.
            mailBox.notify();
            assertNotNull(msg, "no message");
            return msg;
        }
    }

    RtrConfigurateur session(String szHost)
    {
        RtrConfigurateur rtr = new RtrConfigurateur(szHost, mailBox);
        // The session is given the parent's hash code, while the mailbox holds the parent object
        // itself, and next() reads with that object.
        rtr.setParent(parent.hashCode());
        return rtr;
    }

    @Test
    void goodLoginPostsAddressThenVersion() throws Exception
    {
        RtrConfigurateur rtr = session("127.0.0.1");
        rtr.dialRooter("ROOTCHECK");
        rtr.setSuccessAnswer(CMailBox.LOGIN);
        rtr.beginSession("root", "12345", true);
        // Two messages come in order: first one from the session itself (msg[0] is its hash code)
        // with code MSG + LOGIN + SUCCESS and the host address as text, then LOGIN + SUCCESS
        // carrying the router's version output.
        String[] msg = next();
        assertEquals(String.valueOf(rtr.hashCode()), msg[0]);
        assertEquals(CMailBox.MSG + CMailBox.LOGIN + CMailBox.SUCCESS, Integer.parseInt(msg[2]));
        assertEquals("127.0.0.1", msg[1]);
        msg = next();
        assertEquals(CMailBox.LOGIN + CMailBox.SUCCESS, Integer.parseInt(msg[2]));
        StringParser parser = new StringParser();
        // The text is lowercased because the format's anchors, such as 'software', are lowercase;
        // a fresh router state reports the date 20040315 in its version banner.
        parser.setString(msg[1].toLowerCase());
        assertEquals("20040315", parser.parseStr("%8d'software'%8x'offset  : 10\r\n data    : 0x'%s'ad6489'")[0]);
        // The second call checks that closing an already closed session does not throw.
        rtr.closeSession();
        rtr.closeSession();
    }

    @Test
    void wrongPasswordOrNoRouterFail() throws Exception
    {
        RtrConfigurateur rtr = session("127.0.0.1");
        rtr.dialRooter("ROOTCHECK");
        rtr.setSuccessAnswer(CMailBox.LOGIN);
        rtr.beginSession("root", "wrong", true);
        // Skips the first message, the one with the host address; a refused login then ends with
        // code LOGIN plus 0x10000.
        next();
        assertEquals(CMailBox.LOGIN + 0x10000, Integer.parseInt(next()[2]));

        RtrConfigurateur none = session("127.0.0.2");
        none.dialRooter("ROOTCHECK");
        none.setSuccessAnswer(CMailBox.LOGIN);
        assertFalse(none.beginSession("root", "12345", true));
        assertEquals(CMailBox.INIT + 0x10000, Integer.parseInt(next()[2]));
    }

    @Test
    void statusSectionAndApplyScriptsReachTheRouter() throws Exception
    {
        RtrConfigurateur rtr = session("127.0.0.1");
        rtr.initCleanup();
        rtr.setSuccessAnswer(CMailBox.CLEANUP);
        rtr.beginSession("root", "12345", false);
        assertEquals(CMailBox.CLEANUP + CMailBox.SUCCESS, Integer.parseInt(next()[2]));

        // The true argument keeps empty fields, which gives 15 values: index 6 is the user jdoe,
        // indexes 8 to 12 are empty, 13 is ISP, and 14, DMT 1, is left for initExtra.
        CStringList fields = new CStringList("8\r\n35\r\n0\r\nllc\r\n0\r\n0\r\njdoe\r\nsecret\r\n\r\n\r\n\r\n\r\n\r\nISP\r\nDMT 1", "\r\n", true);
        rtr.initADSL(fields.Get(0), fields.Get(1), fields.Get(2), fields.Get(3), fields.Get(4), fields.Get(5), fields.Get(6),
                     fields.Get(7), fields.Get(8), fields.Get(9), fields.Get(10), fields.Get(11), fields.Get(12), fields.Get(13));
        // Fields from index 14 onward go to initExtra; the router's cmv command stores what
        // follows -o, which the assertion below expects to be DMT 1.
        rtr.initExtra("root", fields, 14);
        rtr.setSuccessAnswer(CMailBox.ADSL);
        rtr.beginSession("root", "12345", false);
        assertEquals(CMailBox.ADSL + CMailBox.SUCCESS, Integer.parseInt(next()[2]));
        // Shows the ADSL script reached the router: its first WAN carries the user from field 6.
        assertEquals("jdoe", router.state.wans.get(0).user);
        assertEquals("DMT 1", router.state.cmv.get(0));

        // Only the router's pppoe and pppoa profile listings print INTERFACE : ppp0 (interfaces
        // are numbered from 0), so the section's output must include such a listing of the WAN
        // that the ADSL script added.
        rtr.dialRooter("PPPOESTATE");
        rtr.setSuccessAnswer(CMailBox.CMD);
        rtr.beginSession("root", "12345", false);
        String[] msg = next();
        assertEquals(CMailBox.CMD + CMailBox.SUCCESS, Integer.parseInt(msg[2]));
        assertTrue(msg[1].contains("INTERFACE : ppp0"), msg[1]);
        assertEquals("PPPOESTATE", rtr.getSectionName());
    }

    @Test
    void firewallSessionRunsIniScriptsThroughReadStreams() throws Exception
    {
        // The session takes its scripts from firewall.ini in the run folder and posts to the
        // parent's hash code; quit() in the finally block ends the session even when an assertion
        // fails.
        CFirewallSession firewall = new CFirewallSession(mailBox, parent.hashCode(), "firewall.ini", Locale.US);
        firewall.initialize("127.0.0.1", "root", "12345");
        firewall.start();
        try
        {
            firewall.startFetchFirmewareSettingbyCmd();
            String[] msg = next();
            assertEquals(CMailBox.FIREWALL + CMailBox.SUCCESS, Integer.parseInt(msg[2]));
            // The fourth element, the message's type, is compared as decimal text.
            assertEquals("268435456", msg[3]);
            // A fresh state has the firewall off, so the router's status line for the firewall
            // command reads Disabled.
            assertTrue(msg[1].contains("Firewall : Disabled"));
            firewall.enableFirewallByCmd();
            // Reading this reply first ensures the enable command has been handled before the
            // router state is checked.
            next();
            assertTrue(router.state.firewall);
        }
        finally
        {
            firewall.quit();
        }
    }

    @Test
    void firmwareImageArrivesWholeOverFtp() throws Exception
    {
        // The header text puts "application", the model and a date within the first 112 bytes,
        // which are the bytes the Router's flash check reads.
        byte[] image = new byte[1000];
        byte[] header = "    ....application ad6489 usr 20060102".getBytes("ISO-8859-1");
        System.arraycopy(header, 0, image, 0, header.length);
        // Bytes 4 to 7 hold a big-endian length to which the Router adds 0x8C: 1000 - 0x8C = 860 =
        // 0x035C, so image[6] is 0x03 and image[7] is 0x5C, and 860 + 0x8C gives back the length
        // of 1000.
        int nLen = image.length - 0x8C;
        image[4] = 0; image[5] = 0; image[6] = (byte) (nLen >> 8); image[7] = (byte) nLen;
        File file = File.createTempFile("app", ".bin");
        Files.write(file.toPath(), image);

        CFtpSession ftp = new CFtpSession("127.0.0.1", mailBox, parent.hashCode());
        ftp.setFileName(file.getPath());
        assertTrue(ftp.beginSession("root", "12345", false));
        String[] msg = next();
        // The Router takes its new firmware date from the first run of eight digits in the header,
        // here 20060102.
        assertEquals(CMailBox.SUCCESS, Integer.parseInt(msg[2]));
        // Confirms all 1000 bytes went over the data connection.
        assertEquals(image.length, ftp.getTransfCnt());
        assertEquals("20060102", router.state.firmware);
        ftp.closeSession();

        CFtpSession missing = new CFtpSession("127.0.0.1", mailBox, parent.hashCode());
        missing.setFileName(new File(file.getParent(), "missing.bin").getPath());
        // A missing file still lets beginSession return true, but the posted code is 0x10000 and
        // the firmware date stays as the upload above left it.
        assertTrue(missing.beginSession("root", "12345", false));
        assertEquals(0x10000, Integer.parseInt(next()[2]));
        assertEquals("20060102", router.state.firmware);
        missing.closeSession();
    }

    @Test
    void moreThanSevenInternetAccessRulesAreChecked() throws Exception
    {
        // the tests run in target/run, beside the shipped firewall.ini
        File ini = new File("iatest.ini");
        // Works on a copy so that the shipped firewall.ini stays unchanged; the finally block
        // deletes the copy.
        Files.copy(new File("firewall.ini").toPath(), ini.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        CFileIni cfg = new CFileIni("iatest.ini");
        cfg.writeString("FIREWALLSETTING", "DisableInternetAccess", "Disable");
        cfg.writeString("FIREWALLSETTING", "InternetAccessCtrlMode", "2");
        // Writes eight rules, R0 to R7 with IDs 1 to 8, which is one more than seven.
        for (int i = 0; i < 8; i++)
            cfg.writeString("IARULES", "R" + i, "ID: " + (i + 1) + " PRI: 100 [FW: 1]", true);
        CFirewallSession firewall = new CFirewallSession(mailBox, parent.hashCode(), "iatest.ini", Locale.US);
        firewall.initialize("127.0.0.1", "root", "12345");
        firewall.start();
        try
        {
            // the device's rules first, so that the current setting is checked against them
            firewall.startFetchFWDeviceSetting();
            firewall.startFetchFWCurrentSetting();
            String[] msg = next();
            // next() fails the test if no message comes within 20 seconds, so this loop either
            // reaches a message of type 1 or ends the test with a failure.
            while (!msg[3].equals("1"))
                msg = next();
        }
        finally
        {
            firewall.quit();
            ini.delete();
        }
    }
}
