package app.game;

import app.profile.TourPlayer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Elastic;

public class TournamentController {
    private GameScreen screen; 

    /**
     * START refreshes the stage label, which also saves the tournament and may show the
     * banner.
     */
    private TweenCallback nextRoundListener = new TweenCallback() {
        @Override
        public void onEvent(int actionType, BaseTween<?> source) {
            switch(actionType) {	
                case TweenCallback.START:
                    updateStageLabel();
                    break;		
            }		
        }				
    };

    /**
     * BEGIN and START close the turn notice during the banner chain. COMPLETE, set at the end of
     * the chain, hides the banner, clears bannerShown, lifts the round-end lock and resumes the
     * player whose turn mode is set.
     */
    private TweenCallback bannerListener = new TweenCallback() {

        @Override
        public void onEvent(int actionType, BaseTween<?> source) {
            switch(actionType) {	
                case TweenCallback.COMPLETE:
                    banner.setVisible(false);
                    bannerShown = false;
                    screen.setPlayersAutoMode(false);
                    setActive(false);
                    resumeTurnPlayer();
                    break;	
                
                case TweenCallback.START:
                    screen.hideTurnNotice();			
                    break;

                case TweenCallback.BEGIN:
                    screen.hideTurnNotice();			
                    break;
            }		
        }						
    };

    private Table banner;
    private Label stageLabel;
    private boolean bannerShown;
    private boolean active;

    public TournamentController(GameScreen screen) {
        this.screen = screen;
    }
    
    /**
     * bannerShown keeps a second chain from starting while one runs. Only COMPLETE in
     * bannerListener clears it.
     */
    private void showBanner() {
        if(!bannerShown) {
            bannerShown = true;
            banner.toFront();
            banner.setVisible(true);
            Timeline.createSequence()
            .beginSequence()
            .push(Tween
                .call(bannerListener)
                .ease(Elastic.IN)
                .setCallback(bannerListener)
                .setCallbackTriggers(TweenCallback.BEGIN))

            .pushPause(.5f)					
            .push(Tween
                .to(banner, 3, 1f)
                .target(1f, 1f)
                .ease(Elastic.INOUT))

            .pushPause(1f)
            .push(Tween
                .to(banner, 3, .5f)
                .target(0f, 1f)
                .ease(Elastic.IN)
                .setCallback(bannerListener)
                .setCallbackTriggers(TweenCallback.START))		
            .end()
            .setCallback(bannerListener)
            .setCallbackTriggers(TweenCallback.COMPLETE)
            .start(screen.tweenManager);
        } 		
    }

    /**
     * Turn modes match the levels from createStagePlayers: 34 human, 36 robot1, 35 robot2, 37
     * robot3. The human only gets its turn mode set again, while a robot also gets startTurn.
     * Any other mode does nothing.
     */
    private void resumeTurnPlayer() {
        switch(screen.getTurnMode()) {
        case 34:
            screen.human.setAutoMode(false);
            screen.changeTurnMode(34);
            break;
        case 36:
            screen.robot1.setAutoMode(false);
            screen.robot1.startTurn();
            break;
        case 35:
            screen.robot2.setAutoMode(false);
            screen.robot2.startTurn();
            break;
        case 37:
            screen.robot3.setAutoMode(false);								
            screen.robot3.startTurn();
            break;
        }
    }

    /**
     * saveTournament runs before the label changes. Counts 0, 1 and 2 select first round,
     * semi-final and final. A count of 3 or more leaves the label as it is and scores the current
     * player, the champion, instead of a banner.
     */
    private void updateStageLabel() { 
        int outCount = countOutPlayers();
        saveTournament();
        switch(outCount) {
            case 0: //first round
                stageLabel.setText(screen.game.formatText("firstRound"));
                showBanner();
                break;
            case 1: //semi round
                stageLabel.setText(screen.game.formatText("semiFinal"));
                showBanner();
                break;				
            case 2: //final round
                stageLabel.setText(screen.game.formatText("finalStage"));
                showBanner();
                break;
            default: //champion
                screen.getCurrentPlayer().onScored();
                break;
        }
    }		

    /**
     * Counts the players whose isDead() is true, giving 0 to 4.
     */
    private int countOutPlayers() {
        int outCount = 0;
        
        if(screen.human.isDead()) ++outCount;
        if(screen.robot1.isDead()) ++outCount;
        if(screen.robot2.isDead()) ++outCount;
        if(screen.robot3.isDead()) ++outCount;
        
        return outCount;
    }

