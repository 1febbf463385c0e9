/*
 * Robolectric tests for ClockActivity. One test launches it through the package's launcher intent
 * and checks its three-line layout, the once-per-second tick that stops on pause, the
 * keep-screen-on flag, and that back does not finish it. The other checks the greeting text on
 * each side of its hour boundaries.
 */
package com.ralnerel.mirrorclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ClockActivityTest {

    @Test
    public void launcherOpensTickingClock() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.ralnerel.mirrorclock");
        assertEquals(ClockActivity.class.getName(), launch.getComponent().getClassName());
        // setup() takes the activity through create, start and resume before any view is read.
        ActivityController<ClockActivity> controller =
                Robolectric.buildActivity(ClockActivity.class, launch).setup();
        ClockActivity activity = controller.get();

        // The content frame holds a single layout root, whose children are expected in order as
        // greeting, time and date.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(3, root.getChildCount());
        Date now = new Date();
        assertEquals(ClockActivity.greeting(now), ((TextView) root.getChildAt(0)).getText().toString());
        TextView time = (TextView) root.getChildAt(1);
        assertTrue(time.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
        // The date line is compared against the same pattern in the default locale: full weekday,
        // full month name and an unpadded day number.
        assertEquals(new SimpleDateFormat("EEEE, MMMM d", Locale.getDefault()).format(now),
                ((TextView) root.getChildAt(2)).getText().toString());

        // The next tick waits on the main looper while resumed, and none comes once paused.
        time.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(time.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
        controller.pause();
        time.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("", time.getText().toString());

        assertTrue((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Pressing back must leave the activity running, so the clock cannot be dismissed that
        // way.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void greetingChangesAtItsHours() {
        String sleep = "Go to sleep", morning = "Good morning earthling",
                afternoon = "Good afternoon earthling", evening = "Good evening earthling";
        // Each neighbouring pair straddles a boundary: 5/6 goes from sleep to morning, 11/12 from
        // morning to afternoon, 16/17 from afternoon to evening, and 21/22 from evening back to
        // sleep.
        int[] hours = {5, 6, 11, 12, 16, 17, 21, 22};
        String[] expected = {sleep, morning, morning, afternoon, afternoon, evening, evening, sleep};
        // Only the hour is changed, so the date, minutes and seconds come from the current time,
        // and the greeting is expected to depend on the hour alone.
        Calendar c = Calendar.getInstance();
        for (int i = 0; i < hours.length; i++) {
            c.set(Calendar.HOUR_OF_DAY, hours[i]);
            assertEquals("hour " + hours[i], expected[i], ClockActivity.greeting(c.getTime()));
        }
    }
}
