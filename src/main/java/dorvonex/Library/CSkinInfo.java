/*
 * Loads the GUI's look, branding and feature switches from an INI file named sureconnect.ini and
 * hands them out through getters. Each constructor opens the file through CFileIni and at once
 * calls updateApplicationData, which copies every non-empty entry over a field default; a field
 * with no entry keeps its initial value. The language is resolved lazily: the first getLanguage
 * call runs updateLanguage, turns its language_country string into a Locale, checks that a message
 * bundle exists for it and caches the result. So getApplicationLanguage and GetCountryImageName
 * only show resolved values after getLanguage has run. Both update methods share the open CFileIni
 * held in the file field.
 */
package dorvonex.Library;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Every field is per instance and nothing is static, so each new instance opens and reads the INI
 * file again.
 */
public class CSkinInfo {
	
	/**
	 * Stays null when the constructor's FileNotFoundException is caught. Both update methods then
	 * skip all reads, so every field keeps the default written below.
	 */
	private CFileIni file = null;
	/**
	 * Replaced by the STRING name entry, or by the customer-specific name entry when the customer
	 * name matches the value tested in updateApplicationData.
	 */
	private String applicationName    = new String("Sureconnect GUI");
	private String applicationNameInstall    = new String("Sureconnect GUI");
	/**
	 * Only the first URL has a non-empty default. url2 to url6 stay empty strings unless the
	 * STRING section gives a non-empty value for the matching key.
	 */
	private String applicationURL1    = new String("www.vendor.example");
	private String applicationURL2    = new String();
	private String applicationURL3    = new String();
	private String applicationURL4    = new String();
	private String applicationURL5    = new String();
	private String applicationURL6    = new String();
	/**
	 * Relative folder used by updateLanguage to build the country flag image path. An empty INI
	 * entry is ignored, so this can only be replaced by a non-empty folder name.
	 */
	private String imagesFolder       = new String("images");
	private CStringList  listLanguage = null;
	/**
	 * Fallback language code used when no better match is found. updateLanguage may replace it
	 * with the default entry of the section named by LANGUAGE/default, and that second lookup can
	 * return an empty string.
	 */
	private String defaultLanguage    = new String("en_US");
	/**
	 * Holds "US" until the locale branch of updateLanguage runs. That branch sets it to the
	 * default locale's lower-case country code, or to notlisted when no matching flag image
	 * exists. It stays "US" when INSTALLCOUNTRY/default is set.
	 */
	private String defaultCountry     = new String("US");
	/**
	 * Expected to be in language_country form, such as de_DE, because getLanguage splits it on the
	 * underscore. It stays an empty string until getLanguage has called updateLanguage.
	 */
	private String applicationLanguage = new String();
	private String bannerBitmap    = new String();
	private String IconBitmap      = new String();
	private String SupportLogoFile = new String();
	private String StatusProductPicture = new String();
	private String ProductName    = new String();
	private String CustomerName   = new String();
	/**
	 * Cache for getLanguage. Null means the language has not been resolved yet; once it is set,
	 * the INI file is never consulted for language again.
	 */
	private Locale localLanguage = null;

	/**
	 * Both firewall values stay 0 whenever the constructor's firewallOption is false, whatever the
	 * INI file says.
	 */
	private int    FirewallMenuOption = 0;
	private int    UseFirewallCmd = 0;
	private int    SupportMenuOption = 0;
	/**
	 * Replaced by the STATUS_MENU version entry for Annex A or Annex B, chosen by the flag passed
	 * to the constructor.
	 */
	private String FirmwareUpdateVersion = new String("00000000");
	private String FirmwareUpdateFile = new String("");
	
	/**
	 * Both values are parsed as integers from the HIDE_ISP_SELECTION section. A non-numeric entry
	 * throws NumberFormatException instead of leaving the default.
	 */
	private int    ISPandFlagListOption = 0;
	private int    FlagListOption = 0;
	
	/**
	 * Help link text read from HELP_OPTION_LINK. It stays empty when that key is missing or blank.
	 */
	private String sHelpOptionLink = new String();
	
	/**
	 * Every Color field from here down starts with the shown default and is replaced only by a
	 * MAIN section entry written as three comma-separated integers, red, green and blue.
	 */
	private Color  backgroundColor    = new Color(204, 204, 153); // light yellow
	private Color  MainPanelBackgroundColor = Color.white; // white
	private Color  MainPanelForegroundColor = Color.black; // black
	private Color  ButtonBackgroundColorWhenEnabled = new Color(212, 208, 200); // gray
	private Color  ButtonBackgroundColorWhenDisabled = new Color(212, 208, 200); // gray
	private Color  ButtonForegroundColor = Color.black; // black
	private Color	InstructionPanelBackground = Color.white; // white
	private Color	InstructionPanelForeground = Color.black; // black
	private Color	InstructionPanelForegroundERROR = Color.red; // red
	private Color	ChildPanelBackground = new Color(204, 204, 153); // light yellow
	private Color	ChildPanelForeground = Color.black; // black
	private Color	ChildPanelADSLConfigbackground = Color.white; // white
	private Color	ChildPanelADSLConfigforeground = Color.black; // black
	private Color	TextFieldBackground = Color.white; // white
	private Color	TextFieldForeground = Color.black; // black
	private Color	reflashPanelBackground = new Color(204, 204, 153); // light yellow
	private Color	reflashPanelForeground = Color.black; // black
	private Color	reflashProgressBarBackground = Color.white; // white
	private Color	reflashProgressBarTextForeBackground = new Color(0, 0, 255); // blue
	private Color	reflashProgressBarProgressForeBackground = new Color(0, 0, 128); // dark blue
	private Color	WebLinkForeground = Color.red; // red
	
