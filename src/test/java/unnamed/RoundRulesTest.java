package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * The rules a round rests on, through Table, Bot, PatternSolver, MeldFinder and TileRuns as
 * DoudizhuGame drives them, with fixed hands set after the random deal.
 */
public class RoundRulesTest {

    /** Tile of rank 3..15 (15 is the 2) in suit 0..3; 16 and 17 are the jokers. */
    static int tile(int rank, int suit) {
        return rank >= 16 ? rank : 18 * suit + rank;
    }

    static int[] tiles(String list) {
        String[] parts = list.split(",");
        int[] out = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            out[i] = Integer.parseInt(parts[i].trim());
        }
        return out;
    }

    /** A table dealt at random, then given the whole deck in a fixed order. */
    static Table fixedDeal(int startSeat) {
        Table t = new Table(3, new int[] {0, 1});
        t.reset(startSeat);
        t.shuffleAndDeal();
        int[][] hands = new int[3][17];
        int n = 0;
        for (int rank = 3; rank <= 15; rank++) {
            for (int suit = 0; suit < 4; suit++, n++) {
                if (n < 51) {
                    hands[n % 3][n / 3] = tile(rank, suit);
                }
            }
        }
        hands[0][16] = 16;
        hands[1][16] = 17;
        hands[2][16] = tile(15, 3);
        for (int s = 0; s < 3; s++) {
            t.players[s].hand = hands[s];
        }
        t.bottomTiles = new int[] {tile(15, 0), tile(15, 1), tile(15, 2)};
        t.sortHands();
        return t;
    }

    /** A dealt table where seat 1 is the landlord to lead, with the hands of seats 0, 1 and 2. */
    static Table seatOneLeads(int[] seat0, int[] seat1, int[] seat2) {
        Table t = fixedDeal(1);
        t.landlordSeat = 1;
        t.currentSeat = 1;
        t.players[0].hand = seat0;
        t.players[1].hand = seat1;
        t.players[2].hand = seat2;
        for (int i = 0; i < 3; i++) {
            t.players[i].resetHandState();
        }
        return t;
    }

    /** Bidding as subPhase 11 runs it for the computers. */
    static void bid(Table t) {
        for (int i = 0; i < 10; i++) {
            t.players[t.turn].resetHandState();
            t.scoreSeat(t.turn);
            if (t.checkRoundEnd()) {
                return;
            }
        }
        throw new AssertionError("bidding did not end");
    }

    /** Turns as subPhase 15 runs them, until a hand is empty. */
    static void play(Table t) {
        t.giveBottomTiles();
        for (int i = 0; i < t.players.length; i++) {
            t.players[i].resetHandState();
        }
        for (int turn = 0; !t.declared; turn++) {
            assertTrue("the round did not end", turn < 300);
            int lastSeat = t.bestSeat;
            Bot p = t.players[t.currentSeat];
            p.playTurn();
            p.advanceRank();
            p.finishIfEmpty();
            t.classifyDiscard(lastSeat);
            if (++t.currentSeat >= Table.playerCount) {
                t.currentSeat = 0;
            }
        }
    }

    @Test
    public void threeBotsPlayARoundWhoseScoresSumToZeroAndTheWinnerLeadsTheNext() {
        Table t = fixedDeal(1);
        bid(t);
        assertTrue(t.bestScore >= 1 && t.bestScore <= 3);
        int landlord = t.landlordSeat;
        assertEquals(landlord, t.currentSeat);
        play(t);
        int winner = t.bestSeat;
        assertEquals(0, t.players[winner].hand.length);
        assertEquals(landlord, t.landlordSeat);
        assertEquals(winner == 0 || (landlord != 0 && winner != landlord), t.playerSideWon());
        t.buildSettlement();
        int sum = 0;
        for (int i = 1; i < t.settlement.length; i++) {
            sum += t.settlement[i][1];
        }
        assertEquals(0, sum);
        assertEquals(winner, t.settlement[1][0]);

        t.reset(t.bestSeat);
        assertEquals(winner, t.currentSeat);
        assertEquals(winner, t.turn);
        t.shuffleAndDeal();
        assertEquals(17, t.players[0].hand.length);
    }

    @Test
    public void fourTwosAreLedAsABombAndAHumanAnswerToThemIsJudged() {
        Table t = seatOneLeads(new int[] {tile(3, 0), 16, 17},
            new int[] {tile(15, 0), tile(15, 1), tile(15, 2), tile(15, 3)},
            new int[] {tile(4, 0), tile(5, 0)});
        t.players[1].playTurn();
        int[] led = t.playLog.get(t.playLog.size - 1);
        assertEquals(3, led[0]);
        assertEquals(15, led[1]);
        assertEquals(0, t.players[1].hand.length);
        t.players[2].playTurn();
        assertEquals(-1, t.playLog.get(t.playLog.size - 1)[0]);

        // The player answers with the 3 (refused), then with the rocket (accepted).
        Bot human = t.players[0];
        human.stepDecision();
        human.claimed[0] = 1;
        human.setNavigation(2);
        human.stepDecision();
        human.stepDecision();
        assertEquals(3, human.phase);
        human.finished = true;
        human.stepDecision();
        human.claimed = new int[] {0, 1, 1};
        human.stepDecision();
        human.setNavigation(2);
        human.stepDecision();
        assertTrue(human.stepDecision());
        assertEquals(0, t.playLog.get(t.playLog.size - 1)[0]);
    }

    @Test
    public void aPlanNeverClaimsMoreTilesThanTheHandHolds() {
        String[] hands = {
            "57,7,61,8,26,44,62,45,63,28,46,29,65,12,66,15,69",
            "3,57,22,5,6,42,60,7,61,8,26,44,62,9,63,28,29,65,13,32",
        };
        for (int i = 0; i < hands.length; i++) {
            int[] hand = tiles(hands[i]);
            PatternSolver plan = new PatternSolver();
            plan.solve(hand, 3);
            int claimed = plan.cardCount() + 2 * plan.prefixMoves.size + 4 * plan.leadMoves.size;
            assertFalse(hands[i] + " plans " + claimed, claimed > hand.length);
        }
    }

    @Test
    public void aDealHandsOutEachTileOnceAndBiddingOpensAtTheFirstSeat() {
        int[] deck = new int[54];
        for (int rank = 3, n = 0; rank <= 15; rank++) {
            for (int suit = 0; suit < 4; suit++) {
                deck[n++] = tile(rank, suit);
            }
        }
        deck[52] = 16;
        deck[53] = 17;
        Arrays.sort(deck);
        // Seats 1 and 2 each ask for a whole rank, so seat 0 is dealt to last.
        for (int deal = 0; deal < 300; deal++) {
            Table t = new Table(3, new int[] {0, 1});
            t.reset(0);
            t.wallSlots[2] = 0;
            t.wallSlots[3] = 0;
            t.shuffleAndDeal();
            assertEquals(0, t.currentSeat);
            int[] dealt = TileRuns.concatSorted(TileRuns.concatSorted(t.players[0].hand,
                t.players[1].hand), TileRuns.concatSorted(t.players[2].hand, t.bottomTiles));
            Arrays.sort(dealt);
            assertEquals(Arrays.toString(deck), Arrays.toString(dealt));
        }
    }

    @Test
    public void planAndMeldRulesCountEachTileOnce() {
        // A pair run to the end of row 1 is one move, and a second solve starts afresh.
        PatternSolver plan = new PatternSolver();
        plan.solve(tiles("3,21,4,22,5,23,6,24,15,16,17"), 3);
        assertEquals(1, plan.bestCost);
        plan.solve(tiles("3,21,4,22,5,23,6,24,15,16,17"), 3);
        assertEquals(1, plan.prefixMoves.size);
        assertEquals(1, plan.spareMoves.size);

        // Rows sort by their lowest rank, longer first.
        IntArrayList rows = new IntArrayList();
        rows.add(new int[] {12, 5, 1});
        rows.add(new int[] {10, 6, 2});
        rows.add(new int[] {10, 7, 3});
        TileRuns.sortRows(rows);
        assertEquals(3, rows.get(0)[2]);
        assertEquals(2, rows.get(1)[2]);
        assertEquals(1, rows.get(2)[2]);

        // Four triples with four pairs are found as units of five.
        IntArrayList meld = MeldFinder.findMeldWithTarget(
            tiles("3,21,39,4,22,40,5,23,41,6,24,42,7,25,8,26,9,27,10,28"), 0, 1);
        assertEquals(1, meld.size);
        assertEquals("[8, 6, 4, 2]", Arrays.toString(meld.get(0)));
    }

    @Test
    public void aComputerAnswersTriplesWithTheSameKindOfAttachment() {
        // Two triples with singles, then with pairs; the answer holds one planned single or
        // pair and takes the other from the rest of its hand.
        String[][] deals = {
            {"3,21,39,4,22,40,5,6", "3,7,25,43,8,26,44,10,11,12,13,14", "1"},
            {"3,21,39,4,22,40,5,23,6,24", "7,25,43,8,26,44,9,27,10,11,29,12,30,13,31", "2"},
        };
        for (int d = 0; d < deals.length; d++) {
            Table t = seatOneLeads(tiles("3,16,17"), tiles(deals[d][0]), tiles(deals[d][1]));
            t.players[1].playTurn();
            assertEquals("[8, 4, 2, " + deals[d][2] + "]", Arrays.toString(t.playLog.get(t.playLog.size - 1)));
            t.players[2].playTurn();
            assertEquals("[8, 8, 2, " + deals[d][2] + "]", Arrays.toString(t.playLog.get(t.playLog.size - 1)));
            assertEquals(tiles(deals[d][0]).length, tiles(deals[d][1]).length - t.players[2].hand.length);
        }
    }
}
