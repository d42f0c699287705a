package dorvonex;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import dorvonex.Library.CSkinInfo;
import dorvonex.Library.CURLFields;
import dorvonex.Library.MyButton;
import dorvonex.Library.MyToolkit;

/**
 * Swing panel that edits a CURLOption: a checkbox for URL filtering and a list of URL entries with
 * add, edit, remove and remove-all buttons.
 */
public class CFWURLFilterPanel extends JPanel
{
	private Frame m_owner = null;
	private ResourceBundle Messages;

	private Locale currentLocale;

	//the GUI
	public JCheckBox jEnableURLFilter = new JCheckBox();
	private JLabel jFilteredURLLabel = new JLabel();
	private Border border1;
	private TitledBorder titledBorder1;
	private Border border2;
	public MyButton jRemoveAllButton;
	public MyButton jRemoveButton;
	public MyButton jEditButton;
	public MyButton jAddButton;
	private String[] URLListdata;

	private Border raisedbevel;
	private Border loweredbevel;
	private Border compound;
	private int NumberOfUrlFiltered = 0;
	private Border border3;

	private JList jUrlList = new JList();

	/**
	 * Must be set through setURLOption before any list or checkbox handler runs, since they all
	 * dereference it.
	 */
	private CURLOption m_URLOption = null;

	/**
	 * Horizontal shift added to the x position of the checkbox and label; the list and buttons use
	 * fixed coordinates.
	 */
	private int offset = 128;
	
	private String strIconFile;

	/**
	 * Set_Language must run before jbInit because jbInit reads button captions from Messages.
	 * Exceptions from jbInit are only printed.
	 */
	public CFWURLFilterPanel(Frame owner, Locale l)
	{
		m_owner = owner;
		Set_Language( l );

		try
		{
			jbInit();
		} //try
		catch (Exception e)
		{
			e.printStackTrace();
		} //catch
	}

	// enable or disable all the components in this panel
	public void EnableAll(boolean bEnable)
	{
		jRemoveAllButton.setEnabled(bEnable);
		jRemoveButton.setEnabled(bEnable);
		jEditButton.setEnabled(bEnable);
		jAddButton.setEnabled(bEnable);
		jUrlList.setEnabled(bEnable);
		jEnableURLFilter.setEnabled(bEnable);
	} //EnableAll

	//get the URL filtering state
	public boolean GetURL_Filtering_State()
	{
		return jEnableURLFilter.isSelected();
	} //GetURL_Filtering_State

