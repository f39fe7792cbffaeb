package app.game;

import app.boards.purchase.BoardFiles;
import app.boards.purchase.PurchaseCallback;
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

/**
 * Settings window with level, board and background rows above a board preview. It animates in and
 * out through show() and hide().
 */
public class SettingsDialog {
    boolean visible;
    private Image boardImage;
    private float unitSize;
    private float controlWidth, controlHeight;
    private MainMenuScreen game;
    private Window window;
    private TweenManager tweenManager;
    private GameAssets assets;
    private Skin skin;
    private Label.LabelStyle labelStyle;
    private ScrollPane.ScrollPaneStyle scrollStyle;
    private TextField nameField;
    private SelectBox<Object> boardSelect, levelSelect;


    // Hides the window after the closing tween, plays the sound after the opening one
    private TweenCallback actionListener = new TweenCallback() {
        @Override
        public void onEvent(int type, BaseTween<?> source) {
            // Only 4 and 8 are handled. These are the numbers hide() and show() pass along with
            // this listener.
            switch (type) {
                case 4:
                    window.setVisible(false);
                    break;

                case 8:
                    game.playDialogSound();
                    break;
            }
        }
    };

    public SettingsDialog(final MainMenuScreen game) {
        this.game = game;
        this.tweenManager = game.tweenManager;
        float screenWidth = game.game.getScaledWidth(), screenHeight = game.game.getScaledHeight();

        this.unitSize = screenWidth;
        // Each select box is 2/7 of the screen width and a third of that high. Example: width 1080
        // gives about 308.6 × 102.9.
        this.controlWidth = unitSize * 0.2857143f;
        this.controlHeight = controlWidth * 0.33333333f;

        final float buttonSize = ActorSizes.toUnits(screenHeight);
        final float divider = screenWidth * 0.020f;

        this.assets = game.assets;
        this.skin = game.skin;
        this.labelStyle = game.primaryLabelStyle;
        this.scrollStyle = game.scrollPaneStyle;

        this.window = new Window("", skin, "windowDark");
        window.setTransform(true);
        // The window covers the whole game area, so touches outside the panel do not reach actors
        // below it.
        window.setSize(game.width, game.height);

        Actor close = game.createCloseButton();
        close.setSize(buttonSize, buttonSize);

        Label title = new Label(game.game.formatText("config"), game.primaryLabelStyle);
        title.setColor(Color.CYAN);
        title.setAlignment(Align.center);

        // Color of the config window
        Table group = new Table();
        group.setBackground(game.patchDrawables.getDialogMini());

        // Starting the five first setting components
        this.boardImage = new Image();
        boardImage.setSize(unitSize * 0.2857143f, unitSize * 0.2857143f);

        Table table = new Table();
        table.defaults().padRight(divider).padLeft(divider);

        // Level selection
        addLevelRow(table);
        table.row();

        // Board Selection
        addBoardRow(table);
        table.row();

        // Background Selection
        addBackgroundRow(table);
        table.row();

        // The cell size (0.4 of the width) governs layout, not the setSize call above.
        table.add(boardImage).width(unitSize * 0.4f).height(unitSize * 0.4f).padTop(unitSize * 0.01f);

        ScrollPane tableScroller = new ScrollPane(table, game.scrollPaneStyle);
        tableScroller.setFadeScrollBars(false);
        tableScroller.setSmoothScrolling(true);
        tableScroller.setFlickScroll(true);
        tableScroller.setScrollingDisabled(true, false);

        group.top().add(tableScroller).height(screenHeight * 0.6f);
        group.pack();
        // pack() decides the width. The height is then forced to 75% of the screen, and the panel
        // is centred.
        group.setSize(group.getWidth(), screenHeight * 0.75F);
        group.setPosition(game.width * 0.5f - group.getWidth() * 0.5f, game.height / 2 - group.getHeight() / 2);

        // Title and close button are positioned relative to the group, so the group must be packed
        // and sized first.
        close.setPosition(group.getWidth() - ActorSizes.scaledWidth(close), group.getHeight() - ActorSizes.extendedHeight(close));
        title.setPosition(group.getWidth() / 2 - title.getWidth() / 2, group.getHeight() - ActorSizes.paddedHeight(title));

        group.addActor(title);
        group.addActor(close);
        window.addActor(group);

        window.setOrigin(window.getWidth() * 0.5f, window.getHeight() * 0.5f);
        // Collapsed horizontally and hidden. show() makes it visible.
        window.setScale(0, 1);
        window.setVisible(false);
        game.stage.addActor(window);

        // Close button listener
        close.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                // Returning true consumes the touch, so it does not pass to actors underneath.
                hide();
                return true;
            }
        });
    }

    // Add background stuff
    private void addBackgroundRow(Table table) {
        // The index stored in settings and under "gameBack" is this array's position. The strings
        // in the listener's switch must match these entries exactly.
        Object[] source = new Object[] {"Brown Texture", "Green Texture"};

        // ListStyle
        List.ListStyle listStyle = new List.ListStyle(skin.get(List.ListStyle.class));
        listStyle.background = game.patchDrawables.getToast();
        listStyle.font = game.primaryFont;
        listStyle.selection = game.patchDrawables.getPurple();

        // SelectBoxStyle
        SelectBox.SelectBoxStyle selectStyle = new SelectBox.SelectBoxStyle(skin.get(SelectBox.SelectBoxStyle.class));
        selectStyle.scrollStyle = scrollStyle;
        selectStyle.font = game.primaryFont;
        selectStyle.background = game.patchDrawables.getPurple();
        selectStyle.listStyle = listStyle;

        // Build the select box
        final SelectBox<Object> backgroundSelect = new SelectBox<Object>(selectStyle);
        backgroundSelect.setItems(source);

        Label gameBackLabel = new Label(game.game.formatText("background"), labelStyle);
        Table gameBackTable = new Table();
        gameBackTable.setBackground(game.patchDrawables.getSquare());

        // Add the label and select box to the table
        gameBackTable.add(gameBackLabel).expandX().padRight(unitSize * 0.025f);
        gameBackTable.add(backgroundSelect).width(controlWidth).height(controlHeight).expandX();
        gameBackTable.pack();

        table.add(gameBackTable).align(1).fillX();
        table.row();

        // Get the initial background
        int index = game.settings.gameBack;

        // Any index other than 0 or 1 leaves the box on its first entry. The selection is set
        // before the listener is added, so it does not rewrite the stored value.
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

                switch (background) {
                    case "Brown Texture":
                        game.settings.gameBack = 0;
                        AppPrefs.gamePrefs.putInteger("gameBack", 0).flush();
                        break;

                    case "Green Texture":
                        game.settings.gameBack = 1;
                        AppPrefs.gamePrefs.putInteger("gameBack", 1).flush();
                        break;
                }
            }
        });
    }

    // Add board stuff
    private void addBoardRow(Table table) {
        // Stored and atlas names are lowercase, and the box shows capitalised names. The listener
        // lowercases them back, e.g. "Wildcat" becomes "wildcat".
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
        listStyle.background = game.patchDrawables.getToast();
        listStyle.font = game.primaryFont;
        listStyle.selection = game.patchDrawables.getPurple();

        // SelectBoxStyle
        final SelectBox.SelectBoxStyle selectStyle = new SelectBox.SelectBoxStyle(skin.get(SelectBox.SelectBoxStyle.class));
        selectStyle.scrollStyle = scrollStyle;
        selectStyle.font = game.primaryFont;
        selectStyle.background = game.patchDrawables.getPurple();
        selectStyle.listStyle = listStyle;

        // Build the select box
        this.boardSelect = new SelectBox<Object>(selectStyle);
        boardSelect.setItems(source);

        Label boardLabel = new Label(game.game.formatText("boardType"), labelStyle);
        Table boardTable = new Table();
        boardTable.setBackground(game.patchDrawables.getSquare());

        // Add the label and select box to the table
        boardTable.add(boardLabel).expandX().padRight(unitSize * 0.025f);
        boardTable.add(boardSelect).width(controlWidth).height(controlHeight).expandX();
        boardTable.pack();

        table.add(boardTable).align(1).fillX();

        // Get the initial board
        String board = game.settings.board;

        // With no stored board, "friends" is used for both preview and selection.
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

                // The first two entries are applied directly. Every later one goes through
                // BoardFiles.checkLicense first.
                if (index > 1) {
                    // Check purchase
                    final int actualIndex = index - 1;

                    BoardFiles.checkLicense(value, new PurchaseCallback() {
                        @Override
                        public void onSuccess(String board, String sku) {
                            // Switch to board image
                            boardImage.setDrawable(new TextureRegionDrawable(assets.previewAtlas.findRegion(board)));

                            // Stores the board name the callback reports, not the selected text.
                            game.settings.board = board;
                            Preferences preferences = AppPrefs.gamePrefs;
                            preferences.putString("board", board);
                            preferences.flush();
                        }

                        @Override
                        public void onCancel(String board) {
                            // Keep showing the board that is currently stored
                            String current = game.settings.board;

                            if (current == null || current.isEmpty())
                                current = "friends";

                            boardImage.setDrawable(new TextureRegionDrawable(assets.previewAtlas.findRegion(current)));
                        }

                        @Override
                        public void onRestore(String message) {
                            // Restore reports show the "notActive" dialog, which offers a
                            // purchase. Failures only show "isActive".
                            showBoardError(actualIndex, message, false);
                        }

                        @Override
                        public void onFailure(String message) {
                            showBoardError(actualIndex, message, true);
                        }
                    });
                } else {
                    // Free boards update the preview, settings and the "board" preference at once.
                    boardImage.setDrawable(new TextureRegionDrawable(assets.previewAtlas.findRegion(value)));

                    game.settings.board = value;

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
        listStyle.background = game.patchDrawables.getToast();
        listStyle.font = game.primaryFont;
        listStyle.selection = game.patchDrawables.getPurple();

        // SelectBox
        SelectBox.SelectBoxStyle selectBoxStyle = new SelectBox.SelectBoxStyle(skin.get(SelectBox.SelectBoxStyle.class));
        selectBoxStyle.scrollStyle = scrollStyle;
        selectBoxStyle.font = game.primaryFont;
        selectBoxStyle.background = game.patchDrawables.getPurple();
        selectBoxStyle.listStyle = listStyle;

        // Build the select box
        this.levelSelect = new SelectBox<Object>(selectBoxStyle);
        levelSelect.setItems(sources);

        Label label = new Label(game.game.formatText("gameLevel"), labelStyle);
        Table levelTable = new Table();
        levelTable.setBackground(game.patchDrawables.getSquare());

        // Build the level row
        levelTable.add(label).expandX().padRight(unitSize * 0.025f);
        levelTable.add(levelSelect).width(controlWidth).height(controlHeight).expandX();
        levelTable.pack();

        // Add row to the settings table
        table.add(levelTable).align(1).fillX();
        table.row();

        // Selected before the listener exists, so the initial value is not written back.
        levelSelect.setSelected(game.settings.gameLevel);

        // Add the change listener
        levelSelect.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                String level = levelSelect.getSelected().toString();
                game.settings.gameLevel = level;

                // flush() persists the value immediately.
                AppPrefs.gamePrefs.putString("gameLevel", level).flush();
            }
        });
    }

    /**
     * Needs a non-null string of at least one character, e.g. "bird" becomes "Bird".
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
            game.showDialog(game.game.formatText("notActive"), true, true, new ActionListener() {
                @Override
                public void onDecline() {
                    // Declining hides the settings first, then passes the message string to
                    // purchase().
                    hide();
                    game.boardOverlay.requestPurchase(error);
                }

                @Override
                public void onAccept() {

                }
            });
        } else {
            game.showDialog(game.game.formatText("isActive"), true, false, new ActionListener() {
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
        // The flag clears immediately. The window itself is only hidden later, in actionListener's
        // case 4.
        visible = false;

        Tween.to(window, 3, 0.3f).target(0.0f, 1.0f).ease(Quad.IN).setCallbackTriggers(4).setCallback(actionListener).start(tweenManager);
    }

    public void show() {
        // Restore the select boxes to their stored state;
        if (levelSelect != null) {
            levelSelect.setSelected(game.settings.gameLevel);
        }

        if (nameField != null) {
            nameField.setText(game.settings.playerName);
        }

        if (boardSelect != null) {
            // Convert the stored name to the displayed one; with none stored, "friends", as in the constructor
            String board = game.settings.board;
            boardSelect.setSelected(capitalize(board == null || board.isEmpty() ? "friends" : board));
        }

        visible = true;
        window.setVisible(true);
        // Brings the window above actors added to the stage after it.
        window.toFront();

        Tween.to(window, 3, 0.5f).target(1.0f, 1.0f).ease(Quad.IN).setCallbackTriggers(8).setCallback(actionListener).start(tweenManager);
    }
}
