/*
 * Receives progress values of a type chosen by the implementer.
 */
package app.task;

public interface ProgressCallback<ProgressT> {

  void update(ProgressT progress);
}
