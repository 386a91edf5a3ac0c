/*
 * Turns the partner names in the shared content map into drawable resource ids once, in the
 * constructor, and shows each as a plain ImageView in a grid. Items report as disabled, so the
 * grid does not treat logos as selectable.
 */
package de.rendavia.mticket.response;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.LinkedList;
import java.util.List;

class PartnerLogoAdapter extends BaseAdapter {

   final AboutScreen owner;
   private List<Integer> logoIds;

   @Override
   public Object getItem(int position) {
      return this.getLogoId(position);
   }

   public PartnerLogoAdapter(AboutScreen owner, TalnolorContext aboutScreen) {
      this.owner = owner;
      this.logoIds = new LinkedList<>();
      Resources res = aboutScreen.getContext().getResources();

      // Indices are read from 0 until one is missing. A name like ABC becomes the drawable
      // haf_partner_abc, and names with no such drawable, for which getIdentifier returns 0, are
      // skipped.
      for(int i = 0; AboutScreen.aboutContent.containsKey("about.associate." + i); ++i) {
         int identifier = res.getIdentifier("haf_partner_" + AboutScreen.aboutContent.get("about.associate." + i).toLowerCase(), "drawable", aboutScreen.getContext().getApplicationContext().getPackageName());
         if(identifier != 0) {
            this.logoIds.add(identifier);
         }
      }

   }

   @Override
   public boolean isEnabled(int position) {
      return false;
   }

   @Override
   public int getCount() {
      return this.logoIds.size();
   }

   public Integer getLogoId(int position) {
      return this.logoIds.get(position);
   }

   @Override
   public long getItemId(int position) {
      return (long)position;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      // A new ImageView is built on every call; convertView is not reused.
      ImageView imageView = new ImageView(this.owner.talnolorContext.getContext());
      Integer id = this.getLogoId(position);
      imageView.setImageResource(id);
      return imageView;
   }
}
