/*
 * Builds the board-store overlay of the main menu: a pulsing banner at the right edge with a
 * spinning preview image, a full-screen window holding a scrollable grid of six board cards, a
 * buy/try/restore dialog, and a message window. Clicking the banner scales the board window up
 * from zero. Clicking a card records its name in selectedBoard, shrinks the board window and grows
 * the dialog. Each dialog button, when an internet connection is reported, hides the dialog and
 * hands the recorded name to the BoardPurchaseFlow controller. Every animation runs on the menu's
 * shared tweenManager.
 */
package app.boards.purchase;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import app.profile.Action;
import app.profile.ActorSizes;
import app.game.MainMenuScreen;
import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.equations.Cubic;
import aurelienribon.tweenengine.equations.Expo;
import aurelienribon.tweenengine.equations.Quad;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

public class BoardOverlay {
    public MainMenuScreen game;
    private float baseWidth;
    private float baseHeight;

    private Window  boardWindow;
    private Window  trialWindow;
    private Window  messageWindow;
    private Label messageLabel;
    private Image animatedImage;

    /**
     * Index into boardNameFor that the banner image cycles through, advanced by frameListener
     * only.
     */
    private int bannerIndex=1;
    /**
     * Counts completion events so the image changes on every second one rather than every one.
     */
    private int frameTick;

	private BoardPurchaseFlow controller;

	private float tileSize;

    /**
     * Used only by startSpin, which registers it for COMPLETE events of the banner image's
     * rotation tween.
     */
    private TweenCallback frameListener = new TweenCallback() {
        @Override
        public void onEvent(int type, BaseTween<?> source) {
            // COMPLETE is the event type registered for this listener in startSpin
            if(type== TweenCallback.COMPLETE)
            {
                // The image changes on every second COMPLETE event, not on every event.
                frameTick++;
                if(frameTick>=2)
                {
                    frameTick=0;
                    // bannerIndex is incremented before the lookup and reset to 0 after reaching
                    // 6. Starting from 1, the banner shows flower, wildcat, ladies (4 falls to
                    // default), samba, animal, then fish, so index 0 is never looked up.
                    bannerIndex++;
                    animatedImage.setDrawable(new TextureRegionDrawable(game.assets.previewAtlas.findRegion(boardNameFor(bannerIndex))));
                    if(bannerIndex==6)
                        bannerIndex=0;
                }
            }
        }
    };

    private String selectedBoard;

    /**
     * The windows are created before the controller, so every field is already set when the
     * controller receives this overlay. They are added to the stage in this order, so the message
     * window, added last, is drawn above the board window and the dialog.
     */
    public BoardOverlay(MainMenuScreen game)
    {
        this.game = game;
        this.baseWidth=game.game.getScaledWidth();
        this.baseHeight=game.game.getScaledHeight();
		// Side of each square board card, a third of the scaled width; for example, a width of 720
		// gives 237.6.
		this.tileSize = baseWidth*0.33f;

        createMainWindow();
        createBanner();
        createTrialWindow();
        createMessageWindow();

        controller = new BoardPurchaseFlow(this);
    }

    /**
     * Runs forever on type 5: it jumps to 0 and then tweens to 360 over 2 seconds, with a 5-second
     * pause before each repeat. update(0) applies the first set at once, so the card starts at 0
     * before its first drawn frame.
     */
    private void startBounce(final Actor target)
    {
        Timeline
            .createSequence().beginSequence()
            .push((Tween.set(target, 5).target(0)))
            .push((Tween.to(target, 5, 2.0f).target(360)))
            .end().repeat(Tween.INFINITY, 5.0f)
			.start(game.tweenManager)
			.update(0);
    }

    /**
     * Uses the same sequence as startBounce without the immediate update, and attaches
     * frameListener to the 2-second tween so the banner image can be swapped as passes complete.
     */
    private void startSpin(final Actor target)
    {
        Timeline
            .createSequence().beginSequence()
            .push((Tween.set(target, 5).target(0)))
            .push((Tween.to(target, 5, 2.0f).target(360).setCallback(frameListener).setCallbackTriggers(TweenCallback.COMPLETE)))
            .end().repeat(Tween.INFINITY, 5.0f).start(game.tweenManager);
    }

  

