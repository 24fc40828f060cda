/*
 * Holds a participant's state: the suspect they play, whether the computer controls them, their
 * cards, their position and whether they are out. Position is either a corridor cell or a room.
 * Entering a room keeps the last corridor coordinates, and moving back into a corridor clears the
 * room.
 */
package cyvarex.model;

import java.util.ArrayList;
import java.util.List;

public final class Player {

    private final Suspect suspect;
    private final boolean ai;
    /**
     * Exposed as this live list by getHand, so cards are dealt by adding to it directly.
     */
    private final List<Card> hand = new ArrayList<>();

    /**
     * Stays 0 until setCorridorPosition is called.
     */
    private int col;
    private int row;
    private RoomName currentRoom;
    private boolean eliminated;

    public Player(Suspect suspect, boolean ai) {
        this.suspect = suspect;
        this.ai = ai;
    }

    public Suspect getSuspect() {
        return suspect;
    }

    public String getName() {
        return suspect.getLabel();
    }

    public boolean isAi() {
        return ai;
    }

    public List<Card> getHand() {
        return hand;
    }

    public boolean hasCard(Card c) {
        // Uses equals, which for the enum cards means identity.
        return hand.contains(c);
    }

    public int getCol() {
        return col;
    }

    public int getRow() {
        return row;
    }

    public void setCorridorPosition(int col, int row) {
        this.col = col;
        this.row = row;
        this.currentRoom = null;
    }

    public RoomName getCurrentRoom() {
        return currentRoom;
    }

    public void setCurrentRoom(RoomName room) {
        this.currentRoom = room;
    }

    public boolean isInRoom() {
        return currentRoom != null;
    }

    public boolean isEliminated() {
        return eliminated;
    }

    public void setEliminated(boolean eliminated) {
        this.eliminated = eliminated;
    }

    @Override
    public String toString() {
        return getName();
    }
}
