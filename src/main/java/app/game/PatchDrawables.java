/*
 * Builds nine-patch backgrounds for UI panels, scaled in proportion to the game's scaled width.
 * The menu constructor loads several atlas patches into fields and tints some of them. The
 * game-screen constructor sets only the panel drawable, so getPanel is the only getter with a
 * value on such an instance; the others need the menu-built one. getDialogMain and getDialogMini
 * build a new drawable on each call, while the other getters hand out the same stored drawables.
 */
package app.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

public class PatchDrawables {
	private NinePatchDrawable panelDrawable;
	private NinePatchDrawable squareDrawable, toastDrawable, 
			purpleDrawable, orangeDrawable, oliveDrawable, 
			splashDrawable, goldDrawable;

	private MainMenuScreen	menu;

	/**
	 * The scale is 0.22% of the scaled width, e.g. 500 gives 1.1.
	 */
	public NinePatchDrawable getDialogMain() {
		NinePatch patch = menu.assets.getPatch("dialog_main");
		float scale = menu.game.getScaledWidth() * 0.0022f;
		patch.scale(scale, scale);
		return new NinePatchDrawable(patch);
	}
	
	public NinePatchDrawable getPurple(){
		// The tint is applied again on each call to the one shared drawable, so every user of it
		// sees the same colour.
		purpleDrawable.getPatch().setColor(Color.PURPLE);
		return purpleDrawable;
	}
	
	public NinePatchDrawable getPanel() {
		return panelDrawable;
	}
	
	/**
	 * The scale is 0.2% of the width, e.g. 500 gives 1.0, slightly smaller than the main dialog.
	 */
	public NinePatchDrawable getDialogMini() {
		float scale = menu.game.getScaledWidth() * 0.002f;
		NinePatch plate = menu.assets.getPatch("dialog_mini");
		plate.scale(scale, scale);
		return new NinePatchDrawable(plate);
	}
	
	NinePatchDrawable getToast() {
		 
		return  toastDrawable; 
	}

	public NinePatchDrawable getSquare() {
		return squareDrawable;
	}

	public NinePatchDrawable getSplash() {
		return splashDrawable;
	}

	public PatchDrawables(MainMenuScreen menu) { 
		this.menu = menu;
		TextureAtlas atlas = menu.atlas;
		NinePatch toastPad = atlas.createPatch("toastPad");
	  	// The toast pad scale is 0.12% of the width, e.g. 1000 gives 1.2.
	  	float scale = menu.game.getScaledWidth() * .0012f;
	  	toastPad.scale(scale, scale); 
	  	toastDrawable = new NinePatchDrawable(toastPad);
	  	NinePatch patch = atlas.createPatch("squarePatch");  
   		squareDrawable = new NinePatchDrawable(patch);
   		new NinePatchDrawable(atlas.createPatch("rec"));
   		new NinePatchDrawable(atlas.createPatch("bGreen"));
   		new NinePatchDrawable(atlas.createPatch("bBrown"));
   		// TextureAtlas.createPatch makes a new NinePatch on each call, so tinting purpleDrawable
   		// leaves squareDrawable untinted.
   		purpleDrawable = new NinePatchDrawable(atlas.createPatch("squarePatch"));
   		orangeDrawable = new NinePatchDrawable(atlas.createPatch("rec"));
   		orangeDrawable.getPatch().setColor(Color.ORANGE);
   		// Olive and splash come from the same region as separate patches; only the olive one is
   		// tinted.
   		oliveDrawable = new NinePatchDrawable(atlas.createPatch("splashWhite"));
   		splashDrawable = new NinePatchDrawable(atlas.createPatch("splashWhite"));
   		oliveDrawable.getPatch().setColor(Color.OLIVE);
   		goldDrawable = new NinePatchDrawable(atlas.createPatch("fill"));
   		new NinePatchDrawable(atlas.createPatch("innerPad"));
   		goldDrawable.getPatch().setColor(Color.GOLD);
	}
   
	
	
	/**
	 * The panel scale is 0.22% of the width, as in getDialogMain.
	 */
	public PatchDrawables(GameScreen screen) {
		NinePatch panel =  screen.assets.getPatch("panel");
		float scale = screen.game.getScaledWidth() * 0.0022f;
		panel.scale(scale, scale);
		
		panelDrawable = new NinePatchDrawable(panel);
		
	}
}
