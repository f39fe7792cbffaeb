package testutil;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;

import java.util.function.Predicate;

/** Finds the game's actors on a stage and touches them as a player does (call on the render thread). */
public final class Ui {
    private Ui() {
    }

    /** Every actor of the type under the group that passes the test, in drawing order. */
    public static <T extends Actor> Array<T> all(Group group, Class<T> type, Predicate<T> test) {
        Array<T> out = new Array<>();
        for (Actor a : group.getChildren()) {
            if (type.isInstance(a) && test.test(type.cast(a))) out.add(type.cast(a));
            if (a instanceof Group) out.addAll(all((Group) a, type, test));
        }
        return out;
    }

    /** The newest such actor (the last drawn), or null. */
    public static <T extends Actor> T last(Group group, Class<T> type, Predicate<T> test) {
        Array<T> found = all(group, type, test);
        return found.isEmpty() ? null : found.peek();
    }

    /** The first such actor, or null. */
    public static <T extends Actor> T find(Group group, Class<T> type, Predicate<T> test) {
        Array<T> found = all(group, type, test);
        return found.isEmpty() ? null : found.first();
    }

    public static TextButton textButton(Group group, String text) {
        return find(group, TextButton.class, b -> text.contentEquals(b.getText()));
    }

    public static Label label(Group group, String text) {
        return find(group, Label.class, l -> text.contentEquals(l.getText()));
    }

    /** The select box that offers the item. */
    @SuppressWarnings("unchecked")
    public static SelectBox<Object> selectBox(Group group, String item) {
        return find(group, SelectBox.class, s -> s.getItems().contains(item, false));
    }

    /** Whether an image under the group shows a region that passes the test. */
    public static boolean shows(Group group, Predicate<TextureRegion> region) {
        return find(group, Image.class, i -> i.getDrawable() instanceof TextureRegionDrawable
                && region.test(((TextureRegionDrawable) i.getDrawable()).getRegion())) != null;
    }

    /** Whether an image under the group shows a texture loaded from a file that passes the test. */
    public static boolean showsFile(Group group, Predicate<FileHandle> file) {
        return shows(group, r -> r.getTexture().getTextureData() instanceof FileTextureData
                && file.test(((FileTextureData) r.getTexture().getTextureData()).getFileHandle()));
    }

    public static void touch(Actor actor) {
        fire(actor, InputEvent.Type.touchDown);
    }

    /** A click: buttons that act when the touch is let go over them. */
    public static void click(Actor actor) {
        fire(actor, InputEvent.Type.touchDown);
        fire(actor, InputEvent.Type.touchUp);
    }

    public static void fire(Actor actor, InputEvent.Type type) {
        InputEvent event = new InputEvent();
        event.setType(type);
        event.setStage(actor.getStage());
        Vector2 at = actor.localToStageCoordinates(new Vector2(1, 1));
        event.setStageX(at.x);
        event.setStageY(at.y);
        event.setPointer(0);
        event.setButton(0);
        actor.fire(event);
    }
}
