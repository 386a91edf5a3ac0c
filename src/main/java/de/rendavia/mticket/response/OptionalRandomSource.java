/*
 * Returns values from the shared RandomSource only if the class de.rendavia.mticket.response.dn
 * loads at construction; otherwise nextRandomOrZero always yields 0.
 */
package de.rendavia.mticket.response;

public class OptionalRandomSource {

    private boolean classAvailable = false;

    public OptionalRandomSource() {
        try {
            classAvailable = Class.forName("de.rendavia.mticket.response.dn") != null;
        }
        catch (ClassNotFoundException e) {
            classAvailable = false;
        }
    }

    int nextRandomOrZero() {
        if (!classAvailable) {
            return 0;
        }
        return RandomSource.getInstance().nextValue();
    }
}
