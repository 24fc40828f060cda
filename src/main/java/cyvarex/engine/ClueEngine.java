package cyvarex.engine;

import cyvarex.model.Board;
import cyvarex.model.Card;
import cyvarex.model.Player;
import cyvarex.model.RoomName;
import cyvarex.model.Solution;
import cyvarex.model.Suspect;
import cyvarex.model.Weapon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Cœur du jeu Cyvarex : possède plateau, joueurs, solution secrète et la machine d'état des tours.
 *
 * Machine à états (clé de tout le flux) :
 * <pre>
 *   TURN_START  --rollDice--&gt;  MOVE_PENDING  --moveTo/skip--&gt;  ACTION
 *   ACTION  --beginSuggestion--&gt;  DISPROVING
 *   ACTION / TURN_START  --accuse--&gt;  GAME_OVER (ou joueur éliminé si faux)
 *   ACTION  --endTurn--&gt;  TURN_START (joueur suivant)
 * </pre>
 */
public final class ClueEngine {

    public enum Phase { TURN_START, MOVE_PENDING, ACTION, DISPROVING, GAME_OVER }

    private final Board board;
    private final List<Player> players;
    private final Solution solution;

    private final Map<Weapon, RoomName> weaponLocations = new EnumMap<>(Weapon.class);
    private final Map<Player, AiKnowledge> knowledgeMap = new HashMap<>();
    private final Random random;
    private final List<String> log = new ArrayList<>();

    private int currentPlayerIndex;
    private Phase phase = Phase.TURN_START;
    private Player winner;

    // État du tirage / déplacement courant
    private int die1 = 1;
    private int die2 = 1;
    private MovementCalculator.Reachable reachable;
    private boolean hasSuggestedThisTurn;

    // État d'une suggestion en cours
    private Player suggester;
    private Suspect suggSuspect;
    private Weapon suggWeapon;
    private RoomName suggRoom;
    // Réfutation
    private List<Player> disproveCandidates;   // joueurs à interroger, dans l'ordre
    private int disproveIndex;
    private Player pendingDisproveCandidate;   // joueur humain attendant de choisir
    private List<Card> pendingDisproveMatches;
    private Player lastDisprover;
    private Card lastDisproveCard;
    private boolean lastSuggestionUnresolved;

    /** Construit le moteur, distribue les cartes et place les armes dans les pièces. */
    public ClueEngine(Board board, List<Player> players, long seed) {
        this.board = board;
        this.players = players;
        this.random = new Random(seed);
        // Cards are dealt before the AI knowledge is built below, because recordOwnHand reads each
        // hand.
        this.solution = dealCards();
        placeWeapons();
        for (Player p : players) {
            int[] start = board.startCell(p.getSuspect());
            p.setCorridorPosition(start[0], start[1]);
            if (p.isAi()) {
                AiKnowledge k = new AiKnowledge();
                k.recordOwnHand(p, p.getHand(), players);
                knowledgeMap.put(p, k);
            }
        }
        log.add("La partie commence avec " + players.size() + " enquêteurs. Bonne chance !");
    }

    /** Tire 3 cartes (1 de chaque type) pour la solution, puis distribue le reste aux joueurs. */
    private Solution dealCards() {
        List<Suspect> suspects = new ArrayList<>(Arrays.asList(Suspect.values()));
        List<Weapon> weapons = new ArrayList<>(Arrays.asList(Weapon.values()));
        List<RoomName> rooms = new ArrayList<>(Arrays.asList(RoomName.values()));
        Collections.shuffle(suspects, random);
        Collections.shuffle(weapons, random);
        Collections.shuffle(rooms, random);
        Solution sol = new Solution(suspects.get(0), weapons.get(0), rooms.get(0));

        List<Card> deck = new ArrayList<>();
        // Index 0 of each shuffled list is the solution, so sublists from 1 keep the solution
        // cards out of every hand.
        deck.addAll(suspects.subList(1, suspects.size()));
        deck.addAll(weapons.subList(1, weapons.size()));
        deck.addAll(rooms.subList(1, rooms.size()));
        Collections.shuffle(deck, random);
        int i = 0;
        while (!deck.isEmpty()) {
            // Deals from the end of the shuffled deck, round-robin from player 0, so the first
            // players get one extra card when the count does not divide evenly. With 18 cards and
            // 4 players, players 0 and 1 hold 5 and players 2 and 3 hold 4.
            players.get(i % players.size()).getHand().add(deck.remove(deck.size() - 1));
            i++;
        }
        return sol;
    }

