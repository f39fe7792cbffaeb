/*
 * Shares one board against the computer across its tests and checks the corner cards: touching a
 * corner opens an avatar picker, and touching an avatar actor by name sets the matching setting,
 * shows its region and saves it in the preferences; a card's badge reports its slot once; a cached
 * profile picture file replaces the player's corner image but not an opponent's; and downloaded
 * avatar bytes become a texture on the render thread.
 */
package app.game;

import static org.junit.Assert.*;

import static testutil.GameRunner.savedPrefs;
import static testutil.Ui.touch;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import testutil.GameRunner;
import testutil.Ui;
import app.ludo.ProfileCard;

/** The corner cards of a game against the computer: the avatar picked for a corner shows there and is saved; a cached picture file takes the player's corner. */
public class CornerAvatarTest {
    private static GameRunner runner;
    private static MainGame game;
    private static GameScreen screen;

    @BeforeClass public static void start() {
        runner = new GameRunner("CornerAvatarTest");
        game = runner.game;
        screen = runner.openBoard(1);
    }

    @AfterClass public static void stop() {
        runner.exit();
    }

    @Test public void chosenAvatarShowsInTheCornerCardAndIsSaved() {
        // Bottom-left is the human's corner and top-left the first computer's, as the humanImage
        // and robot1Image checks below show.
        runner.run(() -> touch(screen.cornerFrame.getBottomLeft()));
        runner.waitFor(1f);
        runner.run(() -> touch(screen.stage.getRoot().findActor("f3")));
        // Read right after the touch, so the setting is already set once the touch handling has
        // run.
        assertEquals("f3", game.settings.humanImage);
        Object shown = runner.call(() -> ((TextureRegionDrawable) screen.cornerFrame.getBottomLeft().getImageDrawable()).getRegion());
        assertSame(screen.assets.getRegion("f3"), shown);
        assertEquals("f3", savedPrefs().getString("humanImage"));
    }

    @Test public void opponentsCornerTakesItsOwnAvatar() {
        runner.run(() -> touch(screen.cornerFrame.getTopLeft()));
        runner.waitFor(1f);
        runner.run(() -> touch(screen.stage.getRoot().findActor("m2")));
        assertEquals("m2", game.settings.robot1Image);
        assertEquals("m2", savedPrefs().getString("robot1Image"));
        Object shown = runner.call(() -> ((TextureRegionDrawable) screen.cornerFrame.getTopLeft().getImageDrawable()).getRegion());
        assertSame(screen.assets.getRegion("m2"), shown);
    }

    @Test public void aTapOnTheBadgeReportsItsCardOnce() {
        ProfileCard card = screen.cornerFrame.getBottomRight();
        int[] reported = {0};
        runner.run(() -> {
            // Summing slot numbers instead of counting makes one report of slot 4 give 4, while
            // two reports would give 8 and none 0.
            card.setSelectionListener(slot -> reported[0] += slot);
            // The badge is the card's one image that takes touches.
            touch(Ui.find(card, Image.class, Image::isTouchable));
        });
        assertEquals(4, reported[0]);
    }

    @Test public void cachedPictureFileTakesThePlayersCorner() {
        FileHandle cache = Gdx.files.local("profile/image.png");
        try {
            Gdx.files.internal("data1024_1024/bird.png").copyTo(cache);
            // Slot 1 with the final flag true shows the cached file, while slot 2 with false below
            // keeps the given region m1.
            runner.run(() -> screen.cornerFrame.setCornerContent("Me", "null", screen.assets.getRegion("f1"), screen.assets.getRegion("profile_border"), 1, true));
            FileHandle shown = runner.call(() -> ((FileTextureData) ((TextureRegionDrawable) screen.cornerFrame.getBottomLeft().getImageDrawable())
                    .getRegion().getTexture().getTextureData()).getFileHandle());
            assertEquals(cache.path(), shown.path());
            // The opponent's corner never reads the player's cached picture.
            runner.run(() -> screen.cornerFrame.setCornerContent("Opponent", "null", screen.assets.getRegion("m1"), screen.assets.getRegion("profile_border"), 2, false));
            assertSame(screen.assets.getRegion("m1"), runner.call(() -> ((TextureRegionDrawable) screen.cornerFrame.getTopLeft().getImageDrawable()).getRegion()));
        } finally {
            // Deleted in finally so the cached picture does not reach other tests that share this
            // runner and local files.
            cache.delete();
        }
    }

    @Test public void downloadedOpponentPictureBecomesATextureOnTheRenderThread() {
        byte[] png = Gdx.files.internal("data1024_1024/bird.png").readBytes();
        Thread[] loadedOn = {null};
        // Called from this thread, as the cloud download's thread calls it.
        game.opponentAvatarLoader.setTextureFromBytes(new byte[0], () -> fail("an empty download is no picture"));
        game.opponentAvatarLoader.setTextureFromBytes(png, () -> loadedOn[0] = Thread.currentThread());
        runner.waitFor(0.3f);
        // runner.call runs on the render thread, so its current thread is the one the callback
        // must have recorded; the 0.3-second wait gives the posted load time to run.
        assertSame(runner.call(Thread::currentThread), loadedOn[0]);
    }
}