	private Color	MainTitleFrame = Color.red; // red
	private Color	CopyrightForeGround = Color.black; // black
	private Color	PopupBoxBackground = Color.white; // white
	private Color	PopupBoxForeground = Color.black; // black
	private Color	PopupInstructionPanelBackground = Color.white; // white
	private Color	PopupInstructionPanelForeground = Color.black; // black
	private Color	PopupInstructionPanelForegroundERROR = Color.red; // red
	private Color	PopupTextFieldBackground = Color.white; // white
	private Color	PopupTextFieldForeground = Color.black; // black
	
	private Color	ComboBoxBackGround = Color.white; // white
	private Color	ComboBoxForeGround = Color.black; // black
	private Color	ComboBoxSelectionBackGround = new Color(192, 192, 192); // gray
	private Color	ComboBoxSelectionForeGround = Color.black; // black
	
	private Color	MenuButtonBorderBackground = Color.white; // white
	private Color	MenuButtonBackground = Color.white; // white
	private Color	MenuButtonForeground = Color.black; // black
	private Color	MenuButtonSelectionBackground = new Color(204, 204, 153); // light yellow
	private Color	MenuButtonSelectionForeground = Color.black; // black
	
	private Color	URLFilteringListBackground = Color.white; // white
	
	private Color	ScrollBarBackground = new Color(192, 192, 192); //gray
	private Color	ScrollBarCornerBackground = new Color(192, 192, 192); //gray
	private Color	ScrollBarTumb = new Color(192, 192, 192); //gray
	
	/**
	 * Annex A variant. It behaves like the two-argument constructor with bAnnexB false, except
	 * that it prints no annex line.
	 */
	public CSkinInfo(boolean firewallOption) {
		try {	
			// init application data
			file = new CFileIni("sureconnect.ini");
			// Runs only when the INI file opened. A FileNotFoundException skips it and leaves
			// every default in place. A malformed number, which throws NumberFormatException, or a
			// colour component outside 0 to 255, which makes Color throw IllegalArgumentException,
			// is not caught here and escapes the constructor.
			updateApplicationData(firewallOption, false);			
        } catch (FileNotFoundException e) {
          System.out.println("SkinInfo an Fileerror occured: "+e.getMessage());
        }
	}
	
	/**
	 * bAnnexB only decides which firmware update keys are read. For example, true selects
	 * Firmware_Update_AnnexB_Version and Firmware_Update_AnnexB_File.
	 */
	public CSkinInfo(boolean firewallOption, boolean bAnnexB) {
		System.out.println("CSkinInfo: Annex " + ((bAnnexB)?"B":"A"));
		try {	
			// init application data
			file = new CFileIni("sureconnect.ini");
			// Same reading as the other constructor. Only the annex-specific STATUS_MENU keys
			// differ.
			updateApplicationData(firewallOption, bAnnexB);			
        } catch (FileNotFoundException e) {
          System.out.println("SkinInfo an Fileerror occured: "+e.getMessage());
        }
	}
	
	/**
	 * Returns an empty string until getLanguage has run, because only updateLanguage fills this
	 * field. After a failed bundle probe in getLanguage it returns en_US.
	 */
	public String getApplicationLanguage() {
		return this.applicationLanguage;
	}
	
