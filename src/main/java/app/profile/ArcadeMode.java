/*
 * Runs one player's side of a dice turn. startRound starts a roll. selectGroup marks the player's
 * seeds that can move the rolled value, and dropOn or auto-move then moves one of them. update and
 * playAt decide whether the turn stays, changes turn mode or passes to the partner through
 * startTurn. Shared fields carry the open selection (moving, selectedValue) between these calls,
 * and in network games recordMove collects the moves of one roll into a single queued PlayerState.
 * loadScore and saveState keep the score and house colours in the player's preferences.
 */
package app.profile;

import app.ludo.DiceDisplay;
import app.ludo.MatchPair;
import app.ludo.SeedWidget;
import app.network.MatchQueue;
import app.network.PlayerState;
import app.game.GameScreen;

public class ArcadeMode {
    private TourPlayer player;
    private GameScreen screen;
    private DiceDisplay dice;
    /**
     * True from a successful selectGroup until cancelSelection, reset or playAt clears it; while
     * it is true, selectGroup offers no new value.
     */
    private boolean moving;
    /**
     * Counts recordMove calls since the last queued message. The first call fills the first slot,
     * and every later call overwrites the second slot.
     */
    private int nameCount;
    private int firstValue;
    private int secondValue;
    /**
     * The die value offered to the marked seeds, which dropOn applies; 0 means no value is on
     * offer.
     */
    private int selectedValue;

    private int roundCounter;
    /**
     * The literal text "null" is what gets sent for an unused slot, and resetNames restores it
     * after each queued message.
     */
    private String firstName = "null";
    private String secondName = "null";
    /**
     * Set by the first startRound; after that, startRound starts a new roll only after a six.
     */
    boolean started;
    public MatchPair pairChooser;

    ArcadeMode(TourPlayer player) {
        this.screen = player.screen;
        this.player = player;
        this.dice = player.dice;
        this.pairChooser = new MatchPair(screen);
    }

    /**
     * Returns true only in tour mode when the player is finished or dead, after clearing the roll
     * and handing the turn to the partner, so update can stop at once.
     */
    private boolean tryFinishTurn() {
        if (!this.player.isTourMode() || !this.player.isFinishedOrDead()) return false;
        this.dice.clearRoll();
        this.screen.refreshOutcomeLabels();
        this.player.screen.changeTurnMode(this.player.getPartner().getLevel());
        this.player.getPartner().startTurn();
        return true;
    }

    private void resetNames() {
        this.firstName = "null";
        this.secondName = "null";
        this.firstValue = 0;
        this.secondValue = 0;
    }

    /**
     * Counts calls and acts on every threshold-th one. With 3, calls 3, 6 and 9 reset the counter.
     * A pending roll is set only if a pending or idle piece exists.
     */
    private void tickRound(int threshold) {
        if (++this.roundCounter < threshold) return;
        this.roundCounter = 0;
        // Pending plus idle pieces; with a sum of zero, nothing could use the pending roll, so
        // none is set even though the counter was reset.
        if (this.player.countPendingPieces() + this.player.countIdlePieces() <= 0) return;
        this.player.dice.setPendingRoll(true);
    }

