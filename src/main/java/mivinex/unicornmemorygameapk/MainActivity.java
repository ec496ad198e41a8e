/*
 * Runs a 60-level card-matching game inside one Android activity, with background music, a banner
 * ad and progress kept in shared preferences. onCreate restores any saved level and score, then
 * startGame maps the level number to board settings, and board builds a shuffled table of Card
 * views with click listeners. Two clicks reveal two cards; half a second later a Timer posts a
 * message to UpdateCardsHandler. Its checkCards compares the two card ids, updates score and
 * moves, and either advances through startNextLevel or, when no moves are left, falls back to a
 * checkpoint level. The selected cards c1 and c2, the score fields and the lock object are shared
 * by the click listeners, the timer and the handler, and onStop writes a recover flag with the
 * level and its starting score so the next launch resumes there.
 */
package mivinex.unicornmemorygameapk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {

    /**
     * mTlayout holds the card rows; tr is the row board is currently filling, and it is replaced
     * each time a row reaches its column count.
     */
    TableLayout mTlayout = null;
    TableRow tr = null;

    /**
     * Mirrors the stored sound preference; the toggle button, onPause and onResume all check it
     * before starting or stopping BackgroundSoundService.
     */
    boolean soundEnabled  = true;

    private int currentLevel = 1;
    /**
     * Per-level counters that board overwrites; every checked pair except a bonus match spends one
     * move, and zero moves ends the level.
     */
    private int pairs = 0;
    private int amountOfCardsLeftInCurrentLevel = 0;
    private int moves = 0;
    private int score = 0;
    /**
     * Checkpoint scores, each taken when level 9, 19, 29, 39 or 49 is finished, so each one is the
     * score the next checkpoint level starts with; a game over in a later range puts the score
     * back to it.
     */
    private int backToLevel10Score = 0;
    private int backToLevel20Score = 0;
    private int backToLevel30Score = 0;
    private int backToLevel40Score = 0;
    private int backToLevel50Score = 0;
    private int highscore = 0;

    public static final String UMG_PREFS = "MyPrefsFile"; //preference file for UMG highscore

    /**
     * Time of the last accepted card click, compared in the card listener against the next click.
     */
    private long mLastClickTime = 0;

    Button btLevel = null;
    Button btScore = null;
    Button btHighscore = null;
    Button btSoundToggle = null;
    Button btMovesLeft = null;

    boolean levelCompleted = false;
    /**
     * True when the previous run left a game through saveGameStats; board clears it after building
     * the first board, so every later board clears the old table.
     */
    boolean recoverStart = false;

    public static final String UMG_SOUND_PREFS = "MySoundPrefsFile"; //preference file for UMG sound settings
    public static final String UMG_GAMESAVED_APPCLOSEDORSYSTEMDOWN = "MyGameSavedPrefsFile"; //for systemdown or closedown
    public static final String UMG_GAMESAVED_LEVEL_PREFS = "MyGameSavedLevelPrefsFile"; //preference file for UMG save level if system goes down
    public static final String UMG_GAMESAVED_SCORE_PREFS = "MyGameSavedScorePrefsFile"; //preference file for UMG save score if system goes down

    /**
     * The Card views of the current board; isLevelWon walks this list.
     */
    private List<Card> cards = null;
    /**
     * Created in onCreate on the main thread, so messages sent from the Timer thread are handled
     * on that thread, where views may be changed.
     */
    private Handler handler = null;
    /**
     * Static monitor shared by card clicks, the Timer task and the handler while they touch the
     * selection fields.
     */
    private static Object lock = new Object();
    /**
     * Score at the moment the current board was built; saveGameStats stores this rather than the
     * live score, so a resumed level begins with the score it had when it first started.
     */
    private int scoreAtStartOfNewLevel = 0;

    /**
     * selectedCard is the card clicked last; c1 is the first face-up card and c2 the second. When
     * both are set, a pair is waiting for checkCards and further clicks change nothing.
     */
    Card selectedCard = null;

    Card c1 = null;
    Card c2 = null;

    /**
     * Id of the card clicked last; after a match checkCards reads it to tell a bonus pair (ids
     * 1000 and up) from a normal pair.
     */
    int selectedCardId;
    int viewId;

    /**
     * Display density, read on the first dpToPixel call and reused after that.
     */
    private static Float scale; //for dp to pixel

    private AdView mAdView = null;

    /**
     * Divisor that board applies to the card scaling factor on Android 9 (API 28) and higher.
     */
    public static final Double API28AndHigherScaleCorrection = 2.7;

    /**
     * Intent kept from onCreate so onStop and onDestroy stop the same service; it is assigned only
     * when sound is on at creation.
     */
    Intent soundService = null;

    /**
     * Sets up the screen in a fixed order: the handler and layout first, then the ad and the
     * toolbar buttons, then game state. A pending recover start is read before startGame, so the
     * first board uses the saved level. readPlayerHighscore runs after the Bundle restore, so the
     * stored highscore replaces the Bundle value. Music starts last, once readSoundSettings has
     * loaded the preference.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must exist before any board is built, because every card click that fills c2 sends a
        // message to it.
        handler = new UpdateCardsHandler();

        setContentView(R.layout.activity_main);

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000/0000000000");

        // Ad mobile banner setup
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowHomeEnabled(true);
        ab.setIcon(R.drawable.umgicontitlebartransparantsmall2);

        //setup the toolbar buttons level, score, highscore and sound
        btLevel = findViewById(R.id.level);
        btLevel.setEnabled(false);
        btLevel.setTransformationMethod(null); //prevent android from making uppercase

        btScore = findViewById(R.id.score);
        btScore.setEnabled(false);
        btScore.setTransformationMethod(null); //prevent android from making uppercase

        btHighscore = findViewById(R.id.highscore);
        btHighscore.setEnabled(false);

        btSoundToggle = findViewById(R.id.soundtoggle);
        btSoundToggle.setTransformationMethod(null);
        // Flips the sound state; enableSound and disableSound each write the new value at once.
        btSoundToggle.setOnClickListener( new Button.OnClickListener() {
            public void onClick(View v) {
                // Enable or disable sound
                if(soundEnabled) {
                    disableSound();
                } else {
                    enableSound();
                }
            }
        });

        //setup the buttonbar buttons
        btMovesLeft = findViewById(R.id.moves);
        btMovesLeft.setEnabled(false);
        btMovesLeft.setTransformationMethod(null); //prevent android from making uppercase

        // Retrieve from savedInstanceState
        if (savedInstanceState != null) {

            currentLevel = savedInstanceState.getInt("savedcurrentLevel");
            moves = savedInstanceState.getInt("savedmoves");
            score = savedInstanceState.getInt("savedscore");
            highscore = savedInstanceState.getInt("savedhighscore");

            btLevel.setText("Lvl " + currentLevel);
            btMovesLeft.setText("Moves : " + moves);
            btScore.setText("Score " + score);
            btHighscore.setText("🏆 " + highscore);
        }

        // saveGameStats sets this flag in onStop. When it is set, the stored level and score
        // replace the current ones, and the flag is cleared at once, so a later launch does not
        // load them again until another save.
        SharedPreferences settings4 = getSharedPreferences(UMG_GAMESAVED_APPCLOSEDORSYSTEMDOWN, MODE_PRIVATE);
        recoverStart = settings4.getBoolean("recoverStart", false);

        if(recoverStart)
        {
            readGameSaved();
            resetGameSaved(); //reset the recover state and save to preferences
        }

        readPlayerHighscore();
        // Builds the board for currentLevel, which stays 1 unless the Bundle or the saved game
        // changed it.
        startGame(currentLevel);

        //sound settings
        readSoundSettings();

        // The Intent is kept in soundService only on this branch; with sound off no service is
        // started here.
        if(soundEnabled) {

            soundService = new Intent(getApplicationContext(), BackgroundSoundService.class);
            startService(soundService);

            btSoundToggle.setText("🎵 on");

        } else {
            btSoundToggle.setText("🎵 off");
        }
    }

    /**
     * Turns music on and writes the setting, so the next onCreate starts the service as well.
     */
    protected void enableSound() {

        soundEnabled = true;
        btSoundToggle.setText("🎵 on");

        startService(new Intent(getApplicationContext() , BackgroundSoundService.class));

        //save the setting
        saveSoundSettings();
    }

    /**
     * Turns music off and writes the setting, so the next onCreate leaves the service stopped.
     */
    protected void disableSound() {

        soundEnabled = false;
        btSoundToggle.setText("🎵 off");

        stopService(new Intent(getApplicationContext(), BackgroundSoundService.class));

        //save the setting
        saveSoundSettings();

    }

    /**
     * Stops the music whenever the activity leaves the foreground; onResume starts it again under
     * the same soundEnabled check.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if(soundEnabled) {
            stopService(new Intent(getApplicationContext(), BackgroundSoundService.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(soundEnabled) {
            startService(new Intent(getApplicationContext(), BackgroundSoundService.class));
        }
    }

    /**
     * Returns a resized copy of a bitmap drawable; null or non-bitmap drawables come back
     * unchanged. Each side is rounded to the nearest pixel, so a 100×50 image at 0.5 becomes
     * 50×25, and createScaledBitmap is asked for no filtering.
     */
    public Drawable scaleImage (Drawable image, float scaleFactor) {

        if ((image == null) || !(image instanceof BitmapDrawable)) {
            return image;
        }

        Bitmap b = ((BitmapDrawable) image).getBitmap();

        int sizeX = Math.round(image.getIntrinsicWidth() * scaleFactor);
        int sizeY = Math.round(image.getIntrinsicHeight() * scaleFactor);
        Bitmap bitmapResized = Bitmap.createScaledBitmap(b, sizeX, sizeY, false);

        return new BitmapDrawable(getResources(), bitmapResized);
    }

    /**
     * Maps a level from 1 to 60 to board settings: label, level, card count, pairs, moves, rows,
     * columns, two zero values, four bonus-pair flags and a scaling factor. In each case the card
     * count is twice the pairs plus two per bonus flag, and equals rows times columns. Level 9 has
     * 5 pairs plus the 1000 bonus pair, which gives 12 cards in 4 rows of 3, with 15 moves. A
     * number outside 1 to 60 matches no case and builds nothing.
     */
    public void startGame(int currentLevel)
    {

        switch (currentLevel) {
            case 1:
                board("Level: " + currentLevel, currentLevel, 4, 2, 4, 2, 2, 0, 0, false, false, false, false, 0.65f);
                break;
            case 2:
                board("Level: " + currentLevel, currentLevel, 6, 3, 7, 3, 2, 0, 0, false, false, false, false, 0.65f);
                break;
            case 3:
                board("Level: " + currentLevel, currentLevel, 6, 3, 7, 3, 2, 0, 0, false, false, false, false, 0.65f);
                break;
            case 4:
                board("Level: " + currentLevel, currentLevel, 6, 3, 7, 3, 2, 0, 0, false, false, false, false, 0.65f);
                break;
            case 5:
                board("Level: " + currentLevel, currentLevel, 8, 4, 10, 4, 2, 0, 0, false, false, false, false, 0.55f);
                break;
            case 6:
                board("Level: " + currentLevel, currentLevel, 8, 4, 10, 4, 2, 0, 0, false, false, false, false, 0.55f);
                break;
            case 7:
                board("Level: " + currentLevel, currentLevel, 8, 4, 10, 4, 2, 0, 0, false, false, false, false, 0.55f);
                break;
            case 8:
                board("Level: " + currentLevel, currentLevel, 8, 4, 10, 4, 2, 0, 0, false, false, false, false, 0.55f);
                break;
            case 9:
                board("Level: " + currentLevel, currentLevel, 12, 5, 15, 4, 3, 0, 0, true, false, false, false, 0.52f);
                break;
            case 10:
                board("Level: " + currentLevel, currentLevel, 12, 5, 15, 4, 3, 0, 0, true, false, false, false, 0.52f);
                break;
            case 11:
                board("Level: " + currentLevel, currentLevel, 12, 5, 15, 4, 3, 0, 0, true, false, false, false, 0.52f);
                break;
            case 12:
                board("Level: " + currentLevel, currentLevel, 12, 6, 18, 4, 3, 0, 0, false, false, false, false, 0.52f);
                break;
            case 13:
                board("Level: " + currentLevel, currentLevel, 12, 6, 18, 4, 3, 0, 0, false, false, false, false, 0.52f);
                break;
            case 14:
                board("Level: " + currentLevel, currentLevel, 12, 6, 18, 4, 3, 0, 0, false, false, false, false, 0.52f);
                break;
            case 15:
                board("Level: " + currentLevel, currentLevel, 16, 8, 21, 4, 4, 0, 0, false, false, false, false, 0.42f);
                break;
            case 16:
                board("Level: " + currentLevel, currentLevel, 16, 8, 21, 4, 4, 0, 0, false, false, false, false, 0.42f);
                break;
            case 17:
                board("Level: " + currentLevel, currentLevel, 16, 7, 20, 4, 4, 0, 0, false, true, false, false, 0.42f);
                break;
            case 18:
                board("Level: " + currentLevel, currentLevel, 16, 7, 20, 4, 4, 0, 0, false, true, false, false, 0.42f);
                break;
            case 19:
                board("Level: " + currentLevel, currentLevel, 16, 7, 20, 4, 4, 0, 0, false, true, false, false, 0.42f);
                break;
            case 20:
                board("Level: " + currentLevel, currentLevel, 16, 7, 20, 4, 4, 0, 0, false, true, false, false, 0.42f);
                break;
            case 21:
                board("Level: " + currentLevel, currentLevel, 20, 9, 23, 5, 4, 0, 0, false, false, true, false, 0.42f);
                break;
            case 22:
                board("Level: " + currentLevel, currentLevel, 20, 9, 23, 5, 4, 0, 0, false, false, false, true, 0.42f);
                break;
            case 23:
                board("Level: " + currentLevel, currentLevel, 20, 8, 20, 5, 4, 0, 0, true, true, false, false, 0.42f);
                break;
            case 24:
                board("Level: " + currentLevel, currentLevel, 20, 8, 20, 5, 4, 0, 0, true, true, false, false, 0.42f);
                break;
            case 25:
                board("Level: " + currentLevel, currentLevel, 20, 8, 20, 5, 4, 0, 0, true, true, false, false, 0.42f);
                break;
            case 26:
                board("Level: " + currentLevel, currentLevel, 20, 8, 20, 5, 4, 0, 0, true, true, false, false, 0.42f);
                break;
            case 27:
                board("Level: " + currentLevel, currentLevel, 20, 8, 20, 5, 4, 0, 0, true, true, false, false, 0.42f);
                break;
            case 28:
                board("Level: " + currentLevel, currentLevel, 24, 11, 32, 6, 4, 0, 0, false, false, true, false, 0.37f);
                break;
            case 29:
                board("Level: " + currentLevel, currentLevel, 24, 11, 32, 6, 4, 0, 0, false, false, true, false, 0.37f);
                break;
            case 30:
                board("Level: " + currentLevel, currentLevel, 24, 11, 32, 6, 4, 0, 0, false, false, true, false, 0.37f);
                break;
            case 31:
                board("Level: " + currentLevel, currentLevel, 24, 11, 32, 6, 4, 0, 0, false, false, true, false, 0.37f);
                break;
            case 32:
                board("Level: " + currentLevel, currentLevel, 30, 14, 36, 6, 5, 0, 0, false, false, true, false, 0.32f);
                break;
            case 33:
                board("Level: " + currentLevel, currentLevel, 30, 14, 36, 6, 5, 0, 0, false, false, true, false, 0.32f);
                break;
            case 34:
                board("Level: " + currentLevel, currentLevel, 30, 13, 34, 6, 5, 0, 0, false, true, true, false, 0.32f);
                break;
            case 35:
                // Level 35 goes back to a 12-card board but allows one move fewer than levels 9 to
                // 11: 14 instead of 15.
                board("Level: " + currentLevel, currentLevel, 12, 5, 14, 4, 3, 0, 0, true, false, false, false, 0.52f);
                break;
            case 36:
                board("Level: " + currentLevel, currentLevel, 12, 5, 14, 4, 3, 0, 0, true, false, false, false, 0.52f);
                break;
            case 37:
                board("Level: " + currentLevel, currentLevel, 12, 6, 17, 4, 3, 0, 0, false, false, false, false, 0.52f);
                break;
            case 38:
                board("Level: " + currentLevel, currentLevel, 12, 6, 17, 4, 3, 0, 0, false, false, false, false, 0.52f);
                break;
            case 39:
                board("Level: " + currentLevel, currentLevel, 12, 6, 17, 4, 3, 0, 0, false, false, false, false, 0.52f);
                break;
            case 40:
                board("Level: " + currentLevel, currentLevel, 16, 8, 20, 4, 4, 0, 0, false, false, false, false, 0.42f);
                break;
            case 41:
                board("Level: " + currentLevel, currentLevel, 16, 8, 20, 4, 4, 0, 0, false, false, false, false, 0.42f);
                break;
            case 42:
                board("Level: " + currentLevel, currentLevel, 16, 7, 19, 4, 4, 0, 0, false, true, false, false, 0.42f);
                break;
            case 43:
                board("Level: " + currentLevel, currentLevel, 16, 7, 19, 4, 4, 0, 0, false, true, false, false, 0.42f);
                break;
            case 44:
                board("Level: " + currentLevel, currentLevel, 16, 7, 19, 4, 4, 0, 0, false, true, false, false, 0.42f);
                break;
            case 45:
                board("Level: " + currentLevel, currentLevel, 16, 7, 19, 4, 4, 0, 0, false, true, false, false, 0.42f);
                break;
            case 46:
                board("Level: " + currentLevel, currentLevel, 20, 9, 22, 5, 4, 0, 0, false, false, true, false, 0.42f);
                break;
            case 47:
                board("Level: " + currentLevel, currentLevel, 20, 9, 22, 5, 4, 0, 0, false, false, false, true, 0.42f);
                break;
            case 48:
                board("Level: " + currentLevel, currentLevel, 20, 8, 19, 5, 4, 0, 0, true, true, false, false, 0.42f);
                break;
            case 49:
                board("Level: " + currentLevel, currentLevel, 20, 8, 19, 5, 4, 0, 0, true, true, false, false, 0.42f);
                break;
            case 50:
                board("Level: " + currentLevel, currentLevel, 20, 8, 19, 5, 4, 0, 0, true, true, false, false, 0.42f);
                break;
            case 51:
                board("Level: " + currentLevel, currentLevel, 20, 8, 19, 5, 4, 0, 0, true, true, false, false, 0.42f);
                break;
            case 52:
                board("Level: " + currentLevel, currentLevel, 20, 8, 19, 5, 4, 0, 0, true, true, false, false, 0.42f);
                break;
            case 53:
                board("Level: " + currentLevel, currentLevel, 24, 11, 31, 6, 4, 0, 0, false, false, true, false, 0.37f);
                break;
            case 54:
                board("Level: " + currentLevel, currentLevel, 24, 11, 31, 6, 4, 0, 0, false, false, true, false, 0.37f);
                break;
            case 55:
                board("Level: " + currentLevel, currentLevel, 30, 13, 34, 6, 5, 0, 0, false, true, true, false, 0.32f);
                break;
            case 56:
                // Levels 56 to 59 keep the same 36-card, 6×6 board and take away one move per
                // level, from 41 down to 38.
                board("Level: " + currentLevel, currentLevel, 36, 15, 41, 6, 6, 0, 0, true, true, true, false, 0.3f);
                break;
            case 57:
                board("Level: " + currentLevel, currentLevel, 36, 15, 40, 6, 6, 0, 0, true, true, true, false, 0.3f);
                break;
            case 58:
                board("Level: " + currentLevel, currentLevel, 36, 15, 39, 6, 6, 0, 0, true, true, true, false, 0.3f);
                break;
            case 59:
                board("Level: " + currentLevel, currentLevel, 36, 15, 38, 6, 6, 0, 0, true, true, true, false, 0.3f);
                break;
            case 60:
                board("Level: " + currentLevel, currentLevel, 36, 16, 45, 6, 6, 0, 0, false, false, true, true, 0.3f);
                break;
        }
    }

    /**
     * Builds the table of Card views for one level and resets the per-level counters. The image
     * numbers 0 to pairs−1 are each added twice, plus two entries for each set bonus flag valued
     * 1000 to 4000. The list is shuffled, and each entry becomes a Card whose view id is its match
     * key. Each card gets a listener that drives the selection and schedules checkCards.
     */
    public void board(String levelToSet, int currentLevel, int amountOfCardsLeftInCurrentLevel, int pairs, int moves, int numberofrows, int numberofcolumns, int maxScore, int cardBackID, boolean bonus1000, boolean bonus2000, boolean bonus3000, boolean bonus4000, double playAreaScaling) {

        // Force to clean memory
        System.gc();

        //if a new game or continue only relevant for level 1, then clean board. For level 10/20/30/40/50 restart so clean board
        if(this.currentLevel>1 && !recoverStart) {
            cleanBoard();
            mTlayout.invalidate();
        }

        levelCompleted = false;

        // saveGameStats stores this value, so a level resumed after the app closes restarts from
        // the score it began with.
        scoreAtStartOfNewLevel = score; //score to save before level is completed endscore

        // Consumed here once, so the next board built in this run clears the old table.
        if(recoverStart)
        {
            recoverStart = false;
        }

        this.pairs = pairs;
        this.amountOfCardsLeftInCurrentLevel = amountOfCardsLeftInCurrentLevel;
        this.moves = moves;
        btLevel.setText("Lvl " + currentLevel);
        btMovesLeft.setText("Moves : " + this.moves);

        // The cards of this level
        List<Card> levelCards = new ArrayList<>();

        // With 3 pairs and bonus1000 set, the list is [0,0,1,1,2,2,1000,1000] before shuffling.
        List<Integer> imgs = new ArrayList<>();
        // Add pairs of images
        for (int i = 0; i < this.pairs; i++) {
            imgs.add(i);
            imgs.add(i);
        }

        //Add bonus scores to find
        if(bonus1000)
        {
            imgs.add(1000);
            imgs.add(1000); //add twice because need to pair with a card to win
        }

        if(bonus2000)
        {
            imgs.add(2000);
            imgs.add(2000); //add twice because need to pair with a card to win
        }

        if(bonus3000)
        {
            imgs.add(3000);
            imgs.add(3000); //add twice because need to pair with a card to win
        }

        if(bonus4000)
        {
            imgs.add(4000);
            imgs.add(4000); //add twice because need to pair with a card to win
        }

        // Randomize images
        Collections.shuffle(imgs);

        // The number of cards in the current row to calculate if we should start a new row or not
        int row = 0;

        mTlayout = findViewById(R.id.mTlayout);

        //note: give left, top, right, bottom layout parameter to a view, cannot give it directly to the tablerow inside the LayoutParams constructor
        TableRow.LayoutParams lp = new TableRow.LayoutParams();
        // All cards share this single LayoutParams, each with a 2 dp right margin.
        lp.rightMargin = dpToPixel(2, this);

        // The first row is added before the loop; the loop adds the later ones.
        tr = new TableRow(this);
        mTlayout.addView(tr);

        tr.setPadding(2, 2, 2, 2);

        Random randomNumber = new Random();

        // Random offset for the card ids, kept below the bonus card ids of 1000 and up
        int startNr;

        // Every third level draws the offset from 330 to 409; other levels draw it from
        // currentLevel to 6×currentLevel−1, so level 4 gets 4 to 23. With at most 15 added for the
        // highest image number, normal ids peak at 424 on level 60.
        if(currentLevel % 3 == 0)
        {
            startNr = (330 + randomNumber.nextInt(80));
        }
        else
        {
            startNr = (currentLevel + randomNumber.nextInt(currentLevel * 5));
        }

        // On API 28 and higher the factor is divided by 2.7, so 0.65 becomes about 0.24.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

            playAreaScaling = playAreaScaling / API28AndHigherScaleCorrection; //correction needed

        }

        for (int i : imgs) {

            Card b;

            if(i == 1000 || i == 2000 || i == 3000 || i == 4000)  //bonus cards keep their value as id
            {

                b = new Card(this, i, playAreaScaling); // Instantiates the object Card

                b.setId(i);

                b.setLayoutParams(lp);

            } else {

                // Both copies of image i get the same id startNr+i. For example, offset 20 and
                // image 3 give id 23 to both cards, and that shared id is how checkCards
                // recognizes a pair.
                int constNr = startNr + i;
                b = new Card(this, constNr, playAreaScaling); // Instantiates the object Card

                b.setId(constNr);

                b.setLayoutParams(lp);
            }

            // Start a new row when the current one is full
            if (row / (numberofcolumns) == 1) {

                tr = new TableRow(this);
                tr.setPadding(2, 2, 2, 2);
                mTlayout.addView(tr);
                // The new row
                row = 0;
            }

            tr.addView(b);
            row++; // add 1

            // Final copy so the listener refers to this card and not to the loop variable.
            final Card clickedCard = b;

            /// Uses the event handler of loading game
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Ignore clicks that follow each other too fast
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 200){
                        return;
                    }

                    // elapsedRealtime counts from boot and is not affected by changes to the wall
                    // clock, so the 200 ms gap stays reliable.
                    mLastClickTime = SystemClock.elapsedRealtime();

                    synchronized (lock) {

                        selectedCard = clickedCard;
                        selectedCardId = clickedCard.getId();
                        viewId = v.getId();

                        // First click fills c1. A second click on a different card fills c2 and
                        // schedules the check. Clicking c1 again, or clicking while c2 is set,
                        // does nothing until checkCards clears both.
                        if( c1 == null && c2 == null) {
                            c1 = selectedCard;
                            c1.showPicture(selectedCardId, getPackageName()); //need getpackagename static for drawable to work

                        } else {
                            if ((c1 != null) && (c1 != selectedCard)) { // don't select same card

                                if (c2 == null) { //can never exceed one

                                    c2 = selectedCard;
                                    c2.showPicture(selectedCardId, getPackageName()); //need getpackagename static for drawable to work

                                    // Runs on a Timer thread, so it only posts a message. The
                                    // check and all view changes happen in the handler on the UI
                                    // thread. The timer ends its thread once the message is sent.
                                    final Timer checkTimer = new Timer(false);
                                    TimerTask task = new TimerTask() {
                                        @Override
                                        public void run() {
                                            try {

                                                synchronized (lock) {

                                                    handler.sendEmptyMessage(0); //no message
                                                }

                                            } catch (Exception e) {
                                            }
                                            checkTimer.cancel();
                                        }
                                    }; // Overrides run()

                                    // Check the two shown cards after half a second
                                    checkTimer.schedule(task, 500); //timer
                                }
                            }
                        }
                    }
                }
            });

            levelCards.add(b);
        } //end image creators

        // Replaced only once every card is built, so isLevelWon checks just this level's cards.
        cards = levelCards;


    }

    /**
     * Converts dp to pixels using the cached density and drops any fraction; 2 dp at density 2.625
     * gives 5 px.
     */
    public static int dpToPixel(int dp, Context context){
        if (scale==null) {

            scale = context.getResources().getDisplayMetrics().density;

        }
        return (int) (dp * scale);
    }

    /**
     * Returns false at the first unmatched card, so the result is true only when every card of the
     * board is matched.
     */
    public boolean isLevelWon() {

        for (Card card : cards) {
            if (!card.getMatched()) //check if all cards are matched, then game is won
                return false;
        }
        return true;
    }

    /**
     * Adds scoreToAdd, and adds movesToAdd only while at least one move remains. A normal match
     * passes (1, −1), a miss (0, −1), and a bonus match (1, id/1000), so a 3000 pair adds 3 moves.
     * All three labels are then refreshed.
     */
    public void updateScore(int scoreToAdd, int movesToAdd) {

        score+=scoreToAdd;

        if (moves >= 1) {
            moves = moves + movesToAdd;
        }

        btScore.setText("Score " + score);

        //force update hightscore
        btHighscore.setText("🏆 " + highscore);

        btMovesLeft.setText("Moves : " + moves);

    }

    /**
     * Called once a board is fully matched. It saves a new highscore, stores a checkpoint score on
     * finishing levels 9, 19, 29, 39 or 49, starts any milestone animation, then builds the next
     * board. After level 60 the game starts over at level 1 with score 0, after saving the stats
     * and clearing the recover flag.
     */
    public void startNextLevel()
    {
        if( score > highscore) {
            highscore = score;
            btScore.setText("Score " + score);
            btHighscore.setText("🏆 " + highscore);
            savePlayerHighscore();
        }

        if( currentLevel == 9 )
        {
            // The score after level 9, leftover moves included, is what level 10 starts with; a
            // game over in levels 11 to 20 returns to it.
            backToLevel10Score = score;
        }

        if( currentLevel == 19 )
        {
            backToLevel20Score = score;
        }

        if( currentLevel == 29 )
        {
            backToLevel30Score = score;
        }

        if( currentLevel == 39 )
        {
            backToLevel40Score = score;
        }

        if( currentLevel == 49 )
        {
            backToLevel50Score = score;
        }

        // The animation overlay hides the board until it is tapped; startGame below builds the
        // next board behind it.
        switch(currentLevel)
        {

            case 10:
                startAnimatedGif(10);
                break;

            case 15:
                startAnimatedGif(15);
                break;

            case 20:
                startAnimatedGif(20);
                break;

            case 30:
                startAnimatedGif(30);
                break;

            case 35:
                startAnimatedGif(35);
                break;

            case 40:
                startAnimatedGif(40);
                break;

            case 50:
                startAnimatedGif(50);
                break;

            case 55:
                startAnimatedGif(55);
                break;

            case 60:
                startEndOfGameAnimations(); //show 60 then the animation 1000
                break;

            default:
        }

        // Incremented before startGame, so board sees the new level in the field and clears the
        // old rows.
        currentLevel++;
        levelCompleted = true;
        btLevel.setText("Lvl " + currentLevel);

        // Finishing level 60 makes the level 61, which has no board, so the game wraps around to
        // level 1.
        if(currentLevel < 61)
        {
            startGame(currentLevel);
        }
        else
        {
            currentLevel=1;
            scoreAtStartOfNewLevel = 0;
            score=0;
            cleanBoard();
            mTlayout.invalidate();
            btScore.setText("Score " + score);

            // The stats are written with level 1 and score 0, then the flag is set back to false,
            // so the next launch does not resume a game.
            saveGameStats();
            resetGameSaved(); //reset the recover state and save to preferences

            startGame(1);
        }
    }

    /**
     * Shows the level-60 animation, then after 7 seconds loads the 1000 animation into the same
     * overlay view.
     */
    public void startEndOfGameAnimations()
    {
        startAnimatedGif(60);

        new CountDownTimer(7000, 7000) {

            @Override
            public void onTick(long l) {

            }

            // This is where you put the code that should be executed when our timer has run out
            @Override
            public void onFinish() {
                    startAnimatedGif(1000);
            }

        }.start();
    }

    /**
     * Loads the animation for the given code into the overlay view, looping without end (−1), and
     * sizes the overlay to at least the screen. It then hides the board, the toolbar buttons, the
     * moves button and the ad. Codes are the milestone levels, 1000 for the end of the game, −1
     * for a random game-over, and −10 to −50 for checkpoint returns. Any other code loads nothing
     * but still hides the board.
     */
    public void startAnimatedGif(int currentLevel)
    {
        final ImageView imageView = findViewById(R.id.imageView);
        GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(imageView, -1);

        switch (currentLevel) {

            case 10:
                Glide.with(this).load(R.drawable.umglvl10passed).into(imageViewTarget);
                break;

            case 15:
                Glide.with(this).load(R.drawable.umglvl15passed).into(imageViewTarget);
                break;

            case 20:
                Glide.with(this).load(R.drawable.umglvl20passed).into(imageViewTarget);
                break;

            case 30:
                Glide.with(this).load(R.drawable.umglvl30passed).into(imageViewTarget);
                break;

            case 35:
                Glide.with(this).load(R.drawable.umglvl35passed).into(imageViewTarget);
                break;

            case 40:
                Glide.with(this).load(R.drawable.umglvl40passed).into(imageViewTarget);
                break;

            case 50:
                Glide.with(this).load(R.drawable.umglvl50passed).into(imageViewTarget);
                break;

            case 55:
                Glide.with(this).load(R.drawable.umglvl55passed).into(imageViewTarget);
                break;

            case 60:
                Glide.with(this).load(R.drawable.umglvl60passed).into(imageViewTarget);
                break;

            case 1000:
                Glide.with(this).load(R.drawable.umgcheckothergames).into(imageViewTarget);
                break;

            case -1:
                startRandomGameOverAnimation(imageViewTarget);
                break;

            case -10:
                        Glide.with(this).load(R.drawable.umgbacktolvl10).into(imageViewTarget);
                    break;
            case -20:
                        Glide.with(this).load(R.drawable.umgbacktolvl20).into(imageViewTarget);
                    break;
            case -30:
                        Glide.with(this).load(R.drawable.umgbacktolvl30).into(imageViewTarget);
                    break;
            case -40:
                        Glide.with(this).load(R.drawable.umgbacktolvl40).into(imageViewTarget);
                    break;
            case -50:
                        Glide.with(this).load(R.drawable.umgbacktolvl50).into(imageViewTarget);
                    break;

            default:
        }

        // Get screen dimensions
        int screenWidth = getWidth(this);
        int screenHeight = getHeight(this);

        imageView.setMinimumWidth(screenWidth);
        imageView.setMinimumHeight(screenHeight);

        mTlayout.setVisibility (View.GONE);
        btLevel.setVisibility (View.GONE);
        btScore.setVisibility (View.GONE);
        btHighscore.setVisibility (View.GONE);
        btSoundToggle.setVisibility (View.GONE);
        btMovesLeft.setVisibility (View.GONE);
        mAdView.setVisibility (View.GONE);

        imageView.setVisibility (View.VISIBLE);

        // A tap undoes exactly the visibility changes made above and hides the overlay again.
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                imageView.setVisibility (View.GONE);

                mTlayout.setVisibility (View.VISIBLE);
                btLevel.setVisibility (View.VISIBLE);
                btScore.setVisibility (View.VISIBLE);
                btHighscore.setVisibility (View.VISIBLE);
                btSoundToggle.setVisibility (View.VISIBLE);
                btMovesLeft.setVisibility (View.VISIBLE);
                mAdView.setVisibility (View.VISIBLE);

            }
        });
    }

    /**
     * nextInt(4)+1 gives 1 to 4, so each of the four game-over animations is equally likely.
     */
    public void startRandomGameOverAnimation(GlideDrawableImageViewTarget imageViewTarget)
    {
        Random randomNumber = new Random();
        int gameOverAnimation = randomNumber.nextInt(4)+1;
        switch (gameOverAnimation)
        {
            case 1:
                Glide.with(this).load(R.drawable.umggameover01).into(imageViewTarget);
                break;
            case 2:
                Glide.with(this).load(R.drawable.umggameover02).into(imageViewTarget);
                break;
            case 3:
                Glide.with(this).load(R.drawable.umggameover03).into(imageViewTarget);
                break;
            case 4:
                Glide.with(this).load(R.drawable.umggameover04).into(imageViewTarget);
                break;
        }
    }

    /**
     * Width in pixels of the default display, read through getSize above Honeycomb and through the
     * older getWidth otherwise.
     */
    public static int getWidth(Context context) {

        int width;
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        } else {
            width = display.getWidth(); // deprecated
        }

        return width;

    }

    /**
     * Height in pixels of the default display, chosen by the same API-level check as getWidth.
     */
    public static int getHeight(Context context){
        int height;
        WindowManager wm = (WindowManager)
                context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.HONEYCOMB)
        {
            Point size = new Point();
            display.getSize(size);
            height = size.y;
        }else{
            height = display.getHeight();
        }
        return height;
    }

    /**
     * Writes highscore under "umghighscore"; apply saves in the background without blocking the
     * click that led here.
     */
    public void savePlayerHighscore() {

        //read function stored preferences of android
        SharedPreferences settings = getSharedPreferences(UMG_PREFS, MODE_PRIVATE);

        //set it in the editor
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt("umghighscore", highscore);

        // Apply the edits!
        editor.apply();

    }

    /**
     * Loads the stored highscore, or 0 when none is stored, and refreshes both the score and
     * highscore labels.
     */
    public void readPlayerHighscore() {

        //read function stored preferences of android
        SharedPreferences settings2 = getSharedPreferences(UMG_PREFS, MODE_PRIVATE);

        //read value or default by second variable
        highscore = settings2.getInt("umghighscore", 0);

        //Assign values
        this.btScore.setText("Score " + score);
        btHighscore.setText("🏆 " + highscore);
    }

    /**
     * Stores soundEnabled under "umgsoundenabled"; readSoundSettings reads the same key.
     */
    public void saveSoundSettings() {

        //read function stored preferences of android
        SharedPreferences settings = getSharedPreferences(UMG_SOUND_PREFS, MODE_PRIVATE);

        //set it in the editor
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean("umgsoundenabled", soundEnabled);

        // Apply the edits!
        editor.apply();

    }

    /**
     * A missing key reads as true, so sound starts on for a first launch; any exception leaves
     * soundEnabled as it was.
     */
    public void readSoundSettings() {

        try {

                //read function stored preferences of android
                SharedPreferences settings2 = getSharedPreferences(UMG_SOUND_PREFS, MODE_PRIVATE);

                //read value or default by second variable
                soundEnabled = settings2.getBoolean("umgsoundenabled", true);

        } catch (Exception ex) {
        }

    }



    /**
     * Removes every card row; a table that is already empty is left as it is.
     */
    public void cleanBoard() {

        if( mTlayout.getChildCount()>0 )
        {
           mTlayout.removeAllViews();
        }
    }

    /**
     * Resets selection, counters and score to a new level-1 game. highscore is set to 0 and then
     * reloaded from preferences after startGame, so the stored record stays. The checkpoint scores
     * are not changed here.
     */
    public void restartGame() {

        c1 = null;
        c2 = null;
        selectedCard = null;

        pairs = 0;
        moves = 0;
        score = 0;
        highscore = 0;
        currentLevel = 1;
        levelCompleted = false;

        cleanBoard();
        mTlayout.invalidate();

        //select any level here to start from
        startGame(currentLevel);

        readPlayerHighscore();
    }

    /**
     * Saves the game before stopping the music, so the next launch resumes even if stopping the
     * service throws; any exception here is dropped.
     */
    @Override
    public void onStop() {

        try {

            saveGameStats();

            soundService.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            soundService.putExtra("EXIT", true);
            stopService(soundService);

        } catch (Exception e) {
        }

        super.onStop();

    }

    /**
     * Stops the music service with the same Intent as onStop; any exception is printed and
     * ignored.
     */
    @Override
    public void onDestroy() {

        try {

            soundService.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            soundService.putExtra("EXIT", true);
            stopService(soundService);

        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * The four keys written here are read back in onCreate and onRestoreInstanceState.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);

        // Store variables from our app that we want to save
        savedInstanceState.putInt("savedcurrentLevel", currentLevel);
        savedInstanceState.putInt("savedmoves", moves);
        savedInstanceState.putInt("savedscore", score);
        savedInstanceState.putInt("savedhighscore", highscore);

    }

    /**
     * Android calls this after onStart, so these values replace anything set during onCreate,
     * including the highscore read from preferences. The board built in onCreate is not rebuilt.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

        // Always call the superclass so that it can handle restoration of the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);

        // Retrieve from savedInstanceState
        currentLevel = savedInstanceState.getInt("savedcurrentLevel");
        moves = savedInstanceState.getInt("savedmoves");
        score = savedInstanceState.getInt("savedscore");
        highscore  = savedInstanceState.getInt("savedhighscore");

        //Assign values
        btLevel.setText("Lvl " + currentLevel);
        btMovesLeft.setText("Moves : " + moves);
        btScore.setText("Score " + score);
        btHighscore.setText("🏆 " + highscore);

    }

    /**
     * Saves three things: the recover flag, the current level and the score at the start of that
     * level (with the checkpoint scores), each in its own preference file, plus the highscore. The
     * flag makes the next onCreate load them.
     */
    public void saveGameStats() {

        // Any exception is dropped; the apply calls before it have already been queued.
        try {

            //read function stored preferences of android
            SharedPreferences settings4 = getSharedPreferences(UMG_GAMESAVED_APPCLOSEDORSYSTEMDOWN, MODE_PRIVATE);

            //set it in the editor
            SharedPreferences.Editor editor4 = settings4.edit();

            editor4.putBoolean("recoverStart", true);

            // Apply the edits!
            editor4.apply();

            //read function stored preferences of android
            SharedPreferences settings = getSharedPreferences(UMG_GAMESAVED_LEVEL_PREFS, MODE_PRIVATE);

            //set it in the editor
            SharedPreferences.Editor editor = settings.edit();

            editor.putInt("recoverStartCurrentLevel", currentLevel);

            // Apply the edits!
            editor.apply();

            //save current score
            //read function stored preferences of android
            SharedPreferences settings3 = getSharedPreferences(UMG_GAMESAVED_SCORE_PREFS, MODE_PRIVATE);

            //set it in the editor
            SharedPreferences.Editor editor3 = settings3.edit();

            // The level's starting score is stored, not the live score. A player who began level
            // 12 with 40 points and gained 3 more resumes with 40.
            editor3.putInt("recoverStartCurrentScore", scoreAtStartOfNewLevel);
            editor3.putInt("backToLevel10Score", backToLevel10Score);
            editor3.putInt("backToLevel20Score", backToLevel20Score);
            editor3.putInt("backToLevel30Score", backToLevel30Score);
            editor3.putInt("backToLevel40Score", backToLevel40Score);
            editor3.putInt("backToLevel50Score", backToLevel50Score);

            // Apply the edits!
            editor3.apply();

            //put save player highscore
            savePlayerHighscore();

        } catch (Exception ex) {

        }

    }

    /**
     * Loads the saved level, the score that level began with, and the checkpoint scores. onCreate
     * calls it before startGame so the first board is built for that level; any exception leaves
     * the current values.
     */
    public void readGameSaved() {

        try {

            //read function stored preferences of android
            SharedPreferences settings = getSharedPreferences(UMG_GAMESAVED_LEVEL_PREFS, MODE_PRIVATE);

            //read value or default by second variable
            currentLevel = settings.getInt("recoverStartCurrentLevel", 0);

            //Assign values
            btLevel.setText("Lvl " + currentLevel);

            //read function stored preferences of android
            SharedPreferences settings3 = getSharedPreferences(UMG_GAMESAVED_SCORE_PREFS, MODE_PRIVATE);

            //read value or default by second variable
            score = settings3.getInt("recoverStartCurrentScore", 1);
            backToLevel10Score = settings3.getInt("backToLevel10Score", 0);
            backToLevel20Score = settings3.getInt("backToLevel20Score", 0);
            backToLevel30Score = settings3.getInt("backToLevel30Score", 0);
            backToLevel40Score = settings3.getInt("backToLevel40Score", 0);
            backToLevel50Score = settings3.getInt("backToLevel50Score", 0);

            //Assign values
            btScore.setText("Score " + score);

        } catch (Exception ex) {

        }

    }

    /**
     * Sets the flag to false, so the next onCreate ignores the stored level and score until
     * saveGameStats runs again.
     */
    public void resetGameSaved() {

        try {

            //read function stored preferences of android
            SharedPreferences settings4 = getSharedPreferences(UMG_GAMESAVED_APPCLOSEDORSYSTEMDOWN, MODE_PRIVATE);

            //set it in the editor
            SharedPreferences.Editor editor4 = settings4.edit();

            editor4.putBoolean("recoverStart", false);

            // Apply the edits!
            editor4.apply();

        } catch (Exception ex) {

        }

    }

    /**
     * Uses the main thread's looper because it is created in onCreate, so checkCards may change
     * views. handleMessage holds the same lock as the click listeners.
     */
    class UpdateCardsHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            synchronized (lock) {

                checkCards();
            }
        }

        /**
         * Expects c1 and c2 both set; the timer is only scheduled once c2 is filled, and clicks
         * cannot change the pair before this runs. On a match it checks for a won level before it
         * checks for a game over, so a last match that spends the last move still wins the level.
         */
        public void checkCards() {

            if (c1.getId() == c2.getId()) {
                c1.setMatched(true);
                c2.setMatched(true);

                // After a match both cards share the id, so the last clicked id is enough. A 2000
                // pair gives 2000/1000 = 2 extra moves.
                if (selectedCardId >= 1000) //bonusscore card
                {

                    updateScore(1, (selectedCardId / 1000));

                    c1.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.rotation));
                    c2.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.rotation));

                    new CountDownTimer(2500, 2500) {

                        @Override
                        public void onTick(long l) {

                        }

                        @Override
                        public void onFinish() {
                        }

                    }.start();

                } else {
                    updateScore(1, -1);
                }

                //LEVEL WON?
                amountOfCardsLeftInCurrentLevel = (amountOfCardsLeftInCurrentLevel - 2);

                // INVISIBLE keeps each matched card's space in its row, so the remaining cards
                // stay in place.
                c1.setVisibility(View.INVISIBLE);
                c2.setVisibility(View.INVISIBLE);

                selectedCard=null;

                c1 = null;
                c2 = null;

                if( isLevelWon() )
                {
                    levelCompleted = true;
                    // Unused moves turn into points; 4 moves left adds 4.
                    score = score + moves; //extract unused moves and add them to score
                    btScore.setText("Score " + score);

                    startNextLevel();

                    // Returns so the game-over check below does not run against the new board's
                    // counters.
                    return;
                }

                //GAME OVER when no moves are left
                if(moves==0)
                {
                    //new highscore?
                    if( score > highscore) {

                        highscore = score;
                        btScore.setText("Score " + score);

                        btHighscore.setText("🏆 " + highscore);

                        savePlayerHighscore();
                    }

                    // The random game-over animation is shown first; restartGame then builds level
                    // 1 behind the overlay.
                    if(currentLevel>=1 && currentLevel<=10) {

                        //last moves
                        startAnimatedGif(-1);
                        restartGame();

                    }else if(currentLevel>=11 && currentLevel<=20) {

                        currentLevel=10;
                        score=backToLevel10Score;

                        btScore.setText("Score " + score);

                        startAnimatedGif(-10);

                        startGame(currentLevel);
                        return;
                    }else if(currentLevel>=21 && currentLevel<=30) {
                             currentLevel =20;
                             score=backToLevel20Score;
                             btScore.setText("Score " + score);
                             startAnimatedGif(-20);

                             startGame(currentLevel);
                            return;
                    }else if(currentLevel>=31 && currentLevel<=40) {
                        currentLevel =30;
                        score=backToLevel30Score;
                        btScore.setText("Score " + score);
                        startAnimatedGif(-30);

                        startGame(currentLevel);
                        return;
                    }else if(currentLevel>=41 && currentLevel<=50) {
                        currentLevel =40;
                        score=backToLevel40Score;
                        btScore.setText("Score " + score);
                        startAnimatedGif(-40);

                        startGame(currentLevel);
                        return;
                    }else if(currentLevel>=51 && currentLevel<=60) {
                        currentLevel =50;
                        score=backToLevel50Score;
                        btScore.setText("Score " + score);
                        startAnimatedGif(-50);

                        startGame(currentLevel);
                        return;
                    }
                }

            } else {

                // A miss costs a move only while one remains, then both cards are turned back face
                // down.
                if (moves >= 1) {
                    updateScore(0, -1);
                }

                c1.hidePicture();
                c2.hidePicture();

                selectedCard=null;

                c1 = null;
                c2 = null;

                //GAME OVER when no moves are left
                if(moves==0)
                {
                    //new highscore?
                    if( score > highscore) {

                        highscore = score;
                        btScore.setText("Score " + score);

                        btHighscore.setText("🏆 " + highscore);

                        savePlayerHighscore();
                    }

                    if(currentLevel>=1 && currentLevel<=10) {

                        //last moves
                        startAnimatedGif(-1);
                        restartGame();

                    }else if(currentLevel>=11 && currentLevel<=20) {

                        currentLevel=10;
                        score=backToLevel10Score;

                        btScore.setText("Score " + score);

                        startAnimatedGif(-10);

                        startGame(currentLevel);
                        return;
                    }else if(currentLevel>=21 && currentLevel<=30) {
                        currentLevel =20;
                        score=backToLevel20Score;
                        btScore.setText("Score " + score);
                        startAnimatedGif(-20);

                        startGame(currentLevel);
                        return;
                    }else if(currentLevel>=31 && currentLevel<=40) {
                        currentLevel =30;
                        score=backToLevel30Score;
                        btScore.setText("Score " + score);
                        startAnimatedGif(-30);

                        startGame(currentLevel);
                        return;
                    }else if(currentLevel>=41 && currentLevel<=50) {
                        currentLevel =40;
                        score=backToLevel40Score;
                        btScore.setText("Score " + score);
                        startAnimatedGif(-40);

                        startGame(currentLevel);
                        return;
                    }else if(currentLevel>=51 && currentLevel<=60) {
                        currentLevel =50;
                        score=backToLevel50Score;
                        btScore.setText("Score " + score);
                        startAnimatedGif(-50);

                        startGame(currentLevel);
                        return;
                    }
                }

            }
        }
    }
}
