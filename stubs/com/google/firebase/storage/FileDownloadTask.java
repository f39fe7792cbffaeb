package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

/** Stand-in for FileDownloadTask. None is ever active here. */
public abstract class FileDownloadTask extends Task<FileDownloadTask.TaskSnapshot> {
    public static class TaskSnapshot {
    }
}
