package sah.photo.video.music.loveringtone.AppContent;

import android.content.Context;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import sah.photo.video.music.loveringtone.R;

/**
 * Adapter for a ringtone list where tapping an item's play icon plays that ringtone on a looping
 * player and marks it as the only ringtone playing.
 */
public class ListAdapter extends BaseAdapter {

    //the ringtones shown in the list
    List<MyRing> rings = new ArrayList<>();
    MyRing currentRing;
    Context context;
    /**
     * Only one player exists per adapter, so starting a ringtone always releases the previous one
     * first.
     */
    MediaPlayer mediaPlayer;

    //constructor to store the context and the ringtone list
    public ListAdapter(Context context, List<MyRing> rings) {
        this.context = context;
        this.rings = rings;
    }

    @Override
    public int getCount() {
        return rings.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        //check if there is no recycled view to reuse
        if (convertView == null) {
            //create view holder
            holder = new ViewHolder();
            //inflate the ring_tab1_list_item layout for rendering
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ring_tab1_list_item, null);
            // get access to each ui element in the list item for customisation
            holder.titleText = convertView.findViewById(R.id.myring_list_name);
            holder.subtitleText = convertView.findViewById(R.id.myring_list_time);
            holder.thumbImage = convertView.findViewById(R.id.myring_list_icon);
            holder.playImage = convertView.findViewById(R.id.myring_list_play);
            // Reloaded each time a new row is inflated, and the field is shared, so every row ends
            // up using the most recently loaded instance.
            animation = AnimationUtils.loadAnimation(context, R.anim.rotate);
            holder.eqImage = convertView.findViewById(R.id.eq);
            //attach holder to the view
            convertView.setTag(holder);
        } else {
            //get holder
            holder = (ViewHolder) convertView.getTag();
        }

        // Stored on a field shared by all rows, so after binding it holds the last bound row, not
        // necessarily the clicked one; the click handler re-reads it by position for this reason.
        currentRing = rings.get(position);
        //set the name (without its last four characters), font and duration of the ringtone
        holder.titleText.setText(currentRing.getName().substring(0, currentRing.getName().length() - 4));
        // A new typeface is loaded from assets each time a row is bound.
        holder.titleText.setTypeface(Typeface.createFromAsset(context.getAssets(), "PTN57F.ttf"));
        holder.subtitleText.setText("Duration : " + currentRing.getTime());

        Glide.with(context).load(R.raw.eq).into(holder.eqImage);

        if (currentRing.isPlaying()) {
            holder.playImage.setImageResource(R.drawable.ic_pause);
            holder.thumbImage.startAnimation(animation);
            holder.eqImage.setVisibility(View.VISIBLE);
        } else {
            holder.playImage.setImageResource(R.drawable.ic_play);
            holder.eqImage.setVisibility(View.GONE);
            try {
                holder.thumbImage.clearAnimation();
            } catch (Exception ignored) {
            }
        }

        holder.playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing relies on the player being non-null whenever a ring is flagged as
                // playing.
                currentRing = rings.get(position);
                if (currentRing != null) {
                    if (currentRing.isPlaying()) {
                        // Stop the playing tone.
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                        rings.get(position).setPlaying(false);
                        System.out.println("1" + currentRing.isPlaying());
                    } else {
                        // If another audio is playing, stop it first.
                        if (mediaPlayer != null) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }

                        // Start audio for the selected ring.
                        mediaPlayer = MediaPlayer.create(context, currentRing.getId());
                        mediaPlayer.setLooping(true);
                        mediaPlayer.start();
                        rings.get(position).setPlaying(true);
                    }
                }

                // Set isPlaying to false for all rings.
                for (int i = 0; i < rings.size(); i++) {
                    rings.get(i).setPlaying(false);
                }

                // If the media player is playing, set isPlaying to true for the clicked ring.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    rings.get(position).setPlaying(true);
                }
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    private Animation animation;

    /**
     * Takes milliseconds as text. For example, "3725000" gives 3725 s, which is "1:2:5" because
     * the parts are not zero-padded; non-numeric input throws NumberFormatException.
     */
    private String secsToTime(String millis) {
        String time;
        long totalSeconds = Long.parseLong(millis) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = totalSeconds / 60;
        long hours = minutes / 60;
        time = (hours) + ":" + (minutes % 60) + ":" + seconds;
        return time;
    }

    public void refreshEvents(List<MyRing> events) {
        rings = events;
        notifyDataSetChanged();
    }
}
