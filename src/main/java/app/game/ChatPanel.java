/*
 * Builds an in-game chat overlay on the screen's stage: a full-screen window holding a text area
 * with a send button, a separator and a scrolling message list, plus a predefined-messages button
 * and a close button. open() makes the window visible and tweens the input table in, while close()
 * hides it and resets keyboard, focus and typing state. Sending checks the text, forwards it over
 * the network only in network games, and adds it locally as a left-aligned grey bubble.
 * addOtherMessage adds right-aligned orange bubbles from the render thread. The first touch on the
 * text area after each reset sends a single typing notice.
 */
package app.game;

import app.network.GameMessageSender;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import aurelienribon.tweenengine.Tween;

public class ChatPanel {
    /**
     * Guards open() and close() so each only acts on a real change of state; isOpen() exposes it.
     */
    private boolean open;
    /**
     * Set on the first touch of the text area and cleared by close() and addOwnMessage(), so the
     * typing notice goes out once per typing session rather than on every touch.
     */
    private boolean typing;
    /**
     * When true, the send button first returns the layout to its collapsed sizes through
     * setExpanded(false).
     */
    private boolean expanded;

    private GameScreen screen;
    /**
     * Screen size cached at construction; the layout sizes below are fractions of these, e.g. with
     * width 720 the cancel button is 72 by 72.
     */
    private float width, height;
    private Window window;
    private TextArea input;
    private Table inputTable, messageTable;
    private ScrollPane scroll;
    private NinePatchDrawable messageEdge;
    /**
     * Background table of the latest own message, which highlightLast() recolours; incoming
     * messages never replace it.
     */
    private Table lastMessage;

