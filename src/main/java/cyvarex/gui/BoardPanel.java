/*
 * Paints the game state on a square board and turns clicks into movement requests. setState,
 * setReachable and setBannerMessage store what to draw and request a repaint. paintComponent then
 * computes one cell size and origin and passes them to layered painters in a fixed order, so later
 * layers cover earlier ones. Clicks use the same geometry to find the cell under the pointer. They
 * reach the Listener only when the current Reachable allows that room or corridor cell, and only
 * when both a board and a listener are set.
 */
package cyvarex.gui;

import cyvarex.engine.MovementCalculator;
import cyvarex.model.Board;
import cyvarex.model.Player;
import cyvarex.model.RoomName;
import cyvarex.model.Weapon;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

/**
 * Draws the Cyvarex board (a 24x24 grid of rooms, corridors, doors, secret
 * passages, suspect tokens and weapons) and turns clicks into movement
 * requests: clicking a lit room calls {@link Listener#onRoomClicked},
 * clicking a lit corridor cell calls {@link Listener#onCorridorClicked}.
 */
public class BoardPanel extends JPanel {

    /**
     * Callback for the player's two interactive destinations, both chosen by
     * clicking the board itself.
     */
    public interface Listener {
        /**
         * Called only for a room the current Reachable reports as reachable.
         */
        void onRoomClicked(RoomName room);

        /**
         * Receives grid coordinates, not pixels, and only for cells the current Reachable allows.
         */
        void onCorridorClicked(int col, int row);
    }

    private static final long serialVersionUID = 1L;

    /**
     * Cells per side. All geometry assumes a square board of this size.
     */
    private static final int GRID = Board.SIZE;

    private Board board;
    private List<Player> players;
    private Map<Weapon, RoomName> weaponLocations;
    private Player currentPlayer;
    /**
     * A null value means no move is pending; painting then shows no glow and clicks are ignored.
     */
    private MovementCalculator.Reachable reachable;
    private Listener listener;
    /**
     * Never null: the setter turns null into an empty string, which paints no banner.
     */
    private String bannerMessage = "";

