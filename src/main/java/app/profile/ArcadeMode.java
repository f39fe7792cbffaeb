package app.profile;

import app.ludo.DiceDisplay;
import app.ludo.MatchPair;
import app.ludo.SeedWidget;
import app.network.MatchQueue;
import app.network.PlayerState;
import app.game.GameScreen;

public class ArcadeMode {
    private TourPlayer game;
    private GameScreen scene;
    private DiceDisplay input;
    private boolean moving;
    private int nameCount;
    private int firstValue;
    private int secondValue;
    private int selectedIndex;

    private int roundCounter;
    private String firstName = "null";
    private String secondName = "null";
    boolean started;
    public MatchPair mover;

    ArcadeMode(TourPlayer player) {
        this.scene = player.game;
        this.game = player;
        this.input = player.board;
        this.mover = new MatchPair(scene);
    }

    private boolean tryFinishTurn() {
        if (!this.game.isTourMode() || !this.game.isFinishedOrDead()) return false;
        this.input.clearRoll();
        this.scene.refreshOutcomeLabels();
        this.game.game.changeTurnMode(this.game.getPartner().getLevel());
        this.game.getPartner().onTouchDown();
        return true;
    }

    /**
     * Uses the text "null", not a null reference, so the message always carries strings.
     */
    private void resetNames() {
        this.firstName = "null";
        this.secondName = "null";
        this.firstValue = 0;
        this.secondValue = 0;
    }

    /**
     * Counts calls and acts on every threshold-th one. With 3, calls 3, 6 and 9 reset the counter.
     * A pending roll is set only if a finished, dead or hard piece exists.
     */
    private void tickRound(int threshold) {
        if (++this.roundCounter < threshold) return;
        this.roundCounter = 0;
        if (this.game.countFinishedOrDead() + this.game.countHard() <= 0) return;
        this.game.board.setPendingRoll(true);
    }

    private void checkDifficulty() {
        if (game.locked) return;
        String type = game.getTourType();
        switch (type) {
            case "Easy":
            case "Normal":
                tickRound(3);
                break;
            case "Advanced":
                tickRound(3);
                break;
            case "Hard":
                tickRound(3);
                break;
        }
    }

    /**
     * Runs only when no own piece can use val. After a six, or while a refresh is pending, the
     * same player keeps the turn. Otherwise the turn passes to the partner, who is woken with
     * onTouchDown(). Online matches leave the turn unchanged after a six.
     */
    private void playAt(int val) {
        if (this.input.isSixRolled()) {
            this.moving = false;
            if (this.game.isEmpty()) {
                if (this.scene.game.isInGame()) return;
                this.scene.changeTurnMode(this.game.getLevel());
            } else if (!this.game.hasPieceOfType(val) && !this.game.hasOtherPiece(this.game.getSelectedPiece(), val)) {
                this.input.clearRoll();
                this.scene.refreshOutcomeLabels();
                if (this.scene.game.isInGame()) return;
                this.scene.changeTurnMode(this.game.getLevel());
            }
        } else if (this.game.getNeedsRefresh()) {
            this.moving = false;
            if (this.game.isEmpty()) {
                this.scene.changeTurnMode(this.game.getLevel());
                // The flag is cleared only in these two branches, so it stays set while a move is
                // still possible.
                this.game.setNeedsRefresh(false);
            } else if (!this.game.hasPieceOfType(val) && !this.game.hasOtherPiece(this.game.getSelectedPiece(), val)) {
                this.input.clearRoll();
                this.scene.refreshOutcomeLabels();
                this.scene.changeTurnMode(this.game.getLevel());
                this.game.setNeedsRefresh(false);
            }
        } else {
            this.moving = false;
            if (this.game.isEmpty()) {
                this.scene.changeTurnMode(this.game.getPartner().getLevel());
                this.game.getPartner().onTouchDown();
            } else if (!this.game.hasPieceOfType(val) && !this.game.hasOtherPiece(this.game.getSelectedPiece(), val)) {
                this.input.clearRoll();
                this.scene.refreshOutcomeLabels();
                this.scene.changeTurnMode(this.game.getPartner().getLevel());
                this.game.getPartner().onTouchDown();
            }
        }
    }

