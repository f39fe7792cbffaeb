/*
 * Reads and writes files in Firebase Storage for the game, signing in anonymously when no Firebase
 * user is present. Each public method checks auth.getCurrentUser(), runs a private storage step at
 * once or after an anonymous sign-in, and reports through an ActionListener or a
 * DownloadUrlCallback. Lookups on the folder/category/fileName path report whether a file exists,
 * uploads write bytes with derived metadata, and big-board images are fetched from the bigBoardTwo
 * folder and saved locally through ImageDownloadCallback. init sets the Firebase instances and
 * starts a sign-in at once.
 */
package app.services;

import android.net.Uri;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageException;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.UploadTask;
import com.telbelio.classicludofree.AndroidGame;

import app.ludo.ActionListener;

import app.download.DownloadUrlCallback;

/**
 * Each public call runs its storage work at once when auth.getCurrentUser() is non-null, and
 * otherwise only after auth.signInAnonymously() succeeds. init must run before any of them.
 */
public class StorageUploader {

    private FirebaseAuth auth;
    private FirebaseStorage storage;
    private AndroidGame game;

    /**
     * Looks only under bigBoardTwo. On failure the exception text is passed as the error code,
     * with a fixed message and an HTTP code of 0.
     */
    private void fetchBigBoardUrl(String fileName, final DownloadUrlCallback callback){
        storage.getReference().child("bigBoardTwo").child(fileName).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                callback.onSuccess(uri.toString());
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e.toString(), "Download failed", 0);
            }
        });
    }

    /**
     * Success calls onDecline. Only a failure with error code -13010 calls onAccept, and any other
     * failure calls neither. Every failure is cast to StorageException, so another exception
     * type makes the cast throw.
     */
    private void fetchUrl(String folder, String category, String fileName, final ActionListener listener){
        // listener must be non-null, since both handlers call it without a check.
        storage.getReference().child(folder).child(category).child(fileName).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                listener.onDecline();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                StorageException ex = (StorageException) e;
                if(ex.getErrorCode() == StorageException.ERROR_OBJECT_NOT_FOUND){
                    listener.onAccept();
                }
            }
        });
    }

    /**
     * No failure handler is attached to auth.signInAnonymously() here, so if it fails the listener gets no call.
     */
    public void fetchUrlWhenSignedIn(final String folder, final String category, final String fileName, final ActionListener listener){
        if(auth.getCurrentUser() != null){
            fetchUrl(folder, category, fileName, listener);
        }else{
            auth.signInAnonymously().addOnSuccessListener(game, new OnSuccessListener<AuthResult>() {
                @Override
                public void onSuccess(AuthResult authResult) {
                    fetchUrl(folder, category, fileName, listener);
                }
            });
        }
    }

    /**
     * Appends ".png" to the name, so "gold" is looked up at bigBoardTwo/gold.png and saved locally
     * as folder + "gold.png"; folder affects only the local path.
     */
    public void downloadImage(final String fileName, final String folder, final ActionListener listener){
        fetchBigBoardWhenSignedIn(fileName + ".png", new ImageDownloadCallback(this, folder, fileName + ".png", listener));
    }

    /**
     * No failure handler is attached to the sign-in, so if it fails the callback gets no call.
     */
    private void fetchBigBoardWhenSignedIn(final String name, final DownloadUrlCallback callback){
        if(auth.getCurrentUser() != null){
            fetchBigBoardUrl(name, callback);
        }else{
            auth.signInAnonymously().addOnSuccessListener(game, new OnSuccessListener<AuthResult>() {
                @Override
                public void onSuccess(AuthResult authResult) {
                    fetchBigBoardUrl(name, callback);
                }
            });
        }
    }

    /**
     * The sign-in started here finishes asynchronously, so the public methods still check for a
     * current user and sign in themselves if it is not done.
     */
    public void init(AndroidGame game){
        this.game = game;
        auth = FirebaseAuth.getInstance();
        storage = FirebaseStorage.getInstance();
        ensureSignedIn();
    }

    /**
     * Matches by substring anywhere in the name and checks in order, so "notes.txt.png" gives
     * "text"; a name matching none, such as "a.jpeg", gives "raw".
     */
    private String getFileType(String name){
        String type = "raw";
        if(name.contains(".txt") || name.contains(".rtf")){
            type = "text";
        }else if(name.contains(".png") || name.contains(".jpg")){
            type = "image";
        }else if(name.contains(".json")){
            type = "json";
        }

        return type;
    }

    /**
     * The success handler is empty; this call only establishes a Firebase user for later requests.
     */
    private void ensureSignedIn(){
        auth.signInAnonymously().addOnSuccessListener(game, new OnSuccessListener<AuthResult>() {
            @Override
            public void onSuccess(AuthResult authResult) {
            }
        });
    }

    /**
     * The content type is one of the short labels from getFileType, and itemName is stored under
     * the custom key "Item".
     */
    private StorageMetadata getFileMetaData(String fileName, String itemName){
        String type = getFileType(fileName);
        return new StorageMetadata.Builder().setContentType(type).setCustomMetadata("Item", itemName).build();
    }

    /**
     * Success calls onDecline and failure calls onAccept, the same mapping as the other paths;
     * both handlers are scoped to the game activity.
     */
    private void uploadFile(String folder, String category, final String fileName, byte[] fileData, String itemName, final ActionListener listener){
        storage.getReference().child(folder).child(category).child(fileName).putBytes(fileData, getFileMetaData(fileName, itemName)).addOnSuccessListener(game, new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                listener.onDecline();
            }
        }).addOnFailureListener(game, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                listener.onAccept();
            }
        });
    }

    /**
     * Unlike the fetch path, a failed auth.signInAnonymously() also reaches onAccept.
     */
    public void uploadWhenSignedIn(final String folder, final String category, final String fileName, final byte[] fileData, final String itemName, final ActionListener listener){
        if(auth.getCurrentUser() != null){
            uploadFile(folder, category, fileName, fileData, itemName, listener);
        }else{
            auth.signInAnonymously().addOnSuccessListener(game, new OnSuccessListener<AuthResult>() {
                @Override
                public void onSuccess(AuthResult authResult) {
                    uploadFile(folder, category, fileName, fileData, itemName, listener);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    listener.onAccept();
                }
            });
        }
    }

}
