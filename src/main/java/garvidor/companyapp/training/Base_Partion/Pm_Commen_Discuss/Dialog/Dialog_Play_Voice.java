/*
 * Plays one voice clip with ExoPlayer in a dialog-style screen and records how much of it the user
 * heard. onCreate binds the views and data sources, then rl_paly builds a placeholder player and
 * runs Asynccreate, whose onPostExecute builds the real player in initPlayFile, seeks to the
 * stored position and starts playback. When an id_file is given, getTime starts a thread that adds
 * each played second to arrayTime and raises completeCount once nearly every second has been
 * heard. Meanwhile updateSeekBarTime refreshes the waveform, time labels and speed every 100 ms on
 * the main thread. Progress stored for the same user and id_file is read by checkIsExistItem at
 * start and written back by saveTimes in onDestroy.
 */
package garvidor.companyapp.training.Base_Partion.Pm_Commen_Discuss.Dialog;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.wang.avi.AVLoadingIndicatorView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rm.com.audiowave.AudioWaveView;
import rm.com.audiowave.OnProgressListener;

import garvidor.companyapp.training.Base_Partion.Training.Model.Obj_ViewFile;
import garvidor.companyapp.training.Component.ClsSharedPreference;
import garvidor.companyapp.training.Component.Global;
import garvidor.companyapp.training.Data.DbAdapter;
import garvidor.companyapp.training.R;

public class Dialog_Play_Voice extends AppCompatActivity implements Player.EventListener {


    public AVLoadingIndicatorView loadingIndicator;
    /**
     * Null before the permissions are granted and after close or the end of playback; the tracking
     * thread reads this field, so setting it to null is what ends that thread.
     */
    public SimpleExoPlayer mPlayer;
    public TextView playText;
    public TextView firstTimeText;
    public TextView finalTimeText;
    public TextView speedText;
    public View speedBackground;
    public RelativeLayout playLayout;
    public AudioWaveView waveView;

    /**
     * Both are in milliseconds, refreshed from the player by updateSeekBarTime and shown as
     * minutes and seconds.
     */
    private long timeElapsed = 0, finalTime = 0;
    /**
     * Created while the activity is constructed on the main thread, so updateSeekBarTime runs
     * there and may touch views.
     */
    private Handler durationHandler = new Handler();


    public Obj_ViewFile viewFile;
    private DbAdapter dbAdapter;
    /**
     * Last duration seen by the tracking thread; it stays null until a pass finds the player set
     * to play, and saveTimes does nothing while it is null.
     */
    private Long fileDuration;
    /**
     * Complete listens, loaded from the stored record and incremented by the tracking thread.
     */
    public int completeCount;
    /**
     * Start position in milliseconds from the stored record, 0 when there is none; saveTimes
     * writes it back as loaded.
     */
    private int time_video = 0;
    private ClsSharedPreference sharedPreference;


    /**
     * Shared by every player that newPlayer builds.
     */
    private DefaultTrackSelector trackSelector;
    public MediaSource mediaSource;
    public DefaultDataSourceFactory dataSourceFactory;


    public final int requestCode = 1;
    public String[] permissions =
            {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.WAKE_LOCK};
    private Context contInst;
    public String typeVoice;
    private String id_file;
    public Asynccreate asyncTask;
    /**
     * Rate chosen by rl_speed; updateSeekBarTime pushes it to the player, and the tracking thread
     * divides its sleep by the player's rate.
     */
    private float speed = 1.0f;
    public final Handler eventHandler = new Handler();

