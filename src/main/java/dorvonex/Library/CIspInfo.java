/*
 * Reads ISP connection settings from country.ini through CFileIni, mapping a country to a section
 * of ISPs and each ISP entry to a section of parameters. The constructor loads the CUSTOM switches
 * first, then the country list and an optional ISP filter that getIspList applies. Every parameter
 * getter walks the same chain: the COUNTRY section keyed by country gives a section name, that
 * section keyed by the ISP gives a comma-separated entry whose first field names the ISP's own
 * section, and the wanted key is read there. Read errors are printed rather than thrown.
 */
package dorvonex.Library;

import java.io.FileNotFoundException;
import java.io.IOException;

public class CIspInfo {
	/**
	 * Stays null when opening fails; each lookup that reads the file checks this before touching
	 * it.
	 */
	private CFileIni file = null;
	private CStringList listCountry = new CStringList();
	/**
	 * Filled only from the CUSTOM ISP key; while it stays empty, getIspList does no filtering.
	 */
	private CStringList listIspFilter = new CStringList();
	/**
	 * Flags set by updateCustom; the two custom flags pick where updateCountryList and
	 * updateIspList read from.
	 */
	private boolean bNotListed = false;
	private boolean bCustomCountry = false;
	private boolean bCustomISP = false;


	/**
	 * If country.ini cannot be opened, file stays null and every lookup answers an empty result.
	 */
	public CIspInfo() {
		try {
			file = new CFileIni("country.ini");

			// updateCustom must run first, because the two list loaders choose their source from
			// the flags it sets.
			updateCustom();
			updateCountryList();
			updateIspList();
		} catch (FileNotFoundException e){
			System.out.println("IspInfo an Fileerror occured: "+e.getMessage());
		}
	}

	private void updateCustom(){
		try{
		// A non-empty CUSTOM Country or ISP value replaces the default source of that list.
		if (file.readString("CUSTOM", "Country").length() > 0)
		{
			bCustomCountry = true;
		}
		if (file.readString("CUSTOM", "ISP").length() > 0)
		{
			bCustomISP = true;
		}
		String strTemp = file.readString("CUSTOM", "NotListed");
		// Only the exact value "1" turns the not-listed option on; values such as "2" or "true"
		// leave it off.
		if ((strTemp.length() > 0) && 
			(strTemp.equals("1")))
		{
			bNotListed = true;
		}
		} catch (IOException e){
			System.out.println("IspInfo an Fileerror occured: "+e.getMessage());
		}
	}

	private void updateCountryList()
	{
		try {
			if (bCustomCountry)
			{
				String strList = file.readString("CUSTOM", "Country");
				// A custom value such as "A,B" becomes the two-entry list {A, B} and is used
				// instead of the COUNTRY section.
				listCountry = new CStringList(strList, ",");
			} else
			{
				listCountry = file.readSection("COUNTRY");
			}
		} catch (IOException e){
			System.out.println("IspInfo an Fileerror occured: "+e.getMessage());
		}
	}

	public CStringList getCountryList()
	{
		// Returns the held list itself, not a copy, so a caller's changes show in later calls.
		return listCountry;
	}

	private void updateIspList()
	{
		try {
			if (bCustomISP)
			{
				String strList = file.readString("CUSTOM", "ISP");
				listIspFilter = new CStringList(strList, ",");
			}
		} catch (IOException e){
			System.out.println("IspInfo an Fileerror occured: "+e.getMessage());
		}

	}

	/**
	 * With a filter, the result keeps the filter's order and only the names the country also
	 * lists: country {A, B, C} and filter {C, A, D} give {C, A}.
	 */
	public CStringList getIspList(String country)
	{
		CStringList listOutput = new CStringList();

		CStringList listIspCountry = new CStringList();
		try {
			String strSection;
			// A null country throws NullPointerException here; an empty one returns an empty list.
			if (file != null && country.length() > 0)
			{
				strSection = file.readString("COUNTRY", country);
				
				if (strSection.length() > 0)
				{
					listIspCountry = file.readSection(strSection);
					if ((listIspCountry.GetCount() > 0) && (listIspFilter.GetCount() > 0))
					{
						// Must make match of these lists
						for (int i = 0; i < listIspFilter.GetCount(); i++)
						{
							if (listIspCountry.Find(listIspFilter.Get(i)))
							{ // found and filter is enabled
								listOutput.AddTail(listIspFilter.Get(i));
							}
						}
					} else{
						// With no filter, or a country section that lists nothing, the section
						// list is returned as read.
						listOutput = listIspCountry;
					}
				}
			}
		} catch (IOException e){
			System.out.println("IspInfo an Fileerror occured: "+e.getMessage());
		}
		return listOutput;
	}


	/**
	 * Follows the same chain as getIspParameter, but returns every value of the ISP's section
	 * instead of a single one.
	 */
	public CStringList getAllIspParameter(String country, String isp)
	{
		CStringList listOutput = new CStringList();
		if (file != null && (country.length() > 0) && (isp.length() > 0))
			{
			try {
				String strCountrySection = file.readString("COUNTRY", country);
				if (strCountrySection.length() > 0)
				{
					String strIspSection = file.readString(strCountrySection, isp);
					if (strIspSection.length() > 0){
						// the first comma-separated field of the ISP entry names its section
						strIspSection = new CStringList(strIspSection, ",").Get(0);
						CStringList listTemp = file.readSection(strIspSection);
						if (listTemp != null)
						{
							
							// Each item of the section list is used as a key, and only its value
							// is kept, in section order, so callers get no key names.
							for (int i = 0; i < listTemp.GetCount(); i++){
								String strTemp = listTemp.Get(i);
								strTemp = file.readString(strIspSection, strTemp);
								listOutput.AddTail(strTemp);
							}
						}
					}
				}
			} catch (IOException e){
				System.out.println("IspInfo an Fileerror occured: "+e.getMessage());
			}
		}
		return listOutput;
	}

