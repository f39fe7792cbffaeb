package app.game;

import app.ludo.BoardStyleManager;
import app.ludo.ZonePanel;
import app.network.GameMessageSender;
import app.network.GameSession;
import app.profile.TourPlayer;
import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

public class MatchController {
    private GameScreen match; 

    /**
     * Acts only on action type 2, the value passed to w() in beginTurn. Auto mode is switched off
     * for robot1 before the turn is handed on.
     */
    private TweenCallback endTurnListener = new TweenCallback() {
        @Override
        public void onEvent(int actionType, BaseTween<?> source) {
            switch(actionType) {
                case 2:
                    match.robot1.setAutoMode(false);
                    if (match.isFirstPlayerTurn()) {
                        // Turn mode 36 is robot1's level and 34 is the human's, as set in
                        // createPlayers.
                        match.changeTurnMode(36);
                        match.robot1.startTurn();
                    } else {
                        match.changeTurnMode(34);
                    }
                    break;
            }       
        }
    };

    /**
     * Like endTurnListener, but on the first player's turn it changes neither turn mode nor auto
     * mode. replayMatch schedules it.
     */
    private TweenCallback nextTurnListener = new TweenCallback() {
        @Override
        public void onEvent(int actionType, BaseTween<?> source) {
            switch(actionType) {
            case 2:
                if (match.isFirstPlayerTurn()) {
                    match.robot1.startTurn();
                } else {
                    match.changeTurnMode(34);
                }
                break;
            }       
        }
    };

    public MatchController(GameScreen instance) {
        this.match = instance;
    }