    /**
     * Must run after setContentView, since every lookup reads the inflated layout; the three click
     * handlers route to rl_paly, rl_speed and close.
     */
    private void bindViews() {
        waveView = this.findViewById(R.id.wave);
        finalTimeText = this.findViewById(R.id.tvPlayeFile_finalTime);
        firstTimeText = this.findViewById(R.id.tvPlayeFile_firstTime);
        playLayout = this.findViewById(R.id.rl_paly);
        playText = this.findViewById(R.id.tv_play);
        speedText = this.findViewById(R.id.tvSpeed);
        loadingIndicator = this.findViewById(R.id.AVLoading);
        speedBackground = this.findViewById(R.id.rl_bg_speed);
        View rl_speed = this.findViewById(R.id.rl_speed);

        playLayout.setOnClickListener(view -> rl_paly());

        rl_speed.setOnClickListener(view -> rl_speed());

        View ivClose = this.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(view -> close(view));
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


    /**
     * Reschedules itself every 100 ms until startPlayStopFile, close, onDestroy or the end
     * listener removes it. Besides the labels it reapplies speed on each tick, which is how a
     * change made in rl_speed reaches the player within about 100 ms while playing.
     */
    private Runnable updateSeekBarTime = new Runnable() {
        @Override
        public void run() {
            //update timer progress again
            if (mPlayer != null) {
                timeElapsed = mPlayer.getCurrentPosition();
                finalTime = mPlayer.getDuration();
            } else {
                timeElapsed = 0;
                finalTime = 0;
            }

            mPlayer.setPlaybackParameters(new PlaybackParameters(speed));

            try {
                // Float division, so a zero duration yields infinity or NaN instead of throwing,
                // and an unknown negative duration gives a negative value; the range check drops
                // both. Example: position 30000 of 120000 ms gives 25.
                float percent = ((float) (mPlayer.getCurrentPosition() * 100L) / mPlayer.getDuration());
                if (percent > 0 && percent <= 100)
                    waveView.setProgress(percent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Minutes, then the leftover seconds: 125000 ms gives 2 minutes and 125 - 120 = 5
            // seconds, shown as 2 : 5 with no zero padding.
            firstTimeText.setText(String.format("%d : %d", TimeUnit.MILLISECONDS.toMinutes(timeElapsed), TimeUnit.MILLISECONDS.toSeconds(timeElapsed) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeElapsed))));
            // Left unchanged while the duration is still unknown or zero.
            if (finalTime > 0)
                finalTimeText.setText(String.format("%d : %d", TimeUnit.MILLISECONDS.toMinutes(finalTime), TimeUnit.MILLISECONDS.toSeconds(finalTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(finalTime))));

            durationHandler.postDelayed(this, 100);

        }
    };

    /**
     * Seconds of the file that have been played, each stored once. Synchronized, as the listening
     * thread adds to it while the main thread saves it.
     */
    private List<Integer> arrayTime = Collections.synchronizedList(new ArrayList());


    /**
     * Releasing and nulling mPlayer here makes onDestroy skip its own release and makes the
     * tracking thread leave its loop; saveTimes still runs from onDestroy after finish.
     */
    public void close(View view) {
        if (asyncTask != null) {
            asyncTask.cancel(true);
        }
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
        durationHandler.removeCallbacks(updateSeekBarTime);
        finish();
    }

    /**
     * Local wall-clock time as yyyy-MM-dd HH:mm:ss in the US locale, so the digits stay ASCII
     * whatever the device language; used as the end date of a new record.
     */
    public String getCurrentTimeUsingCalendar() {
        Calendar cal = Calendar.getInstance();
        Date date = cal.getTime();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        return dateFormat.format(date);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        if (asyncTask != null) {
            asyncTask.cancel(true);
        }
        if (durationHandler != null && updateSeekBarTime != null) {
            durationHandler.removeCallbacks(updateSeekBarTime);
        }
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
        if (viewFile != null && id_file != null) {
            saveTimes();
        }
        super.onDestroy();
    }

    /**
     * Does nothing in the background. It only defers player setup to onPostExecute on the main
     * thread, which runs after onCreate has returned, so checkIsExistItem has already set
     * time_video by then.
     */
    public class Asynccreate extends AsyncTask<Void, Void, Void> {


        @Override
        public Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            initPlayFile();
            // Added at once to the player that initPlayFile last assigned: added 100 ms later, it
            // missed STATE_READY from a player that got ready sooner.
            addPlayerListener();
            // The stored position goes to the player that plays, not to the one getTime saw.
            mPlayer.seekTo(time_video);
            // The duration is usually still unknown right after prepare; updateSeekBarTime
            // refreshes both values.
            finalTime = mPlayer.getDuration();
            timeElapsed = mPlayer.getCurrentPosition();
            // The new player is not playing yet, so this takes the play branch: it sets
            // play-when-ready, starts the ticker and shows the pause label.
            startPlayStopFile();
        }

        private void addPlayerListener() {
            mPlayer.addListener(new Player.EventListener() {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    // Ready with play requested means the first buffer is loaded, so it unlocks
                    // the play control that rl_paly locked and swaps the spinner for the label.
                    if (playWhenReady && playbackState == Player.STATE_READY) {
                        playLayout.setClickable(true);
                        loadingIndicator.setVisibility(View.GONE);
                        playText.setVisibility(View.VISIBLE);
                        mPlayer.setPlayWhenReady(true);
                    } else if (playbackState == Player.STATE_ENDED) {
                        if (mPlayer != null) {
                            mPlayer.stop();
                            mPlayer.release();
                            mPlayer = null;
                            playText.setText("پخش فایل");
                            playText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_play_white_18dp, 0);
                            playText.setCompoundDrawablePadding(4);
                        }
                        durationHandler.removeCallbacks(updateSeekBarTime);
                        finish();
                    }
                }
            });
        }
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        setFinishOnTouchOutside(false);
        setContentView(R.layout.dialog_play_voice);
        bindViews();
        contInst = this;
        dbAdapter = new DbAdapter(this);

        sharedPreference = new ClsSharedPreference(contInst);
        id_file = getIntent().getStringExtra("id_file");
        typeVoice = getIntent().getStringExtra("type_voice");

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        // fixed sample data drawn by the waveform view
        byte[] samples = new byte[]{96, 0, 15, 91, 49, 77, 1, 1, 122, 96, 10, 38, 121, 14, 37, 29, 92, 18, 24, 21, 64,
                6, 61, 25, 10, 95, 25, 21, 19, 19, 89, 113, 14, 34, 92, 105, 65, 49, 22, 120, 3, 18, 124, 2, 45, 23, 90, 32, 0, 122, 1,
                14, 13, 99, 36, 21, 123, 18, 32, 60, 87, 98, 78, 31, 13, 72, 38, 5, 76, 18, 65, 67, 12, 20, 15, 15, 105, 51,
                91, 8, 54, 78, 105, 62, 63, 50, 16, 78, 9, 56, 66, 25, 51, 95, 55, 5, 67, 65, 99, 57, 126, 113, 71, 37, 28, 71, 101,
                37, 20, 67, 9, 11, 117, 15, 108, 33, 10, 5, 99, 60, 102, 68, 49, 117, 25, 24, 34, 60, 112, 126, 93, 7, 30, 65,
                18, 124, 2, 45, 23, 90, 32, 0, 122, 1, 14, 13, 99, 36, 21, 123, 18, 32, 60, 87, 98, 78, 31, 13, 72, 38, 5, 76, 18, 65, 67};

        waveView.setScaledData(samples);


        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

        dataSourceFactory = new DefaultDataSourceFactory(this, bandwidthMeter,
                new DefaultHttpDataSourceFactory(Util.getUserAgent(this, getResources().getString(R.string.app_name)),
                        bandwidthMeter));


        rl_paly();

        if (id_file != null && !id_file.equals("")) {
            checkIsExistItem();
            getTime();
        }
    }


    /**
     * Runs only if rl_paly already created a player, so without the permissions at start nothing
     * is tracked. It is called before Asynccreate has posted its result, so mPlayer here is still
     * the placeholder.
     */
    private void getTime() {

        if (mPlayer == null)
            return;

        mPlayer.seekTo(time_video);
        // records each played second; once nearly all seconds were played, one complete listen is counted
        Thread thread = new Thread() {

            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void run() {

                // The loop ends when the activity is destroyed or the player is gone, after close or
                // the end of the file. It reads the mPlayer field once on each pass, so it follows
                // whichever player instance is current.
                while (true) {
                    try {
                        SimpleExoPlayer player = mPlayer;
                        if (isDestroyed() || player == null) {
                            break;
                        }
                        if (player.getPlayWhenReady()) {
                            // Whole seconds of position: 61500 ms records second 61.
                            int currentSec = (int) (player.getCurrentPosition() / 1000);
                            if (!arrayTime.contains(currentSec)) {
                                arrayTime.add(currentSec);
                            }
                            fileDuration = player.getDuration();
                            // More than 98 percent of the seconds counts as a full listen. For a
                            // 60000 ms file the threshold is 58.8, so the 59th distinct second
                            // raises completeCount and clears the list for the next listen.
                            if (player.getDuration() > 0 && arrayTime.size() > (player.getDuration() * 0.98 / 1000)) {
                                completeCount++;
                                arrayTime.clear();
                            }
                        }
                        // Sleeping 990 ms divided by the rate keeps each pass under one second of
                        // media: at 2x it sleeps 495 ms, about 990 ms of audio, so no whole second
                        // is stepped over.
                        Thread.sleep((long) (990 / player.getPlaybackParameters().speed));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * Serves both the first start and the play button. With no player it builds a placeholder and
     * starts Asynccreate; otherwise it toggles playback. Without the permissions it only requests
     * them.
     */
    public void rl_paly() {
        // When Global.checkNotNeedPermissionStorage is true, only WAKE_LOCK is checked, and the
        // field keeps that shorter array for later calls.
        if (Global.checkNotNeedPermissionStorage())
            permissions = new String[]{Manifest.permission.WAKE_LOCK};

        if (!hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        } else {
            if (mPlayer == null) {
                // Placeholder only: a non-null mPlayer stops a later tap from starting another
                // task, and initPlayFile releases it.
                mPlayer = new SimpleExoPlayer.Builder(this).build();
                mPlayer.setThrowsWhenUsingWrongThread(false);
                loadingIndicator.setVisibility(View.VISIBLE);
                playText.setVisibility(View.INVISIBLE);
                playLayout.setClickable(false);
                asyncTask = new Asynccreate();
                asyncTask.execute();
            } else {
                startPlayStopFile();
            }
        }
    }

    /**
     * Cycles 1.0, 1.2, 1.5, 1.8, 2 and back to 1. Exact float comparison holds because speed only
     * ever takes these literal values. Any rate above 1 keeps the highlighted background, and the
     * return to 1 restores the gray one.
     */
    public void rl_speed() {
        speedBackground.setBackground(getResources().getDrawable(R.drawable.bg_btn_primary6));
        if (speed == 1.0f)
            speed = 1.2f;
        else if (speed == 1.2f)
            speed = 1.5f;
        else if (speed == 1.5f)
            speed = 1.8f;
        else if (speed == 1.8f)
            speed = 2f;
        else {
            speed = 1;
            speedBackground.setBackground(getResources().getDrawable(R.drawable.bg_gray_dark));
        }
        speedText.setText(speed + "X");
    }

    /**
     * Share of distinct seconds heard since the last full listen, because the tracking thread
     * clears the list on each completion. Example: 30 seconds recorded in a 45000 ms file give 100
     * * 30 / 45 = 66, with integer division truncating. fileDuration must be non-null, which
     * saveTimes checks first.
     */
    private String calcPercentView() {
        // A file shorter than a second counts as one second.
        int seconds = Math.max(1, (int) (fileDuration / 1000));
        int percent_see = 100 * arrayTime.size() / seconds;
        return String.valueOf(percent_see);
    }

    /**
     * A stored watch-time string means there is a record to update. Otherwise a new record is
     * inserted with one view, the online source and the current time as end date. The list is
     * stored in its toString form, which strConvToList parses back.
     */
    private void saveTimes() {
        if (fileDuration == null) {
            return;
        }
        if (viewFile.getArrayWatchTime() != null) {
            dbAdapter.open();
            dbAdapter.UPDATE_ViewFile_final(sharedPreference.get_uuid(), id_file, calcPercentView(), arrayTime.toString(), String.valueOf(completeCount), "0", time_video, "online");
        } else {
            dbAdapter.open();
            Obj_ViewFile item = new Obj_ViewFile();

            String str_time = getCurrentTimeUsingCalendar();
            item.setId_file(id_file);
            item.setCount_view(1);
            item.setId_user(sharedPreference.get_uuid());
            item.setSource("online");
            item.setTime(String.valueOf(time_video));
            item.setType_file("video");

            item.setStart_date("");
            item.setEnd_date(str_time);
            item.setCount_complete(String.valueOf(completeCount));
            item.setPercent_watch(calcPercentView());
            item.setArrayWatchTime(arrayTime.toString());
            item.setIsSend("0");
            dbAdapter.INSERT_ViewFile(item);
        }
        dbAdapter.close();
    }

    /**
     * Restores the saved seconds, complete count and start position; with no record all three keep
     * their defaults.
     */
    private void checkIsExistItem() {
        viewFile = getArrayFromDb();
        if (viewFile != null) {
            if (viewFile.getArrayWatchTime() != null && !viewFile.getArrayWatchTime().equals("")) {
                // strConvToList fills the existing synchronized list and returns it, so this
                // assignment keeps the same list.
                this.arrayTime = strConvToList(viewFile.getArrayWatchTime());
            }
            if (viewFile.getCount_complete() != null) {
                this.completeCount = Integer.parseInt(viewFile.getCount_complete());
            }
            if (viewFile.getTime() != null && !viewFile.getTime().equals(""))
                time_video = Integer.parseInt(viewFile.getTime());
            else
                time_video = 0;
        }
    }

    /**
     * Also stores the record in viewFile; the result is null when the database has none for this
     * user and file.
     */
    private Obj_ViewFile getArrayFromDb() {
        dbAdapter.open();
        this.viewFile = dbAdapter.SELECT_ViewFile(sharedPreference.get_uuid(), id_file);
        dbAdapter.close();

        return viewFile;
    }

    /**
     * Strips brackets and spaces and splits on commas, so [3, 4, 4] adds 3 and 4 once each, and an
     * empty string adds nothing. A number that fails to parse stops the loop, and the values added
     * before it are kept.
     */
    private List<Integer> strConvToList(String str) {
        try {
            if (str.length() > 0) {

                String[] str_array = str.replace("[", "").replace("]", "").replace(" ", "").split(",");

                for (String str_me : str_array) {
                    if (!arrayTime.contains(Integer.parseInt(str_me))) {
                        arrayTime.add(Integer.parseInt(str_me));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayTime;
    }


    /**
     * true shows the pause label and icon, meaning playback is on; false shows the play label.
     */
    private void ChangeiconPlayPause(boolean playPause) {
        if (playPause) {
            playText.setText("توقف فایل");
            playText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_pause_white_18dp, 0);
            playText.setCompoundDrawablePadding(4);
        } else {
            playText.setText("پخش فایل");
            playText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_play_white_18dp, 0);
            playText.setCompoundDrawablePadding(4);
        }
    }


    /**
     * Decides by isPlaying, so a player that is paused or still buffering takes the play branch.
     * Pausing also removes the ticker, so the labels and speed stay frozen while paused.
     */
    private void startPlayStopFile() {
        boolean playPause;
        if (mPlayer.isPlaying()) {
            playPause = false;
            mPlayer.setPlayWhenReady(false);
            durationHandler.removeCallbacks(updateSeekBarTime);
        } else {
            playPause = true;
            mPlayer.setPlayWhenReady(true);
            durationHandler.postDelayed(updateSeekBarTime, 0);
        }
        ChangeiconPlayPause(playPause);
    }

    /**
     * Chat clips come from a local file found by the link name; others stream from the stored
     * comment link through the data source factory, which also handles HTTP. Without a link name
     * it returns before wake mode and the seek listener are set, and the player stays unprepared.
     * Without a comment link it finishes the activity. An exception is printed, and the player is
     * kept as built.
     */
    private void initPlayFile() {
        // The player that rl_paly built only marked the loading; it is released, not leaked.
        mPlayer.release();
        mPlayer = newPlayer();
        try {
            if (typeVoice != null && typeVoice.equals("chat")) {

                if (sharedPreference.getLinkName() == null) {
                    Toast.makeText(this, "خطا در محتوای فایل", Toast.LENGTH_SHORT).show();
                    return;
                }

                File file = Global.getProviderFindFile(contInst).getFileByType(sharedPreference.getLinkName(), -1);
                if (file != null && file.exists()) {
                    mediaSource = buildMediaSource(Uri.fromFile(file));

                    mPlayer.setPlayWhenReady(true);
                    mPlayer.prepare(mediaSource);
                }
            } else {
                if (sharedPreference.getLinkVoiceComment() != null) {
                    Uri extractorUri = Uri.parse(sharedPreference.getLinkVoiceComment());
                    mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory())
                            .createMediaSource(extractorUri);
                    mPlayer.release();
                    mPlayer = newPlayer();

                    mPlayer.addListener(this);
                    mPlayer.prepare(mediaSource, false, false);
                    mPlayer.setPlayWhenReady(true);
                } else {
                    finish();
                    Toast.makeText(contInst, "خطا در محتوای فایل", Toast.LENGTH_SHORT).show();
                }
            }
            // Holds a wake lock during playback, which needs the WAKE_LOCK permission.
            mPlayer.setWakeMode(C.WAKE_MODE_LOCAL);

            waveView.setOnProgressListener(new OnProgressListener() {
                @Override
                public void onProgressChanged(float progress, boolean byUser) {
                    if (byUser) {
                        // Progress is a percentage: dragging to 40 on a 150000 ms clip seeks to
                        // 60000 ms.
                        mPlayer.seekTo((int) (mPlayer.getDuration() * progress / 100f));
                    }
                }

                @Override
                public void onStartTracking(float progress) {

                }

                @Override
                public void onStopTracking(float progress) {

                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses the factory's default extractors; here it builds sources only for local chat files.
     */
    private MediaSource buildMediaSource(Uri uri) {
        return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
    }

    /**
     * The getTime thread reads the player from its own thread, which this player only logs.
     */
    private SimpleExoPlayer newPlayer() {
        SimpleExoPlayer player = new SimpleExoPlayer.Builder(contInst).setTrackSelector(trackSelector)
                .setLoadControl(new DefaultLoadControl()).build();
        player.setThrowsWhenUsingWrongThread(false);
        return player;
    }

    /**
     * True only if every listed permission is granted; a null context, a null array or an empty
     * array also gives true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
}
