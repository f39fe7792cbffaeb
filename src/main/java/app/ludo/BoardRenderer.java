/*
 * Builds the board view: a square board image inside a screen-centered, transformable group, four
 * 57-slot tracks and two point sets per zone, shared safe-zone images, the pieces in the screen's
 * seeds list, and a center image whose touch can start a roll. layoutAllTracks sets all four track
 * fields first, since each layout links slot ranges to the other tracks. It lays blue out first
 * because blue creates the safe-zone images the rest fetch by index. resetBoard rebuilds the
 * pieces, and attachAllTracks places zone actors only once pieces exist. All positions derive from
 * boardSize through unitSize, cellSize and margin.
 */
package app.ludo;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;

import aurelienribon.tweenengine.equations.Quad;
import app.game.GameScreen;
import app.profile.GameAssets;
import app.profile.GameSettings;
import app.profile.TourPlayer;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

public class BoardRenderer {
    /**
     * The track fields stay null until layoutAllTracks assigns them from the screen's zones, so
     * layouts and the canTake methods depend on that call having run.
     */
    private ZonePanel blueTrack;
    private ZonePanel greenTrack;
    private ZonePanel yellowTrack;
    private ZonePanel redTrack;
    private Image centerImage;
    /**
     * This is the last angle given to setBoardAngle or animateRotation; it is only stored and
     * returned here, never applied to an actor.
     */
    private int boardAngle;


    /**
     * These are direction codes for addPathPoints. Follow the switch there, not the names: code 1
     * steps +y, 2 steps -y, 3 steps +x and 4 steps -x.
     */
    private int dirUp = 1;
    private int dirRight = 2;
    private int dirDown = 3;
    private int dirLeft = 4;
    /**
     * Only createSafeZone fills this list, during blue's layout and in creation order, so the
     * other tracks can look images up by position 0 to 7.
     */
    private Array<FrontImage> safeZones = new Array<>();
    private float screenWidth;
    private float screenHeight;
    public GameScreen screen;
    private GameSettings config;
    public TweenManager tweenManager;
    public GameAssets assets;
    private Group boardGroup;
    private float boardSize;
    private Image boardImage;
    private float unitSize;
    private float cellSize;
    float margin;

    public BoardRenderer(GameScreen screen) {
        screenWidth = screen.screenWidth;
        screenHeight = screen.screenHeight;
        this.screen = screen;
        this.config = screen.settings;
        this.tweenManager = screen.tweenManager;
        Stage stage = screen.stage;
        this.assets = screen.assets;
        boardGroup = new Group();
        boardGroup.setTouchable(Touchable.childrenOnly);
        // The board is square and as wide as the screen, or screen width divided by 1.1 on a
        // tablet; for example, a width of 1100 gives 1000.
        boardSize = screenWidth;
        if (screen.game.gameService.isTablet())
            boardSize = screenWidth / 1.1f;
        // The group spans the full screen height while the board image is centered vertically
        // inside it, so once the group is centered on screen its middle is the screen's middle.
        boardGroup.setSize(boardSize, screenHeight);

        TextureRegion background = assets.getBoardRegion();
        if (background == null) {
            boardImage = new Image();
        } else {
            boardImage = new Image(background);
        }
        boardImage.setSize(boardSize, boardSize);
        boardGroup.addActor(boardImage);
        boardImage.setPosition(boardGroup.getWidth() / 2 - boardImage.getWidth() / 2, boardGroup.getHeight() / 2 - boardImage.getHeight() / 2);
        boardGroup.setPosition(screenWidth / 2 - boardGroup.getWidth() / 2, screenHeight / 2 - boardGroup.getHeight() / 2);
        // Transform mode plus a centered origin make any rotation or scale of the group pivot on
        // the screen center, carrying the board, slots and pieces with it.
        boardGroup.setTransform(true);
        boardGroup.setOrigin(boardGroup.getWidth() / 2, boardGroup.getHeight() / 2);
        stage.addActor(boardGroup);

        // Worked sizes for a boardSize of 1080: unitSize is about 69.7 (one track step), cellSize
        // is 90 (spacing in buildTrackPoints) and margin is 18 (the track's inset above the board
        // image's bottom).
        unitSize = boardSize / 15.5f;
        cellSize = boardSize / 12F;
        margin = boardSize / 60;
        // The center image is sized and placed here but joins the stage only in addClickListener.
        createCenterImage();
    }