	// update the sz URL Entry from the FilterUrlPopup
	// called to save a new value for a selected URL.
	// m_nURLChanged states used here: 1 = appended, 2 = changed/reinserted, 3 = deleted
	public void replaced_URL_selected(String szURL)
	{
		// get index of current selected item in listbox
		int nCurListSelection = jUrlList.getSelectedIndex();
		// A negative index means nothing is selected, so there is nothing to replace.
		if (nCurListSelection < 0)
			return;

		int i, ic;
		// List positions skip null and deleted (state 3) entries, so a list index differs from an
		// array index; ic counts visible entries to map one to the other.
		int nLastPos = m_URLOption.m_URLFields.length;
		int nNewURLnPos = nLastPos;
		int nNewSelection = 0;

		// use a temporary array to hold the CURLFields array elements so
		// they can be rearranged. the array is finally passed to the
		// setURLFields function, which causes the lbox display to be refreshed.
		CURLFields[] tmpURLFields = new CURLFields[nLastPos];

		// scan for the URL named by szURL
		for (i = 0; i < nLastPos; i++)
		{
			// A live entry with the same text ends the call with no change; a deleted one is
			// brought back.
			if (m_URLOption.m_URLFields[i] != null && m_URLOption.m_URLFields[i].m_szURL.compareTo(szURL) == 0)
			{
				if (m_URLOption.m_URLFields[i].m_nURLChanged != 3)
				{
					// we found a duplicate of szURL which is NOT on the delete list.
					// this is not allowed and we simply return without doing anything
					return;
				}
				// When no match is found, nNewURLnPos stays at nLastPos, which picks the
				// plain-replace branch below.
				nNewURLnPos = i; //position of the previously deleted entry matching szURL
				break;
			} // if
		} //loop: i < s.length

		// If the URL named by szURL was previously deleted, the selected entry is
		// marked as deleted and the previously deleted entry at nNewURLnPos is
		// brought back in its old position of the m_URLFields array.
		//
		// If the URL named by szURL had not been deleted, the string at the selected
		// position is replaced with the new szURL, leaving the position in the
		// m_URLFields array unchanged.
		if (nNewURLnPos < nLastPos)//the URL was previously deleted, so we must reinsert it
		//at its old position in the tmpURLFields array
		{
			// Both loops stay at the old array length, so a replace never grows or shrinks the
			// array.
			for (i=0, ic=0; i < nLastPos; i++)
			{
				// copy the element reference into the temporary array
				tmpURLFields[i] = m_URLOption.m_URLFields[i];

				if (tmpURLFields[i] != null)
				{
					// mark the selected entry as deleted
					if (tmpURLFields[i].m_nURLChanged != 3 && ic == nCurListSelection)
					{
						tmpURLFields[i].m_nURLChanged = 3;
						// Moving nCurListSelection past any reachable ic makes sure only one entry
						// gets marked deleted.
						nCurListSelection = nLastPos;
					}
					// check to insert new string at its former position
					if (i == nNewURLnPos)
					{
						// The revived entry is marked 2 even if it is the selected entry marked 3
						// just above, so it stays visible.
						tmpURLFields[i].m_nURLChanged = 2;
						nNewSelection = nNewURLnPos;
					}
					// count the entries still shown in the listbox
					if (tmpURLFields[i].m_nURLChanged != 3)
						ic++;
				} //if
			} //loop
		} // if
		else //the URL had not been deleted, so simply replace it in the same position
		{
			// Example: array [a, null, b(3), c], list shows [a, c]; selecting index 1 maps to
			// array slot 3.
			for (i=0, ic=0; i < nLastPos; i++)
			{
				if (m_URLOption.m_URLFields[i] != null)
				{
					if (ic == nCurListSelection && m_URLOption.m_URLFields[i].m_nURLChanged != 3)//replace the old string in the same position'
					{
						// A fresh CURLFields is built only to test its default m_nURLChanged;
						// unless that default is 1, the existing element is reused and edited in
						// place.
						tmpURLFields[i] = new CURLFields();
						if (tmpURLFields[i].m_nURLChanged != 1)
						{
							tmpURLFields[i] = m_URLOption.m_URLFields[i];
							tmpURLFields[i].m_nURLChanged = 2;
							tmpURLFields[i].m_szURL = szURL;
						} //if not new

						nNewSelection = i;
					} //if selected
					else
						tmpURLFields[i] = m_URLOption.m_URLFields[i];

					// count the entries still shown in the listbox
					if (m_URLOption.m_URLFields[i].m_nURLChanged != 3)
						ic++;
				} //if
			} //loop
		} // else

		// nNewSelection is an array index; setURLFields turns it into a list index.
		setURLFields(tmpURLFields, nNewSelection, true);
	} //replaced_URL_selected

	//Add a new URL from FilterUrlPopup
	public void addNewURL(String szURL)
	{
		// scan for the URL named by szURL
		int nLastPos = m_URLOption.m_URLFields.length;
		// nURLPos stays at nLastPos unless a deleted entry with the same text is found.
		int nURLPos = nLastPos;
		int nNewSelection = 0;
		int i;

		//for each item in the URL filter list, check it against the added url
		//if it matches, either return since it's already in the list,
		//or reinsert it in place if it has been marked as deleted.
		for (i = 0; i < nLastPos; i++)
		{
			if (m_URLOption.m_URLFields[i] != null && m_URLOption.m_URLFields[i].m_szURL.compareTo(szURL) == 0)
			{
				if (m_URLOption.m_URLFields[i].m_nURLChanged != 3)
				{
					// we found a duplicate of szURL which is NOT on the delete list.
					// this is not allowed and we simply return without doing anything
					return;
				}
				// replace the deleted entry with a fresh one for szURL
				m_URLOption.m_URLFields[i] = new CURLFields();
				// The deleted entry is replaced in the live array right away, so the later copy
				// already holds it.
				m_URLOption.m_URLFields[i].m_szURL = szURL;
				m_URLOption.m_URLFields[i].m_nURLChanged = 2;
				// treat value of i as index of the new list entry
				nURLPos = i;
				nNewSelection = i;
				break;
			} // if
		} //loop

		// use a temporary array to hold the CURLFields array elements
		CURLFields[] tmpURLFields;

		// If szURL is duplicate of a previously deleted URL-filter, it has
		// already been reinserted at nURLPos.
		// If szURL is new then one element is added to the m_URLFields array,
		// and it is appended to the list at position nLastPos.
		//
		if (nURLPos >= nLastPos) // URL filter list grows by one,
		// so we must append new entry to the end of the list
		{
			//create a temporary array with one more slots than m_URLFields, then copy over.
			tmpURLFields = new CURLFields[nLastPos+1];

			// copy old elements to the temp array
			for (i=0; i < nLastPos; i++)
				tmpURLFields[i] = m_URLOption.m_URLFields[i];

			// add a new URLFields object to the element just beyond the list end.
			tmpURLFields[nLastPos] = new CURLFields();
			// State 1 marks an entry appended during this edit, not yet in the original set.
			tmpURLFields[nLastPos].m_szURL = szURL;
			tmpURLFields[nLastPos].m_nURLChanged = 1;

			// our new selection is the just-added item
			nNewSelection = nLastPos;
		} // if
		else //the added URL was previously deleted and has been reinserted
		{
			//create another array of the current size
			tmpURLFields = new CURLFields[nLastPos];

			// Same length, because the revived entry reuses its old slot.
			for (i=0; i < nLastPos; i++)
				tmpURLFields[i] = m_URLOption.m_URLFields[i];
		} //else

		setURLFields(tmpURLFields, nNewSelection, true);
	} //addNewURL

