/*
 * Maps the show-rule strings to MessageShowRule constants; exact, case-sensitive lookups of the
 * four keys succeed and any other string yields null.
 */
package de.rendavia.mticket.response;

import java.util.HashMap;

final class MessageShowRuleMap extends HashMap<String,MessageShowRule>{

    MessageShowRuleMap() {
        super();
        this.put("unknown", MessageShowRule.MESSAGE_SHOW_RULE_UNKNOWN);
        this.put("always", MessageShowRule.MESSAGE_SHOW_RULE_ALWAYS);
        this.put("once", MessageShowRule.MESSAGE_SHOW_RULE_ONCE);
        this.put("untilClick", MessageShowRule.MESSAGE_SHOW_RULE_UNTIL_CLICK);
    }

}
