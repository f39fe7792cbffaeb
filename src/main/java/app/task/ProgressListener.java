package app.task;

/** Listener for progress updates. */
public interface ProgressListener<ProgressT> {
  /**
   * @param progress current progress
   */
  void onProgress(ProgressT progress);
}
