/*
 * Runs the installer example's install and uninstall actions against two JUnit temporary folders,
 * one as the install folder and one as home. `install` copies `shortcut.ini` from the working
 * folder and makes both desktop folders before the action runs. The tests then read the written
 * entries and the home `shortcut.ini`. For uninstall, they also wait for a running program to end.
 */
package dorvonex;

import static dorvonex.ProgramRun.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.valletor.InstallExample;

import dorvonex.Library.CFileIni;

/** The installer action run through its example, as the installer does. */
class InstallerTest
{
    /**
     * JUnit supplies new temporary folders for each test, so no entry carries over between tests.
     */
    @TempDir
    File install;
    @TempDir
    File home;

    @AfterAll
    static void end() throws Exception
    {
        stop();
    }

    File entry(String folder, String name)
    {
        return new File(new File(home, folder), name);
    }

    void install() throws Exception
    {
        // Without this copy, the install writes nothing, as the last test shows.
        Files.copy(new File("shortcut.ini").toPath(), new File(install, "shortcut.ini").toPath());
        // Both folders are made beforehand, because an entry is expected in each.
        new File(home, "Desktop").mkdir();
        new File(home, ".gnome-desktop").mkdir();
        InstallExample.install(install.getPath(), home.getPath());
    }

    @Test
    void installWritesTheDesktopEntriesAndKeepsTheirNames() throws Exception
    {
        install();
        for (String folder : new String[] {"Desktop", ".gnome-desktop"})
        {
            String launch = new String(Files.readAllBytes(entry(folder, "ADSL Router Configurator").toPath()));
            assertTrue(launch.startsWith("[Desktop Entry]\nName=ADSL Router Configurator\n"), launch);
            // The launch entry's last line must point at `run.sh` in the install folder, joined
            // with the platform separator.
            assertTrue(launch.endsWith("Exec=" + install.getPath() + File.separator + "run.sh"), launch);
            assertTrue(entry(folder, "Uninstall").exists());
        }
        // The entry name must also be written to `shortcut.ini` in home, under
        // SHORTCUT/Executable.
        assertEquals("ADSL Router Configurator", new CFileIni(home.getPath(), "shortcut.ini").readString("SHORTCUT", "Executable"));
    }

    @Test
    void uninstallEndsTheRunningProgramAndDeletesTheEntries() throws Exception
    {
        install();
        // The program must be running, with its login window up, before uninstall, so the test can
        // see uninstall end it through `exitStatus`.
        start();
        window(RooterLogin.class);
        InstallExample.uninstall(home.getPath());
        waitUntil("program ended", () -> exitStatus != null);
        assertFalse(entry("Desktop", "ADSL Router Configurator").exists());
        assertFalse(entry(".gnome-desktop", "Uninstall").exists());
        assertFalse(new File(home, "shortcut.ini").exists());
    }

    @Test
    void withoutShortcutIniInstallWritesNothing() throws Exception
    {
        // Only Desktop is made and no `shortcut.ini` is copied, so the folder must stay empty.
        new File(home, "Desktop").mkdir();
        InstallExample.install(install.getPath(), home.getPath());
        assertEquals(0, new File(home, "Desktop").list().length);
        assertFalse(new File(home, "shortcut.ini").exists());
    }
}
