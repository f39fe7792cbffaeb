package tracing;

import static org.junit.Assert.assertSame;

import org.junit.Test;

/** Without perfmark-impl on the class path, PerfMark falls back to the tracer that records nothing. */
public class PerfMarkTest {

    @Test
    public void fallsBackToTheNoOpTracer() {
        Tag tag = PerfMark.createTag("board");
        assertSame(Tracer.NO_TAG, tag);
        assertSame(Tracer.NO_TAG, PerfMark.createTag("board", 7));
        PerfMark.startTask("move", tag);
        PerfMark.link("dice", tag);
        PerfMark.event(PerfMark.getEvent());
        PerfMark.stopTask("move", tag);
        assertSame(Tracer.NO_EVENT, PerfMark.getEvent());
    }
}