    private void rotateSafeZones(int angle) {
        // With safe zones off, createSafeZone never filled the list, so there would be nothing to
        // turn anyway.
        if (!config.safeZone) {
            return;
        }

        if (!safeZones.isEmpty()) {
            for (Image image : safeZones) {
                // The origin is set to the image center each time so the rotation turns the image
                // in place rather than about its lower-left corner.
                image.setOrigin(image.getWidth() / 2, image.getHeight() / 2);
                image.setRotation(-angle);
            }
        }
    }

    private void rotatePieces(int angle) {
        // Each piece in the screen's shared list gets the negated angle through setKeyRotation,
        // the same value the safe zones receive.
        if (screen.seeds.isEmpty())
            return;

        for (SeedWidget widget : screen.seeds) {
            widget.setKeyRotation(-angle);
        }
    }

    /**
     * Uses the same 57-slot shape as the blue track, shifted. Slot 0 here is blue's slot 39 (safe
     * zone 6), and blue's slot 0 is this track's slot 13.
     */
    private void layoutYellowTrack(ZonePanel zone) {
        Array<BoardSlot> slots = zone.getSlots();
        // Clearing first makes a repeat layout rebuild all 57 slots instead of appending to old
        // ones.
        slots.clear();
        float startX = boardImage.getX() + boardImage.getWidth() / 2.48f;
        float startY = boardImage.getY() + margin;
        addPathPoints(5, startX + unitSize * 8.f, startY + unitSize * 6.f, dirLeft, slots);
        addPathPoints(6, startX + unitSize * 2.f, startY + unitSize * 6.f, dirRight, slots);
        addPathPoints(2, startX + unitSize * 2.f, startY, dirLeft, slots);
        addPathPoints(5, startX, startY, dirUp, slots);
        addPathPoints(6, startX, startY + unitSize * 6.f, dirLeft, slots);
        addPathPoints(2, startX - unitSize * 6.f, startY + unitSize * 6.f, dirUp, slots);
        addPathPoints(5, startX - unitSize * 6.f, startY + unitSize * 8.f, dirDown, slots);
        addPathPoints(6, startX, startY + unitSize * 8.f, dirUp, slots);
        addPathPoints(2, startX, startY + unitSize * 14.f, dirDown, slots);
        addPathPoints(5, startX + unitSize * 2.f, startY + unitSize * 14.f, dirRight, slots);
        addPathPoints(6, startX + unitSize * 2.f, startY + unitSize * 8.f, dirDown, slots);
        addPathPoints(7, startX + unitSize * 9.f, startY + unitSize * 7.f, dirLeft, slots);

        // Indexes into the safe zone list filled by layoutBlueTrack, so blue must be laid out first.
        // Otherwise getSafeZone returns null.
        slots.get(0).markSafe(getSafeZone(6), false);
        slots.get(8).markSafe(getSafeZone(7), false);
        slots.get(13).markSafe(getSafeZone(0), false);
        slots.get(21).markSafe(getSafeZone(1), false);
        slots.get(26).markSafe(getSafeZone(2), false);
        slots.get(34).markSafe(getSafeZone(3), false);
        slots.get(39).markSafe(getSafeZone(4), false);
        slots.get(47).markSafe(getSafeZone(5), false);

        slots.get(56).onToggle(true);

        // The home-stretch flag covers slots 51 to 55 only; slot 50, the first of the last seven,
        // and slot 56 are left out.
        for (int i = 51; i < 56; i++) {
            slots.get(i).setHomeStretch(true);
        }

        for (int i = 0; i <= 6; i++) {
            slots.get(i).onFocusChanged(true);
        }

        // Yellow's slot 13 is blue's slot 0 under the 39-slot shift, so this range links to blue,
        // and likewise 26 to red and 39 to green.
        for (int i = 13; i <= 19; i++) {
            slots.get(i).configure(true, blueTrack);
        }

        for (int i = 26; i <= 32; i++) {
            slots.get(i).configure(true, redTrack);
        }

        for (int i = 39; i <= 45; i++) {
            slots.get(i).configure(true, greenTrack);
        }

        // Statuses are assigned last so each one uses the slot's final position in the list.
        assignTrackIndices(zone, slots);
    }

