/*
 * Drives one FTP upload over a control connection as a thread: run polls for reply lines, and
 * processFtpRply answers each final reply by queueing the next command, taking the session from
 * greeting through USER, PASS, TYPE I, PORT, STOR and QUIT. Commands pass through a small queue
 * where slot 0 holds the command awaiting its reply, and sendFtpCmd writes out slot 1. The PORT
 * step opens a listening socket served by ServerStreams. Its mailbox messages, and later those
 * from the ConnectStreams thread that copies the file, arrive through mailBoxChild and are handled
 * in run. The outcome reaches the parent as a message in mailBoxParent.
 */
package dorvonex.Library;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ServerSocket;
import java.net.Socket;

class CommandStreams extends Thread
{
	//number of the entry in the string list aszFtpCmd
	private final int CWD=1;
	private final int DELE=2;
	private final int PASS=3;
	private final int PORT=4;
	private final int RETR=5;
	private final int STOR=6;
	private final int TYPE=7;
	private final int USER=8;
	private final int ABOR=9;
	private final int LIST=10;
	private final int PWD=11;
	private final int QUIT=12;

	/**
	 * One queue slot: the index of the command in aszFtpCmd, with 0 meaning empty, and its
	 * argument, or null for commands sent bare.
	 */
	private class structFtpCmd{
		public String szFtpParam;
		public int nFtpCmd;

		public structFtpCmd(){
			szFtpParam=null;
			nFtpCmd=0;
		}
	}

	/**
	 * Entry 0 is a placeholder so the indices match the constants above; LIST=10 gives "LIST" and
	 * ABOR=9 sends "ABOR".
	 */
	private final CStringList aszFtpCmd = new CStringList("JAG,CWD,DELE,PASS,PORT,RETR,STOR,TYPE,USER,ABOR,LIST,PWD,QUIT",',');

	private BufferedReader in; //input stream
	private BufferedWriter out;//output stream

	private byte[] m_bBufferResponse;
	private String m_szReponse;
	private int m_nCount;
	private int m_nCommande;
	private String m_szRouterLogin;
	private String m_szRouterPassword;
	private CStringList m_strlistCmd=new CStringList();
	private CStringList m_strlistRep=new CStringList();
	private CMailBox mailBoxParent = null;
	private CMailBox mailBoxChild = null;
	private String host = null;
	private String fileName = null;
	private int	nParent = 0,nBehalf = 0,nAnswer = -1;
	/**
	 * bShutdown may be set from another thread through shudownThread or fatalAbortCS and stops the
	 * loop in run; bSuccess decides whether the reply to QUIT is passed on as SUCCESS or FAILED.
	 */
	private volatile boolean bShutdown = false, bSuccess = false;
	private ServerSocket sockServer = null;
	private Socket sockConnection = null;
	private ConnectStreams connectStream = null;
	private ServerStreams serverStream = null;
	private String szIpLocal = null;
	private String strCmdReply = new String();
	private int nQueueLen = 0;
	/**
	 * Slot 0 is the command sent and awaiting its final reply; slots 1 to 4 wait in order, with
	 * nQueueLen counting them, so at most four commands can wait behind the one in flight.
	 */
	private structFtpCmd astFtpCmd[] = { new structFtpCmd(), new structFtpCmd(), new structFtpCmd(), new structFtpCmd(), new structFtpCmd() };
	private String strRemoteDirectory = new String();
	private CFtpSession ftp;
	public boolean m_bIsBass2;
	

	public boolean updateScript(CStringList strlistCmd,CStringList strlistRep)
	{
		this.m_strlistCmd=strlistCmd;
		this.m_strlistRep=strlistRep;
		return true;
	}

	/**
	 * Ends the session from outside: abortFtpCmd clears the queue, stops the data thread, closes
	 * the data socket and reports FAILED to the parent.
	 */
	public void fatalAbortCS()
	{
		abortFtpCmd();
		shudownThread();
	}

	public void shudownThread()
	{
		bShutdown = true;
	}

	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	public void setParent(int nParent,int nBehalf,CMailBox mailBoxParent)
	{
		this.nParent = nParent;
		this.nBehalf = nBehalf;
		this.mailBoxParent = mailBoxParent;
	}