    /**
     * The text must be non-empty: substring(0, 1) throws StringIndexOutOfBoundsException on an
     * empty string. For example, "you" gives "You".
     */
    private String capitalize(String text) {
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /**
     * The human's links are read before setLinks overwrites them. Reading them afterwards would
     * hand robot1 its own links back.
     */
    private void swapSides() {
        ZonePanel home = match.human.getPrimaryLink();
        ZonePanel goal = match.human.getSecondaryLink();
        match.human.setLinks(match.robot1.getPrimaryLink(), match.robot1.getSecondaryLink());
        match.robot1.setLinks(home, goal);
        match.human.onLeave();
        match.robot1.onLeave();
        arrangeSeats();
    }

    /**
     * In multi-round play the seats come from arrangeSeats. Otherwise the links found by findLinks
     * are kept and only onLeave runs.
     */
    private void restoreLayout() {
        match.boardRenderer.attachAllTracks();
        match.boardRenderer.resetPieces();
        match.human.findLinks();
        match.robot1.findLinks();
        if (match.settings.allowRotate) {
            arrangeSeats();
        } else {
            match.human.onLeave();
            match.robot1.onLeave();
        }
    }

    private void beginNextRound() {
        // An online game restarts from scratch when the style manager asks for it. Otherwise both
        // players stop and the board is redrawn.
        if(match.game.isInGame() && BoardStyleManager.getInstance().applyPendingStyle()) {
            startNewMatch();
        } else {
            match.human.onStop();
            match.robot1.onStop();
            match.refreshOutcomeLabels();
        }
    }

    /**
     * The angle also serves as the round count, so saveState persists it under "boardAngle".
     */
    private void setBoardAngle(int angle) {
        match.setRoundCount(angle);
        match.boardRenderer.animateRotation(angle);
    }

    /**
     * Seats depend on the stage style and on the last winner's name. Only "Human" turns the board:
     * -90 on the classic stage, -180 otherwise. "Robot1" and any other non-null name share the
     * 0-degree layout.
     */
    private void arrangeSeats() {
        if(BoardStyleManager.getInstance().isClassicStyle()) {
            if(match.getOpponentName().equals("Robot1")) {
                setBoardAngle(0);
                match.human.setLinks(match.zone1, match.zone3);
                match.robot1.setLinks(match.zone2, match.zone4);
            } 
            else if(match.getOpponentName().equals("Human")) {
                setBoardAngle(-90);
                match.human.setLinks(match.zone4, match.zone2);
                match.robot1.setLinks(match.zone1, match.zone3);
            }
            else {
                setBoardAngle(0);
                match.human.setLinks(match.zone1, match.zone3);
                match.robot1.setLinks(match.zone2, match.zone4); 
            }
        } else {
            if(match.getOpponentName().equals("Robot1")) {
                setBoardAngle(0);
                match.human.setLinks(match.zone1, match.zone4);
                match.robot1.setLinks(match.zone3, match.zone2);
            } 
            else if(match.getOpponentName().equals("Human")) {
                setBoardAngle(-180);
                match.human.setLinks(match.zone3, match.zone2);
                match.robot1.setLinks(match.zone1, match.zone4);
            }
            else {
                setBoardAngle(0);
                match.human.setLinks(match.zone1, match.zone4);
                match.robot1.setLinks(match.zone3, match.zone2); 
            }         
        }
        match.human.onLeave();
        match.robot1.onLeave();
    }

    /**
     * This ignores the last winner and resets only the view rotation, not the stored round count.
     * On the crossed stage each player holds a single zone, with a null second link.
     */
    private void resetSeats() {
        if(BoardStyleManager.getInstance().isRetroStyle()) {
            match.human.setLinks(match.zone1, match.zone4);
            match.robot1.setLinks(match.zone3, match.zone2);
        } else if(BoardStyleManager.getInstance().isModernStyle()) {
            match.human.setLinks(match.zone1, null);
            match.robot1.setLinks(match.zone3, null);
        } else {
            match.human.setLinks(match.zone1, match.zone3);
            match.robot1.setLinks(match.zone2, match.zone4);
        }
        match.boardRenderer.animateRotation(0);
    }

    /**
     * When the human does not move first, the human takes robot1's usual zones. The board then
     * turns -180 for stage codes 30 and 31 and -90 for any other code.
     */
    void layoutByStage() {
        switch (match.settings.boardStyle) {
        case 30:
            if (!match.game.isPlaybackEnabled()) {
                match.human.setLinks(match.zone3, match.zone2);
                match.robot1.setLinks(match.zone1, match.zone4);
                setBoardAngle(-180);
            }
            else {
                match.human.setLinks(match.zone1, match.zone4);
                match.robot1.setLinks(match.zone3, match.zone2);
                setBoardAngle(0);           
            }
            break;
        case 31:
            if (!match.game.isPlaybackEnabled()) {
                match.human.setLinks(match.zone3, null);
                match.robot1.setLinks(match.zone1, null);
                setBoardAngle(-180);
            }
            else {
                match.human.setLinks(match.zone1, null);
                match.robot1.setLinks(match.zone3, null);
                setBoardAngle(0);           
            }
            break;
        default:
            if(!match.game.isPlaybackEnabled()) {
                match.human.setLinks(match.zone2, match.zone4);
                match.robot1.setLinks(match.zone1, match.zone3);        
                setBoardAngle(-90);
            }
            else {
                match.human.setLinks(match.zone1, match.zone3);
                match.robot1.setLinks(match.zone2, match.zone4);        
                setBoardAngle(0);
            }
            break;
        }
    }

    /**
     * If the selected player already holds zone1, the seats are arranged as they are. Otherwise
     * the sides are swapped first.
     */
    private void restoreSavedGame() {
        if(match.settings.allowRotate) {
            if(match.getSelectedPlayer().getPrimaryLink() == match.zone1) {
                arrangeSeats();
            } else {
                swapSides();
            }
        } else {
            beginNextRound();
        }
    }
    
    /**
     * Both players are stopped and redrawn before any seat change. endTurnListener then runs
     * through the tween manager with action type 2.
     */
    void beginTurn() {
        match.human.onStop();
        match.robot1.onStop();
        match.refreshOutcomeLabels();
        match.robot1.hideHand();

        if(match.settings.allowRotate) {
            restoreSavedGame();
        } 
        Tween.call(endTurnListener).delay(3.0F).setCallbackTriggers(2).start(match.tweenManager);
    }

    /**
     * The levels equal the turn modes used elsewhere: 34 for the human and 36 for robot1.
     */
    public void createPlayers() {
        match.human = new TourPlayer(match, "Human");
        match.robot1 = new TourPlayer(match, "Robot1");
        match.human.setLevel(34);
        match.robot1.setLevel(36);
    }

    /**
     * Robot1 becomes current and the human selected, then the turn mode is set to 34, the human's
     * level. The round count and the view are both reset to 0.
     */
    void startNewMatch() {
        match.setCurrentPlayer(match.robot1);
        match.setSelectedPlayer(match.human);
        match.resetToasts();
        match.boardRenderer.attachAllTracks();
        resetSeats();
        match.human.onLeave();
        match.robot1.onLeave();
        match.human.onStop();
        match.robot1.onStop();
        match.clearSelectedPlayer();
        match.boardRenderer.resetPieces();
        match.setRoundCount(0);
        match.boardRenderer.setDiceValue(0);
        match.robot1.setAutoMode(false);
        match.changeTurnMode(34);
    }

    /**
     * Keys are read only when present, so without saved data the current seed and opponent name
     * stay.
     */
    void restoreSavedState() {
        if(match.prefs.contains("activeSeedNumber")) {
            match.seedNumber = match.prefs.getInteger("activeSeedNumber");
        }
        if(match.prefs.contains("winner")) {
            match.setOpponentName(match.prefs.getString("winner"));
        }
    }

    void startNextRound() {
        BoardStyleManager.getInstance().resetToDefaultStyle();
        match.setCurrentPlayer(match.robot1);
        match.setSelectedPlayer(match.human);
        match.resetToasts();
        match.boardRenderer.attachAllTracks();
        layoutByStage();
        match.human.onLeave();
        match.robot1.onLeave();
        match.boardRenderer.resetPieces();
        match.robot1.setAutoMode(false);
        // The first mover's turn mode is 36 (robot1) unless the rules say the human starts.
        if (!match.game.isPlaybackEnabled()) {
            match.changeTurnMode(36);
        } else {
            match.changeTurnMode(34);
        }
    }

    /**
     * Saved values 1 and 2 map to turn modes 34 and 36, and any other value is used as a turn mode
     * directly. Without a "turn" key nothing changes.
     */
    void restoreTurn() {
        if(match.prefs.contains("turn")) {
            int turn = match.prefs.getInteger("turn");
            switch(turn) {
                case 1:
                    match.changeTurnMode(34);
                    break;
                case 2:
                    match.changeTurnMode(36);
                    break;     
                default: 
                    match.changeTurnMode(turn);
                    break;
            }
        }   
    }

    /**
     * Resigning always credits robot1: it becomes current and the named winner, and its score
     * rises by one. The status message and session state 5 are sent only in a network game (online
     * or Bluetooth).
     */
    public void resign() {
        match.robot1.refreshPieces();
        match.setCurrentPlayer(match.robot1);
        match.setOpponentName(match.robot1.name);
        ++match.robot1.score;
        if (match.game.isInGame()) {
            GameMessageSender.getInstance().sendStatusMessage("resign");
            GameSession.getInstance().setState(5);
        }
        showResult();
    }

    void replayMatch() {
        match.boardRenderer.attachAllTracks();
        restoreLayout();
        match.human.restoreSavedState();
        match.robot1.restoreSavedState();
        match.human.syncLink();
        match.robot1.syncLink();
        match.human.setAutoMode(true);
        Tween.call(nextTurnListener).delay(2.0F).setCallbackTriggers(2).start(match.tweenManager);
    }

    /**
     * Nothing is saved in a network game (online or Bluetooth). The values are written before onEnd
     * runs, and flush persists them.
     */
    void saveState() {
        if(match.game.isInGame()) return;
        // store state
        match.prefs
        .putInteger("turn", match.getTurnMode())
        .putString("winner", match.getOpponentName())
        .putInteger("boardAngle", match.getRoundCount());

        match.human.onEnd();
        match.robot1.onEnd();
        match.prefs.flush();        
    }

    void setupBoard() {
        match.human.setVariant(27);
        match.robot1.setVariant(28);
        match.human.setNote(match.settings.playerName);
        match.robot1.setNote(match.settings.robot1Name);
        match.human.onDraw(match.chartreuseColor);
        match.robot1.onDraw(match.cyanColor);
        match.human.setPartner(match.robot1);
        match.robot1.setPartner(match.human);
        match.human.loadState();
        match.robot1.loadState();
    }

    public void resetAnimation() {
        match.robot1.attachHelper();
    }

    /**
     * getOpponentName holds the last winner. The winner becomes current and gets its turn mode.
     * When the loser is free and play is online, the winner scores a point and a toast shows;
     * otherwise the result window and turn notice show. A name that matches neither player changes
     * only tours and auto mode.
     */
    void showResult() {  
        match.human.resetTour();
        match.robot1.resetTour();

        match.robot1.setAutoMode(true);
        match.human.setAutoMode(true);
    
        if(match.getOpponentName().equals(match.human.name)) {
            match.setSelectedPlayer(match.robot1);
            match.setCurrentPlayer(match.human);
            match.setOpponentName(match.human.name);

            match.changeTurnMode(36);
            if(match.robot1.isFree() && match.game.isInGame()) {
                ++match.human.score;
                match.socketDialog.updateMessage(capitalize(match.game.formatText("you")), match.robot1.getNote());
                match.socketDialog.show();
            } else {
                match.resultWindow.updatePlayer(match.human);
                match.resultWindow.show(); 
                match.showTurnNotice();
            }
        }
        else if(match.getOpponentName().equals(match.robot1.name)) {
            match.setSelectedPlayer(match.human);
            match.setCurrentPlayer(match.robot1);
            match.setOpponentName(match.robot1.name);

            match.changeTurnMode(34);
            if(match.human.isFree() && match.game.isInGame()) {
                ++match.robot1.score;
                match.socketDialog.updateMessage(match.robot1.getNote(),
                capitalize(match.game.formatText("you")));
                match.socketDialog.show();
            } else {
                match.resultWindow.updatePlayer(match.robot1);
                match.resultWindow.show();
                match.showTurnNotice();
            }           
        }
    }

    /**
     * The seed is set to 0 and flushed at once, before the board is rebuilt.
     */
    void restartGame() {
        match.seedNumber = 0;
        match.prefs.putInteger("activeSeedNumber", match.seedNumber).flush();
        match.boardRenderer.attachAllTracks();
        resetSeats();
        match.human.onLeave();
        match.robot1.onLeave();
        match.boardRenderer.resetPieces();
        // After resetSeats set the rotation to 0, this stores the angle the view reports as the
        // round count.
        setBoardAngle(match.boardRenderer.getDiceValue());
        // The last winner's seats decide who is selected, which beginTurn reads when seats rotate.
        switchActivePlayer();
        beginTurn();
    }

    void hidePlayers() {
        match.human.setAutoMode(false);
        match.robot1.setAutoMode(false);
    }

    /**
     * "Robot1" makes robot1 current. Any other non-null name makes the human current.
     */
    void switchActivePlayer() {
        if(match.getOpponentName().equals("Robot1")) {
            match.setCurrentPlayer(match.robot1);
            match.setSelectedPlayer(match.human);
        } else {
            match.setCurrentPlayer(match.human);
            match.setSelectedPlayer(match.robot1);					
        }
    }
}
