package dorvonex;

import java.rmi.Remote;
import java.rmi.RemoteException;

// what a running instance answers to a new one, through the local RMI registry
public interface InstanceInterface extends Remote
{
	/**
	 * Any reply means an instance is running. The engine always answers true.
	 */
	public boolean checkInstance() throws RemoteException;

	public boolean bringOldInstanceOnTop() throws RemoteException;

	public boolean quitOldInstance() throws RemoteException;
}// InstanceInterface
