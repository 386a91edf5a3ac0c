package de.rendavia.mticket.response;

/**
 * Has no members.
 */
class Placeholder
{
}
