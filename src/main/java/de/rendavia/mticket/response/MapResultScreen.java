/*
 * Looks up a location or nearby points of interest on a server, lists the hits with icons and
 * distances, and hands the chosen one back to a listener. showScreen starts a thread on run, which
 * in state 0 pushes an abortable progress dialog and switches to state 1; a later call in state 1
 * performs the search through the static search methods, using that dialog's request. A single hit
 * with option 0 goes straight to the listener, several hits become page items in restartTimer, and
 * no hits show an error message. onAction, onSelect and onComplete then react to menu commands,
 * list selections and dialog completions, and share the results, location, state and mapPending
 * fields.
 */
package de.rendavia.mticket.response;

import de.talnolor.main.TalnolorApp;

import java.util.Vector;

/**
 * Shows the options you're positioned at, together with their distances.
 */
public class MapResultScreen extends ResponsePage implements ActionListener, IntSelectListener, IntCompleteListener, Runnable {
  /**
   * Progress dialog whose request object carries the server calls and whose cancelled flag is
   * checked after each step of run.
   */
  private AbortableProgressDialog verifyForm;
  private Vector results = null;
  private PageItem resultItems[] = null;
  /**
   * 0 means run must still open the progress dialog; 1 means the next run performs the search.
   */
  private int state = 0;
  /**
   * Index sent as a location id before the regular search; -1 skips that attempt.
   */
  private int selectedIndex = -1;

  /**
   * Of these actions only cmdShowMap is ever added to the menu here; onAction still answers
   * cmdMapText, cmdStart and cmdDestination.
   */
  private ActionItem cmdShowMap = new ActionItem(TalnolorTexts.getText("DET_SHOW_MAP"),ActionItem.ACTION_DOWN,3);
  private ActionItem cmdStart = new ActionItem(TalnolorTexts.getText("AS_START"),ActionItem.ACTION_DOWN,2);
  private ActionItem cmdDestination = new ActionItem(TalnolorTexts.getText("AS_ZIEL"),ActionItem.ACTION_DOWN,3);
  private ActionItem cmdMapText = new ActionItem(TalnolorTexts.getText("MAP_TEXT_MAP"),ActionItem.ACTION_DOWN,5);

  /**
   * Set by requestMap: restartTimer opens the map right after listing, and onSelect clears it and
   * makes the preview return to returnScreen instead of this list.
   */
  private boolean mapPending = false;
  /**
   * Together with a non-null poiType, makes restartTimer build distance-arrow items instead of
   * plain ones.
   */
  private boolean mapMode = false;

  private String sourceId;
  /**
   * Extra list entry that opens the map; onAction and onSelect recognise it by reference.
   */
  private PageItem mapButton;
  private LocationItem location;

  private BaseScreenFragment returnScreen;

  private StationListener resultHandler;
  private int requestCode;
  /**
   * Zero selects a location lookup in search; other values are sent to the POI server as its
   * location parameter.
   */
  private int option;
  /**
   * Passed as the type argument of search; a null value also keeps the map button and arrow items
   * out of restartTimer.
   */
  private String poiType;

  /**
   * Creates a new instance of MapResultScreen
   */
  public MapResultScreen(TalnolorContext context, LocationItem location, StationListener resultHandler, int requestCode, BaseScreenFragment returnScreen) {
    super(context);
    // Default stack name for page pushes; the sourceId constructor overrides it.
    sourceId = context.getApp().getCurrentStackName();
    TalnolorUtils.executeRequest(cmdShowMap,new BitmapLoader(context,"haf_options","MAP"));
    mapButton = new PageItem(context,TalnolorTexts.getText("DET_SHOW_MAP"));
    this.location = location;
    this.returnScreen = returnScreen;
    this.resultHandler = resultHandler;
    this.requestCode = requestCode;
    addMenuItem(backCommand);
    addMenuItem(okCommand);
    setMenuListener(this);
    headerEnabled = false;
    // Until results arrive the page only shows a caption naming the searched location.
    setItem(new PageItem(context,TalnolorApp.instance,TalnolorTexts.getText("LVL_CAP") + ": " + location.toString()));
  }

