/*
 * Menu bar that owns one Menu per added name and a parallel ItemWidget label drawn across the top,
 * itemWidth pixels apart. state decides key routing: in state 2 left and right cycle the selected
 * menu and other keys go to it, in states 0 and 1 every key goes to the current menu. refresh
 * gives the bar's state to the selected menu and its label, resets the others to 0 and passes the
 * bar to the selected menu's bindHost; onResult takes a new state and runs refresh again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
Menu bar: a row of labels, each with its own menu
 */
public final class Menu2 extends Component implements Callback {

    public ItemWidget[] labels;
    public int itemWidth;
    public int itemOffsetY;

    /**
     * Labels are three CJK characters wide and one character tall, and menu bodies are painted one
     * label height below the bar; the bar starts in state 2.
     */
    public Menu2(int originX, int originY, int boxWidth, int boxHeight) {
        //Initialize widget params
        this.labels = new ItemWidget[capacity];
        this.itemWidth = charWidth * 3;
        this.itemOffsetY = charWidth;
        this.originX = originX;
        this.originY = originY;
        this.boxWidth = boxWidth;
        this.boxHeight = boxHeight;
        this.setState(2);
    }

    /**
     * Grows items by one slot per call, copying the old entries, while labels was allocated at
     * full capacity; adding fails once count reaches capacity.
     */
    public final boolean addItem(String name) {
        if (count > capacity - 1) {
            System.out.println("Item index too big.");
            return false;
        }
        if (0 == count) {
            items = new Component[count + 1];
        }
        else {
            Component[] grown = new Component[count + 1];
            System.arraycopy(items, 0, grown, 0, count);
            items = grown;
        }
        items[count] = new Menu(name, originX, originY, boxWidth, boxHeight);
        items[count].itemIndex = nextIndex;
        items[count].setText(name);

        labels[count] = new ItemWidget(items[count].name, originX, originY, itemWidth, itemOffsetY);
        labels[count].setText(items[count].text);
        labels[count].borderVisible = this.borderVisible;
        labels[count].transparent = this.transparent;
        labels[count].setBorderColor(borderColor);
        labels[count].setTextColor(textColor);
        // The new item is selected before refresh, so it receives the bar's state and binding.
        selectedIndex = nextIndex;
        nextIndex++;
        count++;
        refresh();
        return true;
    }

    /**
     * Adopts the reported state and spreads it to the selected menu and label through refresh.
     */
    public final void onResult(int result) {
        this.setState(result);
        refresh();
    }
    public final void activate() {
        ((Menu) items[selectedIndex]).activate();

    }

    /**
     * itemIndex and array position match because addItem assigns both from the same counter, so
     * selectedIndex indexes items directly.
     */
    public final Menu currentItem() {
        return (Menu) items[selectedIndex];
    }

    public final void refresh() {
        for (int i = 0; i < count; i++) {
            if (items[i].itemIndex == selectedIndex) {
                items[i].setState(this.state);
                labels[i].setState(this.state);
                items[i].bindHost(this);
            }
            else {
                items[i].setState(0);
                labels[i].setState(0);
            }
        }
    }

    public final void handleKey(int keyPressed) {
        switch (state) {
            case 0:
                currentItem().handleKey(keyPressed);
                break;
            case 1:
                currentItem().handleKey(keyPressed);
                break;
            case 2:
                switch (keyPressed) {
                    case 4: // left
                        selectedIndex--;
                        if (selectedIndex < 0) {
                            selectedIndex = (byte) (nextIndex - 1);
                        }
                        refresh();
                        break;
                    case 8: // right
                        selectedIndex++;
                        if (selectedIndex > nextIndex - 1) {
                            selectedIndex = 0;
                        }
                        refresh();
                        break;
                    default:
                        currentItem().handleKey(keyPressed);
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Nothing is painted while enabled is true; labels are reloaded from their menus' text on
     * every paint.
     */
    public final void paint(Graphics g, int originX, int originY) {
        if (this.enabled) {
            return;
        }
        for (int i = 0; i < count; i++) {
            // Only labels whose menus are transparent are drawn.
            if (items[i].transparent) {
                labels[i].setText(items[i].text);
                labels[i].paint(g, originX + i * itemWidth, originY);
            }
        }
        if (count > 0) {
            if (currentItem().transparent) {
                g.setColor(backgroundColor);
                // These two lines overdraw the bottom edge of the selected label in the background
                // color, one pixel row each.
                g.drawLine(this.originX + originX + selectedIndex * itemWidth + 1, this.originY + originY + itemOffsetY - 1, this.originX + originX + selectedIndex * itemWidth + itemWidth - 1, this.originY + originY + itemOffsetY - 1);
                g.drawLine(this.originX + originX + selectedIndex * itemWidth + 1, this.originY + originY + itemOffsetY, this.originX + originX + selectedIndex * itemWidth + itemWidth - 1, this.originY + originY + itemOffsetY);
            }
            currentItem().paint(g, originX, originY + itemOffsetY);
        }
    }
}
