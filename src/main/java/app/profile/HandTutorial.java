/*
 * Runs one player's turns: it picks which owned piece to move from the dice, slides a hand sprite
 * toward that piece or toward a drop point, and starts the piece's move when the hand tween fires
 * its callback. showHint waits for a short delay and then tries a fixed chain of move strategies.
 * Each strategy that succeeds selects a piece, sets its step target, starts the hand tween and
 * then uses up the die or dice it moved by. showTurnHint and showHandWithHint move the hand to the
 * drop point and then roll. In online matches, a MatchQueue callback replays queued rolls and
 * moves one state at a time. The hand's rest and drop points, the pending queued state and its
 * step count, the suspended flag and the turn counter are fields shared with the tween callbacks,
 * so setMover must run before any strategy and createHand or createHandForLevel must run before
 * the hand is animated.
 */
package app.profile;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Timer;

import app.game.GameScreen;
import app.ludo.ActionListener;
import app.ludo.RestPositionImage;
import app.ludo.SeedWidget;
import app.ludo.ZonePanel;
import app.network.GameMessageSender;
import app.network.MatchQueue;
import app.network.PlayerState;

/**
 * Guides the player's turns with an animated hand and chooses automatic moves
 * for the selected piece.
 */
public class HandTutorial {

    /**
     * Source of the dice, the selected piece, the partner, the difficulty checks and the links.
     * The constructor copies its screen, preferences and name into the fields below.
     */
    private TourPlayer player;
    private GameScreen screen;
    private Preferences prefs;
    private String profileName;
    /**
     * Stage size, read once in the constructor. createHand and createHandForLevel use it to place
     * the hand and its drop point.
     */
    private float screenWidth;
    private float screenHeight;

    // ── Hand animation ──────────────────────────────────────────────────
    private RestPositionImage hand;
    /**
     * Rest point, read back from the hand after it is placed. hideHand tweens back here and
     * applyHandPosition jumps here.
     */
    private float handX, handY;
    /**
     * Filled by positionHand or positionForCard just before a tween toward the selected piece. If
     * neither covers the case, the last value stays.
     */
    private float targetX, targetY;
    /**
     * Point near the screen centre that animateToDrop moves the hand to before a roll.
     */
    private float dropX, dropY;
    /**
     * Wait before nudgeListener fires from showHint. createHand sets it to 0.1 s when the hand is
     * shown and 0.5 s otherwise.
     */
    private float delay = 0.5f;
    /**
     * Wait before the hand starts toward the drop point in animateToDrop. Only online play with
     * the hand lowers it.
     */
    private float secondDelay = 0.3f;

    /** While set, hand animations and automatic moves are skipped. */
    private boolean suspended;
    /** Move count taken from the pending queued state. */
    private int value;
    /**
     * Tests whether a move of a given count exists. Every tryAutoPlay method reads it without a
     * null check, so setMover must come first.
     */
    private AutoMover mover;
    /**
     * Number of tickCounter calls since the last reset. It returns to 0 when the limit is reached
     * or through resetCounter.
     */
    private int counter;
    /**
     * Queued online state being replayed. While it is non-null, the queue callback takes nothing
     * new, until onHide or onDispose removes a finished state.
     */
    private PlayerState pendingItem;

    /**
     * Takes its shared references from the player and registers the queue callback, which only
     * happens in network games. The hand itself is built later by createHand or
     * createHandForLevel.
     */
    HandTutorial(TourPlayer player) {
        this.player = player;
        screen = player.screen;
        prefs = player.preferences;
        profileName = player.name;

        screenWidth = screen.screenWidth;
        screenHeight = screen.screenHeight;

        new Timer();

        registerPendingListener();
    }

    private final TweenCallback moveEndListener = new TweenCallback() {
        @Override
        public void onEvent(int code, BaseTween<?> event) {
            // The trigger code tells the two hand animations apart. animateToTarget registers only
            // END, so the piece runs. animateReturn registers only COMPLETE, so the piece moves.
            switch (code) {
                case TweenCallback.END:
                    if (player.getSelectedPiece() != null) {
                        player.getSelectedPiece().moveSteps();
                    }
                    // After the piece runs, the hand leaves only when the dice total is zero or
                    // player.hasPieceOfType(slot) is false, so it stays put while another move by
                    // slot may follow. slot is whatever updateHandSlot or refreshHand last stored,
                    // which can belong to an earlier roll.
                    if (player.dice.getTotal() != 0) {
                        if (!player.hasPieceOfType(slot)) {
                            hideHand();
                        }
                    } else {
                        hideHand();
                    }
                    break;
                case TweenCallback.COMPLETE:
                    if (player.getSelectedPiece() != null) {
                        player.getSelectedPiece().startMove();
                    }
                    break;
            }
        }
    };

    /**
     * Fires when the hand reaches the drop point. When suspended, the hand jumps back to rest and
     * no roll happens. Otherwise the hand retreats, the counter ticks, and the next roll starts.
     */
    private final TweenCallback dropListener = new TweenCallback() {

        @Override
        public void onEvent(int code, BaseTween<?> event) {
            if (code == TweenCallback.END) {
                if (suspended) {
                    applyHandPosition();
                    return;
                }
                hideHand();
                advanceDifficultyCounter();
                startRoll();
            }
        }
    };

    /**
     * Used by showTurnHint when the hand is hidden. It does the same counter tick and roll as
     * dropListener, but it leaves the hand alone and stops early when suspended.
     */
    private final TweenCallback returnListener = new TweenCallback() {
        @Override
        public void onEvent(int code, BaseTween<?> event) {
            if (code == TweenCallback.START) {
                if (suspended) {
                    return;
                }
                advanceDifficultyCounter();
                startRoll();
            }
        }
    };
    /**
     * Dice total, or queued total, from the last updateHandSlot or refreshHand call.
     * moveEndListener reads it and handleSlot receives it.
     */
    private int slot;
    /**
     * Strategy chain run after showHint's delay. The first strategy that returns true ends the
     * chain, and autoPlay is the last resort, which may select nothing. Because of each strategy's
     * own difficulty guards, only tryAutoPlayBoth, tryAutoPlaceWithHand, tryAutoPlayMatch and
     * autoPlay can act on easy or normal.
     */
    private final TweenCallback nudgeListener = new TweenCallback() {
        @Override
        public void onEvent(int code, BaseTween<?> event) {
            if (code == TweenCallback.START) {
                if (suspended) {
                    return;
                }
                if (player.isDead()) {
                    return;
                }
                if (tryAutoPlayBoth()) {
                    return;
                }
                if (tryAutoPlaceWithHand()) {
                    return;
                }
                if (tryAutoPlayFromLast()) {
                    return;
                }
                if (tryAutoPlayOne()) {
                    return;
                }
                if (tryAutoPlayMatch()) {
                    return;
                }
                if (tryAutoPlayLast()) {
                    return;
                }
                autoPlay();
            }
        }
    };

