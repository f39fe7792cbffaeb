/*
 * Abstract state task that adds nothing to its base task.
 */
package app.task;

public abstract class StateTask<StateT> extends BaseStateTask<StateT> {}
