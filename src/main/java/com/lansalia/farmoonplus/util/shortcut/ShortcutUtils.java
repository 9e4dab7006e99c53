/*
 * Wraps the system ShortcutManager, which the constructor fetches only on API 25 and later; each
 * method returns quietly when it is null. addDynamicShortCut turns a Shortcut into a ShortcutInfo
 * whose intent relaunches the calling activity's class with the shortcut's action and extra. The
 * enable and disable methods find the shortcut by its id.
 */
package com.lansalia.farmoonplus.util.shortcut;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

import java.util.Collections;

/** Dynamic launcher shortcuts (Android 7.1 and later; on older systems nothing happens). */
public class ShortcutUtils {
    private final ShortcutManager shortcutManager;

    public ShortcutUtils(Context context) {
        // N_MR1 is API 25, the first level with ShortcutManager; below it the field stays null.
        shortcutManager = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1
                ? context.getSystemService(ShortcutManager.class) : null;
    }

    /** Adds the shortcut; its intent opens the given activity with the shortcut's action and extra. */
    public void addDynamicShortCut(Shortcut shortcut, Activity activity) {
        if (shortcutManager == null)
            return;
        // activity.getClass() makes the shortcut open the same activity that added it.
        Intent intent = new Intent(activity, activity.getClass())
                .setAction(shortcut.intentAction)
                .putExtra(shortcut.extraKey, shortcut.extraValue);
        ShortcutInfo info = new ShortcutInfo.Builder(activity, shortcut.id)
                .setShortLabel(shortcut.shortLabel)
                .setLongLabel(shortcut.longLabel)
                .setIcon(Icon.createWithResource(activity, shortcut.icon))
                .setIntent(intent)
                .build();
        // Adds one shortcut; an existing dynamic shortcut with the same id is updated instead.
        shortcutManager.addDynamicShortcuts(Collections.singletonList(info));
    }

    public void enableDynamicShortCut(Shortcut shortcut) {
        if (shortcutManager != null)
            shortcutManager.enableShortcuts(Collections.singletonList(shortcut.id));
    }

    public void disableDynamicShortCut(Shortcut shortcut) {
        if (shortcutManager != null)
            shortcutManager.disableShortcuts(Collections.singletonList(shortcut.id));
    }
}
