package cyvarex.engine;

import cyvarex.model.Card;
import cyvarex.model.CardType;
import cyvarex.model.Player;
import cyvarex.model.RoomName;
import cyvarex.model.Suspect;
import cyvarex.model.Weapon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Simple things this AI knows so it can plan and accuse only when confident
 *
 * Card belongs to someone
 * Player does not have certain cards
 * Past refuting sets become constraints and are solved once enough other cards exclude it
 * Use cards with no known holder to infer solution cards
 */
public final class AiKnowledge {

    /** card to the player known to hold it */
    private final Map<Card, Player> knownHolder = new HashMap<>();

    /** Player to card known not to have */
    private final Map<Player, Set<Card>> notHolding = new HashMap<>();

    /** Cards confirmed to be in the murder envelope */
    private final Set<Card> confirmedSolution = new HashSet<>();

    /** Unresolved constraints: a prior refuting player holds one of these candidate cards */
    private final List<Constraint> constraints = new ArrayList<>();

    /**
     * The named player holds at least one card in candidates; propagate keeps the list pruned to
     * cards still possible for them.
     */
    private static final class Constraint {
        final Player who;

        final List<Card> candidates;

        Constraint(Player who, List<Card> candidates) {
            this.who = who;
            this.candidates = candidates;
        }
    }

    // --- Public API used by the AI turn ---

    /**
     * The AI's own dealt hand: it owns those cards, every other player lacks them
     */
    public void recordOwnHand(Player owner, List<Card> hand, List<Player> allPlayers) {
        // Own cards get this owner as holder before any constraint exists, so later constraints
        // over them drop these cards from their candidates.
        for (Card c : hand) {
            knownHolder.put(c, owner);
        }

        for (Player other : allPlayers) {
            if (other == owner) {
                continue;
            }

            for (Card c : hand) {
                notHold(other, c);
            }
        }
        propagate();
    }

    /**
     * Someone refuted with this card they hold
     */
    public void recordSomeoneHolds(Player who, Card card) {
        // First holder recorded wins; a later report for the same card is ignored rather than
        // overwriting it.
        if (knownHolder.containsKey(card)) {
            return;
        }
        knownHolder.put(card, who);
        propagate();
    }

    /**
     * Players all passed, so they do not have any of the three suggestion cards
     */
    public void recordNobodyHolds(List<Player> checked, List<Card> threeCards) {
        for (Player p : checked) {
            for (Card c : threeCards) {
                notHold(p, c);
            }
        }
        propagate();
    }

    /**
     * A player refuted but did not reveal the card: remember that they hold one of the cards
     */
    public void recordConstraint(Player who, List<Card> threeCards) {
        for (Card c : threeCards) {
            // If this player is already known to hold one of the three, the refutation adds
            // nothing new.
            if (knownHolder.get(c) == who) {
                return;
            }
        }

        List<Card> candidates = new ArrayList<>();
        for (Card c : threeCards) {
            // A card held by someone else, or ruled out for this player, cannot be the one they
            // showed.
            if (!isKnownNotHeld(who, c) && knownHolder.get(c) == null) {
                candidates.add(c);
            }
        }

        // With no candidate left the refutation cannot be placed, so it is dropped instead of
        // stored as an unsatisfiable constraint.
        if (candidates.isEmpty()) {
            return;
        }

        // One candidate left means the shown card is certain; recordSomeoneHolds also propagates.
        if (candidates.size() == 1) {
            recordSomeoneHolds(who, candidates.get(0));
            return;
        }

        constraints.add(new Constraint(who, candidates));
        propagate();
    }

    // --- Knowledge helpers ---

    private void notHold(Player p, Card c) {
        Set<Card> set = notHolding.get(p);
        if (set == null) {
            set = new HashSet<>();
            notHolding.put(p, set);
        }
        set.add(c);
    }

