package cyvarex.engine;

import cyvarex.model.Board;
import cyvarex.model.Card;
import cyvarex.model.CardType;
import cyvarex.model.RoomName;
import cyvarex.model.Suspect;
import cyvarex.model.Weapon;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Stateless AI planning helpers when the final move choice belongs to the Turn engine
 *
 * decides where to go, which room to suggest in and which cards to name if uncertain
 * showing a random refuting card
 * 
 * Also enforces the accusation rule of only when fully confident
 */
public final class AiPlayer {

    private AiPlayer() {
    }

    // --- Movement ---

    /** Destination chosen by the AI for its move */
    public static final class Destination {

        public final RoomName room;

        public final int col;

        public final int row;

        private Destination(RoomName room, int col, int row) {
            this.room = room;
            this.col = col;
            this.row = row;
        }

        /**
         * Column and row -1 mark that the destination is a room, not a cell.
         */
        public static Destination ofRoom(RoomName r) {
            return new Destination(r, -1, -1);
        }

        public static Destination ofCell(int col, int row) {
            return new Destination(null, col, row);
        }

        public boolean isRoom() {
            return room != null;
        }
    }

    /**
     * From the reachable set prefer the cheapest reachable unknown room
     * Otherwise any reachable room
     * If no room is reachable then walk to the corridor cell closest to a target room
     */
    public static Destination chooseDestination(Board board, MovementCalculator.Reachable reachable,
                                                AiKnowledge knowledge, Random random) {
        return chooseDestination(board, reachable, knowledge, random, null);
    }

    /**
     * Excludes currRoom from all three room selection stages unless it is the only option
     */
    public static Destination chooseDestination(Board board, MovementCalculator.Reachable reachable,
                                                AiKnowledge knowledge, Random random, RoomName currRoom) {
        RoomName best = null;
        int bestCost = Integer.MAX_VALUE;
        RoomName any = null;

        for (RoomName r : RoomName.values()) {
            if (!reachable.canReachRoom(r)) {
                continue;
            }

            // The current room is skipped in both the unknown-room pick and the fallback pick.
            if (r == currRoom) {
                continue;
            }

            if (any == null) {
                any = r;
            }
            
            // Among unknown rooms the lowest cost wins; ties keep the earlier RoomName in
            // declaration order.
            if (knowledge.isUnknown(r)) {
                int cost = costTo(reachable, r);
                if (cost < bestCost) {
                    bestCost = cost;
                    best = r;
                }
            }
        }

        if (best != null) {
            return Destination.ofRoom(best);
        }

        // The fallback is the first reachable non-current room in declaration order, not a random
        // one.
        if (any != null) {
            return Destination.ofRoom(any);
        }

        RoomName target = pickTargetRoom(knowledge, random, currRoom);
        // Null means there is neither a target nor any corridor cell to move to.
        if (target == null || reachable.corridorCost.isEmpty()) {
            return null;
        }

        double[] center = board.roomCenter(target);
        int[] bestCell = null;
        double bestDist = Double.MAX_VALUE;

        // keys pack the column in the high 32 bits and the row in the low 32 bits
        for (Long encoded : reachable.corridorCost.keySet()) {
            int col = (int) (encoded >> 32);
            // The cast through long takes the low 32 bits as the row; for example key (3L << 32) |
            // 7 gives column 3 and row 7.
            int row = (int) (long) encoded;
            // Straight-line distance to the room centre, not walking cost, picks the cell; ties
            // keep the first cell found in key-set order.
            double d = Math.hypot(col - center[0], row - center[1]);
            if (d < bestDist) {
                bestDist = d;
                bestCell = new int[]{col, row};
            }
        }
        
        return bestCell == null ? null : Destination.ofCell(bestCell[0], bestCell[1]);
    }

