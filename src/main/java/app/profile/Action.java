/*
 * Declares a single callback with no arguments and no result, invoked through call().
 */
package app.profile;

public interface Action {
    void call();
}