    /**
     * Shifted 13 slots from the blue track. Slot 0 here is blue's slot 13 (safe zone 2).
     */
    private void layoutRedTrack(ZonePanel zone) {
        Array<BoardSlot> slots = zone.getSlots();
        slots.clear();
        float startX = boardImage.getX() + boardImage.getWidth() / 2.48f;
        float startY = boardImage.getY() + margin;
        // Red starts on the segment that begins at blue's slot 13, at (startX - 6u, startY + 8u),
        // stepping with code 3 (+x).
        addPathPoints(5, startX - unitSize * 6.f, startY + unitSize * 8.f, dirDown, slots);
        addPathPoints(6, startX, startY + unitSize * 8.f, dirUp, slots);
        addPathPoints(2, startX, startY + unitSize * 14.f, dirDown, slots);
        addPathPoints(5, startX + unitSize * 2.f, startY + unitSize * 14.f, dirRight, slots);
        addPathPoints(6, startX + unitSize * 2.f, startY + unitSize * 8.f, dirDown, slots);
        addPathPoints(2, startX + unitSize * 8.f, startY + unitSize * 8.f, dirRight, slots);
        addPathPoints(5, startX + unitSize * 8.f, startY + unitSize * 6.f, dirLeft, slots);
        addPathPoints(6, startX + unitSize * 2.f, startY + unitSize * 6.f, dirRight, slots);
        addPathPoints(2, startX + unitSize * 2.f, startY, dirLeft, slots);
        addPathPoints(5, startX, startY, dirUp, slots);
        addPathPoints(6, startX, startY + unitSize * 6.f, dirLeft, slots);
        addPathPoints(7, startX - unitSize * 7.f, startY + unitSize * 7.f, dirDown, slots);
        // Red's k-th safe slot takes image (k+2) mod 8: slot 0 gets image 2, slot 39 gets image 0
        // and slot 47 gets image 1.
        slots.get(0).markSafe(getSafeZone(2), false);
        slots.get(8).markSafe(getSafeZone(3), false);
        slots.get(13).markSafe(getSafeZone(4), false);
        slots.get(21).markSafe(getSafeZone(5), false);
        slots.get(26).markSafe(getSafeZone(6), false);
        slots.get(34).markSafe(getSafeZone(7), false);
        slots.get(39).markSafe(getSafeZone(0), false);
        slots.get(47).markSafe(getSafeZone(1), false);

        slots.get(56).onToggle(true);

        for (int i = 51; i < 56; i++) {
            slots.get(i).setHomeStretch(true);
        }

        for (int i = 0; i <= 6; i++) {
            slots.get(i).onFocusChanged(true);
        }

        // Red's slot 13 equals green's slot 0 and slot 26 equals yellow's slot 0. Slot 39 lands
        // back on blue's slot 0, so these ranges go to green, yellow and blue.
        for (int i = 13; i <= 19; i++) {
            slots.get(i).configure(true, greenTrack);
        }

        for (int i = 26; i <= 32; i++) {
            slots.get(i).configure(true, yellowTrack);
        }

        for (int i = 39; i <= 45; i++) {
            slots.get(i).configure(true, blueTrack);
        }

        assignTrackIndices(zone, slots);
    }

