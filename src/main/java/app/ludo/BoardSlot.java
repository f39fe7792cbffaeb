package app.ludo;

import com.badlogic.gdx.math.MathUtils;
import app.profile.TourPlayer;

/**
 * Holds a position and flags for one slot. The position getters round through MathUtils.round, so
 * anything that compares positions sees the rounded values.
 */
public class BoardSlot {

    private float posX;
    private float posY;
    private boolean safe;
    private boolean homeStretch;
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

    boolean isHomeStretch() {
        return homeStretch;
    }

    public boolean isSafe() {
        return safe;
    }

    /**
     * Compares rounded coordinates, so two positions that round to the same values count as the
     * same spot.
     */
    public boolean samePositionAs(BoardSlot other) {
        return getPosX() == other.getPosX() && getPosY() == other.getPosY();
    }

    public void configure(boolean enabled, ZonePanel zone) {
        this.enabled = enabled;
        this.zone = zone;
    }

    void setHomeStretch(boolean homeStretch) {
        this.homeStretch = homeStretch;
    }

    public void setPosition(float x, float y) {
        this.posX = x;
        this.posY = y;
    }

    /**
     * The slot counts as safe even when mark is null or placeMark is false. The mark moves only
     * when both hold, and it gets the raw, unrounded position.
     */
    void markSafe(FrontImage mark, boolean placeMark) {
        if (mark != null && placeMark) {
            mark.setPosition(posX, posY);
        }
        this.safe = true;
    }

    public void setStatus(String status) {
    }

    public void onToggle(boolean state) {
    }

    void onFocusChanged(boolean focused) {
    }
}
