/*
 * Builds a scene2d settings window with a scrollable list of options for a board game: select
 * boxes for language, difficulty, board style, barrier and seed, and check boxes for on/off rules
 * and display choices. Each option's listener writes the new value into the shared GameSettings
 * object and flushes it to preferences at once, so nothing waits for the window to close. The
 * constructor prepares styles and containers, and init() must then be called once to fill the rows
 * and add the window to the stage. show() and hide() run tweens through the screen's TweenManager,
 * and the active flag they set decides whether a change also opens an information dialog.
 */
package app.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import java.util.Iterator;

import app.profile.ActorSizes;
import app.profile.GameSettings;
import app.ludo.ActionListener;
import app.ludo.BoardStyleManager;
import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.equations.Quad;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;

/**
 * A window displaying game settings
 * **/
public class SettingsWindow {
    private SelectBox.SelectBoxStyle selectBoxStyle;
    /**
     * True between show() and hide(). Listeners check it so that value changes made by code during
     * building or resyncing skip the information dialogs, while changes the user makes in an open
     * window show them.
     */
    boolean active;
    /**
     * Kept as a field, unlike the other select boxes, so that show() can resync it with the saved
     * level each time the window opens.
     */
    private SelectBox<Object> levelBox;
    /**
     * The window's appearance is driven by the transitions started in hide() and show(), which
     * pass this listener. END comes from hide() and COMPLETE from show(); any other code is
     * ignored.
     */
    private TweenCallback transitionListener = new TweenCallback() {
        @Override
        public void onEvent(int code, BaseTween<?> payload) {
            // Codes match the triggers set in hide() and show()
            switch (code){
                // The hide tween has finished, so the window stops drawing and drops behind the
                // other stage actors.
                case TweenCallback.END:
                    window.setVisible(false);
                    window.toBack();
                    break;
                case TweenCallback.COMPLETE:
                    context.playDialogSound();
                    break;
            }
        }
    };
    private TweenManager tweenManager;
    private GameSettings settings;
    private Skin skin;
    private float width,
    height;
    private MainMenuScreen context;
    private MainGame game;
    private float padding;
    private Drawable  panelBackground, padBackground;
    public Window window;
    private Table
            rootTable,
            contentTable;
    private Array<CheckBox> checkBoxes;
    private ScrollPane.ScrollPaneStyle scrollStyle;
    private ScrollPane scrollPane;
    private CheckBox.CheckBoxStyle checkBoxStyle;