  /**
   * Creates a new instance of MapResultScreen
   */
  public MapResultScreen(TalnolorContext context, LocationItem location, StationListener resultHandler, int requestCode, BaseScreenFragment returnScreen,int option,String poiType) {
    this(context,location,resultHandler, requestCode,returnScreen);
    this.option = option;
    this.poiType = poiType;
    // The map action is offered only when the location has no source name; restartTimer applies
    // the same test to the map button.
    if (location.getSourceName() == null) addMenuItem(cmdShowMap);
  }

  public MapResultScreen(TalnolorContext context,LocationItem location, StationListener resultHandler, int requestCode, BaseScreenFragment returnScreen, String sourceId) {
    this(context,location,resultHandler,requestCode,returnScreen);
    this.sourceId = sourceId;
  }

  public void setMapMode(boolean state) { mapMode = state; }

  public void requestMap() { mapPending = true; }

  @Override
  public void onAction(ActionItem action, BaseScreenFragment screen) {
    if (action == backCommand) {
      talnolorContext.getApp().pushPage(returnScreen,this,sourceId,9);
    } else if (action == okCommand) {
      // The "so" tag marks the online-search entry built in restartTimer; choosing it clears
      // results and reruns the search through a fresh progress dialog already in state 1.
      if (getSelectedItem().getTag() != null && getSelectedItem().getTag().equals("so")) {
        selectItem(0);
        results = null;
        verifyForm = new AbortableProgressDialog(talnolorContext,TalnolorTexts.getText("LV_ASK_VERIFY"),this,this,1);
        state = 1;
        talnolorContext.getApp().pushDialog(verifyForm);
      } else if (getSelectedItem() == mapButton) {
        // The map entry sits at index 0, so index 1 is the first result below it before delegating
        // to the map action.
        selectItem(1);
        onAction(cmdShowMap,screen);
      } else {
        LocationItem location = null;
        try {
          // Entries whose value is not a LocationItem are ignored: the cast failure is swallowed
          // and location stays null.
          location = (LocationItem)getSelectedItem().getValue();
        } catch (Exception ex) { }
        if (location != null) {
          // A bookmarked entry opens another result screen for it instead of being returned,
          // keeping the same handler, request code, return screen and stack name.
          if (location.getBookmarked()) {
            MapResultScreen resultScreen = new MapResultScreen(talnolorContext,location,resultHandler,requestCode,returnScreen,sourceId);
            talnolorContext.getApp().pushPage(resultScreen,returnScreen,sourceId,7);
          } else {
            // For a searched location of type 101 the chosen item takes that location's name as
            // its address and its address as its name, and becomes type 101; the cmdStart branch
            // and run do the same crossing.
            if (this.location != null && this.location.getType() == 101) {
              location.setAddress(this.location.getName());
              location.setName(this.location.getAddress());
              location.setType(101);
            }
            resultHandler.onStationChosen(location,requestCode);
          }
        }
      }
    } else if (action == cmdShowMap || action == cmdMapText) {
      if (getSelectedItem() == mapButton) selectItem(1);
      LocationItem location = null;
      // The screen's own location takes precedence; the selected entry is used only when none was
      // given.
      if (this.location != null) location = this.location;
      else {
        try {
          location = (LocationItem)getSelectedItem().getValue();
        } catch (Exception ex) {
          location = this.location;
        }
      }
      if (location == null && this.location.getPosX() != 0 && this.location.getPosY() != 0) {
        location = this.location;
      }
      if (location != null) {
        // The callback runs at once on a new thread; 0 selects the map and 1
        // the text map.
        new Thread(new CallbackTask(talnolorContext,this, action.equals(cmdShowMap) ? 0 : 1)).start();
      }
    } else if (action.equals(cmdStart) || action.equals(cmdDestination)) {
      LocationItem location = null;
      try {
        location = (LocationItem)getSelectedItem().getValue();
      } catch (Exception ex) { }
      if (location != null) {
        if (this.location != null && this.location.getType() == 101) {
          location.setAddress(this.location.getName());
          location.setName(this.location.getAddress());
          location.setType(101);
        }
        // The chosen location is saved before being passed to a new connection form, with 3 for
        // cmdStart and 4 for cmdDestination.
        StationRegistry.saveStation(talnolorContext,location);
        ConnectionRequestForm requestScreen = new ConnectionRequestForm(talnolorContext);
        requestScreen.onStationChosen(location,action.equals(cmdStart) ? 3 : 4);
      }
    }
  }

