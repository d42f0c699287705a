/*
 * On Linux, creates and later removes desktop launcher files for an application and its
 * uninstaller. Install reads names, logos and subdirectories from shortcut.ini in the install
 * directory. It writes one desktop-entry file per launcher into ~/.gnome-desktop and ~/Desktop
 * where those directories exist, then records the shortcut names and directories in a new
 * shortcut.ini in the home directory. Uninstall first ends a running instance on any OS, then on
 * Linux reads that home INI back to delete the same files and the INI. The fields szShortcut,
 * szInstallDir, szDesktop and szHomeDir carry state between the helpers, so each phase sets them
 * before the shortcut methods run.
 */
package com.valletor;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.rmi.registry.LocateRegistry;

import dorvonex.CheckInstance;
import dorvonex.Library.CFileIni;

public class KillSureConnect extends CustomCodeAction {
    /**
     * Printed at the start of both the install and the uninstall log output.
     */
    private static final String szVersion = "Feb/12/2003-1.1"; // version

    /**
     * The constants from 0 to 7 index szShortcut, one per value read from the INI file, and
     * END_VARS (8) is the array length, so a new entry needs its own index below a raised
     * END_VARS.
     */
    private final int SHORTCUT_EXECUTABLE_NAME = 0; // shortcut names from
                                                   // INI-file
    private final int SHORTCUT_UNINSTALL_NAME = 1;
    private final int EXECUTABLE_NAME = 2; // excecutable names
    private final int UNINSTALL_NAME = 3;
    private final int EXECUTABLE_IMG = 4;
    private final int UNINSTALL_IMG = 5;
    private final int IMAGES_SUBDIR = 6;
    private final int UNINSTALL_SUBDIR = 7;
    private final int END_VARS = 8;
    /**
     * Fixed pieces of the desktop-entry text; only szEntry and szType end in their own newline,
     * while the others are followed by a value and then a newline where they are used.
     */
    private final String szEntry = "[Desktop Entry]\n";
    private final String szName = "Name=";
    private final String szType = "Type=Application\n";
    private final String szDescription = "Description=";
    private final String szIcons = "Icon=";
    private final String szExec = "Exec=";

    /**
     * Filled by getShortcutNames, then partly overwritten in place by install.
     */
    private String[] szShortcut;
    /**
     * Set from the installer in install, and from the INI DIR section in uninstall, where it is
     * then reused as the path of each desktop directory being cleaned.
     */
    private String szDesktop;
    private String szInstallDir;
    private String szHomeDir;

    /**
     * Returns true only when the os.name property begins with "Linux"; on any other system all
     * shortcut work is skipped.
     */
    private boolean isLinux(){
        String szOs = System.getProperty("os.name");
        System.out.println("OS: " + szOs);
        if (szOs.startsWith("Linux"))
            return true;
        return false;
    }

    /**
     * Returns an array of END_VARS entries that starts all null and is filled from the INI at
     * szPath/fName. With getDesktopDir false it also reads the executable and logo names; with
     * true it instead sets the szInstallDir and szDesktop fields as a side effect. If the file
     * cannot be opened, every entry stays null; an IOException partway leaves the entries after
     * the failing read null, which callers treat as missing data.
     */
    private String[] getShortcutNames( String szPath, String fName, boolean getDesktopDir){
        String[]    s = new String[END_VARS];
        CFileIni    fConfig;
        try{
            fConfig = new CFileIni( szPath, fName );
            if ( fConfig != null ) {
                try{
                    if ( !getDesktopDir ) {
                // here we need to get shortcuts, executable and logo names
                       s[EXECUTABLE_NAME] = fConfig.readString( "EXECUTABLE", "Executable" );
                       s[UNINSTALL_NAME] = fConfig.readString(  "EXECUTABLE", "Uninstall" );
                       s[EXECUTABLE_IMG] = fConfig.readString( "LOGO", "Executable" );
                       s[UNINSTALL_IMG] = fConfig.readString(  "LOGO", "Uninstall" );
                    }
                    else {
                       szInstallDir = fConfig.readString( "DIR", "InstallDir" );
                       szDesktop = fConfig.readString( "DIR", "Desktop" );
                    }
                    // Read in both modes: the two shortcut names and the two subdirectories.
                    s[SHORTCUT_EXECUTABLE_NAME] = fConfig.readString( "SHORTCUT", "Executable" );
                    s[SHORTCUT_UNINSTALL_NAME]= fConfig.readString( "SHORTCUT", "Uninstall" );
                    s[IMAGES_SUBDIR] = fConfig.readString( "SUB_DIR", "Images" );
                    s[UNINSTALL_SUBDIR] = fConfig.readString( "SUB_DIR", "Uninstall" );
                   }
                catch(IOException i ){
                    System.out.println("getShortcutNames IOerror occured: " + i.getMessage() );
                }
            }
            else{
             s[SHORTCUT_EXECUTABLE_NAME] = null;
             s[SHORTCUT_UNINSTALL_NAME] = null;
             s[EXECUTABLE_NAME] = null;
             s[UNINSTALL_NAME] = null;
             s[EXECUTABLE_IMG] = null;
             s[UNINSTALL_IMG] = null;
             s[IMAGES_SUBDIR] = null;
             s[UNINSTALL_SUBDIR] = null;
            }
        }
        catch (FileNotFoundException fe) {
            System.out.println("getShortcutNames() error occured: " + fe.getMessage() );
        }
        return s;
    }

