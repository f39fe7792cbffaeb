package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for StorageReference, kept in a local folder; the download URL is an http URL on this
 * machine.
 */
public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String name) {
        return new StorageReference(storage, path.isEmpty() ? name : path + "/" + name);
    }

    private File file() {
        return new File(storage.root, path);
    }

    public Task<Uri> getDownloadUrl() {
        File file = file();
        if (!file.isFile()) return Tasks.forException(new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND, "Object does not exist at location."));
        try {
            return Tasks.forResult(Uri.parse(storage.address() + Uri.encode(path, "/")));
        } catch (IOException e) {
            return Tasks.forException(new StorageException(StorageException.ERROR_UNKNOWN, e.toString()));
        }
    }

    /**
     * Writes the whole file before returning and ignores the metadata; Firebase uploads in the
     * background and stores the content type and custom metadata with the object.
     */
    public UploadTask putBytes(byte[] bytes, StorageMetadata metadata) {
        File file = file();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            return new UploadTask(new UploadTask.TaskSnapshot(), null);
        } catch (IOException e) {
            return new UploadTask(null, new StorageException(StorageException.ERROR_UNKNOWN, e.toString()));
        }
    }

    public List<FileDownloadTask> getActiveDownloadTasks() {
        return Collections.emptyList();
    }

    @Override
    public String toString() {
        return FirebaseStorage.BUCKET + "/" + path;
    }
}
