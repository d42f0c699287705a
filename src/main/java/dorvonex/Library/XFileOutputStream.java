package dorvonex.Library;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the text of CFileIni, already in CRLF form, in ISO-8859-1.
 */
class XFileOutputStream extends FileOutputStream
{
    public XFileOutputStream(String szFileName) throws FileNotFoundException
    {
        super(szFileName);
    }

    public void write(char[] data) throws IOException
    {
        // Chars above 0xFF have no ISO-8859-1 byte and are written as '?'.
        write(new String(data).getBytes("ISO-8859-1"));
    }
}
