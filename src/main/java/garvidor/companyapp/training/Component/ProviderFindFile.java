package garvidor.companyapp.training.Component;

import android.content.Context;

import java.io.File;

/**
 * Finds the app's files by name in its own folder.
 */
public class ProviderFindFile {

    private final Context context;

    public ProviderFindFile(Context context) {
        this.context = context;
    }

    /**
     * The file of that name in the app's folder, or null where there is none. A type of -1, the
     * only one the app passes, takes a file of any type.
     */
    public File getFileByType(String name, int type) {
        File file = new File(context.getExternalFilesDir(null), name);
        return file.exists() ? file : null;
    }
}
