/*
 * Decodes a bytecode script one instruction at a time. The constructor copies the script and, on
 * first use, splits a newline-separated pool into the shared constantPool. readInstruction reads
 * the opcode at position, then fills operands with either one-byte values or pool entries chosen
 * by 4-byte indexes, and advances position. mark keeps the start of the instruction so resetToMark
 * can repeat it, while counter counts the repeats. skipFrame and skipItems jump forward by 2-byte
 * offsets. readInstruction has no bounds check, so isEnd must be false before it is called.
 */
package unnamed;

public final class ScriptReader {

    public short opcode;
    public short counter = 0;
    public int mark = 0;
    public int position = 0;
    public int cursor = 0;
    public byte[] code = null;
    public int currentOp = 0;
    public byte[][] operands = null;

    /**
     * Shared by every reader. Each entry is one pool line without its '\n'.
     */
    public static byte[][] constantPool;

    /**
     * The code is copied, so later changes to script do not affect this reader. constantPool is
     * static and built only from the first pool seen; later pool arguments are ignored.
     */
    public ScriptReader(byte[] script, byte[] pool) {
        opcode = -2;
        code = new byte[script.length];
        System.arraycopy(script, 0, code, 0, script.length);
        mark = 0;
        position = 0;
        if (constantPool == null) {
            ByteBlockList entries = new ByteBlockList();
            int itemOffset = 0;
            // Only bytes followed by '\n' form an entry, so trailing text with no final newline is
            // dropped, and an empty line yields an empty entry.
            for (int i = 0; i < pool.length; i++) {
                if (pool[i] == '\n') {
                    byte[] item = new byte[i - itemOffset];
                    System.arraycopy(pool, itemOffset, item, 0, item.length);
                    entries.add(item);
                    itemOffset = i + 1;
                }
            }
            constantPool = entries.toArray();
        }
    }

    public final boolean isEnd() {
        if (position >= code.length) {
            return true;
        }
        return false;
    }

