/*
 * Plans how to break a tile array into groups of moves, aiming for the fewest moves. solve first
 * takes type-dependent pairs and tiles of rank 15 or more. tryOrderings then runs six greedy
 * extraction orders to set bestCost, buildSymbolLists records per-rank limits, and searchMoves
 * does a depth-first search within that budget that stores complete move logs. finishSearch scores
 * the logs, picks one of the best at random and files its moves into the group lists, after which
 * searchAssignment sets the 0/1 flags of code-8 moves. All steps share the row arrays that
 * parseTokens overwrites, so they reparse before reading them; buildResult later regroups tiles
 * around one or two given moves.
 */
package unnamed;

/**
 * Splits tiles into groups of moves, searching for the arrangement that
 * needs the fewest moves.
 */
public final class PatternSolver {

    /**
     * Added to the score of every code-11 move in finishSearch; at the default -1 such a move adds
     * 0, and solveWithVariant can raise it to TileRuns.maxValue.
     */
    public int variant = -1;
    /**
     * Rows from TileRuns.splitRuns, replaced by every parseTokens call; the search and the emit
     * methods all read them, so they must be reparsed whenever the tiles change.
     */
    public int[][] tokens;
    public int[][] flags;
    /**
     * Per row, the value TileRuns.indexOfLastOther gives for that row with 0; loops use it as the
     * number of used tokens in the row.
     */
    public int[] tokenCounts;
    public int[] flagCounts;
    /**
     * Two-element records from emitTypeMoves, {position code, rank}; no step that counts or scores
     * moves reads them.
     */
    public IntArrayList prefixMoves = new IntArrayList();
    /**
     * One-tile moves of codes 3 to 7, {code, rank, 1, 0}, from emitColumnMoves or from a chosen
     * search log.
     */
    public IntArrayList leadMoves = new IntArrayList();
    /**
     * Moves are int arrays {code, top rank, length}, with a fourth flag for codes 3 to 8:
     * tripleMoves holds code 8, straightMoves code 9, pairStraightMoves code 10, pairMoves code
     * 11, singleMoves code 12 and spareMoves code 13.
     */
    public IntArrayList tripleMoves = new IntArrayList();
    public IntArrayList straightMoves = new IntArrayList();
    public IntArrayList pairStraightMoves = new IntArrayList();
    public IntArrayList pairMoves = new IntArrayList();
    public IntArrayList singleMoves = new IntArrayList();
    public IntArrayList spareMoves = new IntArrayList();

    /**
     * The answer passed to solve; types 3, 4 and 5 change emitTypeMoves, and type 3 also changes
     * emitColumnMoves, the cost methods and searchAssignment.
     */
    public int type;
    /**
     * Slot rank - 3 holds six one-element entries per row-0 position of that rank, in the fixed
     * order that searchMoves reads with get(0) to get(5).
     */
    public IntArrayList[] symbolLists;
    /**
     * Complete move logs found by searchMoves, at most 100; candidateCount is the number of filled
     * slots.
     */
    public IntArrayList[] candidates;
    public int candidateCount;
    /**
     * The moves on the current search path, pushed before each recursive call and popped when that
     * call returns.
     */
    public IntArrayList moveLog;
    /**
     * Move budget: searchMoves abandons any path longer than this.
     */
    public int bestCost = 0;
    /**
     * Stop flag for assignBits; set once an assignment matches.
     */
    public boolean solved = false;

    /** Rank of a tile. */
    private static int policy(int tile) {
        // Tiles that differ by a multiple of TileRuns.maxValue + 3 share a rank.
        return tile % (TileRuns.maxValue + 3);
    }

