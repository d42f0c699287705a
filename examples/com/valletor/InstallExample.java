package com.valletor;

import java.io.File;

import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

/**
 * Does the installer's part for KillSureConnect: builds the proxies for an install folder (which
 * holds shortcut.ini) and a home folder, calls install, then uninstall.
 * Run: java -cp target/classes com.valletor.InstallExample INSTALL_DIR HOME_DIR
 */
public class InstallExample
{
    public static void main(String[] args) throws Exception
    {
        // args[0] is the install folder and args[1] the home folder; with fewer than two arguments
        // this throws before anything runs.
        install(args[0], args[1]);
        uninstall(args[1]);
    }

    public static void install(String szInstallDir, String szHomeDir) throws Exception
    {
        InstallerProxy ip = new InstallerProxy();
        ip.setVariable("USER_HOME", szHomeDir);
        // The desktop is derived from the home folder, e.g. home /home/u gives /home/u/Desktop
        // with the Unix separator.
        ip.setVariable("DESKTOP", szHomeDir + File.separator + "Desktop");
        ip.setVariable("USER_INSTALL_DIR", szInstallDir);
        ip.setVariable("PRODUCT_NAME", "ADSL Router Configurator");
        new KillSureConnect().install(ip);
    }

    // the action takes the home folder from the JVM, as it does when the installer runs
    public static void uninstall(String szHomeDir) throws Exception
    {
        System.setProperty("user.home", szHomeDir);
        new KillSureConnect().uninstall(new UninstallerProxy());
    }
}
