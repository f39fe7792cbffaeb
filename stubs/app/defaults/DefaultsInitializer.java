package app.defaults;

/** Stand-in for the SDK's defaults initializer behind SharedDefaults (origin not identified). */
public class DefaultsInitializer {
}
