// Stand-in for the BaseGameUtils sample helper: resolves a failed sign-in or tells the player in a
// dialog.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class BaseGameUtils
{
    public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client,
            ConnectionResult result, int requestCode, String fallbackErrorMessage)
    {
        if (result.hasResolution())
        {
            result.startResolutionForResult(activity, requestCode);
            return true;
        }
        showAlert(activity, fallbackErrorMessage);
        return false;
    }

    public static void showActivityResultError(Activity activity, int requestCode, int actResp,
            int errorDescription)
    {
        // Ignores requestCode and actResp and always shows errorDescription, unlike the sample
        // helper, which chooses its message by actResp.
        showAlert(activity, activity.getString(errorDescription));
    }

    private static void showAlert(Activity activity, String message)
    {
        new AlertDialog.Builder(activity).setMessage(message)
                .setNeutralButton(android.R.string.ok, null).show();
    }
}
