package de.rendavia.mticket.response;

import android.content.Intent;

import de.talnolor.android.TalnolorGuidanceReceiver;
import de.talnolor.android.TalnolorGuidanceService;

/**
 * {@link ErrorItemsListener} implementation for use in {@link TalnolorGuidanceService}
 * which, on result as well as on error, sends a guidance check broadcast to the
 * {@link TalnolorGuidanceReceiver} and stops the service.
 */
public class GuidanceServiceCallback implements ErrorItemsListener {

  final TalnolorGuidanceService service;
  private int startId;

  public GuidanceServiceCallback(TalnolorGuidanceService service, int startId) {
    this.service = service;
    this.startId = startId;
  }

  @Override
  public void onItems(Trip[] trips) {
    // The intent names the receiver class and the guidance-check action.
    Intent actIntent = new Intent(service, TalnolorGuidanceReceiver.class);
    actIntent.setAction("de.talnolor.android.ACTION_GUIDANCE_CHECK");
    service.sendBroadcast(actIntent);
    // stopSelf(startId) stops the service only if startId is still its latest start, so a newer
    // start request keeps it running.
    service.stopSelf(startId);
  }

  @Override
  public void onError(Exception error) {
    // Errors take the same path as results: the receiver gets the same broadcast, and the
    // exception is not passed on.
    Intent actIntent = new Intent(service, TalnolorGuidanceReceiver.class);
    actIntent.setAction("de.talnolor.android.ACTION_GUIDANCE_CHECK");
    service.sendBroadcast(actIntent);
    service.stopSelf(startId);
  }
}