	/**
	 * @param bAnnexB true for Annex B, false for Annex A
	 */
	private void updateApplicationData(boolean firewallOption, boolean bAnnexB) {
		// Every lookup below follows one pattern: read a key, then replace the field only when the
		// returned string is non-empty, so an absent or blank entry keeps the default. The order
		// matters, because the branches that pick alternative keys test fields read earlier in
		// this method.
		String value = null;
		
		// A null file means the constructor could not open the INI file. Every field then keeps
		// its initial value.
		if (this.file != null) {
			try {		
				// read the name data
				value = this.file.readString("STRING", "imagefolder");
				// The length check is the only validation for plain strings. Any non-empty value,
				// even one that is only whitespace, replaces the folder name.
				if (value.length() > 0) {
					this.imagesFolder = value;
				}
				value = this.file.readString("STRING", "url1");
				if (value.length() > 0) {
					this.applicationURL1 = value;
				}
				value = this.file.readString("STRING", "url2");
				if (value.length() > 0) {
					this.applicationURL2 = value;
				}
				value = this.file.readString("STRING", "url3");
				if (value.length() > 0) {
					this.applicationURL3 = value;
				}
				value = this.file.readString("STRING", "url4");
				if (value.length() > 0) {
					this.applicationURL4 = value;
				}
				value = this.file.readString("STRING", "url5");
				if (value.length() > 0) {
					this.applicationURL5 = value;
				}
				value = this.file.readString("STRING", "url6");
				if (value.length() > 0) {
					this.applicationURL6 = value;
				}
				value = this.file.readString("BITMAP", "SupportLogo");
				if (value.length() > 0) {
					this.SupportLogoFile = value;
				}
				// Product and customer names must be read before the branches below, which compare
				// against them. Moving these reads later would make those branches compare against
				// the empty defaults and always take the generic keys.
				value = this.file.readString("CUSTOM", "Product");
				if (value.length() > 0) {
					this.ProductName = value;
				}
				value = this.file.readString("CUSTOM", "Customer");
				if (value.length() > 0) {
					this.CustomerName = value;
				}
				
				// A product name equal to the tested value switches to the product-specific status
				// picture key. Any other name, including empty, reads the generic
				// StatusProductPicture key.
				if (getProductName().compareTo("BASS")==0) {
					value = this.file.readString("BITMAP", "StatusProductPicture_BASS");
				} else {
					value = this.file.readString("BITMAP", "StatusProductPicture");
				}
				if (value.length() > 0 ) {
					this.StatusProductPicture = value;
				}
				
				// The same customer test is repeated for the name, banner and icon. A matching
				// customer reads keys with the customer suffix; any other customer reads the plain
				// keys.
				if (getCustomerName().compareTo("YACOM")==0) {
					value = this.file.readString("STRING", "name_YACOM");
				} else {
					value = this.file.readString("STRING", "name");
				}
				if (value.length() > 0) {
					this.applicationName = value;
				}
				if (getCustomerName().compareTo("YACOM")==0) {
					value = this.file.readString("BITMAP", "banner_YACOM");
				} else {
					value = this.file.readString("BITMAP", "banner");
				}
				// As with the other bitmap entries, a blank value keeps the empty default, so a
				// caller may receive an empty file name.
				if (value.length() > 0) {
					this.bannerBitmap = value;
				}
				if (getCustomerName().compareTo("YACOM")==0) {
					value = this.file.readString("BITMAP","Icon_YACOM");
				} else {
					value = this.file.readString("BITMAP","Icon");
				}
				if (value.length() > 0) {
					this.IconBitmap = value;
				}
				
				// color Main Panel background
				value = this.file.readString("MAIN", "backgroundcolor");
				if (value.length() > 0) {
					// The value is split on commas and used only when it yields exactly three
					// parts; two or four parts leave the default. For example, "204,204,153"
					// becomes Color(204, 204, 153). Each part goes through new Integer, so a part
					// it cannot parse throws NumberFormatException, which the IOException catch
					// below does not handle.
					CStringList stringList = new CStringList(value, ",");
					if (stringList.GetCount() == 3) {	
						this.backgroundColor = new Color(new Integer(stringList.Get(0)).intValue(),
											             new Integer(stringList.Get(1)).intValue(),
											             new Integer(stringList.Get(2)).intValue());
					}
				}				
				// The same read, split, count and parse steps repeat for every colour key that
				// follows. Only the key and the target field change, and the key spelling, such as
				// the lower-case color here, is not always the field name.
				value = this.file.readString("MAIN", "MainPanelBackgroundcolor");
				if (value.length() > 0) {
					CStringList stringList = new CStringList(value, ",");
					if (stringList.GetCount() == 3) {	
						this.MainPanelBackgroundColor = new Color(new Integer(stringList.Get(0)).intValue(),
											                      new Integer(stringList.Get(1)).intValue(),
											                      new Integer(stringList.Get(2)).intValue());
					}
				}		
				value = this.file.readString("MAIN", "MainPanelForegroundcolor");
				if (value.length() > 0) {
					CStringList stringList = new CStringList(value, ",");
					if (stringList.GetCount() == 3) {	
						this.MainPanelForegroundColor = new Color(new Integer(stringList.Get(0)).intValue(),
											                      new Integer(stringList.Get(1)).intValue(),
											                      new Integer(stringList.Get(2)).intValue());
					}
				}				
				value = this.file.readString("MAIN", "ButtonBackgroundcolorWhenEnabled");
				if (value.length() > 0) {
					CStringList stringList = new CStringList(value, ",");
					if (stringList.GetCount() == 3) {	
						this.ButtonBackgroundColorWhenEnabled = new Color(new Integer(stringList.Get(0)).intValue(),
											                      new Integer(stringList.Get(1)).intValue(),
											                      new Integer(stringList.Get(2)).intValue());
					}
				}				
				value = this.file.readString("MAIN", "ButtonBackgroundcolorWhenDisabled");
				if (value.length() > 0) {
					CStringList stringList = new CStringList(value, ",");
					if (stringList.GetCount() == 3) {	
						this.ButtonBackgroundColorWhenDisabled = new Color(new Integer(stringList.Get(0)).intValue(),
											                      new Integer(stringList.Get(1)).intValue(),
											                      new Integer(stringList.Get(2)).intValue());
					}
				}				
				value = this.file.readString("MAIN", "ButtonForegroundcolor");
				if (value.length() > 0) {
					CStringList stringList = new CStringList(value, ",");
					if (stringList.GetCount() == 3) {	
						this.ButtonForegroundColor = new Color(new Integer(stringList.Get(0)).intValue(),
											                      new Integer(stringList.Get(1)).intValue(),
											                      new Integer(stringList.Get(2)).intValue());
					}
				}				
				value = this.file.readString("MAIN", "InstructionPanelBackground");
				if (value.length() > 0) {
					CStringList stringList = new CStringList(value, ",");
					if (stringList.GetCount() == 3) {	
						this.InstructionPanelBackground = new Color(new Integer(stringList.Get(0)).intValue(),
											                      new Integer(stringList.Get(1)).intValue(),
											                      new Integer(stringList.Get(2)).intValue());
					}
				}
				value = this.file.readString("MAIN", "InstructionPanelForeground");
				if (value.length() > 0) {
					CStringList stringList = new CStringList(value, ",");
					if (stringList.GetCount() == 3) {	
						this.InstructionPanelForeground = new Color(new Integer(stringList.Get(0)).intValue(),
											                      new Integer(stringList.Get(1)).intValue(),
											                      new Integer(stringList.Get(2)).intValue());
					}
				}				
				value = this.file.readString("MAIN", "InstructionPanelForegroundERROR");
				if (value.length() > 0) {
					CStringList stringList = new CStringList(value, ",");
					if (stringList.GetCount() == 3) {	
						this.InstructionPanelForegroundERROR = new Color(new Integer(stringList.Get(0)).intValue(),
											                      new Integer(stringList.Get(1)).intValue(),
											                      new Integer(stringList.Get(2)).intValue());
					}
				}
				value = this.file.readString("MAIN", "ChildPanelBackground");
				if (value.length() > 0) {
					CStringList stringList = new CStringList(value, ",");
					if (stringList.GetCount() == 3) {	
						this.ChildPanelBackground = new Color(new Integer(stringList.Get(0)).intValue(),
											                      new Integer(stringList.Get(1)).intValue(),
											                      new Integer(stringList.Get(2)).intValue());
					}
				}				
				value = this.file.readString("MAIN", "ChildPanelForeground");
				if (value.length() > 0) {
					CStringList stringList = new CStringList(value, ",");
					if (stringList.GetCount() == 3) {	
						this.ChildPanelForeground = new Color(new Integer(stringList.Get(0)).intValue(),
											                      new Integer(stringList.Get(1)).intValue(),
											                      new Integer(stringList.Get(2)).intValue());
					}
				}		
				value = this.file.readString("MAIN", "ChildPanelADSLConfigbackground");
				if (value.length() > 0) {
					CStringList stringList = new CStringList(value, ",");
					if (stringList.GetCount() == 3) {	
						this.ChildPanelADSLConfigbackground = new Color(new Integer(stringList.Get(0)).intValue(),
											                      new Integer(stringList.Get(1)).intValue(),
											                      new Integer(stringList.Get(2)).intValue());
					}
				}		
				value = this.file.readString("MAIN", "ChildPanelADSLConfigforeground");
				if (value.length() > 0) {
					CStringList stringList = new CStringList(value, ",");
					if (stringList.GetCount() == 3) {	
						this.ChildPanelADSLConfigforeground = new Color(new Integer(stringList.Get(0)).intValue(),
											                      new Integer(stringList.Get(1)).intValue(),
											                      new Integer(stringList.Get(2)).intValue());
					}
				}
				value = this.file.readString("MAIN", "TextFieldBackground");
				if (value.length() > 0) {
					CStringList stringList = new CStringList(value, ",");
					if (stringList.GetCount() == 3) {	
						this.TextFieldBackground = new Color(new Integer(stringList.Get(0)).intValue(),
											                      new Integer(stringList.Get(1)).intValue(),
											                      new Integer(stringList.Get(2)).intValue());
					}
				}
				value = this.file.readString("MAIN", "TextFieldForeground");
				if (value.length() > 0) {
					CStringList stringList = new CStringList(value, ",");
					if (stringList.GetCount() == 3) {	
						this.TextFieldForeground = new Color(new Integer(stringList.Get(0)).intValue(),
											                      new Integer(stringList.Get(1)).intValue(),
											                      new Integer(stringList.Get(2)).intValue());
					}
				}			
				// The reflash keys feed the panel and progress bar colours returned by the
				// getreflash getters. Their fields are set only through this block.
				value = this.file.readString("MAIN", "reflashPanelBackground");
				if (value.length() > 0) {
					CStringList stringList = new CStringList(value, ",");
					if (stringList.GetCount() == 3) {	
						this.reflashPanelBackground = new Color(new Integer(stringList.Get(0)).intValue(),
											                      new Integer(stringList.Get(1)).intValue(),
											                      new Integer(stringList.Get(2)).intValue());
					}
				}	
				value = this.file.readString("MAIN", "reflashPanelForeground");
				if (value.length() > 0) {
					CStringList stringList = new CStringList(value, ",");
					if (stringList.GetCount() == 3) {	
						this.reflashPanelForeground = new Color(new Integer(stringList.Get(0)).intValue(),
											                      new Integer(stringList.Get(1)).intValue(),
											                      new Integer(stringList.Get(2)).intValue());
					}
				}	
				value = this.file.readString("MAIN", "reflashProgressBarBackground");
				if (value.length() > 0) {
					CStringList stringList = new CStringList(value, ",");
					if (stringList.GetCount() == 3) {	
						this.reflashProgressBarBackground = new Color(new Integer(stringList.Get(0)).intValue(),
											                      new Integer(stringList.Get(1)).intValue(),
											                      new Integer(stringList.Get(2)).intValue());
					}
				}	
				value = this.file.readString("MAIN", "reflashProgressBarTextForeBackground");
				if (value.length() > 0) {
					CStringList stringList = new CStringList(value, ",");
					if (stringList.GetCount() == 3) {	
						this.reflashProgressBarTextForeBackground = new Color(new Integer(stringList.Get(0)).intValue(),
											                      new Integer(stringList.Get(1)).intValue(),
											                      new Integer(stringList.Get(2)).intValue());
					}
				}
				value = this.file.readString("MAIN", "reflashProgressBarProgressForeBackground");
				if (value.length() > 0) {
					CStringList stringList = new CStringList(value, ",");
					if (stringList.GetCount() == 3) {	
						this.reflashProgressBarProgressForeBackground = new Color(new Integer(stringList.Get(0)).intValue(),
											                      new Integer(stringList.Get(1)).intValue(),
											                      new Integer(stringList.Get(2)).intValue());
					}
				}	
				value = this.file.readString("MAIN", "WebLinkForeground");
				if (value.length() > 0) {
					CStringList stringList = new CStringList(value, ",");
					if (stringList.GetCount() == 3) {	
						this.WebLinkForeground = new Color(new Integer(stringList.Get(0)).intValue(),
											                      new Integer(stringList.Get(1)).intValue(),
											                      new Integer(stringList.Get(2)).intValue());
					}
				}
				
				value = this.file.readString("MAIN", "MainTitleFrame");
				if (value.length() > 0) {
					CStringList stringList = new CStringList(value, ",");
					if (stringList.GetCount() == 3) {	
						this.MainTitleFrame = new Color(new Integer(stringList.Get(0)).intValue(),
											                      new Integer(stringList.Get(1)).intValue(),
											                      new Integer(stringList.Get(2)).intValue());
					}
				}	
				value = this.file.readString("MAIN", "CopyrightForeGround");
				if (value.length() > 0) {
					CStringList stringList = new CStringList(value, ",");
					if (stringList.GetCount() == 3) {	
						this.CopyrightForeGround = new Color(new Integer(stringList.Get(0)).intValue(),
											                      new Integer(stringList.Get(1)).intValue(),
											                      new Integer(stringList.Get(2)).intValue());
					}
				}	
				value = this.file.readString("MAIN", "PopupBoxBackground");
				if (value.length() > 0) {
					CStringList stringList = new CStringList(value, ",");
					if (stringList.GetCount() == 3) {	
						this.PopupBoxBackground = new Color(new Integer(stringList.Get(0)).intValue(),
											                      new Integer(stringList.Get(1)).intValue(),
											                      new Integer(stringList.Get(2)).intValue());
					}
				}	
				value = this.file.readString("MAIN", "PopupBoxForeground");
				if (value.length() > 0) {
					CStringList stringList = new CStringList(value, ",");
					if (stringList.GetCount() == 3) {	
						this.PopupBoxForeground = new Color(new Integer(stringList.Get(0)).intValue(),
											                      new Integer(stringList.Get(1)).intValue(),
											                      new Integer(stringList.Get(2)).intValue());
					}
				}	
				value = this.file.readString("MAIN", "PopupInstructionPanelBackground");
				if (value.length() > 0) {
					CStringList stringList = new CStringList(value, ",");
					if (stringList.GetCount() == 3) {	
						this.PopupInstructionPanelBackground = new Color(new Integer(stringList.Get(0)).intValue(),
											                      new Integer(stringList.Get(1)).intValue(),
											                      new Integer(stringList.Get(2)).intValue());
					}
				}	
				value = this.file.readString("MAIN", "PopupInstructionPanelForeground");
				if (value.length() > 0) {
					CStringList stringList = new CStringList(value, ",");
					if (stringList.GetCount() == 3) {	
						this.PopupInstructionPanelForeground = new Color(new Integer(stringList.Get(0)).intValue(),
											                      new Integer(stringList.Get(1)).intValue(),
											                      new Integer(stringList.Get(2)).intValue());
					}
				}	
				value = this.file.readString("MAIN", "PopupInstructionPanelForegroundERROR");
				if (value.length() > 0) {
					CStringList stringList = new CStringList(value, ",");
					if (stringList.GetCount() == 3) {	
						this.PopupInstructionPanelForegroundERROR = new Color(new Integer(stringList.Get(0)).intValue(),
											                      new Integer(stringList.Get(1)).intValue(),
											                      new Integer(stringList.Get(2)).intValue());
					}
				}	
				value = this.file.readString("MAIN", "PopupTextFieldBackground");
				if (value.length() > 0) {
					CStringList stringList = new CStringList(value, ",");
					if (stringList.GetCount() == 3) {	
						this.PopupTextFieldBackground = new Color(new Integer(stringList.Get(0)).intValue(),
											                      new Integer(stringList.Get(1)).intValue(),
											                      new Integer(stringList.Get(2)).intValue());
					}
				}	
				value = this.file.readString("MAIN", "PopupTextFieldForeground");
				if (value.length() > 0) {
					CStringList stringList = new CStringList(value, ",");
					if (stringList.GetCount() == 3) {	
						this.PopupTextFieldForeground = new Color(new Integer(stringList.Get(0)).intValue(),
											                      new Integer(stringList.Get(1)).intValue(),
											                      new Integer(stringList.Get(2)).intValue());
					}
				}	
				// The combo box and menu button keys follow the same format. A value like
				// "192,192,192" sets all three components to 192.
				value = this.file.readString("MAIN", "ComboBoxBackGround");
				if (value.length() > 0) {
					CStringList stringList = new CStringList(value, ",");
					if (stringList.GetCount() == 3) {	
						this.ComboBoxBackGround = new Color(new Integer(stringList.Get(0)).intValue(),
											                      new Integer(stringList.Get(1)).intValue(),
											                      new Integer(stringList.Get(2)).intValue());
					}
				}	
				value = this.file.readString("MAIN", "ComboBoxForeGround");
				if (value.length() > 0) {
					CStringList stringList = new CStringList(value, ",");
					if (stringList.GetCount() == 3) {	
						this.ComboBoxForeGround = new Color(new Integer(stringList.Get(0)).intValue(),
											                      new Integer(stringList.Get(1)).intValue(),
											                      new Integer(stringList.Get(2)).intValue());
					}
				}	
				value = this.file.readString("MAIN", "ComboBoxSelectionBackGround");
				if (value.length() > 0) {
					CStringList stringList = new CStringList(value, ",");
					if (stringList.GetCount() == 3) {	
						this.ComboBoxSelectionBackGround = new Color(new Integer(stringList.Get(0)).intValue(),
											                      new Integer(stringList.Get(1)).intValue(),
											                      new Integer(stringList.Get(2)).intValue());
					}
				}	
				value = this.file.readString("MAIN", "ComboBoxSelectionForeGround");
				if (value.length() > 0) {
					CStringList stringList = new CStringList(value, ",");
					if (stringList.GetCount() == 3) {	
						this.ComboBoxSelectionForeGround = new Color(new Integer(stringList.Get(0)).intValue(),
											                      new Integer(stringList.Get(1)).intValue(),
											                      new Integer(stringList.Get(2)).intValue());
					}
				}	
				value = this.file.readString("MAIN", "MenuButtonBorderBackground");
				if (value.length() > 0) {
					CStringList stringList = new CStringList(value, ",");
					if (stringList.GetCount() == 3) {	
						this.MenuButtonBorderBackground = new Color(new Integer(stringList.Get(0)).intValue(),
											                      new Integer(stringList.Get(1)).intValue(),
											                      new Integer(stringList.Get(2)).intValue());
					}
				}	
				value = this.file.readString("MAIN", "MenuButtonBackground");
				if (value.length() > 0) {
					CStringList stringList = new CStringList(value, ",");
					if (stringList.GetCount() == 3) {	
						this.MenuButtonBackground = new Color(new Integer(stringList.Get(0)).intValue(),
											                      new Integer(stringList.Get(1)).intValue(),
											                      new Integer(stringList.Get(2)).intValue());
					}
				}	
				value = this.file.readString("MAIN", "MenuButtonForeground");
				if (value.length() > 0) {
					CStringList stringList = new CStringList(value, ",");
					if (stringList.GetCount() == 3) {	
						this.MenuButtonForeground = new Color(new Integer(stringList.Get(0)).intValue(),
											                      new Integer(stringList.Get(1)).intValue(),
											                      new Integer(stringList.Get(2)).intValue());
					}
				}	
				value = this.file.readString("MAIN", "MenuButtonSelectionBackground");
				if (value.length() > 0) {
					CStringList stringList = new CStringList(value, ",");
					if (stringList.GetCount() == 3) {	
						this.MenuButtonSelectionBackground = new Color(new Integer(stringList.Get(0)).intValue(),
											                      new Integer(stringList.Get(1)).intValue(),
											                      new Integer(stringList.Get(2)).intValue());
					}
				}	
				value = this.file.readString("MAIN", "MenuButtonSelectionForeground");
				if (value.length() > 0) {
					CStringList stringList = new CStringList(value, ",");
					if (stringList.GetCount() == 3) {	
						this.MenuButtonSelectionForeground = new Color(new Integer(stringList.Get(0)).intValue(),
											                      new Integer(stringList.Get(1)).intValue(),
											                      new Integer(stringList.Get(2)).intValue());
					}
				}	
				value = this.file.readString("MAIN", "URLFilteringListBackground");
				if (value.length() > 0) {
					CStringList stringList = new CStringList(value, ",");
					if (stringList.GetCount() == 3) {	
						this.URLFilteringListBackground = new Color(new Integer(stringList.Get(0)).intValue(),
											                      new Integer(stringList.Get(1)).intValue(),
											                      new Integer(stringList.Get(2)).intValue());
					}
				}	
				// The three scroll bar colours are the last MAIN entries read before the feature
				// switches.
				value = this.file.readString("MAIN", "ScrollBarBackground");
				if (value.length() > 0) {
					CStringList stringList = new CStringList(value, ",");
					if (stringList.GetCount() == 3) {	
						this.ScrollBarBackground = new Color(new Integer(stringList.Get(0)).intValue(),
											                      new Integer(stringList.Get(1)).intValue(),
											                      new Integer(stringList.Get(2)).intValue());
					}
				}	
				value = this.file.readString("MAIN", "ScrollBarCornerBackground");
				if (value.length() > 0) {
					CStringList stringList = new CStringList(value, ",");
					if (stringList.GetCount() == 3) {	
						this.ScrollBarCornerBackground = new Color(new Integer(stringList.Get(0)).intValue(),
											                      new Integer(stringList.Get(1)).intValue(),
											                      new Integer(stringList.Get(2)).intValue());
					}
				}
				value = this.file.readString("MAIN", "ScrollBarTumb");
				if (value.length() > 0) {
					CStringList stringList = new CStringList(value, ",");
					if (stringList.GetCount() == 3) {	
						this.ScrollBarTumb = new Color(new Integer(stringList.Get(0)).intValue(),
											                      new Integer(stringList.Get(1)).intValue(),
											                      new Integer(stringList.Get(2)).intValue());
					}
				}
				
				value = this.file.readString("FIREWALL_MENU", "Firewall_menu");
				// The firewall entries are used only when the constructor was told the firewall
				// option exists. Otherwise both fields stay 0 even if the file sets them. The
				// value must be an integer string, or new Integer throws.
				if( value.length() > 0 && firewallOption ){
					this.FirewallMenuOption	=	new Integer(value).intValue();
				}
				value = this.file.readString("FIREWALL_MENU", "UseFirewallCmd");
				if( value.length() > 0 && firewallOption ){
					this.UseFirewallCmd	=	(new Integer(value).intValue());
				}
				
				// Unlike the firewall switches, the support menu value is always taken from the
				// file when present.
				value = this.file.readString("SUPPORT_MENU", "Support_menu");
				if( value.length() > 0 ){
					this.SupportMenuOption =	(new Integer(value).intValue());
				}
				
				// The bAnnexB flag picks between the Annex A and Annex B key names in the same
				// section. For example, false reads Firmware_Update_AnnexA_Version.
				value = this.file.readString("STATUS_MENU", (bAnnexB)?"Firmware_Update_AnnexB_Version":"Firmware_Update_AnnexA_Version");
				if( value.length() > 0 ){
					this.FirmwareUpdateVersion	=	value;
				}
				// The file name is read with the same annex choice, so the version and file always
				// come from the same annex.
				value = this.file.readString("STATUS_MENU", (bAnnexB)?"Firmware_Update_AnnexB_File":"Firmware_Update_AnnexA_File");
				if( value.length() > 0 ){
					this.FirmwareUpdateFile	=	value;
				}
				
				// Both hide switches come from one section and are parsed as integers. A blank
				// entry keeps 0.
				value = this.file.readString("HIDE_ISP_SELECTION","Hide_ISP_Selection");
				if( value.length() > 0){
					this.ISPandFlagListOption = (new Integer(value).intValue());
				}
				
				value = this.file.readString("HIDE_ISP_SELECTION", "Hide_Flag_Selection");
				if(value.length() > 0){
					this.FlagListOption = (new Integer(value).intValue());
				}
				// Helplink
				value = this.file.readString("HELP_OPTION_LINK","HelpOptionLink");
				// The help link is stored as read, with no format check beyond being non-empty.
				if( value.length() > 0){
					this.sHelpOptionLink = value;
				}
				
			} catch (IOException e) {
	          // An IOException stops the remaining reads. Fields set before the failing key keep
	          // their new values, and every later field keeps its default.
	          System.out.println("IspInfo an Fileerror occured: "+e.getMessage());
	        }
		}
	}
	