    private void refreshStage() {
        screen.resetSeeds();
        screen.boardRenderer.resetPieces();
        screen.human.findLinks();
        screen.robot1.findLinks();
        screen.robot2.findLinks();
        screen.robot3.findLinks();
        if(screen.settings.allowRotate) { 
            rotateStage();
        } else { 
            screen.human.onLeave();
            screen.robot1.onLeave();
            screen.robot2.onLeave();
            screen.robot3.onLeave();
        }
    }

    private void rotateBoard(int angle) {
        screen.setBoardAngle(angle);
        screen.boardRenderer.animateRotation(angle);
    }

    /**
     * Seats move one zone per 90 degrees: the human holds zone1 at 0, zone2 at 90, zone3 at 180
     * and zone4 at 270, and the robots follow in order. Any other board angle keeps the current
     * links but still runs onLeave and the counter-rotation.
     */
    private void rotateStage() {
        switch(screen.getBoardAngle()) {
        case 0:
            rotateBoard(0);
            screen.human.setLinks(screen.zone1, null);
            screen.robot1.setLinks(screen.zone2, null);
            screen.robot2.setLinks(screen.zone3, null);
            screen.robot3.setLinks(screen.zone4, null);
            break;
        case 90:
            rotateBoard(90);
            screen.human.setLinks(screen.zone2, null);
            screen.robot1.setLinks(screen.zone3, null);
            screen.robot2.setLinks(screen.zone4, null);
            screen.robot3.setLinks(screen.zone1, null);
            break;
        case 180:
            rotateBoard(180);
            screen.human.setLinks(screen.zone3, null);
            screen.robot1.setLinks(screen.zone4, null);
            screen.robot2.setLinks(screen.zone1, null);
            screen.robot3.setLinks(screen.zone2, null);
            break;
        case 270:
            rotateBoard(270);
            screen.human.setLinks(screen.zone4, null);
            screen.robot1.setLinks(screen.zone1, null);
            screen.robot2.setLinks(screen.zone2, null);
            screen.robot3.setLinks(screen.zone3, null);
            break;
        }

        screen.human.onLeave();
        screen.robot1.onLeave();
        screen.robot2.onLeave();
        screen.robot3.onLeave();
        // Each listed actor gets minus the board angle, for example -90 at 90, which cancels the
        // board rotation.
        for(int i = 0, count = screen.rotatedActors.size; i < count; i++) {
            screen.rotatedActors.get(i).setRotation(-screen.getBoardAngle());
        }
    }

    /**
     * Matches the 0-degree seats of rotateStage but leaves the stored board angle unchanged.
     */
    private void resetBoardState() {
        screen.human.setLinks(screen.zone1, null);
        screen.robot1.setLinks(screen.zone2, null);
        screen.robot2.setLinks(screen.zone3, null);
        screen.robot3.setLinks(screen.zone4, null);	
        screen.boardRenderer.animateRotation(0);
    }				

    /**
     * The turn mode comes from the selected player's level, and the winner name from the current
     * player's note.
     */
    void advanceTurn() {
        screen.setPlayersAutoMode(true);
        screen.changeTurnMode(screen.getSelectedPlayer().getLevel());
        screen.setWinnerName(screen.getCurrentPlayer().getNote());

        if(screen.getCurrentPlayer().equals(screen.human)) {
            screen.resultWindow.updatePlayer(screen.human);
            screen.resultWindow.show(); 
            screen.showTurnNotice();
        } else {
            screen.resultWindow.updatePlayer(screen.getCurrentPlayer());
            screen.resultWindow.show();
            screen.showTurnNotice();
        } 					
    }	

    /**
     * The seed is set to 0 and flushed first. Board angle 0 and turn mode 34, the human's level,
     * are set before startTournament reads them.
     */
    void resetTournament() {
        screen.seedNumber = 0;
        screen.resetSeeds();
        screen.prefs.putInteger("activeSeedNumber", screen.seedNumber).flush();
        screen.boardRenderer.attachAllTracks();
        resetBoardState();
        screen.human.onLeave();
        screen.robot1.onLeave();
        screen.robot2.onLeave();
        screen.robot3.onLeave();
        screen.boardRenderer.resetPieces();
        screen.setBoardAngle(0);		
        screen.changeTurnMode(34);
        startTournament();
    }