    private void placeWeapons() {
        List<RoomName> rooms = new ArrayList<>(Arrays.asList(RoomName.values()));
        Collections.shuffle(rooms, random);
        Weapon[] all = Weapon.values();
        // Each weapon takes a distinct room from one shuffled list, so no two weapons start in the
        // same room. This relies on there being at least as many rooms as weapons, otherwise
        // rooms.get(i) throws.
        for (int i = 0; i < all.length; i++) {
            weaponLocations.put(all[i], rooms.get(i));
        }
    }

    public Board getBoard() {
        return board;
    }

    public List<Player> getPlayers() {
        return players;
    }

    public Player getCurrentPlayer() {
        return players.get(currentPlayerIndex);
    }

    public Phase getPhase() {
        return phase;
    }

    public Player getWinner() {
        return winner;
    }

    public int getDie1() {
        return die1;
    }

    public int getDie2() {
        return die2;
    }

    public Map<Weapon, RoomName> getWeaponLocations() {
        return weaponLocations;
    }

    public MovementCalculator.Reachable getReachable() {
        return reachable;
    }

    public boolean hasSuggestedThisTurn() {
        return hasSuggestedThisTurn;
    }

    public AiKnowledge getKnowledge(Player p) {
        return knowledgeMap.get(p);
    }

    /** Accesseur de test : la solution réelle. */
    Solution debugGetSolution() {
        return solution;
    }

    /** Réservé aux tests : passe directement en phase d'action. */
    void debugSetPhaseAction() {
        this.phase = Phase.ACTION;
        this.hasSuggestedThisTurn = false;
        this.reachable = null;
    }

    /** Réservé aux tests : force les mains des joueurs dans un ordre donné. */
    void debugSetHands(List<List<Card>> newHands) {
        for (int i = 0; i < players.size(); i++) {
            Player p = players.get(i);
            p.getHand().clear();
            p.getHand().addAll(newHands.get(i));
        }
        // réinitialise la mémoire des IA
        knowledgeMap.clear();
        for (Player p : players) {
            if (p.isAi()) {
                AiKnowledge k = new AiKnowledge();
                k.recordOwnHand(p, p.getHand(), players);
                knowledgeMap.put(p, k);
            }
        }
    }

    public List<String> drainLog() {
        // Hands back the queued messages and empties the log, so each message is returned once.
        List<String> copy = new ArrayList<>(log);
        log.clear();
        return copy;
    }

    /** Lève une exception si l'action n'est pas autorisée dans la phase courante. */
    private void requirePhase(Phase expected) {
        if (phase != expected) {
            throw new IllegalStateException("Action invalide en phase " + phase
                + " (attendu " + expected + ")");
        }
    }

    // --------------------------------------------------------------------- tour

    public boolean canUseSecretPassage() {
        Player p = getCurrentPlayer();
        // Only at TURN_START: taking the passage replaces the dice roll for this turn.
        return phase == Phase.TURN_START && p.isInRoom()
            && p.getCurrentRoom().secretPassageTarget() != null;
    }

    /** Lance les deux dés et calcule les cases atteignables. */
    public void rollDice() {
        requirePhase(Phase.TURN_START);
        // Each die is uniform over 1..6, so the total runs from 2 to 12.
        die1 = 1 + random.nextInt(6);
        die2 = 1 + random.nextInt(6);
        int total = die1 + die2;
        log.add(getCurrentPlayer().getName() + " lance les dés : " + die1 + " et " + die2 + ".");

        reachable = MovementCalculator.compute(board, getCurrentPlayer(), players, total);
        phase = Phase.MOVE_PENDING;
    }