  @Override
  public void showScreen() {
    super.showScreen();
    // Resets the tag that onSelect changes to "no select".
    mapButton.setTag("showMap");
    // Without results a background thread runs run in state 0; results already present, such as
    // from setResults, are listed directly.
    if (results == null) {
      state = 0;
      new Thread(this).start();
    } else restartTimer();
  }

  private void restartTimer() {
    // This local shadows the field, so the list is redrawn at the current selection, not at the
    // index given to setSelectedIndex.
    int selectedIndex = getSelectedIndex();
    Vector items = new Vector();
    for(int i = 0; i < results.size(); i++) {
      LocationItem location = (LocationItem)results.elementAt(i);

      int type = location.getType();
      String icon = "UNKNOWN";
      // Icon name: the subtitle when non-empty, else types 1, 2 and 3 map to STATION, ADDRESS and
      // POI, anything else to UNKNOWN.
      if (location.getSubtitle() != null && location.getSubtitle().length() != 0) icon = location.getSubtitle();
      else if (type == 1) icon = "STATION";
      else if (type == 2) icon = "ADDRESS";
      else if (type == 3) icon = "POI";

      BitmapLoader bitmap = null;
      // A failed icon load leaves bitmap null and the item is built without it.
      try {
        bitmap = new BitmapLoader(talnolorContext,"haf_map",icon);
      } catch (Exception ex) { }
      PageItem item;
      if (poiType != null && mapMode) {
        item = new DistanceArrowScreen(talnolorContext,bitmap,location.getName(),true,255);
        ((DistanceArrowScreen)item).setTarget(location);
        ((DistanceArrowScreen)item).setShowDistance(true);
      } else
        item = new PageItem(talnolorContext,bitmap,location.getName());
      // Category is shown as a bracketed distance, none when zero; values below 1000 show in
      // metres, larger ones in kilometres with one decimal, so 1500 gives 1500/1000f = 1.5 and
      // "[1.5km]", with the separator from the default locale.
      if (location.getCategory() != 0) {
        float category = location.getCategory();
        String distance;
        if (category < 1000) distance = "[" + location.getCategory() + "m";
        else distance = "[" + String.format("%.1f",location.getCategory() / 1000f) + "km";
        distance += "]";
        item.setSubtitle(distance);
      }
      item.setPriority(1);
      // Style follows position: a lone result is a button, otherwise the first, last and middle
      // entries get top, last and member styles; the map and online entries added later keep their
      // own style.
      if (results.size() == 1) item.setStyle("TA_LIST_BUTTON");
      else if (i == 0) item.setStyle("TA_LIST_TOP");
      else if (i == results.size() - 1) item.setStyle("TA_LIST_LAST");
      else item.setStyle("TA_LIST_MEMBER");
      item.setValue(location);
      items.addElement(item);
    }
    if (poiType != null) {
      mapButton.setBackground(ButtonMode.MAP);
      mapButton.setStyle("TA_NEXT");
      // Shifts every result down by one, which is why onAction selects index 1 to skip the map
      // entry.
      if (this.location.getSourceName() == null) items.insertElementAt(mapButton,0);
    }
    // Online-search entry appended last, only for a BookingCheckHandler when a server is
    // configured.
    if (resultHandler instanceof BookingCheckHandler && talnolorContext.getConfig().hasP2wOrTalnolorServer()) {
      PageItem item = new PageItem(talnolorContext,new BitmapLoader(talnolorContext,"haf_buttons","WEITER"),TalnolorTexts.getText("CMD_SEARCH_ONLINE"));
      item.setTag("so");
      item.setBackground(ButtonMode.ONLINE_SEARCH);
      item.setStyle("TA_NEXT");
      items.addElement(item);
    }
    PageItem[] listItems = new PageItem[items.size()];
    items.copyInto(listItems);
    showItemsAt(listItems,selectedIndex);
    // A pending map request fires once the list is shown; the flag stays set until onSelect clears
    // it.
    if (mapPending) onAction(cmdShowMap,this);
  }

