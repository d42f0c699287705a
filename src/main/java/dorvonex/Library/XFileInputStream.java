/*
 * Reads the whole file as ISO-8859-1 text and rewrites each line ending as CRLF, whether it was
 * CR, LF, CRLF or LFCR. A final line without a break also gets CRLF, and an empty file gives "".
 */
package dorvonex.Library;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads CFileIni's file as one string with CRLF line breaks.
 */
class XFileInputStream extends FileInputStream {

    public XFileInputStream(String szFileName) throws FileNotFoundException {
        super(szFileName);
    }

    public String readStr() throws IOException {
        // Reads until the end of the file, whatever available() reports.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte    buf[] = new byte[4096];
        int     xlen;
        while ((xlen = read(buf)) > 0) {
            bytes.write(buf,0,xlen);
        }
        // ISO-8859-1 maps each byte to exactly one char, so no byte is dropped or rejected.
        String  s = bytes.toString("ISO-8859-1");
        String d = new String("");
        int     cur_offset = 0,icr,ilf;
        for(;;) {
            icr = s.indexOf('\r', cur_offset);
            if (icr < 0) {
                // MAX_VALUE stands for "not found", so the smaller of the two indexes is the
                // nearest break of either kind.
                icr = Integer.MAX_VALUE;
            }
            ilf = s.indexOf('\n', cur_offset);
            if (ilf < 0) {
                ilf = Integer.MAX_VALUE;
            }
            int idx = icr;
            if (idx > ilf) {
                idx = ilf;
            }
            if (idx == Integer.MAX_VALUE) {
                if (s.length() > cur_offset) {
                    d+=s.substring(cur_offset);
                    d+="\r\n";
                }
                break;
            } else {
                if (idx != cur_offset) {
                    d+=s.substring(cur_offset,idx);
                }
                d+="\r\n";
                cur_offset = idx;
            }
            // Skips the break, then a second break char only if it is the other kind: "a\r\nb"
            // gives one break, while "a\n\nb" gives two and becomes "a\r\n\r\nb\r\n", keeping the
            // empty line.
            if (s.length() > cur_offset) {
                char c = s.charAt(cur_offset);
                if (c == '\r' || c == '\n') {
                    cur_offset++;
                }
                if (s.length() > cur_offset) {
                    char c2 = s.charAt(cur_offset);
                    if (( c2 == '\r' || c2 == '\n') && c!=c2)
                        cur_offset++;
                }
            }
        }
       return d;
    }
}
