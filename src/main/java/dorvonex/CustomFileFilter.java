package dorvonex;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import dorvonex.Library.CStringList;

/**
 * File-chooser filter that accepts directories and files whose lowercased extension is in
 * filtersList.
 */
class CustomFileFilter extends FileFilter
{

	private CStringList filtersList = new CStringList();
    private CStringList filtersDesList = new CStringList();
    private String description = null;
    private String fullDescription = null;
    private boolean useExtensionsInDescription = true;

    /**
     * Creates an instance of {@code CustomFileFilter} with no extensions.
     */
    public CustomFileFilter() {
    }

    /**
     * Creates a {@code CustomFileFilter} that accepts files with the
     * given extension, e.g. {@code new CustomFileFilter("java")}.
     *
     * @param extension the extension to be accepted
     */
    public CustomFileFilter(String extension) {
        this(extension,null);
    }

    /**
     * Creates a {@code CustomFileFilter} from the given
     * extension and description. Convenience constructor equivalent to:
     * <pre>
     * CustomFileFilter filter = new CustomFileFilter();
     * filter.addExtension(extension);
     * filter.setDescription(description);</pre>
     *
     * @param extension the file extension to be accepted
     * @param description a textual description for the filter
     */
    public CustomFileFilter(String extension, String description) {
        if (extension != null) {
            addExtension(extension);
        }
        if (description != null) {
            setDescription(description);
        }
    }

    /**
     * Creates a {@code CustomFileFilter} that accepts the given file
     * extensions. Note that the {@code "."} before the extension is not
     * needed. Convenience constructor equivalent to:
     * <pre>
     * CustomFileFilter filter = new CustomFileFilter();
     * filter.addExtension(extension[0]);
     * filter.addExtension(extension[1]);
     * ...</pre>
     *
     * @param filters the extensions to be accepted
     */
    public CustomFileFilter(String[] filters) {
        this(filters, null);
    }

    /**
     * Creates a {@code CustomFileFilter} that accepts the given
     * file extensions and description. Convenience constructor equivalent to:
     * <pre>
     * CustomFileFilter filter = new CustomFileFilter();
     * filter.addExtension(extension[0]);
     * filter.addExtension(extension[1]);
     * ...
     * filter.setDescription(description);</pre>
     * <p>Example for creating a image filter:
     * <pre>
     * JFileChooser chooser = new JFileChooser();
     * CustomFileFilter filter = new CustomFileFilter(
     *     new String[] {"gif", "jpg"}, "JPEG &amp; GIF Images");
     * chooser.setFileFilter(filter);</pre>
     *
     * @param filters the extensions to be accepted
     * @param description a textual description for the filter
     */
    public CustomFileFilter(String[] filters, String description) {
       
		// A null filters array throws NullPointerException here.
		for (int i = 0; i < filters.length; i++)
	   {
	   	// add filters one by one
	   	addExtension(filters[i]);
	   }//for: i
        if (description != null) {
            setDescription(description);
        }
    }

    /**
     * Return true if this file should be shown in the directory pane,
     * false if it shouldn't.
     * Files that begin with "." are ignored.
     *
     * @see #getExtension
     * @see FileFilter#accept
     */
    public boolean accept(File f) {
    	
    	 if (f != null) {
         if (f.isDirectory()) {
             return true;
         }
         String extension = getExtension(f);
       
         // Names with no usable extension (see getExtension) are rejected.
         return extension != null && filtersList.Find(getExtension(f));
     }
	return false;
    }

    /**
     * Return the extension portion of the file's name .
     *
     * @see #getExtension
     * @see FileFilter#accept
     */
    public String getExtension(File f) {
        if (f != null) {
            String filename = f.getName();
            int i = filename.lastIndexOf('.');
            // i > 0 skips names starting with a dot, like ".profile"; the end check skips names
            // ending with a dot. Example: "Photo.JPG" gives "jpg".
            if (i > 0 && i < filename.length() - 1) {
                return filename.substring(i + 1).toLowerCase();
            }
        }
        return null;
    }

    /**
     * Adds a filetype "dot" extension to filter against.
     * <p>
     * For example: the following code will create a filter that filters
     * out all files except those that end in ".jpg" and ".tif":
     * <p>
     * <pre>
     *   CustomFileFilter filter = new CustomFileFilter();
     *   filter.addExtension("jpg");
     *   filter.addExtension("tif");
     * </pre>
     * <p>
     * The extension is given without the leading ".".
     */
    public void addExtension(String extension) {
       
	   // Stored lowercased to match getExtension; a null extension throws NullPointerException.
	   // Duplicates are added again.
	   filtersList.AddTail(extension.toLowerCase());
	   
	   // Clears the cached description so the new extension shows up in it.
	   fullDescription = null;
    }

    /**
     * Returns the human readable description of this filter. For
     * example: "JPEG and GIF Image Files (.jpg, .gif)"
     *
     * @see setDescription
     * @see setExtensionListInDescription
     * @see isExtensionListInDescription
     * @see FileFilter#getDescription
     */
    public String getDescription() {
        // Cached until an extension, description or flag changes.
        if (fullDescription == null) {
            if (description == null || isExtensionListInDescription()) {
            	
				// Example: description "Images" with gif and jpg gives "Images (.gif, .jpg)"; no
				// description gives "(.gif, .jpg)".
				fullDescription = description == null ?
					"(" : description + " (";
				// build the description from the extension list
				if (filtersList.GetCount() > 0) {
				fullDescription += "." + filtersList.Get(0);
				for (int i = 1; i < filtersList.GetCount(); i++) {
				fullDescription += ", ." + filtersList.Get(i);
				} //for: i
				} //if
				
				fullDescription += ")";
            } else {
				fullDescription = description;
			} //if
        } //if
		
        return fullDescription;
    }

    /**
     * Sets the human readable description of this filter. For
     * example: filter.setDescription("Gif and JPG Images");
     *
     * @see setDescription
     * @see setExtensionListInDescription
     * @see isExtensionListInDescription
     */
    public void setDescription(String description) {
        this.description = description;
        fullDescription = null;
    }

    /**
     * Determines whether the extension list (.jpg, .gif, etc) should
     * show up in the human readable description.
     * <p>
     * Only relevant if a description was provided in the constructor
     * or using setDescription();
     *
     * @see getDescription
     * @see setDescription
     * @see isExtensionListInDescription
     */
    public void setExtensionListInDescription(boolean b) {
        useExtensionsInDescription = b;
        fullDescription = null;
    }

    /**
     * Returns whether the extension list (.jpg, .gif, etc) should
     * show up in the human readable description.
     * <p>
     * Only relevant if a description was provided in the constructor
     * or using setDescription();
     *
     * @see getDescription
     * @see setDescription
     * @see setExtensionListInDescription
     */
    public boolean isExtensionListInDescription() {
        return useExtensionsInDescription;
    }
	

}//CustomFileFilter