    /** Records, for each rank of row 0, the group sizes the search may start there. */
    private void buildSymbolLists(int[] tiles) {
        // Must run first: every test below reads row 0 of tokens and flagCounts for these tiles.
        parseTokens(tiles);

        // The array is allocated once per solve, since finishSearch sets it back to null, and
        // every slot gets a fresh list, so no entries from an earlier call remain.
        if (symbolLists == null) {
            symbolLists = new IntArrayList[TileRuns.maxValue];
        }
        for (int s = 0; s < symbolLists.length; s++) {
            symbolLists[s] = new IntArrayList();
        }

        // Walks row 0 in order and stops at the first rank of 15 or more; each position appends
        // its six entries to the list of its rank, with rank 3 in slot 0.
        for (int pos = 0; pos < tokenCounts[0] && policy(tokens[0][pos]) < 15; pos++) {
            // Entry 0: the flag count at the same index when it is at least 4, else 0; searchMoves
            // lets option k (codes 3 to 7) through only when it is at least k + 4.
            if (flagCounts[pos] >= 4) {
                symbolLists[policy(tokens[0][pos]) - 3].add(new int[]{flagCounts[pos]});
            } else {
                symbolLists[policy(tokens[0][pos]) - 3].add(new int[]{0});
            }
            int count = 0;
            // Entry 1: how many consecutive positions, pos itself included, keep a flag count of 3
            // or more with ranks rising by one; it caps the length of a code-8 move. A count above
            // 3 qualifies only when the position is not isolated.
            if (flagCounts[pos] == 3 || flagCounts[pos] > 3 && !isIsolated(pos)) {
                int end = pos;
                while (end < tokenCounts[0]) {
                    if (policy(tokens[0][end]) >= 15 || flagCounts[end] < 3) {
                        break;
                    }
                    // Ranks must rise exactly with the index, so a gap ends the run: from rank 5
                    // at index 0, a rank 8 at index 2 gives 3 against 2 and stops.
                    if (policy(tokens[0][end]) - policy(tokens[0][pos]) != end - pos) {
                        break;
                    }
                    count++;
                    end++;
                }
            }
            symbolLists[policy(tokens[0][pos]) - 3].add(new int[]{count});

            int count2 = 0;
            if (flagCounts[pos] >= 1) {
                // Entry 2: counts consecutive ranks from four places on, plus 4. Ranks 3 to 8 at
                // indices 0 to 5 count indices 4 and 5 and store 6, allowing code-9 moves of
                // length 5 and 6; a zero flag count stores 4, which no code-9 option accepts.
                int end = pos + 4;
                while (end < tokenCounts[0]) {
                    if (policy(tokens[0][end]) >= 15) {
                        break;
                    }
                    if (policy(tokens[0][end]) - policy(tokens[0][pos]) != end - pos) {
                        break;
                    }
                    count2++;
                    end++;
                }
            }
            symbolLists[policy(tokens[0][pos]) - 3].add(new int[]{count2 + 4});

            int count3 = 0;
            if (flagCounts[pos] >= 2) {
                // Entry 3: plus 2, the number of further consecutive positions from pos + 2 where
                // both that index and the one before have a flag count of 2 or more; code-10 moves
                // need a length of at most this.
                int end = pos + 2;
                while (end < tokenCounts[0]) {
                    if (policy(tokens[0][end]) >= 15 || flagCounts[end] < 2 || flagCounts[end - 1] < 2) {
                        break;
                    }
                    if (policy(tokens[0][end]) - policy(tokens[0][pos]) != end - pos) {
                        break;
                    }
                    count3++;
                    end++;
                }
            }
            symbolLists[policy(tokens[0][pos]) - 3].add(new int[]{count3 + 2});
            // Entries 4 and 5 are 1/0 gates for the one-tile codes 11 and 12: exact counts 2 and 1
            // pass, larger counts pass only when the position is not isolated, and 0 passes
            // neither.
            if (flagCounts[pos] == 2 || flagCounts[pos] > 2 && !isIsolated(pos)) {
                symbolLists[policy(tokens[0][pos]) - 3].add(new int[]{1});
            } else {
                symbolLists[policy(tokens[0][pos]) - 3].add(new int[]{0});
            }
            if (flagCounts[pos] == 1 || flagCounts[pos] > 1 && !isIsolated(pos)) {
                symbolLists[policy(tokens[0][pos]) - 3].add(new int[]{1});
            } else {
                symbolLists[policy(tokens[0][pos]) - 3].add(new int[]{0});
            }
        }
    }

    /** True when neither neighbour in row 0 has an adjacent rank. */
    private boolean isIsolated(int pos) {
        // Counts the sides without a neighbour one rank away; index 0 counts as open on the left,
        // and the last array index or a right neighbour above rank 15 as open on the right.
        int ends = 0;
        if (pos == 0
                || policy(tokens[0][pos - 1]) != policy(tokens[0][pos]) - 1) {
            ends++;
        }
        if (pos + 1 >= tokens[0].length
                || policy(tokens[0][pos + 1]) > 15
                || policy(tokens[0][pos + 1]) != policy(tokens[0][pos]) + 1) {
            ends++;
        }
        return ends == 2;
    }

    /** Optionally sets the variant to the maximum value, then runs the solver. */
    public final void solveWithVariant(int[] tiles, int answer, boolean resetVariant) {
        // With false, variant keeps its earlier value, -1 by default, which feeds the code-11
        // score in finishSearch.
        if (resetVariant) {
            variant = TileRuns.maxValue;
        }
        solve(tiles, answer);
    }

    /**
     * Runs the whole search on a copy of the tiles, so the input itself is
     * never changed.
     */
    public final void solve(int[] sourceTiles, int answer) {
        int[] tiles = new int[sourceTiles.length];
        System.arraycopy(sourceTiles, 0, tiles, 0, sourceTiles.length);
        type = answer;
        // The group lists start empty, so a second solve neither keeps nor counts earlier moves.
        prefixMoves.clear();
        spareMoves.clear();
        leadMoves.clear();
        tripleMoves.clear();
        straightMoves.clear();
        pairStraightMoves.clear();
        pairMoves.clear();
        singleMoves.clear();
        // Type-dependent pairs are taken first, then every tile of rank 15 or more, so the later
        // steps work on the lower ranks; their records go to prefixMoves and spareMoves, which
        // tryOrderings does not touch.
        tiles = removeOverflow(tiles = emitTypeMoves(tiles, prefixMoves), spareMoves);
        // Must precede searchMoves: it sets bestCost, the budget that prunes the search, and
        // leaves the six group lists empty for finishSearch to fill.
        tryOrderings(tiles);
        buildSymbolLists(tiles);
        searchMoves(tiles);
        finishSearch(tiles);
        // Runs last, because it reads the triple, single and pair lists that finishSearch fills.
        searchAssignment();
    }

    /** Recomputes the per-row token and flag arrays and their counts. */
    private void parseTokens(int[] tiles) {
        // Replaces all four shared fields at once, so a caller's earlier view of tokens is lost;
        // callers that loop over tokens after taking tiles reparse for this reason.
        tokens = TileRuns.splitRuns(tiles);
        flags = TileRuns.splitRunsFixed(tiles);
        tokenCounts = new int[tokens.length];
        for (int row = 0; row < tokenCounts.length; row++) {
            tokenCounts[row] = TileRuns.indexOfLastOther(tokens[row], 0);
        }
        flagCounts = new int[flags.length];
        for (int row = 0; row < flagCounts.length; row++) {
            flagCounts[row] = TileRuns.indexOfLastOther(flags[row], 0);
        }
    }