    private void layoutBlueTrack(ZonePanel zone) {
        Array<BoardSlot> slots = zone.getSlots();
        slots.clear();
        // Every track shares this origin: width / 2.48 in from the board image's left and margin
        // above its bottom. All slot positions are therefore in board-group coordinates.
        float startX = boardImage.getX() + boardImage.getWidth() / 2.48f;
        float startY = boardImage.getY() + margin;
        addPathPoints(5, startX, startY, dirUp, slots);
        addPathPoints(6, startX, startY + unitSize * 6.f, dirLeft, slots);
        addPathPoints(2, startX - unitSize * 6.f, startY + unitSize * 6.f, dirUp, slots);
        addPathPoints(5, startX - unitSize * 6.f, startY + unitSize * 8.f, dirDown, slots);
        addPathPoints(6, startX, startY + unitSize * 8.f, dirUp, slots);
        addPathPoints(2, startX, startY + unitSize * 14.f, dirDown, slots);
        addPathPoints(5, startX + unitSize * 2.f, startY + unitSize * 14.f, dirRight, slots);
        addPathPoints(6, startX + unitSize * 2.f, startY + unitSize * 8.f, dirDown, slots);
        addPathPoints(2, startX + unitSize * 8.f, startY + unitSize * 8.f, dirRight, slots);
        addPathPoints(5, startX + unitSize * 8.f, startY + unitSize * 6.f, dirLeft, slots);
        addPathPoints(6, startX + unitSize * 2.f, startY + unitSize * 6.f, dirRight, slots);
        // The eleven calls before this one add 50 points (slots 0 to 49) and this call adds 7
        // (slots 50 to 56), 57 in all; the fixed indexes below rely on that count.
        addPathPoints(7, startX + unitSize * 1.f, startY - unitSize * 1.f, dirUp, slots);
        // This track creates the safe zone images; the other tracks reuse them by index.
        slots.get(0).markSafe(createSafeZone(), true);
        slots.get(8).markSafe(createSafeZone(), true);
        slots.get(13).markSafe(createSafeZone(), true);
        slots.get(21).markSafe(createSafeZone(), true);
        slots.get(26).markSafe(createSafeZone(), true);
        slots.get(34).markSafe(createSafeZone(), true);
        slots.get(39).markSafe(createSafeZone(), true);
        slots.get(47).markSafe(createSafeZone(), true);

        slots.get(56).onToggle(true);

        for (int i = 51; i < 56; i++) {
            slots.get(i).setHomeStretch(true);
        }

        for (int i = 0; i <= 6; i++) {
            slots.get(i).onFocusChanged(true);
        }

        // Each 7-slot range starts at the slot where another track's slot 0 lies: red at 13, green
        // at 26, yellow at 39. The track fields must be set before layout.
        for (int i = 13; i <= 19; i++) {
            slots.get(i).configure(true, redTrack);
        }

        for (int i = 26; i <= 32; i++) {
            slots.get(i).configure(true, greenTrack);
        }

        for (int i = 39; i <= 45; i++) {
            slots.get(i).configure(true, yellowTrack);
        }

        assignTrackIndices(zone, slots);
    }

    private void assignTrackIndices(ZonePanel zone, Array<BoardSlot> slots) {
        if (slots.isEmpty())
            return;

        for (BoardSlot slot : slots) {
            // An identity search (true) finds this exact slot object. Since every slot is newly
            // created, its index equals its position, 0 to 56.
            int index = slots.indexOf(slot, true);
            // Each status combines the zone's getColor() value with that position.
            slot.setStatus(zone.getColor() + index);
        }
    }

    /**
     * Shifted 26 slots from the blue track. Slot 0 here is blue's slot 26 (safe zone 4).
     */
    private void layoutGreenTrack(ZonePanel zone) {
        Array<BoardSlot> slots = zone.getSlots();
        slots.clear();
        float startX = boardImage.getX() + boardImage.getWidth() / 2.48f;
        float startY = boardImage.getY() + margin;
        // Green starts on the segment that begins at blue's slot 26, at (startX + 2u, startY +
        // 14u), stepping with code 2 (-y).
        addPathPoints(5, startX + unitSize * 2.f, startY + unitSize * 14.f, dirRight, slots);
        addPathPoints(6, startX + unitSize * 2.f, startY + unitSize * 8.f, dirDown, slots);
        addPathPoints(2, startX + unitSize * 8.f, startY + unitSize * 8.f, dirRight, slots);
        addPathPoints(5, startX + unitSize * 8.f, startY + unitSize * 6.f, dirLeft, slots);
        addPathPoints(6, startX + unitSize * 2.f, startY + unitSize * 6.f, dirRight, slots);
        addPathPoints(2, startX + unitSize * 2.f, startY, dirLeft, slots);
        addPathPoints(5, startX, startY, dirUp, slots);
        addPathPoints(6, startX, startY + unitSize * 6.f, dirLeft, slots);
        addPathPoints(2, startX - unitSize * 6.f, startY + unitSize * 6.f, dirUp, slots);
        addPathPoints(5, startX - unitSize * 6.f, startY + unitSize * 8.f, dirDown, slots);
        addPathPoints(6, startX, startY + unitSize * 8.f, dirUp, slots);
        addPathPoints(7, startX + unitSize * 1.f, startY + unitSize * 15.f, dirRight, slots);
        // Green's k-th safe slot takes image (k+4) mod 8: slot 0 gets image 4 and slot 26 gets
        // image 0.
        slots.get(0).markSafe(getSafeZone(4), false);
        slots.get(8).markSafe(getSafeZone(5), false);
        slots.get(13).markSafe(getSafeZone(6), false);
        slots.get(21).markSafe(getSafeZone(7), false);
        slots.get(26).markSafe(getSafeZone(0), false);
        slots.get(34).markSafe(getSafeZone(1), false);
        slots.get(39).markSafe(getSafeZone(2), false);
        slots.get(47).markSafe(getSafeZone(3), false);

        slots.get(56).onToggle(true);

        for (int i = 51; i < 56; i++) {
            slots.get(i).setHomeStretch(true);
        }

        for (int i = 0; i <= 6; i++) {
            slots.get(i).onFocusChanged(true);
        }

        // Green's slot 13 equals yellow's slot 0, slot 26 blue's and slot 39 red's, which gives
        // the order yellow, blue, red.
        for (int i = 13; i <= 19; i++) {
            slots.get(i).configure(true, yellowTrack);
        }

        for (int i = 26; i <= 32; i++) {
            slots.get(i).configure(true, blueTrack);
        }

        for (int i = 39; i <= 45; i++) {
            slots.get(i).configure(true, redTrack);
        }

        assignTrackIndices(zone, slots);
    }

