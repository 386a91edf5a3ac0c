/*
 * Returns the opposite of the inherited matches result for the same value.
 */
package de.rendavia.mticket.response;

final class NegatedPredicate extends LooseValueMatcher {

    @Override
    protected boolean matches(Object shiftValue) {
        return !super.matches(shiftValue);
    }

}