    /**
     * Recursively enumerates move sequences, keeping up to 100
     * complete move logs in {@link #candidates}.
     */
    private void searchMoves(int[] inputTiles) {
        int[] tiles = inputTiles;
        // Created on the first call of a solve; finishSearch sets both back to null, which is also
        // what resets candidateCount to 0 on the next solve.
        if (moveLog == null) {
            moveLog = new IntArrayList();
        }
        if (candidates == null) {
            candidates = new IntArrayList[100];
            candidateCount = 0;
        }
        // Since a path is cut as soon as it holds more than bestCost moves, every stored log has
        // at most bestCost moves.
        if (moveLog.size > bestCost) {
            // longer than the best known count: nothing to try
        } else if (tiles.length == 0) {
            // At 100 stored logs each later complete log overwrites the last slot, so finishSearch
            // still reads all 100. The move is still popped below.
            if (candidateCount >= candidates.length) {
                candidateCount = candidates.length - 1;
            }
            // Copies the moves into a new list, because moveLog keeps changing as the search
            // backtracks.
            candidates[candidateCount] = new IntArrayList();
            for (int i = 0; i < moveLog.size; i++) {
                candidates[candidateCount].add(moveLog.get(i));
            }
            candidateCount++;
        } else {
            // each option tries one group starting at the lowest tile
            for (int option = 0; option < 38; option++) {
                // Options 0 to 4 take one tile as code option + 3 from that row; 5 to 16 a code-8
                // run of length 1 to 12 from row 2; 17 to 24 a code-9 run of length 5 to 12 from
                // row 0; 25 to 34 a code-10 run of length 3 to 12 from row 1; 36 and 37 one tile
                // of code 11 or 12 from rows 1 and 0.
                if (option >= 0 && option < 5) {
                    if (symbolLists[policy(tiles[0]) - 3].get(0)[0] >= option - 0 + 4) {
                        // Reparses the current tiles before each test, because the recursive call
                        // of an earlier option overwrote the shared tokens with those of its
                        // smaller tiles.
                        parseTokens(tiles);
                        if (tokens[option + 3][0] % (TileRuns.maxValue + 3) == tiles[0] % (TileRuns.maxValue + 3)) {
                            // The move is pushed just before the recursive call, and that call
                            // pops it on return, so moveLog always matches the current path.
                            moveLog.add(new int[]{option + 3, policy(tiles[0]), 1, 0});
                            searchMoves(TileRuns.buildRange(tiles, policy(tiles[0]), 1, option + 3));
                        }
                    }
                } else if (option >= 5 && option < 17) {
                    if (symbolLists[policy(tiles[0]) - 3].get(1)[0] >= option - 5 + 1) {
                        parseTokens(tiles);
                        // Row 2 must start at the lowest rank and its token at index option - 5
                        // must be that many ranks higher. E.g. lowest rank 5 and option 7 need
                        // index 2 at rank 7, logging {8, 7, 3, 1}: top rank 7, length 3.
                        if (tokens[2][0] % (TileRuns.maxValue + 3) == tiles[0] % (TileRuns.maxValue + 3)
                                && tokens[2][option - 5] % (TileRuns.maxValue + 3) == tiles[0] % (TileRuns.maxValue + 3) + option - 5) {
                            moveLog.add(new int[]{8, policy(tiles[0]) + option - 5, option - 5 + 1, 1});
                            searchMoves(TileRuns.buildRange(tiles, policy(tiles[0]) + option - 5, option - 5 + 1, 2));
                        }
                    }
                } else if (option >= 17 && option < 25) {
                    if (symbolLists[policy(tiles[0]) - 3].get(2)[0] >= option - 17 + 5) {
                        parseTokens(tiles);
                        if (tokens[0][0] % (TileRuns.maxValue + 3) == tiles[0] % (TileRuns.maxValue + 3)
                                && tokens[0][option - 17 + 4] % (TileRuns.maxValue + 3) == tiles[0] % (TileRuns.maxValue + 3) + option - 17 + 4) {
                            // Code-9 moves hold five or more tiles, so lengths start at 5 and the
                            // checked token is index length - 1 of row 0.
                            moveLog.add(new int[]{9, policy(tiles[0]) + option - 17 + 4, option - 17 + 5});
                            searchMoves(TileRuns.buildRange(tiles, policy(tiles[0]) + option - 17 + 4, option - 17 + 5, 0));
                        }
                    }
                } else if (option >= 25 && option < 35) {
                    if (symbolLists[policy(tiles[0]) - 3].get(3)[0] >= option - 25 + 3) {
                        parseTokens(tiles);
                        if (tokens[1][0] % (TileRuns.maxValue + 3) == tiles[0] % (TileRuns.maxValue + 3)
                                && tokens[1][option - 25 + 2] % (TileRuns.maxValue + 3) == tiles[0] % (TileRuns.maxValue + 3) + option - 25 + 2) {
                            // Code-10 lengths start at 3, with the check at index length - 1 of
                            // row 1 and the tiles taken from row 1.
                            moveLog.add(new int[]{10, policy(tiles[0]) + option - 25 + 2, option - 25 + 3});
                            searchMoves(TileRuns.buildRange(tiles, policy(tiles[0]) + option - 25 + 2, option - 25 + 3, 1));
                        }
                    }
                } else if (option == 36) {
                    if (symbolLists[policy(tiles[0]) - 3].get(4)[0] >= option - 36 + 1) {
                        parseTokens(tiles);
                        if (tokens[1][0] % (TileRuns.maxValue + 3) == tiles[0] % (TileRuns.maxValue + 3)) {
                            moveLog.add(new int[]{11, policy(tiles[0]) + option - 36, option - 36 + 1});
                            searchMoves(TileRuns.buildRange(tiles, policy(tiles[0]) + option - 36, option - 36 + 1, 1));
                        }
                    }
                } else if (option == 37) {
                    if (symbolLists[policy(tiles[0]) - 3].get(5)[0] >= option - 37 + 1) {
                        parseTokens(tiles);
                        if (tokens[0][0] % (TileRuns.maxValue + 3) == tiles[0] % (TileRuns.maxValue + 3)) {
                            moveLog.add(new int[]{12, policy(tiles[0]) + option - 37, option - 37 + 1});
                            searchMoves(TileRuns.buildRange(tiles, policy(tiles[0]) + option - 37, option - 37 + 1, 0));
                        }
                    }
                }
            }
        }
        // Each recursive call follows exactly one add, so this pop undoes the caller's move; the
        // root call starts with an empty log and pops nothing.
        if (moveLog.size > 0) {
            moveLog.removeAt(moveLog.size - 1);
        }
    }

