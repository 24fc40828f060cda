/*
 * Checks the computer player's deduction and choices. AiKnowledge records the own hand, cards seen
 * in someone's hand, cards a player lacks and "one of these three" constraints, and AiPlayer's
 * static helpers read that knowledge to decide when to accuse, where to go, whether to take a
 * secret passage and which suspect to name. One test runs a whole suggestion through ClueEngine to
 * see what the suggester and a bystander each learn. JUnit builds a new instance for each test, so
 * the three shared players start fresh every time.
 */
package cyvarex.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyvarex.model.Card;
import cyvarex.model.CardType;
import cyvarex.model.Player;
import cyvarex.model.RoomName;
import cyvarex.model.Suspect;
import cyvarex.model.Weapon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;

class AiTest {

    private final Player me = new Player(Suspect.ROSE, true);
    private final Player p1 = new Player(Suspect.MOUTARDE, true);
    private final Player p2 = new Player(Suspect.LEBLANC, true);
    /**
     * This same list is passed to recordOwnHand, so the knowledge is kept against these three
     * seats.
     */
    private final List<Player> players = Arrays.asList(me, p1, p2);

    @Test
    void knowledgeReachesTheSolutionFromShownCardsAndOnlyThenAccuses() {
        AiKnowledge k = new AiKnowledge();
        k.recordOwnHand(me, Arrays.<Card>asList(Suspect.ROSE, Weapon.CORDE, RoomName.HALL), players);
        List<Card> rest = new ArrayList<>();
        rest.addAll(Arrays.asList(Suspect.values()));
        rest.addAll(Arrays.asList(Weapon.values()));
        rest.addAll(Arrays.asList(RoomName.values()));
        // The deck holds 21 cards. Taking away the three in hand and the three meant for the
        // envelope leaves 15, and those are handed out to p1 and p2 in turn.
        rest.removeAll(Arrays.asList(Suspect.ROSE, Weapon.CORDE, RoomName.HALL,
                Suspect.OLIVE, Weapon.REVOLVER, RoomName.SALON));
        for (int i = 0; i < rest.size(); i++) {
            // The check runs before each record. It must stay false even after the fourteenth card
            // and turn true only once the fifteenth is recorded.
            assertFalse(AiPlayer.readyToAccuse(k));
            k.recordSomeoneHolds(i % 2 == 0 ? p1 : p2, rest.get(i));
        }
        assertTrue(AiPlayer.readyToAccuse(k));
        // With every other card placed, each type has exactly one card left that nobody holds, and
        // getSolutionCard reports it.
        assertEquals(Suspect.OLIVE, k.getSolutionCard(CardType.SUSPECT));
        assertEquals(Weapon.REVOLVER, k.getSolutionCard(CardType.WEAPON));
        assertEquals(RoomName.SALON, k.getSolutionCard(CardType.ROOM));
    }

    @Test
    void aConstraintLeftWithOneCardNamesItsHolder() {
        // The constraint records that p1 showed one of these three cards.
        List<Card> three = Arrays.<Card>asList(Suspect.VIOLET, Weapon.POIGNARD, RoomName.BUREAU);
        // At once: one card is mine, another p1 lacks.
        AiKnowledge k = new AiKnowledge();
        k.recordOwnHand(me, Arrays.<Card>asList(Suspect.VIOLET), players);
        k.recordNobodyHolds(Arrays.asList(p1), Arrays.<Card>asList(Weapon.POIGNARD));
        // VIOLET is mine and POIGNARD is ruled out for p1, so BUREAU is the only card p1 can have
        // shown. POIGNARD is known only not to be p1's, so it stays unknown.
        k.recordConstraint(p1, three);
        assertFalse(k.isUnknown(RoomName.BUREAU));
        assertTrue(k.isUnknown(Weapon.POIGNARD));

        // Later: the constraint is kept and pruned as facts arrive.
        AiKnowledge later = new AiKnowledge();
        later.recordConstraint(p1, three);
        // VIOLET held by p2 removes one candidate, but two remain. BUREAU stays unknown until
        // POIGNARD is ruled out for p1.
        later.recordSomeoneHolds(p2, Suspect.VIOLET);
        assertTrue(later.isUnknown(RoomName.BUREAU));
        later.recordNobodyHolds(Arrays.asList(p1), Arrays.<Card>asList(Weapon.POIGNARD));
        assertFalse(later.isUnknown(RoomName.BUREAU));
    }