    private void selectBoard(String boardName)
    {
        // selectedBoard stays null until a card is chosen; the trial dialog buttons pass it on as
        // it is.
        hideBoard();
        selectedBoard = boardName;
    }

    private void createMessageWindow()
	{
        messageWindow = new Window("",game.skin,"windowDark");
        // The close button is a square of 1.5 times the base height, converted by
        // ActorSizes.toUnits. It sits one button size in from the left and slightly below the top
        // edge.
        final float buttonSize = ActorSizes.toUnits(baseHeight*1.5f);
        Actor     closeButton = new Button(game.skin,"close");
        closeButton.setSize(buttonSize,buttonSize);
        closeButton.setPosition(buttonSize, game.height-buttonSize*1.1f);
        messageLabel = new Label("",game.secondaryLabelStyle);
        messageLabel.setAlignment(Align.center);
        messageLabel.setWrap(true);

        messageWindow.setSize(game.width,game.height);
        // Wrapped text is limited to the window width divided by 1.2; for example, 720 gives 600.
        messageWindow.add(messageLabel).width(game.width/1.2f);
        messageWindow.addActor(closeButton);
        game.stage.addActor(messageWindow);
        messageWindow.setVisible(false);

        // Hides on touchDown, so the window closes when the button is pressed rather than when it
        // is released.
        closeButton.addListener(new ClickListener(){
                @Override
                public boolean touchDown(InputEvent event, float x,
                                         float y, int pointer, int button) {
                    messageWindow.setVisible(false);
                    return super.touchDown(event, x, y, pointer, button);
                }
            });
	

    }

    /**
     * Upper-cases only the first character, so "wildcat" becomes "Wildcat". An empty name makes
     * substring(0,1) throw. Here it is only called with the fixed card names.
     */
    private String capitalize(String name)
    {
        return name.substring(0,1).toUpperCase()+name.substring(1);
    }

    /**
     * Scales the target to 0.8 over 1 second and back to 1.0 over 1 second, repeating with no
     * pause. The caller must enable transform and centre the origin first, as createBanner does.
     */
    private  void  startPulse(Actor target)
    {

        Timeline
            .createSequence().beginSequence().push((Tween.to(target, 3, 1).target(0.8f, 0.8f)))
            .push((Tween.to(target, 3, 1).target(1.0f, 1.0f)))
            .end().repeat(Tween.INFINITY, 0).start(game.tweenManager);

    }

