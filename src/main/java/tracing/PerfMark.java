package tracing;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static tracing entry points. They delegate to an implementation loaded by reflection, or to the
 * no-op {@link Tracer} when none can be loaded.
 */
public final class PerfMark {

  private static Tracer tracer;

  static {
    Level logLevel = Level.WARNING;
    Throwable caught = null;
    Tracer tracer = null;
    Class<?> impl = null;
    try {
      // The implementation is loaded by name, so it may be absent at runtime.
      impl = Class.forName("io.perfmark.impl.SecretPerfMarkImpl$PerfMarkImpl");
    } catch (ClassNotFoundException e) {
      caught = e;
      // An absent class is expected, so it is logged at FINE; any other failure stays at WARNING.
      logLevel = Level.FINE;
    } catch (Throwable t) {
      caught = t;
    }
    if (impl != null) {
      try {
        // The class must extend Tracer and have a public constructor taking a Tag; NO_TAG
        // satisfies the Tracer constructor check.
        tracer =
            impl.asSubclass(Tracer.class).getConstructor(new Class<?>[] {Tag.class})
                .newInstance(Tracer.NO_TAG);
      } catch (Throwable t) {
        caught = t;
      }
    }
    // Falling back to the no-op tracer keeps the field non-null, so the static methods need no
    // null checks.
    if (tracer != null) {
      PerfMark.tracer = tracer;
    } else {
      PerfMark.tracer = new Tracer(Tracer.NO_TAG);
    }
    // Logging comes after the tracer is set, so a failed load still leaves a working tracer.
    if (caught != null) {
      Logger.getLogger(PerfMark.class.getName())
          .log(logLevel, "Error during PerfMark.<clinit>", caught);
    }
  }

  /** Creates a Tag without an id. */
  public static Tag createTag(String tagName) {
    // Long.MIN_VALUE marks "no id", the same value NO_TAG and NO_EVENT use.
    return tracer.createTag(tagName, Long.MIN_VALUE);
  }
  /** Creates a Tag with the given id. */
  public static Tag createTag(String tagName, long tagId) {
    return tracer.createTag(tagName, tagId);
  }

  public static void link(String linkName, Tag tag) {
    tracer.link(linkName, tag);
  }

  public static void event(Event event) {
    tracer.event(event);
  }

  public static Event getEvent() {
    return tracer.getEvent();
  }

  public static void startTask(String taskName) {
    tracer.startTask(taskName);
  }

  /** Same as `startTask`, but with a Tag. */
  public static void startTask(String taskName, Tag tag) {
    tracer.startTask(taskName, tag);
  }

  public static void stopTask(String taskName) {
    tracer.stopTask(taskName);
  }

  /** Same as `stopTask`, but with a Tag. */
  public static void stopTask(String taskName, Tag tag) {
    tracer.stopTask(taskName, tag);
  }

  private PerfMark() {}
}
