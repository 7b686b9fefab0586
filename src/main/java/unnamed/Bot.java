/*
 * Picks plays for one seat of a turn-based card game with a landlord seat, where a seat finishes
 * by emptying its hand, and runs the step machines a human seat uses to select, play, pass, give
 * away and swap tiles. For a computer turn, playTurn sends the seat to resolveTurn when it leads
 * freely or to decideAction when it must beat previousPlay. Both read the PatternSolver plan in
 * handState and call the play* and answer* methods, which replace hand and append to the shared
 * Table lists playLog and attachments; playTurn then appends the discards entry and updates
 * bestSeat and claimed. Most choices score a candidate with generateLayouts in mode 1, reduce it
 * with maxFromEnd and compare the result with 10, 14, 15 or 17. After any play or plan change
 * handState must be solved again before the next decision. A human seat is advanced by repeated
 * stepDecision, stepSelection or stepRankSelection calls, between input handlers that only set
 * flags and move a cursor.
 */
package unnamed;

/**
 * One instance per seat. Each reads and writes the shared Table through table and reaches the
 * other seats through table.players, whose hand, handState, declaredMelds, locked and pendingClaim
 * fields it may replace.
 */
public final class Bot {

    /**
     * Special actions left for tryRandomAction. The constructor sets it to 1 plus randomAbs() % 2,
     * each successful action lowers it by one, actions 3 and 4 set it straight to 0, and at 0
     * tryRandomAction returns -1 without rolling.
     */
    public int actionCount = 0;

    /**
     * Set on every other seat when some seat's tryRandomAction takes action 4. While it is true
     * this seat's tryRandomAction returns -1; nothing in this class clears it.
     */
    public boolean locked = false;

    /**
     * Set on every other seat by action 5 of tryRandomAction. While set, decideAction passes at
     * once, and playTurn clears it and returns true after logging that pass. For a human seat
     * stepDecision sends a checked play to phase 6 instead of validating it, and a pass in phase 4
     * clears the flag.
     */
    public boolean pendingClaim = false;

    /**
     * Set after resolveTurn's forceDiscard branch runs. That branch requires it to be false, and
     * nothing in this class resets it, so the forced discard happens at most once for this Bot.
     */
    public boolean ready = false;

    /**
     * This seat's tiles as int codes. Everywhere the rank of a code is code % (TileRuns.maxValue +
     * 3). Plays replace the array rather than edit it, and claimed is indexed in step with it.
     */
    public int[] hand;

    public Table table;

    public int seat;

    /**
     * Current plan of the hand, kept as move lists for singles, pairs, triples, straights, pair
     * straights, spare high values, lead moves and prefix moves. Play methods remove the entries
     * they play, so after a play the plan no longer matches hand until solve runs again, as
     * decideAction, forceDiscard and the transfer methods do.
     */
    public PatternSolver handState = new PatternSolver();

    /**
     * True once a play method has logged a play this turn. playTurn resets it first and reads it
     * last to choose between logging a pass and recording discards; the answer* methods and their
     * fallbacks test it to skip later options.
     */
    public boolean acted = false;

    /**
     * Cached result of findWinningSplit, kept across turns until a play or plan change in
     * decideAction, or a transfer, clears it. Row 0 holds counters that playTriple decrements. Rows
     * 1 and 2 are compared as plays, and row 2 is checked for null before use.
     */
    private int[][] declaredMelds;

    /**
     * Set when an answer* method replaced handState with a one-move plan, so decideAction
     * re-solves the hand afterwards.
     */
    public boolean planChanged = false;

    /**
     * State of stepDecision: 0 reset, 1 waiting for confirm or cancel, 2 checking the selection, 3
     * waiting after a rejected play, 4 waiting on the pass prompt, 5 waiting after an empty lead,
     * 6 waiting after a play made while pendingClaim was set. stepSelection and stepRankSelection
     * also set it back to 0 when they finish.
     */
    public int phase = 0;

    /**
     * Per-tile flags parallel to hand, 1 for a marked tile. Each step machine recreates it at hand
     * length when it starts; stepDecision sets it to null after a play or pass, so it must be
     * recreated before the next read.
     */
    public int[] claimed;

    /**
     * Index into claimed that the input handlers move with wrap-around. computeClaimPlan only ever
     * moves it forward, to the last tile it marked.
     */
    public int cursor;

    /**
     * Set by setNavigation(2) and read by stepDecision phase 1 to accept the marked tiles;
     * cancelled below is the setNavigation(3) counterpart.
     */
    public boolean confirmed = false;

    public boolean cancelled = false;

    /**
     * Must be set from outside for stepDecision to leave phase 3 after a rejected play.
     */
    public boolean finished = false;

    /**
     * Must be set from outside for stepDecision to leave phase 6.
     */
    public boolean replied = false;

    /**
     * Answer to the pass prompt in stepDecision phase 4: 1 logs a pass, 2 returns to phase 0
     * keeping the marks, and any other value keeps waiting.
     */
    public int resolution = 0;

    /**
     * Lets stepDecision leave phase 5, the phase reached when a seat that leads confirms with
     * nothing marked.
     */
    public boolean done = false;

    /**
     * Tiles copied out of hand by their claimed flags, in hand order. The play, transfer or swap
     * that follows uses this array; tryRandomAction actions 6 and 7 fill it with a single tile.
     */
    public int[] selection;

    /**
     * State of stepSelection: 0 reset, 1 waiting for submitted, 2 transfer, 3 waiting for resumed
     * after an empty submit.
     */
    public int stage = 0;

    public boolean submitted;

    public boolean resumed;

    /**
     * State of stepRankSelection, with the same four steps as stage but ending in finishRankClaim.
     */
    public int rankStage = 0;

    public boolean submittedRank;

    public boolean resumedRank;

    /**
     * Distinct values a rank swap may ask for, built by stepRankSelection from other hands or by
     * tryRandomAction action 7; rankIndex points into it.
     */
    public int[] ranks;

    public int rankIndex;

    /**
     * When true, stepDecision phase 0 clears claimed and the cursor. The waiting phases and
     * stepRankSelection set it false before returning to phase 0, so the previous marks survive
     * that one reset, and phase 0 sets it back to true.
     */
    public boolean fresh = true;

    /**
     * Limits tryRandomAction to one successful action per turn; playTurn clears it at the end of
     * every computer turn.
     */
    public boolean actedThisTurn = false;

    public Bot(final Table table, final int seat) {
        this.table = table;
        this.seat = seat;
        // Gives one or two special actions when randomAbs returns a non-negative number, since the
        // remainder modulo 2 is then 0 or 1.
        this.actionCount = 1 + TileRuns.randomAbs() % 2;
    }

    /**
     * Replaces the plan instead of updating it, so any move lists that answer* methods, canClaimAt
     * or playTriple edited in place are discarded.
     */
    public final void resetHandState() {
        this.handState = new PatternSolver();
        this.handState.solve(this.hand, Table.playerCount);
    }

    public final boolean playTurn() {
        // saved is compared with the final hand to find what this turn played; every play method
        // replaces hand, so saved minus hand is exactly the tiles that left it.
        final int[] saved = new int[this.hand.length];
        System.arraycopy(this.hand, 0, saved, 0, this.hand.length);
        this.acted = false;

        // table.pending is zeroed whenever this seat leads; advanceRank counts it up again.
        if (this.table.bestSeat == -1 || this.table.bestSeat == this.seat) {
            this.table.pending = 0;
        }
        // With three seats every seat matches exactly one of the three role branches. Only the
        // landlord leads when bestSeat is -1; the other roles call decideAction unless they are
        // bestSeat themselves.
        if (this.isLandlord(this.seat)) {
            if (this.table.bestSeat == -1) {
                this.resolveTurn();
            } else if (this.seat == this.table.bestSeat) {
                this.resolveTurn();
            } else {
                this.decideAction();
            }
        } else if (this.followsLandlord(this.seat)) {
            if (this.seat == this.table.bestSeat) {
                this.resolveTurn();
            } else {
                this.decideAction();
            }
        } else if (this.precedesLandlord(this.seat)) {
            if (this.seat == this.table.bestSeat) {
                this.resolveTurn();
            } else {
                this.decideAction();
            }
        }
        // A pass still appends {-1} to table.playLog and null to discards, keeping both lists at
        // one entry per seat per turn. previousPlay, isFreeSlot, lastRoundsArePasses and
        // checkLookahead all index the log by that stride. A play gets its table.playLog entry from
        // the play or answer method, and its discards entry here.
        if (!this.acted) {
            this.table.playLog.add(new int[] { -1 });
            this.table.discards.add(null);
        } else {
            // The seat becomes bestSeat, so the following seats must answer its play and it leads
            // again through resolveTurn if every other seat passes.
            this.table.bestSeat = this.seat;
            this.table.discards.add(TileRuns.subtractArray(saved, this.hand));
            this.table.claimed = TileRuns
                .concatSorted(this.table.claimed, TileRuns.subtractArray(saved, this.hand));
        }
        this.actedThisTurn = false;
        // The flag is read after logging, so the pass that decideAction forces while pendingClaim
        // is set is still recorded before playTurn reports it by returning true.
        if (this.pendingClaim) {
            this.pendingClaim = false;
            return true;
        }
        return false;
    }

    private boolean isLandlord(final int i) {
        if (wrapSeat(i) == this.table.landlordSeat) {
            return true;
        }
        return false;
    }

    /**
     * Compares the wrapped seat with landlordSeat + 1 and with that minus playerCount, so a
     * landlord in the last seat is followed by seat 0. Example with three seats and landlordSeat
     * 2: seat 0 matches 2 + 1 - 3.
     */
    private boolean followsLandlord(final int i) {
        if (wrapSeat(i) != this.table.landlordSeat + 1
            && wrapSeat(i) != this.table.landlordSeat + 1 - Table.playerCount) {
            return false;
        }
        return true;
    }

    /**
     * True for the seat that precedes landlordSeat. With landlordSeat 0 and three seats,
     * landlordSeat - 1 is -1, and adding playerCount gives seat 2. With three seats every seat is
     * exactly one of the landlord, the seat after it or the seat before it. With more seats some
     * seats are none of these, and playTurn logs a pass for them.
     */
    private boolean precedesLandlord(final int i) {
        if (wrapSeat(i) != this.table.landlordSeat - 1
            && wrapSeat(i) != this.table.landlordSeat - 1 + Table.playerCount) {
            return false;
        }
        return true;
    }

    /**
     * Wraps by a single playerCount step, so the input must lie between -playerCount and 2 *
     * playerCount - 1; seat + k with k below playerCount and seat - 1 stay inside that range.
     * Example with three seats: 4 gives 1 and -1 gives 2.
     */
    private static int wrapSeat(final int i) {
        if (i >= Table.playerCount) {
            return i - Table.playerCount;
        }
        if (i < 0) {
            return i + Table.playerCount;
        }
        return i;
    }

    /**
     * Chooses the triple, straight or pair-straight entry to lead and returns {list, index}, with
     * list 0, 1 or 2 for first, second and third, or {-1, -1} when all three lists are empty.
     * Entry i scores the sum, over later entries j of the same list with equal length [2], of j's
     * mode-1 estimate minus i's top value [1], so a low entry backed by strong same-length entries
     * scores high; an entry without such partners scores 0.
     */
    private int[] pickBestLead(
        final IntArrayList first,
        final IntArrayList second,
        final IntArrayList third
    ) {
        final int[] firstScores = new int[first.size];
        for (int i = 0; i < firstScores.length; i++) {
            for (int j = i + 1; j < firstScores.length; j++) {
                if (first.get(i)[2] == first.get(j)[2]) {
                    firstScores[i] += TileRuns.maxFromEnd(this.generateLayouts(first.get(j),
                        this.table.playLog, this.table.attachments, Table.playerCount, 1),
                        Table.playerCount - 1) - first.get(i)[1];
                }
            }
        }
        final int[] secondScores = new int[second.size];
        for (int i = 0; i < secondScores.length; i++) {
            for (int j = i + 1; j < secondScores.length; j++) {
                if (second.get(i)[2] == second.get(j)[2]) {
                    secondScores[i] += TileRuns.maxFromEnd(this.generateLayouts(second.get(j),
                        this.table.playLog, this.table.attachments, Table.playerCount, 1),
                        Table.playerCount - 1) - second.get(i)[1];
                }
            }
        }
        final int[] thirdScores = new int[third.size];
        for (int i = 0; i < thirdScores.length; i++) {
            for (int j = i + 1; j < thirdScores.length; j++) {
                if (third.get(i)[2] == third.get(j)[2]) {
                    thirdScores[i] += TileRuns.maxFromEnd(this.generateLayouts(third.get(j),
                        this.table.playLog, this.table.attachments, Table.playerCount, 1),
                        Table.playerCount - 1) - third.get(i)[1];
                }
            }
        }
        // bestScore starts at -1, so the first entry scoring 0 or more is taken. A tie inside one
        // list keeps the shorter entry. Across lists a later list wins a tie only when its
        // weighted length is larger, a triple unit weighing 4, a pair-straight unit 2 and a
        // straight unit 1. Example: a held one-unit triple weighs 4, so a tied five-long straight
        // replaces it.
        final int[] best = new int[] { -1, -1 };
        int bestScore = -1;
        for (int i = 0; i < firstScores.length; i++) {
            if (firstScores[i] > bestScore) {
                best[0] = 0;
                best[1] = i;
                bestScore = firstScores[i];
            } else if (firstScores[i] == bestScore
                && first.get(i)[2] < first.get(best[1])[2]) {
                best[0] = 0;
                best[1] = i;
                bestScore = firstScores[i];
            }
        }
        for (int i = 0; i < secondScores.length; i++) {
            if (secondScores[i] > bestScore) {
                best[0] = 1;
                best[1] = i;
                bestScore = secondScores[i];
            } else if (secondScores[i] == bestScore) {
                if (best[0] == 1 && second.get(i)[2] < second.get(best[1])[2]) {
                    best[0] = 1;
                    best[1] = i;
                    bestScore = secondScores[i];
                } else if (best[0] == 0
                    && first.get(best[1])[2] * 4 < second.get(i)[2]) {
                    best[0] = 1;
                    best[1] = i;
                    bestScore = secondScores[i];
                }
            }
        }
        for (int i = 0; i < thirdScores.length; i++) {
            if (thirdScores[i] > bestScore) {
                best[0] = 2;
                best[1] = i;
                bestScore = thirdScores[i];
            } else if (thirdScores[i] == bestScore) {
                if (best[0] == 2 && third.get(i)[2] < third.get(best[1])[2]) {
                    best[0] = 2;
                    best[1] = i;
                    bestScore = thirdScores[i];
                } else if (best[0] == 0
                    && first.get(best[1])[2] * 4 < third.get(i)[2] * 2) {
                    best[0] = 2;
                    best[1] = i;
                    bestScore = thirdScores[i];
                } else if (best[0] == 1
                    && second.get(best[1])[2] < third.get(i)[2] * 2) {
                    best[0] = 2;
                    best[1] = i;
                    bestScore = thirdScores[i];
                }
            }
        }
        return best;
    }

    /**
     * Builds estimates from every tile this seat can account for. first and second are
     * table.playLog and table.attachments at every call, and count is Table.playerCount. Mode 0
     * ignores tiles and returns 2 cells with three seats or 6 otherwise; compareEntries and
     * isSafeHand treat a positive cell 0 or 1 as a block. Mode 1 returns count - 1 cells, one per
     * other seat, each the value up to which the play in tiles is covered by seen tiles or logged
     * leads; callers reduce it with maxFromEnd.
     */
    private int[] generateLayouts(
        final int[] tiles,
        final IntArrayList first,
        final IntArrayList second,
        final int count,
        final int mode
    ) {
        int[] result = null;
        if (mode == 0) {
            result = new int[1 + (count == 3 ? 1 : 5)];
        } else if (mode == 1) {
            result = new int[count - 1];
        }
        int[] sorted;
        // claimed collects every tile played so far (playTurn adds each turn's discards to it), so
        // merging it with the hand gives the tiles whose place is known to this seat.
        TileRuns.sortByKey(sorted = TileRuns.concatSorted(this.table.claimed, this.hand));
        int[][] runs;
        final int firstRun =
            TileRuns.indexOfLastOther((runs = TileRuns.splitRuns(sorted))[0], 0);

        // Cell 0 is 1 when the last counted runs[0] entry is below 16 with three or four seats, or
        // the one before it with more seats, and also when there are too few entries to look back
        // that far.
        if (mode == 0) {
            if ((count == 3) | (count == 4)) {
                if (firstRun == 0 || runs[0][firstRun - 1] < 16) {
                    result[0] = 1;
                }
            } else if ((firstRun <= 1) || (runs[0][firstRun - 2] < 16)) {
                result[0] = 1;
            }
            // With three seats cell 1 is maxValue - 2 minus the index indexOfSameClass finds for
            // class 16 in runs[0], else for class 17, else the runs[0] count. The six-cell form
            // does the same for runs[0] into cell 5 and runs[1] into cell 4, and fills cells 3, 2
            // and 1 from the counts of runs[2], runs[3] and runs[4].
            if (count == 3) {
                int b;
                if ((b = TileRuns.indexOfSameClass(runs[0], 16)) != -1) {
                    result[1] = TileRuns.maxValue - 2 - b;
                } else {
                    int b1;
                    if ((b1 = TileRuns.indexOfSameClass(runs[0], 17)) != -1) {
                        result[1] = TileRuns.maxValue - 2 - b1;
                    } else {
                        result[1] = TileRuns.maxValue - 2 - firstRun;
                    }
                }
            } else {
                int b;
                if ((b = TileRuns.indexOfSameClass(runs[0], 16)) != -1) {
                    result[5] = TileRuns.maxValue - 2 - b;
                } else {
                    int b1;
                    if ((b1 = TileRuns.indexOfSameClass(runs[0], 17)) != -1) {
                        result[5] = TileRuns.maxValue - 2 - b1;
                    } else {
                        result[5] = TileRuns.maxValue - 2
                            - TileRuns.indexOfLastOther(runs[0], 0);
                    }
                }
                int b1;
                if ((b1 = TileRuns.indexOfSameClass(runs[1], 16)) != -1) {
                    result[4] = TileRuns.maxValue - 2 - b1;
                } else {
                    int b2;
                    if ((b2 = TileRuns.indexOfSameClass(runs[1], 17)) != -1) {
                        result[4] = TileRuns.maxValue - 2 - b2;
                    } else {
                        result[4] = TileRuns.maxValue - 2
                            - TileRuns.indexOfLastOther(runs[1], 0);
                    }
                }
                result[3] =
                    TileRuns.maxValue - 2 - TileRuns.indexOfLastOther(runs[2], 0);
                result[2] =
                    TileRuns.maxValue - 2 - TileRuns.indexOfLastOther(runs[3], 0);
                result[1] =
                    TileRuns.maxValue - 2 - TileRuns.indexOfLastOther(runs[4], 0);
            }
        } else if (mode == 1) {
            // A play whose kind [0] is 0 fills every cell with 17 and returns at once.
            if (tiles[0] == 0) {
                for (int i = 0; i < result.length; i++) {
                    result[i] = 17;
                }
                return result;
            }
            // Each cell starts at the play's value [1]; the kind cases below raise it one step per
            // covered value above it.
            for (int i = 0; i < result.length; i++) {
                result[i] = tiles[1];
            }
            switch (tiles[0]) {
            case 0:
            case 1:
                for (int i = 0; i < result.length; i++) {
                    result[i] = 17;
                }
                break;
            // Kind 2 keeps its value unless it is 16 and the last counted runs[0] entry is 17,
            // which turns every cell into 17.
            case 2:
                if (tiles[1] == 16 && firstRun > 0 && runs[0][firstRun - 1] == 17) {
                    for (int i = 0; i < result.length; i++) {
                        result[i] = 17;
                    }
                }
                break;
            // Kinds 3 to 7 climb through values v above the play up to 15 while the seen tiles
            // hold a run at level rowCount - kind - 1 for v or wouldComplete finds a matching lead
            // by the seat the cell stands for; a cell reaching 15 becomes 17. Example: a value 12
            // with 13 and 14 covered but not 15 ends at 14.
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                for (int i = 0; i < result.length; i++) {
                    for (int v = tiles[1] + 1; v <= 15
                        && (TileRuns.hasRunInRange(runs, TileRuns.rowCount - tiles[0] - 1, 1, v)
                            || this.wouldComplete(first, second, v, tiles[2], 15, i + 1 + this.seat)
                            || this.wouldComplete(first, second, v, tiles[2], 19, i + 1 + this.seat)
                            || this.wouldComplete(first, second, v, tiles[2], 7, i + 1 + this.seat)
                            || this.wouldComplete(first, second, v, tiles[2], 4, i + 1 + this.seat)
                            || this.wouldComplete(first, second, v, tiles[2], 11, i + 1 + this.seat)
                            || this.wouldComplete(first, second, v, tiles[2], 0, i + 1 + this.seat)); v++) {
                        result[i]++;
                    }
                    if (result[i] == 15) {
                        result[i] = 17;
                    }
                }
                break;
            // Triple runs climb while level 1 runs (5 with more than three seats) of the same
            // length [2] cover v or a matching lead exists. A cell reaching 15, or 14 when the run
            // is longer than one triple, becomes 17.
            case 8:
                for (int i = result.length - (count - 1); i < result.length; i++) {
                    for (int v = result[i] + 1; v <= 15
                        && (TileRuns.hasRunInRange(runs, count == 3 ? 1 : 5, tiles[2], v)
                            || this.wouldComplete(first, second, v, tiles[2], 15, i + 1 + this.seat)
                            || this.wouldComplete(first, second, v, tiles[2], 19, i + 1 + this.seat)
                            || this.wouldComplete(first, second, v, tiles[2], 0, i + 1 + this.seat)
                            || this.wouldComplete(first, second, v, tiles[2], 3, i + 1 + this.seat)
                            || this.wouldComplete(first, second, v, tiles[2], 4, i + 1 + this.seat)
                            || this.wouldComplete(first, second, v, tiles[2], 7, i + 1 + this.seat)
                            || this.wouldComplete(first, second, v, tiles[2], 11, i + 1 + this.seat)); v++) {
                        result[i]++;
                    }
                    if (result[i] == 15 || result[i] == 14 && tiles[2] != 1) {
                        result[i] = 17;
                    }
                }
                break;
            // Straights stop before 15 and a cell reaching 14 becomes 17. Example: a straight
            // topped by 14 skips the loop entirely, so every cell becomes 17 at once.
            case 9:
                for (int i = result.length - (count - 1); i < result.length; i++) {
                    for (int v = tiles[1] + 1; v < 15
                        && (TileRuns.hasRunInRange(runs, count == 3 ? 3 : 7, tiles[2], v)
                            || this.wouldComplete(first, second, v, tiles[2], 20, i + 1 + this.seat)
                            || this.wouldComplete(first, second, v, tiles[2], 5, i + 1 + this.seat)
                            || this.wouldComplete(first, second, v, tiles[2], 8, i + 1 + this.seat)
                            || this.wouldComplete(first, second, v, tiles[2], 9, i + 1 + this.seat)
                            || this.wouldComplete(first, second, v, tiles[2], 16, i + 1 + this.seat)
                            || this.wouldComplete(first, second, v, tiles[2], 1, i + 1 + this.seat)
                            || this.wouldComplete(first, second, v, tiles[2], 12, i + 1 + this.seat)); v++) {
                        result[i]++;
                    }
                    if (result[i] == 14) {
                        result[i] = 17;
                    }
                }
                break;
            // Pair straights follow the straight rule with level 2 runs (6 with more than three
            // seats) and their own set of wouldComplete codes.
            case 10:
                for (int i = result.length - (count - 1); i < result.length; i++) {
                    for (int v = tiles[1] + 1; v < 15
                        && (TileRuns.hasRunInRange(runs, count == 3 ? 2 : 6, tiles[2], v)
                            || this.wouldComplete(first, second, v, tiles[2], 2, i + 1 + this.seat)
                            || this.wouldComplete(first, second, v, tiles[2], 17, i + 1 + this.seat)
                            || this.wouldComplete(first, second, v, tiles[2], 21, i + 1 + this.seat)
                            || this.wouldComplete(first, second, v, tiles[2], 18, i + 1 + this.seat)
                            || this.wouldComplete(first, second, v, tiles[2], 13, i + 1 + this.seat)
                            || this.wouldComplete(first, second, v, tiles[2], 6, i + 1 + this.seat)
                            || this.wouldComplete(first, second, v, tiles[2], 10, i + 1 + this.seat)
                            || this.wouldComplete(first, second, v, tiles[2], 14, i + 1 + this.seat)); v++) {
                        result[i]++;
                    }
                    if (result[i] == 14) {
                        result[i] = 17;
                    }
                }
                break;
            // Pairs may climb through 17. Except with four seats, a cell is set to 17 the moment
            // it reaches 15, and further covered values keep adding to it.
            case 11:
                for (int i = result.length - (count - 1); i < result.length; i++) {
                    for (int v = tiles[1] + 1; v <= 17
                        && (TileRuns.hasRunInRange(runs, count == 3 ? 2 : 6, tiles[2], v)
                            || this.wouldComplete(first, second, v, tiles[2], 0, i + 1 + this.seat)
                            || this.wouldComplete(first, second, v, tiles[2], 13, i + 1 + this.seat)
                            || this.wouldComplete(first, second, v, tiles[2], 4, i + 1 + this.seat)
                            || this.wouldComplete(first, second, v, tiles[2], 7, i + 1 + this.seat)
                            || this.wouldComplete(first, second, v, tiles[2], 11, i + 1 + this.seat)); v++) {
                        result[i]++;
                        if (result[i] == 15 && count != 4) {
                            result[i] = 17;
                        }
                    }
                }
                break;
            // Singles climb through values below 16 using level 3 runs (7 with more seats) or the
            // wouldComplete tests, and through 16 and 17 using level 0 runs (1 with more seats)
            // only; the first uncovered value ends the climb. Example: a single 16 with 17 covered
            // ends at 17.
            case 12:
                for (int i = result.length - (count - 1); i < result.length; i++) {
                    for (int v = tiles[1] + 1; v <= 17; v++) {
                        if (v < 16) {
                            if (!TileRuns.hasRunInRange(runs, count == 3 ? 3 : 7, tiles[2], v)
                                && !this.wouldComplete(first, second, v, tiles[2], 15, i + 1 + this.seat)
                                && !this.wouldComplete(first, second, v, tiles[2], 9, i + 1 + this.seat)
                                && !this.wouldComplete(first, second, v, tiles[2], 4, i + 1 + this.seat)
                                && !this.wouldComplete(first, second, v, tiles[2], 11, i + 1 + this.seat)
                                && !this.wouldComplete(first, second, v, tiles[2], 0, i + 1 + this.seat)) {
                                break;
                            }
                            result[i]++;
                        } else {
                            if (!TileRuns.hasRunInRange(runs, count == 3 ? 0 : 1, tiles[2], v)) {
                                break;
                            }
                            result[i]++;
                        }
                    }
                }
                break;
            // Kind 13 climbs only while level 0 runs (1 with more seats) of the same length cover
            // the next value.
            case 13:
                for (int i = result.length - (count - 1); i < result.length; i++) {
                    for (int v = tiles[1] + 1; v <= 17
                        && TileRuns.hasRunInRange(runs, count == 3 ? 0 : 1, tiles[2], v); v++) {
                        result[i]++;
                    }
                }
                break;
            default:
                break;
            }
        }
        return result;
    }