    private void buildTrackPoints(ZonePanel zone) {
        Array<BoardSlot> fancySlots = zone.getFancySlots();
        Array<BoardSlot> plainSlots = zone.getPlainSlots();
        fancySlots.clear();
        plainSlots.clear();
        // The first eight points use steps of 1.5 cells to form a 3-by-3 grid without its center,
        // inset by zone size / 24.5 from the zone's lower-left corner; at a cellSize of 90 they
        // sit at offsets 0, 135 and 270.
        float padding = zone.getSize() / 24.5f;
        float startX = zone.getX() + padding;
        float startY = zone.getY() + padding;
        addPoint(startX, startY, fancySlots);
        addPoint(startX + cellSize * 1.5f, startY, fancySlots);
        addPoint(startX + cellSize * 3f, startY, fancySlots);
        addPoint(startX, startY + cellSize * 1.5f, fancySlots);
        addPoint(startX + cellSize * 3f, startY + cellSize * 1.5f, fancySlots);
        addPoint(startX, startY + cellSize * 3f, fancySlots);
        addPoint(startX + cellSize * 1.5f, startY + cellSize * 3f, fancySlots);
        addPoint(startX + cellSize * 3f, startY + cellSize * 3f, fancySlots);
        // The next four points form a 2-by-2 grid with the larger inset of size / 16.5. Their x
        // offsets are cellSize/4 and 2.5 cells, and their y offsets are cellSize/3.5 and 2.5 cells
        // (22.5 and 225, about 25.7 and 225, at a cellSize of 90).
        padding = zone.getSize() / 16.5f;
        startX = zone.getX() + padding;
        startY = zone.getY() + padding;
        addPoint(startX + cellSize / 4f, startY + cellSize / 3.5f, plainSlots);
        addPoint(startX + cellSize * 2.5f, startY + cellSize / 3.5f, plainSlots);
        addPoint(startX + cellSize / 4f, startY + cellSize * 2.5f, plainSlots);
        addPoint(startX + cellSize * 2.5f, startY + cellSize * 2.5f, plainSlots);
    }

    private boolean canRollDice() {
        // The checks run in order and the first that fails decides. A permitted tour turn blocks
        // silently, a turn that isn't local shows notYourTurn, and a pending move or a movable
        // nonzero dice total shows firstCount.
        if (screen.isTourTurnAllowed()) {
            return false;
        }

        if (!screen.isLocalTurn()) {
            screen.messageDialog.show(screen.game.formatText("notYourTurn"));
            return false;
        }

        if (screen.human.hasMove() || (screen.diceDisplay.getTotal() > 0 && screen.diceDisplay.isMovable())) {
            screen.messageDialog.show(screen.game.formatText("firstCount"));
            return false;
        }
        return true;
    }

    private void removeAllPieces() {
        // This detaches pieces from the group only and keeps the seeds list; resetBoard clears
        // that list right after calling this.
        for (int i = 0; i < screen.seeds.size; i++) {
            SeedWidget piece = screen.seeds.get(i);
            boardGroup.removeActor(piece);
        }
    }

