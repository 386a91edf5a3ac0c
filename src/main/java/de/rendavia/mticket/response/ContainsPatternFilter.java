/*
 * Accepts a String or Number value when its text contains any String entry of values, ignoring
 * case; non-String entries are skipped, and any other value type, null included, is rejected.
 */
package de.rendavia.mticket.response;

import java.util.regex.Pattern;

class ContainsPatternFilter extends ValueFilter {

    @Override
    protected boolean matches(Object value) {
        boolean accept = false;

        boolean isString = value instanceof String;
        boolean isNumber = value instanceof Number;

        if (isString || isNumber) {
            String text = value.toString();
            String pattern;
            Pattern pat;
            for (Object o : values) {
                if (o instanceof String) {
                    pattern = o.toString();
                    // Pattern.quote makes each entry literal text, so an entry "a.b" matches only
                    // a real dot, not any character.
                    pat = Pattern.compile(Pattern.quote(pattern), Pattern.CASE_INSENSITIVE);
                    if (pat.matcher(text)
                            .find()) {
                        accept = true;
                        break;
                    }
                }
            }
        }

        return accept;
    }

}
