/*
 * Keeps one player's side of the board game: persisted dead, finished and tour-progress flags, a
 * score shown in a rotated label, links to up to two zone panels, and the selected and pending
 * pieces of the current move. Most queries scan screen.seeds and keep only pieces where
 * isOwnedBy(this) holds. Event methods forward to an ArcadeMode handler when variant is 27 or a
 * HandTutorial when it is 28, and setVariant must run first to create them. Piece positions
 * persist through savedStates: saveToFile snapshots and writes JSON, and loadFromFile fills the
 * buffer that restoreSavedState later applies and clears.
 */
package app.profile;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;

import app.game.GameScreen;
import app.game.GameState;
import app.ludo.AppPrefs;
import app.ludo.BoardSlot;
import app.ludo.DiceDisplay;
import app.ludo.ItemData;
import app.ludo.MatchPair;
import app.ludo.ProfileCard;
import app.ludo.SeedWidget;
import app.ludo.ZonePanel;

import com.badlogic.gdx.math.MathUtils;

public class TourPlayer {

    public GameScreen screen;
    /**
     * Taken from screen.settings; supplies the preferences, barrier mode, opponent level text and
     * play-again flag read throughout.
     */
    protected GameSettings config;
    public String name;
    private String note = "";
    private int level;
    /**
     * Only changed through incrementCounter and resetCounter, and read through getCounter.
     */
    private int counter;
    Preferences preferences;
    public DiceDisplay dice;
    /**
     * Read from preferences in tour mode at construction and written back by every setDead call
     * under getStorageKey() + "_isDead".
     */
    private boolean dead;
    /**
     * Mirrors the "tourProgress" preference kept per name; setTourProgress and saveToFile write it
     * back.
     */
    private boolean tourStarted;
    private boolean finished;
    /**
     * Lets tickAndScore do its check only on every second call.
     */
    private int tickCounter;
    /**
     * Only 90, 180 and 270 place the score container on the stage; any other value leaves it
     * unplaced.
     */
    private int rotation;
    private ProfileCard messageBox;
    /**
     * Matched by substring: "Rigid", "Flexible" and "None" select the barrier queries further
     * down.
     */
    private String barrier;
    boolean showHand;
    boolean noCapture;
    private boolean safeZone;
    private Table container;
    private Label scoreLabel;
    /**
     * Shared by updatePieces to build count labels; it is cleared before each use, so no text
     * carries over between pieces.
     */
    private com.badlogic.gdx.utils.StringBuilder textBuffer = new com.badlogic.gdx.utils.StringBuilder();

    /**
     * Must be set before the score can reach the overflow limit, since checkScoreOverflow writes
     * partner.score without a null check; countNeighborhood follows this link up to three hops.
     */
    private TourPlayer partner;
    ZonePanel primaryLink;
    ZonePanel secondaryLink;
    /**
     * Compared with each zone's color in findLinks to pick the primary and secondary zone panels.
     */
    String primaryLinkName = "";
    String secondaryLinkName = "";
    public int score;
    /**
     * The piece of the current move; canAcceptMove, findBlockingPiece, onPieceDone and resetBoard
     * all read it.
     */
    private SeedWidget selectedPiece;
    /**
     * Set only by findBlockingPiece and sent back to its anchor by resetBoard.
     */
    private SeedWidget pendingPiece;

    /**
     * 27 routes events to humanHandler and 28 to robotHandler; any other value, including the
     * default 0, makes the dispatch methods do nothing.
     */
    private int variant;
    private ArcadeMode humanHandler;
    private HandTutorial robotHandler;
    /**
     * Written as a side effect of countMatches and read back by updatePieces for the label text.
     */
    private int matchCount;
    private boolean needsRefresh;
    private AutoMover helper;
    public boolean active = true;
    /**
     * Starts at 0, so the first autoPlace resets GameState; applyIncentive sets it to 0 and
     * resetBoard to 1, which lets autoPlace search again.
     */
    private int phase;
    /**
     * Snapshots of owned pieces, filled by saveState or loadFromFile and emptied after saveToFile
     * writes them or restoreSavedState applies them.
     */
    private Array<ItemData> savedStates = new Array<>();

    /**
     * screen must already carry settings, diceDisplay and label styles, since every field below is
     * copied from them.
     */
    public TourPlayer(GameScreen screen, String name) {
        this.name = name;
        this.screen = screen;
        this.config = screen.settings;
        this.preferences = config.prefs;
        this.dice = screen.diceDisplay;
        this.barrier = config.barrier;
        this.showHand = config.oppHand;
        this.noCapture = config.noCapture;
        this.safeZone = config.safeZone;

        // The label starts as "20" and pack sizes the container to it, so placeScoreLabel can use
        // its width before the text is set to 0.
        this.container = new Table();
        this.scoreLabel = new Label("20", screen.mediumLabelStyle);
        this.container.setBackground(screen.alertDrawable);
        this.container.add(scoreLabel);
        this.container.pack();

        // getStorageKey depends on screen.game, so these reads need screen assigned above; outside
        // tour mode the three flags keep their default false.
        if (isTourMode()) {
            dead = config.prefs.getBoolean(getStorageKey() + "_isDead");
            tourStarted = config.prefs.getBoolean(name + "tourProgress");
            finished = config.prefs.getBoolean(getStorageKey() + "_isFinished");
        }
    }

