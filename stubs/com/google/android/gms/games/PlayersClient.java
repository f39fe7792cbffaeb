package com.google.android.gms.games;

/** Stand-in for Play Games' PlayersClient (opaque here). */
public class PlayersClient {
}
