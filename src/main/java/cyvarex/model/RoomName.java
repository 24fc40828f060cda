/*
 * Lists the nine rooms as cards, each with a display label, and links the four corner rooms in two
 * secret-passage pairs.
 */
package cyvarex.model;

public enum RoomName implements Card {

    CUISINE("Cuisine"),
    SALLE_DE_BAL("Salle de Bal"),
    VERANDA("Véranda"),
    SALLE_A_MANGER("Salle à Manger"),
    BIBLIOTHEQUE("Bibliothèque"),
    SALLE_DE_BILLARD("Salle de Billard"),
    SALON("Salon"),
    HALL("Hall"),
    BUREAU("Bureau");

    private final String label;

    RoomName(String label) {
        this.label = label;
    }

    @Override
    public CardType getCardType() {
        return CardType.ROOM;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public String getId() {
        // The constant name gives an identifier that does not change with the label's accents or
        // spacing.
        return name();
    }

    /**
     * The pairs run both ways, kitchen with study and veranda with lounge; any other room returns
     * null.
     */
    public RoomName secretPassageTarget() {
        switch (this) {
            case CUISINE: return BUREAU;
            case VERANDA: return SALON;
            case SALON: return VERANDA;
            case BUREAU: return CUISINE;
            default: return null;
        }
    }

    @Override
    public String toString() {
        return label;
    }
}
