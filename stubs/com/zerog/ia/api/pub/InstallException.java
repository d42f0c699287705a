/*
 * STAND-IN for the installer's exception that an action throws to fail the install.
 */
package com.zerog.ia.api.pub;

public class InstallException extends Exception
{
    public InstallException(String message)
    {
        super(message);
    }
}
