/*
 * Steps one animation sequence from the shared AnimData tables and draws its current frame at x,
 * y. A sequence is a flat list of (duration, frame) pairs. advance counts ticks, loads the next
 * pair when the current duration runs out and wraps to the start. draw paints each part of the
 * frame as an image region through the GameCanvas singleton. report[0] flags a tick that finishes
 * the last pair, and report[1] counts completed loops.
 */
package unnamed;

public final class AnimPlayer {

    private static int ENTRY_SIZE = 2;

    private static int FRAME_STRIDE = 5;

    private static int PART_OFFSET = 1;

    public int x;
    public int y;
    public int sequenceIndex;
    public int frameIndex;
    /**
     * Starts at -1 so draw paints nothing until the first advance loads step 0.
     */
    public int sequenceStep = -1;
    public int frameTick;
    public int frameDuration;

    public int[] report = new int[2];

    public AnimPlayer(int xPos, int yPos, int animIdx) {
        x = xPos;
        y = yPos;
        sequenceIndex = animIdx;
    }

    public final void advance() {
        report[0] = 0;
        if (frameTick >= frameDuration) {
            loadFrame();
        }
        frameTick++;
        // Example: a sequence of 6 shorts holds 3 pairs, so a loop ends on the tick where step 2
        // has run its full duration.
        if (frameTick >= frameDuration && sequenceStep == AnimData.getInstance().frameSequences[sequenceIndex].length / ENTRY_SIZE - 1) {
            report[0] = 1;
            report[1]++;
        }
    }

    private void loadFrame() {
        frameTick = 0;
        frameDuration = 0;
        sequenceStep++;
        if (sequenceStep >= AnimData.getInstance().frameSequences[sequenceIndex].length / ENTRY_SIZE) {
            sequenceStep = 0;
        }
        // Each pair holds the duration at offset 0 and the frame index at offset 1.
        frameIndex = AnimData.getInstance().frameSequences[sequenceIndex][sequenceStep * ENTRY_SIZE + 1];
        frameDuration = AnimData.getInstance().frameSequences[sequenceIndex][sequenceStep * ENTRY_SIZE + 0];
    }

    public final void draw() {
        if (sequenceStep < 0) {
            return;
        }
        for (int i = 0; i < AnimData.getInstance().frameParts[frameIndex].length / FRAME_STRIDE; i++) {
            GameCanvas.getInstance().drawImageRegion(AnimData.getInstance().frameData[AnimData.getInstance().frameParts[frameIndex][i * FRAME_STRIDE + 0 + PART_OFFSET] * 5 + 0],
                    AnimData.getInstance().frameData[AnimData.getInstance().frameParts[frameIndex][i * FRAME_STRIDE + 0 + PART_OFFSET] * 5 + 1],
                    AnimData.getInstance().frameData[AnimData.getInstance().frameParts[frameIndex][i * FRAME_STRIDE + 0 + PART_OFFSET] * 5 + 2],
                    AnimData.getInstance().frameData[AnimData.getInstance().frameParts[frameIndex][i * FRAME_STRIDE + 0 + PART_OFFSET] * 5 + 3],
                    AnimData.getInstance().frameData[AnimData.getInstance().frameParts[frameIndex][i * FRAME_STRIDE + 0 + PART_OFFSET] * 5 + 4],
                    AnimData.getInstance().frameParts[frameIndex][i * FRAME_STRIDE + 3 + PART_OFFSET], x + AnimData.getInstance().frameParts[frameIndex][i * FRAME_STRIDE + 1 + PART_OFFSET],
                    y + AnimData.getInstance().frameParts[frameIndex][i * FRAME_STRIDE + 2 + PART_OFFSET], 0);
        }
    }
}
