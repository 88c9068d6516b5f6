/*
 * Runs the start screen, the milking round and the result screen as real activities, each built
 * from the intent that the previous screen recorded rather than created directly. Helpers fake
 * fling and tap touch events, sleep real time so that background sound threads can post, then
 * drain the paused main looper in bounded steps. Players are read by field name and backgrounds by
 * the resource id they came from. The static Start_Screen.player is shared between tests, so it is
 * cleared before each one.
 */
package com.selrirex.milkproduction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTypeface;
import org.robolectric.util.ReflectionHelpers;

/** Runs each job of the game through its real activities, started as the app starts them. */
@RunWith(RobolectricTestRunner.class)
public class MilkProductionTest {

    /**
     * Runs before every test, because the provider and the static music player would otherwise
     * carry over from the previous test and make an old player look current.
     */
    @Before
    public void tellMediaPlayerTheSoundsLength() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Start_Screen.player = null;
    }

    private ActivityController<Start_Screen> launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Fails early if the launcher entry ever names an activity other than the start screen.
        assertEquals(Start_Screen.class.getName(), intent.getComponent().getClassName());
        // setup() drives create, start and resume; settle() then gives the sound threads time to
        // post.
        ActivityController<Start_Screen> start = Robolectric.buildActivity(Start_Screen.class, intent).setup();
        settle();
        return start;
    }

    /** Taps btn_milk on the launched start screen and opens the round that it sends. */
    private ActivityController<Milk_Activity> startRound() throws Exception {
        Start_Screen start = launch().get();
        start.findViewById(R.id.btn_milk).performClick();
        // The click only records the intent, so the round is built here from that recorded intent.
        return Robolectric.buildActivity(Milk_Activity.class, next(start)).setup();
    }

    private static Intent next(Activity activity) {
        // Robolectric removes the intent it returns, so a later call gives the next started
        // activity or null, which the done-panel test relies on.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Gives the worker threads that play sounds and run startProgress time to post. */
    private static void settle() throws InterruptedException {
        // Real time is needed because these threads run outside the paused main looper and the
        // fake clock.
        Thread.sleep(500);
    }

    /**
     * The timer reposts itself (once for each worker that saw the first squeeze), so the main
     * looper is driven a bounded number of tasks, those due now or within a frame or so.
     */
    private static void runTasks(int count) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The loop stops after count tasks or once the next task is due more than 100 ms after the
        // fake clock; with the clock at 1000, a task due at 1050 runs and one due at 1200 ends the
        // loop.
        for (int i = 0; i < count
                && looper.getNextScheduledTaskTime().toMillis() <= SystemClock.uptimeMillis() + 100; i++) {
            looper.runOneTask();
        }
    }

    private static void fling(View button) {
        long t = SystemClock.uptimeMillis();
        // The pointer drops at y 10, moves to 150 and lifts at 300 within 20 ms, a fast downward
        // drag that reads as a fling.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 150, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 300, 0));
    }

    /** Flings the button the given number of times, then lets each squeeze finish. */
    private static void squeeze(View button, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            fling(button);
        }
        settle();
        // Each squeeze is allowed 20 tasks plus 20 spare, so 10 squeezes may run up to 220 tasks.
        runTasks(20 * times + 20);
    }

    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        // Unlike performClick, a real touch on a disabled view performs no click, which lets the
        // tests tap the done panel before it unlocks.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, 5, 0));
        // View posts the click on ACTION_UP, so the looper must idle before the click runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int drawable(View view) {
        // Backgrounds are compared by the R.drawable id they were loaded from.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static MediaPlayer player(Object activity, String field) {
        // Private player fields are read by name, so renaming a field in an activity breaks these
        // tests only at run time.
        return ReflectionHelpers.getField(activity, field);
    }

    private static void assertPlays(MediaPlayer player, int sound) {
        // The source id shows which sound the player was set to, such as R.raw.milk or R.raw.end.
        assertEquals(sound, shadowOf(player).getSourceResId());
        assertTrue(player.isPlaying());
    }

    private static void assertReleased(MediaPlayer player) {
        // A player reaches END only after release().
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String font(Activity activity, int id) {
        ShadowTypeface typeface = Shadow.extract(((TextView) activity.findViewById(id)).getTypeface());
        // The family name recorded for the typeface is compared with the font file name.
        return typeface.getFontDescription().getFamilyName();
    }

    private static List<String> log(String tag) {
        List<String> messages = new ArrayList<>();
        // Entries come from the Log.i calls made by the ad and tracker classes under their tags.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Plays a whole round of 50 squeezes on the highlighted button of each band, the last alone. */
    private static void playRound(Milk_Activity game) throws InterruptedException {
        // Bands 0, 2 and 4 use the right button and 1 and 3 the left; 10+10+10+10+9 gives 49
        // squeezes, and the fiftieth follows alone.
        for (int band = 0; band < 5; band++) {
            squeeze(game.findViewById(band % 2 == 0 ? R.id.btn_right : R.id.btn_left), band < 4 ? 10 : 9);
        }
        squeeze(game.findViewById(R.id.btn_right), 1);
        assertEquals(View.VISIBLE, game.findViewById(R.id.ll_done).getVisibility());
    }

    private static void waitForDonePanel(Milk_Activity game) throws InterruptedException {
        View done = game.findViewById(R.id.ll_done);
        // Polls for up to 40 × 100 ms, that is 4 s of real time, idling the looper on each pass
        // because the unlock arrives only after real time passes.
        for (int i = 0; i < 40 && !done.isEnabled(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.isEnabled());
    }

    /** Plays a round, taps the unlocked done panel and opens the result screen that it sends. */
    private static Done_Screen openResult(Milk_Activity game) throws InterruptedException {
        playRound(game);
        waitForDonePanel(game);
        tap(game.findViewById(R.id.ll_done));
        // The intent is the one the tap on the done panel recorded.
        return Robolectric.buildActivity(Done_Screen.class, next(game)).setup().get();
    }

    @Test
    public void launcherOpensStartScreenWithMusicUntilStopped() throws Exception {
        ActivityController<Start_Screen> start = launch();
        assertEquals(start.get().getString(R.string.milk), text(start.get(), R.id.btn_milk));
        assertPlays(Start_Screen.player, R.raw.background);
        assertTrue(Start_Screen.player.isLooping());

        // Back is expected to be ignored, so the start screen keeps running.
        start.get().onBackPressed();
        assertFalse(start.get().isFinishing());

        MediaPlayer music = Start_Screen.player;
        start.pause().stop();
        assertFalse(music.isPlaying());
        // On return, the old player must be released and a new looping one started.
        start.restart().resume();
        settle();
        assertReleased(music);
        assertPlays(Start_Screen.player, R.raw.background);
    }

    @Test
    public void milkButtonShowsLoadedInterstitialAndOpensRound() throws Exception {
        Start_Screen start = launch().get();
        start.findViewById(R.id.btn_milk).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Milk_Activity.class.getName(), next(start).getComponent().getClassName());
        // The ad is expected to be loaded, shown on the click, then loaded again for the next
        // time.
        assertEquals(List.of("loaded", "shown", "loaded"), log("InterstitialAd"));
    }

    @Test
    public void hintBlinksUntilFirstFlingThenStaysOnGame() throws Exception {
        Milk_Activity game = startRound().get();
        View touch = game.findViewById(R.id.ll_touch);
        View right = game.findViewById(R.id.btn_right);
        settle();
        assertPlays(player(game, "player_bg"), R.raw.tick);
        assertTrue(player(game, "player_bg").isLooping());
        assertNotNull(game.findViewById(R.id.adView).getBackground());

        assertEquals(View.VISIBLE, touch.getVisibility());
        assertEquals(R.drawable.milkhighright, drawable(right));
        assertFalse(game.findViewById(R.id.btn_left).isEnabled());
        // The hint is hidden after one second and shown again after the next, so it blinks on a
        // one-second cycle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, touch.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, touch.getVisibility());

        squeeze(right, 1);
        // After the first fling, 1.5 s later the hint and the highlight on the right button are
        // both unchanged.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        runTasks(10);
        assertEquals(View.VISIBLE, touch.getVisibility());
        assertEquals(R.drawable.milkhighright, drawable(right));
    }

    @Test
    public void flingOnHighlightedButtonSqueezesAndDisabledButtonDoesNot() throws Exception {
        Milk_Activity game = startRound().get();
        View cow = game.findViewById(R.id.rl_main_cover);

        // The left button is disabled at start, so this fling must leave the cow and its milk
        // image unchanged.
        fling(game.findViewById(R.id.btn_left));
        assertEquals(R.drawable.cow_two, drawable(cow));
        assertEquals(View.GONE, game.findViewById(R.id.image_left).getVisibility());

        fling(game.findViewById(R.id.btn_right));
        assertEquals(R.drawable.cowthin, drawable(cow));
        assertEquals(View.VISIBLE, game.findViewById(R.id.image_right).getVisibility());
        settle();
        assertPlays(player(game, "player"), R.raw.milk);
        // The posted tasks return the cow to cow_two and hide the milk image once the squeeze
        // ends.
        runTasks(10);
        assertEquals(R.drawable.cow_two, drawable(cow));
        assertEquals(View.GONE, game.findViewById(R.id.image_right).getVisibility());

        MediaPlayer milk = player(game, "player");
        squeeze(game.findViewById(R.id.btn_right), 1);
        // Each new squeeze releases the previous milk player before it plays again.
        assertReleased(milk);
    }

    @Test
    public void timerShowsSecondsAndHundredthsInTheFont() throws Exception {
        Milk_Activity game = startRound().get();
        assertEquals("ComicNoteSmooth.ttf", font(game, R.id.timerValue));

        fling(game.findViewById(R.id.btn_right));
        settle();
        // 12345 ms reads as 12 seconds and 34 hundredths; the last digit is dropped, so "12:34" is
        // shown.
        ShadowSystemClock.advanceBy(Duration.ofMillis(12345));
        runTasks(5);
        assertEquals("12:34", text(game, R.id.timerValue));
    }

    @Test
    public void everyTenSqueezesSwitchTheButtonAndFillTheBucket() throws Exception {
        Milk_Activity game = startRound().get();
        View left = game.findViewById(R.id.btn_left);
        View right = game.findViewById(R.id.btn_right);
        View bucket = game.findViewById(R.id.image_backet);

        // Nine squeezes keep the right button highlighted and the bucket at milk01; the tenth
        // moves the highlight left and fills the bucket to milk02.
        squeeze(right, 9);
        assertEquals(R.drawable.milkhighright, drawable(right));
        assertEquals(R.drawable.milk01, drawable(bucket));
        squeeze(right, 1);
        assertEquals(R.drawable.milkhighleft, drawable(left));
        assertEquals(R.drawable.milkgrayright, drawable(right));
        assertFalse(right.isEnabled());
        assertEquals(R.drawable.milk02, drawable(bucket));
        squeeze(left, 10);
        assertEquals(R.drawable.milkhighright, drawable(right));
        assertFalse(left.isEnabled());
        assertEquals(R.drawable.milk03, drawable(bucket));
        squeeze(right, 10);
        assertEquals(R.drawable.milkhighleft, drawable(left));
        // After 40 squeezes the bucket is still milk03, so the bucket stops changing after the
        // second switch.
        squeeze(left, 10);
        assertEquals(R.drawable.milkhighright, drawable(right));
        assertEquals(R.drawable.milk03, drawable(bucket));
    }

    @Test
    public void fiftiethSqueezeEndsRoundAndUnlocksDonePanelLater() throws Exception {
        Milk_Activity game = startRound().get();
        View done = game.findViewById(R.id.ll_done);
        assertEquals(View.GONE, done.getVisibility());
        playRound(game);

        // The panel is still locked, so the tap must start no activity.
        tap(done);
        assertNull(next(game));
        assertEquals(View.GONE, game.findViewById(R.id.ll_touch).getVisibility());
        assertFalse(player(game, "player_bg").isPlaying());
        settle();
        assertPlays(player(game, "player"), R.raw.end);
        String time = text(game, R.id.timerValue);
        // Five seconds later the timer text is unchanged, so the clock stopped on the fiftieth
        // squeeze.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(time, text(game, R.id.timerValue));
        waitForDonePanel(game);
    }

    @Test
    public void donePanelOpensResultWithFinalTimeAndInterstitial() throws Exception {
        Milk_Activity game = startRound().get();
        // Clears the ad log entries left by the start screen, so only the ones from the done panel
        // are counted.
        ShadowLog.clear();
        Done_Screen result = openResult(game);

        // The result screen shows the same final time as the round.
        assertEquals(text(game, R.id.timerValue), text(result, R.id.timer_Value));
        assertEquals("ComicNoteSmooth.ttf", font(result, R.id.timer_Value));
        assertEquals(List.of("loaded", "shown", "loaded"), log("InterstitialAd"));
    }

    @Test
    public void playAgainStartsNewRoundFromZero() throws Exception {
        ActivityController<Milk_Activity> game = startRound();
        Done_Screen result = openResult(game.get());
        // Stops the first round before the new one starts, as leaving it would.
        game.pause().stop();

        result.findViewById(R.id.btn_playagain).performClick();
        Milk_Activity again = Robolectric.buildActivity(Milk_Activity.class, next(result)).setup().get();
        assertEquals("00:00", text(again, R.id.timerValue));
        assertEquals(View.GONE, again.findViewById(R.id.ll_done).getVisibility());
        squeeze(again.findViewById(R.id.btn_right), 1);
        assertEquals(R.drawable.milk01, drawable(again.findViewById(R.id.image_backet)));
    }

    @Test
    public void backIsIgnoredAndLeavingTheGameStopsSoundsAndFinishes() throws Exception {
        // Built with no intent, since only its back handling is checked.
        Done_Screen result = Robolectric.buildActivity(Done_Screen.class).setup().get();
        result.onBackPressed();
        assertFalse(result.isFinishing());

        ActivityController<Milk_Activity> game = startRound();
        squeeze(game.get().findViewById(R.id.btn_right), 1);
        game.get().onBackPressed();
        assertFalse(game.get().isFinishing());

        // Leaving the round must finish it and stop both sounds.
        game.pause().stop();
        assertTrue(game.get().isFinishing());
        assertFalse(player(game.get(), "player_bg").isPlaying());
        assertFalse(player(game.get(), "player").isPlaying());
        runTasks(10);
        // With the looper idle after draining, the timer has stopped reposting itself.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }

    @Test
    public void startAndGameScreensReportStartAndStopToTracker() throws Exception {
        ActivityController<Start_Screen> start = launch();
        start.get().findViewById(R.id.btn_milk).performClick();
        start.pause();
        ActivityController<Milk_Activity> game =
                Robolectric.buildActivity(Milk_Activity.class, next(start.get())).setup();
        start.stop();
        game.pause().stop();

        // Both starts come before either stop because the round is set up before the start screen
        // stops.
        assertEquals(List.of("activityStart Start_Screen", "activityStart Milk_Activity",
                "activityStop Start_Screen", "activityStop Milk_Activity"), log("EasyTracker"));
    }
}
