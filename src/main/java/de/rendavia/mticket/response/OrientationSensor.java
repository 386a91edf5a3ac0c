/*
 * Keeps one shared orientation sensor listener that supplies the last azimuth reading. getAzimuth
 * starts listening on demand and restarts a five-minute timer; stop, also reached through
 * onSelect, cancels the timer, clears the reading and unregisters the listener.
 */
package de.rendavia.mticket.response;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.Timer;

public class OrientationSensor implements SensorEventListener, IntSelectListener
{
    /**
     * Returned while no reading exists; it is public and can be changed.
     */
    public static float defaultValue = 1000;

    private static OrientationSensor instance = null;

    private SensorManager sensorManager = null;
    private Sensor sensor = null;
    private float lastValue = -1;
    private boolean hasValue = false;
    private Timer timer = null;
    private TalnolorContext host = null;

    private OrientationSensor(TalnolorContext host)
    {
        super();

        this.host = host;
        sensorManager = (SensorManager) host.getContext().getSystemService(Context.SENSOR_SERVICE);
        // Without a SensorManager the sensor stays null, so getAzimuth always returns
        // defaultValue.
        if (sensorManager != null)
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    }

    /**
     * One instance is shared; a call with another host, including after stop cleared it, replaces
     * the stored host.
     */
    public static OrientationSensor getInstance(TalnolorContext host)
    {
        if (instance == null)
        {
            instance = new OrientationSensor(host);
        }
        else if (host != instance.getHost())
        {
            instance.host = host;
        }
        
        return instance;
    }

    public float getAzimuth()
    {
        // Each call cancels the old timer and schedules a CallbackTask after 5 * 60 * 1000 =
        // 300000 ms; the task is given this object, whose onSelect calls stop.
        if (timer != null)
            timer.cancel();

        CallbackTask task = new CallbackTask(this.host, this);
        timer = new Timer();
        timer.schedule(task, 5 * 60 * 1000);

        float value = 0;
        // Until the first reading the listener is registered and defaultValue is returned; later
        // calls return the value stored by onSensorChanged.
        if (!hasValue)
        {
            if (sensor != null)
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            value = defaultValue;
        }
        else
        {
            value = lastValue;
        }
        return value;
    }

    // / <summary>
    // / Called after a change in the accuracy of the sensor.
    // / </summary>
    // / <param name="sensor">The sensor object.</param>
    // / <param name="accuracy">The new accuracy.</param>
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
        // Nicht benoetigt
    }

    // / <summary>
    // / Called when the sensor data changes.
    // / </summary>
    // / <param name="eventArgs">The new sensor data.</param>
    @Override
    public void onSensorChanged(SensorEvent eventArgs)
    {
        hasValue = true;

        // values[0] of the orientation sensor holds the azimuth.
        lastValue = eventArgs.values[0];
    }

    @Override
    public void onSelect(int selected)
    {
        stop();
    }

    /**
     * Clearing hasValue makes the next getAzimuth register the listener again.
     */
    public void stop()
    {
        if (timer != null)
        {
            timer.cancel();
        }
        timer = null;
        hasValue = false;
        host = null;
        
        if (sensor != null)
        {
            sensorManager.unregisterListener(this);
        }
    }

    private TalnolorContext getHost()
    {
        return host;
    }

}
