/*
 * Wraps Google sign-in and Play Games achievements and leaderboards for the game activity. init
 * must run first: it loads the saved sign-in flag and builds the sign-in client. A sign-in, either
 * interactive through onActivityResult or silent, reaches onSignedIn, which builds the three
 * clients and refreshes the player's score; the show, submit and increment methods act on the
 * service only once those clients exist. Sign-in state lives in two places: the saved signedIn
 * flag, which gates silentSignIn, and isSignedIn, which asks GoogleSignIn for its last account.
 */
package app.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.badlogic.gdx.backends.android.AndroidEventListener;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.telbelio.classicludofree.AndroidGame;
import com.telbelio.classicludofree.R;

import app.ludo.PairListener;

public class GamesService implements AndroidEventListener {

    /**
     * Request code for the sign-in activity; onActivityResult only handles results that carry this
     * code.
     */
    private final int RC_SIGN_IN = 9001;
    private GoogleSignInClient signInClient;
    private AchievementsClient achievementsClient;
    private LeaderboardsClient leaderboardsClient;
    private PlayersClient playersClient;
    /**
     * Saved under "isLogin" in preferences and survives restarts; it can differ from isSignedIn,
     * which reads the account cached by GoogleSignIn instead.
     */
    private boolean signedIn;
    private AndroidGame game;
    private SharedPreferences dataPreference;
    /**
     * Read from preferences in init under "incrementedByTotalScore"; none of the methods here
     * write it back.
     */
    private boolean incrementedByTotalScore;
    /**
     * Set by signIn and run after the next successful interactive sign-in; cleared after any
     * sign-in result.
     */
    private RunnableAction pendingAction;

    /**
     * Every client is bound to the given account, so this must run again after each sign-in; the
     * null listener means the score only goes to gameListener.
     */
    private void onSignedIn(GoogleSignInAccount googleSignInAccount){
        achievementsClient = Games.getAchievementsClient(game, googleSignInAccount);
        leaderboardsClient = Games.getLeaderboardsClient(game, googleSignInAccount);
        playersClient = Games.getPlayersClient(game, googleSignInAccount);
        loadPlayerScore(null);
    }

    /**
     * Setting the clients to null makes the show methods fall back to starting sign-in and makes
     * submitScore try a silent sign-in.
     */
    private void clearClients(){
        if(achievementsClient != null){
            achievementsClient = null;
        }

        if(leaderboardsClient != null){
            leaderboardsClient = null;
        }

        if(playersClient != null){
            playersClient = null;
        }
    }

    /**
     * apply writes the flag in the background, so the value is in memory at once but reaches disk
     * later.
     */
    private void saveSignInState(){
        SharedPreferences.Editor editor = dataPreference.edit();
        editor.putBoolean("isLogin", signedIn);
        editor.apply();
    }

    /**
     * Builds the client on first use if init has not created one, then opens the interactive
     * sign-in screen.
     */
    private void startSignIn(){
        if(signInClient == null){
            GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build();
            signInClient = GoogleSignIn.getClient(game, signInOptions);
        }
        game.startActivityForResult(signInClient.getSignInIntent(), RC_SIGN_IN);
    }

    /**
     * Refreshes the score only when GoogleSignIn reports an account; before onSignedIn has built
     * the clients, loadPlayerScore returns at once.
     */
    public void onResume(){
        if(isSignedIn()) loadPlayerScore(null);
    }

