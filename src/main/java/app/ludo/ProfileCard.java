/*
 * A table card that shows a circular profile picture between two text lines, with an overlay and a
 * badge stacked on it and a status label over its middle. setImage shows a placeholder, then
 * either reads a cached PNG or polls a Facebook Graph picture URL. Downloads run through
 * ImageDownloadListener and PostTextureTask back into createMaskedTexture, which cuts the circle
 * and may write the cache file. A tap on the picture reports the itemId to the selection listener.
 * The status label joins the card only when setSize runs.
 */
package app.ludo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;

import app.callbacks.CornerSelectionListener;
import app.callbacks.ImageCallback;

public class ProfileCard extends Table {
    /**
     * Set once a Facebook picture arrives; the polling task in scheduleLoad stops on its next run
     * after that, and loadFacebookPicture clears the flag before each new fetch.
     */
    private boolean loaded;
    /**
     * Passed to the selection listener on every tap; it stays 0 until setItemId is called.
     */
    private int itemId;
    private Stack imageStack;
    private Image mainImage, overlayImage, badgeImage;
    private CornerSelectionListener selectionListener;
    /**
     * One fixed local path for every card. createMaskedTexture writes it when caching and setImage
     * reads it.
     */
    private FileHandle cacheFile;
    private Label primaryLabel, secondaryLabel, statusLabel;