    /**
     * Tries every order of the pair, run and triple extraction and keeps the
     * lowest total move count in {@link #bestCost}.
     */
    private void tryOrderings(int[] inputTiles) {
        int i;
        int[] tiles = inputTiles;
        int[] tiles2 = new int[tiles.length];
        System.arraycopy(tiles, 0, tiles2, 0, tiles2.length);
        // The budget starts at the tile count and drops to the smallest total any ordering
        // reaches.
        bestCost = tiles.length;
        int[] arr = new int[3];
        // The nested loops with distinct indices give the six permutations of 0, 1 and 2, the
        // order in which code 8 (emitPairMoves), code 9 (emitRunMoves) and code 10
        // (emitTripleMoves) are taken.
        for (arr[0] = 0; arr[0] < 3; arr[0]++) {
            for (arr[1] = 0; arr[1] < 3; arr[1]++) {
                if (arr[1] != arr[0]) {
                    for (arr[2] = 0; arr[2] < 3; arr[2]++) {
                        if (arr[2] != arr[1] && arr[2] != arr[0]) {
                            // Each ordering starts from its own copy of tiles2.
                            int[] tiles3 = new int[tiles2.length];
                            System.arraycopy(tiles2, 0, tiles3, 0, tiles3.length);
                            int[] tiles4 = emitColumnMoves(tiles3, leadMoves);
                            for (i = 0; i < arr.length; i++) {
                                if (arr[i] == 0) {
                                    tiles4 = emitPairMoves(tiles4, tripleMoves);
                                } else if (arr[i] == 1) {
                                    tiles4 = emitRunMoves(tiles4, straightMoves);
                                } else if (arr[i] == 2) {
                                    tiles4 = emitTripleMoves(tiles4, pairStraightMoves);
                                }
                            }
                            emitFirstRowMoves(emitSecondRowMoves(tiles4, pairMoves), singleMoves);
                            // Counts moves, not tiles: a joined run counts once, and prefix and
                            // spare moves are left out. The lists are cleared so the next ordering
                            // starts from zero.
                            int sum = leadMoves.size + straightMoves.size + tripleMoves.size + pairStraightMoves.size + pairMoves.size + singleMoves.size;
                            leadMoves.clear();
                            straightMoves.clear();
                            tripleMoves.clear();
                            pairStraightMoves.clear();
                            pairMoves.clear();
                            singleMoves.clear();
                            if (sum < bestCost) {
                                bestCost = sum;
                            }
                        }
                    }
                }
            }
        }
    }

    /** Emits the moves that depend on the type (types 3, 4 and 5). */
    private int[] emitTypeMoves(int[] tiles, IntArrayList moves) {
        int[] tiles2 = tiles;
        parseTokens(tiles2);
        switch (type) {
            case 3: {
                // Type 3: when the second-to-last used token of row 0 has rank 16 or more, two
                // tiles at rank 17 are taken from row 0 and {0, 17} is logged; type 4 does the
                // same on row 1.
                if (tokenCounts[0] >= 2 && policy(tokens[0][tokenCounts[0] - 2]) >= 16) {
                    tiles2 = TileRuns.buildRange(tiles2, 17, 2, 0);
                    moves.add(new int[]{0, 17});
                }
                break;
            }
            case 4: {
                if (tokenCounts[1] >= 2 && policy(tokens[1][tokenCounts[1] - 2]) >= 16) {
                    tiles2 = TileRuns.buildRange(tiles2, 17, 2, 1);
                    moves.add(new int[]{0, 17});
                }
                break;
            }
            case 5: {
                // Type 5: when the last used row-1 token has rank 16 or more, the first element is
                // 0 if the second-to-last row-1 token also does, 1 if the second-to-last row-0
                // token does, else 2; buildRange is then called on row 1 in each of these cases.
                if (tokenCounts[1] >= 1 && policy(tokens[1][tokenCounts[1] - 1]) >= 16) {
                    if (tokenCounts[1] >= 2 && policy(tokens[1][tokenCounts[1] - 2]) >= 16) {
                        moves.add(new int[]{0, policy(tokens[1][tokenCounts[1] - 1])});
                    } else if (tokenCounts[0] >= 2 && policy(tokens[0][tokenCounts[0] - 2]) >= 16) {
                        moves.add(new int[]{1, policy(tokens[1][tokenCounts[1] - 1])});
                    } else {
                        moves.add(new int[]{2, policy(tokens[1][tokenCounts[1] - 1])});
                    }
                    tiles2 = TileRuns.buildRange(tiles2, 17, 2, 1);
                }
                break;
            }
            default:
                break;
        }
        int[] tiles3 = tiles2;
        return tiles3;
    }

