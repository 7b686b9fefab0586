/*
 * Loads the animation tables once from the "Animdata" resource and shares them through a lazily
 * created singleton.
 */
package unnamed;

public final class AnimData {
    private static AnimData instance;
    public short[] frameData;
    public short[][] frameParts;
    public short[][] frameSequences;

    public static AnimData getInstance() {
        if (instance == null) {
            instance = new AnimData();
        }
        return instance;
    }

    public AnimData() {
        loadAnimData();
    }

    private void loadAnimData() {
        byte[][] byteData = ByteUtils.loadResourceChunks(null, "Animdata");
        // A one-element array lets the three reads share a mutable offset into the first chunk,
        // and the tables are read from it in this order.
        int[] pointer = {0};
        frameData = ByteUtils.readShortArray(byteData[0], frameData, pointer);
        frameParts = ByteUtils.readShortArrays(byteData[0], frameParts, pointer);
        frameSequences = ByteUtils.readShortArrays(byteData[0], frameSequences, pointer);
    }
}