    public ChatPanel(GameScreen screen) {
        this.screen = screen;

        width = screen.screenWidth;
        height = screen.screenHeight;

        messageEdge = new NinePatchDrawable(screen.assets.getPatch("smallB"));

        // We gonna create the table to store messages
        window = new Window("", screen.skin, "windowDark");
        inputTable = new Table();
        messageTable = new Table();

        window.setSize(screen.screenWidth, screen.screenHeight);
        // The window has the screen's own size, so this centring resolves to (0, 0), e.g. 720/2 -
        // 720/2 = 0.
        window.setPosition(width / 2 - window.getWidth() / 2, height / 2 - window.getHeight() / 2);

        TextureRegionDrawable buttonBackground = new TextureRegionDrawable(screen.assets.getRegion("onlineB"));
        Button send = new Button(screen.skin, "sendChat");
        Button separator = new Button(screen.skin, "line");
        Button cancel = new Button(screen.skin, "close");
        cancel.setSize(width / 10, width / 10);
        // x = width - width/10 puts the button's right edge on the screen edge; y places its top
        // edge at the game's layout offset.
        cancel.setPosition(width - cancel.getWidth(), screen.game.getLayoutOffset() - cancel.getHeight());

        // Creating text button
        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
        textButtonStyle.down = buttonBackground;
        textButtonStyle.up = buttonBackground;
        textButtonStyle.font = screen.mediumFont;
        TextButton predefined = new TextButton("Predefined", textButtonStyle);
        predefined.setSize(width / 2, width / 8);
        // Centred horizontally: with width 720 the button is 360 wide and sits at x = 360 - 180 =
        // 180.
        predefined.setPosition(width / 2 - predefined.getWidth() / 2, screen.game.getTopPadding());

        // Assembling stuffs
        scroll = new ScrollPane(messageTable, screen.scrollStyle);
        scroll.setFadeScrollBars(false);
        scroll.setSmoothScrolling(true);
        scroll.setFlickScroll(true);
        // Horizontal scrolling is off and vertical scrolling stays on, so the message list only
        // moves up and down and bubbles keep the table's width.
        scroll.setScrollingDisabled(true, false);

        // Table to store the text area and send button
        Table subTable = new Table();
        subTable.defaults().width(width / 1.3f).height(width / 9);

        // Text Area to type a message
        input = new TextArea("", screen.textFieldStyle);
        input.setPrefRows(3);
        // Typed text is capped at 55 characters.
        input.setMaxLength(55);
        input.setSize(height / 2, height / 2);

        // Start building the table
        inputTable.defaults().height(width / 1.3f).width(width / 1.05f).pad(10);
        subTable.left().add(input).height(width / 6).width(width / 1.4f);
        subTable.add(send).width(width / 6).height(width / 9).pad(0);

        inputTable.row();
        inputTable.top().add(subTable).height(width / 5).pad(15);
        inputTable.row();
        inputTable.add(separator).height(width / 50).fillX();
        inputTable.row();
        inputTable.add(scroll).height(screen.game.getBoardHeight() / 1.5f).colspan(2);
        inputTable.setSize(width, screen.game.getBoardHeight() / 1.2f);
        // Centres the table horizontally and hangs it from the layout offset, so its top edge
        // lines up with the cancel button's top edge.
        inputTable.setPosition(width / 2 - inputTable.getWidth() / 2, screen.game.getLayoutOffset() - inputTable.getHeight());

        window.addActor(inputTable);
        window.addActor(predefined);
        window.addActor(cancel);

        screen.stage.addActor(window);

        // Register important listeners;
        input.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Only the first touch of a session notifies; the notice is sent only in network
                // games, but typing is set either way.
                if (!typing) {
                    if (screen.game.isNetworkGame()) {
                        GameMessageSender.getInstance().sendMessageWithKey("typing", 41);
                    }

                    typing = true;
                }

                return super.touchDown(event, x, y, pointer, button);
            }
        });

        // Send button click listener
        send.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // Returns to the collapsed layout first, so the message is added and scrolled to
                // in that layout.
                if (expanded) {
                    setExpanded(false);
                }

                String message = input.getText();
                // For blank text sendMessage shows the empty-chat dialog and addOwnMessage returns
                // early, so nothing is added to the list; the field is cleared in every case.
                sendMessage(message);
                addOwnMessage(message);

                input.setText("");
            }
        });

        // for smooth effect
        inputTable.setTransform(true);
        inputTable.setOrigin(inputTable.getWidth() / 2, inputTable.getHeight() / 2);
        inputTable.setScale(0, 0);
        window.setVisible(false);

        // Click listener for predefined message
        predefined.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // Closes this panel first, then hands over to the screen's chatWindow.
                close();
                screen.chatWindow.show();
            }
        });

        cancel.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                close();
                // Returning false leaves the touch unhandled, so this listener takes no touch
                // focus and close() runs on touch down, not on release.
                return false;
            }
        });
    }

    /**
     * Switches the scroll cell and the table between two sizes: expanded gives the list height/2.7
     * in a table of height/2, collapsed gives height/1.45 in a table of height/1.2; e.g. height
     * 1280 gives 474 in 640, or 883 in 1067.
     */
    private void setExpanded(boolean expand) {
        expanded = expand;

        if (expand) {
            inputTable.getCell(scroll).height(height / 2.7f);
            inputTable.setSize(width, height / 2);
        } else {
            inputTable.getCell(scroll).height(height / 1.45f);
            inputTable.setSize(width, height / 1.2f);
        }

        // Pins the table's top edge to the screen top; layout() on both must run before scrollTo
        // so the new cell height and content size are known.
        inputTable.setPosition(width / 2 - inputTable.getWidth() / 2, height - inputTable.getHeight());
        inputTable.layout();
        scroll.layout();
        // scene2d's y axis points up, so scrolling to y = 0 shows the bottom of the list, where
        // the newest row was added.
        scroll.scrollTo(0, 0, 0, 0);
    }

    private void close() {
        // Does nothing if already closed; otherwise it hides the keyboard, drops focus and typing
        // state, hides the window and resets the table's scale to (0, 1), the values the next
        // open() tween starts from.
        if (open) {
            typing = false;
            Gdx.input.setOnscreenKeyboardVisible(false);
            screen.stage.unfocusAll();
            open = false;
            window.setVisible(false);
            inputTable.setScale(0, 1);
        }
    }

    private boolean isBlank(String text) {
        // Blank means null or whitespace only, e.g. "  " trims to empty and counts as blank.
        return text == null || text.trim().isEmpty() || text.equals("");
    }

    /**
     * Blank text shows the localized empty-chat dialog; non-blank text is sent only in network
     * games and is otherwise not forwarded anywhere.
     */
    private void sendMessage(String message) {
        if (isBlank(message)) {
            screen.showDialog(screen.game.formatText("emptyChat"), true, false, null);
        } else {
            if (screen.game.isNetworkGame()) {
                GameMessageSender.getInstance().sendChat("null", message);
            }
        }
    }

    public void highlightLast() {
        // Posted to the render thread so it can be called from other threads; it does nothing
        // until an own message has been added.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (lastMessage != null) {
                    lastMessage.setColor(Color.CYAN);
                }
            }
        });
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Only acts when closed; the window is made visible first so the half-second tween of
     * inputTable toward (1, 1), run by the screen's tween manager, can be seen.
     */
    public void open() {
        if (!open) {
            open = true;
            window.setVisible(true);
            Tween.to(inputTable, 3, 0.5f).target(1, 1).start(screen.tweenManager);
        }
    }


    public void addOwnMessage(String message) {
        // Keyboard, typing state and focus are reset even for blank text, so the next touch on the
        // text area sends a fresh typing notice.
        Gdx.input.setOnscreenKeyboardVisible(false);

        typing = false;
        screen.stage.unfocusAll();

        if (isBlank(message))
            return;

        Table messageBackgroundTable = new Table();
        Table cellTable = new Table();

        cellTable.defaults().align(Align.left);

        // Set style for table
        messageBackgroundTable.setBackground(messageEdge);
        Label messageLabel = new Label(message, screen.smallLabelStyle);
        messageLabel.setWrap(true);
        // Own messages get a half-transparent grey tint and sit at the left of their row.
        messageBackgroundTable.setColor(0.5f, 0.5f, 0.5f, 0.5f);

        lastMessage = messageBackgroundTable;

        // Add message to table
        messageBackgroundTable.add(messageLabel).width(height / 3.4f);
        cellTable.left().add(messageBackgroundTable).width(height / 3.2f).expandX();
        messageTable.top().add(cellTable).width(width / 1.15f).pad(5, 0, 5, 0);
        messageTable.row();

        // Scrolling the perspective
        scroll.layout();
        scroll.scrollTo(0, 0, 0, 0);
    }

    /**
     * Can be called off the render thread because the work is posted and the actor tree is only
     * changed there. Incoming messages are right-aligned and tinted orange, and they do not update
     * lastMessage.
     */
    public void addOtherMessage(final String message) {
        // Run on the rendering thread
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                Table messageBackgroundTable = new Table();
                Table cellTable = new Table();

                cellTable.defaults().align(Align.left);

                // Set style for table
                messageBackgroundTable.setBackground(messageEdge);
                Label messageLabel = new Label(message, screen.smallLabelStyle);
                messageLabel.setWrap(true);
                messageBackgroundTable.setColor(Color.ORANGE);

                // Add message to table
                messageBackgroundTable.add(messageLabel).width(height / 3.4f);
                cellTable.right().add(messageBackgroundTable).width(height / 3.2f).align(Align.right).expandX();
                messageTable.top().add(cellTable).width(width / 1.15f).pad(5, 0, 5, 0);
                messageTable.row();

                // Scrolling the perspective
                scroll.layout();
                scroll.scrollTo(0, 0, 0, 0);
            }
        });
    }
}
