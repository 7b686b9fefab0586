/*
 * A scrolling list component built from a comma-separated string. Each item becomes a borderless,
 * transparent LabelWidget, and text that is too wide is wrapped onto several items unless marked
 * with '^'. The constructor and setText both rebuild the whole list through parseItems. paint
 * draws visibleCount items starting at selectedIndex, so the selected item is always the top row.
 * It then draws an optional scroll bar sized from scrollPos, scrollEnd and count.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ListBox extends Component {
    public int frameCount = 0;
    public byte visibleCount = 0;
    /**
     * Takes the value of textPadding as set by Component when this object is constructed.
     */
    public int scrollBarWidth = textPadding;
    public int scrollPos = 0;
    public int scrollEnd = 0;

    public ListBox(String name, String text, int originX, int originY, int boxWidth, int boxHeight) {
        this.name     = name;
        // As in setText, a trailing comma makes sure the last item is emitted.
        this.text     = text.endsWith(",") ? text : text + ",";
        this.originX  = originX;
        this.originY  = originY;
        this.boxWidth  = boxWidth;
        this.boxHeight = boxHeight;
        // Number of rows that fit: for example, boxHeight 100, textPadding 4 and charWidth 12 give
        // (100 - 8) / 16 = 5.
        visibleCount = (byte) ((boxHeight - 2 * textPadding) / (charWidth + textPadding));
        columns  = visibleCount;
        parseItems(this.text);
        selectable = true;
    }

    // ── private ──────────────────────────────────────────────────────────────

    private boolean addItem(String itemText) {
        // Once count reaches capacity, the method returns false and adds nothing, so further lines
        // are dropped.
        if (count > capacity - 1) {
            System.out.println("Item index too large.");
            return false;
        }
        // Each item sits half a padding in from the left, and its width is reduced by the padding
        // and the scroll bar width. Its height is one text row, charWidth + textPadding.
        items[count] = new LabelWidget(itemText,
                originX + textPadding / 2, originY,
                boxWidth - textPadding - scrollBarWidth,
                charWidth + textPadding);
        items[count].borderVisible    = false;
        items[count].transparent      = true;
        items[count].setText(itemText);
        items[count].setTextAlign(textAlign);
        items[count].setBorderColor(borderColor);
        items[count].selectedBorderColor    = selectedBorderColor;
        items[count].selectedBackgroundColor = selectedBackgroundColor;
        items[count].backgroundColor        = backgroundColor;
        items[count].setTextColor(textColor);
        items[count].selectable = true;
        // selectable was just set to true, so every item gets the next sequential itemIndex.
        if (items[count].selectable) items[count].itemIndex = nextIndex++;
        count++;
        // step is kept equal to count after every add.
        step = count;
        return true;
    }

    public final void setText(String text) {
        if (!text.endsWith(",")) text = text + ",";
        super.setText(text);
        this.text = text;
        parseItems(text);
    }

    public final void setTextAlign(int align) {
        textAlign = (byte) align;
        for (int i = 0; i < count; i++) items[i].setTextAlign(textAlign);
    }

    // Items are comma separated; a '^' right before the comma keeps the item from being wrapped.
    private void parseItems(String source) {
        // Starts from an empty 128-slot array, so items from any earlier parse are discarded.
        resetItems();
        int start   = 0;
        for (int i = 0; i < source.length(); i++) {
            if (source.charAt(i) == ',') {
                int itemEnd   = i;
                // For example, "Yes,No^," gives "Yes" after wrapping and "No" without wrapping,
                // with the '^' dropped.
                if (i >= 1 && source.charAt(i - 1) == '^') {
                    addItem(source.substring(start, itemEnd - 1));
                } else {
                    // Wrapped against a width of boxWidth + defaultAlign, and each wrapped line
                    // becomes its own item.
                    String[] lines = wrapText(source.substring(start, itemEnd), font,
                            boxWidth + defaultAlign);
                    for (int k = 0; k < lines.length; k++) addItem(lines[k]);
                }
                start = itemEnd + 1;
            }
        }
    }

    private void resetItems() {
        items     = new Component[128];
        count     = 0;
        nextIndex = 0;
    }

    public final void refresh() {}

    /**
     * Unlike ItemWidget, binding only stores the host and sets state 2; the host gets a result
     * only when confirm runs.
     */
    public final void bindHost(Callback host) {
        this.host = host;
        setState(2);
    }

    public final void confirm() {
        host.onResult(2);
        focus();
    }

    public final void paint(Graphics graphics, int offsetX, int offsetY) {
        // Paints only while enabled is false.
        if (enabled) return;
        frameCount++;
        super.paintBackground(graphics, offsetX, offsetY);
        switch (state) {
            // State 1 draws an outline one pixel outside the box in the selected border color.
            // State 2 fills the box with the selected background unless the list is transparent.
            case 1:
                graphics.setColor(selectedBorderColor);
                graphics.drawRect(originX + offsetX - 1, originY + offsetY - 1,
                        boxWidth + 2, boxHeight + 2);
                break;
            case 2:
                if (!transparent) {
                    graphics.setColor(selectedBackgroundColor);
                    graphics.fillRect(originX + offsetX, originY + offsetY, boxWidth, boxHeight);
                    break;
                }
        }
        // When the list is opaque, only the selected item keeps a background so it stands out;
        // selectedIndex must be below count.
        if (!transparent) {
            for (int i = 0; i < count; i++) items[i].transparent = true;
            items[selectedIndex].transparent = false;
        }
        // Items before selectedIndex are not drawn. The window starts at the selected item and
        // stops after visibleCount rows or at the end of the list.
        for (int n = selectedIndex;
                n < selectedIndex + visibleCount && n < count; n++) {
            items[n].backgroundColor = backgroundColor;
            items[n].paint(graphics, offsetX,
                    offsetY + textPadding / 2
                            + (n - selectedIndex) * items[n].boxHeight);
        }
        if (borderVisible) {
            graphics.setColor(borderColor);
            graphics.drawRect(originX + offsetX + boxWidth - scrollBarWidth - 1,
                    originY + offsetY, scrollBarWidth + 1, boxHeight);
            // The thumb's position and length are scaled by (boxHeight - 3) / count. For example,
            // boxHeight 103, count 20, scrollPos 5 and scrollEnd 10 give a thumb 27 px down and 25
            // px long. count must be positive here, since it is a divisor.
            graphics.fillRect(originX + offsetX + boxWidth - scrollBarWidth + 1,
                    originY + offsetY + 2 + scrollPos * (boxHeight - 3) / count,
                    scrollBarWidth - 2,
                    (scrollEnd - scrollPos) * (boxHeight - 3) / count);
            graphics.setColor(borderColor);
            graphics.drawRect(originX + offsetX, originY + offsetY, boxWidth, boxHeight);
        }
    }
}