    private void renamePieces(int index, String name, String newName) {
        // The numbering starts at index so new names follow the existing ones. With index 4,
        // Blue0..Blue3 become Red4..Red7 and don't clash with Red0..Red3.
        int colorNo = index;
        for (int i = 0; i < screen.seeds.size; i++) {
            SeedWidget piece = screen.seeds.get(i);
            if (piece.getSeedColor().equals(name)) {
                piece.setName(newName + colorNo);
                piece.setSeedColor(newName);
                colorNo++;
            }
        }
    }

    private void createCenterImage() {
        // The image is an eighth of the board and centered on the screen, not the group, so
        // transforming the group leaves it in place; a boardSize of 1080 gives 135.
        float diceSize = boardSize / 8.0f;
        centerImage = new Image();
        centerImage.setSize(diceSize, diceSize);
        centerImage.setPosition(screenWidth / 2 - diceSize / 2, screenHeight / 2 - diceSize / 2);
    }

    private void addTrackToBoard(ZonePanel zone) {
        // This does nothing until resetBoard has created pieces, so attachAllTracks must follow
        // resetBoard; null tracks are skipped.
        if (screen.seeds.size == 0) {
            return;
        }

        if (zone != null) {
            zone.placeActors(boardGroup);
        }
    }

    private void addPoint(float x, float y, Array<BoardSlot> slots) {
        BoardSlot slot = new BoardSlot();
        slot.setPosition(x, y);
        slots.add(slot);
    }

    private void createPieces(String seedColor, int count) {

        // Pieces are named color plus 0..count-1. They take their animation flag from
        // isDirectCount and their enabled flag from takeaway.
        for (int i = 0; i < count; i++) {
            SeedWidget piece = new SeedWidget(seedColor, this);
            piece.setName(seedColor + i);
            piece.setSeedColor(seedColor);
            piece.setAnimated(config.isDirectCount);
            piece.setEnabled(config.takeaway);
            screen.seeds.add(piece);
        }

        // The renaming runs on every call but touches only pieces that already exist. The Blue
        // call turns its pieces into Red count to 2*count-1 and the Green call turns its pieces
        // into Yellow the same way, so under modern style only Red and Yellow remain. Offline
        // games also shuffle the list after each call.
        if (BoardStyleManager.getInstance().isModernStyle()) {
            renamePieces(count, "Blue", "Red");
            renamePieces(count, "Green", "Yellow");

            if (!screen.game.isNetworkGame()) {
                screen.seeds.shuffle();
            }
        }
    }

    // Adds count points, each one unit further from the start along the given direction.
    private void addPathPoints(int count, float startX, float startY, int direction, Array<BoardSlot> slots) {
        // The offset starts at 1, so the first point is one unit from the start and never on it.
        // For example, count 3 with code 1 from (x, y) gives y+u, y+2u and y+3u.
        float offset = 1.f;
        for (int i = 0; i < count; i++) {
            BoardSlot slot = new BoardSlot();
            // A code outside 1 to 4 adds no slot for that step.
            switch (direction) {
                case 1:
                    slot.setPosition(startX, startY + unitSize * offset);
                    slots.add(slot);
                    break;

                case 2:
                    slot.setPosition(startX, startY - unitSize * offset);
                    slots.add(slot);
                    break;

                case 3:
                    slot.setPosition(startX + unitSize * offset, startY);
                    slots.add(slot);
                    break;

                case 4:
                    slot.setPosition(startX - unitSize * offset, startY);
                    slots.add(slot);
                    break;
            }
            offset += 1.f;
        }
    }

    private FrontImage createSafeZone() {
        // With safe zones off this returns null, and markSafe then receives null. Otherwise each
        // image is one unit square and is added to the board group and to safeZones in creation
        // order.
        if (config.safeZone) {
            FrontImage safeZone = new FrontImage(screen.assets.getRegion("safeZone"));
            safeZone.setSize(unitSize, unitSize);
            safeZone.toFrontOnNextUpdate(screen.tweenManager);
            safeZones.add(safeZone);
            boardGroup.addActor(safeZone);
            return safeZone;
        }
        return null;
    }

    private FrontImage getSafeZone(int index) {
        // An index past the end, or any index before blue's layout has filled the list, gives
        // null.
        if (!safeZones.isEmpty() && (safeZones.size - 1) >= index) {
            return safeZones.get(index);
        }
        return null;
    }

