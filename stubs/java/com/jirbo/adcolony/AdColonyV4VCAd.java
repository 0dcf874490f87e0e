// Stand-in for the AdColony SDK: a rewarded video. show() plays a ready video to its end and
// rewards the viewer.
package com.jirbo.adcolony;

public class AdColonyV4VCAd extends AdColonyAd
{
    private final String zoneId;

    public AdColonyV4VCAd(String zoneId)
    {
        this.zoneId = zoneId;
    }

    public void show()
    {
        if (!AdColony.readyZones.contains(zoneId))
            return;
        for (AdColonyV4VCListener listener : AdColony.v4vcListeners)
            listener.onAdColonyV4VCReward(new AdColonyV4VCReward());
    }
}
