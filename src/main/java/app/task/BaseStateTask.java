/*
 * Abstract Play Services task base whose result is a state type.
 */
package app.task;

import com.google.android.gms.tasks.Task;

public abstract class BaseStateTask<StateT> extends Task<StateT> {}
