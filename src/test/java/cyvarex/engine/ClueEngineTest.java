/*
 * Drives ClueEngine through its turn phases: TURN_START, a roll into MOVE_PENDING, a move or skip
 * into ACTION, a suggestion (pausing in DISPROVING when a human holder must pick a card), an
 * accusation, and GAME_OVER. The static helpers build an engine over the first suspects, read the
 * envelope back as the cards no hand holds, and shape fixed hands for debugSetHands; AiTest reuses
 * them. Each test sets up a known position by placing hands, rooms and phases directly through the
 * debug methods and player setters. Any action called outside its phase is expected to throw
 * IllegalStateException.
 */
package cyvarex.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyvarex.model.Board;
import cyvarex.model.Card;
import cyvarex.model.Player;
import cyvarex.model.RoomName;
import cyvarex.model.Suspect;
import cyvarex.model.Weapon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class ClueEngineTest {

    /** An engine whose players are the first suspects, seat i a computer when ai[i]. */
    static ClueEngine engine(boolean... ai) {
        List<Player> players = new ArrayList<>();
        for (int i = 0; i < ai.length; i++) {
            // Seat i gets the i-th suspect, so the seats run Rose, Moutarde, Leblanc, then Violet,
            // as the tests below rely on.
            players.add(new Player(Suspect.values()[i], ai[i]));
        }
        // Every engine gets the same 7L. rollThenMove needs Moutarde's roll from 3,8 to reach
        // SALLE_A_MANGER, so that result has to be the same from run to run.
        return new ClueEngine(new Board(), players, 7L);
    }

    /** The solution as the cards no hand holds: suspect, weapon, room. */
    static List<Card> unheld(ClueEngine e) {
        // The list is built as suspects, then weapons, then rooms. After every hand is removed,
        // the three survivors come out in that order, which lets callers cast indexes 0, 1 and 2.
        List<Card> all = new ArrayList<>();
        all.addAll(Arrays.asList(Suspect.values()));
        all.addAll(Arrays.asList(Weapon.values()));
        all.addAll(Arrays.asList(RoomName.values()));
        for (Player p : e.getPlayers()) {
            all.removeAll(p.getHand());
        }
        return all;
    }

    /**
     * Each array becomes one seat's hand, in seat order. An empty array gives an empty hand.
     */
    static List<List<Card>> hands(Card[]... hands) {
        List<List<Card>> list = new ArrayList<>();
        for (Card[] h : hands) {
            list.add(Arrays.asList(h));
        }
        return list;
    }

    @Test
    void dealKeepsTheSolutionOutAndPlacesWeaponsAndTokens() {
        // Four seats share the 18 dealt cards. 18 over 4 is 4 with 2 left over, so seats 0 and 1
        // get five cards each.
        ClueEngine e = engine(false, true, true, true);
        Set<Card> dealt = new HashSet<>();
        int[] sizes = new int[4];
        for (int i = 0; i < 4; i++) {
            Player p = e.getPlayers().get(i);
            sizes[i] = p.getHand().size();
            dealt.addAll(p.getHand());
            // Each token starts on its suspect's start cell from the Board, in a corridor.
            assertTrue(Arrays.equals(e.getBoard().startCell(p.getSuspect()), new int[]{p.getCol(), p.getRow()}));
            assertFalse(p.isInRoom());
        }
        assertTrue(Arrays.equals(new int[]{5, 5, 4, 4}, sizes));
        assertEquals(18, dealt.size());
        List<Card> solution = unheld(e);
        assertEquals(3, solution.size());
        // unheld lists suspect, weapon and room in that order, so the casts line up with the
        // parameters of matches.
        assertTrue(e.debugGetSolution().matches((Suspect) solution.get(0), (Weapon) solution.get(1),
                (RoomName) solution.get(2)));
        // Six distinct rooms across the weapon map means no two weapons start in the same room.
        assertEquals(6, new HashSet<>(e.getWeaponLocations().values()).size());
        assertEquals(ClueEngine.Phase.TURN_START, e.getPhase());
        assertSame(e.getPlayers().get(0), e.getCurrentPlayer());
    }

    @Test
    void rollThenMoveToACellOrARoom() {
        ClueEngine e = engine(false, false, false);
        Player rose = e.getCurrentPlayer();
        // Rose starts at 8,0. Any total from 2 to 12 reaches 8,2, so this part of the test holds
        // for every roll.
        e.rollDice();
        assertEquals(ClueEngine.Phase.MOVE_PENDING, e.getPhase());
        int total = e.getDie1() + e.getDie2();
        assertTrue(total >= 2 && total <= 12);
        assertTrue(e.getReachable().canReachCorridor(8, 2));
        e.moveTo(8, 2);
        assertEquals(8, rose.getCol());
        assertEquals(2, rose.getRow());
        assertEquals(ClueEngine.Phase.ACTION, e.getPhase());
        // The reachable set is cleared once the move is made.
        assertNull(e.getReachable());

        e.endTurn();
        Player moutarde = e.getCurrentPlayer();
        // Moutarde is placed at 3,8 before rolling, so the reachable set is computed from that
        // cell.
        moutarde.setCorridorPosition(3, 8);
        e.rollDice();
        assertFalse(e.getReachable().canReachRoom(RoomName.BUREAU));
        // The refused move leaves the engine in MOVE_PENDING, which is why moveToRoom can be
        // called again on the next line.
        assertThrows(IllegalStateException.class, new Executable() {
            public void execute() {
                e.moveToRoom(RoomName.BUREAU);
            }
        });
        e.moveToRoom(RoomName.SALLE_A_MANGER);
        assertEquals(RoomName.SALLE_A_MANGER, moutarde.getCurrentRoom());
        assertEquals(ClueEngine.Phase.ACTION, e.getPhase());
        // Ending the move inside a room is what makes a suggestion possible.
        assertTrue(e.canSuggest());
    }

    @Test
    void skipMoveStaysPut() {
        ClueEngine e = engine(false, false, false);
        Player rose = e.getCurrentPlayer();
        e.rollDice();
        // Skipping after the roll keeps Rose on her start cell and still moves the phase on to
        // ACTION.
        e.skipMove();
        assertEquals(8, rose.getCol());
        assertEquals(0, rose.getRow());
        assertFalse(rose.isInRoom());
        assertEquals(ClueEngine.Phase.ACTION, e.getPhase());
    }

    @Test
    void secretPassagesLinkTheCornerRoomsOnly() {
        ClueEngine e = engine(false, false, false);
        // The passage is accepted straight from TURN_START, with no roll, and the turn ends up in
        // ACTION.
        e.getCurrentPlayer().setCurrentRoom(RoomName.CUISINE);
        e.useSecretPassage();
        assertEquals(RoomName.BUREAU, e.getPlayers().get(0).getCurrentRoom());
        assertEquals(ClueEngine.Phase.ACTION, e.getPhase());

        // endTurn from ACTION hands the turn to Moutarde, whose passage runs from VERANDA to
        // SALON.
        e.endTurn();
        e.getCurrentPlayer().setCurrentRoom(RoomName.VERANDA);
        e.useSecretPassage();
        assertEquals(RoomName.SALON, e.getPlayers().get(1).getCurrentRoom());

        e.endTurn();
        // HALL has no passage, so the engine reports false and the call throws.
        e.getCurrentPlayer().setCurrentRoom(RoomName.HALL);
        assertFalse(e.canUseSecretPassage());
        assertThrows(IllegalStateException.class, new Executable() {
            public void execute() {
                e.useSecretPassage();
            }
        });
    }

    @Test
    void suggestionCarriesTokensAndTheFirstHolderInOrderRefutes() {
        // Moutarde holds POIGNARD, which is not named, so Leblanc, holding CORDE, is the first
        // holder after Rose. Violet comes after Leblanc and is never asked.
        ClueEngine e = engine(false, true, true, true);
        e.debugSetHands(hands(new Card[]{}, new Card[]{Weapon.POIGNARD}, new Card[]{Weapon.CORDE},
                new Card[]{Suspect.VIOLET}));
        Player rose = e.getCurrentPlayer();
        rose.setCurrentRoom(RoomName.HALL);
        // Skips the roll so the suggestion can be made straight from the room that was just set.
        e.debugSetPhaseAction();
        e.beginSuggestion(Suspect.VIOLET, Weapon.CORDE);
        // Seat 3 is Violet, and the suggestion carried her token into the HALL. The named weapon
        // is moved there as well.
        assertEquals(RoomName.HALL, e.getPlayers().get(3).getCurrentRoom());
        assertEquals(RoomName.HALL, e.getWeaponLocations().get(Weapon.CORDE));
        assertSame(e.getPlayers().get(2), e.getLastDisprover());
        assertEquals(Weapon.CORDE, e.getLastDisproveCard());
        assertFalse(e.wasLastSuggestionUnresolved());
        assertEquals(ClueEngine.Phase.ACTION, e.getPhase());
        // Once the suggestion is made, a second one is refused in the same ACTION phase.
        assertFalse(e.canSuggest());

        ClueEngine none = engine(false, true, true);
        // When no hand matches, the suggestion is marked unresolved and no disprover is recorded.
        none.debugSetHands(hands(new Card[]{}, new Card[]{}, new Card[]{}));
        none.getCurrentPlayer().setCurrentRoom(RoomName.SALON);
        none.debugSetPhaseAction();
        none.beginSuggestion(Suspect.OLIVE, Weapon.MATRAQUE);
        assertTrue(none.wasLastSuggestionUnresolved());
        assertNull(none.getLastDisprover());
    }

    @Test
    void aHumanHolderChoosesWhichMatchingCardToShow() {
        // Seat 1 is human and holds two of the named cards, so the engine stops in DISPROVING for
        // that seat to choose.
        final ClueEngine e = engine(false, false, true);
        e.debugSetHands(hands(new Card[]{}, new Card[]{Suspect.VIOLET, Weapon.CORDE, RoomName.CUISINE},
                new Card[]{Weapon.CORDE}));
        e.getCurrentPlayer().setCurrentRoom(RoomName.HALL);
        e.debugSetPhaseAction();
        e.beginSuggestion(Suspect.VIOLET, Weapon.CORDE);
        assertEquals(ClueEngine.Phase.DISPROVING, e.getPhase());
        assertSame(e.getPlayers().get(1), e.getPendingDisproveCandidate());
        // Only the named cards this seat holds are offered. CUISINE is in the hand but was not
        // named, so it is left out.
        assertEquals(Arrays.asList(Suspect.VIOLET, Weapon.CORDE), e.getPendingDisproveMatches());
        assertThrows(IllegalStateException.class, new Executable() {
            public void execute() {
                // A card outside the offered matches is refused, and the engine keeps waiting.
                e.provideDisproveCard(RoomName.CUISINE);
            }
        });
        e.provideDisproveCard(Weapon.CORDE);
        assertEquals(ClueEngine.Phase.ACTION, e.getPhase());
        assertSame(e.getPlayers().get(1), e.getLastDisprover());
        assertEquals(Weapon.CORDE, e.getLastDisproveCard());
        assertNull(e.getPendingDisproveCandidate());
    }

    @Test
    void accusationsWinOrPutThePlayerOut() {
        ClueEngine e = engine(false, false, false);
        // sol holds suspect, weapon and room in that order; see unheld.
        List<Card> sol = unheld(e);
        Suspect s = (Suspect) sol.get(0);
        Weapon w = (Weapon) sol.get(1);
        RoomName r = (RoomName) sol.get(2);
        // wrong is a weapon that is not the envelope's. It goes into Rose's hand so she can refute
        // with it later.
        Weapon wrong = w == Weapon.CORDE ? Weapon.POIGNARD : Weapon.CORDE;
        e.debugSetHands(hands(new Card[]{wrong}, new Card[]{}, new Card[]{}));
        Player rose = e.getCurrentPlayer();
        // Accusing is allowed at TURN_START. A wrong accusation eliminates Rose and passes the
        // turn straight to Moutarde.
        e.accuse(s, wrong, r);
        assertTrue(rose.isEliminated());
        assertSame(e.getPlayers().get(1), e.getCurrentPlayer());
        assertEquals(ClueEngine.Phase.TURN_START, e.getPhase());

        // Out of the game, Rose is still asked and refutes.
        e.getCurrentPlayer().setCurrentRoom(r);
        e.debugSetPhaseAction();
        e.beginSuggestion(s, wrong);
        // Rose is eliminated but holds the named weapon. Because she is human, she is asked to
        // choose even though only one card matches.
        assertSame(rose, e.getPendingDisproveCandidate());
        e.provideDisproveCard(wrong);
        assertSame(rose, e.getLastDisprover());

        // Moutarde is back in ACTION after the refutation and accuses correctly, which ends the
        // game with her as winner.
        e.accuse(s, w, r);
        assertEquals(ClueEngine.Phase.GAME_OVER, e.getPhase());
        assertSame(e.getPlayers().get(1), e.getWinner());

        // Each call is wrong and eliminates whoever's turn it is. After three calls no seat is
        // left, so the game ends with no winner.
        ClueEngine all = engine(false, true, false);
        List<Card> sol2 = unheld(all);
        // HALL is swapped for SALON whenever HALL is the envelope's room, so this room always
        // differs from it.
        RoomName wrongRoom = sol2.get(2) == RoomName.HALL ? RoomName.SALON : RoomName.HALL;
        for (int i = 0; i < 3; i++) {
            all.accuse((Suspect) sol2.get(0), (Weapon) sol2.get(1), wrongRoom);
        }
        assertEquals(ClueEngine.Phase.GAME_OVER, all.getPhase());
        assertNull(all.getWinner());
    }

    @Test
    void endTurnSkipsPlayersWhoAreOut() {
        ClueEngine e = engine(false, false, false, false);
        // Seats 1 and 2 are out, so ending Rose's turn lands on seat 3.
        e.getPlayers().get(1).setEliminated(true);
        e.getPlayers().get(2).setEliminated(true);
        e.rollDice();
        e.skipMove();
        e.endTurn();
        assertSame(e.getPlayers().get(3), e.getCurrentPlayer());
        assertEquals(ClueEngine.Phase.TURN_START, e.getPhase());
    }

    @Test
    void actionsOutOfTheirPhaseAreRefused() {
        final ClueEngine e = engine(false, false, false);
        List<Executable> refused = new ArrayList<>();
        Collections.addAll(refused, new Executable() {
            public void execute() {
                e.moveTo(8, 1);
            }
        }, new Executable() {
            public void execute() {
                e.skipMove();
            }
        }, new Executable() {
            public void execute() {
                e.endTurn();
            }
        }, new Executable() {
            public void execute() {
                e.beginSuggestion(Suspect.ROSE, Weapon.CORDE);
            }
        }, new Executable() {
            public void execute() {
                e.provideDisproveCard(Weapon.CORDE);
            }
        });
        // At TURN_START, moving, skipping, ending the turn, suggesting and showing a card must all
        // throw.
        for (Executable x : refused) {
            assertThrows(IllegalStateException.class, x);
        }
        e.rollDice();
        // A second roll while the move is still pending is refused.
        assertThrows(IllegalStateException.class, new Executable() {
            public void execute() {
                e.rollDice();
            }
        });
        // Accusing is not allowed while a move is pending.
        assertFalse(e.canAccuse());
        assertThrows(IllegalStateException.class, new Executable() {
            public void execute() {
                e.accuse(Suspect.ROSE, Weapon.CORDE, RoomName.HALL);
            }
        });
        e.skipMove();
        // In a corridor no suggestion can be made.
        assertFalse(e.canSuggest());
        assertThrows(IllegalStateException.class, new Executable() {
            public void execute() {
                e.beginSuggestion(Suspect.ROSE, Weapon.CORDE);
            }
        });
    }
}
