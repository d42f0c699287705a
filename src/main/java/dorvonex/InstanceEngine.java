package dorvonex;

import java.awt.Frame;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import javax.swing.SwingUtilities;

// the running instance, bound in the RMI registry by CheckInstance
public class InstanceEngine extends UnicastRemoteObject implements InstanceInterface
{
	private SureConnect sc;

	public InstanceEngine(SureConnect sc) throws RemoteException
	{
		this.sc = sc;
	}

	public boolean checkInstance() throws RemoteException
	{
		return true;
	}

	// raises the current window
	public boolean bringOldInstanceOnTop() throws RemoteException
	{
		// Swing components are touched only on the event thread. The remote caller gets true at
		// once, before the window is actually raised.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (SureConnect.m_SureGui != null)
				{
					SureConnect.m_SureGui.setVisible(true);
					SureConnect.m_SureGui.setState(Frame.NORMAL);
					SureConnect.m_SureGui.toFront();
				}
			}
		});
		return true;
	}

	// ends the program after this call has returned to the caller
	public boolean quitOldInstance() throws RemoteException
	{
		// The 500 ms pause gives the reply time to reach the caller. An interrupted sleep still
		// goes on to mainExit.
		new Thread() {
			public void run() {
				try { Thread.sleep(500); } catch (InterruptedException e) {}
				sc.mainExit();
			}
		}.start();
		return true;
	}
}// InstanceEngine
