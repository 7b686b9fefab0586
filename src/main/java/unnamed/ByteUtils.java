/*
 * Big-endian binary helpers: fixed-position readers for ints and shorts, cursor-based readers that
 * decode length-prefixed arrays, loaders that split a classpath resource into size-prefixed
 * chunks, writers for int arrays, and small string and sum helpers. The cursor readers share one
 * convention: offset is a one-element array whose slot each reader advances past every byte it
 * consumes, so calls on the same cursor read consecutive records. packIntArrays writes the layout
 * that readIntArrays reads back.
 */
package unnamed;

import java.io.DataInputStream;

public final class ByteUtils {

    /**
     * Builds a big-endian int from four bytes at offset; masking with 0xff stops sign extension,
     * so bytes 00 00 01 FF give 511.
     */
    public static int readInt(byte[] b, int offset) {
        return ((b[offset] & 0xff) << 24) | (
                (b[offset + 1] & 0xff) << 16) | (
                (b[offset + 2] & 0xff) << 8) | (
                b[offset + 3] & 0xff);
    }

    /**
     * Builds a big-endian 16-bit value; the cast keeps it signed, so FF FE gives -2.
     */
    public static short readShort(byte[] b, int offset) {
        return (short) (((b[offset] & 0xff) << 8) | (
                b[offset + 1] & 0xff));
    }
    
