/*
 * Memberless marker type; OnlineImageLoader's public constructor takes one as an extra argument.
 */
package de.rendavia.mticket.response;

public class EmptyToken
{
}
