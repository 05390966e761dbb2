package garvidor.companyapp.training.Component;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file. Each getter answers null where nothing
 * was saved.
 */
public class ClsSharedPreference {

    private static final String PREFERENCES_NAME = "app_preferences";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_LINK_VOICE_COMMENT = "link_voice_comment";
    private static final String KEY_LINK_NAME = "link_name";

    private final SharedPreferences preferences;

    public ClsSharedPreference(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /** The signed-in user's id. */
    public String get_uuid() {
        return preferences.getString(KEY_UUID, null);
    }

    public void set_uuid(String uuid) {
        preferences.edit().putString(KEY_UUID, uuid).apply();
    }

    /** The URL of the voice comment to stream. */
    public String getLinkVoiceComment() {
        return preferences.getString(KEY_LINK_VOICE_COMMENT, null);
    }

    public void setLinkVoiceComment(String link) {
        preferences.edit().putString(KEY_LINK_VOICE_COMMENT, link).apply();
    }

    /** The name of the chat voice file to play from the app's folder. */
    public String getLinkName() {
        return preferences.getString(KEY_LINK_NAME, null);
    }

    public void setLinkName(String name) {
        preferences.edit().putString(KEY_LINK_NAME, name).apply();
    }
}
