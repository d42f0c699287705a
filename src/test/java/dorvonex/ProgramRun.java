package dorvonex;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.Permission;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import dorvonex.Library.StatusCache;
import dorvonex.Library.SureConnectFrame;
import router.Router;

/**
 * Starts the program as a user does, SureConnect.main in the test's run folder, against the
 * router stand-in, and drives its windows. The program's exits are caught and recorded.
 */
public class ProgramRun
{
    static Router router;
    /**
     * Set by the security manager when the program calls exit; null while it runs.
     */
    static Integer exitStatus;

    /** The router stand-in, started once for all the tests. */
    public static synchronized Router router()
    {
        // Synchronized, so concurrent callers start the router only once; a second bind of ports
        // 21 and 23 would fail.
        if (router == null)
        {
            router = new Router();
            try { router.start("127.0.0.1"); } catch (java.io.IOException e) { throw new RuntimeException(e); }
        }
        return router;
    }

    /** Fresh data files, a fresh router, then SureConnect.main(args). */
    static void start(String... args) throws Exception
    {
        fresh();
        launch(args);
    }

    /** Ends the program, then lays fresh data files and a fresh router state. */
    static void fresh() throws Exception
    {
        stop();
        for (String name : new String[] {"config.dat", "settings.ini", "sureconnect.ini", "firewall.ini"})
            Files.copy(new File("../../src/main/dist", name).toPath(), new File(name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        new File("browser.log").delete();
        router().state = new Router.State();
    }

    /** SureConnect.main(args) over the data files as they are. */
    static void launch(String... args) throws Exception
    {
        new File("MyInstance.txt").delete();
        // The program's static flags outlive a run in this JVM, so they are reset before each
        // launch.
        for (String name : new String[] {"m_bInstallTime", "m_bSilentMode"})
        {
            Field f = SureConnect.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, false);
        }
        Field support = SureConnectFrame.class.getDeclaredField("m_bFirmwareSupport");
        support.setAccessible(true);
        support.set(null, false);
        // Cached status from an earlier run would leak into this launch.
        new StatusCache().ResetCache();
        SureConnect.m_SureGui = null;
        exitStatus = null;
        // On JDKs that disallow a security manager by default, this call throws unless
        // java.security.manager=allow is set.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission perm) {}
            public void checkExit(int status) {
                // only an exit itself, not a window's check that it may exit
                for (StackTraceElement e : Thread.currentThread().getStackTrace())
                {
                    // System.exit goes through Runtime.exit; throwing here stops the exit so the
                    // test JVM lives on.
                    if (e.getClassName().equals("java.lang.Runtime") && e.getMethodName().equals("exit"))
                    {
                        exitStatus = status;
                        throw new SecurityException("exit " + status);
                    }
                }
            }
        });
        SureConnect.main(args);
    }

    /** Ends the running program, if any, and closes its windows. */
    static void stop() throws Exception
    {
        if (SureConnect.fe != null && exitStatus == null)
        {
            // mainExit ends in the caught exit, which throws the SecurityException.
            try { SureConnect.fe.mainExit(); } catch (SecurityException e) { }
        }
        SureConnect.fe = null;
        // Only after mainExit, so that its exit is still caught.
        System.setSecurityManager(null);
        for (Window w : Window.getWindows())
            SwingUtilities.invokeAndWait(w::dispose);
    }

    /** Writes an ini value in the run folder before the start. */
    static void ini(String file, String section, String key, String value) throws Exception
    {
        new dorvonex.Library.CFileIni(file, true).writeString(section, key, value, true);
    }

    static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() >= end)
            {
                // the threads' stacks show where the program stands, e.g. in a deadlock
                for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
                    System.out.println(t.getKey() + " " + t.getKey().getState() + "\n    at " + java.util.Arrays.toString(t.getValue()).replace(", ", "\n    at "));
                fail("timed out waiting for " + what);
            }
            Thread.sleep(100);
        }
    }

    /** The program's current window, once it is of the class given and shown. */
    static <T extends SureConnectFrame> T window(Class<T> type) throws InterruptedException
    {
        // m_SureGui is replaced as the program moves from window to window.
        waitUntil(type.getSimpleName(), () -> type.isInstance(SureConnect.m_SureGui) && SureConnect.m_SureGui.isShowing());
        return type.cast(SureConnect.m_SureGui);
    }

    /** A shown dialog of the class given. */
    static <T extends JDialog> T dialog(Class<T> type) throws InterruptedException
    {
        // Array holder, since the lambda can only assign to an effectively final variable; the
        // last match found wins.
        JDialog[] found = new JDialog[1];
        waitUntil(type.getSimpleName(), () -> {
            for (Window w : Window.getWindows())
                if (type.isInstance(w) && w.isShowing())
                    found[0] = (JDialog) w;
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    /** A field of a window, by its name in the window's class or its bases. */
    static <T> T field(Object window, String name, Class<T> type) throws Exception
    {
        // getDeclaredField sees only one class's own fields, so the bases are searched in turn.
        for (Class<?> c = window.getClass(); c != null; c = c.getSuperclass())
        {
            try
            {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return type.cast(f.get(window));
            }
            catch (NoSuchFieldException e) { }
        }
        throw new NoSuchFieldException(name);
    }

    /** The button or checkbox showing the text given. */
    static AbstractButton button(Container root, String text)
    {
        for (Component c : root.getComponents())
        {
            if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
                return (AbstractButton) c;
            if (c instanceof Container)
            {
                // Depth first; the first match wins, and null is returned when none is found.
                AbstractButton b = button((Container) c, text);
                if (b != null)
                    return b;
            }
        }
        return null;
    }

    /** Clicks it once it is enabled, on the event thread; a modal dialog it opens does not block. */
    static void click(AbstractButton b) throws InterruptedException
    {
        assertNotNull(b, "no such button");
        waitUntil(b.getText() + " enabled", b::isEnabled);
        // invokeLater rather than invokeAndWait: a modal dialog opened by doClick blocks until it
        // closes, which would hang the test.
        SwingUtilities.invokeLater(b::doClick);
    }

    static void onEdt(Runnable r) throws Exception
    {
        SwingUtilities.invokeAndWait(r);
    }

    /** Waits until the window's text pane of that name shows the bundle's text for key. */
    static void waitText(Object window, String pane, String key) throws Exception
    {
        javax.swing.text.JTextComponent text = field(window, pane, javax.swing.text.JTextComponent.class);
        String expected = java.util.ResourceBundle.getBundle("Messages").getString(key);
        // The text must equal the bundle's text exactly.
        waitUntil(key, () -> text.getText().equals(expected));
    }

    /** Waits until the instruction pane of the window shows the bundle's text for key. */
    static void waitText(Object window, String key) throws Exception
    {
        waitText(window, "jInfoTextPane1", key);
    }
}