    /**
     * An empty array gives null rather than an empty string; anything else is decoded as UTF-8.
     */
    public static String decodeUtf8(byte[] bytes) {
        try {
            if (bytes.length != 0) {
                return new String(bytes, "UTF-8");
            }
            else {
                return null;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return "编码格式不支持" + bytes[0] + "," + bytes[1] + "," + bytes[bytes.length - 2] + "," + bytes[bytes.length - 1];
        }
    }

    /**
     * Layout: an unsigned 16-bit row count, then for each row an unsigned 16-bit length followed
     * by that many big-endian 4-byte ints; the cursor ends just past the last int.
     */
    public static int[][] readIntArrays(byte[] b, int[][] e, int[] offset) {
        int[][] r = new int[readUnsignedShort(b, offset)][];
        for (int i = 0; i < r.length; i++) {
            r[i] = new int[readUnsignedShort(b, offset)];
            for (int j = 0; j < r[i].length; j++) {
                // The first byte is not masked, but shifting it by 24 pushes its sign-extended
                // bits out of the int, so the result matches a masked read.
                r[i][j] = b[offset[0]++] << 24 | (b[offset[0]++] & 0xff) << 16 | (b[offset[0]++] & 0xff) << 8 | b[offset[0]++] & 0xff;
            }
        }
        return r;
    }

    /**
     * Same two-level layout as readIntArrays with 2-byte signed elements, so a row of n elements
     * takes 2 + 2n bytes.
     */
    public static short[][] readShortArrays(byte[] b, short[][] e, int[] offset) {
        short[][] r = new short[readUnsignedShort(b, offset)][];
        for (int i = 0; i < r.length; i++) {
            r[i] = new short[readUnsignedShort(b, offset)];
            for (int j = 0; j < r[i].length; j++) {
                // The cast to short drops any sign bits the unmasked high byte carries above bit
                // 15.
                r[i][j] = (short) (b[offset[0]++] << 8 | b[offset[0]++] & 0xff);
            }
        }
        return r;
    }

    /**
     * A single row: a 16-bit count, then that many 2-byte elements.
     */
    public static short[] readShortArray(byte[] b, short[] e, int[] offset) {
        short[] r = new short[readUnsignedShort(b, offset)];
        for (int i = 0; i < r.length; i++) {
            r[i] = (short) (b[offset[0]++] << 8 | b[offset[0]++] & 0xff);
        }
        return r;
    }

    /**
     * Rows of raw bytes, each behind its 16-bit length; 00 01 00 02 0A 0B decodes to one row {10,
     * 11} and moves the cursor by 6.
     */
    public static byte[][] readByteArrays(byte[] b, byte[][] e, int[] offset) {
        byte[][] r = new byte[readUnsignedShort(b, offset)][];
        for (int i = 0; i < r.length; i++) {
            r[i] = new byte[readUnsignedShort(b, offset)];
            for (int j = 0; j < r[i].length; j++) {
                r[i][j] = b[offset[0]++];
            }
        }
        return r;
    }

    public static byte[] readByteArray(byte[] b, byte[] e, int[] offset) {
        byte[] r = new byte[readUnsignedShort(b, offset)];
        for (int i = 0; i < r.length; i++) {
            r[i] = b[offset[0]++];
        }
        return r;
    }

    /**
     * Reads two bytes as 0..65535 and moves the cursor by 2, so lengths above 32767 read as
     * positive.
     */
    private static int readUnsignedShort(byte[] b, int[] offset) {
        return (((b[offset[0]++] & 0xff) << 8) | (
                b[offset[0]++] & 0xff));
    }

    /**
     * Resource layout: one signed byte whose value plus 100 is the chunk count, then per chunk a
     * 4-byte length and its bytes; a leading byte of -98 gives 2 chunks. On any exception the
     * stack trace is printed and whatever whole holds then is returned, either the argument or a
     * partly filled array.
     */
    public static byte[][] loadResourceChunks(byte[][] whole, String resourceFilename) {
        try {
            DataInputStream dataInStream = new DataInputStream(ByteUtils.class.getResourceAsStream("/" + resourceFilename));
            whole = new byte[dataInStream.readByte() + 100][];
            for (int part = 0; part < whole.length; part++) {
                whole[part] = new byte[dataInStream.readInt()];
                dataInStream.readFully(whole[part], 0, whole[part].length);
            }
            dataInStream.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return whole;
    }
    
    /**
     * Same format as loadResourceChunks but returns only chunk number param (0-based), skipping
     * earlier chunks by their length prefix; a negative param, one at or past the count, or a read
     * failure returns the passed-in whole.
     */
    public static byte[] loadResourceChunk(byte[] whole, String resourceFilename,int param) {
        try {
            DataInputStream dataInStream = new DataInputStream(ByteUtils.class.getResourceAsStream("/" + resourceFilename));
            int len = dataInStream.readByte() + 100;
            for (int part = 0; part < len; part++) {
                if (part < param) {
                    dataInStream.skipBytes(dataInStream.readInt());
                }
                else if(part == param){
                    whole=new byte[dataInStream.readInt()];
                    dataInStream.readFully(whole, 0, whole.length);
                    break;
                }
            }
            dataInStream.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return whole;
    }

    /**
     * Adds length consecutive elements from begin; a length of 0 gives 0.
     */
    public static int sumRange(int[] array, int begin, int length) {
        int sum = 0;
        for (int k = 0; k < length; k++) {
            sum += array[begin + k];
        }
        return sum;
    }

    /**
     * Inverse of bytesToInts: byte i takes byte (3 - i%4) of ints[i/4], so 0x01020304 becomes 01
     * 02 03 04.
     */
    public static byte[] intsToBytes(int[] ints) {
        byte[] out = new byte[ints.length * 4];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) (0xff & (ints[i / 4] >> ((3 - (i % 4)) * 8)));
        }
        return out;
    }

    /**
     * Layout: a 2-byte outer count, then per row a 2-byte length and 4 bytes per element; {{7},{}}
     * needs 2 + 2 + 2 + 4 = 10 bytes. Counts above 65535 keep only their low 16 bits.
     */
    public static byte[] packIntArrays(int[][] arrays) {
        int outLen = (arrays.length + 1) * 2;
        for (int k = 0; k < arrays.length; k++) {
            outLen += arrays[k].length * 4;
        }
        byte[] out = new byte[outLen];
        int byteIndex = 0;
        // i = 0 writes the high byte of the count, i = 1 the low byte.
        for (int i = 0; i < 2; i++) {
            out[byteIndex++] = (byte) (0xff & (arrays.length >> ((1 - (i % 2)) * 8)));
        }
        for (int i = 0; i < arrays.length; i++) {
            for (int j = 0; j < 2; j++) {
                out[byteIndex++] = (byte) (0xff & (arrays[i].length >> ((1 - (j % 2)) * 8)));
            }
            for (int k = 0; k < arrays[i].length; k++) {
                out[byteIndex + 0] = (byte) (0xff & (arrays[i][k] >> 24));
                out[byteIndex + 1] = (byte) (0xff & (arrays[i][k] >> 16));
                out[byteIndex + 2] = (byte) (0xff & (arrays[i][k] >> 8));
                out[byteIndex + 3] = (byte) (0xff & (arrays[i][k] >> 0));
                byteIndex += 4;
            }
        }
        return out;
    }

    /**
     * Bytes past the last multiple of four are ignored; 6 bytes give one int.
     */
    public static int[] bytesToInts(byte[] bytes) {
        int[] out = new int[bytes.length / 4];
        if (bytes != null) {
            for (int i = 0; i < out.length; i++) {
                out[i] = (bytes[4 * i + 0] & 0xff) << 24 | (bytes[4 * i + 1] & 0xff) << 16 | (bytes[4 * i + 2] & 0xff) << 8 | (bytes[4 * i + 3] & 0xff) << 0;
            }
        }
        return out;
    }

    /**
     * Replaces occurrences left to right, searching only the text after the last replacement, so
     * inserted text is never searched again; null or empty input gives an empty string.
     */
    public static String replaceAll(String str, String substring, String substring2) {
        StringBuffer sb = new StringBuffer();
        if ((str != null) && (!str.equals(""))) {
            while (str.indexOf(substring) >= 0) {
                sb.append(str.substring(0, str.indexOf(substring)));
                sb.append(substring2);
                str = str.substring(str.indexOf(substring) + substring.length(), str.length());
            }
            sb.append(str);
        }
        return sb.toString();
    }
}
