package dorvonex.Library;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Runs one telnet command script: answers the login prompts, waits for the prompt
 * "[login @ home]$", then sends each command and waits for its expected reply. It posts one
 * message to its parent: the output of the last command with nAnswer+SUCCESS, or "" with
 * nAnswer+FAILED, and closes the streams.
 */
class ReadStreams extends Thread
{
	private static final int IAC = 255;

	private InputStream in;
	private OutputStream out;
	private String m_szLogin;
	private String m_szPwd;
	private int m_nTimeout;
	private String m_szUserName;
	private CStringList m_strlistCmd = new CStringList();
	private CStringList m_strlistResp = new CStringList();
	private CStringList m_strlistFirstT = new CStringList();
	private CStringList m_strlistFullT = new CStringList();
	private CStringList m_strlistRetry = new CStringList();
	private int m_nEvt = -1;
	private CMailBox mailBoxParent = null;
	private int nParent = 0,nBehalf = 0,nAnswer = -1;
	private StringBuffer m_Buffer = new StringBuffer();
	private long m_lSessionEnd;

	/**
	 * nTimeout is the time, in seconds, that the whole session may take.
	 */
	public ReadStreams(InputStream in,OutputStream out,String szLogin,String szPwd,int nTimeout)
	{
		this.in = in;
		this.out = out;
		m_szLogin = szLogin;
		m_szPwd = szPwd;
		m_nTimeout = nTimeout;
		m_szUserName = szLogin;
	}

	public boolean updateScript(CStringList strlistCmd,CStringList strlistResp,CStringList strlistFirstT,
			CStringList strlistFullT,CStringList strlistRetry,CStringList strlistOpt,boolean bEcho,int nEvt)
	{
		m_strlistCmd = strlistCmd;
		m_strlistResp = strlistResp;
		m_strlistFirstT = strlistFirstT;
		m_strlistFullT = strlistFullT;
		m_strlistRetry = strlistRetry;
		m_nEvt = nEvt;
		return true;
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

	public void setUserName(String szUserName)
	{
		m_szUserName = szUserName;
	}

	// what is left of the previous reply is dropped, so the buffer holds this command's output
	private void send(String szLine) throws IOException
	{
		while (in.available() > 0) in.read();
		m_Buffer.setLength(0);
		out.write((szLine + "\r\n").getBytes("ISO-8859-1"));
		out.flush();
	}

	/**
	 * Reads until one of the texts appears in the buffer, and answers its index, or -1 when the
	 * time runs out or the connection ends. Telnet options are refused.
	 */
	private int waitFor(String[] aszText,long lTimeout) throws IOException
	{
		// Each wait is also capped by the session deadline that run sets.
		long lEnd = Math.min(System.currentTimeMillis() + lTimeout,m_lSessionEnd);
		for (;;)
		{
			for (int i = 0; i < aszText.length; i++)
			{
				if (m_Buffer.indexOf(aszText[i]) != -1) return i;
			}
			// The buffer is checked before the clock, so text that has already arrived still
			// matches after the deadline.
			if (System.currentTimeMillis() > lEnd) return -1;
			if (in.available() == 0)
			{
				try { Thread.sleep(10); } catch (InterruptedException e) { return -1; }
				continue;
			}
			int c = in.read();
			if (c < 0) return -1;
			if (c == IAC)
			{
				int nVerb = in.read();
				int nOption = in.read();
				if (nVerb == 251 || nVerb == 253)
				{
					// Every option is refused: WILL (251) gets DONT (254), and DO (253) gets WONT
					// (252). Other verbs and their option byte are dropped.
					out.write(new byte[] {(byte)IAC,(byte)(nVerb == 251 ? 254 : 252),(byte)nOption});
					out.flush();
				}
				continue;
			}
			// NUL bytes are dropped. Each byte becomes one char, matching the ISO-8859-1 used when
			// sending.
			if (c != 0) m_Buffer.append((char)c);
		}
	}

	private String runScript() throws IOException
	{
		String szPrompt = "[" + m_szUserName + " @ home]$";
		// The first letter is left out of the prompts, so both cases of L and P match.
		if (waitFor(new String[] {"ogin:"},15000) != 0) return "";
		send(m_szLogin);
		if (waitFor(new String[] {"assword:"},15000) != 0) return "";
		send(m_szPwd);
		// A reply containing "incorrect" (index 1) fails the script just like a timeout does.
		if (waitFor(new String[] {szPrompt,"incorrect"},15000) != 0) return "";

		// Runs as many steps as the longer list. A missing command only waits, and a missing reply
		// only sends.
		int nSteps = Math.max(m_strlistCmd.GetCount(),m_strlistResp.GetCount());
		for (int i = 0; i < nSteps; i++)
		{
			long lFirst = 15000;
			try
			{
				// The default is 15 s, and a positive full time replaces the first time. On a
				// parse failure, whatever was already set is kept.
				lFirst = Long.parseLong(m_strlistFirstT.Get(i));
				if (Long.parseLong(m_strlistFullT.Get(i)) > 0) lFirst = Long.parseLong(m_strlistFullT.Get(i));
			}catch (NumberFormatException e) {}
			int nRetry = 0;
			try { nRetry = Integer.parseInt(m_strlistRetry.Get(i)); }catch (NumberFormatException e) {}

			boolean bFound = false;
			// nRetry counts extra attempts, each resending the command: nRetry 2 allows up to
			// three sends.
			for (int t = 0; t <= nRetry && !bFound; t++)
			{
				if (i < m_strlistCmd.GetCount()) send(m_strlistCmd.Get(i));
				bFound = (m_strlistResp.Get(i).length() == 0)
						|| (waitFor(new String[] {m_strlistResp.Get(i)},lFirst) == 0);
			}
			if (!bFound)
			{
				System.out.println("ReadStreams: no [" + m_strlistResp.Get(i) + "] after [" + m_strlistCmd.Get(i) + "]");
				return "";
			}
		}
		// send clears the buffer, so this is only the last step's output, or the login output when
		// there are no steps.
		return m_Buffer.toString();
	}

	public void run()
	{
		String szResult = "";
		// The deadline starts when the thread runs, not when it is constructed.
		m_lSessionEnd = System.currentTimeMillis() + m_nTimeout * 1000L;
		try
		{
			szResult = runScript();
		}catch (IOException e)
		{
			System.out.println("ReadStreams error: " + e.getMessage());
		}
		try { in.close(); out.close(); }catch (IOException e) {}

		if (this.mailBoxParent != null)
		{
			try
			{
				synchronized (this.mailBoxParent)
				{
					while (!this.mailBoxParent.canSend(this.nParent)) mailBoxParent.wait(250);
					// An empty result counts as failure, even when the steps matched but produced
					// no output.
					if (szResult.length() > 0)
						mailBoxParent.sendMessage(this.nParent,szResult,nAnswer + CMailBox.SUCCESS,m_nEvt,this.nBehalf);
					else
						mailBoxParent.sendMessage(this.nParent,"",nAnswer + CMailBox.FAILED,m_nEvt,this.nBehalf);
					this.mailBoxParent.notify();
				}
			}catch (InterruptedException e) {System.out.println("ReadStreams: interrupted");}
		}
	}
}
