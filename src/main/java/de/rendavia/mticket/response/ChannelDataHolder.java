package de.rendavia.mticket.response;

/**
 * The ChannelDataHolder keeps a journey request, the relation data exported
 * for it and a service day navigator over that data.
 */
public final class ChannelDataHolder {
  private TalnolorContext context;

  /**
   * The relation data held by this class.
   */
  public ResourceFile parser;
  /**
   * The service day navigator used by this class.
   */
  public ServiceDaysCalculator navigator;

  private JourneyRequest channelInfo;

  /**
   * Creates a new holder and imports all data for it.
   * 
   * @param context
   *          the application context
   * @param request
   *          the journey request
   * @throws Throwable
   *           if an import fails
   */
  public ChannelDataHolder(final TalnolorContext context, final JourneyRequest request) throws Throwable {
    this.channelInfo = request;
    this.context = context;

    // export relation
    try {
      this.parser = new ResourceFile(RelationListPage.loadPlanData(
          this.context, request.getStartLocation(),
          request.getTargetLocation(), null));
    } catch (final Throwable thr) {
      throw new Throwable(TalnolorTexts.getText("ERR_HC_DATA") + thr.getMessage());
    }

    applyChannelData(request, this.parser);

    // create navigator
    if (this.channelInfo.isDeparture()) {
      this.navigator = new ServiceDaysCalculator(this.parser, 2);
    } else {
      this.navigator = new ServiceDaysCalculator(this.parser, 4);
    }
  }

  /**
   * Updates the given request with the data read from the relation data.
   * 
   * @param dst
   *          the request to update.
   * @param src
   *          the relation data from where the update data is taken.
   */
  public static void applyChannelData(final JourneyRequest dst, final ResourceFile src) {
    if (dst.isComplete()) {
      return;
    }

    if (!src.isExtended()) { // basic relation
      dst.setRequestType(0);

      // products
      String item = src.getTitle();
      if (!item.equals("---")) {
        dst.setProducts(item);
      }

      // via
      item = src.getTitleCompact();
      if (!item.equals("---")) {
        dst.setViaLocation(0, new LocationItem(item, src
            .getSubtitleCompact()));
      }

      // bike
      if (src.hasChecksum()) {
        dst.setBikeAllowed(true);
      }

      // done
      dst.setComplete(true);
    }

    else if (src.isExtended()) { // extended relation

      // setup
      dst.setRequestType(1);

      // products
      String item = src.getTitle();
      if (!item.equals("---")) {
        dst.setProducts(item);
      }

      // destinations
      if (!src.getExtendedSubtitle().equals("---")) {
        dst.setPossibleDestinations(new LocationItem[] { new LocationItem("dummy",
            src.getExtendedSubtitle()) });
      }

      // filter
      if (!src.getExtendedTitle().equals("---")) {
        dst.setTextFilter(src.getExtendedTitle());
      }
    }

    // done
    dst.setComplete(true);
  }

  /**
   * Makes the navigator cover a given date, reloading the relation data if
   * needed and possible.
   * 
   * @param date
   *          the date to work with
   * @return true if the navigator has now data available for the given date.
   *         false if not.
   */
  public synchronized boolean refreshWith(final DateTimeUtil date) {
    // no refresh needed if the date is covered
    if (this.navigator.covers(date)) {
      return true;
    }

    // test if refresh is possible
    if (RelationListPage.hasPlanFor(this.context,
        this.channelInfo, date)) {
      // load parser with new data
      try {
        this.parser = new ResourceFile(RelationListPage.loadPlanData(
            this.context, this.channelInfo.getStartLocation(),
            this.channelInfo.getTargetLocation(), date));
      } catch (final Throwable thr) {
        return false;
      }
      // create navigator
      if (this.channelInfo.isDeparture()) {
        this.navigator = new ServiceDaysCalculator(this.parser, 2);
      } else {
        this.navigator = new ServiceDaysCalculator(this.parser, 4);
      }
      return this.navigator.covers(date);
    } else {
      return false;
    }
  }

  /**
   * Makes the navigator cover a given date range, reloading the relation data
   * if needed and possible.
   * 
   * @param date
   *          the start date to work with
   * @param endDate
   *          the end date to work with
   * @return true if the navigator has now data available for the given date
   *         range. false if not.
   */
  public synchronized boolean refreshWithPair(final DateTimeUtil date, final DateTimeUtil endDate) {
    // no refresh needed if the range is covered
    if (this.navigator.coversRange(date, endDate)) {
      return true;
    }

    // test if refresh is possible
    if (RelationListPage.hasPlanFor(this.context,
        this.channelInfo, date)) {
      // load parser with new data
      try {
        this.parser = new ResourceFile(RelationListPage.loadPlanData(
            this.context, this.channelInfo.getStartLocation(),
            this.channelInfo.getTargetLocation(), date));
      } catch (final Throwable thr) {
        return false;
      }
      // create navigator
      if (this.channelInfo.isDeparture()) {
        this.navigator = new ServiceDaysCalculator(this.parser, 2);
      } else {
        this.navigator = new ServiceDaysCalculator(this.parser, 4);
      }
      return this.navigator.coversRange(date, endDate);
    } else {
      return false;
    }
  }

  /**
   * Returns the service day navigator.
   * 
   * @return the service day navigator.
   */
  public ServiceDaysCalculator getNavigator() {
    return this.navigator;
  }
}
