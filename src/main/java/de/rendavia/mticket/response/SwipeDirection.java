/*
 * Lists which horizontal directions SwipeTouchListener accepts; BOTH allows either way.
 */
package de.rendavia.mticket.response;

public enum SwipeDirection {
    LEFT, RIGHT, BOTH
}
