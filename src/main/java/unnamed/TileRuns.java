package unnamed;

import java.util.Random;

/**
 * Static helpers over int arrays of tile values whose key is value % (maxValue + 3), which is 18
 * by default. They sort values by key, split sorted arrays into rows, find runs of consecutive
 * keys within rows, remove key ranges, and compute counts and digit arrays. maxValue and rowCount
 * are shared static settings, so changing either one changes the key modulus and row sizes for
 * every call.
 */
public final class TileRuns {
	/**
	 * Also sets the width of each splitRuns row. With the default, 20 and 2 share key 2.
	 */
	public static int maxValue = 15;
	public static int rowCount = 4;

	/**
	 * One past the last index whose value differs from value. Gives 0 when all values equal value
	 * or the array is empty.
	 */
	public static int indexOfLastOther(int values[], int value) {
		int end = 0;
		for (int k = 0; k < values.length; k++)
			if (values[k] != value)
				end = k + 1;
		return end;
	}

	/**
	 * First index whose key equals the key of value, or -1 if none.
	 */
	public static int indexOfSameClass(int values[], int value) {
		int index = -1;
		for (int k = 0; k < values.length; k++)
			if (values[k] % (maxValue + 3) == value % (maxValue + 3)) {
				index = k;
				break;
			}
		return index;
	}

	/**
	 * Equal neighbouring keys push the next value one row down, and a different key returns to row
	 * 0, so {3, 21, 4} gives row 0 = {3, 4} and row 1 = {21}. Zeros are skipped, and an index
	 * overflow is printed and the loop goes on.
	 */
	public static int[][] splitRuns(int values[]) {
		int rows[][] = new int[rowCount][maxValue];
		int counts[] = new int[rows.length];
		int i = 0;
		for (int j = 0; j < values.length; j++)
			try {
				if (j + 1 < values.length) {
					if (values[j] != 0) {
						rows[i][counts[i]] = values[j];
						counts[i]++;
					}
					if (values[j] % (maxValue + 3) == values[j + 1] % (maxValue + 3))
						i++;
					else
						i = 0;
				} else if (values[j] != 0)
					rows[i][counts[i]] = values[j];
			} catch (Exception exception) {
				exception.printStackTrace();
			}

		return rows;
	}

	/**
	 * Values sharing a key fill one row, and a new row starts when the key changes, so {3, 21, 4}
	 * gives {3, 21, 0, 0} and {4, 0, 0, 0}.
	 */
	public static int[][] splitRunsFixed(int values[]) {
		int rows[][] = new int[maxValue][rowCount];
		int i = 0;
		int j = 0;
		for (int k = 0; k < values.length; k++)
			if (k + 1 < values.length) {
				rows[j][i++] = values[k];
				if (values[k] % (maxValue + 3) != values[k + 1] % (maxValue + 3)) {
					j++;
					i = 0;
				}
			} else if (values[k] != 0)
				rows[j][i] = values[k];

		return rows;
	}

	/**
	 * Only the endpoints are checked: keys 2..4 with start = 0 and end = 3 give 3 because
	 * 4 - 2 = 2. The last key must be 14 or less, otherwise the result is 1.
	 */
	public static int runLength(int rows[][], int row, int start, int end) {
		int length = 1;
		// An end past the row width also gives 1.
		if (end - 1 < rows[row].length && rows[row][end - 1] % (maxValue + 3) <= 14 && rows[row][end - 1] % (maxValue + 3) - rows[row][start] % (maxValue + 3) == (end - start) - 1)
			length = end - start;
		return length;
	}

	/**
	 * Key at the end of the run of the given length from start, or -1: row {2, 3, 4} with start 0
	 * and length 3 gives 4.
	 */
	public static int runValue(int start, int rows[][], int row, int length) {
		int value = -1;
		if (runLength(rows, row, start, (start + length)) == length)
			value = rows[row][(start + length) - 1] % (maxValue + 3);
		return value;
	}

	/**
	 * Stops at a zero or at a larger key, so rows must ascend by key. The first equal key is then
	 * tested as a run start.
	 */
	public static int findRunStart(int rows[][], int row, int length, int key) {
		int value = -1;
		for (int i = 0; i < rows[row].length; i++) {
			if (rows[row][i] == 0 || rows[row][i] % (maxValue + 3) > key % (maxValue + 3))
				break;
			if (rows[row][i] % (maxValue + 3) == key % (maxValue + 3)) {
				value = runValue(i, rows, row, length);
				break;
			}
		}

		return value;
	}

