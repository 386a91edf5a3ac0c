/*
 * A single test schedules the rating reminder through AlertManager and reads the scheduled alarm
 * back from the shadow alarm manager. It then runs the notification service on the alarm's saved
 * intent, checks the resulting notification and its link, and finally cancels the reminder.
 */
package de.talnolor.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import de.rendavia.mticket.response.DateTimeUtil;
import de.talnolor.main.TalnolorApp;
import de.talnolor.test.CloudReset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** The rating reminder: an alarm 30 days ahead at 09:00 has AlertNotificationService show a notification opening qixxit://rating. */
@RunWith(RobolectricTestRunner.class)
public class AlertManagerTest {

    @Test
    public void ratingReminderFiresInThirtyDaysAndCanBeCancelled() throws Exception {
        CloudReset.reset();
        // The activity is built but never set up, so it serves only as a Context for scheduling.
        TalnolorApp app = Robolectric.buildActivity(TalnolorApp.class).get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        AlertManager.scheduleRatingAlert(app);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The expected trigger is today's day count plus 30, at hhmm 900 (09:00), in local
        // milliseconds.
        assertEquals(DateTimeUtil.fromDaysAndHhmm(new DateTimeUtil().getDosDate() + 30, 900).getLocalMillis(), alarm.triggerAtTime);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // The alarm's own saved intent is fed to the service, so this checks what the alarm would
        // really deliver.
        Robolectric.buildIntentService(AlertManager.AlertNotificationService.class, fired).create().handleIntent();
        Notification reminder = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("How do you like the app?", shadowOf(reminder).getContentText());
        assertEquals("qixxit://rating", shadowOf(reminder.contentIntent).getSavedIntent().getDataString());

        AlertManager.cancelRatingAlert(app);
        // Cancelling must remove the same alarm, leaving none scheduled.
        assertNull(alarms.getNextScheduledAlarm());
    }
}
