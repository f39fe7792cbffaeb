/*
 * Builds a list of five advert image addresses, added in a fixed order when the object is
 * constructed.
 */
package app.services;

import com.badlogic.gdx.utils.Array;
import com.telbelio.classicludofree.AndroidGame;

public class AdvertImages {

    /**
     * The libGDX Array keeps insertion order, so index 0 is the first address added in the
     * constructor and index 4 the last.
     */
    private Array<String> adUrls = new Array<String>();

    public AdvertImages(AndroidGame game){
        adUrls.add("http://cdn.shephertz.com/repository/files/YOUR_REPOSITORY_ID/FILE_ID_A/ludo_advert_a.jpg");
        adUrls.add("http://cdn.shephertz.com/repository/files/YOUR_REPOSITORY_ID/FILE_ID_B/ludo_advert_b.jpg");
        adUrls.add("http://cdn.shephertz.com/repository/files/YOUR_REPOSITORY_ID/FILE_ID_C/ludo_advert_c.jpg");
        adUrls.add("http://cdn.shephertz.com/repository/files/YOUR_REPOSITORY_ID/FILE_ID_D/ludo_advert_d.jpg");
        adUrls.add("http://cdn.shephertz.com/repository/files/YOUR_REPOSITORY_ID/FILE_ID_E/ludo_advert_e.jpg");

    }

}
