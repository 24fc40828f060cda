/*
 * Common view of every game card, giving its category, display label and identifier.
 */
package cyvarex.model;

public interface Card {

    CardType getCardType();

    String getLabel();

    String getId();
}
