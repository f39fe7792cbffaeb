package tracing;

/** Tag for tracing in PerfMark. */
public final class Tag {

  /**
   * Both arguments are ignored, so every Tag carries no state.
   */
  Tag(String tagName, long tagId) {}
}
