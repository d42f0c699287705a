/*
 * End-to-end tests of the advanced and support pages, run through ProgramRun's helpers. Each test
 * starts with fresh(), reaches a page by logging in and clicking menu buttons found by their
 * bundle labels, then checks the state of the object router() returns, the ini files, or the text
 * shown. Tests that need a restart call stop() then launch(); the final stop() runs once after all
 * tests.
 */
package dorvonex;

import static dorvonex.ProgramRun.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import dorvonex.Library.CFileIni;
import dorvonex.Library.CypherLocal;
import dorvonex.Library.HyperLink;

/** The advanced page (firmware upgrade, password, restore, annex) and the support page. */
class AdvanceTest
{
    /**
     * The default-locale bundle, used to find buttons by the same labels the windows show.
     */
    static final ResourceBundle messages = ResourceBundle.getBundle("Messages");

    @AfterAll
    static void end() throws Exception
    {
        stop();
    }

    /** A firmware image as the router's check wants it, of the annex given, dated date. */
    static File image(String annex, String date) throws Exception
    {
        // The image is 4000 bytes with the header text at its start. Bytes 4 to 7 are then
        // overwritten with a length: 4000 - 0x8C = 3860 = 0x0F14, so the bytes become 0, 0, 0x0F,
        // 0x14.
        byte[] image = new byte[4000];
        byte[] header = ("    ....application ad6489 " + annex + " " + date).getBytes("ISO-8859-1");
        System.arraycopy(header, 0, image, 0, header.length);
        int nLen = image.length - 0x8C;
        image[4] = 0;
        image[5] = 0;
        image[6] = (byte) (nLen >> 8);
        image[7] = (byte) nLen;
        File file = File.createTempFile("app", ".bin");
        Files.write(file.toPath(), image);
        return file;
    }

    static Advance openAdvance() throws Exception
    {
        // Logs in and reaches the Status page first, since Advanced is reached from its menu.
        Status status = IspStatusTest.loginToStatus();
        click(button(status, messages.getString("AdvancedMsg")));
        Advance advance = window(Advance.class);
        // The page waits for a command answer when it opens; the tests read the annex only after
        // that answer arrives.
        waitUntil("annex read", () -> !advance.isWaitingCMD());
        return advance;
    }

    /** Browse, choose the file in the file chooser, Upgrade. */
    static void upgrade(Advance advance, File file) throws Exception
    {
        click(button(advance, messages.getString("BrowseButtonMsg")));
        JDialog chooser = dialog(JDialog.class);
        JFileChooser fc = find(chooser, JFileChooser.class);
        // The file chooser is changed on the event thread, as Swing components must be.
        onEdt(() -> {
            fc.setSelectedFile(file);
            fc.approveSelection();
        });
        click(advance.UpgradeButton);
    }

    static <T> T find(Container root, Class<T> type)
    {
        // Searches depth-first and returns the first component of the type, or null when the tree
        // has none.
        for (Component c : root.getComponents())
        {
            if (type.isInstance(c))
                return type.cast(c);
            if (c instanceof Container && find((Container) c, type) != null)
                return find((Container) c, type);
        }
        return null;
    }

    @Test
    void firmwareImageIsUploadedAndAFileThatIsNoImageRefused() throws Exception
    {
        fresh();
        Advance advance = openAdvance();
        File text = File.createTempFile("notes", ".bin");
        Files.write(text.toPath(), "no image".getBytes());
        // A file without the header must be refused with the invalid-file text before a valid
        // image is tried.
        upgrade(advance, text);
        waitText(advance, "jInstructionPane", "AdvanceSettingReflashingMsgInvalidFile");
        upgrade(advance, image("usr", "20060102"));
        waitText(advance, "jInstructionPane", "AdvanceOKMsg");
        // The router now reports the uploaded image's date, and Status shows the same date in
        // month/day/year form.
        assertEquals("20060102", router().state.firmware);
        click(button(advance, messages.getString("StatusMsg")));
        JLabel version = field(window(Status.class), "ProductVersion", JLabel.class);
        waitUntil("new version shown", () -> version.getText().endsWith("01/02/2006"));
    }

    @Test
    void olderFirmwareIsUpgradedAtLoginThenRestoredAndConfigured() throws Exception
    {
        fresh();
        router().state.login = "admin";
        router().state.password = "secret";
        // Sets up an update version and file in the ini, so that logging in offers a forced
        // upgrade to that image.
        ini("sureconnect.ini", "STATUS_MENU", "Firmware_Update_AnnexA_Version", "20050101");
        ini("sureconnect.ini", "STATUS_MENU", "Firmware_Update_AnnexA_File", image("usr", "20050101").getPath());
        ini("settings.ini", "INSTALLDATA", "alreadylaunched", "yes");
        launch();
        StartTest.login(window(RooterLogin.class), "admin", "secret");
        NotifyForceUpgrade notice = dialog(NotifyForceUpgrade.class);
        click(button(notice, messages.getString("POPUP_FORCE_UPGRADE_OK")));
        window(ISPSelection.class);
        // After the upgrade the login becomes root, and config.dat keeps the ciphered password
        // that unCypher turns back into "12345".
        assertEquals("20050101", router().state.firmware);
        assertEquals("root", router().state.login);
        assertEquals("12345", new CypherLocal().unCypher(new CFileIni("config.dat").readString("INIT", "RTRPsw")));
    }

