/*
 * Manages a set of lockout effects placed at fixed fractions of the back-buffer size on a window.
 * init must run first: it records screen size, cell size and tween manager, and fills the position
 * and colour tables. Each spawnEffect call creates the next effect at the next stored position,
 * with its own delay, and adds it to the window. startAll gives each effect two colours from a
 * fresh shuffle and activates it, and stopAll stops them.
 */
package app.lockout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.utils.Array;

import app.profile.Size;

import aurelienribon.tweenengine.TweenManager;
import com.badlogic.gdx.audio.Sound;

public class LockoutEffects {
  private TextureAtlas atlas;
  private float cellSize, width, height;
  private Array<Size> positions;
  private Array<LockoutEffect> effects;
  private Array<Color> colors;
  private int nextIndex;
  private TweenManager tweenManager;
  private Window window;
  private Sound sound;

  /**
   * Each effect is one cell square, a twentieth of the back-buffer width. The divisor 280 gives a
   * particle scale of 4 on a 1120-pixel-wide buffer.
   */
  private LockoutEffect createEffect(final int i, final float delay) {
    final LockoutEffect effect = new LockoutEffect(this.atlas);
    effect.setTweenManager(this.tweenManager);
    effect.setSize(this.cellSize, this.cellSize);
    effect.scaleEffects(280f);
    // Index i selects the i-th position that initPositions added.
    final Size position = positions.get(i);
    effect.setPosition(position.getWidth(), position.getHeight());
    effect.setDelay(delay);
    effect.setSound(this.sound);
    this.window.addActor(effect);
    return effect;
  }

  private void initColors() {
    colors.add(Color.RED);
    colors.add(Color.GREEN);
    colors.add(Color.BLUE);
    colors.add(Color.CYAN);
    colors.add(Color.YELLOW);
    colors.add(Color.ORANGE);
    colors.add(Color.SKY);
    colors.add(Color.TEAL);
    colors.add(Color.MAGENTA);
    colors.add(Color.PURPLE);
    colors.add(Color.MAROON);
    colors.add(Color.ROYAL);
  }

  /**
   * Positions are fractions of the buffer size, except one placed 50 pixels from the left. For a
   * 1000 by 600 buffer the first is (250, 150) and the second (500, 300).
   */
  private void initPositions() {
    this.addPosition(width / 4f, height / 4f);
    this.addPosition(width / 2, height / 2f);
    this.addPosition(width / 1.2f, height / 1.5f);
    this.addPosition(width / 1.2f, height / 2.2f);
    this.addPosition(50f, height / 1.5f);
    this.addPosition(width / 1.8f, height / 1.5f);
    this.addPosition(width / 2f, height / 1.7f);
    this.addPosition(width / 2f, height / 3f);
    this.addPosition(width / 2f, height / 1.2f);
    this.addPosition(width / 2f, height / 6f);
  }

  /**
   * Size is used as an x/y pair: width holds x and height holds y.
   */
  private void addPosition(final float width, final float height) {
    final Size s = new Size();
    s.setWidth(width);
    s.setHeight(height);
    positions.add(s);
  }

  /**
   * Each call advances nextIndex by one, so the Nth call uses the Nth stored position.
   */
  public void spawnEffect(final float delay) {
    effects.add(createEffect(nextIndex, delay));
    nextIndex += 1;
  }

  public void setSound(final Sound sound) {
    this.sound = sound;
  }

  public void init(
      final Window window,
      final TextureAtlas atlas,
      final TweenManager tweenManager) {
    this.tweenManager = tweenManager;
    this.width = Gdx.graphics.getBackBufferWidth();
    this.height = Gdx.graphics.getBackBufferHeight();
    this.positions = new Array<>();
    this.effects = new Array<>();
    this.colors = new Array<>();
    this.atlas = atlas;
    // The cell is a twentieth of the width; for example, 1000 pixels gives 50.
    this.cellSize = Gdx.graphics.getBackBufferWidth() / 20f;
    this.window = window;
    initPositions();
    initColors();
  }

  public void startAll() {
    if (effects.isEmpty())
      return;
    for (final LockoutEffect e : effects) {
      // The table holds twelve distinct colours, so a shuffle per effect gives each effect its own
      // pair, and the first two entries always differ.
      colors.shuffle();
      e.setColors(colors.get(0), colors.get(1));
      e.setActive(true);
    }
  }

  public void stopAll() {
    if (effects.isEmpty())
      return;
    for (final LockoutEffect e : effects)
      e.stop();
  }
}
