/*
 * Checks Welcome against the podatoci preferences it shares with Question and SpawnNotification.
 * ziv marks the player alive, endTime holds the respawn moment in epoch milliseconds, and gleda is
 * true while the screen is shown. SpawNoti turns false once the respawn service is started for a
 * death and true again on respawn. Time moves only when a test idles the main looper, so
 * countdowns and delayed posts are stepped explicitly. Further tests cover the play dialog, the
 * spawn video, Play Games sign-in and its failures, the leaderboard and the Facebook link.
 */
package brinovik.quizforlol_rprewards;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import com.firebase.client.Firebase;
import com.google.android.gms.common.ConnectionResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest
{
    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp()
    {
        // Each MediaPlayer source needs media info, or ShadowMediaPlayer throws.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("podatoci", Context.MODE_PRIVATE);
    }

    /**
     * Compares artwork by the resource id its background drawable was created from, not by pixels.
     */
    static int art(Activity activity, int id)
    {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    static int sound(MediaPlayer player)
    {
        return shadowOf(player).getSourceResId();
    }

    /**
     * Commits before setup so Welcome reads the death at create.
     */
    Welcome dead(long endTime)
    {
        prefs.edit().putBoolean("ziv", false).putLong("endTime", endTime).commit();
        return Robolectric.setupActivity(Welcome.class);
    }

    @Test
    public void launcherOpensStartScreenWithTicker()
    {
        Firebase.setAndroidContext(app);
        new Firebase("https://quiz-database.example/utilities/poraka").setValue("Best is X.");
        new Firebase("https://quiz-database.example/utilities/poraka2").setValue("Go!");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Welcome.class.getName(), launch.getComponent().getClassName());
        Welcome welcome = Robolectric.buildActivity(Welcome.class, launch).setup().get();
        // The two ticker texts are expected joined by a single space.
        assertEquals("Best is X. Go!", ((TextView) welcome.findViewById(R.id.poraka)).getText().toString());
        assertEquals(R.raw.survivehereaweek, sound(welcome.playSound));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(welcome.playSound).getState());
        assertTrue(prefs.getBoolean("gleda", false));
    }

    @Test
    public void aliveShowsReadyArt()
    {
        // No preferences are written first, so the defaults are expected to mean alive.
        Welcome welcome = Robolectric.setupActivity(Welcome.class);
        assertEquals(R.drawable.play, art(welcome, R.id.play_button));
        assertEquals(R.drawable.teemo_lives, art(welcome, R.id.teemo_lives_slika));
        assertEquals("", welcome.secondsTv.getText().toString());
        assertEquals(View.GONE, welcome.findViewById(R.id.spawn_ready).getVisibility());
    }

    @Test
    public void deadCountsDownThenRespawns()
    {
        // 2500 ms left is expected to show 2, then 1 after one idled second, and the respawned
        // state after the next second, with ziv and SpawNoti both true.
        Welcome welcome = dead(System.currentTimeMillis() + 2500);
        assertEquals(R.drawable.play_grey, art(welcome, R.id.play_button));
        assertEquals(R.drawable.teemo_lives_dead, art(welcome, R.id.teemo_lives_slika));
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.spawn_ready).getVisibility());
        assertEquals("2", welcome.secondsTv.getText().toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("1", welcome.secondsTv.getText().toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("", welcome.secondsTv.getText().toString());
        assertTrue(prefs.getBoolean("ziv", false) && prefs.getBoolean("SpawNoti", false));
        assertEquals(R.drawable.play, art(welcome, R.id.play_button));
        assertEquals(R.drawable.teemo_lives, art(welcome, R.id.teemo_lives_slika));
    }

    @Test
    public void countdownSurvivesLeavingTheScreen()
    {
        prefs.edit().putBoolean("ziv", false).commit();
        long before = System.currentTimeMillis();
        // No endTime is stored, so the test expects one to be written 99 s after the moment of
        // death. The bounds allow for the time that passes during setup and destroy, and
        // destroying the screen must clear gleda.
        Robolectric.buildActivity(Welcome.class).setup().destroy();
        long endTime = prefs.getLong("endTime", 0);
        assertTrue(endTime >= before + 99000 && endTime <= System.currentTimeMillis() + 99000);
        assertFalse(prefs.getBoolean("gleda", true));
    }

    @Test
    public void playWhileDeadAsksToWait()
    {
        // With 50 s left the play button must only explain the wait. OK plays the wait sound,
        // closes the dialog and starts nothing.
        Welcome welcome = dead(System.currentTimeMillis() + 50000);
        welcome.findViewById(R.id.play_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Wait until you respawn, or watch a video by clicking SPAWN",
                ((TextView) dialog.findViewById(R.id.custom_dialog_tv)).getText().toString());
        dialog.findViewById(R.id.custom_ok).performClick();
        assertEquals(R.raw.nowwewait, sound(welcome.playSound));
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void playWhileAliveStartsQuiz()
    {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 1 is posted first so the test can see the quiz start clear it.
        notifications.notify(1, new android.app.Notification.Builder(app, "spawn").setSmallIcon(R.drawable.play).build());
        // An endTime of 0 lies in the past and is there so its removal on destroy can be checked.
        prefs.edit().putLong("endTime", 0).commit();
        ActivityController<Welcome> controller = Robolectric.buildActivity(Welcome.class).setup();
        Welcome welcome = controller.get();
        welcome.findViewById(R.id.play_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.custom_ok).performClick();
        assertEquals(Question.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertEquals(R.raw.youandi, sound(welcome.playSound));
        assertTrue(welcome.isFinishing());
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(notifications).getNotification(1));
        controller.destroy();
        assertFalse(prefs.contains("endTime"));
    }

    @Test
    public void deadStartScreenStartsRespawnNotificationOncePerDeath()
    {
        // The first dead screen starts SpawnNotification and clears SpawNoti; a second screen in
        // the same death must start nothing.
        dead(System.currentTimeMillis() + 50000);
        assertEquals(SpawnNotification.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertFalse(prefs.getBoolean("SpawNoti", true));
        Robolectric.setupActivity(Welcome.class);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void respawnNotificationOnlyWhenNotWatching()
    {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A fresh service is built for each run. While gleda is true nothing is posted even after
        // the 5 s wait.
        prefs.edit().putLong("endTime", System.currentTimeMillis() + 5000).putBoolean("gleda", true).commit();
        Robolectric.buildService(SpawnNotification.class).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertNull(shadowOf(notifications).getNotification(1));
        prefs.edit().putLong("endTime", System.currentTimeMillis() + 5000).putBoolean("gleda", false).commit();
        Robolectric.buildService(SpawnNotification.class).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        // With gleda false the notification appears only once the 5 s have passed: not at 4 s, but
        // by 6 s.
        assertNull(shadowOf(notifications).getNotification(1));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent tap = shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntent();
        assertEquals(Welcome.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void spawnVideoRespawnsOnceAVideoIsReady()
    {
        // Before a video is ready, spawn shows a dialog. After three idled seconds its art changes
        // to ready, and a click then respawns the player one second later.
        Welcome welcome = dead(System.currentTimeMillis() + 50000);
        View spawn = welcome.findViewById(R.id.spawn_ready);
        spawn.performClick();
        assertEquals("There is no video at the moment! Come again later!",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_tv)).getText().toString());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(R.drawable.spawn_ready, art(welcome, R.id.spawn_ready));
        spawn.performClick();
        assertEquals("You are respawn!", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(prefs.getBoolean("ziv", false));
        assertEquals(R.drawable.play, art(welcome, R.id.play_button));
        assertEquals(View.GONE, spawn.getVisibility());
    }

    @Test
    public void signInShowsFacebookLike()
    {
        Welcome welcome = Robolectric.setupActivity(Welcome.class);
        // The stub connects at once, so sign-in hides its button and shows the like button.
        welcome.findViewById(R.id.signIn_btn).performClick();
        assertEquals(View.GONE, welcome.findViewById(R.id.signIn_btn).getVisibility());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.facebook_like).getVisibility());
    }

    @Test
    public void failedSignInIsResolvedOrReported()
    {
        Welcome welcome = Robolectric.setupActivity(Welcome.class);
        // A failure with a resolution starts it for result with code 9001. A cancelled result then
        // reports the failure text, while an OK result completes sign-in and hides the button.
        welcome.onConnectionFailed(new ConnectionResult(new Intent("resolve")));
        assertEquals(9001, shadowOf(welcome).getNextStartedActivityForResult().requestCode);
        welcome.onActivityResult(9001, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.signin_failure), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        welcome.onActivityResult(9001, Activity.RESULT_OK, null);
        assertEquals(View.GONE, welcome.findViewById(R.id.signIn_btn).getVisibility());

        welcome = Robolectric.setupActivity(Welcome.class);
        // A failure without a resolution is expected to show that literal message. After the next
        // sign-in click, a resolvable failure is resolved again.
        welcome.onConnectionFailed(new ConnectionResult(null));
        assertEquals("signin_other_error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        welcome.findViewById(R.id.signIn_btn).performClick();
        welcome.onConnectionFailed(new ConnectionResult(new Intent("resolve")));
        assertEquals(9001, shadowOf(welcome).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void leaderboardNeedsSignIn()
    {
        Welcome welcome = Robolectric.setupActivity(Welcome.class);
        // Signed out, only a toast is expected; signed in, the leaderboard opens for result with
        // code 1.
        welcome.viewLeaderboard(null);
        assertEquals("Please signIn before to see the leaderboard", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(welcome).getNextStartedActivity());
        welcome.findViewById(R.id.signIn_btn).performClick();
        welcome.viewLeaderboard(null);
        ShadowActivity.IntentForResult started = shadowOf(welcome).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        assertEquals("YOUR_LEADERBOARD_ID", started.intent.getStringExtra("leaderboardId"));
    }

    @Test
    public void facebookOpensAppOrWebPage()
    {
        Welcome welcome = Robolectric.setupActivity(Welcome.class);
        // Without the Facebook app the page URL itself is opened.
        welcome.findViewById(R.id.facebook_like).performClick();
        assertEquals(Welcome.FACEBOOK_URL, shadowOf(welcome).getNextStartedActivity().getDataString());
        PackageInfo facebookApp = new PackageInfo();
        facebookApp.packageName = "com.facebook.katana";
        // The test expects versionCode 3002850 to give the facewebmodal link and 3002849, one
        // less, the page-id link.
        facebookApp.versionCode = 3002850;
        shadowOf(app.getPackageManager()).installPackage(facebookApp);
        welcome.facebook(null);
        assertEquals("fb://facewebmodal/f?href=" + Welcome.FACEBOOK_URL, shadowOf(welcome).getNextStartedActivity().getDataString());
        facebookApp.versionCode = 3002849;
        shadowOf(app.getPackageManager()).installPackage(facebookApp);
        assertEquals("fb://page/" + Welcome.FACEBOOK_PAGE_ID, welcome.getFacebookPageURL(welcome));
    }
}
