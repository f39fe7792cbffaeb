/*
 * Lays out and queries one corner of a ludo board. layoutIn sizes the zone to the board and builds
 * a translucent panel of three dice buttons that starts at scale zero, then moves it to the corner
 * chosen by color. The buttons send touches to the human player through screen. placeActors,
 * attachAll and setOwner bind this color's seeds to home slots, to this zone and to an owning
 * player. The count and can-queries decide whether the zone is full, has placeable seeds or is
 * open to another player.
 */
package app.ludo;

import app.game.GameScreen;
import app.profile.TourPlayer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Array;

/**
 * One home zone of the board, keyed by a color name. Seeds are not stored here: every query scans
 * screen.seeds and keeps those whose seed color equals this zone's color.
 */
public class ZonePanel {

    private float posX, posY, size; // Position and size of track
    private TourPlayer owner; // Owner player of the track
    /**
     * Set and returned only through setParent and getParent.
     */
    private ZonePanel parent;
    private Table table;
    private GameScreen screen;
    private String color;
    /**
     * Track slots read by firstSlot and slotAt; no method here adds to them, and getSlots hands
     * out the array itself for filling.
     */
    private Array<BoardSlot> slots;
    /**
     * Two sets of home positions for seeds; placeActors picks one by board settings.
     */
    private Array<BoardSlot> plainSlots, fancySlots;
    private Label infoLabel;
    private TextButton dieOneButton, sumButton, dieTwoButton;

    public ZonePanel(String color, GameScreen screen) {
        this.color = color;
        slots = new Array<>();
        plainSlots = new Array<>();
        fancySlots = new Array<>();
        this.screen = screen;
        infoLabel = new Label(screen.game.formatText("out"), screen.mediumLabelStyle);
        infoLabel.setColor(Color.RED);
    }

    /**
     * Throws when slots is empty, because libGDX Array.get checks its index.
     */
    private BoardSlot firstSlot() {
        return slots.get(0);
    }