    /**
     * Builds the INI at szPath/szname from scratch, holding only the two shortcut names and the
     * install and desktop directories, which is what uninstall later reads back. Returns true only
     * when all four writes finish without an IOException.
     */
    private boolean setShortcutNames( String szPath, String szname){
        boolean bOK = false;
        CFileIni fConfig;
        // The old file is deleted first, so the new INI keeps none of its earlier keys.
        File    f = new File(szPath+File.separatorChar+szname);
        if (f.exists()) f.delete();
        try{
            fConfig = new CFileIni( szPath, szname, true );
            if ( fConfig != null ) {
                try{
                    fConfig.writeString( "SHORTCUT", "Executable", szShortcut[SHORTCUT_EXECUTABLE_NAME] );
                    fConfig.writeString( "SHORTCUT", "Uninstall", szShortcut[SHORTCUT_UNINSTALL_NAME] );
                    fConfig.writeString( "DIR", "InstallDir", szInstallDir );
                    fConfig.writeString( "DIR", "Desktop", szDesktop );
                    bOK = true;
                   }
                catch(IOException i ){
                    System.out.println("getShortcutNames IOerror occured: " + i.getMessage() );
                }
            }
        }
        catch (FileNotFoundException fe) {
            System.out.println("getShortcutNames() error occured: " + fe.getMessage() );
        }
        return bOK;
    }

    /**
     * Writes the text to the file at name, replacing any file already there. Empty text writes
     * nothing and returns false, and so does a failure to open or write; in both cases the earlier
     * file has already been deleted. The bytes use the platform default charset.
     */
    private boolean createShorcut( String name, String fields ){
        FileOutputStream    fout;
        int ln = 0;
        File    f = new File(name);
        if (f.exists()) f.delete();
        ln = fields.length();
        if( ln>0 ) {
            try {
                fout = new FileOutputStream( name );
                try {
                    fout.write( fields.getBytes() );
                }
                finally {
                    // Runs even if the write throws; an IOException from either the write or the
                    // close reaches the handler below.
                    fout.close();
                }
                return true;
            }
            catch (FileNotFoundException e) {
                System.out.println("===> createShorcut() error create file " + name );
            }
            catch (IOException io) {
                System.out.println("===> createShorcut() error on writing " + name );
            }
        }
        return false;
    }

    /**
     * Builds one desktop-entry text and writes it, named after the shortcut, under
     * ~/.gnome-desktop and under ~/Desktop, each only if that directory exists. Example: shortcut
     * "App", install dir "/opt/a", images "img", logo "a.png" and executable "run" give Name=App,
     * Type=Application, Description=App, Icon=/opt/a/img/a.png and Exec=/opt/a/run, with no
     * newline at the end.
     */
    private boolean createLaunchShorcut(){
        String  szFile=".gnome-desktop";
        String  szData=szEntry;
        boolean bOK=true;
        szData+=szName+szShortcut[SHORTCUT_EXECUTABLE_NAME]+'\n';
        szData+=szType+szDescription+szShortcut[SHORTCUT_EXECUTABLE_NAME]+'\n';
        szData+=szIcons+szInstallDir+File.separatorChar+szShortcut[IMAGES_SUBDIR]+File.separatorChar+szShortcut[EXECUTABLE_IMG]+'\n';
        szData+=szExec+szInstallDir+File.separatorChar+szShortcut[EXECUTABLE_NAME];
        File   f = new File(szHomeDir+File.separatorChar+szFile);
        // bOK stays true if neither directory exists; a failed write in either one makes the
        // result false.
        if ( f.isDirectory() ){
            szFile=szHomeDir+File.separatorChar+szFile+File.separatorChar+szShortcut[SHORTCUT_EXECUTABLE_NAME];
            System.out.println("create Shortcut for GNOME "+szFile);
            bOK = createShorcut(szFile,szData);
        }
        szFile="Desktop";
        f = new File(szHomeDir+File.separatorChar+szFile);
        if ( f.isDirectory() ){
            szFile=szHomeDir+File.separatorChar+szFile+File.separatorChar+szShortcut[SHORTCUT_EXECUTABLE_NAME];
            System.out.println("create Shortcut for KDE "+szFile);
            // createShorcut comes before && so the second file is still written after the first
            // one failed.
            bOK = createShorcut(szFile,szData) && bOK;
        }
        return bOK;
    }

