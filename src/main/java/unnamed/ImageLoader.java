package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Supplies the images a page names; ScreenLoader asks it before its own table.
 */
public interface ImageLoader
{
	public Image getImage(String path);
}
