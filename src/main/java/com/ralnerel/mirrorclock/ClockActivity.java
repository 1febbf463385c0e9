/*
 * Full-screen desk clock. onCreate stacks three text rows on a black background and hides the
 * system bars. A self-rescheduling Runnable on a main-thread Handler then refreshes the greeting,
 * time and date about once a second. Ticking starts in onResume and is cancelled in onPause, so
 * updates run only while the activity is in the foreground. The back button is swallowed so the
 * clock stays on screen.
 */
package com.ralnerel.mirrorclock;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ClockActivity extends Activity {

    private TextView greetingView;
    private TextView timeView;
    private TextView dateView;

    /**
     * Bound to the main looper so that tick runs on the UI thread, the only thread where the
     * TextViews may be changed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SimpleDateFormat timeFmt =
            new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    private final SimpleDateFormat dateFmt =
            new SimpleDateFormat("EEEE, MMMM d", Locale.getDefault());

    /**
     * Reads the views assigned in onCreate, so it must not run before onCreate has finished.
     * onResume is what starts it, and after that it keeps re-posting itself.
     */
    private final Runnable tick = new Runnable() {
        @Override public void run() {
            Date now = new Date();
            greetingView.setText(greeting(now));
            timeView.setText(timeFmt.format(now));
            dateView.setText(dateFmt.format(now));
            // Schedule the next tick right at the next second boundary.
            long delay = 1000 - (System.currentTimeMillis() % 1000);
            handler.postDelayed(this, delay);
        }
    };

    /** Pick a greeting by hour-of-day. Between 22:00 and 05:59 we tell
     *  the earthling to go to sleep; otherwise morning /
     *  afternoon / evening. */
    static String greeting(Date now) {
        // Uses the default time zone, the same one timeFmt formats with, so the greeting and the
        // displayed hour agree. Example: 16:59 gives the afternoon greeting, 17:00 the evening one
        // and 22:00 the sleep one.
        Calendar c = Calendar.getInstance();
        c.setTime(now);
        int h = c.get(Calendar.HOUR_OF_DAY);
        if (h >= 22 || h < 6) {
            return "Go to sleep";
        } else if (h < 12) {
            return "Good morning earthling";
        } else if (h < 17) {
            return "Good afternoon earthling";
        } else {
            return "Good evening earthling";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Prevent the screen from sleeping — this is a desk-clock app.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.BLACK);

        greetingView = new TextView(this);
        greetingView.setTextColor(Color.argb(220, 255, 255, 255));
        greetingView.setTextSize(40);
        greetingView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        greetingView.setGravity(Gravity.CENTER);

        timeView = new TextView(this);
        timeView.setTextColor(Color.WHITE);
        timeView.setTextSize(96);
        timeView.setTypeface(Typeface.create("sans-serif-thin", Typeface.NORMAL));
        timeView.setGravity(Gravity.CENTER);

        dateView = new TextView(this);
        dateView.setTextColor(Color.argb(200, 255, 255, 255));
        dateView.setTextSize(32);
        dateView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        dateView.setGravity(Gravity.CENTER);

        // Separate rows for greeting, clock, and date, and NOTHING else.
        root.addView(greetingView);
        root.addView(timeView);
        root.addView(dateView);
        setContentView(root);

        hideSystemUi(root);
    }

    private void hideSystemUi(View anyView) {
        // SYSTEM_UI_FLAG_IMMERSIVE_STICKY + FULLSCREEN + HIDE_NAVIGATION.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // Applied once from onCreate. With IMMERSIVE_STICKY a swipe can briefly reveal the bars,
        // which then hide again on their own.
        anyView.setSystemUiVisibility(flags);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // post rather than postDelayed, so the display is filled immediately on resume. tick then
        // aligns each later run to a second boundary.
        handler.post(tick);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops the pending tick so the loop stops. Without this, the next onResume would start a
        // second chain that runs alongside the first.
        handler.removeCallbacks(tick);
    }

    /** No-op so the back button doesn't leave the clock. */
    @Override
    public void onBackPressed() {}
}