    private static int costTo(MovementCalculator.Reachable reachable, RoomName r) {
        Integer c = reachable.roomCost.get(r);
        // A missing cost ranks the room last so it is only chosen if no cheaper unknown room
        // exists.
        return c == null ? Integer.MAX_VALUE : c;
    }

    /**
     * A random room still unknown to the AI except the current room
     * Falls back to any other room, and to the current room only if no other exists
     */
    private static RoomName pickTargetRoom(AiKnowledge k, Random random, RoomName curr) {
        List<RoomName> unknown = new ArrayList<>();
        for (RoomName r : RoomName.values()) {
            if (r != curr && k.isUnknown(r)) {
                unknown.add(r);
            }
        }

        if (!unknown.isEmpty()) {
            return unknown.get(random.nextInt(unknown.size()));
        }

        List<RoomName> others = new ArrayList<>();
        for (RoomName r : RoomName.values()) {
            if (r != curr) {
                others.add(r);
            }
        }

        // Only reached when RoomName has at most one value, the current one.
        if (others.isEmpty()) {
            return curr;
        }

        return others.get(random.nextInt(others.size()));
    }

    /**
     * AI will take a secret passage when the current room is not unknown but the passage target is
     */
    public static boolean shouldUseSecretPassage(RoomName current, AiKnowledge knowledge) {
        RoomName target = current.secretPassageTarget();
        if (target == null) {
            return false;
        }
        // The passage is used only when it swaps a known room for an unknown one.
        return !knowledge.isUnknown(current) && knowledge.isUnknown(target);
    }

    // --- Suggestion / disproving ---

    /**
     * A random unknown suspect is chosen
     */
    public static Suspect chooseSuspect(AiKnowledge k, Random random) {
        // The cast holds because chooseCategory only returns cards listed by allOf for SUSPECT.
        return (Suspect) chooseCategory(CardType.SUSPECT, k, random);
    }

    /**
     * AI will name a weapon it is not aware of, which again is chosen randomly
     */
    public static Weapon chooseWeapon(AiKnowledge k, Random random) {
        return (Weapon) chooseCategory(CardType.WEAPON, k, random);
    }

    /**
     * fall back to the solution card of the category if no card is unknown, else to any card of it
     */
    private static Card chooseCategory(CardType type, AiKnowledge k, Random random) {
        List<Card> unknown = new ArrayList<>();
        
        List<Card> all = allOf(type);
        for (Card c : all) {
            if (k.isUnknown(c)) {
                unknown.add(c);
            }
        }

        // Naming an unknown card can gain information; otherwise the known solution card is named.
        if (!unknown.isEmpty()) {
             return unknown.get(random.nextInt(unknown.size()));
        }

        Card solved = k.getSolutionCard(type);
        
        if (solved != null) {
            return solved;
        }

        // All cards here are known but none is confirmed; a category with no cards would make
        // nextInt throw.
        return all.get(random.nextInt(all.size()));
    }

    /**
     * Only SUSPECT and WEAPON are listed; any other type gives an empty list.
     */
    private static List<Card> allOf(CardType type) {
        List<Card> list = new ArrayList<>();

        if (type == CardType.SUSPECT) {
            for (Suspect s : Suspect.values()) {
                list.add(s);
            }
        } else if (type == CardType.WEAPON) {
            for (Weapon w : Weapon.values()) {
                list.add(w);
            }
        }

        return list;
    }

    /**
     * choice between multiple cards which the AI holds that could disprove it
     * AI will show one of them at random
     */
    public static Card chooseCardToShow(List<Card> matches, Random random) {
        // An empty list makes nextInt throw, so callers must pass at least one matching card.
        return matches.get(random.nextInt(matches.size()));
    }

    // Accusation

    /**
     * The AI's final decision to accuse is based on if it is fully aware
     */
    public static boolean readyToAccuse(AiKnowledge knowledge) {
        // The AI accuses only once all three categories have a confirmed solution card.
        return knowledge.isFullySolved();
    }
}
