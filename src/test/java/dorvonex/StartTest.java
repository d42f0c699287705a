/*
 * Runs the program from SureConnect.main through ProgramRun and works its login and address
 * windows as a user would, with the Router answering on 127.0.0.1. ProgramRun.start or fresh lays
 * clean data files and a fresh router state, and launch starts the program. The tests then wait
 * for windows, fill fields on the event thread and click buttons. Exits are caught by ProgramRun's
 * security manager and recorded in exitStatus.
 */
package dorvonex;

import static dorvonex.ProgramRun.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import dorvonex.Library.CFileIni;
import dorvonex.Library.CypherLocal;

/** The start of the program: router login and router address, from SureConnect.main. */
class StartTest
{
    /**
     * Buttons are found by the text they show, so their labels are read from the Messages bundle
     * instead of being written out.
     */
    static final ResourceBundle messages = ResourceBundle.getBundle("Messages");

    @AfterAll
    static void end() throws Exception
    {
        // Ends the program that the last test left running and closes its windows.
        stop();
    }

    static void login(RooterLogin login, String user, String password) throws Exception
    {
        // Sets the Swing fields on the event thread; lookup failures are wrapped because a
        // Runnable cannot throw checked exceptions.
        onEdt(() -> {
            try
            {
                field(login, "jUserField", JTextField.class).setText(user);
                field(login, "jPasswordField", JPasswordField.class).setText(password);
            }
            catch (Exception e) { throw new RuntimeException(e); }
        });
        // click waits until the button is enabled and queues the click on the event thread, so
        // this returns before the login is handled.
        click(button(login, messages.getString("LoginButtonMsg")));
    }

    @Test
    void wrongPasswordIsRetriedThenFirstLaunchGoesToIspSelection() throws Exception
    {
        // start lays fresh data files, so this run is a first launch, which goes to ISP selection
        // after a good login.
        start();
        RooterLogin login = window(RooterLogin.class);
        login(login, "root", "wrong");
        waitText(login, "RetryLoginMsg");
        // After a refused login the password field is cleared for the retry.
        assertEquals("", new String(field(login, "jPasswordField", JPasswordField.class).getPassword()));
        login(login, "root", "12345");
        window(ISPSelection.class);
        assertFalse(login.isShowing());
    }

    @Test
    void savedLoginIsCipheredAndFilledInAtTheNextStartWhichGoesToStatus() throws Exception
    {
        fresh();
        // Setting alreadylaunched to yes in settings.ini makes a good login go to the Status
        // window instead of ISP selection.
        ini("settings.ini", "INSTALLDATA", "alreadylaunched", "yes");
        launch();
        RooterLogin login = window(RooterLogin.class);
        onEdt(() -> {
            try { field(login, "jSavePasswordBox", javax.swing.JCheckBox.class).setSelected(true); }
            catch (Exception e) { throw new RuntimeException(e); }
        });
        login(login, "root", "12345");
        window(Status.class);
        // The password may be written to config.dat after the Status window shows, so the test
        // polls; a read failure counts as not yet written.
        waitUntil("saved password", () -> {
            try { return new CFileIni("config.dat").readString("INIT", "RTRPsw").length() > 0; } catch (Exception e) { return false; }
        });
        String stored = new CFileIni("config.dat").readString("INIT", "RTRPsw");
        assertNotEquals("12345", stored);
        // What is stored is not the password itself, but CypherLocal turns it back into the
        // password.
        assertEquals("12345", new CypherLocal().unCypher(stored));

        // launch without fresh keeps config.dat, so the saved user and password fill the new login
        // window.
        stop();
        launch();
        RooterLogin again = window(RooterLogin.class);
        assertEquals("root", field(again, "jUserField", JTextField.class).getText());
        assertEquals("12345", new String(field(again, "jPasswordField", JPasswordField.class).getPassword()));
    }

    @Test
    void noRouterOpensTheAddressWindowAndACorrectedAddressLeadsToLogin() throws Exception
    {
        fresh();
        ini("config.dat", "INIT", "IPRoot", "127.0.0.2");
        launch();
        RooterLogin login = window(RooterLogin.class);
        login(login, "root", "12345");
        RooterIPAddress address = window(RooterIPAddress.class);
        assertEquals("127.0.0.2", field(address, "jAddressField", JTextField.class).getText());
        onEdt(() -> {
            try { field(address, "jAddressField", JTextField.class).setText("127.0.0.1"); }
            catch (Exception e) { throw new RuntimeException(e); }
        });
        click(button(address, messages.getString("ApplyButtonMsg")));
        // A new login window follows the corrected address.
        login(window(RooterLogin.class), "root", "12345");
        window(ISPSelection.class);
    }

    @Test
    void closingTheWindowEndsTheProgram() throws Exception
    {
        start();
        RooterLogin login = window(RooterLogin.class);
        // The close event goes through the event queue as a user's close would; the security
        // manager records status 0 instead of letting the JVM exit.
        javax.swing.SwingUtilities.invokeLater(() -> login.dispatchEvent(new WindowEvent(login, WindowEvent.WINDOW_CLOSING)));
        waitUntil("exit", () -> exitStatus != null);
        assertEquals(0, exitStatus);
    }

    @Test
    void secondStartRaisesTheFirstWindowAndExits() throws Exception
    {
        start();
        RooterLogin login = window(RooterLogin.class);
        // Iconifies the window first, so that the second start raising it shows up as a change of
        // state back to NORMAL.
        onEdt(() -> login.setState(java.awt.Frame.ICONIFIED));
        // Starts a separate JVM with the same class path and, by ProcessBuilder's default, the
        // same working folder, so it sees the running first instance.
        Process second = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "dorvonex.SureConnect")
                .inheritIO().start();
        assertTrue(second.waitFor(60, java.util.concurrent.TimeUnit.SECONDS), "second start still running");
        assertEquals(0, second.exitValue());
        waitUntil("window raised", () -> login.getState() == java.awt.Frame.NORMAL);
        // Confirms the first program has not exited.
        assertNull(exitStatus);
    }
}
