/*
 * Starts libGDX's headless application with a wrapping listener that installs a fake GL and then
 * calls the given listener's create, and blocks the constructor until that create has finished.
 * Tests then hand work to the render thread through call or run, which post it and wait on a
 * latch, rethrowing any failure as an AssertionError. waitFor sleeps and then posts an empty task,
 * so it returns only once the loop has run a task posted after the sleep. exit stops the loop and
 * deletes the preferences folder.
 */
package testutil;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GL30;

import com.badlogic.gdx.files.FileHandle;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** Runs an ApplicationListener on libGDX's headless backend with a GL that accepts every call. */
public final class GdxHarness {
    private final HeadlessApplication app;
    private final String prefsDir;

    public GdxHarness(ApplicationListener listener, String prefsDir) {
        this.prefsDir = prefsDir;
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        // Sixty loop passes a second, so posted tasks are picked up about every 16.7 ms.
        config.updatesPerSecond = 60;
        // A relative folder; exit deletes the same path under user.home.
        config.preferencesDirectory = prefsDir;
        CountDownLatch created = new CountDownLatch(1);
        app = new HeadlessApplication(new ApplicationListener() {
            public void create() {
                // Installed before the listener's create so anything it builds with GL gets the
                // proxy; one object serves all three fields.
                Gdx.gl = Gdx.gl20 = Gdx.gl30 = (GL30) proxyGl();
                try {
                    listener.create();
                } finally {
                    created.countDown();
                }
            }
            public void resize(int w, int h) { listener.resize(w, h); }
            public void render() { listener.render(); }
            public void pause() { listener.pause(); }
            public void resume() { listener.resume(); }
            public void dispose() { listener.dispose(); }
        }, config);
        // Returns only after create has run on the render thread, so the listener's state is ready
        // for the caller.
        await(created);
    }

    /** Runs the call on the render thread and returns its result. */
    public <T> T call(Callable<T> call) {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        // The task runs on a later loop pass; every Throwable, assertion errors included, is
        // carried back to the waiting thread.
        app.postRunnable(() -> {
            try {
                result.set(call.call());
            } catch (Throwable t) {
                error.set(t);
            } finally {
                done.countDown();
            }
        });
        await(done);
        // The test fails on its own thread, with the render thread's error as the cause.
        if (error.get() != null) throw new AssertionError(error.get());
        return result.get();
    }

    public void run(Runnable r) {
        call(() -> { r.run(); return null; });
    }

    /** Lets the game loop run for the given time. */
    public void waitFor(float seconds) {
        try {
            // For example, waitFor(0.1f) sleeps 100 ms before the empty task is posted.
            Thread.sleep((long) (seconds * 1000));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        run(() -> { });
    }

    /** Ends the game loop and removes the preferences the run wrote under the user's home. */
    public void exit() {
        app.exit();
        new FileHandle(new File(System.getProperty("user.home"), prefsDir)).deleteDirectory();
    }

    private static void await(CountDownLatch latch) {
        try {
            // A 60 s limit turns a stuck render thread into a failed test instead of a hang.
            if (!latch.await(60, TimeUnit.SECONDS)) throw new AssertionError("timed out");
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    public static GL20 proxyGl() {
        // One counter per proxy, starting at 1, so no generated or created handle is 0.
        final int[] ids = {1};
        // The proxy implements GL30, which the cast in create needs.
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[]{GL30.class}, (p, m, a) -> {
            String n = m.getName();
            if (n.equals("glGetShaderiv") || n.equals("glGetProgramiv")) {
                int pname = (Integer) a[1];
                ((IntBuffer) a[2]).put(0, pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
                return null;
            }
            if (n.equals("glGetIntegerv")) {
                ((IntBuffer) a[1]).put(0, 4096);
                return null;
            }
            if (n.startsWith("glGen") || n.startsWith("glCreate")) return ids[0]++;
            // Info logs and glGetString give empty text rather than null.
            if (n.endsWith("InfoLog") || n.equals("glGetString")) return "";
            // Primitive results need a boxed value, because a proxy returning null for an int or
            // boolean method throws NullPointerException.
            Class<?> rt = m.getReturnType();
            if (rt == boolean.class) return false;
            if (rt == int.class) return 0;
            if (rt == float.class) return 0f;
            if (rt == long.class) return 0L;
            return null;
        });
    }
}