	/**
	 * Fills applicationLanguage and defaultCountry from the INI file and the JVM default locale.
	 * It is called only from getLanguage, and only on its first call.
	 */
	private void updateLanguage() {
		String value = null;
		
		if (this.file != null) {
			try {
				// A non-empty INSTALLCOUNTRY/default is used directly as the language string. That
				// skips the locale lookup below, so defaultCountry stays "US".
				value = this.file.readString("INSTALLCOUNTRY", "default");
				if (value.length() > 0) {
					this.applicationLanguage = value;	
				} else {
					// Two-level lookup: LANGUAGE/default names a section, and that section's
					// default key gives the fallback language code.
					value = this.file.readString("LANGUAGE", "default");	
					if (value.length() > 0) {
						this.defaultLanguage = this.file.readString(value, "default");	
					} 
					// Display names are produced in the default locale's own language and then
					// lowercased, and they serve as INI keys. For a default locale with display
					// language English and display country United States, the keys are "english"
					// and "united states".
					String defaultDisplayLanguage = Locale.getDefault().getDisplayLanguage().toLowerCase();
					String defaultDisplayCountry  = Locale.getDefault().getDisplayCountry().toLowerCase();
					// getCountry returns the ISO country code, such as "DE", which is then
					// lowercased to "de" to form the flag image file name.
					this.defaultCountry = Locale.getDefault().getCountry();
					this.defaultCountry = this.defaultCountry.toLowerCase();
					try {
						String sDefaultCountryImgPath;
						// With the default folder and country "de", the path is images, the
						// platform separator, then de.gif. An empty folder name gives just de.gif,
						// relative to the working directory.
						if (this.imagesFolder.length() > 0) {
							sDefaultCountryImgPath = this.imagesFolder + File.separator + this.defaultCountry + ".gif";
						} else {
							sDefaultCountryImgPath = this.defaultCountry + ".gif";
						}
						
						// This local File hides the CFileIni field of the same name only inside
						// this try block, which is why the later reads name this.file explicitly.
						File file = new File( sDefaultCountryImgPath );
						// A missing flag image turns the country into notlisted, which
						// GetCountryImageName then returns to callers.
						if ( !file.exists() ) { 
							this.defaultCountry = "notlisted";
						}
					} catch (Exception e) {
						System.out.println("defaultCountry error: "+e.getMessage());
					}
					
					// Three-step fallback. The display language names a section; that section's
					// entry for the display country wins, then its default entry, and finally
					// defaultLanguage. No section at all goes straight to defaultLanguage.
					value = this.file.readString("LANGUAGE", defaultDisplayLanguage);
					if (value.length() > 0) {
						this.applicationLanguage = this.file.readString(value, defaultDisplayCountry);
						if (this.applicationLanguage.length() == 0) {
							this.applicationLanguage = this.file.readString(value, "default");
							if (this.applicationLanguage.length() == 0) {
								this.applicationLanguage = this.defaultLanguage;
							}
						}
					} else {
						this.applicationLanguage = this.defaultLanguage;
					}
				}
				// Printed on both paths, so the chosen string shows up in the console even when it
				// is empty.
				System.out.println("Language chosen:"+this.applicationLanguage);
			} catch (IOException e) {
	          // An IOException leaves applicationLanguage at whatever was set before the failing
	          // read. That may be empty, which getLanguage then treats as en_US.
	          System.out.println("IspInfo an Fileerror occured: "+e.getMessage());
	        }
		}	
	}
	
