package app.defaults;

/** Stand-in for the SDK's defaults holder behind SharedDefaults (origin not identified). */
public class Defaults {
}
