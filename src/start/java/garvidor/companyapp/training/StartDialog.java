/*
 * Runs the playback dialog by hand under Robolectric against a real voice, either an http link or
 * the path of a local MP3. System properties supply the voice, the voice type, the user, the file
 * id and the number of seconds. The voice type is "comment" for http links and "chat" otherwise,
 * unless type_voice is given. For chat, the file is copied into the app's folder and only its name
 * is saved; for comment, the link itself is saved. Each pass of the loop moves the main looper's
 * clock forward by the real time just slept, then prints the two time labels and the play label.
 * It stops early once the dialog finishes, and finally taps close.
 */
package garvidor.companyapp.training;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import garvidor.companyapp.training.Base_Partion.Pm_Commen_Discuss.Dialog.Dialog_Play_Voice;
import garvidor.companyapp.training.Component.ClsSharedPreference;

/**
 * The start: opens the dialog under Robolectric, its host here, as the rest of the app would,
 * plays it for some seconds with the clock following real time, then taps close.
 * mvn -B -q test -Dtest=StartDialog -Dvoice=URL_OR_MP3 [-Dtype_voice=chat] [-Did_file=ID] [-Duser=ID] [-Dseconds=N]
 */
@RunWith(RobolectricTestRunner.class)
public class StartDialog {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String voice = System.getProperty("voice");
        // Without -Dvoice the property is null and startsWith throws, so that property is
        // required.
        String type = System.getProperty("type_voice", voice.startsWith("http") ? "comment" : "chat");
        ClsSharedPreference preference = new ClsSharedPreference(app);
        preference.set_uuid(System.getProperty("user", "user-1"));
        if (type.equals("chat")) {
            File file = new File(voice);
            preference.setLinkName(file.getName());
            Files.copy(file.toPath(), new File(app.getExternalFilesDir(null), file.getName()).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        } else {
            preference.setLinkVoiceComment(voice);
        }
        // Granted as Android does at install.
        shadowOf(app).grantPermissions(Manifest.permission.WAKE_LOCK);
        Intent intent = new Intent(app, Dialog_Play_Voice.class)
                .putExtra("id_file", System.getProperty("id_file", "")).putExtra("type_voice", type);
        Dialog_Play_Voice activity = Robolectric.buildActivity(Dialog_Play_Voice.class, intent).setup().get();

        int seconds = Integer.getInteger("seconds", 10);
        long clock = System.currentTimeMillis();
        for (int second = 1; second <= seconds && !activity.isFinishing(); second++) {
            // Advancing by the measured time rather than a fixed step keeps the looper's clock
            // level with the player, which runs in real time.
            for (long now = clock; now < clock + 1000; now = System.currentTimeMillis()) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(System.currentTimeMillis() - now));
            }
            // Adding exactly 1000 ms instead of rereading the time stops drift: if one pass ends
            // at 1030 ms, the next still ends at 2000 ms.
            clock += 1000;
            System.out.println(second + " s: " + activity.firstTimeText.getText() + " / "
                    + activity.finalTimeText.getText() + " | " + activity.playText.getText());
        }
        activity.findViewById(R.id.ivClose).performClick();
        System.out.println("closed: " + activity.isFinishing());
    }
}
