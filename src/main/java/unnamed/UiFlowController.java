/*
 * Keeps a small stack of UI pages, each loaded from a .uid path into one of three widget slots,
 * and turns key input and widget commands into changes on the DoudizhuGame singleton. pushPages
 * records a page set in a ten-entry history and loads each page through loadPageWidget, which
 * picks a slot by screen type, manages the static path-keyed image cache shared by all instances,
 * and ends with refreshPage to fill the page from game state. popPages reloads the previous entry
 * and restores its visible page count and selections. activePageCount sets how many bottom slots
 * updateWidgets and paintWidgets touch and which slot is the top page; refreshPageStates routes
 * the KeyState reading to that top page by its path, and handleCommand maps the command strings of
 * pressed widgets to state changes, pushes, pops and count changes. A page's path must be in
 * currentPageNames before it is loaded, or refreshPage cannot find its slot.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMIDlet;

/**
 * The image cache fields are static, so every instance shares them, while the page slots, history
 * and counts belong to each instance. handleCommand uses this by pushing dialog pages onto
 * DoudizhuGame's uiDialog instance rather than onto the instance that received the command.
 */
public final class UiFlowController
{

    /**
     * Index of an item the player tried to use without owning it, or -1 for none. The use-item
     * branch of handleCommand sets it before sending the player to the shop. The daojvsell refresh
     * reads it to preselect that item's button and then sets it back to -1. The daojvuse refresh
     * also sets it back to -1.
     */
    public int selectedItem = -1;