	/**
	 * Resolves the locale once and caches it. Callers should call this before relying on
	 * getApplicationLanguage or GetCountryImageName, since only this method triggers
	 * updateLanguage.
	 */
	public Locale getLanguage() {
		if (this.localLanguage == null) {
			updateLanguage();
			// Splits language_country on the underscore. For example, "de_DE" gives "de" and "DE".
			CStringList stringList = new CStringList(this.applicationLanguage, "_");
			// Both parts must be non-empty to build a locale. Anything else falls to the en_US
			// default below.
			if (stringList.Get(0).length() > 0 && stringList.Get(1).length() > 0) {
				this.localLanguage = new Locale(stringList.Get(0), stringList.Get(1));
				// test messages
				try {
					// The probe loads the Messages bundle and reads CountryNameMsg. getBundle
					// falls back through candidate locales and the base bundle, so
					// MissingResourceException arises only when no candidate bundle is found or
					// none holds that key.
					ResourceBundle messages = ResourceBundle.getBundle("Messages", this.localLanguage);
					String countryName = messages.getString("CountryNameMsg");
	        	} catch (MissingResourceException e) {
	        		// default language
				    System.out.println("Messages in "+this.localLanguage+" not found ,"+" using US English");
				    // On a failed probe both the string and the Locale are reset to en_US, so
				    // getApplicationLanguage agrees with the returned Locale.
				    this.applicationLanguage = new String("en_US");
					this.localLanguage = new Locale("en", "US");
				}
			} else {
				// default language
				this.applicationLanguage = new String("en_US");
				// Locale.US is the same language and country pair as new Locale("en", "US") used
				// in the catch above.
				this.localLanguage = Locale.US;
			}
		}
		// Later calls return this cached object without rereading the file, even if the default
		// locale has changed since.
		return this.localLanguage;
	}
	
