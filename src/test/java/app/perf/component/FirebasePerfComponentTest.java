/*
 * Builds the performance component from a module and checks three things: the session manager it
 * hands out is never null and is the same object on every call, a build with no module throws
 * IllegalStateException, and a null module is rejected with NullPointerException.
 */
package app.perf.component;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import app.perf.module.PerfModule;

import org.junit.Test;

public class FirebasePerfComponentTest {

    @Test
    public void buildsOneSessionManagerFromTheModule() {
        PerfComponent component = FirebasePerfComponent.builder().setModule(new PerfModule()).build();
        assertNotNull(component.getSessionManager());
        // Two calls returning the same instance shows that the component holds one session manager
        // rather than making a new one on each call.
        assertSame(component.getSessionManager(), component.getSessionManager());
    }

    @Test(expected = IllegalStateException.class)
    public void buildWithoutModuleFails() {
        FirebasePerfComponent.builder().build();
    }

    @Test(expected = NullPointerException.class)
    public void nullModuleIsRejected() {
        FirebasePerfComponent.builder().setModule(null);
    }
}