    /**
     * Returns quietly while no leaderboard client exists. On success it pushes score and rank into
     * gameListener first, then passes the same pair to the listener; a null result or null score
     * skips both.
     */
    public void loadPlayerScore(final PairListener listener){
        if(leaderboardsClient == null) return;
        // Asks for the player's all-time score on the public collection of the one leaderboard
        // named by the resource string.
        Task<AnnotatedData<LeaderboardScore>> scoreTask = leaderboardsClient.loadCurrentPlayerLeaderboardScore(game.getString(R.string.leaderboard_naija_ludo), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC);
        scoreTask.addOnSuccessListener(game, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
            @Override
            public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                if(leaderboardScoreAnnotatedData != null){
                    LeaderboardScore score = leaderboardScoreAnnotatedData.get();
                    if(score != null){
                        // Both values arrive as long and are narrowed to int; a value above
                        // Integer.MAX_VALUE would wrap to a negative number.
                        int rawScore = (int) score.getRawScore();
                        int rank = (int) score.getRank();
                        game.gameListener.setScore(rawScore);
                        game.gameListener.setRank(rank);

                        if(listener != null) listener.onPair(rawScore, rank);
                    }
                }
            }
        });
    }

    /**
     * Each call adds one step to each of five achievements; the amount is always 1, whatever score
     * is passed.
     */
    public void incrementAchievements(int score){
        if(isSignedIn() && achievementsClient != null){
            achievementsClient.increment(game.getString(R.string.achievement_intermediate_level), 1);
            achievementsClient.increment(game.getString(R.string.achievement_professional_level), 1);

            achievementsClient.increment(game.getString(R.string.achievement_master_level), 1);
            achievementsClient.increment(game.getString(R.string.achievement_king_level), 1);
            achievementsClient.increment(game.getString(R.string.achievement_greatest_lord), 1);
        }
    }

    /**
     * Depends on the account Google has cached for the app, not on the signedIn flag, so it can be
     * true before the clients are built.
     */
    public boolean isSignedIn(){
        return GoogleSignIn.getLastSignedInAccount(game) != null;
    }

    /**
     * Holds no setup; init must be called before any other method, since most of them use game or
     * the sign-in client.
     */
    public GamesService(){

    }

    /**
     * Reads the saved flags, falling back to the fields' current values, which are false on a
     * fresh instance, then builds the sign-in client.
     */
    public void init(AndroidGame game){
        this.game = game;
        dataPreference = game.getSharedPreferences("appData", Context.MODE_PRIVATE);
        signedIn = dataPreference.getBoolean("isLogin", signedIn);
        incrementedByTotalScore = dataPreference.getBoolean("incrementedByTotalScore", incrementedByTotalScore);
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build();
        signInClient = GoogleSignIn.getClient(game, signInOptions);
    }

    /**
     * When not ready, an offline device gets a toast and the method returns; online, it starts
     * interactive sign-in instead of showing the achievements.
     */
    public void showAchievements(){
        if(isSignedIn() && achievementsClient != null){
            achievementsClient.getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
                @Override
                public void onSuccess(Intent intent) {
                    // Request code 5001 is not handled by onActivityResult, so the result of this
                    // screen is ignored.
                    game.startActivityForResult(intent, 5001);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                }
            });
        }else{
            if(!game.isNetworkAvailable()){
                game.showToast("Internet is not available. Turn on your internet and try again.");
                return;
            }

            startSignIn();
        }
    }

    /**
     * Same flow as showAchievements, except that the offline toast does not return, so sign-in is
     * still started without a network.
     */
    public void showLeaderboards(){
        if(isSignedIn() && leaderboardsClient != null){
            leaderboardsClient.getAllLeaderboardsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
                @Override
                public void onSuccess(Intent intent) {
                    game.startActivityForResult(intent, 5001);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                }
            });
        }else{
            if(!game.isNetworkAvailable()){
                game.showToast("Internet is not available. Turn on your internet and try again.");
            }

            startSignIn();
        }
    }

    /**
     * The pending action runs once the account's clients are built, and is dropped after any
     * sign-in result. The flag is saved as true only once getResult gives the account; a cancel
     * or failure leaves it as it was and clears the clients.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with any other request code, including 5001 from the show methods, pass through
        // untouched.
        if(requestCode == RC_SIGN_IN){
            Task<GoogleSignInAccount> signInTask = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when the user cancels or sign-in fails, which
                // sends control to the catch block.
                GoogleSignInAccount signInAccount = signInTask.getResult(ApiException.class);
                signedIn = true;
                saveSignInState();
                onSignedIn(signInAccount);
                if(pendingAction != null) pendingAction.run();
            } catch (ApiException e) {
                e.getLocalizedMessage();
                clearClients();
            }
            // Placed after both branches so that a later sign-in never runs an action queued for
            // an earlier one.
            pendingAction = null;
        }
    }

    /**
     * With no leaderboard client the score is not submitted or kept; a silent sign-in is tried
     * instead, and the caller must submit again later.
     */
    public void submitScore(int score, final PairListener listener){
        if(leaderboardsClient != null) {
            leaderboardsClient.submitScore(game.getString(R.string.leaderboard_naija_ludo), score);
            // Reloading the player's score is what delivers the updated score and rank to the
            // listener; without a listener nothing is reloaded.
            if(listener != null) loadPlayerScore(listener);
        }else{
            silentSignIn();
        }
    }

    /**
     * If an account is already cached, the action is neither stored nor run.
     */
    public void signIn(RunnableAction action){
        if(!isSignedIn()){
            pendingAction = action;
            if(signInClient == null){
                GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build();
                signInClient = GoogleSignIn.getClient(game, signInOptions);
            }
            game.startActivityForResult(signInClient.getSignInIntent(), RC_SIGN_IN);
        }
    }

    /**
     * Runs only when the saved flag says the user signed in before; a failed silent sign-in is
     * ignored and the clients stay as they were.
     */
    public void silentSignIn(){
        if(signedIn && signInClient != null) {
            Task<GoogleSignInAccount> taskSignIn = signInClient.silentSignIn();
            taskSignIn.addOnCompleteListener(game, new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(Task<GoogleSignInAccount> task) {
                    if (task.isSuccessful()) {
                        onSignedIn(task.getResult());
                    }
                }
            });
        }
    }

    /**
     * The flag is cleared and the clients dropped only when sign-out succeeds; on failure all
     * state stays unchanged.
     */
    public void signOut(){
       if(isSignedIn() && signInClient != null){
           Task<Void> task = signInClient.signOut();
           task.addOnCompleteListener(game, new OnCompleteListener<Void>() {
               @Override
               public void onComplete(Task<Void> task) {
                   if(task.isSuccessful()){
                       signedIn = false;
                       saveSignInState();
                       clearClients();
                   }
               }
           });
       }
    }


}
