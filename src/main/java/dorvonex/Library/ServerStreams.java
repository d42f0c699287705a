/*
 * A thread that accepts one connection on the given server socket, closes that listener whatever
 * happens, then posts SUCCESS or FAILED to the parent mailbox for nParent. getClientSocket answers
 * the accepted socket, or null if none was accepted.
 */
package dorvonex.Library;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Waits for the router's FTP data connection (active mode) and tells its parent mailbox when it
 * is there, or that it did not come.
 */
class ServerStreams extends Thread
{
	private ServerSocket sockServer = null;
	private Socket sockClient = null;
	private CMailBox mailBoxParent = null;
	private int nParent = 0;

	private final static int ACCEPT_TIMEOUT = 60000;

	public ServerStreams(ServerSocket sockServer, CMailBox mailBoxParent, int nParent)
	{
		this.sockServer = sockServer;
		this.mailBoxParent = mailBoxParent;
		this.nParent = nParent;
	}

	public Socket getClientSocket()
	{
		return sockClient;
	}

	public void run()
	{
		int nResult = CMailBox.SUCCESS;
		try
		{
			// accept waits at most 60 s; a timeout throws SocketTimeoutException, an IOException,
			// so it yields FAILED.
			sockServer.setSoTimeout(ACCEPT_TIMEOUT);
			sockClient = sockServer.accept();
		}catch(IOException e)
		{
			System.out.println("ServerStreams accept error: " + e.getMessage());
			nResult = CMailBox.FAILED;
		}finally{
			// The listener is closed in finally so the port is freed on timeout as well; the
			// accepted socket stays open.
			try{sockServer.close();}catch (IOException e2){}
		}

		try
		{
			// Waits in 250 ms steps while the parent's slot is busy; hashCode identifies this
			// thread as the sender.
			synchronized (this.mailBoxParent)
			{
				while (!this.mailBoxParent.canSend(this.nParent))mailBoxParent.wait(250);
				mailBoxParent.sendMessage(this.nParent,"", nResult,this.hashCode());
				this.mailBoxParent.notify();
			}
		}catch(InterruptedException e){System.out.println("ServerStreams: interrupted");}
	}
}
