// Stand-in for App42's Java SDK (com.shephertz.app42.paas.sdk.java.App42Log): nothing is logged.
package com.shephertz.app42.paas.sdk.java;

public class App42Log {
    public static void setDebug(boolean debug) {
    }
}
