/*
 * Base of a tree of UI items: each item holds a box whose origin is relative to the coordinates
 * its parent passes to paint, plus colors, optional normal and selected images, text, and a
 * children array of which the first count entries are live. state drives painting: 0 draws the
 * normal look, any other value the selected look, and 1 also adds an outer focus frame. A parent
 * keeps selectedIndex, moves it with navigate on key codes 1, 2, 4, 8 and 16, and refresh marks
 * the selectable child with the matching itemIndex as state 1. handleKey, activate, paint, confirm
 * and bindHost do nothing here and are meant to be overridden.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//Base UI item class
public class Component {
    public boolean enabled = false;
    public static byte defaultAlign = 0;
    public static byte textOffsetY = 0;
    /**
     * charWidth is measured from this font when the item is built, so assigning another font later
     * leaves charWidth unchanged.
     */
    public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    //Max capacity of sub items
    public byte capacity = 127;
    //Sub items
    public Component[] items;
    public Image normalImage = null;
    public Image selectedImage = null;
    public byte normalImageAlign = 0;
    public byte selectedImageAlign = 0;
    public Callback host;
    /**
     * Width of one CJK glyph; it is used both as the per-character width in line wrapping and as
     * the text height when centering text vertically.
     */
    public byte charWidth = (byte) font.charWidth('啊');
    /**
     * Shared by all items; half of it is the inset for left- and right-aligned text.
     */
    public static byte textPadding = 0;
    /**
     * Graphics.HCENTER has the value 1, which paintText and drawImage treat as centered; 0 is
     * left, 2 is right, and other values such as Graphics.LEFT or RIGHT draw nothing.
     */
    public byte textAlign = Graphics.HCENTER;
    public byte imageAlign = Graphics.HCENTER;
    public int originX;
    public int originY;
    public int boxWidth;
    public int boxHeight;
    /**
     * Used by navigate's upward wrap as the number of rows in the grid.
     */
    public byte step = 1;
    public byte columns = 1;
    public boolean transparent = true;
    public int backgroundColor = 0x444444;
    public boolean borderVisible = true;
    public int borderColor = 0xffffff;
    public int textColor = 0xffffff;
    /**
     * 0 is normal, 1 focused, 2 is set by setHost; painting treats every non-zero value as
     * selected.
     */
    public char state = 0;
    public int selectedBorderColor = 0xffffff;
    public int selectedBackgroundColor = 0x999999;
    //index in parent item
    public byte itemIndex;
    //index given to the next sub item
    public byte nextIndex;
    public byte selectedIndex = 0;
    public boolean selectable;
    //Count of sub items
    public byte count;
    public byte lineHeight;
    public String name = "";
    public String label = "command";
    public String text = "";
    public int textWidth;
    public int normalImageWidth;
    public int normalImageHeight;
    public int selectedImageWidth;
    public int selectedImageHeight;

    public Component() {

    }

    public void handleKey(int keyPressed) {

    }

    public void activate() {

    }

    public void paint(Graphics g, int originX, int originY) {

    }

    /**
     * Recurses into the first count children, so the whole subtree ends up with the same flag.
     */
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        for (int i = 0; i < count; i++) {
            items[i].setEnabled(enabled);
        }
    }

    /**
     * Caches the size for painting; passing null clears the image but keeps the old cached sizes.
     */
    public final void setNormalImage(Image image) {
        normalImage = image;
        if (null != normalImage) {
            normalImageWidth = normalImage.getWidth();
            normalImageHeight = normalImage.getHeight();
        }
    }

    public final void setSelectedImage(Image image) {
        selectedImage = image;
        if (null != selectedImage) {
            selectedImageWidth = selectedImage.getWidth();
            selectedImageHeight = selectedImage.getHeight();
        }
    }

    public final void setTextColor(int textColor) {
        this.textColor = textColor;
        for (int i = 0; i < count; i++) {
            items[i].setTextColor(this.textColor);
        }
    }

    public final void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        for (int i = 0; i < count; i++) {
            items[i].setBorderColor(this.borderColor);
        }
    }

    public final void setState(int state) {
        this.state = (char) state;
    }

    /**
     * Caches the pixel width that centered and right alignment rely on, so assigning text directly
     * leaves a stale width.
     */
    public void setText(String text) {
        this.text = text;
        this.textWidth = font.stringWidth(text);
    }

    public void setTextAlign(int textAlign) {
        this.textAlign = (byte) textAlign;
    }

    public final void setImageAlign(int imageAlign) {
        this.imageAlign = (byte) imageAlign;
    }

    public final void setItemIndex(int itemIndex) {
        this.itemIndex = (byte) itemIndex;
    }

    /**
     * Storing a host also puts the item in state 2.
     */
    public final void setHost(Callback host) {
        this.host = host;
        this.setState(2);
    }

    public final void focus() {
        this.state = 1;
    }

    public void bindHost(Callback host) {

    }

    public final void setNormalImageAlign(int normalImageAlign) {
        this.normalImageAlign = (byte) normalImageAlign;
    }

    public final void setSelectedImageAlign(int selectedImageAlign) {
        this.selectedImageAlign = (byte) selectedImageAlign;
    }

    /**
     * Returns the first live child whose name equals the argument, or null.
     */
    public final Component findItem(String name) {
        Component item = null;
        for (int i = 0; i < count; i++) {
            if (items[i].name.equals(name)) {
                item = items[i];
                break;
            }
        }
        return item;
    }

    /**
     * Moves selectedIndex over nextIndex items laid out in columns columns, wrapping at the edges;
     * fire (16) calls confirm instead.
     */
    public final void navigate(int navigation) {
        switch (navigation) {
            case 1: // up
                selectedIndex -= columns;
                if (selectedIndex < 0) {
                    // Moving up from the first cell of the top row wraps to the last item; with
                    // columns 3 and nextIndex 7, index 0 becomes -3 and then 6.
                    if (selectedIndex + columns == 0) {
                        selectedIndex = (byte) (nextIndex - 1);
                    } else {
                        // Otherwise it lands in the previous column of the last row of a
                        // columns*step grid; with columns 3 and step 2, index 1 becomes -2 and
                        // then (-2 + 6 - 1) % 6 = 3.
                        selectedIndex = (byte) ((selectedIndex + columns * step - 1) % (columns * step));
                    }
                }
                break;
            case 4: // left
                selectedIndex--;
                if (selectedIndex < 0) {
                    selectedIndex = (byte) (nextIndex - 1);
                }
                break;
            case 8: // right
                selectedIndex++;
                if (selectedIndex > nextIndex - 1) {
                    selectedIndex = 0;
                }
                break;
            case 2: // down
                selectedIndex += columns;
                // Acts only once the index has passed the last item; with columns 3 and nextIndex
                // 7, index 4 becomes 7 and moves to (7 + 1) % 3 = 2, the top of the next column,
                // while index 6 becomes 9 and wraps to 0.
                if (selectedIndex > nextIndex - columns && selectedIndex > nextIndex - 1) {
                    if (selectedIndex >= nextIndex + columns - 1) {
                        selectedIndex = 0;
                    } else {
                        selectedIndex = (byte) ((selectedIndex + 1) % columns);
                    }

                }
                break;
            case 16: // fire
                confirm();
                break;
            default:
                break;
        }
    }

    public final void setColumns(int columns) {
        this.columns = (byte) columns;
    }

    public void confirm() {

    }

    /**
     * Only selectable children change: the one whose itemIndex equals selectedIndex gets state 1,
     * the others 0.
     */
    public void refresh() {
        for (int i = 0; i < count; i++) {
            if (items[i].selectable) {
                if (items[i].itemIndex == selectedIndex) {
                    items[i].setState(1);
                } else {
                    items[i].setState(0);
                }
            }
        }
    }

    /**
     * Maps a logical itemIndex to its array position among selectable children, or -1 when none
     * matches.
     */
    public final int indexOfItem(int itemIndex) {
        int index = -1;
        for (int i = 0; i < count; i++) {
            if (items[i].selectable && items[i].itemIndex == itemIndex) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Also sets this item's font on g, which paintText then draws with. Screen positions are this
     * item's origin plus the parent origin passed in.
     */
    public final void paintBackground(Graphics g, int originX, int originY) {
        g.setFont(font);
        if (state == 0) {
            if (!transparent) {
                g.setColor(backgroundColor);
                g.fillRect(this.originX + originX, this.originY + originY, boxWidth, boxHeight);
            }
            if (null != normalImage) {
                drawImage(g, normalImage, normalImageWidth, normalImageHeight, originX, originY, normalImageAlign);
            }
        } else {
            if (!transparent) {
                g.setColor(selectedBackgroundColor);
                g.fillRect(this.originX + originX, this.originY + originY, boxWidth, boxHeight);
            }
            if (null != selectedImage) {
                drawImage(g, selectedImage, selectedImageWidth, selectedImageHeight, originX, originY, selectedImageAlign);
            }
        }
    }

    /**
     * The focus frame is drawn one pixel outside the normal border, so state 1 shows a double
     * frame.
     */
    public final void paintBorder(Graphics g, int originX, int originY) {
        if (borderVisible) {
            g.setColor(borderColor);
            g.drawRect(this.originX + originX, this.originY + originY, boxWidth, boxHeight);
            if (state == 1) {
                g.setColor(selectedBorderColor);
                g.drawRect(this.originX + originX - 1, this.originY + originY - 1, boxWidth + 2, boxHeight + 2);
            }
        }
    }

    /**
     * Vertical centering uses charWidth as the text height and textOffsetY shifts every item
     * alike; boxHeight 20 and charWidth 12 put the text 4 pixels below the top.
     */
    public final void paintText(Graphics g, String text, int originX, int originY) {
        if (text.equals("")) {
            return;
        }

        g.setColor(textColor);
        switch (textAlign) {
            case 0:
                g.drawString(text, this.originX + originX + (textPadding >> 1), this.originY + originY + textOffsetY + (boxHeight - charWidth) / 2, Graphics.TOP | Graphics.LEFT);
                break;
            case 1:
                g.drawString(text, this.originX + originX + (boxWidth - textWidth) / 2, this.originY + originY + textOffsetY + (boxHeight - charWidth) / 2, Graphics.TOP | Graphics.LEFT);
                break;
            case 2:
                g.drawString(text, this.originX + originX + (boxWidth - textWidth) - (textPadding >> 1), this.originY + originY + textOffsetY + (boxHeight - charWidth) / 2, Graphics.TOP | Graphics.LEFT);
                break;
            default:
                break;
        }
    }

    /**
     * imageAnchor is passed as the drawRegion transform, and 0 draws the image unchanged with
     * drawImage; horizontal placement follows the imageAlign field, not this argument.
     */
    public final void drawImage(Graphics g, Image image, int width, int height, int originX, int originY, int imageAnchor) {
        if (null == image) {
            return;
        }
        int x = 0;
        int y = 0;
        //Transforms from 4 up turn the image, so width and height swap
        if (imageAnchor < 4) {
            switch (imageAlign) {
                case 0:
                    x = this.originX + originX;
                    y = this.originY + originY + (boxHeight - height) / 2;
                    break;
                case 1:
                    x = this.originX + originX + (boxWidth - width) / 2;
                    y = this.originY + originY + (boxHeight - height) / 2;
                    break;
                case 2:
                    x = this.originX + originX + (boxWidth - width);
                    y = this.originY + originY + (boxHeight - height) / 2;
                    break;
                default:
                    break;
            }
        } else {
            switch (imageAlign) {
                case 0:
                    x = this.originX + originX;
                    y = this.originY + originY + (boxHeight - width) / 2;
                    break;
                case 1:
                    x = this.originX + originX + (boxWidth - height) / 2;
                    y = this.originY + originY + (boxHeight - width) / 2;
                    break;
                case 2:
                    x = this.originX + originX + (boxWidth - height);
                    y = this.originY + originY + (boxHeight - width) / 2;
                    break;
                default:
                    break;
            }
        }
        if (imageAnchor > 0) {
            g.drawRegion(image, 0, 0, width, height, imageAnchor, x, y, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
        }

    }

    /**
     * Returns where the next line starts: just after the first newline, or at the first character
     * whose running width exceeds lineWidth, with 0 meaning the rest fits. Each character counts
     * as charWidth whatever its real glyph width; with charWidth 12 and lineWidth 30 the third
     * character reaches 36, so 2 is returned.
     */
    private int findLineBreak(String string, int lineWidth) {
        int charWidth = 0;
        int start = 0;
        char c;
        for (int i = 0; i < string.length(); i++) {
            c = string.charAt(i);
            if (c == '\n') {
                start = i + 1;
                break;
            }
            charWidth += this.charWidth;
            if (charWidth > lineWidth) {
                start = i;
                break;
            }
        }
        return start;
    }

    //Wrap the canonical text into a limited width
    public final String[] wrapText(String text, Font font, int width) {
        String subString = "";
        int lineBreak = 0;
        String[] result = new String[128];
        int arrayIndex = 0;
        while (true) {
            // A 0 result ends the loop and stores the remainder as the last line; if width is
            // below one charWidth, the break is at 0 and the whole text stays one line. At most
            // 128 lines fit in result.
            lineBreak = findLineBreak(text, width);
            if (lineBreak == 0) {
                result[arrayIndex++] = text;
                break;
            }
            // When the break follows a newline, the newline is dropped from the stored line and
            // the next line starts after it.
            if (text.charAt(lineBreak - 1) == '\n') {
                subString = text.substring(0, lineBreak - 1);
            } else {
                subString = text.substring(0, lineBreak);
            }
            result[arrayIndex++] = subString;
            text = text.substring(lineBreak, text.length());
        }
        // Trims the scratch array to the number of lines produced.
        String[] out = new String[arrayIndex];
        System.arraycopy(result, 0, out, 0, arrayIndex);
        return out;
    }
}
