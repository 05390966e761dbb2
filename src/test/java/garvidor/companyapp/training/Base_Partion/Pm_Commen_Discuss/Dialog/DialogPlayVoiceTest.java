/*
 * Robolectric tests of Dialog_Play_Voice that drive the real player on a bundled MP3 of 5184 ms,
 * which setUp reads from the test resources. open() grants WAKE_LOCK and builds the activity
 * through setup(), passing the file id and the voice type as extras. Chat voices are written to
 * the app's folder under the saved link name, and comment voices are served from a local HTTP
 * server. The player works on its own thread in real time while the main looper's clock stands
 * still, so play() and playUntil() alternate short real sleeps with equal looper advances. Stored
 * records are read back through DbAdapter, and a raw connection to companyapp.db is used to edit
 * one directly.
 */
package garvidor.companyapp.training.Base_Partion.Pm_Commen_Discuss.Dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import garvidor.companyapp.training.Base_Partion.Training.Model.Obj_ViewFile;
import garvidor.companyapp.training.Component.ClsSharedPreference;
import garvidor.companyapp.training.Data.DbAdapter;
import garvidor.companyapp.training.R;

@RunWith(RobolectricTestRunner.class)
public class DialogPlayVoiceTest {

    /**
     * The exact toast expected when there is no voice to play; it must match the app's text
     * character for character.
     */
    private static final String NO_CONTENT = "خطا در محتوای فایل";

    private final Application app = RuntimeEnvironment.getApplication();
    private final ClsSharedPreference preference = new ClsSharedPreference(app);
    /**
     * Filled in setUp. The short-clip test cuts it to 720 bytes before writing its file.
     */
    private byte[] voice;

    @Before
    public void setUp() throws Exception {
        preference.set_uuid("user-1");
        // A missing /voice.mp3 resource gives a null stream, so setUp fails here.
        try (InputStream in = getClass().getResourceAsStream("/voice.mp3")) {
            voice = in.readAllBytes();
        }
    }

    private ActivityController<Dialog_Play_Voice> open(String type, String idFile) {
        // Granting the permission first means the dialog builds its player during setup instead of
        // asking for the permission.
        shadowOf(app).grantPermissions(Manifest.permission.WAKE_LOCK);
        Intent intent = new Intent(app, Dialog_Play_Voice.class).putExtra("id_file", idFile).putExtra("type_voice", type);
        return Robolectric.buildActivity(Dialog_Play_Voice.class, intent).setup();
    }

    /** Leaves a chat voice file (5184 ms) in the app's folder, as the app would. */
    private void saveChatFile() throws Exception {
        preference.setLinkName("voice.mp3");
        Files.write(new File(app.getExternalFilesDir(null), "voice.mp3").toPath(), voice);
    }

    private ActivityController<Dialog_Play_Voice> openChatReady(String idFile) throws Exception {
        saveChatFile();
        ActivityController<Dialog_Play_Voice> controller = open("chat", idFile);
        // The play layout becomes clickable once the player is ready, as the first test checks, so
        // this waits for that.
        playUntil(() -> controller.get().playLayout.isClickable());
        return controller;
    }

