package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

/** Stand-in for FileDownloadTask (a_2); a_2.a_3 = its TaskSnapshot. None is ever active here. */
public abstract class a_2 extends Task<a_2.a_3> {
    public static class a_3 {
    }
}
