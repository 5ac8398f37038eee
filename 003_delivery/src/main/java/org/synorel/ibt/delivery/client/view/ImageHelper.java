package org.synorel.ibt.delivery.client.view;

import java.io.IOException;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Helper class for loading image icons.
 */
public class ImageHelper {

	/**
	 * Get icon for a given image file name.
	 * 
	 * @param imageFilename name of the image below the ibtview image resource folder
	 * @return Icon
	 * @throws IOException if the image cannot be loaded or has an improper size
	 */
	public static Icon getIcon(String imageFilename) throws IOException {
		
		// The name is appended as given, so it may contain subfolders but must not start with a
		// slash; a null name throws NullPointerException here.
		String resourcePath = "/resource/image/ibtview/".concat(imageFilename);
		URL imgURL = ImageHelper.class.getResource( resourcePath );
		
		if ( imgURL == null ) {
			throw new IOException("Could not load image: "+ resourcePath);
		}
		
		Icon icon = new ImageIcon( imgURL );
		
		if ( icon == null ) {
			throw new IOException("Could not load image: "+ resourcePath);
		}
		
		// ImageIcon reports -1 for width or height when the image data could not be decoded, so
		// this is the check that catches a broken file.
		if ( icon.getIconHeight() == -1 ||  icon.getIconWidth() == -1 ) {
			throw new IOException("The image has an improper size: "+ resourcePath);	
		}			
		return icon;
	}
}
