package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

/** Stand-in for UploadTask (s_2); s_2.b_2 = UploadTask.TaskSnapshot. The upload is done when the task is made. */
public class s_2 extends Task<s_2.b_2> {
    s_2(b_2 snapshot, Exception failure) {
        complete(snapshot, failure);
    }

    public static class b_2 {
    }
}