    /**
     * Mirrors createLaunchShorcut for the uninstaller, using the uninstall shortcut name and logo;
     * Exec points into the uninstall subdirectory, e.g. /opt/a/uninst/remove for subdirectory
     * "uninst" and name "remove".
     */
    private boolean createUninstallShorcut(){
        String  szFile=".gnome-desktop";
        String  szData=szEntry;
        boolean bOK=true;
        szData+=szName+szShortcut[SHORTCUT_UNINSTALL_NAME]+'\n';
        szData+=szType+szDescription+szShortcut[SHORTCUT_UNINSTALL_NAME]+'\n';
        szData+=szIcons+szInstallDir+File.separatorChar+szShortcut[IMAGES_SUBDIR]+File.separatorChar+szShortcut[UNINSTALL_IMG]+'\n';
        szData+=szExec+szInstallDir+File.separatorChar+szShortcut[UNINSTALL_SUBDIR]+File.separatorChar+szShortcut[UNINSTALL_NAME];
        File   f = new File(szHomeDir+File.separatorChar+szFile);
        if ( f.isDirectory() ){
            szFile=szHomeDir+File.separatorChar+szFile+File.separatorChar+szShortcut[SHORTCUT_UNINSTALL_NAME];
            System.out.println("create Uninstall Shortcut for GNOME "+szFile);
            bOK = createShorcut(szFile,szData);
        }
        szFile="Desktop";
        f = new File(szHomeDir+File.separatorChar+szFile);
        if ( f.isDirectory() ){
            szFile=szHomeDir+File.separatorChar+szFile+File.separatorChar+szShortcut[SHORTCUT_UNINSTALL_NAME];
            System.out.println("create Uninstall Shortcut for KDE "+szFile);
            bOK = createShorcut(szFile,szData) && bOK;
        }
        return bOK;
    }

    public void install(InstallerProxy ip) throws InstallException {
        System.out.println("===> Example Corp: In <Install> phase "+szVersion );
        if ( isLinux() ) {
            // These fields must be set before the INI read, since the INI location and every
            // shortcut path are built from them.
            szHomeDir = ip.substitute( "$USER_HOME$" );
            szDesktop = ip.substitute( "$DESKTOP$" );
            System.out.println("$DESKTOP$                     ===> " + szDesktop);
            szInstallDir = ip.substitute( "$USER_INSTALL_DIR$" );
            System.out.println("$USER_INSTALL_DIR$            ===> " + szInstallDir);
            szShortcut = getShortcutNames( szInstallDir, "shortcut.ini", false );
            // All eight entries must be non-null; if the INI was missing or partly unreadable, no
            // shortcut and no home INI is written.
            if ( szShortcut.length == END_VARS && szShortcut[SHORTCUT_EXECUTABLE_NAME] != null &&
               szShortcut[SHORTCUT_UNINSTALL_NAME] != null &&
               szShortcut[EXECUTABLE_NAME] != null &&
               szShortcut[UNINSTALL_NAME] != null &&
               szShortcut[EXECUTABLE_IMG] != null &&
               szShortcut[UNINSTALL_IMG] != null &&
               szShortcut[IMAGES_SUBDIR] != null &&
               szShortcut[UNINSTALL_SUBDIR] != null ){
                System.out.println("Shortcut name (INI)    ===> " + szShortcut[SHORTCUT_EXECUTABLE_NAME]);
                System.out.println("UnInstall name (INI)   ===> " + szShortcut[SHORTCUT_UNINSTALL_NAME]);
                System.out.println("Executable name        ===> " + szShortcut[EXECUTABLE_NAME]);
                System.out.println("Uninstall name         ===> " + szShortcut[UNINSTALL_NAME]);
                System.out.println("Executable logo name   ===> " + szShortcut[EXECUTABLE_IMG]);
                System.out.println("Uninstall logo name    ===> " + szShortcut[UNINSTALL_IMG]);

                // The shortcut and executable names are replaced by what ip.getValue returns for
                // the INI entries, while logo names and subdirectories are used exactly as read.
                szShortcut[SHORTCUT_EXECUTABLE_NAME] = ip.getValue( szShortcut[SHORTCUT_EXECUTABLE_NAME] );
                szShortcut[SHORTCUT_UNINSTALL_NAME] = ip.getValue( szShortcut[SHORTCUT_UNINSTALL_NAME] );
                System.out.println("Shortcut name          ===> " + szShortcut[SHORTCUT_EXECUTABLE_NAME]);
                System.out.println("UnInstall name         ===> " + szShortcut[SHORTCUT_UNINSTALL_NAME]);

                szShortcut[EXECUTABLE_NAME] = ip.getValue( szShortcut[EXECUTABLE_NAME] );
                szShortcut[UNINSTALL_NAME] = ip.getValue( szShortcut[UNINSTALL_NAME] );

                if ( !createLaunchShorcut() ) {
                    System.out.println("===> Example Corp: In <Install> phase, Error on creating" + szShortcut[SHORTCUT_EXECUTABLE_NAME]);
                }

                if ( !createUninstallShorcut() ) {
                    System.out.println("===> Example Corp: In <Install> phase, Error on creating" + szShortcut[SHORTCUT_UNINSTALL_NAME]);
                }
                System.out.println("$USER_HOME$            ===> " + szHomeDir);

                // Written after the shortcuts so it holds the resolved names that uninstall must
                // delete; it is written even when a shortcut could not be created.
                if ( !setShortcutNames( szHomeDir,"shortcut.ini" ) ) {
                    System.out.println("===> Example Corp: In <Install> phase, Error on writing shortcut.ini in " + szHomeDir);
                }
            }
        }
    }

