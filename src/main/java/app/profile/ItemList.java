/*
 * Holds a public, mutable libGDX Array of ItemData that starts empty.
 */
package app.profile;

import com.badlogic.gdx.utils.Array;

import app.ludo.ItemData;

class ItemList {
    public Array<ItemData> items = new Array();
}
