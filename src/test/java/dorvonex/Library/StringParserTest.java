/*
 * Checks StringParser formats on router output texts. A format is a series of conversions such as
 * %d, %x, %s and %S, each followed by quoted anchors to look for, and parseStr returns one string
 * per conversion. The tests show that a missing anchor gives an empty field rather than a failure,
 * that a %S field can carry the rest of the text into the next parse, and that a bad format throws
 * ParseFormatException.
 */
package dorvonex.Library;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The router outputs as SureConnect and CFirewallSession parse them, with their own formats. */
class StringParserTest
{
    /**
     * Makes a new parser per call, so no text or position carries over between parses.
     */
    private String[] parse(String szData, String szFormat)
    {
        StringParser parser = new StringParser();
        parser.setString(szData);
        return parser.parseStr(szFormat);
    }

    @Test
    void versionBannerGivesDateDataWordAndModel()
    {
        String[] out = parse(("ADSL Router\r\nSoftware 20040315 annexa\r\nHardware ad6489 F1.1\r\n"
                + "address : 0x00000000\r\noffset  : 10\r\n data    : 0x40e4be17\r\n").toLowerCase(),
                "%8d'software'%8x'offset  : 10\r\n data    : 0x'%s'ad6489'%s'xx9104'%s'xx9003'");
        // %8x gives the data word in uppercase hex; %s after 'ad6489' gives what follows the
        // model, f1.1; the models missing from the text, xx9104 and xx9003, give empty fields.
        assertArrayEquals(new String[] {"20040315", "40E4BE17", "f1.1", "", ""}, out);
        // %10x keeps the 0x prefix: two characters plus eight uppercase hex digits.
        assertEquals("0x40E4BE17", parse("Data    : 0x40e4be17", "%10x'Data'':'")[0]);
        // The '2' at index 7 shows that the digits 00000002 come back without an added 0x prefix.
        assertEquals('2', parse("Data    : 00000002\r\n", "%10x'Data'':'")[0].charAt(7));
    }

    @Test
    void atmRowsAreWalkedOneByOne()
    {
        String szTable = parse("VPI VCI Port Service AAL PCR SCR MBS CDVT(usec)\r\n8 35 0 ubr aal5 0 0 0 0\r\n[root @ home]$ ",
                "%S'(usec)\r\n'")[0];
        // Each row format ends in %S up to the next line break, so field 9 holds the remaining
        // text, which is fed back in for the next row.
        String[] row = parse(szTable, "%d%d-%d-%s-%s-%d-%d-%d-%d-%S'\r\n'");
        assertEquals("8", row[0]);
        assertEquals("35", row[1]);
        assertEquals("[root @ home]$ ", row[9]);
        // After the last row only the prompt is left, and its field 9 is empty, which ends the
        // walk.
        assertEquals("", parse(row[9], "%d%d-%d-%s-%s-%d-%d-%d-%d-%S'\r\n'")[9]);
    }

    @Test
    void pppoeProfilesAreSplitIntoBlocks()
    {
        String szFmt = "%S'Configured PPPOE Profiles'':''Profile#'.'NAT:'%S-'Profile#'.'NAT:'%S-'Profile#'.'NAT:'";
        String[] out = parse("Configured PPPOE Profiles :\r\nProfile# 1\r\nENCAPSULATION : llc\r\nVPI : 8\r\nVCI : 35\r\n"
                + "INTERFACE : ppp0\r\nNAT: enabled\r\nProfile# 2\r\nENCAPSULATION : vc\r\nVPI : 0\r\nVCI : 38\r\n"
                + "INTERFACE : ppp1\r\nNAT: enabled\r\n[root @ home]$ ", szFmt);
        // With two profiles the third block is empty, and out[1] holds the second profile.
        assertEquals("", out[2]);
        String[] block = parse(out[1], "%s'ENCAPSULATION'':'%s'VPI'':'%s'VCI'':'%s'INTERFACE'':'");
        assertArrayEquals(new String[] {"vc", "0", "38", "ppp1"}, block);
        // A listing that reads "none" gives three empty blocks.
        assertArrayEquals(new String[] {"", "", ""}, parse("Configured PPPOE Profiles : none", szFmt));
    }

    @Test
    void ruleLineKeepsThePlaceOfMissingParts()
    {
        String szFmt = "%d!'ID:'%d!'PRI:'%I!'SRC:'%d-'/'%I!'DST:'%d-'/'%s!'PROTO:'.']'%P!'SP:'%P!'DP:'%S!'FLGS:'.']'%d!'FW:'";
        // Each bracketed part missing from the line still takes its slot as an empty string, so FW
        // stays at index 10.
        assertArrayEquals(new String[] {"7", "30001", "", "", "", "", "", "", "", "", "5"},
                parse("ID: 7 PRI: 30001 [FW: 5]", szFmt));
        assertArrayEquals(new String[] {"12", "20", "192.168.1.0", "24", "", "", "tcp", "", "1024-65535", "", "7"},
                parse("ID: 12 PRI: 20 [SRC: 192.168.1.0/24] [PROTO: tcp] [DP: 1024-65535] [FW: 7]", szFmt));
        // The lowercase anchor "id :" finds "Id :" in the text.
        assertEquals("12", parse("Firewall action Id : 12", "%d!'id :'")[0]);
    }

    @Test
    void actionTableIsCutIntoLinesBeforeTheyAreParsed()
    {
        StringParser parser = new StringParser();
        int nCount = parser.preProcess("Firewall action list\r\nId  Interface  Dir  Start  End  Action  Message\r\n"
                + "-----\r\n5  ppp0  in  sun 0:00  sat 23:59  unreach  host-unknown\r\n"
                + "6  ppp0  in  mon 7:05  fri 18:30  allow\r\n\r\n[root @ qosc]$ ", "%S!2'action'2'\r\n'.'['");
        // preProcess returns the number of lines it cut, here the two action rows with IDs 5 and
        // 6.
        assertEquals(2, nCount);
        // The second argument picks the line by index, so 1 is the row for action 6; %D takes a
        // day and a time such as mon 7:05, and the missing message gives an empty last field.
        assertArrayEquals(new String[] {"6", "ppp0", "in", "mon 7:05", "fri 18:30", "allow", ""},
                parser.parseStr("%d%s-%s-%D-%D-%s-%s-", 1));
    }

    @Test
    void missingAnchorGivesEmptyAndBadFormatThrows()
    {
        // The missing Downstream anchor empties only its own field; the Upstream value is still
        // found.
        assertArrayEquals(new String[] {"", "4"}, parse("Upstream   = 4", "%d'Downstream''='%d'Upstream''='"));
        // The fourth field keeps the slash that comes before llc.
        assertEquals("/llc", parse("mer0 up 8/35/llc", "%s'mer0'%d-%d-'/'%s-")[3]);
        // An unknown conversion and an unclosed quote are both format errors.
        assertThrows(ParseFormatException.class, () -> parse("x", "%q"));
        assertThrows(ParseFormatException.class, () -> parse("x", "%d'open"));
    }
}
