package app.identity;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.tasks.Task;

/** Provides an instance id and its token. */
@KeepForSdk
public interface InstanceIdProvider {

  /** Listener that can be registered with {@link #addListener}. */
  @KeepForSdk
  interface Listener {}

  /** Returns a {@link Task} that resolves to the token. */
  @KeepForSdk
  Task<String> getTokenTask();

  /** Returns the instance id. */
  @KeepForSdk
  String getId();

  /** Adds a listener. */
  @KeepForSdk
  void addListener(Listener listener);
}
