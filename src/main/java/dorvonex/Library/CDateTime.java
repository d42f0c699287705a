/*
 * Holds a weekly time point: a day of the week as index 0..6, plus hour, minute and second. It
 * converts between that point, a "day hour:minute" string and locale-dependent day names from the
 * Messages resource bundle. The localized name is looked up using the English abbreviation in
 * m_szDay at the day index, so the bundle must be loaded before any method that does that lookup.
 * setDateTime(String) takes the day word as given and maps it back to an index, while
 * getDateFormated turns the stored name, hour and minute back into the string form.
 */
package dorvonex.Library;

import java.util.Calendar;
import java.util.Locale;
import java.util.ResourceBundle;

public class CDateTime {
    /**
     * Day indices as stored in m_nWeekDay; they follow both the order of m_szDay and
     * Calendar.DAY_OF_WEEK minus one.
     */
    public	static	final int SUN=0;
    public	static	final int MON=1;
    public	static	final int TUE=2;
    public	static	final int WED=3;
    public	static	final int THU=4;
    public	static	final int FRI=5;
    public	static	final int SAT=6;

    /**
     * English abbreviations indexed by day number; they serve as keys into the Messages bundle and
     * as the names setDateTime(String) recognises.
     */
    private	static	final String[] m_szDay={"Sun","Mon","Tue","Wed","Thu","Fri","Sat"};

    /**
     * Captured once when the object is created, so the constructor reads that moment and not a
     * later one.
     */
    private Calendar today=Calendar.getInstance();
    private int m_nWeekDay;
    private int m_nHour;
    private int m_nMin;
    private int m_nSec;
    private Locale currentLocale=null;
    private ResourceBundle Messages;

    /**
     * Day name text: localized from the bundle by most setters, but the raw parsed word after
     * setDateTime(String).
     */
    private String m_szWeekDay=null;