    /**
     * imageSize sets the square stack's width, height and pivot.
     */
    public ProfileCard(Label.LabelStyle primaryStyle, Label.LabelStyle secondaryStyle, float imageSize) {
        cacheFile = Gdx.files.local("profile/image.png");
        imageStack = new Stack();
        mainImage = new Image();
        overlayImage = new Image();
        badgeImage = new Image();

        overlayImage.setColor(new Color(0.95f, 0.95f, 0.95f, 1f));

        this.primaryLabel = new Label("", primaryStyle);
        this.secondaryLabel = new Label("", primaryStyle);
        this.statusLabel = new Label("Qualified", secondaryStyle);

        this.statusLabel.setAlignment(Align.center);
        this.secondaryLabel.setAlignment(Align.top);
        this.primaryLabel.setAlignment(Align.bottom);

        imageStack.add(mainImage);
        imageStack.add(overlayImage);
        imageStack.add(badgeImage);

        // Centered origins make the 0.96 and 0.65 scales shrink the picture and the badge around
        // the middle of the stack rather than toward a corner; setTransform lets the stack itself
        // be scaled the same way.
        imageStack.setSize(imageSize, imageSize);
        imageStack.setOrigin(imageSize / 2f, imageSize / 2f);
        imageStack.setTransform(true);
        mainImage.setOrigin(imageSize / 2f, imageSize / 2f);
        badgeImage.setOrigin(imageSize / 2f, imageSize / 2f);
        mainImage.setScale(0.96f, 0.96f);
        badgeImage.setScale(0.65f, 0.65f);

        // Only children can be hit. With the labels and the two lower images disabled, a tap on
        // the picture lands on either the badge or the stack itself.
        setTouchable(Touchable.childrenOnly);
        secondaryLabel.setTouchable(Touchable.disabled);
        primaryLabel.setTouchable(Touchable.disabled);
        mainImage.setTouchable(Touchable.disabled);
        overlayImage.setTouchable(Touchable.disabled);
        statusLabel.setTouchable(Touchable.disabled);

        // Negative padding pulls the two text lines in toward the picture.
        add(secondaryLabel).pad(-6f);
        row();
        add(imageStack).width(imageSize).height(imageSize).fill().expand();
        row();
        add(primaryLabel).pad(-6f);

        primaryLabel.setColor(Color.CYAN);
        secondaryLabel.setColor(Color.CYAN);

        badgeImage.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (selectionListener != null) selectionListener.onSelected(itemId);
                // The card's listener below would report the same tap again.
                event.stop();
                return super.touchDown(event, x, y, pointer, button);
            }
        });

        // A touch on the badge stops there; this listener takes the touches on the rest of the
        // image stack.
        addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (selectionListener != null) selectionListener.onSelected(itemId);
                return super.touchDown(event, x, y, pointer, button);
            }
        });
    }

    /**
     * Builds a (2 * radius + 1)-pixel square with a white circle of the given radius on a
     * transparent background, then copies source pixels into each fully opaque pixel, so the
     * corners stay transparent. Mask and source share top-left coordinates, so radius 120 on a 256
     * canvas takes source pixels 0 to 240. Returns a new texture. The caller still owns and frees
     * the source, and the mask is freed here after the optional PNG write.
     */
    final Texture createMaskedTexture(Pixmap sourcePixmap, int radius, boolean cache) {
        Pixmap circlePixmap = new Pixmap(2 * radius + 1, 2 * radius + 1, Pixmap.Format.RGBA8888);
        circlePixmap.setColor(new Color(1, 1, 1, 0));
        circlePixmap.fill();
        circlePixmap.setColor(new Color(1, 1, 1, 1));
        circlePixmap.fillCircle(circlePixmap.getWidth() / 2, circlePixmap.getHeight() / 2, radius);
        for (int x = 0; x < circlePixmap.getWidth(); x++) {
            for (int y = 0; y < circlePixmap.getHeight(); y++) {
                // getPixel returns RGBA8888, so the low byte is alpha; only pixels the circle fill
                // made fully opaque are replaced.
                int alphaChannel = circlePixmap.getPixel(x, y) & 0x000000FF;
                boolean insideCircle = alphaChannel == 255;

                if (insideCircle) {
                    circlePixmap.drawPixel(x, y, sourcePixmap.getPixel(x, y));
                }
            }
        }
        Texture texture = new Texture(circlePixmap, Pixmap.Format.RGBA8888, false);
        // The PNG holds the already-masked circle, so setImage with loadCache can show it
        // directly.
        if (cache) PixmapIO.writePNG(cacheFile, circlePixmap);
        circlePixmap.dispose();
        return texture;
    }

    /**
     * Tries the download at once, then every 60 seconds with no repeat limit, until loaded turns
     * true. The run that sees loaded stops and clears its own Timer. Each call creates a separate
     * Timer.
     */
    private void scheduleLoad(final String url, final boolean isCaching, final ImageCallback callback) {
        final Timer timer = new Timer();
        timer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                if (!loaded) downloadImage(url, isCaching, callback);
                else {
                    timer.stop();
                    timer.clear();
                }
            }
        }, 0, 60, -1);
    }

    /**
     * Ignores an empty id or the text "null". Otherwise it asks the Graph API for a 200 by 200
     * square, the smallest side ImageDownloadListener keeps, and polls that URL.
     */
    private void loadFacebookPicture(String fbid, boolean cache) {
        if (fbid.equals("null") || fbid.isEmpty()) return;
        String url = "https://graph.facebook.com/" + fbid + "/picture?type=square&width=" + 200 + "&height=" + 200;
        // A new id is fetched even after an earlier picture loaded.
        loaded = false;
        scheduleLoad(url, cache, new ImageCallback() {
            public void onLoaded(Texture tex) {
                // A null texture leaves loaded false, so the timer keeps retrying.
                if (tex == null) return;
                loaded = true;
                TextureRegion reg = new TextureRegion(tex);
                if (mainImage != null) {
                    mainImage.setDrawable(new TextureRegionDrawable(reg));
                }
            }

            // Errors are dropped; the timer tries again on its next run.
            public void onError(String error) {
            }
        });
    }

    /**
     * Sends a GET asynchronously and returns at once. A null or empty URL returns without a
     * request and without calling the callback. The response reaches ImageDownloadListener on a
     * network thread.
     */
    public void downloadImage(String url, final boolean cache, final ImageCallback callback) {
        if (url == null || url.isEmpty()) return;
        Net.HttpRequest request = new Net.HttpRequest("GET");
        request.setUrl(url);
        Gdx.net.sendHttpRequest(request, new ImageDownloadListener(this, cache, callback));
    }

    public Drawable getImageDrawable() {
        return mainImage.getDrawable();
    }

    public void setOverlayImage(TextureRegion overlayRegion) {
        overlayImage.setDrawable(new TextureRegionDrawable(overlayRegion));
    }

    public void setSelectionListener(CornerSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    /**
     * Shows `placeholder` immediately, then replaces it with the cached file if loadCache is set and
     * the file exists. Otherwise it fetches by fbid, which must be non-null.
     */
    public void setImage(TextureRegion placeholder, String fbid, boolean saveCache, boolean loadCache) {
        mainImage.setDrawable(new TextureRegionDrawable(placeholder));
        // A cached file wins and starts no download, so saveCache has no effect on this path.
        if (loadCache && cacheFile.exists()) {
            Texture texture = new Texture(cacheFile);
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            TextureRegion textureRegion = new TextureRegion(texture);
            mainImage.setDrawable(new TextureRegionDrawable(textureRegion));
        } else if (!fbid.isEmpty() && !fbid.equals("null")) {
            loadFacebookPicture(fbid, saveCache);
        }
    }

    /**
     * Index 0 sets the bottom line and 1 the top line, matching the order they were added. Other
     * indices do nothing.
     */
    public void setTextAt(String text, int i) {
        switch (i) {
            case 0:
                primaryLabel.setText(text);
                break;
            case 1:
                secondaryLabel.setText(text);
                break;
        }
    }

    public void setStatusText(String text, Color c) {
        statusLabel.setText(text);
        statusLabel.setColor(c);
    }

    public void setStackVisible(boolean visible) {
        imageStack.setVisible(visible);
    }

    public void setLabelsVisible(boolean visible) {
        secondaryLabel.setVisible(visible);
        primaryLabel.setVisible(visible);
    }

    /**
     * Only the bottom line's alignment changes.
     */
    public void setAlignment(int alignment) {
        primaryLabel.setAlignment(alignment);
    }

    /**
     * Stretches the status label to the card's width and centers it in the card. It is added as a
     * plain child, not a cell, so Table layout leaves this manual position alone. addActor on a
     * label already in the card moves it to the end, so it draws over the cells. Its text is
     * cleared on each call, so setStatusText must come after setSize to show anything.
     */
    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        statusLabel.setSize(width, statusLabel.getHeight());
        statusLabel.setPosition(getWidth() / 2f - statusLabel.getWidth() / 2f, getHeight() / 2f - statusLabel.getHeight() / 2f);
        this.addActor(statusLabel);
        statusLabel.setText("");
    }

}