	/**
	 * Returns applicationName for either value of bOnInstallation.
	 */
	public String getApplicationName(boolean bOnInstallation) {
		return this.applicationName;
	}
	
	/**
	 * The URL getters return the value read from the file, or the default, which is empty for URLs
	 * 2 to 6.
	 */
	public String getApplicationUrl1() {
		return this.applicationURL1;
	}
	
	public String getApplicationUrl2() {
		return this.applicationURL2;
	}
	
	public String getApplicationUrl3() {
		return this.applicationURL3;
	}
	
	public String getApplicationUrl4() {
		return this.applicationURL4;
	}
	
	public String getApplicationUrl5() {
		return this.applicationURL5;
	}
	
	public String getApplicationUrl6() {
		return this.applicationURL6;
	}
	
	/**
	 * Returns the folder that updateLanguage also uses to check for flag images.
	 */
	public String getImagesFolderPath() {
		return this.imagesFolder;
	}

	/**
	 * The bitmap getters return bare names read from the BITMAP section. They are empty strings
	 * when no entry was given.
	 */
	public String getBannerBitmap() {
		return this.bannerBitmap;
	}

	public String getIconBitmap() {
		return this.IconBitmap;
	}
	
	public String getSupportLogoFile() {
		return this.SupportLogoFile;
	}