    @Test
    void theSuggesterLearnsTheShownCardAndABystanderTheConstraint() {
        // Seats are Rose, Moutarde and Leblanc, all computers. Rose suggests with an empty hand,
        // Moutarde holds SALON and Leblanc holds OLIVE and MATRAQUE.
        ClueEngine e = ClueEngineTest.engine(true, true, true);
        e.debugSetHands(ClueEngineTest.hands(new Card[]{}, new Card[]{RoomName.SALON},
                new Card[]{Suspect.OLIVE, Weapon.MATRAQUE}));
        e.getCurrentPlayer().setCurrentRoom(RoomName.SALON);
        e.debugSetPhaseAction();
        // Moutarde is the first seat after Rose and holds only the room, so the room is what gets
        // shown.
        e.beginSuggestion(Suspect.OLIVE, Weapon.MATRAQUE);
        // The suggester sees the shown card, so SALON is known to Rose.
        assertFalse(e.getKnowledge(e.getPlayers().get(0)).isUnknown(RoomName.SALON));
        // Leblanc holds the other two, so the card Moutarde showed can only be the Salon.
        assertFalse(e.getKnowledge(e.getPlayers().get(2)).isUnknown(RoomName.SALON));
    }

    @Test
    void destinationIsTheCheapestUnknownRoomOtherThanTheCurrentOne() {
        AiKnowledge k = new AiKnowledge();
        // Rose holds SALON and HALL, so neither room is unknown to her.
        k.recordOwnHand(me, Arrays.<Card>asList(RoomName.SALON, RoomName.HALL), players);
        MovementCalculator.Reachable r = new MovementCalculator.Reachable();
        r.roomCost.put(RoomName.SALON, 1);
        r.roomCost.put(RoomName.BUREAU, 5);
        r.roomCost.put(RoomName.CUISINE, 3);
        Random random = new Random(1);
        // SALON at cost 1 is known and is passed over. Of the unknown rooms, CUISINE at 3 beats
        // BUREAU at 5.
        assertEquals(RoomName.CUISINE, AiPlayer.chooseDestination(null, r, k, random).room);
        // The trailing argument excludes CUISINE, the room the player stands in, which leaves
        // BUREAU.
        assertEquals(RoomName.BUREAU, AiPlayer.chooseDestination(null, r, k, random, RoomName.CUISINE).room);
        r.roomCost.clear();
        r.roomCost.put(RoomName.HALL, 4);
        r.roomCost.put(RoomName.SALON, 2);
        // With no unknown room in reach, a known room is still returned: SALON at 2 rather than
        // HALL at 4.
        assertEquals(RoomName.SALON, AiPlayer.chooseDestination(null, r, k, random).room);
        r.roomCost.clear();
        // An empty cost map gives null.
        assertNull(AiPlayer.chooseDestination(null, r, k, random));
    }

    @Test
    void aPassageIsWorthTakingFromAKnownRoomTowardsAnUnknownOne() {
        AiKnowledge k = new AiKnowledge();
        // CUISINE is the only room Rose knows.
        k.recordOwnHand(me, Arrays.<Card>asList(RoomName.CUISINE), players);
        // CUISINE is known and its passage leads to BUREAU (see ClueEngineTest), which is unknown,
        // so the passage is worth taking.
        assertTrue(AiPlayer.shouldUseSecretPassage(RoomName.CUISINE, k));
        // BUREAU is unknown to Rose, and the answer is false.
        assertFalse(AiPlayer.shouldUseSecretPassage(RoomName.BUREAU, k));
        // From the Véranda, itself unknown, the AI rolls instead.
        assertFalse(AiPlayer.shouldUseSecretPassage(RoomName.VERANDA, k));
        // HALL has no passage; ClueEngineTest shows the engine refusing one from there.
        assertFalse(AiPlayer.shouldUseSecretPassage(RoomName.HALL, k));
    }

    @Test
    void suggestionsNameUnknownCardsElseTheSolution() {
        AiKnowledge k = new AiKnowledge();
        // Rose holds every suspect except OLIVE and VIOLET, so only those two are unknown.
        List<Card> held = new ArrayList<Card>(Arrays.asList(Suspect.values()));
        held.remove(Suspect.OLIVE);
        held.remove(Suspect.VIOLET);
        k.recordOwnHand(me, held, players);
        Random random = new Random(3);
        // Ten draws from the seeded Random all land on one of the two unknown suspects.
        for (int i = 0; i < 10; i++) {
            Suspect s = AiPlayer.chooseSuspect(k, random);
            assertTrue(s == Suspect.OLIVE || s == Suspect.VIOLET);
        }
        k.recordSomeoneHolds(p1, Suspect.VIOLET);
        // With VIOLET now placed, OLIVE is the only unknown suspect left and is the one named.
        assertEquals(Suspect.OLIVE, AiPlayer.chooseSuspect(k, random));
    }
}
