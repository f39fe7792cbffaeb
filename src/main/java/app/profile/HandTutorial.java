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
import app.ludo.FixedSizeImage;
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

    private TourPlayer game;
    private GameScreen board;
    private Preferences prefs;
    private String profileName;
    private float screenWidth;
    private float screenHeight;

    // ── Hand animation ──────────────────────────────────────────────────
    private FixedSizeImage hand;
    private float handX, handY;
    private float targetX, targetY;
    private float dropX, dropY;
    /**
     * delay is the wait before the nudge. secondDelay is the wait before the drop tween.
     * createHand adjusts both by mode.
     */
    private float delay = 0.5f;
    private float secondDelay = 0.3f;

    /** While set, hand animations and automatic moves are skipped. */
    private boolean suspended;
    /** Move count taken from the pending queued state. */
    private int value;
    private AutoMover owner;
    /**
     * This counts turns toward the hint limit set by tickCounter.
     */
    private int counter;
    /**
     * This is the queued state being replayed. Null means the queue listener may take the next
     * one.
     */
    private PlayerState pendingItem;

    HandTutorial(TourPlayer mod) {
        game = mod;
        board = mod.game;
        prefs = mod.preferences;
        profileName = mod.name;

        // The view size is read once, so hand placement uses the size at construction.
        screenWidth = board.screenWidth;
        screenHeight = board.screenHeight;

        new Timer();

        registerPendingListener();
    }

    private final TweenCallback moveEndListener = new TweenCallback() {
        @Override
        public void onEvent(int code, BaseTween<?> event) {
            // The trigger code tells the two hand animations apart. animateToTarget registers only
            // code 4 (the tween engine's END event), so the piece runs. animateReturn registers
            // only code 8 (COMPLETE), so the piece moves.
            switch (code) {
                case 4:
                    if (game.getSelectedPiece() != null) {
                        game.getSelectedPiece().moveSteps();
                    }
                    if (game.board.getTotal() != 0) {
                        // The hand stays up only while dice remain and the player still has a
                        // piece for the current slot. Otherwise it returns to rest. slot was set
                        // by the last updateHandSlot or refreshHand.
                        if (!game.hasPieceOfType(slot)) {
                            hideHand();
                        }
                    } else {
                        hideHand();
                    }
                    break;
                case 8:
                    if (game.getSelectedPiece() != null) {
                        game.getSelectedPiece().startMove();
                    }
                    break;
            }
        }
    };

    private final TweenCallback dropListener = new TweenCallback() {

        @Override
        public void onEvent(int code, BaseTween<?> event) {
            if (code == 4) {
                // While suspended, the hand snaps back to its rest position and the turn is not
                // ended.
                if (suspended) {
                    applyHandPosition();
                    return;
                }
                hideHand();
                advanceDifficultyCounter();
                resetTurn();
            }
        }
    };

    private final TweenCallback returnListener = new TweenCallback() {
        @Override
        public void onEvent(int code, BaseTween<?> event) {
            if (code == 2) {
                if (suspended) {
                    return;
                }
                advanceDifficultyCounter();
                resetTurn();
            }
        }
    };
    /**
     * This is the slot last chosen by updateHandSlot or refreshHand, and moveEndListener reads it.
     */
    private int slot;
    private final TweenCallback nudgeListener = new TweenCallback() {
        @Override
        public void onEvent(int code, BaseTween<?> event) {
            if (code == 2) {
                if (suspended) {
                    return;
                }
                if (game.isDead()) {
                    return;
                }
                // Strategies are tried in a fixed priority order, and the first that selects a
                // piece wins. Reordering them changes which move the automatic player prefers.
                // autoPlay is the last resort and may move nothing.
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
        Vector2 pos = game.getSelectedPiece().localToStageCoordinates(new Vector2(0, 0));
        int roundCount = board.getRoundCount();
        // Only rotations 0, -90 and -180 set a target. Any other value leaves targetX/targetY from
        // the previous call. An idle piece gets a smaller horizontal offset.
        switch (roundCount) {
            case 0:
                targetX = pos.x - game.getSelectedPiece().getWidth() * (game.getSelectedPiece().isIdle() ? 0.2f : 0.5f);
                targetY = pos.y + game.getSelectedPiece().getHeight() * 0.4f;
                break;
            case -90:
                targetX = pos.x - game.getSelectedPiece().getWidth() * (game.getSelectedPiece().isIdle() ? 0.2f : 0.5f);
                targetY = pos.y - game.getSelectedPiece().getHeight() * 0.6f;
                break;
            case -180:
                targetX = pos.x - game.getSelectedPiece().getWidth() * (game.getSelectedPiece().isIdle() ? 1.2f : 1.5f);
                targetY = pos.y - game.getSelectedPiece().getHeight() * 0.7f;
                break;
        }
    }

    /** Computes the hand's target position next to the selected piece in tour mode, by player level. */
    private void positionForCard() {
        Vector2 pos = game.getSelectedPiece().localToStageCoordinates(new Vector2(0, 0));
        int level = game.getLevel();
        float xFactor = 0.4f;
        // Only levels 35, 36 and 37 set a target. Other levels keep the previous target. At level
        // 37, a non-idle piece uses x factor 0.4 and y factor 1.8, and an idle one uses 0.1 and
        // 1.1.
        switch (level) {
            case 35:
            case 36:
                targetX = pos.x - game.getSelectedPiece().getWidth() * (game.getSelectedPiece().isIdle() ? 0.2f : 0.5f);
                targetY = pos.y + game.getSelectedPiece().getHeight() * 0.4f;
                break;
            case 37: {
                float yFactor = 1.8f;
                if (game.getSelectedPiece().isIdle()) {
                    xFactor = 0.1f;
                    yFactor = 1.1f;
                }
                targetX = pos.x - game.getSelectedPiece().getWidth() * xFactor;
                targetY = pos.y - game.getSelectedPiece().getHeight() * yFactor;
                break;
            }
        }
    }

    private boolean hasMatchAbove(ZonePanel zone, int minIndex) {
        // Once the partner has more than two finished or dead pieces, no match is reported.
        if (game.getPartner().countFinishedOrDead() > 2) {
            return false;
        }
        // Points are scanned from 12 down to minIndex + 1. minIndex itself is excluded.
        for (int point = 12; point > minIndex; point--) {
            if (hasMatchingHouse(zone, point)) {
                return true;
            }
        }
        return false;
    }

    private boolean hasMatchingHouse(ZonePanel houseZone, int point) {
        for (int i = 0; i < board.seeds.size; i++) {
            SeedWidget house = board.seeds.get(i);
            if (!house.isOwnedBy(game) && house.canAdvanceMore()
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
        if (!board.game.isInGame()) {
            return;
        }
        MatchQueue.getInstance().setCallback(new MatchQueue.EmptyListener() {

            @Override
            public void onEmpty() {
                // Only one queued state is handled at a time. A new one is taken only after
                // pendingItem has been cleared by onHide or onDispose.
                if (MatchQueue.getInstance().hasStates() && pendingItem == null) {
                    pendingItem = MatchQueue.getInstance().getFirst();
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
        // A kind-A state only shows its dice. It is then marked kind 0 and ready, so onHide and
        // onDispose can drop it from the queue.
        if (pendingItem.isKindA()) {
            board.diceDisplay.setDiceValues(pendingItem.getRow(), pendingItem.getCol());
            pendingItem.setKind(0);
            pendingItem.setReady(true);
            showHandWithHint();
            return;
        }
        if (pendingItem.isKindB()) {
            board.diceDisplay.clearRoll();

            if (suspended) {
                return;
            }
            if (board.isGameOver()) {
                return;
            }

            // This consumes one name from the queued state and sets value as a side effect.
            // showErrorDialog reads value afterwards. An empty key means no name was left, and
            // nothing is moved.
            String key = takePendingName();
            if (key.equals("")) {
                return;
            }

            for (int i = 0; i < board.seeds.size; i++) {
                SeedWidget item = board.seeds.get(i);
                if (!item.isOwnedBy(game)) {
                    continue;
                }
                if (!item.getName().equals(key)) {
                    continue;
                }

                // A non-idle piece must be able to advance by value. An idle piece is always taken
                // and animated with animateReturn.
                if (!item.isIdle()) {
                    if (item.canMoveForward(value)) {
                        game.setSelectedPiece(item);
                        item.setTarget(value);
                        animateToTarget();
                    } else {
                        // The status message goes out before the dialog. Declining the dialog
                        // leaves the match.
                        GameMessageSender.getInstance().sendStatusMessage("error");
                        showErrorDialog(item);
                    }
                } else if (item.isIdle()) {
                    game.setSelectedPiece(item);
                    item.setTarget(value);
                    // As on the sender's board (ArcadeMode.dropOn), a start with 11 is special.
                    item.setSpecial(value);
                    animateReturn();
                } else if (item.canMoveForward(value)) {
                    game.setSelectedPiece(item);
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
        String msg = item.getSeedColor() + " " + board.game.formatText("errorMsg2") + " " + value + ". "
                + board.game.formatText("errorMsg1");
        board.showDialog(msg, true, false, new ActionListener() {

            @Override
            public void onDecline() {
                board.game.setOverlayVisible(true, 1);
            }

            @Override
            public void onAccept() {
            }

        });
    }

    private void updateHandSlot() {
        slot = game.board.getTotal();
        if (game.findBlockingPiece(slot)) {
            // handleSlot runs in every branch. The board is reset first only when a blocking piece
            // was found and the move can be accepted.
            if (game.canAcceptMove(slot)) {
                game.resetBoard();
                handleSlot(slot);
            } else {
                handleSlot(slot);
            }
        } else {
            handleSlot(slot);
        }
    }

    private void refreshHand() {
        // Without a pending state, slot is 0.
        slot = 0;
        if (pendingItem != null) {
            slot = pendingItem.getTotal();
        }

        if (game.findBlockingPiece(slot)
                && game.canAcceptMove(slot)) {
            game.resetBoard();
        }
        showNoMoveHint();
    }

    /** Starts the computer's roll: clears the refresh flag, auto-places, then rolls the dice. */
    private void resetTurn() {
        // The refresh flag is cleared before autoPlace, and the dice roll only after placing.
        game.setNeedsRefresh(false);
        game.autoPlace();
        game.board.startRoll();
    }

    /** Moves the hand to the selected piece; on completion the piece starts running. */
    private void animateToTarget() {
        // Untimed play starts the run immediately without moving the hand. Timed play moves the
        // hand for 0.6 s and starts the run when the tween ends.
        if (!game.timed) {
            game.getSelectedPiece().moveSteps();
        } else {
            if (game.isTourMode()) {
                positionForCard();
            } else {
                positionHand();
            }
            Tween.to(hand, 1, 0.6f)
                    .target(targetX, targetY)
                    .setCallback(moveEndListener)
                    .setCallbackTriggers(4)
                    .start(board.tweenManager);
        }
    }

    private void animateToDrop() {
        Tween.to(hand, 1, 0.6f)
                .delay(secondDelay)
                .target(dropX, dropY)
                .setCallback(dropListener)
                .setCallbackTriggers(4)
                .start(board.tweenManager);
    }

    /** Moves the hand to the selected piece; on completion the piece starts moving. */
    private void animateReturn() {
        // Untimed play starts the move immediately. Timed play starts it when the hand tween
        // completes.
        if (!game.timed) {
            game.getSelectedPiece().startMove();
        } else {
            if (game.isTourMode()) {
                positionForCard();
            } else {
                positionHand();
            }
            Tween.to(hand, 1, 0.6f)
                    .target(targetX, targetY)
                    .setCallback(moveEndListener)
                    .setCallbackTriggers(8)
                    .start(board.tweenManager);
        }
    }

    private void bringHandToFront(int target) {
        game.getSelectedPiece().toFront();
        game.getSelectedPiece().setTarget(target);
    }

    private boolean tryAutoPlayOne() {
        if (game.locked) {
            return false;
        }
        if (isBusy()) {
            return false;
        }
        // This needs more than one finished or dead piece. It is also skipped when locked and on
        // easy or normal difficulty, which isBusy reports.
        if (game.countFinishedOrDead() <= 1) {
            return false;
        }
        // Try order is longer side, shorter side, then the whole sum. The matching die, or both
        // for the sum, is consumed after the animation starts.
        int primary = game.getLongerSide();
        int secondary = game.getShorterSide();
        int third = game.board.getTotal();
        if (owner.tryMatchCandidate(primary)) {
            bringHandToFront(primary);
            animateToTarget();
            checkAfterFirst();
            return true;
        }
        if (owner.tryMatchCandidate(secondary)) {
            bringHandToFront(secondary);
            animateToTarget();
            checkAfterSecond();
            return true;
        }
        if (owner.tryMatchCandidate(third)) {
            bringHandToFront(third);
            animateToTarget();
            game.board.clearRoll();
            return true;
        }
        return false;
    }

    private boolean isBusy() {
        // Easy and normal difficulty exclude the advanced strategies that check this.
        return game.isEasy() || game.isNormal();
    }

    public void onHide() {
        if (pendingItem == null) {
            return;
        }
        // A state is removed from the queue only after it has been fully replayed. Nulling
        // pendingItem lets the queue listener take the next one.
        if (pendingItem.isKindNone() && pendingItem.isReady()) {
            MatchQueue.getInstance().removeState(pendingItem);
            pendingItem = null;
        }
    }

    public void onDispose() {
        if (pendingItem == null) {
            return;
        }
        if (pendingItem.isKindNone() && pendingItem.isReady()) {
            MatchQueue.getInstance().removeState(pendingItem);
            pendingItem = null;
        }
    }

    // ── Hand UI state management ────────────────────────────────────────
    private void applyHandPosition() {
        if (hand == null) {
            return;
        }
        hand.setPosition(handX, handY);
    }

    private void advanceHandState() {
        // The first die is preferred when both show 6.
        if (game.board.getDieOne() == 6) {
            game.board.resetFirstDie();
        } else if (game.board.getDieTwo() == 6) {
            game.board.resetSecondDie();
        }
    }

    private void checkAfterFirst() {
        // Whichever die equals the longer side is consumed. On doubles it is the first.
        if (game.getLongerSide() == game.board.getDieOne()) {
            game.board.resetFirstDie();
        } else if (game.getLongerSide() == game.board.getDieTwo()) {
            game.board.resetSecondDie();
        }
    }

    private void checkAfterSecond() {
        if (game.getShorterSide() == game.board.getDieOne()) {
            game.board.resetFirstDie();
        } else if (game.getShorterSide() == game.board.getDieTwo()) {
            game.board.resetSecondDie();
        }
    }

    private void clearPending() {
        pendingItem.setKind(0);
        pendingItem.setReady(true);
        pendingItem.reset();
    }

    void hideHand() {
        if (hand == null) {
            return;
        }
        // Killing the hand's running tweens first stops an earlier move or drop tween, and any
        // callback it carries, from firing after the hand starts back. It then returns to (handX,
        // handY) after 0.3 s.
        board.tweenManager.killTarget(hand);
        Tween.to(hand, 1, 0.6f)
                .delay(0.3f)
                .target(handX, handY)
                .start(board.tweenManager);
    }

    // ── Hand overlay ────────────────────────────────────────────────────
    void showHandWithHint() {
        if (!game.isAtLevel()) {
            return;
        }
        if (game.board.busy) {
            return;
        }

        board.setDialogFlag(true);
        if (board.isGameOver()) {
            return;
        }

        if (game.timed) {
            animateToDrop();
        } else {
            resetTurn();
        }
    }

    void onCardSelected(SeedWidget item) {
    }

    // ── Persistence ─────────────────────────────────────────────────────
    void restoreState() {
        if (board.game.isInGame()) {
            return;
        }

        String prefix = game.getStorageKey();
        String primaryKey = prefix + "firstHouse";
        String secondaryKey = prefix + "secondHouse";

        // Runs at setup, before the links exist; findLinks later picks the zones by these names. The
        // keys match those written by saveState.
        if (prefs.contains(primaryKey)) {
            game.primaryLinkName = prefs.getString(primaryKey);
        }
        if (prefs.contains(secondaryKey)) {
            game.secondaryLinkName = prefs.getString(secondaryKey);
        }
        // A stored score entry is removed and flushed, and storePerf runs. The score is then
        // always reloaded from readPerf.
        if (prefs.contains(prefix + "score")) {
            game.score = prefs.getInteger(prefix + "score");
            prefs.remove(prefix + "score");
            prefs.flush();
            game.storePerf();
        }

        game.score = game.readPerf();
        game.loadFromFile();
    }

    void resetBoard() {
        // Links are reattached only when seeds exist. Unlinking and clearing listeners on owned
        // seeds always follow.
        if (game.primaryLink != null && board.seeds.size > 0) {
            game.primaryLink.attachAll();
        }
        if (game.secondaryLink != null && board.seeds.size > 0) {
            game.secondaryLink.attachAll();
        }
        game.unlinkAll();
        clearHouseListeners();
    }

    private void clearHouseListeners() {
        for (int i = 0; i < board.seeds.size; i++) {
            SeedWidget item = board.seeds.get(i);
            if (item.isOwnedBy(game)) {
                item.clearListeners();
            }
        }
    }

    private void autoPlay() {
        int primary = game.getLongerSide();
        int secondary = game.getShorterSide();

        int third = game.board.getTotal();

        if (game.countFinishedOrDead() == 1) {
            if (owner.tryMove(third)) {
                bringHandToFront(third);
                animateToTarget();
                game.board.clearRoll();
                return;
            }
        }

        if (owner.tryMove(third)) {
            bringHandToFront(third);
            animateToTarget();
            game.board.clearRoll();
            return;
        }

        if (owner.tryMove(primary)) {
            bringHandToFront(primary);
            animateToTarget();
            checkAfterFirst();
        } else if (owner.tryMove(secondary)) {
            bringHandToFront(secondary);
            animateToTarget();
            checkAfterSecond();
        }
    }

    private String takePendingName() {
        // value is reset on every call, so a call that finds no name leaves value at 0.
        value = 0;
        String key = "";
        // Name A is always consumed before name B. A state holding both needs two calls. The first
        // returns A with getPieces, the second B with getPoints. clearPending runs only once no
        // name remains.
        if (pendingItem.hasNameA()) {
            key = pendingItem.getNameA();
            value = pendingItem.getPieces();
            pendingItem.resetA();

            if (!pendingItem.hasNameB()) {
                pendingItem.resetB();
                clearPending();
            }
        } else if (pendingItem.hasNameB()) {
            key = pendingItem.getNameB();
            value = pendingItem.getPoints();
            pendingItem.resetB();
            clearPending();
        }
        return key;
    }

    private boolean isLocked() {
        // Exactly one neighbour counts as locked.
        return game.countNeighborhood() == 1;
    }

    private boolean hasHouseAccepting(ZonePanel zone) {
        for (int i = 0; i < board.seeds.size; i++) {
            SeedWidget house = board.seeds.get(i);
            if (house.isOwnedBy(game) && house.hasSpanMatch(zone, 5)) {
                return true;
            }
        }
        return false;
    }

    // ── Setters ─────────────────────────────────────────────────────────
    void setOwner(AutoMover owner) {
        this.owner = owner;
    }

    void setSuspended(boolean suspend) {
        this.suspended = suspend;
    }

    // ── Hand creation ───────────────────────────────────────────────────
    void createHand() {
        // The hand is 13% of the screen width and 1.3 times as tall. For example, a width of 1000
        // gives a 130 x 169 hand, centred horizontally just below the HUD top.
        float size = board.game.getScaledWidth() * 0.13f;
        float baseline = board.game.getLayoutOffset();

        hand = new FixedSizeImage(board.assets.getRegion("handTop"));

        hand.setColor(Color.GOLD);

        hand.setSize(size, size * 1.3f);
        hand.setPosition(screenWidth / 2 - hand.getWidth() / 2, baseline - hand.getHeight());

        board.stage.addActor(hand);

        // The placed x/y go into setFixedSize, and the rest position is read back through
        // getFixedWidth/getFixedHeight. hideHand and applyHandPosition return the hand to this
        // point.
        hand.setFixedSize(hand.getX(), hand.getY());
        handX = hand.getFixedWidth();
        handY = hand.getFixedHeight();

        dropX = screenWidth / 2 - hand.getWidth() / 2;
        dropY = screenHeight / 2;

        // Timed play shortens the nudge delay to 0.1 s. Online timed play also shortens the
        // pre-drop delay to 0.1 s. Untimed play keeps 0.5 s.
        if (game.timed) {
            delay = 0.1f;
            if (board.game.isInGame()) {
                secondDelay = 0.1f;
                delay = 0.1f;
            }
        } else {
            delay = 0.5f;
        }

        hand.setVisible(board.settings.oppHand);
    }

    void createHandForSlot(int slot) {
        float size = board.game.getScaledWidth() * 0.13f;
        float height = size * 1.3f;
        float baseline = board.game.getLayoutOffset();

        // Only slots 35, 36 and 37 build a hand. For any other value, the lines after the switch
        // act on whatever hand already holds.
        switch (slot) {
            case 37:
                hand = new FixedSizeImage(board.assets.getRegion("handBottom"));
                hand.setSize(size, height);
                // The x is screenWidth / 1.25 - size / 2. For a width of 1000 and a size of 130
                // that is 800 - 65 = 735. Slot 36 uses screenWidth / 5 instead, giving 200 - 65 =
                // 135.
                hand.setPosition(screenWidth / 1.25f - size / 2, board.game.gameService.getBottomInset());

                dropX = screenWidth / 2 - hand.getWidth() / 2;
                // The bottom hand drops one hand height lower than the top hand, so its upper edge
                // ends at the screen centre.
                dropY = screenHeight / 2 - hand.getHeight();
                break;
            case 35:
                hand = new FixedSizeImage(board.assets.getRegion("handTop"));
                hand.setSize(size, height);
                hand.setPosition(screenWidth / 1.25f - size / 2, baseline - hand.getHeight());

                dropX = screenWidth / 2 - hand.getWidth() / 2;
                dropY = screenHeight / 2;
                break;
            case 36:
                hand = new FixedSizeImage(board.assets.getRegion("handTop"));
                hand.setSize(size, height);
                hand.setPosition(screenWidth / 5 - size / 2, baseline - hand.getHeight());

                dropX = screenWidth / 2 - hand.getWidth() / 2;
                dropY = screenHeight / 2;
                break;
        }

        hand.setFixedSize(hand.getX(), hand.getY());
        handX = hand.getFixedWidth();
        handY = hand.getFixedHeight();

        board.stage.addActor(hand);
        hand.setVisible(board.settings.oppHand);
    }

    void saveState() {
        String prefix = game.getStorageKey();
        String primaryKey = prefix + "firstHouse";
        String secondaryKey = prefix + "secondHouse";

        if (game.primaryLink != null) {
            prefs.putString(primaryKey, game.primaryLink.getColor());
        }
        if (game.secondaryLink != null) {
            prefs.putString(secondaryKey, game.secondaryLink.getColor()).flush();
        }

        game.storePerf();
        game.saveToFile();
    }

    void updateScoreLabel() {
        if (board.opponentScoreLabel != null) {
            board.opponentScoreLabel.setText(game.score);
        }
        // The score label updates in every mode, but perf is stored only offline.
        if (!board.game.isInGame()) {
            game.storePerf();
        }
    }

    private boolean tryPlaceNeutral(ZonePanel zone) {
        if (zone == null) {
            return false;
        }
        if (game.locked) {
            return false;
        }
        if (zone.countPlaceable() == 0) {
            return false;
        }

        if (!canPlayAtSix(zone)) {
            return false;
        }

        // A piece is selected only when an opponent house sits above point 5 and no owned house
        // spans this zone with 5.
        if (hasMatchAbove(zone, 5) && !hasHouseAccepting(zone)) {
            game.setSelectedPiece(zone.findPlaceable());
            return true;
        }

        return false;
    }

    private boolean isSpecialTurn() {
        // The eleven rule applies only when it is enabled and the dice sum is exactly 11. Such a
        // move uses both dice and marks the piece special.
        return game.config.showIntro && (game.board.getTotal() == 11);
    }

    private boolean hasSixInHand() {
        return (game.board.getDieOne() == 6) || (game.board.getDieTwo() == 6);
    }

    private boolean tryPlaceCard(ZonePanel zone) {
        if (canPlayAtSix(zone)) {
            game.setSelectedPiece(zone.findPlaceable());
            return true;
        }
        return false;
    }

    private boolean tryPlaceHighest(ZonePanel zone) {
        if (zone == null) {
            return false;
        }
        if (zone.countPlaceable() == 0) {
            return false;
        }

        if (canPlayAtSix(zone) && isHighest(zone)) {
            game.setSelectedPiece(zone.findPlaceable());
            return true;
        }

        return false;
    }

    private boolean isHighest(ZonePanel zone) {
        if (zone == null) {
            return false;
        }
        // Both links must exist. On a tie, both zones count as highest.
        if (game.primaryLink == null || game.secondaryLink == null) {
            return false;
        }
        int maxPlaceable = Math.max(game.primaryLink.countPlaceable(),
                game.secondaryLink.countPlaceable());
        return zone.countPlaceable() == maxPlaceable;
    }

    private boolean canPlayAtSix(ZonePanel zone) {
        if (zone == null) {
            return false;
        }

        int value = 0;
        // This only applies when a die shows 6, so value is either 0 or 6 here. It is a local that
        // hides the field of the same name.
        if (game.board.getDieOne() == 6) {
            value = game.board.getDieOne();
        } else if (game.board.getDieTwo() == 6) {
            value = game.board.getDieTwo();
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

        if (zone.countPlaceable() > 0) {
            // A bonus roll in the none or flexible state allows placing outright. Otherwise
            // placing is allowed only when the zone cannot be linked.
            if (game.isNone() && game.isBonusRoll(value)) {
                return true;
            } else if (game.isFlexible() && game.isBonusRoll(value)) {
                return true;
            }

            return !game.canLink(zone);
        }

        return false;
    }

    private void handleSlot(int slot) {
        if (board.isGameOver()) {
            return;
        }

        // A bonus roll keeps the turn with this player. A pending refresh switches to this
        // player's own level and clears the flag. Otherwise the turn passes to the partner, who is
        // touched down.
        if (game.board.isSixRolled()) {
            // When the player has no pieces, or none fits the slot, the whole sum is consumed so
            // the turn cannot stall.
            if (game.isEmpty()) {
                game.board.clearRoll();
                showTurnHint();
            } else if (game.hasPieceOfType(slot) || game.hasOtherPiece(game.getSelectedPiece(), slot)) {
                showHint();
            } else {
                game.board.clearRoll();
                showTurnHint();
            }
        } else if (game.getNeedsRefresh()) {
            if (game.isEmpty()) {
                game.board.clearRoll();
                board.changeTurnMode(game.getLevel());
                showTurnHint();
                game.setNeedsRefresh(false);
            } else if (game.hasPieceOfType(slot) || game.hasOtherPiece(game.getSelectedPiece(), slot)) {
                showHint();
            } else {
                game.board.clearRoll();
                board.changeTurnMode(game.getLevel());
                showTurnHint();
                game.setNeedsRefresh(false);
            }
        } else {
            if (game.isEmpty()) {
                game.board.clearRoll();
                board.changeTurnMode(game.getPartner().getLevel());
                hideHand();
                game.getPartner().onTouchDown();
            } else if (game.hasPieceOfType(slot) || game.hasOtherPiece(game.getSelectedPiece(), slot)) {
                showHint();
            } else {
                game.board.clearRoll();
                board.changeTurnMode(game.getPartner().getLevel());
                hideHand();
                game.getPartner().onTouchDown();
            }
        }
    }

    private boolean tryAutoPlayLast() {
        if (isBusy()) {
            return false;
        }
        int primary = game.getLongerSide();
        int secondary = game.getShorterSide();
        int third = game.board.getTotal();
        // Unlike the other strategies, this tries the shorter side first, then the longer side,
        // then the sum.
        if (owner.tryEmptyMove(secondary)) {
            bringHandToFront(secondary);
            animateToTarget();
            checkAfterSecond();
            return true;
        }
        if (owner.tryEmptyMove(primary)) {
            bringHandToFront(primary);
            animateToTarget();
            checkAfterFirst();
            return true;
        }
        if (owner.tryEmptyMove(third)) {
            bringHandToFront(third);
            animateToTarget();
            game.board.clearRoll();
            return true;
        }
        return false;
    }

    private void showNoMoveHint() {
        if (board.isGameOver()) {
            return;
        }

        if (pendingItem != null) {
            // A pending state is replayed straight away instead of hiding the hand.
            board.changeTurnMode(36);
            processPending();
        } else {
            hideHand();
            if (game.board.isSixRolled()) {
                board.changeTurnMode(36);
            } else if (game.getNeedsRefresh()) {
                board.changeTurnMode(36);
                game.setNeedsRefresh(false);
            } else {
                board.changeTurnMode(34);
            }
        }
    }

    private boolean tryAutoPlayFromLast() {
        if (isBusy()) {
            return false;
        }
        if (game.isHard()) {
            return false;
        }
        if (game.countFinishedOrDead() <= 1) {
            return false;
        }

        if (isLocked()) {
            return false;
        }

        int primary = game.getLongerSide();
        int secondary = game.getShorterSide();

        // The whole sum is tried before the single dice here.
        if (owner.tryFallback(game.board.getTotal())) {
            bringHandToFront(game.board.getTotal());
            animateToTarget();
            game.board.clearRoll();
            return true;
        }
        if (owner.tryFallback(primary)) {
            bringHandToFront(primary);
            animateToTarget();
            checkAfterFirst();
            return true;
        }
        if (owner.tryFallback(secondary)) {
            bringHandToFront(secondary);
            animateToTarget();
            checkAfterSecond();
            return true;
        }
        return false;
    }

    private boolean tryAutoPlayMatch() {
        if (!game.locked) {
            // Building is skipped entirely when the app disables it.
            if (!board.game.isBuildDisabled()) {
                if (game.countFinishedOrDead() > 1) {
                    if (isLocked()) {
                        return false;
                    }

                    int primary = game.getLongerSide();
                    int secondary = game.getShorterSide();

                    if (owner.tryBuild(primary)) {
                        game.getSelectedPiece().toFront();
                        game.getSelectedPiece().setTarget(primary);
                        animateToTarget();
                        checkAfterFirst();
                        return true;
                    } else if (owner.tryBuild(secondary)) {
                        game.getSelectedPiece().toFront();
                        game.getSelectedPiece().setTarget(secondary);
                        animateToTarget();
                        checkAfterSecond();
                        return true;
                    } else if (owner.tryBuild(game.board.getTotal())) {
                        game.getSelectedPiece().toFront();
                        game.getSelectedPiece().setTarget(game.board.getTotal());
                        animateToTarget();
                        game.board.clearRoll();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean tryAutoPlayBoth() {
        if (game.locked) {
            return false;
        }

        int primary = game.getLongerSide();
        int secondary = game.getShorterSide();

        int third = game.board.getTotal();

        // The two-dice action is tried before the finished-or-dead check, so it can run even with
        // none finished.
        if (owner.tryPlayAction(primary, secondary)) {
            game.getSelectedPiece().toFront();
            animateReturn();
            advanceHandState();
            return true;
        }

        if (game.countFinishedOrDead() == 0) {
            return false;
        }

        // With exactly one finished or dead piece, moving by the whole sum is tried first.
        if (game.countFinishedOrDead() == 1) {
            if (owner.tryMoveWithBonus(third, 0)) {
                bringHandToFront(third);
                animateToTarget();
                game.board.clearRoll();
                return true;
            }
        }

        if (owner.tryMoveWithBonus(secondary, primary)) {
            bringHandToFront(secondary);
            animateToTarget();
            checkAfterSecond();
            return true;
        } else if (owner.tryMoveWithBonus(primary, secondary)) {
            bringHandToFront(primary);
            animateToTarget();
            checkAfterFirst();
            return true;
        } else if (owner.tryMoveWithBonus(third, 0)) {
            bringHandToFront(third);
            animateToTarget();
            game.board.clearRoll();
            return true;
        }

        return false;
    }

    private boolean tryAutoPlaceWithHand() {
        // Placing from a zone needs a 6 on a die or a ready board.
        if (hasSixInHand() || game.isReadyBoard()) {

            if (isSpecialTurn()) {
                // The zone with the most placeable pieces is tried before any placeable zone.
                if (tryPlaceHighest(game.primaryLink) || tryPlaceHighest(game.secondaryLink)) {
                    game.board.clearRoll();
                    game.getSelectedPiece().setSpecial(board.diceDisplay.shownDieOne + board.diceDisplay.shownDieTwo);
                    game.getSelectedPiece().toFront();
                    animateReturn();
                    advanceHandState();
                    board.refreshOutcomeLabels();
                    return true;
                }

                if (tryPlaceCard(game.primaryLink) || tryPlaceCard(game.secondaryLink)) {
                    game.board.clearRoll();
                    game.getSelectedPiece().setSpecial(board.diceDisplay.shownDieOne + board.diceDisplay.shownDieTwo);
                    game.getSelectedPiece().toFront();
                    animateReturn();
                    advanceHandState();
                    board.refreshOutcomeLabels();
                    return true;
                }
            }

            // With no hard pieces and a partner down to one active piece, a normal move is tried
            // before placing.
            if (game.countHard() == 0) {
                if (game.getPartner().countActivePieces() == 1) {
                    if (tryAutoPlayOne()) {
                        return true;
                    }
                }
            }
            if (owner.handleCard(game.primaryLink)) {
                game.getSelectedPiece().toFront();
                animateReturn();
                advanceHandState();
                return true;
            } else if (owner.handleCard(game.secondaryLink)) {
                game.getSelectedPiece().toFront();
                animateReturn();
                advanceHandState();
                return true;
            } else if (tryPlaceNeutral(game.primaryLink) || tryPlaceNeutral(game.secondaryLink)) {
                game.getSelectedPiece().toFront();
                animateReturn();
                advanceHandState();
                return true;
            } else if (tryPlaceUnblocked(game.primaryLink) || tryPlaceUnblocked(game.secondaryLink)) {
                game.getSelectedPiece().toFront();
                animateReturn();
                advanceHandState();
                return true;
            } else if (tryPlaceHighest(game.primaryLink) || tryPlaceHighest(game.secondaryLink)) {
                game.getSelectedPiece().toFront();
                animateReturn();
                advanceHandState();
                return true;
            } else if (tryPlaceCard(game.primaryLink) || tryPlaceCard(game.secondaryLink)) {
                game.getSelectedPiece().toFront();
                animateReturn();
                advanceHandState();
                return true;
            }
        }
        return false;
    }

    private boolean tryPlaceUnblocked(ZonePanel zone) {
        if (zone == null) {
            return false;
        }
        if (game.locked) {
            return false;
        }
        if (zone.countPlaceable() == 0) {
            return false;
        }
        if (canPlayAtSix(zone) && isHighest(zone)) {
            // The zone must have the most placeable pieces and no opponent house above point 7.
            if (!hasMatchAbove(zone, 7)) {
                game.setSelectedPiece(zone.findPlaceable());
                return true;
            }
        }

        return false;
    }

    /** Advances the turn counter with a step limit that depends on the tour difficulty. */
    private void advanceDifficultyCounter() {
        if (board.game.isInGame()) {
            return;
        }
        if (game.locked) {
            return;
        }
        if (board.game.isCasualMode()) {
            tickCounter(5);
            return;
        }
        // The hint appears every 5 turns on easy, normal and casual, every 4 on hard and every 3
        // on advanced. An unknown tour type never advances the counter.
        switch (game.getTourType()) {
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
        if (game.board.busy) {
            return;
        }
        if (!game.isAtLevel()) {
            return;
        }
        if (suspended) {
            return;
        }
        if (board.isGameOver()) {
            return;
        }

        // The nudge runs after delay seconds. Code 2 is the START event, which nudgeListener waits
        // for.
        Tween.call(nudgeListener)
                .delay(delay)
                .setCallbackTriggers(2)
                .start(board.tweenManager);
    }

    public void showTurnHint() {
        if (board.isGameOver()) {
            return;
        }
        if (board.game.getPaused()) {
            return;
        }

        // A finished or dead player hands the turn to the partner at once.
        if (game.isFinishedOrDead() || game.isDead()) {
            game.game.changeTurnMode(game.getPartner().getLevel());
            game.getPartner().onTouchDown();
        } else if (!game.board.busy && game.isAtLevel()) {
            // Online matches return here before the HUD refresh below.
            if (board.game.isInGame()) {
                return;
            }
            if (suspended) {
                return;
            }

            if (board.isGameOver()) {
                return;
            }

            if (game.timed) {
                animateToDrop();
            } else {
                // Untimed play ends the turn through returnListener after 0.8 s instead of
                // animating the hand.
                Tween.call(returnListener)
                        .delay(0.8f)
                        .setCallbackTriggers(2)
                        .start(board.tweenManager);
            }
        }

        if (!board.game.isInGame()) {
            board.game.gameService.refresh();
        }
    }

    private void tickCounter(int limit) {
        if (limit == 0) {
            return;
        }
        // Every limit-th call resets the counter. For example, with limit 3, calls one and two do
        // nothing. The third resets to 0 and shows the hint if any piece is finished, dead or
        // hard.
        counter++;
        if (counter >= limit) {
            counter = 0;
            if ((game.countFinishedOrDead()
                    + game.countHard()) > 0) {
                game.board.setPendingRoll(true);
            }
        }
    }

    public void refreshHandPosition() {
        applyHandPosition();
    }

    public void resetCounter() {
        if (game.isAtLevel()) {
            counter = 0;
        }
    }

    public void updateHintButton() {
        if (board.isGameOver()) {
            return;
        }

        // Online play follows the queued state's total, while offline play follows the remaining
        // dice.
        if (board.game.isInGame()) {
            onDispose();
            refreshHand();
        } else {
            updateHandSlot();
        }

        game.updatePieces();
        if (game.getSelectedPiece() == null) {
            return;
        }

        String text = game.getSelectedPiece()
                .getButton().getText().toString();

        // An empty or "B" label shows the action button only when the piece is highlighted. Any
        // other label hides it.
        if (text.equals("B") || text.equals("")) {
            if (game.getSelectedPiece().isHighlighted()) {
                board.playArrowForStep(2);
            }
        } else {
            board.toggleTipBubble(true);
        }
    }

    void refreshHintButton() {
        game.updatePieces();
        if (game.getSelectedPiece() == null) {
            return;
        }

        String text = game.getSelectedPiece()
                .getButton().getText().toString();

        // Here "B" shows the button without a highlight check, and an empty label leaves it
        // unchanged.
        if (!text.equals("B") && !text.equals("")) {
            board.toggleTipBubble(true);
        } else if (text.equals("B")) {
            board.playArrowForStep(2);
        }
    }

}
