/*
 * Keeps the Firebase Storage reference of a download across activity recreation by writing its URL
 * string into the saved-state Bundle and rebuilding the reference from it later. init must run
 * before restoreState, because the game activity it stores is used as the scope for download
 * listeners. saveState and restoreState share the "storage_uri" key and the storageRef field.
 */
package app.services;

import android.os.Bundle;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.telbelio.classicludofree.AndroidGame;

public class CloudStorageState {

    private FirebaseAuth auth;
    private StorageReference storageRef;
    private AndroidGame game;

    /**
     * Must be called before restoreState, which passes the stored game activity to
     * addOnSuccessListener.
     */
    public void init(AndroidGame game){
        this.game = game;
        auth = game.auth;
        auth.getCurrentUser();
    }

    /**
     * Acts only when a saved URI exists; without one, nothing is restored.
     */
    public void restoreState(Bundle bundle) {
        // The key must match the one written by saveState, or nothing is restored.
        final String fileUri = bundle.getString("storage_uri");
        if (fileUri != null) {
            // The string here is what storageRef.toString() produced in saveState, so it turns
            // back into a reference to the same object.
            storageRef = FirebaseStorage.getInstance().getReferenceFromUrl(fileUri);
            // Downloads started before the activity was recreated are still running in Storage,
            // and this loop attaches a new listener to each of them.
            for (FileDownloadTask task : storageRef.getActiveDownloadTasks()) {
                // Passing the activity scopes the listener to its lifecycle, so it is removed when
                // the activity stops.
                task.addOnSuccessListener(game, new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                    }
                });
            }
        }
    }

    public void saveState(Bundle bundle) {
        // With no reference yet, nothing is written, and a later restoreState finds no URI and
        // does nothing.
        if (storageRef != null) {
            bundle.putString("storage_uri", storageRef.toString());
        }
    }

}
