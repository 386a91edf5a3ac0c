/*
 * Filter matcher that accepts a comparison value when at least one Number in the inherited values
 * collection is greater than or equal to it.
 */
package de.rendavia.mticket.response;

import java.util.Iterator;

final class AnyValueAtLeastMatcher extends ValueFilter
{
    @Override
    protected boolean matches(Object comparison)
    {
        Double value = toDouble(comparison);
        if(value != null)
        {
            Iterator iterator = values.iterator();
            Object next;
            do
            {
                if(!iterator.hasNext())
                    break;
                next = iterator.next();
                if((next instanceof Number) && value.doubleValue() <= ((Number)next).doubleValue())
                    return true;
            } while(true);
            return false;
        } else
        {
            return false;
        }
    }
}
