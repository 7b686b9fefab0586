/*
 * Classifies groups of tile values into meld types. Both methods split the input with TileRuns
 * into tiers by copy count and into groups per distinct value, then read each one's filled size.
 * They compare ranks after taking the suit out with modulo maxValue+3. findMeldWithTarget searches
 * for one meld that leaves room for a given number of single or paired attachments. It scans
 * windows from the end of each tier downward, and the shared Table.playerCount switches on the
 * four-tile search. findMeld reads the whole input as one meld and may report several readings.
 * Each entry is an int array whose first element is the type, and an empty list means no match.
 */
package unnamed;

public final class MeldFinder
{
    // Looks for a meld in arr that carries `target` attachments: single tiles
    // when mode is 0, pairs otherwise. The result holds at most one entry of the
    // form {type, top value, length[, variant]}:
    //      8 - run of triplets
    //      9 - straight
    //      10 - run of pairs
    //      11 - pair
    //      12 - single tile
    public static IntArrayList findMeldWithTarget(int[] arr, int target, int mode)
    {
        // Assigned inside the first condition below and reused by every later section. It is the
        // tile count left for the main meld after taking away target singles (mode 0) or target
        // pairs. Example: 10 tiles, target 2, mode 1 gives 10 - 4 = 6.
        int mainLength;
        int start;
        int pairs;
        int k;

        // tiers[n] holds the values that occur at least n+1 times.
        int[][] tiers = TileRuns.splitRuns(arr);
        // groups[n] holds the copies of the n-th distinct value.
        int[][] groups = TileRuns.splitRunsFixed(arr);
        int i;
        // tierSizes[n] serves as the number of values in tier n and groupSizes[k] as the copy
        // count of the k-th distinct value. The pair counts below index both by the same k, so the
        // two splits have to list distinct values in the same order.
        int[] tierSizes = new int[tiers.length];
        for(i = 0; i < tierSizes.length; i++)
            tierSizes[i] = TileRuns.indexOfLastOther(tiers[i], 0);

        int[] groupSizes = new int[groups.length];
        for(i = 0; i < groupSizes.length; i++)
            groupSizes[i] = TileRuns.indexOfLastOther(groups[i], 0);

        // At most one entry is ever added, since every add is followed by a return.
        IntArrayList result = new IntArrayList(1);

        // Run of triplets
        if ((mainLength = arr.length - target * (mode == 0? 1:2)) >= 3
            && mainLength%3 == 0)
        {
                // n = mainLength/3 triplets are needed, and start walks from the last possible
                // window of n entries in tiers[2] down to 0. Example: triplet ranks 5,6,7 and
                // mainLength 6 try start 1 ({6,7}) first and return {8, 7, 2, 0}.
                for (start = tierSizes[2] - (mainLength/3); start >= 0; start--)
                {
                        // Rank 15 may only stand alone; the ranks must be consecutive.
                        if ((tiers[2][start+(mainLength/3)-1]%(TileRuns.maxValue+3) == 15 && mainLength/3 == 1
                                || tiers[2][start+(mainLength/3)-1]%(TileRuns.maxValue+3) <= 14)
                                && tiers[2][start+(mainLength/3)-1]%(TileRuns.maxValue+3) - tiers[2][start]%(TileRuns.maxValue+3) == (mainLength/3) - 1)
                        {
                               // In mode 0 the remaining tiles are not inspected; the first window
                               // that passes is returned.
                               if (mode == 0)
                               {
                                   result.add(new int[] {8, tiers[2][start+(mainLength/3)-1]%(TileRuns.maxValue+3), mainLength/3, 0});
                                   return result;
                               }
                               // In pair mode each rank is turned into pairs: inside the window
                               // (copies - 3)/2, outside copies/2. Example: ranks 6 and 7 with
                               // five copies each plus a rank 9 with two copies give 1 + 1 + 1 =
                               // 3.
                               pairs = 0;
                               // Count the pairs left in every rank.
                               for (k = 0; k < tierSizes[0]; k++)
                               {
                                       if (tiers[0][k]%(TileRuns.maxValue+3) >= tiers[2][start]%(TileRuns.maxValue+3)
                                               && tiers[0][k]%(TileRuns.maxValue+3) <= tiers[2][start+(mainLength/3)-1]%(TileRuns.maxValue+3))
                                       {
                                               // An odd remainder ends the loop early, leaving
                                               // pairs at the sum so far.
                                               if ((groupSizes[k]-3)%2 != 0)
                                                   break;
                                               pairs += (groupSizes[k]-3)/2;
                                       }
                                       else
                                       {
                                               if (groupSizes[k]%2 != 0)
                                                   break;
                                               pairs += groupSizes[k]/2;
                                       }
                               }
                               // The total has to equal target exactly; otherwise the next lower
                               // window is tried.
                               if (pairs == target)
                               {
                                   result.add(new int[] {8, tiers[2][start+(mainLength/3)-1]%(TileRuns.maxValue+3), mainLength/3, 0});
                                   return result;
                               }
                        }
                }
        }

        // Three players only: units of four tiles
        if (Table.playerCount == 3 && mainLength >= 4
                        && mainLength%4 == 0)
        {
                // Same window test as for triplets, with n = mainLength/4 and variant 1.
                // mainLength holds its value here even when the first section failed.
                for (start = tierSizes[2] - (mainLength/4); start >= 0; start--)
                {
                        if ((tiers[2][start+(mainLength/4)-1]%(TileRuns.maxValue+3) == 15 && mainLength/4 == 1
                                || tiers[2][start+(mainLength/4)-1]%(TileRuns.maxValue+3) <= 14)
                                && tiers[2][start+(mainLength/4)-1]%(TileRuns.maxValue+3) - tiers[2][start]%(TileRuns.maxValue+3) == (mainLength/4) - 1)
                        {
                                if (mode == 0)
                                {
                                        result.add(new int[] {8, tiers[2][start+(mainLength/4)-1]%(TileRuns.maxValue+3), mainLength/4, 1});
                                        return result;
                                }
                                // Unlike the triplet case, odd remainders are skipped instead of
                                // ending the loop. Target is checked after every value, so the
                                // method returns as soon as the running count reaches it.
                                pairs = 0;
                                for (k = 0; k < tierSizes[0]; k++)
                                {
                                        if (tiers[0][k]%(TileRuns.maxValue+3) >= tiers[2][start]%(TileRuns.maxValue+3)
                                                        && tiers[0][k]%(TileRuns.maxValue+3) <= tiers[2][start+(mainLength/4)-1]%(TileRuns.maxValue+3))
                                        {
                                                if ((groupSizes[k]-3)%2 == 0)
                                                   pairs += (groupSizes[k]-3)/2;
                                        }
                                        else
                                        {
                                                if (groupSizes[k]%2 == 0)
                                                   pairs += groupSizes[k]/2;
                                        }
                                        if (pairs == target)
                                        {
                                                result.add(new int[] {8, tiers[2][start+(mainLength/4)-1]%(TileRuns.maxValue+3), mainLength/4, 1});
                                                return result;
                                        }
                                }
                        }
                }
        }

        // Units of five tiles
        if (mainLength >= 5
            && mainLength%5 == 0)
        {
                        // Each of the n = mainLength/5 window ranks needs a triplet in tiers[2]
                        // plus one counted pair, so there is no mode 0 shortcut and the pairs are
                        // always counted.
                        for (start = tierSizes[2] - (mainLength/5); start >= 0; start--)
                        {
                                if ((tiers[2][start+(mainLength/5)-1]%(TileRuns.maxValue+3) == 15 && mainLength/5 == 1
                                        || tiers[2][start+(mainLength/5)-1]%(TileRuns.maxValue+3) <= 14)
                                        && tiers[2][start+(mainLength/5)-1]%(TileRuns.maxValue+3) - tiers[2][start]%(TileRuns.maxValue+3) == (mainLength/5) - 1)
                                {
                                       pairs = 0;
                                       for (k = 0; k < tierSizes[0]; k++)
                                       {
                                               if (tiers[0][k]%(TileRuns.maxValue+3) >= tiers[2][start]%(TileRuns.maxValue+3)
                                                       && tiers[0][k]%(TileRuns.maxValue+3) <= tiers[2][start+(mainLength/5)-1]%(TileRuns.maxValue+3))
                                               {
                                                       if ((groupSizes[k]-3)%2 == 0)
                                                           pairs += (groupSizes[k]-3)/2;
                                               }
                                               else
                                               {
                                                       if (groupSizes[k]%2 == 0)
                                                           pairs += groupSizes[k]/2;
                                               }

                                               // The goal is n pairs, plus target more in pair
                                               // mode. Example: mainLength 10 in mode 0 needs 2,
                                               // met when both window ranks hold five copies.
                                               if (pairs == (mode == 0? 0:target) + (mainLength/5))
                                               {
                                                       result.add(new int[]{8, tiers[2][start+(mainLength/5)-1]%(TileRuns.maxValue+3), mainLength/5, 2});
                                                       return result;
                                               }
                                       }
                                }
                        }

        }

        // Straight
        if (mainLength >= 5
                && mainLength <= 12)
        {
                        // Windows of mainLength entries in tiers[0], last window first. The top
                        // rank must be at most 14, and only 5 to 12 tiles qualify.
                        for (start = tierSizes[0] - mainLength; start >= 0; start--)
                        {
                                if (tiers[0][start+mainLength-1]%(TileRuns.maxValue+3) <= 14
                                        && tiers[0][start+mainLength-1]%(TileRuns.maxValue+3) - tiers[0][start]%(TileRuns.maxValue+3) == mainLength - 1)
                                {
                                               if (mode == 0)
                                               {
                                                       result.add(new int[] {9, tiers[0][start+mainLength-1]%(TileRuns.maxValue+3), mainLength});
                                                       return result;
                                               }

                                               pairs = 0;
                                               for (k = 0; k < tierSizes[0]; k++)
                                               {
                                                       if (tiers[0][k]%(TileRuns.maxValue+3) >= tiers[0][start]%(TileRuns.maxValue+3)
                                                               && tiers[0][k]%(TileRuns.maxValue+3) <= tiers[0][start+mainLength-1]%(TileRuns.maxValue+3))
                                                       {
                                                               // A straight takes one copy of each rank in it, so
                                                               // copies - 1 has to be even.
                                                               if ((groupSizes[k]-1)%2 != 0)
                                                                   break;
                                                               pairs += (groupSizes[k]-1)/2;
                                                       }
                                                       else
                                                       {
                                                               if (groupSizes[k]%2 != 0)
                                                                   break;
                                                               pairs += groupSizes[k]/2;
                                                       }
                                               }
                                               if (pairs == target)
                                               {
                                                       result.add(new int[] {9, tiers[0][start+mainLength-1]%(TileRuns.maxValue+3), mainLength});
                                                       return result;
                                               }
                                }
                        }

        }

        // Run of pairs
        if (mainLength >= 6
             && mainLength%2 == 0)
        {
                        for (start = tierSizes[1] - (mainLength/2); start >= 0; start--)
                        {
                                if (tiers[1][start+(mainLength/2)-1]%(TileRuns.maxValue+3) <= 14
                                        && tiers[1][start+(mainLength/2)-1]%(TileRuns.maxValue+3) - tiers[1][start]%(TileRuns.maxValue+3) == (mainLength/2) - 1)
                                {
                                       if (mode == 0)
                                       {
                                           result.add(new int[] {10, tiers[1][start+(mainLength/2)-1]%(TileRuns.maxValue+3), mainLength/2});
                                           return result;
                                       }
                                       pairs = 0;
                                       for (k = 0; k < tierSizes[0]; k++)
                                       {
                                               if (tiers[0][k]%(TileRuns.maxValue+3) >= tiers[1][start]%(TileRuns.maxValue+3)
                                                       && tiers[0][k]%(TileRuns.maxValue+3) <= tiers[1][start+(mainLength/2)-1]%(TileRuns.maxValue+3))
                                               {
                                                       if ((groupSizes[k]-2)%2 != 0)
                                                           break;
                                                       // copies - 2 is even here, so integer division makes
                                                       // (copies - 1)/2 equal to (copies - 2)/2. A rank
                                                       // with four copies adds one pair.
                                                       pairs += (groupSizes[k]-1)/2;
                                               }
                                               else
                                               {
                                                       if (groupSizes[k]%2 != 0)
                                                           break;
                                                       pairs += groupSizes[k]/2;
                                               }
                                       }
                                       if (pairs == target)
                                       {
                                           result.add(new int[] {10, tiers[1][start+(mainLength/2)-1]%(TileRuns.maxValue+3), mainLength/2});
                                           return result;
                                       }
                                }
                        }
        }

        // Pair
        if (mainLength == 2 && tierSizes[1] >= 1 + (mode == 0? 0:target))
        {
           // Takes the last entry of tiers[1]. In pair mode the condition also asks for at least
           // target further values with two or more copies.
           result.add(new int[] {11, tiers[1][tierSizes[1]-1]%(TileRuns.maxValue+3), 1});
           return result;
        }

        // Single tile
        if (mainLength == 1 && tierSizes[1] >= (mode == 0? 0:target))
        {
                        // Takes the first distinct value with exactly one copy, scanning from
                        // index 0. If none has one copy, the list stays empty.
                        for (start = 0; start < tierSizes[0]; start++)
                        {
                                if (groupSizes[start] == 1)
                                {
                                        result.add(new int[] {12, tiers[0][start]%(TileRuns.maxValue+3), 1});
                                        return result;
                                }
                        }
        }

        // Empty when no meld fits the requested attachment count.
        return result;
    }

