package unnamed;

public final class Table
{
    public Bot[] players;
    public int[] codes;

    // tiles left after dealing; given to the best bidder
    public int[] bottomTiles;
    public boolean declared;
    public int[] claimed;
    public IntArrayList playLog;
    public IntArrayList attachments;
    // melds played so far
    public IntArrayList discards;

    public static int playerCount = 3;

    // [0]: seat that gets the tiles 16 and 17 directly, or negative;
    // [1..]: rank dealt in all four suits to seat i-1, or negative.
    public int[] wallSlots;
    public IntArrayList deck;
    public IntArrayList[] hands;

    // seat whose bid is being looked at
    public int turn;
    public int score;
    public int bestScore;
    public int landlordSeat;
    public boolean active;
    public int currentSeat;

    public int[][] settlement;
    public int pending;
    public static int counter = 0;
    public int bestSeat;
    public int[] sentinels;

    public Table(int playerCount, int[] codes)
    {
        Table.playerCount = playerCount;

        this.codes = new int[playerCount];
        this.codes[0] = 8;
        // codes must hold at most playerCount-1 entries, or arraycopy throws.
        System.arraycopy(codes, 0, this.codes, 1, codes.length);

        // Four rows give one copy of each rank per suit, a 54-tile deck. Eight rows give two
        // copies, a 108-tile deck.
        TileRuns.rowCount = playerCount == 3?4:8;
    }

    public final void shuffleAndDeal()
    {
            int i, j, copy, k, m;
            int[] tile;

            if (deck == null)
            {
               // Fill the deck with the lower half of the ranks, four suits each.
               deck = new IntArrayList((TileRuns.rowCount/4)*54);
               for (i=0; i<(TileRuns.maxValue-2)/2; i++)
                    for (j=0; j<TileRuns.rowCount/4; j++)
                        for (k=0; k<4; k++)
                        {
                            // Tile value = (maxValue+3)*suit + rank index + 3, with suits 0 to 3.
                            deck.add(new int[] {(TileRuns.maxValue+3)*k + i + 3});
                        }
               // The tiles 16 and 17 go into the deck unless a seat gets them directly.
               if (wallSlots[0] < 0)
               {
                       for (j=0; j<TileRuns.rowCount/4; j++)
                               for (m=TileRuns.maxValue-2; m<TileRuns.maxValue; m++)
                                       deck.add(new int[] {m+3});
               }

               // Then the upper half of the ranks.
               for (i=(TileRuns.maxValue-2)/2; i<TileRuns.maxValue-2; i++)
                    for (j=0; j<TileRuns.rowCount/4; j++)
                        for (k=0; k<4; k++)
                        {
                            deck.add(new int[] {(TileRuns.maxValue+3)*k + i + 3});
                        }

               hands = new IntArrayList[playerCount];
               for (i=0; i<hands.length; i++) hands[i] = new IntArrayList();
            }

           // Pick a random rank for every seat that asks for one and take all its suits out of the deck.
           // lowerRanks counts the ranks still in the deck below 16 and 17.
           int lowerRanks = (TileRuns.maxValue-2)/2;
           for (j=1; j<wallSlots.length; j++)
           {
               if (wallSlots[j] >= 0)
               {
                   i = deck.size/TileRuns.rowCount;
                   k = TileRuns.randomAbs()%i;
                   // Deck order is read here, so this must run before shuffling. Each rank fills
                   // rowCount neighbouring slots. When 16 and 17 sit in the middle of the deck,
                   // the ranks after the lower ones left are shifted by their 2 or 4 tiles. The
                   // value stored is the suit-0 tile, so it holds rank plus 3.
                   wallSlots[j] = deck.get(k*TileRuns.rowCount + ((wallSlots[0] < 0 && k >= lowerRanks) ? (playerCount==3?2:4):0))[0];
                    for (m=0; m<TileRuns.rowCount; m++)
                        deck.removeAt(k*TileRuns.rowCount + ((wallSlots[0] < 0 && k >= lowerRanks) ? (playerCount==3?2:4):0));
                   if (k < lowerRanks)
                       lowerRanks--;
               }
           }

           // Shuffle part 1
           if (TileRuns.randomAbs()%2 == 1)
           for (j=0; j<216*(TileRuns.rowCount/4); j++)
           {
               k = TileRuns.randomAbs()%deck.size;
               tile = deck.get(k);
               deck.removeAt(k);
               deck.add(tile);
           }

           // Shuffle part 2
           if (TileRuns.randomAbs()%2 == 1)
           for (j=0; j<216*(TileRuns.rowCount/4); j++)
           {
               tile = deck.get(deck.size-1);
               deck.removeAt(deck.size-1);
               k = TileRuns.randomAbs()%deck.size;
               deck.insert(k, tile);
           }

            // Deal round the table until only the leftover tiles remain. The bidding starts from
            // currentSeat, so it is given back afterwards.
            int firstSeat = currentSeat;
            while (deck.size > (playerCount==3?3:8))
            {
                k = TileRuns.randomAbs()%deck.size;
                // The quota is (dealt tiles minus leftover) / players, less any tiles handed over
                // directly. For three players (54-3)/3 = 17. A seat getting 16 and 17 directly
                // takes 15. Seats at their quota are skipped, so the loop ends only if the quotas
                // add up to the tiles available.
                if (hands[currentSeat].size < ((TileRuns.rowCount/4*54-(playerCount==3?3:8))/playerCount)
                        - (currentSeat == wallSlots[0]?(playerCount==3?2:4):0)
                        - (wallSlots[1+currentSeat] > 0?(playerCount==3?4:8):0))
                {
                    hands[currentSeat].add(deck.get(k));
                    deck.removeAt(k);
                }
                currentSeat++;
                if (currentSeat >= playerCount)
                    currentSeat = 0;
            }
            currentSeat = firstSeat;

            if (wallSlots[0] >= 0)
           for (j=0; j<TileRuns.rowCount/4; j++)
                for (m=TileRuns.maxValue-2; m<TileRuns.maxValue; m++)
                    hands[wallSlots[0]].add(new int[] {m+3});

           for (j=1; j<wallSlots.length; j++)
           {
               if (wallSlots[j] > 0)
               for (copy=0; copy<TileRuns.rowCount/4; copy++)
                   for (k=0; k<4; k++)
                       hands[j-1].add(new int[] {(TileRuns.maxValue+3)*k + wallSlots[j]});
           }

           bottomTiles = TileRuns.firstColumn(deck);
            for (i=0; i<players.length; i++)
                    players[i].hand = TileRuns.firstColumn(hands[i]);
           // Clearing these makes the next deal rebuild the deck.
           deck = null;
           hands = null;
    }

