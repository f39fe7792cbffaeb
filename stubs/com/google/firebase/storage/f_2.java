package com.google.firebase.storage;

import android.net.Uri;

import app.task.StorageException;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for StorageReference (f_2 is the name the code imports), kept in a local folder:
 * a(name) = child(name), e() = getDownloadUrl() (an http URL on this machine),
 * k(bytes, metadata) = putBytes(bytes, metadata), c() = getActiveDownloadTasks().
 */
public class f_2 {
    private final b_2 storage;
    private final String path;

    f_2(b_2 storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public f_2 a(String name) {
        return new f_2(storage, path.isEmpty() ? name : path + "/" + name);
    }

    private File file() {
        return new File(storage.root, path);
    }

    public Task<Uri> e() {
        File file = file();
        if (!file.isFile()) return Tasks.forException(new StorageException(-13010, "Object does not exist at location."));
        try {
            return Tasks.forResult(Uri.parse(storage.address() + Uri.encode(path, "/")));
        } catch (IOException e) {
            return Tasks.forException(new StorageException(-13000, e.toString()));
        }
    }

    public s_2 k(byte[] bytes, e_2 metadata) {
        File file = file();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            return new s_2(new s_2.b_2(), null);
        } catch (IOException e) {
            return new s_2(null, new StorageException(-13000, e.toString()));
        }
    }

    public List<a_2> c() {
        return Collections.emptyList();
    }

    @Override
    public String toString() {
        return b_2.BUCKET + "/" + path;
    }
}