  private static Vector queryLocation(TalnolorContext context,TalnolorHttpClient request,LocationItem source) throws ServerException, RequestException {
    // have to query the server
    if (!context.getConfig().hasP2wOrTalnolorServer()) {
      // Offline: nothing to query
      return new Vector();
    }
    // Server address and document both come from configuration.
    UrlBuilder urlBuilder = new UrlBuilder(context.getConfig().getValue("URL_LOCATION_SERVER"),context.getConfig().getValue("URL_LOCATION_DOCUMENT"));
    LocationResponseParser returnData = new LocationResponseParser(context);
    // The parser builds the query string, which is appended after "?" below.
    String query = returnData.buildRequest(context,source);

    // Cancellation before the fetch returns null rather than an empty Vector.
    if (request.isCancelled()) {
      return null;
    } else {
      // Server search
      String url = UrlBuilder.applyLanguage(context,urlBuilder.toUrl());
      byte[] response = request.fetch(url + "?" + query);
      // parse the response
      Vector results = returnData.parse(response,false);

      // An error code from the parser wins over any parsed results and is raised as
      // ServerException.
      if (returnData.getErrorCode() != null) throw new ServerException(returnData.getErrorCode());
      return results;
    }
  }

  private static Vector queryPoi(TalnolorContext context, TalnolorHttpClient request, LocationItem source, int option, String type,int minimumStopClass, boolean isRetry, boolean showRect, int x1, int x2, int y1, int y2, int stops) throws ServerException, RequestException {
    // have to query the server
    UrlBuilder urlBuilder = new UrlBuilder(context.getConfig().getValue("URL_" + "POI" + "_SERVER"),context.getConfig().getValue("URL_" + "POI" + "_DOCUMENT"));
    urlBuilder.addVersion(context);
    LocationResponseParser returnData = new LocationResponseParser(context);
    // Extra fixed parameters come as numbered pairs, URL_POI_KEY_0 with URL_POI_VAL_0 and so on,
    // stopping at the first missing key.
    for(int i = 0; context.getConfig().hasKey("URL_POI_KEY_" + i); i++)
      urlBuilder.addParam(context.getConfig().getValue("URL_POI_KEY_" + i),context.getConfig().getValue("URL_POI_VAL_" + i));
    // Asks for 30 results; a non-zero minimum stop class adds the stop class and a second number
    // parameter of 1.
    urlBuilder.addParam(context.getConfig().getValue("URL_" + "POI" + "_NUMBER"),"30");
    if (minimumStopClass != 0) {
      urlBuilder.addParam(context.getConfig().getValue("URL_" + "POI" + "_STOPCLASS"),""+minimumStopClass);
      urlBuilder.addParam(context.getConfig().getValue("URL_" + "POI" + "_NUMBER"),"1");
    }
    if (source.getSourceName() != null) urlBuilder.addParam(context.getConfig().getValue("URL_" + "POI" + "_ATTR"),source.getSourceName());
    urlBuilder.addParam(context.getConfig().getValue("URL_" + "POI" + "_LOC"),""+option);
    // A rectangle is sent only when requested and the configuration defines the MINX key;
    // otherwise the source's coordinates are sent.
    if (showRect && context.getConfig().hasKey("URL_" + "POI" + "_MINX")) {
      urlBuilder.addParam(context.getConfig().getValue("URL_" + "POI" + "_MINX"),""+x1);
      urlBuilder.addParam(context.getConfig().getValue("URL_" + "POI" + "_MAXX"),""+x2);
      urlBuilder.addParam(context.getConfig().getValue("URL_" + "POI" + "_MINY"),""+y1);
      urlBuilder.addParam(context.getConfig().getValue("URL_" + "POI" + "_MAXY"),""+y2);
    } else {
      urlBuilder.addParam(context.getConfig().getValue("URL_" + "POI" + "_X"),""+source.getPosX());
      urlBuilder.addParam(context.getConfig().getValue("URL_" + "POI" + "_Y"),""+source.getPosY());
    }
    // An empty type sends no type parameter.
    if (!type.equals("")) urlBuilder.addParam(context.getConfig().getValue("URL_" + "POI" + "_TYPE"),type);
    // stops of -1, the value from the short overload, leaves out the zoom parameter.
    if (stops > -1 && context.getConfig().hasKey("URL_" + "POI" + "_ZOOM")) {
      urlBuilder.addParam(context.getConfig().getValue("URL_" + "POI" + "_ZOOM"),""+stops);
    }
    if (request.isCancelled()) return null;
    else {
      String url = UrlBuilder.applyLanguage(context,urlBuilder.toUrl());
      byte[] response = request.fetch(url);
      // parse the response
      Vector results = returnData.parse(response,isRetry);

      if (returnData.getErrorCode() != null) throw new ServerException(returnData.getErrorCode());
      return results;
    }
  }

