package brinovik.quizforlol_rprewards;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.common.ConnectionResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameOverTest
{
    static final String DATABASE = "https://quiz-database.example/";
    SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("podatoci", Context.MODE_PRIVATE);
    Object read;

    @Before
    public void setUp()
    {
        // ShadowMediaPlayer needs media info for every data source it plays, or it throws; this
        // gives each sound 1000 ms length and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * setup() runs the activity through create, start and resume with the score extra. The sign-in
     * click connects at once, because the stub's connect() calls onConnected before returning.
     */
    GameOver gameOver(int score, boolean signedIn)
    {
        GameOver over = Robolectric.buildActivity(GameOver.class,
                new Intent(RuntimeEnvironment.getApplication(), GameOver.class).putExtra("score", score)).setup().get();
        if (signedIn)
            over.findViewById(R.id.signInButton).performClick();
        return over;
    }

    /**
     * The result is only current because the stub calls onDataChange before returning; a missing
     * node yields null rather than the previous read.
     */
    Object read(String path)
    {
        new Firebase(DATABASE + path).addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                read = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(FirebaseError firebaseError)
            {
            }
        });
        return read;
    }

    /**
     * Every signed-in submit is expected to also open the leaderboard for result, carrying the
     * leaderboard id extra.
     */
    void submit(String name, int score)
    {
        GameOver over = gameOver(score, true);
        ((EditText) over.findViewById(R.id.ime_ET)).setText(name);
        over.submitScore(null);
        assertEquals("YOUR_LEADERBOARD_ID", shadowOf(over).getNextStartedActivityForResult().intent.getStringExtra("leaderboardId"));
    }

    @Test
    public void showsScoreAndRemembersNameAndServer()
    {
        // commit() writes synchronously, so the values are there when GameOver is created.
        prefs.edit().putString("ime", "Faker").putString("server", "KR").commit();
        GameOver over = gameOver(7, false);
        assertEquals("7", ((TextView) over.findViewById(R.id.teemo_deaths_textview)).getText().toString());
        assertEquals("Faker", ((EditText) over.findViewById(R.id.ime_ET)).getText().toString());
        Spinner servers = (Spinner) over.findViewById(R.id.servers_spinner);
        // The stored server is expected as the spinner's first entry.
        assertEquals("KR", servers.getItemAtPosition(0));
        servers.setSelection(3);
        // The spinner's selection callback is posted, so the looper must be idled before the
        // server field changes.
        ShadowLooper.idleMainLooper();
        assertEquals("NA", over.server);
    }

    @Test
    public void submitScoreKeepsHighscoresAndWeeklyBest()
    {
        GameOver over = gameOver(5, false);
        over.submitScore(null);
        assertEquals("Please Sign In to send your highscore!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(over).getNextStartedActivity());

        Firebase.setAndroidContext(RuntimeEnvironment.getApplication());
        new Firebase(DATABASE + "utilities/winner/score").setValue(15L);
        // Against a stored weekly best of 15, a score of 5 is expected to create the user node
        // with the default server text and to remember the name in preferences.
        submit("Rammus", 5);
        assertEquals(5L, read("users/Rammus/highscore"));
        assertEquals("Rammus", read("users/Rammus/ime"));
        assertEquals("select a server", read("users/Rammus/server"));
        assertEquals("Rammus", prefs.getString("ime", null));
        // A lower score of 3 must not overwrite the highscore of 5.
        submit("Rammus", 3);
        assertEquals(5L, read("users/Rammus/highscore"));
        assertEquals(15L, read("utilities/winner/score"));
        // ShadowToast keeps the last toast shown, so this checks that neither submission below 15
        // showed a toast of its own.
        assertEquals("Please Sign In to send your highscore!", ShadowToast.getTextOfLatestToast());

        // 20 beats the stored 15, so the user's highscore and the weekly winner both become 20,
        // and Welcome's ticker is expected to lead with that winner.
        submit("Rammus", 20);
        assertEquals(20L, read("users/Rammus/highscore"));
        assertEquals(20L, read("utilities/winner/score"));
        assertEquals("Rammus", read("utilities/winner/summoner"));
        assertEquals("*****YOU HAVE HIGHEST HIGHSCORE OF THE WEEK*****", ShadowToast.getTextOfLatestToast());
        Welcome welcome = Robolectric.setupActivity(Welcome.class);
        assertTrue(((TextView) welcome.findViewById(R.id.poraka)).getText().toString()
                .startsWith("Currently best is Rammus with 20 kills. "));

        // No weekly best stored yet, and a name that can't be a users node
        new Firebase(DATABASE + "utilities/winner/score").setValue(null);
        // With the weekly best removed, any score becomes the winner. The stub's path split
        // collapses an empty segment, so users//highscore would land on users/highscore, and the
        // test expects nothing there.
        submit("", 2);
        assertEquals(2L, read("utilities/winner/score"));
        assertNull(read("users/highscore"));
    }

    @Test
    public void leaderboardSubmitsScoreOnceSignedIn()
    {
        GameOver over = gameOver(1000, false);
        over.viewLeaderboard(null);
        assertEquals("Please signIn before to see the leaderboard", ShadowToast.getTextOfLatestToast());
        over.findViewById(R.id.signInButton).performClick();
        assertEquals(View.INVISIBLE, over.findViewById(R.id.signInButton).getVisibility());
        over.viewLeaderboard(null);
        // The score is expected as a long extra named best, with request code 1.
        ShadowActivity.IntentForResult started = shadowOf(over).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        assertEquals(1000L, started.intent.getLongExtra("best", 0));

        // After the first failure, a click on sign-in resolves the next one
        over = gameOver(0, false);
        // The stub's ConnectionResult with a null intent has no resolution.
        over.onConnectionFailed(new ConnectionResult(null));
        over.findViewById(R.id.signInButton).performClick();
        over.onConnectionFailed(new ConnectionResult(new Intent("resolve")));
        assertEquals(9001, shadowOf(over).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void playAgainShowsAdThenStartScreen()
    {
        // The ad stub shows an ad only when one is loaded and calls onAdClosed at once. Welcome is
        // therefore expected to be started, and this activity finished, within the same playAgain
        // call, with an ad loaded afterwards.
        GameOver over = gameOver(0, false);
        over.playAgain(null);
        assertTrue(over.mInterstitialAd.isLoaded());
        assertEquals(Welcome.class.getName(), shadowOf(over).getNextStartedActivity().getComponent().getClassName());
        assertTrue(over.isFinishing());
    }
}
