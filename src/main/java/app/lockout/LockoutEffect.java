/*
 * Shows a pair of particle bursts, loaded from one effect file, as a scene2d image actor that
 * ignores touches. Callers set the tween manager, delay, sound and colours before calling
 * setActive(true). That call schedules a zero-length tween whose START callback plays the sound
 * and restarts both effects. act and draw advance and render the effects only while active. stop
 * clears the flag, drops pending callbacks from the tween manager and stops the sound.
 */
package app.lockout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;
import com.badlogic.gdx.audio.Sound;

public class LockoutEffect extends Image {
  private TweenManager tweenManager;
  private boolean active;
  private ParticleEffect primaryEffect, secondaryEffect;
  private float delay;
  private Sound sound;

  /**
   * Tint timelines store colours as red, green and blue triples, so the colour's alpha is dropped
   * here.
   */
  private float[] toFloatArray(final Color c) {
    return new float[] {
      c.r, c.g, c.b,
    };
  }

  /**
   * Starts active, so act and draw handle both effects once the actor is on a stage. The two
   * effects load the same file and differ only by the scale and tint set later.
   */
  public LockoutEffect(final TextureAtlas atlas) {
    super();
    this.active = true;
    this.primaryEffect = new ParticleEffect();
    primaryEffect.load(Gdx.files.internal("lockout.p"), atlas);
    this.secondaryEffect = new ParticleEffect();
    secondaryEffect.load(Gdx.files.internal("lockout.p"), atlas);
    // With touch disabled, clicks pass through the effect to actors beneath it.
    setTouchable(Touchable.disabled);
  }

  @Override
  public void act(final float delta) {
    super.act(delta);
    // Updating only while active makes a stopped effect freeze instead of emitting more.
    if (this.active) {
      this.primaryEffect.update(delta);
      this.secondaryEffect.update(delta);
    }
  }

  @Override
  public void draw(final Batch batch, final float parentAlpha) {
    // The image is drawn first, so the particles appear on top of it.
    super.draw(batch, parentAlpha);
    if (this.active) {
      this.primaryEffect.draw(batch);
      this.secondaryEffect.draw(batch);
    }
  }

  /**
   * Scale follows screen width, so particle size tracks resolution. scaleEffect multiplies the
   * emitters' current values, so a second call compounds the scale.
   */
  public void scaleEffects(final float divisor) {
    // Both scales come from the back-buffer width. For example, width 1400 and divisor 280 give 5 for
    // the primary effect and about 3.85 for the secondary.
    float primaryScale = Gdx.graphics.getBackBufferWidth() / divisor;
    // The secondary burst is 1.3 times smaller, so the two overlap at different sizes.
    float secondaryScale = primaryScale / 1.3f;
    this.primaryEffect.scaleEffect(primaryScale, primaryScale);
    this.secondaryEffect.scaleEffect(secondaryScale, secondaryScale);
  }

  public void setDelay(final float delay) {
    this.delay = delay;
  }

  /**
   * A null colour leaves that effect's tint as loaded. Only the first emitter of each effect is
   * tinted.
   */
  public void setColors(final Color primaryColor, final Color secondaryColor) {
    if (primaryColor != null)
      this.primaryEffect
          .getEmitters()
          .first()
          .getTint()
          .setColors(this.toFloatArray(primaryColor));
    if (secondaryColor != null)
      this.secondaryEffect
          .getEmitters()
          .first()
          .getTint()
          .setColors(this.toFloatArray(secondaryColor));
  }

  public void setTweenManager(final TweenManager tweenManager) {
    this.tweenManager = tweenManager;
  }

  public void setSound(final Sound sound) {
    this.sound = sound;
  }

  /**
   * true schedules a restart after the stored delay, so setDelay and setTweenManager must come
   * first, and each call queues another tween. false only stops update and draw; a pending tween
   * still fires, but the callback ignores it.
   */
  public void setActive(final boolean active) {
    this.active = active;
    if (active) {
      // The START trigger fires once the delay has elapsed during the manager's updates.
      Tween.call(this.eventListener).delay(delay)
              .setCallbackTriggers(TweenCallback.START)
          .start(this.tweenManager);
    }
  }

  @Override
  public void setPosition(final float x, final float y) {
    super.setPosition(x, y);
    // Both effects sit at the actor's origin; the actor's size adds no offset.
    this.primaryEffect.setPosition(x, y);
    this.secondaryEffect.setPosition(x, y);
  }

  public void stop() {
    this.active = false;
    // killTarget drops this effect's pending delayed callbacks, so an old schedule cannot replay
    // after a stop.
    if (this.tweenManager != null)
      this.tweenManager.killTarget(this.eventListener);
    if (this.sound != null)
      this.sound.stop();
  }

  // Plays the sound and restarts both effects on event type START while active.
  private TweenCallback eventListener =
      new TweenCallback() {
        @Override
        public void onEvent(final int type, final BaseTween<?> source) {
          // Only START acts. The active check keeps a stopped effect silent if a tween still
          // fires.
          if (type == TweenCallback.START && LockoutEffect.this.active) {
            if (sound != null)
              sound.play();
            LockoutEffect.this.primaryEffect.start();
            LockoutEffect.this.secondaryEffect.start();
          }
        }
      };
}