    public void onPause() {
        if (variant == 27) {
            humanHandler.resetCounter();
        } else if (variant == 28) {
            robotHandler.resetCounter();
        }
    }

    public void updateScore() {
        if (variant == 27) {
            humanHandler.refresh();
        } else if (variant == 28) {
            robotHandler.updateScoreLabel();
        }
    }

    public void refreshButtons() {
        if (variant == 27) {
            humanHandler.updateButtons();
        } else if (variant == 28) {
            robotHandler.refreshHintButton();
        }
    }

    public void onStart() {
        if (variant == 27) {
            humanHandler.startRound();
        }
    }

    /**
     * The tour-progress preference is cleared before the handler resets, whichever variant is
     * active.
     */
    public void onStop() {
        setTourProgress(false);
        if (variant == 27) {
            humanHandler.reset();
        } else if (variant == 28) {
            robotHandler.refreshHandPosition();
        }

    }

    public void hideHand() {
        if (variant == 28) {
            robotHandler.hideHand();
        }
    }

    public void createHandForLevel(int level) {
        if (variant == 28) {
            robotHandler.createHandForLevel(level);
        }
    }

    public void selectGroup(int value, int source) {
        if (variant == 27) {
            humanHandler.selectGroup(value, source);
        }
    }

    public void createHand() {
        if (variant == 28) {
            robotHandler.createHand();
        }
    }

    public void showHelp() {
        if (variant == 28) {
            robotHandler.showHandWithHint();
        }
    }

    public void onLeave() {
        if (variant == 27) {
            humanHandler.refreshHouses();
        } else if (variant == 28) {
            robotHandler.resetBoard();
        }
    }

    public void showHint() {
        if (variant == 28) {
            robotHandler.showHint();
        }

    }

    public void cancelSelection() {
        if (variant == 27) {
            humanHandler.cancelSelection();
        }
    }

    public void refreshLabel(int index) {
        if (variant == 27) {
            humanHandler.refreshLabel(index);
        }
    }

    /**
     * Hides or shows this player's pieces in the primary zone to match the dead flag; no
     * secondary-zone update is made here.
     */
    public void syncLink() {
        if (primaryLink != null) {
            primaryLink.setOwnedHidden(dead);
        }
    }

    void claimLinkedZones() {
        if (primaryLink != null) {
            primaryLink.setOwner(this);
        }
        if (secondaryLink != null) {
            secondaryLink.setOwner(this);
        }
    }

    /**
     * A null argument keeps the current link instead of clearing it.
     */
    public void setLinks(ZonePanel primary, ZonePanel secondary) {
        if (primary != null) {
            this.primaryLink = primary;
            primary.setOwnerOnly(this);
        }
        if (secondary != null) {
            this.secondaryLink = secondary;
            secondary.setOwnerOnly(this);
        }
    }

    /**
     * Finishes only when no owned piece is still not done; with no owned pieces at all the player
     * also counts as finished. The flag is saved before checkTourEnd reacts to it.
     */
    public void tryFinish() {
        if (!hasPendingPieces()) {
            finished = true;
            config.prefs.putBoolean(getStorageKey() + "_isFinished", finished).flush();
            checkTourEnd();
        }
    }

    private int getMatchCount() {
        return matchCount;
    }

    public void onEnd() {
        if (variant == 27) {
            humanHandler.saveState();
        } else if (variant == 28) {
            robotHandler.saveState();
        }

    }

    /**
     * The status text is cleared only for a living player, so a red "out" message stays while the
     * player is dead. messageBox must be set for that path.
     */
    private void resetFinished() {
        finished = false;
        if (!dead) {
            messageBox.setStatusText("", Color.WHITE);
        }
        config.prefs.putBoolean(getStorageKey() + "_isFinished", finished).flush();
    }

    /**
     * At one billion both this score and the partner's return to 0; for example, 999,999,999 plus
     * one from onScored triggers the reset and the congratulation dialog.
     */
    private void checkScoreOverflow() {
        if (score >= 1000000000) {
            score = 0;
            partner.score = 0;

            String text = screen.game.formatText("congrats") + " " + config.playerName;
            screen.messageDialog.show(text + ". " + screen.game.formatText("resetScoreInfo"));
        }
    }

    /**
     * 180 puts the container at the bottom right above the bottom inset, 90 at the right just
     * below the layout offset, and 270 at the bottom left two pixels in. The text is reset to 0 in
     * every case, including unplaced rotations.
     */
    private void placeScoreLabel() {
        int rotation = this.rotation;
        switch (rotation) {
            case 180:
                container.setPosition(screen.screenWidth - container.getWidth(), screen.game.gameService.getBottomInset());
                screen.stage.addActor(container);
                break;
            case 90:
                container.setPosition(screen.screenWidth - container.getWidth(), screen.game.getLayoutOffset() - container.getHeight());
                screen.stage.addActor(container);
                break;
            case 270:
                container.setPosition(2, screen.game.gameService.getBottomInset());
                screen.stage.addActor(container);
                break;
        }
        scoreLabel.setText(0);
    }