    /**
     * Marks every own piece that can move val steps and returns early when nothing is selectable,
     * so getSelected() then reports 0. While a move is in progress (moving), further calls are
     * ignored. While an own piece still runs (owner not active), a tap changes nothing, so that
     * move ends with its own value for recordMove.
     */
    void selectGroup(int val, int src) {
        if (!this.game.active) return;
        this.selectedIndex = 0;
        if (this.moving || val == 0) {
            return;
        }
        int hits = 0;
        boolean any = false;
        SeedWidget lone = null;

        for (int i = 0; i < this.scene.seeds.size; ++i) {
            SeedWidget btn = this.scene.seeds.get(i);
            if (!btn.isOwnedBy(this.game) || !btn.canMoveNow(val)) continue;
            btn.showIndicator();
            btn.toFront();
            ++hits;
            any = true;
            lone = btn;
        }

        if (!any) {
            if (this.game.active) {
                this.scene.showDialog(this.scene.game.formatText("moveNotPossible") + " " + val, true, false, null);
            }
            return;
        }

        this.selectedIndex = val;
        this.moving = true;
        // src says which part of the roll is used: 1 clears the first die, 2 the second, 3 the
        // whole roll. Other values use nothing.
        switch (src) {
            case 1:
                this.input.resetFirstDie();
                this.scene.refreshOutcomeLabels();
                break;
            case 2:
                this.input.resetSecondDie();
                this.scene.refreshOutcomeLabels();
                break;
            case 3:
                this.input.clearRoll();
                this.scene.refreshOutcomeLabels();
                break;
        }

        // With auto-move on, a single movable piece starts moving right away.
        if (!this.game.config.isAssist || hits != 1) return;
        // lone is the last matching piece, and it is only the sole one because hits is 1 here.
        // Indicators are hidden before the piece is picked so no other piece stays selectable.
        if (lone.isIdle()) {
            this.cancelSelection();
            this.game.setSelectedPiece(lone);
            this.game.getSelectedPiece().setSpecial(val);
            this.game.getSelectedPiece().startMove();
        } else {
            this.cancelSelection();
            this.game.setSelectedPiece(lone);
            this.game.getSelectedPiece().setTarget(val);
            this.game.getSelectedPiece().moveSteps();
        }
    }

    int getSelected() {
        return this.selectedIndex;
    }

