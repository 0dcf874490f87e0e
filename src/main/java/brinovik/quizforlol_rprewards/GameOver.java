package brinovik.quizforlol_rprewards;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.BaseGameUtils;

public class GameOver extends Activity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,AdapterView.OnItemSelectedListener{

    private static final String LEADERBOARD_ID = "YOUR_LEADERBOARD_ID";
    private static  int RC_SIGN_IN = 9001;
    String FBime;
    String FBscore;
    private static final int REQUEST_LEADERBOARD = 1;
    // Are we currently resolving a connection failure?
    private boolean mResolvingConnectionFailure = false;
    // Has the user clicked the sign-in button?
    private boolean mSignInClicked = false;
    // Set to true to automatically start the sign in flow when the Activity starts.
    // Set to false to require the user to click the button in order to sign in.
    private boolean mAutoStartSignInFlow = true;
    Spinner serversSpinner;
    SharedPreferences mySharedPreferences;
    SharedPreferences.Editor editor;
    /* Client used to interact with Google APIs. */
    public GoogleApiClient mGoogleApiClient;
    Firebase firebaseRoot;
    Firebase firebaseUsers;
    Firebase firebaseAccount;
    Firebase firebaseBest;
    Firebase firebasePoraka;
    //Instance variables
    String server;
    long score;
    EditText summonersName;
    String userName;
    InterstitialAd mInterstitialAd;
    long dataScore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_over);

        // Create Firebase references
        Firebase.setAndroidContext(this);
        firebaseRoot = new Firebase("https://quiz-database.example/");
        firebaseUsers = firebaseRoot.child("users");
        firebaseBest = firebaseRoot.child("utilities").child("winner");
        firebasePoraka = new Firebase("https://quiz-database.example/utilities/poraka");

        // Create the Google Api Client with access to Games
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API)
                .addScope(Games.SCOPE_GAMES)
                .build();

        // SharedPreferences hold previous values so that user does not have to retype them
        mySharedPreferences = getSharedPreferences("podatoci",Activity.MODE_PRIVATE);
        editor = mySharedPreferences.edit();

        //Init String from shared preferences
        summonersName = findViewById(R.id.ime_ET);
        userName = mySharedPreferences.getString("ime","");
        summonersName.setText(userName);
        String[] serveriString = getResources().getStringArray(R.array.servers_array);
        serveriString[0] = mySharedPreferences.getString("server","select a server");
        server = serveriString[0];

        score = getIntent().getIntExtra("score",-1);

        // Init the Spinner
        serversSpinner = findViewById(R.id.servers_spinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,R.layout.spinnertv,serveriString);
        adapter.setDropDownViewResource(R.layout.spinnertv);
        serversSpinner.setAdapter(adapter);
        serversSpinner.setOnItemSelectedListener(this);

        // Sort out admob interstrial ad
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.setAdListener( new AdListener()
        {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
                Intent i = new Intent(GameOver.this, Welcome.class);
                startActivity(i);
                finish();
            }
        });
        requestNewInterstitial();

        TextView tv = findViewById(R.id.teemo_deaths_textview);
        tv.setText("" + score);

        // Set the OnClickListeners
        findViewById(R.id.signInButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSignInClicked = true;
                mGoogleApiClient.connect();
            }
        });

        // If signIn was succesfull make the signInButton invisible
        if(mGoogleApiClient.isConnected()){
            findViewById(R.id.signInButton).setVisibility(View.INVISIBLE);
        }


    }


    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        findViewById(R.id.signInButton).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (mResolvingConnectionFailure) {
            // Already resolving.
            return;
        }
        // Launch the sign-in flow if the button was clicked or auto sign-in is enabled.
        if (mSignInClicked || mAutoStartSignInFlow) {
            mAutoStartSignInFlow = false;
            mSignInClicked = false;
            mResolvingConnectionFailure = true;
            // Attempt to resolve the connection failure using BaseGameUtils.
            if (!BaseGameUtils.resolveConnectionFailure(this, mGoogleApiClient,
                    connectionResult, RC_SIGN_IN, "signin_other_error")) {
                mResolvingConnectionFailure = false;
            }

        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        mGoogleApiClient.connect();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == RC_SIGN_IN) {
            mSignInClicked = false;
            mResolvingConnectionFailure = false;
            if (resultCode == RESULT_OK) {
                mGoogleApiClient.connect();
            } else {
                // Bring up an error dialog to alert the user that sign-in failed.
                BaseGameUtils.showActivityResultError(this, requestCode, resultCode, R.string.signin_failure);
            }
        }
    }

    /*This method is run on button Submit Score click*/
    public void submitScore(View v) {
        // Checks if signin was succesfull
        if(!mGoogleApiClient.isConnected()){
            Toast.makeText(this,"Please Sign In to send your highscore!",Toast.LENGTH_LONG).show();
        }
        else {
            // Actual submit score method
            Games.Leaderboards.submitScore(mGoogleApiClient, LEADERBOARD_ID, score);
            startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, LEADERBOARD_ID), REQUEST_LEADERBOARD);
            // Populates sharedPreferences so when user starts new game summoner name and server are held
            userName = summonersName.getText().toString();
            editor.putString("ime", userName);
            editor.putString("server", server);
            editor.commit();


            //Sending data to firebase
            // Only a name that can be a database key gets its own node under users
            if (userName.matches("[^.#$\\[\\]/\\p{Cntrl}]+")) {
                // Creates firebase reference with summoners name on users database with value score
                firebaseAccount = firebaseUsers.child(userName);
                //This reads users highscore to later be compared is it new high score
                firebaseAccount.child("highscore").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // No highscore stored yet for this summoner
                        if(dataSnapshot.getValue()==null){
                            firebaseAccount.child("highscore").setValue(score);
                            firebaseAccount.child("ime").setValue(userName);
                            firebaseAccount.child("server").setValue(server);
                        }
                        else {
                            dataScore = (long) dataSnapshot.getValue();
                            //This if would compare user score with highscore saved on database
                            if (dataScore < score) {
                                //If it is highscore it will save values to database
                                firebaseAccount.child("highscore").setValue(score);
                                firebaseAccount.child("ime").setValue(userName);
                                firebaseAccount.child("server").setValue(server);

                            }
                        }
                    }

                    @Override
                    public void onCancelled(FirebaseError firebaseError) {

                    }
                });
            }

            // Creates firebase reference with best summoners of the week
            firebaseBest.child("score").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // With no weekly best stored yet, this score becomes it
                    if(dataSnapshot.getValue()==null || score > (long)dataSnapshot.getValue()){
                        firebaseBest.child("score").setValue(score);
                        firebaseBest.child("server").setValue(server);
                        firebaseBest.child("summoner").setValue(userName);
                        //Toast to notify new highscore was set
                        Toast tst = Toast.makeText(GameOver.this,"*****YOU HAVE HIGHEST HIGHSCORE OF THE WEEK*****", Toast.LENGTH_LONG);
                        tst.setGravity(Gravity.CENTER,0,0);
                        tst.show();
                        firebaseBest.child("summoner").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                FBime = dataSnapshot.getValue().toString();

                                firebaseBest.child("score").addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        FBscore = dataSnapshot.getValue().toString();

                                        String string = "Currently best is " + FBime + " with " + FBscore + " kills.";
                                        firebasePoraka.setValue(string);
                                    }

                                    @Override
                                    public void onCancelled(FirebaseError firebaseError) {

                                    }
                                });
                            }

                            @Override
                            public void onCancelled(FirebaseError firebaseError) {

                            }
                        });

                    }
                }

                @Override
                public void onCancelled(FirebaseError firebaseError) {

                }
            });

        }
    }

    //onClick for viewLeaderboard click
    public void viewLeaderboard(View v) {
        // Checks if signin was succesfull
        if(!mGoogleApiClient.isConnected()){
            Toast.makeText(this,"Please signIn before to see the leaderboard",Toast.LENGTH_LONG).show();

        }
        else {
            // Actual method to call leaderboard and send score
            Games.Leaderboards.submitScore(mGoogleApiClient, LEADERBOARD_ID, score);
            startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, LEADERBOARD_ID), REQUEST_LEADERBOARD);


        }
    }

    /*
    This method is run when user clicks Play Again button
     */
    public void playAgain(View v) {
        if(mInterstitialAd.isLoaded()){
            mInterstitialAd.show();
        }
        else {
            Intent i = new Intent(GameOver.this, Welcome.class);
            startActivity(i);
            finish();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        server = parent.getItemAtPosition(position).toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
