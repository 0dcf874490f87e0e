// Stand-in for Google Play Games: leaderboards kept in memory; the Play Games app that shows a
// leaderboard is not rebuilt, its screen is only asked for with an Intent.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class Games
{
    public static final String API = "games";
    public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";

    public static class Leaderboards
    {
        private static final Map<String, Long> best = new HashMap<>();

        public static void submitScore(GoogleApiClient client, String leaderboardId, long score)
        {
            Long old = best.get(leaderboardId);
            if (old == null || score > old)
                best.put(leaderboardId, score);
        }

        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId)
        {
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD")
                    .putExtra("leaderboardId", leaderboardId)
                    .putExtra("best", best.get(leaderboardId));
        }
    }
}