	public void Set_Language(Locale currentLocale)
	{
		this.currentLocale = currentLocale;
		// Throws MissingResourceException if the Messages bundle or a key is missing.
		Messages = ResourceBundle.getBundle("Messages", this.currentLocale);

		jEnableURLFilter.setText(Messages.getString("FW_UF_EnableURLFilter") );
		jFilteredURLLabel.setText(Messages.getString("FW_UF_FilteredURL") );
	} //Set_Language
	
	public void Set_ImagesIconFile(String strFile)
	{
		strIconFile = strFile;
	}//Set_ImagesIconFile

	//build the GUI
	private void jbInit() throws Exception
	{
		// Colors for every control come from the skin.
		CSkinInfo SkinInfo = new CSkinInfo(true);

		border3 = BorderFactory.createBevelBorder(BevelBorder.LOWERED,
							Color.lightGray,
							Color.white,
							new Color(103, 101, 98),
							new Color(148, 145, 140));
		this.setBackground(SkinInfo.getMainPanelBackgroundColor());
		// Null layout: every child is placed with absolute bounds below.
		this.setLayout(null);
		raisedbevel = BorderFactory.createRaisedBevelBorder();
		loweredbevel = BorderFactory.createBevelBorder(BevelBorder.LOWERED,
							Color.white,
							Color.white,
							new Color(103, 101, 98),
							new Color(148, 145, 140));
	       compound = BorderFactory.createCompoundBorder(
			 BorderFactory.createBevelBorder(BevelBorder.RAISED,
							 Color.white,
							 new Color(255, 255, 218),
							 new Color(99, 99, 74),
							 new Color(142, 142, 107)),
			 loweredbevel);

		//jEnableURLFilter
		jEnableURLFilter.setBackground(SkinInfo.getMainPanelBackgroundColor());
		jEnableURLFilter.setForeground(SkinInfo.getMainPanelForegroundColor());
		jEnableURLFilter.setFont(new Font("SansSerif", Font.PLAIN, MyToolkit.getFontSz()));
		jEnableURLFilter.setBorder(null);
		jEnableURLFilter.setBounds(new Rectangle(23 + offset, 2, 328, 25));

		//jFilteredURLLabel
		jFilteredURLLabel.setBackground(SkinInfo.getMainPanelBackgroundColor());
		jFilteredURLLabel.setForeground(SkinInfo.getMainPanelForegroundColor());
		jFilteredURLLabel.setFont(new Font("SansSerif", Font.PLAIN, MyToolkit.getFontSz()));
		jFilteredURLLabel.setBounds(new Rectangle(24 + offset, 43, 220, 17));

		JScrollPane jScrollBox = new JScrollPane(jUrlList);
		jScrollBox.getVerticalScrollBar().setUnitIncrement(75);
		jScrollBox.getVerticalScrollBar().setBackground(new Color(204, 204, 153));
		jScrollBox.setBorder(border3);
		jScrollBox.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		jScrollBox.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		// These bounds overrule the border3 set a few lines up, since setBorder is called again
		// with compound.
		jScrollBox.setBounds(new Rectangle(150, 66, 400, 174));
		jScrollBox.setBorder(compound);
		jScrollBox.setDoubleBuffered(true);
		jScrollBox.setOpaque( true );
		jScrollBox.setBackground(SkinInfo.getURLFilteringListBackground());
		jScrollBox.enable();

		jUrlList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jUrlList.setBackground(SkinInfo.getURLFilteringListBackground());

		//jAddButton
		jAddButton = new MyButton(new Rectangle(570, 66, 123, 25), false, Messages.getString("FW_UF_Add"),
						new Font("SansSerif", Font.BOLD, MyToolkit.getFontSz()),
						SkinInfo.getButtonForegroundColor(),
						SkinInfo.getButtonBackgroundColorWhenEnabled(),
						SkinInfo.getButtonBackgroundColorWhenDisabled(), true);

		//jEditButton
		jEditButton = new MyButton(new Rectangle(570, 115, 123, 25), false,Messages.getString("FW_UF_Edit"),
						new Font("SansSerif", Font.BOLD, MyToolkit.getFontSz()),
						SkinInfo.getButtonForegroundColor(),
						SkinInfo.getButtonBackgroundColorWhenEnabled(),
						SkinInfo.getButtonBackgroundColorWhenDisabled(), true);

		//jRemoveAllButton
		jRemoveAllButton = new MyButton(new Rectangle(570, 212, 123, 25), false, Messages.getString("FW_UF_RemoveAll"),
						 new Font("SansSerif", Font.BOLD, MyToolkit.getFontSz()),
						 SkinInfo.getButtonForegroundColor(),
						 SkinInfo.getButtonBackgroundColorWhenEnabled(),
						 SkinInfo.getButtonBackgroundColorWhenDisabled(), true);

		//jRemoveButton
		jRemoveButton = new MyButton(new Rectangle(570, 163, 123, 25), false, Messages.getString("FW_UF_Remove"),
						 new Font("SansSerif", Font.BOLD, MyToolkit.getFontSz()),
						 SkinInfo.getButtonForegroundColor(),
						 SkinInfo.getButtonBackgroundColorWhenEnabled(),
						 SkinInfo.getButtonBackgroundColorWhenDisabled(), true);

		//add all the elements
		this.add(jAddButton, null);
		this.add(jEditButton, null);
		this.add(jRemoveButton, null);
		this.add(jRemoveAllButton, null);
		this.add(jEnableURLFilter, null);
		this.add(jScrollBox, null);

		this.add(jFilteredURLLabel, null);
		// Puts the list into the scroll viewport after the scroll pane is added.
		jScrollBox.getViewport().add(jUrlList, null);
	} //jbInit