	public void setSuccessAnswer(int nAnswer)
	{
		this.nAnswer = nAnswer;
	}

	/**
	 * The input is read line by line as FTP replies, and the output gets one command per line. The
	 * child mailbox registers this thread so ServerStreams and ConnectStreams can post to it;
	 * setParent and setFileName need to be called before the data connection is accepted, since
	 * the file is opened then and the result goes to the parent.
	 */
	public CommandStreams(InputStream inStream,OutputStream outStream,String strUsr,String strPwd,String host,String szIpLocal,CFtpSession ftp)
	{
		in=new BufferedReader(new InputStreamReader(inStream));
		out=new BufferedWriter(new OutputStreamWriter(outStream));
		m_bBufferResponse=new byte[32];
		m_szReponse= new String();
		m_nCount=0;
		m_nCommande=0;

		// PORT wants the address as comma-separated numbers, so the dots are replaced once here.
		this.szIpLocal = szIpLocal.replace('.',',');
		this.host = host;
		this.ftp = ftp;
		m_szRouterLogin= strUsr;
		m_szRouterPassword= strPwd;
		mailBoxChild = new CMailBox();
		mailBoxChild.addClient(this);
	}

	/**
	 * Sends the command in slot 1, then shifts the queue down so it becomes slot 0, the one whose
	 * reply processFtpRply handles. An empty or unknown slot 1 leaves szCommand null, and then
	 * nothing is sent or shifted. The return value is 0 on every path.
	 */
	private int sendFtpCmd()
	{
		int nFtpCmd = astFtpCmd[1].nFtpCmd, nRet = 0;
		String szCommand = null;

		switch(nFtpCmd){
		case PASS:
		case CWD:
		case DELE:
		case RETR:
		case STOR:
		case TYPE:
		case USER:
			szCommand = aszFtpCmd.Get(nFtpCmd) + " ";
			szCommand += astFtpCmd[1].szFtpParam;
			break;
		case PORT:
			//open a local data socket and announce its address and port
			try
			{
				// Port 0 lets the system pick a free port; ServerStreams accepts the server's data
				// connection on it and posts to mailBoxChild under this thread's hash code.
				sockServer = new ServerSocket(0);
				serverStream = new ServerStreams(sockServer, mailBoxChild, hashCode());
				int nLocalPort = sockServer.getLocalPort();
				serverStream.start();
				szCommand = aszFtpCmd.Get(nFtpCmd) + " ";
				// The port goes as high byte then low byte: port 5001 gives 5001/256 = 19 and
				// 5001%256 = 137, so the argument ends with ,19,137.
				szCommand += szIpLocal + "," + (nLocalPort / 256) + "," + (nLocalPort % 256);
			}
			catch(Exception e)
			{
				System.out.println("beginSession an error occured #6: "+e.getMessage());
				if(this.mailBoxParent != null)
				{
					//Send reply to parent mailbox
					try
					{
						synchronized (mailBoxParent)
						{
							while (!mailBoxParent.canSend(nParent))mailBoxParent.wait(250);
							// Here the parent gets INIT + FAILED under this thread's hash code,
							// whereas abortFtpCmd sends plain FAILED under nBehalf.
							mailBoxParent.sendMessage(nParent,"", CMailBox.INIT + CMailBox.FAILED,hashCode());
							mailBoxParent.notify();
						}
					}catch(InterruptedException e1){System.out.println("Interruption error occured #7:");}
				}
				return nRet;
			}
			break;
		case QUIT:
		case ABOR:
		case PWD:
		case LIST:
			szCommand = aszFtpCmd.Get(nFtpCmd);
			break;

		}

		if(szCommand != null){
				//send the command
				System.out.println(szCommand);
				try
				{
					out.write(szCommand);
					out.newLine();
					out.flush();
				}
				catch(IOException e)
				{
					System.out.println("Error occured #8: "+e.getMessage());
					// No reply can come to a command that was not sent: end the session and tell
					// the parent, unless an abort is already doing so.
					if (!bShutdown)
						abortFtpCmd();
					return nRet;
				}
				//remove it from queue
				for(int i = 0; i< nQueueLen;i++)
				{
					// Each slot takes the next one's content. With one queued command (nQueueLen
					// 1), only i = 0 runs: slot 1 moves into slot 0 and is cleared, then nQueueLen
					// drops to 0.
					astFtpCmd[i].nFtpCmd = astFtpCmd[i+1].nFtpCmd;
					astFtpCmd[i+1].nFtpCmd = 0;
					astFtpCmd[i].szFtpParam = astFtpCmd[i+1].szFtpParam;
					astFtpCmd[i+1].szFtpParam = null;
				}
				nQueueLen--;
		}


		return nRet;
	}

