/*
 * Models a fixed 24×24 grid holding nine rectangular rooms, the corridor cells that act as their
 * doors, and one starting cell per suspect, all filled in by the constructor and never changed
 * afterwards. Any cell outside every room rectangle counts as corridor. Doors are stored twice:
 * listed per room, and keyed by packed corridor coordinates so a cell can be mapped back to the
 * room it opens onto.
 */
package cyvarex.model;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Board {

    public static final int SIZE = 24;

    /**
     * Each value is {colMin, colMax, rowMin, rowMax}, with both bounds inclusive.
     */
    private final Map<RoomName, int[]> roomRects = new EnumMap<>(RoomName.class);
    private final Map<RoomName, List<int[]>> doorsByRoom = new EnumMap<>(RoomName.class);
    /**
     * Keys come from key(col, row), so each corridor cell opens onto at most one room; a second
     * door on the same cell would replace the first.
     */
    private final Map<Long, RoomName> doorByCorridorCell = new HashMap<>();
    private final Map<Suspect, int[]> startCells = new EnumMap<>(Suspect.class);

    /**
     * Each room must be registered before its doors, because door() appends to the list that
     * room() creates.
     */
    public Board() {
        room(RoomName.CUISINE, 0, 6, 0, 6);
        room(RoomName.SALLE_DE_BAL, 9, 14, 0, 6);
        room(RoomName.VERANDA, 17, 23, 0, 6);

        room(RoomName.SALLE_A_MANGER, 0, 6, 9, 14);
        room(RoomName.BIBLIOTHEQUE, 9, 14, 9, 14);
        room(RoomName.SALLE_DE_BILLARD, 17, 23, 9, 14);

        room(RoomName.SALON, 0, 6, 17, 23);
        room(RoomName.HALL, 9, 14, 17, 23);
        room(RoomName.BUREAU, 17, 23, 17, 23);

        // Door cells lie just outside their room: (7,3) is one column right of the kitchen's
        // colMax of 6.
        door(RoomName.CUISINE, 7, 3);
        door(RoomName.CUISINE, 3, 7);

        door(RoomName.SALLE_DE_BAL, 8, 3);
        door(RoomName.SALLE_DE_BAL, 15, 3);
        door(RoomName.SALLE_DE_BAL, 11, 7);

        door(RoomName.VERANDA, 16, 3);
        door(RoomName.VERANDA, 20, 7);

        door(RoomName.SALLE_A_MANGER, 7, 11);
        door(RoomName.SALLE_A_MANGER, 3, 8);
        door(RoomName.SALLE_A_MANGER, 3, 15);

        door(RoomName.BIBLIOTHEQUE, 8, 11);
        door(RoomName.BIBLIOTHEQUE, 15, 11);
        door(RoomName.BIBLIOTHEQUE, 11, 8);
        door(RoomName.BIBLIOTHEQUE, 11, 15);

        door(RoomName.SALLE_DE_BILLARD, 16, 11);
        door(RoomName.SALLE_DE_BILLARD, 20, 8);
        door(RoomName.SALLE_DE_BILLARD, 20, 15);

        door(RoomName.SALON, 7, 20);
        door(RoomName.SALON, 3, 16);

        door(RoomName.HALL, 8, 20);
        door(RoomName.HALL, 15, 20);
        door(RoomName.HALL, 11, 16);

        door(RoomName.BUREAU, 16, 20);
        door(RoomName.BUREAU, 20, 16);

        startCells.put(Suspect.ROSE, new int[]{8, 0});
        startCells.put(Suspect.LEBLANC, new int[]{16, 0});
        startCells.put(Suspect.MOUTARDE, new int[]{0, 8});
        startCells.put(Suspect.PERVENCHE, new int[]{23, 16});
        startCells.put(Suspect.VIOLET, new int[]{8, 23});
        startCells.put(Suspect.OLIVE, new int[]{16, 23});
    }

    private void room(RoomName name, int colMin, int colMax, int rowMin, int rowMax) {
        roomRects.put(name, new int[]{colMin, colMax, rowMin, rowMax});
        doorsByRoom.put(name, new ArrayList<int[]>());
    }

    private void door(RoomName room, int corridorCol, int corridorRow) {
        doorsByRoom.get(room).add(new int[]{corridorCol, corridorRow});
        doorByCorridorCell.put(key(corridorCol, corridorRow), room);
    }

    // Packs column (high 32 bits) and row (low 32 bits) into one map key.
    private static long key(int col, int row) {
        // Masking the row stops a negative row from sign-extending over the column bits: key(1,
        // -1) gives 0x1_FFFFFFFF, not -1.
        return (((long) col) << 32) | (row & 0xFFFFFFFFL);
    }

    public boolean inBounds(int col, int row) {
        return col >= 0 && col < SIZE && row >= 0 && row < SIZE;
    }

    /**
     * Scans the rectangles in enum order and returns null for corridor cells and also for off-grid
     * cells, which is why isCorridor checks bounds first.
     */
    public RoomName roomAt(int col, int row) {
        for (Map.Entry<RoomName, int[]> e : roomRects.entrySet()) {
            int[] r = e.getValue();
            if (col >= r[0] && col <= r[1] && row >= r[2] && row <= r[3]) {
                return e.getKey();
            }
        }
        return null;
    }

    public boolean isCorridor(int col, int row) {
        return inBounds(col, row) && roomAt(col, row) == null;
    }

    /**
     * Returns null unless the cell is one of the registered door cells.
     */
    public RoomName roomEnterableFrom(int col, int row) {
        return doorByCorridorCell.get(key(col, row));
    }

    /**
     * Returns the board's own list, not a copy, so changes made by callers alter the board.
     */
    public List<int[]> doorCorridorCells(RoomName room) {
        return doorsByRoom.get(room);
    }

    public int[] roomRect(RoomName room) {
        return roomRects.get(room);
    }

    public Map<RoomName, int[]> allRoomRects() {
        return roomRects;
    }

    public int[] startCell(Suspect s) {
        return startCells.get(s);
    }

    public double[] roomCenter(RoomName room) {
        int[] r = roomRects.get(room);
        // Adding 1 finds the midpoint of the cells' outer edges: columns 0..6 give (0+6+1)/2 =
        // 3.5.
        return new double[]{(r[0] + r[1] + 1) / 2.0, (r[2] + r[3] + 1) / 2.0};
    }
}