	void jAddButton_actionPerformed(ActionEvent e)
	{
		AddButtonAction();
	}//jAddButton_actionPerformed

	void jAddButton_keyPressed(KeyEvent e)
	{
		// Space or Enter act like a click on the Add button.
		if ((e.getKeyCode() == KeyEvent.VK_SPACE) || (e.getKeyCode() == KeyEvent.VK_ENTER))
		AddButtonAction();
	}//jAddButton_keyPressed

	void AddButtonAction()
	{
		// The popup gets this panel so it can call addNewURL or replaced_URL_selected back.
		FilterUrlPopup filterurl = new FilterUrlPopup(m_owner, this, currentLocale);
		filterurl.setLocale(currentLocale);

		try
		{
			filterurl.Set_ImagesIconFile(strIconFile);
			filterurl.show();
		}//try
		catch (Exception exp)
		{
			System.out.println("Child window exception: " + exp.getMessage());
		}//catch
	}//AddButtonAction()


	boolean jEditButton_actionPerformed(ActionEvent e)
	{
		return jEditButtonAction();
	}//jEditButton_actionPerformed

	boolean jEditButton_keyPressed(KeyEvent e)
	{
		if ((e.getKeyCode() == KeyEvent.VK_SPACE) || (e.getKeyCode() == KeyEvent.VK_ENTER))
			return jEditButtonAction();
		else
			return false;
	}//jEditButton_keyPressed

