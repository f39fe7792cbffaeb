package app.ludo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import app.game.GameScreen;
import app.profile.TourPlayer;

/**
 * Chooser for the local player when two of its pieces of different colours share a square. Both
 * pieces are offered above the touched one, and the one picked moves by the selected value, as
 * ArcadeMode.dropOn moves a single piece.
 */
public class MatchPair {
    private GameScreen screen;
    private Table table = new Table();
    private SeedWidget first;
    private SeedWidget second;
    private long shownFrame = -1;

    public MatchPair(GameScreen screen) {
        this.screen = screen;
    }

    public void clear() {
        first = null;
        second = null;
    }

    /**
     * Slot 1 is the other piece on the square, slot 2 the touched one.
     */
    public void add(SeedWidget seed, int slot) {
        if (slot == 1) {
            first = seed;
        } else {
            second = seed;
        }
    }

    public void choose(SeedWidget target) {
        table.clearChildren();
        table.setBackground(screen.alertDrawable);
        addOption(first, target.getWidth());
        addOption(second, target.getWidth());
        table.pack();
        Vector2 pos = target.localToStageCoordinates(new Vector2(0, target.getHeight()));
        table.setPosition(pos.x, pos.y);
        screen.stage.addActor(table);
        // The touch that opens the chooser also reaches the stage listener that dismisses it.
        shownFrame = Gdx.graphics.getFrameId();
    }

    private void addOption(final SeedWidget seed, float size) {
        Image image = new Image(screen.assets.getRegion("seed" + seed.getSeedColor()));
        image.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                pick(seed);
                return true;
            }
        });
        table.add(image).size(size).pad(size / 8);
    }

    private void pick(SeedWidget seed) {
        TourPlayer player = screen.human;
        player.cancelSelection();
        seed.setTarget(player.getSelectedValue());
        seed.moveSteps();
        player.setSelectedPiece(seed);
        dismiss();
    }

    public void dismiss() {
        if (Gdx.graphics.getFrameId() == shownFrame) {
            return;
        }
        table.remove();
    }
}
