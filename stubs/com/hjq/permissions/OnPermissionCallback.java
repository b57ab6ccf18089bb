// Stand-in for XXPermissions (com.github.getActivity:XXPermissions, not served here): the result callback.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /**
     * The granted permissions; all is true when every requested one was granted.
     */
    void onGranted(List<String> permissions, boolean all);

    /**
     * The denied permissions; never is true when one of them was denied for good ("don't ask
     * again"), so only the settings page can grant it.
     */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
