/*
 * Copies a file to the FTP data connection on its own thread, then reports back through a mailbox.
 * CommandStreams creates it with the file stream and the data socket's output, calls setParent and
 * setSuccessAnswer, then starts it. run calls sendData, waits half a second and posts the chosen
 * answer to the parent mailbox under the nBehalf id. Progress is published to the CFtpSession as a
 * running byte count.
 */
package dorvonex.Library;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class ConnectStreams extends Thread
{
	private BufferedInputStream in = null;
	private BufferedOutputStream out = null;
	private CMailBox mailBoxParent = null;
	private int	nParent = 0,nBehalf = 0,nAnswer = -1;
	private volatile boolean bShutdownCS = false;
	private CFtpSession ftp;
	
	/**
	 * Chunk size for each copy step, 4440 bytes.
	 */
	private final static int TCP_DATA_BUFFER = 0x1158;



	public ConnectStreams(InputStream in,OutputStream out, CFtpSession ftp)
	{
		this.in = new BufferedInputStream(in);
		this.out = new BufferedOutputStream(out);
		this.ftp = ftp;
	}

	public void shudownThread(){
			bShutdownCS = true;
	}

	public void setParent(int nParent,int nBehalf,CMailBox mailBoxParent){
		this.nParent = nParent;
		this.nBehalf = nBehalf;
		this.mailBoxParent = mailBoxParent;
	}

	public void setSuccessAnswer(int nAnswer){
		this.nAnswer = nAnswer;
	}

	private int sendData()
	{
        byte[] bParamTCP;
        int nParamTCP;
        int nCountParamTCP;
        int nRet = 0;

        // reset the transfer counter
        this.ftp.setTransfCnt(0);

        try
        {
            bParamTCP = new byte[TCP_DATA_BUFFER];

            nParamTCP = 0;
            while(!bShutdownCS)
            {
            	// Only bytes available without blocking are copied, at most one buffer per pass;
            	// for example, 10000 available bytes go out as 4440, 4440 and 1120. The loop ends
            	// when none are available or when shudownThread is called.
            	nCountParamTCP = in.available();
            	nCountParamTCP = nCountParamTCP > TCP_DATA_BUFFER ? TCP_DATA_BUFFER : nCountParamTCP;
                if (nCountParamTCP > 0)
                {
	                	in.read(bParamTCP, 0, nCountParamTCP);
	        			out.write(bParamTCP, 0, nCountParamTCP);
	        			out.flush();
	        			nParamTCP += nCountParamTCP;
                		ftp.setTransfCnt(nParamTCP);
                }else{
                	nParamTCP = nRet;
                	break;
                }
            }
        }catch(IOException e)
		{
			System.out.println("Error occured #30: "+e.getMessage());
			// An I/O error sets the published count to -1, so the session can see the failure.
			nParamTCP = -1;
			ftp.setTransfCnt(nParamTCP);
		}finally{
			// Only the input is closed; the data socket is closed by CommandStreams when it gets
			// this thread's report.
			try{if (in != null) in.close();}catch (Exception e2){}
		}

		return nParamTCP;
	}


    public void run()
    {
        int nCount;

        setPriority(Thread.MIN_PRIORITY);

        //send the file over the data connection
        nCount = sendData();

        System.out.println("sendData() returned:"+nCount);

        try
        {
        	Thread.sleep(500);
        }
        catch (InterruptedException e)
        {
        	System.out.println("Error occured #13: "+e.getMessage());
        	nCount = 0;
        }

        if(this.mailBoxParent != null)
        {
            //Send reply to parent mailbox
            try
            {
                synchronized (this.mailBoxParent)
                {
                    while (!this.mailBoxParent.canSend(this.nParent))mailBoxParent.wait(250);
                    // The answer set by setSuccessAnswer is sent even when sendData failed; in that
                    // case the failure shows only through setTransfCnt(-1).
                    mailBoxParent.sendMessage(this.nParent,"", this.nAnswer,this.nBehalf);
                   	this.mailBoxParent.notify();
                }
            }catch(InterruptedException e){System.out.println("Interruption error occured #14:");}
        }
    }
}