    public boolean hasMove() {
        for (int i = 0, len = this.scene.seeds.size; i < len; ++i) {
            SeedWidget btn = this.scene.seeds.get(i);
            if (btn.isOwnedBy(this.game) && btn.isIndicatorVisible()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the higher of the stored value and the app's best score. Only a higher value is
     * submitted. The key prefix + "score" is read once, then removed and flushed, so later loads
     * fall back to readPerf().
     */
    void loadScore() {
        int best = this.scene.game.getScore();
        String prefix = this.game.getStorageKey();
        if (this.game.preferences.contains(prefix + "score")) {
            int val = this.game.preferences.getInteger(prefix + "score");
            if (val > best) {
                this.game.score = val;
                this.game.preferences.remove(prefix + "score");
                this.game.preferences.flush();
                this.scene.game.gameService.submitLeaderboardScore(val, null);
            } else {
                this.game.score = best;
                this.game.preferences.remove(prefix + "score");
                this.game.preferences.flush();
            }
            this.game.storePerf();
        } else {
            int val = this.game.readPerf();
            if (val > best) {
                this.game.score = val;
                this.scene.game.gameService.submitLeaderboardScore(val, null);
            } else {
                this.game.score = best;
            }
            this.game.storePerf();
        }

        // House names and the file state are restored only outside online matches.
        if (this.scene.game.isInGame()) return;

        String k1 = prefix + "firstHouse";
        String k2 = prefix + "secondHouse";
        if (this.game.preferences.contains(k1)) {
            this.game.primaryLinkName = this.game.preferences.getString(k1);
        }
        if (this.game.preferences.contains(k2)) {
            this.game.secondaryLinkName = this.game.preferences.getString(k2);
        }
        this.game.loadFromFile();
    }

    /**
     * Houses are attached only when seeds exist. Links are dropped afterwards in every case.
     */
    void refreshHouses() {
        if (this.game.primaryLink != null && this.scene.seeds.size > 0) {
            this.game.primaryLink.attachAll();
        }
        if (this.game.secondaryLink != null && this.scene.seeds.size > 0) {
            this.game.secondaryLink.attachAll();
        }
        this.game.unlinkAll();
    }

    /**
     * Only pieces showing an indicator can be dropped on, and only at the player's level. An idle
     * piece uses setSpecial. A busy piece first offers pair choices through mover, and runs only
     * when there are none.
     */
    void dropOn(SeedWidget target) {
        if (!target.isIndicatorVisible() || !this.game.isAtLevel()) return;
        if (target.isIdle()) {
            this.cancelSelection();
            target.setSpecial(this.selectedIndex);
            target.startMove();
            this.game.setSelectedPiece(target);
        } else if (this.game.collectPairs(target, this.mover)) {
            this.mover.choose(target);
        } else {
            this.cancelSelection();
            target.setTarget(this.selectedIndex);
            target.moveSteps();
            this.game.setSelectedPiece(target);
        }
    }

    public void advance() {
        if (this.scene.isGameOver()) return;
        if (this.scene.isTourTurnAllowed()) return;
        // In tour mode a finished or dead player hands the turn to the partner. Otherwise the
        // player keeps the turn.
        if (this.game.isTourMode()) {
            if (this.game.isFinishedOrDead() || this.game.isDead()) {
                this.game.game.changeTurnMode(this.game.getPartner().getLevel());
                this.game.getPartner().onTouchDown();
            } else {
                this.game.game.changeTurnMode(this.game.getLevel());
            }
        } else {
            this.game.game.changeTurnMode(this.game.getLevel());
        }
    }

    void startRound() {
        if (this.scene.isGameOver()) return;
        if (this.game.isDead()) return;
        // The next roll waits until the player's own move has ended (the owner is active again).
        if (!this.game.active) return;

        // Once started, with no six rolled, leftover pips only trigger a hint instead of a new
        // roll. Otherwise the roll starts and the round counter ticks.
        if (this.started && !this.input.isSixRolled()) {
            int total = this.input.getTotal();
            if (total > 0 && this.game.board.isMovable()) {
                this.scene.messageDialog.show(this.scene.game.formatText("firstCount"));
            }
        } else {
            this.checkDifficulty();
            this.started = true;
            this.scene.toggleTipBubble(true);
            this.game.setNeedsRefresh(false);
            this.scene.setDialogFlag(false);
            this.input.startRoll();
        }
    }

    public void reset() {
        this.input.resetState();
        this.scene.refreshOutcomeLabels();
        this.moving = false;
        this.selectedIndex = 0;
    }

    public void resetCounter() {
        if (!this.game.isAtLevel()) return;
        this.roundCounter = 0;
    }

    void cancelSelection() {
        for (int i = 0; i < this.scene.seeds.size; ++i) {
            SeedWidget btn = this.scene.seeds.get(i);
            if (!btn.isOwnedBy(this.game)) continue;
            btn.hideIndicator();
        }
        this.moving = false;
    }

    /**
     * Each key is flushed on its own, so a house that is still null keeps its earlier stored
     * color.
     */
    void saveState() {
        String prefix = this.game.getStorageKey();
        String k1 = prefix + "firstHouse";
        String k2 = prefix + "secondHouse";

        if (this.game.primaryLink != null) {
            this.game.preferences.putString(k1, this.game.primaryLink.getColor()).flush();
        }
        if (this.game.secondaryLink != null) {
            this.game.preferences.putString(k2, this.game.secondaryLink.getColor()).flush();
        }
        this.game.saveToFile();
    }

    public void refresh() {
        this.scene.refreshScoreLabels();
        this.game.storePerf();
    }

    /**
     * Online only. The first move fills the first slot, and every later move overwrites the
     * second. If the roll runs out after one move, the message carries the literal text "null" as
     * the second name and 0 as its value.
     */
    void recordMove(SeedWidget pressed) {
        if (!this.scene.game.isInGame()) return;
        String clicked = pressed.getName();
        ++this.nameCount;
        if (this.nameCount == 1) {
            this.firstName = clicked;
            this.firstValue = this.selectedIndex;
        } else if (this.nameCount > 1) {
            this.secondName = clicked;
            this.secondValue = this.selectedIndex;
        }
        // Once the roll is used up, or a piece home has ended the round with a die left, the
        // recorded moves are queued as one message.
        if (this.game.board.getTotal() <= 0 || this.scene.isGameOver()) {
            PlayerState st = new PlayerState();
            st.setPlayerInfo(this.firstName, this.secondName, this.firstValue, this.secondValue);
            st.setKind(32);
            st.refreshSendIndex();
            MatchQueue.getInstance().addReady(st);
            // Both the count and the names are cleared so the next roll starts a new message.
            this.nameCount = 0;
            this.resetNames();
        }
    }

    void refreshLabel(int index) {
        if (!this.scene.game.isInGame()) return;
    }

    boolean tryFirstHouse() {
        if (this.hasMove() && this.input.getTotal() > 0 && this.game.board.isMovable()) {
            this.scene.messageDialog.show(this.scene.game.formatText("firstCount"));
            return true;
        }
        return false;
    }

    boolean tryStartSeed(int idx) {
        if (!this.game.hasActivePiece() && idx < 6 && !this.input.isExtraRoll()) {
            this.scene.messageDialog.show(this.scene.game.formatText("startSeed"));
            return true;
        }
        return false;
    }

    public void update() {
        if (this.scene.isGameOver()) return;
        // Checked again after resetBoard(), since that may finish the player's pieces.
        if (this.tryFinishTurn()) return;

        int total = this.input.getTotal();
        // When a blocking piece is found and the move is accepted, the board is reset first. In
        // tour mode the turn can then end here without calling playAt.
        if (this.game.findBlockingPiece(total) && this.game.canAcceptMove(total)) {
            this.game.resetBoard();
            if (this.game.isTourMode() && this.scene.isTourTurnAllowed()) return;
            if (!this.tryFinishTurn()) this.playAt(total);
        } else {
            this.playAt(total);
        }

        this.game.updatePieces();
        if (this.game.getSelectedPiece() == null) return;

        String btnTxt = this.game.getSelectedPiece().getButton().getText().toString();
        // In update() an empty label or "B" shows the arrow only on a highlighted piece.
        // updateButtons() shows it only for "B".
        if (btnTxt.equals("B") || btnTxt.equals("")) {
            if (this.game.getSelectedPiece().isHighlighted()) {
                this.scene.playArrowForStep(2);
            }
        } else {
            this.scene.toggleTipBubble(true);
        }
        this.scene.playArrowForStep(2);
    }

    void updateButtons() {
        this.game.updatePieces();
        if (this.game.getSelectedPiece() == null) return;

        String btnTxt = this.game.getSelectedPiece().getButton().getText().toString();
        if (btnTxt.equals("B") || btnTxt.equals("")) {
            if (btnTxt.equals("B")) {
                this.scene.playArrowForStep(2);
            }
        } else {
            this.scene.toggleTipBubble(true);
        }
        this.scene.playArrowForStep(2);
    }
}
