package tracing;

/** Event used for tracing in PerfMark. */
public final class Event {

  /**
   * The id is ignored, so every Event carries no state.
   */
  Event(long eventId) {}
}
