// Stand-in for an unknown support library that the app installs its context into (not served here):
// keeps the application it gets.
package support.loader;

import android.app.Application;

public class ContextInstaller {

    private static Application sApplication;

    public static void install(Application application) {
        sApplication = application;
    }
}