	boolean jEditButtonAction()
	{
		// Edit needs a selected entry; returns false so the caller knows no popup opened.
		if(jUrlList.isSelectionEmpty())
			return false;
		else
		{
			FilterUrlPopup filterurl = new FilterUrlPopup(m_owner, this, currentLocale);

			try
			{
				filterurl.Set_ImagesIconFile(strIconFile);
				// The list model holds Strings built in setURLFields, so the cast holds.
				filterurl.Set_URL((String)jUrlList.getSelectedValue());
				filterurl.show();
			}//try
			catch (Exception exp)
			{
				System.out.println("Child window exception: " + exp.getMessage());
			}//catch
		}//else

		return true;
	}//jEditButtonAction()

	/**
	 * Copies the checkbox state into m_URLOption right away; the keyboard and item handlers do the
	 * same.
	 */
	void jEnableURLFilter_actionPerformed(ActionEvent e)
	{
		//when click, get the result of the filtering option
		m_URLOption.m_bEnableURLFilter = jEnableURLFilter.isSelected();
	} //jEnableURLFilter_actionPerformed

	void jEnableURLFilter_keyPressed(KeyEvent e)
	{
		// Enter toggles from the stored option value, not the checkbox, so the two stay in step.
		if ((e.getKeyCode() == KeyEvent.VK_ENTER))
		{
			//force toggle
			jEnableURLFilter.setSelected(!m_URLOption.m_bEnableURLFilter);
			//enter is like click
			m_URLOption.m_bEnableURLFilter = jEnableURLFilter.isSelected();
		}//if
	} //jEnableURLFilter_keyPressed

	void jEnableURLFilter_itemStateChanged(ItemEvent e)
	{
		//when click, get the result of the filtering option
		m_URLOption.m_bEnableURLFilter = jEnableURLFilter.isSelected();
	} //jEnableURLFilter_itemStateChanged

	//remove selected URL
	boolean jRemoveButton_actionPerformed(ActionEvent e)
	{
		return jRemoveButtonAction();
	}//jRemoveButton_actionPerformed

	boolean jRemoveButton_keyPressed(KeyEvent e)
	{
		if ((e.getKeyCode() == KeyEvent.VK_ENTER))
			return jRemoveButtonAction();

		return false;
	}//jRemoveButton_keyPressed

	/**
	 * Removal only sets state 3; the entry stays in the array so a later add of the same URL can
	 * revive it.
	 */
	boolean jRemoveButtonAction()
	{
		// if there's no current selection to delete, return
		if (jUrlList.isSelectionEmpty())
			return false;

		// get index of current selected item in listbox
		int nCurListSelection = jUrlList.getSelectedIndex();
		if (nCurListSelection < 0)
			return false;

		// create an array for copying the CURLFields elements
		int i, ic;
		int nLastPos = m_URLOption.m_URLFields.length;
		CURLFields[] tmpURLFields = new CURLFields[nLastPos];
		int nNewSelection = 0;

		// now scan the CURLFields array for populated elements.
		// the selected entry is only marked as deleted (state 3), it stays in the array.
		for(i=0, ic=0; i < nLastPos; i++)
		{
			tmpURLFields[i] = m_URLOption.m_URLFields[i];
			if (tmpURLFields[i] != null)
			{
				if (tmpURLFields[i].m_nURLChanged != 3)
				{
					if (ic == nCurListSelection)//this is the selected listbox entry
					{
						// Remaining entries keep their states and positions.
						System.out.println("jRemoveButtonAction: deleting s["+i+"] = '" + tmpURLFields[i].m_szURL + "'");
						tmpURLFields[i].m_nURLChanged = 3;
						nNewSelection = i;
					}

					ic++;
				} //if
			} //if
		} //loop

		setURLFields(tmpURLFields, nNewSelection, true);
		return true;
	}//jRemoveButtonAction()

	//remove all URLs
	boolean jRemoveAllButton_actionPerformed(ActionEvent e)
	{
		return jRemoveAllButton();
	} //jRemoveAllButton_actionPerformed

	boolean jRemoveAllButton_keyPressed(KeyEvent e)
	{
		if ((e.getKeyCode() == KeyEvent.VK_ENTER))
			return jRemoveAllButton();

		return false;
	} //jRemoveAllButton_keyPressed

