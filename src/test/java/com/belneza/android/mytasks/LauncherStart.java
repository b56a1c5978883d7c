/*
 * Starts the app the way the launcher does and prints what the first screen shows. Its one
 * assertion is that the manifest declares a launcher activity. The title, drawer items, visible
 * task rows and empty-view message are read through ids from the main screen's layout.
 */
package com.belneza.android.mytasks;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The start: plays the launcher's part. Resolves the MAIN/LAUNCHER activity from the manifest
 * through the PackageManager, starts it as Android would and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherStart {

    @Test
    public void start() throws Exception {
        // setPackage limits resolution to this app's own activities.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        assertNotNull("no launcher activity", info);
        // The resolved class is set on the intent, so the activity receives the explicit intent a
        // launcher would send.
        launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        // Idling the main looper runs work posted during startup before the screen is read.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();

        System.out.println("Screen: " + activity.getTitle());
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < drawer.size(); i++) {
            System.out.println("Drawer: " + drawer.getItem(i).getTitle() + (drawer.getItem(i).isChecked() ? " (checked)" : ""));
        }
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // getChildCount counts only the rows laid out, not every item in the adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView description = list.getChildAt(i).findViewById(R.id.task_description_enhanced_view);
            TextView due = list.getChildAt(i).findViewById(R.id.date_value_tv);
            System.out.println("Task: " + description.getText() + " | " + due.getText());
        }
        View empty = activity.findViewById(R.id.empty_view);
        if (empty.getVisibility() == View.VISIBLE) {
            // The empty view's first child is read as its message.
            System.out.println("Empty: " + ((TextView) ((android.view.ViewGroup) empty).getChildAt(0)).getText());
        }
    }
}