    /** Emprunte un passage secret au lieu de jeter les dés. Le joueur rejoint directement
     *  la pièce cible du passage et passe en phase d'action. */
    public void useSecretPassage() {
        if (!canUseSecretPassage()) {
            throw new IllegalStateException("Aucun passage secret utilisable ici.");
        }
        Player p = getCurrentPlayer();
        RoomName target = p.getCurrentRoom().secretPassageTarget();
        log.add(p.getName() + " emprunte le passage secret vers "
            + target.getLabel() + ".");
        p.setCurrentRoom(target);
        // Passage goes straight to ACTION without building reachable, since no dice movement
        // happens.
        hasSuggestedThisTurn = false;
        phase = Phase.ACTION;
    }

    /** Déplace le joueur vers une case du couloir, puis passe en phase d'action. */
    public void moveTo(int col, int row) {
        requirePhase(Phase.MOVE_PENDING);
        if (!reachable.canReachCorridor(col, row)) {
            throw new IllegalStateException("Case non atteignable.");
        }
        getCurrentPlayer().setCorridorPosition(col, row);
        log.add(getCurrentPlayer().getName() + " se déplace.");
        finishMove();
    }

    /** Entre dans une pièce atteignable, puis passe en phase d'action. */
    public void moveToRoom(RoomName room) {
        requirePhase(Phase.MOVE_PENDING);
        if (!reachable.canReachRoom(room)) {
            throw new IllegalStateException("Pièce non atteignable.");
        }
        getCurrentPlayer().setCurrentRoom(room);
        log.add(getCurrentPlayer().getName() + " entre dans " + room.getLabel() + ".");
        finishMove();
    }

    /** Renonce à se déplacer (optionnel). */
    public void skipMove() {
        requirePhase(Phase.MOVE_PENDING);
        finishMove();
    }

    private void finishMove() {
        reachable = null;
        hasSuggestedThisTurn = false;
        phase = Phase.ACTION;
    }

    // ---------------------------------------------------------------- suggestion

    /** Le joueur peut-il suggérer maintenant ? (en phase ACTION, dans une pièce, pas encore suggéré). */
    public boolean canSuggest() {
        // Matches the checks in beginSuggestion. After a move into a room hasSuggestedThisTurn is
        // reset, so a suggestion is allowed.
        return phase == Phase.ACTION && getCurrentPlayer().isInRoom() && !hasSuggestedThisTurn;
    }

    /**
     * Lance une suggestion (la pièce est imposée par la position du joueur).
     * Le suspect et l'arme suggérés sont transportés dans la pièce, puis
     * la phase de réfutation s'ouvre.
     */
    public void beginSuggestion(Suspect suspect, Weapon weapon) {
        requirePhase(Phase.ACTION);
        Player p = getCurrentPlayer();
        if (!p.isInRoom() || hasSuggestedThisTurn) {
            throw new IllegalStateException("Suggestion invalide.");
        }
        suggester = p;
        suggSuspect = suspect;
        suggWeapon = weapon;
        suggRoom = p.getCurrentRoom();
        // Set before refutation starts so that canSuggest is already false while refutation is in
        // progress.
        hasSuggestedThisTurn = true;

        // Le suspect suggéré est conduit dans la pièce.
        for (Player q : players) {
            if (q.getSuspect() == suspect) {
                q.setCurrentRoom(suggRoom);
            }
        }
        // L'arme suggérée est elle aussi déplacée dans la pièce.
        weaponLocations.put(weapon, suggRoom);

        log.add(p.getName() + " suggère : " + suspect.getLabel()
            + ", avec " + weapon.getLabel() + ", dans " + suggRoom.getLabel() + ".");

        // Construit l'ordre de réfutation : les joueurs suivants, dans l'ordre, hors suggéreur.
        disproveCandidates = new ArrayList<>();
        int start = players.indexOf(p);
        // Starts at offset 1 so the suggester is never asked. Eliminated players stay in the order
        // because they still have to answer.
        for (int i = 1; i < players.size(); i++) {
            disproveCandidates.add(players.get((start + i) % players.size()));
        }
        disproveIndex = 0;
        lastDisprover = null;
        lastDisproveCard = null;
        lastSuggestionUnresolved = false;
        phase = Phase.DISPROVING;
        advanceDisprove();
    }