    // Classifies the whole of arr as one meld. Entries are
    // {type, top value, length[, variant]}.
    public static IntArrayList findMeld(int[] arr, int customRules)
    {
        int top, length, runSize, lastValue;
        int i;

        int[][] tiers = TileRuns.splitRuns(arr);
        int[][] groups = TileRuns.splitRunsFixed(arr);
        int[] tierSizes = new int[tiers.length];
        for(i = 0; i < tierSizes.length; i++)
            tierSizes[i] = TileRuns.indexOfLastOther(tiers[i], 0);

        int[] groupSizes = new int[groups.length];
        for(i = 0; i < groupSizes.length; i++)
            groupSizes[i] = TileRuns.indexOfLastOther(groups[i], 0);

        // The three sections below cannot hold together (no value twice, pairs without triplets,
        // triplets), and only the last can add more than one entry, so at most three are added.
        IntArrayList result = new IntArrayList(3);

        // No value occurs twice.
        if (tierSizes[1] == 0)
        {
                // With every value distinct, one value is a single. Five or more whose run length
                // covers the whole tier form a straight, and unlike findMeldWithTarget no top-rank
                // limit applies.
                if (tierSizes[0] == 1)
                {
                   top = tiers[0][tierSizes[0]-1];
                   length = tierSizes[0];
                   result.add(new int[] {12, top%(TileRuns.maxValue+3), length});
                }
                // Straight of at least five ranks
                else
                if (tierSizes[0] >= 5 && TileRuns.runLength(tiers, 0, 0, tierSizes[0]) == tierSizes[0])
                {
                        top = tiers[0][tierSizes[0]-1];
                        length = tierSizes[0];
                        result.add(new int[] {9, top%(TileRuns.maxValue+3), length});
                }
                // The values 16 and 17 together
                else
                if (customRules == 3 && tierSizes[0] == 2 && tiers[0][0] == 16 && tiers[0][1] == 17)
                {
                   // Compares raw values instead of ranks modulo maxValue+3. The entry holds only
                   // type 0.
                   result.add(new int[]{0});
                }
        }

        // Pairs but no triplets
        if (tierSizes[2] == 0 && tierSizes[1] > 0)
        {
                        // One distinct value present in tiers[1] but absent from tiers[2] has
                        // exactly two copies: a pair.
                        if (tierSizes[0] == 1)
                        {
                           top = tiers[1][tierSizes[1]-1];
                           length = tierSizes[1];
                           if (customRules == 5)
                           {
                                   // Under rule set 5 an ordinary pair adds nothing; only a pair
                                   // of 16 or 17 is reported, as type 2.
                                   if (top == 16 | top == 17)
                                           result.add(new int[] {2, top%(TileRuns.maxValue+3)});
                           }
                           else
                           {
                                   result.add(new int[] {11, top%(TileRuns.maxValue+3), length});
                           }
                        }
                        else
                        if (customRules == 5 && tierSizes[0] == 2 && tierSizes[1] == 1
                                && tiers[0][0] >= 16 && tiers[0][0] <= 17 && tiers[0][1] >= 16 && tiers[0][1] <= 17
                                && tiers[1][0] >= 16 && tiers[1][0] <= 17)
                        {
                            // Two distinct values among 16 and 17 with one of them paired: three
                            // tiles, type 1.
                            top = tiers[1][tierSizes[1]-1];
                            result.add(new int[] {1, top%(TileRuns.maxValue+3)});
                        }
                     else
                     if (customRules != 3 && tierSizes[0] == 2 && tierSizes[1] == 2
                         && tiers[0][0] >= 16 && tiers[0][0] <= 17 && tiers[0][1] >= 16 && tiers[0][1] <= 17
                         && tiers[1][0] >= 16 && tiers[1][0] <= 17 && tiers[1][1] >= 16 && tiers[1][1] <= 17)
                     {
                               // Both 16 and 17 paired, four tiles, gives type 0 outside rule set
                               // 3.
                               result.add(new int[]{0});
                     }
                        // Run of at least three pairs with nothing left over
                        else
                        if (tierSizes[1] >= 3 && TileRuns.runLength(tiers, 1, 0, tierSizes[1]) == tierSizes[1]
                                && tierSizes[0] == tierSizes[1])
                        {
                            // tierSizes[0] equal to tierSizes[1] means every value is paired, and
                            // with tiers[2] empty each has exactly two copies.
                            top = tiers[1][tierSizes[1]-1];
                            length = tierSizes[1];
                            result.add(new int[] {10, top%(TileRuns.maxValue+3), length});
                        }
        }

        // Triplets
        if (tierSizes[2] > 0)
        {
                // Exactly one value reaches four copies, and no other value reaches three.
                if (tierSizes[3] == 1 && tierSizes[2] == 1)
                {
                   top = tiers[3][0];
                   // A lone value is typed by its copy count: the highest filled tier from 7 down
                   // to 3 gives the type. Four copies give 3 and eight give 7, so tierSizes needs
                   // at least eight rows, and rule set 3 always gives type 3. Otherwise, under
                   // rule set 3, tierSizes[0] + tierSizes[1] == 4 means the four plus two singles
                   // or one pair (variant 1). Three values in both tiers means the four plus two
                   // pairs (variant 2).
                   if (tierSizes[0] == 1)
                   {
                       if (customRules == 3)
                           result.add(new int[]{3, top%(TileRuns.maxValue+3), 1, 0});
                       else
                       if (tierSizes[7] == 1)
                       {
                           result.add(new int[]{7, top%(TileRuns.maxValue+3), 1, 0});
                       }
                       else
                       if (tierSizes[6] == 1)
                       {
                           result.add(new int[]{6, top%(TileRuns.maxValue+3), 1, 0});
                       }
                       else
                       if (tierSizes[5] == 1)
                       {
                           result.add(new int[]{5, top%(TileRuns.maxValue+3), 1, 0});
                       }
                       else
                       if (tierSizes[4] == 1)
                       {
                           result.add(new int[]{4, top%(TileRuns.maxValue+3), 1, 0});
                       }
                       else
                       if (tierSizes[3] == 1)
                       {
                           result.add(new int[]{3, top%(TileRuns.maxValue+3), 1, 0});
                       }
                   }
                   else
                   if (customRules == 3 && tierSizes[0] + tierSizes[1] == 4)
                       result.add(new int[]{3, top%(TileRuns.maxValue+3), 1, 1});
                   else
                   if (customRules == 3 && tierSizes[0] == tierSizes[1] && tierSizes[0] == 3)
                       result.add(new int[]{3, top%(TileRuns.maxValue+3), 1, 2});
                }
                else
                {
                        // Requires a length divisible by 3, triplet ranks forming one run, every
                        // value in tiers[2] and none with four copies. Example: 5,5,5,6,6,6 gives
                        // {8, 6, 2, 0}.
                        if (arr.length%3 == 0
                                && (runSize = TileRuns.runLength(tiers, 2, 0, tierSizes[2])) == tierSizes[2]
                                && tierSizes[0] == tierSizes[2] && tierSizes[3] == 0)
                        {
                           top = tiers[2][tierSizes[2]-1];
                           result.add(new int[] {8, top%(TileRuns.maxValue+3), runSize, 0});
                        }
                        // Runs independently of the triplet check above, so one input can be
                        // listed with several variants.
                        if (customRules == 3
                                && arr.length%4 == 0)
                        {
                                // This is the length of every meld.
                                length = arr.length/4;
                                // lastRunValue gives -1 when no run fits; otherwise its value,
                                // reduced to a rank, becomes the top of the variant 1 entry.
                                if ((lastValue = TileRuns.lastRunValue(tierSizes[2], tiers, 2, length)) != -1)
                                {
                                       result.add(new int[] {8, lastValue%(TileRuns.maxValue+3), length, 1});
                                }
                        }

                        if (arr.length%5 == 0)
                        {
                                // This is the length of every meld.
                                length = arr.length/5;
                                // matchRun also receives the first tier size and the groups, so
                                // copy counts outside tiers[2] enter its test; -1 again means no
                                // match.
                                if ((lastValue = TileRuns.matchRun(tierSizes[2], tiers, 2, length, tierSizes[0], groupSizes, groups)) != -1)
                                {
                                       result.add(new int[] {8, lastValue%(TileRuns.maxValue+3), length, 2});
                                }
                        }
                }
        }

        // Empty when arr is not one recognised meld.
        return result;
    }
}
