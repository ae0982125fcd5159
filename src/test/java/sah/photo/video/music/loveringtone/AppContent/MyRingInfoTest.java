/*
 * Robolectric tests of the ringtone screen, each opened by launching the app and tapping the first
 * row (kiss). They cover play and pause, the waveform view fed by the Visualizer, the options
 * panel and the back key, the sleep timer picked in a TimePickerDialog, pausing on a ringing call,
 * and releasing the player when the screen pauses. Native graphics mode makes drawn views give
 * real pixels that paintedPixels can count.
 */
package sah.photo.video.music.loveringtone.AppContent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import sah.photo.video.music.loveringtone.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyRingInfoTest {

    private ActivityController<MyRingInfo> controller;
    private MyRingInfo info;

    @Before
    public void open() throws Exception {
        controller = Launch.openRow(Launch.launcherActivity(), 0);
        info = controller.get();
    }

    /**
     * Compares icons by the drawable resource they were created from, such as R.drawable.pause.
     */
    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Draws the view into a new ARGB bitmap, which starts with every pixel 0, and counts the
     * pixels that are no longer 0; a result of 0 means the view drew nothing.
     */
    private static int paintedPixels(View view) {
        // The view must be laid out with a non-zero width and height, because createBitmap throws
        // on a zero size.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int painted = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) != 0) {
                    painted++;
                }
            }
        }
        return painted;
    }

    /**
     * Opens the picker with the alarm button, sets the hour and minute, and presses OK.
     * getLatestDialog assumes the click has just shown the picker.
     */
    private TimePickerDialog setTimer(int hour, int minute) {
        info.alarmButton.performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void playPausesAndDrawsTheWaveform() {
        info.playButton.performClick();
        assertTrue(info.mediaPlayer.isPlaying());
        assertEquals(R.drawable.pause, icon(info.playButton));
        info.playButton.performClick();
        assertFalse(info.mediaPlayer.isPlaying());
        assertEquals(R.drawable.play, icon(info.playButton));

        View waveform = info.findViewById(R.id.visualizerView);
        assertEquals(0, paintedPixels(waveform));
        // The Visualizer is read from the private field mVisualizer by reflection, so renaming
        // that field breaks this test.
        Visualizer visualizer = ReflectionHelpers.getField(info, "mVisualizer");
        ShadowVisualizer capture = shadowOf(visualizer);
        capture.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                for (int i = 0; i < waveform.length; i++) {
                    // Fills the capture with a ramp 0, 16, 32 and so on that wraps past 127 into
                    // negative bytes (i = 8 gives -128), so the line drawn is not flat.
                    waveform[i] = (byte) (i * 16);
                }
                return Visualizer.SUCCESS;
            }
        });
        // Hands the source's waveform to the capture listener the activity registered, which
        // redraws the view.
        capture.triggerDataCapture();
        assertTrue(paintedPixels(waveform) > 0);
    }

    @Test
    public void optionsPanelShowsAndHidesAndBackHidesItFirst() {
        info.settingButton.performClick();
        assertEquals(View.VISIBLE, info.settingsLayout.getVisibility());
        info.settingButton.performClick();
        assertEquals(View.GONE, info.settingsLayout.getVisibility());

        info.settingButton.performClick();
        // Back is sent as a down and up pair. With the panel open it only closes the panel, and
        // the activity keeps running.
        info.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        info.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, info.settingsLayout.getVisibility());
        assertFalse(info.isFinishing());
        // The on-screen back arrow, unlike the key, finishes the screen.
        info.findViewById(R.id.iv_Back).performClick();
        assertTrue(info.isFinishing());
    }

    @Test
    public void sleepTimerCountsDownThenStopsAndCloses() {
        info.playButton.performClick();
        // A time of 0:01 is a one-minute timer. After 30 s the countdown reads between 00:00:20
        // and 00:00:39, which allows for when the one-second tick lands.
        setTimer(0, 1);
        assertEquals(View.VISIBLE, info.alarmTimeText.getVisibility());
        assertEquals(R.drawable.ic_timer_2, icon(info.alarmButton));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(info.alarmTimeText.getText().toString().matches("00:00:[23]\\d"));
        assertFalse(info.isFinishing());

        // Keeps the player so its state can still be checked after the screen closes.
        MediaPlayer player = info.mediaPlayer;
        // Another 31 s passes the 60 s mark: the timer finishes the screen, releases the player
        // (state END) and resets the alarm icon.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(info.isFinishing());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals(R.drawable.ic_timer, icon(info.alarmButton));
    }

    @Test
    public void sleepTimerCancelsOnTapAndZeroOrCancelStartsNothing() {
        Dialog picker = setTimer(0, 1);
        // A tap while the timer runs cancels it instead of opening a new picker, so the latest
        // dialog is still the first one.
        info.alarmButton.performClick();
        assertSame(picker, ShadowDialog.getLatestDialog());
        assertFalse(info.timerRunning);
        assertEquals(View.GONE, info.alarmTimeText.getVisibility());
        assertEquals(R.drawable.ic_timer, icon(info.alarmButton));

        // A time of 0:00 starts no timer, and neither does Cancel. Two idle minutes afterwards
        // show no countdown and do not close the screen.
        setTimer(0, 0);
        assertFalse(info.timerRunning);
        info.alarmButton.performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(info.timerRunning);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(View.GONE, info.alarmTimeText.getVisibility());
        assertFalse(info.isFinishing());
    }

    @Test
    public void ringingCallPausesPlayback() {
        info.playButton.performClick();
        // The TelephonyManager shadow reports a ringing call to the call-state listener the
        // activity registered, which pauses playback.
        shadowOf(info.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        assertFalse(info.mediaPlayer.isPlaying());
        assertEquals(R.drawable.play, icon(info.playButton));
    }

    @Test
    public void leavingReleasesThePlayerAndComingBackPlaysAgain() {
        info.playButton.performClick();
        MediaPlayer player = info.mediaPlayer;
        // onPause releases the player (END) and resets the icon. After resume a new tap plays
        // again, so this must be a new player, because a released one cannot play.
        controller.pause();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals(R.drawable.play, icon(info.playButton));

        controller.resume();
        info.playButton.performClick();
        assertTrue(info.mediaPlayer.isPlaying());
    }
}