    // ── Geometry helpers ────────────────────────────────────────────────

    /**
     * Computes the target x/y position for the hand next to the selected piece,
     * depending on the board's rotation value.
     */
    private void positionHand() {
        // pos is the piece's local origin in stage coordinates. Only board angles 0, -90 and -180
        // set a target. Any other angle keeps the previous target. For example, at angle 0 an idle
        // piece 40 wide at x 300 gives targetX = 300 - 8 = 292.
        Vector2 pos = player.getSelectedPiece().localToStageCoordinates(new Vector2(0, 0));
        int boardAngle = screen.getBoardAngle();
        switch (boardAngle) {
            case 0:
                targetX = pos.x - player.getSelectedPiece().getWidth() * (player.getSelectedPiece().isIdle() ? 0.2f : 0.5f);
                targetY = pos.y + player.getSelectedPiece().getHeight() * 0.4f;
                break;
            case -90:
                targetX = pos.x - player.getSelectedPiece().getWidth() * (player.getSelectedPiece().isIdle() ? 0.2f : 0.5f);
                targetY = pos.y - player.getSelectedPiece().getHeight() * 0.6f;
                break;
            case -180:
                targetX = pos.x - player.getSelectedPiece().getWidth() * (player.getSelectedPiece().isIdle() ? 1.2f : 1.5f);
                targetY = pos.y - player.getSelectedPiece().getHeight() * 0.7f;
                break;
        }
    }

    /** Computes the hand's target position next to the selected piece in tour mode, by player level. */
    private void positionForCard() {
        // Levels 35 and 36 use the same offsets as board angle 0. Other levels besides 37 leave
        // the target unchanged.
        Vector2 pos = player.getSelectedPiece().localToStageCoordinates(new Vector2(0, 0));
        int level = player.getLevel();
        float xFactor = 0.4f;
        switch (level) {
            case 35:
            case 36:
                targetX = pos.x - player.getSelectedPiece().getWidth() * (player.getSelectedPiece().isIdle() ? 0.2f : 0.5f);
                targetY = pos.y + player.getSelectedPiece().getHeight() * 0.4f;
                break;
            // For a moving piece 50 high, level 37 puts the hand 1.8 × 50 = 90 below the piece's
            // origin. For an idle piece the offset is 1.1 × 50 = 55, and the x offset shrinks from
            // 0.4 to 0.1 of the width.
            case 37: {
                float yFactor = 1.8f;
                if (player.getSelectedPiece().isIdle()) {
                    xFactor = 0.1f;
                    yFactor = 1.1f;
                }
                targetX = pos.x - player.getSelectedPiece().getWidth() * xFactor;
                targetY = pos.y - player.getSelectedPiece().getHeight() * yFactor;
                break;
            }
        }
    }

