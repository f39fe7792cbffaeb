/*
 * Builds and controls the end-of-game overlay, a window with particle effects. In a local game
 * with quotes enabled, it also shows a typed winner line and a quote, with close and "don't show
 * again" controls. build must run once before show: it creates the window, adds it hidden to the
 * stage and spawns eight effects with staggered delays. show stores the finish action, fills and
 * restarts the labels when quotes apply, and starts the effects; hide stops effects and sound once
 * per show. The finish action runs after typing ends, on close, or on opting out.
 */
package app.lockout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;
import com.rafaskoberg.gdx.typinglabel.TypingAdapter;
import com.rafaskoberg.gdx.typinglabel.TypingLabel;

import app.profile.TourPlayer;

import app.game.GameScreen;

public class WinDialog {
  private Window window;
  private RunnableAction onFinish;

  private TypingLabel winnerLabel;
  private TypingLabel quoteLabel;

  private LockoutEffects effects;
  private boolean finished;
  private GameScreen game;

  private float width, height;
  private boolean quoteEnabled;

  /**
   * Screen size and the quote setting are read once, here. Afterwards only the opt-out listener
   * changes quoteEnabled.
   */
  public WinDialog(final GameScreen game) {
    this.game = game;
    this.width = game.screenWidth;
    this.height = game.screenHeight;
    this.quoteEnabled = game.settings.enableQuote;
  }

  /**
   * Delays are seconds after startAll activates each effect: eight bursts over 4.8 seconds, using
   * the first eight stored positions in order.
   */
  private void scheduleEffects() {
    this.effects.spawnEffect(0f);
    this.effects.spawnEffect(0.8f);
    this.effects.spawnEffect(1.6f);
    this.effects.spawnEffect(2.4f);
    this.effects.spawnEffect(3.0f);
    this.effects.spawnEffect(3.8f);
    this.effects.spawnEffect(4.6f);
    this.effects.spawnEffect(4.8f);
  }

  public void build() {
    this.window = new Window("", game.skin, "windowDark");
    this.window.setSize(width, height);

    this.quoteLabel = new TypingLabel("", game.mediumLabelStyle);
    this.quoteLabel.setAlignment(Align.center);
    this.quoteLabel.setWrap(true);
    // Labels start paused; show sets their text and restarts them.
    this.quoteLabel.pause();

    this.winnerLabel = new TypingLabel("", game.mediumLabelStyle);
    this.winnerLabel.setColor(Color.YELLOW);
    this.winnerLabel.setAlignment(Align.center);
    this.winnerLabel.setWrap(true);
    this.winnerLabel.pause();
    this.winnerLabel.setSize(width / 1.4f, height / 10F);
    // Centres the label horizontally, with its top edge at the layout offset.
    this.winnerLabel.setPosition(
        (width / 2f) - (this.winnerLabel.getWidth() / 2f),
        game.game.getLayoutOffset() - this.winnerLabel.getHeight());

    final TextButton button =
        game.makeOutcomeButton("rect", game.mediumFont);
    button.setText("Continue");

    final Button toggleButton = new Button(game.skin, "exit");

    final Button closeButton = new Button(game.skin, "exit");
    // The close button is a square one fifteenth of the width wide, pinned to the right edge just
    // under the layout offset.
    closeButton.setSize(width / 15, width / 15);
    closeButton.setPosition(
        width - closeButton.getWidth(),
        game.game.getLayoutOffset() - closeButton.getHeight());

    Table tbl = new Table();
    tbl.add(toggleButton).width(width / 20).height(width / 20f);
    tbl.add(
            new Label(
                game.game.formatText("dontAgain"), game.smallLabelStyle))
        .padRight(width / 20);
    // pack gives the table its preferred size, so the next line can align it to the right edge
    // near the bottom.
    tbl.pack();
    tbl.setPosition(width - tbl.getWidth(), height / 30f);

    // Network games, and local games with quotes off, get a transparent window with touch
    // disabled. It only shows the effects, so input reaches the game underneath.
    if (!game.game.isNetworkGame()) {
      if (this.quoteEnabled) {
        this.window.add(quoteLabel).width(width / 1.3f).fillY().expandY();
        this.window.addActor(winnerLabel);
        this.window.addActor(closeButton);
        this.window.addActor(tbl);
      } else {
        this.window.setTouchable(Touchable.disabled);
        this.window.setStyle(this.game.skin.get("transparent", Window.WindowStyle.class));
      }
    } else {
      this.window.setTouchable(Touchable.disabled);
      this.window.setStyle(this.game.skin.get("transparent", Window.WindowStyle.class));
    }

    this.effects = new LockoutEffects();
    this.effects.init(this.window, game.assets.gameAtlas, game.tweenManager);
    this.effects.setSound(game.soundPlayer.getExplosionSound());

    this.scheduleEffects();

    game.stage.addActor(this.window);
    this.window.setVisible(false);

    button.addListener(
        new ClickListener() {
          public boolean touchDown(
              final InputEvent event,
              final float x,
              final float y,
              final int pointer,
              final int button) {
            // Pausing stops the typing before the dialog hides.
            quoteLabel.pause();
            hide();
            return true;
          }
        });

    // "Don't show again": disables the quote and hides its controls.
    tbl.addListener(
        new ClickListener() {
          public boolean touchDown(
              final InputEvent event,
              final float x,
              final float y,
              final int pointer,
              final int mouseButton) {
            // The opt-out is written to preferences and flushed, so it persists. The window turns
            // transparent with touch disabled, and the finish action runs at once.
            quoteEnabled = false;
            game.settings.enableQuote = false;
            game.prefs.putBoolean("enableQuote", false).flush();
            closeButton.setVisible(false);
            winnerLabel.setVisible(false);
            button.setVisible(false);
            quoteLabel.clearVariables();
            quoteLabel.pause();
            quoteLabel.setVisible(false);
            tbl.setVisible(false);
            window.setStyle(
                game.skin.get("transparent", Window.WindowStyle.class));
            window.setTouchable(Touchable.disabled);

            if (onFinish != null)
              onFinish.run();
            return true;
          }
        });

    this.quoteLabel.setTypingListener(
        new TypingAdapter() {

          @Override
          public void event(final String event) {}

          @Override
          public void end() {
            // The finish action runs one second after the quote finishes typing.
            Timer.schedule(
                new Timer.Task() {
                  @Override
                  public void run() {
                    if (onFinish != null)
                      onFinish.run();
                  }
                },
                1f);
          }
        });

    closeButton.addListener(
        new ClickListener() {
          public boolean touchDown(
              final InputEvent event,
              final float x,
              final float y,
              final int pointer,
              final int button) {

            // Closing hides the dialog and runs the finish action directly, without waiting for
            // typing to end.
            hide();

            if (onFinish != null)
              onFinish.run();
            return true;
          }
        });
  }