    /**
     * Replaces every non-overlapping occurrence, left to right, by cutting at each match and
     * appending the replacement, e.g. replace("a-b-c","-","+") gives "a+b+c".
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

    // returns 7 if the day name is unknown
    private int getWeekDayInt(String szDay) {
        int nCnt=0;
        // The exact lowercase spelling thr, which getDateFormated writes for Thursday, is turned
        // into thu before the comparison.
        if (szDay.compareTo("thr")==0) szDay="thu";

        // Matching goes through StringUtil.compareToIgnoreCase, and the break leaves nCnt at the
        // matching index.
        for (nCnt=0;nCnt<7;nCnt++) {
            if (StringUtil.compareToIgnoreCase(m_szDay[nCnt],szDay)==0) {
                break;
            }
        }
        return nCnt;
    }

    private boolean setCurrentDateTime() {
        today.setFirstDayOfWeek(Calendar.SUNDAY);

        // Calendar.DAY_OF_WEEK runs 1 (Sunday) to 7, hence the minus one to get SUN..SAT.
        m_nWeekDay=today.get(Calendar.DAY_OF_WEEK)-1;
      // Messages must already be loaded here, which the Locale constructor does just before
      // calling this.
      m_szWeekDay=Messages.getString(m_szDay[m_nWeekDay]);
        m_nHour=today.get(Calendar.HOUR_OF_DAY);
        m_nMin=today.get(Calendar.MINUTE);

        return true;
    }

    public CDateTime(Locale loc) {
      currentLocale=loc;
      // The bundle has to be loaded before setCurrentDateTime, which reads the localized day name
      // from it.
      Messages = ResourceBundle.getBundle("Messages", currentLocale);
        setCurrentDateTime();
    }

    public CDateTime(String aValue,Locale loc){
      currentLocale=loc;
      // Only the locale and the parsed fields are set; no bundle is loaded, so m_szWeekDay keeps
      // the raw day word from the string.
      setDateTime(aValue);
    }

    public CDateTime(CDateTime aDayTime){
      currentLocale=aDayTime.currentLocale;
      m_nWeekDay=aDayTime.m_nWeekDay;
      m_nHour=aDayTime.m_nHour;
      m_nMin=aDayTime.m_nMin;
      m_nSec=aDayTime.m_nSec;
      // The day name is looked up again in the copied locale rather than taken over; m_nWeekDay
      // must be 0..6 for the array index.
      Messages = ResourceBundle.getBundle("Messages", currentLocale);
      m_szWeekDay=Messages.getString(m_szDay[m_nWeekDay]);
    }

    public void Set_Language(Locale loc){
      currentLocale=loc;
      // Only the bundle changes; the stored day name keeps its old language until
      // setDateTime(int,int,int) reads it again.
      Messages = ResourceBundle.getBundle("Messages", currentLocale);
    }

    public String getDateFormated() {
        String szFormated;
        // Lowercases the stored name and writes Thursday as thr; numbers are not padded, so a name
        // Mon with 9 and 5 gives "mon 9:5".
        String szDayTmp=m_szWeekDay.toLowerCase();
        if (szDayTmp.compareTo("thu")==0) szDayTmp="thr";
        szFormated=szDayTmp+" "+m_nHour+":"+m_nMin;
        return szFormated;
    }

    public String getDayString() {
        return m_szWeekDay;
    }

    public int getDayInt() {
        return m_nWeekDay;
    }

    public int getHours() {
        return m_nHour;
    }

    public int getMinutes() {
        return m_nMin;
    }

    public int getSeconds() {
        return m_nSec;
    }

    public void setDayInt(int nWeekDay) {
        m_nWeekDay=nWeekDay;
    }

    public void setHours(int nHour) {
        m_nHour=nHour;
    }

    public void setMinutes(int nMin) {
        m_nMin=nMin;
    }

    public void setSeconds(int nSec) {
        m_nSec=nSec;
    }

    /**
     * Clears day name, hour and minute first, so a failed parse leaves them reset rather than
     * holding old values.
     */
    public boolean setDateTime(String szDateTime) {
        m_szWeekDay=null;
        m_nHour=0;
        m_nMin=0;

        szDateTime=szDateTime.trim();

        // Splits at the first space, then the first colon after it, e.g. " Tue 14:30 " gives name
        // Tue, index 2, hour 14, minute 30; a missing space or colon returns false.
        int nIndex=szDateTime.indexOf(" ");
        if (nIndex==-1) return false;

        m_szWeekDay=szDateTime.substring(0,nIndex);
        String szTime=szDateTime.substring(nIndex+1);
        nIndex=szTime.indexOf(":");
        if (nIndex==-1) return false;

        m_nWeekDay=getWeekDayInt(m_szWeekDay);

        String sNumber=szTime.substring(0,nIndex);
        // Integer.parseInt does not trim, so text like "14: 30" or "14:30x" throws
        // NumberFormatException instead of returning false.
        m_nHour=Integer.parseInt(sNumber);

        sNumber=szTime.substring(nIndex+1);
        m_nMin=Integer.parseInt(sNumber);

        return true;
    }

    public boolean setDateTime(String day,String hour,String mins) {
        // Joined as "day hour:min", the form the single-string parser reads.
        String szTemp=day+" "+hour+":"+mins;
        return setDateTime(szTemp);
    }

    public boolean setDateTime(int nWeekDay,int nHour,int nMin) {
        // Out-of-range days are rejected without changing any field; hour and minute are stored
        // unchecked.
        if (nWeekDay<SUN	|| nWeekDay>SAT) return false;
        m_nWeekDay=nWeekDay;
        m_nHour=nHour;
        m_nMin=nMin;

      m_szWeekDay=Messages.getString(m_szDay[m_nWeekDay]);
        return true;
    }

    /**
     * Loads the bundle anew on every call; n must be 0..6, and a null locale yields null.
     */
    public static String getWeekDatebyInt(int n, Locale lang) {
      String day=null;
      if (lang == null){
        return null;
      }
      else {
        ResourceBundle messages = ResourceBundle.getBundle("Messages", lang);
        day = messages.getString(m_szDay[n]);
      }
        return day;
    }
}
