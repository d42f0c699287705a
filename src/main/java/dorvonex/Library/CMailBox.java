/*
 * Keeps a doubly linked list of clients, each identified by an int key (the object's hashCode in
 * the Object overloads) and owning a single message slot. A sender fills a client's slot with
 * sendMessage, which refuses while the slot is full, and the client empties it with getMessage, so
 * canSend and canGet show the two sides of this one-message handoff. Every lookup scans from the
 * head through find, so each call is linear in the number of clients.
 */
package dorvonex.Library;

public class CMailBox {

	/**
	 * One client's entry: its key in nThis and, while bFull is set, one pending message with
	 * sender, response and type; nType -1 means no type.
	 */
	private class CNode {
		CNode	pNext = null;
		CNode	pPrev = null;
		boolean	bFull = false; /* is data valid */
		int		nThis = -1;
		int		nResponse = 0;
		int		nFrom = -1;
		int		nType = -1;
		String	strMsg = null;
	}

	private CNode	m_pNodeHead = null;
	private CNode	m_pNodeTail = null;
	private int		m_nCount = 0;
	private int		m_nClient = -1;

	public CMailBox() {
	}

	/**
	 * Appends at the tail and returns the key; adding an object with a key that is already present
	 * adds another node, but find stops at the earlier one.
	 */
	public int addClient(Object pObject)
	{
		CNode pNew = newNode(m_pNodeTail, null);
		m_nCount++;
		pNew.nThis = pObject.hashCode();
		if (m_pNodeTail == null)
		{
			m_pNodeHead = pNew;
		} else
		{
			m_pNodeTail.pNext = pNew;
		}
		m_pNodeTail = pNew;
		return pNew.nThis;
	}

	public boolean removeClient(Object pObject)
	{
		/* object hashcode is used to uniquely identify a class.*/
		int nThis= pObject.hashCode();
		
		return removeClient(nThis);
	}

	public boolean removeClient(int pObject)
	{
		boolean bFound = false;
		int nThis= pObject;
		CNode pNode = null;
		
		pNode = find(nThis);
		if (pNode != null)
		{
			/* remove node from list */
			if (pNode != m_pNodeHead)
			{
				// Any node other than the head has a predecessor, so pPrev is not null here.
				pNode.pPrev.pNext = pNode.pNext;
			} else
			{
				m_pNodeHead = pNode.pNext;
			}
			if (pNode != m_pNodeTail)
			{
				// Likewise, any node other than the tail has a successor.
				pNode.pNext.pPrev = pNode.pPrev;
			} else
			{
				m_pNodeTail = pNode.pPrev;
			}
			m_nCount--;
			bFound = true;
		}
		return bFound;
	}
	
	private CNode newNode(CNode pPrev, CNode pNext)
	{
		CNode pNode = new CNode();
		pNode.pPrev = pPrev;
		pNode.pNext = pNext;
		return pNode;
	}

	private void freeNode(CNode pNode)
	{
		if (pNode.pNext == null)
		{
			m_pNodeTail = pNode.pPrev;
		} else
		{
			pNode.pNext.pPrev = pNode.pPrev;
		}
		if (pNode.pPrev == null)
		{
			m_pNodeHead = pNode.pNext;
		} else
		{
			pNode.pPrev.pNext = pNode.pNext;
		}
		pNode = null;
	}

	private void removeAll()
	{
		// Each freeNode on the head moves the head to the next node, so the loop ends once the
		// list is empty.
		while (m_pNodeHead != null)
		{
			freeNode(m_pNodeHead);
		}
		m_nCount = 0;
	}

	public String[] getMessage( Object pObject)
	{
		int nThis = pObject.hashCode();
		return getMessage(nThis);
	}

	public String[] getMessage( int pObject)
	{
		int nThis = pObject;
		String strOutput[] = null;
		CNode pNode = null;
		
		pNode = find(nThis);
		if (pNode != null)
		{
			// Reading clears the slot, so a repeat call returns null until another message is
			// sent.
			if (pNode.bFull)
			{
				pNode.bFull = false;
				if (pNode.nType != -1){
					// Example: sendMessage(id, "hi", 0, 2, 5) yields {"5", "hi", "0", "2"}; the
					// typeless overload yields only the first three fields.
					strOutput = new String[] {	String.valueOf(pNode.nFrom),
							 					pNode.strMsg,
												String.valueOf(pNode.nResponse),
												String.valueOf(pNode.nType)};
				} else{
					strOutput = new String[] {	String.valueOf(pNode.nFrom),
							 					pNode.strMsg,
												String.valueOf(pNode.nResponse)};
				}
			}
		}
		return strOutput;
	}

