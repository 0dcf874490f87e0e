/*
 * Runs the quiz's start screen, where the player is either alive and may start a round, or dead
 * and must wait out a countdown or watch a rewarded video to respawn. The state lives in the
 * "podatoci" preferences: "ziv" marks alive, "endTime" holds the respawn deadline, "SpawNoti" says
 * whether the notification service still needs starting, and the lifecycle methods toggle "gleda"
 * to record whether the screen is showing. onCreate reads these values and posts a once-a-second
 * countdown Runnable on the main Handler; when the countdown reaches zero it marks the player
 * alive. A successful AdColony video reward calls seRodi, which zeroes the countdown so that the
 * next tick does the same. Google Play Games sign-in gates the leaderboard, and a two-part banner
 * text is read from Firebase.
 */
package brinovik.quizforlol_rprewards;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.BaseGameUtils;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;

/**
 * Acts as its own Google API connection listener and its own AdColony ad and availability
 * listener, so the callbacks below update this screen's fields and views directly.
 */
public class Welcome extends Activity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, AdColonyAdListener, AdColonyAdAvailabilityListener
{
    public static String FACEBOOK_URL = "https://facebook.example/quizpage/";
    public static String FACEBOOK_PAGE_ID = "YourPageName";
    private static final String APP_ID = "YOUR_ADCOLONY_APP_ID";
    private final String ZONE_ID = "YOUR_ADCOLONY_ZONE_ID";
    private static final int REQUEST_LEADERBOARD = 1;
    private static final String LEADERBOARD_ID = "YOUR_LEADERBOARD_ID";
    private static int RC_SIGN_IN = 9001;
    /**
     * ziv mirrors the "ziv" preference; reklamaSpremna changes only in
     * onAdColonyAdAvailabilityChange; SpawNoti mirrors the "SpawNoti" preference.
     */
    boolean ziv, reklamaSpremna, SpawNoti;
    /**
     * Respawn deadline in epoch milliseconds, assigned only when the player starts dead; onDestroy
     * writes it back unless izbrisi is set.
     */
    long endTime;
    TextView secondsTv, poraka;
    SharedPreferences mySharedPreferences;
    Intent serviceIntent;
    SharedPreferences.Editor editor;
    /**
     * Set when the player leaves for a quiz round, so onDestroy does not store endTime again right
     * after play() removed it.
     */
    boolean izbrisi = false;
    /**
     * Seconds still to wait; lifeTimer counts it down and seRodi forces it to zero.
     */
    int secondsLeft;
    Runnable lifeTimer;
    TextView CDTV;
    private GoogleApiClient mGoogleApiClient;
    Firebase firebasePoraka, firebasePoraka2;
    String staviString;
    Handler handler;
    MediaPlayer playSound;
    /**
     * Sign-in flags: auto sign-in starts enabled, and mResolvingConnectionFailure blocks
     * overlapping resolution attempts until onActivityResult or a failed resolve clears it.
     */
    private boolean mResolvingConnectionFailure = false, mAutoStartSignInFlow = true, mSignInClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);

        poraka = findViewById(R.id.poraka);
        Firebase.setAndroidContext(this);
        firebasePoraka = new Firebase("https://quiz-database.example/utilities/poraka");
        firebasePoraka.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                // The second read starts only after the first one returns, so the banner always
                // shows the first value followed by the second, joined by a space.
                staviString = (dataSnapshot.getValue()).toString();
                firebasePoraka2 = new Firebase("https://quiz-database.example/utilities/poraka2");
                firebasePoraka2.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot)
                    {
                        staviString = staviString + " " + (dataSnapshot.getValue()).toString();
                        poraka.setText(staviString);
                        poraka.setSelected(true);
                    }

                    @Override
                    public void onCancelled(FirebaseError firebaseError)
                    {

                    }
                });
            }

            // A cancelled read leaves staviString and the banner unchanged, and the second read is
            // never started.
            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });

        String client_options = "version:1.0,store:google";
        // AdColony is configured here, before any listener is registered or any ad is built with
        // ZONE_ID further down.
        AdColony.configure(this, client_options, APP_ID, ZONE_ID);
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                .build();
        secondsTv = findViewById(R.id.seconds_timer_tv);
        mySharedPreferences = getSharedPreferences("podatoci", MODE_PRIVATE);
        editor = mySharedPreferences.edit();
        // Marks the screen as showing; onStart, onResume, onPause, onStop and onDestroy keep this
        // flag current afterwards.
        editor.putBoolean("gleda", true);
        editor.commit();
        // Defaults to true, so the notification service is started on the first death seen without
        // a stored value.
        SpawNoti = mySharedPreferences.getBoolean("SpawNoti", true);
        handler = new Handler();
        lifeTimer = new Runnable()
        {
            @Override
            public void run()
            {
                // On an alive start secondsLeft is still 0, so the first tick just repeats the
                // alive state and stops without reposting.
                if(secondsLeft <=0)
                {
                    ziv = true;
                    editor.putBoolean("ziv", true);
                    editor.putBoolean("SpawNoti", true);
                    editor.commit();

                    // Restores the coloured play button and the living picture, and hides the
                    // spawn button, undoing what the dead branch below set.
                    findViewById(R.id.play_button).setBackgroundResource(R.drawable.play);
                    findViewById(R.id.teemo_lives_slika).setBackgroundResource(R.drawable.teemo_lives);
                    secondsTv.setText("");
                    findViewById(R.id.spawn_ready).setVisibility(View.GONE);
                }
                else
                {
                    // Example with secondsLeft 3: ticks one second apart show 3, 2 and 1, and the
                    // fourth tick finds 0 and marks the player alive.
                    secondsTv.setText("" + secondsLeft);
                    secondsLeft--;
                    handler.postDelayed(this, 1000);
                }
            }
        };
        // post() rather than a direct call, because the first tick must run after onCreate
        // returns, once secondsLeft has been set below.
        handler.post(lifeTimer);

        // Defaults to true, so without a stored value the screen starts alive and the dead branch
        // is skipped.
        ziv = mySharedPreferences.getBoolean("ziv", true);
        if (ziv == false)
        {
            if (SpawNoti == true)
            {
                serviceIntent = new Intent(this, SpawnNotification.class);
                startService(serviceIntent);
                editor.putBoolean("SpawNoti", false);
                editor.commit();
            }
            // With no stored deadline the fallback is 99 seconds from now.
            endTime = mySharedPreferences.getLong("endTime", System.currentTimeMillis() + 99 * 1000);
            // Example: a deadline 30 500 ms ahead yields 30 seconds. A deadline already in the
            // past is clamped to 0, so the first tick respawns at once.
            secondsLeft = (int) (endTime - System.currentTimeMillis()) / 1000;
            if (secondsLeft < 0)
                secondsLeft = 0;

            // The availability listener is registered only on this dead path, so while alive
            // reklamaSpremna keeps its default of false.
            AdColony.addAdAvailabilityListener(this);
            findViewById(R.id.play_button).setBackgroundResource(R.drawable.play_grey);
            findViewById(R.id.teemo_lives_slika).setBackgroundResource(R.drawable.teemo_lives_dead);
            findViewById(R.id.spawn_ready).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.signIn_btn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // start the asynchronous sign in flow
                mSignInClicked = true;
                // Connection failures reach onConnectionFailed, which sees mSignInClicked and
                // launches the resolution flow.
                mGoogleApiClient.connect();
            }
        });
        playSound = MediaPlayer.create(this, R.raw.survivehereaweek);
        playSound.start();
        // Each clip frees its player on completion; playSound is reassigned for every new clip.
        playSound.setOnCompletionListener(MediaPlayer::release);
        AdColonyV4VCListener listener = new AdColonyV4VCListener()
        {
            public void onAdColonyV4VCReward(AdColonyV4VCReward reward)
            {
                // Respawns only when the reward succeeds; seRodi takes effect through the
                // countdown's next tick.
                if (reward.success())
                {
                    seRodi();
                    Toast.makeText(Welcome.this, "You are respawn!", Toast.LENGTH_LONG).show();
                }
            }
        };
        AdColony.addV4VCListener(listener);
    }

    /**
     * Opens the page in the Facebook app when it is installed, and otherwise in whatever app
     * handles the web link.
     */
    public void facebook(View v)
    {
        Intent facebookIntent = new Intent(Intent.ACTION_VIEW);

        String facebookUrl = getFacebookPageURL(this);
        facebookIntent.setData(Uri.parse(facebookUrl));
        startActivity(facebookIntent);
    }

    //method to get the right URL to use in the intent
    public String getFacebookPageURL(Context context)
    {
        String url;
        PackageManager packageManager = context.getPackageManager();
        try
        {
            // A missing package throws NameNotFoundException, which selects the plain web URL.
            // Installed version codes of 3002850 or higher get the facewebmodal link carrying the
            // full URL; lower ones get the page-ID link.
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) { //newer versions of fb app
                url = "fb://facewebmodal/f?href=" + FACEBOOK_URL;
            } else { //older versions of fb app
                url = "fb://page/" + FACEBOOK_PAGE_ID;
            }
        } catch (PackageManager.NameNotFoundException e) {
            url = FACEBOOK_URL; //normal web url
        }
        return url;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Persists the deadline so that a reopened screen resumes the same countdown instead of
        // the 99-second fallback.
        if (izbrisi == false)
        {
            editor.putLong("endTime", endTime);
            editor.putBoolean("gleda", false);
            editor.commit();
        }
        // The countdown and the sign-in end with the screen; a new screen starts its own countdown.
        handler.removeCallbacks(lifeTimer);
        mGoogleApiClient.disconnect();
    }

    public void seRodi()
    {
        // Does not set ziv itself; the pending lifeTimer tick sees 0 and performs the full alive
        // transition, including the preferences.
        secondsLeft = 0;
        findViewById(R.id.play_button).setBackgroundResource(R.drawable.play);
        findViewById(R.id.spawn_ready).setVisibility(View.GONE);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        editor.putBoolean("gleda", true);
        editor.commit();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        editor.putBoolean("gleda", false);
        editor.commit();
    }

    @Override
    public void onConnected(Bundle connectionHint)
    {
        // Once connected, the sign-in button is swapped for the Facebook like button.
        findViewById(R.id.signIn_btn).setVisibility(View.GONE);
        findViewById(R.id.facebook_like).setVisibility(View.VISIBLE);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
        // if we're already resolving the connection failure, abort.
        if (mResolvingConnectionFailure)
            return;

        // if the sign-in button was clicked or if auto sign-in is enabled,
        // launch the sign-in flow
        if (mSignInClicked || mAutoStartSignInFlow) {
            // Stop trying to resolve connection errors until the user
            // clicks the sign-in button again or auto sign-in is enabled
            mAutoStartSignInFlow = false;
            mSignInClicked = false;

            // Set before the resolve call so that a failure arriving meanwhile returns at the
            // first check; it is cleared again if no resolution could be started.
            mResolvingConnectionFailure = true;
            // Attempt to resolve the connection failure using BaseGameUtils.
            if (!BaseGameUtils.resolveConnectionFailure(this,
                    mGoogleApiClient, connectionResult,
                    RC_SIGN_IN, "signin_other_error")) {
                mResolvingConnectionFailure = false;
            }
        }
    }

    public void spawnVideo(View view)
    {
        // Without an ad ready, a dialog explains this, and its OK button plays a sound before
        // closing.
        if (reklamaSpremna == false)
        {
            final Dialog customDialog = new Dialog(Welcome.this);
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog.setContentView(R.layout.custom_dialog);
            CDTV = customDialog.findViewById(R.id.custom_dialog_tv);
            CDTV.setText("There is no video at the moment! Come again later!");
            Button customOK = customDialog.findViewById(R.id.custom_ok);
            customOK.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    playSound = MediaPlayer.create(Welcome.this, R.raw.nowwewait);
                    playSound.start();
                    playSound.setOnCompletionListener(MediaPlayer::release);
                    customDialog.dismiss();
                }
            });
            customDialog.show();
        }
        else
        {
            // Reward delivery comes back through the V4VC listener registered in onCreate.
            AdColonyV4VCAd ad = new AdColonyV4VCAd(ZONE_ID);
            ad.show();
        }
    }

    public void play(View view)
    {
        // A dead player gets only a waiting dialog; starting a round requires ziv to be true.
        if (ziv == false)
        {
            final Dialog customDialog = new Dialog(Welcome.this);
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog.setContentView(R.layout.custom_dialog);
            CDTV = customDialog.findViewById(R.id.custom_dialog_tv);
            CDTV.setText("Wait until you respawn, or watch a video by clicking SPAWN");
            Button customOK = customDialog.findViewById(R.id.custom_ok);
            customOK.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    playSound = MediaPlayer.create(Welcome.this, R.raw.nowwewait);
                    playSound.start();
                    playSound.setOnCompletionListener(MediaPlayer::release);
                    customDialog.dismiss();
                }
            });
            customDialog.show();
        }
        else
        {
            final Dialog customDialog = new Dialog(Welcome.this);
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog.setContentView(R.layout.custom_dialog);
            Button customOK = customDialog.findViewById(R.id.custom_ok);
            customOK.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Intent i = new Intent(Welcome.this, Question.class);
                    startActivity(i);
                    // Set before finish() so that onDestroy skips writing endTime; removing the
                    // key means the next death falls back to the 99-second default.
                    izbrisi = true;
                    editor.remove("endTime");
                    editor.commit();
                    playSound = MediaPlayer.create(Welcome.this, R.raw.youandi);
                    playSound.start();
                    playSound.setOnCompletionListener(MediaPlayer::release);
                    Welcome.this.finish();
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // Clears notification id 1, and finishing leaves Question as the visible
                    // screen.
                    notificationManager.cancel(1);
                    customDialog.dismiss();
                }
            });
            customDialog.show();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Attempt to reconnect
        mGoogleApiClient.connect();
    }

    @Override
    protected void onActivityResult(int request, int response, Intent data) {
        // Results from other requests, such as the leaderboard, are ignored; both sign-in flags
        // are cleared before either outcome is handled.
        if (request == RC_SIGN_IN) {
            mSignInClicked = false;
            mResolvingConnectionFailure = false;
            if (response == RESULT_OK) {
                // Reconnects after the user has resolved the problem, which then leads to
                // onConnected.
                mGoogleApiClient.connect();
            } else {
                BaseGameUtils.showActivityResultError(this, request, response,
                        R.string.signin_failure);
            }
        }
    }

    public void viewLeaderboard(View view)
    {
        // The leaderboard intent needs a connected client, so the user is told to sign in first.
        if (!mGoogleApiClient.isConnected())
        {
            Toast.makeText(Welcome.this, "Please signIn before to see the leaderboard", Toast.LENGTH_LONG).show();
        }
        else
        {
            startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, LEADERBOARD_ID), REQUEST_LEADERBOARD);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // AdColony is paused and resumed together with the activity, and "gleda" follows the same
        // visibility.
        AdColony.pause();
        editor.putBoolean("gleda", false);
        editor.commit();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        AdColony.resume(this);
        editor.putBoolean("gleda", true);
        editor.commit();

    }

    @Override
    public void onAdColonyAdAttemptFinished(AdColonyAd ad)
    {

    }

    @Override
    public void onAdColonyAdStarted(AdColonyAd ad)
    {

    }

    @Override
    public void onAdColonyAdAvailabilityChange(final boolean available, String zone_id)
    {
        // The flag and the button background are changed inside runOnUiThread, because view
        // updates must happen on the UI thread.
        Welcome.this.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (available)
                {
                    // The spawn button turns coloured when an ad is available and grey otherwise,
                    // matching what spawnVideo will do when clicked.
                    reklamaSpremna = true;
                    findViewById(R.id.spawn_ready).setBackgroundResource(R.drawable.spawn_ready);
                }
                else
                {
                    reklamaSpremna = false;
                    findViewById(R.id.spawn_ready).setBackgroundResource(R.drawable.spawn_ready_grey);
                }
            }
        });
    }
}