    public BoardPanel() {
        setOpaque(true);
        setBackground(Theme.BG_TOP);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                handleClick(e.getX(), e.getY());
            }
        });
    }

    /** Updates all game state for this repaint and requests it. */
    public void setState(Board board, List<Player> players, Map<Weapon, RoomName> weaponLocations,
            Player currentPlayer) {
        this.board = board;
        this.players = players;
        this.weaponLocations = weaponLocations;
        this.currentPlayer = currentPlayer;
        repaint();
    }

    /** The tiles the current move can end on; {@code null} hides the glow. */
    public void setReachable(MovementCalculator.Reachable reachable) {
        this.reachable = reachable;
        repaint();
    }

    /** Short banner shown at the bottom of the board. */
    public void setBannerMessage(String msg) {
        this.bannerMessage = msg == null ? "" : msg;
        repaint();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    // --- Geometry -----------------------------------------------------------

    private double cellSize() {
        // Reserves a 34-pixel strip at the bottom for the banner and fits a square board in the
        // rest, with at least 8 pixels per cell. For example, a 600x534 panel gives side =
        // min(600, 500) = 500 and a cell of about 20.83 pixels.
        int side = Math.min(getWidth(), getHeight() - 34);
        return Math.max(8.0, side / (double) GRID);
    }

    private double originX() {
        double cs = cellSize();
        // Centres the board horizontally. With the 600-wide example, (600 - 500) / 2 = 50.
        return (getWidth() - cs * GRID) / 2.0;
    }

    private double originY() {
        double cs = cellSize();
        // Centres the board vertically above the banner strip but never above 4 pixels. With the
        // 534-high example, (534 - 34 - 500) / 2 = 0, which is raised to 4.
        return Math.max(4.0, (getHeight() - 34 - cs * GRID) / 2.0);
    }

    // --- Interaction --------------------------------------------------------

    private void handleClick(int px, int py) {
        if (board == null || listener == null) {
            return;
        }
        double cs = cellSize();
        double ox = originX();
        double oy = originY();
        // floor is used rather than a cast so that points left of or above the board map to
        // negative indices, which inBounds rejects. With px = 40, ox = 50 and cs about 20.83, the
        // result is floor(-0.48) = -1, while a cast would give 0.
        int col = (int) Math.floor((px - ox) / cs);
        int row = (int) Math.floor((py - oy) / cs);
        if (!board.inBounds(col, row)) {
            return;
        }
        // Room cells take priority: a click on an unreachable room does nothing, and only non-room
        // cells are checked against the corridor targets.
        RoomName room = board.roomAt(col, row);
        if (room != null) {
            if (reachable != null && reachable.canReachRoom(room)) {
                listener.onRoomClicked(room);
            }
        } else if (reachable != null && reachable.canReachCorridor(col, row)) {
            listener.onCorridorClicked(col, row);
        }
    }

    // --- Rendering ----------------------------------------------------------

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // The painters run on a copy of the graphics context, so their hints, strokes and colours
        // do not leak into other painting. The copy is disposed on both exit paths.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // background gradient
        g2.setPaint(new GradientPaint(0, 0, Theme.BG_TOP, 0, getHeight(), Theme.BG_BOTTOM));
        g2.fillRect(0, 0, getWidth(), getHeight());

        // With no board set, only the background gradient is painted.
        if (board == null) {
            g2.dispose();
            return;
        }

        double cs = cellSize();
        double ox = originX();
        double oy = originY();

        // board frame
        g2.setColor(Theme.BOARD_BG);
        // The frame extends 6 pixels beyond the grid on every side, with rounded corners.
        g2.fillRoundRect((int) ox - 6, (int) oy - 6, (int) (cs * GRID) + 12, (int) (cs * GRID) + 12, 16, 16);

        // The order is the stacking order: rooms cover corridor cells, and weapons and tokens are
        // drawn on top of everything else.
        paintCorridors(g2, cs, ox, oy);
        paintRooms(g2, cs, ox, oy);
        paintDoors(g2, cs, ox, oy);
        paintSecretPassages(g2, cs, ox, oy);
        paintWeapons(g2, cs, ox, oy);
        paintTokens(g2, cs, ox, oy);

        if (!bannerMessage.isEmpty()) {
            g2.setFont(Theme.bodyBoldFont());
            g2.setColor(Theme.TEXT_LIGHT);
            FontMetrics fm = g2.getFontMetrics();
            int tw = fm.stringWidth(bannerMessage);
            // The banner text is centred horizontally, with its baseline 10 pixels above the
            // bottom, inside the reserved strip.
            g2.drawString(bannerMessage, (getWidth() - tw) / 2f, getHeight() - 10);
        }
        g2.dispose();
    }

    private void paintCorridors(Graphics2D g2, double cs, double ox, double oy) {
        for (int col = 0; col < GRID; col++) {
            for (int row = 0; row < GRID; row++) {
                if (!board.isCorridor(col, row)) {
                    continue;
                }
                double x = ox + col * cs;
                double y = oy + row * cs;
                boolean lit = reachable != null && reachable.canReachCorridor(col, row);
                // Reachable corridor cells get a darker accent fill plus an inner accent ring;
                // other cells get the plain corridor fill with a grid line.
                g2.setColor(lit ? Theme.ACCENT.darker() : Theme.CORRIDOR_FILL);
                g2.fill(new Rectangle2D.Double(x, y, cs, cs));
                g2.setColor(Theme.CORRIDOR_LINE);
                g2.draw(new Rectangle2D.Double(x, y, cs, cs));
                if (lit) {
                    // accent ring marks reachable corridor cells
                    g2.setColor(Theme.ACCENT);
                    g2.setStroke(new BasicStroke(1.6f));
                    g2.draw(new Rectangle2D.Double(x + 1.5, y + 1.5, cs - 3, cs - 3));
                    g2.setStroke(new BasicStroke(1f));
                }
            }
        }
    }

    private void paintRooms(Graphics2D g2, double cs, double ox, double oy) {
        // Room bounds are inclusive cell indices, hence the +1 in the width and height. For
        // example, colMin 2 and colMax 7 give 6 cells.
        for (Map.Entry<RoomName, int[]> e : board.allRoomRects().entrySet()) {
            RoomName room = e.getKey();
            int[] r = e.getValue(); // colMin, colMax, rowMin, rowMax
            double x = ox + r[0] * cs;
            double y = oy + r[2] * cs;
            double w = (r[1] - r[0] + 1) * cs;
            double h = (r[3] - r[2] + 1) * cs;

            boolean lit = reachable != null && reachable.canReachRoom(room);
            // The current player's room gets an accent outline whether or not it is reachable. A
            // reachable room gets the lit fill and a thicker stroke.
            boolean occupiedByCurrent = currentPlayer != null && currentPlayer.isInRoom()
                    && currentPlayer.getCurrentRoom() == room;

            // Inset by 1 pixel on each side so that neighbouring outlines do not touch.
            RoundRectangle2D.Double shape = new RoundRectangle2D.Double(x + 1, y + 1, w - 2, h - 2, 10, 10);
            g2.setColor(lit ? Theme.ROOM_FILL_LIT : Theme.ROOM_FILL);
            g2.fill(shape);
            g2.setColor(occupiedByCurrent ? Theme.ACCENT : Theme.ROOM_BORDER);
            g2.setStroke(new BasicStroke(lit ? 2.4f : 1.4f));
            g2.draw(shape);
            g2.setStroke(new BasicStroke(1f));

            // room name, falling back to the small font when it does not fit
            g2.setFont(Theme.roomLabelFont());
            g2.setColor(Theme.TEXT_BOARD);
            FontMetrics fm = g2.getFontMetrics();
            String label = room.getLabel();
            int tw = fm.stringWidth(label);
            // The label must fit within the room width minus 8 pixels; otherwise it is remeasured
            // in the small font, which is then used without a further check.
            if (tw > w - 8) {
                g2.setFont(Theme.smallFont());
                fm = g2.getFontMetrics();
                tw = fm.stringWidth(label);
            }
            // The label is centred horizontally, with its baseline one ascent plus 4 pixels below
            // the room's top edge.
            g2.drawString(label, (float) (x + (w - tw) / 2.0), (float) (y + fm.getAscent() + 4));
        }
    }

    private void paintDoors(Graphics2D g2, double cs, double ox, double oy) {
        g2.setColor(Theme.DOOR_COLOR);
        for (RoomName room : RoomName.values()) {
            // Door cells are the corridor cells the board reports for each room. Each is drawn as
            // a centred square inset 28% of a cell on every side; with a 20-pixel cell, m = 5.6
            // and the square is 8.8 pixels wide.
            for (int[] door : board.doorCorridorCells(room)) {
                double x = ox + door[0] * cs;
                double y = oy + door[1] * cs;
                double m = cs * 0.28;
                g2.fill(new Rectangle2D.Double(x + m, y + m, cs - 2 * m, cs - 2 * m));
            }
        }
    }

    private void paintSecretPassages(Graphics2D g2, double cs, double ox, double oy) {
        g2.setStroke(new BasicStroke(1.4f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1f,
                new float[] { 5f, 5f }, 0f));
        // Accent colour at alpha 110 of 255, so the dashed links stay translucent over rooms and
        // corridors.
        g2.setColor(new Color(Theme.ACCENT.getRed(), Theme.ACCENT.getGreen(), Theme.ACCENT.getBlue(), 110));
        // draw the two passage links
        drawPassageLink(g2, cs, ox, oy, RoomName.CUISINE, RoomName.BUREAU);
        drawPassageLink(g2, cs, ox, oy, RoomName.VERANDA, RoomName.SALON);
        g2.setStroke(new BasicStroke(1f));
        // top-left mark on the four passage rooms
        for (RoomName room : new RoomName[] { RoomName.CUISINE, RoomName.BUREAU, RoomName.VERANDA, RoomName.SALON }) {
            int[] r = board.roomRect(room);
            // The marker sits 0.85 of a cell in from the room's top-left corner, with a radius of
            // 0.32 cell. An open arc of 260 degrees is drawn inside the ring.
            double cx = ox + (r[0] + 0.85) * cs;
            double cy = oy + (r[2] + 0.85) * cs;
            double rad = cs * 0.32;
            g2.setColor(new Color(0, 0, 0, 90));
            g2.fill(new Ellipse2D.Double(cx - rad, cy - rad, rad * 2, rad * 2));
            g2.setColor(Theme.ACCENT);
            g2.setStroke(new BasicStroke(1.3f));
            g2.draw(new Ellipse2D.Double(cx - rad, cy - rad, rad * 2, rad * 2));
            g2.draw(new Arc2D.Double(cx - rad * 0.55, cy - rad * 0.55, rad * 1.1, rad * 1.1, 30, 260, Arc2D.OPEN));
            g2.setStroke(new BasicStroke(1f));
        }
    }

    private void drawPassageLink(Graphics2D g2, double cs, double ox, double oy, RoomName a, RoomName b) {
        // Room centres come back in cell units and are scaled by the cell size and shifted by the
        // origin, like every other shape.
        double[] ca = board.roomCenter(a);
        double[] cb = board.roomCenter(b);
        g2.draw(new Line2D.Double(ox + ca[0] * cs, oy + ca[1] * cs, ox + cb[0] * cs, oy + cb[1] * cs));
    }

    private void paintWeapons(Graphics2D g2, double cs, double ox, double oy) {
        // Without a weapon map, this layer is skipped.
        if (weaponLocations == null) {
            return;
        }
        // weapons sharing a room are stacked down from its top-right corner
        Map<RoomName, Integer> seatInRoom = new EnumMap<>(RoomName.class);
        for (Map.Entry<Weapon, RoomName> e : weaponLocations.entrySet()) {
            int[] r = board.roomRect(e.getValue());
            int idx = seatInRoom.getOrDefault(e.getValue(), 0);
            seatInRoom.put(e.getValue(), idx + 1);
            // top-right corner of the room
            double cx = ox + (r[1] - 0.9) * cs;
            // The first point lies 0.9 cell left of the last column's left edge and 0.95 cell below
            // the room's top edge; each further weapon in the room sits 0.8 cell lower.
            double cy = oy + (r[2] + 0.95 + idx * 0.8) * cs;
            drawWeaponIcon(g2, e.getKey(), cx, cy, cs * 0.34);
        }
    }

    private void drawWeaponIcon(Graphics2D g2, Weapon w, double cx, double cy, double s) {
        // light, abstract line icons on a dark disc
        g2.setColor(new Color(0, 0, 0, 100));
        g2.fill(new Ellipse2D.Double(cx - s, cy - s, s * 2, s * 2));
        g2.setColor(new Color(0xE8DFC8));
        g2.setStroke(new BasicStroke(1.4f));
        // Each shape is laid out relative to the centre and scaled by s (0.34 cell), so icons grow
        // with the board. Any other constant gets only the dark disc.
        switch (w) {
        case CHANDELIER:
            g2.draw(new Line2D.Double(cx, cy + s * 0.6, cx, cy - s * 0.6)); // stem
            g2.draw(new Ellipse2D.Double(cx - s * 0.15, cy - s * 0.85, s * 0.30, s * 0.30)); // bulb
            break;
        case POIGNARD:
            g2.draw(new Line2D.Double(cx - s * 0.5, cy + s * 0.5, cx + s * 0.5, cy - s * 0.5)); // blade
            g2.draw(new Line2D.Double(cx - s * 0.2, cy - s * 0.2, cx + s * 0.5, cy - s * 0.5)); // guard
            break;
        case CORDE:
            g2.draw(new Arc2D.Double(cx - s * 0.6, cy - s * 0.5, s * 1.2, s * 1.0, 0, 340, Arc2D.OPEN));
            break;
        case REVOLVER:
            g2.drawRoundRect((int) (cx - s * 0.6), (int) (cy - s * 0.15), (int) (s * 0.9), (int) (s * 0.30), 3, 3);
            g2.drawLine((int) (cx - s * 0.1), (int) (cy + s * 0.15), (int) (cx - s * 0.1), (int) (cy + s * 0.55));
            break;
        case CLE_ANGLAISE:
            g2.draw(new Ellipse2D.Double(cx - s * 0.6, cy - s * 0.15, s * 0.35, s * 0.35));
            g2.draw(new Line2D.Double(cx - s * 0.4, cy, cx + s * 0.5, cy + s * 0.4));
            break;
        case MATRAQUE:
            g2.setStroke(new BasicStroke(3f));
            g2.draw(new Line2D.Double(cx - s * 0.4, cy + s * 0.5, cx + s * 0.4, cy - s * 0.5));
            break;
        default:
            break;
        }
        // The stroke is reset because the cases above leave different widths behind.
        g2.setStroke(new BasicStroke(1f));
    }

    private void paintTokens(Graphics2D g2, double cs, double ox, double oy) {
        if (players == null) {
            return;
        }
        // group tokens by room so they sit side by side
        Map<RoomName, Integer> seatInRoom = new EnumMap<>(RoomName.class);
        for (Player p : players) {
            // The radius never drops below 5 pixels, even on small boards.
            double radius = Math.max(5, cs * 0.32);
            double cx;
            double cy;
            if (p.isInRoom()) {
                int[] r = board.roomRect(p.getCurrentRoom());
                int idx = seatInRoom.getOrDefault(p.getCurrentRoom(), 0);
                seatInRoom.put(p.getCurrentRoom(), idx + 1);
                double roomW = (r[1] - r[0] + 1) * cs;
                // Seats are 2.2 radii apart, starting 3.3 radii left of the room's centre, so four
                // tokens centre exactly. Seats 0 to 3 land at -3.3r, -1.1r, +1.1r and +3.3r.
                double startX = ox + r[0] * cs + roomW / 2.0 - radius * 2.2 * 1.5;
                cx = startX + idx * radius * 2.2;
                // The row of tokens sits 0.72 of a cell into the room's last row.
                cy = oy + (r[3] + 0.72) * cs; // bottom band, clear of the name
            } else {
                // A player in a corridor is drawn at the centre of their cell.
                cx = ox + (p.getCol() + 0.5) * cs;
                cy = oy + (p.getRow() + 0.5) * cs;
            }
            Color color = new Color(p.getSuspect().getRgb());
            boolean isCurrent = p == currentPlayer;

            // soft drop shadow under the token
            g2.setColor(new Color(0, 0, 0, 110));
            g2.fill(new Ellipse2D.Double(cx - radius + 1.5, cy - radius + 2.5, radius * 2.0, radius * 2.0));
            // Eliminated players stay on the board, drawn with their colour darkened twice.
            g2.setColor(p.isEliminated() ? color.darker().darker() : color);
            g2.fill(new Ellipse2D.Double(cx - radius, cy - radius, radius * 2.0, radius * 2.0));
            g2.setColor(isCurrent ? Theme.ACCENT : Color.BLACK);
            g2.setStroke(new BasicStroke(isCurrent ? 2.4f : 1f));
            g2.draw(new Ellipse2D.Double(cx - radius, cy - radius, radius * 2.0, radius * 2.0));
            g2.setStroke(new BasicStroke(1f));

            // Uses the first letter of the suspect's constant name, not its display label.
            String initial = p.getSuspect().name().substring(0, 1);
            // The bold font size follows the radius, with a floor of 8 points.
            g2.setFont(new Font(Theme.smallFont().getFamily(), Font.BOLD, (int) Math.max(8, radius)));
            FontMetrics fm = g2.getFontMetrics();
            int tw = fm.stringWidth(initial);
            // Picks black text on light tokens and white on dark ones. Pure red (255, 0, 0) scores
            // about 76, which is not above 140, so it gets white.
            g2.setColor(brightnessOf(color) > 140 ? Color.BLACK : Color.WHITE);
            // The baseline is lowered by half the ascent, minus 2 pixels, to roughly centre the
            // letter vertically.
            g2.drawString(initial, (float) (cx - tw / 2.0), (float) (cy + fm.getAscent() / 2.0 - 2));
        }
    }

    private static int brightnessOf(Color c) {
        // Weighted luminance using the 0.299/0.587/0.114 weights, truncated to an int in the range
        // 0 to 255.
        return (int) (0.299 * c.getRed() + 0.587 * c.getGreen() + 0.114 * c.getBlue());
    }
}