    /**
     * Scans points from 12 down to minIndex + 1. With minIndex 5 it checks points 12 through 6,
     * and with 7 it checks 12 through 8. It stops at the first point where hasMatchingHouse finds
     * a seed.
     */
    private boolean hasMatchAbove(ZonePanel zone, int minIndex) {
        // Once the partner has more than two pending pieces, no match is reported.
        if (player.getPartner().countPendingPieces() > 2) {
            return false;
        }
        for (int point = 12; point > minIndex; point--) {
            if (hasMatchingHouse(zone, point)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks only at seeds the player does not own that can still advance, checked against the
     * slots of the zone's parent.
     */
    private boolean hasMatchingHouse(ZonePanel houseZone, int point) {
        for (int i = 0; i < screen.seeds.size; i++) {
            SeedWidget house = screen.seeds.get(i);
            if (!house.isOwnedBy(player) && house.canAdvanceMore()
                    && house.isAtPoint(houseZone.getParent().getSlots(), point)) {
                return true;
            }
        }
        return false;
    }

    // ── Queue processing ────────────────────────────────────────────────
    /**
     * In online matches, registers a match-queue callback that takes the first
     * queued state and processes it with {@link #processPending()}.
     */
    private void registerPendingListener() {
        // Offline games register nothing, so pendingItem stays null and processPending never runs
        // there.
        if (!screen.game.isNetworkGame()) {
            return;
        }
        MatchQueue.getInstance().setCallback(new MatchQueue.EmptyListener() {

            @Override
            public void onEmpty() {
                // Each onEmpty call takes the first incoming state only when none is pending, so
                // states are replayed one at a time in queue order.
                if (MatchQueue.getInstance().hasIncoming() && pendingItem == null) {
                    pendingItem = MatchQueue.getInstance().getFirstIncoming();
                    processPending();
                }
            }
        });
    }

    /**
     * Replays the pending queued state: either shows its dice values, or finds the
     * owned piece it names and moves it by the queued count.
     */
    private void processPending() {
        if (pendingItem == null) {
            return;
        }
        // A roll only shows its dice. It is then marked kind 0 and ready, so onHide and
        // onDispose can drop it from the queue.
        if (pendingItem.isRoll()) {
            screen.diceDisplay.setDiceValues(pendingItem.getDieOne(), pendingItem.getDieTwo());
            pendingItem.setKind(0);
            pendingItem.setReady(true);
            showHandWithHint();
            return;
        }
        // A move first clears the shown roll. The suspended and game-over checks come after that,
        // so the dice display is cleared even when nothing moves.
        if (pendingItem.isMove()) {
            screen.diceDisplay.clearRoll();

            if (suspended) {
                return;
            }
            if (screen.isGameOver()) {
                return;
            }

            // An empty name means no piece is left in this state. value has then been reset to 0.
            String key = takePendingName();
            if (key.equals("")) {
                return;
            }

            // Only the first owned seed whose name matches is handled, because of the break. A
            // state that names two pieces needs a second call to move the second one.
            for (int i = 0; i < screen.seeds.size; i++) {
                SeedWidget item = screen.seeds.get(i);
                if (!item.isOwnedBy(player)) {
                    continue;
                }
                if (!item.getName().equals(key)) {
                    continue;
                }

                // A piece already on the board runs forward by value only if canMoveForward allows
                // it. Otherwise an "error" status is sent and the dialog explains why the move
                // failed.
                if (!item.isIdle()) {
                    if (item.canMoveForward(value)) {
                        player.setSelectedPiece(item);
                        item.setTarget(value);
                        animateToTarget();
                    } else {
                        GameMessageSender.getInstance().sendStatusMessage("error");
                        showErrorDialog(item);
                    }
                } else if (item.isIdle()) {
                    player.setSelectedPiece(item);
                    item.setTarget(value);
                    // As on the sender's board (ArcadeMode.dropOn), a start with 11 is special.
                    item.setSpecial(value);
                    animateReturn();
                } else if (item.canMoveForward(value)) {
                    player.setSelectedPiece(item);
                    item.setTarget(value);
                    animateToTarget();
                } else {
                    GameMessageSender.getInstance().sendStatusMessage("error");
                    showErrorDialog(item);
                }
                break;
            }
        }
    }

    /**
     * Shows an error dialog when a queued move cannot be replayed.
     *
     * @param item the piece the queued move named
     */
    private void showErrorDialog(SeedWidget item) {
        // The message is the piece colour, a localized phrase, the step count, then a second
        // localized phrase. Accepting does nothing. Declining calls setOverlayVisible(true, 1).
        String msg = item.getSeedColor() + " " + screen.game.formatText("errorMsg2") + " " + value + ". "
                + screen.game.formatText("errorMsg1");
        screen.showDialog(msg, true, false, new ActionListener() {

            @Override
            public void onDecline() {
                screen.game.setOverlayVisible(true, 1);
            }

            @Override
            public void onAccept() {
            }

        });
    }

    /**
     * Offline path: slot becomes the dice total. The board is reset only when a blocking piece
     * exists and the move can be accepted, and handleSlot runs in every branch.
     */
    private void updateHandSlot() {
        slot = player.dice.getTotal();
        if (player.findBlockingPiece(slot)) {
            if (player.canAcceptMove(slot)) {
                player.resetBoard();
                handleSlot(slot);
            } else {
                handleSlot(slot);
            }
        } else {
            handleSlot(slot);
        }
    }

    /**
     * Online path: slot is the pending state's total, or 0 when nothing is queued. It uses the
     * same reset test as updateHandSlot, then goes to showNoMoveHint instead of handleSlot.
     */
    private void refreshHand() {
        slot = 0;
        if (pendingItem != null) {
            slot = pendingItem.getTotal();
        }

        if (player.findBlockingPiece(slot)
                && player.canAcceptMove(slot)) {
            player.resetBoard();
        }
        showNoMoveHint();
    }

    /** Starts the computer's roll: clears the refresh flag, auto-places, then rolls the dice. */
    private void startRoll() {
        // The refresh flag is cleared before autoPlace, and the dice roll only after placing.
        player.setNeedsRefresh(false);
        player.autoPlace();
        player.dice.startRoll();
    }

    /** Moves the hand to the selected piece; on completion the piece starts running. */
    private void animateToTarget() {
        // Play without the hand starts the run immediately without moving it. Play with the hand
        // moves it for 0.6 s and starts the run when the tween ends.
        if (!player.showHand) {
            player.getSelectedPiece().moveSteps();
        } else {
            // Tour mode places the hand by player level, and other modes by board angle.
            if (player.isTourMode()) {
                positionForCard();
            } else {
                positionHand();
            }
            Tween.to(hand, 1, 0.6f)
                    .target(targetX, targetY)
                    .setCallback(moveEndListener)
                    .setCallbackTriggers(TweenCallback.END)
                    .start(screen.tweenManager);
        }
    }

    /**
     * There is no showHand check here, so callers must make it. The hand waits secondDelay, moves
     * for 0.6 s, and dropListener fires when the tween ends.
     */
    private void animateToDrop() {
        Tween.to(hand, 1, 0.6f)
                .delay(secondDelay)
                .target(dropX, dropY)
                .setCallback(dropListener)
                .setCallbackTriggers(TweenCallback.END)
                .start(screen.tweenManager);
    }

    /** Moves the hand to the selected piece; on completion the piece starts moving. */
    private void animateReturn() {
        // Play without the hand starts the move immediately. Play with the hand starts it when
        // the hand tween completes.
        if (!player.showHand) {
            player.getSelectedPiece().startMove();
        } else {
            if (player.isTourMode()) {
                positionForCard();
            } else {
                positionHand();
            }
            Tween.to(hand, 1, 0.6f)
                    .target(targetX, targetY)
                    .setCallback(moveEndListener)
                    .setCallbackTriggers(TweenCallback.COMPLETE)
                    .start(screen.tweenManager);
        }
    }

    /**
     * Raising the piece keeps it drawn above the others while it moves. This needs a selected
     * piece, which the calling strategy relies on the mover having left.
     */
    private void raiseSelectedPiece(int target) {
        player.getSelectedPiece().toFront();
        player.getSelectedPiece().setTarget(target);
    }

    private boolean tryAutoPlayOne() {
        if (player.noCapture) {
            return false;
        }
        if (isEasyOrNormal()) {
            return false;
        }
        // This needs more than one pending piece. It is also skipped with no capture and on
        // easy or normal difficulty, which isEasyOrNormal reports.
        if (player.countPendingPieces() <= 1) {
            return false;
        }
        // Try order is higher die, lower die, then the whole sum. The matching die, or both
        // for the sum, is consumed after the animation starts.
        int primary = player.getHigherDie();
        int secondary = player.getLowerDie();
        int third = player.dice.getTotal();
        // Each branch raises whatever piece is selected after the mover's check, starts the hand,
        // and only then uses up the die.
        if (mover.tryMatchCandidate(primary)) {
            raiseSelectedPiece(primary);
            animateToTarget();
            useHigherDie();
            return true;
        }
        if (mover.tryMatchCandidate(secondary)) {
            raiseSelectedPiece(secondary);
            animateToTarget();
            useLowerDie();
            return true;
        }
        if (mover.tryMatchCandidate(third)) {
            raiseSelectedPiece(third);
            animateToTarget();
            player.dice.clearRoll();
            return true;
        }
        return false;
    }

    private boolean isEasyOrNormal() {
        return player.isEasy() || player.isNormal();
    }

    /**
     * Removes the state from the queue only once it is marked kind none and ready, which
     * processPending does for rolls and clearPending does for moves. A half-replayed move stays
     * pending and keeps blocking the queue callback.
     */
    public void onHide() {
        if (pendingItem == null) {
            return;
        }
        if (pendingItem.isKindNone() && pendingItem.isReady()) {
            MatchQueue.getInstance().removeIncoming(pendingItem);
            pendingItem = null;
        }
    }

    /**
     * Same removal rule as onHide. updateHintButton calls this before refreshHand, so a finished
     * state is dropped before the next one is looked at.
     */
    public void onDispose() {
        if (pendingItem == null) {
            return;
        }
        if (pendingItem.isKindNone() && pendingItem.isReady()) {
            MatchQueue.getInstance().removeIncoming(pendingItem);
            pendingItem = null;
        }
    }

    // ── Hand UI state management ────────────────────────────────────────
    private void applyHandPosition() {
        // Jumps to the rest point without a tween. It does nothing before the hand is created.
        if (hand == null) {
            return;
        }
        hand.setPosition(handX, handY);
    }

    /**
     * The first die is checked first, so a double six uses up only the first die. With no six,
     * neither die changes.
     */
    private void useSixDie() {
        if (player.dice.getDieOne() == 6) {
            player.dice.resetFirstDie();
        } else if (player.dice.getDieTwo() == 6) {
            player.dice.resetSecondDie();
        }
    }

    private void useHigherDie() {
        // Whichever die equals the higher die is consumed. On doubles it is the first.
        if (player.getHigherDie() == player.dice.getDieOne()) {
            player.dice.resetFirstDie();
        } else if (player.getHigherDie() == player.dice.getDieTwo()) {
            player.dice.resetSecondDie();
        }
    }

    /**
     * On doubles both tests match, and only the first die is reset.
     */
    private void useLowerDie() {
        if (player.getLowerDie() == player.dice.getDieOne()) {
            player.dice.resetFirstDie();
        } else if (player.getLowerDie() == player.dice.getDieTwo()) {
            player.dice.resetSecondDie();
        }
    }

    /**
     * Runs only once no piece name is left in the state, which makes the state removable by onHide
     * or onDispose.
     */
    private void clearPending() {
        pendingItem.setKind(0);
        pendingItem.setReady(true);
        pendingItem.reset();
    }

    void hideHand() {
        if (hand == null) {
            return;
        }
        // Stopping the running tweens first keeps a tween toward a piece or the drop point from
        // fighting the return. The return has no callback, so no roll or move follows it.
        screen.tweenManager.killTarget(hand);
        Tween.to(hand, 1, 0.6f)
                .delay(0.3f)
                .target(handX, handY)
                .start(screen.tweenManager);
    }

    // ── Hand overlay ────────────────────────────────────────────────────
    void showHandWithHint() {
        if (!player.isAtLevel()) {
            return;
        }
        if (player.dice.busy) {
            return;
        }

        // The dialog flag is set before the game-over check, so it is set even when the game has
        // ended.
        screen.setDialogFlag(true);
        if (screen.isGameOver()) {
            return;
        }

        // With the hand shown, the roll waits for dropListener. Without it, the roll starts at
        // once.
        if (player.showHand) {
            animateToDrop();
        } else {
            startRoll();
        }
    }

    void onCardSelected(SeedWidget item) {
    }

    // ── Persistence ─────────────────────────────────────────────────────
    void restoreState() {
        // Network games keep no local link names or score.
        if (screen.game.isNetworkGame()) {
            return;
        }

        String prefix = player.getStorageKey();
        String primaryKey = prefix + "firstHouse";
        String secondaryKey = prefix + "secondHouse";

        // Runs at setup, before the links exist; findLinks later picks the zones by these names. The
        // keys match those written by saveState.
        if (prefs.contains(primaryKey)) {
            player.primaryLinkName = prefs.getString(primaryKey);
        }
        if (prefs.contains(secondaryKey)) {
            player.secondaryLinkName = prefs.getString(secondaryKey);
        }
        // A stored score is copied into player.score, deleted from the preferences and flushed,
        // then passed to storePerf. Whether or not it existed, player.score is set again from
        // readPerf just below.
        if (prefs.contains(prefix + "score")) {
            player.score = prefs.getInteger(prefix + "score");
            prefs.remove(prefix + "score");
            prefs.flush();
            player.storePerf();
        }

        player.score = player.readPerf();
        player.loadFromFile();
    }

    void resetBoard() {
        // Links are reattached only when seeds exist. Claiming the linked zones and clearing listeners on owned
        // seeds always follow.
        if (player.primaryLink != null && screen.seeds.size > 0) {
            player.primaryLink.attachAll();
        }
        if (player.secondaryLink != null && screen.seeds.size > 0) {
            player.secondaryLink.attachAll();
        }
        player.claimLinkedZones();
        clearHouseListeners();
    }

    /**
     * Only seeds the player owns lose their listeners, and other seeds keep theirs.
     */
    private void clearHouseListeners() {
        for (int i = 0; i < screen.seeds.size; i++) {
            SeedWidget item = screen.seeds.get(i);
            if (item.isOwnedBy(player)) {
                item.clearListeners();
            }
        }
    }

    /**
     * Last resort in the chain. It tries the whole sum first, then the higher die, then the lower
     * die. If none fits, nothing is selected and the hand does not move.
     */
    private void autoPlay() {
        int primary = player.getHigherDie();
        int secondary = player.getLowerDie();

        int third = player.dice.getTotal();

        if (player.countPendingPieces() == 1) {
            if (mover.tryMove(third)) {
                raiseSelectedPiece(third);
                animateToTarget();
                player.dice.clearRoll();
                return;
            }
        }

        if (mover.tryMove(third)) {
            raiseSelectedPiece(third);
            animateToTarget();
            player.dice.clearRoll();
            return;
        }

        // The two dice are tried in turn, and only one of them is used per call.
        if (mover.tryMove(primary)) {
            raiseSelectedPiece(primary);
            animateToTarget();
            useHigherDie();
        } else if (mover.tryMove(secondary)) {
            raiseSelectedPiece(secondary);
            animateToTarget();
            useLowerDie();
        }
    }

    private String takePendingName() {
        // value is cleared first, so a state with no names left returns "" with a count of 0.
        value = 0;
        String key = "";
        // The first piece is always consumed before the second. A state holding both needs two
        // calls. The first returns the first piece with getFirstSteps, the second the second piece
        // with getSecondSteps. clearPending runs only once no name remains.
        if (pendingItem.hasFirstPiece()) {
            key = pendingItem.getFirstPiece();
            value = pendingItem.getFirstSteps();
            pendingItem.resetFirst();

            if (!pendingItem.hasSecondPiece()) {
                pendingItem.resetSecond();
                clearPending();
            }
        } else if (pendingItem.hasSecondPiece()) {
            key = pendingItem.getSecondPiece();
            value = pendingItem.getSecondSteps();
            pendingItem.resetSecond();
            clearPending();
        }
        return key;
    }

    /**
     * Locked exactly when countNeighborhood returns 1. Locking blocks tryAutoPlayFromLast and
     * tryAutoPlayMatch.
     */
    private boolean isLocked() {
        return player.countNeighborhood() == 1;
    }

    /**
     * True as soon as any owned seed passes hasSpanMatch(zone, 5). tryPlaceNeutral then declines
     * to place from that zone.
     */
    private boolean hasHouseAccepting(ZonePanel zone) {
        for (int i = 0; i < screen.seeds.size; i++) {
            SeedWidget house = screen.seeds.get(i);
            if (house.isOwnedBy(player) && house.hasSpanMatch(zone, 5)) {
                return true;
            }
        }
        return false;
    }

    // ── Setters ─────────────────────────────────────────────────────────
    void setMover(AutoMover mover) {
        this.mover = mover;
    }

    /**
     * Read by dropListener, returnListener, nudgeListener, processPending, showHint and
     * showTurnHint. Each of them stops early while it is set.
     */
    void setSuspended(boolean suspend) {
        this.suspended = suspend;
    }

    // ── Hand creation ───────────────────────────────────────────────────
    void createHand() {
        // Size is 13% of the scaled width and the height is 1.3 times that. For a scaled width of
        // 1000 the hand is 130 × 169, centred horizontally with its top edge at the baseline.
        float size = screen.game.getScaledWidth() * 0.13f;
        float baseline = screen.game.getLayoutOffset();

        hand = new RestPositionImage(screen.assets.getRegion("handTop"));

        hand.setColor(Color.GOLD);

        hand.setSize(size, size * 1.3f);
        hand.setPosition(screenWidth / 2 - hand.getWidth() / 2, baseline - hand.getHeight());

        screen.stage.addActor(hand);

        // The placed x/y go into setRestPosition, and the rest position is read back through
        // getRestX/getRestY. hideHand and applyHandPosition return the hand to this
        // point.
        hand.setRestPosition(hand.getX(), hand.getY());
        handX = hand.getRestX();
        handY = hand.getRestY();

        // The drop point centres the hand horizontally with its bottom at half the screen height.
        dropX = screenWidth / 2 - hand.getWidth() / 2;
        dropY = screenHeight / 2;

        // Play with the hand shortens the nudge delay to 0.1 s. Online play with the hand also
        // shortens the pre-drop delay to 0.1 s. Play without the hand keeps 0.5 s.
        if (player.showHand) {
            delay = 0.1f;
            if (screen.game.isNetworkGame()) {
                secondDelay = 0.1f;
                delay = 0.1f;
            }
        } else {
            delay = 0.5f;
        }

        // Visibility comes from the oppHand setting. The tweens and callbacks still run when the
        // hand is hidden.
        hand.setVisible(screen.settings.oppHand);
    }

    void createHandForLevel(int level) {
        float size = screen.game.getScaledWidth() * 0.13f;
        float height = size * 1.3f;
        float baseline = screen.game.getLayoutOffset();

        // Only levels 35, 36 and 37 build a hand. For any other value, the lines after the switch
        // act on whatever hand already holds.
        switch (level) {
            case 37:
                hand = new RestPositionImage(screen.assets.getRegion("handBottom"));
                hand.setSize(size, height);
                // The x is screenWidth / 1.25 - size / 2. For a width of 1000 and a size of 130
                // that is 800 - 65 = 735. Level 36 uses screenWidth / 5 instead, giving 200 - 65 =
                // 135.
                hand.setPosition(screenWidth / 1.25f - size / 2, screen.game.gameService.getBottomInset());

                // Level 37 uses the bottom hand, so its drop y is one hand height lower and its
                // top edge reaches the screen centre.
                dropX = screenWidth / 2 - hand.getWidth() / 2;
                dropY = screenHeight / 2 - hand.getHeight();
                break;
            case 35:
                hand = new RestPositionImage(screen.assets.getRegion("handTop"));
                hand.setSize(size, height);
                hand.setPosition(screenWidth / 1.25f - size / 2, baseline - hand.getHeight());

                dropX = screenWidth / 2 - hand.getWidth() / 2;
                dropY = screenHeight / 2;
                break;
            case 36:
                hand = new RestPositionImage(screen.assets.getRegion("handTop"));
                hand.setSize(size, height);
                hand.setPosition(screenWidth / 5 - size / 2, baseline - hand.getHeight());

                dropX = screenWidth / 2 - hand.getWidth() / 2;
                dropY = screenHeight / 2;
                break;
        }

        // This matches the rest-point steps in createHand, except that the actor is added after
        // the rest point is recorded.
        hand.setRestPosition(hand.getX(), hand.getY());
        handX = hand.getRestX();
        handY = hand.getRestY();

        screen.stage.addActor(hand);
        hand.setVisible(screen.settings.oppHand);
    }

    /**
     * The keys match those read by restoreState. Each link's colour is stored only when that link
     * exists.
     */
    void saveState() {
        String prefix = player.getStorageKey();
        String primaryKey = prefix + "firstHouse";
        String secondaryKey = prefix + "secondHouse";

        if (player.primaryLink != null) {
            prefs.putString(primaryKey, player.primaryLink.getColor());
        }
        if (player.secondaryLink != null) {
            prefs.putString(secondaryKey, player.secondaryLink.getColor()).flush();
        }

        player.storePerf();
        player.saveToFile();
    }

    /**
     * The label updates in every mode. Performance is stored only offline.
     */
    void updateScoreLabel() {
        if (screen.opponentScoreLabel != null) {
            screen.opponentScoreLabel.setText(player.score);
        }
        if (!screen.game.isNetworkGame()) {
            player.storePerf();
        }
    }

    /**
     * Places from a zone only when capture is allowed, the zone has placeable pieces and a six can
     * be played there. For example, with minIndex 5, an opponent piece that can still advance must
     * sit on a point from 6 to 12, and no owned seed may match the zone.
     */
    private boolean tryPlaceNeutral(ZonePanel zone) {
        if (zone == null) {
            return false;
        }
        if (player.noCapture) {
            return false;
        }
        if (zone.countPlaceable() == 0) {
            return false;
        }

        if (!canPlayAtSix(zone)) {
            return false;
        }

        if (hasMatchAbove(zone, 5) && !hasHouseAccepting(zone)) {
            player.setSelectedPiece(zone.findPlaceable());
            return true;
        }

        return false;
    }

    /**
     * True only with the eleven rule on and a total of 11, such as 5 and 6.
     */
    private boolean isSpecialTurn() {
        return player.config.elevenRule && (player.dice.getTotal() == 11);
    }

    private boolean hasSixDie() {
        return (player.dice.getDieOne() == 6) || (player.dice.getDieTwo() == 6);
    }

    /**
     * Has no null or count checks of its own. canPlayAtSix returns false for null, and canPlayCard
     * requires placeable pieces.
     */
    private boolean tryPlaceCard(ZonePanel zone) {
        if (canPlayAtSix(zone)) {
            player.setSelectedPiece(zone.findPlaceable());
            return true;
        }
        return false;
    }

    /**
     * Requires the zone to be at least as full as the fuller link. On a tie both links qualify,
     * and the primary link wins because callers try it first.
     */
    private boolean tryPlaceHighest(ZonePanel zone) {
        if (zone == null) {
            return false;
        }
        if (zone.countPlaceable() == 0) {
            return false;
        }

        if (canPlayAtSix(zone) && isHighest(zone)) {
            player.setSelectedPiece(zone.findPlaceable());
            return true;
        }

        return false;
    }

    /**
     * Both links must exist. Otherwise no zone counts as highest.
     */
    private boolean isHighest(ZonePanel zone) {
        if (zone == null) {
            return false;
        }
        if (player.primaryLink == null || player.secondaryLink == null) {
            return false;
        }
        int maxPlaceable = Math.max(player.primaryLink.countPlaceable(),
                player.secondaryLink.countPlaceable());
        return zone.countPlaceable() == maxPlaceable;
    }

    private boolean canPlayAtSix(ZonePanel zone) {
        if (zone == null) {
            return false;
        }

        // value ends as 6 or 0. Dice 3 and 6 lead to canPlayCard(6, zone), while dice 3 and 4
        // return false.
        int value = 0;
        if (player.dice.getDieOne() == 6) {
            value = player.dice.getDieOne();
        } else if (player.dice.getDieTwo() == 6) {
            value = player.dice.getDieTwo();
        }

        if (value == 6) {
            return canPlayCard(value, zone);
        }

        return false;
    }

    private boolean canPlayCard(int value, ZonePanel zone) {
        if (zone == null) {
            return false;
        }

        // With placeable pieces, a bonus roll succeeds when there is no barrier or the barrier is
        // flexible. Otherwise it succeeds only when the player cannot link the zone.
        if (zone.countPlaceable() > 0) {
            if (player.hasNoBarrier() && player.isBonusRoll(value)) {
                return true;
            } else if (player.isFlexibleBarrier() && player.isBonusRoll(value)) {
                return true;
            }

            return !player.canLink(zone);
        }

        return false;
    }

    /**
     * Every branch either prompts a move with showHint when some piece can use slot, or clears the
     * roll. After a six the same player takes another turn, and when a refresh is needed the turn
     * mode is set from the player's own level and the flag is cleared. Otherwise the turn passes
     * to the partner.
     */
    private void handleSlot(int slot) {
        if (screen.isGameOver()) {
            return;
        }

        if (player.dice.isSixRolled()) {
            if (player.isEmpty()) {
                player.dice.clearRoll();
                showTurnHint();
            } else if (player.hasPieceOfType(slot) || player.hasOtherPiece(player.getSelectedPiece(), slot)) {
                showHint();
            } else {
                player.dice.clearRoll();
                showTurnHint();
            }
        } else if (player.getNeedsRefresh()) {
            if (player.isEmpty()) {
                player.dice.clearRoll();
                screen.changeTurnMode(player.getLevel());
                showTurnHint();
                player.setNeedsRefresh(false);
            } else if (player.hasPieceOfType(slot) || player.hasOtherPiece(player.getSelectedPiece(), slot)) {
                showHint();
            } else {
                player.dice.clearRoll();
                screen.changeTurnMode(player.getLevel());
                showTurnHint();
                player.setNeedsRefresh(false);
            }
        } else {
            if (player.isEmpty()) {
                player.dice.clearRoll();
                screen.changeTurnMode(player.getPartner().getLevel());
                hideHand();
                player.getPartner().startTurn();
            } else if (player.hasPieceOfType(slot) || player.hasOtherPiece(player.getSelectedPiece(), slot)) {
                showHint();
            } else {
                player.dice.clearRoll();
                screen.changeTurnMode(player.getPartner().getLevel());
                hideHand();
                player.getPartner().startTurn();
            }
        }
    }

    /**
     * Skipped on easy and normal. It uses the mover's empty-move test for each count.
     */
    private boolean tryAutoPlayLast() {
        if (isEasyOrNormal()) {
            return false;
        }
        int primary = player.getHigherDie();
        int secondary = player.getLowerDie();
        int third = player.dice.getTotal();
        // Unlike the other strategies, this tries the lower die first, then the higher die,
        // then the sum.
        if (mover.tryEmptyMove(secondary)) {
            raiseSelectedPiece(secondary);
            animateToTarget();
            useLowerDie();
            return true;
        }
        if (mover.tryEmptyMove(primary)) {
            raiseSelectedPiece(primary);
            animateToTarget();
            useHigherDie();
            return true;
        }
        if (mover.tryEmptyMove(third)) {
            raiseSelectedPiece(third);
            animateToTarget();
            player.dice.clearRoll();
            return true;
        }
        return false;
    }

    /**
     * The numbers given to changeTurnMode here are fixed values. A pending state always goes to 36
     * and is replayed. Otherwise the hand retreats and the mode is 36 after a six or a needed
     * refresh (which also clears the flag), and 34 otherwise.
     */
    private void showNoMoveHint() {
        if (screen.isGameOver()) {
            return;
        }

        if (pendingItem != null) {
            screen.changeTurnMode(36);
            processPending();
        } else {
            hideHand();
            if (player.dice.isSixRolled()) {
                screen.changeTurnMode(36);
            } else if (player.getNeedsRefresh()) {
                screen.changeTurnMode(36);
                player.setNeedsRefresh(false);
            } else {
                screen.changeTurnMode(34);
            }
        }
    }

    /**
     * Only runs when difficulty is none of easy, normal or hard, with more than one pending piece
     * and not locked. It tries the sum first, then the higher die, then the lower die.
     */
    private boolean tryAutoPlayFromLast() {
        if (isEasyOrNormal()) {
            return false;
        }
        if (player.isHard()) {
            return false;
        }
        if (player.countPendingPieces() <= 1) {
            return false;
        }

        if (isLocked()) {
            return false;
        }

        int primary = player.getHigherDie();
        int secondary = player.getLowerDie();

        if (mover.tryFallback(player.dice.getTotal())) {
            raiseSelectedPiece(player.dice.getTotal());
            animateToTarget();
            player.dice.clearRoll();
            return true;
        }
        if (mover.tryFallback(primary)) {
            raiseSelectedPiece(primary);
            animateToTarget();
            useHigherDie();
            return true;
        }
        if (mover.tryFallback(secondary)) {
            raiseSelectedPiece(secondary);
            animateToTarget();
            useLowerDie();
            return true;
        }
        return false;
    }

    /**
     * Runs only when capture is allowed, building is enabled, more than one piece is pending and
     * not locked. It tries the higher die, then the lower die, then the sum, and uses up what it
     * moved by.
     */
    private boolean tryAutoPlayMatch() {
        if (!player.noCapture) {
            if (!screen.game.isBuildDisabled()) {
                if (player.countPendingPieces() > 1) {
                    if (isLocked()) {
                        return false;
                    }

                    int primary = player.getHigherDie();
                    int secondary = player.getLowerDie();

                    if (mover.tryBuild(primary)) {
                        player.getSelectedPiece().toFront();
                        player.getSelectedPiece().setTarget(primary);
                        animateToTarget();
                        useHigherDie();
                        return true;
                    } else if (mover.tryBuild(secondary)) {
                        player.getSelectedPiece().toFront();
                        player.getSelectedPiece().setTarget(secondary);
                        animateToTarget();
                        useLowerDie();
                        return true;
                    } else if (mover.tryBuild(player.dice.getTotal())) {
                        player.getSelectedPiece().toFront();
                        player.getSelectedPiece().setTarget(player.dice.getTotal());
                        animateToTarget();
                        player.dice.clearRoll();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * An entry move using both dice goes through animateReturn and uses up only a six die. The
     * lower die, paired with the higher one as a bonus, is then tried before the higher die.
     */
    public boolean tryAutoPlayBoth() {
        if (player.noCapture) {
            return false;
        }

        int primary = player.getHigherDie();
        int secondary = player.getLowerDie();

        int third = player.dice.getTotal();

        // The two-dice action is tried before the pending-piece check, so it can run even with
        // none pending.
        if (mover.tryPlayAction(primary, secondary)) {
            player.getSelectedPiece().toFront();
            animateReturn();
            useSixDie();
            return true;
        }

        if (player.countPendingPieces() == 0) {
            return false;
        }

        // With exactly one pending piece, moving by the whole sum is tried first.
        if (player.countPendingPieces() == 1) {
            if (mover.tryMoveWithBonus(third, 0)) {
                raiseSelectedPiece(third);
                animateToTarget();
                player.dice.clearRoll();
                return true;
            }
        }

        if (mover.tryMoveWithBonus(secondary, primary)) {
            raiseSelectedPiece(secondary);
            animateToTarget();
            useLowerDie();
            return true;
        } else if (mover.tryMoveWithBonus(primary, secondary)) {
            raiseSelectedPiece(primary);
            animateToTarget();
            useHigherDie();
            return true;
        } else if (mover.tryMoveWithBonus(third, 0)) {
            raiseSelectedPiece(third);
            animateToTarget();
            player.dice.clearRoll();
            return true;
        }

        return false;
    }

    private boolean tryAutoPlaceWithHand() {
        // Placing from a zone needs a 6 on a die or an extra roll.
        if (hasSixDie() || player.isExtraRoll()) {

            // With a total of 11 under the rule, the piece placed gets the shown sum as its
            // special value, and the outcome labels are refreshed. Placement tries the fullest
            // link first, then any link that can take a six.
            if (isSpecialTurn()) {
                if (tryPlaceHighest(player.primaryLink) || tryPlaceHighest(player.secondaryLink)) {
                    player.dice.clearRoll();
                    player.getSelectedPiece().setSpecial(screen.diceDisplay.shownDieOne + screen.diceDisplay.shownDieTwo);
                    player.getSelectedPiece().toFront();
                    animateReturn();
                    useSixDie();
                    screen.refreshOutcomeLabels();
                    return true;
                }

                if (tryPlaceCard(player.primaryLink) || tryPlaceCard(player.secondaryLink)) {
                    player.dice.clearRoll();
                    player.getSelectedPiece().setSpecial(screen.diceDisplay.shownDieOne + screen.diceDisplay.shownDieTwo);
                    player.getSelectedPiece().toFront();
                    animateReturn();
                    useSixDie();
                    screen.refreshOutcomeLabels();
                    return true;
                }
            }

            // With no idle pieces and a partner down to one active piece, a normal move is tried
            // before placing.
            if (player.countIdlePieces() == 0) {
                if (player.getPartner().countActivePieces() == 1) {
                    if (tryAutoPlayOne()) {
                        return true;
                    }
                }
            }
            // Placement order: the mover's card handling, then the neutral, unblocked, highest and
            // plain tests. Each test is tried on the primary link before the secondary, and the
            // first success enters the piece and uses up a six die.
            if (mover.handleCard(player.primaryLink)) {
                player.getSelectedPiece().toFront();
                animateReturn();
                useSixDie();
                return true;
            } else if (mover.handleCard(player.secondaryLink)) {
                player.getSelectedPiece().toFront();
                animateReturn();
                useSixDie();
                return true;
            } else if (tryPlaceNeutral(player.primaryLink) || tryPlaceNeutral(player.secondaryLink)) {
                player.getSelectedPiece().toFront();
                animateReturn();
                useSixDie();
                return true;
            } else if (tryPlaceUnblocked(player.primaryLink) || tryPlaceUnblocked(player.secondaryLink)) {
                player.getSelectedPiece().toFront();
                animateReturn();
                useSixDie();
                return true;
            } else if (tryPlaceHighest(player.primaryLink) || tryPlaceHighest(player.secondaryLink)) {
                player.getSelectedPiece().toFront();
                animateReturn();
                useSixDie();
                return true;
            } else if (tryPlaceCard(player.primaryLink) || tryPlaceCard(player.secondaryLink)) {
                player.getSelectedPiece().toFront();
                animateReturn();
                useSixDie();
                return true;
            }
        }
        return false;
    }

    /**
     * Like tryPlaceHighest, but it also needs capture allowed and no opponent piece that can
     * advance on points 8 to 12.
     */
    private boolean tryPlaceUnblocked(ZonePanel zone) {
        if (zone == null) {
            return false;
        }
        if (player.noCapture) {
            return false;
        }
        if (zone.countPlaceable() == 0) {
            return false;
        }
        if (canPlayAtSix(zone) && isHighest(zone)) {
            if (!hasMatchAbove(zone, 7)) {
                player.setSelectedPiece(zone.findPlaceable());
                return true;
            }
        }

        return false;
    }

    /** Advances the turn counter with a step limit that depends on the tour difficulty. */
    private void advanceDifficultyCounter() {
        if (screen.game.isNetworkGame()) {
            return;
        }
        if (player.noCapture) {
            return;
        }
        if (screen.game.isCasualMode()) {
            tickCounter(5);
            return;
        }
        switch (player.getOpponentLevel()) {
            case "Easy":
            case "Normal":
                tickCounter(5);
                break;
            case "Hard":
                tickCounter(4);
                break;
            case "Advanced":
                tickCounter(3);
                break;
        }
    }

    public void showHint() {
        if (player.dice.busy) {
            return;
        }
        if (!player.isAtLevel()) {
            return;
        }
        if (suspended) {
            return;
        }
        if (screen.isGameOver()) {
            return;
        }

        // Tween.call runs no animation. The START trigger fires once after delay, and then
        // nudgeListener runs the strategy chain.
        Tween.call(nudgeListener)
                .delay(delay)
                .setCallbackTriggers(TweenCallback.START)
                .start(screen.tweenManager);
    }

    public void showTurnHint() {
        if (screen.isGameOver()) {
            return;
        }
        if (screen.game.getPaused()) {
            return;
        }

        // A finished or dead player hands the turn straight to the partner, which skips the online
        // and suspended checks.
        if (player.isFinishedOrDead() || player.isDead()) {
            player.screen.changeTurnMode(player.getPartner().getLevel());
            player.getPartner().startTurn();
        } else if (!player.dice.busy && player.isAtLevel()) {
            if (screen.game.isNetworkGame()) {
                return;
            }
            if (suspended) {
                return;
            }

            if (screen.isGameOver()) {
                return;
            }

            if (player.showHand) {
                animateToDrop();
            } else {
                // Play without the hand ends the turn through returnListener after 0.8 s instead of
                // animating the hand.
                Tween.call(returnListener)
                        .delay(0.8f)
                        .setCallbackTriggers(TweenCallback.START)
                        .start(screen.tweenManager);
            }
        }

        // This refresh runs offline whenever the method gets this far, including after handing
        // over the turn.
        if (!screen.game.isNetworkGame()) {
            screen.game.gameService.refresh();
        }
    }

    /**
     * A limit of 0 would reset on every call, so it is ignored. The roll is only marked pending
     * when some piece is pending or idle.
     */
    private void tickCounter(int limit) {
        if (limit == 0) {
            return;
        }
        // Every limit-th call resets the counter. For example, with limit 3, calls one and two do
        // nothing. The third resets to 0 and shows the hint if any piece is pending or
        // idle.
        counter++;
        if (counter >= limit) {
            counter = 0;
            if ((player.countPendingPieces()
                    + player.countIdlePieces()) > 0) {
                player.dice.setPendingRoll(true);
            }
        }
    }

    public void refreshHandPosition() {
        applyHandPosition();
    }

    /**
     * The counter is cleared only while the player is at level. Otherwise it keeps counting toward
     * the limit.
     */
    public void resetCounter() {
        if (player.isAtLevel()) {
            counter = 0;
        }
    }

    /**
     * Online play first drops a finished queued state and replays the next one. Offline play
     * resolves the current dice. Afterwards, a button text of "B" or empty plays the step-2 arrow
     * only if the piece is highlighted, and any other text dismisses it.
     */
    public void updateHintButton() {
        if (screen.isGameOver()) {
            return;
        }

        if (screen.game.isNetworkGame()) {
            onDispose();
            refreshHand();
        } else {
            updateHandSlot();
        }

        player.updatePieces();
        if (player.getSelectedPiece() == null) {
            return;
        }

        String text = player.getSelectedPiece()
                .getButton().getText().toString();

        if (text.equals("B") || text.equals("")) {
            if (player.getSelectedPiece().isHighlighted()) {
                screen.playArrowForStep(2);
            }
        } else {
            screen.dismissArrow(true);
        }
    }

    /**
     * Differs from updateHintButton: an empty text does nothing, and "B" plays the arrow without
     * checking the highlight.
     */
    void refreshHintButton() {
        player.updatePieces();
        if (player.getSelectedPiece() == null) {
            return;
        }

        String text = player.getSelectedPiece()
                .getButton().getText().toString();

        if (!text.equals("B") && !text.equals("")) {
            screen.dismissArrow(true);
        } else if (text.equals("B")) {
            screen.playArrowForStep(2);
        }
    }

}
