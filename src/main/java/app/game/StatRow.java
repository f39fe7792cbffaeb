/*
 * Lays out one stat line as a table: a title part with two stacked icon images and a title label,
 * then a value part with a badge image and a value label. The constructor builds both parts from
 * size ratios of the given width and height, and setExtended can later add a second value line
 * with an extra icon and label. The setters only swap drawables and label text, while
 * setHighlighted animates the row through the manager passed to setTweenManager.
 */
package app.game;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class StatRow extends Table {
    private TweenManager tweenManager;
    private Stack iconStack;
    private Image iconBase, iconTint, extraIcon, badge, spacer;
    private boolean extended;
    private Table valueTable;
    /**
     * Kept from the constructor so setExtended can size the extra cells with the same ratios.
     */
    private float rowWidth;
    private Label titleLabel, valueLabel, extraValueLabel;

    public StatRow(float width, float height, Label.LabelStyle style) {
        // Ratios of the row size; example: height 800 and width 500 give a 48 square icon pulled
        // 17.5 to the left by the negative padding, and 30 square badges.
        float iconRatio = 0.06F,
                iconOfs = -0.035F,
                badgeRatio = 0.06F,
                labelOfs = 0.0105F,
                extraValueRatio = 0.201F;
        iconStack = new Stack();
        iconBase = new Image();
        iconTint = new Image();
        extraIcon = new Image();
        badge = new Image();
        spacer = new Image();
        titleLabel = new Label("", style);
        valueLabel = new Label("", style);
        extraValueLabel = new Label("", style);
        // The tint image is added after the base, so the stack draws it on top.
        iconStack.add(iconBase);
        iconStack.add(iconTint);
        spacer.setVisible(true);

        Table titleTable = new Table();
        valueTable = new Table();
        rowWidth = width;
        titleTable.left().add(iconStack).width(height * iconRatio).height(height * iconRatio)
            .padLeft(width * iconOfs);
        titleTable.add(titleLabel).padLeft(height * labelOfs);
        // The title part takes the spare width, which pushes the value part to the right.
        add(titleTable).expandX().fillX();
        valueTable.left().add(badge).width(width * badgeRatio).height(width * badgeRatio);
        valueTable.left().add(valueLabel).expandX().fillX();
        if (extended) {
            valueTable.row();
            valueTable.left().add(extraIcon).width(width * badgeRatio)
                .height(width * badgeRatio);
            valueTable.left().add(extraValueLabel).width(width * extraValueRatio).expandX().fillX();
        }
        add(valueTable).padLeft(height * labelOfs);
    }

    /**
     * setTweenManager() must be called first, or both branches fail on a null manager. Each true
     * call starts another timeline on this row.
     */
    public void setHighlighted(boolean flag) {
        if (flag) {
            // The inner sequence tweens type 10 to the first four values in 0.1 s, holds 0.5 s,
            // tweens to the second four in 0.1 s, and repeats with no delay until killTarget stops
            // it.
            Timeline.createSequence().
            beginSequence().
                push(Tween.to(this, 10, 0.1F)
                .target(1.0F, 0.2F, 0.1F, 1.0F)).
            pushPause(0.5F).
                push(Tween.to(this, 10, 0.1F)
                .target(0.0F, 1.0F, 1.0F, 1.0F)).
            repeat(Tween.INFINITY, 0.0F).end()
            .start(tweenManager);
        }
        else {
            // Removes every tween on this row, then sets its colour to cyan.
            tweenManager.killTarget(this);
            setColor(Color.CYAN);
        }
    }

    public void setIcons(Drawable base, Drawable tint) {
        iconBase.setDrawable(base);
        iconTint.setDrawable(tint);
        // The 0.95 colour on each channel draws the tint drawable slightly darker than given.
        iconTint.setColor(new Color(0.95F, 0.95F, 0.95F, 1.0F));
    }

    public void setTweenManager(TweenManager tweenManager) {
        this.tweenManager = tweenManager;
    }

    public void setStat(String title, int value) {
        titleLabel.setText(title);
        valueLabel.setText(value);
    }

    public void setStatWithExtra(String title, int value, int extra) {
        titleLabel.setText(title);
        valueLabel.setText(value);
        // The extra value is only shown once setExtended(true) has added its cell.
        extraValueLabel.setText(extra);
    }

    public void setBadge(TextureRegion region) {
        badge.setDrawable(new TextureRegionDrawable(region));
    }

    /**
     * The constructor runs before this can be called, so the extra icon and value get their line
     * under the value here, the first time extended is true.
     */
    public void setExtended(boolean extended) {
        this.extended = extended;
        // The parent check adds the cells only once; a later call with false leaves an added line
        // in place.
        if (extended && extraIcon.getParent() == null) {
            valueTable.row();
            // Uses the constructor's 0.06 and 0.201 ratios on the stored rowWidth.
            valueTable.left().add(extraIcon).width(rowWidth * 0.06F).height(rowWidth * 0.06F);
            valueTable.left().add(extraValueLabel).width(rowWidth * 0.201F).expandX().fillX();
        }
    }

    public void setSpacerIcon(TextureRegionDrawable drawable) {
        spacer.setDrawable(drawable);
    }
}