	/**
	 * Appends a command after the last queued one and sends it at once if nothing is awaiting a
	 * reply. ABOR first runs abortFtpCmd, which ends the session, and skips the full-queue check.
	 * Any other command is refused with false when four are already waiting.
	 */
	private boolean queueFtpCmd(int nFtpCmd,String szFtpParam)
	{
		if(nFtpCmd == ABOR)
		{
			abortFtpCmd();
		}else{
			//is the queue full?
			if(nQueueLen == 4)return false;
		}

		//queue command
		nQueueLen++;
		astFtpCmd[nQueueLen].nFtpCmd = nFtpCmd;
		if(szFtpParam != null)
		{
			astFtpCmd[nQueueLen].szFtpParam = szFtpParam;
		}


		//if queue is empty and other buffer is not, send now
		if((astFtpCmd[0].nFtpCmd <= 0) && (astFtpCmd[1].nFtpCmd > 0)){
			// When slot 0 is still busy, the command stays queued. It goes out on a later
			// queueFtpCmd call that finds slot 0 free, or on a direct sendFtpCmd call, which does
			// not check slot 0.
			sendFtpCmd();
		}

		return true;
	}

	/**
	 * Sets bShutdown so run stops after the current pass, stops the ConnectStreams thread, closes
	 * the data socket, empties slots 0 to 3 and tells the parent FAILED on behalf of nBehalf.
	 * Waiting for the parent mailbox holds its lock and polls canSend every 250 ms.
	 */
	private void abortFtpCmd()
	{
		bShutdown = true;

		if( (connectStream != null) && connectStream.isAlive() ){
			connectStream.shudownThread();
			connectStream = null;
		}

		if(sockConnection != null){
			try{
				sockConnection.close();
				sockConnection = null;
			}catch(IOException e){}
		}

		for(int i=0;i<4;i++)
		{
			astFtpCmd[i].nFtpCmd=0;
			astFtpCmd[i].szFtpParam = null;
		}

		if(mailBoxParent != null)
		{
			//Send reply to parent mailbox
			try
			{
				synchronized (mailBoxParent)
				{
					while (!mailBoxParent.canSend(nParent))mailBoxParent.wait(250);
					mailBoxParent.sendMessage(nParent,"", CMailBox.FAILED,nBehalf);
					mailBoxParent.notify();
				}
			}catch(InterruptedException e){System.out.println("Interruption error occured #9:");}
		}
	}

	/**
	 * Reads one line only if the reader reports ready input, so run never blocks here and can
	 * check the mailbox between replies; false means no line was read.
	 */
	private boolean recvFtpRply()
	{
		boolean b;

		try
		{
			if(b = in.ready() ){
				strCmdReply = in.readLine();
			}else{
				b = false;
			}

		}catch(IOException e)
		{
			System.out.println("Error occured #10: "+e.getMessage());
			b = false;
		}

		return b;
	}

	/**
	 * Set between the first line of a multi-line reply (code followed by '-') and its closing
	 * line, which must contain ExpectedReply, the same code followed by a space.
	 */
	boolean inMultilineReply;
	String ExpectedReply; // should be string size of 3 and a space
	
	// ftp lines always begin with a 3 digit code
	static boolean isdigit(int b)
	{
		if(b < '0' ) return false;
		if(b > '9' ) return false;
		return true;
	}

	static boolean isdigitString(String s)
	{
		for(int i = 0 ; i < s.length(); i ++) {
			if (!isdigit(s.charAt(i)))
				return false;
		}
		return true;
	}


