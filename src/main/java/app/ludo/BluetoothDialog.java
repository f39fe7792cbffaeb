/*
 * Builds a full-screen window for a Bluetooth scan, adds it to the stage hidden, and lets other
 * code fill its scrolling list through addInfoRow and addDeviceRow and empty it through
 * clearDevices. show() pops the content table in with a scale animation and starts a timer that
 * blinks the scan label, while hide() stops the timer and collapses the table again so the next
 * show() animates from zero. Tapping a device row either asks gameService to connect to the stored
 * address or reopens the panel options, and the close button stops discovery. The showing flag and
 * the shared Timer tie show, hide and clearDevices together.
 */
package app.ludo;

import app.game.MainMenuScreen;
import com.badlogic.gdx.math.Interpolation;
import app.profile.ActorSizes;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;

public class BluetoothDialog {

    /**
     * Supplies the skin, fonts, assets, stage and game services that every widget and click
     * handler here relies on.
     */
    private MainMenuScreen context;
    /**
     * Drives only the scan-label blink. clearDevices and hide both call clear() on it, which
     * cancels that task.
     */
    private Timer timer;
    private Table deviceTable;
    private Table contentTable;
    private Label warningLabel;
    private Label scanLabel;
    private TextButton.TextButtonStyle buttonStyle;
    private float screenWidth;
    private float screenHeight;
    /**
     * Set by show() and reset only by hide(), so a second show() while open does nothing.
     */
    private boolean showing;
    /**
     * Counts blink ticks. It goes 1, then 2, then is reset to 0, so colours alternate each tick.
     */
    private int blinkCount;
    private Window window;