    /** Moves every tile of rank 15 or above into the list as a single move (code 13). */
    private static int[] removeOverflow(int[] tiles, IntArrayList spareMoves) {
        int[] remaining = tiles;
        int i = 0;
        // i is not advanced after buildRange, so the same index is read again in the returned
        // array; each such tile is logged as {13, rank, 1}.
        while (i < remaining.length) {
            if (policy(remaining[i]) >= 15) {
                spareMoves.add(new int[]{13, policy(remaining[i]), 1});
                remaining = TileRuns.buildRange(remaining, remaining[i], 1, 0);
            } else {
                ++i;
            }
        }
        int[] remaining2 = remaining;
        return remaining2;
    }

    /** Takes the tokens of rows 7..3 (only row 3 for type 3) as single moves. */
    private int[] emitColumnMoves(int[] tiles, IntArrayList moves) {
        int[] tiles2 = tiles;
        parseTokens(tiles2);
        // Type 3 takes only row 3; other types take rows 7 down to 3, the code of each one-tile
        // move being its row, with a reparse after each row so the next row reflects what was
        // taken.
        if (type == 3) {
            for (int i = 0; i < tokenCounts[3]; ++i) {
                moves.add(new int[]{3, policy(tokens[3][i]), 1, 0});
                tiles2 = TileRuns.buildRange(tiles2, tokens[3][i], 1, 3);
            }
            parseTokens(tiles2);
        } else {
            for (int row = 7; row >= 3; --row) {
                for (int i = 0; i < tokenCounts[row]; ++i) {
                    moves.add(new int[]{3 + row - 3, policy(tokens[row][i]), 1, 0});
                    tiles2 = TileRuns.buildRange(tiles2, tokens[row][i], 1, row);
                }
                parseTokens(tiles2);
            }
        }
        int[] tiles3 = tiles2;
        return tiles3;
    }

    /** Takes the row-2 tokens below rank 15 as moves, joining consecutive ranks (code 8). */
    private int[] emitPairMoves(int[] tiles, IntArrayList moves) {
        int[] tiles2 = tiles;
        parseTokens(tiles2);
        // Reads tokens from the one parse at entry and stops at the first rank of 15 or more.
        for (int i = 0; i < tokenCounts[2] && policy(tokens[2][i]) < 15; ++i) {
            // A rank one above the previous token extends the last move, raising both top rank and
            // length: row-2 ranks 4, 5 and 7 give {8, 5, 2, 1} and {8, 7, 1, 1}.
            if (i == 0 || policy(tokens[2][i]) != policy(tokens[2][i - 1]) + 1) {
                moves.add(new int[]{8, policy(tokens[2][i]), 1, 1});
            } else {
                moves.get(moves.size - 1)[1] = moves.get(moves.size - 1)[1] + 1;
                moves.get(moves.size - 1)[2] = moves.get(moves.size - 1)[2] + 1;
            }
            tiles2 = TileRuns.buildRange(tiles2, tokens[2][i], 1, 2);
        }
        int[] tiles3 = tiles2;
        return tiles3;
    }

    /** Finds three-runs in row 1 and extends each by the following ranks (code 10). */
    private int[] emitTripleMoves(int[] tiles, IntArrayList moves) {
        int[] tiles2 = tiles;
        parseTokens(tiles2);
        int i = 0;
        // Looks for windows of three row-1 tokens that runValue accepts, -1 meaning none; the
        // value returned is used as the top rank, since extension compares the next token with
        // that rank plus one.
        while (i <= tokenCounts[1] - 3 && tokenCounts[1] >= 3) {
            int t;
            if ((t = TileRuns.runValue(i, tokens, 1, 3)) != -1) {
                moves.add(new int[]{10, policy(t), 3});
                i += 3;
                // When the three tokens end the row there is nothing to extend, so the run is
                // taken at once.
                if (i == tokenCounts[1]) {
                    tiles2 = TileRuns.buildRange(tiles2, moves.get(moves.size - 1)[1], moves.get(moves.size - 1)[2], 1);
                    continue;
                }
                // The run grows one rank at a time. At the first gap, rank above 14 or the row's
                // end its tiles are removed, and scanning resumes at that token.
                for (int j = i; j <= tokenCounts[1]; ++j) {
                    // j == tokenCounts[1] is tested first, so no token past the used ones is read.
                    if (j == tokenCounts[1] || policy(tokens[1][j]) > 14 || policy(tokens[1][j]) != moves.get(moves.size - 1)[1] + 1) {
                        tiles2 = TileRuns.buildRange(tiles2, moves.get(moves.size - 1)[1], moves.get(moves.size - 1)[2], 1);
                        i = j;
                        break;
                    }
                    moves.get(moves.size - 1)[1] = moves.get(moves.size - 1)[1] + 1;
                    moves.get(moves.size - 1)[2] = moves.get(moves.size - 1)[2] + 1;
                }
                continue;
            }
            ++i;
        }
        int[] tiles3 = tiles2;
        return tiles3;
    }