	/**
	 * Example: country X maps to section S, S maps the ISP to "P,pic", so the key required is read
	 * from section P. Country and isp must not be null.
	 */
	private String getIspParameter(String country, String isp, String required)
	{
		String strOutput = new String();
		if (file != null && (country.length() > 0) && (isp.length() > 0))
		{
		try {
			strOutput = file.readString("COUNTRY", country);
			if (strOutput.length() > 0){
				strOutput = file.readString(strOutput, isp);
				if (strOutput.length() > 0)
				{
					CStringList listTemp = new CStringList(strOutput, ",");
					// Field 0 of the ISP entry is the section that holds the ISP's parameters.
					strOutput = file.readString(listTemp.Get(0), required);
				}
			}
		} catch (IOException e){
			System.out.println("IspInfo an Fileerror occured: "+e.getMessage());
		}
		}
		return strOutput;
	}

	public String getIspVCI(String country, String isp)
	{
		String strOutput = new String();
		if ((country.length() > 0) && (isp.length() > 0))
		{
			strOutput = getIspParameter(country, isp, "VCI");
		}
		return strOutput;
	}

	public String getIspVPI(String country, String isp)
	{
		String strOutput = new String();
		if ((country.length() > 0) && (isp.length() > 0))
		{
			strOutput = getIspParameter(country, isp, "VPI");
		}
		return strOutput;
	}

	public String getIspLayer3Protocol(String country, String isp)
	{
		String strOutput = new String();
		if ((country.length() > 0) && (isp.length() > 0))
		{
			strOutput = getIspParameter(country, isp, "Layer3Protocol");
			// A missing protocol reads as "0", but only when both names are non-empty; otherwise
			// the empty string is returned.
			if ((strOutput == null) || (strOutput.length() == 0))
			{
				strOutput = "0";
			}
		}
		return strOutput;
	}

	/**
	 * Null or empty text counts as 0, so a missing parameter becomes 0 in the Int getters.
	 */
	private int stringToInt(String strOutput)
	{
		if ((strOutput == null) || (strOutput.length() == 0))
		{
			strOutput = "0";
		}
		// Non-numeric text such as "abc" throws NumberFormatException, which is not caught here.
		return (new Integer(strOutput)).intValue();
	}

	public int getIspLayer3ProtocolInt(String country, String isp)
	{
		return stringToInt(getIspLayer3Protocol(country, isp));
	}

	public String getIspModulation(String country, String isp)
	{
		String strOutput = new String();
		if ((country.length() > 0) && (isp.length() > 0))
		{
			strOutput = getIspParameter(country, isp, "Modulation");
		}
		return strOutput;
	}

	public int getIspModulationInt(String country, String isp)
	{
		return stringToInt(getIspModulation(country, isp));
	}

	public String getIspAuthentication(String country, String isp)
	{
		String strOutput = new String();
		if ((country.length() > 0) && (isp.length() > 0))
		{
			strOutput = getIspParameter(country, isp, "Authentication");
		}
		return strOutput;
	}

	public int getIspAuthenticationInt(String country, String isp)
	{
		return stringToInt(getIspAuthentication(country, isp));
	}



	public String getIspCmvOverride(String country, String isp, int cmvcount)
	{
		String strOutput = new String();
		// The key is one-based: cmvcount 0 reads "CmvOverride1", cmvcount 2 reads "CmvOverride3".
		String cmvName = new String("CmvOverride"+String.valueOf(cmvcount+1));
		if ((country.length() > 0) && (isp.length() > 0))
		{
			strOutput = getIspParameter(country, isp, cmvName);
		}
		return strOutput;
	}



	public boolean isNotListedSupported()
	{
		return bNotListed;
	}

	public boolean isRateMaxvisible(String country, String isp)
	{
		String strRateMaxvisible = new String();
		boolean bRateMaxvisible = false;
		if ((country.length() > 0) && (isp.length() > 0))
		{
			strRateMaxvisible = getIspParameter(country, isp, "RateMaxvisible");
		}
		// Empty names or a missing key give false; "1" gives true and "0" gives false.
		if (strRateMaxvisible.length() > 0)
		{
			int nVisible = stringToInt(strRateMaxvisible);
			if (nVisible > 0)
			{
				bRateMaxvisible = true;
			}
		}
		return bRateMaxvisible;
	}


	public String getISPPictureFileName(String country, String isp)
	{
		String strOutput = new String();
		try {
			if (file != null && (country.length() > 0) && (isp.length() > 0))
			{
				strOutput = file.readString("COUNTRY", country);
				if (strOutput.length() > 0){
					strOutput = file.readString(strOutput, isp);
					if (strOutput.length() > 0)
					{
						// The field after the section name holds the picture file name.
						CStringList listTemp = new CStringList(strOutput, ",");
						if (listTemp.GetCount() >= 1){
							strOutput = listTemp.Get(1);
						}
					}
				}
			}
		} catch (IOException e){
			System.out.println("IspInfo an Fileerror occured: "+e.getMessage());
		}

		return strOutput;
	}


}
