/*
 * Maps four action keywords to their handler classes, filled in once when the map is built.
 */
package de.rendavia.mticket.response;

import java.util.HashMap;

final class ActionClassMap extends HashMap<String, Class>
{
   ActionClassMap()
   {
      put("local", LocalHandler.class);
      put("alert", AlertHandler.class);
      put("fullscreen", FullscreenHandler.class);
      put("callback", CallbackHandler.class);
   }
}
