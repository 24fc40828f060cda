/*
 * Hosts the game window and links a ClueEngine to the Swing widgets. Board clicks and most buttons
 * call engine actions through runGuarded, which shows IllegalStateException messages as warnings
 * and then calls pump. pump is the single sync point: it copies log lines and board state into the
 * view, then ends the game, opens the private disprove dialog, schedules a one-shot timer for an
 * AI step, or enables the buttons a human may use. AI turns advance one step per timer tick, each
 * ending in pump. startNewGame replaces the engine field every handler reads.
 */
package cyvarex.gui;

import cyvarex.engine.AiKnowledge;
import cyvarex.engine.AiPlayer;
import cyvarex.engine.ClueEngine;
import cyvarex.model.Board;
import cyvarex.model.Card;
import cyvarex.model.CardType;
import cyvarex.model.Player;
import cyvarex.model.RoomName;
import cyvarex.model.Suspect;
import cyvarex.model.Weapon;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * The Cyvarex application window: board + sidebar, all dialogs, and the glue
 * between the {@link ClueEngine} and the GUI components. The frame reacts to
 * engine state and buttons, drives AI turns and routes the interactions that
 * need a modal answer (such as a human disproving).
 */
public class MainFrame extends JFrame {

    private static final long serialVersionUID = 1L;
    /**
     * Pause in milliseconds before each AI step, so each AI move is visible before the next one
     * runs.
     */
    private static final int AI_STEP_DELAY_MS = 650;

    /**
     * Stays null until the first setup is confirmed, and is replaced wholesale by each new game.
     */
    private ClueEngine engine;
    /**
     * Drives the AI's random choices of destination, suspect and weapon; it is separate from the
     * seed given to the engine.
     */
    private final Random aiRandom = new Random();
    /** The AI step scheduled last; stopped when a new game replaces the engine. */
    private Timer aiTimer;

    private final BoardPanel boardPanel = new BoardPanel();
    private final SidebarPanel sidebar = new SidebarPanel();
    private final SuggestionDialog suggestionDialog;
    private final AccusationDialog accusationDialog;
    private final DisproveChoiceDialog disproveDialog;
    private final NotebookDialog notebookDialog;

