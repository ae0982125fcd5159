/*
 * Launches the app as Launch does and prints each row's name and duration label; it asserts
 * nothing. It then draws the whole window into a bitmap, writes it as target/screen.png and prints
 * the file's absolute path.
 */
package sah.photo.video.music.loveringtone.AppContent;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import sah.photo.video.music.loveringtone.R;

/** The app's start under Robolectric: prints the rows that the list shows and saves a screenshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity main = Launch.launcherActivity();
        ListView list = Launch.list(main);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println(((TextView) row.findViewById(R.id.myring_list_name)).getText() + "  "
                    + ((TextView) row.findViewById(R.id.myring_list_time)).getText());
        }
        // With native graphics the decor view draws real pixels, and it must have a non-zero size
        // for createBitmap.
        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(bitmap));
        // The path is relative to the working directory, and target/ must already exist, or
        // FileOutputStream throws FileNotFoundException.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
