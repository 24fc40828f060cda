/*
 * Lists the six weapon cards, each with a French display label used wherever the card is shown or
 * printed.
 */
package cyvarex.model;

public enum Weapon implements Card {

    CHANDELIER("Chandelier"),
    POIGNARD("Poignard"),
    CORDE("Corde"),
    REVOLVER("Revolver"),
    CLE_ANGLAISE("Clé anglaise"),
    MATRAQUE("Matraque de plomb");

    private final String label;

    Weapon(String label) {
        this.label = label;
    }

    @Override
    public CardType getCardType() {
        return CardType.WEAPON;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public String getId() {
        return name();
    }

    @Override
    public String toString() {
        return label;
    }
}
