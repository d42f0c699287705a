/*
 * STAND-IN for the installer's proxy handed to an action at uninstall time; the action uses none
 * of its members.
 */
package com.zerog.ia.api.pub;

public class UninstallerProxy
{
}
