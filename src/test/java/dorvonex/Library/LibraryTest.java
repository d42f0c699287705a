package dorvonex.Library;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** CStringList, CFileIni over its X-streams and CMailBox as the program uses them. */
class LibraryTest
{
    @TempDir
    File dir;

    @Test
    void stringListDropsEmptyTokensUnlessAskedToKeepThem()
    {
        CStringList list = new CStringList("user\r\n\r\npass\r\n", "\r\n");
        assertEquals(2, list.GetCount());
        assertEquals("pass", list.Get(1));
        assertEquals("", list.Get(5));
        CStringList kept = new CStringList("8\r\n\r\n35", "\r\n", true);
        assertEquals(3, kept.GetCount());
        assertEquals("35", kept.Get(2));
        assertEquals("CWD", new CStringList("JAG,CWD,DELE", ',').Get(1));
    }

    @Test
    void iniFileIsReadWithLfOrCrlfAndWrittenBack() throws Exception
    {
        Files.write(new File(dir, "lf.ini").toPath(), "[INIT]\nIPRoot=127.0.0.1 ; router\nRTRLogin=\n[EXTRA]\nA=1\n".getBytes());
        Files.write(new File(dir, "crlf.ini").toPath(), "[INIT]\r\nIPRoot=10.0.0.2\r\n".getBytes());
        CFileIni lf = new CFileIni(dir.getPath(), "lf.ini");
        assertEquals("127.0.0.1", lf.readString("INIT", "IPRoot"));
        assertEquals("", lf.readString("INIT", "Missing"));
        lf.writeString("INIT", "RTRLogin", "abc");
        lf.writeString("EXTRA", "B", "2");
        CFileIni again = new CFileIni(dir.getPath(), "lf.ini");
        assertEquals("abc", again.readString("INIT", "RTRLogin"));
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
        mb.sendMessage(nTo, "hello", CMailBox.LOGIN, 7);
        assertFalse(mb.canSend(nTo));
        mb.sendMessage(nTo, "lost", CMailBox.CMD, 8);
        assertArrayEquals(new String[] {"7", "hello", "1"}, mb.getMessage(nTo));
        assertNull(mb.getMessage(nTo));
        assertTrue(mb.canSend(nTo));
    }
}