	public String getStatusProductPicture() {
		return this.StatusProductPicture;
	}
	
	public String getProductName() {
		return this.ProductName;
	}
	
	public String getCustomerName() {
		return this.CustomerName;
	}
	
	/**
	 * Each colour getter returns the Color that the MAIN section set, or the field default when
	 * the key was absent, blank or not exactly three parts.
	 */
	public Color getBackgroundColor() {
		return this.backgroundColor;
	}
	
	public Color getMainPanelBackgroundColor() {
		return this.MainPanelBackgroundColor;
	}
	
	public Color getMainPanelForegroundColor() {
		return this.MainPanelForegroundColor;
	}
	
	public Color getButtonBackgroundColorWhenEnabled() {
		return this.ButtonBackgroundColorWhenEnabled;
	}
	
	public Color getButtonBackgroundColorWhenDisabled() {
		return this.ButtonBackgroundColorWhenDisabled;
	}
	
	public Color getButtonForegroundColor() {
		return this.ButtonForegroundColor;
	}
	
	public Color getInstructionPanelBackground() {
		return this.InstructionPanelBackground;
	}
	
	public Color getInstructionPanelForeground() {
		return this.InstructionPanelForeground;
	}
	
	public Color getInstructionPanelForegroundERROR() {
		return this.InstructionPanelForegroundERROR;
	}
	
