package dorvonex;

import java.rmi.Naming;

// single-instance check through the local RMI registry
public class CheckInstance
{
	// install a server instance in RMI registry
	// register the server instance of this class with the RMI Registry.
	public boolean InstallServerInstance(SureConnect surConnet)
	{
		try
		{
			// create an object for the server
			java.rmi.Remote engine = new InstanceEngine(surConnet);
			String bindLocation = "rmi://localhost:1099/USR_SureconnecConfigurator_Instance";
			Naming.rebind(bindLocation, engine);
			System.out.println("InstanceEngine bound");
		} catch (java.lang.Exception e)
		{
			System.err.println("InstanceEngine exception: " + e.getMessage());
			e.printStackTrace();
			return false;
		}
		return true;
	}// InstallServerInstance

	//check if there an old USRInstance!
	public final static boolean existInstance()
	{
		// Returns true only when the lookup and the remote call both succeed; the value
		// checkInstance returns is printed, not checked.
		try
		{
			// Get a reference to the running instance
			InstanceInterface engine = (InstanceInterface)
				Naming.lookup("//localhost:1099/USR_SureconnecConfigurator_Instance");
			boolean b = engine.checkInstance();
			System.out.println(b);
			return true;
		}
		catch (java.lang.Exception e)
		{
			// no running instance could be reached
		}
		return false;
	}//existInstance

	//come to the front if there is an old USRInstance
	public final static boolean bringOldInstanceOnTop()
	{
		try
		{
			// Get a reference to the running instance
			InstanceInterface engine = (InstanceInterface)
				Naming.lookup("//localhost:1099/USR_SureconnecConfigurator_Instance");
			// true means the remote call went through, whatever value it returned.
			boolean b = engine.bringOldInstanceOnTop();
			System.out.println(b);
			return true;
		}
		catch (java.lang.Exception e)
		{
			System.err.println("bringOldInstanceOnTop exception: " + e.getMessage());
			e.printStackTrace();
			return false;
		}
	}//bringOldInstanceOnTop

	/**
	 * Asks the running instance to quit; true means the remote call went through.
	 */
	public final static boolean quitOldInstance()
	{
		try
		{
			// Get a reference to the running instance
			InstanceInterface engine = (InstanceInterface)
				Naming.lookup("//localhost:1099/USR_SureconnecConfigurator_Instance");
			boolean b = engine.quitOldInstance();
			System.out.println(b);
			return true;
		}
		catch (java.lang.Exception e)
		{
			System.err.println("quitOldInstance exception: " + e.getMessage());
			e.printStackTrace();
		}
		return false;
	}//quitOldInstance
}// CheckInstance
