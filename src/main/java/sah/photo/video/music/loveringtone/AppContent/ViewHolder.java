/*
 * Plain holder of three ImageView and two TextView references, with no behaviour of its own.
 */
package sah.photo.video.music.loveringtone.AppContent;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
    ImageView playImage;
    ImageView eqImage;
    TextView titleText;
    TextView subtitleText;
    ImageView thumbImage;
}
