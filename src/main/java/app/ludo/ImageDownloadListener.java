/*
 * Handles the HTTP response for a profile picture. It decodes the bytes into a Pixmap, copies the
 * picture centered into a square canvas, and hands that canvas with a mask radius to
 * PostTextureTask on the application thread, where ProfileCard cuts the circle. Cancel, failure
 * and empty-body cases go to the optional callback as short messages.
 */
package app.ludo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;

import app.callbacks.ImageCallback;
import com.badlogic.gdx.math.MathUtils;

class ImageDownloadListener implements Net.HttpResponseListener {
    final ProfileCard profileCard;
    final boolean save;
    final ImageCallback callback;

    ImageDownloadListener(ProfileCard card, boolean save, ImageCallback callback) {
        this.profileCard = card;
        this.save = save;
        this.callback = callback;
    }

    @Override
    public void cancelled() {
        if (callback != null)
            callback.onError("Download cancelled");
    }

    @Override
    public void failed(Throwable t) {
        if (callback != null)
            callback.onError("Download failed");
    }

    @Override
    public void handleHttpResponse(Net.HttpResponse httpResponse) {
        byte[] bytes = httpResponse.getResult();
        // An empty body is reported as an error instead of being decoded.
        if (bytes.length <= 0) {
            if (callback != null)
                callback.onError("Bad url submitted");
            return;
        }
        final Pixmap sourcePixmap = new Pixmap(bytes, 0, bytes.length);
        int sourceWidth = sourcePixmap.getWidth();
        int sourceHeight = sourcePixmap.getHeight();
        // Non-square images are centered in a square of MathUtils.nextPowerOfTwo of the longer side.
        // The radius stays a little under half the side, e.g. a square side of 300 gives 300 / 2.1
        // = 142, a 285-pixel mask.
        int largestSide = MathUtils.nextPowerOfTwo(Math.max(sourceWidth, sourceHeight));
        final int finalLength;
        final int radius;
        final int offsetX;
        final int offsetY;
        // Example: a 150x250 picture gives a 256 side, radius 256 / 2.13 = 120, and offsets (256 -
        // 150) / 2 = 53 and (256 - 250) / 2 = 3, so the picture sits centered on the canvas.
        if (sourceWidth != sourceHeight) {
            finalLength = largestSide;
            radius = (int) (finalLength / 2.13f);
            offsetX = (finalLength - sourceWidth) / 2;
            offsetY = (finalLength - sourceHeight) / 2;
        } else {
            finalLength = sourceWidth;
            radius = (int) (finalLength / 2.1f);
            offsetX = offsetY = 0;
        }
        // Canvases under 200 pixels are dropped after the decoded source is freed, and nothing is
        // posted.
        if (finalLength < 200) {
            sourcePixmap.dispose();
            return;
        }
        final Pixmap pixmap = new Pixmap(finalLength, finalLength, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.WHITE);
        pixmap.drawPixmap(sourcePixmap, offsetX, offsetY, 0, 0, sourcePixmap.getWidth(), sourcePixmap.getHeight());
        sourcePixmap.dispose();
        // The canvas passes to the task, which disposes it. libGDX textures must be built on the
        // thread that owns the GL context, hence postRunnable.
        Gdx.app.postRunnable(new PostTextureTask(this, pixmap, radius));
    }
}