    /**
     * Counts owned pieces that can still move on, share the given piece's color and stand on its
     * spot, the piece itself included when it qualifies; more than one means at least two
     * same-colored pieces are stacked there.
     */
    private boolean isFreeze(SeedWidget widget) {
        int size = screen.seeds.size;
        int count = 0;
        for (int i = 0; i < size; i++) {
            SeedWidget other = screen.seeds.get(i);
            if (other.isOwnedBy(this)
                    && other.canMoveOnward()
                    && other.getSeedColor().equals(widget.getSeedColor())
                    && other.isSameSpot(widget)) {
                count++;
            }
        }
        return count > 1;
    }

    /**
     * A finished piece always passes; other pieces pass only when the barrier mode contains
     * "None".
     */
    private boolean canPlace(SeedWidget widget) {
        return widget.isFinished() || hasNoBarrier();
    }

    private boolean hasPendingPieces() {
        int size = screen.seeds.size;
        for (int i = 0; i < size; i++) {
            SeedWidget widget = screen.seeds.get(i);
            if (widget.isOwnedBy(this)
                    && !widget.isDone()) {
                return true;
            }
        }
        return false;
    }

    /**
     * In tour mode hasMoreThanTwo ends the game with this player current and scored; otherwise
     * hasThreeOrMore only shows the board and marks tour progress. Outside tour mode the game ends
     * once any player has finished.
     */
    private void checkTourEnd() {
        if (isTourMode()) {
            screen.showFinishedMarks();
            if (finished) {
                messageBox.setStatusText(screen.game.formatText("finished"), Color.WHITE);
            }

            if (screen.hasMoreThanTwo()) {
                setTourProgress(false);
                screen.setGameOver(true);
                screen.setCurrentPlayer(this);
                onScored();
            } else {
                if (screen.hasThreeOrMore()) {
                    screen.setBoardVisible(true);
                    setTourProgress(true);
                    screen.setCurrentPlayer(this);
                }
            }
        } else {
            if (screen.hasFinishedPlayer()) {
                screen.setGameOver(true);
                screen.setCurrentPlayer(this);
                // Online, onPieceDone scores the finishing move.
                if (!screen.game.isNetworkGame()) {
                    onScored();
                }
            }
        }
    }

    private void setTourProgress(boolean value) {
        tourStarted = value;
        AppPrefs.gamePrefs.putBoolean(name + "tourProgress", value).flush();
    }

    /**
     * Stores die minus one, floored at 0, split across the two preset dice. dieTwo takes whatever
     * split leaves, so dieOne + dieTwo always equals that reduced value; die 1 or 0 gives 0 for both.
     * Setting phase to 0 makes the next autoPlace call GameState.reset instead of searching.
     */
    private void applyIncentive(int die) {
        die--;
        die = Math.max(die, 0);
        // MathUtils.random(n) returns 0 to n inclusive; for die 7 the reduced value is 6, dieOne
        // is 0 to 3 and dieTwo is 6 to 3.
        int dieOne = MathUtils.random(die / 2);
        int dieTwo = die - dieOne;
        GameState.setPresetDieOne(dieOne);
        GameState.setPresetDieTwo(dieTwo);
        GameState.setPresetPending(true);
        phase = 0;
    }

    /**
     * countMatches runs first on every call, so matchCount is fresh whenever updatePieces reads it
     * after this test.
     */
    private boolean hasMatchOrDuplicate(SeedWidget widget) {
        return countMatches(widget) > 1
                || isFreeze(widget);
    }

