package cyvarex.model;

/**
 * The secret envelope: one suspect, one weapon and one room, fixed for the whole game.
 */
public final class Solution {

    private final Suspect suspect;
    private final Weapon weapon;
    private final RoomName room;

    public Solution(Suspect suspect, Weapon weapon, RoomName room) {
        this.suspect = suspect;
        this.weapon = weapon;
        this.room = room;
    }

    /**
     * True only when all three cards are the envelope's.
     */
    public boolean matches(Suspect suspect, Weapon weapon, RoomName room) {
        return this.suspect == suspect && this.weapon == weapon && this.room == room;
    }
}
