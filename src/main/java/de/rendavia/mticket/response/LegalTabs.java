/*
 * Builds the three legal tabs (data protection, usage conditions, third-party licenses) in a fixed
 * order, records each tab's position as it is added, then copies their contents and titles into a
 * LegalTabHost. The constructor must fill the tabs list before creating the host, since
 * createTabHost sizes its arrays from that list and the host reads owner.tabs when it tracks tab
 * changes. The selectors return this so a caller can chain them after construction, and getTabHost
 * exposes the host as the fragment to show.
 */
package de.rendavia.mticket.response;

import de.talnolor.android.qixxit.R;

import java.util.LinkedList;
import java.util.List;

public class LegalTabs {
    /**
     * List order is tab order: the tab at index i here becomes index i in the host's content and
     * title arrays.
     */
    List<LegalTab> tabs = new LinkedList<LegalTab>();

    /**
     * Evaluated during field initialisation, while tabs is still empty, so this is 0.
     */
    private int firstTabIndex = tabs.size();
    private int secondTabIndex;
    private int thirdTabIndex;

    private TabbedView tabHost;

    public LegalTabs(TalnolorContext talnolorContextProvider, BaseScreenFragment parentScreen) {
        tabs.add(createDataProtectionTab(talnolorContextProvider, "tab0", parentScreen));
        // Each index is the list size just before its tab is added, giving 0, 1 and 2 for the
        // three tabs.
        secondTabIndex = tabs.size();
        tabs.add(createUsageConditionsTab(talnolorContextProvider, "tab1", parentScreen));
        thirdTabIndex = tabs.size();
        tabs.add(createLicenseTab(talnolorContextProvider, "tab2", parentScreen));

        // Must run after the three adds; created earlier, the host would get empty content and
        // title arrays.
        tabHost = createTabHost(talnolorContextProvider);

    }

    public LegalTabs selectFirstTab(){
        if(tabHost != null)
            tabHost.selectTab(firstTabIndex);
        return this;
    }

    public LegalTabs selectSecondTab(){
        if(tabHost != null)
            tabHost.selectTab(secondTabIndex);
        return this;
    }

    private LegalTab createDataProtectionTab(TalnolorContext talnolorContextProvider, String tabTag, BaseScreenFragment parentScreen) {
        LegalNoticeScreen content = new LegalNoticeScreen(talnolorContextProvider, parentScreen,
                R.layout.haf_data_protection_screen, R.string.haf_legal_notices,
                R.drawable.haf_action_home_side);
        // The page is loaded from a file bundled in the app's assets.
        content.setUrl("file:///android_asset/html/datenschutz.html");
        String title = talnolorContextProvider.getContext().getResources().getString(R.string.haf_legal_tab_data_protection);

        // The first id is tracked when this tab's tag is selected, and the shared side drawer id
        // is passed as its parent.
        return new LegalTab(this, content, title, tabTag,"QIXXIT_DE_DE_AD_SideDrawer_Datenschutz", "QIXXIT_DE_DE_AD_SideDrawer");
    }

    private LegalTab createUsageConditionsTab(TalnolorContext talnolorContextProvider, String tabTag, BaseScreenFragment parentScreen) {
        WebScreen content = new WebScreen(talnolorContextProvider, parentScreen,
                "file:///android_asset/html/nutzungsbedingungen.html", null, false);
        String title = talnolorContextProvider.getContext().getResources().getString(R.string.haf_legal_tab_usage_conditions);
        return new LegalTab(this, content, title, tabTag,"QIXXIT_DE_DE_AD_SideDrawer_Nutzungsbedingungen", "QIXXIT_DE_DE_AD_SideDrawer");
    }

    private LegalTab createLicenseTab(TalnolorContext talnolorContextProvider, String tabTag, BaseScreenFragment parentScreen) {
        LegalNoticeScreen content = new LegalNoticeScreen(talnolorContextProvider, parentScreen,
                R.layout.haf_data_license_text_screen, R.string.haf_legal_tab_license_3rd_party,
                R.drawable.haf_action_home_side);
        String title = talnolorContextProvider.getContext().getResources().getString(R.string.haf_legal_tab_license_3rd_party);
        return new LegalTab(this, content, title, tabTag,"QIXXIT_DE_DE_AD_SideDrawer_Lizenzen", "QIXXIT_DE_DE_AD_SideDrawer");
    }

    private TabbedView createTabHost(TalnolorContext talnolorContextProvider) {
        // Both arrays have one slot per tab, filled in list order so content and title stay paired
        // by index.
        BaseScreenFragment[] contents = new BaseScreenFragment[tabs.size()];
        String[] titles = new String[tabs.size()];
        for (int i = 0; i < tabs.size(); i++) {
            LegalTab tab = tabs.get(i);
            contents[i] = tab.content;
            titles[i] = tab.title;
        }
        return new LegalTabHost(this, talnolorContextProvider, contents, titles);
    }

    public BaseScreenFragment getTabHost() {
        return tabHost;
    }
}