	private void processFtpRply()
	{
		String strCmdReply = this.strCmdReply;
		
		System.out.println("ftp reply: ["+strCmdReply+"]");

		int nFtpCmd = astFtpCmd[0].nFtpCmd;

		if(strCmdReply.length()<5) {
			return; // ftp line MUST be bigger than 4 characters. ie "250 A"
		}
		
    	if ( ! inMultilineReply) 
    	{
    		if ( ! isdigitString(strCmdReply.substring(0,2)) )
    			return;
	    	if ( strCmdReply.charAt(3) == '-' ) 
	    	{
	    		inMultilineReply = true;
	    		ExpectedReply = new String(strCmdReply.substring(0,3)+' ');
	    		return;
	    	}
    	}
    	else //inMultilineReply is true
    	{
    		int pos = strCmdReply.indexOf(ExpectedReply);
    		if (pos < 0)
    			return;
    		else
    			if (pos != 0)
    				strCmdReply = strCmdReply.substring(pos);
    		inMultilineReply = false; 
    		//we have found the expected end of the multi line reply.
    		//continue processing strCmdReply
    	}
     	
		System.out.println("Processing parsed ftp reply: ["+strCmdReply+"]");
		
		// A final reply frees slot 0 so the next queued command can go out, but LIST, STOR and
		// RETR keep their slot; after the reply to STOR, QUIT is therefore sent directly by
		// sendFtpCmd.
		if(strCmdReply.charAt(0) != '1' && nFtpCmd != LIST && nFtpCmd != STOR && nFtpCmd != RETR) {
			astFtpCmd[0].nFtpCmd = 0;
		}

		switch (strCmdReply.charAt(0)){

		case '1':
			break;

		case '2':
			switch(nFtpCmd)
			{

			// Slot 0 is empty before any command is sent, so a 2xx reply here is the server
			// greeting; only a code beginning 220 starts the login.
			case 0:
				//greeting from the server: log in
				if(strCmdReply.charAt(1) == '2' && strCmdReply.charAt(2) == '0'){
					queueFtpCmd(USER,m_szRouterLogin);
				}
				break;

			case CWD:
			case PASS:
			case USER:
				queueFtpCmd(TYPE,"I");
				break;

			case TYPE:
				queueFtpCmd(PORT,null);
				break;

			case PORT:
				if(m_bIsBass2){
					queueFtpCmd(STOR,"app");
				}else{
					queueFtpCmd(STOR,"app");
				}
				break;

			case STOR:
				System.out.println("Received OK reply to STOR");
				queueFtpCmd(QUIT,null);
				sendFtpCmd();
				
				break;

			case QUIT:
				// Setting bShutdown ends the run loop after this reply.
				bShutdown = true;
				if(this.mailBoxParent != null)
				{
					//Send reply to parent mailbox
					
					try
					{
						
						synchronized (mailBoxParent)
						{
							while (!mailBoxParent.canSend(nParent)){
								mailBoxParent.wait(250);
							}
							System.out.println("Sending QUIT Message to mailbox");
							// The parent gets SUCCESS only if ConnectStreams has already reported
							// a complete transfer; otherwise it gets FAILED.
							mailBoxParent.sendMessage(nParent,strCmdReply, bSuccess ? CMailBox.SUCCESS: CMailBox.FAILED,nBehalf);
							mailBoxParent.notify();
							
						}
					}catch(InterruptedException e){System.out.println("Interruption error occured #11:");}
				}
				break;

			case ABOR:

				if( (connectStream != null) && connectStream.isAlive() ){
					connectStream.shudownThread();
					connectStream = null;
				}

				if(sockConnection != null){
					try{
						sockConnection.close();
						sockConnection = null;
					}catch(IOException e){}
				}

				break;
			
			case PWD:
				
				// Keeps everything after the three-digit code, including the separating space.
				strRemoteDirectory = strCmdReply.substring(3);
				break;
				

			case LIST:

				break;
			}

			break;
			
		case '3':

			// A 3xx reply after USER asks for the password; a 3xx reply to any other command
			// queues nothing.
			switch(nFtpCmd)
			{
			case USER:
				queueFtpCmd(PASS,m_szRouterPassword);
				break;

			case PASS:
				break;
			}

			break;

		case '4':
		case '5':
			switch(nFtpCmd)
			{
			case STOR:
				// A refused STOR queues ABOR, which aborts the session and reports FAILED to the
				// parent right away, then QUIT.
				queueFtpCmd(ABOR,null);
				queueFtpCmd(QUIT,null);
				break;

			default:
				// Any other 4xx or 5xx reply ends the session with QUIT, unless QUIT itself was
				// refused, where queueing it again would repeat the failure.
				if(nFtpCmd != QUIT){
					queueFtpCmd(QUIT,null);
				}

				break;
			}

			break;
		}
	}

