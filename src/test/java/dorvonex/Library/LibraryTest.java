/*
 * Checks library classes on their own, without running the program: `CStringList` splitting,
 * `CFileIni` reading and writing, `CMailBox` single-slot delivery, `CDateTime` day numbering and
 * `CIspInfo` over `country.ini`. Only the last test touches the working folder. It restores the
 * shipped `country.ini` in a finally block even when an assertion fails.
 */
package dorvonex.Library;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Calendar;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** CStringList, CFileIni over its X-streams, CMailBox, CDateTime and CIspInfo as the program uses them. */
class LibraryTest
{
    @TempDir
    File dir;

    @Test
    void stringListDropsEmptyTokensUnlessAskedToKeepThem()
    {
        // The empty token between the two separators is dropped, giving user and pass. An index
        // past the end, such as 5, gives "" rather than an exception.
        CStringList list = new CStringList("user\r\n\r\npass\r\n", "\r\n");
        assertEquals(2, list.GetCount());
        assertEquals("pass", list.Get(1));
        assertEquals("", list.Get(5));
        // With the keep flag, `8\r\n\r\n35` gives three items: 8, "" and 35.
        CStringList kept = new CStringList("8\r\n\r\n35", "\r\n", true);
        assertEquals(3, kept.GetCount());
        assertEquals("35", kept.Get(2));
        assertEquals("CWD", new CStringList("JAG,CWD,DELE", ',').Get(1));
    }

    @Test
    void iniFileIsReadWithLfOrCrlfAndWrittenBack() throws Exception
    {
        // In the LF file, the text after `;` and the space before it are not part of the value.
        // `RTRLogin` exists but is empty, and a second section follows.
        Files.write(new File(dir, "lf.ini").toPath(), "[INIT]\nIPRoot=127.0.0.1 ; router\nRTRLogin=\n[EXTRA]\nA=1\n".getBytes());
        Files.write(new File(dir, "crlf.ini").toPath(), "[INIT]\r\nIPRoot=10.0.0.2\r\n".getBytes());
        CFileIni lf = new CFileIni(dir.getPath(), "lf.ini");
        assertEquals("127.0.0.1", lf.readString("INIT", "IPRoot"));
        // A missing key reads as "", not null.
        assertEquals("", lf.readString("INIT", "Missing"));
        // The writes cover three cases: filling an existing empty key, adding a key to a later
        // section, and adding a key to an earlier section. Rereading checks that all three landed
        // and that `A=1` survived.
        lf.writeString("INIT", "RTRLogin", "abc");
        lf.writeString("EXTRA", "B", "2");
        lf.writeString("INIT", "RTRPsw", "def");
        CFileIni again = new CFileIni(dir.getPath(), "lf.ini");
        assertEquals("abc", again.readString("INIT", "RTRLogin"));
        assertEquals("def", again.readString("INIT", "RTRPsw"));
        assertEquals("1", again.readString("EXTRA", "A"));
        assertEquals("2", again.readString("EXTRA", "B"));
        assertEquals("10.0.0.2", new CFileIni(dir.getPath(), "crlf.ini").readString("INIT", "IPRoot"));
        assertThrows(java.io.FileNotFoundException.class, () -> new CFileIni(dir.getPath(), "none.ini"));
    }

    @Test
    void mailBoxDeliversAMessageOnce()
    {
        CMailBox mb = new CMailBox();
        Object client = new Object();
        int nTo = mb.addClient(client);
        // The mailbox holds one message per client. While it is unread, `canSend` is false and a
        // second send returns false, so its text is lost.
        assertTrue(mb.sendMessage(nTo, "hello", CMailBox.LOGIN, 7));
        assertFalse(mb.canSend(nTo));
        assertFalse(mb.sendMessage(nTo, "lost", CMailBox.CMD, 8));
        // A read returns id, text and type as strings, then null until another message is sent.
        assertArrayEquals(new String[] {"7", "hello", "1"}, mb.getMessage(nTo));
        assertNull(mb.getMessage(nTo));
        assertTrue(mb.canSend(nTo));
        // Passing an extra number adds a fourth element; here it must be "8".
        assertTrue(mb.sendMessage(nTo, "typed", CMailBox.FIREWALL, 8, 9));
        assertEquals("8", mb.getMessage(nTo)[3]);
        mb.sendMessage(nTo, "untyped", CMailBox.CMD, 9);
        assertArrayEquals(new String[] {"9", "untyped", "8"}, mb.getMessage(nTo));
    }

    @Test
    void dayAndTimeKeepSundayToSaturdayAsZeroToSix()
    {
        CDateTime now = new CDateTime(Locale.US);
        // `Calendar` numbers Sunday as 1, so subtracting one gives the Sunday-is-zero numbering
        // that `getDayInt` must match.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1, now.getDayInt());
        assertEquals(now.getDayString(), new CDateTime(now).getDayString());
        CDateTime tad = new CDateTime("sun 0:00", Locale.US);
        assertTrue(tad.setDateTime("sat", "23", "59"));
        assertEquals(CDateTime.SAT, tad.getDayInt());
        assertEquals(23, tad.getHours());
        assertEquals(59, tad.getMinutes());
    }

    @Test
    void providerEntryNamesItsSectionAndAMissingCountryFileGivesNothing() throws Exception
    {
        // the tests run in target/run, over a copy of the shipped country.ini
        File country = new File("country.ini");
        File shipped = new File("../../src/main/dist/country.ini");
        try
        {
            // A provider line is inserted under the `[us]` section; its parameter list must begin
            // with "0" and "35".
            Files.writeString(country.toPath(), Files.readString(shipped.toPath()).replace("[us]\n", "[us]\nExample Pictured=ISP_US_PPPOE,us.gif\n"));
            CStringList all = new CIspInfo().getAllIspParameter("United States", "Example Pictured");
            assertEquals("0", all.Get(0));
            assertEquals("35", all.Get(1));
            // With the file deleted, a new `CIspInfo` must give empty lists and "" rather than
            // throwing.
            country.delete();
            CIspInfo none = new CIspInfo();
            assertEquals(0, none.getCountryList().GetCount());
            assertEquals(0, none.getIspList("United States").GetCount());
            assertEquals("", none.getIspVCI("United States", "Example DSL (PPPoE)"));
        }
        finally
        {
            // The shipped copy is restored whatever happened, so later tests read the original
            // file.
            Files.copy(shipped.toPath(), country.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
