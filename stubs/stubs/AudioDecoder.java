// Stand-in for the phone's audio decoder: tells Robolectric's MediaPlayer how long each bundled
// sound in res/raw lasts, read from the sound file itself.
package stubs;

import android.content.Context;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import sah.photo.video.music.loveringtone.R;

public final class AudioDecoder {

    private AudioDecoder() {
    }

    /** Makes every sound under res/raw playable with MediaPlayer.create(context, id). */
    public static void install(Context context) throws Exception {
        for (Field field : R.raw.class.getFields()) {
            int id = field.getInt(null);
            // Only formats Java Sound reads get a duration; a phone also decodes MP3.
            try (InputStream raw = new BufferedInputStream(context.getResources().openRawResource(id));
                 AudioInputStream sound = AudioSystem.getAudioInputStream(raw)) {
                long millis = sound.getFrameLength() * 1000 / (long) sound.getFormat().getFrameRate();
                ShadowMediaPlayer.addMediaInfo(
                        DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + id),
                        new ShadowMediaPlayer.MediaInfo((int) millis, 0));
            } catch (UnsupportedAudioFileException notSound) {
                // an image such as the eq GIF: nothing to play
            }
        }
    }
}
