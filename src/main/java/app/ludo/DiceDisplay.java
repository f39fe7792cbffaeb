/*
 * Runs the dice for a turn. startRoll picks the values through rollDice and throws one or two die
 * images to random spots inside the min/max bounds over 1.3s. The animListener END callback then
 * shows the real faces, works out whether the player on turn can move, and tweens the dice back to
 * their home slots. The COMPLETE callback clears busy and hands control on, to advanceTurn in
 * network games or to the robot or human turn logic otherwise. dieOne, dieTwo, state, movable and
 * sixRolled are shared by the roll, the callbacks and the screen, which reads and resets them
 * through the public methods.
 */
package app.ludo;

import aurelienribon.tweenengine.equations.Quad;
import app.game.GameScreen;
import app.game.GameState;
import com.badlogic.gdx.math.MathUtils;
import app.network.MatchQueue;
import app.network.PlayerState;
import app.profile.GameAssets;
import app.profile.GameSettings;
import app.profile.ImageSlot;
import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;

public class DiceDisplay {

    /**
     * Set when a roll starts and cleared only in the COMPLETE callback, resetState or dispose.
     * While it is true, startRoll is ignored.
     */
    public boolean busy;
    public int shownDieOne;
    public int shownDieTwo;
    /**
     * It can differ from getTotal. In single-die mode it stays 0, and resetFirstDie and
     * resetSecondDie zero it while the other die keeps its value.
     */
    private int state; // the sum of the two dice
    private int dieOne;
    private int dieTwo;
    /**
     * Only checkExtraRollBonus sets it true. Every reset path clears it.
     */
    private boolean extraRoll;
    private boolean sixRolled;
    /**
     * When set, the next rollDice takes its values from setRandomDice instead of the preset or
     * random path. The END callback clears it.
     */
    private boolean pendingRoll;
    /**
     * Lets showRandomFaces swap faces from the start of a throw until the END callback.
     */
    private boolean faceCycling;
    /**
     * Whether the player on turn holds a piece matching either die, as judged by hasPieceOfType.
     * The turn hand-off branches on it.
     */
    private boolean movable;
    /**
     * Bounds for the random throw target of each die's lower-left corner.
     */
    private float minX;
    private float minY;
    private float maxX;
    private float maxY;
    private GameScreen screen;
    private TweenManager tweenManager;
    private GameSettings config;
    private Array<Drawable> faceAnimFrames;
    private Array<ImageSlot> faceValues;
    private BoardSlot dieOneSlot;
    private BoardSlot dieTwoSlot;
    private Image dieOneImg;
    private Image dieTwoImg;
    /**
     * Toggled by freeze and unfreeze. It only stops the face cycling; running tweens keep moving.
     */
    private boolean pausedAnim;
    // END fires when the roll tween ends, COMPLETE when the dice are back in place.
    private TweenCallback animListener = new TweenCallback() {
        @Override
        public void onEvent(int type, BaseTween<?> source) {
            switch (type) {
                case TweenCallback.END:
                    pendingRoll = false;
                    faceCycling = false;
                    movable = false;
                    // Shows the final faces. findFaceDrawable gives null for 0, which is dieTwo's
                    // value in single mode, where that image is hidden anyway.
                    dieOneImg.setDrawable(findFaceDrawable(dieOne));
                    dieTwoImg.setDrawable(findFaceDrawable(dieTwo));
                    // updateMovable sets movable and returns true only on a robot turn. On a local
                    // turn the human's pieces are checked here instead.
                    boolean hasMovable = updateMovable();
                    if (!hasMovable && screen.isLocalTurn()) {
                        movable = screen.human.hasPieceOfType(dieOne) || screen.human.hasPieceOfType(dieTwo);
                        if (movable) {
                            // The outcome labels are refreshed only when the human can move.
                            screen.refreshOutcomeLabels();
                        }
                    }
                    // Both home animations fire COMPLETE on this same listener, which carries the
                    // turn forward.
                    if (config.doubleDice) {
                        animateDiceHome();
                    } else {
                        animateSingleDie();
                    }
                    pendingRoll = false;
                    break;
                case TweenCallback.COMPLETE:
                    // Cleared before the hand-off, so the next turn can call startRoll straight
                    // away.
                    busy = false;
                    if (screen.game.isNetworkGame()) {
                        advanceTurn();
                    } else {
                        // tryMovePiece handles the three robot turns and returns false otherwise.
                        // The human branch below then runs only on a local turn.
                        boolean moved = tryMovePiece();
                        if (!moved && screen.isLocalTurn()) {
                            screen.playArrowForStep(1);
                            if (movable) {
                                screen.human.bringToFront();
                            } else if (sixRolled) {
                                clearRoll();
                                screen.changeTurnMode(screen.human.getLevel());
                            } else {
                                clearRoll();
                                screen.refreshOutcomeLabels();
                                screen.changeTurnMode(screen.human.getPartner().getLevel());
                                screen.human.getPartner().startTurn();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }

        }
    };

    public DiceDisplay(GameScreen screen) {
        this.screen = screen;
        this.tweenManager = screen.tweenManager;
        this.config = screen.settings;
        float screenW = screen.screenWidth;
        float screenH = screen.screenHeight;
        faceAnimFrames = new Array<>();
        faceValues = new Array<>();
        // Faces are indexed 1 to 6 so findFaceDrawable can search by the rolled value.
        int[] faceList = new int[]{1, 2, 3, 4, 5, 6};
        GameAssets assets = screen.assets;
        // Loads the three tumbling frames diceRoll1 to diceRoll3 that showRandomFaces cycles
        // through.
        for (int i = 1; i < 4; i++) {
            TextureRegion tr = assets.getRegion("diceRoll" + i);
            faceAnimFrames.add(new TextureRegionDrawable(tr));
        }
        for (int i = 0; i < 6; i++) {
            int face = faceList[i];
            TextureRegion tr = assets.getRegion("dice" + face);
            ImageSlot slot = new ImageSlot(new TextureRegionDrawable(tr));
            slot.setIndex(face);
            faceValues.add(slot);
        }
        float size = screen.boardRenderer.getBoardSize();
        float dieSize = size / 10;
        float pad = size / 60;
        float boardY = screenH / 2.0f;
        float half = size / 2.0f;
        // Throw targets stay on the board. With board size 600 and screen height 1000:
        // dieSize=60, pad=10, y runs 210..730 and x runs 10..530, so x assumes the board starts at 0.
        minY = (boardY - half) + pad;
        maxY = (boardY + half - pad) - dieSize;
        minX = pad;
        maxX = size - minX - dieSize;
        dieOneImg = new Image(faceAnimFrames.get(1));
        dieTwoImg = new Image(faceAnimFrames.get(2));
        dieOneImg.setSize(dieSize, dieSize);
        dieTwoImg.setSize(dieSize, dieSize);
        // Replaces the tumbling frames set just above with still faces: index 1 is face 2 and
        // index 5 is face 6.
        dieOneImg.setDrawable(faceValues.get(1).getDrawable());
        dieTwoImg.setDrawable(faceValues.get(5).getDrawable());
        if (!config.doubleDice) {
            dieTwoImg.setVisible(false);
            float halfW = dieSize / 2;
            // A single die is centred on the screen and on the board's middle height.
            dieOneImg.setPosition(screenW / 2.0f - halfW, boardY - halfW);
            dieOneSlot = new BoardSlot();
            dieOneSlot.setPosition(dieOneImg.getX(), dieOneImg.getY());
        } else {
            dieTwoImg.setVisible(true);
            float centreX = screenW / 2.0f;
            float rowY = boardY - dieSize / 2;
            // Two dice sit side by side and meet at the horizontal centre of the screen.
            dieOneImg.setPosition(centreX - dieSize, rowY);
            dieTwoImg.setPosition(centreX, rowY);
            dieOneSlot = new BoardSlot();
            dieTwoSlot = new BoardSlot();
            // The slots store the home positions the dice tween back to after each throw.
            // BoardSlot rounds them on read.
            dieOneSlot.setPosition(dieOneImg.getX(), dieOneImg.getY());
            dieTwoSlot.setPosition(dieTwoImg.getX(), dieTwoImg.getY());
        }
    }

    /**
     * Called on COMPLETE in offline games. On a robot's turn it either lets that robot pick a
     * piece, gives it another turn after a six, or passes to its partner. It returns true for any
     * robot turn.
     */
    private boolean tryMovePiece() {
        if (screen.isRobot1Turn()) {
            if (movable) {
                screen.robot1.bringToFront();
                screen.robot1.showHint();
            } else if (sixRolled) {
                clearRoll();
                screen.robot1.startTurn();
            } else {
                clearRoll();
                screen.changeTurnMode(screen.robot1.getPartner().getLevel());
                screen.robot1.getPartner().startTurn();
            }
            return true;
        } else if (screen.isRobot2Turn()) {
            if (movable) {
                screen.robot2.bringToFront();
                screen.robot2.showHint();
            } else if (sixRolled) {
                clearRoll();
                screen.robot2.startTurn();
            } else {
                clearRoll();
                screen.changeTurnMode(screen.robot2.getPartner().getLevel());
                screen.robot2.getPartner().startTurn();
            }
            return true;
        } else if (screen.isRobot3Turn()) {
            if (movable) {
                screen.robot3.bringToFront();
                screen.robot3.showHint();
            } else if (sixRolled) {
                clearRoll();
                screen.robot3.startTurn();
            } else {
                clearRoll();
                screen.changeTurnMode(screen.robot3.getPartner().getLevel());
                screen.robot3.getPartner().startTurn();
            }
            return true;
        }
        return false;
    }

    /**
     * Returns true only on a robot turn, after storing in movable whether that robot has a piece
     * matching either die.
     */
    private boolean updateMovable() {
        if (screen.isRobot1Turn()) {
            movable = screen.robot1.hasPieceOfType(dieOne) || screen.robot1.hasPieceOfType(dieTwo);
            return true;
        } else if (screen.isRobot2Turn()) {
            movable = screen.robot2.hasPieceOfType(dieOne) || screen.robot2.hasPieceOfType(dieTwo);
            return true;
        } else if (screen.isRobot3Turn()) {
            movable = screen.robot3.hasPieceOfType(dieOne) || screen.robot3.hasPieceOfType(dieTwo);
            return true;
        }
        return false;
    }

    private void rollDice() {
        // In a network game the values are picked only on the local turn; on other turns dieOne
        // and dieTwo keep what was already stored.
        if (screen.game.isNetworkGame()) {
            if (screen.isLocalTurn()) {
                if (pendingRoll) {
                    setRandomDice();
                } else {
                    // resolveDieValue always draws a fresh random 1 to 6 in network games, so the
                    // presets are read here and then cleared by GameState.reset().
                    dieOne = resolveDieValue(GameState.getPresetDieOne());
                    dieTwo = resolveDieValue(GameState.getPresetDieTwo());
                    GameState.reset();
                    shownDieOne = dieOne;
                    shownDieTwo = dieTwo;
                }
            }
        } else {
            if (pendingRoll) {
                setRandomDice();
            } else {
                dieOne = resolveDieValue(GameState.getPresetDieOne());
                dieTwo = resolveDieValue(GameState.getPresetDieTwo());
                GameState.reset();
                shownDieOne = dieOne;
                shownDieTwo = dieTwo;
            }
        }
        // In offline play, a visible arrow on the local turn replaces the values with
        // setRandomDice, so dieOne becomes 6.
        if (screen.isLocalTurn()) {
            if (screen.isArrowVisible()) {
                if (!screen.game.isNetworkGame()) {
                    setRandomDice();
                }
            }
        }
        // autoSelectPiece runs on every offline turn but only on the local turn in a network game.
        if (screen.game.isNetworkGame() && screen.isLocalTurn()) {
            autoSelectPiece();
        } else if (!screen.game.isNetworkGame()) {
            autoSelectPiece();
        }
        // Single mode zeroes dieTwo and state, so a six comes only from dieOne. In double mode
        // sixRolled needs a total of 12, meaning both dice show six.
        if (!config.doubleDice) {
            state = 0;
            dieTwo = 0;
            sixRolled = (dieOne == 6);
        } else {
            state = dieOne + dieTwo;
            sixRolled = (state == 12);
        }
        // A six on either die pauses the turn player. In single mode only dieOne can trigger this,
        // since dieTwo was just zeroed.
        if (dieOne == 6 || dieTwo == 6) {
            screen.pauseTurnPlayer();
        }
        // The roll is broadcast only in a network game and when the human passes isAtLevel.
        if (screen.game.isNetworkGame()) {
            if (screen.human.isAtLevel()) {
                sendRoll(dieOne, dieTwo);
            }
        }
    }

    /**
     * Waits 0.3s, then moves both dice to their slots in parallel over 0.4s. The COMPLETE callback
     * fires once for the whole timeline.
     */
    private void animateDiceHome() {
        float x = dieOneSlot.getPosX();
        float y = dieOneSlot.getPosY();
        float x2 = dieTwoSlot.getPosX();
        float y2 = dieTwoSlot.getPosY();
        Timeline timeline = Timeline.createSequence().pushPause(0.3f).beginParallel();
        timeline.push(Tween.to(dieOneImg, 1, 0.4f)
                .target(x, y)
                .ease(Quad.OUT));
        timeline.push(Tween.to(dieTwoImg, 1, 0.4f)
                .target(x2, y2)
                .ease(Quad.OUT));
        timeline.end();
        timeline.setCallback(animListener).setCallbackTriggers(TweenCallback.COMPLETE);
        timeline.start(tweenManager);
    }

    /**
     * Same return as animateDiceHome for the single die: after a 0.3s delay it moves over 0.4s,
     * and COMPLETE fires on animListener.
     */
    private void animateSingleDie() {
        float x = dieOneSlot.getPosX();
        float y = dieOneSlot.getPosY();
        Tween.to(dieOneImg, 1, 0.4f)
                .target(x, y)
                .delay(0.3f)
                .ease(Quad.OUT)
                .setCallback(animListener).setCallbackTriggers(TweenCallback.COMPLETE)
                .start(tweenManager);
    }

    /**
     * Ignored while busy. busy is set before the 1.3s throw starts, so a second tap is dropped.
     * faceCycling lets showRandomFaces animate until the END callback.
     */
    private void startSingleRoll() {
        if (!busy) {
            sixRolled = false;
            movable = false;
            busy = true;
            faceCycling = true;
            rollDice();
            // The throw target is random and independent of the rolled value. rollDice has already
            // run, so the values are fixed before the throw begins.
            float x = MathUtils.random(minX, maxX);
            float y = MathUtils.random(minY, maxY);
            screen.soundPlayer.playRollingDice();
            Tween.to(dieOneImg, 1, 1.3f)
                    .target(x, y)
                    .ease(Quad.IN)
                    .setCallback(animListener).setCallbackTriggers(TweenCallback.END)
                    .start(tweenManager);
        }
    }

    /**
     * The double-dice version of startSingleRoll. Each die gets its own random target, and the
     * parallel timeline fires END once, after both tweens finish.
     */
    private void startDoubleRoll() {
        if (!busy) {
            sixRolled = false;
            movable = false;
            busy = true;
            faceCycling = true;
            rollDice();
            float x1 = MathUtils.random(minX, maxX);
            float y1 = MathUtils.random(minY, maxY);
            float x2 = MathUtils.random(minX, maxX);
            float y2 = MathUtils.random(minY, maxY);
            screen.soundPlayer.playRollingDice();
            Timeline timeline = Timeline.createSequence().beginParallel();
            timeline.push(Tween.to(dieOneImg, 1, 1.3f)
                    .target(x1, y1)
                    .ease(Quad.IN));
            timeline.push(Tween.to(dieTwoImg, 1, 1.3f)
                    .target(x2, y2)
                    .ease(Quad.IN));
            timeline.end();
            timeline.setCallback(animListener).setCallbackTriggers(TweenCallback.END);
            timeline.start(tweenManager);
        }
    }

    /**
     * Packs both values into a PlayerState of kind 16 with a fresh roll id and queues it on the
     * shared MatchQueue.
     */
    private void sendRoll(int first, int second) {
        if (screen.game.isNetworkGame()) {
            PlayerState ps = new PlayerState();
            ps.setDice(first, second);
            ps.setKind(16);
            ps.refreshRollId();
            MatchQueue.getInstance().addOutgoing(ps);
        }
    }

    /**
     * dieOne is always 6. dieTwo ranges over 1 to 6 on the local turn but only 1 to 5 otherwise,
     * so a double six can come only on the local turn.
     */
    private void setRandomDice() {
        dieOne = 6;
        if (screen.isLocalTurn()) {
            dieTwo = MathUtils.random(1, 6);
        } else {
            dieTwo = MathUtils.random(1, 5);
        }
        shownDieOne = dieOne;
        shownDieTwo = dieTwo;
    }

    // Turn modes 34..37 belong to player four, two, one and three.
    private void autoSelectPiece() {
        // A roll is picked here only when the player for the current mode has nothing but finished
        // pieces.
        switch (screen.getTurnMode()) {
            case 34:
                if (screen.human.hasOnlyFinishedPieces()) {
                    pickAutoRoll();
                }
                break;
            case 35:
                if (screen.robot2.hasOnlyFinishedPieces()) {
                    pickAutoRoll();
                }
                break;
            case 36:
                if (screen.robot1.hasOnlyFinishedPieces()) {
                    pickAutoRoll();
                }
                break;
            case 37:
                if (screen.robot3.hasOnlyFinishedPieces()) {
                    pickAutoRoll();
                }
                break;
            default:
                break;
        }
    }

    /**
     * MathUtils.random(int, int) includes both ends. If tickAndScore gives 0 or less, or is not
     * called, dieOne falls back to 1 to 5; dieTwo is always 1 to 5.
     */
    private void pickAutoRoll() {
        dieOne = 0;
        if (screen.isLocalTurn() && !screen.game.isNetworkGame()) {
            dieOne = screen.human.tickAndScore();
        }
        if (dieOne <= 0) {
            dieOne = MathUtils.random(1, 5);
        }
        dieTwo = MathUtils.random(1, 5);

        shownDieOne = dieOne;
        shownDieTwo = dieTwo;
    }

    /**
     * A preset is kept only in an offline game on a non-local turn. For example, a preset of 4 on
     * an offline robot turn gives 4, while a preset of 0 gives a random 1 to 6.
     */
    private int resolveDieValue(int v) {
        if (screen.game.isNetworkGame() || screen.isLocalTurn()) {
            v = 0;
        }
        if (v <= 0) {
            v = MathUtils.random(1, 6);
        }
        return v;
    }

    /**
     * A linear search over the six faces. Any value outside 1 to 6 returns null.
     */
    private Drawable findFaceDrawable(int value) {
        for (ImageSlot slot : faceValues) {
            if (slot.getIndex() == value) {
                return slot.getDrawable();
            }
        }
        return null;
    }

    public boolean isExtraRoll() {
        return extraRoll;
    }

    public boolean isMovable() {
        return movable;
    }

    /**
     * Runs after every network roll. On robot1's turn it switches to mode 36 when a piece can
     * move, or to mode 34 with the roll cleared, then calls robot1.onHide(). Otherwise only a
     * human at level with no movable piece and no six gets the roll cleared and mode 36.
     */
    public void advanceTurn() {
        if (screen.isRobot1Turn()) {
            if (movable) {
                screen.changeTurnMode(36);
            } else {
                screen.changeTurnMode(34);
                clearRoll();
            }
            screen.robot1.onHide();
        } else {
            if (screen.human.isAtLevel()) {
                if (!movable && !sixRolled) {
                    clearRoll();
                    screen.refreshOutcomeLabels();
                    screen.changeTurnMode(36);
                }
            }
        }
    }

    public void freeze() {
        pausedAnim = true;
    }

    /**
     * Clears every roll field, busy included, so a new roll can start.
     */
    public void resetState() {
        busy = false;
        state = 0;
        dieOne = 0;
        dieTwo = 0;
        extraRoll = false;
        shownDieOne = 0;
        shownDieTwo = 0;
        sixRolled = false;
        movable = false;
        pendingRoll = false;
    }

    /**
     * Zeroes state as well, so getSum no longer reflects the remaining die.
     */
    public void resetFirstDie() {
        dieOne = 0;
        state = 0;
        extraRoll = false;
    }

    /**
     * The counterpart of resetFirstDie, and it zeroes state too.
     */
    public void resetSecondDie() {
        dieTwo = 0;
        state = 0;
        extraRoll = false;
    }

    /**
     * Unlike resetState it keeps busy, sixRolled, pendingRoll and the shown values.
     */
    public void clearRoll() {
        state = 0;
        dieOne = 0;
        dieTwo = 0;
        extraRoll = false;
        movable = false;
    }

    public void unfreeze() {
        pausedAnim = false;
    }

    /**
     * Both roll paths return at once while busy is set.
     */
    public void startRoll() {
        if (config.doubleDice) {
            startDoubleRoll();
        } else {
            startSingleRoll();
        }
    }

    public void setPendingRoll(boolean on) {
        this.pendingRoll = on;
    }

    /**
     * Sets the actual and shown values but leaves state and sixRolled as they were, so getSum and
     * isSixRolled don't follow these values.
     */
    public void setDiceValues(int dieOne, int dieTwo) {
        this.dieOne = dieOne;
        this.dieTwo = dieTwo;
        this.shownDieOne = dieOne;
        this.shownDieTwo = dieTwo;
    }

    /**
     * Applies only with elevenRule and a total of 11, such as 5 and 6. Single mode never reaches
     * it, because state stays 0 there. Grants an extra roll when the player on turn has a positive
     * countIdlePieces.
     */
    public void checkExtraRollBonus() {
        if (config.elevenRule && state == 11) {
            if (screen.isLocalTurn()) {
                if (screen.human.countIdlePieces() > 0) {
                    extraRoll = true;
                }
            } else if (screen.isRobot1Turn()) {
                if (screen.robot1.countIdlePieces() > 0) {
                    extraRoll = true;
                }
            } else if (screen.isRobot2Turn()) {
                if (screen.robot2.countIdlePieces() > 0) {
                    extraRoll = true;
                }
            } else {
                if (screen.isRobot3Turn()) {
                    if (screen.robot3.countIdlePieces() > 0) {
                        extraRoll = true;
                    }
                }
            }
        }
    }

    /**
     * MathUtils.random(int) includes its bound, so each call picks any of the three tumbling
     * frames for each image.
     */
    public void showRandomFaces() {
        if (faceCycling && !pausedAnim) {
            dieOneImg.setDrawable(faceAnimFrames.get(MathUtils.random(faceAnimFrames.size - 1)));
            dieTwoImg.setDrawable(faceAnimFrames.get(MathUtils.random(faceAnimFrames.size - 1)));
        }
    }

    /**
     * The second die goes on the stage only in double mode.
     */
    public void addImagesToStage() {
        if (config.doubleDice) {
            screen.stage.addActor(dieOneImg);
            screen.stage.addActor(dieTwoImg);
        } else {
            screen.stage.addActor(dieOneImg);
        }
    }

    /**
     * Emptying faceValues makes findFaceDrawable return null for every value afterwards.
     */
    public void dispose() {
        faceValues.clear();
        faceAnimFrames.clear();
        busy = false;
        state = 0;
        dieOne = 0;
        dieTwo = 0;
        extraRoll = false;
        shownDieOne = 0;
        shownDieTwo = 0;
        sixRolled = false;
        movable = false;
        pendingRoll = false;
    }

    /**
     * Unlike getSum, this works in single mode too: dieTwo is 0 there, so the total equals dieOne.
     */
    public int getTotal() {
        return dieOne + dieTwo;
    }

    public int getDieOne() {
        return dieOne;
    }

    public int getDieTwo() {
        return dieTwo;
    }

    public int getSum() {
        return state;
    }

    public boolean isSixRolled() {
        return sixRolled;
    }
}
