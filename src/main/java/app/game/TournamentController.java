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
    private GameScreen match; 

    /**
     * Action type 2 refreshes the stage label, which also saves the tournament and may show the
     * banner.
     */
    private TweenCallback nextRoundListener = new TweenCallback() {
        @Override
        public void onEvent(int actionType, BaseTween<?> source) {
            switch(actionType) {	
                case 2:
                    updateStageLabel();
                    break;		
            }		
        }				
    };

    /**
     * Action types 1 and 2 close the turn notice during the banner chain. Type 8, set at the end
     * of the chain, hides the banner, clears bannerShown, lifts the round-end lock and resumes the
     * player whose turn mode is set.
     */
    private TweenCallback bannerListener = new TweenCallback() {

        @Override
        public void onEvent(int actionType, BaseTween<?> source) {
            switch(actionType) {	
                case 8:
                    banner.setVisible(false);
                    bannerShown = false;
                    match.setPlayersSelected(false);
                    setActive(false);
                    stopCurrentPlayer();
                    break;	
                
                case 2:
                    match.hideTurnNotice();			
                    break;

                case 1:
                    match.hideTurnNotice();;			
                    break;
            }		
        }						
    };

    private Table banner;
    private Label stageLabel;
    private boolean bannerShown;
    private boolean active;

    public TournamentController(GameScreen instance) {
        this.match = instance;
    }
    
    /**
     * bannerShown keeps a second chain from starting while one runs. Only action type 8 in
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
                .setCallbackTriggers(1))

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
                .setCallbackTriggers(2))		
            .end()
            .setCallback(bannerListener)
            .setCallbackTriggers(8)
            .start(match.tweenManager);
        } 		
    }

    /**
     * Turn modes match the levels from createStagePlayers: 34 human, 36 robot1, 35 robot2, 37
     * robot3. The human only gets its turn mode set again, while a robot also gets startTurn.
     * Any other mode does nothing.
     */
    private void stopCurrentPlayer() {
        switch(match.getTurnMode()) {
        case 34:
            match.human.setAutoMode(false);
            match.changeTurnMode(34);
            break;
        case 36:
            match.robot1.setAutoMode(false);
            match.robot1.startTurn();
            break;
        case 35:
            match.robot2.setAutoMode(false);
            match.robot2.startTurn();
            break;
        case 37:
            match.robot3.setAutoMode(false);								
            match.robot3.startTurn();
            break;
        }
    }

    /**
     * saveTournament runs before the label changes. Counts 0, 1 and 2 select first round,
     * semi-final and final. A count of 3 or more leaves the label as it is and scores the current
     * player, the champion, instead of a banner.
     */
    private void updateStageLabel() { 
        int winners = countWinners();
        saveTournament();
        switch(winners) {
            case 0: //first round
                stageLabel.setText(match.game.formatText("firstRound"));
                showBanner();
                break;
            case 1: //semi round
                stageLabel.setText(match.game.formatText("semiFinal"));
                showBanner();
                break;				
            case 2: //final round
                stageLabel.setText(match.game.formatText("finalStage"));
                showBanner();
                break;
            default: //champion
                match.getCurrentPlayer().onScored();
                break;
        }
    }		

    /**
     * Counts the players whose isDead() is true, giving 0 to 4.
     */
    private int countWinners() {
        int winners = 0;
        
        if(match.human.isDead()) ++winners;
        if(match.robot1.isDead()) ++winners;
        if(match.robot2.isDead()) ++winners;
        if(match.robot3.isDead()) ++winners;
        
        return winners;
    }

    private void refreshStage() {
        match.resetToasts();
        match.boardRenderer.resetPieces();
        match.human.findLinks();
        match.robot1.findLinks();
        match.robot2.findLinks();
        match.robot3.findLinks();
        if(match.settings.allowRotate) { 
            rotateStage();
        } else { 
            match.human.onLeave();
            match.robot1.onLeave();
            match.robot2.onLeave();
            match.robot3.onLeave();
        }
    }

    private void setAngleForStage(int angle) {
        match.setRoundCount(angle);
        match.boardRenderer.animateRotation(angle);
    }

    /**
     * Seats move one zone per 90 degrees: the human holds zone1 at 0, zone2 at 90, zone3 at 180
     * and zone4 at 270, and the robots follow in order. Any other round count keeps the current
     * links but still runs onLeave and the counter-rotation.
     */
    private void rotateStage() {
        switch(match.getRoundCount()) {
        case 0:
            setAngleForStage(0);
            match.human.setLinks(match.zone1, null);
            match.robot1.setLinks(match.zone2, null);
            match.robot2.setLinks(match.zone3, null);
            match.robot3.setLinks(match.zone4, null);
            break;
        case 90:
            setAngleForStage(90);
            match.human.setLinks(match.zone2, null);
            match.robot1.setLinks(match.zone3, null);
            match.robot2.setLinks(match.zone4, null);
            match.robot3.setLinks(match.zone1, null);
            break;
        case 180:
            setAngleForStage(180);
            match.human.setLinks(match.zone3, null);
            match.robot1.setLinks(match.zone4, null);
            match.robot2.setLinks(match.zone1, null);
            match.robot3.setLinks(match.zone2, null);
            break;
        case 270:
            setAngleForStage(270);
            match.human.setLinks(match.zone4, null);
            match.robot1.setLinks(match.zone1, null);
            match.robot2.setLinks(match.zone2, null);
            match.robot3.setLinks(match.zone3, null);
            break;
        }

        match.human.onLeave();
        match.robot1.onLeave();
        match.robot2.onLeave();
        match.robot3.onLeave();
        // Each listed actor gets minus the round count, for example -90 at 90, which cancels the
        // board rotation.
        for(int i = 0, count = match.rotatedActors.size; i < count; i++) {
            match.rotatedActors.get(i).setRotation(-match.getRoundCount());
        }
    }

    /**
     * Matches the 0-degree seats of rotateStage but leaves the stored round count unchanged.
     */
    private void resetBoardState() {
        match.human.setLinks(match.zone1, null);
        match.robot1.setLinks(match.zone2, null);
        match.robot2.setLinks(match.zone3, null);
        match.robot3.setLinks(match.zone4, null);	
        match.boardRenderer.animateRotation(0);
    }				

    /**
     * The turn mode comes from the selected player's level, and the opponent name from the current
     * player's note.
     */
    void advanceTurn() {
        match.setPlayersSelected(true);
        match.changeTurnMode(match.getSelectedPlayer().getLevel());
        match.setOpponentName(match.getCurrentPlayer().getNote());

        if(match.getCurrentPlayer().equals(match.human)) {
            match.resultWindow.updatePlayer(match.human);
            match.resultWindow.show(); 
            match.showTurnNotice();
        } else {
            match.resultWindow.updatePlayer(match.getCurrentPlayer());
            match.resultWindow.show();
            match.showTurnNotice();
        } 					
    }	

    /**
     * The seed is set to 0 and flushed first. Round count 0 and turn mode 34, the human's level,
     * are set before startTournament reads them.
     */
    void resetTournament() {
        match.seedNumber = 0;
        match.resetToasts();
        match.prefs.putInteger("activeSeedNumber", match.seedNumber).flush();
        match.boardRenderer.attachAllTracks();
        resetBoardState();
        match.human.onLeave();
        match.robot1.onLeave();
        match.robot2.onLeave();
        match.robot3.onLeave();
        match.boardRenderer.resetPieces();
        match.setRoundCount(0);		
        match.changeTurnMode(34);
        startTournament();
    }

    /**
     * With a selected player, the round count becomes its rotation, so rotateStage seats everyone
     * for that angle in multi-round play. Without one, the stored count is used.
     */
    public void startTournament() {	
        if(match.getSelectedPlayer() != null) {
            // set the board angle from the selected player's rotation
            match.setRoundCount(match.getSelectedPlayer().getRotation());
        }

        match.human.finishTour(true);
        match.robot1.finishTour(true);
        match.robot2.finishTour(true);
        match.robot3.finishTour(true);

        match.refreshOutcomeLabels();
        match.boardRenderer.attachAllTracks();
        match.robot1.hideHand();
        match.robot2.hideHand();
        match.robot3.hideHand();
        match.human.setAutoMode(true);			
        if(match.settings.allowRotate) { 
            rotateStage();
        } 
        Tween.call(nextRoundListener).delay(2.5f).setCallbackTriggers(2).start(match.tweenManager);
    }

    /**
     * The label spans the screen width with padding of width/20, for example 40 when the width is
     * 800. pack must run before positioning, because the centre offset uses the packed size.
     */
    void buildBanner() {
        banner = new Table(); 
        banner.setTransform(true);
        stageLabel = new Label("First Round", match.mediumLabelStyle);
        stageLabel.setAlignment(Align.center);
        NinePatch patch = match.skin.getPatch("optionBack"); 
        patch.setColor(Color.CYAN);
        banner.setBackground(new NinePatchDrawable(patch));
        banner.add(stageLabel).width(match.screenWidth).pad(match.screenWidth / 20.0F);
        banner.pack();
        
        // place the banner at screen center
        banner.setPosition(
            (match.screenWidth / 2.0F) -  (banner.getWidth() / 2.0F),
            (match.screenHeight / 2.0F) -  (banner.getHeight() / 2.0F)
        );

        // hide the banner
        banner.setScale(0, 1);
        match.stage.addActor(banner);
        banner.setVisible(false);
    }

    void hidePanel() {
        match.setPlayersSelected(false);
    }

    void continueTournament() {
        match.refreshOutcomeLabels();
        match.boardRenderer.attachAllTracks();
        match.human.setAutoMode(true);
        Tween.call(nextRoundListener).delay(2.5f).setCallbackTriggers(2).start(match.tweenManager);	
        setPlayersInteractive(false);
        refreshStage();
    }

    /**
     * Levels also serve as turn modes. The angles 0, 90, 180 and 270 are the round counts
     * rotateStage handles.
     */
    public void createStagePlayers() {
        match.human = new TourPlayer(match, "Human");
        match.robot1 = new TourPlayer(match, "Robot1");
        match.robot2 = new TourPlayer(match, "Robot2");
        match.robot3 = new TourPlayer(match, "Robot3");
        match.human.setLevel(34);
        match.robot1.setLevel(36);
        match.robot2.setLevel(35);
        match.robot3.setLevel(37);
        match.human.setRotation(0);
        match.robot3.setRotation(90);
        match.robot1.setRotation(270); 
        match.robot2.setRotation(180);	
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
        if(match.prefs.contains("activeSeedNumber")) {
            match.seedNumber = match.prefs.getInteger("activeSeedNumber");
        }
        if(match.prefs.contains("tourWinner")) {
            match.setOpponentName(match.prefs.getString("tourWinner"));	
        }
        // A missing "tourAngle" reads as 0, the libGDX Preferences default, which gives the base
        // seat layout.
        match.setRoundCount( match.prefs.getInteger("tourAngle"));
    }

    /**
     * Unlike restoreTurn, this uses the saved value as the turn mode without mapping it.
     */
    void restoreTourTurn() {
        if(match.prefs.contains("tourTurn")) {
            int turn = match.prefs.getInteger("tourTurn");
            match.changeTurnMode(turn);									
        }
    }

    void setPlayersInteractive(boolean admit) {
        match.human.finishTour(admit);
        match.robot1.finishTour(admit);
        match.robot2.finishTour(admit);
        match.robot3.finishTour(admit);
    }

    /**
     * The human is marked dead and selected before counting, so it counts. Below 3, the first
     * living robot in the order robot1, robot2, robot3 becomes current, and the tip shows even if
     * none lives. At 3 or more, the living robot gets refreshPieces and is scored. With all four
     * dead, nothing more happens.
     */
    public void queueNextPlayer() {
        match.human.setDead(true);
        match.setSelectedPlayer(match.human);					
        if(countWinners() < 3) {
            if( ! match.robot1.isDead()) {			
                match.setCurrentPlayer(match.robot1);
                match.changeTurnMode(36);
            } 
            else if( ! match.robot2.isDead()) {			
                match.setCurrentPlayer(match.robot2);
                match.changeTurnMode(35);				
            } 
            else if( ! match.robot3.isDead())
            {
                match.setCurrentPlayer(match.robot3);
                match.changeTurnMode(37);				
            }   

            match.outPopup.show();

        } else {

            if( ! match.robot1.isDead()) {			
                match.setCurrentPlayer(match.robot1);
                match.changeTurnMode(36);
                match.robot1.refreshPieces();
                match.robot1.onScored();
            } 
            else if( ! match.robot2.isDead()) {			
                match.setCurrentPlayer(match.robot2);
                match.changeTurnMode(35);
                match.robot2.refreshPieces();
                match.robot2.onScored();
            } 
            else if( ! match.robot3.isDead()) {
                match.setCurrentPlayer(match.robot3);
                match.changeTurnMode(37);
                match.robot3.refreshPieces();
                match.robot3.onScored();
            }     
        }
    }

    /**
     * Seats are rebuilt before the saved states are restored and the links synced.
     */
    void refreshTournament() {
        match.boardRenderer.attachAllTracks();
        refreshStage();
        match.human.restoreSavedState();
        match.robot1.restoreSavedState();
        match.robot2.restoreSavedState();
        match.robot3.restoreSavedState();
        match.human.syncLink();
        match.robot1.syncLink();
        match.robot2.syncLink();
        match.robot3.syncLink();
        match.human.setAutoMode(true);
        Tween.call(nextRoundListener).delay(2.5f).setCallbackTriggers(2).start(match.tweenManager);
    }
    
    /**
     * Nothing is saved in a network game (online or Bluetooth). The values are flushed before each
     * player's onEnd runs.
     */
    void saveTournament() {
        if(match.game.isInGame()) return;
        match.prefs.putInteger("tourTurn", match.getTurnMode());
        match.prefs.putString("tourWinner", match.getOpponentName());
        match.prefs.putInteger("tourAngle", match.getRoundCount());
        match.prefs.flush();
        match.human.onEnd();
        match.robot1.onEnd();
        match.robot2.onEnd();
        match.robot3.onEnd();   
    }

    /**
     * Partners form a ring: human, robot1, robot2, robot3, then back to the human. Only robots get
     * a helper.
     */
    void arrangeStages() {	
        match.human.setVariant(27);
        match.robot1.setVariant(28);
        match.robot2.setVariant(28);
        match.robot3.setVariant(28);

        match.human.setPartner(match.robot1);
        match.robot1.setPartner(match.robot2);
        match.robot2.setPartner(match.robot3);
        match.robot3.setPartner(match.human);

        match.human.setNote(match.settings.playerName);
        match.human.onDraw(match.chartreuseColor);
        match.robot1.setNote(match.settings.robot1Name);
        match.robot1.onDraw(match.cyanColor);
        match.robot2.setNote(match.settings.robot2Name);
        match.robot2.onDraw(match.cyanColor);
        match.robot3.setNote(match.settings.robot3Name);
        match.robot3.onDraw(match.cyanColor);

        match.human.loadState();
        match.robot1.loadState();
        match.robot2.loadState();
        match.robot3.loadState();

        match.robot1.attachHelper();
        match.robot2.attachHelper();
        match.robot3.attachHelper();
    }

    /**
     * Does nothing until the display is ready. It marks the first player that is neither finished
     * nor dead as dead and selects it, checking in the order human, robot1, robot2, robot3. One
     * player is marked per call, and none when all are finished or dead. The out popup then shows
     * the selected player.
     */
    public void assignNextPlayer() {
        if( ! match.isDisplayReady()) return;

        if( ! match.human.isFinishedOrDead()) {
            match.human.setDead(true);
            match.setSelectedPlayer(match.human);
        }
        else if( ! match.robot1.isFinishedOrDead()) {
            match.robot1.setDead(true);
            match.setSelectedPlayer(match.robot1);
        }
        else if( ! match.robot2.isFinishedOrDead()) {
            match.robot2.setDead(true); 
            match.setSelectedPlayer(match.robot2);
        }
        else if( ! match.robot3.isFinishedOrDead()) {
            match.robot3.setDead(true); 
            match.setSelectedPlayer(match.robot3);
        }
        match.outPopup.show();
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
