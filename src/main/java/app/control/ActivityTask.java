/*
 * Runs one deferred action against MainActivity, chosen by the kind fixed at construction. Kinds
 * 0, 1, 3 and any unlisted value re-read the status, and kind 2 reapplies the token currently held
 * by the token store. Kind 4 creates or refreshes a home-screen shortcut to MainActivity, using a
 * shared-preferences flag so that a pin request that returned without throwing is not repeated.
 */
package app.control;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;

import cz.calvotia.novastar.MainActivity;
import cz.calvotia.novastar.R;
import java.util.Iterator;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class ActivityTask implements Runnable {
    /**
     * Selects the branch in run; values outside 0 to 4 fall to the default, which acts like 0.
     */
    private final int kind;

    private final MainActivity activity;

    public ActivityTask(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        MainActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                activity.readStatus();
                break;
            case 1:
                activity.readStatus();
                break;
            case 2:
                activity.applyToken(activity.tokenStore().getToken(), null);
                break;
            case 3:
                activity.readStatus();
                break;
            case 4: {
                SharedPreferences prefs = activity.prefs();
                ShortcutManager manager = activity.getSystemService(ShortcutManager.class);
                // Without a shortcut service nothing is created and the flag stays untouched.
                if (manager == null) {
                    return;
                }

                Intent shortcutIntent = new Intent(activity, MainActivity.class);
                shortcutIntent.setAction(Intent.ACTION_MAIN);
                shortcutIntent.addCategory("android.intent.category.LAUNCHER");
                // NEW_TASK with CLEAR_TOP lets the launch start a task and clears any activities
                // above a running MainActivity.
                shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // The same fixed id is searched for below, so changing it here stops an existing
                // pin from being found.
                ShortcutInfo shortcut = new ShortcutInfo.Builder(activity, "calvotia_lite_home")
                        .setShortLabel(activity.getString(R.string.app_name))
                        .setLongLabel(activity.getString(R.string.app_name))
                        .setIcon(Icon.createWithResource(activity, R.drawable.app_launcher_icon))
                        .setIntent(shortcutIntent)
                        .build();

                // A linear search over the pinned list chooses between refreshing an existing pin
                // and requesting a new one.
                List<ShortcutInfo> pinned = manager.getPinnedShortcuts();
                boolean exists = false;
                if (!pinned.isEmpty()) {
                    Iterator<ShortcutInfo> iterator = pinned.iterator();
                    while (true) {
                        if (!iterator.hasNext()) {
                            break;
                        }

                        ShortcutInfo it = iterator.next();
                        if (Intrinsics.areEqual(it.getId(), "calvotia_lite_home")) {
                            exists = true;
                            break;
                        }
                    }
                }
                if (exists) {
                    try {
                        manager.updateShortcuts(CollectionUtilsKt.singletonListOf(shortcut));
                    } catch (Throwable error) {
                        // a failed shortcut update is ignored
                    }

                    // The flag is set because a pin exists, so if the user later removes it no new
                    // request follows.
                    prefs.edit().putBoolean("home_shortcut_requested_0_1_1", true).apply();
                    return;
                }
                // A request is made only while the flag is false and pinning is supported; a
                // request that throws leaves the flag false, so the next run tries again.
                if (!prefs.getBoolean("home_shortcut_requested_0_1_1", false)
                        && manager.isRequestPinShortcutSupported()) {
                    try {
                        manager.requestPinShortcut(shortcut, null);
                        prefs.edit().putBoolean("home_shortcut_requested_0_1_1", true).apply();
                    } catch (Throwable error) {
                        // a failed pin request is ignored
                    }
                }
                break;
            }
            default:
                activity.readStatus();
                break;
        }
    }
}
