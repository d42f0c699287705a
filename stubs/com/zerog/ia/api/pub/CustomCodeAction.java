/*
 * STAND-IN for the installer's custom-action API (the installer program's own, not served by a
 * registry here): the base class of an action that the installer calls at install and uninstall
 * time. Only what com.valletor.KillSureConnect uses.
 */
package com.zerog.ia.api.pub;

public abstract class CustomCodeAction
{
    public abstract void install(InstallerProxy ip) throws InstallException;

    public abstract void uninstall(UninstallerProxy up) throws InstallException;

    public abstract String getInstallStatusMessage();

    public abstract String getUninstallStatusMessage();
}