	boolean jRemoveAllButton()
	{
		int i;

		// create an array for copying the CURLFields elements
		int nLastPos = m_URLOption.m_URLFields.length;
		// Empty array: nothing to remove, so return false.
		if (nLastPos == 0)
			return false;

		CURLFields[] tmpURLFields = new CURLFields[nLastPos];

		// now scan the CURLFields array for populated elements
		// and mark every one of them as deleted (state 3).
		for(i=0; i < nLastPos; i++)
		{
			tmpURLFields[i] = m_URLOption.m_URLFields[i];
			if (tmpURLFields[i] != null)
				tmpURLFields[i].m_nURLChanged = 3;
		} //loop

		// Selection 0 is unused when every entry is deleted, because the list is empty and no
		// index is selected.
		setURLFields(tmpURLFields, 0, true);
		return true;
	} //jRemoveAllButton()

	//set the GUI elements such as filtering option and filtered URLs
	public void enableURLFilterCheckboxField(boolean bEnableURLFilter)
	{
		// enable/disable the URL-filter checkbox
		jEnableURLFilter.setSelected(bEnableURLFilter);
		m_URLOption.m_bEnableURLFilter = bEnableURLFilter;
	} //enableURLFilterCheckboxField

	public void UpdateURLFieldsDisplay()
	{
		// Every array element is read with no null or state-3 check, and the selection is always
		// reset to 0; an empty array leaves the list untouched.
		String[] URLListdata;

		if (m_URLOption.m_URLFields.length > 0)
		{
			URLListdata = new String[m_URLOption.m_URLFields.length];

			int i, ic;
			for (i=0, ic=0; i < m_URLOption.m_URLFields.length; i++)
			{
				URLListdata[ic] = m_URLOption.m_URLFields[i].m_szURL;
				ic++;
			} //loop: i

			jUrlList.setListData(URLListdata);
			jUrlList.setSelectedIndex(0);
			jUrlList.ensureIndexIsVisible(0);
		} //if
	} //UpdateURLFieldsDisplay()

	//update the URL listbox using the CURLFields as input
	public void setURLFields(CURLFields[] s, int nCurArrPos, boolean bSetArrPtr)
	{
		// update the CURLFields array of URLs (passed by reference)
		// and fill the GUI listbox of URLs from it
		m_URLOption.m_URLFields = s;

		// if we are not initializing the listbox, we are all done
		if (bSetArrPtr == false)
			return;

		String[] URLListdata;
		// First pass counts visible entries and finds the list index for array position
		// nCurArrPos.
		int i, ic, nNewtip = 0;
		for (i=0, ic=0; i < s.length; i++)
		{
			// skip past deleted and NULL items in the array
			if (s[i] != null && s[i].m_nURLChanged != 3)
			{
				System.out.println("setURLFields["+i+"]: " + ic +
					" items, array selection = "+nCurArrPos+
					", cur lbox selection = " +nNewtip);
				// nNewtip becomes the list index of the last visible slot i <= nCurArrPos. Example:
				// visible slots 0, 2, 3 and nCurArrPos 2 give nNewtip 1.
				if (i <= nCurArrPos)
					nNewtip = ic;

				ic++;
			} //if
		} // loop

		// Second pass fills an array sized to the visible count, keeping array order.
		URLListdata = new String[ic];
		for (i=0, ic=0; i < s.length; i++)
		{
			// skip past deleted and NULL items in the array
			if (s[i] != null && s[i].m_nURLChanged != 3)
			{
				URLListdata[ic++] = s[i].m_szURL;
			} //if
		} // loop

		jUrlList.setListData(URLListdata);
		System.out.println("setURLFields: " + ic +
			" items, array selection = "+nCurArrPos+
			", lbox selection = " +nNewtip);

		// put the new selection in the box if there are any items
		if (ic > 0)
		{
			jUrlList.setSelectedIndex(nNewtip);
			jUrlList.ensureIndexIsVisible(nNewtip);
		}
	} //setURLFields

	/**
	 * Returns its argument unchanged.
	 */
	public CFWSetUpFields getSetUpFields(CFWSetUpFields CFWSetUpFields)
	{
		return CFWSetUpFields;
	}//getSetUpFields

	/**
	 * CURLOption's constructor copies each non-null entry, so edits here do not reach the caller's
	 * array until getURLOption.
	 */
	public void setURLOption(CURLOption URLOption)
	{
		m_URLOption = new CURLOption(URLOption.m_bEnableURLFilter, URLOption.m_URLFields);
	}//setURLOption

	public CURLOption getURLOption()
	{
		// The result holds copies, so later edits in this panel do not change it.
		return new CURLOption(m_URLOption.m_bEnableURLFilter, m_URLOption.m_URLFields);
	}//getURLOption

} //class
