/*
 * Matches exactly the objects that the parent pattern filter rejects.
 */
package de.rendavia.mticket.response;

final class InvertedFilter extends ContainsPatternFilter {
    @Override
    protected boolean matches(Object object) {
        return !super.matches(object);
    }
}