    public final void sortHands()
    {
            int i;

            for (i=0; i<players.length; i++)
                    TileRuns.sortByKey(players[i].hand);
    }

    // Moves on to the next bidder; returns whether bidding is over.
    public final boolean checkRoundEnd()
    {
        if (score > bestScore)
        {
            bestScore = score;
            landlordSeat = turn;
        }
        // A bid of 3 ends bidding at once.
        if (bestScore == 3)
        {
            currentSeat = landlordSeat;
            return true;
        }
        turn++;
        if (turn == playerCount) turn = 0;
        // Everyone has had a turn and someone bid.
        if (turn == currentSeat && bestScore != 0)
        {
            currentSeat = landlordSeat;
            return true;
        }
        return false;
    }

    public final void reset(int i)
    {
        players = new Bot[playerCount];
        for (int j=0; j<players.length; j++)
            players[j] = new Bot(this, j);

        bottomTiles = new int[playerCount==3?3:8];
        declared = false;
        claimed = new int[0];
        playLog = new IntArrayList();
        attachments = new IntArrayList();
        discards = new IntArrayList();
        bestSeat = -1;
        currentSeat = i;
        wallSlots = new int[1+playerCount];
        for (i=0; i<wallSlots.length; i++)
            wallSlots[i] = -1;

        turn = currentSeat;
        score = 0;
        bestScore = 0;
        landlordSeat = 0;
        active = true;

        settlement = new int[1+playerCount][];
        settlement[0] = new int[4];
        for (i=1; i<settlement.length; i++)
            settlement[i] = new int[3];
        pending = 0;
        counter = 0;
        sentinels = new int[] {17,17};
    }

    // Rates the hand of the given seat as a bid of 0 to 3.
    public final void scoreSeat(int i)
    {
            int j;
            j = 0;
            // Weights are 8, 6 and 2 to 4. Totals of 7, 5 and 3 give bids 3, 2 and 1, so a single
            // table entry bids 3 alone.
            j += players[i].handState.prefixMoves.size*8;
            j += players[i].handState.leadMoves.size*6;
            int[] kinds = TileRuns.countByLevel(players[i].handState.spareMoves);
            j += kinds[0]*2;
            j += kinds[1]*3;
            j += kinds[2]*4;
            if (j >= 7)
               score = 3;
            else
            if (j >= 5)
               score = 2;
            else
            if (j >= 3)
               score = 1;
            else
               score = 0;
            // The seat that opens the bidding bids at least 1.
            if (i == currentSeat
                    && score == 0)
            {
                score = 1;
                return;
            }
            // A bid not above the best so far becomes a pass.
            if (score <= bestScore)
                score = 0;
    }

