// Stand-in for the AdColony SDK.
package com.jirbo.adcolony;

public interface AdColonyAdAvailabilityListener
{
    void onAdColonyAdAvailabilityChange(boolean available, String zoneId);
}