    /**
     * Takes the stage, skin, atlas, tween manager and settings from the menu screen. It builds the
     * empty window, the root and content tables and the scroll pane, but adds no option rows.
     * Those come from init().
     */
    public SettingsWindow(MainMenuScreen context) {
        this.tweenManager = context.tweenManager;
        this.settings = context.settings;
        this.skin = context.skin;
        this.width = context.game.getScaledWidth();
        this.height =context.game.getScaledHeight();
        this.context = context;
        game = context.game;
        // With a scaled width of 1000, padding is 20, and it is reused as the left and right pad
        // of every content row.
        padding =width / 50f;

        NinePatch panelPatch = context.atlas.createPatch("toastPad");
        // A scaled width of 1000 gives a nine-patch scale of 1.2.
        float scale = context.game.getScaledWidth() * 0.0012f;
        panelPatch.scale(scale, scale);
        NinePatch sectionPatch = context.atlas.createPatch("pad");
        sectionPatch.setColor(Color.DARK_GRAY);

        panelBackground = new NinePatchDrawable(panelPatch);
        padBackground = new NinePatchDrawable(sectionPatch);
        window = new Window("", skin, "windowDark");
        window.setTransform(true);
        rootTable = new Table();
        contentTable =new Table();
        window.setSize(context.width, context.height);
        checkBoxes = new Array<>();
        rootTable.setBackground(context.patchDrawables.getDialogMain());

        contentTable.defaults().padLeft(padding).padRight(padding);

        scrollStyle = context.scrollPaneStyle;
        scrollPane = new ScrollPane(contentTable, scrollStyle);
        scrollPane.setSmoothScrolling(true);
        scrollPane.setFlickScroll(true);
        scrollPane.setScrollbarsVisible(false);
        // Horizontal scrolling is disabled and vertical scrolling stays enabled, so the long
        // option list only scrolls up and down.
        scrollPane.setScrollingDisabled(true, false);

        // With a width of 1000, each check box image gets a minimum size of 100 by 100.
        float boxSize = width/10f;
        checkBoxStyle = new CheckBox.CheckBoxStyle(skin.get("main", CheckBox.CheckBoxStyle.class));
        checkBoxStyle.checkboxOn.setMinWidth(boxSize);
        checkBoxStyle.checkboxOn.setMinHeight(boxSize);
        checkBoxStyle.checkboxOff.setMinWidth(boxSize);
        checkBoxStyle.checkboxOff.setMinHeight(boxSize);

        // initStyles() copies scrollStyle into the select box style, so it has to run after
        // scrollStyle is assigned above.
        initStyles();
    }
    /**
     * Adds the barrier select box. Its listener stores and saves the chosen name, then shows one
     * of two info dialogs for "Rigid" or "Flexible", and none for "None".
     */
    private void addBarrierOption() {
        SelectBox box = new SelectBox(selectBoxStyle);
        box.setItems("None", "Flexible", "Rigid");
        ChangeListener changeListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                settings.barrier = box.getSelected().toString();
                saveString("barrier", settings.barrier);
                //if it fires on hide
                if (!active)return;

                // Show information dialog when selected
                if (settings.barrier.contains("None"))return;
                if (settings.barrier.contains("Rigid")) {
                    context.showDialog(game.formatText("barrierInfo1"),true, false, null);
                } else if (settings.barrier.contains("Flexible")) {
                    context.showDialog(game.formatText("barrierInfo2"),true, false, null);
                }
            }
        };
        // The listener is attached here, before the saved selection is restored below. The restore
        // therefore runs the listener once while active is still false, which saves the value
        // again without a dialog.
        addSelectRow("barrier", box, changeListener);
        //Set selection of box to Saved settings
        String barrier = settings.barrier;
        Iterator<Object> iterator = box.getItems().iterator();
        while(iterator.hasNext()){
            Object item = iterator.next();
            // Matching uses contains() rather than equality, and the loop does not stop, so the
            // last item containing the saved text is the one that ends up selected.
            if (item.toString().contains(barrier)){
               box.setSelected(item.toString());
            }
        }

    }

    /**
     * Adds a full-width heading row with a darker pad background and a cyan, centred, localised
     * label to group the rows that follow.
     */
    private void addSection(String text) {
        Table table = new Table();
        table.setBackground(padBackground);
        Label.LabelStyle style = new Label.LabelStyle();
        style.font = context.primaryFont;
        Label label = new Label(game.formatText(text), style);
        label.setColor(Color.CYAN);
        table.add(label).align(Align.center).expandX().pad(width/50f, 0, width/50f, 0);
        table.pack();
        // The heading row is one twelfth of the scaled height tall, for example 100 when the
        // height is 1200.
        contentTable.add(table).height(height/12f).align(Align.left).fillX().padBottom(2f);
contentTable.row();
    }

    /**
     * Add checkBox option to the window with provided parameters
     *@param title label of the button
     *@param checked true if the button is toggled. false if otherwise
     *@param listener listener to use with the button
     * **/
    private void addCheckBox(String title, boolean checked, EventListener listener) {
        String text = game.formatText(title);
        Table table = new Table();
        table.setBackground(panelBackground);
        Label label = new Label(text, context.primaryLabelStyle);
        CheckBox checkBox = new CheckBox("", checkBoxStyle);
        checkBox.addListener(listener);
        checkBox.setName(text);
        checkBoxes.add(checkBox);
        // The check state is set after the listener is attached. A true saved value therefore
        // fires the listener during building while active is false: the value is saved again, side
        // effects such as setMusicPlaying still run, and no dialog opens.
        checkBox.setChecked(checked);
        table.add(label).align(Align.left).expandX();
        table.add(checkBox).align(Align.right);
        table.row();
        table.pack();
        contentTable.add(table).align(Align.left).fillX().pad(0);
contentTable.row();
    }

    /**
     * Add language options in the language select box
     * **/
    private void addLanguageOption() {
        SelectBox box = new SelectBox(selectBoxStyle);
        box.setItems( "Automatic", "English", "French", "German", "Indonesian", "Italian", "Portuguese", "Spanish");
        // The saved language is selected before addSelectRow() attaches the listener, so building
        // the window does not reload the bundle. The listener has no active check, so every later
        // change reloads the texts and asks about a restart.
        box.setSelected(context.settings.language);
        ChangeListener changeListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                settings.language = box.getSelected().toString();
                saveString("lang", settings.language);
                // The bundle and the quote manager are reloaded before the dialog text is
                // formatted, so the new language takes effect right away.
                game.loadBundle();
                game.quoteManager.load();

                // Show confirmation dialog to restart the game
                context.showDialog(game.formatText("langSwitch"),true, true, new ActionListener() {
                    @Override
                    public void onDecline() {
                        game.restartGame();
                    }
                    @Override
                    public void onAccept() {
                    }
                });
            }
        };
        addSelectRow("lang", box, changeListener);

    }

    /**
     * Add option to set game level between easy and advanced
     * **/
    private void addGameLevelOption() {
        levelBox = new SelectBox<>(selectBoxStyle);
        levelBox.setItems("Easy", "Normal", "Hard","Advanced");
        ChangeListener changeListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                settings.gameLevel = levelBox.getSelected().toString();
                // The opponent level is always overwritten with the player's chosen level.
                settings.opponentLevel = settings.gameLevel;
                saveString("gameLevel", settings.gameLevel);
            }
        };
        addSelectRow("gameLevel", levelBox, changeListener);
        // Unlike the language box, the selection is restored after the listener is attached, so
        // the saved level is written back to settings and preferences during building.
        levelBox.setSelected(context.settings.gameLevel);
    }

    /**
     * Appends one labelled row with the select box on the right. A width of 1000 gives a box about
     * 285.7 wide and 100 high. The listener is added last, after the row is laid out.
     */
    private void addSelectRow(String title, SelectBox<Object> box, ChangeListener listener) {
        float boxWidth = width/ 3.5f;
        Label label = new Label(game.formatText(title), context.primaryLabelStyle);
        Table table = new Table();
        table.setBackground(panelBackground);
        table.padTop(10f);
        table.add(label).align(Align.left).expandX();
        table.add(box).width(boxWidth).height(width/10f).fillX().pad(padding, 0, 0, 0);
        table.pack();
contentTable.row();
        contentTable.add(table).align(Align.left).fillX().pad(0);
        contentTable.row();
        box.addListener(listener);
    }

    /**
     * Add option to set game seed number
     * **/
    private void addSeedOption() {
        SelectBox box = new SelectBox(selectBoxStyle);
        box.setItems( "1", "2", "3", "4");
        ChangeListener changeListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // The items are only "1" to "4", so parsing a selected item always yields a number
                // from 1 to 4.
                settings.seedNumber = Integer.parseInt(box.getSelected().toString());
                saveInt("seedNumber", settings.seedNumber);
                //if it fires on hide
                if (!active)return;

                // Show information dialog when selected
                context.showDialog(game.formatText("seedNumberInfo"),true, false, null);
            }
        };
        addSelectRow("seedNumber", box, changeListener);
        //Set selection of box to Saved settings
        switch (settings.seedNumber){
            case 1:
                box.setSelected("1");
                break;
            case 2:
                box.setSelected("2");
                break;
            case 3:
                box.setSelected("3");
                break;
            case 4:
                box.setSelected("4");
                break;
        }
    }

    private void addBoardStyleOption() {
        SelectBox box = new SelectBox(selectBoxStyle);
        box.setItems("Two home diagonal", "Two home horizontal", "Eight-In-One");
        ChangeListener changeListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Choosing "Two home horizontal" stores 30 in settings, marks 30 as the pending
                // style in BoardStyleManager, and saves 30 under "boardStyle".
                settings.boardStyle = boardStyleId(box.getSelected().toString());
                // Set pending style in BoardStyleManager
                BoardStyleManager.getInstance().setPendingStyle(boardStyleId(box.getSelected().toString()));
                saveInt("boardStyle", settings.boardStyle);
                //if it fires on hide
                if (!active)return;

                // Show information dialog when selected
                context.showDialog(game.formatText("boardStyleInfo"),true, false, null);
            }
        };
        addSelectRow("boardStyle", box, changeListener);
        //Set selection of box to Saved settings
        box.setSelected(boardStyleName(settings.boardStyle));
    }
    /**
     * Both styles start as copies of the skin's default styles and then share one yellow-border
     * background and the primary font. The drop-down list highlights its selection with the purple
     * drawable.
     */
    private void initStyles() {
        NinePatch listPatch = context.atlas.createPatch("border_yellow");
        NinePatchDrawable listBackground = new NinePatchDrawable(listPatch);

        //List style
        List.ListStyle listStyle = new List.ListStyle(skin.get(List.ListStyle.class));
        listStyle.background = listBackground;
        listStyle.font = context.primaryFont;
        listStyle.selection = context.patchDrawables.getPurple();

        selectBoxStyle = new SelectBox.SelectBoxStyle(skin.get(SelectBox.SelectBoxStyle.class));
        selectBoxStyle.scrollStyle = scrollStyle;
        selectBoxStyle.font = context.primaryFont;
        selectBoxStyle.background = listBackground;
        selectBoxStyle.listStyle = listStyle;
    }

    /**
     * Maps the three item texts to style numbers 29, 30 and 31. Any other text gives 0.
     */
    private int boardStyleId(String value) {
        switch (value) {
            case "Two home diagonal":
                return 29;
            case "Two home horizontal":
                return 30;
            case "Eight-In-One":
                return 31;
            default:
                return 0;
        }
    }
    /**
     * Rows appear in the order of these calls, under the section headings. The method then sizes
     * and centres the root table, places the title and close button, and adds the hidden window to
     * the stage, so it should run only once.
     */
    private void populateOptions() {
        addSection("basic");
        addLanguageOption();
        addGameLevelOption();
        addCheckBox("sound", settings.soundOn, new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    CheckBox checkBox = (CheckBox) actor;
                    settings.soundOn = checkBox.isChecked();
                    saveBoolean("soundOn",checkBox.isChecked());
                }
            });
            addCheckBox("doubleDice", settings.doubleDice, new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    CheckBox checkBox = (CheckBox) actor;
                    settings.doubleDice = checkBox.isChecked();
                    saveBoolean("doubleDice", checkBox.isChecked());
                }
            });
            addCheckBox("directCount", settings.isDirectCount, new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    CheckBox checkBox = (CheckBox) actor;
                    settings.isDirectCount = checkBox.isChecked();
                    saveBoolean("isDirectCount", checkBox.isChecked());
                    //if it fires on hide
                    if (!active)return;
                    /// Show info dialog when option is toggled
                    if (!settings.isDirectCount)return;
                    context.showDialog(game.formatText("directCountInfo"), true, false, null);
                }
            });
            addCheckBox("assistant", settings.isAssist, new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    CheckBox checkBox = (CheckBox) actor;
                    settings.isAssist = checkBox.isChecked();
                    saveBoolean("isAssist",checkBox.isChecked());
                    //if it fires on hide
                    if (!active)return;
                    /// Show info dialog when option is toggled
                    if (!settings.isAssist)return;
                    context.showDialog(game.formatText("assistantInfo"), true, false, null);
                }
            });
        addCheckBox("showName", settings.showName, new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                CheckBox checkBox = (CheckBox) actor;
                settings.showName = checkBox.isChecked();
                saveBoolean("showName",checkBox.isChecked());
            }
        });
        addCheckBox("profileImage", settings.showProfileImage, new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                CheckBox checkBox = (CheckBox) actor;
                settings.showProfileImage = checkBox.isChecked();
                // The screen is only told to change visibility when it has a profile image. The
                // setting is saved either way.
                if (context.profileImage!=null){
                    context.setProfileVisible(checkBox.isChecked());
                }
                saveBoolean("showProfileImage", checkBox.isChecked());
            }
        });
        addCheckBox("oppHand", settings.oppHand, new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                CheckBox checkBox = (CheckBox) actor;
                settings.oppHand = checkBox.isChecked();
                saveBoolean("oppHand",checkBox.isChecked());
            }
        });
        addCheckBox("quote", settings.enableQuote, new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                CheckBox checkBox = (CheckBox) actor;
                settings.enableQuote = checkBox.isChecked();
                saveBoolean("enableQuote",checkBox.isChecked());
            }
        });
        addCheckBox("endAnimation", settings.endAnim, new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                CheckBox checkBox = (CheckBox) actor;
                settings.endAnim = checkBox.isChecked();
                saveBoolean("endAnim",checkBox.isChecked());
            }
        });
        addCheckBox("showTurn", settings.showTurn, new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                CheckBox checkBox = (CheckBox) actor;
                settings.showTurn = checkBox.isChecked();
                saveBoolean("showTurn",checkBox.isChecked());
            }
        });

        addSection("board");
        addBoardStyleOption();
        addBarrierOption();
        addSeedOption();
            addCheckBox("rotate", settings.allowRotate, new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    CheckBox checkBox = (CheckBox) actor;
                    settings.allowRotate = checkBox.isChecked();
                    saveBoolean("allowRotate",checkBox.isChecked());
                    //if it fires on hide
                    if (!active)return;
                    /// Show info dialog when option is toggled
                    if (!settings.allowRotate)return;
                    context.showDialog(game.formatText("rotateInfo"), true, false, null);
                }
            });
            addCheckBox("safeZone", settings.safeZone, new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    CheckBox checkBox = (CheckBox) actor;
                    settings.safeZone = checkBox.isChecked();
                    saveBoolean("safeZone",checkBox.isChecked());
                    //if it fires on hide
                    if (!active)return;

                    /// Show info dialog when option is toggled
                    if (!settings.safeZone)return;
                    context.showDialog(game.formatText("safeZoneInfo"), true, false, null);

                }
            });

        addSection("capture");
            addCheckBox("takeAway", settings.takeaway, new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    CheckBox checkBox = (CheckBox) actor;
                    settings.takeaway = checkBox.isChecked();
                    saveBoolean("takeaway",checkBox.isChecked());
                    //if it fires on hide
                    if (!active)return;

                    // Show info dialog when option is toggled
                    if (!settings.takeaway)return;
                    context.showDialog(game.formatText("captureInfo"), true, false, null);

                }
            });
        addCheckBox("playAgain", settings.playAgain, new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                CheckBox checkBox = (CheckBox) actor;
                settings.playAgain = checkBox.isChecked();
                saveBoolean("playAgain", checkBox.isChecked());
                //if it fires on hide
                if (!active)return;

                // Show info dialog when option is toggled
                if (!settings.playAgain)return;
                context.showDialog(game.formatText("playAgainInfo"), true, false, null);

            }
        });
        addCheckBox("noCapture", settings.noCapture, new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                CheckBox checkBox = (CheckBox) actor;
                settings.noCapture = checkBox.isChecked();
                saveBoolean("noCapture", checkBox.isChecked());
                //if it fires on hide
                if (!active)return;

                // Show info dialog when option is toggled
                if (!settings.noCapture)return;
                context.showDialog(game.formatText("noCaptureInfo"), true, false, null);

            }
        });

        addSection("backgroundMusic");
            addCheckBox("music", settings.musicOn, new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    CheckBox checkBox = (CheckBox) actor;
                    settings.musicOn = checkBox.isChecked();
                    saveBoolean("musicOn",checkBox.isChecked());
                    // Music starts or stops right away, as well as being saved.
                    context.setMusicPlaying(checkBox.isChecked());
                }
            });

        Label titleLabel = new Label(game.formatText("settings"), context.primaryLabelStyle);
        titleLabel.setColor(Color.CYAN);
        titleLabel.setAlignment(Align.center);

        Table scrollTable = new Table();
        // The scroll area is 60 percent of the scaled height, with a side pad of one hundredth of
        // the width.
        scrollTable.top().add(scrollPane).height(height *0.6f).padLeft(width/100f).padRight(width/100f);
        scrollTable.pack();
        rootTable.top().add(scrollTable);
        rootTable.pack();
        // The root table keeps its packed width but is forced to 74 percent of the height, for
        // example 888 when the height is 1200.
        rootTable.setSize(rootTable.getWidth(),  height*.74f);
        // Centres the root table on the screen using the screen's width and height.
        rootTable.setPosition(context.width/2f - rootTable.getWidth()/2f, context.height/2f - rootTable.getHeight()/2f);

        float size = ActorSizes.toUnits(height);


        window.addActor(rootTable);

        Actor closeButton =context.createCloseButton();
        closeButton.setSize(size,size);
        // The close button sits at the root table's top-right corner, offset by the ActorSizes
        // helpers.
        closeButton.setPosition(rootTable.getWidth()-ActorSizes.scaledWidth(closeButton), rootTable.getHeight()-ActorSizes.extendedHeight(closeButton));

        titleLabel.setPosition(rootTable.getWidth()/2f - titleLabel.getWidth()/2f, rootTable.getHeight() -ActorSizes.paddedHeight(titleLabel));
        rootTable.addActor(titleLabel);

        rootTable.addActor(closeButton);

        // With the origin at the centre and the first value set to 0, the window starts in the
        // same state the hide tween targets, and it stays invisible until show().
        window.setOrigin(window.getWidth()/2f, window.getHeight()/2f);
        window.setScale(0,1);
        window.setVisible(false);

        context.stage.addActor(window);

        // touchDown returns true to claim the touch, and hide() runs on press rather than on
        // release.
        closeButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                hide();
                return true;
            }
        });

    }

    /**
     * Each save helper flushes immediately, so every single change is written to storage at once.
     */
    private void saveInt(String pref, int value) {
        settings.prefs.putInteger(pref, value).flush();
    }

    private void saveString(String pref, String value) {
        settings.prefs.putString(pref, value).flush();
    }

    private void saveBoolean(String pref, boolean value) {
        settings.prefs.putBoolean(pref, value).flush();
    }

    //Animate hiding the window
    public void hide() {
        // The settings JSON is rebuilt before the tween starts, and active is cleared so later
        // listener calls skip their dialogs. Visibility is turned off only when the END callback
        // fires.
        context.settings.buildSettingsJson();
        active = false;
        Tween.to(window, 3, 0.3f).target(0,1).ease(Quad.IN).setCallbackTriggers(TweenCallback.END).setCallback(transitionListener).start(tweenManager);
    }

    //Animate displaying the window
    public void show() {
        //Sync the level box with the saved settings
        if (levelBox!=null){
            // Re-selecting the saved level runs while active is still false. If the level changed
            // elsewhere, the listener saves it again without a dialog.
            levelBox.setSelected(context.settings.gameLevel);
        }

        active = true;

        window.setVisible(true);
        window.toFront();

        // The window is made visible and brought to the front before the 0.5 second tween toward
        // (1,1). The dialog sound plays through the COMPLETE callback.
        Tween.to(window, 3, 0.5f).target(1,1).ease(Quad.IN).setCallbackTriggers(TweenCallback.COMPLETE).setCallback(transitionListener).start(tweenManager);

    }

    /**
     * Must be called once after construction and before show(). Only then do the option rows exist
     * and the window join the stage.
     */
    void init() {
        populateOptions();
    }

    /**
     * Reverse of boardStyleId(), which also names 32 and 33. Any other number gives an empty
     * string.
     */
    private String boardStyleName(int style) {
        switch (style) {
            case 29:
                return "Two home diagonal";
            case 30:
                return "Two home horizontal";
            case 31:
                return "Eight-In-One";
            case 32:
                return "Family";
            case 33:
                return "Tournament";
            default:
                return "";
        }
    }
}
