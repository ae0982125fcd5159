package sah.photo.video.music.loveringtone.AppContent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.AudioDecoder;

/** Starts the app as a phone's launcher does, with the stand-ins of stubs/ in place. */
final class Launch {

    private Launch() {
    }

    static Activity launcherActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AudioDecoder.install(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, launch).setup().get();
    }

    static ListView list(Activity main) {
        return (ListView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Taps a row of the list and opens the screen that the tap started. */
    static MyRingInfo openRow(Activity main, int row) {
        ListView list = list(main);
        list.performItemClick(list.getChildAt(row), row, row);
        Intent started = shadowOf(main).getNextStartedActivity();
        MyRingInfo info = Robolectric.buildActivity(MyRingInfo.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return info;
    }
}