    private boolean isKnownNotHeld(Player p, Card c) {
        Set<Card> set = notHolding.get(p);
        return set != null && set.contains(c);
    }

    /**
     * Repeat reductions until nothing else changes
     *  a constraint down to one possible card is resolved
     *  the only card of a category with no known holder confirms the solution
     */
    private void propagate() {
        boolean changed = true;
        while (changed) {
            changed = false;

            // Constraints are rebuilt each pass so ones that are satisfied or emptied disappear.
            List<Constraint> remaining = new ArrayList<>();
            for (Constraint c : constraints) {
                boolean alreadySatisfied = false;
                for (Card card : c.candidates) {
                    // A constraint counts as met once the player is known to hold any candidate,
                    // even a card learned another way.
                    if (knownHolder.get(card) == c.who) {
                        alreadySatisfied = true;
                        break;
                    }
                }
                if (alreadySatisfied) {
                    continue;
                }

                List<Card> pruned = new ArrayList<>();
                for (Card card : c.candidates) {
                    if (!isKnownNotHeld(c.who, card) && knownHolder.get(card) == null) {
                        pruned.add(card);
                    }
                }

                // An assigned holder can shrink other constraints and categories, so the loop runs
                // again.
                if (pruned.size() == 1) {
                    knownHolder.put(pruned.get(0), c.who);
                    changed = true;
                } else if (!pruned.isEmpty()) {
                    remaining.add(new Constraint(c.who, pruned));
                }
            }
            constraints.clear();
            constraints.addAll(remaining);

            for (CardType t : CardType.values()) {
                // Category checks run every pass, because a new holder may leave a single unheld
                // card in a category.
                changed |= tryResolveCategory(t);
            }
        }
    }

    /**
     * If exactly one card of this category has no known holder, and no solution card is
     * known for it, that card must be the solution
     */
    private boolean tryResolveCategory(CardType type) {
        List<Card> cards = cardsOf(type);

        Card unheld = null;
        int unheldCount = 0;
        for (Card c : cards) {
            // Once a category has a confirmed solution card it is never resolved again, so each
            // category contributes at most one.
            if (confirmedSolution.contains(c)) {
                return false;
            }

            if (knownHolder.get(c) == null) {
                unheld = c;
                unheldCount++;
            }
        }

        // Only the count of cards with no known holder is used; for example 6 suspects with 5
        // holders known leaves 1, which becomes the solution.
        if (unheldCount == 1) {
            confirmedSolution.add(unheld);
            return true;
        }
        return false;
    }

    private static List<Card> cardsOf(CardType type) {
        List<Card> list = new ArrayList<>();
        switch (type) {
            case SUSPECT:
                for (Suspect s : Suspect.values()) {
                    list.add(s);
                }
                break;
            case WEAPON:
                for (Weapon w : Weapon.values()) {
                    list.add(w);
                }
                break;
            case ROOM:
                for (RoomName r : RoomName.values()) {
                    list.add(r);
                }
                break;
            // Any other CardType gives an empty list, which tryResolveCategory never resolves.
            default:
                break;
        }
        return list;
    }

    // --- Queries used to plan the AI's next move ---

    /**
     * a card with no known holder that is not already confirmed as a solution card
     */
    public boolean isUnknown(Card c) {
        // Cards with a known holder and confirmed solution cards both count as known.
        return knownHolder.get(c) == null && !confirmedSolution.contains(c);
    }

    public Card getSolutionCard(CardType type) {
        for (Card c : cardsOf(type)) {
            if (confirmedSolution.contains(c)) {
                return c;
            }
        }
        // Null means the category is not yet solved.
        return null;
    }

    /**
     * The AI is ready to accuse when all three categories have a confirmed solution card
     */
    public boolean isFullySolved() {
        return getSolutionCard(CardType.SUSPECT) != null
                && getSolutionCard(CardType.WEAPON) != null
                && getSolutionCard(CardType.ROOM) != null;
    }
}
