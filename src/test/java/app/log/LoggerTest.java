/*
 * Checks that Logger forwards to its LogWriter only after setEnabled(true), with the capturing
 * writer tagging each level by a letter.
 */
package app.log;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class LoggerTest {

    @Test
    public void passesMessagesOnOnlyWhileEnabled() {
        List<String> out = new ArrayList<>();
        Logger log = new Logger(new LogWriter() {
            public void verbose(String msg) { out.add("V " + msg); }
            public void debug(String msg) { out.add("D " + msg); }
            public void warn(String msg) { out.add("W " + msg); }
            public void error(String msg) { out.add("E " + msg); }
        });
        // Sent before enabling, so it must not reach the list.
        log.warn("dropped");
        log.setEnabled(true);
        log.debug("kept");
        // The format is applied before handing on: 12.5f with "%.1f%%" becomes "12.5%".
        log.errorFormat("%.1f%%", 12.5f);
        assertEquals(List.of("D kept", "E 12.5%"), out);
    }
}