    /** Runs the main looper with its clock following real time, for ms of it. */
    private static void play(long ms) throws InterruptedException {
        // Each 20 ms step sleeps and advances the looper by the same amount. play(100) runs five
        // steps, and a length that is not a multiple of 20 rounds up, so play(30) runs two.
        for (long played = 0; played < ms; played += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static void playUntil(BooleanSupplier condition) throws InterruptedException {
        for (int step = 0; !condition.getAsBoolean(); step++) {
            // Gives up after 400 steps of 20 ms, about eight seconds of real time.
            assertTrue("timed out", step < 400);
            play(20);
        }
    }

    /** Holds the clock in each of the next seconds of the file for more than a second of real
     * time, so that the listening thread notes each of them, and leaves it in the last. */
    private static void listenSeconds(int seconds) throws InterruptedException {
        for (int second = 0; second < seconds; second++) {
            // The first second needs no advance. listenSeconds(6) sleeps six times and advances
            // the clock five times, covering seconds 0 to 5 of the file.
            if (second > 0) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            }
            // 1300 ms rather than 1000 leaves a margin for the other thread's timing.
            Thread.sleep(1300);
        }
    }

    private static int drawableOf(android.graphics.drawable.Drawable drawable) {
        // Robolectric records which resource a drawable came from, so icons and backgrounds can be
        // compared with R.drawable ids.
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void opensWithLoadingUntilThePlayerIsReady() throws Exception {
        List<Runnable> held = new ArrayList<>();
        // Queues each AsyncTask instead of running it, which holds the dialog in its loading
        // state. Running the held tasks afterwards lets it finish loading.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        saveChatFile();
        Dialog_Play_Voice activity = open("chat", "").get();

        assertNotNull(activity.waveView);
        assertNotNull(activity.speedText);
        assertEquals(View.VISIBLE, activity.loadingIndicator.getVisibility());
        assertEquals(View.INVISIBLE, activity.playText.getVisibility());
        assertFalse(activity.playLayout.isClickable());

        held.forEach(Runnable::run);
        playUntil(() -> activity.playLayout.isClickable());
        assertEquals(View.GONE, activity.loadingIndicator.getVisibility());
        assertEquals(View.VISIBLE, activity.playText.getVisibility());
    }

    @Test
    public void asksForWakeLockAloneAndBuildsThePlayerOnceGranted() {
        Intent intent = new Intent(app, Dialog_Play_Voice.class).putExtra("type_voice", "chat");
        Dialog_Play_Voice activity = Robolectric.buildActivity(Dialog_Play_Voice.class, intent).setup().get();
        // Without the grant, the dialog requests only WAKE_LOCK and builds no player. After
        // granting, a tap on the play layout builds one.
        assertArrayEquals(new String[]{Manifest.permission.WAKE_LOCK},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertNull(activity.mPlayer);

        shadowOf(app).grantPermissions(Manifest.permission.WAKE_LOCK);
        activity.playLayout.performClick();
        assertNotNull(activity.mPlayer);

        assertTrue(Dialog_Play_Voice.hasPermissions(app));
        // With no names given, hasPermissions is true. It turns false as soon as one named
        // permission, here READ_EXTERNAL_STORAGE, is not granted.
        assertFalse(Dialog_Play_Voice.hasPermissions(app, Manifest.permission.WAKE_LOCK, Manifest.permission.READ_EXTERNAL_STORAGE));
    }

    @Test
    public void streamsTheLinkOverHttpAndClosesWithoutOne() throws Exception {
        // Port 0 lets the system pick a free port, which is read back to build the link.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        List<String> requested = new ArrayList<>();
        server.createContext("/voice.mp3", exchange -> {
            requested.add(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(200, voice.length);
            exchange.getResponseBody().write(voice);
            exchange.close();
        });
        server.start();
        try {
            preference.setLinkVoiceComment("http://127.0.0.1:" + server.getAddress().getPort() + "/voice.mp3");
            Dialog_Play_Voice activity = open("comment", "").get();
            // A position past 500 ms shows the fetched bytes were decoded and played, not merely
            // downloaded.
            playUntil(() -> activity.playLayout.isClickable() && activity.mPlayer.getCurrentPosition() > 500);
            assertEquals(5184, activity.mPlayer.getDuration());
            assertTrue(requested.contains("/voice.mp3"));
        } finally {
            server.stop(0);
        }

        // With no link the dialog toasts and finishes; play(100) gives it time to post the toast.
        preference.setLinkVoiceComment(null);
        Dialog_Play_Voice activity = open("comment", "").get();
        play(100);
        assertEquals(NO_CONTENT, ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void playsTheChatFileOfTheLinkNameAndToastsWithoutOne() throws Exception {
        Dialog_Play_Voice activity = openChatReady("").get();
        assertEquals(Uri.fromFile(new File(app.getExternalFilesDir(null), "voice.mp3")),
                activity.mPlayer.getCurrentMediaItem().playbackProperties.uri);
        playUntil(() -> activity.mPlayer.getCurrentPosition() > 500);

        preference.setLinkName(null);
        Dialog_Play_Voice without = open("chat", "").get();
        play(100);
        assertEquals(NO_CONTENT, ShadowToast.getTextOfLatestToast());
        // With no name the dialog toasts, and its player exists but stays at position 0.
        assertEquals(0, without.mPlayer.getCurrentPosition());
    }

    @Test
    public void playTogglesPauseWithItsLabelAndTheTicker() throws Exception {
        Dialog_Play_Voice activity = openChatReady("").get();
        assertEquals("توقف فایل", activity.playText.getText().toString());
        assertEquals(R.drawable.ic_pause_white_18dp, drawableOf(activity.playText.getCompoundDrawables()[2]));

        activity.playLayout.performClick();
        assertEquals("پخش فایل", activity.playText.getText().toString());
        assertEquals(R.drawable.ic_play_white_18dp, drawableOf(activity.playText.getCompoundDrawables()[2]));
        assertFalse(activity.mPlayer.getPlayWhenReady());
        // A marker: if the ticker kept running while paused, it would overwrite this within the
        // 1200 ms.
        activity.firstTimeText.setText("paused");
        play(1200);
        assertEquals("paused", activity.firstTimeText.getText().toString());

        activity.playLayout.performClick();
        assertEquals("توقف فایل", activity.playText.getText().toString());
        assertTrue(activity.mPlayer.getPlayWhenReady());
        play(200);
        assertNotEquals("paused", activity.firstTimeText.getText().toString());
    }

    @Test
    public void timeLabelsAndWaveFollowThePosition() throws Exception {
        Dialog_Play_Voice activity = openChatReady("").get();
        playUntil(() -> activity.mPlayer.getCurrentPosition() >= 2000);
        // One more 100 ms lets the ticker write the labels for the position just reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Labels read minutes, then whole seconds: 2000 ms shows "0 : 2", and the 5184 ms length
        // shows "0 : 5".
        assertEquals("0 : 2", activity.firstTimeText.getText().toString());
        assertEquals("0 : 5", activity.finalTimeText.getText().toString());
        // The wave holds a percent of 5184 ms. At 2000 ms that is about 38.6, and 3 points of
        // slack allow for the player still moving.
        assertEquals(100f * activity.mPlayer.getCurrentPosition() / 5184, activity.waveView.getProgress(), 3f);
    }

    @Test
    public void speedCyclesItsLabelBackgroundAndThePlayer() throws Exception {
        Dialog_Play_Voice activity = openChatReady("").get();
        View speedButton = activity.findViewById(R.id.rl_speed);
        // The first tap goes from 1.0X to 1.2X, with the primary background.
        speedButton.performClick();
        assertEquals("1.2X", activity.speedText.getText().toString());
        assertEquals(R.drawable.bg_btn_primary6, drawableOf(activity.speedBackground.getBackground()));
        // The speed reaches the player on its own thread, so the short play lets the new value
        // show up.
        play(200);
        assertEquals(1.2f, activity.mPlayer.getPlaybackParameters().speed, 0f);

        List<String> labels = new ArrayList<>();
        for (int tap = 0; tap < 4; tap++) {
            speedButton.performClick();
            labels.add(activity.speedText.getText().toString());
        }
        // Five speeds in a cycle: 1.0, 1.2, 1.5, 1.8, 2.0, then back to 1.0 with the gray
        // background.
        assertEquals(Arrays.asList("1.5X", "1.8X", "2.0X", "1.0X"), labels);
        assertEquals(R.drawable.bg_gray_dark, drawableOf(activity.speedBackground.getBackground()));
    }

    @Test
    public void dragOnTheWaveSeeksToItsPercent() throws Exception {
        Dialog_Play_Voice activity = openChatReady("").get();
        int width = activity.waveView.getWidth();
        assertTrue(width > 0);
        long now = SystemClock.uptimeMillis();
        // Down and up at half the width make the wave report 50 percent, so the player should seek
        // to 2592 ms, within 60 ms.
        activity.waveView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, width / 2f, 5, 0));
        activity.waveView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, width / 2f, 5, 0));
        assertEquals(5184 / 2, activity.mPlayer.getCurrentPosition(), 60);
    }

    private static Set<Thread> playbackThreads() {
        // Player threads carry the name ExoPlayer:Playback, so filtering by it shows whether a
        // released player's thread has ended.
        Set<Thread> threads = new HashSet<>(Thread.getAllStackTraces().keySet());
        threads.removeIf(thread -> !thread.getName().equals("ExoPlayer:Playback"));
        return threads;
    }

    @Test
    public void closeReleasesThePlayerAndTheEndOfTheFileCloses() throws Exception {
        List<Throwable> uncaught = new ArrayList<>();
        // Collects exceptions from any thread, so a crash on a background thread after release
        // fails the assertion below instead of passing unnoticed.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        Dialog_Play_Voice activity = openChatReady("file-9").get();
        SimpleExoPlayer player = activity.mPlayer;
        activity.findViewById(R.id.ivClose).performClick();
        assertNull(activity.mPlayer);
        assertTrue(activity.isFinishing());
        // Release ends the playback thread; waiting for that ensures the player is fully gone.
        playUntil(() -> !player.getPlaybackLooper().getThread().isAlive());
        // The listening thread outlives the player until destroy.
        Thread.sleep(1100);
        // The sleep spans more than a second, so the listening thread runs at least once more
        // without a player.
        assertEquals(new ArrayList<>(), uncaught);

        // Back, then destroy, leaves no player running.
        Set<Thread> before = playbackThreads();
        ActivityController<Dialog_Play_Voice> back = openChatReady("");
        back.get().onBackPressed();
        back.pause().stop().destroy();
        // Every playback thread still alive must have existed before this dialog opened, which
        // means its player's thread has ended.
        playUntil(() -> before.containsAll(playbackThreads()));

        Dialog_Play_Voice ended = openChatReady("").get();
        // Left playing, the 5184 ms file ends; the dialog then drops its player, finishes and
        // resets the label.
        playUntil(() -> ended.mPlayer == null);
        assertTrue(ended.isFinishing());
        assertEquals("پخش فایل", ended.playText.getText().toString());
    }

    private Obj_ViewFile stored(String idFile) {
        DbAdapter dbAdapter = new DbAdapter(app);
        dbAdapter.open();
        Obj_ViewFile viewFile = dbAdapter.SELECT_ViewFile("user-1", idFile);
        dbAdapter.close();
        return viewFile;
    }

    @Test
    public void recordsTheListeningAndRestoresIt() throws Exception {
        ActivityController<Dialog_Play_Voice> first = openChatReady("file-7");
        listenSeconds(6);
        // Six seconds heard, 0 to 5, cover the whole 5184 ms file, so the completion count is 1.
        assertEquals(1, first.get().completeCount);
        // The record is read only after destroy.
        first.pause().stop().destroy();
        Obj_ViewFile viewFile = stored("file-7");
        assertEquals("1", viewFile.getCount_complete());
        assertEquals("online", viewFile.getSource());
        assertEquals("0", viewFile.getIsSend());
        // After a complete listen, the stored position is 0.
        assertEquals("0", viewFile.getTime());
        android.database.sqlite.SQLiteDatabase db = app.openOrCreateDatabase("companyapp.db", 0, null);
        // Stores a position directly so the next open has to seek to it.
        db.execSQL("UPDATE view_file SET time = ?", new Object[]{"3000"});

        ActivityController<Dialog_Play_Voice> second = openChatReady("file-7");
        assertEquals(1, second.get().completeCount);
        // The restored count and the seek show that the dialog read the row back when it opened.
        assertTrue(second.get().mPlayer.getCurrentPosition() >= 3000);
        listenSeconds(2);
        second.pause().stop().destroy();
        Obj_ViewFile updated = stored("file-7");
        assertEquals("1", updated.getCount_complete());
        // The seconds stored before (none, or the one heard after the count) come first.
        assertTrue(updated.getArrayWatchTime(), updated.getArrayWatchTime().matches("\\[(5, )?3, 4]"));
        // The second listen updated the existing row instead of adding another.
        assertEquals(1, android.database.DatabaseUtils.queryNumEntries(db, "view_file"));
        db.close();
    }

    @Test
    public void aListenShortOfAllSecondsIsNotComplete() throws Exception {
        ActivityController<Dialog_Play_Voice> controller = openChatReady("file-8");
        listenSeconds(5);
        controller.pause().stop().destroy();
        Obj_ViewFile viewFile = stored("file-8");
        // Seconds 0 to 4 fall one short of the six seconds, 0 to 5, that the file spans, so
        // nothing is complete, though percent_watch still reads 100.
        assertEquals("0", viewFile.getCount_complete());
        assertEquals("[0, 1, 2, 3, 4]", viewFile.getArrayWatchTime());
        assertEquals("100", viewFile.getPercent_watch());

        // A clip of 720 ms, shorter than a second.
        voice = Arrays.copyOf(voice, 720);
        ActivityController<Dialog_Play_Voice> shortClip = openChatReady("file-short");
        // One 1300 ms sleep is enough for second 0 to be noted.
        Thread.sleep(1300);
        shortClip.pause().stop().destroy();
        assertEquals("1", stored("file-short").getCount_complete());
    }
}