    public void resetPieces() {
        if (screen.seeds != null) {
            int size = screen.seeds.size;
            if (size != 0) {
                float delay = 0.f;
                for (int i = 0; i < size; i++) {
                    SeedWidget widget = screen.seeds.get(i);
                    if (widget != null) {
                        widget.reset();

                        // The delay grows before each call, so the first piece waits 0.2 s and the
                        // n-th waits 0.2*n s; null entries add no delay.
                        delay += 0.2f;
                        widget.moveToAnchor(delay);
                    }
                }
            }
        }
    }

    public void setBoardAngle(int value) {

        // This only stores the angle, whereas animateRotation also updates actors.
        boardAngle = value;

    }

    public void animateRotation(int rotation) {
        boardAngle = rotation;
        // Safe zones and pieces get the negated angle at once. Only the group is tweened, with
        // tween type 5 toward rotation over 2 seconds using Quad.OUT.
        rotateSafeZones(rotation);
        rotatePieces(rotation);

        Tween.to(boardGroup, 5, 2.f)
                .target(rotation)
                .ease(Quad.OUT)
                .start(screen.tweenManager);
    }

    public void attachAllTracks() {
        addTrackToBoard(blueTrack);
        addTrackToBoard(greenTrack);
        addTrackToBoard(redTrack);
        addTrackToBoard(yellowTrack);

    }

    public void addActorToBoard(com.badlogic.gdx.scenes.scene2d.Actor actor) {

        boardGroup.addActor(actor);
    }

    public void addClickListener() {
        // Each call adds the center image to the stage and attaches one more listener to it.
        screen.stage.addActor(centerImage);
        centerImage.addListener(new InputListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Returning true in every branch claims the touch, so the image receives the rest
                // of that touch even when no roll starts.
                if (screen.isGameOver()) {
                    return true;
                }
                if (screen.diceDisplay.busy) {
                    return true;
                }

                if (canRollDice()) {
                    screen.human.onStart();
                }
                return true;
            }
        });
    }

    public int getBoardAngle() {

        return boardAngle;
    }

    public Group getBoardGroup() {
        return boardGroup;
    }

    float getBoardRight() {
        // The board edges come from the image and are in board-group coordinates, not stage
        // coordinates.
        return boardImage.getRight();
    }

    public float getBoardSize() {

        return boardSize;
    }

    public float getBoardTop() {

        return boardImage.getTop();
    }

    public float getBoardX() {

        return boardImage.getX();
    }

    public float getBoardY() {

        return boardImage.getY();
    }

    /**
     * Track fields are assigned before any layout because each layout links slots to the other
     * tracks. Blue goes first because it creates the safe zones.
     */
    public void layoutAllTracks() {
        // zone4 is blue, zone2 green, zone3 yellow and zone1 red.
        blueTrack = screen.zone4;
        greenTrack = screen.zone2;
        yellowTrack = screen.zone3;
        redTrack = screen.zone1;
        layoutBlueTrack(blueTrack);
        layoutGreenTrack(greenTrack);
        layoutYellowTrack(yellowTrack);
        layoutRedTrack(redTrack);
        // The point sets are built after the slots and read each zone's own position and size, not
        // the board image.
        buildTrackPoints(blueTrack);
        buildTrackPoints(greenTrack);
        buildTrackPoints(yellowTrack);
        buildTrackPoints(redTrack);
    }

    boolean canTakeYellowZone(TourPlayer player) {
        // Each canTake method delegates to its track and needs layoutAllTracks to have run first.
        return yellowTrack.canTake(player);
    }

    boolean canTakeRedZone(TourPlayer player) {
        return redTrack.canTake(player);
    }

    boolean canTakeBlueZone(TourPlayer player) {
        return blueTrack.canTake(player);
    }

    boolean canTakeGreenZone(TourPlayer player) {
        return greenTrack.canTake(player);
    }

    public void resetBoard() {
        removeAllPieces();
        screen.seeds.clear();
        // The per-color count is the settings value, replaced by the screen's seedNumber only for
        // an active game with a positive count.
        int pieceCount = config.seedNumber;
        if (screen.settings.isActiveGame()) {
            if (screen.seedNumber > 0) {
                pieceCount = screen.seedNumber;
            }
        }
        // The creation order Red, Yellow, Blue, Green sets the seeds order; under modern style the
        // Blue and Green batches are renamed as they are added.
        createPieces("Red", pieceCount);
        createPieces("Yellow", pieceCount);
        createPieces("Blue", pieceCount);
        createPieces("Green", pieceCount);
    }
}