    /**
     * With a selected player, the board angle becomes its rotation, so rotateStage seats everyone
     * for that angle in multi-round play. Without one, the stored count is used.
     */
    public void startTournament() {	
        if(screen.getSelectedPlayer() != null) {
            // set the board angle from the selected player's rotation
            screen.setBoardAngle(screen.getSelectedPlayer().getRotation());
        }

        screen.human.finishTour(true);
        screen.robot1.finishTour(true);
        screen.robot2.finishTour(true);
        screen.robot3.finishTour(true);

        screen.refreshOutcomeLabels();
        screen.boardRenderer.attachAllTracks();
        screen.robot1.hideHand();
        screen.robot2.hideHand();
        screen.robot3.hideHand();
        screen.human.setAutoMode(true);			
        if(screen.settings.allowRotate) { 
            rotateStage();
        } 
        Tween.call(nextRoundListener).delay(2.5f).setCallbackTriggers(TweenCallback.START).start(screen.tweenManager);
    }

    /**
     * The label spans the screen width with padding of width/20, for example 40 when the width is
     * 800. pack must run before positioning, because the centre offset uses the packed size.
     */
    void buildBanner() {
        banner = new Table(); 
        banner.setTransform(true);
        stageLabel = new Label("First Round", screen.mediumLabelStyle);
        stageLabel.setAlignment(Align.center);
        NinePatch patch = screen.skin.getPatch("optionBack"); 
        patch.setColor(Color.CYAN);
        banner.setBackground(new NinePatchDrawable(patch));
        banner.add(stageLabel).width(screen.screenWidth).pad(screen.screenWidth / 20.0F);
        banner.pack();
        
        // place the banner at screen center
        banner.setPosition(
            (screen.screenWidth / 2.0F) -  (banner.getWidth() / 2.0F),
            (screen.screenHeight / 2.0F) -  (banner.getHeight() / 2.0F)
        );

        // hide the banner
        banner.setScale(0, 1);
        screen.stage.addActor(banner);
        banner.setVisible(false);
    }

    void clearAutoMode() {
        screen.setPlayersAutoMode(false);
    }

    void continueTournament() {
        screen.refreshOutcomeLabels();
        screen.boardRenderer.attachAllTracks();
        screen.human.setAutoMode(true);
        Tween.call(nextRoundListener).delay(2.5f).setCallbackTriggers(TweenCallback.START).start(screen.tweenManager);	
        setPlayersInteractive(false);
        refreshStage();
    }

    /**
     * Levels also serve as turn modes. The angles 0, 90, 180 and 270 are the board angles
     * rotateStage handles.
     */
    public void createStagePlayers() {
        screen.human = new TourPlayer(screen, "Human");
        screen.robot1 = new TourPlayer(screen, "Robot1");
        screen.robot2 = new TourPlayer(screen, "Robot2");
        screen.robot3 = new TourPlayer(screen, "Robot3");
        screen.human.setLevel(34);
        screen.robot1.setLevel(36);
        screen.robot2.setLevel(35);
        screen.robot3.setLevel(37);
        screen.human.setRotation(0);
        screen.robot3.setRotation(90);
        screen.robot1.setRotation(270); 
        screen.robot2.setRotation(180);	
    }

    public boolean isActive(){
        return active;
    }

    public void onHide (boolean immediately) {
        if (immediately) {
            setActive(true);
            assignNextPlayer();
        }
    }

    void onShow () {
    }

    void restoreTournament () {
        if(screen.prefs.contains("activeSeedNumber")) {
            screen.seedNumber = screen.prefs.getInteger("activeSeedNumber");
        }
        if(screen.prefs.contains("tourWinner")) {
            screen.setWinnerName(screen.prefs.getString("tourWinner"));	
        }
        // A missing "tourAngle" reads as 0, the libGDX Preferences default, which gives the base
        // seat layout.
        screen.setBoardAngle( screen.prefs.getInteger("tourAngle"));
    }

    /**
     * Unlike restoreTurn, this uses the saved value as the turn mode without mapping it.
     */
    void restoreTourTurn() {
        if(screen.prefs.contains("tourTurn")) {
            int turn = screen.prefs.getInteger("tourTurn");
            screen.changeTurnMode(turn);									
        }
    }

    void setPlayersInteractive(boolean admit) {
        screen.human.finishTour(admit);
        screen.robot1.finishTour(admit);
        screen.robot2.finishTour(admit);
        screen.robot3.finishTour(admit);
    }