    /**
     * Finds five-runs in row 0 first, then extends them by the following
     * ranks and merges adjacent runs (code 9).
     */
    private int[] emitRunMoves(int[] tiles, IntArrayList moves) {
        int[] tiles2 = tiles;
        parseTokens(tiles2);
        int i = 0;
        // Each five-token window runValue accepts is logged as {9, rank, 5} and taken, and the
        // scan restarts at index 0 of the reparsed row.
        while (i <= tokenCounts[0] - 5 && tokenCounts[0] >= 5) {
            int t;
            if ((t = TileRuns.runValue(i, tokens, 0, 5)) != -1) {
                moves.add(new int[]{9, policy(t), 5});
                tiles2 = TileRuns.buildRange(tiles2, t, 5, 0);
                parseTokens(tiles2);
                i = 0;
                continue;
            }
            ++i;
        }
        // Second pass: each run grows through row-0 tokens whose rank is exactly its top plus one;
        // lower ranks are skipped and the first higher rank stops it. The n2 added tiles are then
        // taken, ending at the new top.
        for (int j = 0; j < moves.size; ++j) {
            int n;
            int n2 = 0;
            for (n = 0; n < tokenCounts[0]; ++n) {
                if (policy(tokens[0][n]) > 14 || moves.get(j)[1] + 1 != policy(tokens[0][n])) {
                    if (policy(tokens[0][n]) <= moves.get(j)[1] + 1) continue;
                    break;
                }
                moves.get(j)[1] = moves.get(j)[1] + 1;
                moves.get(j)[2] = moves.get(j)[2] + 1;
                ++n2;
            }
            if (n2 <= 0) continue;
            tiles2 = TileRuns.buildRange(tiles2, moves.get(j)[1], n2, 0);
            parseTokens(tiles2);
        }
        // Merges runs that touch: a run whose lowest rank, top - length + 1, is one above run j's
        // top is folded into j, and n stays put after removeAt. E.g. {9, 7, 5}, ranks 3 to 7, and
        // {9, 12, 5}, ranks 8 to 12, become {9, 12, 10}. The scan for j stops at the first run
        // starting higher still.
        for (int j = 0; j < moves.size - 1; ++j) {
            int n = j + 1;
            while (n < moves.size) {
                if (moves.get(j)[1] + 1 == moves.get(n)[1] - moves.get(n)[2] + 1) {
                    moves.get(j)[1] = moves.get(j)[1] + moves.get(n)[2];
                    moves.get(j)[2] = moves.get(j)[2] + moves.get(n)[2];
                    moves.removeAt(n);
                    continue;
                }
                if (moves.get(j)[1] + 1 < moves.get(n)[1] - moves.get(n)[2] + 1) {
                    break;
                }
                ++n;
            }
        }
        int[] tiles3 = tiles2;
        return tiles3;
    }

    /** Takes the row-1 tokens below rank 15 as single moves (code 11). */
    private int[] emitSecondRowMoves(int[] tiles, IntArrayList moves) {
        int[] tiles2 = tiles;
        parseTokens(tiles2);
        // Reads only tokens from the parse at entry; each row-1 token becomes {11, rank, 1} and
        // the loop ends at the first rank of 15 or more.
        for (int i = 0; i < tokenCounts[1] && policy(tokens[1][i]) < 15; ++i) {
            moves.add(new int[]{11, policy(tokens[1][i]), 1});
            tiles2 = TileRuns.buildRange(tiles2, tokens[1][i], 1, 1);
        }
        int[] tiles3 = tiles2;
        return tiles3;
    }

    /** Takes the row-0 tokens below rank 15 as single moves (code 12). */
    private int[] emitFirstRowMoves(int[] tiles, IntArrayList moves) {
        int[] tiles2 = tiles;
        parseTokens(tiles2);
        for (int i = 0; i < tokenCounts[0] && policy(tokens[0][i]) < 15; ++i) {
            moves.add(new int[]{12, policy(tokens[0][i]), 1});
            tiles2 = TileRuns.buildRange(tiles2, tokens[0][i], 1, 0);
        }
        int[] tiles3 = tiles2;
        return tiles3;
    }

    /** For type 3, the summed length of the triple moves flagged 0 or 1; otherwise 0. */
    public final int countPrimaryCost() {
        int cost = 0;
        if (type == 3) {
            for (int i = 0; i < tripleMoves.size; ++i) {
                // Flags other than 0 and 1 are skipped.
                if (tripleMoves.get(i)[3] != 0 && tripleMoves.get(i)[3] != 1) continue;
                cost += tripleMoves.get(i)[2];
            }
        }
        return cost;
    }

    /**
     * The summed length of the triple moves; for type 3 only of those
     * flagged 0.
     */
    public final int countAllCost() {
        int cost = 0;
        if (type == 3) {
            for (int i = 0; i < tripleMoves.size; ++i) {
                if (tripleMoves.get(i)[3] != 0) continue;
                cost += tripleMoves.get(i)[2];
            }
        } else {
            int i = 0;
            while (i < tripleMoves.size) {
                cost += tripleMoves.get(i)[2];
                ++i;
            }
        }
        return cost;
    }

