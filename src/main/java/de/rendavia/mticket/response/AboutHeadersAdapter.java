/*
 * Supplies the about screen's header/text list from the shared AboutScreen.aboutContent map. The
 * map is copied into a list of entries once, in the constructor, so content loaded later appears
 * only in a newly built adapter. getView binds each entry to a row that is inflated once and then
 * reused through its tag.
 */
package de.rendavia.mticket.response;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import de.talnolor.android.qixxit.R;
import de.talnolor.framework.HafTextView;

import java.util.LinkedList;
import java.util.List;

class AboutHeadersAdapter extends BaseAdapter {

   final AboutScreen owner;
   private TalnolorContext context = null;
   private List<AboutEntry> entries;

   @Override
   public Object getItem(int position) {
      return this.getEntry(position);
   }

   public AboutHeadersAdapter(AboutScreen owner, TalnolorContext context) {
      this.owner = owner;
      this.context = context;
      this.entries = new LinkedList<>();
      this.reloadEntries();
   }

   private void reloadEntries() {
      this.entries.clear();

      // Indices are read one after another from 0 until a header key is missing, so a gap ends the
      // list: headers 0, 1 and 3 give two entries. A header without a value key yields a null
      // value.
      for(int i = 0; AboutScreen.aboutContent.containsKey("about.header." + i); ++i) {
         AboutEntry entry = new AboutEntry(this.owner);
         entry.header = AboutScreen.aboutContent.get("about.header." + i);
         entry.value = AboutScreen.aboutContent.get("about.value." + i);
         this.entries.add(entry);
      }

   }

   @Override
   public int getCount() {
      return this.entries.size();
   }

   public AboutEntry getEntry(int position) {
      return this.entries.get(position);
   }

   @Override
   public long getItemId(int position) {
      return (long)position;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      AboutEntryViewHolder holder;
      // Only a fresh row is inflated and given a holder; a recycled row gets its holder back from
      // the tag set here.
      if(convertView == null) {
         convertView = ((LayoutInflater)this.context.getContext().getSystemService("layout_inflater")).inflate(R.layout.haf_about_entry, parent, false);
         holder = new AboutEntryViewHolder(this.owner);
         holder.headView = (HafTextView)convertView.findViewById(R.id.about_entry_head);
         holder.contentView = (HafTextView)convertView.findViewById(R.id.about_entry_content);
         convertView.setTag(holder);
      } else {
         holder = (AboutEntryViewHolder)convertView.getTag();
      }

      AboutEntry entry = this.getEntry(position);
      holder.headView.setText(entry.header);
      holder.contentView.setText(entry.value);
      return convertView;
   }
}
