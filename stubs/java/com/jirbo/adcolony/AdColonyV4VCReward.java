// Stand-in for the AdColony SDK: the reward for a watched video. Videos here always play to their
// end, so every reward succeeds.
package com.jirbo.adcolony;

public class AdColonyV4VCReward
{
    public boolean success()
    {
        return true;
    }
}
