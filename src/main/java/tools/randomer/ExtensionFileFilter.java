package tools.randomer;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.filechooser.FileFilter;

/**
 * An implementation of FileFilter that
 * filters out all files except for those type
 * extensions that it knows about.
 *
 * Example - to create a filter that
 * filters out all files except those that end in
 * ".jpg" and ".tif", you'd use:
 *
 * ExtensionFileFilter filter = new ExtensionFileFilter();
 * filter.addExtension("jpg");
 * filter.addExtension("tif");
 */
public final class ExtensionFileFilter extends FileFilter {
	/**
	  * Hashtable mapping each known extension to this ExtensionFileFilter object.
	  */
	private Hashtable extensions = null;
	
	/**
	  * Description of this filter. This string shows in JFileChooser.
	  */
	private String description = null;
	
	/**
	 * Rebuilt lazily by getDescription. It is cleared whenever the extensions or the description
	 * change.
	 */
	private String cachedDescription = null;
	private boolean showExtensions = true;
	
	/**
	  * Constructor.
	  */
	public ExtensionFileFilter(){
		this.extensions = new Hashtable();
	}

	/**
	  * Return true if this file should be shown in the
	  * directory pane, false if it shouldn't.
	  *
	  * Directories are always shown.
	  *
	  * @see #getExtension
	  */
	@Override
	public final boolean accept(File file){
		if (file == null){
			return false;
		}
		
		if (file.isDirectory()){
			return true;
		}
		
		String extension = getExtension(file);
		// Extensions are lower-cased on both sides, so "Photo.JPG" matches "jpg".
		return extension != null && extensions.get(extension) != null;
	}

	/**
	  * Return the lower-case extension portion of the file's name,
	  * or null if the name has none.
	  */
	private static String getExtension(File file){
		int dotIndex;
		if (file != null){
			String fileName = file.getName();
			// dotIndex > 0 excludes names like ".profile", and the upper bound excludes names
			// ending in '.'.
			if ((dotIndex = fileName.lastIndexOf('.')) > 0 && dotIndex < fileName.length() - 1){
				return fileName.substring(dotIndex + 1).toLowerCase();
			}
		}
		return null;
	}

	/**
	  * Add a filetype extension to filter against.
	  *
	  * For example: the following code will create a filter that filters
	  * out all files except those that end in ".jpg" and ".tif":
	  *
	  *   ExtensionFileFilter filter = new ExtensionFileFilter();
	  *   filter.addExtension("jpg");
	  *   filter.addExtension("tif");
	  */
	public final void addExtension(String extension){
		if (extensions == null){
			extensions = new Hashtable(5);
		}
		// Only key presence matters; the stored value is unused. Adding a duplicate extension has
		// no effect.
		extensions.put(extension.toLowerCase(), this);
		cachedDescription = null;
	}

	/**
	  * Returns the human readable description of this filter. For
	  * example: "JPEG and GIF Image Files (.jpg, .gif)"
	  *
	  * @see #setDescription
	  */
	@Override
	public final String getDescription(){
		if (cachedDescription == null) {
			if (description != null && !this.showExtensions) {
				cachedDescription = description;
			} else {
				// With description "Images" and extensions jpg and tif the result is "Images
				// (.jpg, .tif)". The order follows Hashtable enumeration, not insertion order.
				cachedDescription = (description == null) ? "(" : description + " (";
				// build the description from the extension list
				Enumeration key = extensions.keys();
				if (key.hasMoreElements()){
					cachedDescription += ".";
					cachedDescription += key.nextElement();
					while (key.hasMoreElements()) {
						cachedDescription += ", .";
						cachedDescription += key.nextElement();
					}
				}
				cachedDescription += ")";
			}
		}
		return cachedDescription;
	}

	/**
	  * Sets the human readable description of this filter. For
	  * example: filter.setDescription("Gif and JPG Images");
	  *
	  * @see #getDescription
	  */
	public final void setDescription(String description){
		this.description = description;
		cachedDescription = null;
	}
}
