// Stand-in for the me.samthompson bubble-actions library (not served by any registry): only the members this app calls.
package me.samthompson.bubbleactions;

/**
 * Runs when its action is picked.
 */
public interface Callback {
    void doAction();
}