    /** Joueur humain attendant de choisir une carte à montrer (null sinon). */
    public Player getPendingDisproveCandidate() {
        return pendingDisproveCandidate;
    }

    public List<Card> getPendingDisproveMatches() {
        return pendingDisproveMatches;
    }

    public Player getSuggester() {
        return suggester;
    }

    public Suspect getSuggestedSuspect() {
        return suggSuspect;
    }

    public Weapon getSuggestedWeapon() {
        return suggWeapon;
    }

    public RoomName getSuggestedRoom() {
        return suggRoom;
    }

    public Player getLastDisprover() {
        return lastDisprover;
    }

    public Card getLastDisproveCard() {
        return lastDisproveCard;
    }

    /** Vrai si la dernière suggestion n'a pas été réfutée. */
    public boolean wasLastSuggestionUnresolved() {
        return lastSuggestionUnresolved;
    }

    /**
     * Fait avancer la boucle de réfutation jusqu'au prochain joueur à interroger,
     * à choisir le montrant (IA), ou jusqu'à conclure si personne ne peut réfuter.
     */
    public void advanceDisprove() {
        requirePhase(Phase.DISPROVING);
        List<Card> three = threeSuggestedCards();

        while (disproveIndex < disproveCandidates.size()) {
            Player candidate = disproveCandidates.get(disproveIndex);
            List<Card> matches = new ArrayList<>();
            for (Card c : three) {
                if (candidate.hasCard(c)) matches.add(c);
            }
            if (matches.isEmpty()) {
                log.add(candidate.getName() + " ne peut rien montrer.");
                disproveIndex++;
                continue;
            }
            if (candidate.isAi()) {
                // An AI refutes at once, so the whole chain can settle inside beginSuggestion.
                Card chosen = AiPlayer.chooseCardToShow(matches, random);
                finalizeDisprove(candidate, chosen);
                return;
            }
            // Joueur humain : on attend son choix via provideDisproveCard().
            pendingDisproveCandidate = candidate;
            pendingDisproveMatches = matches;
            return;
        }

        // Le tour de tous est fini sans réfutation.
        finalizeDisprove(null, null);
    }

    /** Résout le choix du joueur humain et conclut la réfutation. */
    public void provideDisproveCard(Card chosen) {
        // Also rejects a call when no human choice is pending, and a card outside the matching
        // cards.
        if (pendingDisproveCandidate == null || pendingDisproveMatches == null
                || !pendingDisproveMatches.contains(chosen)) {
            throw new IllegalStateException("Choix de carte invalide.");
        }
        Player candidate = pendingDisproveCandidate;
        pendingDisproveCandidate = null;
        pendingDisproveMatches = null;
        finalizeDisprove(candidate, chosen);
    }

    private List<Card> threeSuggestedCards() {
        List<Card> three = new ArrayList<>();
        three.add(suggSuspect);
        three.add(suggWeapon);
        three.add(suggRoom);
        return three;
    }

    private void finalizeDisprove(Player who, Card shown) {
        lastDisprover = who;
        lastDisproveCard = shown;
        if (who == null) {
            lastSuggestionUnresolved = true;
            log.add("Personne ne peut réfuter la suggestion de " + suggester.getName() + ".");
            // Toutes les IA déduisent que personne ne possède aucune de ces 3 cartes.
            broadcastNobodyDisproved();
        } else {
            log.add(who.getName() + " montre une carte à " + suggester.getName() + ".");
            // Le suggéreur apprend exactement quelle carte.
            if (suggester.isAi()) {
                AiKnowledge k = knowledgeMap.get(suggester);
                // A player added through debugSetHands after construction can have no entry here,
                // hence the null check.
                if (k != null) k.recordSomeoneHolds(who, shown);
            }
            // Les autres IA témoins recensent l'ensemble des cartes possibles.
            broadcastConstraintToOthers(who);
        }
        // Pushing the index past the end stops any further advanceDisprove loop from asking
        // another candidate.
        disproveIndex = disproveCandidates.size(); // fin
        // Going back to ACTION rather than TURN_START lets the suggester still accuse or end the
        // turn. hasSuggestedThisTurn stays true, so a second suggestion is refused.
        phase = Phase.ACTION;
    }

