/*
 * Builds a rating window on the menu stage with a logo, a prompt, five stars, and Never, Not now
 * and Rate buttons. The window starts at zero scale, and showIfDue and hide tween it open and shut
 * through the menu's tween manager. A star above storeStarThreshold opens the store URL, as does
 * Rate with no star or a high one. A lower rating takes the listener's feedback path. The rated,
 * never and first-time flags and the next prompt date live in a Preferences file and are read back
 * when the dialog is built.
 */
package app.ludo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import aurelienribon.tweenengine.equations.Cubic;
import app.game.MainMenuScreen;
import app.profile.ActorSizes;
import aurelienribon.tweenengine.Tween;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RateDialog {
    /**
     * 1 to 5 after a star tap and 0 after resetStars; Rate treats 0 like a high rating.
     */
    private int selectedRating;
    private int storeStarThreshold;  //rate > this, feedback <= this
    /**
     * showIfDue opens only on the call whose gameCount equals this exactly; it stays 0 until
     * setPromptGameCount is called.
     */
    private int promptGameCount;
    /**
     * While true, showIfDue opens without checks and saveNever writes nothing; hide clears it.
     */
    private boolean forceShow;
    private String storeUrl;
    private MainMenuScreen menu;
    private Array<Image> starImages;
    private Table contentTable;
    private Window window;
    private Preferences preferences;
    private boolean isRated;
    private boolean isNever;
    private boolean firstTime;

    public interface RateListener {
        void onRate();

        void onFeedback();

        void onNotNow();

        void onNever();
    }

    /**
     * Builds the whole layout, adds the hidden window to the menu stage, and reads the saved flags
     * last; name only fills the prompt text.
     */
    public RateDialog(final MainMenuScreen menu, String name, final RateListener listener) {
        storeStarThreshold = 3;
        this.menu = menu;
        // Rating state lives in this named Preferences file, so it survives restarts.
        preferences = Gdx.app.getPreferences("com.rate.Info");
        starImages = new Array<Image>();

        final float width = ActorSizes.screenWidth();
        final float height = ActorSizes.screenHeight();
        // Sizes are fractions of the screen width; for example, a 1080 width gives 72-pixel stars
        // and 675 by 90 buttons.
        final float starSize = width / 15f;
        final float boxWidth = width / 1.6f;
        final float boxHeight = width / 12f;
        contentTable = new Table();

        // The patch is tinted dark gray, then set to that same gray at alpha 0.2, which makes a
        // faint translucent button background.
        NinePatch buttonPatch = menu.assets.getPatch("fill");
        buttonPatch.setColor(Color.DARK_GRAY);
        Color tmpColor = buttonPatch.getColor();
        buttonPatch.setColor(new Color(tmpColor.r, tmpColor.g, tmpColor.b, 0.2f));
        NinePatchDrawable ninePatchDrawable = new NinePatchDrawable(buttonPatch);

        Texture texture = new Texture(Gdx.files.internal("launcher.png"));
        Image logo = new Image(texture);
        NinePatch backgroundPatch = menu.assets.getPatch("device_back");
        backgroundPatch.setColor(Color.GRAY);

        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle(menu.skin.get("listButton", TextButton.TextButtonStyle.class));
        style.up = ninePatchDrawable;
        style.font = menu.secondaryFont;
        TextButton neverButton = new TextButton("Never", style);
        TextButton rateButton = new TextButton("Rate", style);
        TextButton notNowButton = new TextButton("Not now", style);

        rateButton.getLabel().setColor(Color.CYAN);
        neverButton.getLabel().setColor(Color.CYAN);
        notNowButton.getLabel().setColor(Color.CYAN);

        contentTable.setBackground(new NinePatchDrawable(backgroundPatch));
        window = new Window("", menu.skin, "transparent");
        TextureRegion starRegion = menu.assets.getRegion("rateStar");
        window.setSize(width, height);

        Label label = new Label("Enjoying Naija Ludo?\nRate it 5 star on the " + name, menu.secondaryLabelStyle);
        label.setWrap(true);
        label.setColor(Color.WHITE);
        label.setAlignment(Align.center);

        Table imageTable = new Table();
        Table labelTable = new Table();
        Table starTable = new Table();
        Table buttonTable = new Table();
        buttonTable.defaults().padTop(width / 100f);
        starTable.defaults().pad(width / 50f);

        labelTable.add(label).width(width / 2f);
        imageTable.add(logo).height(width / 8f).width(width / 8f);
        buttonTable.add(neverButton).width(boxWidth).height(boxHeight).fillX().expandX();
        buttonTable.row();
        buttonTable.add(notNowButton).width(boxWidth).height(boxHeight).fillX().expandX();
        buttonTable.row();
        buttonTable.add(rateButton).width(boxWidth).height(boxHeight).fillX().expandX();

        // Star i keeps i as its user object, and the tap handler reads it back as the rating.
        for (int i = 1; i <= 5; i++) {
            final Image star = new Image(starRegion);
            star.getColor();
            star.setUserObject(i);
            starTable.add(star).width(starSize).height(starSize);
            star.addListener(new ClickListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // Earlier highlights are cleared, then the tapped star and every
                    // lower-numbered star turn green; tapping star 3 lights stars 1 to 3.
                    resetStars();
                    selectedRating = (int) star.getUserObject();
                    star.setColor(Color.GREEN);
                    for (int k = 0; k < starImages.size; k++) {
                        Image starImage = starImages.get(k);
                        if ((int) starImage.getUserObject() < selectedRating)
                            starImage.setColor(Color.GREEN);
                    }
                    // A star tap never saves the rated flag. At a low rating the dialog closes
                    // only if a listener exists, and with no listener it stays open.
                    if (selectedRating > storeStarThreshold) {
                        hide();
                        openStoreUrl();
                    } else if ((listener != null)) {
                        hide();
                        listener.onFeedback();
                    }
                    return super.touchDown(event, x, y, pointer, button);
                }
            });
            starImages.add(star);
        }
        final Button horizontalLine1 = new Button(menu.skin, "line");
        final Button horizontalLine2 = new Button(menu.skin, "line");

        contentTable.add(imageTable).width(boxWidth).height(width / 8f);
        contentTable.row();
        contentTable.add(labelTable).width(boxWidth).height(height / 7f);
        contentTable.row();
        contentTable.add(horizontalLine1).width(boxWidth).height(width / 50f).fillX().expandX();
        contentTable.row();
        contentTable.add(starTable).width(boxWidth);
        contentTable.row();
        contentTable.add(horizontalLine2).width(boxWidth).height(width / 50f).fillX().expandX();
        contentTable.row();
        contentTable.add(buttonTable).width(boxWidth).padTop(width / 20f);
        // pack sizes the content table to its cells before it goes into the full-screen window.
        contentTable.pack();

        window.add(contentTable);
        // Transform with a centered origin makes the scale tweens grow and shrink the window about
        // the screen center; scale 0 keeps it invisible until showIfDue.
        window.setTransform(true);
        window.setOrigin(window.getWidth() / 2f, window.getHeight() / 2f);
        window.setScale(0f, 0f);
        menu.stage.addActor(window);

        rateButton.addListener(new ClickListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (listener != null) listener.onRate();
                hide();
                // The rated flag is saved even when the player then goes to feedback, so showIfDue
                // will not open it again unless forced.
                saveRated(true);
                if (selectedRating > storeStarThreshold || selectedRating == 0) {
                    hide();
                    openStoreUrl();
                } else {
                    if (listener != null) {
                        hide();
                        listener.onFeedback();
                    }
                }
                super.touchUp(event, x, y, pointer, button);
            }
        });

        neverButton.addListener(new ClickListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (listener != null) listener.onNever();
                // saveNever is ignored while forceShow is set.
                saveNever(true);
                hide();
                super.touchUp(event, x, y, pointer, button);
            }
        });

        notNowButton.addListener(new ClickListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Not now only closes the dialog. No flag is saved, so a later matching showIfDue
                // can open it again.
                if (listener != null) listener.onNotNow();
                hide();
                super.touchUp(event, x, y, pointer, button);
            }
        });

        // Missing keys read as false; isNever falls back to its field, which is still false here.
        isRated = preferences.getBoolean("isRated");
        isNever = preferences.getBoolean("isNever", isNever);
        firstTime = preferences.getBoolean("firstTime");
    }

    /**
     * Shrinks the window to zero scale over half a second with cubic easing, using the same tween
     * type as showIfDue's opening tween.
     */
    private void hide() {
        forceShow = false;
        Tween.to(window, 3, 0.5f).target(0f, 0f).ease(Cubic.INOUT).start(menu.tweenManager);
    }

    /**
     * Does nothing until setUrl supplies a non-empty URL.
     */
    private void openStoreUrl() {
        if (storeUrl != null && !storeUrl.isEmpty())
            Gdx.net.openURI(storeUrl);
    }

    private void resetStars() {
        selectedRating = 0;
        for (Image starImage : starImages) {
            starImage.setColor(Color.WHITE);
        }
    }

    /**
     * Stores today plus 7 days as yyyy-MM-dd, and Calendar rolls into the next month when needed;
     * for example, the 28th of a 30-day month gives the 5th of the next month.
     */
    private void saveNextPromptDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, 7);
        String newDate = formatter.format(cal.getTime());
        preferences.putString("nextDate", newDate).flush();
        System.out.println("Date after Addition: " + newDate);
    }

    private void saveRated(boolean isRated) {
        preferences.putBoolean("isRated", isRated).flush();
        this.isRated = isRated;
    }

    /**
     * Returns false when no date was ever saved. Otherwise it formats and re-parses today to drop
     * the time of day, and returns true when today is on or after the saved date. A saved string
     * that fails to parse prints its trace and yields false.
     */
    public boolean isPromptDue() {
        String nextDate = preferences.getString("nextDate");
        if (nextDate.equals("") || nextDate.isEmpty()) return false;
        boolean promptDue = false;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String todayDate = formatter.format(Calendar.getInstance().getTime());
        try {
            Date today, next;
            today = formatter.parse(todayDate);
            next = formatter.parse(nextDate);
            if (today.compareTo(next) > 0 || today.compareTo(next) == 0) {
                promptDue = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return promptDue;
    }

    /**
     * Holds the value read at construction. showIfDue writes true to preferences but leaves this
     * field unchanged.
     */
    public boolean isFirstTime() {
        return firstTime;
    }

    /**
     * If forceShow is set, it shows unconditionally. Otherwise it shows only when neither rated
     * nor never is saved and gameCount equals promptGameCount. It then pushes the next prompt a
     * week ahead.
     */
    public void showIfDue(int gameCount) {
        if (forceShow) {
            resetStars();
            preferences.putBoolean("firstTime", true).flush();
            Tween.to(window, 3, 0.5f).target(1f, 1f).start(menu.tweenManager);
        } else if (!isRated && !isNever && (gameCount == promptGameCount)) {
            // Only the regular path pushes the next prompt date; a forced show leaves it as it
            // was.
            saveNextPromptDate();
            resetStars();
            preferences.putBoolean("firstTime", true).flush();
            Tween.to(window, 3, 0.5f).target(1f, 1f).start(menu.tweenManager);
        }
    }

    public void setUrl(String storeUrl) {
        this.storeUrl = storeUrl;
    }

    /**
     * Passing false clears a saved never, so showIfDue can open the dialog again.
     */
    public void saveNever(boolean value) {
        if (forceShow) return;
        preferences.putBoolean("isNever", value).flush();
        this.isNever = value;
    }

    public void setPromptGameCount(int promptGameCount) {
        this.promptGameCount = promptGameCount;
    }
}