	public Color getChildPanelBackground() {
		return this.ChildPanelBackground;
	}
	
	public Color getChildPanelForeground() {
		return this.ChildPanelForeground;
	}
	
	public Color getChildPanelADSLConfigbackground() {
		return this.ChildPanelADSLConfigbackground;
	}
	
	public Color getChildPanelADSLConfigforeground() {
		return this.ChildPanelADSLConfigforeground;
	}
	
	public Color getTextFieldBackground() {
		return this.TextFieldBackground;
	}
	
	public Color getTextFieldForeground() {
		return this.TextFieldForeground;
	}
	
	/**
	 * The reflash colours keep the default shown in the field list unless their own MAIN keys were
	 * present.
	 */
	public Color getreflashPanelBackground() {
		return this.reflashPanelBackground;
	}
	
	public Color getreflashPanelForeground() {
		return this.reflashPanelForeground;
	}
	
	public Color getreflashProgressBarBackground() {
		return this.reflashProgressBarBackground;
	}
	
	public Color getreflashProgressBarTextForeBackground() {
		return this.reflashProgressBarTextForeBackground;
	}
	
	public Color getreflashProgressBarProgressForeBackground() {
		return this.reflashProgressBarProgressForeBackground;
	}
	
	public Color getWebLinkForeground() {
		return this.WebLinkForeground;
	}
	
	public Color getMainTitleFrame() {
		return this.MainTitleFrame;
	}
	
	public Color getCopyrightForeGround() {
		return this.CopyrightForeGround;
	}
	
	public Color getPopupBoxBackground() {
		return this.PopupBoxBackground;
	}
	
	public Color getPopupBoxForeground() {
		return this.PopupBoxForeground;
	}
	
	public Color getPopupInstructionPanelBackground() {
		return this.PopupInstructionPanelBackground;
	}
	
	public Color getPopupInstructionPanelForeground() {
		return this.PopupInstructionPanelForeground;
	}
	
	public Color getPopupInstructionPanelForegroundERROR() {
		return this.PopupInstructionPanelForegroundERROR;
	}
	
	public Color getPopupTextFieldBackground() {
		return this.PopupTextFieldBackground;
	}
	
	public Color getPopupTextFieldForeground() {
		return this.PopupTextFieldForeground;
	}
	
	public Color getComboBoxBackGround() {
		return this.ComboBoxBackGround;
	}
	
	public Color getComboBoxForeGround() {
		return this.ComboBoxForeGround;
	}
	
	public Color getComboBoxSelectionBackGround() {
		return this.ComboBoxSelectionBackGround;
	}
	
	public Color getComboBoxSelectionForeGround() {
		return this.ComboBoxSelectionForeGround;
	}
	
	public Color getMenuButtonBorderBackground() {
		return this.MenuButtonBorderBackground;
	}
	
	public Color getMenuButtonBackground() {
		return this.MenuButtonBackground;
	}
	
	public Color getMenuButtonForeground() {
		return this.MenuButtonForeground;
	}
	
	public Color getMenuButtonSelectionBackground() {
		return this.MenuButtonSelectionBackground;
	}
	
	public Color getMenuButtonSelectionForeground() {
		return this.MenuButtonSelectionForeground;
	}
	
	public Color getURLFilteringListBackground() {
		return this.URLFilteringListBackground;
	}
	
	public Color getScrollBarBackground() {
		return this.ScrollBarBackground;
	}
	
	public Color getScrollBarCornerBackground() {
		return this.ScrollBarCornerBackground;
	}
	
	public Color getScrollBarTumb() {
		return this.ScrollBarTumb;
	}
	
	/**
	 * Returns 0 whenever the instance was built with firewallOption false.
	 */
	public int GetFirewallMenuOption(){
		return FirewallMenuOption;
	}
	
	public int GetUseFirewallCmd(){
		return UseFirewallCmd;
	}
	
	/**
	 * Returns the parsed SUPPORT_MENU value, or 0 when no non-empty entry was found.
	 */
	public int GetSupportMenuOption(){
		return SupportMenuOption;
	}
	
	/**
	 * The version string and file name below come from the same annex chosen at construction.
	 */
	public String GetFirmwareUpdateVersion(){
		return FirmwareUpdateVersion;
	}
	
	public String GetFirmwareUpdateFile(){
		return FirmwareUpdateFile;
	}
	
	/**
	 * Both hide options default to 0 and come from the HIDE_ISP_SELECTION section.
	 */
	public int GetISPandFlagListOption(){
		return ISPandFlagListOption;
	}
	
	public int GetFlagListOption(){
		return FlagListOption;
	}
	
	/**
	 * Returns an empty string when no help link was configured.
	 */
	public String GetHelpOptionLink(){
		return sHelpOptionLink;
	}
	
	/**
	 * Returns "US" until getLanguage has run the locale branch of updateLanguage. After that it
	 * returns the lower-case country code or notlisted.
	 */
	public String GetCountryImageName(){
		return defaultCountry;
	}
	
}