    private void createBanner()
    {
        Table   bannerTable = new Table();
        Table   movingTable = new Table();
        // Scales the nine-patch border in proportion to the screen; for example, a scaled width of
        // 720 gives a factor of about 0.583.
        float fShrink = (game.game.getScaledWidth()*0.00081f);

        NinePatch np = game.assets.gameAtlas.createPatch("back_image");
        np.scale(fShrink,fShrink);


        bannerTable.setBackground(new NinePatchDrawable(np));
        Label bottomLabel = new Label(game.game.formatText("getIt"),game.secondaryLabelStyle);
        bottomLabel.setAlignment(Align.center);
        bottomLabel.setColor(Color.CYAN);
        bottomLabel.setWrap(true);

        animatedImage = new Image(game.assets.previewAtlas.findRegion("flower"));
        animatedImage.setSize(baseWidth/6,baseWidth/6);

        bannerTable.row();
        bannerTable.add(animatedImage).width(baseWidth/6).height(baseWidth/6);
        // The banner is packed first so that its measured width can serve as the wrap width of the
        // label below it.
        bannerTable.pack();
        float bannerWidth = bannerTable.getWidth();

        movingTable.add(bannerTable);
        movingTable.row();
        movingTable.add(bottomLabel).width(bannerWidth);
        movingTable.pack();
        // Places the group 10 units from the right edge, with its bottom at the vertical middle of
        // the screen.
        movingTable.setPosition(game.width-(movingTable.getWidth()+10),game.height/2);

        game.rootGroup.addActor(movingTable);

        // Transform and a centred origin must be set before startPulse, or the scaling would not
        // happen around the banner's centre.
        bannerTable.setTransform(true);
        bannerTable.setOrigin(bannerTable.getWidth()/2,bannerTable.getHeight()/2);
        startPulse(bannerTable);

        animatedImage.setOrigin(animatedImage.getWidth()/2,animatedImage.getHeight()/2);
        startSpin(animatedImage);

        bannerTable.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    showBoard();
                }
            });
    }

    
	/**
	 * The board window is built full screen but starts hidden at scale 0, and only showBoard makes
	 * it appear.
	 */
	private void createMainWindow()
	{
        boardWindow = new Window("",game.skin,"windowDark");
        Table boardsTable = new Table();
        Table itemTable   = new Table();
        itemTable.setBackground(game.patchDrawables.getSplash());
        itemTable.setColor(Color.SKY);
        // Card cells get a small padding of 1/200 of the base width on each side.
        itemTable.defaults().pad(baseWidth/200);

        boardWindow.setSize(game.width,game.height);
        final float buttonSize = ActorSizes.toUnits(baseHeight);
        Actor     exitButton = new Button(game.skin,"exit");
        exitButton.setSize(buttonSize,buttonSize);
        Label title = new Label(game.game.formatText("board"),game.primaryLabelStyle);
        Label info = new Label(game.game.formatText("touchInfo"),game.primaryLabelStyle);
        info.setWrap(true);
        info.setAlignment(Align.center);
        info.setColor(Color.CYAN);
        title.setColor(Color.CYAN);
        title.setAlignment(Align.center);
        boardsTable.setBackground(game.patchDrawables.getSquare());


        ScrollPane scrollPane = new ScrollPane(itemTable,game.scrollPaneStyle);
        scrollPane.setFadeScrollBars(false);
        scrollPane.setSmoothScrolling(true);
        scrollPane.setFlickScroll(true);
        // Disables horizontal scrolling only, so the three rows of two cards scroll vertically
        // inside a pane 0.54 of the base height tall.
        scrollPane.setScrollingDisabled(true,false);
        boardsTable.top().add(scrollPane).height((baseHeight*0.54f));
        boardsTable.row();
        boardsTable.add(info).width(baseWidth*0.60f).padBottom(baseWidth/10);

        boardsTable.pack();
        // After packing, the height is forced to 0.75 of the base height, while the width packed
        // from the pane and the info label is kept.
        boardsTable.setSize(boardsTable.getWidth(),baseHeight*0.75f);

        // Centres the table horizontally. Using 0.45 instead of 0.5 of its height lifts it above
        // true centre by 5% of its height.
        boardsTable.setPosition((game.width*0.5f)-(boardsTable.getWidth()*0.5f), (game.height*0.5f)-(boardsTable.getHeight()*0.45f));
        // The exit button and title are positioned in the table's own coordinates, at its top
        // right and top centre, and added as free actors rather than cells.
        exitButton.setPosition(boardsTable.getWidth()-ActorSizes.scaledWidth(exitButton),boardsTable.getHeight()-ActorSizes.extendedHeight(exitButton));
        title.setPosition((boardsTable.getWidth()/2)-(title.getWidth()/2),boardsTable.getHeight()-ActorSizes.paddedHeight(title));

        boardsTable.addActor(title);
        boardsTable.addActor(exitButton);
        boardWindow.addActor(boardsTable);
        game.stage.addActor(boardWindow);
        // Each card's action first stores its name through selectBoard and then opens the dialog,
        // so the dialog buttons always act on the last card clicked.
        itemTable.add(createItemCard("fish",new Runnable() {
                @Override
                public void run() {
                    selectBoard("fish");
                    showTrialWindow();
                }
            })).width(tileSize).height(tileSize);

        itemTable.add(createItemCard("flower",new Runnable() {
                @Override
                public void run() {
                    selectBoard("flower");
                    showTrialWindow();
                }
            })).width(tileSize).height(tileSize);

        itemTable.row();
        itemTable.add(createItemCard("wildcat",new Runnable() {
                @Override
                public void run() {
                    selectBoard("wildcat");
                    showTrialWindow();
                }
            })).width(tileSize).height(tileSize);
        itemTable.add(createItemCard("ladies",new Runnable() {
                @Override
                public void run() {
                    selectBoard("ladies");
                    showTrialWindow();
                }
            })).width(tileSize).height(tileSize);
        itemTable.row();
        itemTable.add(createItemCard("samba",new Runnable() {
                @Override
                public void run() {
                    selectBoard("samba");
                    showTrialWindow();
                }
            })).width(tileSize).height(tileSize);
        itemTable.add(createItemCard("animal",new Runnable() {
                @Override
                public void run() {
                    selectBoard("animal");
                    showTrialWindow();
                }
            })).width(tileSize).height(tileSize);

        boardWindow.setTransform(true);
        // Sets the scale origin to half the scaled base size, around which showBoard and hideBoard
        // grow and shrink the window.
        boardWindow.setOrigin(baseWidth/2,baseHeight/2);
        boardWindow.setScale(0,0);
        boardWindow.setVisible(false);

        exitButton.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    hideBoard();
                }
            });
	}

    private void showBoard()
    {
        // The window is made visible before the tween so that the growth from scale 0 to 1 over 2
        // seconds is seen.
        boardWindow.setVisible(true);
        Tween.to(boardWindow, 3, 2.0f).target(1,1).ease(Cubic.INOUT).start(game.tweenManager);
    }

    /**
     * Builds a square card from the preview image and overlays the capitalized name with a
     * download button centred on it. Clicking anywhere on the card runs the action, and a null
     * action is ignored.
     */
    private Table createItemCard(String name,final Runnable action)
	{
        String displayText = capitalize(name);
        Button downloadButton = new Button(game.skin,"download");
        Label label = new Label(displayText,game.secondaryLabelStyle);
        label.setAlignment(Align.center);
        Table item = new Table();
        Table parent = new Table();
        parent.add(new Image(game.assets.previewAtlas.findRegion(name))).width(tileSize).height(tileSize);
        parent.pack();
        item.add(label);
        item.row();
        item.add(downloadButton).width(baseWidth/10).height(baseWidth/10);
        item.pack();
        // The packed label and button block is centred over the packed image by hand, because it
        // is added as a free actor on top of the image cell.
        item.setPosition((parent.getWidth()/2)-(item.getWidth()/2), (parent.getHeight()/2)-(item.getHeight()/2));
        parent.addActor(item);

        parent.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    if(action != null)
                        action.run();
                }
            });

        // Transform and a centred origin let startBounce animate the card around its middle.
        parent.setTransform(true);
        parent.setOrigin(parent.getWidth()/2,parent.getHeight()/2);
        startBounce(parent);

        return parent;
    }

    /**
     * Goes straight to the controller, skipping both the dialog and the internet check that the
     * dialog's buttons perform.
     */
    public void requestPurchase(String boardName)
    {
        controller.purchaseBoard(boardName);
    }

	/**
	 * The text is replaced even when visible is false, so the next time the window is shown it
	 * displays the latest message.
	 */
	public void setMessage(String message, boolean visible) {
        messageLabel.setText(message);
        messageWindow.setVisible(visible);
    }

    public void createTrialWindow()
    {
        trialWindow = new Window("",game.skin,"transparent");
        trialWindow.setSize(game.width,game.height);
        trialWindow.setTransform(true);
        
        // The close button is 1/12 of the base width square, and its offsets from the dialog's top
        // right are 1.2 and 1.1 times that size. For example, a base width of 720 gives a 60-unit
        // button placed 72 left of and 66 below the top-right corner.
        float topButtonWidth = baseWidth/12;
        float topButtonHeight =1.2f*topButtonWidth;
        float topButtonMinus =1.1f*topButtonWidth;
        Actor closeButton = game.createCloseButton();
        closeButton.setSize(topButtonWidth,topButtonWidth);
        Table  itemTable = new Table();
        itemTable.defaults().pad(baseHeight/100);
        Label dialogMessage = new Label(game.game.formatText("boardTrialWarn"),game.primaryLabelStyle);
        dialogMessage.setWrap(true);
        Actor buyButton = game.createTextButton(game.game.formatText("buy"));
        Actor tryButton = game.createTextButton(game.game.formatText("try"));
        Actor restoreButton = game.createTextButton(game.game.formatText("restore"));
        itemTable.setBackground(game.patchDrawables.getDialogMini());
        itemTable.setColor(Color.CYAN);

        // The message spans two columns, while each button below sits alone in its own row.
        itemTable.add(dialogMessage).width(baseWidth/1.5f).padBottom(baseHeight/20).colspan(2);
        itemTable.row();
        itemTable.add(buyButton).width(baseWidth/2.4f).height(baseWidth/7.5f);
        itemTable.row();
        itemTable.add(tryButton).width(baseWidth/2.4f).height(baseWidth/7.5f);
        itemTable.row();
        itemTable.add(restoreButton).width(baseWidth/2.4f).height(baseWidth/7.5f);

        itemTable.pack();
        itemTable.setPosition((game.width/2)-(itemTable.getWidth()/2), (game.height/2)-(itemTable.getHeight()/2.1f));

        trialWindow.addActor(itemTable);
        trialWindow.setPosition(0,0);
        closeButton.setPosition(itemTable.getWidth()-topButtonHeight,itemTable.getHeight()-topButtonMinus);

        itemTable.addActor(closeButton);
        game.stage.addActor(trialWindow);
        buyButton.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
					// When no connection is reported, the click does nothing and the dialog stays
					// open.
					if(game.checkInternetAvailable())
					  { 
						hideTrialWindow();
						controller.purchaseBoard(selectedBoard);
					  }
                }
            });

        tryButton.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
					if(game.checkInternetAvailable())
					{
						hideTrialWindow();
						// The download does not start on the click. It runs only when the game
						// service invokes this listener, and selectedBoard is read at that moment.
						game.game.gameService.setListener(new Action() {

								@Override
								public void call() {
									controller.downloadBoard(selectedBoard,"",true);		
								}

							});
					}
                }
            });

        restoreButton.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
					if(game.checkInternetAvailable())
					{
						hideTrialWindow();
						controller.restoreBoard(selectedBoard);
					}
                }
            });

        // Closing needs no connection check and simply hides the dialog.
        closeButton.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    hideTrialWindow();
                }
            });
        // Like the board window, the dialog starts hidden at scale 0 with a centred origin, so
        // that showTrialWindow can grow it.
        trialWindow.setOrigin(trialWindow.getWidth()/2,trialWindow.getHeight()/2);
        trialWindow.setVisible(false);
        trialWindow.setScale(0,0);
    }

    public void hideBoard()
	{
		// The window is hidden only when the listener gets event type COMPLETE, so it stays visible while
		// shrinking.
		Tween.to(boardWindow,3,0.5f).target(0,0).ease(Expo.IN).setCallback(new TweenCallback() {

				@Override
				public void onEvent(int type, BaseTween<?> source) {
					if(type== TweenCallback.COMPLETE)
					{
						// This also stops any showBoard growth still running, for example when a
						// card is clicked during the 2-second opening, so the window cannot expand
						// again after it is hidden.
						game.tweenManager.killTarget(boardWindow);
						boardWindow.setVisible(false);
					}
				}

			}).start(game.tweenManager);
	}

    public void hideTrialWindow()
	{
        // Running tweens are killed first so that an unfinished growth from showTrialWindow cannot
        // scale the dialog back up after it is reset to 0.
        game.tweenManager.killTarget(trialWindow);
        trialWindow.setVisible(false);
        trialWindow.setScale(0,0);
    }

    public void showTrialWindow()
	{
        trialWindow.setVisible(true);
        // Grows the dialog from its current scale, 0 after creation or after hideTrialWindow, up
        // to full size over half a second.
        Tween.to(trialWindow,3,0.5f).target(1,1).ease(Quad.IN).start(game.tweenManager);
    }
	
    /**
     * Maps a banner index to a preview region name. Index 4, and any value outside 1 to 6
     * including 0, falls to "ladies".
     */
    private String boardNameFor(int currentIndex)
    {
        switch (currentIndex)
        {
            case 1:
                return "fish";
            case 2:
                return "flower";
            case 3:
                return "wildcat";
	
            case 5:
                return "samba";
            case 6:
                return "animal";
            default:
                return "ladies";
        }
    }
}
