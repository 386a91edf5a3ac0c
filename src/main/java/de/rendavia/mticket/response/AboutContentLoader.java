/*
 * Fills the shared AboutScreen.aboutContent map on the thread that AboutScreen.loadContent starts.
 * The device language and seven header/value pairs from string resources go in first as defaults.
 * A JSON document is then fetched from a configured address. If the fetch and parse succeed, its
 * "content" items and "partner" names replace the defaults, and the about screen's adapters read
 * these keys when they are built.
 */
package de.rendavia.mticket.response;

import android.content.res.Resources;

import de.talnolor.android.qixxit.R;

import org.json.JSONArray;
import org.json.JSONObject;

final class AboutContentLoader implements Runnable {

   final TalnolorContext context;

   AboutContentLoader(TalnolorContext appContext) {
      this.context = appContext;
   }

   @Override
   public void run() {
      Resources res = this.context.getContext().getResources();

      // defaults from the resources, replaced when the CMS content can be loaded
      AboutScreen.aboutContent.put("about.lang", res.getConfiguration().locale.getLanguage());
      AboutScreen.aboutContent.put("about.header.0", res.getString(R.string.haf_about_subcaption_1));
      AboutScreen.aboutContent.put("about.value.0", res.getString(R.string.haf_about_subtext_1));
      AboutScreen.aboutContent.put("about.header.1", res.getString(R.string.haf_about_subcaption_2));
      AboutScreen.aboutContent.put("about.value.1", res.getString(R.string.haf_about_subtext_2));
      AboutScreen.aboutContent.put("about.header.2", res.getString(R.string.haf_about_subcaption_3));
      AboutScreen.aboutContent.put("about.value.2", res.getString(R.string.haf_about_subtext_3));
      AboutScreen.aboutContent.put("about.header.3", res.getString(R.string.haf_about_subcaption_4));
      AboutScreen.aboutContent.put("about.value.3", res.getString(R.string.haf_about_subtext_4));
      AboutScreen.aboutContent.put("about.header.4", res.getString(R.string.haf_about_subcaption_5));
      AboutScreen.aboutContent.put("about.value.4", res.getString(R.string.haf_about_subtext_5));
      AboutScreen.aboutContent.put("about.header.5", res.getString(R.string.haf_about_subcaption_6));
      AboutScreen.aboutContent.put("about.value.5", res.getString(R.string.haf_about_subtext_6));
      AboutScreen.aboutContent.put("about.header.6", res.getString(R.string.haf_about_subcaption_7));
      AboutScreen.aboutContent.put("about.value.6", res.getString(R.string.haf_about_subtext_7));
      // For system language "de", the configuration key read is ABOUT_SCREEN_CMS_DE.
      String cms = this.context.getConfig().getValue("ABOUT_SCREEN_CMS_" + LanguageSettings.getSystemLanguage(context).getLanguage().toUpperCase());

      // Any exception ends the load silently. If it is thrown before the clear, the defaults stay;
      // if it is thrown after, the map keeps only what was already written.
      try {
         byte[] data = (new TalnolorHttpClient(this.context)).execute(cms, null, null, true);
         JSONObject json = new JSONObject(StringUtils.toText(data));
         JSONArray array = json.getJSONArray("content");
         // Clearing stops defaults from outliving a shorter list: with three CMS items and no
         // clear, headers 3 to 6 from the resources would remain and seven entries would show. The
         // language is put back because the clear removed it.
         AboutScreen.aboutContent.clear();
         AboutScreen.aboutContent.put("about.lang", res.getConfiguration().locale.getLanguage());

         for(int x = 0; x < array.length(); ++x) {
            // Each item needs "headline" and "text"; a missing field throws in the middle of the
            // loop.
            JSONObject s = array.getJSONObject(x);
            AboutScreen.aboutContent.put("about.header." + x, s.getString("headline"));
            AboutScreen.aboutContent.put("about.value." + x, s.getString("text"));
         }

         array = json.getJSONArray("partner");

         for(int index = 0; index < array.length(); ++index) {
            // Stored as about.associate.N, which PartnerLogoAdapter maps to drawable names.
            String partner = array.getString(index);
            AboutScreen.aboutContent.put("about.associate." + index, partner);
         }
      } catch (Exception e) {
      }

   }
}
