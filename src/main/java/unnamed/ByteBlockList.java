/*
 * Growable list of byte arrays. add appends, enlarging storage by 10 slots when it is full, and
 * toArray returns an exactly sized array of the first count references.
 */
package unnamed;

public final class ByteBlockList {
    public byte[][] blocks = new byte[10][];
    public int count = 0;

    public final void add(byte[] b) {
        if (count < blocks.length) {
            blocks[count] = b;
        } else {
            byte[][] newBlocks = new byte[blocks.length + 10][];
            System.arraycopy(blocks, 0, newBlocks, 0, blocks.length);
            newBlocks[count] = b;
            blocks = newBlocks;
        }
        count++;
    }
    
    public final byte[][] toArray() {
        byte[][] result = new byte[count][];
        System.arraycopy(blocks, 0, result, 0, result.length);
        return result;
    }
}