    public final byte[][] readInstruction() {
        mark = position;
        cursor = position;
        currentOp = code[position];
        cursor++;
        // Most opcodes begin with a count byte, and the layout after it depends on the opcode. An
        // opcode that matches no case consumes only its own byte and returns the operands from the
        // previous call.
        switch (currentOp) {
            case 0:
            case 1:
                // Opcodes 0 and 1 need a count of at least 3: two raw bytes, a 4-byte pool index,
                // and a fourth raw byte only when the count is 4 or more, with any higher slots
                // left null. Example: count 4 consumes 1+1+1+4+1 = 8 bytes after the opcode.
                operands = new byte[code[cursor++]][];
                operands[0] = new byte[]{code[cursor++]};
                operands[1] = new byte[]{code[cursor++]};
                operands[2] = constantPool[ByteUtils.readInt(code, cursor)];
                cursor += 4;
                if (operands.length >= 4) {
                    operands[3] = new byte[]{code[cursor++]};
                }
                break;
            case 2:
                // Pool form: each operand costs 4 bytes, an index read with ByteUtils.readInt into
                // constantPool. Example: count 2 consumes 1+8 bytes. The operands are the pool
                // arrays themselves, so changing one changes the pool entry.
                operands = new byte[code[cursor++]][];
                for (int i = 0; i < operands.length; i++) {
                    operands[i] = constantPool[ByteUtils.readInt(code, cursor)];
                    cursor += 4;
                }
                break;
            case 3:
                // Two-byte form with no count byte. The raw bytes are copied, and skipFrame can
                // later read them as a short offset.
                operands = new byte[1][2];
                System.arraycopy(code, cursor, operands[0], 0, operands[0].length);
                cursor += 2;
                break;
            case 4:
                operands = new byte[code[cursor++]][];
                for (int i = 0; i < operands.length; i++) {
                    operands[i] = constantPool[ByteUtils.readInt(code, cursor)];
                    cursor += 4;
                }
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                // Raw-byte form: each operand is one byte wrapped in its own array. Example: count
                // 3 consumes 1+3 bytes.
                operands = new byte[code[cursor++]][];
                for (int i = 0; i < operands.length; i++) {
                    operands[i] = new byte[]{code[cursor++]};
                }
                break;
            case 14:
                operands = new byte[code[cursor++]][];
                for (int i = 0; i < operands.length; i++) {
                    operands[i] = constantPool[ByteUtils.readInt(code, cursor)];
                    cursor += 4;
                }
                break;
            case 15:
                operands = new byte[code[cursor++]][];
                for (int i = 0; i < operands.length; i++) {
                    operands[i] = new byte[]{code[cursor++]};
                }
                break;
            case 16:
                operands = new byte[code[cursor++]][];
                for (int i = 0; i < operands.length; i++) {
                    operands[i] = constantPool[ByteUtils.readInt(code, cursor)];
                    cursor += 4;
                }
                break;
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
                operands = new byte[code[cursor++]][];
                for (int i = 0; i < operands.length; i++) {
                    operands[i] = new byte[]{code[cursor++]};
                }
                break;
            case 24:
                operands = new byte[code[cursor++]][];
                // Reads exactly one operand byte whatever the count, so any slot past index 0
                // stays null.
                operands[0] = new byte[]{code[cursor++]};
                break;
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
                operands = new byte[code[cursor++]][];
                for (int i = 0; i < operands.length; i++) {
                    operands[i] = new byte[]{code[cursor++]};
                }
                break;
            case 31:
            case 32:
                operands = new byte[code[cursor++]][];
                for (int i = 0; i < operands.length; i++) {
                    operands[i] = new byte[]{code[cursor++]};
                }
                break;
            case 33:
                operands = new byte[code[cursor++]][];
                for (int i = 0; i < operands.length; i++) {
                    operands[i] = constantPool[ByteUtils.readInt(code, cursor)];
                    cursor += 4;
                }
                break;
            case 34:
                operands = new byte[1][2];
                System.arraycopy(code, cursor, operands[0], 0, operands[0].length);
                cursor += 2;
                break;
            case 35:
                operands = new byte[code[cursor++]][];
                for (int i = 0; i < operands.length; i++) {
                    operands[i] = constantPool[ByteUtils.readInt(code, cursor)];
                    cursor += 4;
                }
                break;
            case 36:
                operands = new byte[1][2];
                System.arraycopy(code, cursor, operands[0], 0, operands[0].length);
                cursor += 2;
                break;
            case 37:
                operands = new byte[code[cursor++]][];
                for (int i = 0; i < operands.length; i++) {
                    operands[i] = new byte[]{code[cursor++]};
                }
                break;
            case 38:
                operands = new byte[code[cursor++]][];
                for (int i = 0; i < operands.length; i++) {
                    operands[i] = constantPool[ByteUtils.readInt(code, cursor)];
                    cursor += 4;
                }
                break;
            case 39:
                operands = new byte[1][2];
                System.arraycopy(code, cursor, operands[0], 0, operands[0].length);
                cursor += 2;
                break;
        }
        // position moves only here and in the skip and reset methods, so isEnd reflects fully
        // consumed instructions.
        position = cursor;
        return operands;
    }

    /**
     * Rewinds to the start of the last decoded instruction so the next read decodes it again, and
     * counts the repeat. resetCounter clears that count.
     */
    public final void resetToMark() {
        position = mark;
        counter++;
    }

    public final void resetCounter() {
        counter = 0;
    }

    public final void skipFrame() {
        // Meaningful only right after an instruction whose operands[0] holds two raw bytes
        // (opcodes 3, 34, 36 or 39). The offset counts from the end of that instruction.
        cursor += ByteUtils.readShort(operands[0], 0);
        position = cursor;
    }

    /**
     * Rewinds the script to its start without clearing counter or operands.
     */
    public final void reset() {
        cursor = 0;
        position = 0;
        mark = 0;
    }

    public final void skipItems(int index, int fix) {
        // Adds the 2-byte entry at slot index of a table starting at cursor, then 2*fix more
        // bytes. Example: cursor 10, index 1, entry value 6 and fix 3 give 10+6+6 = 22.
        cursor += ByteUtils.readShort(code, cursor + 2 * index);
        cursor += 2 * fix;
        position = cursor;
    }
}
