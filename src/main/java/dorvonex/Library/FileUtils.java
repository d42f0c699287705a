/*
 * Checks a firmware image file before upload. fileExists resets the results and records the file
 * length if the path is a readable file. checkFileSignature then reads the header to decide
 * whether the image is valid and whether it is for Annex A or Annex B, judged against the given
 * CFirmwareVersion. Every getter that takes a file name stores it and reruns that check, while the
 * plain getters return the results of the last check.
 */
package dorvonex.Library;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUtils {
    private boolean m_bValidFile = false;
    /**
     * Keeps its last value when a check finds the file invalid, so isAnnexeAFile and isAnnexeBFile
     * are meaningful only after isValidFile returns true.
     */
    private boolean m_bAnnexeAFile = true;
    private String m_strFileName = null;
    private int m_nLen = 0;
    private CFirmwareVersion m_HWVersion = new CFirmwareVersion();

    public FileUtils() {
    }

    /**
     * Runs the check at once, so the getters without arguments are ready after construction.
     */
    public FileUtils(String strFileName, CFirmwareVersion hwVersion) {
        m_strFileName = strFileName;
        m_HWVersion = hwVersion;
        fileExists();
    }

    private boolean checkFileSignature(CFirmwareVersion hwVersion) {
        BufferedInputStream fis = null;
        byte abHeader[] = null;
        int abLen[] = null;
        int nLenFileBytes = 0;

        try {
            fis = new BufferedInputStream(new FileInputStream(m_strFileName));
            // Reads up to the first 112 bytes; a shorter file leaves the rest of the buffer zero,
            // which becomes spaces below.
            abHeader = new byte[112];
            fis.read(abHeader);

            abLen = new int[8];
            for (int i = 4; i < 8; i++) {
                abLen[i] = abHeader[i];
                abLen[i] &= 0x000000FF;
            }
            // Bytes 4 to 7 form a big-endian length, masked to 0-255 so negative bytes do not
            // subtract, plus 0x8C; bytes 00 01 00 00 give 65536 + 140 = 65676, which must equal
            // the file's length.
            nLenFileBytes = abLen[4] * 0x1000000 + abLen[5] * 0x10000 + abLen[6] * 0x100 + abLen[7];
            nLenFileBytes += 0x8C;

            System.out.println("Len from filesystem: " + m_nLen + "  Len from header: " + nLenFileBytes);

            // Non-printable bytes become spaces, so the header can be searched as lower-case text.
            for (int i = 0; i < abHeader.length; i++) {
                if ((abHeader[i] < 0x20) || (abHeader[i] > 0x7E)) {
                    abHeader[i] = 0x20;
                }
            }

            String strHeader = new String(abHeader).trim().toLowerCase();
            int nPosApp = strHeader.indexOf("application");
            int nPosUsrB = strHeader.indexOf("usr-b");
            int nPosAd6489 = strHeader.indexOf("ad6489");
            int nPosUsr = strHeader.indexOf("usr");
            int nPosAd6680 = strHeader.indexOf("ad6680");
            int nPosXx9104 = strHeader.indexOf("xx9104");
            int posAnnexA = strHeader.indexOf("annexa");
            int posAnnexB = strHeader.indexOf("annexb");

            // First accepted layout: "application" and "ad6489" with a matching length. The
            // hardware checks then decide: "usr" without "usr-b" means Annex A and "usr-b" means
            // Annex B, each only when the hardware has that annex.
            if (nPosApp >= 0 && nPosAd6489 >= 0 && nLenFileBytes == m_nLen) {
                if (hwVersion.IsGuinnessV1_F1() || hwVersion.IsGuinnessV1_F1_1() || hwVersion.IsGuinnessV1_F1_2P()) {
                    if (nPosUsr >= 0 && nPosUsrB == -1 && hwVersion.IsAnnexA()) {
                        m_bAnnexeAFile = true;
                        m_bValidFile = true;
                    } else if (nPosUsrB >= 0 && hwVersion.IsAnnexB()) {
                        m_bAnnexeAFile = false;
                        m_bValidFile = true;
                    } else {
                        m_bValidFile = false;
                    }
                }
            }

            // Second layout, for hardware where IsBass2 is true: "annexa" or "annexb" in the
            // header must match the hardware annex; if both match, the Annex B result wins because
            // it is checked last.
            if (nPosApp >= 0 && (nPosAd6680 >= 0 || nPosXx9104 >= 0) && nLenFileBytes == m_nLen) {
                if (hwVersion.IsBass2()) {
                    if (posAnnexA >= 0 && hwVersion.IsAnnexA()) {
                        m_bAnnexeAFile = true;
                        m_bValidFile = true;
                    }
                    if (posAnnexB >= 0 && hwVersion.IsAnnexB()) {
                        m_bAnnexeAFile = false;
                        m_bValidFile = true;
                    }
                }

            }

        } catch (IOException ex) {
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e2) {
                }
            }
        }
        return m_bValidFile;
    }

    /**
     * Resets length and validity before each check, so a missing, unreadable or non-file path
     * reports length 0 and not valid; exceptions are swallowed with the same result.
     */
    public boolean fileExists() {
        File fImagenActualizacion = new File(m_strFileName);
        boolean bFileReady = false;
        m_nLen = 0;
        m_bValidFile = false;

        try {
            bFileReady = fImagenActualizacion.exists() && fImagenActualizacion.isFile() && fImagenActualizacion.canRead();

            if (bFileReady) {
                m_nLen = (int) fImagenActualizacion.length();
                checkFileSignature(m_HWVersion);
            }
        } catch (Exception oEx) {
        }

        return m_bValidFile;
    }

    public boolean fileExists(String fileToBeLoaded) {
        m_strFileName = fileToBeLoaded;
        return fileExists();
    }

    public boolean isAnnexeAFile(String fileToBeLoaded) {
        m_strFileName = fileToBeLoaded;
        fileExists();

        return isAnnexeAFile();
    }

    public boolean isAnnexeAFile() {
        return m_bAnnexeAFile;
    }

    public boolean isValidFile(String fileToBeLoaded) {
        m_strFileName = fileToBeLoaded;
        fileExists();

        return isValidFile();
    }

    public boolean isValidFile() {
        return m_bValidFile;
    }

    public boolean isAnnexeBFile() {
        return !m_bAnnexeAFile;
    }

    public boolean isAnnexeBFile(String fileToBeLoaded) {
        m_strFileName = fileToBeLoaded;
        fileExists();

        return isAnnexeBFile();
    }

    public int getLen() {
        return m_nLen;
    }

    public int getLen(String fileToBeLoaded) {
        m_strFileName = fileToBeLoaded;
        fileExists();

        return getLen();
    }

}
