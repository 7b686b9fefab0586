package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Menu extends Component implements Callback {

    public UiFlowController controller;

    public Menu(String name, int xPos, int yPos, int wd, int ht) {
        this.name = name;
        super.text = name;
        super.originX = xPos;
        super.originY = yPos;
        super.boxWidth = wd;
        super.boxHeight = ht;
        super.items = new Component[capacity];
        super.selectable = true;
        setState(2);
    }

    public final boolean addItem(Component item) {
        if (count > capacity - 1) {
            System.out.println("Item index too large.");
            return false;
        } else {
            if (count == 0) {
                items = new Component[count + 1];
            } else {
                Component[] grown = new Component[count + 1];
                System.arraycopy(items, 0, grown, 0, count);
                items = grown;
            }
            items[count] = item;
            items[count].lineHeight = lineHeight++;
            if (items[count].selectable) {
                items[count].itemIndex = nextIndex;
                nextIndex++;
            }
            count++;
            return true;
        }
    }

    public final void activate() {
        int i = indexOfItem(selectedIndex);
        if (nextIndex == 1) {
            state = '\u0001';
            if (i > -1) {
                items[i].setHost(this);
            }
        }
        switch (state) {
            case '\0':
                break;
            case '\u0001':
                if (i > -1) {
                    items[i].refresh();
                }
                break;
            case '\u0002':
                refresh();
                break;
        }
    }

    public final void bindHost(Callback caller) {
        host = caller;
        setState(2);
    }

    public final void onResult(int code) {
        setState(code);
        if (host != null) {
            host.onResult(2);
        }
    }

    public final void handleKey(int key) {
        if (key == 32) {
            controller.handleCommand(label + "LSOFT");
        } else if (key == 64) {
            controller.handleCommand(label + "RSOFT");
        } else {
            switch (state) {
                case '\0':
                    break;
                case '\u0001':
                    int i;
                    if ((i = indexOfItem(selectedIndex)) > -1) {
                        items[i].navigate(key);
                    }
                    break;
                case '\u0002':
                    navigate(key);
                    break;
            }
        }
    }

    public final void confirm() {
        if (nextIndex < 1) {
            if (host != null) {
                host.onResult(2);
            }
            return;
        }
        int i;
        if ((i = indexOfItem(selectedIndex)) != -1) {
            if (host != null) {
                host.onResult(1);
            }
            focus();
            items[i].bindHost(this);
        }
    }

    public final void paint(Graphics g, int x0, int y0) {
        if (enabled) {
            return;
        }
        super.paintBackground(g, x0, y0);
        for (int i = 0; i < count; i++) {
            items[i].paint(g, originX + x0, originY + y0);
        }
        int i;
        if ((i = indexOfItem(selectedIndex)) != -1) {
            items[i].paint(g, originX + x0, originY + y0);
        }
        super.paintBorder(g, x0, y0);
    }
}
