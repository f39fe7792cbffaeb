/*
 * A piece on a race-track board game: a scene2d Stack of images and a label button that holds an
 * index into the slot path of its track, a state code and a target index, and moves itself with
 * tweens or a ticker. A move runs in order: setTarget records the start and end, moveSteps hands
 * input off from the owner and animates, and finishMove copies the target into the index, checks
 * the home stretch and the last slot, and notifies the owner. Many query methods scan every seed
 * on the screen and compare slot coordinates to find opponents or own seeds where this one would
 * land. Each index lookup goes through path, so setTrack must run before any move or query, and
 * setOwner before the checks that read the owner. Tween callbacks restore the owner's active flag
 * after a short delay, which is what lets canMoveNow accept input again.
 */
package app.ludo;

import timing.TickListener;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import app.game.GameScreen;
import app.profile.TourPlayer;
import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Quad;
import aurelienribon.tweenengine.equations.Sine;

public class SeedWidget
        extends Stack {
    /**
     * Set only by setSpecial; when true, startMove sends the seed straight home instead of onto
     * slot 0.
     */
    private boolean special;
    private boolean active;
    /**
     * Chooses how moveSteps animates: true uses one slide tween to the target, false uses the
     * ticker that steps slot by slot. finishMove also plays a move sound only when true.
     */
    private boolean animated;
    /**
     * Kept in step with the key image's visibility by setHighlighted.
     */
    private boolean highlighted;
    /**
     * animateToHome does nothing unless this has been set to true.
     */
    private boolean enabled;

    private String name;
    /**
     * Matched against "Blue", "Green", "Yellow" and "Red" in the zone switches; any other value
     * matches no case, so those checks return false and resolveTrack falls back to the track's
     * parent.
     */
    private String seedColor = "";

    /**
     * Pause in seconds before runMoveTween's callback gives input back; setOwner lowers it to 0.2
     * when direct counting is on.
     */
    private float delay = 0.5f;
    /**
     * Passed to Ticker.configure for the slot-by-slot animation.
     */
    private float speed;

    // 0 idle, 1 on the track, 2 finished, 3 at the end
    private int state;
    private int step;
    /**
     * Index into path: 0 to 56 are slots on the track, and 57 marks a seed that has completed,
     * which isDone treats as done.
     */
    private int position;
    /**
     * Set by setTarget to the index the move starts from, and handed to Ticker.configure.
     */
    private int startPosition;
    /**
     * Where the current move ends; finishMove copies it into position once the animation is over.
     */
    private int targetPosition;
    /**
     * Set by tryAdvance to the step count of a successful check, else 0.
     */
    public int offset;
    /**
     * Set by tryAdvance to the landing index of a successful check, else 0; isInsideRange tests
     * against it.
     */
    private int lastPathLimit;

    /**
     * Slots of the current track, taken from setTrack; every index lookup goes through this list.
     */
    private Array<BoardSlot> path;
    private ZonePanel track;
    private TourPlayer owner;

    private Image seedImage;
    private Image indicatorImage;
    private Image magicImage;
    private Image borderImage;
    private Image keyImage;
    private TextButton button;

    /**
     * The home point is the board group's centre less half the expanded size, so a seed set to the
     * expanded size sits centred.
     */
    private float homeX;
    private float homeY;
    /**
     * Board size divided by 15.5, which is smaller than seedSize at divided by 11: a board of 1100
     * gives about 70.97 against 100.
     */
    private float expandedSize;
    private float seedSize;

    private TweenManager tweens;
    private BoardRenderer board;
    private GameScreen screen;
    /**
     * The resting point off the track, placed by setAnchor; moveToAnchor and returnToAnchor tween
     * back to it.
     */
    private BoardSlot anchor;

    /**
     * Needs this seed able to move, then takes the first seed of the same robot owner, under
     * another name, that can also move and sits on the track slot at index steps. That first match
     * alone decides: the result is true only when hasMovableSeed finds no own seed sharing this
     * seed's slot.
     */
    private boolean canCycleTo(ZonePanel track, int steps) {
        if (!canMoveOn(steps)) {
            return false;
        }

        for (int i = 0; i < screen.seeds.size; i++) {
            SeedWidget seed = screen.seeds.get(i);
            if (!seed.isOwnedBy(owner) || !seed.getOwner().isRobot() || hasSameName(seed) || !seed.canMoveOn(steps) || !seed.matchesTrack(track, steps)) {
                continue;
            }

            return !hasMovableSeed();
        }

        return false;
    }

    private boolean sameOwner(SeedWidget seed) {
        return seed != null && seed.getOwner() != null && seed.getOwner().equals(owner);
    }

    /**
     * True when another seed of the same owner, on the track below index 51, shares this seed's
     * slot coordinates.
     */
    private boolean hasMovableSeed() {
        for (int i = 0; i < screen.seeds.size; i++) {
            SeedWidget seed = screen.seeds.get(i);
            if (!seed.isFinalMovable() || !seed.isOwnedBy(owner) || hasSameName(seed) || !isSameSpot(seed)) {
                continue;
            }

            return true;
        }

        return false;
    }

    private ZonePanel getTrack() {
        return this.track;
    }

    /**
     * Only the 57 bound and the done check apply here, with no state test, so an idle seed can
     * pass.
     */
    private boolean canAdvanceBy(int steps) {
        return position + steps < 57 && !isDone();
    }

    private TourPlayer getOwner() {
        return owner;
    }

    /**
     * True when a seed not owned by this owner is on the track, can move steps without reaching
     * 51, and stands on the slot this seed would reach after steps.
     */
    private boolean hasMatchAt(int steps) {
        for (int i = 0; i < screen.seeds.size; i++) {
            SeedWidget seed = screen.seeds.get(i);
            if (seed.isOwnedBy(owner) || !seed.canMoveOn(steps) || !isPathClear(seed, steps)) {
                continue;
            }

            return true;
        }

        return false;
    }

    /**
     * Both fields are cleared first, so a failed check leaves them at 0. On success they hold the
     * landing index and the distance: position 10 and steps 4 give lastPathLimit 14 and offset 4.
     */
    private boolean tryAdvance(int steps) {
        offset = 0;
        lastPathLimit = 0;

        if (!canMoveBy(steps)) {
            return false;
        }

        for (int i = 0; i < screen.seeds.size; i++) {
            SeedWidget seed = screen.seeds.get(i);
            // Only seeds of other owners count, and only when they are on the track below 57 and
            // stand on the landing slot.
            if (seed.isOwnedBy(owner) || !seed.canMoveSeed(steps) || !isPathClear(seed, steps)) {
                continue;
            }

            lastPathLimit = position + steps;
            offset = lastPathLimit - position;
            return true;
        }

        return false;
    }

    private ZonePanel resolveTrack() {
        // Each color tries three tracks in a fixed order and takes the first one whose zone the
        // owner can take. canReach, isInWindow and isInScoringRange use the same color-to-track
        // order. When none match, the parent of this seed's own track is returned.
        switch (getSeedColor()) {
            case "Blue":
                if (board.canTakeBlueZone(owner)) {
                    return board.screen.zone4;
                }
                if (board.canTakeRedZone(owner)) {
                    return board.screen.zone1;
                }
                if (board.canTakeGreenZone(owner)) {
                    return board.screen.zone2;
                }
                break;
            case "Green":
                if (board.canTakeGreenZone(owner)) {
                    return board.screen.zone2;
                }
                if (board.canTakeYellowZone(owner)) {
                    return board.screen.zone3;
                }
                if (board.canTakeBlueZone(owner)) {
                    return board.screen.zone4;
                }
                break;
            case "Yellow":
                if (board.canTakeYellowZone(owner)) {
                    return board.screen.zone3;
                }
                if (board.canTakeBlueZone(owner)) {
                    return board.screen.zone4;
                }
                if (board.canTakeRedZone(owner)) {
                    return board.screen.zone1;
                }
                break;
            case "Red":
                if (board.canTakeRedZone(owner)) {
                    return board.screen.zone1;
                }
                if (board.canTakeGreenZone(owner)) {
                    return board.screen.zone2;
                }
                if (board.canTakeYellowZone(owner)) {
                    return board.screen.zone3;
                }
                break;
        }
        return getTrack().getParent();
    }

    /**
     * Easy owners never get this, and a seed at 50 or beyond never does either.
     */
    private boolean canAdvanceNow() {
        if (owner.isEasy()) {
            return false;
        }

        int limit = 6;
        if (getPosition() >= 50) {
            return false;
        }

        // Near the end the scan is cut so it stops before 50: position 47 gives limit 3, so
        // distances 0, 1 and 2 are checked.
        if (getPosition() > 45) {
            limit = 50 - getPosition();
        }

        // Starting at 0 means an opponent on this seed's own slot also counts.
        for (int i = 0; i < limit; i++) {
            if (hasSeedWithin(i)) {
                return true;
            }
        }

        return false;
    }

    private void onTweenCompleted(int type, BaseTween<?> event) {
        // Only END resets the seed; moveToAnchor registers this listener with END.
        if (type != TweenCallback.END) {
            return;
        }

        // Returns the seed to idle at index 0, gives input back to the owner and shrinks it to the
        // small size.
        resetPosition();
        if (owner != null) {
            owner.active = true;
        }

        setExpanded(false);
    }

    private void markReady() {
        // State 1 is the on-track state that isPending, canMoveOn and the capture checks look for.
        state = 1;
    }

    private void animateAlongPath() {
        // Each tick moves one slot forward and places the seed there, so the seed visibly walks
        // the path; the check stops at 56 so the lookup never reads past the last slot.
        Ticker.setListener(new TickListener(){

            @Override
            public void onTick() {
                if (position < 56) {
                    position = position + 1;
                    float x = path.get(position).getPosX();
                    float y = path.get(position).getPosY();
                    setPosition(x, y);
                    screen.soundPlayer.playMove();
                }
            }

            @Override
            public void onFinish() {
                // finishMove sets position to targetPosition, so the end result does not depend on
                // how many ticks ran.
                finishMove();
            }
        });
        Ticker.configure(startPosition, targetPosition, speed);
        Ticker.start(true);
    }

    private void clearStep() {
        step = 0;
    }

    /**
     * Pending and landing below 51; the 57 bound inside canMoveSeed is always met when this one
     * is.
     */
    public boolean canMoveBy(int steps) {
        return canMoveSeed(steps) && position + steps < 51;
    }

    /**
     * Exact float comparison with the anchor coordinates; any drift from a tween counts as not at
     * the anchor.
     */
    private boolean atAnchor() {
        return getX() == anchor.getPosX() && getY() == anchor.getPosY();
    }

    /**
     * Sends the seed home: resetToEnd marks it done at 57 and asks the owner to finish, then it is
     * expanded and placed at the centre with no tween. Network games report the piece done, guided
     * play shows the arrow for step 2, and other games end the move.
     */
    private void completeRun() {
        resetToEnd();
        setExpanded(true);
        setPosition(homeX, homeY);
        runMoveTween();
        toFront();

        if (screen.game.isNetworkGame()) {
            owner.onPieceDone();
        } else if (screen.isGuided()) {
            screen.playArrowForStep(2);
        } else {
            owner.onMoveFinished();
        }

    }

    /**
     * Completion callback for the single slide in slideToStep; it ends the move through
     * finishMove.
     */
    private TweenCallback stepDoneListener = new TweenCallback() {

        @Override
        public void onEvent(int type, BaseTween<?> event) {
            if (type != TweenCallback.COMPLETE) {
                return;
            }
            finishMove();
        }
    };

    private TweenCallback arriveListener = new TweenCallback() {

        @Override
        public void onEvent(int type, BaseTween<?> event) {
            // The non-special branch of startMove registers this listener with END, after placing
            // the seed on slot 0. The special branch registers it with COMPLETE, after resetToEnd
            // has sent the seed home.
            if (type == TweenCallback.END) {
                // This branch is the entry onto slot 0: input comes back after the delay, and the
                // owner updates buttons, ends the move and records the piece.
                runMoveTween();
                if (owner != null) {
                    owner.refreshButtons();
                    owner.onMoveFinished();
                    owner.onPieceAdded(SeedWidget.this);
                }

                if (isOnSafeSquare()) {
                    screen.soundPlayer.playSafeZone();
                } else {
                    screen.soundPlayer.playMove();
                }
            } else if (type == TweenCallback.COMPLETE) {
                runMoveTween();
                setExpanded(true);
                toFront();
                if (screen.game.isNetworkGame()) {
                    // As at the end of a move home (finishMove), the round ends, then the move
                    // goes out.
                    if (owner != null) {
                        owner.onPieceDone();
                        owner.onPieceAdded(SeedWidget.this);
                    }
                } else if (screen.isGuided()) {
                    screen.playArrowForStep(2);
                } else {
                    if (owner != null) {
                        owner.refreshButtons();
                        owner.onMoveFinished();
                        owner.onPieceAdded(SeedWidget.this);
                    }
                }
            }
        }
    };

    /**
     * Callback for moveToAnchor, fired on END of its tween.
     */
    private TweenCallback tweenListener = (type, event) -> onTweenCompleted(type, event);

    /**
     * Indices past 56 return early, so the lookup never reads past the last slot.
     */
    private void checkPathEnd() {
        if (position > 56) {
            return;
        }
        BoardSlot point = path.get(position);

        // Landing on a home-stretch slot marks the seed finished (state 2) and clears its step.
        if (point.isHomeStretch()) {
            step = 0;
            state = 2;
        }
    }

    private void finishMove() {
        // Move sounds from the walk stop before the landing sounds play.
        screen.soundPlayer.stopMoveSounds();

        position = targetPosition;
        if (owner != null) {
            owner.refreshButtons();
        }

        // This runs before the check for 56, so a seed ending on a home-stretch slot becomes finished
        // (state 2). Reaching 56 then overrides that through completeRun, which sets state 3 and
        // position 57.
        checkPathEnd();

        // Only an exact landing on 56 completes the run; any other index ends the move normally.
        if (position == 56) {
            screen.soundPlayer.playWonder();
            completeRun();
        } else {
            runMoveTween();
            if (animated) {
                screen.soundPlayer.playMove();
            }

            if (owner != null) {
                owner.onMoveFinished();
            }
        }

        if (screen.game.isNetworkGame()) {
            screen.refreshPlayerViews();
        }

        // The owner hears about the piece after every landing, including the run to home.
        if (owner != null) {
            owner.onPieceAdded(this);
        }

        // After completeRun the index is 57, so a seed that just finished never plays the
        // safe-zone sound.
        if (isOnSafeSquare()) {
            screen.soundPlayer.playSafeZone();
        }
    }

    private void notifyTouched() {
        if (owner != null) {
            owner.onPieceSelected(this);
        }
    }

    /**
     * Index 57 makes isDone true even before moveToEnd sets state 3.
     */
    private void resetToEnd() {
        targetPosition = 57;
        position = 57;

        if (button != null) {
            button.setText("");
        }

        moveToEnd();
        if (owner != null) {
            owner.tryFinish();
        }

    }

    /**
     * Both ends exclusive on position plus steps: position 5 and steps 7 give 12, inside (0, 13)
     * but outside (0, 12).
     */
    private boolean isInRange(int steps, int upper, int lower) {
        int value = this.position + steps;
        return value < upper && value > lower;
    }

    /**
     * Like isInRange, but tests the current index alone.
     */
    private boolean isBetween(int upper, int lower) {
        int value = this.position;
        return value < upper && value > lower;
    }

    /**
     * With a barrier owner only seeds of the same color get marked, and String.matches reads
     * seedColor as a regular expression, which for a plain color word is an equality test. Without
     * one, the other seed is labelled with steps less one.
     */
    private void applyMove(SeedWidget other, int steps) {
        if (owner != null && owner.hasBarrier()) {
            if (other.getSeedColor().matches(seedColor)) {
                other.markSelected();
            }
        } else {
            other.showStep(steps);
        }

    }

    /**
     * Like hasMatchAt, but the opponent on the landing slot must also be active.
     */
    private boolean hasActiveAhead(int steps) {
        for (int i = 0; i < screen.seeds.size; i++) {
            SeedWidget seed = screen.seeds.get(i);
            if (seed.isOwnedBy(owner) || !seed.canMoveOn(steps) || !isPathClear(seed, steps) || !seed.isActive()) {
                continue;
            }
            return true;
        }
        return false;
    }

    private boolean canReach(int steps) {
        if (isInScoringRange(steps)) {
            return false;
        }

        // Landing on a safe square each bound rises by one, so a target of 13 reaches the first
        // window only then. Any target that isInScoringRange accepts is refused before this point.
        int firstEnd = 13;
        int secondEnd = 26;
        int thirdEnd = 39;

        if (landsOnSafeSquare(steps)) {
            firstEnd = 14;
            secondEnd = 27;
            thirdEnd = 40;
        }

        switch (getSeedColor()) {
            case "Blue":
                // !(!x || !y) is the same test as x && y in the third branch. The windows are
                // exclusive at both ends: (0, firstEnd), (18, secondEnd) and (31, thirdEnd),
                // measured on position plus steps.
                if (!(!isInRange(steps, firstEnd, 0) || !board.canTakeBlueZone(owner))) {
                    return true;
                }
                if (!(!isInRange(steps, secondEnd, 18) || !board.canTakeRedZone(owner))) {
                    return true;
                }
                if (isInRange(steps, thirdEnd, 31) && board.canTakeGreenZone(owner)) {
                    return true;
                }
                break;
            case "Green":
                if (!(!isInRange(steps, firstEnd, 0) || !board.canTakeGreenZone(owner))) {
                    return true;
                }
                if (!(!isInRange(steps, secondEnd, 18) || !board.canTakeYellowZone(owner))) {
                    return true;
                }
                if (isInRange(steps, thirdEnd, 31) && board.canTakeBlueZone(owner)) {
                    return true;
                }
                break;
            case "Yellow":
                if (!(!isInRange(steps, firstEnd, 0) || !board.canTakeYellowZone(owner))) {
                    return true;
                }
                if (!(!isInRange(steps, secondEnd, 18) || !board.canTakeBlueZone(owner))) {
                    return true;
                }
                if (isInRange(steps, thirdEnd, 31) && board.canTakeRedZone(owner)) {
                    return true;
                }
                break;
            case "Red":
                if (!(!isInRange(steps, firstEnd, 0) || !board.canTakeRedZone(owner))) {
                    return true;
                }
                if (!(!isInRange(steps, secondEnd, 18) || !board.canTakeGreenZone(owner))) {
                    return true;
                }
                if (isInRange(steps, thirdEnd, 31) && board.canTakeYellowZone(owner)) {
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Clears step, index and state only; targetPosition is left as it was.
     */
    private void resetPosition() {
        step = 0;
        position = 0;
        state = 0;
    }

    /**
     * Near the start, below 8, the base moves up by 13 and the track comes from resolveTrack.
     * Seven bases are then tried from base down to base minus 6: position 3 gives 16, then 15 down
     * to 10.
     */
    private boolean hasNearbyTarget() {
        int base = getPosition();
        ZonePanel track = getTrack();

        if (base < 8) {
            base += 13;
            track = resolveTrack();
        }

        for (int i = 0; i < 7; i++) {
            // The base is tested before it is decreased, so the current base is included;
            // hasBackwardTarget decreases first and so skips it.
            if (canCycleTo(track, base)) {
                return true;
            }
            base -= 1;
        }

        return false;
    }

    public boolean canMoveOnward() {
        return !isIdle() && !isDone() && position < 57;
    }

    /**
     * Windows are exclusive at both ends on the current index: (8, 13), (21, 26) and (34, 39),
     * each paired with a zone in the same color order resolveTrack uses.
     */
    public boolean isInWindow() {
        if (screen.settings.noCapture) {
            return false;
        }

        switch (getSeedColor()) {
            case "Blue":
                if (isBetween(13, 8) && board.canTakeBlueZone(owner)) {
                    return true;
                }
                if (isBetween(26, 21) && board.canTakeRedZone(owner)) {
                    return true;
                }
                if (isBetween(39, 34) && board.canTakeGreenZone(owner)) {
                    return true;
                }
                break;
            case "Green":
                if (isBetween(13, 8) && board.canTakeGreenZone(owner)) {
                    return true;
                }
                if (isBetween(26, 21) && board.canTakeYellowZone(owner)) {
                    return true;
                }
                if (isBetween(39, 34) && board.canTakeBlueZone(owner)) {
                    return true;
                }
                break;
            case "Yellow":
                if (isBetween(13, 8) && board.canTakeYellowZone(owner)) {
                    return true;
                }
                if (isBetween(26, 21) && board.canTakeBlueZone(owner)) {
                    return true;
                }
                if (isBetween(39, 34) && board.canTakeRedZone(owner)) {
                    return true;
                }
                break;
            case "Red":
                if (isBetween(13, 8) && board.canTakeRedZone(owner)) {
                    return true;
                }
                if (isBetween(26, 21) && board.canTakeGreenZone(owner)) {
                    return true;
                }
                if (isBetween(39, 34) && board.canTakeYellowZone(owner)) {
                    return true;
                }
                break;
        }

        return false;
    }

    /**
     * Needs a seed on the track or done, neither finished nor done, and below 39.
     */
    public boolean canAdvanceMore() {
        return !isIdle() && !isFinished() && !isDone() && position < 39;
    }

    /**
     * Same base and track setup as hasNearbyTarget, but it checks base minus 1 down to base minus
     * 7 for an opponent through canLandOn.
     */
    private boolean hasBackwardTarget() {
        if (owner.isEasy()) {
            return false;
        }

        int base = getPosition();
        ZonePanel track = getTrack();

        if (base < 8) {
            base += 13;
            track = resolveTrack();
        }

        for (int i = 0; i < 7; i++) {
            base -= 1;
            if (canLandOn(track, base)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same test as hasMatchAt; canAdvanceNow drives it with distances from 0.
     */
    private boolean hasSeedWithin(int steps) {
        for (int i = 0; i < screen.seeds.size; i++) {
            SeedWidget seed = screen.seeds.get(i);
            if (seed.isOwnedBy(owner) || !seed.canMoveOn(steps) || !isPathClear(seed, steps)) {
                continue;
            }
            return true;
        }

        return false;
    }

    /**
     * Here steps serves twice: as the slot index on the given track and as the other seed's move
     * distance in its canMoveOn check.
     */
    private boolean canLandOn(ZonePanel track, int steps) {
        for (int i = 0; i < screen.seeds.size; i++) {
            SeedWidget seed = screen.seeds.get(i);
            if (seed.isOwnedBy(owner) || !seed.canMoveOn(steps) || !seed.matchesTrack(track, steps)) {
                continue;
            }

            return true;
        }

        return false;
    }

    /**
     * Captures must be allowed, and easy, free and normal owners never chain.
     */
    public boolean canChain(int steps) {
        if (screen.settings.noCapture) {
            return false;
        }

        if (owner.isEasy() || owner.isFree() || owner.isNormal()) {
            return false;
        }

        // A zero step is refused here, which also keeps the loop below from running with nothing
        // to check.
        if (!canMoveOn(steps) || steps == 0) {
            return false;
        }

        // Each distance from 1 to steps is checked, so steps 3 looks for an opponent 1, 2 and 3
        // slots ahead.
        for (int i = 0; i < steps; i++) {
            if (hasMatchAt(i + 1)) {
                return true;
            }
        }

        return false;
    }

    private void runMoveTween() {
        // A callback-only tween: after the delay markListener turns owner input back on, so every
        // path that ends a move or a return calls this.
        Tween.call(markListener).delay(delay).setCallbackTriggers(TweenCallback.END).start(tweens);
    }

    /**
     * Names are compared with equals; a seed compared with itself always matches.
     */
    private boolean hasSameName(SeedWidget target) {
        return target.getName().equals(name);
    }

    /**
     * A stack of fewer than 3 seeds only clears the other seed's mark; 3 or more pass the count on
     * to applyMove.
     */
    private void nudgeOther(SeedWidget other, int steps) {
        if (steps < 3) {
            other.clearMark();
            return;
        }

        applyMove(other, steps);
    }

    /**
     * Fired on END of runMoveTween's call; canMoveNow reads the flag it sets.
     */
    private TweenCallback markListener = new TweenCallback() {

        @Override
        public void onEvent(int type, BaseTween<?> event) {
            if (type == TweenCallback.END && owner != null) {
                owner.active = true;
            }
        }
    };

    private TweenCallback returnListener = new TweenCallback() {

        @Override
        public void onEvent(int type, BaseTween<?> event) {
            // animateToHome registers END, which leaves the seed expanded at the centre.
            // returnToAnchor registers COMPLETE, which shrinks it back at the anchor.
            if (type == TweenCallback.END) {
                runMoveTween();
                setExpanded(true);
                toFront();
                if (screen.game.isNetworkGame()) {
                    if (owner != null) {
                        owner.onPieceDone();
                    }
                } else if (screen.isGuided()) {
                    screen.playArrowForStep(2);
                }

            } else if (type == TweenCallback.COMPLETE) {
                runMoveTween();
                setExpanded(false);
                if (owner != null) {
                    owner.updatePieces();
                }
            }
        }
    };

    public boolean isSpecial() {
        return special;
    }

    /**
     * The name argument only picks the seed texture region; the name field is set by setName.
     */
    SeedWidget(String name, BoardRenderer board) {
        this.board = board;
        screen = board.screen;
        resetPosition();
        tweens = board.tweenManager;
        // The seed starts idle at index 0 with no track, so setTrack is needed before any move.
        speed = 0.48157892f;
        expandedSize = board.getBoardSize() / 15.5f;
        seedSize = board.getBoardSize() / 11.0f;
        seedImage = new Image(board.assets.getRegion("seed" + name));
        indicatorImage = new Image(board.assets.getRegion("indicator"));
        magicImage = new Image(screen.assets.getRegion("magic"));
        borderImage = new Image(board.assets.getRegion("seedBorder"));
        keyImage = new Image(board.assets.getRegion("key"));

        Color keyColor = keyImage.getColor();
        // The key image keeps its tint and draws at alpha 0.8.
        keyImage.setColor(new Color(keyColor.r, keyColor.g, keyColor.b, 0.8f));
        button = new TextButton("", board.screen.seedInfoStyle);
        button.setSize(seedSize, seedSize);
        borderImage.setSize(seedSize, seedSize);
        button.getLabel().setAlignment(Align.center);
        seedImage.setSize(seedSize, seedSize);
        indicatorImage.setSize(seedSize, seedSize);
        magicImage.setSize(seedSize, seedSize);
        keyImage.setSize(seedSize, seedSize);
        this.setSize(seedSize, seedSize);

        // Children draw in the order they are added, so the indicator ends up on top and receives
        // touches ahead of the button and images below it.
        addActor(borderImage);
        addActor(seedImage);
        add(keyImage);
        addActor(button);
        addActor(magicImage);
        addActor(indicatorImage);
        indicatorImage.toFront();
        indicatorImage.setVisible(false);
        keyImage.setVisible(false);
        magicImage.setVisible(false);
        setTransform(true);
        button.setTransform(true);
        // Origins are centred so that scaling and rotation turn around the middle of each actor.
        setOrigin(getWidth() * 0.5f, getHeight() * 0.5f);
        indicatorImage.setOrigin(seedSize * 0.5f, seedSize * 0.5f);
        keyImage.setOrigin(seedSize / 2.0f, seedSize / 2.0f);
        borderImage.setOrigin(seedSize * 0.5f, seedSize * 0.5f);
        button.setOrigin(seedSize * 0.5f, seedSize * 0.5f);
        magicImage.setOrigin(seedSize * 0.5f, seedSize * 0.5f);
        magicImage.setScale(0.5f, 0.5f);
        borderImage.setScale(1.2f, 1.2f);
        homeX = board.getBoardGroup().getWidth() * 0.5f - expandedSize * 0.5f;
        homeY = board.getBoardGroup().getHeight() * 0.5f - expandedSize * 0.5f;
        anchor = new BoardSlot();

        indicatorImage.addListener(new InputListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Only the first pointer notifies the owner, but every touch down is consumed, so
                // the listener also receives the drag and release that follow.
                if (pointer < 1) {
                    notifyTouched();
                }
                return true;
            }
        });
        indicatorImage.addListener(new EventListener(){

            @Override
            public boolean handle(Event event) {
                return false;
            }
        });
    }


    /**
     * True only for seeds on the track (state 1), since idle, finished and done seeds are all
     * ruled out.
     */
    public boolean isPlayable() {
        return !isIdle() && !isDone() && !isFinished();
    }


    void setOwner(TourPlayer owner) {
        if (screen.settings.isDirectCount) {
            delay = 0.2f;
        }
        this.owner = owner;
    }


    /**
     * Needs a landing before 57 and a seed not done; owners with no barrier, or with a flexible
     * barrier on a bonus roll, are never blocked.
     */
    public boolean canSkipTo(int steps) {
        if (!canAdvanceBy(steps)) {
            return false;
        }

        if (owner.hasNoBarrier()) {
            return false;
        }

        if (owner.isFlexibleBarrier() && owner.isBonusRoll(steps)) {
            return false;
        }

        // This local shadows the field of the same name; each distance from 1 to steps is tested
        // for an active opponent.
        int offset = 0;
        while (offset < steps) {
            offset = offset + 1;
            if (!hasActiveAhead(offset)) {
                continue;
            }
            return true;
        }

        return false;
    }


    /**
     * Overrides the actor name; hasSameName and the robot checks compare seeds by it.
     */
    @Override
    public void setName(String name) {
        this.name = name;
    }

    void setSeedColor(String color) {
        seedColor = color;
    }

    /**
     * Tries distances 1 to 47 and stops at the first that tryAdvance accepts, leaving offset and
     * lastPathLimit set for that distance, or at 0 if none passes.
     */
    public boolean hasAnyMove() {
        for (int i = 1; i < 48; i++) {
            if(tryAdvance(i)) {
                return true;
            }
        }

        return false;
    }

    void setAnchor(float posX, float posY) {
        anchor.setPosition(posX, posY);
    }


    /**
     * Uses the small seed size even when the seed is expanded.
     */
    float centerX() {
        return getX() + seedSize * 0.5f;
    }

    float centerY() {
        return getY() + seedSize * 0.5f;
    }


    /**
     * True when the landing is at most 50 and short of the limit tryAdvance recorded: with limit
     * 14 and position 10, steps 3 reach 13 and pass, while steps 4 reach 14 and fail.
     */
    public boolean isInsideRange(int steps) {
        int target = position + steps;
        return lastPathLimit <= 50 && target <= 50 && lastPathLimit > 0 && target < lastPathLimit;
    }

    void setAnimated(boolean animated) {
        this.animated = animated;
    }


    /**
     * Only seeds on the track, landing from 48 to 56.
     */
    public boolean isNearEnd(int steps) {
        if (!isIdle() && !isDone() && !isFinished()) {
            int value = position + steps;
            return value > 47 && value < 57;
        }

        return false;
    }

    /**
     * Must run before any method that reads path, since this is where the slot list is taken.
     */
    public void setTrack(ZonePanel track) {
        this.track = track;
        path = track.getSlots();
    }

    public boolean isFinalStep(int steps) {
        return position + steps == 56;
    }

    public void slideToStep() {
        // The target is clamped to 56, the last slot, so the lookup stays in range.
        if (targetPosition > 56) {
            targetPosition = 56;
        }

        // Tweens already running on this seed are killed first, so an older move cannot pull it
        // elsewhere. The slide goes straight to the target without passing the slots in between.
        tweens.killTarget(this);
        float posX = path.get(targetPosition).getPosX();
        float posY = path.get(targetPosition).getPosY();

        Tween.to(this, 1, 0.10526316f).delay(0.02f).target(posX, posY).ease(Sine.IN).setCallbackTriggers(TweenCallback.COMPLETE).setCallback(stepDoneListener).start(tweens);
    }


    public TextButton getButton() {
        return button;
    }


    public boolean isHighlighted() {
        return highlighted;
    }

    /**
     * Returns null rather than failing for an index past the end of the path.
     */
    public BoardSlot getPoint(int index) {
        int size = path.size;
        return index > size - 1 ? null : path.get(index);
    }


    public void showIndicator() {
        // The indicator pulses from scale 1 to 1.8 and back, pausing between cycles, and repeats
        // until hideIndicator kills its tweens.
        Timeline.createSequence().push(Tween.to(indicatorImage, 3, 0.5f).target(1.8f, 1.8f).ease(Quad.IN)).pushPause(0.15f).push(Tween.to(indicatorImage, 3, 0.5f).target(1.0f, 1.0f).ease(Quad.IN)).repeat(Tween.INFINITY, 0.15f).start(tweens);

        if (indicatorImage != null) {
            indicatorImage.toFront();
            indicatorImage.setVisible(true);
        }

        // The magic overlay appears only for an idle seed on an extra roll.
        if (owner.isExtraRoll() && isIdle()) {
            magicImage.setVisible(true);
        }
    }

    /**
     * The key image shows exactly while the seed is highlighted.
     */
    public void setHighlighted(boolean selected) {
        highlighted = selected;

        if (keyImage != null) {
            keyImage.setVisible(selected);
        }
    }


    public void setState(int value) {
        state = value;
    }

    public void setStep(int value) {
        step = value;
    }

    /**
     * A linked move is accepted before the forward and skip checks, so a permitted entry from idle
     * passes.
     */
    public boolean canMoveFrom(int steps) {
        if (isDone()) {
            return false;
        }

        if (position + steps > 56) {
            return false;
        }

        if (isLinkedMove(steps)) {
            return true;
        }

        return canMoveForward(steps) && !canSkipTo(steps);
    }



    /**
     * Either way the seed ends idle, shrunk and with owner input on: directly when already at the
     * anchor, or through onTweenCompleted after the tween.
     */
    void moveToAnchor(float delay) {
        if (!atAnchor()) {
            Tween.to(this, 1, 0.10526316f).delay(delay).target(anchor.getPosX(), anchor.getPosY()).ease(Quad.IN).setCallback(tweenListener).setCallbackTriggers(TweenCallback.END).start(tweens);
        } else {
            resetPosition();
            if (owner != null) {
                owner.active = true;
            }
            setExpanded(false);
        }
    }


    public void setKeyRotation(int angle) {
        keyImage.setRotation(angle);
        button.setRotation(angle);
    }


    /**
     * reset clears indicators, highlight and state, then the seed tweens to the anchor, and
     * returnListener shrinks it and updates the owner's pieces on COMPLETE.
     */
    public void returnToAnchor() {
        reset();
        targetPosition = 0;
        position = 0;
        button.setText("");

        Timeline.createSequence()
                .beginSequence()
                .push(Tween.to(this, 1, 0.10526316f).target(anchor.getPosX(), anchor.getPosY()).ease(Quad.IN))
                .end()
                .setCallbackTriggers(TweenCallback.COMPLETE)
                .setCallback(returnListener)
                .start(tweens);
    }

    /**
     * Compares slot coordinates; false when either seed is at 56 or beyond, since getCurrentPoint
     * gives null there.
     */
    public boolean isSameSpot(SeedWidget seed) {
        BoardSlot other = seed.getCurrentPoint();
        BoardSlot current = getCurrentPoint();

        if (other != null && current != null) {
            return current.samePositionAs(other);
        }
        return false;
    }



    public boolean isFinished() {
        return state == 2;
    }

    public int getState() {
        return state;
    }

    public void setLabel(CharSequence text, Color color) {
        button.getLabel().setColor(color);
        button.setText(text.toString());
    }

    public boolean isActive() {
        return active;
    }


    /**
     * Looks for another seed of this owner, under another name, that is on the track below 57 and
     * stands on the slot this seed would land on.
     */
    public boolean hasOtherBlocking(int steps) {
        for (int i = 0; i < screen.seeds.size; i++) {
            SeedWidget seed = screen.seeds.get(i);
            if (!seed.isOwnedBy(owner) || hasSameName(seed) || !seed.canMoveSeed(steps) || !isPathClear(seed, steps)) {
                continue;
            }
            return true;
        }
        return false;
    }

    public int getStep() {
        return step;
    }

    /**
     * Clears position and target, label, indicator and highlight in one call; returnToAnchor
     * relies on it before tweening.
     */
    public void reset() {
        targetPosition = 0;
        position = 0;

        if (button != null) {
            button.setText("");
        }

        hideIndicator();
        setHighlighted(false);
        resetPosition();
        step = 0;
    }

    /**
     * Refused for finished seeds, when no capture window applies, and when an own seed stands on
     * the landing slot.
     */
    public boolean canPlace(int steps) {
        return !isFinished() && canReach(steps) && !hasOtherBlocking(steps);
    }

    public void hideIndicator() {
        if (indicatorImage != null) {
            indicatorImage.setVisible(false);
            // Scale is reset because the pulse from showIndicator may have stopped part way.
            indicatorImage.setScale(1.0f, 1.0f);

            if (tweens != null) {
                tweens.killTarget(indicatorImage);
            }
        }

        magicImage.setVisible(false);
    }

    /**
     * Only while the dice are busy and the owner has more than one piece. With play-again a 6
     * needs another of the owner's pieces, and 0 is always accepted; without it only 0 is.
     */
    public boolean canUsePower(int steps) {
        if (owner.dice.busy && owner.countTotal() > 1) {
            if (screen.settings.playAgain) {
                if (steps == 6 && owner.hasOtherPiece(this, 6)) {
                    return true;
                }
                if (steps == 0) {
                    return true;
                }
                return false;
            }
            if (steps == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The three checks below share the pending state and differ only in the bound: current index
     * below 51, landing below 51, or landing below 57.
     */
    public boolean isFinalMovable() {
        return isPending() && position < 51;
    }

    public boolean canMoveOn(int steps) {
        return isPending() && position + steps < 51;
    }

    public boolean canMoveSeed(int steps) {
        return isPending() && position + steps < 57;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getPosition() {
        return position;
    }

    public float getHomeX() {
        return homeX;
    }

    public boolean isOnSafeSquare() {
        if (isFinished() || isDone()) {
            return false;
        }

        if (owner != null) {
            // From 49 on, a seed is never on a safe square. Below that it depends on the owner being
            // enabled and the current slot being safe.
            if (position > 48) {
                return false;
            }
            if (owner.isSafeZone() && path.get(position).isSafe()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null for 56 and beyond, so isPathClear is false for a landing on the last slot.
     */
    public BoardSlot pointAhead(int steps) {
        int value = position + steps;
        return value >= 56 ? null : path.get(value);
    }

    public float getAnchorY() {
        return anchor.getPosY();
    }

    public boolean isIdle() {
        return state == 0;
    }

    /**
     * Records the start index and the landing: position 20 and steps 5 give start 20 and target
     * 25.
     */
    public void setTarget(int steps) {
        targetPosition = (startPosition = position) + steps;
    }

    public void setIndex(int index) {
        position = index;
    }

    /**
     * Only playable seeds at 46 or below; it checks slot indices 0 to steps minus 1 of the given
     * track.
     */
    public boolean hasSpanMatch(ZonePanel track, int steps) {
        if (!isPlayable() || position > 46) {
            return false;
        }

        int i = 0;
        while (i < steps) {
            if (matchesTrack(track, i)) {
                return true;
            }
            i++;
        }

        return false;
    }

    public boolean isInScoringRange(int steps) {
        if (screen.settings.noCapture) {
            return false;
        }

        // The windows are open below and closed above: (firstStart, 20], (secondStart, 33] and
        // (thirdStart, 46]. A plain move counts targets 13 to 20 in the first one, while landing on a
        // safe square raises the lower bounds by one so that 13 drops out.
        int firstStart = 12;
        int secondStart = 25;
        int thirdStart = 38;

        if (landsOnSafeSquare(steps)) {
            firstStart = 13;
            secondStart = 26;
            thirdStart = 39;
        }

        int target = position + steps;
        switch (getSeedColor()) {
            case "Yellow":
                if (target > firstStart && target <= 20 && board.canTakeYellowZone(owner) || target > secondStart && target <= 33 && board.canTakeBlueZone(owner) || target > thirdStart && target <= 46 && board.canTakeRedZone(owner)) {
                    return true;
                }
                break;
            case "Red":
                if (target > firstStart && target <= 20 && board.canTakeRedZone(owner) || target > secondStart && target <= 33 && board.canTakeGreenZone(owner) || target > thirdStart && target <= 46 && board.canTakeYellowZone(owner)) {
                    return true;
                }
                break;
            case "Blue":
                if (target > firstStart && target <= 20 && board.canTakeBlueZone(owner) || target > secondStart && target <= 33 && board.canTakeRedZone(owner) || target > thirdStart && target <= 46 && board.canTakeGreenZone(owner)) {
                    return true;
                }
                break;
            case "Green":
                if (target > firstStart && target <= 20 && board.canTakeGreenZone(owner) || target > secondStart && target <= 33 && board.canTakeYellowZone(owner) || target > thirdStart && target <= 46 && board.canTakeBlueZone(owner)) {
                    return true;
                }
                break;
        }

        return false;
    }

    public boolean isAtPoint(Array<BoardSlot> points, int index) {
        // Compares coordinates, not slot identity, so slots from different paths can match. A seed
        // past slot 56 (home) matches no slot.
        return index <= 56 && position <= 56 && path.get(position).getPosX() == points.get(index).getPosX() && path.get(position).getPosY() == points.get(index).getPosY();
    }

    /**
     * Zero and 12 never link, and only an idle seed can. An extra roll always does; a bonus roll
     * does when the owner has no barrier, has a flexible one, or cannot link this track.
     */
    public boolean isLinkedMove(int steps) {
        if (steps == 0 || steps == 12 || !isIdle()) {
            return false;
        }

        if (owner.isExtraRoll()) {
            return true;
        }

        if (owner.hasNoBarrier() && owner.isBonusRoll(steps) || owner.isFlexibleBarrier() && owner.isBonusRoll(steps)) {
            return true;
        }

        if (!owner.canLink(track) && owner.isBonusRoll(steps)) {
            return true;
        }

        return false;
    }

    public int countMovable() {
        // No screen or no seeds gives 0.
        if (screen == null || screen.seeds.isEmpty()) {
            return 0;
        }

        int total = 0;
        for (int i = 0; i < screen.seeds.size; i++) {
            SeedWidget other = screen.seeds.get(i);
            // This seed passes its own test when it is pending below 51, so two own seeds on one
            // slot give 2.
            if (!sameOwner(other) || !other.isFinalMovable() || !isSameSpot(other)) {
                continue;
            }

            total = total + 1;
        }

        return total;
    }

    public boolean isIndicatorVisible() {
        return indicatorImage.isVisible();
    }

    public boolean hasBlocker(int steps) {
        // Moves onto a safe square and skippable moves never report a blocker. An opponent seed
        // counts only when it is inactive, not on a safe square, still able to move, and standing
        // where this seed would land.
        if (landsOnSafeSquare(steps) || canSkipTo(steps)) {
            return false;
        }

        for (int i = 0; i < screen.seeds.size; i++) {
            SeedWidget other = screen.seeds.get(i);
            if (other.isOwnedBy(owner) || !other.canMoveOn(steps) || other.isOnSafeSquare() || other.isActive() || !isPathClear(other, steps)) {
                continue;
            }

            return true;
        }

        return false;
    }

    public float getHomeY() {
        return homeY;
    }

    /**
     * A seed with no owner is owned by nobody and counts as an opponent to everyone.
     */
    public boolean isOwnedBy(TourPlayer player) {
        return owner != null && owner.equals(player);
    }

    public void setSpecial(int steps) {
        // Any value other than 11 clears the flag.
        special = steps == 11;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void clearMark() {
        setHighlighted(false);
        setLabel("", Color.GREEN);
        setActive(false);
    }

    /**
     * The label shows steps less one: a count of 4 gives "3".
     */
    public void showStep(int steps) {
        setHighlighted(false);
        setLabel("" + (steps - 1), Color.GREEN);
        setActive(false);
    }

    /**
     * Needs a seed that is not finished, with no target in the forward scan but one in the
     * backward scan.
     */
    public boolean canPlayAny() {
        return !isFinished() && !hasNearbyTarget() && hasBackwardTarget();
    }

    public boolean canMoveAny() {
        if (screen.settings.noCapture) {
            return false;
        }

        if (isFinished()) {
            return false;
        }

        return canAdvanceNow();
    }

    public float getAnchorX() {
        return anchor.getPosX();
    }

    public void markSelected() {
        setHighlighted(true);
        setLabel("", Color.CYAN);
        toFront();
        setActive(true);
    }

    /**
     * State 3 and index 57 make isDone true and keep every path lookup away from the seed.
     */
    public void moveToEnd() {
        step = 0;
        position = 57;
        state = 3;
    }

    /**
     * Landings past 48 never count, which keeps the lookup below the home slots. A safe slot
     * counts only for an owner with safe zones and when canSkipTo does not apply.
     */
    public boolean landsOnSafeSquare(int steps) {
        if (isFinished() || isDone()) {
            return false;
        }

        if (position + steps > 48) {
            return false;
        }

        if (owner.isSafeZone() && path.get(position + steps).isSafe()) {
            if (canSkipTo(steps)) {
                return false;
            }
            return true;
        }

        return false;
    }

    public boolean isDone() {
        return state == 3 || position > 56;
    }

    public boolean isPending() {
        return state == 1;
    }

    /**
     * The mark on this seed is cleared first. Every other own seed on the same slot below 51 is
     * then nudged with the stack count: three stacked seeds give each of the others a count of 3
     * and a label of "2" when no barrier applies.
     */
    public void refreshSeeds() {
        clearMark();
        int matchCount = countMovable();

        for (int i = 0; i < screen.seeds.size; i++) {
            SeedWidget other = screen.seeds.get(i);
            if (sameOwner(other) && other.isFinalMovable() && isSameSpot(other) && !hasSameName(other)) {
                nudgeOther(other, matchCount);
            }
        }
    }

    public boolean isOnOwnEntry() {
        if (isIdle() || isDone() || isFinished() || screen.settings.noCapture) {
            return false;
        }

        if (screen.settings.noCapture) {
            return false;
        }

        // A seed on a safe square is not treated as being on its entry.
        if (isOnSafeSquare()) {
            return false;
        }

        BoardSlot point = getPoint(position);
        if (point == null) {
            return false;
        }

        // True when the current slot is enabled and accepts this owner.
        return point.isEnabled() && point.accepts(owner);
    }

    public boolean canMoveNow(int steps) {
        // The owner's active flag is off while a move animates, so input is refused until
        // markListener restores it.
        if (isDone() || !owner.active) {
            return false;
        }

        int value = position + steps;
        // A landing at 0 only happens from index 0 with no steps, and it is refused.
        if (value > 56 || value == 0) {
            return false;
        }

        if (isLinkedMove(steps)) {
            return true;
        }

        // A finished seed may still move within the bounds above, as long as canSkipTo does not
        // block it.
        return (canMoveForward(steps) || isFinished()) && !canSkipTo(steps);
    }

    public boolean canMoveForward(int steps) {
        int value = position + steps;
        return !isIdle() && !isDone() && value < 57;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * True when the other seed's slot has the same coordinates as the slot steps ahead; false if
     * either slot is null.
     */
    public boolean isPathClear(SeedWidget seed, int steps) {
        BoardSlot other = seed.getCurrentPoint();
        BoardSlot ahead = pointAhead(steps);
        if (other != null && ahead != null) {
            return ahead.samePositionAs(other);
        }

        return false;
    }

    /**
     * Null from 56 on, so seeds on the last slot or done are never matched by coordinates.
     */
    public BoardSlot getCurrentPoint() {
        if (position < 56) {
            return path.get(position);
        }

        return null;
    }

    /**
     * Matches when this seed's slot has the same coordinates as the slot at index steps of the
     * given track.
     */
    public boolean matchesTrack(ZonePanel track, int steps) {
        BoardSlot other = track.slotAt(steps);
        BoardSlot current = getCurrentPoint();

        if (other != null && current != null) {
            return current.samePositionAs(other);
        }

        return false;
    }

    public String getSeedColor() {
        return seedColor;
    }


    public void moveSteps() {
        // setTarget must run first, since both animations end at targetPosition.
        clearStep();
        // Owner input is off for the length of the move. markListener turns it back on when the
        // tween from runMoveTween calls back with END, and canMoveNow checks this flag.
        owner.active = false;
        refreshSeeds();
        if (animated) {
            slideToStep();
        } else {
            animateAlongPath();
        }
    }


    public void startMove() {
        // A special seed skips the track: it is sent home at once and arriveListener handles the
        // COMPLETE event.
        if (isSpecial()) {
            resetToEnd();
            Timeline.createSequence().beginSequence().push(Tween.to(this, 1, 0.10526316f).target(homeX, homeY).ease(Quad.IN)).end().setCallbackTriggers(TweenCallback.COMPLETE).setCallback(arriveListener).start(tweens);
        } else {
            // Otherwise the seed goes on the track at index 0, expanded, with owner input off
            // until arriveListener's END branch runs runMoveTween.
            owner.active = false;
            markReady();
            position = 0;
            targetPosition = 0;
            setExpanded(true);
            owner.ensureStarted();
            Timeline.createSequence().beginSequence().push(Tween.to(this, 1, 0.10526316f).target(path.get(0).getPosX(), path.get(0).getPosY()).ease(Quad.IN)).end().setCallbackTriggers(TweenCallback.END).setCallback(arriveListener).start(tweens);
        }
    }

    /**
     * Done at 57 before the tween starts; returnListener's END branch leaves the seed expanded at
     * the centre.
     */
    public void animateToHome() {
        if (!enabled) {
            return;
        }
        resetToEnd();
        Timeline.createSequence().beginSequence().push(Tween.to(this, 1, 0.10526316f).target(homeX, homeY).ease(Quad.IN)).end().setCallbackTriggers(TweenCallback.END).setCallback(returnListener).start(tweens);
    }

    /**
     * Children and origins are resized along with the stack so scaling and rotation stay centred
     * after the size change. The border is hidden at the expanded size when a board is set.
     */
    public void setExpanded(boolean expanded) {
        if (expanded) {
            setSize(expandedSize, expandedSize);
            if (board != null) {
                borderImage.setVisible(false);
            }
        } else {
            setSize(seedSize, seedSize);
            borderImage.setVisible(true);
        }

        // The button's origin is recentred so that rotations from setKeyRotation stay centred.
        if (button != null) {
            button.setSize(getWidth(), getHeight());
            button.setOrigin(button.getWidth() / 2.0f, button.getHeight() / 2.0f);
        }
        if (seedImage != null) {
            seedImage.setSize(getWidth(), getHeight());
        }
        if (indicatorImage != null) {
            indicatorImage.setSize(getWidth(), getHeight());
            indicatorImage.setOrigin(getWidth() * 0.5f, getHeight() * 0.5f);
        }
        if (keyImage != null) {
            keyImage.setSize(getWidth(), getHeight());
            keyImage.setOrigin(keyImage.getWidth() / 2.0f, keyImage.getHeight() / 2.0f);
        }
        this.setOrigin(getWidth() * 0.5f, getHeight() * 0.5f);
    }


}
