/*
 * Exercises BoardPanel at a fixed size of 20 pixels a cell, where all click and pixel positions
 * add 4 pixels above row 0. One test sends synthetic mouse clicks and records what reaches the
 * listener. The other paints the panel into a BufferedImage twice and compares a single pixel.
 */
package cyvarex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import cyvarex.engine.MovementCalculator;
import cyvarex.model.Board;
import cyvarex.model.Player;
import cyvarex.model.RoomName;
import cyvarex.model.Suspect;
import cyvarex.model.Weapon;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class BoardPanelTest {

    @Test
    void onlyClicksOnLitCellsAndRoomsReachTheListener() {
        Board board = new Board();
        Player rose = new Player(Suspect.ROSE, false);
        rose.setCorridorPosition(8, 0);
        List<Player> players = Arrays.asList(rose);
        final List<String> heard = new ArrayList<>();
        BoardPanel panel = new BoardPanel();
        // 20 pixels a cell: 24 cells wide, and 34 more pixels below for the banner.
        panel.setSize(480, 488 + 34);
        panel.setState(board, players, null, rose);
        panel.setListener(new BoardPanel.Listener() {
            public void onRoomClicked(RoomName room) {
                heard.add(room.name());
            }

            public void onCorridorClicked(int col, int row) {
                heard.add(col + "," + row);
            }
        });
        // Four steps from Rose's start at 8,0 decide which cells and rooms are lit.
        panel.setReachable(MovementCalculator.compute(board, rose, players, 4));
        // Only two of these five clicks are expected to be heard, in order: the lit cell 8,2, and
        // a click that lands in the reachable SALLE_DE_BAL. The rest are dropped.
        int[][] cells = { { 8, 2 }, { 11, 3 }, { 3, 3 }, { 20, 20 }, { 8, 5 } };
        for (int[] c : cells) {
            // Each click hits the middle of its cell: col*20+10 across and 4+row*20+10 down.
            panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0L, 0,
                    c[0] * 20 + 10, 4 + c[1] * 20 + 10, 1, false, MouseEvent.BUTTON1));
        }
        assertEquals(Arrays.asList("8,2", "SALLE_DE_BAL"), heard);
    }

    @Test
    void weaponsSharingARoomAreAllDrawn() {
        Map<Weapon, RoomName> one = new EnumMap<>(Weapon.class);
        one.put(Weapon.CORDE, RoomName.HALL);
        Map<Weapon, RoomName> two = new EnumMap<>(one);
        two.put(Weapon.CHANDELIER, RoomName.HALL);
        BoardPanel panel = new BoardPanel();
        panel.setSize(480, 488 + 34);
        int[] seen = new int[2];
        for (int i = 0; i < 2; i++) {
            // Only the weapon map changes between the two paints; the players and the current
            // player are null.
            panel.setState(new Board(), null, i == 0 ? one : two, null);
            BufferedImage image = new BufferedImage(480, 522, BufferedImage.TYPE_INT_RGB);
            panel.paint(image.getGraphics());
            // The Hall's top-right corner is column 14, row 17; the second weapon sits one step below.
            seen[i] = image.getRGB((int) ((14 - 0.9) * 20), 4 + (int) ((17 + 0.95 + 0.8) * 20));
        }
        // A different pixel shows that the second weapon in the HALL was drawn below the first
        // rather than hidden behind it.
        assertNotEquals(seen[0], seen[1]);
    }
}
