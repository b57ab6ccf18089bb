// Stand-in for an unknown support library's settings (not served here): keeps the flag it gets.
package support.common.settings;

public class LibrarySettings {

    private static boolean sEnabled;

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }
}
