/*
 * A selectable component that shows its text through an inner transparent LabelWidget covering the
 * same box. name, text and label all start as the constructor's name, and setText and setTextAlign
 * pass changes on to the inner label. bindHost stores the host and confirms straight away. confirm
 * passes label to action, reports result 2 to the host and takes focus, so action must be set
 * before bindHost is called.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemWidget extends Component {
    public LabelWidget item;
    public UiFlowController action;

    public ItemWidget(String name, int originX, int originY, int boxWidth, int boxHeight) {
        this.name  = name;
        text       = name;
        label      = name;
        item       = new LabelWidget(text, originX, originY, boxWidth, boxHeight);
        item.transparent = true;
        item.setText(text);
        this.originX  = originX;
        this.originY  = originY;
        this.boxWidth  = boxWidth;
        this.boxHeight = boxHeight;
        selectable = true;
    }

    public final void setText(String text) {
        this.text = text;
        super.setText(this.text);
        item.setText(this.text);
    }

    public final void setTextAlign(int align) {
        textAlign = (byte) align;
        item.setTextAlign(align);
    }

    public final void bindHost(Callback host) {
        this.host = host;
        setState(2);
        confirm();
    }

    public final void confirm() {
        action.handleCommand(label);
        host.onResult(2);
        focus();
    }

    /**
     * Paints only while enabled is false: first the background, then the label in this widget's
     * text color, then the border on top.
     */
    public final void paint(Graphics graphics, int offsetX, int offsetY) {
        if (enabled) return;
        super.paintBackground(graphics, offsetX, offsetY);
        item.setTextColor(textColor);
        item.paint(graphics, offsetX, offsetY);
        super.paintBorder(graphics, offsetX, offsetY);
    }
}
