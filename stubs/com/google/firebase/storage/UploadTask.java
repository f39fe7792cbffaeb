package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

/** Stand-in for UploadTask. The upload is done when the task is made. */
public class UploadTask extends Task<UploadTask.TaskSnapshot> {
    UploadTask(TaskSnapshot snapshot, Exception failure) {
        complete(snapshot, failure);
    }

    public static class TaskSnapshot {
    }
}
