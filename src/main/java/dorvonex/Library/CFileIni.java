/*
 * Reads and edits an INI-style text whose sections start with a "[NAME]" line ended by CRLF and
 * hold key=value lines, with ';' starting a comment. The constructor only resolves the path and
 * opens an input stream. The first section access reads the whole file into the cache m_sLine and
 * closes the stream, and every later read or edit works on that cached string. Edits rebuild the
 * cached text by plain substring search and replace, then rewrite the whole file from the cache.
 * Headers are matched as exact text, so case matters: writeString upper-cases the section name,
 * while readString, readSection and deleteSection use it as given.
 */
package dorvonex.Library;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CFileIni {
    /**
     * Whole file content once loaded; null until the first section access, and still null if the
     * file was empty then.
     */
    private String m_sLine=null;
    private XFileInputStream m_fileIn=null;
    private String m_strFileName=null;
    private XFileOutputStream m_fileOut=null;

    public CFileIni(String sFilePath,String strFileNameIni,boolean bCreate) throws FileNotFoundException {
        // Only the file name is lowercased, before the directory is joined, so the directory keeps
        // its case.
        strFileNameIni=strFileNameIni.toLowerCase();
        if (sFilePath != null) {
            if (sFilePath.lastIndexOf(new String(File.separator))==sFilePath.length())
                strFileNameIni=sFilePath+strFileNameIni;
            else strFileNameIni=sFilePath+File.separatorChar+strFileNameIni;
        }
        if (!bCreate) { // Datei nicht anlegen
            m_fileIn=new XFileInputStream(strFileNameIni);
            m_strFileName=strFileNameIni;
            return;
        }
        // When creation is allowed, a missing file is created empty by opening and closing an
        // output stream, then opened for reading like an existing one.
        try {
            m_fileIn=new XFileInputStream(strFileNameIni);
        }
        catch (FileNotFoundException e) {
            try {
                XFileOutputStream fout=new XFileOutputStream(strFileNameIni);
                fout.close();
            }
            catch (IOException ec) {
                // A failure to create is reported as FileNotFoundException, the same type the
                // non-creating path throws for a missing file.
                throw new FileNotFoundException("Unable to create File "+strFileNameIni);
            }
            m_fileIn=new XFileInputStream(strFileNameIni);
        }
        m_strFileName=strFileNameIni;
    }

    public CFileIni(String sFilePath,String strFileNameIni) throws FileNotFoundException {
        this(sFilePath,strFileNameIni,false);
    }

    public CFileIni(String strFileNameIni) throws FileNotFoundException {
        this(null,strFileNameIni,false);
    }

    public CFileIni(String strFileNameIni,boolean bCreate) throws FileNotFoundException {
        this(null,strFileNameIni,bCreate);
    }


    /**
     * Returns the trimmed text after '=' of the first line holding sKey as a whole key, or an
     * empty string when section or key is missing, so a missing key and an empty value look alike.
     */
    public String readString(String sSection,String sKey) throws IOException {
        CStringList slKeys=null;
        int nIdx=0;
        int nIdx2=0;
        int nBeg=0;
        String sTemp_section=readFullSection(sSection);
        // Comments are cut before matching, so a key mentioned only in a comment is not found;
        // removeComment passes null through, which the next check handles.
        sTemp_section=removeComment(sTemp_section,';'); // remove comment
        if (sTemp_section==null) {
            return "";
        }
        else {
            slKeys=new CStringList(sTemp_section,"\r\n");
        }

        // Counting i down while reading index count-i visits the entries in file order.
        for (int i=slKeys.GetCount();i>0;i--) {
            String szTmp=slKeys.Get(slKeys.GetCount()-i);
            // Only the first occurrence of sKey in each entry is tested; for key Port, "  Port =
            // 21" gives 21, "MyPort=1" fails the prefix check and "Ports=1" fails the '=' check.
            if ((nIdx=szTmp.indexOf(sKey))!=-1) {
                if ((nIdx2=szTmp.indexOf('='))!=-1) {
                    if (nIdx>0) {
                        // Bevor der Key 'sKey' muss entweder Anfang der Zeile stehen oder ein Zeilenumbruch
                        nBeg=nIdx;
                        // Walks back over spaces and tabs, since only these may stand between line
                        // start and key.
                        while (nBeg>0) {
                            if (szTmp.charAt(nBeg-1)==' '
                                    || szTmp.charAt(nBeg-1)=='\t') {
                                nBeg--;
                            }
                            else break;
                        }
                        if (nBeg==0 || szTmp.charAt(nBeg-1)=='\n' || szTmp.charAt(nBeg-1)=='\r') {
                        }
                        else continue; // finde sonst weiter nach Keys
                    }
                    nBeg=nIdx+sKey.length();
                    // Nach dem Key muss jetzt das '=' folgen
                    while (nBeg<nIdx2) {
                        if (szTmp.charAt(nBeg)==' '
                                || szTmp.charAt(nBeg)=='\t') {
                            nBeg++;
                        }
                        else break;
                    }
                    // Reached only when nothing but blanks lies between the key and '='.
                    if (nBeg>=nIdx2) {
                        return szTmp.substring(nIdx2+1).trim(); // Key gefunden
                    }
                }
            }
        }
        return "";
    }

    public boolean writeString(String sSection,String sKey,String sValue) throws IOException {
        return writeString(sSection,sKey,sValue,false);
    }

    /**
     * Updates an existing key or appends a new one and returns false on every path; exceptions
     * from file writing propagate.
     */
    public boolean writeString(String sSection,String sKey,String sValue,boolean bWriteToFile) throws IOException {
        int nIdx=0;
        int nIdx2=0;
        String sKeyLine=null;
        String sTmpLine=new String();

        // Section names are stored upper-cased, so readString needs the upper-case name to find
        // what this writes.
        sSection=sSection.toUpperCase(); // alle SECTIONS in Grossbuchstaben
        String sTemp_section=readFullSection(sSection);
        if (sTemp_section!=null) {
            // neuen Wert hinzufuegen, entweder
            // der Key existiert schon oder
            // es wird ein neuer Key angelegt
            String sTmpSection="["+sSection+"]\r\n";
            // Same header search as readFullSection, but the span starts at the header, so
            // sKeyLine is the complete section text to swap out later.
            if ((nIdx=m_sLine.indexOf(sTmpSection))!=-1) {
                // Szenario 1: Section ist schon vorhanden
                if ((nIdx2=m_sLine.indexOf("\r\n[",nIdx))==-1) {
                    nIdx2=m_sLine.length();
                }
                else {
                    // Keeps the CRLF that ends the section's last line, so a new key starts a line.
                    nIdx2+=2;
                }
                sTemp_section=m_sLine.substring(nIdx,nIdx2);
                sKeyLine=sTemp_section;
            }
            // Suche jetzt innerhalb der 'Section' nach dem Schluessel

            nIdx=0;
            nIdx2=0;
            // Each pass looks for sKey after the previous line end; since the span begins with the
            // header line, every key line has a CRLF before it to anchor the prefix check.
            for (;;) {
                // weitersuchen ab dem Ende der letzten Fundstelle
                if ((nIdx=sTemp_section.indexOf(sKey,nIdx2))==-1) break;
                if ((nIdx2=sTemp_section.indexOf("\r\n",nIdx))==-1) nIdx2=sTemp_section.length();

                // Bevor der Key 'sKey' muss entweder Anfang der Zeile stehen oder ein Zeilenumbruch
                int nBeg=sTemp_section.lastIndexOf("\r\n",nIdx);
                if (nBeg!=-1) {
                    int nIdx3=nBeg+2; // nach dem Zeilenumbruch anfangen
                    while (nIdx3<nIdx) {
                        if (sTemp_section.charAt(nIdx3)==' '
                                || sTemp_section.charAt(nIdx3)=='\t') {
                            nIdx3++;
                        }
                        else break;
                    }

                    if (nIdx3>=nIdx) {
                        // A ';' later on the line ends the span, so the comment stays outside the
                        // part that gets replaced.
                        int nIdx4=sTemp_section.indexOf(";",nIdx);
                        if (nIdx4!=-1) {
                            if (nIdx2>nIdx4) nIdx2=nIdx4; // maximal bis zum Kommentar
                        }
                        // nach dem Key muss jetzt das '=' folgen
                        nIdx3=nIdx+sKey.length();
                        while (nIdx3<nIdx2) {
                            if (sTemp_section.charAt(nIdx3)==' '
                                    || sTemp_section.charAt(nIdx3)=='\t') {
                                nIdx3++;
                            }
                            else break;
                        }
                        if (sTemp_section.charAt(nIdx3)=='=') {
                            // The captured line starts with its leading CRLF, e.g. "\r\nPort =
                            // 21".
                            sTmpLine=sTemp_section.substring(nBeg,nIdx2);
                            break;
                        }
                    }
                }
            }
            // The text from '=' onward is replaced, so "\r\nPort = 21" with value 8080 becomes
            // "\r\nPort =8080"; spacing before '=' is kept and the new value is not padded.
            if (nIdx!=-1) {
                String sTmp=sTmpLine;
                if ((nIdx2=sTmpLine.indexOf('='))!=-1) {
                    sTmpLine=replace(sTmpLine,sTmpLine.substring(nIdx2),"="+sValue);
                }
                else sTmpLine=sTmpLine+"="+sValue;
                // replace swaps every occurrence of the old line in the section, then of the old
                // section text in the whole cache.
                sTemp_section=replace(sTemp_section,sTmp,sTmpLine);
            }
            else sTemp_section=sTemp_section+sKey+"="+sValue+"\r\n";
            sTemp_section=replace(m_sLine,sKeyLine,sTemp_section);
        }
        else { // Section nicht vorhanden
            // A new section is appended after a CRLF together with its first key; only here does
            // bWriteToFile decide whether the file is rewritten, as updates to existing sections
            // are always written.
            if (m_sLine==null) {
                m_sLine="";
            }
            sTemp_section=m_sLine;
            sTemp_section+="\r\n"+"["+sSection+"]\r\n";
            sTemp_section+=sKey+"="+sValue+"\r\n";
            m_sLine=sTemp_section;
            if (bWriteToFile) { // Sofort comitten?
                XFileOutputStream fout=new XFileOutputStream(m_strFileName);
                char[] data=new char[sTemp_section.length()];
                sTemp_section.getChars(0,sTemp_section.length(),data,0); // Get chars
                // Write the Document
                fout.write(data); // Write the file
                fout.close(); // Close the file
            }
            return false;
        }

        m_sLine=sTemp_section; // cached lokal

        // Jetzt Datei committen
        XFileOutputStream fout=new XFileOutputStream(m_strFileName);
        char[] data=new char[m_sLine.length()];
        m_sLine.getChars(0,m_sLine.length(),data,0); // Get chars
        // Write the Document
        fout.write(data); // Write the file
        fout.close(); // Close the file

        return false;
    }

    /**
     * Same cut-and-append replacement as in CDateTime; all matches of oldSubString are replaced,
     * not just the first.
     */
    private String replace(String aDate,String oldSubString,String newSubString) {
        int pos=-1;
        String newDate=new String();

        int oldSubStringLength=oldSubString.length();

        do {
            pos=aDate.indexOf(oldSubString);
            if (pos!=-1) {
                int nLen=aDate.length();
                newDate=newDate+aDate.substring(0,pos);
                newDate=newDate+newSubString;
                aDate=aDate.substring(pos+oldSubStringLength,nLen);
            }
        } while (pos!=-1);
        newDate=newDate+aDate;
        return newDate;
    }

    // cuts every line at the comment char
    private String removeComment(String sInputString,char cComment) {
        // Null in gives null out; otherwise each entry is cut at its first cComment and every
        // entry, the last too, gets a CRLF, e.g. "Port=21 ;x" becomes "Port=21 \r\n".
        if (sInputString==null) {
            return null;
        }

        CStringList sl=new CStringList(sInputString,"\r\n");
        String strResult=new String();
        int idx=-1;

        for (int i=sl.GetCount();i>0;i--) {
            String s=sl.Get(sl.GetCount()-i);
            idx=s.indexOf(cComment);
            if (idx!=-1) {
                s=s.substring(0,idx);
            }
            strResult=strResult+s;
            strResult=strResult+"\r\n";
        }
        return strResult;
    }

    // liest eine ganze Section
    private String readFullSection(String strSekt) throws IOException {
        int nIdx=0;
        int nIdx2=0;
        String sTemp_section=null;

        // The header must match exactly, brackets and trailing CRLF included.
        String sTmpSection="["+strSekt+"]"+"\r\n";
        int nLenSekt=sTmpSection.length();
        // Loads lazily: the file is read once when the cache is empty and bytes are available,
        // then the stream is closed; an empty file leaves the cache null and the stream open for
        // the next check.
        if (m_sLine==null) {
            if (m_fileIn.available()>0) {
                m_sLine=m_fileIn.readStr();
                m_fileIn.close();
            }
        }
        if (m_sLine!=null) {
            if ((nIdx=m_sLine.indexOf(sTmpSection))!=-1) {
                // The body ends just past the CRLF before the next "\r\n[" or at the end of the
                // text, e.g. "[A]\r\nx=1\r\n[B]\r\ny=2" with A gives "x=1\r\n".
                if ((nIdx2=m_sLine.indexOf("\r\n[",nIdx+nLenSekt))==-1) {
                    nIdx2=m_sLine.length();
                }
                else {
                    nIdx2+=2;
                }
                sTemp_section=m_sLine.substring(nIdx+nLenSekt,nIdx2);
            }
        }
        return sTemp_section;
    }

    // liest eine ganze Section und uebergibt an aValues die Schluessel
    // des Abschnitts in einer StringList
    public CStringList readSection(String strSekt) throws IOException {
        // Stays null when the section is missing; otherwise each entry keeps only the text before
        // '=', spaces included, after comments are removed.
        CStringList aValues=null;
        String sTemp_section=null;

        sTemp_section=readFullSection(strSekt);
        if (sTemp_section!=null) { // Section gefunden

            sTemp_section=removeComment(sTemp_section,';'); // remove comment
            sTemp_section=removeComment(sTemp_section,'='); // nur die Schluessel behalten
            aValues=new CStringList(sTemp_section,"\r\n");
        }
        return aValues;
    }

    // leert eine Section, die Kopfzeile bleibt stehen
    public void deleteSection(String strSekt) throws IOException {
        String sTmpSection="["+strSekt+"]"+"\r\n";
        int nLenSekt=sTmpSection.length();
        int nIdx=0;
        int nIdx2=0;

        // Same lazy load as readFullSection, since this may be the first access.
        if (m_sLine==null) {
            if (m_fileIn.available()>0) {
                m_sLine=m_fileIn.readStr();
                m_fileIn.close();
            }
        }
        if (m_sLine!=null) {
            if ((nIdx=m_sLine.indexOf(sTmpSection))!=-1) {
                if ((nIdx2=m_sLine.indexOf("\r\n[",nIdx+nLenSekt))==-1) {
                    nIdx2=m_sLine.length();
                }
                else {
                    nIdx2+=2;
                }
                // Keeps everything up to and including the header and resumes at the next header,
                // so "[A]\r\nx=1\r\n[B]\r\ny=2" becomes "[A]\r\n[B]\r\ny=2"; the file is rewritten
                // only when the section exists.
                String strBeg=m_sLine.substring(0,nIdx+nLenSekt);
                String strEnd=m_sLine.substring(nIdx2,m_sLine.length());
                m_sLine=strBeg+strEnd;
                XFileOutputStream fout=new XFileOutputStream(m_strFileName);
                char[] data=new char[m_sLine.length()];
                m_sLine.getChars(0,m_sLine.length(),data,0); // Get chars
                fout.write(data); // Write the file
                fout.close(); // Close the file
            }
        }
    }

}