    /**
     * Alternates between handling one ready reply line and, when none is ready, taking one message
     * from mailBoxChild or waiting up to 500 ms for one; it ends once bShutdown is set.
     */
    public void run()
    {
        boolean bWork=true;
		
		setPriority(Thread.MIN_PRIORITY);
        
        while(bWork && !bShutdown)
        {
        	try
			{
        		//receive FTP reply
        			if(recvFtpRply()){
        					processFtpRply();
        			}else{
        	            //process the buffers
        					synchronized (this.mailBoxChild)
        			         {
        			             if(mailBoxChild.canGet(this))
        			             {
        			                 String[] cmdReq = mailBoxChild.getMessage(this);
        			                 mailBoxChild.notify();

        			                 //get from mailBox
        			                 int nSender=(new Integer(cmdReq[0])).intValue();
        			                 // Field 0 is the sender's hash code and field 2 the result
        			                 // code, both parsed from text.
        			                 int nCommande=(new Integer(cmdReq[2])).intValue();

        			                 //trace the received message
        			                 System.out.println("MailTelnet Receive msg: " ); 
        			                 for(int i = 0 ; i<cmdReq.length ; i++)
        			                 {
        			                	System.out.println(i +":  ["+cmdReq[i]+"]");
        			                }
        			                     			            

        			                 // A message from ServerStreams with a code below FAILED means
        			                 // the data connection was accepted; the file is then streamed
        			                 // to it by a new ConnectStreams thread that reports back to
        			                 // mailBoxChild.
        			                 if(nSender == serverStream.hashCode())
        			                 {
        			                     // Values of FAILED and above mark failure, the same code
        			                     // the parent receives.
        			                     if(nCommande < CMailBox.FAILED)
        			                     {

        			                    	 sockConnection = serverStream.getClientSocket();

        			                        try
        			                         {
        			                         	InputStream is = new FileInputStream(fileName);
        			                         	OutputStream os = sockConnection.getOutputStream();
        			                         	this.connectStream = new ConnectStreams(is,os,ftp);

        			                         	// The parent id is this thread's hash code and the
        			                         	// sender id is the ConnectStreams hash code, which
        			                         	// is how the branch below recognises its report.
        			                         	this.connectStream.setParent(this.hashCode(),this.connectStream.hashCode(),this.mailBoxChild);
        			                         	this.connectStream.setSuccessAnswer(CMailBox.INIT);
        			                         	this.connectStream.start();
        			                         }
        			                         catch (IOException e)
        			                         {
        			                             System.out.println("Caught exception#1 :" + e);
        			                             // nothing can be stored: abort as when STOR fails
        			                             queueFtpCmd(ABOR,null);
        			                             queueFtpCmd(QUIT,null);
        			                         }
        			                     }
        			                 }else if(nSender == this.connectStream.hashCode())
        			                 {
        			                     //Success result received from ConnectStreams
        			                     if(nCommande < CMailBox.FAILED)
        			                     {
        			                    	 this.bSuccess = true;
        			                     }

        				                 try
        			                     {
        			                         // Closing the data socket after the copy ends the
        			                         // transfer, which lets the server send its final
        			                         // reply to STOR; it is closed whether or not the copy
        			                         // succeeded.
        			                         sockConnection.close();
        			                     }
        			                     catch (IOException e)
        			                     {
        			                         System.out.println("Caught exception#2 :" + e);
        			                     }
        			                 }
        			             }else{
        			                 // wait releases the mailbox lock, so the other threads can
        			                 // post meanwhile.
        			                 mailBoxChild.wait(500);
        			             }
        			         }
        			}
        		}
        		catch (InterruptedException ex)
        		{
        			System.out.println("Interruption error occured #12:");
        		}
        }
    }
}
