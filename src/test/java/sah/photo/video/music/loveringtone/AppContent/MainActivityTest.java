/*
 * Robolectric tests of the start screen, each run against a fresh launch through
 * Launch.launcherActivity. They check the three rows' names, duration labels, idle play icons and
 * hidden eq images. They check that playing a second row through the adapter's single MediaPlayer
 * puts the first row back to idle, and that a second tap releases the player. They also check that
 * a zero duration reads as one second and that a row tap opens MyRingInfo with that row's MyRing.
 */
package sah.photo.video.music.loveringtone.AppContent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sah.photo.video.music.loveringtone.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Activity main;
    private ListView list;

    @Before
    public void start() throws Exception {
        main = Launch.launcherActivity();
        list = Launch.list(main);
    }

    private View row(int position) {
        return list.getChildAt(position);
    }

    private int playIcon(int position) {
        ImageView play = (ImageView) row(position).findViewById(R.id.myring_list_play);
        // getCreatedFromResId gives the drawable resource an icon was loaded from, so icons
        // compare by resource id, such as R.drawable.ic_play.
        return shadowOf(play.getDrawable()).getCreatedFromResId();
    }

    private void tapPlay(int position) {
        row(position).findViewById(R.id.myring_list_play).performClick();
        // Runs any work the click posted to the main thread, so the asserts see its result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listShowsBundledRingtones() {
        assertTrue(main instanceof MainActivity);
        String[] titles = {"kiss", "romance", "sweetheart"};
        String[] times = {"00:02", "00:03", "00:04"};
        assertEquals(titles.length, list.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            // The expected names have no ".wav": a row shows "kiss.wav" as "kiss".
            assertEquals(titles[i], ((TextView) row(i).findViewById(R.id.myring_list_name)).getText().toString());
            assertEquals("Duration : " + times[i], ((TextView) row(i).findViewById(R.id.myring_list_time)).getText().toString());
            assertEquals(R.drawable.ic_play, playIcon(i));
            assertEquals(View.GONE, row(i).findViewById(R.id.eq).getVisibility());
        }
    }

    @Test
    public void playingAnotherRowStopsTheFirstAndTappingAgainStops() {
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        tapPlay(0);
        tapPlay(1);
        // After tapping row 0 and then row 1 there is still one player, looping row 1's sound
        // (R.raw.romance), and row 0 has its play icon back.
        assertTrue(adapter.mediaPlayer.isPlaying());
        assertTrue(adapter.mediaPlayer.isLooping());
        assertEquals(R.raw.romance, shadowOf(adapter.mediaPlayer).getSourceResId());
        assertEquals(R.drawable.ic_play, playIcon(0));
        assertEquals(R.drawable.ic_pause, playIcon(1));
        ImageView eq = (ImageView) row(1).findViewById(R.id.eq);
        assertEquals(View.VISIBLE, eq.getVisibility());
        assertTrue(eq.getDrawable() instanceof GifDrawable);
        assertNotNull(row(1).findViewById(R.id.myring_list_icon).getAnimation());
        assertNull(row(0).findViewById(R.id.myring_list_icon).getAnimation());

        tapPlay(1);
        // A second tap on the playing row stops it and leaves the adapter's mediaPlayer field
        // null, not a stopped player.
        assertNull(adapter.mediaPlayer);
        assertEquals(R.drawable.ic_play, playIcon(1));
        assertEquals(View.GONE, row(1).findViewById(R.id.eq).getVisibility());
    }

    @Test
    public void zeroDurationShowsAsOneSecond() {
        // MyRing turns a duration of "00:00" into "00:01"; the resource id only serves to build
        // the object.
        assertEquals("00:01", new MyRing("short.wav", R.raw.kiss, "00:00").getTime());
    }

    @Test
    public void tappingARowOpensItsRingtone() {
        MyRingInfo info = Launch.openRow(main, 2).get();
        MyRing ring = (MyRing) info.getIntent().getSerializableExtra(MainActivity.EXTRA_RING);
        assertEquals("sweetheart.wav", ring.getName());
        // The info screen adds a heart and drops ".wav", so "sweetheart.wav" is shown as "♥
        // sweetheart".
        assertEquals("♥ sweetheart", info.nameText.getText().toString());
        assertEquals("00:04", info.timeText.getText().toString());
        assertFalse(info.isFinishing());
    }
}
