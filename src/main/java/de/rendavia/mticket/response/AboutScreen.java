/*
 * Shows the about page: a list of header/text entries and a grid of partner logos, both built from
 * the static aboutContent map when the view is created. loadContent fills that map on a new
 * background thread, and it must finish before onCreateView for the loaded content to show.
 * Otherwise the adapters see the resource defaults or a partly filled map. The screen registers
 * itself as the listener for its single menu item and for the link view.
 */
package de.rendavia.mticket.response;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.talnolor.framework.AdapterLinearLayout;
import de.talnolor.framework.ExpandableHeightGridView;

import java.util.concurrent.ConcurrentHashMap;

public class AboutScreen extends BaseScreenFragment implements View.OnClickListener, ActionListener {

   /**
    * Shared by the loader thread and the UI thread; the concurrent map lets both use it without
    * external locking. Keys are about.lang, about.header.N, about.value.N and about.associate.N.
    */
   static final ConcurrentHashMap<String, String> aboutContent = new ConcurrentHashMap<>();
   private View rootView = null;
   private ActionItem aboutTitle;
   private AdapterLinearLayout aboutList;
   private ExpandableHeightGridView partnerGrid;

   public static void loadContent(TalnolorContext appContext) {
      (new Thread(new AboutContentLoader(appContext))).start();
   }


   public AboutScreen(TalnolorContext appContext) {
      super(appContext);
      // The menu item has an empty label; onAction recognises it by identity, not by text.
      aboutTitle = new ActionItem("", ActionItem.ACTION_MOVE, 0);

      this.addMenuItem(this.aboutTitle);
      this.setMenuListener(this);
   }

   @Override
   public View getContentView() {
      return this.rootView;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      super.onCreateView(inflater, container, savedInstanceState);

      rootView = inflater.inflate(de.talnolor.android.qixxit.R.layout.haf_about_screen, container, false);
      rootView.findViewById(de.talnolor.android.qixxit.R.id.link).setOnClickListener(this);
      aboutList = (AdapterLinearLayout)this.rootView.findViewById(de.talnolor.android.qixxit.R.id.aboutList);
      aboutList.setAdapter(new AboutHeadersAdapter(this, talnolorContext));

      partnerGrid = (ExpandableHeightGridView)this.rootView.findViewById(de.talnolor.android.qixxit.R.id.partnerView);
      partnerGrid.setExpanded(true);
      partnerGrid.setAdapter(new PartnerLogoAdapter(this, talnolorContext));

      this.setTitle(de.talnolor.android.qixxit.R.string.haf_about_caption);
      this.setIconResId(de.talnolor.android.qixxit.R.drawable.haf_action_home_side);

      return rootView;
   }

   @Override
   public void onAction(ActionItem item, BaseScreenFragment parent) {
      if (item == this.aboutTitle) {
         this.talnolorContext.getApp().pushPageOnCurrentStack((BaseScreenFragment)null, (BaseScreenFragment)null, 7);
      }

   }

   @Override
   public void onClick(View view) {
      // The link view must carry its target address as its tag; without a tag the click does
      // nothing.
      if(view.getId() == de.talnolor.android.qixxit.R.id.link && view.getTag() != null) {
         Uri uri = Uri.parse(view.getTag().toString());
         startActivity(new Intent("android.intent.action.VIEW", uri));
      }

   }

   @Override
   public void showScreen() {
      super.showScreen();
      this.trackScreen("QIXXIT_DE_DE_AD_SideDrawer_UeberQixxit", "QIXXIT_DE_DE_AD_SideDrawer");
   }
}