    /** Starts the game: the frame is built and shown on the Swing event thread. */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                new MainFrame().setVisible(true);
            }
        });
    }

    public MainFrame() {
        super("Cyvarex");
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setLayout(new BorderLayout());
        add(boardPanel, BorderLayout.CENTER);
        add(sidebar, BorderLayout.EAST);
        setSize(1280, 880);
        setMinimumSize(new Dimension(1000, 700));
        setLocationRelativeTo(null);

        // Each dialog is built once, owned by this frame, and reused for every turn.
        suggestionDialog = new SuggestionDialog(this);
        accusationDialog = new AccusationDialog(this);
        disproveDialog = new DisproveChoiceDialog(this);
        notebookDialog = new NotebookDialog(this);

        wireButtons();
        // Board clicks become engine moves; the guard reports an illegal square or room and
        // refreshes either way.
        boardPanel.setListener(new BoardPanel.Listener() {
            @Override
            public void onCorridorClicked(final int col, final int row) {
                runGuarded(new Runnable() {
                    public void run() {
                        engine.moveTo(col, row);
                    }
                });
            }

            @Override
            public void onRoomClicked(final RoomName room) {
                runGuarded(new Runnable() {
                    public void run() {
                        engine.moveToRoom(room);
                    }
                });
            }
        });

        // Defer the first dialog until the window is on screen.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // If the player cancels this first setup, startNewGame exits the program because
                // no game exists yet.
                startNewGame();
            }
        });
    }

    // ---- Button wiring -------------------------------------------------------

    private void wireButtons() {
        // Most buttons go through runGuarded so a rejected action still ends in pump; suggest and
        // accuse need a dialog first and have their own handlers.
        sidebar.getRollButton().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                runGuarded(new Runnable() {
                    public void run() { engine.rollDice(); }
                });
            }
        });
        sidebar.getPassageButton().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                runGuarded(new Runnable() {
                    public void run() { engine.useSecretPassage(); }
                });
            }
        });
        sidebar.getSkipMoveButton().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                runGuarded(new Runnable() {
                    public void run() { engine.skipMove(); }
                });
            }
        });
        sidebar.getSuggestButton().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                handleSuggestClick();
            }
        });
        sidebar.getAccuseButton().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                handleAccuseClick();
            }
        });
        sidebar.getEndTurnButton().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                runGuarded(new Runnable() {
                    public void run() { engine.endTurn(); }
                });
            }
        });
        sidebar.getNotebookButton().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The notebook is not an engine action, so it bypasses runGuarded and pump.
                notebookDialog.toggle();
            }
        });
        sidebar.getNewGameButton().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int confirm = JOptionPane.showConfirmDialog(MainFrame.this,
                        "Démarrer une nouvelle enquête ? La partie en cours sera perdue.",
                        "Nouvelle partie", JOptionPane.YES_NO_OPTION);
                // Answering No or closing the prompt leaves the current game untouched.
                if (confirm == JOptionPane.YES_OPTION) startNewGame();
            }
        });
    }

    // ---- Game lifecycle ------------------------------------------------------

    private void startNewGame() {
        SetupDialog dlg = new SetupDialog(this);
        dlg.setVisible(true);
        // Cancelling setup exits only when there is no game to return to; otherwise the running
        // game continues.
        if (!dlg.isConfirmed()) {
            if (engine == null) System.exit(0);
            return;
        }

        List<Player> players = new ArrayList<>();
        for (SetupDialog.PlayerSetup s : dlg.getPlayerSetups()) {
            players.add(new Player(s.suspect, s.ai));
        }
        long seed = new Random().nextLong();
        // A pending AI step must be stopped before the engine is swapped, because its callback
        // reads the engine field and would otherwise act on the new game.
        if (aiTimer != null) aiTimer.stop();
        engine = new ClueEngine(new Board(), players, seed);

        boardPanel.setState(engine.getBoard(), engine.getPlayers(), engine.getWeaponLocations(), engine.getCurrentPlayer());
        // Clears any reachable-square highlight left from the previous game.
        boardPanel.setReachable(null);
        boardPanel.setBannerMessage("");
        sidebar.initPlayers(engine.getPlayers());
        sidebar.clearLog();
        sidebar.appendLog("Nouvelle enquête avec " + players.size() + " enquêteurs. Bonne chance !");
        notebookDialog.setup(engine.getPlayers());

        // Starts the first turn: if the first player is an AI, pump schedules its step.
        pump();
    }

    // ---- Action guarding -----------------------------------------------------

    /** Runs an engine action, reports rule violations politely, then refreshes. */
    private void runGuarded(Runnable action) {
        // Only IllegalStateException is caught; any other exception skips the pump call below.
        try {
            action.run();
        } catch (IllegalStateException ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Action impossible", JOptionPane.WARNING_MESSAGE);
        }
        // Runs even after a rejected action, so the view always reflects the engine's current
        // state.
        pump();
    }

    private void handleSuggestClick() {
        // Ignores clicks that arrive before any game exists or when suggesting is not allowed.
        if (engine == null || !engine.canSuggest()) return;
        RoomName room = engine.getCurrentPlayer().getCurrentRoom();
        boolean ok = suggestionDialog.open(room);
        if (!ok) return;
        try {
            // If a human must disprove, the engine is left in DISPROVING, and the reveal is shown
            // later by handleDisprovePause once that human has picked.
            engine.beginSuggestion(suggestionDialog.getChosenSuspect(), suggestionDialog.getChosenWeapon());
            // No human disprover to wait for: the result is already known.
            if (engine.getPhase() != ClueEngine.Phase.DISPROVING) {
                maybeShowRevealToSuggester();
            }
        } catch (IllegalStateException ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Action impossible", JOptionPane.WARNING_MESSAGE);
        }
        // With DISPROVING pending, this pump opens the private disprove dialog.
        pump();
    }

    private void handleAccuseClick() {
        if (engine == null || !engine.canAccuse()) return;
        boolean ok = accusationDialog.open();
        if (!ok) return;
        try {
            // pump then reacts to whatever phase the accusation leaves, including GAME_OVER.
            engine.accuse(accusationDialog.getChosenSuspect(), accusationDialog.getChosenWeapon(), accusationDialog.getChosenRoom());
        } catch (IllegalStateException ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Action impossible", JOptionPane.WARNING_MESSAGE);
        }
        pump();
    }

    /** If the suggester is human, shows which card (if any) was revealed to them. */
    private void maybeShowRevealToSuggester() {
        Player suggester = engine.getSuggester();
        // Results are only shown on screen to human suggesters.
        if (suggester == null || suggester.isAi()) return;
        // Two outcomes are shown: nobody disproved, or the named disprover and their card; if
        // neither applies, nothing appears.
        if (engine.wasLastSuggestionUnresolved()) {
            JOptionPane.showMessageDialog(this,
                    "Personne n'a pu réfuter votre suggestion.", "Résultat de la suggestion",
                    JOptionPane.INFORMATION_MESSAGE);
        } else if (engine.getLastDisprover() != null) {
            JOptionPane.showMessageDialog(this,
                    "<html>" + engine.getLastDisprover().getName() + " vous montre (privé) :<br><b>"
                            + engine.getLastDisproveCard().getLabel() + "</b></html>",
                    "Carte révélée", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    // ---- Engine pump: sync GUI + drive AI turns -----------------------------

    /**
     * Called after every engine state change: refreshes the GUI, pauses for a
     * human disprover, and schedules the next AI step when it is an AI's move.
     */
    private void pump() {
        // Log lines come first so the sidebar shows what the last action did before any dialog
        // pump may open.
        drainLogToSidebar();
        refreshAll();

        // GAME_OVER and DISPROVING are checked before the turn logic because both need an end or a
        // modal answer rather than a status update.
        if (engine.getPhase() == ClueEngine.Phase.GAME_OVER) {
            onGameOver();
            return;
        }

        if (engine.getPhase() == ClueEngine.Phase.DISPROVING) {
            handleDisprovePause();
            return;
        }

        Player cur = engine.getCurrentPlayer();
        String status = statusMessage(cur, engine.getPhase());
        sidebar.setStatus(status);
        boardPanel.setBannerMessage(status);

        // During an AI turn every button is disabled and no hand is shown; the timer step
        // continues the turn.
        if (cur.isAi()) {
            setButtonsEnabled(false);
            sidebar.showHand(null);
            scheduleAiStep();
        } else {
            // On a human turn the sidebar shows that player's hand and enables only the actions
            // the engine currently allows.
            sidebar.showHand(cur);
            updateHumanButtons();
        }
    }

    /** Asks the pending disprover privately which card to reveal, then hands it to the engine. */
    private void handleDisprovePause() {
        setButtonsEnabled(false);
        // candidate must show a card; matches are the cards of theirs that the engine offers as
        // valid to show.
        Player candidate = engine.getPendingDisproveCandidate();
        List<Card> matches = engine.getPendingDisproveMatches();
        String suggesterName = engine.getSuggester().getName();

        Card chosen = disproveDialog.open(candidate.getName(), suggesterName, matches);
        // The dialog cannot close without a selection, so this fallback only covers a null result;
        // with an empty list, null is passed to the engine.
        if (chosen == null && !matches.isEmpty()) {
            chosen = matches.get(0); // nothing chosen: auto-pick for them
        }
        try {
            engine.provideDisproveCard(chosen);
            // Called after the card is handed over so the reveal reflects this disprove.
            maybeShowRevealToSuggester();
        } catch (IllegalStateException ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Action impossible", JOptionPane.WARNING_MESSAGE);
        }
        // pump re-reads the phase, so a further DISPROVING phase leads straight back here.
        pump();
    }

    private void updateHumanButtons() {
        // Roll is offered only at TURN_START and skip only at MOVE_PENDING; the other buttons
        // follow the engine's can-methods.
        sidebar.getRollButton().setEnabled(engine.getPhase() == ClueEngine.Phase.TURN_START);
        sidebar.getPassageButton().setEnabled(engine.canUseSecretPassage());
        sidebar.getSkipMoveButton().setEnabled(engine.getPhase() == ClueEngine.Phase.MOVE_PENDING);
        sidebar.getSuggestButton().setEnabled(engine.canSuggest());
        sidebar.getAccuseButton().setEnabled(engine.canAccuse());
        sidebar.getEndTurnButton().setEnabled(engine.canEndTurn());
    }

    private void setButtonsEnabled(boolean enabled) {
        sidebar.getRollButton().setEnabled(enabled);
        sidebar.getPassageButton().setEnabled(enabled);
        sidebar.getSkipMoveButton().setEnabled(enabled);
        sidebar.getSuggestButton().setEnabled(enabled);
        sidebar.getAccuseButton().setEnabled(enabled);
        sidebar.getEndTurnButton().setEnabled(enabled);
    }

    private void scheduleAiStep() {
        // A new one-shot timer per step; the field keeps only the latest so startNewGame can stop
        // it. Swing timers fire on the event thread, so the callback may touch the engine and
        // widgets directly.
        aiTimer = new Timer(AI_STEP_DELAY_MS, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                performAiAction();
            }
        });
        aiTimer.setRepeats(false);
        aiTimer.start();
    }

    private void performAiAction() {
        // The game may have ended since the step was scheduled; pump then shows the end instead of
        // acting.
        if (engine.getPhase() == ClueEngine.Phase.GAME_OVER) {
            pump();
            return;
        }
        Player cur = engine.getCurrentPlayer();
        AiKnowledge k = engine.getKnowledge(cur);
        try {
            switch (engine.getPhase()) {
                case TURN_START:
                    // Accuses once readyToAccuse approves the knowledge, using the solution card
                    // it holds for each type, cast to the matching enum.
                    if (AiPlayer.readyToAccuse(k)) {
                        Suspect s = (Suspect) k.getSolutionCard(CardType.SUSPECT);
                        Weapon w = (Weapon) k.getSolutionCard(CardType.WEAPON);
                        RoomName r = (RoomName) k.getSolutionCard(CardType.ROOM);
                        engine.accuse(s, w, r);
                    } else if (engine.canUseSecretPassage() && AiPlayer.shouldUseSecretPassage(cur.getCurrentRoom(), k)) {
                        engine.useSecretPassage();
                    } else {
                        engine.rollDice();
                    }
                    break;
                case MOVE_PENDING:
                    // The current room is passed only when the player is in a room and null in a
                    // corridor; a null destination means skip the move.
                    AiPlayer.Destination dest = AiPlayer.chooseDestination(
                            engine.getBoard(), engine.getReachable(), k, aiRandom,
                            cur.isInRoom() ? cur.getCurrentRoom() : null);
                    if (dest == null) {
                        engine.skipMove();
                    } else if (dest.isRoom()) {
                        engine.moveToRoom(dest.room);
                    } else {
                        engine.moveTo(dest.col, dest.row);
                    }
                    break;
                case ACTION:
                    // Suggests when allowed, otherwise ends the turn; with neither possible the
                    // step does nothing and pump schedules another.
                    if (engine.canSuggest()) {
                        Suspect s = AiPlayer.chooseSuspect(k, aiRandom);
                        Weapon w = AiPlayer.chooseWeapon(k, aiRandom);
                        engine.beginSuggestion(s, w);
                    } else if (engine.canEndTurn()) {
                        engine.endTurn();
                    }
                    break;
                // Other phases, such as DISPROVING, need no AI action here; pump deals with them.
                default:
                    break;
            }
        } catch (IllegalStateException ex) {
            // Defensive: an AI move was rejected — log it and move on safely.
            sidebar.appendLog("(IA) action ignorée : " + ex.getMessage());
            // In ACTION the turn is ended so a rejected suggestion cannot stall the AI; in other
            // phases the next pump retries the step.
            if (engine.getPhase() == ClueEngine.Phase.ACTION && engine.canEndTurn()) {
                engine.endTurn();
            }
        }
        // Each step ends in pump, which schedules the following step while an AI is still to move.
        pump();
    }

    private void onGameOver() {
        // No timer is scheduled after this, so play stops until a new game starts.
        setButtonsEnabled(false);
        Player winner = engine.getWinner();
        // A null winner is reported as every investigator having accused wrongly.
        String msg = winner != null
                ? winner.getName() + " résout l'enquête et remporte la partie !"
                : "Tous les enquêteurs se sont trompés : l'enquête reste non résolue.";
        sidebar.setStatus(msg);
        boardPanel.setBannerMessage(msg);
        JOptionPane.showMessageDialog(this, msg, "Fin de l'enquête", JOptionPane.INFORMATION_MESSAGE);
    }

    private String statusMessage(Player cur, ClueEngine.Phase phase) {
        // Example: an AI named X at TURN_START with a usable passage gets "Au tour de X
        // (ordinateur) : lancez les dés ou empruntez le passage secret."
        String who = cur.getName() + (cur.isAi() ? " (ordinateur)" : "");
        switch (phase) {
            case TURN_START:
                return "Au tour de " + who + " : lancez les dés"
                        + (engine.canUseSecretPassage() ? " ou empruntez le passage secret." : ".");
            case MOVE_PENDING:
                return who + " : choisissez votre déplacement sur le plateau.";
            case ACTION:
                return who + " : suggérez, accusez, ou terminez votre tour.";
            default:
                return "Au tour de " + who + ".";
        }
    }

    private void drainLogToSidebar() {
        // Each line the engine returns is appended in order, so the sidebar log keeps the engine's
        // sequence.
        for (String line : engine.drainLog()) {
            sidebar.appendLog(line);
        }
    }

    private void refreshAll() {
        Player cur = engine.getCurrentPlayer();
        boardPanel.setState(engine.getBoard(), engine.getPlayers(), engine.getWeaponLocations(), cur);
        boardPanel.setReachable(engine.getReachable());
        // The current player's index in the list tells the sidebar which player is to move.
        sidebar.refreshPlayers(engine.getPlayers(), engine.getPlayers().indexOf(cur));
    }
}