    /** Aucun joueur n'a pu réfuter : chaque candidat ne possède aucune des 3 cartes. */
    private void broadcastNobodyDisproved() {
        for (Player observer : players) {
            if (!observer.isAi()) continue;
            AiKnowledge k = knowledgeMap.get(observer);
            if (k != null) {
                // Every AI gets this, the suggester included. The candidates exclude only the
                // suggester.
                k.recordNobodyHolds(disproveCandidates, threeSuggestedCards());
            }
        }
    }

    /** Les IA qui ne sont ni le suggéreur ni le réfuteur reçoivent cette info. */
    private void broadcastConstraintToOthers(Player who) {
        for (Player observer : players) {
            // The suggester already learned the exact card, and the disprover knows what it
            // showed, so only bystanders get the three-card constraint.
            if (observer == suggester || observer == who) continue;
            if (!observer.isAi()) continue;
            AiKnowledge k = knowledgeMap.get(observer);
            if (k != null) k.recordConstraint(who, threeSuggestedCards());
        }
    }

    // ----------------------------------------------------------------- accusation

    public boolean canAccuse() {
        // A player who is already eliminated cannot accuse again, even if the turn lands on them.
        return (phase == Phase.TURN_START || phase == Phase.ACTION)
            && !getCurrentPlayer().isEliminated();
    }

    /**
     * Tente une accusation. Si exacte : le joueur gagne et la partie se termine.
     * Si fausse : le joueur est éliminé (il reste skipé en autonomie, mais répond
     * toujours aux suggestions) et le tour passe au suivant.
     */
    public void accuse(Suspect suspect, Weapon weapon, RoomName room) {
        if (!canAccuse()) {
            throw new IllegalStateException("Accusation impossible dans cette phase.");
        }
        Player p = getCurrentPlayer();
        if (solution.matches(suspect, weapon, room)) {
            winner = p;
            phase = Phase.GAME_OVER;
            log.add(p.getName() + " accuse " + suspect.getLabel() + " avec "
                + weapon.getLabel() + " dans " + room.getLabel()
                + " — c'est la solution ! " + p.getName() + " remporte l'enquête !");
        } else {
            p.setEliminated(true);
            log.add(p.getName() + " fait une accusation erronée et se retire de l'enquête"
                + " (mais devra encore répondre aux suggestions des autres).");
            // Le tour passe au prochain joueur (sans tirage intermédiaire).
            endTurn();
        }
    }

    // ------------------------------------------------------------------- fin de tour

    public boolean canEndTurn() {
        return phase == Phase.ACTION;
    }

    /** Termine le tour du joueur courant et passe au suivant, jusqu'à un joueur non éliminé. */
    public void endTurn() {
        if (phase == Phase.GAME_OVER) return;
        // An eliminated player may end the turn from any phase, which is how accuse() passes the
        // turn straight from TURN_START after a wrong accusation.
        if (phase != Phase.ACTION && !getCurrentPlayer().isEliminated()) {
            throw new IllegalStateException("Action invalide en phase " + phase + " (attendu ACTION)");
        }
        hasSuggestedThisTurn = false;
        reachable = null;

        // Avance au prochain joueur non éliminé.
        int guard = 0;
        do {
            currentPlayerIndex = (currentPlayerIndex + 1) % players.size();
            guard++;
        } while (getCurrentPlayer().isEliminated() && guard <= players.size());

        // Si même le prochain joueur actif est éliminé... personne ne peut plus gagner.
        if (getCurrentPlayer().isEliminated()) {
            phase = Phase.GAME_OVER;
            log.add("Tous les enquêteurs se sont trompés : l'enquête reste sans solution découverte.");
        } else {
            phase = Phase.TURN_START;
        }
    }
}
