/*
 * Fallback tracing implementation; its tags and events are shared values with empty names and
 * Long.MIN_VALUE ids.
 */
package tracing;

/** Default tracer; every operation does nothing. */
public class Tracer {
  static final Tag NO_TAG = new Tag("", Long.MIN_VALUE);
  static final Event NO_EVENT = new Event(Long.MIN_VALUE);

  /**
   * The constructor accepts only NO_TAG; any other tag throws AssertionError.
   */
  protected Tracer(Tag ignored) {
    if (ignored != NO_TAG) {
      throw new AssertionError("nope");
    }
  }

  /**
   * Ignores both arguments and returns the shared NO_TAG, so every created tag is the same object.
   */
  protected Tag createTag(String tagName, long tagId) {
    return NO_TAG;
  }

  protected Event getEvent() {
    return NO_EVENT;
  }

  protected void link(String linkName, Tag linkTag) {}

  protected void event(Event event) {}

  protected void startTask(String taskName) {}

  protected void startTask(String taskName, Tag tag) {}

  protected void stopTask(String taskName) {}

  protected void stopTask(String taskName, Tag tag) {}
}
