// Stand-in for the AppWarp Java SDK 2.3 (com.shephertz.app42.gaming.multiplayer.client.events): only named as a listener parameter type.
package com.shephertz.app42.gaming.multiplayer.client.events;

public class MoveEvent {
}