  public void show(final RunnableAction action) {
    this.onFinish = action;
    // Resetting finished lets hide work again after each show.
    this.finished = false;
    TourPlayer player = game.getCurrentPlayer();
    if (!game.game.isNetworkGame()) {

      if (this.quoteEnabled) {

        String message = "{FADE}{SPEED=0.5}" + game.game.formatText("youWin") + "{ENDFADE}";
        // If the current player is not the human, the line names that player's note instead of the
        // win message.
        if (player != null && !player.equals(game.human)) {
          message =
              "{FADE}{SPEED=0.5}" + player.getNote() + " " + game.game.formatText("theWinner") + "{ENDFADE}";
        }

        // Typing-label markup: an orange heading, then a wait and slower speed before the quote on
        // a new line, then an event tag at the end.
        final StringBuilder b = new StringBuilder();
        b.append("{COLOR=ORANGE}");
        b.append(game.game.formatText("quote").toUpperCase());
        b.append("{WAIT} {SPEED=0.5} {CLEARCOLOR} \n");
        b.append(game.game.quoteManager.nextQuote());
        b.append("{EVENT=end_event}");
        quoteLabel.setText(b.toString());
        quoteLabel.restart();
        winnerLabel.setText(message);
        winnerLabel.restart();

      } else {
        // With quotes off in a local game, the finish action runs immediately.
        if (action != null)
          action.run();
      }
    }

    this.window.setVisible(true);
    this.window.toFront();
    // Starts every spawned effect, each after its own delay.
    this.effects.startAll();
  }

  public void hide() {
    // The guard makes hide run once per show, so repeated calls from the buttons stop things only
    // once.
    if (this.finished)
      return;
    this.finished = true;

    // Only local games touch the labels, since only there does show fill them.
    if (!game.game.isNetworkGame()) {
      quoteLabel.clearVariables();
      quoteLabel.pause();
    }

    this.window.setVisible(false);
    this.effects.stopAll();
    // Also stops the explosion through the sound player, besides each effect's own sound stop.
    game.soundPlayer.stopExplosion();
  }
}
