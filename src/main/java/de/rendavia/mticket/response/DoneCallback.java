/*
 * Single-method hook that LoadTask invokes once a cancelled load has finished.
 */
package de.rendavia.mticket.response;

public abstract interface DoneCallback
{
   public abstract void onDone();
}