    /**
     * Registers this instance with ScreenLoader and installs an image loader, so every image a
     * screen file asks for goes through loadImage and is tagged with the screen type of the load
     * in progress. It then passes fixed scale arguments to ScreenLoader. Screens can only be
     * loaded after this has run.
     */
    public UiFlowController()
    {
        ScreenLoader.getInstance(this);
        ScreenLoader.setImageLoader(new ImageLoader()
        {
            // Set by the instance initializer to the enclosing controller. getImage reads
            // owner.screenType at each call, not once at construction, so images requested during
            // a type-1 load are recorded as session images.
            private final UiFlowController owner;

            // Any exception from loading is printed and turned into a null image, so one missing
            // file does not stop the screen from being built.
            public final Image getImage(String path)
            {
                try
                {
                    return UiFlowController.loadImage(path, owner.screenType);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                return null;
            }

            { owner = UiFlowController.this; }
        });
        ScreenLoader.getInstance(this);
        ScreenLoader.setScale(240, 320, 2, -1, 0);
    }

    /**
     * Looks up or loads an image in the shared cache of imageCacheSize slots, keyed by path. For
     * type 1 it first adds the path to the session list, which releaseSessionImages uses to decide
     * which cached images survive. Example on an empty cache: loading "/a.png" takes slot 0 and
     * raises imageCount to 1. If "/b.png" then fails to load, slot 1 keeps the key "" and a null
     * image, imageCount still becomes 2, null is returned, and the next new path reuses slot 1.
     */
    public static Image loadImage(String path, int type)
    {
        if (type == 1)
        {
            // The session list is created lazily with every key set to "", and its count is reset
            // here. releaseSessionImages nulls the list, so the next type-1 load starts a fresh
            // list.
            if (sessionImageKeys == null)
            {
                sessionImageKeys = new String[imageCacheSize];
                for (int i = 0; i < sessionImageKeys.length; i++)
                    sessionImageKeys[i] = "";
                sessionImageCount = 0;
            }
            int i = -1;
            for (int idx = 0; idx < sessionImageCount; idx++)
                if (sessionImageKeys[idx].equals(path))
                {
                    i = idx;
                    break;
                }
            // A path is added only once per session, even if a screen asks for it several times.
            if (i == -1)
            {
                sessionImageKeys[sessionImageCount] = path;
                sessionImageCount++;
            }
        }
        // Lazy creation of the shared cache. releaseImages nulls these arrays, so the first lookup
        // after a release rebuilds an empty cache.
        if (imageKeys == null)
        {
            imageCache = new Image[imageCacheSize];
            imageKeys = new String[imageCacheSize];
            for (int i = 0; i < imageKeys.length; i++)
            {
                imageKeys[i] = "";
                imageCache[i] = null;
            }
            imageCount = 0;
        }
        int i = -1;
        // Only the first imageCount slots are searched. Slots cleared by releaseSessionImages stay
        // inside that range with the key "", so they never match a real path.
        for (int idx = 0; idx < imageCount; idx++)
            if (imageKeys[idx].equals(path))
            {
                i = idx;
                break;
            }
        // On a miss the first slot whose key is "" is filled. The key is set only if createImage
        // succeeds, so a failed path never becomes a hit and its slot can be reused.
        if (i == -1)
        {
            for (int idx = 0; idx < imageKeys.length; idx++)
                if (imageKeys[idx].equals(""))
                {
                    try
                    {
                        imageCache[idx] = Image.createImage(path);
                        imageKeys[idx] = path;
                    }
                    catch(Exception e) {
                    }
                    // imageCount is a high-water mark: it grows only when the slot just used is
                    // the first one past it. Reusing a cleared slot lower down leaves it
                    // unchanged.
                    if (imageCount == idx)
                        imageCount++;
                    i = idx;
                    break;
                }
        }
        return imageCache[i];
    }
    /**
     * Drops the whole cache, and pageWidgets too, when the load in progress is type 0 or -1.
     * Because loadPageWidget calls this before it checks pageWidgets, loading a type-0 page
     * discards every slot and starts from a fresh three-slot array.
     */
    private void releaseImages()
    {
        if (screenType == 0 || screenType == -1)
        {
            for (int i = 0; imageKeys != null && i < imageKeys.length; i++)
            {
                imageKeys[i] = "";
                imageCache[i] = null;
            }

            imageCache = null;
            pageWidgets = null;
            imageCount = 0;
            imageKeys = null;
        }
    }
    /**
     * After a type-1 screen is built, keeps only the cached images that screen requested and
     * clears all others, so the cache holds just what the new base page needs. Example: the cache
     * holds "/a.png" and "/b.png" and the screen requests "/b.png" and "/c.png". The session list
     * is then {"/b.png","/c.png"}, the slot of "/a.png" is cleared, and "/b.png", a cache hit, and
     * "/c.png" are kept.
     */
    private void releaseSessionImages()
    {
        if (screenType == 1)
        {
            for (int i = 0; i < imageCount; i++)
            {
                int j = 0;
                // Linear search of the session list. If it runs to sessionImageCount, the cached
                // key was not requested by this screen.
                for (; j < sessionImageCount && !imageKeys[i].equals(sessionImageKeys[j]); j++);
                if (j == sessionImageCount)
                {
                    imageKeys[i] = "";
                    imageCache[i] = null;
                }
            }

            sessionImageKeys = null;
        }
    }

    /**
     * Activates slots 0 to activePageCount-1 from the bottom up. Unlike paintWidgets it does not
     * skip null slots, so it relies on every slot below activePageCount being loaded.
     */
    public final void updateWidgets()
    {
        for(int i = 0; i < activePageCount; i++)
            pageWidgets[i].activate();

    }

    /**
     * Paints the visible slots from the bottom up, so each higher slot draws over the ones below
     * it. Slot 1 is skipped while overlayVisible is false. Example: with activePageCount 3 and
     * overlayVisible false, slots 0 and 2 are drawn. The failed-purchase branch of handleCommand
     * uses this to show the message in slot 2 without the confirmation in slot 1.
     */
    public final void paintWidgets(Graphics g, int x, int y)
    {
        for(int k = 0; k < activePageCount; k++)
            if((k != 1 || overlayVisible) && pageWidgets[k] != null)
                pageWidgets[k].paint(g, x, y);

    }

    /**
     * Loads one page into a slot chosen by type. Types 0 and 1 go to slot 0 from the screen file.
     * Type 2 goes to slot 1 if it is empty and otherwise to slot 2. Type 3 uses the same slot rule
     * but takes the prebuilt widgetTemplates[templateIndex] instead of loading. Example: pushing
     * daojvsell (0), shifoukuang (2) and tishikuang (2) puts them in slots 0, 1 and 2, because the
     * type-0 load empties the array first.
     */
    private void loadPageWidget(String path, int type, int templateIndex)
    {
        // screenType must be set before the load, because the image loader installed in the
        // constructor reads it during loadScreen to tag session images.
        screenType = type;
        releaseImages();
        // Only needed when releaseImages ran and nulled the array, or on the first load. A type-1
        // or type-2 load keeps the existing slots.
        if(pageWidgets == null)
            pageWidgets = new Component[3];
        if(screenType == 0 || screenType == 1)
            pageWidgets[0] = ScreenLoader.getInstance(this).loadScreen(path);
        else
        if(screenType == 2)
        {
            // When slots 1 and 2 are both full and no type-0 load came first, a type-2 load
            // replaces whatever is in slot 2.
            if(pageWidgets[1] == null)
                pageWidgets[1] = ScreenLoader.getInstance(this).loadScreen(path);
            else
                pageWidgets[2] = ScreenLoader.getInstance(this).loadScreen(path);
        }
        else
        if(screenType == 3)
        {
            if(pageWidgets[1] == null)
                pageWidgets[1] = widgetTemplates[templateIndex];
            else
                pageWidgets[2] = widgetTemplates[templateIndex];
        }
        // Pruning happens after the load, so the images just requested are already in the session
        // list and survive. Images that refreshPage loads on the next line through loadCachedImage
        // are not added to it.
        releaseSessionImages();
        // Fills the new page from game state. It does nothing unless the path is already in
        // currentPageNames.
        refreshPage(path);
    }

    /**
     * Loads an extra type-2 page as the third entry of the current page set. Writing
     * currentPageNames[2] first lets refreshPage find it. This array is the same object stored in
     * pageHistory, so the history entry changes too, and the array needs at least three entries.
     */
    public final void showPage(String path)
    {
        currentPageNames[2] = path;
        loadPageWidget(path, 2, -1);
    }

    /**
     * Records a new page set in the history and loads it. dirty is the caller's snapshot of the
     * outgoing selections; callers pass collectWidgetStates() as an argument, so it is taken
     * before any page is reloaded. updateOverlay becomes activePageCount, and every call in this
     * file passes 1, so only the base page is visible until a command raises the count.
     */
    public final void pushPages(String pages[], int params[][], int updateOverlay, int dirty[])
    {
        // The history is created on first use with ten entries for names, load parameters, saved
        // counts and saved selections.
        if (pageHistory == null)
        {
            pageHistory = new String[10][];
            historyDepth = 0;

            pageHistoryParams = new int[10][][];
            savedPageCounts = new int[10];
            savedWidgetStates = new int[10][];
        }

        // The outgoing selections and visible count are stored on the entry that is about to be
        // covered, which is where popPages reads them. On the first push there is no entry below,
        // so dirty is dropped.
        if (historyDepth > 0)
        {
            savedWidgetStates[historyDepth - 1] = dirty;
            savedPageCounts[historyDepth - 1] = activePageCount;
        }
        // The names must be current before loading, because loadPageWidget ends with refreshPage,
        // which finds each page's slot by its position in currentPageNames.
        currentPageNames = pages;
        pageHistory[historyDepth] = currentPageNames;
        pageHistoryParams[historyDepth] = params;
        historyDepth++;
        activePageCount = updateOverlay;
        // params[i][0] is the screen type passed to loadPageWidget and params[i][1] the template
        // index, used only by type 3.
        for (int i = 0; i < pages.length; i++)
            loadPageWidget(pages[i], params[i][0], params[i][1]);

        // A new page set always starts with slot 1 visible, even if a command had hidden it.
        overlayVisible = true;
    }

    /**
     * Returns to the previous page set. Nothing happens at depth 1 or below, so the first entry is
     * never removed. The previous entry's pages are reloaded with their stored types, then its
     * saved visible count and selections are restored.
     */
    public final void popPages()
    {
        if (historyDepth > 1)
        {
            historyDepth--;
            currentPageNames = pageHistory[historyDepth - 1];
            int[][] restore = pageHistoryParams[historyDepth - 1];

            int[] dirty = savedWidgetStates[historyDepth - 1];

            // Reloading runs refreshPage once per page, with the selections the freshly loaded
            // widgets start with.
            for (int i = 0; i < restore.length; i++)
                loadPageWidget(currentPageNames[i], restore[i][0], restore[i][1]);
            activePageCount = savedPageCounts[historyDepth - 1];
            // Selections are restored before a second refreshPage, because several refreshes read
            // selectedIndex. On stageselect, for instance, the highlighted label and sprite
            // position follow it, so the restored choice is shown again. Only slots below the
            // restored count are touched.
            for (int i = 0; i < activePageCount; i++)
            {
                pageWidgets[i].selectedIndex = (byte)dirty[i];
                refreshPage(currentPageNames[i]);
            }

        }
    }

    /**
     * Snapshots each slot's selectedIndex for pushPages to store. The array always has
     * pageWidgets.length entries. Copying stops at the first null slot and leaves the rest 0.
     * Example: slots [A with selection 2, null, C with selection 1] give [2, 0, 0].
     */
    public final int[] collectWidgetStates()
    {
        int rc[] = new int[pageWidgets.length];
        for (int i = 0; i < pageWidgets.length && pageWidgets[i] != null; i++)
            rc[i] = pageWidgets[i].selectedIndex;

        return rc;
    }

    /**
     * Sends the current KeyState reading to the top page, slot activePageCount-1, using rules
     * chosen by that page's path. Each branch acts on at most one key and returns, so one call
     * gives at most one handleKey call or page change, apart from the fapaiqiandaoju branch which
     * can refresh and push. Pages with no branch ignore input here, and with no visible page it
     * returns at once.
     */
    public final void refreshPageStates()
    {
        if (activePageCount == 0)
            return;
        // The top slot may still be null, for example after a command raised activePageCount above
        // the loaded slots, so this check guards every branch below.
        if (pageWidgets != null && pageWidgets[activePageCount - 1] != null)
        {
            String currentPage = currentPageNames[activePageCount - 1];
            // Pages that call applyBlockedFlags first let a blink key take priority over the other
            // keys in that call. handleKey receives single-bit values: 16, 32 and 64 here and 1,
            // 2, 4 and 8 from applyBlockedFlags.
            if (currentPage.equals("/uidata/menu.uid"))
            {
                if (applyBlockedFlags())
                {
                    KeyState.getInstance().reset();
                    return;
                }
                if (KeyState.getInstance().isPressed(5)
                    || KeyState.getInstance().isPressed(6))
                {
                    pageWidgets[activePageCount - 1].handleKey(16);
                    return;
                }
                if (KeyState.getInstance().isPressed(7))
                {
                    pageWidgets[activePageCount - 1].handleKey(64);
                    return;
                }
                return;
            }
            if (currentPage.equals("/uidata/shifoukuang2.uid"))
            {
                if (KeyState.getInstance().isPressed(6))
                {
                    pageWidgets[activePageCount - 1].handleKey(32);
                    return;
                }
                if (KeyState.getInstance().isPressed(7))
                {
                    pageWidgets[activePageCount - 1].handleKey(64);
                    return;
                }
                return;
            }
            if (currentPage.equals("/uidata/help.uid"))
            {
                if (KeyState.getInstance().isPressed(7))
                {
                    pageWidgets[activePageCount - 1].handleKey(64);
                    return;
                }
                if (KeyState.getInstance().isPressed(6))
                {
                    pageWidgets[activePageCount - 1].handleKey(32);
                    return;
                }
                // Pages the active list box by its visibleCount. A findBlinkKey value of 1 or 3
                // moves forward, 0 or 2 moves back, and any other value does nothing. Forward
                // works only while selectedIndex < nextIndex - visibleCount. label13 shows
                // selectedIndex/visibleCount+1 over nextIndex/visibleCount. Example with
                // visibleCount 5 and nextIndex 20: 0 becomes 5 and the label reads "2/4"; at 15
                // forward stops, and back goes to 10, "3/4".
                if (KeyState.getInstance().findBlinkKey() != 0 && KeyState.getInstance().findBlinkKey() != 2)
                {
                    if ((KeyState.getInstance().findBlinkKey() == 1 || KeyState.getInstance().findBlinkKey() == 3) && pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId).selectedIndex < pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId).nextIndex - ((ListBox)pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId)).visibleCount)
                    {
                        pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId).selectedIndex += ((ListBox)pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId)).visibleCount;
                        pageWidgets[activePageCount - 1].findItem("label13").setText(String.valueOf(pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId).selectedIndex / ((ListBox)pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId)).visibleCount + 1) + "/" + String.valueOf(pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId).nextIndex / ((ListBox)pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId)).visibleCount));
                        return;
                    }
                } else
                if (pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId).selectedIndex > 0)
                {
                    // Going back only needs selectedIndex > 0, so a box whose selectedIndex is a
                    // multiple of visibleCount returns to 0 and no lower.
                    pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId).selectedIndex -= ((ListBox)pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId)).visibleCount;
                    pageWidgets[activePageCount - 1].findItem("label13").setText(String.valueOf(pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId).selectedIndex / ((ListBox)pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId)).visibleCount + 1) + "/" + String.valueOf(pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId).nextIndex / ((ListBox)pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId)).visibleCount));
                    return;
                }
                return;
            }
            if (currentPage.equals("/uidata/option.uid"))
            {
                if (applyBlockedFlags())
                {
                    KeyState.getInstance().reset();
                    return;
                }
                if (KeyState.getInstance().isPressed(7))
                {
                    pageWidgets[activePageCount - 1].handleKey(64);
                    return;
                }
                if (KeyState.getInstance().isPressed(6) || KeyState.getInstance().isPressed(5))
                {
                    pageWidgets[activePageCount - 1].handleKey(32);
                    return;
                }
                return;
            }
            if (currentPage.equals("/uidata/about.uid"))
            {
                if (KeyState.getInstance().isPressed(7))
                {
                    pageWidgets[activePageCount - 1].handleKey(64);
                    return;
                }
                if (KeyState.getInstance().findBlinkKey() != 0 && KeyState.getInstance().findBlinkKey() != 2)
                {
                    // Same paging rule and label13 indicator as the help page. This page has no
                    // branch for key 6.
                    if ((KeyState.getInstance().findBlinkKey() == 1 || KeyState.getInstance().findBlinkKey() == 3) && pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId).selectedIndex < pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId).nextIndex - ((ListBox)pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId)).visibleCount)
                    {
                        pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId).selectedIndex += ((ListBox)pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId)).visibleCount;
                        pageWidgets[activePageCount - 1].findItem("label13").setText(String.valueOf(pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId).selectedIndex / ((ListBox)pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId)).visibleCount + 1) + "/" + String.valueOf(pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId).nextIndex / ((ListBox)pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId)).visibleCount));
                        return;
                    }
                } else
                if (pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId).selectedIndex > 0)
                {
                    pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId).selectedIndex -= ((ListBox)pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId)).visibleCount;
                    pageWidgets[activePageCount - 1].findItem("label13").setText(String.valueOf(pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId).selectedIndex / ((ListBox)pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId)).visibleCount + 1) + "/" + String.valueOf(pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId).nextIndex / ((ListBox)pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId)).visibleCount));
                    return;
                }
                return;
            }
            // menuselect resets KeyState after each handled key as well as after a blink key. Most
            // other pages reset only after a blink key.
            if (currentPage.equals("/uidata/menuselect.uid"))
            {
                if (applyBlockedFlags())
                {
                    KeyState.getInstance().reset();
                    return;
                }
                if (KeyState.getInstance().isPressed(6) || KeyState.getInstance().isPressed(5))
                {
                    pageWidgets[activePageCount - 1].handleKey(16);
                    KeyState.getInstance().reset();
                    return;
                }
                if (KeyState.getInstance().isPressed(7))
                {
                    pageWidgets[activePageCount - 1].handleKey(64);
                    KeyState.getInstance().reset();
                    return;
                }
                return;
            }
            if (currentPage.equals("/uidata/stageselect.uid"))
            {
                if (applyBlockedFlags())
                {
                    KeyState.getInstance().reset();
                    return;
                }
                if (KeyState.getInstance().isPressed(5)
                    || KeyState.getInstance().isPressed(6))
                {
                    pageWidgets[activePageCount - 1].handleKey(16);
                    return;
                }
                if (KeyState.getInstance().isPressed(7))
                {
                    pageWidgets[activePageCount - 1].handleKey(64);
                    return;
                }
                return;
            }
            if (currentPage.equals("/uidata/00in.uid"))
            {
                if (KeyState.getInstance().isPressed(6))
                {
                    pageWidgets[activePageCount - 1].handleKey(32);
                    return;
                }
                return;
            }
            if (currentPage.equals("/uidata/01in.uid"))
            {
                if (KeyState.getInstance().isPressed(6))
                {
                    pageWidgets[activePageCount - 1].handleKey(32);
                    return;
                }
                return;
            }
            if (currentPage.equals("/uidata/02in.uid"))
            {
                if (KeyState.getInstance().isPressed(6))
                {
                    pageWidgets[activePageCount - 1].handleKey(32);
                    return;
                }
                return;
            }
            if (currentPage.equals("/uidata/03in.uid"))
            {
                if (KeyState.getInstance().isPressed(6))
                {
                    pageWidgets[activePageCount - 1].handleKey(32);
                    return;
                }
                return;
            }
            if (currentPage.equals("/uidata/ziliao.uid"))
            {
                if (KeyState.getInstance().isPressed(6) || KeyState.getInstance().isPressed(5))
                {
                    pageWidgets[activePageCount - 1].handleKey(32);
                    return;
                }
                return;
            }
            // While itemChanged is set, only key 14 advances this dialog. The dialog-advance
            // command clears itemChanged once the text has been read to its end.
            if (currentPage.equals("/uidata/duihuakuang.uid"))
            {
                if (DoudizhuGame.getInstance().itemChanged)
                {
                    if (KeyState.getInstance().isPressed(14))
                    {
                        pageWidgets[activePageCount - 1].handleKey(32);
                        return;
                    }
                } else
                if (KeyState.getInstance().isPressed(6) || KeyState.getInstance().isPressed(5))
                {
                    pageWidgets[activePageCount - 1].handleKey(32);
                    return;
                }
                return;
            }
            if (currentPage.equals("/uidata/instr.uid"))
            {
                if (KeyState.getInstance().isPressed(6) || KeyState.getInstance().isPressed(5))
                {
                    pageWidgets[activePageCount - 1].handleKey(32);
                    return;
                }
                return;
            }
            if (currentPage.equals("/uidata/inselect.uid"))
            {
                if (applyBlockedFlags())
                {
                    KeyState.getInstance().reset();
                    return;
                }
                if (KeyState.getInstance().isPressed(5)
                    || KeyState.getInstance().isPressed(6))
                {
                    pageWidgets[activePageCount - 1].handleKey(16);
                    return;
                }
                return;
            }
            if (currentPage.equals("/uidata/shifoukuang.uid"))
            {
                if (applyBlockedFlags())
                {
                    KeyState.getInstance().reset();
                    return;
                }
                if (KeyState.getInstance().isPressed(5))
                {
                    pageWidgets[activePageCount - 1].handleKey(16);
                    return;
                }
                return;
            }
            if (currentPage.equals("/uidata/tishikuang.uid"))
            {
                if (KeyState.getInstance().isPressed(5))
                {
                    pageWidgets[activePageCount - 1].handleKey(16);
                    return;
                }
                return;
            }
            // Key 7 has two meanings. In most states it goes to the page through handleKey(64).
            // When subPhase is 17, smsFlags[0] is -1 or above useLimit, and the discard-pile case
            // does not apply, key 7 opens sms.uid instead and key 14 takes the handleKey(64) role.
            // refreshPage changes label17 and label18 under the same condition, so the labels
            // match the keys.
            if (currentPage.equals("/uidata/renwutishikuang.uid"))
            {
                if (KeyState.getInstance().isPressed(6))
                {
                    pageWidgets[activePageCount - 1].handleKey(32);
                    return;
                }
                // && binds tighter than ||, so this reads (smsFlags[0] set and within useLimit) or
                // subPhase not 17 or (no play history and a non-empty discard pile).
                if (DoudizhuGame.getInstance().smsFlags[0] != -1 && DoudizhuGame.getInstance().smsFlags[0] <= DoudizhuGame.useLimit || DoudizhuGame.getInstance().subPhase != 17 || DoudizhuGame.getInstance().playHistory.size == 0 && DoudizhuGame.getInstance().discardPile != null && DoudizhuGame.getInstance().discardPile.size > 0)
                {
                    if (KeyState.getInstance().isPressed(7))
                    {
                        pageWidgets[activePageCount - 1].handleKey(64);
                        return;
                    }
                } else
                {
                    // moveCount 2 picks the promo text and purchase result for this entry point,
                    // and moveIndex 0 starts the sms page in its reading state, where it pages the
                    // text.
                    if (KeyState.getInstance().isPressed(7))
                    {
                        DoudizhuGame.getInstance().moveCount = 2;
                        DoudizhuGame.getInstance().moveIndex = 0;
                        pushPages(new String[] {
                            "/uidata/sms.uid"
                        }, new int[][] {
                            new int[] {
                                0, -1
                            }
                        }, 1, collectWidgetStates());
                        return;
                    }
                    if (KeyState.getInstance().isPressed(14))
                    {
                        pageWidgets[activePageCount - 1].handleKey(64);
                        return;
                    }
                }
                return;
            }
            if (currentPage.equals("/uidata/jieguo.uid"))
            {
                if (KeyState.getInstance().isPressed(6)
                    || KeyState.getInstance().isPressed(5))
                {
                    pageWidgets[activePageCount - 1].handleKey(32);
                    return;
                }
                if (KeyState.getInstance().isPressed(7))
                {
                    pageWidgets[activePageCount - 1].handleKey(64);
                    return;
                }
                return;
            }
            // Unlike most pages, this branch always resets KeyState at the end, whether or not a
            // key was handled. After a blink key it refreshes, so the item description follows the
            // new selection. Key 14 opens the three-page shop.
            if (currentPage.equals("/uidata/fapaiqiandaoju.uid"))
            {
                if (applyBlockedFlags())
                {
                    refreshPage("/uidata/fapaiqiandaoju.uid");
                    KeyState.getInstance().reset();
                } else
                if (KeyState.getInstance().isPressed(6) || KeyState.getInstance().isPressed(5))
                {
                    pageWidgets[activePageCount - 1].handleKey(16);
                } else
                if (KeyState.getInstance().isPressed(7))
                    pageWidgets[activePageCount - 1].handleKey(64);
                else
                if (KeyState.getInstance().isPressed(14))
                    pushPages(new String[] {
                        "/uidata/daojvsell.uid", "/uidata/shifoukuang.uid", "/uidata/tishikuang.uid"
                    }, new int[][] {
                        new int[] {
                            0, -1
                        }, new int[] {
                            2, -1
                        }, new int[] {
                            2, -1
                        }
                    }, 1, collectWidgetStates());
                // Also runs after key 14 pushed the shop, so the press is not seen again by the
                // newly loaded pages.
                KeyState.getInstance().reset();
                return;
            }
            // The three bujiao paths share one rule: blink keys first, then 5 or 6 send
            // handleKey(16).
            if (currentPage.equals("/uidata/bujiao1fen.uid") || currentPage.equals("/uidata/bujiao0fen.uid") || currentPage.equals("/uidata/bujiao2fen.uid"))
            {
                if (applyBlockedFlags())
                {
                    KeyState.getInstance().reset();
                    return;
                }
                if (KeyState.getInstance().isPressed(6) || KeyState.getInstance().isPressed(5))
                {
                    pageWidgets[activePageCount - 1].handleKey(16);
                    return;
                }
                return;
            }
            // The blink refresh rewrites the description from the new selectedIndex. Key 5 or 6
            // resets KeyState twice, once in the branch and once after it.
            if (currentPage.equals("/uidata/daojvuse.uid"))
            {
                if (applyBlockedFlags())
                {
                    refreshPage("/uidata/daojvuse.uid");
                    KeyState.getInstance().reset();
                } else
                if (KeyState.getInstance().isPressed(6) || KeyState.getInstance().isPressed(5))
                {
                    pageWidgets[activePageCount - 1].handleKey(16);
                    KeyState.getInstance().reset();
                } else
                if (KeyState.getInstance().isPressed(7))
                    pageWidgets[activePageCount - 1].handleKey(64);
                KeyState.getInstance().reset();
                return;
            }
            if (currentPage.equals("/uidata/daojvsell.uid"))
            {
                if (applyBlockedFlags())
                {
                    refreshPage("/uidata/daojvsell.uid");
                    KeyState.getInstance().reset();
                    return;
                }
                if (KeyState.getInstance().isPressed(6) || KeyState.getInstance().isPressed(5))
                {
                    pageWidgets[activePageCount - 1].handleKey(16);
                    return;
                }
                if (KeyState.getInstance().isPressed(7))
                {
                    pageWidgets[activePageCount - 1].handleKey(64);
                    return;
                }
                return;
            }
            // The tool page opens with key 14 only when pendingAction is -1 and currentSeat is 0.
            // toolAvailable is cleared here and set again by the use-item RSOFT command when the
            // tool pages are popped.
            if (currentPage.equals("/uidata/mainmenu.uid"))
            {
                if (KeyState.getInstance().isPressed(6))
                {
                    pageWidgets[activePageCount - 1].handleKey(32);
                    return;
                }
                if (KeyState.getInstance().isPressed(7))
                {
                    pageWidgets[activePageCount - 1].handleKey(64);
                    return;
                }
                if (KeyState.getInstance().isPressed(14) && DoudizhuGame.getInstance().pendingAction == -1 && DoudizhuGame.getInstance().table.currentSeat == 0)
                {
                    pushPages(new String[] {
                        "/uidata/daojvuse.uid", "/uidata/tishikuang.uid"
                    }, new int[][] {
                        new int[] {
                            0, -1
                        }, new int[] {
                            2, -1
                        }
                    }, 1, collectWidgetStates());
                    DoudizhuGame.getInstance().toolAvailable = false;
                    return;
                }
                return;
            }
            if (currentPage.equals("/uidata/selectdialog2.uid"))
            {
                if (applyBlockedFlags())
                {
                    KeyState.getInstance().reset();
                    return;
                }
                if (KeyState.getInstance().isPressed(14))
                    pageWidgets[activePageCount - 1].handleKey(16);
                return;
            }
            // The refresh after a blink key shows heroineQuotes for the new selection in textbox0.
            if (currentPage.equals("/uidata/selectdialog6.uid"))
            {
                if (applyBlockedFlags())
                {
                    KeyState.getInstance().reset();
                    refreshPage("/uidata/selectdialog6.uid");
                    return;
                }
                if (KeyState.getInstance().isPressed(6) || KeyState.getInstance().isPressed(5))
                    pageWidgets[activePageCount - 1].handleKey(16);
                return;
            }
            // Keys 6 and 7 work in every moveIndex state. Paging and the label4 update happen only
            // while moveIndex is 0, the reading state set before the page is pushed.
            if (currentPage.equals("/uidata/sms.uid"))
            {
                if (KeyState.getInstance().isPressed(6))
                {
                    pageWidgets[activePageCount - 1].handleKey(32);
                    return;
                }
                if (KeyState.getInstance().isPressed(7))
                {
                    pageWidgets[activePageCount - 1].handleKey(64);
                    return;
                }
                // Paging uses label5 as the indicator, on the same rule as help and about.
                if (DoudizhuGame.getInstance().moveIndex == 0)
                {
                    if (KeyState.getInstance().findBlinkKey() != 0 && KeyState.getInstance().findBlinkKey() != 2)
                    {
                        if ((KeyState.getInstance().findBlinkKey() == 1 || KeyState.getInstance().findBlinkKey() == 3) && pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId).selectedIndex < pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId).nextIndex - ((ListBox)pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId)).visibleCount)
                        {
                            pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId).selectedIndex += ((ListBox)pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId)).visibleCount;
                            pageWidgets[activePageCount - 1].findItem("label5").setText(String.valueOf(pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId).selectedIndex / ((ListBox)pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId)).visibleCount + 1) + "/" + String.valueOf(pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId).nextIndex / ((ListBox)pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId)).visibleCount));
                        }
                    } else
                    if (pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId).selectedIndex > 0)
                    {
                        pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId).selectedIndex -= ((ListBox)pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId)).visibleCount;
                        pageWidgets[activePageCount - 1].findItem("label5").setText(String.valueOf(pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId).selectedIndex / ((ListBox)pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId)).visibleCount + 1) + "/" + String.valueOf(pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId).nextIndex / ((ListBox)pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId)).visibleCount));
                    }
                    // label4 is disabled once the active box has reached its last screen, compared
                    // against textbox0's nextIndex. The sms LSOFT command only sends while label4
                    // is disabled, so the player has to page to the end first.
                    if (pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId).selectedIndex >= pageWidgets[activePageCount - 1].findItem("textbox0").nextIndex - ((ListBox)pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId)).visibleCount)
                        pageWidgets[activePageCount - 1].findItem("label4").setEnabled(false);
                    else
                        pageWidgets[activePageCount - 1].findItem("label4").setEnabled(true);
                }
                return;
            }
        }
    }

    /**
     * Converts a blink key reading into a handleKey bit. A negative reading means nothing to do
     * and returns false. Values 0 to 3 pick 1, 2, 4 or 8 from the table. Example: a reading of 2
     * calls handleKey(4) and returns true, and the caller then resets KeyState and stops.
     */
    private boolean applyBlockedFlags()
    {
        byte pressed = KeyState.getInstance().findBlinkKey();
        int keys[] = {
            1, 2, 4, 8
        };
        if (pressed >= 0)
        {
            pageWidgets[activePageCount - 1].handleKey(keys[pressed]);
            return true;
        }
        return false;
    }

    /**
     * Runs the command string of a pressed widget. Many strings are button labels set in this
     * file, such as an action prefix followed by an item index. Branches are tested in order, so
     * each exact RSOFT form comes before the prefix test that would also match it, as with the
     * stage selection command ahead of its four-character prefix. Most branches change
     * activePageCount, push or pop pages, or set fields on DoudizhuGame.
     */
    public final void handleCommand(String c)
    {
        // When firstLaunch is false, the command is kept in pendingEvent and the confirmation page
        // is shown one slot higher. The confirm commands below then act on pendingEvent.
        if (c.equals("\u5F00\u59CB\u6E38\u620F"))
        {
            if (DoudizhuGame.getInstance().firstLaunch)
            {
                DoudizhuGame.getInstance().loadGameData(true);
                DoudizhuGame.getInstance().phase = 2;
            } else
            {
                DoudizhuGame.getInstance().pendingEvent = c;
                // The shifoukuang2 refresh picks its question text from pendingEvent, so
                // pendingEvent must be set before this call.
                refreshPage("/uidata/shifoukuang2.uid");
                activePageCount++;
            }
        } else
        if (c.equals("\u8BFB\u53D6\u6E38\u620F"))
            DoudizhuGame.getInstance().phase = 2;
        else
        if (c.equals("\u5E2E\u52A9"))
        {
            // After the push, help.uid is the only page and sits in slot 0, so activePageCount-1
            // is 0. The text is filled first so the box's nextIndex is known, then label13 gets
            // its first indicator. With visibleCount 5 and 20 lines that reads "1/4".
            pushPages(new String[] {
                "/uidata/help.uid"
            }, new int[][] {
                new int[] {
                    0, -1
                }
            }, 1, collectWidgetStates());
            DoudizhuGame.getInstance().setTextboxText(activePageCount - 1, "textbox0", GameConfig.getInstance().helpText);
            pageWidgets[activePageCount - 1].findItem("label13").setText(String.valueOf(pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId).selectedIndex / ((ListBox)pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId)).visibleCount + 1) + "/" + String.valueOf(pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId).nextIndex / ((ListBox)pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId)).visibleCount));
        } else
        if (c.equals("\u8BBE\u7F6E"))
        {
            pushPages(new String[] {
                "/uidata/option.uid"
            }, new int[][] {
                new int[] {
                    0, -1
                }
            }, 1, collectWidgetStates());
        } else
        if (c.equals("\u8BBE\u7F6ERSOFT"))
            popPages();
        else
        if (c.equals("\u8BBE\u7F6ELSOFT"))
        {
            // The option refresh shows selectedIndex 1 when volume is 0, so index 1 means muted.
            // Muting stops all sounds. Unmuting restarts music only in phase 1, playing track 2,
            // or in phase 7, playing track roundIndex. Any other selection leaves the volume
            // unchanged, and the page is popped either way.
            if (SoundManager.volume == 5 && pageWidgets[activePageCount - 1].selectedIndex == 1)
            {
                SoundManager.volume = 0;
                SoundManager.stopAll();
            } else
            if (SoundManager.volume == 0 && pageWidgets[activePageCount - 1].selectedIndex == 0)
            {
                SoundManager.volume = 5;
                if (DoudizhuGame.getInstance().phase == 1)
                    SoundManager.play(2);
                else
                if (DoudizhuGame.getInstance().phase == 7)
                    SoundManager.play(0 + DoudizhuGame.getInstance().roundIndex);
            }
            popPages();
        } else
        if (c.equals("\u5173\u4E8E"))
        {
            pushPages(new String[] {
                "/uidata/about.uid"
            }, new int[][] {
                new int[] {
                    0, -1
                }
            }, 1, collectWidgetStates());
            DoudizhuGame.getInstance().setTextboxText(activePageCount - 1, "textbox0", GameConfig.getInstance().creditsText);
            pageWidgets[activePageCount - 1].findItem("label13").setText(String.valueOf(pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId).selectedIndex / ((ListBox)pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId)).visibleCount + 1) + "/" + String.valueOf(pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId).nextIndex / ((ListBox)pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId)).visibleCount));
        } else
        if (c.equals("\u9000\u51FA\u6E38\u620F"))
        {
            // Uses the same pendingEvent confirmation flow as the start command.
            DoudizhuGame.getInstance().pendingEvent = c;
            refreshPage("/uidata/shifoukuang2.uid");
            activePageCount++;
        } else
        if (c.equals("\u5C01\u9762RSOFT"))
            GameMIDlet.getInstance().recommendGameStart();
        else
        if (c.equals("\u6E38\u620F\u4E2D\u5FC3"))
            GameMIDlet.getInstance().platformRequestMy(GameMIDlet.getInstance().getAppProperty("GameCenterUrl"));
        else
        if (c.equals("\u4E8C\u6B21\u786E\u8BA4RSOFT"))
        {
            // Confirm acts on the command stored in pendingEvent: reload the data for a new game,
            // stop the game, or go back to phase 0 with waiting cleared. Any other pendingEvent
            // does nothing.
            if (DoudizhuGame.getInstance().pendingEvent.equals("\u5F00\u59CB\u6E38\u620F"))
            {
                DoudizhuGame.getInstance().loadGameData(true);
                DoudizhuGame.getInstance().firstLaunch = true;
                DoudizhuGame.getInstance().phase = 2;
            } else
            if (DoudizhuGame.getInstance().pendingEvent.equals("\u9000\u51FA\u6E38\u620F"))
                DoudizhuGame.getInstance().stopped = true;
            else
            if (DoudizhuGame.getInstance().pendingEvent.equals("\u8FD4\u56DE\u4E3B\u83DC\u5355"))
            {
                DoudizhuGame.getInstance().phase = 0;
                DoudizhuGame.getInstance().waiting = false;
            }
        } else
        if (c.equals("\u4E8C\u6B21\u786E\u8BA4LSOFT"))
        {
            // Cancel undoes how the confirmation was shown. For the event from the return-to-menu
            // command, which set the count to 3 and hid slot 1, it restores count 1 and the
            // overlay. Other events raised the count by one, so it is lowered by one.
            if (DoudizhuGame.getInstance().pendingEvent.equals("\u8FD4\u56DE\u4E3B\u83DC\u5355"))
            {
                activePageCount = 1;
                overlayVisible = true;
            } else
            {
                activePageCount--;
            }
        } else
        if (c.equals("\u5173\u5361\u9009\u62E9RSOFT"))
            DoudizhuGame.getInstance().phase = 0;
        else
        if (c.length() >= 4 && c.substring(0, 4).equals("\u5173\u5361\u9009\u62E9"))
        {
            DoudizhuGame.getInstance().phase = 6;
            popPages();
            DoudizhuGame.getInstance().counters[10] = 10;
        } else
        if (c.equals("\u573A\u666F\u67E5\u770BLSOFT"))
            DoudizhuGame.getInstance().scriptRunning = true;
        else
        if (c.equals("\u8D44\u6599\u67E5\u770BLSOFT"))
            DoudizhuGame.getInstance().scriptRunning = true;
        else
        if (c.equals("\u5BF9\u8BDD\u6846\u4ECB\u7ECDLSOFT"))
        {
            // Moves the active box on by one screen. Once the position reaches nextIndex the
            // script resumes and the dialog page is hidden. Example with visibleCount 3 and
            // nextIndex 7: 0 goes to 3, then 6, then 9 and closes on the third press.
            pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId).selectedIndex += ((ListBox)pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId)).visibleCount;
            if (pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId).selectedIndex >= pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId).nextIndex)
            {
                DoudizhuGame.getInstance().scriptRunning = true;
                activePageCount--;
            }
        } else
        if (c.equals("\u5BF9\u8BDD\u6846LSOFT"))
        {
            // Same paging as above. On close it also clears itemChanged, so duihuakuang answers
            // keys 5 and 6 again, and removes label8's image.
            pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId).selectedIndex += ((ListBox)pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId)).visibleCount;
            if (pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId).selectedIndex >= pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId).nextIndex)
            {
                DoudizhuGame.getInstance().scriptRunning = true;
                DoudizhuGame.getInstance().itemChanged = false;
                pageWidgets[activePageCount - 1].findItem("label8").setNormalImage(null);
                activePageCount--;
            }
        } else
        if (c.equals("\u8FD4\u56DE\u5BF9\u8BDD\u6846LSOFT"))
        {
            pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId).selectedIndex += ((ListBox)pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId)).visibleCount;
            if (pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId).selectedIndex >= pageWidgets[activePageCount - 1].findItem(DoudizhuGame.getInstance().activeBoxId).nextIndex)
            {
                DoudizhuGame.getInstance().scriptRunning = true;
                activePageCount--;
            }
        } else
        if (c.equals("\u6597\u5730\u4E3B"))
            DoudizhuGame.getInstance().subPhase = 4;
        else
        if (c.equals("\u5BF9\u8BDD"))
        {
            // The pages go onto DoudizhuGame's uiDialog instance, while the selection snapshot
            // comes from this one. The first page is built from roundIndex: roundIndex 2 gives
            // "/uidata/02in.uid". loadedDialog makes that page's refresh clear its portrait labels
            // once.
            DoudizhuGame.getInstance().pendingEvent = c;
            DoudizhuGame.getInstance().loadedDialog = true;
            DoudizhuGame.getInstance().uiDialog.pushPages(new String[] {
                "/uidata/0" + String.valueOf(DoudizhuGame.getInstance().roundIndex) + "in.uid", "/uidata/duihuakuang.uid", "/uidata/selectdialog2.uid"
            }, new int[][] {
                new int[] {
                    0, -1
                }, new int[] {
                    2, -1
                }, new int[] {
                    2, -1
                }
            }, 1, collectWidgetStates());
        } else
        if (c.equals("\u8D44\u6599"))
        {
            DoudizhuGame.getInstance().pendingEvent = c;
            DoudizhuGame.getInstance().loadedDialog = true;
            DoudizhuGame.getInstance().uiDialog.pushPages(new String[] {
                "/uidata/ziliao.uid"
            }, new int[][] {
                new int[] {
                    0, -1
                }
            }, 1, collectWidgetStates());
        } else
        if (c.equals("5\u952E\u7EE7\u7EED"))
        {
            // The checks follow the same order as the message texts in the tishikuang refresh
            // (phase 3, 5 and 6, then stage 3, then rankStage 3), so the flag set here matches the
            // message shown. Each match returns to the base page. With no match, or a null table,
            // only the top page is hidden.
            if (DoudizhuGame.getInstance().subPhase == 15 && DoudizhuGame.getInstance().table != null && DoudizhuGame.getInstance().table.players[0].phase == 3)
            {
                DoudizhuGame.getInstance().table.players[0].finished = true;
                activePageCount = 1;
            } else
            if (DoudizhuGame.getInstance().subPhase == 15 && DoudizhuGame.getInstance().table != null && DoudizhuGame.getInstance().table.players[0].phase == 5)
            {
                DoudizhuGame.getInstance().table.players[0].done = true;
                activePageCount = 1;
            } else
            if (DoudizhuGame.getInstance().subPhase == 15 && DoudizhuGame.getInstance().table != null && DoudizhuGame.getInstance().table.players[0].phase == 6)
            {
                DoudizhuGame.getInstance().table.players[0].replied = true;
                activePageCount = 1;
            } else
            if (DoudizhuGame.getInstance().subPhase == 15 && DoudizhuGame.getInstance().table != null && DoudizhuGame.getInstance().table.players[0].stage == 3)
            {
                DoudizhuGame.getInstance().table.players[0].resumed = true;
                activePageCount = 1;
            } else
            if (DoudizhuGame.getInstance().subPhase == 15 && DoudizhuGame.getInstance().table != null && DoudizhuGame.getInstance().table.players[0].rankStage == 3)
            {
                DoudizhuGame.getInstance().table.players[0].resumedRank = true;
                activePageCount = 1;
            } else
            {
                activePageCount--;
            }
        } else
        if (c.equals("\u91D1\u94B15\u952E\u7EE7\u7EED"))
        {
            // Goes back to the base page and opens sms.uid for moveCount 4. This command is set as
            // the button label by the failed-purchase branch. The hand sprites are cleared as
            // well.
            activePageCount = 1;
            overlayVisible = true;
            DoudizhuGame.getInstance().moveCount = 4;
            DoudizhuGame.getInstance().moveIndex = 0;
            pushPages(new String[] {
                "/uidata/sms.uid"
            }, new int[][] {
                new int[] {
                    0, -1
                }
            }, 1, collectWidgetStates());
            DoudizhuGame.getInstance().handSprites = null;
            DoudizhuGame.getInstance().handSpriteCount = 0;
        } else
        if (c.equals("5\u952E\u9053\u5177\u4E0A\u9650\u7EE7\u7EED"))
        {
            // Same flow with moveCount 3. This command is set as the button label when an item has
            // reached its use limit and usesLeft differs from maxUsesUpgraded.
            activePageCount = 1;
            overlayVisible = true;
            DoudizhuGame.getInstance().moveCount = 3;
            DoudizhuGame.getInstance().moveIndex = 0;
            pushPages(new String[] {
                "/uidata/sms.uid"
            }, new int[][] {
                new int[] {
                    0, -1
                }
            }, 1, collectWidgetStates());
        } else
        if (c.equals("\u4EFB\u52A1\u67E5\u770BLSOFT"))
        {
            // subPhase 5 hides all pages and moves to subPhase 6, and subPhase 15 hides only the
            // top page.
            if (DoudizhuGame.getInstance().subPhase == 5)
            {
                activePageCount = 0;
                DoudizhuGame.getInstance().subPhase = 6;
            } else
            if (DoudizhuGame.getInstance().subPhase == 15)
            {
                activePageCount--;
            } else
            if (DoudizhuGame.getInstance().subPhase == 17)
            {
                activePageCount = 0;
                // The next subPhase comes from selectedCards[0] (selectedCards[1] for the right
                // key). It becomes 0 instead once smsFlags[0] has reached useLimit.
                DoudizhuGame.getInstance().subPhase = DoudizhuGame.getInstance().selectedCards[0];
                if (DoudizhuGame.getInstance().smsFlags[0] >= DoudizhuGame.useLimit)
                    DoudizhuGame.getInstance().subPhase = 0;
            }
        } else
        if (c.equals("\u4EFB\u52A1\u67E5\u770BRSOFT"))
        {
            // The same as the LSOFT form, except that in subPhase 17 the pages stay visible and
            // the next subPhase is taken from selectedCards[1].
            if (DoudizhuGame.getInstance().subPhase == 5)
            {
                activePageCount = 0;
                DoudizhuGame.getInstance().subPhase = 6;
            } else
            if (DoudizhuGame.getInstance().subPhase == 15)
            {
                activePageCount--;
            } else
            if (DoudizhuGame.getInstance().subPhase == 17)
            {
                DoudizhuGame.getInstance().subPhase = DoudizhuGame.getInstance().selectedCards[1];
                if (DoudizhuGame.getInstance().smsFlags[0] >= DoudizhuGame.useLimit)
                    DoudizhuGame.getInstance().subPhase = 0;
            }
        } else
        if (c.equals("5\u952E\u7B49\u5F85\u7279\u6548\u7EE7\u7EED"))
        {
            // Nothing happens while dialogSprite is set. When both wallSlots are 0, all pages are
            // hidden and subPhase 8 begins. Otherwise only the top message page is hidden. The
            // item 0 and item 1 branches set wallSlots[1] and wallSlots[0] to 0.
            if (DoudizhuGame.getInstance().dialogSprite == null)
                if (DoudizhuGame.getInstance().table.wallSlots[0] == 0 && DoudizhuGame.getInstance().table.wallSlots[1] == 0)
                {
                    activePageCount = 0;
                    DoudizhuGame.getInstance().subPhase = 8;
                } else
                {
                    activePageCount--;
                }
        } else
        if (c.equals("\u8BE2\u95EE\u662F"))
        {
            // In subPhase 7 a yes reveals the second slot. In subPhase 15 with phase 4 it
            // records resolution 1 and drops to the base page.
            if (DoudizhuGame.getInstance().subPhase == 7)
            {
                activePageCount = 2;
            } else
            if (DoudizhuGame.getInstance().subPhase == 15 && DoudizhuGame.getInstance().table.players[0].phase == 4)
            {
                DoudizhuGame.getInstance().table.players[0].resolution = 1;
                activePageCount = 1;
            }
        } else
        if (c.equals("\u8BE2\u95EE\u5426"))
        {
            // A no in subPhase 7 hides every page and passes the turn on, wrapping at
            // Table.playerCount. Example with playerCount 3: turn 2 becomes 3 and then 0. A no in
            // subPhase 15 with phase 4 records resolution 2.
            if (DoudizhuGame.getInstance().subPhase == 7)
            {
                activePageCount = 0;
                DoudizhuGame.getInstance().table.turn++;
                if (DoudizhuGame.getInstance().table.turn >= Table.playerCount)
                    DoudizhuGame.getInstance().table.turn = 0;
                DoudizhuGame.getInstance().table.active = false;
            } else
            if (DoudizhuGame.getInstance().subPhase == 15 && DoudizhuGame.getInstance().table.players[0].phase == 4)
            {
                DoudizhuGame.getInstance().table.players[0].resolution = 2;
                activePageCount = 1;
            }
        } else
        if (c.equals("\u7ED3\u679CLSOFT"))
        {
            // When the play history's first entry belongs to the current round, or the discard
            // pile is not empty, the next page is shown and the hand sprites are cleared. The
            // jieguo refresh clears label31 under the same condition. Otherwise the game moves on
            // as in the task view commands.
            if (DoudizhuGame.getInstance().playHistory.size > 0 && DoudizhuGame.getInstance().playHistory.get(0)[0] == DoudizhuGame.getInstance().roundIndex || DoudizhuGame.getInstance().discardPile.size > 0)
            {
                activePageCount++;
                DoudizhuGame.getInstance().handSpriteCount = 0;
                DoudizhuGame.getInstance().handSprites = null;
            } else
            {
                DoudizhuGame.getInstance().subPhase = DoudizhuGame.getInstance().selectedCards[0];
                if (DoudizhuGame.getInstance().smsFlags[0] >= DoudizhuGame.useLimit)
                    DoudizhuGame.getInstance().subPhase = 0;
            }
        } else
        if (c.equals("\u7ED3\u679CRSOFT"))
        {
            // Only the fallback applies here, using selectedCards[1]. In the two empty branches
            // the command has no effect.
            if (DoudizhuGame.getInstance().playHistory.size > 0 && DoudizhuGame.getInstance().playHistory.get(0)[0] == DoudizhuGame.getInstance().roundIndex)
                ;
            else
            if (DoudizhuGame.getInstance().discardPile.size > 0)
                ;
            else
            {
                DoudizhuGame.getInstance().subPhase = DoudizhuGame.getInstance().selectedCards[1];
                if (DoudizhuGame.getInstance().smsFlags[0] >= DoudizhuGame.useLimit)
                    DoudizhuGame.getInstance().subPhase = 0;
            }
        } else
        if (c.equals("\u53D1\u724C\u524D\u9053\u5177RSOFT"))
        {
            // Uses the same turn step as the no answer in subPhase 7.
            activePageCount = 0;
            DoudizhuGame.getInstance().table.turn++;
            if (DoudizhuGame.getInstance().table.turn >= Table.playerCount)
                DoudizhuGame.getInstance().table.turn = 0;
            DoudizhuGame.getInstance().table.active = false;
        } else
        if (c.equals("\u4E00\u5206"))
        {
            // The bid commands set table.score to 1, 2, 3 or 0 and hide every page. When
            // checkRoundEnd returns true, subPhase becomes 12.
            activePageCount = 0;
            DoudizhuGame.getInstance().table.score = 1;
            if (DoudizhuGame.getInstance().table.checkRoundEnd())
            {
                DoudizhuGame.getInstance().subPhase = 12;
                return;
            }
        } else
        if (c.equals("\u4E8C\u5206"))
        {
            activePageCount = 0;
            DoudizhuGame.getInstance().table.score = 2;
            if (DoudizhuGame.getInstance().table.checkRoundEnd())
            {
                DoudizhuGame.getInstance().subPhase = 12;
                return;
            }
        } else
        if (c.equals("\u4E09\u5206"))
        {
            activePageCount = 0;
            DoudizhuGame.getInstance().table.score = 3;
            if (DoudizhuGame.getInstance().table.checkRoundEnd())
            {
                DoudizhuGame.getInstance().subPhase = 12;
                return;
            }
        } else
        if (c.equals("\u4E0D\u53EB"))
        {
            activePageCount = 0;
            DoudizhuGame.getInstance().table.score = 0;
            if (DoudizhuGame.getInstance().table.checkRoundEnd())
            {
                DoudizhuGame.getInstance().subPhase = 12;
                return;
            }
        } else
        if (c.equals("\u5546\u5E97"))
        {
            // Outside subPhase 3 the count is lowered before the push, so pushPages stores the
            // lower count and popping the shop shows one page fewer than before.
            if (DoudizhuGame.getInstance().subPhase != 3)
                activePageCount--;
            pushPages(new String[] {
                "/uidata/daojvsell.uid", "/uidata/shifoukuang.uid", "/uidata/tishikuang.uid"
            }, new int[][] {
                new int[] {
                    0, -1
                }, new int[] {
                    2, -1
                }, new int[] {
                    2, -1
                }
            }, 1, collectWidgetStates());
        } else
        if (c.equals("\u6682\u505C\u5546\u5E97"))
        {
            pushPages(new String[] {
                "/uidata/daojvsell.uid", "/uidata/shifoukuang.uid", "/uidata/tishikuang.uid"
            }, new int[][] {
                new int[] {
                    0, -1
                }, new int[] {
                    2, -1
                }, new int[] {
                    2, -1
                }
            }, 1, collectWidgetStates());
        } else
        if (c.length() >= 2 && c.substring(0, 2).equals("\u8D2D\u4E70"))
        {
            // The item index follows the two-character prefix that the daojvsell refresh puts on
            // its buttons. Example: the prefix followed by "3" gives index 3. Money, scores[8], is
            // compared with itemDefaults[index].
            int index = Integer.parseInt(c.substring(2));
            if (DoudizhuGame.getInstance().scores[8] < DoudizhuGame.getInstance().itemDefaults[index])
            {
                // Not enough money: slot 2, tishikuang in the shop stack, is shown with slot 1
                // hidden. Its button is relabelled with the command that opens sms.uid for
                // moveCount 4.
                activePageCount = 3;
                overlayVisible = false;
                pageWidgets[activePageCount - 1].findItem("textbox0").setText("\u60A8\u7684\u91D1\u94B1\u4E0D\u8DB3\uFF01");
                pageWidgets[activePageCount - 1].findItem("button0").setText("\u63095\u952E\u7EE7\u7EED");
                pageWidgets[activePageCount - 1].findItem("button0").label = "\u91D1\u94B15\u952E\u7EE7\u7EED";
            } else
            {
                // From the base page this shows slot 1, shifoukuang. Its buttons get the yes and
                // no buy prefixes with the same index, which the branches below read.
                activePageCount++;
                pageWidgets[activePageCount - 1].findItem("textbox0").setText("\u786E\u5B9A\u8D2D\u4E70\u5417?");
                pageWidgets[activePageCount - 1].findItem("button0").label = (new StringBuffer()).append("\u662F\u8D2D\u4E70").append(index).toString();
                pageWidgets[activePageCount - 1].findItem("button1").label = (new StringBuffer()).append("\u5426\u8D2D\u4E70").append(index).toString();
            }
        } else
        if (c.length() >= 2 && c.substring(0, 2).equals("\u4F7F\u7528"))
        {
            // Items 0 and 1 show their message in slot 2 and the others in slot 1. The pages
            // pushed from mainmenu are daojvuse and tishikuang, so for items 2 and up the message
            // lands on tishikuang.
            int index = Integer.parseInt(c.substring(2));
            if (index < 2)
                activePageCount = 3;
            else
                activePageCount = 2;
            // The checks run in order: locked player, use limit for items 2 and up, none owned,
            // then use. A failed check only rewrites the message and its button label.
            if (DoudizhuGame.getInstance().table.players[0].locked)
            {
                pageWidgets[activePageCount - 1].findItem("textbox0").setText("\u5904\u4E8E\u88AB\u5C01\u6280\u4E2D\uFF0C\u4E0D\u80FD\u4F7F\u7528\u9053\u5177\u3002");
                pageWidgets[activePageCount - 1].findItem("button0").setText("\u63095\u952E\u7EE7\u7EED");
                pageWidgets[activePageCount - 1].findItem("button0").label = "5\u952E\u7EE7\u7EED";
            } else
            if (index >= 2 && DoudizhuGame.getInstance().usedCounts[index] >= DoudizhuGame.getInstance().usesLeft)
            {
                // usedCounts[index] is compared with usesLeft. The button then continues plainly
                // if usesLeft equals maxUsesUpgraded, and otherwise carries the command that opens
                // sms.uid for moveCount 3.
                pageWidgets[activePageCount - 1].findItem("textbox0").setText((new StringBuffer()).append(DoudizhuGame.getInstance().itemNames[index]).append("\u9053\u5177\u4F7F\u7528\u6B21\u6570\u5DF2\u8FBE\u4E0A\u9650").append(String.valueOf(DoudizhuGame.getInstance().usesLeft)).append("\u6B21").toString());
                pageWidgets[activePageCount - 1].findItem("button0").setText("\u63095\u952E\u7EE7\u7EED");
                if (DoudizhuGame.getInstance().usesLeft == DoudizhuGame.maxUsesUpgraded)
                    pageWidgets[activePageCount - 1].findItem("button0").label = "5\u952E\u7EE7\u7EED";
                else
                    pageWidgets[activePageCount - 1].findItem("button0").label = "5\u952E\u9053\u5177\u4E0A\u9650\u7EE7\u7EED";
            } else
            if (DoudizhuGame.getInstance().itemCounts[index] == 0)
            {
                // The button leads to the shop, and selectedItem makes the shop page preselect
                // this item.
                pageWidgets[activePageCount - 1].findItem("textbox0").setText("\u60A8\u6CA1\u6709\u8D2D\u4E70\u8BE5\u9053\u5177\u3002");
                pageWidgets[activePageCount - 1].findItem("button0").setText("\u63095\u952E\u8FDB\u5165\u5546\u5E97");
                pageWidgets[activePageCount - 1].findItem("button0").label = "\u5546\u5E97";
                selectedItem = index;
            } else
            {
                // This count goes up for every item index before the per-item branches run,
                // including item 0 when it was already used.
                DoudizhuGame.getInstance().scoreDeltas[0]++;
                if (index == 0)
                {
                    // A negative wallSlots[1] means item 0 can still be used. Using it sets the
                    // slot to 0, and the deal then stores the granted rank there, so any later
                    // attempt gets the already-used reply.
                    if (DoudizhuGame.getInstance().table.wallSlots[1] < 0)
                    {
                        pageWidgets[activePageCount - 1].findItem("textbox0").setText("\u60A8\u4F7F\u7528\u4E86\u9053\u5177\u70B8\u5F39");
                        pageWidgets[activePageCount - 1].findItem("button0").setText("\u63095\u952E\u7EE7\u7EED");
                        pageWidgets[activePageCount - 1].findItem("button0").label = "5\u952E\u7B49\u5F85\u7279\u6548\u7EE7\u7EED";
                        DoudizhuGame.getInstance().dialogSprite = new AnimPlayer(120, 160, DoudizhuGame.effectBase);
                        DoudizhuGame.getInstance().talkQueue.add(new int[] {
                            1, DoudizhuGame.getInstance().emoteDelay, 0, 3 + TileRuns.randomAbs() % 2
                        });
                        DoudizhuGame.getInstance().talkQueue.add(new int[] {
                            2, DoudizhuGame.getInstance().emoteDelay, 0, 3 + TileRuns.randomAbs() % 2
                        });
                        DoudizhuGame.getInstance().table.wallSlots[1] = 0;
                        DoudizhuGame.getInstance().itemCounts[0]--;
                        refreshPage("/uidata/fapaiqiandaoju.uid");
                        return;
                    }
                    if (DoudizhuGame.getInstance().table.wallSlots[1] >= 0)
                    {
                        pageWidgets[activePageCount - 1].findItem("textbox0").setText("\u60A8\u5DF2\u7ECF\u4F7F\u7528\u8FC7\u8BE5\u9053\u5177\u3002");
                        pageWidgets[activePageCount - 1].findItem("button0").setText("\u63095\u952E\u7EE7\u7EED");
                        pageWidgets[activePageCount - 1].findItem("button0").label = "5\u952E\u7EE7\u7EED";
                    }
                } else
                if (index == 1)
                {
                    // wallSlots[0] works like wallSlots[1] does for item 0, except that a positive
                    // value gets a different reply than 0.
                    if (DoudizhuGame.getInstance().table.wallSlots[0] < 0)
                    {
                        pageWidgets[activePageCount - 1].findItem("textbox0").setText("\u60A8\u4F7F\u7528\u4E86\u9053\u5177\u706B\u7BAD");
                        pageWidgets[activePageCount - 1].findItem("button0").setText("\u63095\u952E\u7EE7\u7EED");
                        pageWidgets[activePageCount - 1].findItem("button0").label = "5\u952E\u7B49\u5F85\u7279\u6548\u7EE7\u7EED";
                        DoudizhuGame.getInstance().dialogSprite = new AnimPlayer(120, 160, DoudizhuGame.effectBase + 1);
                        DoudizhuGame.getInstance().talkQueue.add(new int[] {
                            1, DoudizhuGame.getInstance().emoteDelay, 0, 8 + TileRuns.randomAbs() % 2
                        });
                        DoudizhuGame.getInstance().talkQueue.add(new int[] {
                            2, DoudizhuGame.getInstance().emoteDelay, 0, 8 + TileRuns.randomAbs() % 2
                        });
                        DoudizhuGame.getInstance().table.wallSlots[0] = 0;
                        DoudizhuGame.getInstance().itemCounts[1]--;
                        refreshPage("/uidata/fapaiqiandaoju.uid");
                        return;
                    }
                    // Both replies return, so item 1 never reaches the branches after it in one
                    // call.
                    if (DoudizhuGame.getInstance().table.wallSlots[0] == 0)
                    {
                        pageWidgets[activePageCount - 1].findItem("textbox0").setText("\u60A8\u5DF2\u7ECF\u4F7F\u7528\u8FC7\u8BE5\u9053\u5177\u3002");
                        pageWidgets[activePageCount - 1].findItem("button0").setText("\u63095\u952E\u7EE7\u7EED");
                        pageWidgets[activePageCount - 1].findItem("button0").label = "5\u952E\u7EE7\u7EED";
                        return;
                    } else
                    {
                        pageWidgets[activePageCount - 1].findItem("textbox0").setText("\u5176\u5B83\u73A9\u5BB6\u5DF2\u7ECF\u4F7F\u7528\u8FC7\u8BE5\u9053\u5177\u3002");
                        pageWidgets[activePageCount - 1].findItem("button0").setText("\u63095\u952E\u7EE7\u7EED");
                        pageWidgets[activePageCount - 1].findItem("button0").label = "5\u952E\u7EE7\u7EED";
                        return;
                    }
                } else
                if (index == 2)
                {
                    pageWidgets[activePageCount - 1].findItem("textbox0").setText("\u60A8\u4F7F\u7528\u4E86\u9053\u5177" + DoudizhuGame.getInstance().itemNames[index]);
                    pageWidgets[activePageCount - 1].findItem("button0").setText("\u63095\u952E\u7EE7\u7EED");
                    pageWidgets[activePageCount - 1].findItem("button0").label = "5\u952E\u7B49\u5F85\u7279\u6548\u7EE7\u7EED";
                    DoudizhuGame.getInstance().itemCounts[index]--;
                    DoudizhuGame.getInstance().dialogSprite = new AnimPlayer(120, 160, DoudizhuGame.effectBase + 2);
                    DoudizhuGame.getInstance().talkQueue.add(new int[] {
                        1, DoudizhuGame.getInstance().emoteDelay, 0, 13 + TileRuns.randomAbs() % 2
                    });
                    DoudizhuGame.getInstance().talkQueue.add(new int[] {
                        2, DoudizhuGame.getInstance().emoteDelay, 0, 13 + TileRuns.randomAbs() % 2
                    });
                    // Item 2 adds one to the doubling count, settlement[0][3], and calls
                    // refreshActionCount before the use count goes up.
                    DoudizhuGame.getInstance().table.settlement[0][3]++;
                    DoudizhuGame.getInstance().refreshActionCount();
                    DoudizhuGame.getInstance().usedCounts[2]++;
                    refreshPage("/uidata/daojvuse.uid");
                    return;
                } else
                if (index == 3)
                {
                    // Items 3, 5, 6 and 7 show no message. They set pendingAction, which the
                    // mainmenu refresh reads to choose its hint image, set up their effect
                    // sprites, and then run the use-item RSOFT command, which pops the item pages
                    // and sets toolAvailable again.
                    DoudizhuGame.getInstance().pendingAction = 2;
                    DoudizhuGame.getInstance().itemCounts[index]--;
                    // The effectLayout array holds x, y pairs per seat, read at index seat*2 and
                    // seat*2+1.
                    DoudizhuGame.getInstance().badges[9] = new AnimPlayer(GameConfig.getInstance().effectLayout[DoudizhuGame.getInstance().table.currentSeat * 2 + 0], GameConfig.getInstance().effectLayout[DoudizhuGame.getInstance().table.currentSeat * 2 + 1], DoudizhuGame.bubbleBase);
                    DoudizhuGame.getInstance().dialogSprite = new AnimPlayer(120, 160, DoudizhuGame.effectBase + 15);
                    DoudizhuGame.getInstance().talkQueue.add(new int[] {
                        1, DoudizhuGame.getInstance().emoteDelay, 0, 18 + TileRuns.randomAbs() % 2
                    });
                    DoudizhuGame.getInstance().talkQueue.add(new int[] {
                        2, DoudizhuGame.getInstance().emoteDelay, 0, 18 + TileRuns.randomAbs() % 2
                    });
                    DoudizhuGame.getInstance().usedCounts[3]++;
                    handleCommand("\u9053\u5177\u4F7F\u7528RSOFT");
                    return;
                } else
                if (index == 4)
                {
                    pageWidgets[activePageCount - 1].findItem("textbox0").setText("\u60A8\u4F7F\u7528\u4E86\u9053\u5177" + DoudizhuGame.getInstance().itemNames[index]);
                    pageWidgets[activePageCount - 1].findItem("button0").setText("\u63095\u952E\u7EE7\u7EED");
                    pageWidgets[activePageCount - 1].findItem("button0").label = "5\u952E\u7B49\u5F85\u7279\u6548\u7EE7\u7EED";
                    DoudizhuGame.getInstance().itemCounts[index]--;
                    DoudizhuGame.getInstance().dialogSprite = new AnimPlayer(120, 160, DoudizhuGame.effectBase + 6);
                    DoudizhuGame.getInstance().talkQueue.add(new int[] {
                        1, DoudizhuGame.getInstance().emoteDelay, 0, 23 + TileRuns.randomAbs() % 2
                    });
                    DoudizhuGame.getInstance().talkQueue.add(new int[] {
                        2, DoudizhuGame.getInstance().emoteDelay, 0, 23 + TileRuns.randomAbs() % 2
                    });
                    DoudizhuGame.getInstance().usedCounts[4]++;
                    refreshPage("/uidata/daojvuse.uid");
                    // Every seat from 1 up is locked. Seat 0 then fails the locked check above if
                    // it tries to use an item.
                    for (int i = 1; i < Table.playerCount; i++)
                        DoudizhuGame.getInstance().table.players[i].locked = true;

                    // sealLayout holds x, y pairs per seat, and the badge index is 6 plus the
                    // current seat, so each seat has its own badge entry.
                    DoudizhuGame.getInstance().badges[6 + DoudizhuGame.getInstance().table.currentSeat] = new AnimPlayer(GameConfig.getInstance().sealLayout[DoudizhuGame.getInstance().table.currentSeat * 2 + 0], GameConfig.getInstance().sealLayout[DoudizhuGame.getInstance().table.currentSeat * 2 + 1], DoudizhuGame.ghostBase);
                    return;
                } else
                if (index == 5)
                {
                    // pendingAction 3, 0 and 1 for items 5, 6 and 7. Unlike item 3, these branches
                    // leave itemCounts and usedCounts as they are.
                    DoudizhuGame.getInstance().pendingAction = 3;
                    DoudizhuGame.getInstance().badges[9] = new AnimPlayer(GameConfig.getInstance().effectLayout[DoudizhuGame.getInstance().table.currentSeat * 2 + 0], GameConfig.getInstance().effectLayout[DoudizhuGame.getInstance().table.currentSeat * 2 + 1], DoudizhuGame.flashBase);
                    DoudizhuGame.getInstance().bombSprite = new AnimPlayer(GameConfig.getInstance().bombLayout[0], GameConfig.getInstance().bombLayout[1], DoudizhuGame.crownBase);
                    handleCommand("\u9053\u5177\u4F7F\u7528RSOFT");
                    return;
                } else
                if (index == 6)
                {
                    DoudizhuGame.getInstance().pendingAction = 0;
                    DoudizhuGame.getInstance().badges[9] = new AnimPlayer(GameConfig.getInstance().effectLayout[DoudizhuGame.getInstance().table.currentSeat * 2 + 0], GameConfig.getInstance().effectLayout[DoudizhuGame.getInstance().table.currentSeat * 2 + 1], DoudizhuGame.coinBase);
                    DoudizhuGame.getInstance().bombSprite = new AnimPlayer(GameConfig.getInstance().bombLayout[0], GameConfig.getInstance().bombLayout[1], DoudizhuGame.bombBase);
                    handleCommand("\u9053\u5177\u4F7F\u7528RSOFT");
                    return;
                } else
                if (index == 7)
                {
                    DoudizhuGame.getInstance().pendingAction = 1;
                    DoudizhuGame.getInstance().badges[9] = new AnimPlayer(GameConfig.getInstance().effectLayout[DoudizhuGame.getInstance().table.currentSeat * 2 + 0], GameConfig.getInstance().effectLayout[DoudizhuGame.getInstance().table.currentSeat * 2 + 1], DoudizhuGame.arrowBase);
                    DoudizhuGame.getInstance().bombSprite = new AnimPlayer(GameConfig.getInstance().bombLayout[0], GameConfig.getInstance().bombLayout[1], DoudizhuGame.arrowBase);
                    handleCommand("\u9053\u5177\u4F7F\u7528RSOFT");
                    return;
                }
            }
        } else
        if (c.length() >= 3 && c.substring(0, 3).equals("\u672A\u5F00\u542F"))
        {
            // The index follows a three-character prefix put on the buttons of locked items. Slots
            // are chosen as in the use branch, and only a message and a continue button are set.
            int index = Integer.parseInt(c.substring(3));
            if (index < 2)
                activePageCount = 3;
            else
                activePageCount = 2;
            pageWidgets[activePageCount - 1].findItem("textbox0").setText("\u8BE5\u9053\u5177\u8FD8\u6CA1\u6709\u5F00\u542F");
            pageWidgets[activePageCount - 1].findItem("button0").setText("\u63095\u952E\u7EE7\u7EED");
            pageWidgets[activePageCount - 1].findItem("button0").label = "5\u952E\u7EE7\u7EED";
        } else
        if (c.length() >= 3 && c.substring(0, 3).equals("\u662F\u8D2D\u4E70"))
        {
            // Confirming hides the confirmation, subtracts itemDefaults[index] from money, adds
            // one owned item, and refreshes the shop so its text and money sprites show the new
            // totals.
            int index = Integer.parseInt(c.substring(3));
            activePageCount--;
            DoudizhuGame.getInstance().scores[8] -= DoudizhuGame.getInstance().itemDefaults[index];
            DoudizhuGame.getInstance().itemCounts[index]++;
            refreshPage("/uidata/daojvsell.uid");
        } else
        if (c.length() >= 3 && c.substring(0, 3).equals("\u5426\u8D2D\u4E70"))
            activePageCount--;
        else
        if (c.equals("\u8FD4\u56DE\u4E0A\u7EA7\u754C\u9762"))
        {
            popPages();
            // drawGame is set only after the pop has reloaded the previous pages.
            GameCanvas.getInstance().drawGame = true;
        } else
        if (c.equals("\u79BB\u5F00"))
            DoudizhuGame.getInstance().phase = 4;
        else
        if (c.length() >= 4 && c.substring(0, 4).equals("\u9009\u62E9\u4E8B\u4EF6"))
        {
            // The index follows a four-character prefix. skipItems gets that index and the top
            // page's nextIndex. The pages then drop to the base page with the overlay shown and
            // the script resumes.
            int index = Integer.parseInt(c.substring(4));
            DoudizhuGame.getInstance().scripts[DoudizhuGame.getInstance().scriptPos].skipItems(index, pageWidgets[activePageCount - 1].nextIndex);
            activePageCount = 1;
            DoudizhuGame.getInstance().scriptRunning = true;
            overlayVisible = true;
        } else
        if (c.equals("\u5546\u5E97RSOFT"))
        {
            // Leaving the shop rebuilds the player hands and saves the counts after popping, so
            // purchases take effect in play.
            popPages();
            DoudizhuGame.getInstance().handSprites = null;
            DoudizhuGame.getInstance().handSpriteCount = 0;
            DoudizhuGame.getInstance().buildPlayerHands();
            DoudizhuGame.getInstance().saveCounts();
        } else
        if (c.equals("\u9053\u5177\u4F7F\u7528RSOFT"))
        {
            popPages();
            DoudizhuGame.getInstance().toolAvailable = true;
        } else
        if (c.equals("\u8FD4\u56DE\u5BF9\u8BDD\u6846RSOFT"))
            ;
        else
        if (c.equals("\u4E3B\u83DC\u5355LSOFT"))
        {
            // Opening the in-game menu clears toolAvailable and sets waiting. The resume command
            // below undoes both and pops the three pages.
            pushPages(new String[] {
                "/uidata/menuselect.uid", "/uidata/renwutishikuang.uid", "/uidata/shifoukuang2.uid"
            }, new int[][] {
                new int[] {
                    0, -1
                }, new int[] {
                    2, -1
                }, new int[] {
                    2, -1
                }
            }, 1, collectWidgetStates());
            DoudizhuGame.getInstance().toolAvailable = false;
            DoudizhuGame.getInstance().waiting = true;
        } else
        if (c.equals("\u7EE7\u7EED\u6E38\u620F") || c.equals("\u6682\u505CRSOFT"))
        {
            DoudizhuGame.getInstance().toolAvailable = true;
            DoudizhuGame.getInstance().waiting = false;
            DoudizhuGame.getInstance().buildPlayerHands();
            popPages();
        } else
        if (c.equals("\u8FD4\u56DE\u4E3B\u83DC\u5355"))
        {
            // Shows the confirmation in slot 2 with slot 1 hidden. Cancelling restores count 1 and
            // the overlay, and confirming sets phase 0.
            DoudizhuGame.getInstance().pendingEvent = c;
            refreshPage("/uidata/shifoukuang2.uid");
            activePageCount = 3;
            overlayVisible = false;
        } else
        if (c.equals("\u4EFB\u52A1\u67E5\u770B"))
            activePageCount++;
        else
        if (c.equals("\u77ED\u4FE1LSOFT"))
        {
            // Sends only from the reading state with label4 disabled, which refreshPageStates does
            // once the text has been paged to its end. It then moves to moveIndex 1, refreshes to
            // the sending text, and sends moveCount through netLink. In the result states 2 and 3
            // it acts like the RSOFT form.
            if (DoudizhuGame.getInstance().moveIndex == 0 && !pageWidgets[activePageCount - 1].findItem("label4").enabled)
            {
                DoudizhuGame.getInstance().moveIndex = 1;
                refreshPage("/uidata/sms.uid");
                DoudizhuGame.getInstance().netLink.send(DoudizhuGame.getInstance().moveCount);
            } else
            if (DoudizhuGame.getInstance().moveIndex == 2 || DoudizhuGame.getInstance().moveIndex == 3)
                handleCommand("\u77ED\u4FE1RSOFT");
        } else
        if (c.equals("\u77ED\u4FE1RSOFT"))
        {
            // While a send is in progress (moveIndex 1) the command is ignored.
            if (DoudizhuGame.getInstance().moveIndex == 1)
                ;
            else
            {
                // After a successful send, moveCount 0 and 1 skip script items starting at 0 and
                // resume the script. moveCount 2 sets subPhase 0 and returns without popping.
                // Other counts only pop.
                if (DoudizhuGame.getInstance().moveIndex == 2)
                {
                    if (DoudizhuGame.getInstance().moveCount == 0)
                    {
                        DoudizhuGame.getInstance().scripts[DoudizhuGame.getInstance().scriptPos].skipItems(0, 2);
                        DoudizhuGame.getInstance().scriptRunning = true;
                    } else
                    if (DoudizhuGame.getInstance().moveCount == 1)
                    {
                        DoudizhuGame.getInstance().scripts[DoudizhuGame.getInstance().scriptPos].skipItems(0, 2);
                        DoudizhuGame.getInstance().scriptRunning = true;
                    } else
                    if (DoudizhuGame.getInstance().moveCount == 2)
                    {
                        DoudizhuGame.getInstance().subPhase = 0;
                        return;
                    }
                } else
                if (DoudizhuGame.getInstance().moveCount == 0)
                {
                    // In the other states, including failure, moveCount 0 and 1 skip script items
                    // starting at 1 instead.
                    DoudizhuGame.getInstance().scripts[DoudizhuGame.getInstance().scriptPos].skipItems(1, 2);
                    DoudizhuGame.getInstance().scriptRunning = true;
                } else
                if (DoudizhuGame.getInstance().moveCount == 1)
                {
                    DoudizhuGame.getInstance().scripts[DoudizhuGame.getInstance().scriptPos].skipItems(1, 2);
                    DoudizhuGame.getInstance().scriptRunning = true;
                }
                popPages();
            }
        } else
        if (c.equals("RSOFT"))
            popPages();
    }

    /**
     * Uses the same cache as loadImage but does not record session keys. It returns the cached
     * image on a hit, loads into the first empty slot on a miss, and returns null when every slot
     * is taken or an exception occurs. Images loaded here stay cached until the next release;
     * releaseSessionImages clears them at the next type-1 load unless that screen requests them
     * too.
     */
    public static Image loadCachedImage(String path)
    {
        try
        {
            if (imageKeys == null)
            {
                imageCache = new Image[imageCacheSize];
                imageKeys = new String[imageCacheSize];
                for (int i = 0; i < imageKeys.length; i++)
                {
                    imageKeys[i] = "";
                    imageCache[i] = null;
                }

                imageCount = 0;
            }
            for (int i = 0; i < imageCount; i++)
                if (imageKeys[i].equals(path))
                    return imageCache[i];

            // Slot choice and imageCount bookkeeping are the same as in loadImage. A failed load
            // returns the null image and leaves the key empty.
            for (int i = 0; i < imageKeys.length; i++)
            {
                if (imageKeys[i].equals(""))
                {
                    try
                    {
                        imageCache[i] = Image.createImage(path);
                        imageKeys[i] = path;
                    }
                    catch(Exception e) {
                    }
                    if (imageCount == i)
                        imageCount++;
                    return imageCache[i];
                }
            }

            return null;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fills the page at path from game state. Its slot is the path's position in currentPageNames,
     * which matches pageWidgets as long as pages are loaded in list order. An unknown path returns
     * at once, and for a duplicated path the first entry wins.
     */
    public final void refreshPage(String path)
    {
        int slot = -1;
        for (int i = 0; i < currentPageNames.length; i++)
        {
            if (!path.equals(currentPageNames[i]))
                continue;
            slot = i;
            break;
        }

        if (slot == -1)
            return;
        if (currentPageNames[slot].equals("/uidata/stageselect.uid"))
        {
            // Every stage label from label10 up to nextIndex is cleared first, so only the
            // selected one keeps an image.
            for (int i = 0; i < pageWidgets[slot].nextIndex; i++)
                pageWidgets[slot].findItem("label" + String.valueOf(10 + i)).setNormalImage(null);

            // The highlight image is chosen by selection. Example: selectedIndex 1 sets label11 to
            // "/tu/029.png".
            pageWidgets[slot].findItem("label" + String.valueOf(10 + pageWidgets[slot].selectedIndex)).setNormalImage(loadCachedImage("/tu/0" + String.valueOf(28 + pageWidgets[slot].selectedIndex) + ".png"));
            // The pointer sprite is centred over the selected label, at originX plus half of
            // boxWidth, and 5 above its originY.
            DoudizhuGame.getInstance().sprites[0].x = pageWidgets[slot].findItem("label" + String.valueOf(10 + pageWidgets[slot].selectedIndex)).originX + (pageWidgets[slot].findItem("label" + String.valueOf(10 + pageWidgets[slot].selectedIndex)).boxWidth >> 1);
            DoudizhuGame.getInstance().sprites[0].y = pageWidgets[slot].findItem("label" + String.valueOf(10 + pageWidgets[slot].selectedIndex)).originY - 5;
            return;
        }
        if (currentPageNames[slot].equals("/uidata/inselect.uid"))
        {
            String mapNames[] = {
                "youyongchi", "jiudian", "jiuba", "duchang"
            };
            // roundIndex indexes the four names directly, so it must stay between 0 and 3 here.
            pageWidgets[slot].findItem("label2").setNormalImage(loadCachedImage("/font/" + mapNames[DoudizhuGame.getInstance().roundIndex] + ".png"));
            return;
        }
        if (currentPageNames[slot].equals("/uidata/shifoukuang.uid"))
        {
            if (DoudizhuGame.getInstance().subPhase == 6 || DoudizhuGame.getInstance().subPhase == 7)
                pageWidgets[slot].findItem("textbox0").setText("\u662F\u5426\u4F7F\u7528\u9053\u5177\uFF1F");
            else
            if (DoudizhuGame.getInstance().subPhase == 15 && DoudizhuGame.getInstance().table.players[0].phase == 4)
                pageWidgets[slot].findItem("textbox0").setText("\u662F\u5426\u8FC7\u724C\uFF1F,\u5DE6\u53F3\u79FB\u52A8\uFF0C\u4E0A\u4E0B\u9009\u724C\uFF0C5\u952E\u51FA\u724C\u3002");
            // Fixes this page at two choices, whatever the screen file set.
            pageWidgets[slot].nextIndex = 2;
            return;
        }
        if (currentPageNames[slot].equals("/uidata/tishikuang.uid"))
        {
            if (DoudizhuGame.getInstance().subPhase == 15 && DoudizhuGame.getInstance().table != null && DoudizhuGame.getInstance().table.players[0].phase == 3)
                pageWidgets[slot].findItem("textbox0").setText("\u9519\u8BEF\u7684\u724C\u578B\uFF01");
            else
            if (DoudizhuGame.getInstance().subPhase == 15 && DoudizhuGame.getInstance().table != null && DoudizhuGame.getInstance().table.players[0].phase == 5)
                pageWidgets[slot].findItem("textbox0").setText("\u4E0D\u80FD\u8FC7\u724C\uFF01,\u5DE6\u53F3\u79FB\u52A8\uFF0C\u4E0A\u4E0B\u9009\u724C\uFF0C5\u952E\u51FA\u724C\u3002");
            else
            if (DoudizhuGame.getInstance().subPhase == 15 && DoudizhuGame.getInstance().table != null && DoudizhuGame.getInstance().table.players[0].phase == 6)
                pageWidgets[slot].findItem("textbox0").setText("\u88AB\u4F7F\u7528\u9053\u5177\uFF0C\u53EA\u80FD\u5F3A\u5236\u8FC7\u724C");
            else
            if (DoudizhuGame.getInstance().subPhase == 15 && DoudizhuGame.getInstance().table != null && DoudizhuGame.getInstance().table.players[0].stage == 3)
                pageWidgets[slot].findItem("textbox0").setText("\u9009\u62E9\u4E00\u5F20\u724C\u4E22\u7ED9\u724C\u6700\u5C11\u7684\u73A9\u5BB6\uFF01");
            else
            if (DoudizhuGame.getInstance().subPhase == 15 && DoudizhuGame.getInstance().table != null && DoudizhuGame.getInstance().table.players[0].rankStage == 3)
                pageWidgets[slot].findItem("textbox0").setText("\u9009\u5B9A\u4E00\u5F20\u724C\u4E0E\u724C\u6700\u5927\u7684\u73A9\u5BB6\u6362\u4E3A\u7279\u5B9A\u7684\u724C");
            // The message page has a single button.
            pageWidgets[slot].nextIndex = 1;
            return;
        }
        if (currentPageNames[slot].equals("/uidata/renwutishikuang.uid"))
        {
            // This is the same condition that makes refreshPageStates move key 7 to sms.uid,
            // widened to subPhase 16. The labels are changed only when it holds, so in other
            // states they keep what the screen file set.
            if ((DoudizhuGame.getInstance().smsFlags[0] == -1 || DoudizhuGame.getInstance().smsFlags[0] > DoudizhuGame.useLimit) && (DoudizhuGame.getInstance().subPhase == 16 || DoudizhuGame.getInstance().subPhase == 17) && (DoudizhuGame.getInstance().playHistory.size != 0 || DoudizhuGame.getInstance().discardPile == null || DoudizhuGame.getInstance().discardPile.size <= 0))
            {
                pageWidgets[slot].findItem("label17").setText("0\u952E\u79BB\u5F00");
                pageWidgets[slot].findItem("label18").setNormalImage(loadCachedImage("/font/tishiwenzi8.png"));
            }
            // When the first history entry is for this round, the list comes from playerCards.
            // Otherwise a non-empty discard pile is listed, and with neither the list text is left
            // as loaded.
            if (DoudizhuGame.getInstance().playHistory.size > 0 && DoudizhuGame.getInstance().playHistory.get(0)[0] == DoudizhuGame.getInstance().roundIndex)
            {
                showAchievementList(slot, DoudizhuGame.getInstance().playerCards);
                return;
            }
            if (DoudizhuGame.getInstance().playHistory.size == 0 && DoudizhuGame.getInstance().discardPile != null && DoudizhuGame.getInstance().discardPile.size > 0)
            {
                showAchievementList(slot, DoudizhuGame.getInstance().discardPile);
                return;
            }
        } else
        if (currentPageNames[slot].equals("/uidata/daojvuse.uid"))
        {
            // Builds one button per item from index 2 up. Available items (owner 0) come first
            // with the use prefix. Locked ones (owner -1) follow with the not-opened prefix and a
            // lock image on label 26+n. Example: itemOwners[2..4] = 0, -1, 0 gives buttons for
            // items 2, 4 and 3 in that order, and selectedIndex 1 describes item 4.
            int index = 0;
            int itemIndex = 0;
            selectedItem = -1;
            pageWidgets[slot].setColumns(4);
            for (int j = 2; j < DoudizhuGame.getInstance().itemOwners.length; j++)
            {
                // Owner values other than 0 and -1 get no button at all.
                if (DoudizhuGame.getInstance().itemOwners[j] != 0)
                    continue;
                pageWidgets[slot].findItem("button" + String.valueOf(index)).label = "\u4F7F\u7528" + String.valueOf(j);
                pageWidgets[slot].findItem("label" + String.valueOf(17 + index)).setNormalImage(loadCachedImage("/daojv/" + String.valueOf(j) + ".png"));
                if (index == pageWidgets[slot].selectedIndex)
                    itemIndex = j;
                index++;
            }

            for (int j = 2; j < DoudizhuGame.getInstance().itemOwners.length; j++)
            {
                if (DoudizhuGame.getInstance().itemOwners[j] != -1)
                    continue;
                pageWidgets[slot].findItem("button" + String.valueOf(index)).label = "\u672A\u5F00\u542F" + String.valueOf(j);
                pageWidgets[slot].findItem("label" + String.valueOf(17 + index)).setNormalImage(loadCachedImage("/daojv/" + String.valueOf(j) + ".png"));
                pageWidgets[slot].findItem("label" + String.valueOf(26 + index)).setNormalImage(GameCanvas.getInstance().images[43]);
                if (index == pageWidgets[slot].selectedIndex)
                    itemIndex = j;
                index++;
            }

            // If no button matches selectedIndex, itemIndex stays 0 and item 0 is described. Items
            // 2 and up add usageTip, and lower items add the fixed one-use note.
            pageWidgets[slot].findItem("textbox0").setText(DoudizhuGame.getInstance().itemNames[itemIndex] + "\uFF1A" + DoudizhuGame.getInstance().itemDescriptions[itemIndex] + (itemIndex >= 2 ? DoudizhuGame.usageTip : "\u8BE5\u9053\u5177\u4E00\u5C40\u53EA\u80FD\u4F7F\u7528\u4E00\u6B21\u3002") + "\u73B0\u6709\uFF1A" + DoudizhuGame.getInstance().itemCounts[itemIndex] + "\u4E2A");
            // nextIndex is set to the number of buttons built, so selection cannot reach unused
            // buttons.
            pageWidgets[slot].nextIndex = (byte)index;
            return;
        }
        if (currentPageNames[slot].equals("/uidata/daojvsell.uid"))
        {
            int index = 0;
            int itemIndex = 0;
            // Four columns, one button per item with owner 0, each labelled with the buy prefix
            // and the item index that handleCommand parses.
            pageWidgets[slot].setColumns(4);
            for (int j = 0; j < DoudizhuGame.getInstance().itemOwners.length; j++)
            {
                if (DoudizhuGame.getInstance().itemOwners[j] != 0)
                    continue;
                pageWidgets[slot].findItem((new StringBuffer()).append("button").append(String.valueOf(index)).toString()).label = (new StringBuffer()).append("\u8D2D\u4E70").append(String.valueOf(j)).toString();
                // This runs before the itemIndex test on the same pass, so the preselected item is
                // also the one described. A match on an earlier button is overwritten when the
                // preselected item comes later.
                if (selectedItem == j)
                    pageWidgets[slot].selectedIndex = (byte)index;
                pageWidgets[slot].findItem("label" + String.valueOf(19 + index)).setNormalImage(loadCachedImage("/daojv/" + String.valueOf(j) + ".png"));
                if (index == pageWidgets[slot].selectedIndex)
                    itemIndex = j;
                index++;
            }

            // The price shown is itemDefaults times wordLimit, while handleCommand compares and
            // subtracts the raw itemDefaults value.
            pageWidgets[slot].findItem("textbox0").setText(DoudizhuGame.getInstance().itemNames[itemIndex] + "\uFF1A" + DoudizhuGame.getInstance().itemDescriptions[itemIndex] + "\u4EF7\u94B1\uFF1A" + String.valueOf(DoudizhuGame.getInstance().itemDefaults[itemIndex] * DoudizhuGame.wordLimit) + "\uFF0C\u62E5\u6709\uFF1A" + String.valueOf(DoudizhuGame.getInstance().itemCounts[itemIndex]) + "\u4E2A\u3002");
            // selectedItem is used only for this one refresh. Money sprites are rebuilt because
            // purchases change the total.
            pageWidgets[slot].nextIndex = (byte)index;
            selectedItem = -1;
            DoudizhuGame.getInstance().buildMoneySprites();
            return;
        }
        if (currentPageNames[slot].equals("/uidata/fapaiqiandaoju.uid"))
        {
            int index = 0;
            int itemIndex = 0;
            // Only items 0 and 1 appear on this pre-deal page, with name images on label 14+n and
            // the lock image on label 18+n.
            for (int j = 0; j < 2; j++)
            {
                if (DoudizhuGame.getInstance().itemOwners[j] != 0)
                    continue;
                pageWidgets[slot].findItem("button" + String.valueOf(index)).label = "\u4F7F\u7528" + String.valueOf(j);
                pageWidgets[slot].findItem("label" + String.valueOf(12 + index)).setNormalImage(loadCachedImage("/daojv/" + String.valueOf(j) + ".png"));
                pageWidgets[slot].findItem("label" + String.valueOf(14 + index)).setNormalImage(loadCachedImage("/daojv/font/" + String.valueOf(j) + ".png"));
                if (index == pageWidgets[slot].selectedIndex)
                    itemIndex = j;
                index++;
            }

            for (int j = 0; j < 2; j++)
            {
                if (DoudizhuGame.getInstance().itemOwners[j] != -1)
                    continue;
                pageWidgets[slot].findItem("button" + String.valueOf(index)).label = "\u672A\u5F00\u542F" + String.valueOf(j);
                pageWidgets[slot].findItem("label" + String.valueOf(12 + index)).setNormalImage(loadCachedImage("/daojv/" + String.valueOf(j) + ".png"));
                pageWidgets[slot].findItem("label" + String.valueOf(18 + index)).setNormalImage(GameCanvas.getInstance().images[43]);
                pageWidgets[slot].findItem("label" + String.valueOf(14 + index)).setNormalImage(loadCachedImage("/daojv/font/" + String.valueOf(j) + ".png"));
                if (index == pageWidgets[slot].selectedIndex)
                    itemIndex = j;
                index++;
            }

            pageWidgets[slot].findItem("textbox0").setText(DoudizhuGame.getInstance().itemNames[itemIndex] + "\uFF1A" + DoudizhuGame.getInstance().itemDescriptions[itemIndex] + (itemIndex >= 2 ? DoudizhuGame.usageTip : "\u8BE5\u9053\u5177\u4E00\u5C40\u53EA\u80FD\u4F7F\u7528\u4E00\u6B21\u3002") + "\u73B0\u6709\uFF1A" + DoudizhuGame.getInstance().itemCounts[itemIndex] + "\u4E2A");
            pageWidgets[slot].nextIndex = (byte)index;
            return;
        }
        if (currentPageNames[slot].equals("/uidata/selectdialog2.uid"))
        {
            pageWidgets[slot].nextIndex = 2;
            return;
        }
        // The menu selection always follows roundIndex. Because popPages refreshes after restoring
        // selections, this overrides the restored value.
        if (currentPageNames[slot].equals("/uidata/menu.uid"))
            pageWidgets[slot].selectedIndex = (byte)DoudizhuGame.getInstance().roundIndex;
        else
        if (currentPageNames[slot].equals("/uidata/jieguo.uid"))
        {
            // The label numbers may repeat, and each entry yields one target point for the hand
            // sprites.
            int ids[] = {
                17, 18, 19, 20, 21, 25, 25, 26, 26, 27, 
                27
            };
            int targets[] = new int[ids.length * 2];
            for (int i = 0; i < ids.length; i++)
            {
                targets[i * 2 + 0] = pageWidgets[slot].findItem("label" + String.valueOf(ids[i])).originX;
                // x is the label's originX. y is originY + boxHeight - ((boxHeight - 13) >> 1),
                // since - binds tighter than >>. Example: boxHeight 21 gives (8 >> 1) = 4, so y =
                // originY + 17.
                targets[i * 2 + 1] = pageWidgets[slot].findItem("label" + String.valueOf(ids[i])).originY + pageWidgets[slot].findItem("label" + String.valueOf(ids[i])).boxHeight - (pageWidgets[slot].findItem("label" + String.valueOf(ids[i])).boxHeight - 13 >> 1);
            }

            pageWidgets[slot].findItem("label22").setText(DoudizhuGame.getInstance().playerName);
            // Seat 0 uses playerName on label22, and seats from 1 up show the image named by
            // table.codes[i] on label 22+i.
            for (int i = 1; i < DoudizhuGame.getInstance().table.codes.length; i++)
                pageWidgets[slot].findItem("label" + String.valueOf(22 + i)).setNormalImage(loadCachedImage("/font/" + DoudizhuGame.getInstance().table.codes[i] + ".png"));

            // Hand sprites are built only when exactly two pages are visible. Otherwise their
            // count is set to 0.
            if (activePageCount == 2)
                DoudizhuGame.getInstance().buildHandSprites(targets);
            else
                DoudizhuGame.getInstance().handSpriteCount = 0;
            if (DoudizhuGame.getInstance().playHistory.size > 0 && DoudizhuGame.getInstance().playHistory.get(0)[0] == DoudizhuGame.getInstance().roundIndex || DoudizhuGame.getInstance().discardPile.size > 0)
                pageWidgets[slot].findItem("label31").setNormalImage(null);
        } else
        if (currentPageNames[slot].equals("/uidata/mainmenu.uid"))
        {
            // label1 holds the hint for the current pendingAction. In subPhase 16 or 17 it is
            // cleared. pendingAction 0 and 1 set it only in stage 1 or rankStage 1 of the current
            // seat, and otherwise leave it unchanged.
            if (DoudizhuGame.getInstance().subPhase == 16 || DoudizhuGame.getInstance().subPhase == 17)
            {
                pageWidgets[slot].findItem("label1").setNormalImage(null);
                return;
            }
            if (DoudizhuGame.getInstance().pendingAction == -1)
            {
                pageWidgets[slot].findItem("label1").setNormalImage(loadCachedImage("/font/tishiwenzi0.png"));
                return;
            }
            // In stage 1 the hint depends on whether countClaimed is 0 for the current seat.
            if (DoudizhuGame.getInstance().pendingAction == 0)
            {
                if (DoudizhuGame.getInstance().table.players[DoudizhuGame.getInstance().table.currentSeat].stage == 1)
                {
                    if (DoudizhuGame.getInstance().table.players[DoudizhuGame.getInstance().table.currentSeat].countClaimed() == 0)
                    {
                        pageWidgets[slot].findItem("label1").setNormalImage(loadCachedImage("/font/tishiwenzi1.png"));
                        return;
                    }
                    pageWidgets[slot].findItem("label1").setNormalImage(loadCachedImage("/font/tishiwenzi2.png"));
                    return;
                }
            } else
            if (DoudizhuGame.getInstance().pendingAction == 1)
            {
                if (DoudizhuGame.getInstance().table.players[DoudizhuGame.getInstance().table.currentSeat].rankStage == 1)
                {
                    if (DoudizhuGame.getInstance().table.players[DoudizhuGame.getInstance().table.currentSeat].countClaimed() == 0)
                    {
                        pageWidgets[slot].findItem("label1").setNormalImage(loadCachedImage("/font/tishiwenzi1.png"));
                        DoudizhuGame.getInstance().panelCount = 0;
                        return;
                    }
                    pageWidgets[slot].findItem("label1").setNormalImage(loadCachedImage("/font/tishiwenzi3.png"));
                    // The two panel sprites are created on first use and then reused. panelCount
                    // says how many to draw, and is set to 0 in the branch above.
                    if (DoudizhuGame.getInstance().panelSprites == null)
                        DoudizhuGame.getInstance().panelSprites = new AnimPlayer[2];
                    DoudizhuGame.getInstance().panelSprites[0] = new AnimPlayer(GameConfig.getInstance().itemEffectLayout[0], GameConfig.getInstance().itemEffectLayout[1], DoudizhuGame.frameBase);
                    // The card image is cardBackBase plus the current seat's rank at rankIndex,
                    // minus 3.
                    DoudizhuGame.getInstance().panelSprites[1] = new AnimPlayer(GameConfig.getInstance().itemEffectLayout[2], GameConfig.getInstance().itemEffectLayout[3], (DoudizhuGame.cardBackBase + DoudizhuGame.getInstance().table.players[DoudizhuGame.getInstance().table.currentSeat].ranks[DoudizhuGame.getInstance().table.players[DoudizhuGame.getInstance().table.currentSeat].rankIndex]) - 3);
                    DoudizhuGame.getInstance().panelCount = DoudizhuGame.getInstance().panelSprites.length;
                    return;
                }
            } else
            if (DoudizhuGame.getInstance().pendingAction == 2)
            {
                pageWidgets[slot].findItem("label1").setNormalImage(loadCachedImage("/font/tishiwenzi2.png"));
                return;
            }
        } else
        if (currentPageNames[slot].equals("/uidata/00in.uid") || currentPageNames[slot].equals("/uidata/01in.uid"))
        {
            // Just after a dialog is opened, loadedDialog clears the portrait labels 1 to 3 once
            // and is then cleared. The 02 and 03 pages below clear labels 1 and 2 only.
            if (DoudizhuGame.getInstance().loadedDialog)
            {
                for (int i = 1; i < 4; i++)
                    pageWidgets[slot].findItem("label" + String.valueOf(i)).setNormalImage(null);

                DoudizhuGame.getInstance().loadedDialog = false;
                return;
            }
            if (DoudizhuGame.getInstance().pendingOps != null && DoudizhuGame.getInstance().pendingOps.size > 0)
            {
                // the topmost item's name is "label" followed by its number
                int index = Integer.parseInt(pageWidgets[slot].items[pageWidgets[slot].items.length - 1].name.substring(5));
                // The last pending op is [0] portrait image id and [1] label number. If that label
                // is not already the last item, it is swapped into the last position. Example: op
                // {5, 2} with label3 last moves label2 to the end and gives it "/renwu/5.png".
                if (DoudizhuGame.getInstance().pendingOps.get(DoudizhuGame.getInstance().pendingOps.size - 1)[1] != index)
                {
                    for (int i = 0; i < pageWidgets[slot].items.length; i++)
                    {
                        if (!pageWidgets[slot].items[i].name.equals("label" + String.valueOf(DoudizhuGame.getInstance().pendingOps.get(DoudizhuGame.getInstance().pendingOps.size - 1)[1])))
                            continue;
                        Component temp = pageWidgets[slot].items[pageWidgets[slot].items.length - 1];
                        pageWidgets[slot].items[pageWidgets[slot].items.length - 1] = pageWidgets[slot].items[i];
                        pageWidgets[slot].items[i] = temp;
                        break;
                    }

                }
                // The image is set even when no swap was needed.
                pageWidgets[slot].findItem("label" + String.valueOf(DoudizhuGame.getInstance().pendingOps.get(DoudizhuGame.getInstance().pendingOps.size - 1)[1])).setNormalImage(loadCachedImage("/renwu/" + String.valueOf(DoudizhuGame.getInstance().pendingOps.get(DoudizhuGame.getInstance().pendingOps.size - 1)[0]) + ".png"));
            }
        } else
        if (currentPageNames[slot].equals("/uidata/02in.uid") || currentPageNames[slot].equals("/uidata/03in.uid"))
        {
            if (DoudizhuGame.getInstance().loadedDialog)
            {
                for (int i = 1; i < 3; i++)
                    pageWidgets[slot].findItem("label" + String.valueOf(i)).setNormalImage(null);

                DoudizhuGame.getInstance().loadedDialog = false;
                return;
            }
            if (DoudizhuGame.getInstance().pendingOps != null && DoudizhuGame.getInstance().pendingOps.size > 0)
            {
                int index = Integer.parseInt(pageWidgets[slot].items[pageWidgets[slot].items.length - 1].name.substring(5));
                if (DoudizhuGame.getInstance().pendingOps.get(DoudizhuGame.getInstance().pendingOps.size - 1)[1] != index)
                {
                    for (int i = 0; i < pageWidgets[slot].items.length; i++)
                    {
                        if (!pageWidgets[slot].items[i].name.equals("label" + String.valueOf(DoudizhuGame.getInstance().pendingOps.get(DoudizhuGame.getInstance().pendingOps.size - 1)[1])))
                            continue;
                        Component temp = pageWidgets[slot].items[pageWidgets[slot].items.length - 1];
                        pageWidgets[slot].items[pageWidgets[slot].items.length - 1] = pageWidgets[slot].items[i];
                        pageWidgets[slot].items[i] = temp;
                        break;
                    }

                }
                pageWidgets[slot].findItem("label" + String.valueOf(DoudizhuGame.getInstance().pendingOps.get(DoudizhuGame.getInstance().pendingOps.size - 1)[1])).setNormalImage(loadCachedImage("/renwu/" + String.valueOf(DoudizhuGame.getInstance().pendingOps.get(DoudizhuGame.getInstance().pendingOps.size - 1)[0]) + ".png"));
            }
        } else
        if (currentPageNames[slot].equals("/uidata/ziliao.uid"))
        {
            // After a dialog opens, labels 1, 3 and 5 are cleared once, and the flag is reset so
            // later refreshes keep any images set afterwards.
            if (DoudizhuGame.getInstance().loadedDialog)
            {
                pageWidgets[slot].findItem("label1").setNormalImage(null);
                pageWidgets[slot].findItem("label3").setNormalImage(null);
                pageWidgets[slot].findItem("label5").setNormalImage(null);
                DoudizhuGame.getInstance().loadedDialog = false;
            }
        } else
        if (currentPageNames[slot].equals("/uidata/selectdialog6.uid"))
        {
            // Six choices in three columns. The quote shown follows selectedIndex.
            pageWidgets[slot].nextIndex = 6;
            pageWidgets[slot].setColumns(3);
            pageWidgets[slot].findItem("textbox0").setText(GameConfig.getInstance().heroineQuotes[pageWidgets[slot].selectedIndex]);
        } else
        if (currentPageNames[slot].equals("/uidata/option.uid"))
        {
            // The selection mirrors the sound state: 1 when muted and 0 otherwise. The option
            // LSOFT command relies on this mapping.
            if (SoundManager.volume == 0)
                pageWidgets[slot].selectedIndex = 1;
            else
                pageWidgets[slot].selectedIndex = 0;
        } else
        if (currentPageNames[slot].equals("/uidata/help.uid"))
            ;
        else
        if (currentPageNames[slot].equals("/uidata/about.uid"))
            ;
        else
        if (currentPageNames[slot].equals("/uidata/instr.uid"))
            pageWidgets[slot].selectedIndex = 2;
        else
        if (currentPageNames[slot].equals("/uidata/shifoukuang2.uid"))
        {
            // The question follows pendingEvent. With no pendingEvent, or an unknown one, the text
            // from the screen file stays.
            if (DoudizhuGame.getInstance().pendingEvent != null)
            {
                if (DoudizhuGame.getInstance().pendingEvent.equals("\u5F00\u59CB\u6E38\u620F"))
                    pageWidgets[slot].findItem("textbox0").setText("\u5220\u9664\u5B58\u6863\uFF0C,\u5F00\u59CB\u65B0\u6E38\u620F\uFF1F");
                else
                if (DoudizhuGame.getInstance().pendingEvent.equals("\u9000\u51FA\u6E38\u620F"))
                    pageWidgets[slot].findItem("textbox0").setText("\u9000\u51FA\u6E38\u620F\uFF1F");
                else
                if (DoudizhuGame.getInstance().pendingEvent.equals("\u8FD4\u56DE\u4E3B\u83DC\u5355"))
                    pageWidgets[slot].findItem("textbox0").setText("\u8FD4\u56DE\u4E3B\u83DC\u5355\uFF1F");
            }
        } else
        if (currentPageNames[slot].equals("/uidata/sms.uid"))
            if (DoudizhuGame.getInstance().moveIndex == 0)
            {
                // Reading state: the promo text for moveCount, the page indicator on label5, and
                // label4 disabled on the last screen, as in refreshPageStates.
                DoudizhuGame.getInstance().setTextboxText(slot, "textbox0", GameConfig.getInstance().promoTexts[DoudizhuGame.getInstance().moveCount]);
                pageWidgets[slot].findItem("label5").setText(String.valueOf(pageWidgets[slot].findItem(DoudizhuGame.getInstance().activeBoxId).selectedIndex / ((ListBox)pageWidgets[slot].findItem(DoudizhuGame.getInstance().activeBoxId)).visibleCount + 1) + "/" + String.valueOf(pageWidgets[slot].findItem(DoudizhuGame.getInstance().activeBoxId).nextIndex / ((ListBox)pageWidgets[slot].findItem(DoudizhuGame.getInstance().activeBoxId)).visibleCount));
                if (pageWidgets[slot].findItem(DoudizhuGame.getInstance().activeBoxId).selectedIndex >= pageWidgets[slot].findItem("textbox0").nextIndex - ((ListBox)pageWidgets[slot].findItem(DoudizhuGame.getInstance().activeBoxId)).visibleCount)
                    pageWidgets[slot].findItem("label4").setEnabled(false);
                else
                    pageWidgets[slot].findItem("label4").setEnabled(true);
            } else
            if (DoudizhuGame.getInstance().moveIndex == 2)
            {
                // Success state: the result text for moveCount is shown, applyPendingSave runs,
                // and both labels are disabled, so the LSOFT command falls through to RSOFT.
                DoudizhuGame.getInstance().setTextboxText(slot, "textbox0", GameConfig.getInstance().purchaseResultTexts[DoudizhuGame.getInstance().moveCount]);
                DoudizhuGame.getInstance().applyPendingSave();
                pageWidgets[slot].findItem("label5").setText("");
                pageWidgets[slot].findItem("label3").setEnabled(false);
                pageWidgets[slot].findItem("label4").setEnabled(false);
            } else
            if (DoudizhuGame.getInstance().moveIndex == 3)
            {
                DoudizhuGame.getInstance().setTextboxText(slot, "textbox0", "\u53D1\u9001\u5931\u8D25\uFF01");
                pageWidgets[slot].findItem("label5").setText("");
                pageWidgets[slot].findItem("label3").setEnabled(false);
                pageWidgets[slot].findItem("label4").setEnabled(false);
            } else
            if (DoudizhuGame.getInstance().moveIndex == 1)
            {
                // Sending state: both labels are enabled and the indicator is cleared until the
                // state changes.
                DoudizhuGame.getInstance().setTextboxText(slot, "textbox0", "\u53D1\u9001\u4E2D...");
                pageWidgets[slot].findItem("label5").setText("");
                pageWidgets[slot].findItem("label3").setEnabled(true);
                pageWidgets[slot].findItem("label4").setEnabled(true);
            }
    }

    /**
     * Writes one coloured line per achievement entry into textbox0, textbox1 and so on, numbered
     * from 1. Entry [0] is the kind, and [1] and [2] are kind-specific values. Unfinished lines
     * use 0xff3a48 and finished ones 0x32f8c2. Kinds above 3 leave their textbox unchanged.
     */
    private void showAchievementList(int slot, IntArrayList list)
    {
        for (int i = 0; i < list.size; i++)
        {
            int achievement[] = list.get(i);
            switch(achievement[0])
            {
                case 0:
                    if (achievement[1] == -1)
                    {
                        // Kind 0 with [1] = -1 counts as finished once any role seat's score is 0
                        // or below.
                        boolean finished = true;
                        int j;
                        // The loop stops at the first seat whose score is not positive. Reaching
                        // the end means every seat still has money. Example: roleSeats {1, 2} with
                        // scores[1] = 30 and scores[2] = 0 stops at j = 1, so the entry is
                        // finished.
                        for (j = 0; j < DoudizhuGame.getInstance().roleSeats.length && DoudizhuGame.getInstance().scores[DoudizhuGame.getInstance().roleSeats[j]] > 0; j++);
                        if (j == DoudizhuGame.getInstance().roleSeats.length)
                            finished = false;
                        pageWidgets[slot].findItem("textbox" + String.valueOf(i)).setText(String.valueOf(i + 1) + ".\u8D62\u5149\u4EFB\u610F\u4E00\u540D\u5BF9\u624B\u7684\u94B1" + (!finished ? "(\u672A\u5B8C\u6210)" : "(\u5DF2\u5B8C\u6210)"));
                        if (!finished)
                            pageWidgets[slot].findItem("textbox" + String.valueOf(i)).setTextColor(0xff3a48);
                        else
                            pageWidgets[slot].findItem("textbox" + String.valueOf(i)).setTextColor(0x32f8c2);
                        break;
                    }
                    // For a specific rival, [1] indexes heroineLabels directly but roleSeats at
                    // [1]-1. Example: [1] = 2 uses heroineLabels[2] and the score of seat
                    // roleSeats[1].
                    pageWidgets[slot].findItem("textbox" + String.valueOf(i)).setText(String.valueOf(i + 1) + ".\u8D62\u5149" + GameConfig.getInstance().heroineLabels[achievement[1]] + "\u7684\u94B1" + (DoudizhuGame.getInstance().scores[DoudizhuGame.getInstance().roleSeats[achievement[1] - 1]] <= 0 ? "(\u5DF2\u5B8C\u6210)" : "(\u672A\u5B8C\u6210)"));
                    if (DoudizhuGame.getInstance().scores[DoudizhuGame.getInstance().roleSeats[achievement[1] - 1]] > 0)
                        pageWidgets[slot].findItem("textbox" + String.valueOf(i)).setTextColor(0xff3a48);
                    else
                        pageWidgets[slot].findItem("textbox" + String.valueOf(i)).setTextColor(0x32f8c2);
                    break;

                case 1:
                    // Kind 1 is finished only when every role seat has a score of 0 or below.
                    boolean finished = true;
                    for (int j = 0; j < DoudizhuGame.getInstance().roleSeats.length; j++)
                        if (DoudizhuGame.getInstance().scores[DoudizhuGame.getInstance().roleSeats[j]] > 0)
                            finished = false;

                    pageWidgets[slot].findItem("textbox" + String.valueOf(i)).setText(String.valueOf(i + 1) + ".\u8D62\u5149\u6240\u6709\u5176\u5B83\u73A9\u5BB6\u7684\u94B1" + (!finished ? "(\u672A\u5B8C\u6210)" : "(\u5DF2\u5B8C\u6210)"));
                    if (!finished)
                        pageWidgets[slot].findItem("textbox" + String.valueOf(i)).setTextColor(0xff3a48);
                    else
                        pageWidgets[slot].findItem("textbox" + String.valueOf(i)).setTextColor(0x32f8c2);
                    break;

                case 2:
                    // Kind 2 compares the current streak [1] with the target [2], and is finished
                    // once [1] reaches [2].
                    pageWidgets[slot].findItem("textbox" + String.valueOf(i)).setText(String.valueOf(i + 1) + ".\u83B7\u5F97\u8FDE\u80DC" + String.valueOf(achievement[2]) + "\u6B21\uFF0C" + "\u76EE\u524D\u5DF2\u8FDE\u80DC" + String.valueOf(achievement[1]) + "\u6B21" + (achievement[1] < achievement[2] ? "(\u672A\u5B8C\u6210)" : "(\u5DF2\u5B8C\u6210)"));
                    if (achievement[1] < achievement[2])
                        pageWidgets[slot].findItem("textbox" + String.valueOf(i)).setTextColor(0xff3a48);
                    else
                        pageWidgets[slot].findItem("textbox" + String.valueOf(i)).setTextColor(0x32f8c2);
                    break;

                case 3:
                    // Kind 3 uses the same comparison, but both numbers are shown multiplied by
                    // wordLimit.
                    pageWidgets[slot].findItem("textbox" + String.valueOf(i)).setText(String.valueOf(i + 1) + ".\u5355\u5C40\u5F97\u5206\u8D85\u8FC7" + String.valueOf(achievement[2] * DoudizhuGame.wordLimit) + "\u5206\uFF0C" + "\u76EE\u524D\u6700\u9AD8\u5355\u5C40\u5F97\u5206" + String.valueOf(achievement[1] * DoudizhuGame.wordLimit) + "\u5206" + (achievement[1] < achievement[2] ? "(\u672A\u5B8C\u6210)" : "(\u5DF2\u5B8C\u6210)"));
                    if (achievement[1] < achievement[2])
                        pageWidgets[slot].findItem("textbox" + String.valueOf(i)).setTextColor(0xff3a48);
                    else
                        pageWidgets[slot].findItem("textbox" + String.valueOf(i)).setTextColor(0x32f8c2);
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Slot count for both the image cache and the session key list.
     */
    public static int imageCacheSize = 100;
    public static Image imageCache[];
    public static String imageKeys[];
    /**
     * Index one past the highest cache slot ever filled. Lookups search only below it.
     */
    public static int imageCount;
    /**
     * Paths requested while a type-1 screen is being built. They are kept by releaseSessionImages
     * and then dropped.
     */
    public static String sessionImageKeys[];
    public static int sessionImageCount;
    /**
     * Type of the most recent loadPageWidget call. 0 and -1 release the cache, 1 prunes to the
     * session images, and 2 and 3 leave it alone.
     */
    public int screenType = 0;
    /**
     * Three slots: 0 for the base page and 1 and 2 for overlays. They are nulled by a type-0 or
     * type-1 cache release.
     */
    public Component pageWidgets[];
    /**
     * Number of bottom slots that are updated and painted. The top page is at activePageCount-1.
     * Commands raise and lower it to show or hide overlays without reloading them.
     */
    public int activePageCount = 0;
    /**
     * Prebuilt pages used by type-3 loads, indexed by the template index in the load parameters.
     */
    public Component widgetTemplates[];
    /**
     * Page name sets per history depth, with ten entries. The load parameters, saved counts and
     * saved selections use the same index.
     */
    public String pageHistory[][];
    public int historyDepth = 0;
    public int pageHistoryParams[][][];
    public int savedPageCounts[];
    public int savedWidgetStates[][];
    /**
     * The page set being shown. It is the same array object stored in pageHistory, and refreshPage
     * finds a page's slot by its position here.
     */
    public String currentPageNames[];
    /**
     * When false, paintWidgets skips slot 1. pushPages sets it back to true, as do the commands
     * that reset to the base page.
     */
    public boolean overlayVisible = true;
}
