/*
 * Sets the Build tags through Robolectric's ShadowBuild and checks that RootChecker counts a
 * test-keys build as rooted and a release-keys build as not, using Robolectric's application as
 * the context.
 */
package security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class RootCheckerTest {

    @Test
    public void releaseBuildWithoutSuIsNotRooted() {
        ShadowBuild.setTags("release-keys");
        assertFalse(RootChecker.isRooted(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void testKeysBuildIsRooted() {
        ShadowBuild.setTags("test-keys");
        assertTrue(RootChecker.isRooted(RuntimeEnvironment.getApplication()));
    }
}