  /**
   * Tries to locate the given source on the server.
   */
  public static Vector search(TalnolorContext context, TalnolorHttpClient request, LocationItem source,int option, String type,int minimumStopClass,boolean isRetry) throws ServerException, RequestException {
    // No rectangle: showRect false, all corners zero and stops -1.
    return search(context,request,source,option,type,minimumStopClass,isRetry,false,0,0,0,0,-1);
  }

  /**
   * Tries to locate the given source on the server.
   */
  public static Vector search(TalnolorContext context, TalnolorHttpClient request, LocationItem source,int option, String type,int minimumStopClass,boolean isRetry,boolean showRect, int x1, int x2, int y1, int y2,int stops) throws ServerException, RequestException {
    // No rectangle provided: use the option.
    Vector results;
    if (request.isCancelled()) results = null;
    else {
      // Option 0 without a rectangle is a plain location lookup; any other option, or a rectangle,
      // goes to the POI server.
      if (option == 0 && !showRect) results = queryLocation(context,request,source);
      else results = queryPoi(context,request,source,option,type,minimumStopClass,isRetry,showRect,x1,x2,y1,y2,stops);
      // Catches a query that returned null because it was cancelled before reading its size.
      if (request.isCancelled()) return null;
      // If the only hit is bookmarked it is resolved again by a location lookup, whose results
      // replace the list.
      if (results.size() == 1 && ((LocationItem)results.elementAt(0)).getBookmarked()) results = queryLocation(context,request,(LocationItem)results.elementAt(0)); // Special handling for favorites
    }
    return results;
  }

  public static Vector search(TalnolorContext context, TalnolorHttpClient request, LocationItem source,int option, String type,int minimumStopClass) throws ServerException, RequestException {
    return search(context,request,source,option,type,minimumStopClass,false);
  }

  public static Vector search(TalnolorContext context,TalnolorHttpClient request,LocationItem source) throws ServerException, RequestException {
    // Option 0, empty type and no stop class, so this is always a location lookup.
    return search(context,request,source,0,"",0);
  }

  /**
   * Null or empty lists are ignored, so showScreen still starts a search.
   */
  public void setResults(Vector results) { if (results == null || results.size() == 0) return; this.results = results; }
  public Vector getResults() { return results; }
  public void setSelectedIndex(int selectedIndex) { this.selectedIndex = selectedIndex; }

