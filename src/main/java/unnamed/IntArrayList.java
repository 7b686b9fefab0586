/*
 * Keeps a growable list of int[] rows in an array that grows ten slots at a time. Only slots below
 * size hold live rows. get does not check this, so an index from size up to the array length
 * returns null or a stale row. toArray copies the row references into an array of exactly size
 * entries.
 */
package unnamed;

public final class IntArrayList {
    public int[][] rows = new int[10][];
    public int size = 0;

    public IntArrayList() {
    }

    public IntArrayList(int capacity) {
        this.rows = new int[capacity][];
    }

    public final void add(int[] row) {
        if (this.size < this.rows.length) {
            this.rows[this.size] = row;
        } else {
            // The array is full, so it grows by ten: for example, 10 slots holding 10 rows become
            // 20 slots, and the new row lands at index 10.
            int[][] merged = new int[this.rows.length + 10][];
            System.arraycopy(this.rows, 0, merged, 0, this.rows.length);
            merged[this.size] = row;
            this.rows = merged;
        }
        ++this.size;
    }

    public final int[] get(int index) {
        return this.rows[index];
    }

    public final void removeAt(int index) {
        // Shifts the later rows left by one. The old last slot keeps its reference until it is
        // overwritten, and index must be below size.
        System.arraycopy(this.rows, index + 1, this.rows, index, this.size - 1 - index);
        --this.size;
    }

    public final void clear() {
        // Replaces the array instead of nulling its slots, which sets capacity back to ten.
        this.rows = new int[10][];
        this.size = 0;
    }

    public final void insert(int index, int[] row) {
        if (this.size < this.rows.length) {
            // Shifts the rows from index onward right by one to open a slot; an index equal to
            // size simply appends.
            System.arraycopy(this.rows, index, this.rows, index + 1, this.size - index);
            this.rows[index] = row;
        } else {
            int[][] merged = new int[this.rows.length + 10][];
            System.arraycopy(this.rows, 0, merged, 0, this.rows.length);
            // After growing, the same right shift is done inside the new array.
            System.arraycopy(merged, index, merged, index + 1, this.size - index);
            merged[index] = row;
            this.rows = merged;
        }
        ++this.size;
    }

    public final int[][] toArray() {
        int[][] result = new int[this.size][];
        System.arraycopy(this.rows, 0, result, 0, result.length);
        return result;
    }
}
