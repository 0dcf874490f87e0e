// Stand-in for the AdColony SDK: configure() fetches one rewarded video per zone, ready after a
// short download; no ad server is reached and no video is drawn.
package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AdColony
{
    static final long FETCH_MILLIS = 3000;
    static final List<String> readyZones = new ArrayList<>();
    static final List<AdColonyAdAvailabilityListener> availabilityListeners = new ArrayList<>();
    static final List<AdColonyV4VCListener> v4vcListeners = new ArrayList<>();

    public static void configure(Activity activity, String clientOptions, String appId, final String... zoneIds)
    {
        readyZones.clear();
        availabilityListeners.clear();
        v4vcListeners.clear();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                for (String zone : zoneIds)
                {
                    readyZones.add(zone);
                    for (AdColonyAdAvailabilityListener listener : availabilityListeners)
                        listener.onAdColonyAdAvailabilityChange(true, zone);
                }
            }
        }, FETCH_MILLIS);
    }

    public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener)
    {
        availabilityListeners.add(listener);
        for (String zone : readyZones)
            listener.onAdColonyAdAvailabilityChange(true, zone);
    }

    public static void addV4VCListener(AdColonyV4VCListener listener)
    {
        v4vcListeners.add(listener);
    }

    // Videos play to their end at once here, so there is nothing to pause or resume.
    public static void pause()
    {
    }

    public static void resume(Activity activity)
    {
    }
}