    public void uninstall(UninstallerProxy up) throws InstallException {
        System.out.println("===> Example Corp: In <Uninstall> phase "+szVersion);
        try{
          // Any exception here, such as the port already being bound, is ignored so uninstall
          // carries on; 1099 is the standard RMI registry port.
          LocateRegistry.createRegistry(1099);
        }
        catch( Exception e ){
        }
        // This step runs before the OS check, so it happens on every system.
        if(CheckInstance.existInstance()){
          System.out.println("Previous Instance exists, kill");
          CheckInstance.quitOldInstance();
        }
        if ( isLinux() ) {
            // Taken from the JVM's user.home rather than from an installer variable.
            szHomeDir = System.getProperty("user.home");
            System.out.println("$USER_HOME$            ===> " + szHomeDir);
            // With true, this read sets szInstallDir and szDesktop from the DIR section, which is
            // why szDesktop can be tested below.
            szShortcut = getShortcutNames( szHomeDir,"shortcut.ini", true );
            // Only the two shortcut names and the stored desktop directory are needed; if any is
            // null nothing is deleted, not even the INI.
            if ( szShortcut.length == END_VARS && szShortcut[SHORTCUT_EXECUTABLE_NAME] != null &&
               szShortcut[SHORTCUT_UNINSTALL_NAME] != null &&
               szDesktop != null ){
                System.out.println("Shortcut name          ===> " + szShortcut[SHORTCUT_EXECUTABLE_NAME]);
                System.out.println("UnInstall name         ===> " + szShortcut[SHORTCUT_UNINSTALL_NAME]);
                // here we need to delete shortcuts for Gnome ( Desktop for KDE )
                szDesktop = szHomeDir + File.separatorChar + ".gnome-desktop";
                // szDesktop now names the folder being cleaned, first ~/.gnome-desktop and then
                // ~/Desktop, and the file names match those written by the two create methods.
                File f = new File( szDesktop );
                if ( f.isDirectory() ) {
                    f = new File(szDesktop + File.separatorChar + szShortcut[SHORTCUT_EXECUTABLE_NAME] );
                    if ( f.exists() ) {
                        f.delete();
                    }
                    f = new File(szDesktop + File.separatorChar + szShortcut[SHORTCUT_UNINSTALL_NAME] );
                    if ( f.exists() ) {
                        f.delete();
                    }
                }
                szDesktop = szHomeDir + File.separatorChar + "Desktop";
                f = new File( szDesktop );
                if ( f.isDirectory() ) {
                    f = new File(szDesktop + File.separatorChar + szShortcut[SHORTCUT_EXECUTABLE_NAME] );
                    if ( f.exists() ) {
                        f.delete();
                    }
                    f = new File(szDesktop + File.separatorChar + szShortcut[SHORTCUT_UNINSTALL_NAME] );
                    if ( f.exists() ) {
                        f.delete();
                    }
                }
                // Removed only after the shortcuts, since this INI is the only record of their
                // names.
                f= new File( szHomeDir + File.separatorChar + "shortcut.ini" );
                if ( f.exists() ) {
                    f.delete();
                }
            }
        }
    }

    /**
     * Returns the same fixed text on every call; no state of the current run goes into it.
     */
    public String getInstallStatusMessage() {
        // This returns a description of what this custom action does, for use
        // in progress dialogs and install logs.  Ideally, the string returned
        // from this method will complete the gerund phrase "Currently ".
        return "Custion Installation";
    }

    /**
     * getUninstallStatusMessage
     * Returns a description of what this custom action does.
     */
    public String getUninstallStatusMessage() {
        // This returns a description of what this custom action does, for use
        // in progress dialogs and install logs.  Ideally, the string returned
        // from this method will complete the gerund phrase "Currently ".
        return "Custom Uninstallation";
    }
  }
