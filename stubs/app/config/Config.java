package app.config;

/** Stand-in for Firebase Performance internals (not served): Config. */
public class Config {
}
