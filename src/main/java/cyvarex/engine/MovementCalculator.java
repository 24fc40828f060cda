package cyvarex.engine;

import cyvarex.model.Board;
import cyvarex.model.Player;
import cyvarex.model.RoomName;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * Calcule, par une recherche en largeur pondérée, l'ensemble des cases du couloir
 * atteignables par un joueur dont le tirage vaut {@code steps}, en respectant
 * les règles de Cyvarex :
 * <ul>
 *   <li>chaque déplacement d'une case = 1 point ;</li>
 *   <li>on ne peut ni passer ni s'arrêter sur une case occupée par un autre joueur ;</li>
 *   <li>entrer dans une pièce coûte le pas final ; on s'y arrête (pas de traversée) ;</li>
 *   <li>depuis une pièce, on peut sortir par n'importe quelle porte qui n'est pas bloquée.</li>
 * </ul>
 */
public final class MovementCalculator {

    private MovementCalculator() {}

    /** Résultat : cases atteignables côté couloir + accès aux pièces adjacentes. */
    public static final class Reachable {
        /** Case du couloir atteignable -&gt; coût minimal. Clé : col sur les 32 bits hauts, row sur les 32 bits bas. */
        final Map<Long, Integer> corridorCost = new HashMap<>();
        /** Pièces atteignables -&gt; coût minimal pour y entrer. */
        final Map<RoomName, Integer> roomCost = new HashMap<>();

        public boolean canReachCorridor(int col, int row) {
            return corridorCost.containsKey(key(col, row));
        }

        public boolean canReachRoom(RoomName room) {
            return roomCost.containsKey(room);
        }

        /** Ensemble vide : aucun déplacement possible (joueur "bloqué"). */
        public boolean isEmpty() {
            return corridorCost.isEmpty() && roomCost.isEmpty();
        }
    }

    private static long key(int col, int row) {
        // Masks row so a negative row does not sign-extend into the col bits. For example, (2, -1)
        // gives 0x00000002FFFFFFFF.
        return (((long) col) << 32) | (row & 0xffffffffL);
    }

    /**
     * Calcule les cases atteignables.
     *
     * @param mover le joueur qui se déplace (sa position/pièce détermine le point de départ)
     * @param all   tous les joueurs (pour le blocage des cases occupées)
     */
    public static Reachable compute(Board board, Player mover, List<Player> all, int steps) {
        Reachable result = new Reachable();
        // Zero or negative steps give an empty result, which isEmpty reports as blocked.
        if (steps <= 0) return result;

        // File de la recherche en largeur : {col,row,coutAtteint}
        Queue<long[]> queue = new ArrayDeque<>();

        if (mover.isInRoom()) {
            // Sortie depuis une pièce : coûte 1 pas pour atteindre le 1er carré de couloir.
            RoomName start = mover.getCurrentRoom();
            for (int[] door : board.doorCorridorCells(start)) {
                // Each door cell costs 1. A room player never gets roomCost for the room they
                // start in unless a path comes back through a door.
                tryVisitCorridor(board, mover, all, result, queue, door[0], door[1], 1, steps);
            }
        } else {
            // En couloir : on part de la case courante sans dépenser de pas.
            expandFrom(board, mover, all, result, queue, mover.getCol(), mover.getRow(), 0, steps);
        }

        while (!queue.isEmpty()) {
            long[] cur = queue.poll();
            int col = (int) cur[0];
            int row = (int) cur[1];
            int cost = (int) cur[2];
            expandFrom(board, mover, all, result, queue, col, row, cost, steps);
        }
        return result;
    }

    /** Explore les 4 voisins d'une case de couloir et les portes adjacentes. */
    private static void expandFrom(Board board, Player mover, List<Player> all,
                                   Reachable result, Queue<long[]> queue,
                                   int col, int row, int cost, int steps) {
        // Leaves no step for a neighbour or a room entry, since both cost next = cost + 1.
        if (cost >= steps) return; // plus de pas disponibles
        int next = cost + 1;

        // Voisins du couloir.
        // deltas : droite, gauche, bas, haut
        int[][] deltas = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        for (int[] d : deltas) {
            tryVisitCorridor(board, mover, all, result, queue, col + d[0], row + d[1], next, steps);
        }

        // Entrer dans une pièce depuis cette case coûte 1 pas de plus.
        RoomName room = board.roomEnterableFrom(col, row);
        if (room != null) {
            Integer prev = result.roomCost.get(room);
            // Keeps the cheapest entry cost. Entering ends movement, so rooms are never expanded
            // further.
            if (prev == null || next < prev) result.roomCost.put(room, next);
        }
    }

    /** Tente de visiter une case de couloir, si libre et dans la portée. */
    private static void tryVisitCorridor(Board board, Player mover, List<Player> all,
                                         Reachable result, Queue<long[]> queue,
                                         int col, int row, int cost, int steps) {
        // Door cells arrive with cost 1 and can exceed steps only if steps were 0, which compute
        // already rejects.
        if (cost > steps) return;
        if (!board.isCorridor(col, row)) return; // sortie de limite ou autre pièce (intraçable à pied)
        if (isOccupiedByOther(mover, all, col, row)) return;

        long key = key(col, row);
        Integer prev = result.corridorCost.get(key);
        // A cell is queued again only when reached more cheaply. Since every step costs 1 in FIFO
        // order, the first cost is usually final.
        if (prev != null && prev <= cost) return;
        result.corridorCost.put(key, cost);
        queue.add(new long[] {col, row, cost});
    }

    private static boolean isOccupiedByOther(Player mover, List<Player> all, int col, int row) {
        for (Player p : all) {
            // Players in a room block no corridor cell, and their stale col and row are ignored.
            if (p == mover || p.isInRoom()) continue;
            if (p.getCol() == col && p.getRow() == row) return true;
        }
        return false;
    }
}
