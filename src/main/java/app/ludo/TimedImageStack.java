/*
 * A two-layer stack that waits for an image file to appear. It polls a cache file on a timer, and
 * once the file exists it loads it into the lower image and reveals the upper image, which holds
 * the region given when polling was scheduled. setSize keeps the lower image scaled slightly
 * inside the stack about its center.
 */
package app.ludo;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Timer;

public class TimedImageStack extends Stack {
    private Image currentImage, pendingImage;
    private FileHandle cacheFile;
    private Timer refreshTimer;

    public TimedImageStack() {
        currentImage = new Image();
        pendingImage = new Image();

        add(currentImage);
        add(pendingImage);
        // The upper image stays hidden until a poll finds the file, so only the lower one shows
        // before that.
        pendingImage.setVisible(false);
    }

    public void setCacheFile(FileHandle cacheFile) {
        this.cacheFile = cacheFile;
    }

    /**
     * Does nothing unless enabled is true. It polls every 5 seconds, starting now, for up to
     * repeatCount + 1 runs. setCacheFile must be called first. When the file exists, it loads
     * into currentImage, shows pendingImage, and polling stops.
     */
    public void scheduleImageReveal(TextureRegion region, int repeatCount, boolean enabled) {
        if (!enabled) return;
        pendingImage.setDrawable(new TextureRegionDrawable(region));
        refreshTimer = new Timer();
        refreshTimer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                TextureRegion loaded = null;
                // If the file never appears, polling ends after the last run, and the lower image
                // keeps whatever drawable it had.
                if (cacheFile.exists()) {
                    Texture tex = new Texture(cacheFile);
                    tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                    loaded = new TextureRegion(tex);
                }
                if (loaded != null) {
                    currentImage.setDrawable(new TextureRegionDrawable(loaded));
                    pendingImage.setVisible(true);
                    refreshTimer.stop();
                    refreshTimer.clear();
                }
            }
        }, 0, 5f, repeatCount);
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        // Origins are reset on each resize so that the 0.96 scale shrinks the lower image toward
        // the middle rather than toward a corner.
        this.setOrigin(getWidth() / 2f, getHeight() / 2f);
        currentImage.setOrigin(getWidth() / 2f, getHeight() / 2f);
        currentImage.setScale(0.96f, 0.96f);
    }
}
