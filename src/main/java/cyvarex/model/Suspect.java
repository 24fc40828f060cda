/*
 * Lists the six suspect cards, each pairing a display label with a colour used to represent that
 * character.
 */
package cyvarex.model;

public enum Suspect implements Card {

    /**
     * The second argument is a 24-bit 0xRRGGBB colour; 0xE0397A has red 0xE0, green 0x39 and blue
     * 0x7A.
     */
    ROSE("Mademoiselle Rose", 0xE0397A),
    MOUTARDE("Colonel Moutarde", 0xB9862A),
    LEBLANC("Madame Leblanc", 0xE8E4D8),
    VIOLET("Professeur Violet", 0x6B3FA0),
    PERVENCHE("Madame Pervenche", 0x2E7FBF),
    OLIVE("Docteur Olive", 0x4C7A2E);

    private final String label;
    private final int rgb;

    Suspect(String label, int rgb) {
        this.label = label;
        this.rgb = rgb;
    }

    @Override
    public CardType getCardType() {
        return CardType.SUSPECT;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public String getId() {
        return name();
    }

    public int getRgb() {
        return rgb;
    }

    @Override
    public String toString() {
        return label;
    }
}
