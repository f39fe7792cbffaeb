package app.ludo;

import com.badlogic.gdx.math.MathUtils;
import app.profile.TourPlayer;

/**
 * Holds a position and flags for one piece. The position getters round through MathUtils.round, so
 * anything that compares positions sees the rounded values.
 */
public class BoardPiece {

    private float posX;
    private float posY;
    private boolean placed;
    private boolean selected;
    private boolean enabled;
    private ZonePanel zone;

    public float getPosX() {
        return MathUtils.round(posX);
    }

    public float getPosY() {
        return MathUtils.round(posY);
    }

    /**
     * False when configure has not supplied a zone.
     */
    public boolean accepts(TourPlayer p) {
        return zone != null && zone.canClaim(p);
    }

    public boolean isEnabled() {
        return enabled;
    }

    boolean isSelected() {
        return selected;
    }

    public boolean isPlaced() {
        return placed;
    }

    /**
     * Compares rounded coordinates, so two positions that round to the same values count as the
     * same spot.
     */
    public boolean samePositionAs(BoardPiece other) {
        return getPosX() == other.getPosX() && getPosY() == other.getPosY();
    }

    public void configure(boolean enabled, ZonePanel zone) {
        this.enabled = enabled;
        this.zone = zone;
    }

    void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setPosition(float x, float y) {
        this.posX = x;
        this.posY = y;
    }

    /**
     * The piece counts as placed even when target is null or doSet is false. The actor moves only
     * when both hold, and it gets the raw, unrounded position.
     */
    void placeActor(FrontImage target, boolean doSet) {
        if (target != null && doSet) {
            target.setPosition(posX, posY);
        }
        this.placed = true;
    }

    public void setStatus(String status) {
    }

    public void onToggle(boolean state) {
    }

    void onFocusChanged(boolean focused) {
    }
}