    /**
     * Rejects the empty string and any non-digit character, including a sign, so values parsed
     * after this check are never negative.
     */
    private boolean isDigits(String str) {
        if (str.length() < 1) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Unlike isFreeze, color is ignored here; the given piece is counted too when it is owned and
     * can move on.
     */
    private int countMatches(SeedWidget piece) {
        int size = screen.seeds.size;
        matchCount = 0;
        for (int i = 0; i < size; i++) {
            SeedWidget widget = screen.seeds.get(i);
            if (widget.isOwnedBy(this)
                    && widget.canMoveOnward()
                    && widget.isSameSpot(piece)) {
                matchCount++;
            }
        }
        return matchCount;
    }

    /**
     * Appends one entry per owned piece without clearing first; position goes to first, step to
     * second, state to third, and the name to label, which restorePiece matches on.
     */
    private void saveState() {
        int size = screen.seeds.size;

        for (int i = 0; i < size; i++) {
            SeedWidget widget = screen.seeds.get(i);
            if (widget.isOwnedBy(this)) {
                ItemData data = new ItemData();
                data.setFirst(widget.getPosition());
                data.setLabel(widget.getName());
                data.setSecond(widget.getStep());
                data.setThird(widget.getState());
                data.setEnabled(widget.isActive());
                savedStates.add(data);
            }
        }
    }

    /**
     * Only the player named "Robot1" reads a value; the key depends on tournament mode, and the
     * entry is removed and flushed before decoding, so it can be read once. Undecodable or
     * non-numeric text gives 0.
     */
    private int readComputerPerf() {
        if (name.equals("Robot1")) {
            if (screen.game.isTournament()) {
                if (preferences.contains("ComputerTourperf")) {
                    String score = preferences.getString("ComputerTourperf");
                    preferences.remove("ComputerTourperf");
                    preferences.flush();
                    score = StringCodec.decode(score);
                    if (!isDigits(score)) {
                        return 0;
                    }
                    return Integer.parseInt(score);
                }
            } else if (preferences.contains("Computerperf")) {
                String score = preferences.getString("Computerperf");
                preferences.remove("Computerperf");
                preferences.flush();
                score = StringCodec.decode(score);
                if (!isDigits(score)) {
                    return 0;
                }
                return Integer.parseInt(score);
            }
        }
        return 0;
    }

    /**
     * Every saved entry whose label equals the piece name is applied in order, so with duplicates
     * the last one wins.
     */
    private void restorePiece(SeedWidget widget) {
        int size = savedStates.size;
        for (int i = 0; i < size; i++) {
            ItemData data = savedStates.get(i);
            if (widget.getName().equals(data.getLabel())) {

                widget.setState(data.getThird());
                widget.setStep(data.getSecond());
                widget.setActive(data.getEnabled());
                widget.setIndex(data.getFirst());

                // A living, unfinished player's onward piece goes back to the board slot at its
                // saved index, if that slot exists.
                if (widget.canMoveOnward() && !dead && !finished) {
                    BoardSlot piece = widget.getPoint(data.getFirst());
                    if (piece != null) {
                        widget.setPosition(piece.getPosX(), piece.getPosY());
                    }
                    widget.setExpanded(true);
                } else if (widget.isIdle() && !finished || dead) {
                    widget.setExpanded(false);
                    widget.setPosition(widget.getAnchorX(), widget.getAnchorY());
                    widget.setIndex(0);
                    widget.setState(0);
                } else if (widget.isDone() || data.getFirst() == 56 || finished) {
                    widget.setExpanded(true);
                    widget.setPosition(widget.getHomeX(), widget.getHomeY());
                    widget.setIndex(57);
                    widget.setState(3);
                }
            }
        }
    }

    /**
     * When the game state is 33 the name gets a "Tour" suffix, so "Robot1" stores under
     * "Robot1Tour"; every flag key and the JSON file name derive from this.
     */
    String getStorageKey() {
        if (screen.game.getState() == 33) {
            return name + "Tour";
        }
        return name;
    }

    public boolean isRigidBarrier() {
        return barrier.contains("Rigid");
    }

    // Returns the first die value for which one of this player's pieces can reach an opponent piece.
    private int findMove(int die) {
        int result = 0;
        for (int i = 0; i < screen.seeds.size; i++) {
            SeedWidget widget = screen.seeds.get(i);
            if (widget.isOwnedBy(this)
                    && widget.isFinalMovable()) {
                // findPartnerMove returns either die or 0, so the first positive result ends the
                // search.
                result = findPartnerMove(widget, die);
                if (result > 0) {
                    return result;
                }
            }
        }
        return result;
    }

    /**
     * The first call of each pair returns 0; the second resets the counter and, when every idle
     * and onward piece count equals the finished count, returns the steps left for the first
     * finished piece below 56.
     */
    public int tickAndScore() {
        tickCounter++;
        if (tickCounter < 2) {
            return 0;
        }
        tickCounter = 0;

        int all = countTotal();
        int gold = countDoneBlocks();
        if (gold == all) {
            return getRemainingSteps();
        }
        return 0;
    }

    /**
     * The pair is cleared first, so it is empty when false is returned. Only the first owned
     * pending piece of another color on the seed's spot is taken, stored as 1 with the seed as 2;
     * setting i to size ends the loop.
     */
    boolean collectPairs(SeedWidget seed, MatchPair pair) {
        int size = screen.seeds.size;
        pair.clear();
        boolean found = false;
        for (int i = 0; i < size; i++) {
            SeedWidget other = screen.seeds.get(i);
            if (other.isOwnedBy(this)
                    && other.isPending()
                    && !other.getSeedColor().equals(seed.getSeedColor())
                    && other.isSameSpot(seed)) {
                pair.add(other, 1);
                pair.add(seed, 2);
                i = size;
                found = true;
            }
        }
        return found;
    }

    public void refreshPieces() {
        int size = screen.seeds.size;

        for (int i = 0; i < size; i++) {
            SeedWidget current = screen.seeds.get(i);
            if (current.isOwnedBy(this)) {
                current.moveToEnd();
            }
        }
    }

    public ZonePanel getPrimaryLink() {
        return primaryLink;
    }

    /**
     * Only pieces not owned by this player are tested; a clear path to any of them returns die.
     */
    private int findPartnerMove(SeedWidget temp, int die) {
        for (int i = 0; i < screen.seeds.size; i++) {
            SeedWidget other = screen.seeds.get(i);
            if (!other.isOwnedBy(this)
                    && other.isFinalMovable()) {
                if (temp.isPathClear(other, die)) {
                    return die;
                }
            }
        }
        return 0;
    }

    /**
     * Type 0 never matches, without scanning the pieces.
     */
    public boolean hasPieceOfType(int type) {
        if (type == 0) {
            return false;
        }
        for (int i = 0; i < screen.seeds.size; i++) {
            SeedWidget current = screen.seeds.get(i);
            if (current.isOwnedBy(this)
                    && current.canMoveFrom(type)) {
                return true;
            }
        }
        return false;
    }

    public void incrementCounter() {
        counter++;
    }

    public void onPieceSelected(SeedWidget seed) {
        if (variant == 27) {
            humanHandler.dropOn(seed);
        } else if (variant == 28) {
            robotHandler.onCardSelected(seed);
        }
    }

    /**
     * The helper exists only after setVariant(28), and is attached to this player before the robot
     * handler is given it.
     */
    public void attachHelper() {
        if (variant == 28) {
            helper.attach(this);
            robotHandler.setMover(helper);
        }
    }

    public String getOpponentLevel() {
        return config.opponentLevel;
    }

    /**
     * Nothing happens once the game is over or while screen allows a tour turn.
     */
    public void startTurn() {
        if (!screen.isGameOver() && !screen.isTourTurnAllowed()) {
            if (variant == 27) {
                humanHandler.advance();
            } else if (variant == 28) {
                robotHandler.showTurnHint();
            }
        }
    }

    boolean isAdvanced() {
        return config.opponentLevel.contains("Advanced");
    }

    int getHigherDie() {
        return Math.max(dice.getDieOne(), dice.getDieTwo());
    }

    int countActivePieces() {
        int size = screen.seeds.size;
        int count = 0;
        for (int i = 0; i < size; i++) {
            SeedWidget widget = screen.seeds.get(i);
            if (widget.isOwnedBy(this)
                    && widget.isFinalMovable()) {
                count++;
            }
        }
        return count;
    }

    int getLowerDie() {
        return Math.min(dice.getDieOne(), dice.getDieTwo());
    }

    public TourPlayer getPartner() {
        return partner;
    }

    public ZonePanel getSecondaryLink() {
        return secondaryLink;
    }

    public ProfileCard getMessageBox() {
        return messageBox;
    }

    /**
     * Counts owned pieces where isFinished holds; countCompletedPieces applies the same test.
     */
    public int countDoneBlocks() {
        int size = screen.seeds.size;
        int count = 0;
        for (int i = 0; i < size; i++) {
            SeedWidget widget = screen.seeds.get(i);
            if (widget.isOwnedBy(this)
                    && widget.isFinished()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Only a true keepDead clears the dead flag; both paths then clear finished and tour progress.
     */
    public void finishTour(boolean keepDead) {
        if (keepDead) {
            setDead(false);
        }
        resetFinished();
        setTourProgress(false);
    }

    public int countCompletedPieces() {
        int size = screen.seeds.size;
        int count = 0;
        for (int i = 0; i < size; i++) {
            SeedWidget widget = screen.seeds.get(i);
            if (widget.isOwnedBy(this)
                    && widget.isFinished()) {
                count++;
            }
        }
        return count;
    }

    public int getLevel() {
        return level;
    }

    public void resetCounter() {
        counter = 0;
    }

    /**
     * Finished pieces are not included, only idle and onward ones.
     */
    public int countTotal() {
        return countIdlePieces() + countOnwardPieces();
    }

    /**
     * Pieces are relabeled before the score rises, and the overflow check runs after the result is
     * shown.
     */
    public void onScored() {
        updatePieces();
        score++;
        screen.setWinnerName(name);
        screen.showRoundResult();
        checkScoreOverflow();
    }

    /**
     * Skipped when the game is over, paused or not active. Entries are appended only after the
     * whole file parses, so any read or parse failure leaves savedStates unchanged.
     */
    void loadFromFile() {
        if (screen.isGameOver() || screen.game.getPaused() || !config.isActiveGame()) {
            return;
        }

        String key = getStorageKey() + ".json";

        try {
            if (Gdx.files.local(key).exists()) {
                FileHandle handle = Gdx.files.local(key);
                ItemList itemList = new Json().fromJson(ItemList.class, handle);
                savedStates.addAll(itemList.items);
            }
        } catch (Throwable e) {
            // unreadable saved state is ignored
        }
    }

    public int countOnwardPieces() {
        int size = screen.seeds.size;
        int count = 0;
        for (int i = 0; i < size; i++) {
            SeedWidget widget = screen.seeds.get(i);
            if (widget.isOwnedBy(this)
                    && widget.canMoveOnward()) {
                count++;
            }
        }
        return count;
    }

    public int getCounter() {
        return counter;
    }

    public int getSelectedValue() {
        if (variant == 27) {
            return humanHandler.getSelectedValue();
        }
        return 0;
    }

    public void onDraw(Color color) {

    }

    /**
     * False whenever a pending or idle piece remains, and also when no piece has finished, so a
     * player with no owned pieces gets false.
     */
    public boolean hasOnlyFinishedPieces() {
        int moving = countPendingPieces() + countIdlePieces();
        if (moving > 0) {
            return false;
        }
        return countCompletedPieces() > 0;
    }

    /**
     * Anything already in savedStates is written together with the fresh snapshot, the file is
     * replaced through Json.toJson, and the buffer is then emptied.
     */
    void saveToFile() {
        if (screen.game.getPaused()) {
            return;
        }
        if (isTourMode()) {
            AppPrefs.gamePrefs.putBoolean(name + "tourProgress", tourStarted).flush();
        }

        String key = getStorageKey() + ".json";

        saveState();
        ItemList itemList = new ItemList();
        itemList.items.addAll(savedStates);
        Json json = new Json();
        json.toJson(itemList, Gdx.files.local(key));
        savedStates.clear();
    }

    public boolean hasBarrier() {
        return barrier.contains("Rigid") || barrier.contains("Flexible");
    }

    /**
     * Null unless variant is 27 and the human handler exists.
     */
    public MatchPair getPairChooser() {
        if (humanHandler == null) return null;
        if (variant == 27) {
            return humanHandler.pairChooser;
        }
        return null;
    }

    public boolean isRobot() {
        return variant == 28;
    }

    public void onPieceAdded(SeedWidget seed) {
        if (variant == 27) {
            humanHandler.recordMove(seed);
        }
    }

    /**
     * True only when the dice total is 0.
     */
    boolean isEmpty() {
        return dice.getTotal() == 0;
    }

    public void ensureStarted() {
        if (!config.isActiveGame()) {
            config.setActiveGame(true);
        }
    }

    public boolean isDead() {
        return dead;
    }

    public void setSelectedPiece(SeedWidget seed) {
        selectedPiece = seed;
    }

    public void onHide() {
        if (variant == 28) {
            robotHandler.onHide();
        }
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
        placeScoreLabel();
    }

    public boolean isEasy() {
        return config.opponentLevel.contains("Easy");
    }

    /**
     * Handlers exist only after this call, and each dispatch method uses one only when variant
     * matches. With the default variant 0 every dispatch is a no-op. Switching from 27 to 28
     * leaves the old humanHandler in place.
     */
    public void setVariant(int variant) {
        if (variant == 27) {
            humanHandler = new ArcadeMode(this);
        } else if (variant == 28) {
            robotHandler = new HandTutorial(this);
            helper = new AutoMover();
        }
        this.variant = variant;
    }

    public boolean isFinishedOrDead() {
        if (isTourMode() && finished) {
            messageBox.setStatusText(screen.game.formatText("finished"), Color.WHITE);
        }

        return finished || isDead();
    }

    public boolean isFlexibleBarrier() {
        return barrier.contains("Flexible");
    }

    /**
     * messageBox must be set before calling with true. The flag is saved under the storage key, so
     * a tour-mode constructor restores it later.
     */
    public void setDead(boolean dead) {
        if (primaryLink != null) {
            primaryLink.setOwnedHidden(dead);
        }
        if (dead) {
            messageBox.setStatusText(screen.game.formatText("out"), Color.RED);
        }
        this.dead = dead;
        config.prefs.putBoolean(getStorageKey() + "_isDead", dead).flush();
    }

    /**
     * A dice value of 0 never matches; the given seed itself is skipped by equals.
     */
    public boolean hasOtherPiece(SeedWidget seed, int dice) {
        if (dice == 0) {
            return false;
        }

        for (int i = 0; i < screen.seeds.size; i++) {
            SeedWidget current = screen.seeds.get(i);
            if (current.isOwnedBy(this)
                    && !current.equals(seed)
                    && current.canMoveFrom(dice)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Position 56 is the last step counted; a finished piece at 50 returns 6. Only the first
     * finished owned piece below 56 is used.
     */
    public int getRemainingSteps() {
        int size = screen.seeds.size;
        for (int i = 0; i < size; i++) {
            SeedWidget widget = screen.seeds.get(i);
            if (widget.isOwnedBy(this)
                    && widget.isFinished()
                    && widget.getPosition() < 56) {
                return 56
                        - widget.getPosition();
            }
        }
        return 0;
    }

    /**
     * True when no owned piece is done, which includes having no owned pieces.
     */
    public boolean isFree() {
        int size = screen.seeds.size;
        for (int i = 0; i < size; i++) {
            SeedWidget widget = screen.seeds.get(i);
            if (widget.isOwnedBy(this)
                    && widget.isDone()) {
                return false;
            }
        }
        return true;
    }

    public void bringToFront() {
        for (SeedWidget widget : screen.seeds) {
            if (widget.isOwnedBy(this)
                    && widget.isPending()) {
                widget.toFront();
            }
        }
    }

    /**
     * A zone fills at most one link per pass, a later matching zone overwrites an earlier one, and
     * a link with no match keeps its current value.
     */
    public void findLinks() {
        for (int i = 0; i < screen.zones.size; i++) {
            ZonePanel zone = screen.zones.get(i);
            if (zone.getColor().equals(primaryLinkName)) {
                primaryLink = zone;
            } else if (zone.getColor().equals(secondaryLinkName)) {
                secondaryLink = zone;
            }
        }
    }

    /**
     * Needs an owned, pending selected piece. && binds tighter than ||, so the second test passes
     * either when the dice are not rolling and another owned piece can use die, or when die is 0
     * with the shown dice below double six.
     */
    boolean canAcceptMove(int die) {
        SeedWidget piece = selectedPiece;
        if (piece != null && piece.isOwnedBy(this) && selectedPiece.isPending()) {
            // A direct move of the selected piece by die is accepted before the other pieces are
            // checked.
            if (selectedPiece.canMoveBy(die)) {
                return true;
            }
            if (!dice.busy && hasOtherPiece(selectedPiece, die) || die == 0 && isBelowDoubleSix()) {
                return true;
            }
        }
        return false;
    }

    boolean hasActivePiece() {
        int size = screen.seeds.size;
        for (int i = 0; i < size; i++) {
            SeedWidget widget = screen.seeds.get(i);
            if (widget.isOwnedBy(this)
                    && widget.canMoveOnward()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The score is turned into decimal text before encoding; readPerf decodes it and accepts only
     * digits.
     */
    void storePerf() {
        String perf = StringCodec.encode("" + score);
        preferences.putString(getStorageKey() + "perf", perf).flush();
    }

    public boolean isHard() {
        return config.opponentLevel.contains("Hard");
    }

    public void onMoveFinished() {
        if (variant == 27) {
            humanHandler.update();
        } else if (variant == 28) {
            robotHandler.updateHintButton();
        }
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean hasMove() {
        if (variant == 27) {
            return humanHandler.hasMove();
        }
        return false;
    }

    public boolean isExtraRoll() {
        return dice.isExtraRoll();
    }

    /**
     * For example, shown dice 6 and 5 sum to 11 and give true; 6 and 6 give false.
     */
    boolean isBelowDoubleSix() {
        return dice.shownDieOne + dice.shownDieTwo < 12;
    }

    public boolean hasNoBarrier() {
        return barrier.contains("None");
    }

    public void setPartner(TourPlayer partner) {
        this.partner = partner;
    }

    void setNeedsRefresh(boolean b) {
        needsRefresh = b;
    }

    public boolean getNeedsRefresh() {
        return needsRefresh;
    }

    public boolean isAtLevel() {
        return level == screen.getTurnMode();
    }

    public boolean isNormal() {
        return config.opponentLevel.contains("Normal");
    }

    boolean isAdvancedOrHard() {
        return config.opponentLevel.contains("Advanced")
                || config.opponentLevel.contains("Hard");
    }

    public void setMessageBox(ProfileCard messageBox) {
        this.messageBox = messageBox;
    }

    public void showMessage(String text, Color color) {
        messageBox.setStatusText(text, color);
    }

    /**
     * The piece count is checked first, so isBlocked is consulted only for occupied zones with
     * a Rigid barrier.
     */
    public boolean canLink(ZonePanel zone) {
        // Needs at least one placeable piece in the zone, the Rigid barrier mode and a playable
        // match there.
        return zone.countPlaceable() > 0 && isRigidBarrier() && zone.hasPlayableMatch();
    }

    /**
     * A nonzero robot value is stored in score and returned. Otherwise the player's own stored
     * perf is returned, and this.score keeps the 0 set above.
     */
    int readPerf() {
        int score = readComputerPerf();
        this.score = score;
        if (score == 0) {
            if (preferences.contains(getStorageKey() + "perf")) {
                String perf = preferences.getString(getStorageKey() + "perf");
                perf = StringCodec.decode(perf);
                if (!isDigits(perf)) {
                    return 0;
                }
                return Integer.parseInt(perf);
            }
            score = this.score;
        }
        return score;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * The score rises only when the selected piece has reached the done state.
     */
    public void onPieceDone() {
        updatePieces();
        SeedWidget piece = selectedPiece;
        if (piece != null && piece.isDone()) {
            score++;
            screen.setWinnerName(name);
            // A piece home ends the online round, before its move goes out and is acked.
            screen.setGameOver(true);
            screen.showRoundResult();
            checkScoreOverflow();
        }
    }

    public boolean isSafeZone() {
        return safeZone;
    }

    public boolean tryFirstHouse() {
        if (variant == 27) {
            return humanHandler.tryFirstHouse();
        }
        return false;
    }

    SeedWidget getSelectedPiece() {
        return selectedPiece;
    }

    /**
     * A 6 counts only when either shown die is 6, and a move of 12 always counts; a 6 made from 3
     * and 3 gives false.
     */
    public boolean isBonusRoll(int move) {
        return move == 6 && dice.shownDieOne == 6
                || move == 6 && dice.shownDieTwo == 6
                || move == 12;
    }

    public boolean tryStartSeed(int index) {
        if (variant == 27) {
            return humanHandler.tryStartSeed(index);
        }
        return false;
    }

    int countPendingPieces() {
        int size = screen.seeds.size;
        int counter = 0;
        for (int i = 0; i < size; i++) {
            SeedWidget widget = screen.seeds.get(i);
            if (widget.isOwnedBy(this)
                    && widget.isPending()) {
                counter++;
            }
        }
        return counter;
    }

    /**
     * True outside tour mode when no piece is idle and exactly one piece can still make a final
     * move.
     */
    boolean isStuck() {
        return !isTourMode()
                && countIdlePieces() == 0
                && countActivePieces() == 1;
    }

    public void setAutoMode(boolean b) {
        if (variant == 27) {
            this.humanHandler.started = b;
        } else if (variant == 28) {
            robotHandler.setSuspended(b);
        }
    }

    public int getRotation() {
        return rotation;
    }

    public boolean isTourMode() {
        return screen.game.isTournament();
    }

    public String getNote() {
        return note;
    }

    public void resetTour() {
        setDead(false);
        resetFinished();
        setTourProgress(false);
    }

    public int countIdlePieces() {
        int size = screen.seeds.size;
        int count = 0;
        for (int i = 0; i < size; i++) {
            SeedWidget widget = screen.seeds.get(i);
            if (widget.isOwnedBy(this)
                    && widget.isIdle()) {
                count++;
            }
        }
        return count;
    }

    public void loadState() {
        if (variant == 27) {
            humanHandler.loadScore();
        } else if (variant == 28) {
            robotHandler.restoreState();
        }
    }

    /**
     * Pieces of other players are never touched. With two same-colored onward pieces on one spot
     * and a "None" barrier, the first branch labels them green "2"; with a "Rigid" barrier
     * canPlace fails, the second branch is skipped because isFreeze holds, and the third
     * highlights them in cyan.
     */
    public void updatePieces() {
        int size = screen.seeds.size;
        for (int i = 0; i < size; i++) {
            SeedWidget widget = screen.seeds.get(i);
            if (widget.isOwnedBy(this)
                    && widget.canMoveOnward()
                    && hasMatchOrDuplicate(widget)
                    && canPlace(widget)) {
                widget.setHighlighted(false);
                textBuffer.setLength(0);
                textBuffer.append(getMatchCount());
                widget.setLabel(textBuffer, Color.GREEN);
                widget.setActive(false);
            } else if (widget.isOwnedBy(this)
                    && widget.canMoveOnward()
                    && countMatches(widget) > 1
                    && !isFreeze(widget)) {
                widget.setHighlighted(false);
                textBuffer.setLength(0);
                textBuffer.append(getMatchCount());
                widget.setLabel(textBuffer, Color.GREEN);
                widget.setActive(false);
            } else if (widget.isOwnedBy(this)
                    && widget.canMoveOnward()
                    && isFreeze(widget)
                    && !widget.isFinished()) {
                // Setting length to 0 empties the buffer, so the cyan label shows no text.
                textBuffer.length = 0;
                widget.setHighlighted(true);
                widget.setLabel(textBuffer, Color.CYAN);
                widget.toFront();
                widget.setActive(true);
            } else if (widget.isOwnedBy(this)) {
                widget.setHighlighted(false);
                widget.setLabel("", Color.GREEN);
                widget.setActive(false);
            }
        }
    }

    /**
     * Only when capture is allowed. It stores the first opponent piece on the selected piece's
     * spot that can move by move and is inactive. resetBoard later uses it.
     */
    boolean findBlockingPiece(int move) {
        if (!noCapture) {
            SeedWidget piece = selectedPiece;
            if (piece != null && !piece.isOnSafeSquare() && selectedPiece.isPending()) {
                int size = screen.seeds.size;

                for (int i = 0; i < size; i++) {
                    SeedWidget widget = screen.seeds.get(i);
                    if (!widget.isOwnedBy(this)
                            && widget.canMoveSeed(move)
                            && selectedPiece.isSameSpot(widget)
                            && !widget.isActive()) {
                        pendingPiece = widget;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * When nothing is restored because of pause or game over, the buffer is kept for a later call;
     * after restoring, it is cleared and labels are recomputed.
     */
    public void restoreSavedState() {
        if (savedStates.size == 0
                || screen.game.getPaused()
                || screen.isGameOver()) {
            return;
        }

        int size = screen.seeds.size;

        for (int i = 0; i < size; i++) {
            SeedWidget widget = screen.seeds.get(i);
            if (widget.isOwnedBy(this)) {
                restorePiece(widget);
            }
        }

        savedStates.clear();
        updatePieces();
    }

    /**
     * Sums pending counts along the partner chain for up to three hops, stopping at the first
     * null; with two players partnered to each other, the second hop counts this player's own
     * pieces.
     */
    int countNeighborhood() {
        int count1 = partner != null ? partner.countPendingPieces() : 0;
        int count2 = partner != null
                && partner.getPartner() != null
                ? partner.getPartner().countPendingPieces()
                : 0;
        int count3 = partner != null
                && partner.getPartner() != null
                && partner.getPartner().getPartner() != null
                ? partner.getPartner().getPartner().countPendingPieces()
                : 0;
        return count1 + count2 + count3;
    }

    /**
     * Repacking after the text changes lets the background fit a wider score.
     */
    public void refreshView() {
        updateScore();
        if (isTourMode()) {
            scoreLabel.setText(score);
            container.pack();
        }
    }

    /**
     * Runs only for levels without "Advanced" or "Hard". The search tries dice 1 to 12 and does
     * not stop at a hit, so applyIncentive can run several times in one call, each setting phase
     * back to 0.
     */
    public void autoPlace() {
        if (screen.game.getPaused()) {
            return;
        }
        if (!isAdvanced() && !isHard()) {
            if (phase == 0) {
                GameState.reset();
                return;
            }
            if (GameState.isPresetPending()) {
                return;
            }
            for (int i = 0; i < 12; i++) {
                int result = findMove(i + 1);
                if (result > 0) {
                    applyIncentive(result);
                }
            }
        }
    }

    /**
     * selectedPiece and pendingPiece must both be set, which findBlockingPiece does when it
     * returns true; phase 1 lets the next autoPlace search again.
     */
    void resetBoard() {
        if (config.playAgain) {
            needsRefresh = true;
            screen.changeTurnMode(level);
        }
        selectedPiece.animateToHome();
        // Online a capturer sent home ends the round at once, before its move goes out and is acked.
        if (selectedPiece.isDone() && screen.game.isNetworkGame()) {
            screen.setGameOver(true);
        }
        pendingPiece.returnToAnchor();
        phase = 1;
        screen.soundPlayer.playOut1();
    }
}
