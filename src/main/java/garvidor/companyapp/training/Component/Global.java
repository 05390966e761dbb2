package garvidor.companyapp.training.Component;

import android.content.Context;
import android.os.Build;

public class Global {

    /**
     * From Android 10 (API 29) on, the app reads its own folder without a storage permission.
     */
    public static boolean checkNotNeedPermissionStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static ProviderFindFile getProviderFindFile(Context context) {
        return new ProviderFindFile(context);
    }
}
