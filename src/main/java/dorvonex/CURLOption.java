/*
 * Carries the URL-filter flag and an array of new CURLFields built from each non-null input entry.
 */
package dorvonex;

import dorvonex.Library.CURLFields;

class CURLOption
{
	public boolean m_bEnableURLFilter;
	public CURLFields[] m_URLFields;
	CURLOption(boolean bEnabled, CURLFields[] s)
	{
		m_bEnableURLFilter = false;
		m_URLFields = null;
		m_bEnableURLFilter = bEnabled;
		int i, ic = 0;
		if (s != null && s.length > 0)
		{
			m_URLFields = new CURLFields[s.length];
			for (i = 0; i < s.length; i++)
			{
				if (s[i] != null)
				{
					// Filling by ic packs entries past nulls, so input {a, null, b} gives {a', b',
					// null}; null or empty input leaves m_URLFields null.
					m_URLFields[ic++] = new CURLFields(s[i]);
				}
			} //loop
		} //if
	} //constructor
} //class
