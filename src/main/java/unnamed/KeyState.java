/*
 * Turns raw key codes into game key bits using a table loaded from the game.key resource, and
 * tracks the state of each key for the game loop. keyPress and keyRelease update two masks:
 * pressed[0] latches presses until clearPressed, and pressed[1] follows the keys held down.
 * holdTimers count frames while a key is held (positive values) or since it was released (negative
 * values), and updateTimers advances them. A release is deferred until flushReleased, so the loop
 * needs to call updateTimers and flushReleased every frame.
 */
package unnamed;

public final class KeyState {
    private static KeyState instance;
    private byte[][] keyMap;
    private byte[] keyChars;
    /**
     * keyBits[i] is 1 << i, the mask that isPressed tests for bit i.
     */
    private int[] keyBits;
    private int[] pressed;
    /**
     * One timer for each of the 24 mapped bits; a value of 1 marks a press that updateTimers has
     * not yet seen.
     */
    private int[] holdTimers;
    private int currentSet;
    private int[] releasedPending;

    private KeyState(String file) {
        try {
            // Load failures are printed and swallowed, leaving any table not yet assigned null.
            byte[][] chunks = ByteUtils.loadResourceChunks(null, file);
            int[] idx = new int[]{0};
            // The same idx array is passed to both reads, which take chunk 0 in this order: key
            // characters first, then the key map.
            keyChars = ByteUtils.readByteArray(chunks[0], keyChars, idx);
            keyMap = ByteUtils.readByteArrays(chunks[0], keyMap, idx);
            keyBits = new int[24];
            holdTimers = new int[24];
            int i = 0;
            while (i < keyBits.length) {
                keyBits[i] = 1 << i;
                ++i;
            }
            pressed = new int[2];
            releasedPending = new int[2];
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // '#' and '*' have fixed slots, digits follow them; other keys are looked up in the key table.
    private int keyIndex(int key) {
        // Digits '0' to '9' map to 14 to 23. For example, '5' (53) gives 19 and '#' gives 12,
        // while a key missing from keyChars gives 0.
        int result = 0;
        if (key == 35) {
            result = 12;
        } else if (key == 42) {
            result = 13;
        } else if (key >= 48 && key <= 57) {
            result = key - 34;
        } else {
            int i = 0;
            while (i < keyChars.length && key != keyChars[i]) {
                ++i;
            }
            if (i < keyChars.length) {
                result = i + 1;
            }
        }
        return result;
    }

    public final void reset() {
        pressed = new int[2];
        holdTimers = new int[holdTimers.length];
        releasedPending = new int[2];
    }

    public final void keyPress(int key) {
        int bit = this.mapKey(key);
        // Sets the bit in both the latched mask and the held mask. The bit must be 0 to 23 to
        // index holdTimers.
        pressed[0] |= 1 << bit;
        pressed[1] |= 1 << bit;
        // A repeated press while the timer is already running does not restart the count.
        if (holdTimers[bit] <= 0) {
            holdTimers[bit] = 1;
        }
    }

    public final void keyRelease(int key) {
        int bit = this.mapKey(key);
        // A key released before any frame saw it is released by flushReleased after the next
        // frame, so a quick tap is not lost.
        if (holdTimers[bit] == 1) {
            releasedPending[0] = 1;
            releasedPending[1] |= 1 << bit;
            return;
        }
        // Normal release: clears the held bit and starts the release countdown at -1. The latched
        // bit in pressed[0] stays set until clearPressed.
        pressed[1] &= ~(1 << bit);
        holdTimers[bit] = -1;
    }

    private int mapKey(int key) {
        // currentSet selects which row of the key map is used.
        return keyMap[currentSet][this.keyIndex(key)];
    }

    // Held keys count up and wrap at 128; released keys count down until they reach zero.
    public final void updateTimers() {
        int i = 0;
        while (i < holdTimers.length) {
            // For example, a held key's timer goes from 127 to 128 and wraps to 1, and a released
            // key's timer goes from -127 to -128 and settles at 0.
            if (holdTimers[i] > 0) {
                holdTimers[i]++;
                if (holdTimers[i] >= 128) {
                    holdTimers[i] = 1;
                }
            } else if (holdTimers[i] < 0) {
                holdTimers[i]--;
                if (holdTimers[i] <= -128) {
                    holdTimers[i] = 0;
                }
            }
            ++i;
        }
    }

    private int pressedMask() {
        return pressed[0];
    }

    public final void clearPressed() {
        pressed[0] = 0;
    }

    public final boolean isPressed(int keyDir) {
        if (keyDir == -1) {
            // An argument of -1 asks whether any key is latched; otherwise keyDir is a bit index
            // from 0 to 23.
            return this.pressedMask() != 0;
        }
        return (this.pressedMask() & keyBits[keyDir]) != 0;
    }

    public final void flushReleased() {
        if (releasedPending[0] == 1) {
            // Clears every deferred key from the held mask at once and starts each one's release
            // countdown.
            pressed[1] &= ~releasedPending[1];
            int i2 = 0;
            while (i2 < holdTimers.length) {
                if ((releasedPending[1] & 1 << i2) != 0) {
                    holdTimers[i2] = -1;
                }
                ++i2;
            }
            releasedPending[0] = 0;
            releasedPending[1] = 0;
        }
    }

    /**
     * Looks only at timer slots 1 to 4 and returns the slot minus one (0 to 3), or -1. A slot
     * qualifies while its key is held with a timer of 1, 6, 11 and so on. The smallest qualifying
     * timer wins, and a tie keeps the lower slot. For example, timers 6, 1, 0 and 11 in slots 1 to
     * 4 give 1.
     */
    public final byte findBlinkKey() {
        int result = -1;
        int bestVal = 0x7FFFFFFF;
        int i = 1;
        while (i < 5) {
            if (holdTimers[i] < bestVal &&
                    holdTimers[i] > 0 && holdTimers[i] % 5 == 1) {
                bestVal = holdTimers[i];
                result = i - 1;
            }
            ++i;
        }
        return (byte) result;
    }

    public static synchronized KeyState getInstance() {
        if (instance == null) {
            instance = new KeyState("game.key");
        }
        return instance;
    }
}