    public BluetoothDialog(MainMenuScreen context) {
        this.context = context;
        timer = new Timer();
        screenWidth = ActorSizes.screenWidth();
        screenHeight = ActorSizes.screenHeight();
        // Sizes scale with screen width. With a width of 800, padding is 5 and the close button is
        // about 88.9 on each side.
        float padding = screenWidth / 160;
        float closeSize = screenWidth / 9;
        window = new Window("", context.skin, "completeDark");
        window.setSize(screenWidth, screenHeight);
        // The copy constructor gives this dialog its own style object, so changing the font below
        // leaves the skin's listButton style as it is.
        buttonStyle = new TextButton.TextButtonStyle(context.skin.get("listButton", TextButton.TextButtonStyle.class));
        buttonStyle.font = context.primaryFont;
        NinePatch patch = context.assets.getPatch("device_back");
        patch.setColor(Color.TEAL);
        deviceTable = new Table();
        Label label = new Label("Bluetooth Devices", context.primaryLabelStyle);
        scanLabel = new Label(context.game.formatText("scanInfo"), context.primaryLabelStyle);
        scanLabel.setWrap(true);
        scanLabel.setAlignment(Align.center);
        // The scan label sits in deviceTable as its first row, so clearDevices removes it along
        // with the device rows.
        deviceTable.add(scanLabel).width(screenWidth / 2);
        label.setColor(Color.ORANGE);
        Button topDivider = new Button(context.skin, "line");
        Button bottomDivider = new Button(context.skin, "line");
        warningLabel = new Label(context.game.formatText("btSearchWarning"), context.primaryLabelStyle);
        warningLabel.setWrap(true);
        Button closeButton = new Button(context.skin, "close");
        ScrollPane scrollPane = new ScrollPane(deviceTable, context.scrollPaneStyle);
        scrollPane.setFadeScrollBars(false);
        scrollPane.setSmoothScrolling(true);
        scrollPane.setFlickScroll(true);
        // Only vertical scrolling is allowed; horizontal scrolling is disabled.
        scrollPane.setScrollingDisabled(true, false);
        contentTable = new Table();
        contentTable.setBackground(new NinePatchDrawable(patch));
        contentTable.setSize(screenWidth / 1.5f, context.height / 2f);
        contentTable.add(label).height(screenWidth / 10);
        contentTable.row();
        contentTable.add(topDivider).height(padding).fillX().expandX();
        contentTable.row();
        contentTable.add(scrollPane).height(context.height / 2f);
        contentTable.row();
        contentTable.add(bottomDivider).height(padding).fillX().expandX();
        contentTable.row();
        contentTable.add(closeButton).width(closeSize).height(closeSize);
        // pack() resizes the table to its preferred size, which replaces the size set above.
        contentTable.pack();
        // Centres the table horizontally, 20 units from the bottom. show() places it again at 10.
        contentTable.setPosition(0.5f * screenWidth - contentTable.getWidth() * 0.5f, 20);
        closeButton.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Stops discovery and hides the panel options before the dialog closes.
                context.game.gameService.stopBluetoothDiscovery();
                context.bluetoothPanel.setOptionsVisible(false);
                hide();
                return false;
            }
        });
        // top() anchors the rows to the top of the full-screen window, with the warning above the
        // content table.
        window.top().add(warningLabel).width(screenWidth / 1.1f).pad(5).padBottom(screenHeight / 20);
        window.row();
        window.top().add(contentTable).width(screenWidth / 1.3f)
                .padBottom(screenHeight / 50);
        context.stage.addActor(window);
        // A Table draws its scale only when transform is on. Scale 0 keeps the content invisible
        // until show() animates it to 1.
        contentTable.setTransform(true);
        contentTable.setScale(0, 0);
        window.setVisible(false);
    }

    /**
     * The first run comes after 1s and then repeats every 1s with a repeat count of 100. The label
     * turns white on odd ticks and red on even ticks.
     */
    private void startBlinking() {
        blinkCount = 0;
        timer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                blinkCount++;
                if (blinkCount == 1) {
                    scanLabel.setColor(Color.WHITE);
                } else if (blinkCount == 2) {
                    scanLabel.setColor(Color.RED);
                    blinkCount = 0;
                }
            }
        }, 1, 1, 100);
    }

    /**
     * Adds a plain, non-clickable text row with a thin divider under it.
     */
    public void addInfoRow(String text) {
        float padding = screenWidth / 160;
        Label label = new Label(text, context.primaryLabelStyle);
        label.setColor(Color.TAN);
        label.setAlignment(Align.center);
        final Button divider = new Button(context.skin, "line");
        Table childTable = new Table();
        childTable.defaults().height(screenWidth / 8);
        childTable.add(label);
        childTable.row();
        childTable.add(divider).height(padding).fillX().expandX();
        // top() keeps new rows packed at the top of the list instead of centred in the scroll
        // pane.
        deviceTable.top().add(childTable).fillX();
        deviceTable.row();
    }

    public void addDeviceRow(String name, String address) {
        float size = screenWidth / 10;
        float padding = screenWidth / 50;
        final Table table = new Table();
        Image image = new Image(context.assets.getRegion("bt"));
        image.setSize(size, size);
        // The device address is stored as the row's name and read back when the row is clicked.
        table.setName(address);
        table.defaults().height(screenWidth / 8);
        final TextButton deviceButton = new TextButton(name, buttonStyle);
        deviceButton.getLabel().setWrap(true);
        deviceButton.getLabel().setAlignment(Align.left);
        table.add(image).width(size).height(size).padRight(padding).padLeft(padding);
        table.add(deviceButton).width(screenWidth / 1.8f);
        deviceTable.top().add(table).fillX().pad(5);
        deviceTable.row();
        // Repacks after each row so the scroll pane sees the grown content height.
        deviceTable.pack();
        table.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // An address that is null, empty or the literal text "null" gives no connection
                // attempt; the dialog shows the panel options instead.
                if (table.getName() != null && !table.getName().isEmpty() && !table.getName().equals("null")) {
                    context.game.gameService.connectBluetoothDevice(table.getName(), deviceButton.getText().toString());
                } else if (context.game.menuScreen != null) {
                    context.game.menuScreen.bluetoothPanel.showOptions();
                }
                // Runs in both branches, so any tap on a row closes the dialog.
                BluetoothDialog.this.hide();
            }
        });
        // The warning stays hidden while the dialog opens and appears once the first device row
        // arrives.
        warningLabel.setVisible(true);
    }

    public void clearDevices() {
        // Also stops the blink timer and drops every row, the scan label included.
        warningLabel.setVisible(false);
        timer.clear();
        deviceTable.clearChildren();
    }

    public void hide() {
        // Cancelling the timer stops the blink. Resetting the scale to 0 lets the next show() play
        // its grow animation again.
        timer.clear();
        window.setVisible(false);
        contentTable.setScale(0, 0);
        showing = false;
    }

    public void show() {
        // Only acts when not already showing, so repeated calls can't stack animations or timers.
        if (!showing) {
            showing = true;
            // Brings the window above any actors added to the stage after it.
            window.toFront();
            window.setVisible(true);
            warningLabel.setVisible(false);
            context.bluetoothPanel.stopDots();
            ScaleToAction action = new ScaleToAction();
            action.setScale(1.0f, 1.0f);
            action.setDuration(0.5f);
            action.setInterpolation(Interpolation.swingOut);
            showing = true;
            // Scaling grows from the centre because of this origin. swingOut overshoots slightly
            // before settling at 1.
            contentTable.setOrigin(contentTable.getWidth() / 2, contentTable.getHeight() / 2);
            contentTable.setPosition(0.5f * screenWidth - contentTable.getWidth() * 0.5f, 10);
            // Blinking restarts on every show, since hide() cleared the previous task.
            startBlinking();
            contentTable.addAction(Actions.sequence(action, Actions.run(new Runnable() {
                @Override
                public void run() {
                }
            })));
        }
    }
}
