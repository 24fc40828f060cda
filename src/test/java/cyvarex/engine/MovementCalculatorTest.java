/*
 * Checks MovementCalculator.compute, which takes the mover's position and a step count and gives
 * the corridor cells and rooms the mover can reach. Tokens in corridor cells block those cells,
 * while tokens inside rooms block nothing. Each test places all three players first and then reads
 * the Reachable result.
 */
package cyvarex.engine;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyvarex.model.Board;
import cyvarex.model.Player;
import cyvarex.model.RoomName;
import cyvarex.model.Suspect;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class MovementCalculatorTest {

    private final Board board = new Board();
    private final Player mover = new Player(Suspect.ROSE, false);
    private final Player other = new Player(Suspect.MOUTARDE, false);
    private final Player third = new Player(Suspect.LEBLANC, false);
    private final List<Player> all = Arrays.asList(mover, other, third);

    /**
     * Puts the mover on the given corridor cell, then computes over all three players so the other
     * tokens are in the way.
     */
    private MovementCalculator.Reachable from(int col, int row, int steps) {
        mover.setCorridorPosition(col, row);
        return MovementCalculator.compute(board, mover, all, steps);
    }

    @Test
    void occupiedCellsBlockAndZeroStepsReachNothing() {
        // Moutarde on 8,1 blocks that cell, while Leblanc at 20,20 is far from Rose.
        other.setCorridorPosition(8, 1);
        third.setCorridorPosition(20, 20);
        MovementCalculator.Reachable r = from(8, 0, 3);
        assertFalse(r.canReachCorridor(8, 1));
        assertTrue(r.canReachCorridor(7, 1));
        // Boxed in against the Salle de Bal wall: no step can be taken.
        third.setCorridorPosition(7, 0);
        assertTrue(from(8, 0, 6).isEmpty());
        // With Leblanc moved into a room the cell 7,0 is free again, yet zero steps still reach
        // nothing.
        third.setCurrentRoom(RoomName.HALL);
        assertTrue(from(8, 0, 0).isEmpty());
    }

    @Test
    void enteringARoomTakesTheLastStep() {
        // Both other tokens sit in the HALL, so no corridor cell is occupied.
        other.setCurrentRoom(RoomName.HALL);
        third.setCurrentRoom(RoomName.HALL);
        // From 8,1, two steps reach 8,3 but not the SALLE_DE_BAL, while three steps do.
        MovementCalculator.Reachable two = from(8, 1, 2);
        assertTrue(two.canReachCorridor(8, 3));
        assertFalse(two.canReachRoom(RoomName.SALLE_DE_BAL));
        MovementCalculator.Reachable three = from(8, 1, 3);
        assertTrue(three.canReachRoom(RoomName.SALLE_DE_BAL));
        assertFalse(three.canReachRoom(RoomName.CUISINE));
        assertFalse(three.canReachCorridor(9, 1));
    }

    @Test
    void aPlayerLeavesARoomByItsFreeDoors() {
        // Moutarde on 7,3 blocks one of the cells just outside the CUISINE.
        other.setCorridorPosition(7, 3);
        third.setCurrentRoom(RoomName.HALL);
        mover.setCurrentRoom(RoomName.CUISINE);
        // With one step Rose leaves the CUISINE onto 3,7. 7,3 is taken, 3,8 needs a second step,
        // and the room she stands in does not count as reachable.
        MovementCalculator.Reachable r = MovementCalculator.compute(board, mover, all, 1);
        assertTrue(r.canReachCorridor(3, 7));
        assertFalse(r.canReachCorridor(7, 3));
        assertFalse(r.canReachCorridor(3, 8));
        assertFalse(r.canReachRoom(RoomName.CUISINE));
        assertTrue(MovementCalculator.compute(board, mover, all, 2).canReachCorridor(3, 8));
    }
}
