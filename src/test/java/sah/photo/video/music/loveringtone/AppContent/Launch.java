package sah.photo.video.music.loveringtone.AppContent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import sah.photo.video.music.loveringtone.R;
import stubs.AudioDecoder;

/** Starts the app as a phone's launcher does, with the stand-ins of stubs/ in place. */
final class Launch {

    private Launch() {
    }

    /**
     * Opens whatever activity the manifest names for the launcher, so the tests follow the
     * manifest rather than naming MainActivity.
     */
    static Activity launcherActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Durations must be registered before the activity can create a MediaPlayer for any row.
        AudioDecoder.install(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(type, launch).setup().get();
        // Glide decodes each row's eq GIF on its own threads: a load left running would never
        // reach the next test's main looper, so wait for them all.
        ListView list = list(main);
        for (int row = 0; row < list.getChildCount(); row++) {
            ImageView eq = (ImageView) list.getChildAt(row).findViewById(R.id.eq);
            // Waits at most 100 × 50 ms, about 5 s per row; a GIF still missing after that fails
            // nothing here.
            for (int i = 0; i < 100 && eq.getDrawable() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        return main;
    }

    static ListView list(Activity main) {
        // MainActivity's content view is the ListView itself, so it is child 0 of the content
        // frame.
        return (ListView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Taps a row of the list and opens the screen that the tap started. */
    static ActivityController<MyRingInfo> openRow(Activity main, int row) {
        ListView list = list(main);
        // Position and id are both the row index; the tap's started intent is then read back from
        // the shadow.
        list.performItemClick(list.getChildAt(row), row, row);
        Intent started = shadowOf(main).getNextStartedActivity();
        // setup() runs create, start and resume; idle() then runs the work they posted to the main
        // looper.
        ActivityController<MyRingInfo> info = Robolectric.buildActivity(MyRingInfo.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return info;
    }
}
