package app.services;

import android.os.Bundle;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.a_2;
import com.google.firebase.storage.b_2;
import com.google.firebase.storage.f_2;
import com.telbelio.classicludofree.AndroidGame;

public class CloudStorageState {

    private FirebaseAuth auth;
    private f_2 storageRef;
    private AndroidGame game;

    public void init(AndroidGame game){
        this.game = game;
        auth = game.auth;
        auth.c();
    }

    /**
     * Acts only when a saved URI exists; without one, nothing is restored.
     */
    public void restoreState(Bundle bundle) {
        final String fileUri = bundle.getString("storage_uri");
        if (fileUri != null) {
            storageRef = b_2.f().m(fileUri);
            for (a_2 task : storageRef.c()) {
                task.addOnSuccessListener(game, new OnSuccessListener<a_2.a_3>() {
                    @Override
                    public void onSuccess(a_2.a_3 taskSnapshot) {
                    }
                });
            }
        }
    }

    /**
     * Writes under the same "storage_uri" key that restoreState reads, so the two must stay in
     * step.
     */
    public void saveState(Bundle bundle) {
        if (storageRef != null) {
            bundle.putString("storage_uri", storageRef.toString());
        }
    }

}
