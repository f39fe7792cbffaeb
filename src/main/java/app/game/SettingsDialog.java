/*
 * Builds a hidden settings window on the menu's stage, collapsed horizontally, with select-box
 * rows for game level, board and background and a board preview image inside a scrollable panel.
 * Each selection change is written at once to menu.settings and flushed to AppPrefs.gamePrefs.
 * Boards after the second entry go through BoardFiles.checkLicense first and are only saved on
 * success. show() resets the controls to the stored settings and tweens the window open, and the
 * dialog sound plays when that tween completes. hide() clears visible at once and tweens the
 * window closed, and the shared tweenListener hides the window when that tween ends.
 */
package app.game;

import app.boards.purchase.BoardFiles;
import app.boards.purchase.LicenseCallback;
import app.ludo.ActionListener;
import app.ludo.AppPrefs;
import app.profile.ActorSizes;
import app.profile.GameAssets;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.equations.Quad;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;

public class SettingsDialog {
    /**
     * True from show() until hide(); hide() clears it before its tween has finished.
     */
    boolean visible;
    private Image boardImage;
    /**
     * Screen width, the base for the control and image sizes.
     */
    private float unitSize;
    /**
     * Select boxes are 2/7 of the width wide and a third of that high, e.g. width 700 gives 200 by
     * about 66.7.
     */
    private float controlWidth, controlHeight;
    private MainMenuScreen menu;
    private Window window;
    private TweenManager tweenManager;
    private GameAssets assets;
    private Skin skin;
    private Label.LabelStyle labelStyle;
    private ScrollPane.ScrollPaneStyle scrollStyle;
    private TextField nameField;
    /**
     * Kept as fields so show() can reset them to the stored settings; the background select box is
     * local to its row.
     */
    private SelectBox<Object> boardSelect, levelSelect;


    // Hides the window after the closing tween, plays the sound after the opening one
    private TweenCallback tweenListener = new TweenCallback() {
        @Override
        public void onEvent(int type, BaseTween<?> source) {
            // Only END and COMPLETE are handled. These are the types hide() and show() pass along
            // with this listener.
            switch (type) {
                case TweenCallback.END:
                    window.setVisible(false);
                    break;

                case TweenCallback.COMPLETE:
                    menu.playDialogSound();
                    break;
            }
        }
    };

