/*
 * Three categories that split the cards between suspects, weapons and rooms.
 */
package cyvarex.model;

public enum CardType {
    SUSPECT, WEAPON, ROOM
}
