/*
 * Marks where a login call came from, which decides whether its results go to a screen or to the
 * game.
 */
package com.evvenia.gup.api;

/**
 * Where a login call comes from. UI: an SDK screen, failures go to the view. INTERFACE: the
 * game API without a screen, results go to the game as ZTLibGiant messages.
 */
public enum GiantInvocation {
    UI,
    INTERFACE
}