    public SettingsDialog(final MainMenuScreen menu) {
        this.menu = menu;
        this.tweenManager = menu.tweenManager;
        float screenWidth = menu.game.getScaledWidth(), screenHeight = menu.game.getScaledHeight();

        this.unitSize = screenWidth;
        this.controlWidth = unitSize * 0.2857143f;
        this.controlHeight = controlWidth * 0.33333333f;

        final float buttonSize = ActorSizes.toUnits(screenHeight);
        // Rows get 2% of the width as side padding, e.g. 14 for width 700.
        final float rowPad = screenWidth * 0.020f;

        this.assets = menu.assets;
        this.skin = menu.skin;
        this.labelStyle = menu.primaryLabelStyle;
        this.scrollStyle = menu.scrollPaneStyle;

        this.window = new Window("", skin, "windowDark");
        // Transform lets the window be scaled; the constructor leaves it at scale (0, 1), and
        // show() and hide() tween from there.
        window.setTransform(true);
        window.setSize(menu.width, menu.height);

        Actor closeButton = menu.createCloseButton();
        closeButton.setSize(buttonSize, buttonSize);

        Label title = new Label(menu.game.formatText("config"), menu.primaryLabelStyle);
        title.setColor(Color.CYAN);
        title.setAlignment(Align.center);

        // Color of the config window
        Table panel = new Table();
        panel.setBackground(menu.patchDrawables.getDialogMini());

        // Starting the five first setting components
        this.boardImage = new Image();
        boardImage.setSize(unitSize * 0.2857143f, unitSize * 0.2857143f);

        Table table = new Table();
        table.defaults().padRight(rowPad).padLeft(rowPad);

        // Level selection
        addLevelRow(table);
        table.row();

        // Board Selection
        addBoardRow(table);
        table.row();

        // Background Selection
        addBackgroundRow(table);
        table.row();

        // The preview sits below the three rows in a cell 0.4 of the width square; the cell size
        // decides its final layout size, not the size set on the image above.
        table.add(boardImage).width(unitSize * 0.4f).height(unitSize * 0.4f).padTop(unitSize * 0.01f);

        ScrollPane tableScroller = new ScrollPane(table, menu.scrollPaneStyle);
        tableScroller.setFadeScrollBars(false);
        tableScroller.setSmoothScrolling(true);
        tableScroller.setFlickScroll(true);
        tableScroller.setScrollingDisabled(true, false);

        panel.top().add(tableScroller).height(screenHeight * 0.6f);
        // pack() gives the panel its preferred width; the height is then fixed at 75% of the
        // screen height and the panel is centred in the menu area.
        panel.pack();
        panel.setSize(panel.getWidth(), screenHeight * 0.75F);
        panel.setPosition(menu.width * 0.5f - panel.getWidth() * 0.5f, menu.height / 2 - panel.getHeight() / 2);

        // Title and close button are positioned relative to the panel, so the panel must be packed
        // and sized first.
        closeButton.setPosition(panel.getWidth() - ActorSizes.scaledWidth(closeButton), panel.getHeight() - ActorSizes.extendedHeight(closeButton));
        title.setPosition(panel.getWidth() / 2 - title.getWidth() / 2, panel.getHeight() - ActorSizes.paddedHeight(title));

        panel.addActor(title);
        panel.addActor(closeButton);
        window.addActor(panel);

        // Origin at the centre, set after the window has its final size, so the horizontal tween
        // opens and closes it from the middle.
        window.setOrigin(window.getWidth() * 0.5f, window.getHeight() * 0.5f);
        window.setScale(0, 1);
        window.setVisible(false);
        menu.stage.addActor(window);

        // Close button listener
        closeButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                hide();
                // Returning true marks the touch as handled and gives this listener touch focus.
                return true;
            }
        });
    }

    // Add background stuff
    private void addBackgroundRow(Table table) {
        Object[] source = new Object[] {"Brown Texture", "Green Texture"};

        // ListStyle
        List.ListStyle listStyle = new List.ListStyle(skin.get(List.ListStyle.class));
        listStyle.background = menu.patchDrawables.getToast();
        listStyle.font = menu.primaryFont;
        listStyle.selection = menu.patchDrawables.getPurple();

        // SelectBoxStyle
        SelectBox.SelectBoxStyle selectStyle = new SelectBox.SelectBoxStyle(skin.get(SelectBox.SelectBoxStyle.class));
        selectStyle.scrollStyle = scrollStyle;
        selectStyle.font = menu.primaryFont;
        selectStyle.background = menu.patchDrawables.getPurple();
        selectStyle.listStyle = listStyle;

        // Build the select box
        final SelectBox<Object> backgroundSelect = new SelectBox<Object>(selectStyle);
        backgroundSelect.setItems(source);

        Label gameBackLabel = new Label(menu.game.formatText("background"), labelStyle);
        Table gameBackTable = new Table();
        gameBackTable.setBackground(menu.patchDrawables.getSquare());

        // Add the label and select box to the table
        gameBackTable.add(gameBackLabel).expandX().padRight(unitSize * 0.025f);
        gameBackTable.add(backgroundSelect).width(controlWidth).height(controlHeight).expandX();
        gameBackTable.pack();

        table.add(gameBackTable).align(Align.center).fillX();
        table.row();

        // Get the initial background
        int index = menu.settings.gameBack;

        switch (index) {
            case 0:
                backgroundSelect.setSelected(source[0]);
                break;

            case 1:
                backgroundSelect.setSelected(source[1]);
                break;
        }

        backgroundSelect.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                String background = backgroundSelect.getSelected().toString();

                // Matches on the displayed text, so these strings must equal the entries in
                // source; each choice updates the settings and flushes the preference at once.
                switch (background) {
                    case "Brown Texture":
                        menu.settings.gameBack = 0;
                        AppPrefs.gamePrefs.putInteger("gameBack", 0).flush();
                        break;

                    case "Green Texture":
                        menu.settings.gameBack = 1;
                        AppPrefs.gamePrefs.putInteger("gameBack", 1).flush();
                        break;
                }
            }
        });
    }

    // Add board stuff
    private void addBoardRow(Table table) {
        // Displayed names are capitalized, and the stored board key is the lowercase form, e.g.
        // "Wildcat" is saved as "wildcat".
        Object[] source = new Object[] {
                capitalize("friends"),
                capitalize("bird"),
                capitalize("fish"),
                capitalize("flower"),
                capitalize("wildcat"),
                capitalize("ladies"),
                capitalize("samba"),
                capitalize("animal"),
        };

        // ListStyle
        final List.ListStyle listStyle = new List.ListStyle(skin.get(List.ListStyle.class));
        listStyle.background = menu.patchDrawables.getToast();
        listStyle.font = menu.primaryFont;
        listStyle.selection = menu.patchDrawables.getPurple();

        // SelectBoxStyle
        final SelectBox.SelectBoxStyle selectStyle = new SelectBox.SelectBoxStyle(skin.get(SelectBox.SelectBoxStyle.class));
        selectStyle.scrollStyle = scrollStyle;
        selectStyle.font = menu.primaryFont;
        selectStyle.background = menu.patchDrawables.getPurple();
        selectStyle.listStyle = listStyle;

        // Build the select box
        this.boardSelect = new SelectBox<Object>(selectStyle);
        boardSelect.setItems(source);

        Label boardLabel = new Label(menu.game.formatText("boardType"), labelStyle);
        Table boardTable = new Table();
        boardTable.setBackground(menu.patchDrawables.getSquare());

        // Add the label and select box to the table
        boardTable.add(boardLabel).expandX().padRight(unitSize * 0.025f);
        boardTable.add(boardSelect).width(controlWidth).height(controlHeight).expandX();
        boardTable.pack();

        // Unlike the other rows, this one does not end its own row; the constructor's table.row()
        // does that.
        table.add(boardTable).align(Align.center).fillX();

        // Get the initial board
        String board = menu.settings.board;

        // With no stored board, "friends" is used for both the preview and the selection; the
        // listener is attached afterwards, so this initial choice triggers no license check and no
        // save.
        if (board == null || board.isEmpty())
            board = "friends";

        boardImage.setDrawable(new TextureRegionDrawable(assets.previewAtlas.findRegion(board)));
        boardSelect.setSelected(capitalize(board));

        // Add the change listener
        boardSelect.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                final String value = boardSelect.getSelected().toString().toLowerCase();
                final int index = boardSelect.getSelectedIndex();

                // Indices 0 and 1 (Friends, Bird) are saved directly; later entries need a license
                // check, are only saved in onSuccess, and the preview does not change until then.
                if (index > 1) {
                    // Check purchase
                    final int actualIndex = index - 1;

                    BoardFiles.checkLicense(value, new LicenseCallback() {
                        @Override
                        public void onSuccess(String board, String sku) {
                            // Switch to board image
                            boardImage.setDrawable(new TextureRegionDrawable(assets.previewAtlas.findRegion(board)));

                            // Saves the board name the callback reports, not the selected text.
                            menu.settings.board = board;
                            Preferences preferences = AppPrefs.gamePrefs;
                            preferences.putString("board", board);
                            preferences.flush();
                        }

                        @Override
                        public void onCancel(String board) {
                            // Keep showing the board that is currently stored
                            String current = menu.settings.board;

                            if (current == null || current.isEmpty())
                                current = "friends";

                            boardImage.setDrawable(new TextureRegionDrawable(assets.previewAtlas.findRegion(current)));
                        }

                        // A restore message leads to the not-active dialog that can start a
                        // purchase; a failure leads to the plain active dialog.
                        @Override
                        public void onRestore(String message) {
                            showBoardError(actualIndex, message, false);
                        }

                        @Override
                        public void onFailure(String message) {
                            showBoardError(actualIndex, message, true);
                        }
                    });
                } else {
                    boardImage.setDrawable(new TextureRegionDrawable(assets.previewAtlas.findRegion(value)));

                    menu.settings.board = value;

                    Preferences preferences = AppPrefs.gamePrefs;
                    preferences.putString("board", value);
                    preferences.flush();
                }
            }
        });
    }

    /**
     * Add level row
     * @param table to store the row
     */
    private void addLevelRow(Table table) {
        Object[] sources = {"Easy", "Normal", "Hard", "Advanced"};

        // ListStyle
        final List.ListStyle listStyle = new List.ListStyle(skin.get(List.ListStyle.class));
        listStyle.background = menu.patchDrawables.getToast();
        listStyle.font = menu.primaryFont;
        listStyle.selection = menu.patchDrawables.getPurple();

        // SelectBox
        SelectBox.SelectBoxStyle selectBoxStyle = new SelectBox.SelectBoxStyle(skin.get(SelectBox.SelectBoxStyle.class));
        selectBoxStyle.scrollStyle = scrollStyle;
        selectBoxStyle.font = menu.primaryFont;
        selectBoxStyle.background = menu.patchDrawables.getPurple();
        selectBoxStyle.listStyle = listStyle;

        // Build the select box
        this.levelSelect = new SelectBox<Object>(selectBoxStyle);
        levelSelect.setItems(sources);

        Label label = new Label(menu.game.formatText("gameLevel"), labelStyle);
        Table levelTable = new Table();
        levelTable.setBackground(menu.patchDrawables.getSquare());

        // Build the level row
        levelTable.add(label).expandX().padRight(unitSize * 0.025f);
        levelTable.add(levelSelect).width(controlWidth).height(controlHeight).expandX();
        levelTable.pack();

        // Add row to the settings table
        table.add(levelTable).align(Align.center).fillX();
        table.row();

        // Selects the stored level before the listener exists, so building the row does not
        // rewrite the preference.
        levelSelect.setSelected(menu.settings.gameLevel);

        // Add the change listener
        levelSelect.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                String level = levelSelect.getSelected().toString();
                // The displayed text itself, e.g. "Hard", is what gets stored in settings and
                // preferences.
                menu.settings.gameLevel = level;

                AppPrefs.gamePrefs.putString("gameLevel", level).flush();
            }
        });
    }

    /**
     * Upper-cases only the first character, e.g. "flower" becomes "Flower"; an empty string throws
     * from substring(0, 1), so callers replace an empty board name with "friends" first.
     */
    private String capitalize(String s) {
        return s.substring(0, 1).toUpperCase() + s.substring(1);
    }

    /**
     * Show a dialog about the board's license state
     * @param error the message
     */
    private void showBoardError(final int index, final String error, boolean failed) {
        if (!failed) {
            menu.showDialog(menu.game.formatText("notActive"), true, true, new ActionListener() {
                @Override
                public void onDecline() {
                    hide();
                    menu.boardOverlay.requestPurchase(error);
                }

                @Override
                public void onAccept() {

                }
            });
        } else {
            menu.showDialog(menu.game.formatText("isActive"), true, false, new ActionListener() {
                @Override
                public void onAccept() {

                }

                @Override
                public void onDecline() {

                }
            });
        }
    }


    public void hide() {
        // The flag clears immediately. The window itself is only hidden later, in tweenListener's
        // case 4.
        visible = false;

        // Tweens the window toward (0, 1) over 0.3 seconds with quadratic easing and asks only for
        // the END callback, which tweenListener uses to hide the window afterwards.
        Tween.to(window, 3, 0.3f).target(0.0f, 1.0f).ease(Quad.IN).setCallbackTriggers(TweenCallback.END).setCallback(tweenListener).start(tweenManager);
    }

    public void show() {
        // Restore the select boxes to their stored state;
        if (levelSelect != null) {
            levelSelect.setSelected(menu.settings.gameLevel);
        }

        if (nameField != null) {
            nameField.setText(menu.settings.playerName);
        }

        if (boardSelect != null) {
            // Convert the stored name to the displayed one; with none stored, "friends", as in the constructor
            String board = menu.settings.board;
            boardSelect.setSelected(capitalize(board == null || board.isEmpty() ? "friends" : board));
        }

        // The window is made visible and brought in front of the other stage actors before the
        // half-second tween toward (1, 1); only the COMPLETE callback is requested, so the dialog
        // sound plays when that tween finishes.
        visible = true;
        window.setVisible(true);
        window.toFront();

        Tween.to(window, 3, 0.5f).target(1.0f, 1.0f).ease(Quad.IN).setCallbackTriggers(TweenCallback.COMPLETE).setCallback(tweenListener).start(tweenManager);
    }
}
