package app.perf.module;

/** Stand-in for Firebase Performance internals (not served): PerfModule. */
public class PerfModule {
}