    @Test
    void passwordIsChangedThenTheNewOneLogsInAndTheOldOneIsRefused() throws Exception
    {
        fresh();
        Advance advance = openAdvance();
        click(button(advance, messages.getString("PasswordButtonMsg")));
        AdvSetPassword panel = dialog(AdvSetPassword.class);
        // The fields are filled and checked on the event thread, before Apply is clicked.
        onEdt(() -> {
            try
            {
                field(panel, "jOldUserField", JTextField.class).setText("root");
                field(panel, "jOldPasswordField", JPasswordField.class).setText("12345");
                field(panel, "jNewUserField", JTextField.class).setText("admin");
                field(panel, "jNewPasswordField", JPasswordField.class).setText("s3cret");
                field(panel, "jRepeatPasswordField", JPasswordField.class).setText("s3cret");
                panel.AllFields_TextCheck();
            }
            catch (Exception e) { throw new RuntimeException(e); }
        });
        click(button(panel, messages.getString("Adv_UP_Apply")));
        waitText(panel, "Adv_UP_ExitBox");
        assertEquals("admin s3cret", router().state.login + " " + router().state.password);
        click(button(panel, messages.getString("Adv_UP_Exit")));

        // After the restart, the login page must be pre-filled with the new user, refuse the old
        // login with the retry text, and accept the new one.
        stop();
        launch();
        RooterLogin login = window(RooterLogin.class);
        assertEquals("admin", field(login, "jUserField", JTextField.class).getText());
        StartTest.login(login, "root", "12345");
        waitText(login, "RetryLoginMsg");
        StartTest.login(login, "admin", "s3cret");
        window(Status.class);
    }

    @Test
    void factoryDefaultsAreRestoredThenRootLogsIn() throws Exception
    {
        fresh();
        // A WAN entry is added so the test can see the restore clear it.
        router().state.wans.add(IspStatusTest.wan("pppoe", "8", "35", "jdoe"));
        router().state.login = "admin";
        router().state.password = "secret";
        ini("settings.ini", "INSTALLDATA", "alreadylaunched", "yes");
        launch();
        StartTest.login(window(RooterLogin.class), "admin", "secret");
        click(button(window(Status.class), messages.getString("AdvancedMsg")));
        Advance advance = window(Advance.class);
        click(button(advance, messages.getString("AdvanceRestoreButtonMsg")));
        AdvRestore restore = dialog(AdvRestore.class);
        click(button(restore, messages.getString("Adv_UP_Apply")));
        waitText(restore, "AdvanceRestoreSuccessMsg");
        assertTrue(router().state.wans.isEmpty());
        click(button(restore, messages.getString("Adv_UP_Exit")));

        stop();
        launch();
        RooterLogin login = window(RooterLogin.class);
        // After a restore the stored user is root, and root with "12345" reaches Status.
        assertEquals("root", field(login, "jUserField", JTextField.class).getText());
        StartTest.login(login, "root", "12345");
        window(Status.class);
    }

    @Test
    void kindAnswerSetsTheAnnexOfTheAdvancedPage() throws Exception
    {
        fresh();
        // With the router on annex B, the page's version must report annex B and its first answer
        // value must be FALSE; an image of the other kind is then refused as invalid.
        router().state.annex = "annexb";
        Advance advance = openAdvance();
        assertTrue(advance.m_FullVersion.IsAnnexB());
        assertEquals(Boolean.FALSE, field(advance, "m_Response", Object[].class)[0]);
        upgrade(advance, image("usr", "20060102"));
        waitText(advance, "jInstructionPane", "AdvanceSettingReflashingMsgInvalidFile");
    }

    @Test
    void supportLinksGoToTheBrowser() throws Exception
    {
        fresh();
        Status status = IspStatusTest.loginToStatus();
        click(button(status, messages.getString("SupportMsg")));
        Support support = window(Support.class);
        // Each of the four links is clicked with a synthetic mouse event; the check below relies
        // on the log getting one line per click, in click order.
        for (int i = 1; i <= 4; i++)
        {
            HyperLink link = field(support, "jUrl" + i + "title", HyperLink.class);
            onEdt(() -> link.dispatchEvent(new java.awt.event.MouseEvent(link, java.awt.event.MouseEvent.MOUSE_CLICKED,
                    0, 0, 1, 1, 1, false)));
        }
        File log = new File("browser.log");
        waitUntil("four links", () -> {
            // A read error counts as "not yet", so the wait simply keeps polling.
            try { return log.exists() && Files.readAllLines(log.toPath()).size() == 4; } catch (Exception e) { return false; }
        });
        assertEquals(messages.getString("url3value"), Files.readAllLines(log.toPath()).get(2));
    }

    @Test
    void customerHelpLinkReplacesTheSupportPage() throws Exception
    {
        fresh();
        // With a customer entry and a help link set, Support opens that link in the browser
        // instead of a page, and the Status window stays the current one.
        ini("sureconnect.ini", "CUSTOM", "Customer", "YACOM");
        ini("sureconnect.ini", "HELP_OPTION_LINK", "HelpOptionLink", "http://help.example.com/manual");
        Status status = IspStatusTest.loginToStatus();
        click(button(status, messages.getString("SupportMsg")));
        File log = new File("browser.log");
        waitUntil("help link", log::exists);
        assertEquals("http://help.example.com/manual", Files.readAllLines(log.toPath()).get(0));
        assertSame(status, SureConnect.m_SureGui);
    }
}