    /**
     * Only the seat after the landlord can get true. It scans the seats from seat + 1 up to the
     * one before the landlord, skipping the landlord, for one that holds a single tile; with three
     * seats that is just seat + 1. tryRandomAction action 5 does not fire while this holds.
     */
    private boolean hasSingletonNeighbor() {
        if (this.followsLandlord(this.seat)) {
            for (int i = 1; i < Table.playerCount - 1; i++) {
                if (!this.isLandlord(wrapSeat(this.seat + i))
                    && this.table.players[wrapSeat(this.seat + i)].hand.length == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Asks whether the log shows seat slot making a free lead whose kind and value fit pattern
     * code kind for a value v and length count. Codes 0 to 2 test entries of kinds 3 to 7, 3 to 6
     * kind 8, 7 to 10 kind 9, 11 to 14 kind 10, 15 to 18 kind 11 and 19 to 21 kind 12. A code
     * matches the same top value, the top value - count + 1, or the run just below or just above,
     * some adding length limits.
     */
    private boolean wouldComplete(
        final IntArrayList first,
        final IntArrayList second,
        final int value,
        final int count,
        final int kind,
        final int slot
    ) {
        if (first != null && first.size != 0) {
            // The start index maps slot to its first entry assuming index 0 belongs to
            // landlordSeat, then steps one round at a time. Example with three seats and
            // landlordSeat 1: slot 3 and slot 0 both start at 2 and read 2, 5, 8. A start of
            // playerCount or more skips only first-round entries, which isFreeSlot rejects anyway.
            for (int i = slot - this.table.landlordSeat >= 0 ? slot - this.table.landlordSeat
                : slot - this.table.landlordSeat + Table.playerCount; i < first.size; i += Table.playerCount) {
                if (isFreeSlot(first, i)) {
                    switch (first.get(i)[0]) {
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        if (kind == 0 && (first.get(i)[1] == value
                            || first.get(i)[1] == value - count + 1)) {
                            return true;
                        }
                        if (kind == 1 && (first.get(i)[1] == value
                            || first.get(i)[1] == value - count + 1)) {
                            if (count >= 6) {
                                return true;
                            }
                            break;
                        }
                        if ((kind == 2 && (first.get(i)[1] == value
                            || first.get(i)[1] == value - count + 1)) && count >= 4) {
                            return true;
                        }
                        break;
                    case 8:
                        if (kind == 3 && (first.get(i)[1] == value - count
                            || first.get(i)[1] - first.get(i)[2] == value)) {
                            return true;
                        }
                        if (kind == 4 && (first.get(i)[1] == value
                            || first.get(i)[1] == value - count + 1)) {
                            return true;
                        }
                        if (kind == 5 && (first.get(i)[1] == value
                            || first.get(i)[1] == value - count + 1)) {
                            // Code 5 rejects a triple entry whose length [2] lies from count - 4
                            // to count - 1 and accepts every other length. Example: count 6
                            // rejects lengths 2 to 5.
                            if (first.get(i)[2] < count && first.get(i)[2] + 5 > count) {
                                break;
                            }
                            return true;
                        }
                        if ((kind == 6 && (first.get(i)[1] == value
                            || first.get(i)[1] == value - count + 1))
                            && (first.get(i)[2] >= count || first.get(i)[2] + 3 <= count)) {
                            return true;
                        }
                        break;
                    case 9:
                        if (kind == 7 && (first.get(i)[1] == value
                            || first.get(i)[1] == value - count + 1)) {
                            // Code 7 rejects straights whose length is from count + 1 to count +
                            // 4; code 10 below accepts only lengths of count + 5 or more, or count
                            // - 3 or less.
                            if (first.get(i)[2] < count + 5 && first.get(i)[2] > count) {
                                break;
                            }
                            return true;
                        }
                        if (kind == 8 && first.get(i)[1] == value
                            && first.get(i)[2] == count) {
                            return true;
                        }
                        if (kind == 9 && (first.get(i)[1] == value - count
                            || first.get(i)[1] - first.get(i)[2] == value)) {
                            return true;
                        }
                        if ((kind == 10 && (first.get(i)[1] == value
                            || first.get(i)[1] == value - count + 1))
                            && (first.get(i)[2] >= count + 5 || first.get(i)[2] + 3 <= count)) {
                            return true;
                        }
                        break;
                    case 10:
                        if (kind == 11 && (first.get(i)[1] == value
                            || first.get(i)[1] == value - count + 1)) {
                            // Code 11 rejects pair straights of length count + 1 or count + 2, and
                            // code 12 rejects lengths from count - 4 to count + 2.
                            if (first.get(i)[2] < count + 3 && first.get(i)[2] > count) {
                                break;
                            }
                            return true;
                        }
                        if (kind == 12 && (first.get(i)[1] == value
                            || first.get(i)[1] == value - count + 1)) {
                            if (first.get(i)[2] < count + 3 && first.get(i)[2] + 5 > count) {
                                break;
                            }
                            return true;
                        }
                        if (kind == 13 && (first.get(i)[1] == value - count
                            || first.get(i)[1] - first.get(i)[2] == value)) {
                            return true;
                        }
                        if ((kind == 14 && (first.get(i)[1] == value - count
                            || first.get(i)[1] - first.get(i)[2] == value))
                            && (first.get(i)[2] >= count + 3 || first.get(i)[2] + 3 <= count)) {
                            return true;
                        }
                        break;
                    case 11:
                        if (kind == 15 && (first.get(i)[1] == value
                            || first.get(i)[1] == value - count + 1)) {
                            return true;
                        }
                        if (kind == 16 && (first.get(i)[1] == value
                            || first.get(i)[1] == value - count + 1)) {
                            if (count >= 6) {
                                return true;
                            }
                            break;
                        }
                        if (kind == 17 && (first.get(i)[1] == value
                            || first.get(i)[1] == value - count + 1)) {
                            if (count >= 4) {
                                return true;
                            }
                            break;
                        }
                        if (kind == 18 && (first.get(i)[1] == value - count
                            || first.get(i)[1] - first.get(i)[2] == value)) {
                            return true;
                        }
                        break;
                    case 12:
                        if (kind == 19 && (first.get(i)[1] == value
                            || first.get(i)[1] == value - count + 1)) {
                            return true;
                        }
                        if (kind == 20 && (first.get(i)[1] == value - count
                            || first.get(i)[1] - first.get(i)[2] == value)) {
                            return true;
                        }
                        if ((kind == 21 && (first.get(i)[1] == value
                            || first.get(i)[1] == value - count + 1)) && count >= 4) {
                            return true;
                        }
                        break;
                    default:
                        break;
                    }
                }
            }
            // Attachments are searched for pairs and singles under codes 15 to 21 without any seat
            // or free-lead filter. The search sits inside the non-empty log branch, so an empty
            // log gives false even when attachments hold a match.
            if (second != null && second.size != 0) {
                for (int i = 0; i < second.size; i++) {
                    if (second.get(i)[0] == 11) {
                        if (kind == 15 && (second.get(i)[1] == value
                            || second.get(i)[1] == value - count + 1)) {
                            return true;
                        }
                        if (kind == 16 && (second.get(i)[1] == value
                            || second.get(i)[1] == value - count + 1)) {
                            if (count >= 6) {
                                return true;
                            }
                        } else if (kind == 17 && (second.get(i)[1] == value
                            || second.get(i)[1] == value - count + 1)) {
                            if (count >= 4) {
                                return true;
                            }
                        } else if (kind == 18 && (second.get(i)[1] == value - count
                            || second.get(i)[1] - second.get(i)[2] == value)) {
                            return true;
                        }
                    } else if (second.get(i)[0] == 12) {
                        if (kind == 19 && (second.get(i)[1] == value
                            || second.get(i)[1] == value - count + 1)) {
                            return true;
                        }
                        if (kind == 20 && (second.get(i)[1] == value - count
                            || second.get(i)[1] - second.get(i)[2] == value)) {
                            return true;
                        }
                        if ((kind == 21 && (second.get(i)[1] == value
                            || second.get(i)[1] == value - count + 1)) && count >= 4) {
                            return true;
                        }
                    }
                }
                return false;
            }
            return false;
        }
        return false;
    }

    // True when the entries of the preceding seats in this round were all passes.
    private static boolean isFreeSlot(final IntArrayList list, final int i) {
        int k = -Table.playerCount + 1;
        if (i == 0) {
            return false;
        }
        if (i < Table.playerCount) {
            return false;
        }
        while (k < 0 && list.get(i + k)[0] == -1) {
            k++;
        }
        if (k == 0) {
            return true;
        }
        return false;
    }

    /**
     * Looks for a way to empty the hand in at most two plays once prefix and lead moves are set
     * aside, returning buildResult's rows or null. It returns null at once when countMoves exceeds
     * 2 and tripleMoves is empty.
     */
    private int[][] findWinningSplit() {
        if (this.handState.countMoves() > 2 && this.handState.tripleMoves.size == 0) {
            return null;
        }
        // Works on a copy so the stripping and range searches never change hand itself.
        int[] tiles = new int[this.hand.length];
        System.arraycopy(this.hand, 0, tiles, 0, tiles.length);

        // This stripping must stay identical to remainingHand and playPrefixMove, which repeat the
        // same three cases. Kind 0 takes out a length-2 range ending at 17: at level 0 with three
        // seats, at level 1 otherwise.
        for (int i = 0; i < this.handState.prefixMoves.size; i++) {
            switch (this.handState.prefixMoves.get(i)[0]) {
            case 0:
                if (Table.playerCount == 3) {
                    tiles = TileRuns.buildRange(tiles, 17, 2, 0);
                    break;
                }
                tiles = TileRuns.buildRange(tiles, 17, 2, 1);
                break;
            case 1: {
                final int[] withRun = TileRuns
                    .buildRange(tiles, this.handState.prefixMoves.get(i)[1], 1, 1);
                if (this.handState.prefixMoves.get(i)[1] == 16) {
                    tiles = TileRuns.buildRange(withRun, 17, 1, 0);
                    break;
                }
                tiles = TileRuns.buildRange(withRun, 16, 1, 0);
                break;
            }
            case 2:
                tiles = TileRuns
                    .buildRange(tiles, this.handState.prefixMoves.get(i)[1], 1, 1);
                break;
            default:
                break;
            }
        }
        // Lead moves are taken out at level [0], the same level playLead removes them with.
        for (int i = 0; i < this.handState.leadMoves.size; i++) {
            tiles = TileRuns.buildRange(tiles, this.handState.leadMoves.get(i)[1], 1,
                this.handState.leadMoves.get(i)[0]);
        }
        final int[][] runs;
        // runCounts[r] is the number of filled entries of runs[r]. The searches below take
        // straights from runs[0], pair runs from runs[1] and triple runs from runs[2].
        final int[] runCounts = new int[(runs = TileRuns.splitRuns(tiles)).length];
        for (int i = 0; i < runCounts.length; i++) {
            runCounts[i] = TileRuns.indexOfLastOther(runs[i], 0);
        }
        IntArrayList found;
        // When the whole remainder is one meld, row 2 of the result is null; decideAction and
        // resolveTurn read that as a single play left.
        if ((found = MeldFinder.findMeld(tiles, Table.playerCount)).size > 0) {
            return this.handState.buildResult(found.get(0), null, tiles);
        }
        // i is the size of the first play, tried from one below the remainder's size down to half
        // of it rounded up, so larger pieces are found first. For each shape the tiles left after
        // removing the candidate run go to MeldFinder, and the first non-empty answer becomes the
        // second row. Example: 9 tiles try i from 8 down to 5.
        for (int i = tiles.length - 1; i >= tiles.length / 2
            + (tiles.length % 2 == 0 ? 0 : 1); i--) {
            if (i >= 3 && i % 3 == 0) {
                for (int k = runCounts[2] - i / 3; k >= 0; k--) {
                    IntArrayList found2;
                    // A window of i / 3 runs[2] entries qualifies when its top is at most 14, or
                    // exactly 15 for a single triple, and top minus bottom equals the length minus
                    // one, so the values are consecutive. Windows are tried from the highest down.
                    // Example: i 6 tests pairs of consecutive triples such as 7 and 8.
                    if ((runs[2][k + i / 3 - 1] % (TileRuns.maxValue + 3) == 15 && i / 3 == 1
                        || runs[2][k + i / 3 - 1] % (TileRuns.maxValue + 3) <= 14)
                        && runs[2][k + i / 3 - 1] % (TileRuns.maxValue + 3)
                            - runs[2][k] % (TileRuns.maxValue + 3) == i / 3 - 1
                        && (found2 = MeldFinder.findMeld(TileRuns.buildRange(tiles,
                            runs[2][k + i / 3 - 1] % (TileRuns.maxValue + 3), i / 3, 2),
                            Table.playerCount)).size > 0) {
                        return this.handState.buildResult(new int[] { 8,
                            runs[2][k + i / 3 - 1] % (TileRuns.maxValue + 3), i / 3, 0 },
                            found2.get(0), tiles);
                    }
                }
            }
            // With three seats only, a size divisible by 4 is tried as i / 4 triples logged with
            // attachment code 1, the rest searched by findMeldWithTarget with target i / 4 and
            // mode 0.
            if (Table.playerCount == 3 && i >= 4 && i % 4 == 0) {
                for (int k = runCounts[2] - i / 4; k >= 0; k--) {
                    IntArrayList found2;
                    if ((runs[2][k + i / 4 - 1] % (TileRuns.maxValue + 3) == 15 && i / 4 == 1
                        || runs[2][k + i / 4 - 1] % (TileRuns.maxValue + 3) <= 14)
                        && runs[2][k + i / 4 - 1] % (TileRuns.maxValue + 3)
                            - runs[2][k] % (TileRuns.maxValue + 3) == i / 4 - 1
                        && (found2 = MeldFinder.findMeldWithTarget(TileRuns.buildRange(tiles,
                            runs[2][k + i / 4 - 1] % (TileRuns.maxValue + 3), i / 4, 2),
                            i / 4, 0)).size > 0) {
                        return this.handState.buildResult(new int[] { 8,
                            runs[2][k + i / 4 - 1] % (TileRuns.maxValue + 3), i / 4, 1 },
                            found2.get(0), tiles);
                    }
                }
            }
            // A size divisible by 5 is tried as i / 5 triples logged with attachment code 2, using
            // findMeldWithTarget mode 1.
            if (i >= 5 && i % 5 == 0) {
                for (int k = runCounts[2] - i / 5; k >= 0; k--) {
                    IntArrayList found2;
                    if ((runs[2][k + i / 5 - 1] % (TileRuns.maxValue + 3) == 15 && i / 5 == 1
                        || runs[2][k + i / 5 - 1] % (TileRuns.maxValue + 3) <= 14)
                        && runs[2][k + i / 5 - 1] % (TileRuns.maxValue + 3)
                            - runs[2][k] % (TileRuns.maxValue + 3) == i / 5 - 1
                        && (found2 = MeldFinder.findMeldWithTarget(TileRuns.buildRange(tiles,
                            runs[2][k + i / 5 - 1] % (TileRuns.maxValue + 3), i / 5, 2),
                            i / 5, 1)).size > 0) {
                        return this.handState.buildResult(new int[] { 8,
                            runs[2][k + i / 5 - 1] % (TileRuns.maxValue + 3), i / 5, 2 },
                            found2.get(0), tiles);
                    }
                }
            }
            // Straights of 5 to 12 values use runs[0] windows topped at 14 or below, highest
            // window first.
            if (i >= 5 && i <= 12) {
                for (int k = runCounts[0] - i; k >= 0; k--) {
                    IntArrayList found2;
                    if (runs[0][k + i - 1] % (TileRuns.maxValue + 3) <= 14
                        && runs[0][k + i - 1] % (TileRuns.maxValue + 3)
                            - runs[0][k] % (TileRuns.maxValue + 3) == i - 1
                        && (found2 = MeldFinder.findMeld(TileRuns.buildRange(tiles,
                            runs[0][k + i - 1] % (TileRuns.maxValue + 3), i, 0),
                            Table.playerCount)).size > 0) {
                        return this.handState.buildResult(new int[] { 9,
                            runs[0][k + i - 1] % (TileRuns.maxValue + 3), i }, found2.get(0),
                            tiles);
                    }
                }
            }
            // Pair runs of three or more pairs, i even and at least 6, use runs[1] windows topped
            // at 14 or below.
            if (i >= 6 && i % 2 == 0) {
                for (int k = runCounts[1] - i / 2; k >= 0; k--) {
                    IntArrayList found2;
                    if (runs[1][k + i / 2 - 1] % (TileRuns.maxValue + 3) <= 14
                        && runs[1][k + i / 2 - 1] % (TileRuns.maxValue + 3)
                            - runs[1][k] % (TileRuns.maxValue + 3) == i / 2 - 1
                        && (found2 = MeldFinder.findMeld(TileRuns.buildRange(tiles,
                            runs[1][k + i / 2 - 1] % (TileRuns.maxValue + 3), i / 2, 1),
                            Table.playerCount)).size > 0) {
                        return this.handState.buildResult(new int[] { 10,
                            runs[1][k + i / 2 - 1] % (TileRuns.maxValue + 3), i / 2 },
                            found2.get(0), tiles);
                    }
                }
            }
            // With i 2, no triples, two distinct values and at least one of them paired, the pair
            // of runs[1][0] is split off and the rest is the second play. Example: 5, 5, 9 give
            // the pair of 5 and the single 9.
            if (i == 2 && runCounts[2] == 0 && runCounts[1] >= 1 && runCounts[0] == 2) {
                final IntArrayList found2 = MeldFinder
                    .findMeld(TileRuns.buildRange(tiles,
                        runs[1][0] % (TileRuns.maxValue + 3), 1, 1), Table.playerCount);
                return this.handState.buildResult(new int[] { 11,
                    runs[1][0] % (TileRuns.maxValue + 3), 1 }, found2.get(0), tiles);
            }
            // With i 1 only two tiles of different values can remain, and they become two single
            // plays. Example: 6 and 13.
            if (i == 1 && runCounts[1] == 0 && runCounts[0] == 2) {
                return this.handState.buildResult(new int[] {
                    12, runs[0][0] % (TileRuns.maxValue + 3), 1 }, new int[] {
                        12, runs[0][1] % (TileRuns.maxValue + 3), 1 }, tiles);
            }
        }
        return null;
    }

    /**
     * Plays singleMoves entry i. With attach true it is an attachment: it goes to table.attachments
     * and takes no slot in table.playLog. A play on its own from the seat before the landlord also
     * stores its value in sentinels[0], which decideAction lowers on each later pass.
     */
    private void playSingle(final int i, final boolean attach) {
        this.hand = TileRuns.buildRange(this.hand, this.handState.singleMoves.get(i)[1],
            this.handState.singleMoves.get(i)[2], 0);
        if (attach) {
            this.table.attachments.add(this.handState.singleMoves.get(i));
        } else {
            this.table.playLog.add(this.handState.singleMoves.get(i));
            if (this.precedesLandlord(this.seat)) {
                this.table.sentinels[0] = this.handState.singleMoves.get(i)[1];
            }
        }
        // removeAt shifts the later entries down, so callers that play index 0 repeatedly, as
        // playTriple and playLead do, take the next singles in order.
        this.handState.singleMoves.removeAt(i);
        this.acted = true;
    }

    /**
     * Same as playSingle for pairMoves, storing the value in sentinels[1].
     */
    private void playPair(final int i, final boolean attach) {
        this.hand = TileRuns.buildRange(this.hand, this.handState.pairMoves.get(i)[1],
            this.handState.pairMoves.get(i)[2], 1);
        if (attach) {
            this.table.attachments.add(this.handState.pairMoves.get(i));
        } else {
            this.table.playLog.add(this.handState.pairMoves.get(i));
            if (this.precedesLandlord(this.seat)) {
                this.table.sentinels[1] = this.handState.pairMoves.get(i)[1];
            }
        }
        this.handState.pairMoves.removeAt(i);
        this.acted = true;
    }

    /**
     * Tries to beat straight meld at effort mode. Mode 0, a planned hand with fewer tiles than
     * meld[2], or a straight topped by 14 skips everything and leaves acted false. Mode 1 takes
     * the first planned straight of equal length and higher top; mode 2 first wants one topped at
     * 10 or more, then scans from the end of the list; mode 3 and above may cut a longer straight.
     */
    private void answerStraight(final int[] meld, final int mode) {
        if (mode != 0 && this.handState.cardCount() >= meld[2] && meld[1] != 14) {
            if (mode == 1) {
                for (int k = 0; k < this.handState.straightMoves.size; k++) {
                    if (this.handState.straightMoves.get(k)[2] == meld[2]
                        && this.handState.straightMoves.get(k)[1] > meld[1]) {
                        this.playStraight(k);
                        return;
                    }
                }
            } else if (mode == 2) {
                for (int k = 0; k < this.handState.straightMoves.size; k++) {
                    if (this.handState.straightMoves.get(k)[2] == meld[2]
                        && this.handState.straightMoves.get(k)[1] > meld[1]
                        && this.handState.straightMoves.get(k)[1] >= 10) {
                        this.playStraight(k);
                        return;
                    }
                }
                if (!this.acted) {
                    for (int k = this.handState.straightMoves.size - 1; k >= 0; k--) {
                        if (this.handState.straightMoves.get(k)[2] == meld[2]
                            && this.handState.straightMoves.get(k)[1] > meld[1]) {
                            this.playStraight(k);
                            return;
                        }
                    }
                }
            } else if (mode >= 3) {
                for (int k = 0; k < this.handState.straightMoves.size; k++) {
                    // A straight is cut only when it is at least meld[2] + 5 long. That leaves
                    // five or more values below the cut, the shortest straight findWinningSplit
                    // builds. The entry's length is shortened in place before playStraight;
                    // decideAction rebuilds handState after any play. Example: a 10-long straight
                    // topped by 12, answering a 5-long straight, plays 8 to 12.
                    if (this.handState.straightMoves.get(k)[2] >= meld[2] + 5
                        && this.handState.straightMoves.get(k)[1] > meld[1]
                        && this.handState.straightMoves.get(k)[1] >= 10) {
                        this.handState.straightMoves.get(k)[2] = meld[2];
                        this.playStraight(k);
                        return;
                    }
                }
                if (!this.acted) {
                    for (int k = this.handState.straightMoves.size - 1; k >= 0; k--) {
                        if (this.handState.straightMoves.get(k)[2] >= meld[2] + 5
                            && this.handState.straightMoves.get(k)[1] > meld[1]) {
                            this.handState.straightMoves.get(k)[2] = meld[2];
                            this.playStraight(k);
                            return;
                        }
                    }
                }
            }
            // Reached only when the plan holds no lead or prefix moves and nothing was played.
            // remainingHand(false) is searched directly for meld[2] consecutive values above
            // meld[1], ignoring how the plan grouped them.
            if (this.handState.leadMoves.size <= 0 && this.handState.prefixMoves.size <= 0
                && !this.acted) {
                int[] remaining;
                final int[][] layouts =
                    TileRuns.splitRuns(remaining = this.remainingHand(false));
                final int[][] fixed = TileRuns.splitRunsFixed(remaining);
                final int[] firstCounts = new int[layouts.length];
                for (int k = 0; k < firstCounts.length; k++) {
                    firstCounts[k] = TileRuns.indexOfLastOther(layouts[k], 0);
                }
                final int[] secondCounts = new int[fixed.length];
                for (int k = 0; k < secondCounts.length; k++) {
                    secondCounts[k] = TileRuns.indexOfLastOther(fixed[k], 0);
                }
                if (firstCounts[0] >= meld[2]) {
                    // Windows of runs[0] are tried from the highest down; the first whose top does
                    // not exceed meld[1] ends the search, since every lower window is lower still.
                    // Example: answering a five-long straight topped by 9 while holding 3 to 12
                    // tries 8 to 12 first.
                    for (int k = firstCounts[0] - meld[2]; k >= 0; k--) {
                        if (layouts[0][k + meld[2] - 1] % (TileRuns.maxValue + 3) <= meld[1]) {
                            return;
                        }
                        if (layouts[0][k + meld[2] - 1] % (TileRuns.maxValue + 3) <= 14
                            && layouts[0][k + meld[2] - 1] % (TileRuns.maxValue + 3)
                                - layouts[0][k] % (TileRuns.maxValue + 3) == meld[2] - 1) {
                            // handState is replaced by a plan holding only this move, so
                            // playStraight(0) plays it. planChanged makes decideAction re-solve the
                            // hand afterwards.
                            this.handState = new PatternSolver();
                            this.planChanged = true;
                            this.handState.straightMoves.add(new int[] { 9,
                                layouts[0][k + meld[2] - 1] % (TileRuns.maxValue + 3), meld[2] });
                            this.playStraight(0);
                            return;
                        }
                    }
                }
            }
            return;
        }
        this.acted = false;
    }

    /**
     * Same scheme as answerStraight for pair runs (pairStraightMoves, kind 10), needing cardCount
     * of at least 2 * meld[2]. In mode 3 and above, a longer pair run is cut to meld[2] pairs with no
     * length margin.
     */
    private void answerPairStraight(final int[] meld, final int mode) {
        if (mode != 0 && this.handState.cardCount() >= meld[2] * 2 && meld[1] != 14) {
            if (mode == 1) {
                for (int k = 0; k < this.handState.pairStraightMoves.size; k++) {
                    if (this.handState.pairStraightMoves.get(k)[2] == meld[2]
                        && this.handState.pairStraightMoves.get(k)[1] > meld[1]) {
                        this.playPairStraight(k);
                        return;
                    }
                }
            } else if (mode == 2) {
                for (int k = 0; k < this.handState.pairStraightMoves.size; k++) {
                    if (this.handState.pairStraightMoves.get(k)[2] == meld[2]
                        && this.handState.pairStraightMoves.get(k)[1] > meld[1]
                        && this.handState.pairStraightMoves.get(k)[1] >= 10) {
                        this.playPairStraight(k);
                        return;
                    }
                }
                if (!this.acted) {
                    for (int k = this.handState.pairStraightMoves.size - 1; k >= 0; k--) {
                        if (this.handState.pairStraightMoves.get(k)[2] == meld[2]
                            && this.handState.pairStraightMoves.get(k)[1] > meld[1]) {
                            this.playPairStraight(k);
                            return;
                        }
                    }
                }
            } else if (mode >= 3) {
                for (int k = 0; k < this.handState.pairStraightMoves.size; k++) {
                    if (this.handState.pairStraightMoves.get(k)[2] >= meld[2]
                        && this.handState.pairStraightMoves.get(k)[1] > meld[1]
                        && this.handState.pairStraightMoves.get(k)[1] >= 10) {
                        this.handState.pairStraightMoves.get(k)[2] = meld[2];
                        this.playPairStraight(k);
                        return;
                    }
                }
                if (!this.acted) {
                    for (int k = this.handState.pairStraightMoves.size - 1; k >= 0; k--) {
                        if (this.handState.pairStraightMoves.get(k)[2] >= meld[2]
                            && this.handState.pairStraightMoves.get(k)[1] > meld[1]) {
                            this.handState.pairStraightMoves.get(k)[2] = meld[2];
                            this.playPairStraight(k);
                            return;
                        }
                    }
                }
            }
            if (this.handState.leadMoves.size <= 0 && this.handState.prefixMoves.size <= 0
                && !this.acted) {
                int[] remaining;
                final int[][] layouts =
                    TileRuns.splitRuns(remaining = this.remainingHand(false));
                final int[][] fixed = TileRuns.splitRunsFixed(remaining);
                final int[] firstCounts = new int[layouts.length];
                for (int k = 0; k < firstCounts.length; k++) {
                    firstCounts[k] = TileRuns.indexOfLastOther(layouts[k], 0);
                }
                final int[] secondCounts = new int[fixed.length];
                for (int k = 0; k < secondCounts.length; k++) {
                    secondCounts[k] = TileRuns.indexOfLastOther(fixed[k], 0);
                }
                // The same descending window search as answerStraight, over runs[1], the values
                // held at least twice.
                if (firstCounts[1] >= meld[2]) {
                    for (int k = firstCounts[1] - meld[2]; k >= 0; k--) {
                        if (layouts[1][k + meld[2] - 1] % (TileRuns.maxValue + 3) <= meld[1]) {
                            return;
                        }
                        if (layouts[1][k + meld[2] - 1] % (TileRuns.maxValue + 3) <= 14
                            && layouts[1][k + meld[2] - 1] % (TileRuns.maxValue + 3)
                                - layouts[1][k] % (TileRuns.maxValue + 3) == meld[2] - 1) {
                            this.handState = new PatternSolver();
                            this.planChanged = true;
                            this.handState.pairStraightMoves.add(new int[] { 10,
                                layouts[1][k + meld[2] - 1] % (TileRuns.maxValue + 3), meld[2] });
                            this.playPairStraight(0);
                            return;
                        }
                    }
                }
            }
            return;
        }
        this.acted = false;
    }

    /**
     * Beats a triple run with attachment code meld[3], which canClaimAt and playTriple read as 0
     * none, 1 singles and 2 pairs. The planned hand needs (3 + meld[3]) times meld[2] tiles, e.g.
     * 8 for two triples with singles, and a run topped by 15 is never answered.
     */
    private void answerTripleRun(final int[] meld, final int mode) {
        if (mode != 0 && this.handState.cardCount() >= (meld[3] + 3) * meld[2] && meld[1] != 15) {
            if (mode == 1) {
                for (int k = 0; k < this.handState.tripleMoves.size; k++) {
                    // canClaimAt runs as part of the test, so it may regroup singles and pairs
                    // even for an entry that is then played; a false result only skips that entry.
                    if (this.handState.tripleMoves.get(k)[2] == meld[2]
                        && this.handState.tripleMoves.get(k)[1] > meld[1]
                        && this.canClaimAt(meld[2], meld[3], this.handState.tripleMoves.get(k)[1])) {
                        // The planned triple takes the previous play's attachment type in [3]
                        // before playTriple reads it.
                        this.handState.tripleMoves.get(k)[3] = meld[3];
                        this.playTriple(k);
                        return;
                    }
                }
            } else if (mode == 2) {
                for (int k = 0; k < this.handState.tripleMoves.size; k++) {
                    if (this.handState.tripleMoves.get(k)[2] == meld[2]
                        && this.handState.tripleMoves.get(k)[1] > meld[1]
                        && this.handState.tripleMoves.get(k)[1] >= 10
                        && this.canClaimAt(meld[2], meld[3], this.handState.tripleMoves.get(k)[1])) {
                        this.handState.tripleMoves.get(k)[3] = meld[3];
                        this.playTriple(k);
                        return;
                    }
                }
                if (!this.acted) {
                    for (int k = this.handState.tripleMoves.size - 1; k >= 0; k--) {
                        if (this.handState.tripleMoves.get(k)[2] == meld[2]
                            && this.handState.tripleMoves.get(k)[1] > meld[1]
                            && this.canClaimAt(meld[2], meld[3], this.handState.tripleMoves.get(k)[1])) {
                            this.handState.tripleMoves.get(k)[3] = meld[3];
                            this.playTriple(k);
                            return;
                        }
                    }
                }
            } else if (mode >= 3) {
                for (int k = 0; k < this.handState.tripleMoves.size; k++) {
                    if (this.handState.tripleMoves.get(k)[2] >= meld[2]
                        && this.handState.tripleMoves.get(k)[1] > meld[1]
                        && this.handState.tripleMoves.get(k)[1] >= 10
                        && this.canClaimAt(meld[2], meld[3], this.handState.tripleMoves.get(k)[1])) {
                        this.handState.tripleMoves.get(k)[2] = meld[2];
                        this.handState.tripleMoves.get(k)[3] = meld[3];
                        this.playTriple(k);
                        return;
                    }
                }
                int[] levels;
                // A single triple can be answered with three spare 15s when canClaimAt allows it.
                // The attachment is taken from the first single entry (meld[3] == 1) or
                // the first pair entry (meld[3] == 2).
                if (!this.acted && meld[2] == 1
                    && (levels = TileRuns.countByLevel(this.handState.spareMoves))[0] == 3
                    && this.canClaimAt(meld[2], meld[3], 15)) {
                    if (meld[3] == 1) {
                        this.playSingle(0, true);
                    } else if (meld[3] == 2) {
                        this.playPair(0, true);
                    }
                    // The triple of 15s is logged as {8, 15, 1, meld[3]}. Its attachment already
                    // went to attachments, so the log still gets exactly one entry.
                    this.hand = TileRuns.buildRange(this.hand, 15, 1, 2);
                    this.table.playLog.add(new int[] { 8, 15, 1, meld[3] });
                    this.acted = true;
                    return;
                }
                if (!this.acted) {
                    for (int k = this.handState.tripleMoves.size - 1; k >= 0; k--) {
                        if (this.handState.tripleMoves.get(k)[2] >= meld[2]
                            && this.handState.tripleMoves.get(k)[1] > meld[1]
                            && this.canClaimAt(meld[2], meld[3], this.handState.tripleMoves.get(k)[1])) {
                            this.handState.tripleMoves.get(k)[2] = meld[2];
                            this.handState.tripleMoves.get(k)[3] = meld[3];
                            this.playTriple(k);
                            return;
                        }
                    }
                }
            }
            if (this.handState.leadMoves.size <= 0 && this.handState.prefixMoves.size <= 0
                && !this.acted) {
                int[] remaining;
                final int[][] layouts =
                    TileRuns.splitRuns(remaining = this.remainingHand(true));
                final int[][] fixed = TileRuns.splitRunsFixed(remaining);
                final int[] firstCounts = new int[layouts.length];
                for (int k = 0; k < firstCounts.length; k++) {
                    firstCounts[k] = TileRuns.indexOfLastOther(layouts[k], 0);
                }
                final int[] secondCounts = new int[fixed.length];
                for (int k = 0; k < secondCounts.length; k++) {
                    secondCounts[k] = TileRuns.indexOfLastOther(fixed[k], 0);
                }
                // From here the hand minus prefix and lead reservations is searched for meld[2]
                // consecutive triples above meld[1]. handState is replaced before canClaimAt, so
                // the attachment check builds from an empty plan; if it fails, the search goes on
                // with that empty plan and planChanged still set.
                if (firstCounts[2] >= meld[2]) {
                    for (int k = firstCounts[2] - meld[2]; k >= 0; k--) {
                        if (layouts[2][k + meld[2] - 1] % (TileRuns.maxValue + 3) <= meld[1]) {
                            return;
                        }
                        if (layouts[2][k + meld[2] - 1] % (TileRuns.maxValue + 3) <= 14
                            && layouts[2][k + meld[2] - 1] % (TileRuns.maxValue + 3)
                                - layouts[2][k] % (TileRuns.maxValue + 3) == meld[2] - 1) {
                            this.handState = new PatternSolver();
                            this.planChanged = true;
                            if (this.canClaimAt(meld[2], meld[3],
                                layouts[2][k + meld[2] - 1] % (TileRuns.maxValue + 3))) {
                                this.handState.tripleMoves.add(new int[] { 8,
                                    layouts[2][k + meld[2] - 1] % (TileRuns.maxValue + 3),
                                    meld[2], meld[3] });
                                this.playTriple(0);
                                return;
                            }
                        }
                    }
                }
            }
            return;
        }
        this.acted = false;
    }

    /**
     * Beats pair meld. It leaves acted false in mode 0, when the planned hand has fewer than 2 *
     * meld[2] tiles, when a pair of 15 must be beaten with a seat count other than four, or a pair
     * of 17 with four seats.
     */
    private void answerPair(final int[] meld, final int mode) {
        if (mode != 0 && this.handState.cardCount() >= 2 * meld[2]
            && (Table.playerCount == 4 || meld[1] != 15)
            && (Table.playerCount != 4 || meld[1] != 17)) {
            // pairMoves is scanned from index 0 and the first pair above meld[1] is played; mode 1
            // then returns whether or not it played.
            if (mode == 1) {
                for (int k = 0; k < this.handState.pairMoves.size; k++) {
                    if (this.handState.pairMoves.get(k)[1] > meld[1]) {
                        this.playPair(k, false);
                        return;
                    }
                }
                return;
            }
            if (mode == 2) {
                for (int k = 0; k < this.handState.pairMoves.size; k++) {
                    if (this.handState.pairMoves.get(k)[1] > meld[1]
                        && this.handState.pairMoves.get(k)[1] >= 10) {
                        this.playPair(k, false);
                        return;
                    }
                }
                if (!this.acted) {
                    for (int k = this.handState.pairMoves.size - 1; k >= 0; k--) {
                        if (this.handState.pairMoves.get(k)[1] > meld[1]) {
                            this.playPair(k, false);
                            return;
                        }
                    }
                }
                if (!this.acted) {
                    // As a fallback a straight of six or more is broken: if its top value also
                    // appears among the single moves, a pair of that value is played from a plan
                    // holding only that pair.
                    for (int k = 0; k < this.handState.straightMoves.size; k++) {
                        if (this.handState.straightMoves.get(k)[2] >= 6
                            && this.handState.straightMoves.get(k)[1] > meld[1]) {
                            for (int m = 0; m < this.handState.singleMoves.size; m++) {
                                if (this.handState.singleMoves.get(m)[1]
                                    == this.handState.straightMoves.get(k)[1]) {
                                    final int value = this.handState.straightMoves.get(k)[1];
                                    this.handState = new PatternSolver();
                                    this.planChanged = true;
                                    this.handState.pairMoves.add(new int[] { 11, value, 1 });
                                    this.playPair(0, false);
                                    return;
                                }
                            }
                        }
                    }
                }
                if (!this.acted) {
                    // Otherwise the top pair of a pair run of four or more pairs is played the
                    // same way. Mode 2 returns here whether or not anything was played.
                    for (int k = 0; k < this.handState.pairStraightMoves.size; k++) {
                        if (this.handState.pairStraightMoves.get(k)[2] >= 4
                            && this.handState.pairStraightMoves.get(k)[1] > meld[1]) {
                            final int value = this.handState.pairStraightMoves.get(k)[1];
                            this.handState = new PatternSolver();
                            this.planChanged = true;
                            this.handState.pairMoves.add(new int[] { 11, value, 1 });
                            this.playPair(0, false);
                            return;
                        }
                    }
                    return;
                }
            } else if (mode >= 3) {
                // In mode 3 and above the highest planned pair is played first when it beats
                // meld[1] and its own estimate reaches 15.
                if (this.handState.pairMoves.size > 0
                    && this.handState.pairMoves.get(this.handState.pairMoves.size - 1)[1] > meld[1]
                    && TileRuns.maxFromEnd(this.generateLayouts(
                        this.handState.pairMoves.get(this.handState.pairMoves.size - 1),
                        this.table.playLog, this.table.attachments, Table.playerCount, 1),
                        Table.playerCount - 1) >= 15) {
                    this.playPair(this.handState.pairMoves.size - 1, false);
                    return;
                }
                // The previous play's estimate sets the bar for the other pairs: below 10, the
                // first pair above meld[1] estimated at 10 or more; otherwise one estimated at 14
                // or more. Both loops also require the highest planned pair to beat meld[1].
                if (TileRuns.maxFromEnd(this.generateLayouts(this.previousPlay(),
                    this.table.playLog, this.table.attachments, Table.playerCount, 1),
                    Table.playerCount - 1) < 10) {
                    for (int k = 0; k < this.handState.pairMoves.size; k++) {
                        if (this.handState.pairMoves.get(this.handState.pairMoves.size - 1)[1] > meld[1]
                            && this.handState.pairMoves.get(k)[1] > meld[1]
                            && TileRuns.maxFromEnd(this.generateLayouts(this.handState.pairMoves.get(k),
                                this.table.playLog, this.table.attachments, Table.playerCount, 1),
                                Table.playerCount - 1) >= 10) {
                            this.playPair(k, false);
                            return;
                        }
                    }
                } else {
                    for (int k = 0; k < this.handState.pairMoves.size; k++) {
                        if (this.handState.pairMoves.get(this.handState.pairMoves.size - 1)[1] > meld[1]
                            && this.handState.pairMoves.get(k)[1] > meld[1]
                            && TileRuns.maxFromEnd(this.generateLayouts(this.handState.pairMoves.get(k),
                                this.table.playLog, this.table.attachments, Table.playerCount, 1),
                                Table.playerCount - 1) >= 14) {
                            this.playPair(k, false);
                            return;
                        }
                    }
                }
                // Spare high tiles next: two or three 15s give a pair of 15 when meld is below 15;
                // with four seats a value 16 or 17 held exactly twice is played as a pair when it
                // beats meld.
                final int[] levels = TileRuns.countByLevel(this.handState.spareMoves);
                if (meld[1] < 15 && (levels[0] == 2 | levels[0] == 3)) {
                    this.hand = TileRuns.buildRange(this.hand, 15, 1, 1);
                    this.table.playLog.add(new int[] { 11, 15, 1 });
                    this.acted = true;
                    return;
                }
                if (Table.playerCount == 4 && !this.acted) {
                    if (levels[1] == 2 && meld[1] < 16) {
                        this.hand = TileRuns.buildRange(this.hand, 16, 1, 1);
                        this.table.playLog.add(new int[] { 11, 16, 1 });
                        this.acted = true;
                        return;
                    }
                    if (levels[2] == 2 && meld[1] < 17) {
                        this.hand = TileRuns.buildRange(this.hand, 17, 1, 1);
                        this.table.playLog.add(new int[] { 11, 17, 1 });
                        this.acted = true;
                        return;
                    }
                }
                // Last resort late in the hand, for the seat after the landlord when the landlord
                // holds five or fewer tiles or the seat before it when the landlord holds ten or
                // fewer: the highest value held at least twice in remainingHand(true) is played as
                // a pair unless it is not above meld[1].
                if (!this.acted
                    && this.handState.leadMoves.size <= 0
                    && this.handState.prefixMoves.size <= 0
                    && (this.followsLandlord(this.seat)
                        && this.table.players[this.table.landlordSeat].hand.length <= 5
                        || this.precedesLandlord(this.seat)
                            && this.table.players[this.table.landlordSeat].hand.length <= 10)) {
                    int[] remaining;
                    final int[][] layouts =
                        TileRuns.splitRuns(remaining = this.remainingHand(true));
                    final int[][] fixed = TileRuns.splitRunsFixed(remaining);
                    final int[] firstCounts = new int[layouts.length];
                    for (int k = 0; k < firstCounts.length; k++) {
                        firstCounts[k] = TileRuns.indexOfLastOther(layouts[k], 0);
                    }
                    final int[] secondCounts = new int[fixed.length];
                    for (int k = 0; k < secondCounts.length; k++) {
                        secondCounts[k] = TileRuns.indexOfLastOther(fixed[k], 0);
                    }
                    int k;
                    if (firstCounts[1] >= meld[2] && (k = firstCounts[1] - meld[2]) >= 0) {
                        if (layouts[1][k + meld[2] - 1] % (TileRuns.maxValue + 3) <= meld[1]) {
                            return;
                        }
                        this.handState = new PatternSolver();
                        this.planChanged = true;
                        this.handState.pairMoves.add(new int[] { 11,
                            layouts[1][k + meld[2] - 1] % (TileRuns.maxValue + 3), meld[2] });
                        this.playPair(0, false);
                        return;
                    }
                }
            }
            return;
        }
        this.acted = false;
    }

    /**
     * Beats single meld; a single 17 is never answered, and mode 0 leaves acted false.
     */
    private void answerSingle(final int[] meld, final int mode) {
        if (mode != 0 && meld[1] != 17) {
            if (mode == 1) {
                for (int k = 0; k < this.handState.singleMoves.size; k++) {
                    if (this.handState.singleMoves.get(k)[1] > meld[1]) {
                        this.playSingle(k, false);
                        return;
                    }
                }
                return;
            }
            if (mode == 2) {
                for (int k = 0; k < this.handState.singleMoves.size; k++) {
                    if (this.handState.singleMoves.get(k)[1] > meld[1]
                        && this.handState.singleMoves.get(k)[1] >= 10) {
                        this.playSingle(k, false);
                        return;
                    }
                }
                // Mode 2 fallback from the end of the list: only the last single is ever examined,
                // and if it does not beat meld[1] the method returns at once.
                if (!this.acted) {
                    for (int k = this.handState.singleMoves.size - 1; k >= 0; k--) {
                        if (this.handState.singleMoves.get(k)[1] <= meld[1]) {
                            return;
                        }
                        if (this.handState.singleMoves.get(k)[1] > meld[1]) {
                            this.playSingle(k, false);
                            return;
                        }
                    }
                }
                // Then one tile of the last pair is played as the single {12, value, 1}. pairMoves
                // keeps its entry, so decideAction's re-solve after the play is what brings the
                // plan back in line with the hand.
                if (!this.acted) {
                    for (int k = this.handState.pairMoves.size - 1; k >= 0; k--) {
                        if (this.handState.pairMoves.get(k)[1] <= meld[1]) {
                            return;
                        }
                        if (this.handState.pairMoves.get(k)[1] > meld[1]) {
                            this.hand = TileRuns.buildRange(this.hand,
                                this.handState.pairMoves.get(k)[1], 1, 0);
                            this.table.playLog.add(new int[] { 12,
                                this.handState.pairMoves.get(k)[1], 1 });
                            this.acted = true;
                            return;
                        }
                    }
                    return;
                }
            } else if (mode >= 3) {
                // The seat before a landlord holding two or fewer tiles, with no prefix moves,
                // plays the first tile in hand order that beats meld[1] and whose estimate is 17.
                if (this.precedesLandlord(this.seat)
                    && this.table.players[this.table.landlordSeat].hand.length <= 2
                    && this.handState.prefixMoves.size == 0) {
                    for (int k = 0; k < this.hand.length; k++) {
                        if (this.hand[k] % (TileRuns.maxValue + 3) > meld[1]
                            && TileRuns.maxFromEnd(this.generateLayouts(
                                new int[] { 12, this.hand[k] % (TileRuns.maxValue + 3), 1 },
                                this.table.playLog, this.table.attachments, Table.playerCount, 1),
                                Table.playerCount - 1) == 17) {
                            this.table.playLog.add(
                                new int[] { 12, this.hand[k] % (TileRuns.maxValue + 3), 1 });
                            this.hand = TileRuns.buildRange(this.hand,
                                this.hand[k] % (TileRuns.maxValue + 3), 1, 0);
                            this.acted = true;
                            return;
                        }
                    }
                }
                // Only the last single is ever played here: the loop condition checks the k-th
                // single, but the body tests and plays the last entry.
                if (!this.acted) {
                    for (int k = this.handState.singleMoves.size - 1; k >= 0
                        && this.handState.singleMoves.get(k)[1] > meld[1]; k--) {
                        if (TileRuns.maxFromEnd(this.generateLayouts(
                            this.handState.singleMoves.get(this.handState.singleMoves.size - 1),
                            this.table.playLog, this.table.attachments, Table.playerCount, 1),
                            Table.playerCount - 1) >= 15
                            && this.handState.singleMoves.get(k)[1] > meld[1]) {
                            this.playSingle(this.handState.singleMoves.size - 1, false);
                            return;
                        }
                    }
                }
                // A pair is broken for one tile when that value's single estimate reaches 15,
                // scanning pairs from the end while they beat meld[1].
                if (!this.acted) {
                    for (int k = this.handState.pairMoves.size - 1; k >= 0
                        && this.handState.pairMoves.get(k)[1] > meld[1]; k--) {
                        if (TileRuns.maxFromEnd(this.generateLayouts(
                            new int[] { 12, this.handState.pairMoves.get(k)[1], 1 },
                            this.table.playLog, this.table.attachments, Table.playerCount, 1),
                            Table.playerCount - 1) >= 15
                            && this.handState.pairMoves.get(k)[1] > meld[1]) {
                            this.hand = TileRuns.buildRange(this.hand,
                                this.handState.pairMoves.get(k)[1], 1, 0);
                            this.table.playLog.add(new int[] { 12,
                                this.handState.pairMoves.get(k)[1], 1 });
                            this.acted = true;
                            return;
                        }
                    }
                }
                // In mode 3 only, when the previous play estimates below 10, the first single
                // above meld[1] and at least 10 is played.
                if (TileRuns.maxFromEnd(this.generateLayouts(this.previousPlay(),
                    this.table.playLog, this.table.attachments, Table.playerCount, 1),
                    Table.playerCount - 1) < 10 && mode == 3) {
                    for (int k = 0; k < this.handState.singleMoves.size; k++) {
                        if (this.handState.singleMoves.get(k)[1] > meld[1]
                            && this.handState.singleMoves.get(k)[1] >= 10) {
                            this.playSingle(k, false);
                            return;
                        }
                    }
                }
                final String[] jokerNames = { "2", "\u5c0f\u738b", "\u5927\u738b" };
                final Object unused = null;
                final int[] levels = TileRuns.countByLevel(this.handState.spareMoves);
                // A landlord facing a seat with one tile scans from the first of its trailing high
                // tiles, index hand.length minus countTrailingHigh(hand), to the end of the hand
                // for a tile whose estimate is 17.
                if (this.isLandlord(this.seat) && this.anyOtherSingle()) {
                    for (int k = this.hand.length - TileRuns.countTrailingHigh(this.hand); k >= 0
                        && k < this.hand.length; k++) {
                        if (TileRuns.maxFromEnd(this.generateLayouts(
                            new int[] { 12, this.hand[k] % (TileRuns.maxValue + 3), 1 },
                            this.table.playLog, this.table.attachments, Table.playerCount, 1),
                            Table.playerCount - 1) == 17) {
                            this.table.playLog.add(
                                new int[] { 12, this.hand[k] % (TileRuns.maxValue + 3), 1 });
                            this.hand = TileRuns.buildRange(this.hand,
                                this.hand[k] % (TileRuns.maxValue + 3), 1, 0);
                            this.acted = true;
                            return;
                        }
                    }
                }
                // Spare high levels are used from the lowest: a level held once among all but the
                // last two, then a level held exactly twice, then one of three 15s, each only if
                // it beats meld[1]. Example: levels {0, 2, 0} against a single 14 play a 16.
                if (!this.acted) {
                    for (int k = 0; k < levels.length - 2; k++) {
                        if (levels[k] == 1 && 15 + k > meld[1]) {
                            this.hand = TileRuns.buildRange(this.hand, 15 + k, 1, 0);
                            this.table.playLog.add(new int[] { 12, 15 + k, 1 });
                            this.acted = true;
                            return;
                        }
                    }
                }
                if (!this.acted) {
                    for (int k = 0; k < levels.length; k++) {
                        if (levels[k] == 2 && 15 + k > meld[1]) {
                            this.hand = TileRuns.buildRange(this.hand, 15 + k, 1, 0);
                            this.table.playLog.add(new int[] { 12, 15 + k, 1 });
                            this.acted = true;
                            return;
                        }
                    }
                }
                if (!this.acted && levels[0] == 3 && 15 > meld[1]) {
                    this.hand = TileRuns.buildRange(this.hand, 15, 1, 0);
                    this.table.playLog.add(new int[] { 12, 15, 1 });
                    this.acted = true;
                    return;
                }
                // A lone tile of the last two levels is played only when
                // countTrailingHigh(claimed) reaches 3 * (rowCount / 4), one less for the
                // second-to-last level, or when meld is 16, a two-play split exists, or isSafeHand
                // holds.
                for (int k = levels.length - 2; k < levels.length; k++) {
                    if (levels[k] == 1 && 15 + k > meld[1]
                        && (TileRuns.countTrailingHigh(this.table.claimed)
                            >= 3 * (TileRuns.rowCount / 4) - (k == levels.length - 2 ? 1 : 0)
                            || meld[1] == 16 || this.findWinningSplit() != null
                            || this.isSafeHand())) {
                        this.hand = TileRuns.buildRange(this.hand, 15 + k, 1, 0);
                        this.table.playLog.add(new int[] { 12, 15 + k, 1 });
                        this.acted = true;
                        return;
                    }
                }
                // When the plan is not a two-play finish, or at least three singles lie beyond
                // countPrimaryCost, a single 15 is split from four or more, or a prefix move is
                // broken into one tile: a 16 for kind 0, the other of 16 and 17 for kind 1, or the
                // kind-2 value itself.
                if (this.handState.countMoves() != 0 && this.findWinningSplit() == null
                    || this.handState.singleMoves.size - this.handState.countPrimaryCost() >= 3) {
                    if (!this.acted && levels[0] >= 4 && 15 > meld[1]) {
                        this.hand = TileRuns.buildRange(this.hand, 15, 1, 0);
                        this.table.playLog.add(new int[] { 12, 15, 1 });
                        this.acted = true;
                        return;
                    }
                    if (!this.acted && this.handState.prefixMoves.size > 0) {
                        switch (this.handState.prefixMoves.get(0)[0]) {
                        case 0:
                            if (meld[1] <= 15) {
                                this.hand = TileRuns.buildRange(this.hand, 16, 1, 0);
                                this.table.playLog.add(new int[] { 12, 16, 1 });
                                this.acted = true;
                            }
                            break;
                        case 1:
                            if (meld[1] < (this.handState.prefixMoves.get(0)[1] == 17 ? 16 : 17)) {
                                this.hand = TileRuns.buildRange(this.hand,
                                    this.handState.prefixMoves.get(0)[1] == 17 ? 16 : 17, 1, 0);
                                this.table.playLog.add(new int[] { 12,
                                    this.handState.prefixMoves.get(0)[1] == 17 ? 16 : 17, 1 });
                                this.acted = true;
                            }
                            break;
                        case 2:
                            if (meld[1] < this.handState.prefixMoves.get(0)[1]) {
                                this.hand = TileRuns.buildRange(this.hand,
                                    this.handState.prefixMoves.get(0)[1], 1, 0);
                                this.table.playLog.add(new int[] { 12,
                                    this.handState.prefixMoves.get(0)[1], 1 });
                                this.acted = true;
                            }
                            break;
                        default:
                            break;
                        }
                    }
                }
                // Late-game last resort, guarded as in answerPair: from the highest tile down, the
                // first tile above meld[1] and not above the cap is played. The cap is 17 for the
                // seat after the landlord when the landlord holds one tile, and 16 in every other
                // case that passes the guard.
                if (!this.acted
                    && this.handState.leadMoves.size <= 0
                    && this.handState.prefixMoves.size <= 0
                    && (this.followsLandlord(this.seat)
                        && this.table.players[this.table.landlordSeat].hand.length <= 5
                        || this.precedesLandlord(this.seat)
                            && this.table.players[this.table.landlordSeat].hand.length <= 10)) {
                    for (int k = this.hand.length - 1; k >= 0; k--) {
                        int level = 15;
                        if (this.followsLandlord(this.seat)) {
                            if (this.table.players[this.table.landlordSeat].hand.length == 1) {
                                level = 17;
                            } else {
                                level = 16;
                            }
                        } else if (this.precedesLandlord(this.seat)) {
                            level = 16;
                        }
                        if (this.hand[k] % (TileRuns.maxValue + 3) > meld[1]
                            && this.hand[k] % (TileRuns.maxValue + 3) <= level) {
                            this.table.playLog.add(
                                new int[] { 12, this.hand[k] % (TileRuns.maxValue + 3), 1 });
                            this.hand = TileRuns.buildRange(this.hand,
                                this.hand[k] % (TileRuns.maxValue + 3), 1, 0);
                            this.acted = true;
                            return;
                        }
                    }
                }
            }
            return;
        }
        this.acted = false;
    }

    // Hand without the tiles reserved by joker moves and, optionally, by bombs.
    private int[] remainingHand(final boolean withoutBombs) {
        int[] tiles = new int[this.hand.length];
        System.arraycopy(this.hand, 0, tiles, 0, this.hand.length);

        for (int i = 0; i < this.handState.prefixMoves.size; i++) {
            switch (this.handState.prefixMoves.get(i)[0]) {
            case 0:
                if (Table.playerCount == 3) {
                    tiles = TileRuns.buildRange(tiles, 17, 2, 0);
                    break;
                }
                tiles = TileRuns.buildRange(tiles, 17, 2, 1);
                break;
            case 1: {
                final int[] withRun = TileRuns
                    .buildRange(tiles, this.handState.prefixMoves.get(i)[1], 1, 1);
                if (this.handState.prefixMoves.get(i)[1] == 16) {
                    tiles = TileRuns.buildRange(withRun, 17, 1, 0);
                    break;
                }
                tiles = TileRuns.buildRange(withRun, 16, 1, 0);
                break;
            }
            case 2:
                tiles = TileRuns
                    .buildRange(tiles, this.handState.prefixMoves.get(i)[1], 1, 1);
                break;
            default:
                break;
            }
        }
        // Lead moves are stripped at their own [0] level only when withoutBombs is true;
        // answerStraight and answerPairStraight pass false and keep them in the result.
        if (withoutBombs) {
            for (int i = 0; i < this.handState.leadMoves.size; i++) {
                tiles = TileRuns.buildRange(tiles, this.handState.leadMoves.get(i)[1], 1,
                    this.handState.leadMoves.get(i)[0]);
            }
        }
        return tiles;
    }

    /**
     * Makes sure attachments exist for count triples. For attachMode 1 and 2 it also regroups the
     * plan so that playTriple finds them. Mode 0 needs nothing. Mode 1 always ends true. Mode 2
     * fails only when the hand left over lacks enough values held twice.
     */
    private boolean canClaimAt(final int count, final int attachMode, final int value) {
        if (attachMode == 0) {
            return true;
        }
        if (attachMode == 1) {
            int spare;
            // attachMode 1: the shortfall spare, count minus planned singles, is covered first by
            // splitting whole pairs, ceil(spare / 2) of them or as many as exist. Example: count 3
            // with one single and two pairs gives spare 2, so one pair is split and spare becomes
            // 0.
            if ((spare = count - this.handState.singleMoves.size) > 0) {
                final int half = spare / 2 + (spare % 2 == 0 ? 0 : 1);
                final int moved =
                    this.handState.pairMoves.size >= half ? half : this.handState.pairMoves.size;
                this.rearrangePairs(moved);
                spare -= moved * 2;
            }
            // If pairs did not cover it, singleMoves is replaced by the first count tiles left
            // after taking the triple run at value out of remainingHand(true).
            if (spare > 0) {
                final int[] built = TileRuns
                    .buildRange(this.remainingHand(true), value, count, 2);
                this.handState.singleMoves.clear();
                for (int k = 0; k < count; k++) {
                    this.handState.singleMoves.add(
                        new int[] { 12, built[k] % (TileRuns.maxValue + 3), 1 });
                }
            }
            return true;
        }
        if (attachMode == 2) {
            int spare;
            // attachMode 2 needs count planned pairs; when enough exist nothing changes.
            if ((spare = count - this.handState.pairMoves.size) <= 0) {
                return true;
            }
            final int[] built = TileRuns
                .buildRange(this.remainingHand(true), value, count, 2);
            final int[][] runs = TileRuns.splitRuns(built);
            final int[][] fixed = TileRuns.splitRunsFixed(built);
            final int[] runCounts = new int[runs.length];
            for (int k = 0; k < runCounts.length; k++) {
                runCounts[k] = TileRuns.indexOfLastOther(runs[k], 0);
            }
            final int[] levels = new int[fixed.length];
            for (int k = 0; k < levels.length; k++) {
                levels[k] = TileRuns.indexOfLastOther(fixed[k], 0);
            }
            int found = 0;
            // Values held at least twice are collected from the bottom until count of them are
            // found. pairMoves is then rebuilt from exactly those values.
            for (int m = 0; m < runCounts[0]; m++) {
                if (levels[m] >= 2) {
                    found++;
                }
                if (found >= count) {
                    this.handState.pairMoves.clear();
                    for (int n = 0; n <= m; n++) {
                        if (levels[n] >= 2) {
                            this.handState.pairMoves.add(
                                new int[] { 11, runs[0][n] % (TileRuns.maxValue + 3), 1 });
                        }
                    }
                    return true;
                }
            }
        }
        // Reached for an attachMode outside 0 to 2, or for mode 2 when fewer than count values are
        // held at least twice.
        return false;
    }

    /**
     * Plays tripleMoves entry i and attaches singles or pairs to it. Attachments are arranged
     * only with three seats; at other table sizes the entry is logged with [3] = 0.
     */
    private void playTriple(final int i) {
        // The run is taken out at level 2, three of each value, before any attachment is chosen.
        this.hand = TileRuns.buildRange(this.hand, this.handState.tripleMoves.get(i)[1],
            this.handState.tripleMoves.get(i)[2], 2);
        int attach = 0;
        if (Table.playerCount == 3) {
            // Without a declared split, attachments come from the plan alone. Code 1 uses singles;
            // with no singles but enough pairs it attaches pairs and logs [3] as 2; short lists
            // are topped up by splitting pairs with rearrangePairs.
            if (this.declaredMelds == null) {
                if (this.handState.tripleMoves.get(i)[3] == 1) {
                    if (this.handState.singleMoves.size >= this.handState.tripleMoves.get(i)[2]) {
                        for (int k = 0; k < this.handState.tripleMoves.get(i)[2]; k++) {
                            this.playSingle(0, true);
                            attach = 1;
                        }
                    } else if (this.handState.singleMoves.size == 0) {
                        if (this.handState.pairMoves.size >= this.handState.tripleMoves.get(i)[2]) {
                            for (int k = 0; k < this.handState.tripleMoves.get(i)[2]; k++) {
                                this.playPair(0, true);
                                attach = 2;
                            }
                        } else if (this.handState.pairMoves.size * 2
                            >= this.handState.tripleMoves.get(i)[2]) {
                            this.rearrangePairs(this.handState.tripleMoves.get(i)[2] / 2
                                + (this.handState.tripleMoves.get(i)[2] % 2 == 0 ? 0 : 1));
                            for (int k = 0; k < this.handState.tripleMoves.get(i)[2]; k++) {
                                this.playSingle(0, true);
                                attach = 1;
                            }
                        }
                    } else if (this.handState.pairMoves.size * 2
                        >= this.handState.tripleMoves.get(i)[2] - this.handState.singleMoves.size) {
                        // With some singles, the shortfall count minus singles is covered by
                        // splitting ceil(shortfall / 2) pairs. Example: a two-triple run with one
                        // single splits one pair, leaving three singles of which the first two are
                        // attached.
                        this.rearrangePairs((this.handState.tripleMoves.get(i)[2]
                            - this.handState.singleMoves.size) / 2
                            + ((this.handState.tripleMoves.get(i)[2]
                                - this.handState.singleMoves.size) % 2 == 0 ? 0 : 1));
                        for (int k = 0; k < this.handState.tripleMoves.get(i)[2]; k++) {
                            this.playSingle(0, true);
                            attach = 1;
                        }
                    }
                } else if (this.handState.tripleMoves.get(i)[3] == 2) {
                    if (this.handState.pairMoves.size >= this.handState.tripleMoves.get(i)[2]) {
                        for (int k = 0; k < this.handState.tripleMoves.get(i)[2]; k++) {
                            this.playPair(0, true);
                            attach = 2;
                        }
                    } else if (this.handState.pairMoves.size * 2
                        >= this.handState.tripleMoves.get(i)[2]) {
                        this.rearrangePairs(this.handState.tripleMoves.get(i)[2] / 2
                            + (this.handState.tripleMoves.get(i)[2] % 2 == 0 ? 0 : 1));
                        for (int k = 0; k < this.handState.tripleMoves.get(i)[2]; k++) {
                            this.playSingle(0, true);
                            attach = 1;
                        }
                    }
                }
            } else {
                // With a declared split, a single triple that wants a pair while no pairs or
                // singles are planned is switched to code 1 and the split is dropped, so a spare
                // high tile can serve as its single.
                if (this.handState.tripleMoves.get(i)[3] == 2
                    && this.handState.tripleMoves.get(i)[2] == 1
                    && this.handState.pairMoves.size == 0
                    && this.handState.singleMoves.size == 0) {
                    this.handState.tripleMoves.get(i)[3] = 1;
                    this.declaredMelds = null;
                }
                final int[] levels = TileRuns.countByLevel(this.handState.spareMoves);
                if (this.handState.tripleMoves.get(i)[3] == 1) {
                    int need;
                    if ((need = this.handState.tripleMoves.get(i)[2]
                        - this.handState.singleMoves.size) > 0) {
                        // The single shortfall is filled in order from spare levels held once (15,
                        // 16, 17), one of three 15s when declaredMelds[0][0] is 1, whole pairs
                        // split into two singles, and then levels held twice. pos tracks where
                        // each level's block starts in spareMoves as levels shrink.
                        final int[] values = { 15, 16, 17 };
                        int pos = 0;
                        for (int k = 0; k < levels.length; k++) {
                            if (levels[k] == 1) {
                                this.handState.spareMoves.removeAt(pos);
                                levels[k]--;
                                this.handState.singleMoves.add(new int[] { 12, values[k], 1 });
                                need--;
                            }
                            pos += levels[k];
                            if (need == 0) {
                                break;
                            }
                        }
                        if (need > 0 && levels[0] == 3 && this.declaredMelds != null
                            && this.declaredMelds[0][0] == 1) {
                            this.handState.spareMoves.removeAt(0);
                            this.handState.singleMoves.add(new int[] { 12, values[0], 1 });
                            levels[0]--;
                            need--;
                        }
                        if (need > 0 && this.handState.pairMoves.size > 0) {
                            for (int k = 0; k < need / 2 + (need % 2 == 0 ? 0 : 1); k++) {
                                // A split pair adds the same int[] twice with its kind set to 12,
                                // so both singles share one array.
                                final int[] pair;
                                (pair = this.handState.pairMoves.get(0))[0] = 12;
                                this.handState.singleMoves.add(pair);
                                this.handState.singleMoves.add(pair);
                                this.handState.pairMoves.removeAt(0);
                                need -= 2;
                                if (need <= 0) {
                                    break;
                                }
                            }
                        }
                        int pos2 = 0;
                        if (need > 0) {
                            for (int k = 0; k < levels.length; k++) {
                                if (levels[k] == 2) {
                                    this.handState.spareMoves.removeAt(pos2);
                                    this.handState.spareMoves.removeAt(pos2);
                                    levels[k] -= 2;
                                    this.handState.singleMoves.add(new int[] { 12, values[k], 1 });
                                    this.handState.singleMoves.add(new int[] { 12, values[k], 1 });
                                    need -= 2;
                                }
                                pos2 += levels[k];
                                if (need <= 0) {
                                    break;
                                }
                            }
                        }
                        for (int k = 0; k < this.handState.tripleMoves.get(i)[2]; k++) {
                            this.playSingle(0, true);
                            attach = 1;
                        }
                    } else {
                        for (int k = 0; k < this.handState.tripleMoves.get(i)[2]; k++) {
                            this.playSingle(0, true);
                            attach = 1;
                        }
                    }
                    // The split's single counter declaredMelds[0][1] drops by the number of
                    // attached singles; resolveTurn subtracts that counter from the free singles.
                    if (this.declaredMelds != null) {
                        this.declaredMelds[0][1] -= this.handState.tripleMoves.get(i)[2];
                    }
                } else if (this.handState.tripleMoves.get(i)[3] == 2) {
                    int need;
                    if ((need = this.handState.tripleMoves.get(i)[2]
                        - this.handState.pairMoves.size) > 0) {
                        // The pair shortfall is filled from levels held exactly twice, then from
                        // levels held three times, each giving one pair {11, value, 1}. Pairs are
                        // attached only when the list then holds enough; otherwise nothing is
                        // attached and the triple is logged with [3] as 0.
                        final int[] values = { 15, 16, 17 };
                        int pos = 0;
                        for (int k = 0; k < levels.length; k++) {
                            if (levels[k] == 2) {
                                this.handState.spareMoves.removeAt(pos);
                                this.handState.spareMoves.removeAt(pos);
                                levels[k] -= 2;
                                this.handState.pairMoves.add(new int[] { 11, values[k], 1 });
                                need--;
                            }
                            pos += levels[k];
                            if (need == 0) {
                                break;
                            }
                        }
                        int pos2 = 0;
                        if (need > 0) {
                            for (int k = 0; k < levels.length; k++) {
                                if (levels[k] == 3) {
                                    this.handState.spareMoves.removeAt(pos2);
                                    this.handState.spareMoves.removeAt(pos2);
                                    levels[k] -= 2;
                                    this.handState.pairMoves.add(new int[] { 11, values[k], 1 });
                                    need--;
                                }
                                pos2 += levels[k];
                                if (need == 0) {
                                    break;
                                }
                            }
                        }
                        if (this.handState.pairMoves.size >= this.handState.tripleMoves.get(i)[2]) {
                            for (int k = 0; k < this.handState.tripleMoves.get(i)[2]; k++) {
                                this.playPair(0, true);
                                attach = 2;
                            }
                        }
                    } else {
                        for (int k = 0; k < this.handState.tripleMoves.get(i)[2]; k++) {
                            this.playPair(0, true);
                            attach = 2;
                        }
                    }
                    // The split's pair counter declaredMelds[0][2] drops the same way.
                    this.declaredMelds[0][2] -= this.handState.tripleMoves.get(i)[2];
                }
            }
        }
        // [3] is rewritten to what was actually attached, 0 when nothing was, so the logged entry
        // matches the attachments findBeatingIndex and wouldComplete later compare against.
        this.handState.tripleMoves.get(i)[3] = attach;
        this.table.playLog.add(this.handState.tripleMoves.get(i));
        this.handState.tripleMoves.removeAt(i);
        this.acted = true;
    }

    // Splits pairs into singles.
    private void rearrangePairs(final int count) {
        for (int k = 0; k < count; k++) {
            final int[] pair;
            (pair = this.handState.pairMoves.get(0))[0] = 12;
            this.handState.singleMoves.add(pair);
            this.handState.singleMoves.add(pair);
            this.handState.pairMoves.removeAt(0);
        }
        // sortRows reorders singleMoves after the appends, so later index-0 plays draw from the
        // ordered list.
        TileRuns.sortRows(this.handState.singleMoves);
    }

    private void playStraight(final int i) {
        this.hand = TileRuns.buildRange(this.hand, this.handState.straightMoves.get(i)[1],
            this.handState.straightMoves.get(i)[2], 0);
        this.table.playLog.add(this.handState.straightMoves.get(i));
        this.handState.straightMoves.removeAt(i);
        this.acted = true;
    }

    private void playPairStraight(final int i) {
        this.hand = TileRuns.buildRange(this.hand, this.handState.pairStraightMoves.get(i)[1],
            this.handState.pairStraightMoves.get(i)[2], 1);
        // Besides hand, this method also rebuilds table.claimed with the same range.
        this.table.claimed = TileRuns.buildRange(this.table.claimed,
            this.handState.pairStraightMoves.get(i)[1],
            this.handState.pairStraightMoves.get(i)[2], 1);
        this.table.playLog.add(this.handState.pairStraightMoves.get(i));
        this.handState.pairStraightMoves.removeAt(i);
        this.acted = true;
    }

    /**
     * Plays from the spare high values, looking at 15 first: a single 15 only when avoided is -1
     * or urgency is 1, two as a pair, three as a triple with an attachment, four or more as one
     * kind levels[0] - 1 play. Example: four 15s log {3, 15, 1, 0}. 16s are reached only with no
     * 15s, and 17s only when the 16 branch was not taken.
     */
    private void playHighCards(final int avoided, final int urgency) {
        int[] levels;
        if ((levels = TileRuns.countByLevel(this.handState.spareMoves))[0] > 0) {
            if (levels[0] == 1 && (avoided == -1 || urgency == 1 || urgency == 0 && (urgency == 3
                && TileRuns.maxFromEnd(this.generateLayouts(new int[] { 13, 15, 1 }, this.table.playLog,
                    this.table.attachments, Table.playerCount, 1), Table.playerCount - 1) == 17
                || urgency == 2 && TileRuns.maxFromEnd(this.generateLayouts(new int[] { 13, 15, 1 },
                    this.table.playLog, this.table.attachments, Table.playerCount, 1),
                    Table.playerCount - 1) < 17))) {
                this.hand = TileRuns.buildRange(this.hand, 15, 1, 0);
                this.table.playLog.add(new int[] { 12, 15, 1 });
                for (int k = 0; k < levels[0]; k++) {
                    this.handState.spareMoves.removeAt(0);
                }
                this.acted = true;
                return;
            }
            if (levels[0] == 2) {
                this.hand = TileRuns.buildRange(this.hand, 15, 1, 1);
                this.table.playLog.add(new int[] { 11, 15, 1 });
                for (int k = 0; k < levels[0]; k++) {
                    this.handState.spareMoves.removeAt(0);
                }
                this.acted = true;
                return;
            }
            if (levels[0] == 3) {
                this.hand = TileRuns.buildRange(this.hand, 15, 1, 2);
                int attach = 0;
                // With three seats the attachment follows declaredMelds[0][3] when a split is
                // declared: a planned single, else a spare 16 or 17, else a planned pair. With
                // more seats it is a planned pair, else two 16s or two 17s.
                if (Table.playerCount == 3) {
                    if ((this.declaredMelds == null || this.declaredMelds[0][3] == 1)
                        && this.handState.singleMoves.size > 0) {
                        this.playSingle(0, true);
                        attach = 1;
                    } else if (this.declaredMelds != null && this.declaredMelds[0][3] != 2
                        || this.handState.pairMoves.size <= 0) {
                        if (this.declaredMelds == null || this.declaredMelds[0][3] == 1) {
                            if (levels[1] > 0) {
                                this.hand = TileRuns.buildRange(this.hand, 16, 1, 0);
                                this.table.attachments.add(new int[] { 12, 16, 1 });
                                for (int k = 0; k < levels[1]; k++) {
                                    this.handState.spareMoves.removeAt(0);
                                }
                                attach = 1;
                            } else if (levels[2] > 0) {
                                this.hand = TileRuns.buildRange(this.hand, 17, 1, 0);
                                this.table.attachments.add(new int[] { 12, 17, 1 });
                                for (int k = 0; k < levels[2]; k++) {
                                    this.handState.spareMoves.removeAt(0);
                                }
                                attach = 1;
                            }
                        }
                    } else {
                        this.playPair(0, true);
                        attach = 2;
                    }
                } else if (this.handState.pairMoves.size > 0) {
                    this.playPair(0, true);
                    attach = 2;
                } else if (levels[1] == 2) {
                    this.hand = TileRuns.buildRange(this.hand, 16, 1, 1);
                    this.table.attachments.add(new int[] { 11, 16, 1 });
                    for (int k = 0; k < levels[1]; k++) {
                        this.handState.spareMoves.removeAt(0);
                    }
                    attach = 2;
                } else if (levels[2] == 2) {
                    this.hand = TileRuns.buildRange(this.hand, 17, 1, 1);
                    this.table.attachments.add(new int[] { 11, 17, 1 });
                    for (int k = 0; k < levels[2]; k++) {
                        this.handState.spareMoves.removeAt(0);
                    }
                    attach = 2;
                }
                // The triple is logged after its attachment went to attachments, so the log still
                // gets one entry.
                this.table.playLog.add(new int[] { 8, 15, 1, attach });
                for (int k = 0; k < levels[0]; k++) {
                    this.handState.spareMoves.removeAt(0);
                }
                this.acted = true;
                return;
            }
            if (levels[0] >= 4) {
                this.hand = TileRuns.buildRange(this.hand, 15, 1, levels[0] - 1);
                this.table.playLog.add(new int[] { levels[0] - 1, 15, 1, 0 });
                for (int k = 0; k < levels[0]; k++) {
                    this.handState.spareMoves.removeAt(0);
                }
                this.acted = true;
                return;
            }
        } else if (levels[1] > 0 && (avoided == -1 || urgency == 1 || urgency == 0 && (urgency == 3
            && TileRuns.maxFromEnd(this.generateLayouts(new int[] { 13, 15, 1 }, this.table.playLog,
                this.table.attachments, Table.playerCount, 1), Table.playerCount - 1) == 17
            || urgency == 2 && TileRuns.maxFromEnd(this.generateLayouts(new int[] { 13, 15, 1 },
                this.table.playLog, this.table.attachments, Table.playerCount, 1),
                Table.playerCount - 1) < 17))) {
            if (levels[1] == 1) {
                this.hand = TileRuns.buildRange(this.hand, 16, 1, 0);
                this.table.playLog.add(new int[] { 12, 16, 1 });
                for (int k = 0; k < levels[1]; k++) {
                    this.handState.spareMoves.removeAt(0);
                }
                this.acted = true;
                return;
            }
            if (levels[1] == 2) {
                this.hand = TileRuns.buildRange(this.hand, 16, 1, 1);
                this.table.playLog.add(new int[] { 11, 16, 1 });
                for (int k = 0; k < levels[1]; k++) {
                    this.handState.spareMoves.removeAt(0);
                }
                this.acted = true;
                return;
            }
        } else if (levels[2] > 0) {
            if (levels[2] == 1 && (avoided == -1 || urgency == 1 || urgency == 0 && (urgency == 3
                && TileRuns.maxFromEnd(this.generateLayouts(new int[] { 13, 15, 1 }, this.table.playLog,
                    this.table.attachments, Table.playerCount, 1), Table.playerCount - 1) == 17
                || urgency == 2 && TileRuns.maxFromEnd(this.generateLayouts(new int[] { 13, 15, 1 },
                    this.table.playLog, this.table.attachments, Table.playerCount, 1),
                    Table.playerCount - 1) < 17))) {
                this.hand = TileRuns.buildRange(this.hand, 17, 1, 0);
                this.table.playLog.add(new int[] { 12, 17, 1 });
                for (int k = 0; k < levels[2]; k++) {
                    this.handState.spareMoves.removeAt(0);
                }
                this.acted = true;
                return;
            }
            // A pair of 17 plays without the avoided and urgency test.
            if (levels[2] == 2) {
                this.hand = TileRuns.buildRange(this.hand, 17, 1, 1);
                this.table.playLog.add(new int[] { 11, 17, 1 });
                for (int k = 0; k < levels[2]; k++) {
                    this.handState.spareMoves.removeAt(0);
                }
                this.acted = true;
            }
        }
    }

    /**
     * Plays leadMoves entry i at level [0], so kind 3 removes four of its value. Mode 0 with at
     * least two singles among three or more small moves first attaches the next two singles and
     * sets [3] to 1; mode 1 with two pairs attaches them and sets [3] to 2. Mode -1 and every
     * other case play the entry bare.
     */
    private void playLead(final int i, final int mode) {
        if (mode != -1) {
            if (mode == 0) {
                if (this.handState.pairMoves.size + this.handState.singleMoves.size >= 3
                    && this.handState.singleMoves.size >= 2) {
                    this.handState.leadMoves.get(i)[3] = 1;
                    for (int k = 0; k < 2; k++) {
                        this.playSingle(0, true);
                    }
                }
            } else if (mode == 1 && this.handState.pairMoves.size + this.handState.singleMoves.size >= 3
                && this.handState.pairMoves.size >= 2) {
                this.handState.leadMoves.get(i)[3] = 2;
                for (int k = 0; k < 2; k++) {
                    this.playPair(0, true);
                }
            }
        }
        this.hand = TileRuns.buildRange(this.hand, this.handState.leadMoves.get(i)[1], 1,
            this.handState.leadMoves.get(i)[0]);
        this.table.playLog.add(this.handState.leadMoves.get(i));
        this.handState.leadMoves.removeAt(i);
        this.acted = true;
    }

    /**
     * Uses the same three cases as the stripping in findWinningSplit and remainingHand, so the
     * tiles it removes are the ones those methods reserved.
     */
    private void playPrefixMove(final int i) {
        switch (this.handState.prefixMoves.get(i)[0]) {
        case 0:
            if (Table.playerCount == 3) {
                this.hand = TileRuns.buildRange(this.hand, 17, 2, 0);
                break;
            }
            this.hand = TileRuns.buildRange(this.hand, 17, 2, 1);
            break;
        case 1:
            this.hand = TileRuns.buildRange(this.hand, this.handState.prefixMoves.get(i)[1],
                1, 1);
            if (this.handState.prefixMoves.get(i)[1] == 16) {
                this.hand = TileRuns.buildRange(this.hand, 17, 1, 0);
                break;
            }
            this.hand = TileRuns.buildRange(this.hand, 16, 1, 0);
            break;
        case 2:
            this.hand = TileRuns.buildRange(this.hand, this.handState.prefixMoves.get(i)[1],
                1, 1);
            break;
        default:
            break;
        }
        this.table.playLog.add(this.handState.prefixMoves.get(i));
        this.handState.prefixMoves.removeAt(i);
        this.acted = true;
    }

    /**
     * table.playLog gets one entry per seat per turn, with passes included as {-1}. The play
     * to answer therefore sits (seat - bestSeat) entries back, with the distance wrapped once by
     * playerCount. Example with three seats: seat 0 answering bestSeat 2 gives distance 1, the
     * last entry; seat 2 answering bestSeat 0 gives distance 2. The distance must not be 0, since
     * seat == bestSeat would read one past the end.
     */
    private int[] previousPlay() {
        return this.table.playLog.get(this.table.playLog.size
            - (this.seat - this.table.bestSeat >= 0 ? this.seat - this.table.bestSeat
                : this.seat - this.table.bestSeat + Table.playerCount));
    }

    // Chooses what to lead when this seat is free to play anything.
    private void resolveTurn() {
        // Table.counter is set to the hand size here and reduced by the final size at the end,
        // leaving the number of tiles this lead played.
        Table.counter = this.hand.length;
        // preferred and avoided hold categorizeMeld codes (0 single, 1 pair, 2 triple, 3 straight,
        // 4 pair straight, 5 value 15 or more), -1 for none; urgency only rises and grades how
        // hard avoidance is pressed; forceSmallest 0 asks for forceDiscard.
        int preferred = -1;
        int avoided = -1;
        int forceSmallest = -1;
        int urgency = -1;

        // The seat before the landlord avoids leading singles when its own highest tile estimates
        // below 15.
        if (this.precedesLandlord(this.seat)
            && TileRuns.maxFromEnd(this.generateLayouts(
                new int[] { 12, this.hand[this.hand.length - 1], 1 }, this.table.playLog,
                this.table.attachments, Table.playerCount, 1), Table.playerCount - 1) < 15) {
            avoided = 0;
            urgency = 0;
        }
        // A seat other than the landlord prefers singles when its highest tile estimates 17, free
        // singles exist, and the landlord holds more tiles than the unseen count, 6 (12 with more
        // than three seats) minus countTrailingHigh of claimed and of hand, or that count is 0
        // while this hand has some. Example with three seats: 2 claimed and 1 held leave 3, so a
        // landlord holding 4 qualifies.
        if (!this.isLandlord(this.seat)
            && this.table.players[this.table.landlordSeat].hand.length > 1
            && (this.table.players[this.table.landlordSeat].hand.length
                > 6 * (Table.playerCount == 3 ? 1 : 2)
                    - (TileRuns.countTrailingHigh(this.table.claimed)
                        + TileRuns.countTrailingHigh(this.hand))
                || 6 * (Table.playerCount == 3 ? 1 : 2)
                    - (TileRuns.countTrailingHigh(this.table.claimed)
                        + TileRuns.countTrailingHigh(this.hand)) == 0
                    && TileRuns.countTrailingHigh(this.hand) > 0)
            && TileRuns.maxFromEnd(this.generateLayouts(
                new int[] { 12, this.hand[this.hand.length - 1], 1 }, this.table.playLog,
                this.table.attachments, Table.playerCount, 1), Table.playerCount - 1) == 17
            && this.handState.singleMoves.size > 0) {
            if (this.handState.singleMoves.size - this.handState.countPrimaryCost() > 0) {
                preferred = 0;
            } else {
                preferred = -1;
            }
        }
        // A seat other than the landlord avoids singles at urgency 1 or more when at least two of
        // the unseen count remain, the landlord holds three or fewer tiles, at most two free
        // singles remain and its highest tile estimates below 17.
        if (!this.isLandlord(this.seat)
            && 6 * (Table.playerCount == 3 ? 1 : 2)
                - TileRuns.countTrailingHigh(this.table.claimed)
                - TileRuns.countTrailingHigh(this.hand) >= 2
            && this.table.players[this.table.landlordSeat].hand.length <= 3
            && this.handState.singleMoves.size - this.handState.countPrimaryCost() <= 2
            && TileRuns.maxFromEnd(this.generateLayouts(
                new int[] { 12, this.hand[this.hand.length - 1], 1 }, this.table.playLog,
                this.table.attachments, Table.playerCount, 1), Table.playerCount - 1) < 17) {
            avoided = 0;
            if (urgency < 1) {
                urgency = 1;
            }
        }
        final int[] levels = TileRuns.countByLevel(this.handState.spareMoves);
        // The split is computed once and cached; with two plays left, compareEntries chooses which
        // category to lead and any avoidance set so far is cleared.
        if (this.declaredMelds == null) {
            this.declaredMelds = this.findWinningSplit();
            if (this.declaredMelds != null && this.declaredMelds[2] != null) {
                preferred = this.compareEntries(this.declaredMelds[1], this.declaredMelds[2]);
                avoided = -1;
            }
        }
        // Role rules, applied when there is no split or the split gave a preference. A landlord
        // facing any seat with one tile avoids singles at urgency 3. The seat after the landlord
        // forces a discard when a seat between it and the landlord holds one tile, else avoids
        // singles when the landlord holds one, and weighs the unseen count when the landlord holds
        // two.
        if (this.declaredMelds == null || this.declaredMelds != null && preferred != -1) {
            if (this.isLandlord(this.seat)) {
                boolean singleFlag = false;
                for (int k = 0; k < Table.playerCount; k++) {
                    if (k != this.seat && this.table.players[k].hand.length == 1) {
                        singleFlag = true;
                        break;
                    }
                }
                if (singleFlag) {
                    avoided = 0;
                    if (urgency < 3) {
                        urgency = 3;
                    }
                    if (preferred == 0) {
                        preferred = -1;
                    }
                }
            } else if (!this.precedesLandlord(this.seat)) {
                for (int k = 1; k < Table.playerCount - 1; k++) {
                    if (!this.isLandlord(wrapSeat(this.seat + k))
                        && this.table.players[wrapSeat(this.seat + k)].hand.length == 1) {
                        forceSmallest = 0;
                        break;
                    }
                }
                if (forceSmallest == -1
                    && this.table.players[this.table.landlordSeat].hand.length == 1) {
                    avoided = 0;
                    if (urgency < 3) {
                        urgency = 3;
                    }
                    if (preferred == 0) {
                        preferred = -1;
                    }
                } else if (this.table.players[this.table.landlordSeat].hand.length == 2) {
                    // With the landlord at two tiles, singles are avoided while the unseen count
                    // is above 0 and below the landlord's tile count; otherwise pairs are avoided
                    // at urgency 2. Example: unseen 1 against 2 tiles avoids singles.
                    if (6 * (Table.playerCount == 3 ? 1 : 2)
                        - TileRuns.countTrailingHigh(this.table.claimed)
                        - TileRuns.countTrailingHigh(this.hand) > 0
                        && 6 * (Table.playerCount == 3 ? 1 : 2)
                            - TileRuns.countTrailingHigh(this.table.claimed)
                            - TileRuns.countTrailingHigh(this.hand)
                            < this.table.players[wrapSeat(this.table.landlordSeat)].hand.length) {
                        avoided = 0;
                        if (urgency < 3) {
                            urgency = 3;
                        }
                        if (preferred == 0) {
                            preferred = -1;
                        }
                    } else {
                        avoided = 1;
                        if (urgency < 2) {
                            urgency = 2;
                        }
                        if (preferred == 1) {
                            preferred = -1;
                        }
                    }
                }
            } else if (this.table.players[this.table.landlordSeat].hand.length == 1) {
                avoided = 0;
                if (urgency < 3) {
                    urgency = 3;
                }
                if (preferred == 0) {
                    preferred = -1;
                }
            } else if (this.table.players[this.table.landlordSeat].hand.length == 2) {
                if (6 * (Table.playerCount == 3 ? 1 : 2)
                    - TileRuns.countTrailingHigh(this.table.claimed)
                    - TileRuns.countTrailingHigh(this.hand) > 0
                    && 6 * (Table.playerCount == 3 ? 1 : 2)
                        - TileRuns.countTrailingHigh(this.table.claimed)
                        - TileRuns.countTrailingHigh(this.hand)
                        <= this.table.players[wrapSeat(this.table.landlordSeat)].hand.length) {
                    avoided = 0;
                    if (urgency < 2) {
                        urgency = 2;
                    }
                    if (preferred == 0) {
                        preferred = -1;
                    }
                } else {
                    avoided = 1;
                    if (urgency < 2) {
                        urgency = 2;
                    }
                    if (preferred == 1) {
                        preferred = -1;
                    }
                }
            }
        }
        // With no split, exactly one free single and no free pairs, singles are avoided at urgency
        // 1, for a landlord only when isSafeHand holds; one free pair and no free single avoids
        // pairs instead.
        if (this.declaredMelds == null
            && this.handState.singleMoves.size - this.handState.countPrimaryCost() == 1
            && this.handState.pairMoves.size - this.handState.countAllCost() == 0
            && (this.isLandlord(this.seat) && this.isSafeHand() || !this.isLandlord(this.seat))) {
            avoided = 0;
            if (urgency < 1) {
                urgency = 1;
            }
        } else if (this.declaredMelds == null
            && this.handState.singleMoves.size - this.handState.countPrimaryCost() == 0
            && this.handState.pairMoves.size - this.handState.countAllCost() == 1
            && (this.isLandlord(this.seat) && this.isSafeHand() || !this.isLandlord(this.seat))) {
            avoided = 1;
            if (urgency < 1) {
                urgency = 1;
            }
            if (preferred == 1) {
                preferred = -1;
            }
        }
        // Seats close to finishing override the choices above: a landlord with a neighbour at one
        // tile, the seat before the landlord when the landlord holds one tile, or the seat after
        // it when the landlord holds one, all avoid singles at urgency 3. The seat after the
        // landlord forces a discard when the next seat alone holds one tile and no split play
        // estimates 17.
        if (this.isLandlord(this.seat)
            && (this.table.players[wrapSeat(this.seat + 1)].hand.length == 1
                || this.table.players[wrapSeat(this.seat - 1)].hand.length == 1)) {
            avoided = 0;
            if (urgency < 3) {
                urgency = 3;
            }
            if (preferred == 0) {
                preferred = -1;
            }
        } else if (this.precedesLandlord(this.seat)
            && this.table.players[wrapSeat(this.seat + 1)].hand.length == 1) {
            avoided = 0;
            if (urgency < 3) {
                urgency = 3;
            }
            if (preferred == 0) {
                preferred = -1;
            }
        } else if (this.followsLandlord(this.seat)
            && this.table.players[this.table.landlordSeat].hand.length == 1) {
            avoided = 0;
            if (urgency < 3) {
                urgency = 3;
            }
            if (preferred == 0) {
                preferred = -1;
            }
        } else if (this.followsLandlord(this.seat)
            && this.table.players[wrapSeat(this.seat + 1)].hand.length == 1
            && this.table.players[wrapSeat(this.seat - 1)].hand.length != 1
            && (this.declaredMelds == null || this.declaredMelds[2] != null
                && TileRuns.maxFromEnd(this.generateLayouts(this.declaredMelds[1], this.table.playLog,
                    this.table.attachments, Table.playerCount, 1), Table.playerCount - 1) != 17
                && TileRuns.maxFromEnd(this.generateLayouts(this.declaredMelds[2], this.table.playLog,
                    this.table.attachments, Table.playerCount, 1), Table.playerCount - 1) != 17)) {
            forceSmallest = 0;
        }
        // When singles may be led and free singles, net of the split's counter, are at least as
        // many as pairs, but one or two free singles remain with no spare, lead or prefix moves
        // and the highest estimates below 15, a pickBestLead entry is preferred instead, else a
        // pair.
        if (avoided != 0 && (preferred == -1 || preferred == 0)
            && this.handState.singleMoves.size - this.handState.countPrimaryCost() > 0
            && this.handState.singleMoves.size - this.handState.countPrimaryCost()
                >= this.handState.pairMoves.size
            && (this.declaredMelds == null
                || this.handState.singleMoves.size - this.handState.countPrimaryCost()
                    - this.declaredMelds[0][1] > 0)) {
            if (this.handState.spareMoves.size == 0
                && this.handState.prefixMoves.size == 0
                && this.handState.leadMoves.size == 0
                && this.handState.singleMoves.size - this.handState.countPrimaryCost() > 0
                && this.handState.singleMoves.size - this.handState.countPrimaryCost() <= 2
                && TileRuns.maxFromEnd(this.generateLayouts(
                    this.handState.singleMoves.get(this.handState.singleMoves.size - 1),
                    this.table.playLog, this.table.attachments, Table.playerCount, 1),
                    Table.playerCount - 1) < 15) {
                int[] choice;
                if ((choice = this.pickBestLead(this.handState.tripleMoves,
                    this.handState.straightMoves, this.handState.pairStraightMoves))[0] >= 0) {
                    switch (choice[0]) {
                    case 0:
                        preferred = 2;
                        break;
                    case 1:
                        preferred = 3;
                        break;
                    case 2:
                        preferred = 4;
                        break;
                    default:
                        break;
                    }
                } else if (this.handState.pairMoves.size > 0) {
                    preferred = 1;
                }
            }
        } else {
            // The pair counterpart: with one or two free pairs whose highest estimates below 15
            // and no spare, lead or prefix moves, the category of pickBestLead's entry becomes
            // preferred.
            int[] choice;
            if (avoided != 1 && (preferred == -1 || preferred == 1)
                && this.handState.pairMoves.size - this.handState.countAllCost() > 0
                && (this.declaredMelds == null
                    || this.handState.pairMoves.size - this.handState.countAllCost()
                        - this.declaredMelds[0][2] > 0)
                && this.handState.spareMoves.size == 0
                && this.handState.prefixMoves.size == 0
                && this.handState.leadMoves.size == 0
                && this.handState.pairMoves.size - this.handState.countAllCost() > 0
                && this.handState.pairMoves.size - this.handState.countAllCost() <= 2
                && TileRuns.maxFromEnd(this.generateLayouts(
                    this.handState.pairMoves.get(this.handState.pairMoves.size - 1),
                    this.table.playLog, this.table.attachments, Table.playerCount, 1),
                    Table.playerCount - 1) < 15
                && (choice = this.pickBestLead(this.handState.tripleMoves,
                    this.handState.straightMoves, this.handState.pairStraightMoves))[0] >= 0) {
                switch (choice[0]) {
                case 0:
                    preferred = 2;
                    break;
                case 1:
                    preferred = 3;
                    break;
                case 2:
                    preferred = 4;
                    break;
                default:
                    break;
                }
            }
        }
        if (preferred == avoided) {
            preferred = -1;
        }
        // When singles are avoided and there is no split, the hand is re-solved with
        // solveWithVariant.
        if (avoided == 0 && this.declaredMelds == null) {
            this.handState = new PatternSolver();
            this.handState.solveWithVariant(this.hand, Table.playerCount, true);
        }
        // At the first lead of play (bestSeat -1) with no preference, the first free single is led
        // when it is 10 or below, spares exist, and more than one free single remains, not
        // counting one reserved when three 15s are held, or free pairs exist.
        if (preferred == -1 && this.table.bestSeat == -1
            && this.handState.singleMoves.size - this.handState.countPrimaryCost() > 0
            && this.handState.singleMoves.get(this.handState.countPrimaryCost())[1]
                % (TileRuns.maxValue + 3) <= 10
            && this.handState.spareMoves.size > 0
            && (this.handState.singleMoves.size - this.handState.countPrimaryCost()
                - (levels[0] == 3 ? 1 : 0) > 1
                || this.handState.pairMoves.size - this.handState.countAllCost() != 0)) {
            this.playSingle(this.handState.countPrimaryCost(), false);
        } else if (preferred == -1 && this.table.bestSeat == -1
            && this.handState.pairMoves.size - this.handState.countAllCost() > 0
            && this.handState.pairMoves.get(this.handState.countAllCost()
                + (this.handState.pairMoves.size - this.handState.countAllCost()) / 2)[1]
                % (TileRuns.maxValue + 3) >= 10
            && this.handState.pairMoves.size - this.handState.countAllCost() >= 2
            && (this.handState.pairMoves.size - this.handState.countAllCost()
                - (levels[0] == 3 ? 1 : 0) > 1
                || this.handState.singleMoves.size - this.handState.countPrimaryCost() != 0)) {
            this.playPair(this.handState.countAllCost(), false);
        } else {
            int[] choice;
            // Otherwise at the first lead pickBestLead's entry is led if any of the three lists is
            // non-empty.
            if (preferred == -1 && this.table.bestSeat == -1
                && (choice = this.pickBestLead(this.handState.tripleMoves,
                    this.handState.straightMoves, this.handState.pairStraightMoves))[0] >= 0) {
                switch (choice[0]) {
                case 0:
                    this.playTriple(choice[1]);
                    break;
                case 1:
                    this.playStraight(choice[1]);
                    break;
                case 2:
                    this.playPairStraight(choice[1]);
                    break;
                default:
                    break;
                }
            } else if (forceSmallest == 0 && avoided != 0 && !this.ready) {
                this.forceDiscard();
                this.ready = true;
            } else if (avoided != 0 && (preferred == 0 || preferred == -1
                && this.handState.singleMoves.size - this.handState.countPrimaryCost() > 0
                && this.handState.singleMoves.size - this.handState.countPrimaryCost()
                    >= this.handState.pairMoves.size
                && (this.declaredMelds == null
                    || this.handState.singleMoves.size - this.handState.countPrimaryCost()
                        - this.declaredMelds[0][1] > 0))) {
                if (this.isLandlord(this.seat)
                    && (this.table.players[wrapSeat(this.seat + 1)].hand.length == 1
                        || this.table.players[wrapSeat(this.seat - 1)].hand.length == 1)) {
                    this.playSingle(this.handState.singleMoves.size - 1, false);
                } else if (this.precedesLandlord(this.seat)) {
                    if (this.handState.spareMoves.size
                        < this.handState.singleMoves.size - this.handState.countPrimaryCost()) {
                        for (int k = this.handState.countPrimaryCost(); k < this.handState.singleMoves.size; k++) {
                            if (TileRuns.maxFromEnd(this.generateLayouts(
                                this.handState.singleMoves.get(k), this.table.playLog,
                                this.table.attachments, Table.playerCount, 1), Table.playerCount - 1) >= 10) {
                                this.playSingle(k, false);
                                break;
                            }
                        }
                        if (!this.acted) {
                            if (this.declaredMelds != null) {
                                this.playSingle(this.handState.countPrimaryCost(), false);
                            } else {
                                this.playSingle(this.handState.singleMoves.size - 1, false);
                            }
                        }
                    } else {
                        this.playSingle(this.handState.countPrimaryCost(), false);
                    }
                } else {
                    this.playSingle(this.handState.countPrimaryCost(), false);
                }
            } else if (avoided != 1 && (preferred == 1
                || preferred == -1 && this.handState.pairMoves.size - this.handState.countAllCost() > 0
                && (this.declaredMelds == null
                    || this.handState.pairMoves.size - this.handState.countAllCost()
                        - this.declaredMelds[0][2] > 0))) {
                if (this.table.players[this.table.landlordSeat].hand.length == 2
                    && !this.isLandlord(this.seat)) {
                    this.playPair(this.handState.pairMoves.size - 1, false);
                } else {
                    this.playPair(this.handState.countAllCost(), false);
                }
            } else if (avoided != 2 && (preferred == -1 || preferred == 2)
                && this.handState.tripleMoves.size > 0) {
                this.playTriple(0);
            } else if (avoided != 3 && (preferred == -1 || preferred == 3)
                && this.handState.straightMoves.size > 0) {
                this.playStraight(0);
            } else if (avoided != 4 && (preferred == -1 || preferred == 4)
                && this.handState.pairStraightMoves.size > 0) {
                this.playPairStraight(0);
            } else if (avoided != 5 && (preferred == -1 || preferred == 5)
                && this.handState.spareMoves.size > 0) {
                if (this.handState.leadMoves.size <= 0 && this.handState.prefixMoves.size <= 0) {
                    this.playHighCards(-1, -1);
                } else {
                    this.playHighCards(avoided, urgency);
                }
            } else if (preferred != -1 && preferred < 6 || this.handState.leadMoves.size <= 0) {
                if ((preferred == -1 || preferred >= 6) && this.handState.prefixMoves.size > 0
                    && (avoided != 0 || this.handState.singleMoves.size <= 1)
                    && (avoided != 1 || this.handState.pairMoves.size <= 1)) {
                    this.playPrefixMove(0);
                }
            } else {
                this.playLead(0, avoided);
            }
        }
        // If avoidance left nothing played: with singles avoided, spares go out at urgency 2 or
        // more unless the only spare estimates 17, else the last single; with pairs avoided,
        // spares at urgency 2 or more, else the first pair above 10 when the top pair exceeds 10,
        // or the top pair.
        if (!this.acted && avoided == 0) {
            if (urgency >= 2 && this.handState.spareMoves.size > 0
                && (this.handState.spareMoves.size != 1
                    || TileRuns.maxFromEnd(this.generateLayouts(this.handState.spareMoves.get(0),
                        this.table.playLog, this.table.attachments, Table.playerCount, 1),
                        Table.playerCount - 1) != 17)) {
                this.playHighCards(-1, -1);
            } else if (this.handState.singleMoves.size > 0) {
                this.playSingle(this.handState.singleMoves.size - 1, false);
            }
        }
        if (!this.acted && avoided == 1) {
            if (urgency >= 2 && this.handState.spareMoves.size > 0) {
                this.playHighCards(-1, -1);
            } else {
                if (this.handState.pairMoves.get(this.handState.pairMoves.size - 1)[1] > 10) {
                    for (int k = 0; k < this.handState.pairMoves.size; k++) {
                        if (this.handState.pairMoves.get(k)[1] > 10) {
                            this.playPair(k, false);
                            break;
                        }
                    }
                } else {
                    this.playPair(this.handState.pairMoves.size - 1, false);
                }
            }
        }
        Table.counter -= this.hand.length;
    }

    /**
     * Plays the first tile of the hand as a single and re-solves at once, since that tile may
     * belong to any planned move.
     */
    private void forceDiscard() {
        this.table.playLog.add(
            new int[] { 12, this.hand[0] % (TileRuns.maxValue + 3), 1 });
        this.hand = TileRuns.buildRange(this.hand, this.hand[0] % (TileRuns.maxValue + 3),
            1, 0);
        this.acted = true;
        this.handState = new PatternSolver();
        this.handState.solve(this.hand, Table.playerCount);
    }

    /**
     * Returns the category to lead for a two-play split, or -1 for no preference. Not blocked by
     * the mode-0 cells, a side estimating 17 or more is led, first side if it is exactly 17.
     * Otherwise, for a single against a pair, a side estimating more than 5 above the other makes
     * the other side led, else the pair; for other pairs of plays the higher priorityOf wins.
     * Example: single at 9, pair at 16 gives 0.
     */
    private int compareEntries(final int[] first, final int[] second) {
        final int firstRank = TileRuns.maxFromEnd(this.generateLayouts(first, this.table.playLog,
            this.table.attachments, Table.playerCount, 1), Table.playerCount - 1);
        final int secondRank = TileRuns.maxFromEnd(this.generateLayouts(second, this.table.playLog,
            this.table.attachments, Table.playerCount, 1), Table.playerCount - 1);
        final int[] nothing = this.generateLayouts(null, this.table.playLog, this.table.attachments,
            Table.playerCount, 0);
        int blocked = 0;

        if (nothing[0] > 0 || nothing[1] > 0) {
            blocked = 1;
        }
        if (blocked == 0 && (firstRank >= 17 || secondRank >= 17)) {
            if (firstRank == 17) {
                return categorizeMeld(first);
            }
            return categorizeMeld(second);
        }
        if (firstRank != 17 && secondRank != 17) {
            final int firstPriority = priorityOf(first);
            final int secondPriority = priorityOf(second);
            if (first[0] == 11 && second[0] == 12 || first[0] == 12 && second[0] == 11) {
                if (firstRank > secondRank + 5) {
                    return categorizeMeld(second);
                }
                if (secondRank > firstRank + 5) {
                    return categorizeMeld(first);
                }
                if (first[0] == 11) {
                    return categorizeMeld(first);
                }
                if (second[0] == 11) {
                    return categorizeMeld(second);
                }
                return -1;
            }
            if (firstPriority > secondPriority) {
                return categorizeMeld(first);
            }
            if (firstPriority < secondPriority) {
                return categorizeMeld(second);
            }
            return -1;
        }
        // When blocked and either side estimates 17, the side whose lowest value, [1] - [2] + 1,
        // is smaller is led; ties go to first.
        if (blocked != 0) {
            if (first[1] - first[2] + 1 > second[1] - second[2] + 1) {
                return categorizeMeld(second);
            }
            return categorizeMeld(first);
        }
        if (firstRank == 17) {
            return categorizeMeld(first);
        }
        return categorizeMeld(second);
    }

    /**
     * Maps a play to the category codes resolveTurn uses for preferred and avoided; any value of
     * 15 or more is 5 whatever its kind, and kinds outside 8 to 12 give -1.
     */
    private static int categorizeMeld(final int[] meld) {
        if (meld[1] >= 15) {
            return 5;
        }
        if (meld[0] == 12) {
            return 0;
        }
        if (meld[0] == 11) {
            return 1;
        }
        if (meld[0] == 8) {
            return 2;
        }
        if (meld[0] == 9) {
            return 3;
        }
        if (meld[0] == 10) {
            return 4;
        }
        return -1;
    }

    /**
     * Ranks the two split plays in compareEntries: values of 15 or more 0, single 1, pair 2,
     * triple 3, pair straight 4, straight and every other kind 5.
     */
    private static int priorityOf(final int[] meld) {
        if (meld[1] >= 15) {
            return 0;
        }
        if (meld[0] == 12) {
            return 1;
        }
        if (meld[0] == 11) {
            return 2;
        }
        if (meld[0] == 8) {
            return 3;
        }
        if (meld[0] == 10) {
            return 4;
        }
        if (meld[0] == 9) {
            return 5;
        }
        return 5;
    }

    /**
     * True when every planned triple, straight and pair straight estimates 17 or more, and so true
     * when those lists are empty; singles and pairs are not checked. For the landlord it is false
     * whenever mode-0 cell 0 or cell 1 is positive.
     */
    private boolean isSafeHand() {
        int[] nothing;
        if ((nothing = this.generateLayouts(null, this.table.playLog, this.table.attachments,
            Table.playerCount, 0))[0] <= 0 && nothing[1] <= 0 || !this.isLandlord(this.seat)) {
            for (int i = 0; i < this.handState.tripleMoves.size; i++) {
                if (TileRuns.maxFromEnd(this.generateLayouts(this.handState.tripleMoves.get(i),
                    this.table.playLog, this.table.attachments, Table.playerCount, 1),
                    Table.playerCount - 1) < 17) {
                    return false;
                }
            }
            for (int i = 0; i < this.handState.straightMoves.size; i++) {
                if (TileRuns.maxFromEnd(this.generateLayouts(this.handState.straightMoves.get(i),
                    this.table.playLog, this.table.attachments, Table.playerCount, 1),
                    Table.playerCount - 1) < 17) {
                    return false;
                }
            }
            for (int i = 0; i < this.handState.pairStraightMoves.size; i++) {
                if (TileRuns.maxFromEnd(this.generateLayouts(this.handState.pairStraightMoves.get(i),
                    this.table.playLog, this.table.attachments, Table.playerCount, 1),
                    Table.playerCount - 1) < 17) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Weighs the plan's weak points: each free single estimated below 17 adds 3 when the unseen
     * count is 0 and 2 otherwise; each free pair below 17, or any pair when hasNoneOver holds for
     * 2 tiles, adds 2 under an estimate of 10 and 1 otherwise; each triple, straight or pair
     * straight below 17, or shorter than the relevant opposing hand, adds 1.
     */
    private int countThreats() {
        int threats = 0;
        for (int k = this.handState.countPrimaryCost(); k < this.handState.singleMoves.size; k++) {
            if (TileRuns.maxFromEnd(this.generateLayouts(this.handState.singleMoves.get(k),
                this.table.playLog, this.table.attachments, Table.playerCount, 1),
                Table.playerCount - 1) < 17) {
                if (6 * (Table.playerCount == 3 ? 1 : 2)
                    - TileRuns.countTrailingHigh(this.table.claimed)
                    - TileRuns.countTrailingHigh(this.hand) == 0) {
                    threats += 3;
                } else {
                    threats += 2;
                }
            }
        }
        for (int k = this.handState.countAllCost(); k < this.handState.pairMoves.size; k++) {
            if (TileRuns.maxFromEnd(this.generateLayouts(this.handState.pairMoves.get(k),
                this.table.playLog, this.table.attachments, Table.playerCount, 1),
                Table.playerCount - 1) < 17
                || this.hasNoneOver(this.isLandlord(this.seat) ? 0 : 1, 2)) {
                if (TileRuns.maxFromEnd(this.generateLayouts(this.handState.pairMoves.get(k),
                    this.table.playLog, this.table.attachments, Table.playerCount, 1),
                    Table.playerCount - 1) < 10) {
                    threats += 2;
                } else {
                    threats++;
                }
            }
        }
        for (int k = 0; k < this.handState.tripleMoves.size; k++) {
            if (TileRuns.maxFromEnd(this.generateLayouts(this.handState.tripleMoves.get(k),
                this.table.playLog, this.table.attachments, Table.playerCount, 1),
                Table.playerCount - 1) < 17
                || this.hasNoneOver(this.isLandlord(this.seat) ? 0 : 1,
                    this.handState.tripleMoves.get(k)[2] * (3 + this.handState.tripleMoves.get(k)[3]))) {
                threats++;
            }
        }
        for (int k = 0; k < this.handState.straightMoves.size; k++) {
            if (TileRuns.maxFromEnd(this.generateLayouts(this.handState.straightMoves.get(k),
                this.table.playLog, this.table.attachments, Table.playerCount, 1),
                Table.playerCount - 1) < 17
                || this.hasNoneOver(this.isLandlord(this.seat) ? 0 : 1,
                    this.handState.straightMoves.get(k)[2])) {
                threats++;
            }
        }
        for (int k = 0; k < this.handState.pairStraightMoves.size; k++) {
            if (TileRuns.maxFromEnd(this.generateLayouts(this.handState.pairStraightMoves.get(k),
                this.table.playLog, this.table.attachments, Table.playerCount, 1),
                Table.playerCount - 1) < 17
                || this.hasNoneOver(this.isLandlord(this.seat) ? 0 : 1,
                    this.handState.pairStraightMoves.get(k)[2] * 2)) {
                threats++;
            }
        }
        return threats;
    }

    /**
     * Mode 0, used for the landlord, is true when no other seat holds more than count tiles; mode
     * 1 is true when the landlord holds count tiles or fewer. Any other mode gives true.
     */
    private boolean hasNoneOver(final int mode, final int count) {
        if (mode == 0) {
            for (int k = 0; k < Table.playerCount; k++) {
                if (k != this.table.landlordSeat && this.table.players[k].hand.length > count) {
                    return false;
                }
            }
        } else if (mode == 1 && this.table.players[this.table.landlordSeat].hand.length > count) {
            return false;
        }
        return true;
    }

    // Decides how hard to try to beat the previous play, then tries to beat it.
    private void decideAction() {
        if (this.pendingClaim) {
            this.acted = false;
            return;
        }
        this.planChanged = false;
        // i is the effort passed as mode to the answer* methods. 0 passes, 1 to 3 ask for
        // increasing effort, and 4 also allows a bomb below when nothing else was played.
        int i = 0;
        // The split is recomputed here on every call rather than read from declaredMelds. A
        // previous play of kind 0 is always answered with effort 0.
        final int[] meld = this.previousPlay();
        final int[][] melds = this.findWinningSplit();
        if (meld[0] == 0) {
            i = 0;
        } else if (this.isLandlord(this.seat)) {
            // For each role, a split leaving a single play answers at effort 3, or 4 when lead or
            // prefix moves exist.
            if (melds != null && melds[2] == null) {
                if (this.handState.leadMoves.size <= 0 && this.handState.prefixMoves.size <= 0) {
                    i = 3;
                } else {
                    i = 4;
                }
            } else if (this.handState.countMoves() != 0 && melds == null
                && (this.handState.countMoves() > 4
                    || this.handState.singleMoves.size - this.handState.countPrimaryCost()
                        + this.handState.pairMoves.size - this.handState.countAllCost() > 1
                    || !this.isSafeHand())) {
                // Effort 4 for a value of 15 or more in the first round (log size equal to
                // playerCount), no free singles or pairs, two own passes in a row, or a bestSeat
                // holding five or fewer tiles; 3 when the next seat nears finishing with a single
                // or pair, for single 14 or 16 under conditions, up to eight tiles for bestSeat,
                // or one own pass; else 1.
                if (meld[0] > 0 && meld[1] >= 15 && this.table.playLog.size == Table.playerCount) {
                    i = 4;
                } else if (this.handState.singleMoves.size - this.handState.countPrimaryCost() <= 0
                    && this.handState.pairMoves.size - this.handState.countAllCost() <= 0) {
                    i = 4;
                } else if (this.lastRoundsArePasses(2)) {
                    i = 4;
                } else if (this.table.players[wrapSeat(this.table.bestSeat)].hand.length <= 5) {
                    i = 4;
                } else if (this.table.players[wrapSeat(this.seat + 1)].hand.length == 1 && meld[0] == 12
                    || this.table.players[wrapSeat(this.seat + 1)].hand.length == 2 && meld[0] == 11) {
                    i = 3;
                } else if (meld[0] == 12 && meld[1] == 14
                    && TileRuns.countTrailingHigh(this.hand) >= (6 * (Table.playerCount == 3 ? 1 : 2)
                        - TileRuns.countTrailingHigh(this.table.claimed)) / 2) {
                    i = 3;
                } else if (meld[0] == 12 && meld[1] == 16) {
                    i = 3;
                } else if (this.table.players[wrapSeat(this.table.bestSeat)].hand.length <= 8
                    && (meld[0] == 11 || meld[0] == 12)
                    && TileRuns.countTrailingHigh(this.hand) >= (6 * (Table.playerCount == 3 ? 1 : 2)
                        - TileRuns.countTrailingHigh(this.table.claimed)) / 2) {
                    i = 3;
                } else if (this.lastRoundsArePasses(1)) {
                    i = 3;
                } else if (this.table.players[wrapSeat(this.table.bestSeat)].hand.length <= 8) {
                    i = 3;
                } else {
                    i = 1;
                }
            } else {
                i = 4;
            }
        } else if (this.precedesLandlord(this.seat)) {
            if (melds != null && melds[2] == null) {
                if (this.handState.leadMoves.size <= 0 && this.handState.prefixMoves.size <= 0) {
                    i = 3;
                } else {
                    i = 4;
                }
            } else if (this.handState.countMoves() == 0) {
                i = 4;
            } else if (this.followsLandlord(this.table.bestSeat)
                && this.table.players[wrapSeat(this.table.bestSeat)].hand.length <= 2
                && (melds == null || melds != null && melds[2] != null)
                && this.table.players[this.table.landlordSeat].hand.length >= 2
                && (meld[0] <= 10 || TileRuns.maxFromEnd(this.generateLayouts(meld, this.table.playLog,
                    this.table.attachments, Table.playerCount, 1), Table.playerCount - 1) == 17)) {
                i = 0;
            } else if (melds != null && (melds[2] == null || melds[2] != null && (meld[0] != 12
                || meld[0] == 12 && this.handState.spareMoves.size > 0
                    && TileRuns.maxFromEnd(this.generateLayouts(
                        this.handState.spareMoves.get(this.handState.spareMoves.size - 1),
                        this.table.playLog, this.table.attachments, Table.playerCount, 1),
                        Table.playerCount - 1) == 17))
                || this.handState.countMoves() == 0
                || this.handState.countMoves() <= 4
                    && this.handState.singleMoves.size - this.handState.countPrimaryCost()
                        + this.handState.pairMoves.size - this.handState.countAllCost() <= 1
                    && this.isLandlord(this.table.bestSeat) && this.isSafeHand()) {
                i = 4;
            } else if (this.checkLookahead(2) && this.isLandlord(this.table.bestSeat)
                && this.generateLayouts(null, this.table.playLog, this.table.attachments,
                    Table.playerCount, 0)[0] == 0) {
                i = 4;
            } else if (this.table.playLog.size < Table.playerCount
                && this.isLandlord(this.table.bestSeat) && meld[0] > 0 && meld[1] >= 15) {
                i = 4;
            } else if (this.isLandlord(this.table.bestSeat)
                && this.handState.singleMoves.size - this.handState.countPrimaryCost() <= 0
                && this.handState.pairMoves.size - this.handState.countAllCost() <= 0) {
                i = 4;
            } else if (this.table.players[wrapSeat(this.table.bestSeat)].hand.length <= 5
                && this.isLandlord(this.table.bestSeat)) {
                i = 3;
            } else if (this.checkLookahead(1) && this.isLandlord(this.table.bestSeat)) {
                i = 3;
            } else if ((this.table.players[wrapSeat(this.seat + 1)].hand.length == 1 && meld[0] == 12
                || this.table.players[wrapSeat(this.seat + 1)].hand.length == 2 && meld[0] == 11)
                && TileRuns.maxFromEnd(this.generateLayouts(meld, this.table.playLog,
                    this.table.attachments, Table.playerCount, 1), Table.playerCount - 1) < 17) {
                i = 3;
            } else if (this.isLandlord(this.table.bestSeat) && meld[0] == 12 && meld[1] == 16) {
                i = 3;
            } else if (this.table.players[wrapSeat(this.table.bestSeat)].hand.length <= 8
                && this.isLandlord(this.table.bestSeat)) {
                i = 3;
            } else if (this.isLandlord(this.table.bestSeat) && (meld[0] == 11 || meld[0] == 12)
                && (this.table.players[wrapSeat(this.table.bestSeat)].hand.length <= 8 || meld[1] >= 12)
                && TileRuns.countTrailingHigh(this.hand) >= (6 * (Table.playerCount == 3 ? 1 : 2)
                    - TileRuns.countTrailingHigh(this.table.claimed)) / 2) {
                i = 3;
            } else if (this.followsLandlord(this.table.bestSeat) && meld[0] <= 10) {
                i = 0;
            } else if (this.followsLandlord(this.table.bestSeat) && meld[0] > 10) {
                if (TileRuns.maxFromEnd(this.generateLayouts(meld, this.table.playLog,
                    this.table.attachments, Table.playerCount, 1), Table.playerCount - 1) == 17) {
                    i = 0;
                } else if (this.table.players[this.table.landlordSeat].hand.length > 2
                    && (meld[1] >= 10 || this.table.players[this.table.landlordSeat].hand.length > 10)) {
                    if (TileRuns.maxFromEnd(this.generateLayouts(meld, this.table.playLog,
                        this.table.attachments, Table.playerCount, 1), Table.playerCount - 1) < 14
                        && this.table.players[this.table.landlordSeat].hand.length >= 10
                        && (meld[0] == 11 || meld[0] == 12)) {
                        i = 2;
                    } else if (TileRuns.maxFromEnd(this.generateLayouts(meld, this.table.playLog,
                        this.table.attachments, Table.playerCount, 1), Table.playerCount - 1) >= 12) {
                        i = 0;
                    } else {
                        i = 1;
                    }
                } else if (meld[0] == 11 && this.table.players[this.table.landlordSeat].hand.length == 1
                    || this.table.players[this.table.bestSeat].hand.length == 1) {
                    i = 0;
                } else {
                    i = 3;
                }
            } else {
                i = 2;
            }
        } else if (this.followsLandlord(this.seat)) {
            if (melds != null && melds[2] == null) {
                if (this.handState.leadMoves.size <= 0 && this.handState.prefixMoves.size <= 0) {
                    i = 3;
                } else {
                    i = 4;
                }
            } else if (this.handState.countMoves() == 0) {
                i = 4;
            } else if (this.precedesLandlord(this.table.bestSeat)
                && this.table.players[wrapSeat(this.table.bestSeat)].hand.length <= 2
                && (melds == null || melds != null && melds[2] != null)
                && TileRuns.maxFromEnd(this.generateLayouts(meld, this.table.playLog,
                    this.table.attachments, Table.playerCount, 1), Table.playerCount - 1) >= 14) {
                i = 0;
            } else if (melds != null && (melds[2] == null || melds[2] != null && (meld[0] != 12
                || meld[0] == 12 && this.handState.spareMoves.size > 0
                    && TileRuns.maxFromEnd(this.generateLayouts(
                        this.handState.spareMoves.get(this.handState.spareMoves.size - 1),
                        this.table.playLog, this.table.attachments, Table.playerCount, 1),
                        Table.playerCount - 1) == 17))
                || this.handState.countMoves() == 0
                || this.handState.countMoves() <= 4
                    && this.handState.singleMoves.size - this.handState.countPrimaryCost()
                        + this.handState.pairMoves.size - this.handState.countAllCost() <= 1
                    && this.isLandlord(this.table.bestSeat) && this.isSafeHand()) {
                i = 4;
            } else if (this.table.playLog.size < Table.playerCount
                && this.isLandlord(this.table.bestSeat) && meld[0] > 0 && meld[1] >= 15) {
                i = 4;
            } else if (this.checkLookahead(3) && this.isLandlord(this.table.bestSeat)
                && this.generateLayouts(null, this.table.playLog, this.table.attachments,
                    Table.playerCount, 0)[0] == 0) {
                i = 4;
            } else if (this.handState.singleMoves.size - this.handState.countPrimaryCost() <= 0
                && this.handState.pairMoves.size - this.handState.countAllCost() <= 0
                && this.isLandlord(this.table.bestSeat)) {
                i = 4;
            } else if (this.table.players[wrapSeat(this.table.bestSeat)].hand.length <= 5
                && this.isLandlord(this.table.bestSeat)
                && this.handState.singleMoves.size + this.handState.pairMoves.size <= 1) {
                i = 4;
            } else if (meld[0] == 11 && this.table.sentinels[1] == -2
                && this.isLandlord(this.table.bestSeat)) {
                i = 3;
            } else if (meld[0] == 12 && this.table.sentinels[0] == -2
                && this.isLandlord(this.table.bestSeat)) {
                i = 3;
            } else if (this.isLandlord(this.table.bestSeat)
                && (this.table.players[wrapSeat(this.table.bestSeat)].hand.length <= 8 || meld[1] >= 12)
                && (meld[0] == 11 || meld[0] == 12)
                && TileRuns.countTrailingHigh(this.hand) >= (6 * (Table.playerCount == 3 ? 1 : 2)
                    - TileRuns.countTrailingHigh(this.table.claimed)) / 2) {
                i = 3;
            } else if (this.checkLookahead(2) && this.isLandlord(this.table.bestSeat)) {
                i = 3;
            } else if (this.isLandlord(this.table.bestSeat) && meld[0] == 12 && meld[1] == 16) {
                i = 3;
            } else if (this.table.players[wrapSeat(this.table.bestSeat)].hand.length <= 4
                && this.isLandlord(this.table.bestSeat)) {
                i = 3;
            } else if (this.table.players[wrapSeat(this.table.bestSeat)].hand.length <= 8
                && this.isLandlord(this.table.bestSeat)) {
                i = 2;
            } else if (meld[0] == 11 && this.table.sentinels[1] < 10) {
                i = 2;
            } else if (meld[0] == 12 && this.table.sentinels[0] < 10) {
                i = 2;
            } else if (this.checkLookahead(1) && this.isLandlord(this.table.bestSeat)) {
                i = 2;
            } else {
                i = 1;
            }
        }
        // The adjustments below are skipped only when a one-play finish already set effort 4.
        if (melds == null || melds[2] != null || i != 4) {
            // A landlord with at most two threats, or another seat with a safe hand and at most
            // one free single or pair, goes to 4, except that the seat before the landlord lets a
            // single estimated 16 from the seat after the landlord through.
            if (this.isLandlord(this.seat) && this.countThreats() <= 2
                || !this.isLandlord(this.seat) && this.isSafeHand()
                    && this.handState.singleMoves.size - this.handState.countPrimaryCost()
                        + this.handState.pairMoves.size - this.handState.countAllCost() <= 1) {
                i = 4;
                if (this.precedesLandlord(this.seat) && this.followsLandlord(this.table.bestSeat)
                    && TileRuns.maxFromEnd(this.generateLayouts(meld, this.table.playLog,
                        this.table.attachments, Table.playerCount, 1), Table.playerCount - 1) == 16
                    && meld[0] == 12) {
                    i = 0;
                }
            }
            // The seat before the landlord passes on a play estimated 14 or more from the seat
            // after the landlord when that seat holds two or fewer tiles, its own plan has three
            // or more moves and more than one threat, and the estimate plus the landlord's tile
            // count reaches 17. Example: 15 with the landlord at 2 gives 17.
            if (this.precedesLandlord(this.seat)
                && this.table.players[wrapSeat(this.table.landlordSeat + 1)].hand.length <= 2
                && this.handState.countMoves() >= 3
                && TileRuns.maxFromEnd(this.generateLayouts(meld, this.table.playLog,
                    this.table.attachments, Table.playerCount, 1), Table.playerCount - 1) >= 14
                && this.followsLandlord(this.table.bestSeat) && this.countThreats() > 1
                && TileRuns.maxFromEnd(this.generateLayouts(meld, this.table.playLog,
                    this.table.attachments, Table.playerCount, 1), Table.playerCount - 1)
                    + this.table.players[wrapSeat(this.table.landlordSeat)].hand.length >= 17) {
                i = 0;
            }
            // Seats other than the landlord step back from 4 to 3 against a landlord holding more
            // than eight tiles when they have over one threat or the play estimates 10 or less,
            // and also when the hand is unsafe and only prefix moves are held.
            if (!this.isLandlord(this.seat) && i == 4 && this.isLandlord(this.table.bestSeat)
                && this.table.players[this.table.landlordSeat].hand.length > 8
                && (this.countThreats() > 1 || TileRuns.maxFromEnd(this.generateLayouts(meld,
                    this.table.playLog, this.table.attachments, Table.playerCount, 1),
                    Table.playerCount - 1) <= 10)) {
                i = 3;
            }
            if (!this.isLandlord(this.seat) && i == 4 && this.isLandlord(this.table.bestSeat)
                && !this.isSafeHand() && this.handState.prefixMoves.size > 0
                && this.handState.leadMoves.size == 0) {
                i = 3;
            }
            // The seat after the landlord goes to 4 when it holds lead or prefix moves, the seat
            // before the landlord holds one tile, its first tile's value is 6 or below and the
            // landlord holds more than two.
            if (this.followsLandlord(this.seat)
                && (this.handState.prefixMoves.size > 0 || this.handState.leadMoves.size > 0)
                && this.table.players[wrapSeat(this.table.landlordSeat - 1)].hand.length == 1
                && this.hand[0] % (TileRuns.maxValue + 3) <= 6
                && this.table.players[this.table.landlordSeat].hand.length > 2) {
                i = 4;
            }
            // A pair from a seat other than the landlord is let through when the landlord holds
            // two tiles, the current round did not open after all other seats passed, the unseen
            // count is below the landlord's tiles and more than one free single remains.
            if (meld[0] == 11 && !this.isLandlord(this.table.bestSeat)
                && this.table.players[wrapSeat(this.table.landlordSeat)].hand.length == 2
                && !isFreeSlot(this.table.playLog,
                    this.table.playLog.size - this.table.playLog.size % Table.playerCount)
                && 6 * (Table.playerCount == 3 ? 1 : 2)
                    - TileRuns.countTrailingHigh(this.table.claimed)
                    - TileRuns.countTrailingHigh(this.hand)
                    < this.table.players[wrapSeat(this.table.landlordSeat)].hand.length
                && this.handState.singleMoves.size - this.handState.countPrimaryCost() > 1) {
                i = 0;
            }
            // A landlord without a safe finish never answers at 4 while any other seat holds two
            // or fewer tiles; it drops to 3.
            if (this.isLandlord(this.seat)
                && (!this.isSafeHand()
                    || this.handState.singleMoves.size - this.handState.countPrimaryCost()
                        + this.handState.pairMoves.size - this.handState.countAllCost() > 1)
                && i == 4) {
                for (int k = 0; k < Table.playerCount; k++) {
                    if (k != this.seat && this.table.players[k].hand.length <= 2) {
                        i = 3;
                        break;
                    }
                }
            }
        }
        // Only kinds 8 to 12 reach an answer* method; other kinds are answered only by the
        // effort-4 fallback below.
        switch (meld[0]) {
        case 8:
            this.answerTripleRun(meld, i);
            break;
        case 9:
            this.answerStraight(meld, i);
            break;
        case 10:
            this.answerPairStraight(meld, i);
            break;
        case 11:
            this.answerPair(meld, i);
            break;
        case 12:
            this.answerSingle(meld, i);
            break;
        default:
            break;
        }
        // At effort 4 with nothing played, a hand without lead or prefix moves plays four or more
        // 15s as one kind levels[0] - 1 play.
        if (!this.acted && i == 4) {
            if (this.handState.leadMoves.size <= 0 && this.handState.prefixMoves.size <= 0) {
                if (TileRuns.countByLevel(this.handState.spareMoves)[0] >= 4) {
                    final int[] levels = TileRuns.countByLevel(this.handState.spareMoves);
                    this.hand = TileRuns.buildRange(this.hand, 15, 1, levels[0] - 1);
                    this.table.playLog.add(new int[] { levels[0] - 1, 15, 1, 0 });
                    for (int k = 0; k < levels[0]; k++) {
                        this.handState.spareMoves.removeAt(0);
                    }
                    this.acted = true;
                }
            } else {
                // order lists lead-move kinds at positions 0, 2, 3, 5 and 6 and prefix kinds 2, 1
                // and 0 at positions 1, 4 and 7. Setting k to 8 and m to the list size leaves both
                // loops after the first play.
                final int[] order = { 3, 2, 4, 5, 1, 6, 7, 0 };
                if (meld[0] >= 8) {
                    for (int k = 0; k < 8; k++) {
                        if (k != 1 && k != 4 && k != 7) {
                            for (int m = 0; m < this.handState.leadMoves.size; m++) {
                                if (this.handState.leadMoves.get(m)[0] == order[k]) {
                                    this.playLead(m, -1);
                                    k = 8;
                                    m = this.handState.leadMoves.size;
                                }
                            }
                        } else {
                            for (int m = 0; m < this.handState.prefixMoves.size; m++) {
                                // Prefix moves are held back while more than two free singles
                                // remain, unless a seat other than the landlord faces a landlord
                                // holding two or more tiles.
                                if (this.handState.prefixMoves.get(m)[0] == order[k]
                                    && (this.handState.singleMoves.size - this.handState.countPrimaryCost() <= 2
                                        || !this.isLandlord(this.seat)
                                            && this.table.players[this.table.landlordSeat].hand.length >= 2)) {
                                    this.playPrefixMove(m);
                                    k = 8;
                                    m = this.handState.prefixMoves.size;
                                }
                            }
                        }
                    }
                } else {
                    // start is the inverse of order, so the search begins at the previous play's
                    // own kind: there a higher value [1] is required, and any entry of a later
                    // kind in order is accepted. Example: kind 4 starts at position 2 and needs a
                    // kind-4 lead above its value, then accepts any kind 5.
                    final int[] start = { 7, 4, 1, 0, 2, 3, 5, 6 };
                    for (int k = start[meld[0]]; k < 8; k++) {
                        if (k != 1 && k != 4 && k != 7) {
                            for (int m = 0; m < this.handState.leadMoves.size; m++) {
                                if (this.handState.leadMoves.get(m)[0] == order[k]
                                    && (k == start[meld[0]] && this.handState.leadMoves.get(m)[1] > meld[1]
                                        || this.handState.leadMoves.get(m)[0] != meld[0])) {
                                    this.playLead(m, -1);
                                    k = 8;
                                    m = this.handState.leadMoves.size;
                                }
                            }
                        } else {
                            for (int m = 0; m < this.handState.prefixMoves.size; m++) {
                                if (this.handState.prefixMoves.get(m)[0] == order[k]
                                    && (k == start[meld[0]] && this.handState.prefixMoves.get(m)[1] > meld[1]
                                        || this.handState.prefixMoves.get(m)[0] != meld[0])
                                    && (this.handState.singleMoves.size - this.handState.countPrimaryCost() <= 2
                                        || !this.isLandlord(this.seat)
                                            && this.table.players[this.table.landlordSeat].hand.length >= 2)) {
                                    this.playPrefixMove(m);
                                    k = 8;
                                    m = this.handState.prefixMoves.size;
                                }
                            }
                        }
                    }
                }
            }
        }
        // With nothing played at effort 3 or 4, the answer is retried at each lower effort down to
        // 1, stopping at the first play. Example: from 4 it tries 3, 2 and 1.
        if (!this.acted && i > 2) {
            for (int k = i - 1; k > 0 && !this.acted; k--) {
                i--;
                switch (meld[0]) {
                case 8:
                    this.answerTripleRun(meld, i);
                    break;
                case 9:
                    this.answerStraight(meld, i);
                    break;
                case 10:
                    this.answerPairStraight(meld, i);
                    break;
                case 11:
                    this.answerPair(meld, i);
                    break;
                case 12:
                    this.answerSingle(meld, i);
                    break;
                default:
                    break;
                }
            }
        }
        // Any play, or a plan replaced by an answer* method, clears the cached split and solves
        // the whole hand again, so the next decision starts from a plan matching hand.
        if (this.acted || this.planChanged) {
            this.declaredMelds = null;
            this.handState = new PatternSolver();
            this.handState.solve(this.hand, Table.playerCount);
        }
        // When the seat before the landlord passes on a single or pair, the matching sentinel
        // drops: a positive stored value becomes -1, anything else falls by one. Example: after it
        // plays a pair of 9, sentinels[1] is 9, then -1 and -2 after two passes on pairs.
        if (!this.acted && this.precedesLandlord(this.seat)) {
            if (meld[0] == 11) {
                if (this.table.sentinels[1] > 0) {
                    this.table.sentinels[1] = -1;
                    return;
                }
                this.table.sentinels[1]--;
                return;
            }
            if (meld[0] == 12) {
                if (this.table.sentinels[0] > 0) {
                    this.table.sentinels[0] = -1;
                    return;
                }
                this.table.sentinels[0]--;
            }
        }
    }

    /**
     * Reads the entries count rounds back, playerCount apart, starting with the one playerCount
     * before the log's end; each must exist and be a pass. Example with three seats, log size 10
     * and count 2: entries 7 and 4 are checked.
     */
    private boolean lastRoundsArePasses(final int count) {
        for (int k = 0; k < count; k++) {
            if (this.table.playLog.size - (k + 1) * Table.playerCount < 0 || this.table.playLog
                .get(this.table.playLog.size - (k + 1) * Table.playerCount)[0] != -1) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the round-opening entries, those at multiples of playerCount, were free leads over
     * the last count rounds. The count drops by one when the landlord holds ten or fewer tiles,
     * and strong leads shorten it further, each triple, straight or pair straight repeat costing
     * more. Example: count 2 with a free single estimated 10 or more ends after one round.
     */
    private boolean checkLookahead(int count) {
        if (this.table.players[this.table.landlordSeat].hand.length <= 10) {
            count--;
        }
        int triples = 0;
        int straights = 0;
        int pairStraights = 0;
        for (int k = 0; k <= this.table.playLog.size - this.table.playLog.size
            % Table.playerCount; k += Table.playerCount) {
            final int[] entry;
            if ((entry = this.table.playLog.get(k))[0] == 8) {
                triples++;
            } else if (entry[0] == 9) {
                straights++;
            } else if (entry[0] == 10) {
                pairStraights++;
            }
        }
        for (int k = 0; k < count; k++) {
            if (this.table.playLog.size - this.table.playLog.size % Table.playerCount
                - k * Table.playerCount < 0
                || !isFreeSlot(this.table.playLog, this.table.playLog.size
                    - this.table.playLog.size % Table.playerCount - k * Table.playerCount)) {
                return false;
            }
            final int[] entry;
            switch ((entry = this.table.playLog.get(this.table.playLog.size
                - this.table.playLog.size % Table.playerCount - k * Table.playerCount))[0]) {
            case 8:
                if (TileRuns.maxFromEnd(this.generateLayouts(entry, this.table.playLog,
                    this.table.attachments, Table.playerCount, 1), Table.playerCount - 1) >= 10) {
                    count -= 2 + triples;
                    break;
                }
                if (entry[2] > 1) {
                    count -= 2 + triples;
                }
                break;
            case 9:
                if (entry[2] >= 8) {
                    count -= 2 + straights;
                }
                break;
            case 10:
                if (entry[2] >= 4) {
                    count -= 2 + pairStraights;
                }
                break;
            case 11:
                if (TileRuns.maxFromEnd(this.generateLayouts(entry, this.table.playLog,
                    this.table.attachments, Table.playerCount, 1), Table.playerCount - 1) >= 10) {
                    count -= 2;
                }
                break;
            case 12:
                if (TileRuns.maxFromEnd(this.generateLayouts(entry, this.table.playLog,
                    this.table.attachments, Table.playerCount, 1), Table.playerCount - 1) >= 10) {
                    count--;
                }
                break;
            default:
                break;
            }
        }
        return true;
    }

    // Completes the player's partial selection to a playable combination.
    public final void computeClaimPlan() {
        // selection is rebuilt from the flags in hand order, so selection[0] is the first marked
        // tile.
        int count = 0;
        for (int k = 0; k < this.claimed.length; k++) {
            if (this.claimed[k] == 1) {
                count++;
            }
        }
        this.selection = new int[count];
        int pos = 0;
        for (int k = 0; k < this.claimed.length; k++) {
            if (this.claimed[k] == 1) {
                this.selection[pos++] = this.hand[k];
            }
        }
        final int[][] groups = TileRuns.splitRuns(this.selection);
        final int[][] fixed = TileRuns.splitRunsFixed(this.selection);
        final int[] groupCounts = new int[groups.length];
        for (int k = 0; k < groupCounts.length; k++) {
            groupCounts[k] = TileRuns.indexOfLastOther(groups[k], 0);
        }
        final int[] fixedCounts = new int[fixed.length];
        for (int k = 0; k < fixedCounts.length; k++) {
            fixedCounts[k] = TileRuns.indexOfLastOther(fixed[k], 0);
        }
        final int[][] handGroups = TileRuns.splitRuns(this.hand);
        final int[][] handFixed = TileRuns.splitRunsFixed(this.hand);
        final int[] handGroupCounts = new int[handGroups.length];
        for (int k = 0; k < groupCounts.length; k++) {
            handGroupCounts[k] = TileRuns.indexOfLastOther(handGroups[k], 0);
        }
        final int[] handFixedCounts = new int[handFixed.length];
        int index;
        for (index = 0; index < fixedCounts.length; index++) {
            handFixedCounts[index] = TileRuns.indexOfLastOther(handFixed[index], 0);
        }
        // Answering another seat's play: the marks are completed to prev's shape only when one
        // value, or one triple, is marked above prev's lowest value and findRunStart finds the
        // whole shape in hand.
        if (this.table.bestSeat != -1 && this.seat != this.table.bestSeat) {
            final int[] prev = this.previousPlay();
            int handled = 0;
            // A single marked tile above a pair gets one more unmarked copy of its value.
            if (prev[0] == 11) {
                if (groupCounts[0] == 1
                    && this.selection[0] % (TileRuns.maxValue + 3) > prev[1] % (TileRuns.maxValue + 3)
                    && TileRuns.findRunStart(handGroups, 1, 1,
                        this.selection[0] % (TileRuns.maxValue + 3)) != -1) {
                    handled = 1;
                    int need = 1;
                    int last = 0;
                    for (int k = 0; k < this.hand.length && need > 0; k++) {
                        if (this.hand[k] % (TileRuns.maxValue + 3) == this.selection[0]
                            % (TileRuns.maxValue + 3) && this.claimed[k] == 0) {
                            need--;
                            last = k;
                            this.claimed[last] = 1;
                        }
                    }
                    if (this.cursor < last) {
                        this.cursor = last;
                    }
                }
            } else if (prev[0] == 8) {
                // A single marked tile against a triple run gets two more copies of its value and
                // three of each following value; k is shared across steps, so the scan moves
                // forward through hand only.
                if (groupCounts[0] == 1
                    && this.selection[0] % (TileRuns.maxValue + 3) > prev[1] - prev[2] + 1
                    && TileRuns.findRunStart(handGroups, 2, prev[2],
                        this.selection[0] % (TileRuns.maxValue + 3)) != -1) {
                    handled = 1;
                    int last = 0;
                    int k = 0;
                    for (int step = 0; step < prev[2]; step++) {
                        int need;
                        if (step == 0) {
                            need = 2;
                        } else {
                            need = 3;
                        }
                        for (; k < this.hand.length && need > 0; k++) {
                            if (this.hand[k] % (TileRuns.maxValue + 3)
                                == this.selection[0] % (TileRuns.maxValue + 3) + step
                                && this.claimed[k] == 0) {
                                need--;
                                last = k;
                                this.claimed[last] = 1;
                            }
                        }
                    }
                    if (this.cursor < last) {
                        this.cursor = last;
                    }
                } else if (groupCounts[2] == 1
                    && groups[2][0] % (TileRuns.maxValue + 3) > prev[1] - prev[2] + 1
                    && TileRuns.findRunStart(handGroups, 2, prev[2],
                        groups[2][0] % (TileRuns.maxValue + 3) % (TileRuns.maxValue + 3)) != -1) {
                    handled = 1;
                    int last = 0;
                    int k = 0;
                    for (int step = 1; step < prev[2]; step++) {
                        int need = 3;
                        for (; k < this.hand.length && need > 0; k++) {
                            if (this.hand[k] % (TileRuns.maxValue + 3)
                                == groups[2][0] % (TileRuns.maxValue + 3) + step
                                && this.claimed[k] == 0) {
                                need--;
                                last = k;
                                this.claimed[last] = 1;
                            }
                        }
                    }
                    if (this.cursor < last) {
                        this.cursor = last;
                    }
                }
            } else if (prev[0] == 9) {
                // A single marked tile against a straight gets one tile of each following value.
                if (groupCounts[0] == 1
                    && this.selection[0] % (TileRuns.maxValue + 3) > prev[1] - prev[2] + 1
                    && TileRuns.findRunStart(handGroups, 0, prev[2],
                        this.selection[0] % (TileRuns.maxValue + 3)) != -1) {
                    handled = 1;
                    int last = 0;
                    for (int step = 1; step < prev[2]; step++) {
                        last = TileRuns.indexOfSameClass(this.hand,
                            this.selection[0] % (TileRuns.maxValue + 3) + step);
                        this.claimed[last] = 1;
                    }
                    if (this.cursor < last) {
                        this.cursor = last;
                    }
                }
            } else if (prev[0] == 10 && groupCounts[0] == 1
                && this.selection[0] % (TileRuns.maxValue + 3) > prev[1] - prev[2] + 1
                && TileRuns.findRunStart(handGroups, 1, prev[2],
                    this.selection[0] % (TileRuns.maxValue + 3)) != -1) {
                handled = 1;
                int last = 0;
                int k = 0;
                for (int step = 0; step < prev[2]; step++) {
                    int need;
                    if (step == 0) {
                        need = 1;
                    } else {
                        need = 2;
                    }
                    for (; k < this.hand.length && need > 0; k++) {
                        if (this.hand[k] % (TileRuns.maxValue + 3)
                            == this.selection[0] % (TileRuns.maxValue + 3) + step
                            && this.claimed[k] == 0) {
                            need--;
                            last = k;
                            this.claimed[last] = 1;
                        }
                    }
                }
                if (this.cursor < last) {
                    this.cursor = last;
                }
            }
            // If nothing matched and prev is kind 8 to 12 or an attached kind 3 to 7, marking a
            // value held four or more times, other than 15, marks all its copies; marking a 16 or
            // 17 marks every 16 and 17 when countEnds shows 2 of them with three seats, 4 with
            // four, or at least 2 and not one of each with five.
            if (handled == 0 && (prev[0] >= 8 && prev[0] <= 12
                || prev[0] >= 3 && prev[0] < 8 && prev[3] != 0)) {
                if (groupCounts[0] == 1
                    && handFixedCounts[TileRuns.indexOfSameClass(handGroups[0],
                        this.selection[0] % (TileRuns.maxValue + 3))] >= 4
                    && this.selection[0] % (TileRuns.maxValue + 3) != 15) {
                    int need = handFixedCounts[TileRuns.indexOfSameClass(handGroups[0],
                        this.selection[0] % (TileRuns.maxValue + 3))] - 1;
                    int last = 0;
                    handled = 1;
                    for (int k = 0; k < this.hand.length && need > 0; k++) {
                        if (this.hand[k] % (TileRuns.maxValue + 3) == this.selection[0]
                            % (TileRuns.maxValue + 3) && this.claimed[k] == 0) {
                            need--;
                            last = k;
                            this.claimed[last] = 1;
                        }
                    }
                    if (this.cursor < last) {
                        this.cursor = last;
                    }
                } else if (groupCounts[0] == 1
                    && this.selection[0] % (TileRuns.maxValue + 3) >= 16 && prev[0] != 12) {
                    final int[] ends = TileRuns.countEnds(this.hand);
                    if (Table.playerCount == 5 && ends[0] + ends[1] >= 2
                        && (ends[0] != 1 || ends[1] != 1)
                        || Table.playerCount == 4 && ends[0] + ends[1] == 4
                        || Table.playerCount == 3 && ends[0] + ends[1] == 2) {
                        int last = 0;
                        handled = 1;
                        for (int k = 0; k < this.hand.length; k++) {
                            if (this.hand[k] % (TileRuns.maxValue + 3) >= 16 && this.claimed[k] == 0) {
                                last = k;
                                this.claimed[last] = 1;
                            }
                        }
                        if (this.cursor < last) {
                            this.cursor = last;
                        }
                    }
                }
            }
            // Against a kind below 8 the same completions are kept only when findBeatingIndex says
            // the built candidate beats prev. Example: four 9s build {3, 9, 1, 0}.
            if (handled == 0 && prev[0] < 8) {
                if (groupCounts[0] == 1
                    && handFixedCounts[TileRuns.indexOfSameClass(handGroups[0],
                        this.selection[0] % (TileRuns.maxValue + 3))] >= 4) {
                    int need = handFixedCounts[TileRuns.indexOfSameClass(handGroups[0],
                        this.selection[0] % (TileRuns.maxValue + 3))] - 1;
                    final IntArrayList candidate = new IntArrayList();
                    candidate.add(new int[] {
                        need, this.selection[0] % (TileRuns.maxValue + 3), 1, 0 });
                    if (this.findBeatingIndex(candidate, prev) >= 0) {
                        int last = 0;
                        for (int k = 0; k < this.hand.length && need > 0; k++) {
                            if (this.hand[k] % (TileRuns.maxValue + 3) == this.selection[0]
                                % (TileRuns.maxValue + 3) && this.claimed[k] == 0) {
                                need--;
                                last = k;
                                this.claimed[last] = 1;
                            }
                        }
                        if (this.cursor < last) {
                            this.cursor = last;
                        }
                    }
                    return;
                }
                if (groupCounts[0] == 1 && this.selection[0] % (TileRuns.maxValue + 3) >= 16) {
                    final int[] ends = TileRuns.countEnds(this.hand);
                    if (Table.playerCount == 5 && ends[0] + ends[1] >= 2
                        && (ends[0] != 1 || ends[1] != 1)
                        || Table.playerCount == 4 && ends[0] + ends[1] == 4
                        || Table.playerCount == 3 && ends[0] + ends[1] == 2) {
                        final IntArrayList candidate = new IntArrayList();
                        // With five seats the candidate is kind 0 for four such tiles, kind 1 for
                        // three, and kind 2 otherwise, valued 16 when ends[0] is 2 and 17
                        // otherwise; with three or four seats it is kind 0.
                        if (Table.playerCount != 3 && Table.playerCount != 4) {
                            if (ends[0] + ends[1] == 4) {
                                candidate.add(new int[] { 0 });
                            } else if (ends[0] + ends[1] == 3) {
                                candidate.add(new int[] { 1, ends[0] == 2 ? 16 : 17 });
                            } else {
                                candidate.add(new int[] { 2, ends[0] == 2 ? 16 : 17 });
                            }
                        } else {
                            candidate.add(new int[] { 0 });
                        }
                        if (this.findBeatingIndex(candidate, prev) >= 0) {
                            int last = 0;
                            for (int k = 0; k < this.hand.length; k++) {
                                if (this.hand[k] % (TileRuns.maxValue + 3) >= 16
                                    && this.claimed[k] == 0) {
                                    last = k;
                                    this.claimed[last] = 1;
                                }
                            }
                            if (this.cursor < last) {
                                this.cursor = last;
                            }
                        }
                    }
                }
            }
        } else {
            // Leading: two consecutive marked values whose second is held at most twice grow into
            // a five-tile straight when hand has one from the first value; values two to four
            // above it are marked. Example: 5 and 6 with 5 to 9 held mark 7, 8 and 9.
            if (groupCounts[0] == 2 && groupCounts[1] == 0
                && TileRuns.runValue(0, groups, 0, 2) != -1
                && TileRuns.findRunStart(handGroups, 0, 5,
                    this.selection[0] % (TileRuns.maxValue + 3)) != -1
                && handFixedCounts[TileRuns.indexOfSameClass(handGroups[0],
                    this.selection[1] % (TileRuns.maxValue + 3))] <= 2) {
                for (int step = 2; step < 5; step++) {
                    index = TileRuns.indexOfSameClass(this.hand,
                        this.selection[0] % (TileRuns.maxValue + 3) + step);
                    this.claimed[index] = 1;
                }
                if (this.cursor < index) {
                    this.cursor = index;
                }
                return;
            }
            // Three consecutive marked values are completed the same way; the value two above is
            // marked again, which leaves its flag at 1.
            if (groupCounts[0] == 3 && groupCounts[1] == 0
                && TileRuns.runValue(0, groups, 0, 3) != -1
                && TileRuns.findRunStart(handGroups, 0, 5,
                    this.selection[0] % (TileRuns.maxValue + 3)) != -1
                && handFixedCounts[TileRuns.indexOfSameClass(handGroups[0],
                    this.selection[2] % (TileRuns.maxValue + 3))] <= 2) {
                for (int step = 2; step < 5; step++) {
                    index = TileRuns.indexOfSameClass(this.hand,
                        this.selection[0] % (TileRuns.maxValue + 3) + step);
                    this.claimed[index] = 1;
                }
                if (this.cursor < index) {
                    this.cursor = index;
                }
                return;
            }
            // n marked values with n - 1 of them paired become a run of max(n, 3) pairs: one more
            // copy of the last marked value, then two of each further value. Example: 4, 4, 5
            // marks another 5 and two 6s.
            if (groupCounts[0] >= 2 && groupCounts[1] == groupCounts[0] - 1 && groupCounts[2] == 0
                && TileRuns.runValue(0, groups, 0, groupCounts[0]) != -1
                && TileRuns.findRunStart(handGroups, 1, groupCounts[0] <= 3 ? 3 : groupCounts[0],
                    this.selection[0] % (TileRuns.maxValue + 3)) != -1) {
                int last = 0;
                int k = 0;
                for (int step = groupCounts[0] - 1; step < (groupCounts[0] <= 3 ? 3 : groupCounts[0]); step++) {
                    int need;
                    if (step == groupCounts[0] - 1) {
                        need = 1;
                    } else {
                        need = 2;
                    }
                    for (; k < this.hand.length && need > 0; k++) {
                        if (this.hand[k] % (TileRuns.maxValue + 3)
                            == this.selection[0] % (TileRuns.maxValue + 3) + step
                            && this.claimed[k] == 0) {
                            need--;
                            last = k;
                            this.claimed[last] = 1;
                        }
                    }
                }
                if (this.cursor < last) {
                    this.cursor = last;
                }
                return;
            }
            // Marked consecutive triples followed by one tile of the next value extend the run by
            // that value: two more of its copies are marked. Example: 7, 7, 7 and one 8 mark two
            // more 8s.
            if (groupCounts[2] > 0 && TileRuns.runValue(0, groups, 2, groupCounts[2]) != -1
                && TileRuns.indexOfSameClass(this.selection,
                    groups[2][groupCounts[2] - 1] % (TileRuns.maxValue + 3) + 1) != -1
                && TileRuns.findRunStart(handGroups, 2, groupCounts[2] + 1,
                    groups[2][0] % (TileRuns.maxValue + 3)) != -1) {
                int need = 2;
                int last = 0;
                for (int k = 0; k < this.hand.length && need > 0; k++) {
                    if (this.hand[k] % (TileRuns.maxValue + 3)
                        == groups[2][groupCounts[2] - 1] % (TileRuns.maxValue + 3) + 1
                        && this.claimed[k] == 0) {
                        need--;
                        last = k;
                        this.claimed[last] = 1;
                    }
                }
                if (this.cursor < last) {
                    this.cursor = last;
                }
                return;
            }
        }
    }

    public final int countClaimed() {
        int count = 0;
        for (int k = 0; k < this.claimed.length; k++) {
            if (this.claimed[k] == 1) {
                count++;
            }
        }
        return count;
    }

    /**
     * Advances the give-away selection one call at a time: stage 0 clears marks and flags; stage 1
     * waits for submitted and copies the marked tiles, going to stage 3 when none are marked;
     * stage 2 transfers and returns the target's offset; stage 3 waits for resumed and goes back
     * to 1. Every other call returns -1.
     */
    public final int stepSelection() {
        if (this.stage == 0) {
            this.claimed = new int[this.hand.length];
            this.cursor = 0;
            this.submitted = false;
            this.resumed = false;
            this.stage = 1;
        } else if (this.stage == 1) {
            if (this.submitted) {
                int count = 0;
                for (int k = 0; k < this.claimed.length; k++) {
                    if (this.claimed[k] == 1) {
                        count++;
                    }
                }
                if (count == 0) {
                    this.stage = 3;
                } else {
                    this.selection = new int[count];
                    int k = 0;
                    for (int j = 0; j < this.claimed.length; j++) {
                        if (this.claimed[j] == 1) {
                            this.selection[k++] = this.hand[j];
                        }
                    }
                    this.stage = 2;
                }
            }
        } else {
            if (this.stage == 2) {
                final int result = this.transferSelection();
                this.stage = 0;
                this.phase = 0;
                return result;
            }
            if (this.stage == 3 && this.resumed) {
                this.resumed = false;
                this.submitted = false;
                this.stage = 1;
            }
        }
        return -1;
    }

    // Gives the selected tiles to the seat holding the fewest tiles.
    public final int transferSelection() {
        // Only a strictly smaller hand replaces the choice, so ties keep the seat nearest in play
        // order. The receiver's cached split is dropped and its plan solved again; this seat's own
        // plan is not. Returns k, the target's distance from this seat.
        int fewest = TileRuns.rowCount / 4 * 54;
        int target = -1;
        int offset = -1;
        for (int k = 1; k < Table.playerCount; k++) {
            if (this.table.players[wrapSeat(this.seat + k)].hand.length < fewest) {
                offset = k;
                target = wrapSeat(this.seat + k);
                fewest = this.table.players[wrapSeat(this.seat + k)].hand.length;
            }
        }
        this.table.players[target].hand =
            TileRuns.concatSorted(this.table.players[target].hand, this.selection);
        this.table.players[target].declaredMelds = null;
        this.table.players[target].handState = new PatternSolver();
        this.table.players[target].handState.solve(this.table.players[target].hand, Table.playerCount);
        this.hand = TileRuns.subtractArray(this.hand, this.selection);
        return offset;
    }

    /**
     * Same four steps as stepSelection, but stage 1 rebuilds selection on every call, and the end
     * step calls finishRankClaim and sets fresh false. ranks is taken from the distinct values in
     * the hands of seats 1 to playerCount - 1 by index, whichever seat this is.
     */
    public final int stepRankSelection() {
        if (this.rankStage == 0) {
            this.claimed = new int[this.hand.length];
            this.cursor = 0;
            this.submittedRank = false;
            this.resumedRank = false;
            this.rankStage = 1;
            this.selection = null;
            this.rankIndex = 0;
            this.ranks = null;
            int[] all = new int[0];
            for (int k = 1; k < Table.playerCount; k++) {
                all = TileRuns.concatSorted(all, this.table.players[k].hand);
            }
            final int[][] allGroups;
            this.ranks = new int[TileRuns
                .indexOfLastOther((allGroups = TileRuns.splitRuns(all))[0], 0)];
            for (int k = 0; k < this.ranks.length; k++) {
                this.ranks[k] = allGroups[0][k] % (TileRuns.maxValue + 3);
            }
        } else if (this.rankStage == 1) {
            this.selection = null;
            int count = 0;
            for (int k = 0; k < this.claimed.length; k++) {
                if (this.claimed[k] == 1) {
                    count++;
                }
            }
            if (count == 0) {
                this.selection = null;
            } else {
                this.selection = new int[count];
                int k = 0;
                for (int j = 0; j < this.claimed.length; j++) {
                    if (this.claimed[j] == 1) {
                        this.selection[k++] = this.hand[j];
                    }
                }
            }
            if (this.submittedRank) {
                if (this.selection == null) {
                    this.rankStage = 3;
                } else {
                    this.rankStage = 2;
                }
            }
        } else {
            if (this.rankStage == 2) {
                final int result = this.finishRankClaim();
                this.rankStage = 0;
                this.phase = 0;
                this.fresh = false;
                return result;
            }
            if (this.rankStage == 3 && this.resumedRank) {
                this.resumedRank = false;
                this.submittedRank = false;
                this.rankStage = 1;
            }
        }
        return -1;
    }

    // Swaps the selected tiles for one tile of the chosen rank from the seat holding the most tiles.
    public final int finishRankClaim() {
        int most = 0;
        int target = -1;
        int offset = -1;
        final int[] taken = new int[1];
        // Among other seats holding a tile of ranks[rankIndex], the one with the most tiles wins,
        // ties to the nearest; taken is that seat's first tile of the rank.
        for (int k = 1; k < Table.playerCount; k++) {
            if (this.table.players[wrapSeat(this.seat + k)].hand.length > most
                && TileRuns.indexOfSameClass(this.table.players[wrapSeat(this.seat + k)].hand,
                    this.ranks[this.rankIndex]) != -1) {
                offset = k;
                target = wrapSeat(this.seat + k);
                most = this.table.players[wrapSeat(this.seat + k)].hand.length;
                taken[0] = this.table.players[wrapSeat(this.seat + k)].hand[TileRuns.indexOfSameClass(
                    this.table.players[wrapSeat(this.seat + k)].hand, this.ranks[this.rankIndex])];
            }
        }
        // The receiving seat gains selection and loses taken while this seat does the reverse, and
        // only the receiver's plan is solved again. Returns the receiver's offset.
        this.table.players[target].hand =
            TileRuns.concatSorted(this.table.players[target].hand, this.selection);
        this.table.players[target].hand =
            TileRuns.subtractArray(this.table.players[target].hand, taken);
        this.table.players[target].declaredMelds = null;
        this.table.players[target].handState = new PatternSolver();
        this.table.players[target].handState.solve(this.table.players[target].hand, Table.playerCount);
        this.hand = TileRuns.subtractArray(this.hand, this.selection);
        this.hand = TileRuns.concatSorted(this.hand, taken);
        return offset;
    }

    /**
     * Advances a human seat's turn one call at a time and returns true only on the call that logs
     * a play or a pass, matching what playTurn records for a computer seat.
     */
    public final boolean stepDecision() {
        if (this.table.bestSeat == -1 || this.table.bestSeat == this.seat) {
            this.table.pending = 0;
        }
        if (this.phase == 0) {
            if (this.fresh) {
                this.claimed = new int[this.hand.length];
                this.cursor = 0;
            }
            this.fresh = true;
            this.confirmed = false;
            this.cancelled = false;
            this.finished = false;
            this.done = false;
            this.replied = false;
            this.resolution = 0;
            this.phase = 1;
        } else if (this.phase == 1) {
            int count = 0;
            for (int k = 0; k < this.claimed.length; k++) {
                if (this.claimed[k] == 1) {
                    count++;
                }
            }
            // Confirming with nothing marked goes to the pass prompt (phase 4) when there is a
            // play to answer, or to phase 5 when leading; cancelling with marks goes to phase 0,
            // which clears them while fresh is true.
            if (this.confirmed) {
                if (count == 0) {
                    if (this.table.bestSeat != -1 && this.seat != this.table.bestSeat) {
                        this.phase = 4;
                    } else {
                        this.phase = 5;
                    }
                } else {
                    this.selection = new int[count];
                    int k = 0;
                    for (int j = 0; j < this.claimed.length; j++) {
                        if (this.claimed[j] == 1) {
                            this.selection[k++] = this.hand[j];
                        }
                    }
                    this.phase = 2;
                }
            } else if (this.cancelled) {
                if (count == 0) {
                    if (this.table.bestSeat != -1 && this.seat != this.table.bestSeat) {
                        this.phase = 4;
                    } else {
                        this.phase = 5;
                    }
                } else {
                    this.phase = 0;
                }
            }
        } else if (this.phase == 2) {
            // Answering: the marked tiles are read as melds and the first one findBeatingIndex
            // accepts is played, with the same bookkeeping playTurn does (bestSeat, discards,
            // hand, claimed and one playLog entry). A rejected selection waits in phase 3.
            if (this.table.bestSeat != -1 && this.seat != this.table.bestSeat) {
                if (this.pendingClaim) {
                    this.phase = 6;
                } else {
                    final IntArrayList found = MeldFinder.findMeld(this.selection, Table.playerCount);
                    final int index;
                    if ((index = this.findBeatingIndex(found, this.previousPlay())) >= 0) {
                        this.table.bestSeat = this.seat;
                        this.table.discards.add(this.selection);
                        this.hand = TileRuns.subtractArray(this.hand, this.selection);
                        this.table.claimed = TileRuns.concatSorted(this.table.claimed, this.selection);
                        this.table.playLog.add(found.get(index));
                        // Attachments of kinds 3 to 8 go to table.attachments, one entry per unit.
                        // With [3] = 2, the tiles left after removing the main range are stepped
                        // two at a time and logged as pairs. Example: 4, 4, 9, 9 gives {11, 4, 1}
                        // and {11, 9, 1}.
                        if (found.get(index)[0] >= 3 && found.get(index)[0] <= 8
                            && found.get(index)[3] > 0) {
                            this.selection = TileRuns.buildRange(this.selection,
                                found.get(index)[1], found.get(index)[2],
                                found.get(index)[0] == 8 ? 2 : found.get(index)[0]);
                            for (int k = 0; k < this.selection.length; k += found.get(index)[3]) {
                                this.table.attachments.add(new int[] {
                                    found.get(index)[3] == 1 ? 12 : 11,
                                    this.selection[k] % (TileRuns.maxValue + 3), 1 });
                            }
                        }
                        this.phase = 0;
                        this.claimed = null;
                        return true;
                    }
                    this.phase = 3;
                }
            } else {
                // Leading: the first meld MeldFinder finds is played without any comparison.
                IntArrayList found;
                if ((found = MeldFinder.findMeld(this.selection, Table.playerCount)).size > 0) {
                    this.table.bestSeat = this.seat;
                    this.table.discards.add(this.selection);
                    this.hand = TileRuns.subtractArray(this.hand, this.selection);
                    this.table.claimed = TileRuns.concatSorted(this.table.claimed, this.selection);
                    this.table.playLog.add(found.get(0));
                    if (found.get(0)[0] >= 3 && found.get(0)[0] <= 8 && found.get(0)[3] > 0) {
                        this.selection = TileRuns.buildRange(this.selection, found.get(0)[1],
                            found.get(0)[2], found.get(0)[0] == 8 ? 2 : found.get(0)[0]);
                        for (int k = 0; k < this.selection.length; k += found.get(0)[3]) {
                            this.table.attachments.add(new int[] {
                                found.get(0)[3] == 1 ? 12 : 11,
                                this.selection[k] % (TileRuns.maxValue + 3), 1 });
                        }
                    }
                    this.phase = 0;
                    this.claimed = null;
                    return true;
                }
                this.phase = 3;
            }
        } else if (this.phase == 6) {
            if (this.replied) {
                this.phase = 0;
                this.fresh = false;
            }
        } else if (this.phase == 3) {
            if (this.finished) {
                this.phase = 0;
                this.fresh = false;
            }
        } else if (this.phase == 4) {
            // A confirmed pass logs {-1} and a null discard, keeping one log entry per seat per
            // turn.
            if (this.resolution == 1) {
                this.table.playLog.add(new int[] { -1 });
                this.table.discards.add(null);
                this.phase = 0;
                this.claimed = null;
                if (this.pendingClaim) {
                    this.pendingClaim = false;
                }
                return true;
            }
            if (this.resolution == 2) {
                this.phase = 0;
                this.fresh = false;
            }
        } else if (this.phase == 5 && this.done) {
            this.phase = 0;
        }
        return false;
    }

    /**
     * Returns the index of a candidate in list that beats prev, or -1. Only the first candidate is
     * ranked by classifyMeld: it wins over any unranked prev, or over a ranked prev with a higher
     * class or the same class and a higher value. Between two unranked plays every candidate is
     * searched for the same kind and length, a higher value and, for kinds 3 to 8, the same [3].
     * Example: prev {12, 9, 1} and {12, 11, 1} give 0.
     */
    private int findBeatingIndex(final IntArrayList list, final int[] prev) {
        if (list.size > 0) {
            final int firstClass = classifyMeld(list.get(0));
            final int prevClass = classifyMeld(prev);
            if (firstClass >= 0 && prevClass >= 0
                && (firstClass > prevClass || firstClass == prevClass && list.get(0)[1] > prev[1])) {
                return 0;
            }
            if (firstClass >= 0 && prevClass < 0) {
                return 0;
            }
            if (firstClass < 0 && prevClass < 0) {
                for (int i = 0; i < list.size; i++) {
                    if (list.get(i)[0] == prev[0] && list.get(i)[2] == prev[2]
                        && list.get(i)[1] > prev[1]
                        && (list.get(i)[0] >= 3 && list.get(i)[0] <= 8 && list.get(i)[3] == prev[3]
                            || list.get(i)[0] > 8 || list.get(i)[0] < 3)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    // Strength of bombs and rockets; -1 for ordinary combinations.
    private static int classifyMeld(final int[] meld) {
        // Ranks kinds 0 to 2, and kinds 3 to 7 only when [3] is 0, from kind 0 at 8 down through
        // 7, 6, 1, 5, 4, kind 2 at 17, kind 2 at 16, to kind 3 at 0. [3] is read only for kinds 3
        // to 7, so short entries such as {0} or the pass {-1} are safe to pass.
        if (meld[0] < 3 || meld[0] < 8 && meld[3] == 0) {
            if (meld[0] == 0) {
                return 8;
            }
            if (meld[0] == 7) {
                return 7;
            }
            if (meld[0] == 6) {
                return 6;
            }
            if (meld[0] == 1) {
                return 5;
            }
            if (meld[0] == 5) {
                return 4;
            }
            if (meld[0] == 4) {
                return 3;
            }
            if (meld[0] == 2 && meld[1] == 17) {
                return 2;
            }
            if (meld[0] == 2 && meld[1] == 16) {
                return 1;
            }
            if (meld[0] == 3) {
                return 0;
            }
        }
        return -1;
    }

    /**
     * 0 moves the cursor right and 1 left, both wrapping over claimed; 2 confirms and 3 cancels
     * for stepDecision.
     */
    public final void setNavigation(final int i) {
        if (i == 1) {
            this.cursor--;
            if (this.cursor < 0) {
                this.cursor = this.claimed.length - 1;
                return;
            }
        } else if (i == 0) {
            this.cursor++;
            if (this.cursor >= this.claimed.length) {
                this.cursor = 0;
                return;
            }
        } else {
            if (i == 2) {
                this.confirmed = true;
                return;
            }
            if (i == 3) {
                this.cancelled = true;
            }
        }
    }

    /**
     * Moving the cursor also clears every mark by recreating claimed at hand length; 2 sets
     * submitted for stepSelection.
     */
    public final void handleInput(final int i) {
        if (i == 1) {
            this.cursor--;
            if (this.cursor < 0) {
                this.cursor = this.claimed.length - 1;
            }
            this.claimed = new int[this.hand.length];
            return;
        }
        if (i == 0) {
            this.cursor++;
            if (this.cursor >= this.claimed.length) {
                this.cursor = 0;
            }
            this.claimed = new int[this.hand.length];
            return;
        }
        if (i == 2) {
            this.submitted = true;
        }
    }

    /**
     * Before a selection exists it behaves like handleInput, submitting through submittedRank.
     * Once selection is set, 0 steps rankIndex down and 1 steps it up, both wrapping over ranks,
     * and 2 submits.
     */
    public final void handleRankInput(final int i) {
        if (this.selection == null) {
            if (i == 1) {
                this.cursor--;
                if (this.cursor < 0) {
                    this.cursor = this.claimed.length - 1;
                }
                this.claimed = new int[this.hand.length];
                return;
            }
            if (i == 0) {
                this.cursor++;
                if (this.cursor >= this.claimed.length) {
                    this.cursor = 0;
                }
                this.claimed = new int[this.hand.length];
                return;
            }
            if (i == 2) {
                this.submittedRank = true;
                return;
            }
        } else if (i == 0) {
            this.rankIndex--;
            if (this.rankIndex < 0) {
                this.rankIndex = this.ranks.length - 1;
                return;
            }
        } else if (i == 1) {
            this.rankIndex++;
            if (this.rankIndex >= this.ranks.length) {
                this.rankIndex = 0;
                return;
            }
        } else if (i == 2) {
            this.submittedRank = true;
        }
    }

    public final void advanceRank() {
        // pending counts up to at most playerCount - 1; playTurn and stepDecision zero it whenever
        // this seat leads.
        if (this.table.pending < Table.playerCount - 1) {
            this.table.pending++;
        }
    }

    /**
     * An empty hand marks table.declared and hands bestSeat to table.currentSeat.
     */
    public final void finishIfEmpty() {
        if (this.hand.length == 0) {
            this.table.declared = true;
            this.table.bestSeat = this.table.currentSeat;
        }
    }

    private boolean anyOtherSingle() {
        boolean found = false;
        for (int i = 0; i < Table.playerCount; i++) {
            if (i != this.seat && this.table.players[i].hand.length == 1) {
                found = true;
                break;
            }
        }
        return found;
    }

    // Randomly uses one of this seat's special actions; returns its id or -1.
    public final int tryRandomAction(final int i) {
        if (!this.locked && this.actionCount != 0 && !this.actedThisTurn) {
            if (i == 0) {
                final int[][] options;
                if ((options = new int[][] { { 0 }, new int[0], { 1 }, { 0 }, new int[0],
                    new int[0], new int[0], new int[0] })[this.table.codes[this.seat]].length > 0) {
                    final int pick = options[this.table.codes[this.seat]][TileRuns.randomAbs()
                        % options[this.table.codes[this.seat]].length];
                    switch (pick) {
                    case 0:
                        if (i == 0 && DoudizhuGame.getInstance().scores[8] % 10 > 7) {
                            this.table.wallSlots[1 + this.seat] = 0;
                            this.actionCount--;
                            this.actedThisTurn = true;
                            return 0;
                        }
                        break;
                    case 1:
                        if (i == 0 && this.table.wallSlots[0] < 0
                            && DoudizhuGame.getInstance().scores[8] % 10 < 3) {
                            this.table.wallSlots[0] = this.seat;
                            this.actionCount--;
                            this.actedThisTurn = true;
                            return 1;
                        }
                        break;
                    default:
                        break;
                    }
                }
            } else if (i == 1) {
                final int[][] options = new int[][] { { 7 }, { 5 }, { 2 }, { 3 }, { 4, 5 }, { 3 },
                    { 6, 7 }, { 2, 5 } };
                final int pick = options[this.table.codes[this.seat]][TileRuns.randomAbs()
                    % options[this.table.codes[this.seat]].length];
                switch (pick) {
                case 0:
                    if (i == 0 && DoudizhuGame.getInstance().scores[0] >= 800 && TileRuns.randomAbs() % 5 == 0
                        || DoudizhuGame.getInstance().scores[0] < 800 && TileRuns.randomAbs() % 3 == 0) {
                        this.table.wallSlots[0] = this.seat;
                        this.actionCount--;
                        this.actedThisTurn = true;
                        return 0;
                    }
                    break;
                case 1:
                    if (i == 0 && DoudizhuGame.getInstance().scores[0] >= 1500 && TileRuns.randomAbs() % 5 == 0
                        || DoudizhuGame.getInstance().scores[0] < 1500 && TileRuns.randomAbs() % 3 == 0) {
                        this.actionCount--;
                        this.actedThisTurn = true;
                        return 1;
                    }
                    break;
                case 2:
                    // Action 2 fires for the seat that leads when a two-play split exists.
                    if (i == 1 && this.table.bestSeat != -1 && this.seat == this.table.bestSeat
                        && this.findWinningSplit() != null) {
                        this.actionCount--;
                        this.actedThisTurn = true;
                        return 2;
                    }
                    break;
                case 3:
                    if (i == 1 && TileRuns.randomAbs() % 5 == 0) {
                        this.actionCount = 0;
                        this.actedThisTurn = true;
                        return 3;
                    }
                    break;
                case 4:
                    // Action 4 needs scoreDeltas[0] of 2 or more, or scores[8] % 10 below 3.
                    if (i == 1 && (DoudizhuGame.getInstance().scoreDeltas[0] >= 2
                        || DoudizhuGame.getInstance().scores[8] % 10 < 3)) {
                        // Locks the special actions of every other seat and resets scoreDeltas[0].
                        for (int k = 0; k < Table.playerCount; k++) {
                            if (k != this.seat) {
                                this.table.players[k].locked = true;
                            }
                        }
                        DoudizhuGame.getInstance().scoreDeltas[0] = 0;
                        this.actionCount = 0;
                        this.actedThisTurn = true;
                        return 4;
                    }
                    break;
                case 5:
                    // Action 5 fires for the seat that leads while hasSingletonNeighbor is false
                    // and some other seat holds at most half as many tiles; it sets pendingClaim
                    // on every other seat, so each passes its next turn.
                    if (i == 1 && this.seat == this.table.bestSeat && !this.hasSingletonNeighbor()) {
                        int smaller = 0;
                        for (int k = 0; k < Table.playerCount; k++) {
                            if (this.table.players[k].hand.length * 2 <= this.hand.length && k != this.seat) {
                                smaller = 1;
                                break;
                            }
                        }
                        if ((smaller != 0 || TileRuns.randomAbs() % 5 != 0
                            || this.table.players[0].hand.length * 2 > this.hand.length) && smaller != 0) {
                            for (int k = 0; k < Table.playerCount; k++) {
                                if (k != this.seat) {
                                    this.table.players[k].pendingClaim = true;
                                }
                            }
                            this.actionCount--;
                            this.actedThisTurn = true;
                            return 5;
                        }
                    }
                    break;
                case 6:
                    // Action 6 needs a free single, a hand of eight or fewer tiles or seat 0 at
                    // eight or fewer, a one-in-three roll and no two-play split; selection becomes
                    // the first hand tile whose value equals the first planned single.
                    if (i == 1 && this.handState.singleMoves.size - this.handState.countPrimaryCost() > 0
                        && (this.hand.length <= 8 || this.table.players[0].hand.length <= 8)
                        && TileRuns.randomAbs() % 3 == 0 && this.findWinningSplit() == null) {
                        for (int k = 0; k < this.hand.length; k++) {
                            if (this.hand[k] % (TileRuns.maxValue + 3) == this.handState.singleMoves.get(0)[1]) {
                                this.selection = new int[1];
                                this.selection[0] = this.hand[k];
                                break;
                            }
                        }
                        this.actionCount--;
                        this.actedThisTurn = true;
                        return 6;
                    }
                    break;
                case 7:
                    // Action 7, under a coin roll and the same single and split tests, collects
                    // the distinct values held by every other seat into ranks. It looks for a
                    // planned one-unit triple, then any planned pair, whose value also appears
                    // there; rankIndex points at that value and selection holds the first hand
                    // tile matching the first planned single.
                    if (i == 1 && this.handState.singleMoves.size - this.handState.countPrimaryCost() > 0
                        && TileRuns.randomAbs() % 2 == 0 && this.findWinningSplit() == null) {
                        int[] others = new int[0];
                        for (int k = 0; k < Table.playerCount; k++) {
                            if (k != this.seat) {
                                others = TileRuns.concatSorted(others, this.table.players[k].hand);
                            }
                        }
                        final int[][] otherGroups;
                        this.ranks = new int[TileRuns
                            .indexOfLastOther((otherGroups = TileRuns.splitRuns(others))[0], 0)];
                        for (int k = 0; k < this.ranks.length; k++) {
                            this.ranks[k] = otherGroups[0][k] % (TileRuns.maxValue + 3);
                        }
                        for (int k = 0; k < this.handState.tripleMoves.size; k++) {
                            for (int m = 0; m < this.ranks.length; m++) {
                                if (this.handState.tripleMoves.get(k)[2] == 1
                                    && this.handState.tripleMoves.get(k)[1] == this.ranks[m]) {
                                    for (int n = 0; n < this.hand.length; n++) {
                                        if (this.hand[n] % (TileRuns.maxValue + 3)
                                            == this.handState.singleMoves.get(0)[1]) {
                                            this.selection = new int[1];
                                            this.selection[0] = this.hand[n];
                                            break;
                                        }
                                    }
                                    this.rankIndex = m;
                                    this.actionCount--;
                                    this.actedThisTurn = true;
                                    return 7;
                                }
                            }
                        }
                        for (int k = 0; k < this.handState.pairMoves.size; k++) {
                            for (int m = 0; m < this.ranks.length; m++) {
                                if (this.handState.pairMoves.get(k)[1] == this.ranks[m]) {
                                    for (int n = 0; n < this.hand.length; n++) {
                                        if (this.hand[n] % (TileRuns.maxValue + 3)
                                            == this.handState.singleMoves.get(0)[1]) {
                                            this.selection = new int[1];
                                            this.selection[0] = this.hand[n];
                                            break;
                                        }
                                    }
                                    this.rankIndex = m;
                                    this.actionCount--;
                                    this.actedThisTurn = true;
                                    return 7;
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
                }
            }
            return -1;
        }
        return -1;
    }
}