    public final void giveBottomTiles()
    {
       players[landlordSeat].hand = TileRuns.concatSorted(players[landlordSeat].hand, bottomTiles);
    }

    // Seat 0 is the player: true when the landlord is the player and won, or is a computer and
    // lost.
    public final boolean playerSideWon()
    {
        boolean result = false;
        if ((landlordSeat == 0 && landlordSeat == bestSeat)
            || (landlordSeat != 0 && landlordSeat != bestSeat))
        {
            result = true;
        }

        return result;
    }

    // Returns the kind of the last played meld, or -1; counts the bonus melds in settlement[0].
    public final int classifyDiscard(int seat)
    {
            int kind = -1;
            if (discards.size > 0 && discards.get(discards.size-1) != null)
            {
                // playerCount is passed as the rule number, so three-player tables get the rule-3
                // melds. get(0) assumes at least one entry.
                IntArrayList meld = MeldFinder.findMeld(discards.get(discards.size-1), playerCount);
                // Type-0 entries have one field, so this test must come before any read of field
                // 3.
                if (meld.get(0)[0] < 3)
                {
                 kind = 6;
                 settlement[0][2]++;
                }
                else
                if (meld.get(0)[0] < 8
                    && meld.get(0)[3] == 0)
                {
                 kind = 5;
                 settlement[0][1]++;
                }
                else
                if (meld.get(0)[0] == 8
                    && (seat == -1 || this.currentSeat == seat))
                {
                   if (meld.get(0)[2] == 1)
                    kind = 2;
                   else if (meld.get(0)[3] == 0)
                    kind = 3;
                   else
                    kind = 4;
                }
                else
                if (meld.get(0)[0] == 9
                    && (seat == -1 || this.currentSeat == seat))
                    kind = 0;
                else
                if (meld.get(0)[0] == 10
                    && (seat == -1 || this.currentSeat == seat))
                    kind = 1;
            }

            return kind;
    }

    public final void buildSettlement()
    {
        int i, seat;
        if (landlordSeat == bestSeat)
        {
           // Every other seat still holds all of its dealt tiles.
           settlement[0][0] = 1;
           for (i=0; i<playerCount; i++)
               if (i != landlordSeat
                       && players[i].hand.length != (((TileRuns.rowCount/4)*54-(playerCount==3?3:8))/playerCount))
               {
                   settlement[0][0] = 0;
                   break;
               }
           settlement[1][0] = this.landlordSeat;
           i = 2;
           for (seat=0; seat<playerCount; seat++)
           {
               if (seat != this.landlordSeat)
                       settlement[i++][0] = seat;
           }

           // Every bonus doubles the stake.
           i = bestScore * (1<<(settlement[0][0] + settlement[0][1] + settlement[0][2] + settlement[0][3]));
           for (seat=1; seat<settlement.length; seat++)
               if (seat == 1)
               {
                   settlement[seat][2] = settlement[seat][1] = (playerCount-1) * i;
               }
               else
               {
                   settlement[seat][2] = settlement[seat][1] = -i;
               }
        }
        else
        {
           // The best bidder played only its first meld.
           if (players[landlordSeat].hand.length == ((TileRuns.rowCount/4*54-(playerCount==3?3:8))/playerCount + (playerCount == 3?3:8)) - discards.get(0).length)
               settlement[0][0] = 1;

           settlement[1][0] = bestSeat;
           settlement[settlement.length-1][0] = landlordSeat;
           i = 2;
           for (seat=0; seat<playerCount; seat++)
           {
               if (seat != landlordSeat && seat != bestSeat)
                       settlement[i++][0] = seat;
           }

           i = bestScore * (1<<(settlement[0][0] + settlement[0][1] + settlement[0][2] + settlement[0][3]));
           for (seat=1; seat<settlement.length; seat++)
               if (seat != settlement.length-1)
               {
                   settlement[seat][2] = settlement[seat][1] = i;
               }
               else
               {
                   // The best bidder pays every other seat.
                   settlement[seat][2] = settlement[seat][1] = -i * (playerCount-1);
               }
        }
    }
}
