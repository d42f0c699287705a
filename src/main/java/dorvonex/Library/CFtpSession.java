/*
 * Runs one FTP transfer. beginSession opens the control connection to port 21 of the host and
 * hands its streams, the credentials, the local address and the settings stored beforehand to a
 * CommandStreams object, which it then starts. The parent mailbox and its id are the channel for
 * posting results back, and beginSession itself posts a failure message there when setup throws.
 * Parent id, success answer and file name are passed on only inside beginSession, so their setters
 * must be called before it, and closeSession shuts the command stream down and closes the socket.
 */
package dorvonex.Library;

import java.net.Socket;

public class CFtpSession {
    private String host=null;
    private String fileName=null;
    private int port=0;
    private Socket sockCommand=null;
    private CommandStreams streamCommand=null;
    private CMailBox mailBoxParent=null;
    private int nParent=0;
    /**
     * Passed on as the success answer; -1 until setSuccessAnswer is called.
     */
    private int nAnswer=-1;
    private int transfCnt=0;
    private long startTime=0;

    public  int  getTransfCnt() {
        return transfCnt;
    }

    public  void setTransfCnt(int transfCnt) {
        this.transfCnt=transfCnt;
    }

    public void fatalAbort() {
        // Needs a begun session, as the stream is null before beginSession.
        streamCommand.fatalAbortCS();
    }

    public int getDuration() {
        // A negative transfer count reports the largest int; otherwise whole seconds since
        // beginSession, e.g. 2500 ms gives 2.
        if (transfCnt<0) return Integer.MAX_VALUE;
        return (int)((System.currentTimeMillis()-startTime)/1000);
    }

    public CFtpSession(String host,CMailBox mailBoxParent, int nParent) {
        this.host=host;
        this.mailBoxParent=mailBoxParent;
        this.nParent=nParent;
    }

    public void setParent(int nParent) {
        this.nParent=nParent;
    }

    public void setSuccessAnswer(int nAnswer) {
        this.nAnswer=nAnswer;
    }

    public void setFileName(String fileName) {
        this.fileName=fileName;
    }

    public boolean beginSession(String user,String password,boolean bIsBass2) {
        startTime=System.currentTimeMillis();
        try {
            sockCommand=new Socket(host,21);
            streamCommand=new CommandStreams(sockCommand.getInputStream(),sockCommand.getOutputStream(),user,password,host,
                    sockCommand.getLocalAddress().getHostAddress(),this
            );
            // The session's hash code goes along as its id, the same tag used in the failure
            // message.
            streamCommand.setParent(nParent,this.hashCode(),mailBoxParent);
            streamCommand.setSuccessAnswer(nAnswer);
            streamCommand.setFileName(fileName);
            streamCommand.m_bIsBass2 = bIsBass2;
            // All settings are applied before start() so the started command stream sees them.
            streamCommand.start();
        }
        catch (Exception e) {
            System.out.println("beginSession an error occured #1: "+e.getMessage());
            try {
                // On failure, waits in 250 ms steps until the parent mailbox can take a message,
                // then posts INIT plus FAILED to flag the error, tagged with this session's
                // hash code.
                synchronized (mailBoxParent) {
                    while (!mailBoxParent.canSend(nParent)) {
                        mailBoxParent.wait(250);
                    }
                    mailBoxParent.sendMessage(
                            nParent,
                            "",
                            CMailBox.FAILED+CMailBox.INIT,
                            this.hashCode()
                    );
                    mailBoxParent.notify();
                }
            }
            catch (InterruptedException e1) {
                System.out.println("Interruption error occured #2:");
            }
            return false;
        }
        return true;
    }

    public void closeSession() {
        System.out.println("FTP command: closeSession()");
        try {
            // Any exception, including one from calling this before a session was begun, is caught
            // and printed.
            if (streamCommand.isAlive()) streamCommand.shudownThread();
            sockCommand.close();
        }
        catch (Exception e) {
            System.out.println("Error occured #3: "+e.getMessage());
        }
    }
}