    /**
     * When there are fewer single moves than triple cost, searches triple flags
     * whose flagged length equals the single move count.
     */
    private void searchAssignment() {
        int[] assign = new int[tripleMoves.size];
        if (type == 3) {
            // Returns when singles are at least the flagged cost; otherwise looks for flags whose
            // lengths add up to exactly the single count. E.g. code-8 lengths 2 and 3 with 3
            // singles: [0, 0] sums 0, then [0, 1] sums 3 and is written.
            if (singleMoves.size - countPrimaryCost() >= 0) return;
            // Cleared so a match from an earlier solve does not end the new search at once.
            solved = false;
            assignBits(0, assign, singleMoves.size);
        } else {
            // Other types compare pairMoves with the length of every code-8 move.
            if (pairMoves.size - countAllCost() >= 0) return;
            solved = false;
            assignBits(0, assign, pairMoves.size);
        }
    }

    /** Tries every 0/1 assignment to the triple moves and stores the first one that matches. */
    private void assignBits(int i, int[] a, int min) {
        if (solved) return;
        // At a full assignment, sums the lengths of the moves set to 1; only an exact match writes
        // the flags, so when none matches they keep their values and solved stays false.
        if (i == a.length) {
            int sum = 0;
            for (int j = 0; j < a.length; ++j) {
                sum += a[j] * tripleMoves.get(j)[2];
            }
            if (sum == min) {
                solved = true;
                for (int j = 0; j < a.length; ++j) {
                    tripleMoves.get(j)[3] = a[j];
                }
            }
        } else {
            // Tries 0 before 1 at each depth, up to 2^n leaves for n code-8 moves; the solved
            // check on entry cuts off the rest after the first match.
            for (int b : new int[]{0, 1}) {
                a[i] = b;
                assignBits(i + 1, a, min);
            }
        }
    }

    /**
     * Scores every stored candidate and rebuilds the groups of a randomly
     * chosen best one (or the plain arrangement when nothing was found).
     */
    private void finishSearch(int[] inputTiles) {
        int i;
        int j;
        int[] tiles = inputTiles;
        int x = 0;
        int y = 0;
        IntArrayList list = new IntArrayList();
        // Scores each stored log: x adds points per move and y the lengths of its code-8 moves.
        for (i = 0; i < candidateCount; ++i) {
            x = 0;
            y = 0;
            for (j = 0; j < candidates[i].size; ++j) {
                switch (candidates[i].get(j)[0]) {
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7: {
                        // Codes 3 to 7 add (code - 2) * 14 plus the rank, so code 3 at rank 5 adds
                        // 19.
                        x += (candidates[i].get(j)[0] - 2) * 14 + candidates[i].get(j)[1];
                        break;
                    }
                    case 8: {
                        // Code 8 adds top + 4L + 2L + 2(L - 1), that is top + 8L - 2: top 7 with
                        // length 3 adds 29 to x and 3 to y.
                        x += candidates[i].get(j)[1] + 4 * candidates[i].get(j)[2] + candidates[i].get(j)[2] * 2 + (candidates[i].get(j)[2] - 1) * 2;
                        y += candidates[i].get(j)[2];
                        break;
                    }
                    case 9: {
                        // Code 9 adds top + length and code 10 top + 3 * length, so the straight
                        // {9, 7, 5} adds 12.
                        x += candidates[i].get(j)[1] + 1 * candidates[i].get(j)[2];
                        break;
                    }
                    case 10: {
                        x += candidates[i].get(j)[1] + 3 * candidates[i].get(j)[2];
                        break;
                    }
                    // Each code-12 move takes one point off x.
                    case 12: {
                        if (candidates[i].get(j)[0] < 10) {
                            x -= 2;
                            break;
                        }
                        --x;
                        break;
                    }
                    // Each code-11 move adds variant + 1: 0 at the default -1, TileRuns.maxValue +
                    // 1 after solveWithVariant with true.
                    case 11: {
                        if (candidates[i].get(j)[0] < 10) {
                            x += variant;
                            break;
                        }
                        x += variant + candidates[i].get(j)[0] - 10;
                        break;
                    }
                    default:
                        break;
                }
            }
            int sum = x + y;
            // list keeps every log tied at the highest sum so far: a higher sum clears it, an
            // equal one is appended, a lower one is ignored.
            if (list.size == 0) {
                list.add(new int[]{i, sum});
                continue;
            }
            if (list.get(list.size - 1)[1] < sum) {
                list.clear();
                list.add(new int[]{i, sum});
                continue;
            }
            if (list.get(list.size - 1)[1] != sum) continue;
            list.add(new int[]{i, sum});
        }
        // With no stored log the lists are filled by one fixed chain: columns, code 8, code 9,
        // code 10, then singles of rows 1 and 0.
        if (list.size == 0) {
            int[] tiles2;
            emitFirstRowMoves(emitSecondRowMoves(emitTripleMoves(emitRunMoves(emitPairMoves(emitColumnMoves(removeOverflow(tiles2 = emitTypeMoves(tiles, prefixMoves), spareMoves), leadMoves), tripleMoves), straightMoves), pairStraightMoves), pairMoves), singleMoves);
        } else {
            // One tied log is chosen with TileRuns.randomAbs() modulo the tie count, and its moves
            // are filed by code.
            int idx = list.get(TileRuns.randomAbs() % list.size)[0];
            for (i = 0; candidates[idx] != null && i < candidates[idx].size; ++i) {
                applyMove(candidates[idx].get(i));
            }
        }
        // Dropping these makes the next solve rebuild them; searchMoves resets candidateCount only
        // when it finds candidates null.
        symbolLists = null;
        candidates = null;
        moveLog = null;
    }