    /**
     * Builds a panel that is 60 percent opaque black, holding three square buttons, each a ninth
     * of the screen width (120 for a width of 1080). They are ordered die one, die two, sum, and
     * the panel stays invisible at scale 0 around its centre.
     */
    private void buildPanel(BoardRenderer board) {

        table = new Table();
        NinePatch patch = screen.assets.getPatch("splashWhite");
        patch.setColor(new Color(0f, 0f, 0f, .6f));
        table.setBackground(new NinePatchDrawable(patch));

        float btnSize = screen.screenWidth / 9f;

        dieOneButton = createButton("outCome1");
        sumButton = createButton("outCome2");
        dieTwoButton = createButton("outCome3");
        table.add(dieOneButton).width(btnSize).height(btnSize);

        table.add(dieTwoButton).width(btnSize).height(btnSize);;
        table.add(sumButton).width(btnSize).height(btnSize);;

        table.pack();

        // Forced to the zone size after pack; posX and posY may not be set yet, so layoutIn
        // applies the position again.
        table.setSize(size, size);
        table.setPosition(posX, posY);

        table.setTransform(true);
        table.setOrigin(table.getWidth() / 2f, table.getHeight() / 2f);
        table.setScale(0f, 0f);

        board.addActorToBoard(table);

        dieOneButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                // tryStartSeed with the first die is tried first, and the blocking checks are made
                // only if it fails. Because || stops at the first true, tryFirstHouse runs even
                // when the game is over. If nothing blocks, the human's group is selected for the
                // first die with tag 1.
                if (screen.human.tryStartSeed(screen.diceDisplay.getDieOne())) {

                }
                else if (screen.human.tryFirstHouse()
                        || screen.isGameOver()
                        || !screen.human.isAtLevel()
                        || screen.diceDisplay.busy) {

                } else {
                    screen.human.refreshLabel(1);
                    screen.human.selectGroup(screen.diceDisplay.getDieOne(), 1);
                }
                // The base InputListener returns false, so the touch is left unclaimed.
                return super.touchDown(event, x, y, pointer, button);
            }
        });

        dieTwoButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                // Unlike the first-die button, a true tryFirstHouse here counts as handled
                // together with tryStartSeed, and the fallback also calls dismissArrow(false).
                if (screen.human.tryStartSeed(screen.diceDisplay.getDieTwo()) || screen.human.tryFirstHouse()) {

                }
                else if (screen.isGameOver()
                        || !screen.human.isAtLevel()
                        || screen.diceDisplay.busy) {

                } else {
                    screen.human.refreshLabel(2);
                    screen.human.selectGroup(screen.diceDisplay.getDieTwo(), 2);
                    screen.dismissArrow(false);
                }
                return super.touchDown(event, x, y, pointer, button);
            }
        });

        sumButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {


                // Passes 0 to tryStartSeed instead of a die value, then selects the group for
                // getSum with tag 3.
                if (screen.human.tryStartSeed(0)) {

                }
                else if (screen.human.tryFirstHouse()
                        || screen.isGameOver()
                        || !screen.human.isAtLevel()
                        || screen.diceDisplay.busy) {

                } else {
                    screen.human.refreshLabel(3);
                    screen.human.selectGroup(screen.diceDisplay.getSum(), 3);
                }
                return super.touchDown(event, x, y, pointer, button);
            }
        });
    }

    /**
     * Counts this color's seeds that report isFinalMovable; canClaim needs more than one.
     */
    private int countSelectable () {
        int selectable = 0;
        for (int i = 0; i < screen.seeds.size; i++) {
            SeedWidget seed = screen.seeds.get(i);
            if (isOwnedBy(seed) && seed.isFinalMovable()) selectable++;
        }
        return selectable;
    }

    /**
     * Counts this color's idle seeds for canClaim and canTake.
     */
    private int countPlaceableOwned () {
        int placeable = 0;
        for (int i = 0; i < screen.seeds.size; i++) {
            SeedWidget seed = screen.seeds.get(i);
            if (isOwnedBy(seed) && seed.isIdle()) placeable++;
        }
        return placeable;
    }

    private TextButton createButton (String style) {

        // Copies the named skin style so that setting the font does not change the style the skin
        // shares; each button starts with the text 6.
        TextButton.TextButtonStyle buttonStyle = new
                TextButton.TextButtonStyle
                (screen.skin.get(style, TextButton.TextButtonStyle.class));

        buttonStyle.font = screen.mediumFont;
        return new TextButton("6", buttonStyle);
    }

    private int countOwned () {
        int count = 0;
        for (int i = 0; i < screen.seeds.size; i++) {
            if (isOwnedBy(screen.seeds.get(i))) count++;
        }
        return count;
    }

    private boolean isOwnedBy (SeedWidget seed) {
        // Ownership here is an exact, case-sensitive match of the color string, not a test of the
        // owner player.
        return (seed.getSeedColor().equals(color));
    }

    /**
     * The chosen slot array must hold at least as many entries as this zone owns seeds, because
     * the n-th owned seed in screen.seeds takes the n-th slot. Fancy slots are used only on a
     * non-plain board with the modern style.
     */
    public void placeActors (Group root) {
        int index = 0;
        Array<BoardSlot> homeSlots;

        if (!screen.settings.isPlainBoard()) {
            if (BoardStyleManager.getInstance().isModernStyle()) {
                homeSlots = fancySlots;
            } else homeSlots = plainSlots;
        }
        else homeSlots = plainSlots;

        for (int i = 0; i < screen.seeds.size; i++) {

            SeedWidget seed = screen.seeds.get(i);
            String seedColor = seed.getSeedColor();

            // getColor returns color, so this is the same test as isOwnedBy.
            if (seedColor.equals (getColor())) {

                // The home slot becomes both the seed's anchor and its current position, so the
                // seed starts exactly on it.
                seed.setAnchor (homeSlots.get(index).getPosX(),
                        homeSlots.get(index).getPosY());

                seed.setPosition
                        (seed.getAnchorX(), seed.getAnchorY());

                root.addActor(seed);
                index++;
            }
        }
    }

    /**
     * Points each seed of this color at this zone through setTrack.
     */
    public void attachAll() {
        for (int i = 0; i < screen.seeds.size; i++) {

            SeedWidget seed = screen.seeds.get(i);
            if (isOwnedBy(seed)) seed.setTrack(this);
        }
    }

    /**
     * Besides storing owner, passes it to each seed of this color and marks each one inactive;
     * setOwnerOnly stores the player without touching seeds.
     */
    public void setOwner (TourPlayer owner) {
        this.owner = owner;
        for (int i = 0; i < screen.seeds.size; i++) {
            SeedWidget seed = screen.seeds.get(i);
            if (isOwnedBy(seed)) {
                seed.setOwner(owner);
                seed.setActive(false);
            }
        }
    }

    /**
     * Returns the first idle owned seed in screen.seeds order, or null when none is idle.
     */
    public SeedWidget findPlaceable() {

        for (int i = 0; i < screen.seeds.size; i++) {
            SeedWidget seed = screen.seeds.get(i);
            if (isOwnedBy(seed)) {
                if (seed.isIdle()) return seed;
            }
        }

        return null;
    }

    float getSize() {
        return size;
    }

    Array<BoardSlot> getFancySlots() {
        return fancySlots;
    }

    Array<BoardSlot> getPlainSlots() {
        return plainSlots;
    }

    /**
     * Counts this color's idle seeds; hasPlayableMatch needs at least one.
     */
    public int countPlaceable() {
        int placeable = 0;
        for (int i = 0; i < screen.seeds.size; i++) {
            SeedWidget seed = screen.seeds.get(i);
            if (isOwnedBy(seed)) {
                if (seed.isIdle()) placeable++;
            }
        }
        return placeable;
    }

    public String getColor() {
        return color;
    }

    public ZonePanel getParent() {
        return parent;
    }

    public BoardSlot slotAt (int index) {
        return slots.get(index);
    }

    public Array<BoardSlot> getSlots() {
        return slots;
    }

    public float getX() {
        return posX;
    }

    public float getY() {
        return posY;
    }

    /**
     * true hides every seed of this color, and false shows them again.
     */
    public void setOwnedHidden (boolean hidden) {
        for (int i = 0; i < screen.seeds.size; i++) {
            SeedWidget seedWidget = screen.seeds.get(i);
            if (isOwnedBy(seedWidget)) {
                seedWidget.setVisible(!hidden);
            }
        }
    }

    /**
     * True when another, living player owns the zone, not all of its seeds are done, and it has an
     * idle seed or more than one final-movable seed. Example: with no idle seeds, two
     * final-movable seeds give true and one gives false.
     */
    public boolean canClaim(TourPlayer player) {

        return (owner != null)
                && !(owner.equals(player))
                && !( owner.isDead())
                && !isFull()
                && ((countPlaceableOwned() > 0) || (countSelectable() > 1));
    }

    /**
     * Same checks as canClaim, except that only an idle seed qualifies.
     */
    public boolean canTake (TourPlayer plr) {
        return
                (owner != null) && !((owner.equals(plr))) && !(owner.isDead())
                        && !isFull() && (countPlaceableOwned() > 0);
    }

    public boolean isFull() {

        // With no seeds at all the zone counts as full.
        if (screen.seeds.size == 0) return true;

        boolean full = true;
        int done = 0;

        for (int i = 0; i < screen.seeds.size; i++) {
            SeedWidget seed = screen.seeds.get(i);
            if (isOwnedBy(seed) && seed.isDone()) done++;
        }

        // Compares done seeds of this color with all seeds of this color, so a color that owns no
        // seeds also counts as full, since 0 >= 0.
        if (done >= countOwned()) {
            full = true;
        }
        else full = false;

        return full;
    }

    /**
     * Looks for a seed whose owner player differs from this zone's owner, a player test unlike the
     * color test of isOwnedBy. The seed must be final-movable and active, and stand on a point at
     * the same position as this zone's first slot. The first such seed gives true.
     */
    public boolean hasPlayableMatch() {

        // Without an idle seed of this zone there is nothing to match
        if (countPlaceable() == 0) return false;

        for (int i = 0; i < screen.seeds.size; i++) {
            SeedWidget seed = screen.seeds.get(i);
            if (!seed.isOwnedBy(owner)) {
                if (seed.isFinalMovable()) {
                    BoardSlot point = seed.getCurrentPoint();
                    if (point != null) {
                        if (firstSlot().samePositionAs(point)) {
                            if (seed.isActive()) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Builds the panel itself, so this runs before the panel is used. Colors other than Green,
     * Yellow, Red and Blue leave posX and posY at their earlier values.
     */
    public void layoutIn(BoardRenderer board) {

        // The zone is the board size divided by 2.68, e.g. about 373 for a board of 1000; the gap
        // there is 1000/170, about 5.9.
        size = board.getBoardSize() / 2.68f;

        // gap between the board edge and the panel
        float sideGap = board.getBoardSize() / 170f;

        // right & top of the ludo board
        float rightSide = board.getBoardRight() - (board.margin + sideGap);
        float topSide = board.getBoardTop() - (board.margin + sideGap);

        buildPanel(board);

        // Green goes top-left, Yellow top-right, Red bottom-left and Blue bottom-right.
        switch (this.color) {

            case "Green":

                posX = board.margin + sideGap;
                posY = topSide - size;
                break;

            case "Yellow":

                posX = rightSide - size;
                posY = topSide - size;
                break;

            case "Red":

                posX = board.margin + sideGap;
                posY = board.getBoardY() + (board.margin + sideGap);
                break;

            case "Blue":

                posX = rightSide - size;
                posY = board.getBoardY() + (board.margin + sideGap);
                break;
        }

        // Applied again because buildPanel placed the table before this switch set posX and posY;
        // toFront then lifts the panel above the other actors in its group.
        table.setPosition(posX, posY);
        table.toFront();
    }

    public void setParent(ZonePanel parent) {
        this.parent = parent;
    }

    public void setOwnerOnly (TourPlayer plr) {
        owner = plr;
    }

}
