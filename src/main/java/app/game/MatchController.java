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
    private GameScreen screen; 

    /**
     * Acts only on START, the value passed to setCallbackTriggers() in beginTurn. Auto mode is
     * switched off for robot1 before the turn is handed on.
     */
    private TweenCallback endTurnListener = new TweenCallback() {
        @Override
        public void onEvent(int actionType, BaseTween<?> source) {
            switch(actionType) {
                case TweenCallback.START:
                    screen.robot1.setAutoMode(false);
                    if (screen.isRobot1Turn()) {
                        // Turn mode 36 is robot1's level and 34 is the human's, as set in
                        // createPlayers.
                        screen.changeTurnMode(36);
                        screen.robot1.startTurn();
                    } else {
                        screen.changeTurnMode(34);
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
            case TweenCallback.START:
                if (screen.isRobot1Turn()) {
                    screen.robot1.startTurn();
                } else {
                    screen.changeTurnMode(34);
                }
                break;
            }       
        }
    };

    public MatchController(GameScreen screen) {
        this.screen = screen;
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
        ZonePanel home = screen.human.getPrimaryLink();
        ZonePanel goal = screen.human.getSecondaryLink();
        screen.human.setLinks(screen.robot1.getPrimaryLink(), screen.robot1.getSecondaryLink());
        screen.robot1.setLinks(home, goal);
        screen.human.onLeave();
        screen.robot1.onLeave();
        arrangeSeats();
    }

    /**
     * In multi-round play the seats come from arrangeSeats. Otherwise the links found by findLinks
     * are kept and only onLeave runs.
     */
    private void restoreLayout() {
        screen.boardRenderer.attachAllTracks();
        screen.boardRenderer.resetPieces();
        screen.human.findLinks();
        screen.robot1.findLinks();
        if (screen.settings.allowRotate) {
            arrangeSeats();
        } else {
            screen.human.onLeave();
            screen.robot1.onLeave();
        }
    }

    private void beginNextRound() {
        // An online game restarts from scratch when the style manager asks for it. Otherwise both
        // players stop and the board is redrawn.
        if(screen.game.isNetworkGame() && BoardStyleManager.getInstance().applyPendingStyle()) {
            startNewMatch();
        } else {
            screen.human.onStop();
            screen.robot1.onStop();
            screen.refreshOutcomeLabels();
        }
    }

    /**
     * The angle is kept on the screen, so saveState persists it under "boardAngle".
     */
    private void rotateBoard(int angle) {
        screen.setBoardAngle(angle);
        screen.boardRenderer.animateRotation(angle);
    }

    /**
     * Seats depend on the stage style and on the last winner's name. Only "Human" turns the board:
     * -90 on the classic stage, -180 otherwise. "Robot1" and any other non-null name share the
     * 0-degree layout.
     */
    private void arrangeSeats() {
        if(BoardStyleManager.getInstance().isClassicStyle()) {
            if(screen.getWinnerName().equals("Robot1")) {
                rotateBoard(0);
                screen.human.setLinks(screen.zone1, screen.zone3);
                screen.robot1.setLinks(screen.zone2, screen.zone4);
            } 
            else if(screen.getWinnerName().equals("Human")) {
                rotateBoard(-90);
                screen.human.setLinks(screen.zone4, screen.zone2);
                screen.robot1.setLinks(screen.zone1, screen.zone3);
            }
            else {
                rotateBoard(0);
                screen.human.setLinks(screen.zone1, screen.zone3);
                screen.robot1.setLinks(screen.zone2, screen.zone4); 
            }
        } else {
            if(screen.getWinnerName().equals("Robot1")) {
                rotateBoard(0);
                screen.human.setLinks(screen.zone1, screen.zone4);
                screen.robot1.setLinks(screen.zone3, screen.zone2);
            } 
            else if(screen.getWinnerName().equals("Human")) {
                rotateBoard(-180);
                screen.human.setLinks(screen.zone3, screen.zone2);
                screen.robot1.setLinks(screen.zone1, screen.zone4);
            }
            else {
                rotateBoard(0);
                screen.human.setLinks(screen.zone1, screen.zone4);
                screen.robot1.setLinks(screen.zone3, screen.zone2); 
            }         
        }
        screen.human.onLeave();
        screen.robot1.onLeave();
    }

    /**
     * This ignores the last winner and resets only the view rotation, not the stored board angle.
     * On the crossed stage each player holds a single zone, with a null second link.
     */
    private void resetSeats() {
        if(BoardStyleManager.getInstance().isRetroStyle()) {
            screen.human.setLinks(screen.zone1, screen.zone4);
            screen.robot1.setLinks(screen.zone3, screen.zone2);
        } else if(BoardStyleManager.getInstance().isModernStyle()) {
            screen.human.setLinks(screen.zone1, null);
            screen.robot1.setLinks(screen.zone3, null);
        } else {
            screen.human.setLinks(screen.zone1, screen.zone3);
            screen.robot1.setLinks(screen.zone2, screen.zone4);
        }
        screen.boardRenderer.animateRotation(0);
    }

    /**
     * When the human does not move first, the human takes robot1's usual zones. The board then
     * turns -180 for stage codes 30 and 31 and -90 for any other code.
     */
    void layoutByStage() {
        switch (screen.settings.boardStyle) {
        case 30:
            if (!screen.game.isHost()) {
                screen.human.setLinks(screen.zone3, screen.zone2);
                screen.robot1.setLinks(screen.zone1, screen.zone4);
                rotateBoard(-180);
            }
            else {
                screen.human.setLinks(screen.zone1, screen.zone4);
                screen.robot1.setLinks(screen.zone3, screen.zone2);
                rotateBoard(0);           
            }
            break;
        case 31:
            if (!screen.game.isHost()) {
                screen.human.setLinks(screen.zone3, null);
                screen.robot1.setLinks(screen.zone1, null);
                rotateBoard(-180);
            }
            else {
                screen.human.setLinks(screen.zone1, null);
                screen.robot1.setLinks(screen.zone3, null);
                rotateBoard(0);           
            }
            break;
        default:
            if(!screen.game.isHost()) {
                screen.human.setLinks(screen.zone2, screen.zone4);
                screen.robot1.setLinks(screen.zone1, screen.zone3);        
                rotateBoard(-90);
            }
            else {
                screen.human.setLinks(screen.zone1, screen.zone3);
                screen.robot1.setLinks(screen.zone2, screen.zone4);        
                rotateBoard(0);
            }
            break;
        }
    }

    /**
     * If the selected player already holds zone1, the seats are arranged as they are. Otherwise
     * the sides are swapped first.
     */
    private void restoreSavedGame() {
        if(screen.settings.allowRotate) {
            if(screen.getSelectedPlayer().getPrimaryLink() == screen.zone1) {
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
     * through the tween manager with START.
     */
    void beginTurn() {
        screen.human.onStop();
        screen.robot1.onStop();
        screen.refreshOutcomeLabels();
        screen.robot1.hideHand();

        if(screen.settings.allowRotate) {
            restoreSavedGame();
        } 
        Tween.call(endTurnListener).delay(3.0F).setCallbackTriggers(TweenCallback.START).start(screen.tweenManager);
    }

    /**
     * The levels equal the turn modes used elsewhere: 34 for the human and 36 for robot1.
     */
    public void createPlayers() {
        screen.human = new TourPlayer(screen, "Human");
        screen.robot1 = new TourPlayer(screen, "Robot1");
        screen.human.setLevel(34);
        screen.robot1.setLevel(36);
    }

    /**
     * Robot1 becomes current and the human selected, then the turn mode is set to 34, the human's
     * level. The stored board angle and the view are both reset to 0.
     */
    void startNewMatch() {
        screen.setCurrentPlayer(screen.robot1);
        screen.setSelectedPlayer(screen.human);
        screen.resetSeeds();
        screen.boardRenderer.attachAllTracks();
        resetSeats();
        screen.human.onLeave();
        screen.robot1.onLeave();
        screen.human.onStop();
        screen.robot1.onStop();
        screen.pauseTurnPlayer();
        screen.boardRenderer.resetPieces();
        screen.setBoardAngle(0);
        screen.boardRenderer.setBoardAngle(0);
        screen.robot1.setAutoMode(false);
        screen.changeTurnMode(34);
    }

    /**
     * Keys are read only when present, so without saved data the current seed and winner name
     * stay.
     */
    void restoreSavedState() {
        if(screen.prefs.contains("activeSeedNumber")) {
            screen.seedNumber = screen.prefs.getInteger("activeSeedNumber");
        }
        if(screen.prefs.contains("winner")) {
            screen.setWinnerName(screen.prefs.getString("winner"));
        }
    }

    void startNextRound() {
        BoardStyleManager.getInstance().resetToDefaultStyle();
        screen.setCurrentPlayer(screen.robot1);
        screen.setSelectedPlayer(screen.human);
        screen.resetSeeds();
        screen.boardRenderer.attachAllTracks();
        layoutByStage();
        screen.human.onLeave();
        screen.robot1.onLeave();
        screen.boardRenderer.resetPieces();
        screen.robot1.setAutoMode(false);
        // The first mover's turn mode is 36 (robot1) unless this device hosts, when the human starts.
        if (!screen.game.isHost()) {
            screen.changeTurnMode(36);
        } else {
            screen.changeTurnMode(34);
        }
    }

    /**
     * Saved values 1 and 2 map to turn modes 34 and 36, and any other value is used as a turn mode
     * directly. Without a "turn" key nothing changes.
     */
    void restoreTurn() {
        if(screen.prefs.contains("turn")) {
            int turn = screen.prefs.getInteger("turn");
            switch(turn) {
                case 1:
                    screen.changeTurnMode(34);
                    break;
                case 2:
                    screen.changeTurnMode(36);
                    break;     
                default: 
                    screen.changeTurnMode(turn);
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
        screen.robot1.refreshPieces();
        screen.setCurrentPlayer(screen.robot1);
        screen.setWinnerName(screen.robot1.name);
        ++screen.robot1.score;
        if (screen.game.isNetworkGame()) {
            GameMessageSender.getInstance().sendStatusMessage("resign");
            GameSession.getInstance().setState(5);
        }
        showResult();
    }

    void replayMatch() {
        screen.boardRenderer.attachAllTracks();
        restoreLayout();
        screen.human.restoreSavedState();
        screen.robot1.restoreSavedState();
        screen.human.syncLink();
        screen.robot1.syncLink();
        screen.human.setAutoMode(true);
        Tween.call(nextTurnListener).delay(2.0F).setCallbackTriggers(TweenCallback.START).start(screen.tweenManager);
    }

    /**
     * Nothing is saved in a network game (online or Bluetooth). The values are written before onEnd
     * runs, and flush persists them.
     */
    void saveState() {
        if(screen.game.isNetworkGame()) return;
        // store state
        screen.prefs
        .putInteger("turn", screen.getTurnMode())
        .putString("winner", screen.getWinnerName())
        .putInteger("boardAngle", screen.getBoardAngle());

        screen.human.onEnd();
        screen.robot1.onEnd();
        screen.prefs.flush();        
    }

    void setupBoard() {
        screen.human.setVariant(27);
        screen.robot1.setVariant(28);
        screen.human.setNote(screen.settings.playerName);
        screen.robot1.setNote(screen.settings.robot1Name);
        screen.human.onDraw(screen.chartreuseColor);
        screen.robot1.onDraw(screen.cyanColor);
        screen.human.setPartner(screen.robot1);
        screen.robot1.setPartner(screen.human);
        screen.human.loadState();
        screen.robot1.loadState();
    }

    public void resetAnimation() {
        screen.robot1.attachHelper();
    }

    /**
     * getWinnerName holds the last winner. The winner becomes current and gets its turn mode.
     * When the loser is free and play is online, the winner scores a point and a toast shows;
     * otherwise the result window and turn notice show. A name that matches neither player changes
     * only tours and auto mode.
     */
    void showResult() {  
        screen.human.resetTour();
        screen.robot1.resetTour();

        screen.robot1.setAutoMode(true);
        screen.human.setAutoMode(true);
    
        if(screen.getWinnerName().equals(screen.human.name)) {
            screen.setSelectedPlayer(screen.robot1);
            screen.setCurrentPlayer(screen.human);
            screen.setWinnerName(screen.human.name);

            screen.changeTurnMode(36);
            if(screen.robot1.isFree() && screen.game.isNetworkGame()) {
                ++screen.human.score;
                screen.pointAwardDialog.updateMessage(capitalize(screen.game.formatText("you")), screen.robot1.getNote());
                screen.pointAwardDialog.show();
            } else {
                screen.resultWindow.updatePlayer(screen.human);
                screen.resultWindow.show(); 
                screen.showTurnNotice();
            }
        }
        else if(screen.getWinnerName().equals(screen.robot1.name)) {
            screen.setSelectedPlayer(screen.human);
            screen.setCurrentPlayer(screen.robot1);
            screen.setWinnerName(screen.robot1.name);

            screen.changeTurnMode(34);
            if(screen.human.isFree() && screen.game.isNetworkGame()) {
                ++screen.robot1.score;
                screen.pointAwardDialog.updateMessage(screen.robot1.getNote(),
                capitalize(screen.game.formatText("you")));
                screen.pointAwardDialog.show();
            } else {
                screen.resultWindow.updatePlayer(screen.robot1);
                screen.resultWindow.show();
                screen.showTurnNotice();
            }           
        }
    }

    /**
     * The seed is set to 0 and flushed at once, before the board is rebuilt.
     */
    void restartGame() {
        screen.seedNumber = 0;
        screen.prefs.putInteger("activeSeedNumber", screen.seedNumber).flush();
        screen.boardRenderer.attachAllTracks();
        resetSeats();
        screen.human.onLeave();
        screen.robot1.onLeave();
        screen.boardRenderer.resetPieces();
        // After resetSeats set the rotation to 0, this stores the angle the view reports as the
        // board angle.
        rotateBoard(screen.boardRenderer.getBoardAngle());
        // The last winner's seats decide who is selected, which beginTurn reads when seats rotate.
        switchActivePlayer();
        beginTurn();
    }

    void clearAutoMode() {
        screen.human.setAutoMode(false);
        screen.robot1.setAutoMode(false);
    }

    /**
     * "Robot1" makes robot1 current. Any other non-null name makes the human current.
     */
    void switchActivePlayer() {
        if(screen.getWinnerName().equals("Robot1")) {
            screen.setCurrentPlayer(screen.robot1);
            screen.setSelectedPlayer(screen.human);
        } else {
            screen.setCurrentPlayer(screen.human);
            screen.setSelectedPlayer(screen.robot1);					
        }
    }
}