    /** Appends one logged move to the group list of its code. */
    private void applyMove(int[] move) {
        // Codes outside 3 to 12, such as 0 and 13, are not filed.
        switch (move[0]) {
            case 3:
            case 4:
            case 5:
            case 6:
            case 7: {
                leadMoves.add(move);
                break;
            }
            case 10: {
                pairStraightMoves.add(move);
                break;
            }
            case 9: {
                straightMoves.add(move);
                break;
            }
            case 8: {
                tripleMoves.add(move);
                break;
            }
            case 11: {
                pairMoves.add(move);
                break;
            }
            case 12: {
                singleMoves.add(move);
                break;
            }
            default:
                break;
        }
    }

    /** Number of triple, straight, pair-straight, single and pair moves. */
    public final int countMoves() {
        // Leaves out leadMoves, prefixMoves and spareMoves.
        return tripleMoves.size + straightMoves.size + pairStraightMoves.size + singleMoves.size + pairMoves.size;
    }

    /**
     * Tiles in the plan's groups: triple-run length x3, straight length x1, pair-straight
     * length x2, and 1 per single move, 2 per pair move, 1 per spare move.
     */
    public final int cardCount() {
        int num = 0;
        for (int i = 0; i < tripleMoves.size; ++i) {
            num += tripleMoves.get(i)[2] * 3;
        }
        for (int i = 0; i < straightMoves.size; ++i) {
            num += straightMoves.get(i)[2];
        }
        for (int i = 0; i < pairStraightMoves.size; ++i) {
            num += pairStraightMoves.get(i)[2] * 2;
        }
        for (int i = 0; i < singleMoves.size; ++i) {
            ++num;
        }
        for (int i = 0; i < pairMoves.size; ++i) {
            num += 2;
        }
        for (int i = 0; i < spareMoves.size; ++i) {
            ++num;
        }
        return num;
    }

    /**
     * Takes the given moves out of the tiles, regroups the rest and returns
     * {@code {{flag, primary, secondary, bonus}, baseTailMove, lastBonusMove}}.
     */
    public final int[][] buildResult(int[] baseTailMove, int[] lastBonusMove, int[] tiles) {
        int[] tiles2 = tiles;
        // The given moves are taken out first, so the regrouping below sees only the rest of the
        // tiles.
        tiles2 = applyTrailingMove(tiles2, baseTailMove);
        if (lastBonusMove != null) {
            tiles2 = applyTrailingMove(tiles2, lastBonusMove);
        }
        // leadMoves and prefixMoves are kept; the other lists are rebuilt from the remaining tiles
        // as spare, row-1 and row-0 single moves.
        tripleMoves.clear();
        straightMoves.clear();
        pairStraightMoves.clear();
        singleMoves.clear();
        pairMoves.clear();
        spareMoves.clear();
        emitFirstRowMoves(emitSecondRowMoves(removeOverflow(tiles2, spareMoves), pairMoves), singleMoves);
        // A move of rank 15 or more is not filed; applyTrailingMove left its tiles for
        // removeOverflow.
        if (baseTailMove[1] < 15) {
            applyMove(baseTailMove);
        }
        if (lastBonusMove != null && lastBonusMove[1] < 15) {
            applyMove(lastBonusMove);
        }
        TileRuns.sortRows(tripleMoves);
        TileRuns.sortRows(straightMoves);
        TileRuns.sortRows(pairStraightMoves);
        int primary = 0;
        int secondary = 0;
        // primary and secondary count the given code-8 moves flagged 1 and 2: a base move {8, 9,
        // 2, 1} with no bonus move gives primary 1.
        if (baseTailMove[0] == 8) {
            if (baseTailMove[3] == 1) {
                ++primary;
            } else if (baseTailMove[3] == 2) {
                ++secondary;
            }
        }
        if (lastBonusMove != null && lastBonusMove[0] == 8) {
            if (lastBonusMove[3] == 1) {
                ++primary;
            } else if (lastBonusMove[3] == 2) {
                ++secondary;
            }
        }
        // A code-8 move at rank 15 sets the first element to 0 and adds its flag to bonus;
        // otherwise the first element is 1 and bonus 0.
        if (baseTailMove[0] == 8 && baseTailMove[1] == 15
                || lastBonusMove != null && lastBonusMove[0] == 8 && lastBonusMove[1] == 15) {
            int bonus = 0;
            if (baseTailMove[0] == 8 && baseTailMove[1] == 15) {
                bonus += baseTailMove[3];
            }
            if (lastBonusMove != null && lastBonusMove[0] == 8 && lastBonusMove[1] == 15) {
                bonus += lastBonusMove[3];
            }
            return new int[][]{{0, primary, secondary, bonus}, baseTailMove, lastBonusMove};
        }
        return new int[][]{{1, primary, secondary, 0}, baseTailMove, lastBonusMove};
    }

    /**
     * Removes the move's tiles from the row its code uses; moves of rank 15
     * or above leave the tiles unchanged.
     */
    private static int[] applyTrailingMove(int[] tiles, int[] tail) {
        if (tail[1] < 15) {
            // Maps codes 8 to 12 to rows 2, 0, 1, 1 and 0, the same rows searchMoves uses; any
            // other code below rank 15 indexes outside the table and throws
            // ArrayIndexOutOfBoundsException.
            int[] off = new int[]{2, 0, 1, 1, 0};
            tiles = TileRuns.buildRange(tiles, tail[1], tail[2], off[tail[0] - 8]);
        }
        return tiles;
    }
}