    private void checkDifficulty() {
        // With noCapture the counter does not advance at all.
        if (player.noCapture) return;
        String type = player.getOpponentLevel();
        // A level string matching no case leaves the counter untouched; a null level would make
        // the String switch throw NullPointerException.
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
     * startTurn(). Online matches leave the turn unchanged after a six.
     */
    private void playAt(int val) {
        // All three branches act only when the player is empty, or when no piece of val's type
        // exists and no piece other than the selected one can use val; otherwise they only clear
        // moving.
        if (this.dice.isSixRolled()) {
            this.moving = false;
            if (this.player.isEmpty()) {
                if (this.screen.game.isNetworkGame()) return;
                this.screen.changeTurnMode(this.player.getLevel());
            } else if (!this.player.hasPieceOfType(val) && !this.player.hasOtherPiece(this.player.getSelectedPiece(), val)) {
                this.dice.clearRoll();
                this.screen.refreshOutcomeLabels();
                if (this.screen.game.isNetworkGame()) return;
                this.screen.changeTurnMode(this.player.getLevel());
            }
        } else if (this.player.getNeedsRefresh()) {
            this.moving = false;
            if (this.player.isEmpty()) {
                this.screen.changeTurnMode(this.player.getLevel());
                this.player.setNeedsRefresh(false);
            } else if (!this.player.hasPieceOfType(val) && !this.player.hasOtherPiece(this.player.getSelectedPiece(), val)) {
                this.dice.clearRoll();
                this.screen.refreshOutcomeLabels();
                this.screen.changeTurnMode(this.player.getLevel());
                this.player.setNeedsRefresh(false);
            }
        } else {
            this.moving = false;
            if (this.player.isEmpty()) {
                this.screen.changeTurnMode(this.player.getPartner().getLevel());
                this.player.getPartner().startTurn();
            } else if (!this.player.hasPieceOfType(val) && !this.player.hasOtherPiece(this.player.getSelectedPiece(), val)) {
                this.dice.clearRoll();
                this.screen.refreshOutcomeLabels();
                this.screen.changeTurnMode(this.player.getPartner().getLevel());
                this.player.getPartner().startTurn();
            }
        }
    }

    /**
     * Marks every own piece that can move val steps and returns early when nothing is selectable,
     * so getSelectedValue() then reports 0. While a move is in progress (moving), further calls are
     * ignored. While an own piece still runs (owner not active), a tap changes nothing, so that
     * move ends with its own value for recordMove.
     */
    void selectGroup(int val, int src) {
        if (!this.player.active) return;
        // Cleared before the moving check, so a call made while moving or with val 0 leaves
        // getSelectedValue at 0.
        this.selectedValue = 0;
        if (this.moving || val == 0) {
            return;
        }
        int hits = 0;
        boolean any = false;
        SeedWidget lone = null;

        // lone keeps the last matching seed; it is used only when hits is exactly 1.
        for (int i = 0; i < this.screen.seeds.size; ++i) {
            SeedWidget btn = this.screen.seeds.get(i);
            if (!btn.isOwnedBy(this.player) || !btn.canMoveNow(val)) continue;
            btn.showIndicator();
            btn.toFront();
            ++hits;
            any = true;
            lone = btn;
        }

        if (!any) {
            if (this.player.active) {
                // The dialog shows the formatted moveNotPossible text followed by the value, for
                // val 4 ending in " 4".
                this.screen.showDialog(this.screen.game.formatText("moveNotPossible") + " " + val, true, false, null);
            }
            return;
        }

        this.selectedValue = val;
        this.moving = true;
        // src names where the value came from: 1 resets the first die, 2 the second, 3 clears the
        // whole roll; any other value leaves the dice untouched.
        switch (src) {
            case 1:
                this.dice.resetFirstDie();
                this.screen.refreshOutcomeLabels();
                break;
            case 2:
                this.dice.resetSecondDie();
                this.screen.refreshOutcomeLabels();
                break;
            case 3:
                this.dice.clearRoll();
                this.screen.refreshOutcomeLabels();
                break;
        }

        // With auto-move on, a single movable piece starts moving right away.
        if (!this.player.config.isAssist || hits != 1) return;
        // The same split as dropOn: an idle seed starts through setSpecial and startMove, any
        // other through setTarget and moveSteps. cancelSelection first hides every indicator and
        // clears moving.
        if (lone.isIdle()) {
            this.cancelSelection();
            this.player.setSelectedPiece(lone);
            this.player.getSelectedPiece().setSpecial(val);
            this.player.getSelectedPiece().startMove();
        } else {
            this.cancelSelection();
            this.player.setSelectedPiece(lone);
            this.player.getSelectedPiece().setTarget(val);
            this.player.getSelectedPiece().moveSteps();
        }
    }

    int getSelectedValue() {
        return this.selectedValue;
    }

    /**
     * True while any own seed still shows the indicator set by selectGroup, that is, while a
     * selection is open.
     */
    public boolean hasMove() {
        for (int i = 0, len = this.screen.seeds.size; i < len; ++i) {
            SeedWidget btn = this.screen.seeds.get(i);
            if (btn.isOwnedBy(this.player) && btn.isIndicatorVisible()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The score becomes the larger of the game's score and the saved value. Example: game score
     * 120 and saved 150 give 150, which is also submitted to the leaderboard; saved 100 gives 120
     * and submits nothing. A value under the "score" key is removed once read, and both paths end
     * with storePerf.
     */
    void loadScore() {
        int best = this.screen.game.getScore();
        String prefix = this.player.getStorageKey();
        if (this.player.preferences.contains(prefix + "score")) {
            int val = this.player.preferences.getInteger(prefix + "score");
            if (val > best) {
                this.player.score = val;
                this.player.preferences.remove(prefix + "score");
                this.player.preferences.flush();
                this.screen.game.gameService.submitLeaderboardScore(val, null);
            } else {
                this.player.score = best;
                this.player.preferences.remove(prefix + "score");
                this.player.preferences.flush();
            }
            this.player.storePerf();
        } else {
            int val = this.player.readPerf();
            if (val > best) {
                this.player.score = val;
                this.screen.game.gameService.submitLeaderboardScore(val, null);
            } else {
                this.player.score = best;
            }
            this.player.storePerf();
        }

        // Network games stop here, so house names and the file state are loaded only offline.
        if (this.screen.game.isNetworkGame()) return;

        String k1 = prefix + "firstHouse";
        String k2 = prefix + "secondHouse";
        if (this.player.preferences.contains(k1)) {
            this.player.primaryLinkName = this.player.preferences.getString(k1);
        }
        if (this.player.preferences.contains(k2)) {
            this.player.secondaryLinkName = this.player.preferences.getString(k2);
        }
        this.player.loadFromFile();
    }

    /**
     * Houses are attached only when seeds exist. The linked zones are claimed afterwards in every case.
     */
    void refreshHouses() {
        // Each link is attached only when it exists and seeds exist; claimLinkedZones runs
        // regardless.
        if (this.player.primaryLink != null && this.screen.seeds.size > 0) {
            this.player.primaryLink.attachAll();
        }
        if (this.player.secondaryLink != null && this.screen.seeds.size > 0) {
            this.player.secondaryLink.attachAll();
        }
        this.player.claimLinkedZones();
    }

    /**
     * Only pieces showing an indicator can be dropped on, and only at the player's level. An idle
     * piece uses setSpecial. A busy piece first offers pair choices through pairChooser, and runs only
     * when there are none.
     */
    void dropOn(SeedWidget target) {
        if (!target.isIndicatorVisible() || !this.player.isAtLevel()) return;
        if (target.isIdle()) {
            this.cancelSelection();
            target.setSpecial(this.selectedValue);
            target.startMove();
            this.player.setSelectedPiece(target);
        } else if (this.player.collectPairs(target, this.pairChooser)) {
            this.pairChooser.choose(target);
        } else {
            this.cancelSelection();
            target.setTarget(this.selectedValue);
            target.moveSteps();
            this.player.setSelectedPiece(target);
        }
    }

    /**
     * Does nothing once the game is over or while a tour turn is allowed. Otherwise the turn mode
     * goes to the partner only in tour mode when the player is finished or dead, and stays at the
     * player's own level in every other case.
     */
    public void advance() {
        if (this.screen.isGameOver()) return;
        if (this.screen.isTourTurnAllowed()) return;
        if (this.player.isTourMode()) {
            if (this.player.isFinishedOrDead() || this.player.isDead()) {
                this.player.screen.changeTurnMode(this.player.getPartner().getLevel());
                this.player.getPartner().startTurn();
            } else {
                this.player.screen.changeTurnMode(this.player.getLevel());
            }
        } else {
            this.player.screen.changeTurnMode(this.player.getLevel());
        }
    }

    void startRound() {
        if (this.screen.isGameOver()) return;
        if (this.player.isDead()) return;
        // The next roll waits until the player's own move has ended (the owner is active again).
        if (!this.player.active) return;

        // After the first roll and without a six, no roll starts; with dice value left and movable
        // dice, the firstCount message is shown instead.
        if (this.started && !this.dice.isSixRolled()) {
            int total = this.dice.getTotal();
            if (total > 0 && this.player.dice.isMovable()) {
                this.screen.messageDialog.show(this.screen.game.formatText("firstCount"));
            }
        } else {
            // checkDifficulty runs before startRoll, so a pending roll it sets is already in place
            // when the roll begins.
            this.checkDifficulty();
            this.started = true;
            this.screen.dismissArrow(true);
            this.player.setNeedsRefresh(false);
            this.screen.setDialogFlag(false);
            this.dice.startRoll();
        }
    }

    public void reset() {
        this.dice.resetState();
        this.screen.refreshOutcomeLabels();
        this.moving = false;
        this.selectedValue = 0;
    }

    public void resetCounter() {
        // Only a player at its level clears the difficulty counter.
        if (!this.player.isAtLevel()) return;
        this.roundCounter = 0;
    }

    void cancelSelection() {
        for (int i = 0; i < this.screen.seeds.size; ++i) {
            SeedWidget btn = this.screen.seeds.get(i);
            if (!btn.isOwnedBy(this.player)) continue;
            btn.hideIndicator();
        }
        this.moving = false;
    }

    void saveState() {
        String prefix = this.player.getStorageKey();
        String k1 = prefix + "firstHouse";
        String k2 = prefix + "secondHouse";

        // A colour is stored only for an existing link, each with its own flush; loadScore reads
        // these keys back into the link names offline.
        if (this.player.primaryLink != null) {
            this.player.preferences.putString(k1, this.player.primaryLink.getColor()).flush();
        }
        if (this.player.secondaryLink != null) {
            this.player.preferences.putString(k2, this.player.secondaryLink.getColor()).flush();
        }
        this.player.saveToFile();
    }

    public void refresh() {
        this.screen.refreshScoreLabels();
        this.player.storePerf();
    }

    /**
     * Example: the first call stores seed A with value 3 while 2 remains on the dice, and the
     * second stores seed B with value 2. The total is then 0, so both go out in one message and
     * the slots reset. A single move that uses the whole roll sends A with the second slot still
     * "null" and 0.
     */
    void recordMove(SeedWidget pressed) {
        if (!this.screen.game.isNetworkGame()) return;
        String clicked = pressed.getName();
        ++this.nameCount;
        if (this.nameCount == 1) {
            this.firstName = clicked;
            this.firstValue = this.selectedValue;
        } else if (this.nameCount > 1) {
            this.secondName = clicked;
            this.secondValue = this.selectedValue;
        }
        // Once the roll is used up, or a piece home has ended the round with a die left, the
        // recorded moves are queued as one message.
        if (this.player.dice.getTotal() <= 0 || this.screen.isGameOver()) {
            // The message is built from the slots as they stand, then nameCount and the slots
            // return to their start values for the next roll.
            PlayerState st = new PlayerState();
            st.setMoves(this.firstName, this.secondName, this.firstValue, this.secondValue);
            st.setKind(32);
            st.refreshMoveId();
            MatchQueue.getInstance().addOutgoing(st);
            this.nameCount = 0;
            this.resetNames();
        }
    }

    void refreshLabel(int index) {
        if (!this.screen.game.isNetworkGame()) return;
    }

    boolean tryFirstHouse() {
        // Returns true, after showing the firstCount message, only while a selection is open, dice
        // value remains and the dice are movable.
        if (this.hasMove() && this.dice.getTotal() > 0 && this.player.dice.isMovable()) {
            this.screen.messageDialog.show(this.screen.game.formatText("firstCount"));
            return true;
        }
        return false;
    }

    boolean tryStartSeed(int idx) {
        // Shows startSeed and returns true only when no piece is active, idx is below 6 and no
        // extra roll is pending.
        if (!this.player.hasActivePiece() && idx < 6 && !this.dice.isExtraRoll()) {
            this.screen.messageDialog.show(this.screen.game.formatText("startSeed"));
            return true;
        }
        return false;
    }

    /**
     * Order matters: a finished tour player hands over first; then a blocking piece that can
     * accept the total resets the board before the turn check; playAt runs only if no handover
     * happened.
     */
    public void update() {
        if (this.screen.isGameOver()) return;
        if (this.tryFinishTurn()) return;

        int total = this.dice.getTotal();
        if (this.player.findBlockingPiece(total) && this.player.canAcceptMove(total)) {
            this.player.resetBoard();
            // In tour mode with a tour turn allowed, the method stops before playAt and before the
            // seeds are updated.
            if (this.player.isTourMode() && this.screen.isTourTurnAllowed()) return;
            if (!this.tryFinishTurn()) this.playAt(total);
        } else {
            this.playAt(total);
        }

        this.player.updatePieces();
        if (this.player.getSelectedPiece() == null) return;

        // Button text "B" or empty plays the step-2 arrow once more when the selected seed is
        // highlighted; any other text dismisses the arrow, which the last line plays again in
        // every case.
        String btnTxt = this.player.getSelectedPiece().getButton().getText().toString();
        if (btnTxt.equals("B") || btnTxt.equals("")) {
            if (this.player.getSelectedPiece().isHighlighted()) {
                this.screen.playArrowForStep(2);
            }
        } else {
            this.screen.dismissArrow(true);
        }
        this.screen.playArrowForStep(2);
    }

    void updateButtons() {
        // Repeats the tail of update without any turn handling; here only the text "B" adds the
        // extra arrow call.
        this.player.updatePieces();
        if (this.player.getSelectedPiece() == null) return;

        String btnTxt = this.player.getSelectedPiece().getButton().getText().toString();
        if (btnTxt.equals("B") || btnTxt.equals("")) {
            if (btnTxt.equals("B")) {
                this.screen.playArrowForStep(2);
            }
        } else {
            this.screen.dismissArrow(true);
        }
        this.screen.playArrowForStep(2);
    }
}