  @Override
  public void run() {
    if (state == 0) {
      verifyForm = new AbortableProgressDialog(talnolorContext,TalnolorTexts.getText("LV_ASK_VERIFY"),this,this,1);
      state = 1;
      talnolorContext.getApp().pushDialog(verifyForm);
    } else if (state == 1) {
      try {
        // Cancellation is checked after every search so a dismissed dialog gets no further pages
        // or dialogs.
        if (verifyForm.isCancelled()) return;
        // A lookup by the selected index is tried first and kept only if it yields exactly one hit
        // named like location; otherwise the normal search below runs.
        if (selectedIndex != -1) {
          LocationItem selectedItem = new LocationItem("" + selectedIndex);
          results = search(talnolorContext,verifyForm.getRequest(),selectedItem,option,poiType,0);
          if (verifyForm.isCancelled()) return;
          if (results != null && results.size() == 1 && ((LocationItem)results.elementAt(0)).getName().equals(location.getName())) {
            // It worked
          } else results = null;
        }
        if (results == null) results = search(talnolorContext,verifyForm.getRequest(),location,option,poiType,0);
        if (verifyForm.isCancelled()) return;
      } catch (RequestException error) {
        // A request failure shows an error dialog with id 1 unless cancelled, and ends the run.
        if(!verifyForm.isCancelled()) talnolorContext.getApp().pushDialog(error.createErrorDialog(talnolorContext,this,1));
        return;
      } catch (ServerException error) {
        if (verifyForm.isCancelled()) return;
        // A server code asking for an update shows the update prompt; other server errors retry
        // the search with location when no results are held, and a second server error leaves
        // results null, leading to the empty-result message.
        if (UpdateAskListener.updateAskId.equals(error.getErrorCode())) {
         UpdateAskListener.showUpdateAsk(talnolorContext,this,1);
         return;
        } else {
          try {
            if (results == null) results = search(talnolorContext,verifyForm.getRequest(),location,option,poiType,0);
            if (verifyForm.isCancelled()) return;
          } catch (RequestException ex) {
            if(!verifyForm.isCancelled()) talnolorContext.getApp().pushDialog(ex.createErrorDialog(talnolorContext,this,1));
            return;
          } catch (ServerException ex) {
            if (verifyForm.isCancelled()) return;
            results = null;
          }
        }
      }
      // Exactly one hit on a location lookup is reported directly: the return screen is shown
      // first, then the listener gets the item with requestCode.
      if (results != null && results.size() == 1 && option == 0) {
        // The only result.  Set it.
        if (location != null && location.getType() == 101) {
          LocationItem locationItem = (LocationItem)results.elementAt(0);
          locationItem.setAddress(location.getName());
          locationItem.setName(location.getAddress());
          locationItem.setType(101);
        }
        talnolorContext.getApp().pushPage(returnScreen,this,null,9);
        resultHandler.onStationChosen((LocationItem)results.elementAt(0),requestCode);
      } else if (results != null && results.size() > 0) {
        // The page switch comes first: a pending map, opened by restartTimer, must come after it.
        talnolorContext.getApp().pushPage(this,this,sourceId,9);
        restartTimer();
      } else {
        // No hits, including results left null, produce the empty-output error message.
        talnolorContext.getApp().pushDialog(new MessageDialog(talnolorContext,TalnolorTexts.getText("CAP_ERROR"),TalnolorTexts.getText("LV_ERR_OUTPUTEMPTY"),this,1));
      }
    }
  }

  @Override
  public void onSelect(int index) {
    LocationItem location = null;
    // Same choice of location as the map action in onAction.
    if (this.location != null) location = this.location;
    else {
      try {
        location = (LocationItem)getSelectedItem().getValue();
      } catch (Exception ex) { }
    }
    if (location == null && this.location.getPosX() != 0 && this.location.getPosY() != 0) {
      location = this.location;
    }
    if (location != null) {
      // Retagged while the preview is open; showScreen sets the tag back to "showMap".
      if (mapButton != null) mapButton.setTag("no select");
      // With a pending map request, going back from the preview leads to returnScreen rather than
      // this list.
      GuidancePreviewPage page = new GuidancePreviewPage(talnolorContext,mapPending ? returnScreen : this);
      // The preview always gets this.location, even when location came from the selected item.
      page.setLocation(this.location);
      // Index 0 passes false and any other index passes true as the last argument.
      if (index == 0) page.addSearchResults(this,location,resultHandler,requestCode,false);
      else page.addSearchResults(this,location,resultHandler,requestCode,true);
      mapPending = false;
      talnolorContext.getApp().pushPage(page,this,sourceId,7);
    }
  }

  @Override
  public void onComplete(int id) {
    switch (id) {
      // Id 0 shows this list again and id 1 returns to returnScreen; the dialogs created here all
      // use id 1, and other ids do nothing.
      case 0: talnolorContext.getApp().pushPage(this,this,sourceId,9);
              break;
      case 1: talnolorContext.getApp().pushPage(returnScreen,returnScreen,sourceId,9);
              break;
    }
  }
}
