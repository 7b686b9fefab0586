/*
 * A box with no border at a given origin and size that shows its own name; painting draws
 * background, then text, then border.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LabelWidget extends Component
{
    public LabelWidget(String name, int originX, int originY, int boxWidth, int boxHeight)
    {
        this.name = name;
        borderVisible = false;
        this.originX = originX;
        this.originY = originY;
        this.boxWidth = boxWidth;
        this.boxHeight = boxHeight;
        text = name;
    }

    public final void paint(Graphics g, int ox, int oy)
    {
        // Nothing is drawn while the inherited enabled flag is true.
        if (enabled) return;

        super.paintBackground(g, ox, oy);
        super.paintText(g, text, ox, oy);
        super.paintBorder(g, ox, oy);
    }
}