    /**
     * The human is marked dead and selected before counting, so it counts. Below 3, the first
     * living robot in the order robot1, robot2, robot3 becomes current, and the tip shows even if
     * none lives. At 3 or more, the living robot gets refreshPieces and is scored. With all four
     * dead, nothing more happens.
     */
    public void queueNextPlayer() {
        screen.human.setDead(true);
        screen.setSelectedPlayer(screen.human);					
        if(countOutPlayers() < 3) {
            if( ! screen.robot1.isDead()) {			
                screen.setCurrentPlayer(screen.robot1);
                screen.changeTurnMode(36);
            } 
            else if( ! screen.robot2.isDead()) {			
                screen.setCurrentPlayer(screen.robot2);
                screen.changeTurnMode(35);				
            } 
            else if( ! screen.robot3.isDead())
            {
                screen.setCurrentPlayer(screen.robot3);
                screen.changeTurnMode(37);				
            }   

            screen.outPopup.show();

        } else {

            if( ! screen.robot1.isDead()) {			
                screen.setCurrentPlayer(screen.robot1);
                screen.changeTurnMode(36);
                screen.robot1.refreshPieces();
                screen.robot1.onScored();
            } 
            else if( ! screen.robot2.isDead()) {			
                screen.setCurrentPlayer(screen.robot2);
                screen.changeTurnMode(35);
                screen.robot2.refreshPieces();
                screen.robot2.onScored();
            } 
            else if( ! screen.robot3.isDead()) {
                screen.setCurrentPlayer(screen.robot3);
                screen.changeTurnMode(37);
                screen.robot3.refreshPieces();
                screen.robot3.onScored();
            }     
        }
    }

    /**
     * Seats are rebuilt before the saved states are restored and the links synced.
     */
    void refreshTournament() {
        screen.boardRenderer.attachAllTracks();
        refreshStage();
        screen.human.restoreSavedState();
        screen.robot1.restoreSavedState();
        screen.robot2.restoreSavedState();
        screen.robot3.restoreSavedState();
        screen.human.syncLink();
        screen.robot1.syncLink();
        screen.robot2.syncLink();
        screen.robot3.syncLink();
        screen.human.setAutoMode(true);
        Tween.call(nextRoundListener).delay(2.5f).setCallbackTriggers(TweenCallback.START).start(screen.tweenManager);
    }
    
    /**
     * Nothing is saved in a network game (online or Bluetooth). The values are flushed before each
     * player's onEnd runs.
     */
    void saveTournament() {
        if(screen.game.isNetworkGame()) return;
        screen.prefs.putInteger("tourTurn", screen.getTurnMode());
        screen.prefs.putString("tourWinner", screen.getWinnerName());
        screen.prefs.putInteger("tourAngle", screen.getBoardAngle());
        screen.prefs.flush();
        screen.human.onEnd();
        screen.robot1.onEnd();
        screen.robot2.onEnd();
        screen.robot3.onEnd();   
    }

    /**
     * Partners form a ring: human, robot1, robot2, robot3, then back to the human. Only robots get
     * a helper.
     */
    void arrangeStages() {	
        screen.human.setVariant(27);
        screen.robot1.setVariant(28);
        screen.robot2.setVariant(28);
        screen.robot3.setVariant(28);

        screen.human.setPartner(screen.robot1);
        screen.robot1.setPartner(screen.robot2);
        screen.robot2.setPartner(screen.robot3);
        screen.robot3.setPartner(screen.human);

        screen.human.setNote(screen.settings.playerName);
        screen.human.onDraw(screen.chartreuseColor);
        screen.robot1.setNote(screen.settings.robot1Name);
        screen.robot1.onDraw(screen.cyanColor);
        screen.robot2.setNote(screen.settings.robot2Name);
        screen.robot2.onDraw(screen.cyanColor);
        screen.robot3.setNote(screen.settings.robot3Name);
        screen.robot3.onDraw(screen.cyanColor);

        screen.human.loadState();
        screen.robot1.loadState();
        screen.robot2.loadState();
        screen.robot3.loadState();

        screen.robot1.attachHelper();
        screen.robot2.attachHelper();
        screen.robot3.attachHelper();
    }

    /**
     * Does nothing until the display is ready. It marks the first player that is neither finished
     * nor dead as dead and selects it, checking in the order human, robot1, robot2, robot3. One
     * player is marked per call, and none when all are finished or dead. The out popup then shows
     * the selected player.
     */
    public void assignNextPlayer() {
        if( ! screen.isDisplayReady()) return;

        if( ! screen.human.isFinishedOrDead()) {
            screen.human.setDead(true);
            screen.setSelectedPlayer(screen.human);
        }
        else if( ! screen.robot1.isFinishedOrDead()) {
            screen.robot1.setDead(true);
            screen.setSelectedPlayer(screen.robot1);
        }
        else if( ! screen.robot2.isFinishedOrDead()) {
            screen.robot2.setDead(true); 
            screen.setSelectedPlayer(screen.robot2);
        }
        else if( ! screen.robot3.isFinishedOrDead()) {
            screen.robot3.setDead(true); 
            screen.setSelectedPlayer(screen.robot3);
        }
        screen.outPopup.show();
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