	public boolean canSend(int pObject)
	{
		boolean bOutput = false;
		CNode pNode = find(pObject);
		if (pNode != null)
		{
			// True only for a registered client with an empty slot; an unknown key gives false.
			bOutput = !pNode.bFull;
		}
		return bOutput;
	}

	public boolean canGet(Object pObject)
	{
		int nObject = pObject.hashCode();
		return canGet(nObject);
	}

	public boolean canGet(int pObject)
	{
		boolean bOutput = false;
		CNode pNode = find(pObject);
		if (pNode != null)
		{
			bOutput = pNode.bFull;
		}
		return bOutput;
	}

	public boolean sendMessage(	Object	pObject, 
							String  strMsg, 
							int 	nResponse, 
							int		nType,
							int		nFrom)
	{
		int nObject = pObject.hashCode();
		return sendMessage( nObject, strMsg, nResponse, nType, nFrom);
	}

	public boolean sendMessage(	int		pObject, 
							String  strMsg, 
							int 	nResponse, 
							int		nType,
							int		nFrom)
	{
		boolean bOutput = false;
		CNode pNode = find(pObject);
		if (pNode != null)
		{
			// A message to a full slot is dropped without overwriting, and the result is false; a
			// stored message gives true.
			if (!pNode.bFull)
			{
				pNode.bFull = true;
				pNode.strMsg = strMsg;
				pNode.nResponse = nResponse;
				pNode.nFrom = nFrom;
				pNode.nType = nType;
				bOutput = true;
			}
		}
		return bOutput;
	}

	public boolean sendMessage(	Object	pObject, 
							String  strMsg, 
							int 	nResponse, 
							int		nFrom)
	{
		int nObject = pObject.hashCode();
		return sendMessage( nObject, strMsg, nResponse, nFrom);
	}

	public boolean sendMessage(	int		pObject, 
							String  strMsg,
							int 	nResponse, 
							int		nFrom)
	{
		boolean bOutput = false;
		CNode pNode = find(pObject);
		if (pNode != null)
		{
			// This overload sends no type, so getMessage reports none for this message.
			if (!pNode.bFull)
			{
				pNode.bFull = true;
				pNode.strMsg = strMsg;
				pNode.nResponse = nResponse;
				pNode.nFrom = nFrom;
				pNode.nType = -1;
				bOutput = true;
			}
		}
		return bOutput;
	}

	/**
	 * Every value from LOGIN to FAILED is a distinct power of two, so values can be combined with
	 * | and tested with &, e.g. LOGIN | ADSL is 3; EXIT sets no bit and UNKNOWN is bit 30.
	 */
	public static int EXIT = 0;
	public static int LOGIN = 1;
	public static int ADSL = 2;
	public static int FIREWALL = 4;
	public static int CMD = 8;
	public static int INIT = 16;
	public static int SUCCESS = 32;
	public static int SAVE = 64;
	public static int MENU = 128;
	public static int STATUS = 256;
	public static int SETUSER = 512;
	public static int SETPASSWORD = 1024;
	public static int FTPFLASH = 2048;
	public static int RESET = 4096;
	public static int RESTORE = 8192;
	public static int CLEANUP = 16384;
	public static int MSG = 32768;
	public static final int FAILED = 65536;
	public static final int UNKNOWN = (0x40000000);


	public int getCount()
	{
		return m_nCount;
	}

	/**
	 * Runs only if the garbage collector finalizes this box; it unlinks every node and zeroes the
	 * count.
	 */
	protected void finalize()
	{
		removeAll();
	}

	private CNode find(int nThis)
	{
		CNode pNode = m_pNodeHead;
		CNode pOutput = null; // null serves as a default
		if (pNode != null)
		{
			// Returns the first node whose key matches, or null for an empty list or an unknown
			// key.
			while ((pNode!=null) && (pNode.nThis!=nThis))
			{
				pNode = pNode.pNext;
			}
			pOutput = pNode;
		}
		return pOutput;
	}

}
