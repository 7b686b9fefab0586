/*
 * Builds a component tree from a binary screen file read from the classpath. loadScreen opens the
 * resource and readScreen parses it in this order: a comma-separated image list that is registered
 * for lookup, a header with the mode and the file's own size, then widget records until an empty
 * type name. Each record's geometry is scaled from the file's size to the design size. Images come
 * from the installed ImageLoader when one is set, and otherwise from the name/image table that
 * addResource fills and findImage searches. The controller, mode and root widget are static and
 * shared by every load.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ScreenLoader
{
	/**
	 * Given to every button as its action and to every form container as its controller.
	 */
	private static UiFlowController controller;
	/**
	 * Mode byte of the last header read: 1 builds one Menu2 from the header and turns each "Form"
	 * record into a page of it, and 0 makes each "Form" record a new Menu root.
	 */
	private static int formMode = 0;

	/**
	 * Root returned by readScreen. It is static and is not cleared between loads.
	 */
	private static Component currentWidget; 
	private static ScreenLoader instance;

	private ScreenLoader(UiFlowController controller)
	{
		ScreenLoader.controller = controller;
	}

	/**
	 * The controller passed is kept only on the first call.
	 */
	public static synchronized ScreenLoader getInstance(UiFlowController controller)
	{
		if(instance == null)
		{
			ScreenLoader.controller = controller;
			instance = new ScreenLoader(controller);
		}
		return instance;
	}

	/**
	 * Parallel name and image tables of 128 entries. The count is static while the arrays belong
	 * to the single instance that getInstance creates.
	 */
	public String resourceNames[] = new String[128];
	public Image resourceImages[] = new Image[128];
	public static int resourceCount = 0;
	/**
	 * Whenever this is non-null, findImage asks it and ignores the table.
	 */
	public static ImageLoader imageLoader;
	//form作成用画像ローダー
	public static void setImageLoader(ImageLoader l)
	{
		imageLoader = l;
	}

	/**
	 * Empty names give null. Backslashes become slashes only for the loader, because the table
	 * holds names exactly as the file wrote them.
	 */
	private Image findImage(String s)
	{
		if(s.length() < 1)
			return null;
		
		if(null != imageLoader){
			return imageLoader.getImage(s.replace('\\', '/'));
		}
		
		int i = -1;
		for(int j = 0; j < resourceCount; j++)
		{
			if(!s.equals(resourceNames[j]))
				continue;
			i = j;
			break;
		}

		if(i == -1)
			return null;
		else
			return resourceImages[i];
	}

	private void addResource(String s)
	{
		// Empty names and any name after the 128th are skipped, so findImage returns null for
		// them.
		if(s.length() < 1 || resourceCount >= resourceNames.length)
			return;
		// A name already stored by an earlier screen is not stored again.
		for(int j = 0; j < resourceCount; j++)
			if(s.equals(resourceNames[j]))
				return;
		// With a loader installed nothing is stored, since findImage would never read the table.
		if(null == imageLoader){
			//.jarの中の画像ファイルを集めて管理
			resourceNames[resourceCount] = s;
			// The name is recorded even when loadImage returns null, so a failed image is not
			// loaded again.
			resourceImages[resourceCount] = loadImage(s.replace('\\', '/'));
			resourceCount++;
		}
	}

	/**
	 * A path of four characters or fewer counts as no image, and any exception from createImage is
	 * printed and gives null.
	 */
	private static Image loadImage(String filePath)
	{
		try
		{
			if(filePath.length() <= 4)
				return null;
			else
				return Image.createImage(filePath); //.jar内の画像を作成
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
		return null;
	}

	/**
	 * Target size for scaling. 0 means take the size from the next file's header, and that size
	 * then applies to later screens too.
	 */
	public static int designWidth = 0;
	public static int designHeight = 0;
	public static void setScale(int width, int height, int padding, int align, int offsetY)
	{
		designWidth = width;
		designHeight = height;
		// Cast to byte, so values outside -128..127 wrap.
		Component.textPadding = (byte)padding;
		Component.defaultAlign = (byte)align;
		Component.textOffsetY = (byte)offsetY;
	}

	/**
	 * Gives null when the resource can't be opened or closed; failures inside readScreen also come
	 * back as null.
	 */
	public final Component loadScreen(String filePath)
	{
		Component widget;
		try
		{
			InputStream resource = ScreenLoader.class.getResourceAsStream(filePath);
			DataInputStream inputStream;
			widget = readScreen(inputStream = new DataInputStream(resource));
			inputStream.close();
		}
		catch(Exception exception)
		{
			return null;
		}
		return widget;
	}

	private Component readScreen(DataInputStream inputStream)
	{
		Menu cachedItem = null;
		Component widget = null;
		String imageList = null;
		try
		{
			// Only names followed by a comma are registered: "a.png,b.png" registers a.png alone.
			imageList = inputStream.readUTF();
			int start = 0;
			for(int commaIndex = 0; commaIndex < imageList.length(); commaIndex++)
			{
				if(imageList.charAt(commaIndex) == ',')
				{
					addResource(imageList.substring(start, commaIndex));
					start = commaIndex + 1;
				}
			}

			formMode = inputStream.readByte();
			// Read only to keep the stream aligned, its value is not used.
			inputStream.readByte();
			short originW = inputStream.readShort();
			// An unset design size takes the file's own size, so the scale factor is 1.
			if(designWidth == 0)
				designWidth = originW;
			short originH = inputStream.readShort();
			if(designHeight == 0)
				designHeight = originH;
			if(formMode == 1)
				currentWidget = new Menu2(0, 0, (originW << 12) * designWidth / originW >> 12, (originH << 12) * designHeight / originH >> 12);
			// The variable now holds each record's type name, and an empty name ends the records.
			while(!(imageList = inputStream.readUTF()).equals(""))
			{
				int x = (inputStream.readShort() << 12) * designWidth / originW >> 12;
				int y = (inputStream.readShort() << 12) * designHeight / originH >> 12;
				int w = (inputStream.readShort() << 12) * designWidth / originW >> 12;
				int h = (inputStream.readShort() << 12) * designHeight / originH >> 12;
				String value = inputStream.readUTF();
				String text = inputStream.readUTF();
				String name = inputStream.readUTF();
				int backgroundColor = inputStream.readInt();
				boolean transparent = inputStream.readBoolean();
				boolean borderVisible = inputStream.readBoolean();
				int borderColor = inputStream.readInt();
				int textColor = inputStream.readInt();
				int selectedBorderColor = inputStream.readInt();
				int selectedBackgroundColor = inputStream.readInt();
				int index = inputStream.readShort();
				String normalImage = inputStream.readUTF();
				String selectedImage = inputStream.readUTF();
				short normalAlign = inputStream.readShort();
				short selectAlign = inputStream.readShort();
				byte textAlign = inputStream.readByte();
				byte imageAlign = inputStream.readByte();
				// Every field is read before the type is checked, so the stream stays aligned for
				// any type.
				if(imageList.equals("Label"))
					widget = new LabelWidget(value, x, y, w, h);
				else if(imageList.equals("Button"))
				{
					widget = new ItemWidget(value, x, y, w, h);
					((ItemWidget) widget).action = ScreenLoader.controller;
				}
				else if(imageList.equals("TextBox"))
					widget = new ListBox(value, text, x, y, w, h);
				else if(imageList.equals("Form"))
				{
					// Each "Form" becomes the container that later records are added to, so every
					// widget belongs to the nearest "Form" above it.
					if(formMode == 0)
					{
						currentWidget = new Menu(value, x, y, w, h);
						cachedItem = (Menu) currentWidget;
					}
					else
					{
						((Menu2) currentWidget).addItem(value);
						cachedItem = ((Menu2) currentWidget).currentItem();
					}
					cachedItem.controller = ScreenLoader.controller;
					cachedItem.originX = x;
					cachedItem.originY = y;
					cachedItem.boxWidth = w;
					cachedItem.boxHeight = h;
					widget = cachedItem;
				}
				widget.label = name;
				widget.backgroundColor = backgroundColor;
				widget.transparent = transparent;
				widget.borderVisible = borderVisible;
				widget.setBorderColor(borderColor);
				widget.setTextColor(textColor);
				widget.selectedBorderColor = selectedBorderColor;
				widget.selectedBackgroundColor = selectedBackgroundColor;
				// Form records are not added to themselves.
				if(!imageList.equals("Form"))
					cachedItem.addItem(widget);
				widget.setItemIndex(index);
				widget.setNormalImage(findImage(normalImage));
				widget.setSelectedImage(findImage(selectedImage));
				widget.setNormalImageAlign(normalAlign);
				widget.setSelectedImageAlign(selectAlign);
				widget.setTextAlign(textAlign);
				widget.setImageAlign(imageAlign);
				widget.setText(text);
			}
			// In mode 1 the first page is selected and redrawn after all records are read.
			if(formMode == 1)
			{
				currentWidget.selectedIndex = 0;
				currentWidget.refresh();
			}
		}
		catch(EOFException eofexception)
		{
			if(formMode == 1)
			{
				currentWidget.selectedIndex = 0;
				currentWidget.refresh();
			}
			return currentWidget;
		}
		catch(Exception exception)
		{
			// Any other error is printed and gives null.
			exception.printStackTrace();
			return null;
		}
		return currentWidget;
	}
}
