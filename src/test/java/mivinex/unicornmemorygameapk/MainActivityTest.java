/*
 * Drives MainActivity under Robolectric through whole games and checks what its buttons, board,
 * stored preferences and started services show. Each test starts an activity with launch(), which
 * keeps its controller in a shared field so later steps can pause, stop or recreate that same
 * instance, and resumeAt must run before launch for a saved level to be picked up. Cards are found
 * by walking the table rows, paired by equal view ids, and played through tap and waitForCheck,
 * which move the main looper's clock and wait for the pair check that arrives from another thread.
 * Images are compared only by their centre pixel.
 */
package mivinex.unicornmemorygameapk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Native graphics makes decoded and drawn bitmaps carry real pixels, which every colour comparison
 * here depends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * Replaced by every launch(), so after controller.pause().stop() and a new launch() all later
     * controller calls act on the newest activity only.
     */
    private ActivityController<MainActivity> controller;

    @Test
    public void launchShowsLevelOneWithTheStoredHighscore() {
        // Written before launch so the highscore button reads it at start; with no resumeAt the
        // game opens on level 1.
        prefs(MainActivity.UMG_PREFS).edit().putInt("umghighscore", 7).apply();
        MainActivity activity = launch();

        assertEquals("Lvl 1", text(activity, R.id.level));
        assertEquals("Score 0", text(activity, R.id.score));
        assertEquals("🏆 7", text(activity, R.id.highscore));
        assertEquals("🎵 on", text(activity, R.id.soundtoggle));
        // The first level grants four moves for a board of two rows holding four cards.
        assertEquals("Moves : 4", text(activity, R.id.moves));
        TableLayout board = activity.findViewById(R.id.mTlayout);
        assertEquals(2, board.getChildCount());
        for (Card card : cards(activity)) {
            // A card's background is a drawable and the expected image is a resource id, so both
            // are reduced to their centre pixel to be compared.
            assertEquals(colour(R.drawable.defaultcard), colour(card.getBackground()));
        }
        assertEquals(4, cards(activity).size());
        assertTrue(activity.getActionBar().isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.imageView).getVisibility());
    }

    @Test
    public void aTurnShowsTheFacesThenMatchesOrHidesThem() throws Exception {
        MainActivity activity = launch();
        // The partner shares the first card's view id; notPartner is the first card on the board
        // with another id, so first and other always miss.
        Card first = cards(activity).get(0);
        Card partner = partner(activity, first);
        Card other = notPartner(activity, first);

        tap(first);
        // One open card shows its face, the drawable named "c" plus its id.
        assertEquals(colour(face(first)), colour(first.getBackground()));
        tap(other);
        // A miss costs a move and gives no point, 4 moves become 3, and both cards turn back to
        // the default back.
        waitForCheck(activity);
        assertEquals(colour(R.drawable.defaultcard), colour(first.getBackground()));
        assertEquals(colour(R.drawable.defaultcard), colour(other.getBackground()));
        assertEquals("Score 0", text(activity, R.id.score));
        assertEquals("Moves : 3", text(activity, R.id.moves));

        // A match hides both cards and scores, spending a move as well: 3 moves become 2 and the
        // score goes from 0 to 1.
        turn(activity, first, partner);
        assertEquals(View.INVISIBLE, first.getVisibility());
        assertEquals(View.INVISIBLE, partner.getVisibility());
        assertEquals("Score 1", text(activity, R.id.score));
        assertEquals("Moves : 2", text(activity, R.id.moves));
    }

    @Test
    public void tapsOnTheOpenCardTooFastOrWhileTwoWaitAreIgnored() throws Exception {
        MainActivity activity = launch();
        List<Card> cards = cards(activity);
        tap(cards.get(0));
        // A second tap on the already open card leaves c2 unset.
        tap(cards.get(0));
        assertNull(activity.c2);
        // performClick without moving the clock lands inside the tap guard, so this tap is ignored
        // too.
        cards.get(1).performClick();
        assertNull(activity.c2);
        tap(cards.get(1));
        // A third card while two are open is refused: c2 stays the second card and the third keeps
        // its back.
        tap(cards.get(2));
        assertSame(cards.get(1), activity.c2);
        assertEquals(colour(R.drawable.defaultcard), colour(cards.get(2).getBackground()));
        // Lets the pending check finish so no timer work is left running when the test ends.
        waitForCheck(activity);
    }

    @Test
    public void aBonusPairAddsAPointAndMovesAndRotates() throws Exception {
        // Level 9 starts with 15 moves and holds a bonus pair, the two cards whose id is 1000.
        resumeAt(9, 0);
        MainActivity activity = launch();
        assertEquals("Moves : 15", text(activity, R.id.moves));
        List<Card> bonus = new ArrayList<>();
        for (Card card : cards(activity)) {
            if (card.getId() == 1000) bonus.add(card);
        }
        // Unlike a normal pair the bonus pair gives a move back instead of spending one: 15
        // becomes 16, plus one point.
        turn(activity, bonus.get(0), bonus.get(1));

        assertEquals("Score 1", text(activity, R.id.score));
        assertEquals("Moves : 16", text(activity, R.id.moves));
        for (Card card : bonus) {
            assertEquals(View.INVISIBLE, card.getVisibility());
            assertTrue(shadowOf(card).getAnimations().get(0) instanceof RotateAnimation);
        }
    }

    @Test
    public void aWonLevelAddsTheMovesLeftAndBuildsTheNextBoard() throws Exception {
        MainActivity activity = launch();
        // Level 1 has two pairs: two matches score 2 and spend 2 of 4 moves, and the 2 moves left
        // are added, so the score is 4.
        playLevel(activity);

        assertEquals("Lvl 2", text(activity, R.id.level));
        assertEquals("Score 4", text(activity, R.id.score));
        // The new score beats the stored highscore of 0, so it is both shown and written to the
        // preferences.
        assertEquals("🏆 4", text(activity, R.id.highscore));
        assertEquals(4, prefs(MainActivity.UMG_PREFS).getInt("umghighscore", 0));
        assertEquals("Moves : 7", text(activity, R.id.moves));
        // Level 2 grows to three rows of six cards with 7 moves.
        assertEquals(3, ((TableLayout) activity.findViewById(R.id.mTlayout)).getChildCount());
        assertEquals(6, cards(activity).size());
        assertEquals(View.GONE, activity.findViewById(R.id.imageView).getVisibility());
    }

    @Test
    public void aPassedMilestoneShowsItsAnimationUntilTapped() throws Exception {
        // Winning level 10 passes a milestone, so its animation covers the screen.
        resumeAt(10, 0);
        MainActivity activity = launch();
        playLevel(activity);

        assertEquals("Lvl 11", text(activity, R.id.level));
        ImageView animation = activity.findViewById(R.id.imageView);
        assertAnimation(activity, R.drawable.umglvl10passed);
        int[] hidden = {R.id.mTlayout, R.id.level, R.id.score, R.id.highscore, R.id.soundtoggle, R.id.moves, R.id.adView};
        for (int id : hidden) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }

        // Tapping the animation hides it and brings back the board, toolbar and banner.
        animation.performClick();
        assertEquals(View.GONE, animation.getVisibility());
        for (int id : hidden) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
    }

    @Test
    public void afterLevelSixtyTheEndAnimationsShowAndTheGameRestarts() throws Exception {
        // Level 60 is the last: winning it shows the end animation and starts a fresh game on
        // level 1 with score 0.
        resumeAt(60, 50);
        MainActivity activity = launch();
        playLevel(activity);

        assertAnimation(activity, R.drawable.umglvl60passed);
        assertEquals("Lvl 1", text(activity, R.id.level));
        assertEquals("Score 0", text(activity, R.id.score));
        assertEquals(4, cards(activity).size());
        // Moving the looper clock by seven seconds lets the delayed switch to the second end
        // animation run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertAnimation(activity, R.drawable.umgcheckothergames);
    }

    @Test
    public void gameOverOnTheFirstLevelsStoresTheHighscoreAndRestarts() throws Exception {
        MainActivity activity = launch();
        Card first = cards(activity).get(0);
        Card other = notPartner(activity, first);
        // Three misses spend 3 of the 4 moves; the match then scores 1 on the last move with a
        // pair still left, so the game is over.
        for (int miss = 0; miss < 3; miss++) {
            turn(activity, first, other);
        }
        turn(activity, first, partner(activity, first));

        assertEquals(1, prefs(MainActivity.UMG_PREFS).getInt("umghighscore", 0));
        assertEquals("🏆 1", text(activity, R.id.highscore));
        assertEquals("Lvl 1", text(activity, R.id.level));
        assertEquals("Score 0", text(activity, R.id.score));
        assertEquals("Moves : 4", text(activity, R.id.moves));
        assertEquals(4, cards(activity).size());
        Integer shown = null;
        // The game-over picture is one of four; each try waits and runs the looper, up to 200
        // times, until any picture is set.
        for (int i = 0; i < 200 && shown == null; i++) {
            shown = shownColour(activity);
        }
        assertTrue(List.of(colour(R.drawable.umggameover01), colour(R.drawable.umggameover02),
                colour(R.drawable.umggameover03), colour(R.drawable.umggameover04)).contains(shown));
    }

    @Test
    public void gameOverPastLevelTenGoesBackToLevelTenWithItsScoreAfterAResume() throws Exception {
        // Starting on level 9 with 3 points, the score read after it is won is the score level 10
        // starts with.
        resumeAt(9, 3);
        MainActivity activity = launch();
        playLevel(activity);
        String scoreAtLevel10 = text(activity, R.id.score);
        playLevel(activity);
        // Stopping after level 10 saves level 11, and the relaunch resumes there.
        controller.pause().stop();
        activity = launch();
        assertEquals("Lvl 11", text(activity, R.id.level));

        // A card below id 1000 is not part of the bonus pair, and pairing it with a card of
        // another id always misses.
        Card first = cards(activity).stream().filter(c -> c.getId() < 1000).findFirst().get();
        Card other = notPartner(activity, first);
        // Fifteen misses use up the moves, which past level ten drops the game back to level 10
        // with its start score and 15 moves.
        for (int miss = 0; miss < 15; miss++) {
            turn(activity, first, other);
        }

        assertEquals("Lvl 10", text(activity, R.id.level));
        assertEquals(scoreAtLevel10, text(activity, R.id.score));
        assertEquals("Moves : 15", text(activity, R.id.moves));
        assertAnimation(activity, R.drawable.umgbacktolvl10);
        controller.pause().stop();
        // The score given back by the drop survives a stop and a relaunch.
        assertEquals(scoreAtLevel10, text(launch(), R.id.score));
    }

    @Test
    public void stoppingSavesTheLevelAndItsStartScoreForTheNextLaunch() throws Exception {
        MainActivity activity = launch();
        playLevel(activity);
        // An extra match raises the score above 4 on level 2, yet the saved score is the one the
        // level started with.
        turn(activity, cards(activity).get(0), partner(activity, cards(activity).get(0)));
        controller.pause().stop();

        // Two relaunches show the same level and score, so each one reads what the previous stop
        // saved and clears the recoverStart flag again.
        for (int launch = 0; launch < 2; launch++) {
            activity = launch();
            assertFalse(prefs(MainActivity.UMG_GAMESAVED_APPCLOSEDORSYSTEMDOWN).getBoolean("recoverStart", true));
            assertEquals("Lvl 2", text(activity, R.id.level));
            assertEquals("Score 4", text(activity, R.id.score));
            assertEquals("🏆 4", text(activity, R.id.highscore));
            assertEquals(6, cards(activity).size());
            controller.pause().stop();
        }
    }

    @Test
    public void recreationKeepsTheProgressAndAPlayableBoard() throws Exception {
        MainActivity activity = launch();
        playLevel(activity);
        turn(activity, cards(activity).get(0), partner(activity, cards(activity).get(0)));
        // Unlike a relaunch, recreation keeps progress inside the level: score 5 and 6 moves after
        // the extra match.
        activity = controller.recreate().get();

        assertEquals("Lvl 2", text(activity, R.id.level));
        assertEquals("Score 5", text(activity, R.id.score));
        assertEquals("🏆 4", text(activity, R.id.highscore));
        assertEquals("Moves : 6", text(activity, R.id.moves));
        assertEquals("🎵 on", text(activity, R.id.soundtoggle));
        assertEquals(6, cards(activity).size());
        // The rebuilt board still plays: another match gives score 6 and 5 moves.
        turn(activity, cards(activity).get(0), partner(activity, cards(activity).get(0)));
        assertEquals("Score 6", text(activity, R.id.score));
        assertEquals("Moves : 5", text(activity, R.id.moves));
    }

    @Test
    public void theSoundToggleSwitchesAndStoresTheMusic() {
        MainActivity activity = launch();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The launch queues two start requests for the music service; both are drained so later
        // checks see only new ones.
        assertMusic(app.getNextStartedService());
        assertMusic(app.getNextStartedService());
        Button toggle = activity.findViewById(R.id.soundtoggle);

        // Switching off stops the service and stores false, and pausing and resuming then neither
        // starts nor stops it.
        toggle.performClick();
        assertEquals("🎵 off", toggle.getText().toString());
        assertMusic(app.getNextStoppedService());
        assertFalse(prefs(MainActivity.UMG_SOUND_PREFS).getBoolean("umgsoundenabled", true));
        controller.pause().resume();
        assertNull(app.getNextStoppedService());
        assertNull(app.getNextStartedService());

        toggle.performClick();
        assertEquals("🎵 on", toggle.getText().toString());
        assertMusic(app.getNextStartedService());
        assertTrue(prefs(MainActivity.UMG_SOUND_PREFS).getBoolean("umgsoundenabled", false));
        // With music on, pausing stops the service and resuming starts it again.
        controller.pause();
        assertMusic(app.getNextStoppedService());
        controller.resume();
        assertMusic(app.getNextStartedService());

        // A launch with sound stored as off shows the off label and starts no service.
        prefs(MainActivity.UMG_SOUND_PREFS).edit().putBoolean("umgsoundenabled", false).apply();
        assertEquals("🎵 off", text(launch(), R.id.soundtoggle));
        assertNull(app.getNextStartedService());
    }

    private MainActivity launch() {
        // setup() carries the activity through create, start and resume and makes it visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private static android.content.SharedPreferences prefs(String name) {
        // The same named files MainActivity reads, so values stay from one launch to the next
        // within a test.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** What onStop leaves behind, so that the next launch starts on this level with this score. */
    private static void resumeAt(int level, int score) {
        // The flag tells the next launch to read the saved level and score instead of starting on
        // level 1.
        prefs(MainActivity.UMG_GAMESAVED_APPCLOSEDORSYSTEMDOWN).edit().putBoolean("recoverStart", true).apply();
        prefs(MainActivity.UMG_GAMESAVED_LEVEL_PREFS).edit().putInt("recoverStartCurrentLevel", level).apply();
        prefs(MainActivity.UMG_GAMESAVED_SCORE_PREFS).edit().putInt("recoverStartCurrentScore", score).apply();
    }

    private static String text(MainActivity activity, int id) {
        // The toolbar entries and the moves counter are all Buttons, so one cast reads any of
        // them.
        return ((Button) activity.findViewById(id)).getText().toString();
    }

    private static List<Card> cards(MainActivity activity) {
        List<Card> cards = new ArrayList<>();
        TableLayout board = activity.findViewById(R.id.mTlayout);
        // Rows are walked in order, so the list follows the board; matched cards stay in it, only
        // hidden.
        for (int row = 0; row < board.getChildCount(); row++) {
            ViewGroup cardsInRow = (ViewGroup) board.getChildAt(row);
            for (int i = 0; i < cardsInRow.getChildCount(); i++) {
                cards.add((Card) cardsInRow.getChildAt(i));
            }
        }
        return cards;
    }

    private static Card partner(MainActivity activity, Card card) {
        // get() throws when no other card shares the id, which fails the test.
        return cards(activity).stream().filter(c -> c != card && c.getId() == card.getId()).findFirst().get();
    }

    private static Card notPartner(MainActivity activity, Card card) {
        return cards(activity).stream().filter(c -> c.getId() != card.getId()).findFirst().get();
    }

    /** Moves the clock past the 200 ms tap guard, then taps. */
    private static void tap(View view) {
        // Runs whatever the main looper has due in that window and moves its clock forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        view.performClick();
    }

    /** The pair check comes from a timer thread 500 ms after the second card. */
    private static void waitForCheck(MainActivity activity) throws InterruptedException {
        // The check runs on a timer thread and posts back to the main looper, so each round both
        // sleeps in real time and idles the looper, about three seconds at most, until c1 and c2
        // are cleared.
        for (int i = 0; i < 300 && (activity.c1 != null || activity.c2 != null); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(activity.c2);
    }

    private static void turn(MainActivity activity, Card first, Card second) throws InterruptedException {
        tap(first);
        tap(second);
        waitForCheck(activity);
    }

    /** Matches every pair of the board. */
    private static void playLevel(MainActivity activity) throws InterruptedException {
        List<Card> cards = cards(activity);
        for (Card card : cards) {
            // The partner of a card matched earlier in the loop is already invisible, so it is
            // skipped instead of being tapped again.
            if (card.getVisibility() == View.VISIBLE && !card.getMatched()) {
                turn(activity, card, partner(activity, card));
            }
        }
    }

    private static int face(Card card) {
        // Looks the face up by name: "c" followed by the card's id.
        return RuntimeEnvironment.getApplication().getResources()
                .getIdentifier("c" + card.getId(), "drawable", RuntimeEnvironment.getApplication().getPackageName());
    }

    private static int colour(int drawable) {
        Bitmap bitmap = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable);
        // Decodes the resource and takes the pixel at its centre.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static int colour(Drawable drawable) {
        // Draws the drawable at its own size into a fresh bitmap and reads the same centre pixel,
        // so it matches colour(int) for the same image.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Glide loads the animation off the main thread: the colour it shows, once it is there. */
    private static Integer shownColour(MainActivity activity) throws InterruptedException {
        Thread.sleep(10);
        // The sleep gives the loading thread time to finish; idling runs the result it posts, and
        // null means nothing is shown yet.
        shadowOf(Looper.getMainLooper()).idle();
        Drawable shown = ((ImageView) activity.findViewById(R.id.imageView)).getDrawable();
        return shown == null ? null : colour(shown);
    }

    private static void assertAnimation(MainActivity activity, int drawable) throws InterruptedException {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView).getVisibility());
        int expected = colour(drawable);
        Integer shown = null;
        // An earlier picture may still be shown, so it keeps polling up to 200 times until the
        // expected colour appears.
        for (int i = 0; i < 200 && (shown == null || shown != expected); i++) {
            shown = shownColour(activity);
        }
        assertEquals(Integer.valueOf(expected), shown);
    }

    private static void assertMusic(Intent intent) {
        // Only the target class of the intent is checked.
        assertEquals(BackgroundSoundService.class.getName(), intent.getComponent().getClassName());
    }
}