	public static boolean hasRunInRange(int rows[][], int row, int width, int top) {
		boolean found = false;
		for (int i = 0; i < rows[row].length; i++) {
			// A key of 0, from a zero or a multiple of the modulus, ends the row.
			if (rows[row][i] % (maxValue + 3) == 0)
				break;
			// True when some key lies in (top - width, top], so top = 7 and width = 3 accept 5, 6
			// or 7.
			if (rows[row][i] % (maxValue + 3) > top - width && rows[row][i] % (maxValue + 3) <= top) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Key at the end of the found run, or -1 when no start fits.
	 */
	public static int lastRunValue(int end, int rows[][], int row, int length) {
		int value = -1;
		// Starts are tried from end - length downward, so the highest-starting run of that length
		// wins.
		for (int start = end - length; start >= 0; start--)
			if (runLength(rows, row, start, start + length) == length) {
				value = rows[row][(start + length) - 1] % (maxValue + 3);
				break;
			}
		return value;
	}

	/**
	 * A run is accepted only if every group's flag is even after 3 is taken from it when the
	 * group's first key lies inside the run's span. Flag 5 inside gives 2 and passes, while flag 5
	 * outside stays odd and the run is rejected.
	 */
	public static int matchRun(int end, int rows[][], int row, int length, int groupCount, int flags[], int groups[][]) {
		int value = -1;
		for (int start = end - length; start >= 0; start--)
			if (runLength(rows, row, start, (start + length)) == length) {
				int i;
				for (i = 0; i < groupCount; i++) {
					int flag = flags[i];
					if (groups[i][0] % (maxValue + 3) <= rows[row][(start + length) - 1] % (maxValue + 3) && groups[i][0] % (maxValue + 3) > (rows[row][(start + length) - 1] - length) % (maxValue + 3))
						flag -= 3;
					if (flag % 2 != 0)
						break;
				}

				if (i == groupCount) {
					value = rows[row][(start + length) - 1] % (maxValue + 3);
					break;
				}
			}

		return value;
	}

	/**
	 * The range ends at top: top = 7 and length = 3 give {5, 6, 7}.
	 */
	public static int[] buildRange(int values[], int top, int length, int extraCopies) {
		int range[] = new int[length];
		for (int i = 0; i < range.length; i++)
			range[i] = (top - range.length + 1) + i;

		values = removeMatches(values, range, extraCopies);
		return values;
	}

	/**
	 * Works on a copy, with values and targets both ascending by key. Up to extraCopies + 1
	 * consecutive matches are removed per target.
	 */
	private static int[] removeMatches(int values[], int targets[], int extraCopies) {
		// k is the live length, l counts matches in the current group, and j1 counts copies taken
		// for the current target.
		int work[] = new int[values.length];
		System.arraycopy(values, 0, work, 0, work.length);
		int j = 0;
		int k = values.length;
		int l = 0;
		boolean flag = false;
		int j1 = 0;
		int k1 = 0;
		// With values {5, 5, 6, 7}, targets {5, 6, 7} and extraCopies 0, each group is closed by
		// shifting the tail left, leaving {5}.
		while (k1 < k && j < targets.length)
			if (work[k1] % (maxValue + 3) == targets[j] % (maxValue + 3) && j1 <= extraCopies) {
				if (!flag)
					flag = true;
				l++;
				j1++;
				// A match in the last live slot has no tail to shift, so the live length is cut
				// instead.
				if (k1 == k - 1)
					k -= l;
				k1++;
			} else if (flag) {
				flag = false;
				if (l > 0) {
					System.arraycopy(work, k1, work, k1 - l, k - k1);
					k -= l;
					k1 -= l;
					l = 0;
					j++;
					j1 = 0;
				} else {
					k1++;
				}
			} else if (work[k1] % (maxValue + 3) > targets[j] % (maxValue + 3))
				j++;
			else
				k1++;

		int result[] = new int[k];
		System.arraycopy(work, 0, result, 0, result.length);
		return result;
	}

	public static int[] concatSorted(int first[], int second[]) {
		int merged[] = new int[first.length + second.length];
		System.arraycopy(first, 0, merged, 0, first.length);
		System.arraycopy(second, 0, merged, first.length, second.length);
		sortByKey(merged);
		return merged;
	}

	/**
	 * Ascending by key, and equal keys by raw value, so 21 (key 3) comes after 3 and before 4. The
	 * swap uses addition and subtraction instead of a temporary.
	 */
	public static void sortByKey(int values[]) {
		for (int i = 0; i < values.length; i++) {
			int j = i;
			for (int k = j + 1; k < values.length; k++)
				if (values[j] % (maxValue + 3) > values[k] % (maxValue + 3) || (values[j] % (maxValue + 3) == values[k] % (maxValue + 3) && values[j] > values[k])) {
					values[j] += values[k];
					values[k] = values[j] - values[k];
					values[j] -= values[k];
				}

		}

	}

	/**
	 * Orders rows by span row[1] - row[2] + 1, ascending. Equal spans put the larger row[2] first,
	 * and swaps write list.rows directly.
	 */
	public static void sortRows(IntArrayList list) {
		for (int i = 0; i < list.size; i++) {
			for (int j = i + 1; j < list.size; j++)
				if ((list.get(i)[1] - list.get(i)[2]) + 1 > (list.get(j)[1] - list.get(j)[2]) + 1) {
					int row[] = list.get(i);
					list.rows[i] = list.get(j);
					list.rows[j] = row;
				} else if ((list.get(i)[1] - list.get(i)[2]) + 1 == (list.get(j)[1] - list.get(j)[2]) + 1 && list.get(i)[2] < list.get(j)[2]) {
					int row[] = list.get(i);
					list.rows[i] = list.get(j);
					list.rows[j] = row;
				}

		}

	}

	public static int[] firstColumn(IntArrayList list) {
		int result[] = new int[list.size];
		for (int i = 0; i < result.length; i++)
			result[i] = list.get(i)[0];

		return result;
	}

	/**
	 * count must be between 1 and values.length.
	 */
	public static int maxFromEnd(int values[], int count) {
		// Maximum of the last count elements.
		int max = values[values.length - count];
		for (int k = values.length - count; k < values.length; k++)
			if (max < values[k])
				max = values[k];

		return max;
	}

	/**
	 * row[1] must be 15, 16 or 17, which is counted into slots 0, 1 and 2.
	 */
	public static int[] countByLevel(IntArrayList list) {
		int counts[] = new int[3];
		for (int i = 0; i < list.size; i++)
			counts[list.get(i)[1] - 15]++;

		return counts;
	}

	/**
	 * Counted from the end, stopping at the first key below 15.
	 */
	public static int countTrailingHigh(int values[]) {
		int i = 0;
		for (int j = values.length - 1; j >= 0 && values[j] % (maxValue + 3) >= 15; j--)
			i++;

		return i;
	}

	/**
	 * Scans back counting key 16 into slot 0 and key 17 into slot 1, and stops at any other key,
	 * including 15.
	 */
	public static int[] countEnds(int values[]) {
		int counts[] = new int[2];
		for (int i = values.length - 1; i >= 0; i--)
			if (values[i] % (maxValue + 3) == 17)
				counts[1]++;
			else if (values[i] % (maxValue + 3) == 16)
				counts[0]++;
			else
				break;

		return counts;
	}

	/**
	 * Integer.MIN_VALUE stays negative, so randomAbs can give it.
	 */
	private static int abs(int i) {
		if (i < 0)
			return -i;
		else
			return i;
	}

	// One generator for the whole run, so calls within the same millisecond differ.
	private static Random random = new Random();

	public static int randomAbs() {
		return abs((int) random.nextLong());
	}

	/**
	 * Every copy of a removed value is dropped, but the result is sized for exactly removed.length
	 * drops, so each removed value must appear once in values.
	 */
	public static int[] subtractArray(int values[], int removed[]) {
		int result[] = new int[values.length - removed.length];
		int i = 0;
		for (int j = 0; j < values.length; j++) {
			int k = 0;
			while (k < removed.length && values[j] != removed[k])
				k++;
			if (k == removed.length)
				result[i++] = values[j];
		}

		return result;
	}

	/**
	 * Each digit of |value| * factor plus one, so 0 becomes 1: value = -305 and factor = 1 give
	 * {4, 1, 6}. leadingSlot adds a leading slot left at 0.
	 */
	public static int[] digitsPlusOne(int value, boolean leadingSlot, int factor) {
		String s = Integer.toString(abs(value) * factor);
		int digits[];
		// With leadingSlot, -305 and factor 1 give {0, 4, 1, 6}.
		if (leadingSlot)
			digits = new int[1 + s.length()];
		else
			digits = new int[s.length()];
		for (int k = 0; k < s.length(); k++)
			if (leadingSlot)
				digits[1 + k] = Integer.parseInt(s.substring(k, k + 1)) + 1;
			else
				digits[k] = Integer.parseInt(s.substring(k, k + 1)) + 1;

		return digits;
	}

}
