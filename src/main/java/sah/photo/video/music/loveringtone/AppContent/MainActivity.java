/*
 * Builds the start screen in code. A fixed list of three bundled ringtones, each a MyRing of file
 * name, raw resource id and duration text, is shown in a ListView through ListAdapter. A tap on a
 * row starts MyRingInfo and passes that row's MyRing under EXTRA_RING.
 */
package sah.photo.video.music.loveringtone.AppContent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import sah.photo.video.music.loveringtone.R;

/**
 * Start screen: lists the bundled ringtones and opens MyRingInfo for the tapped one.
 */
public class MainActivity extends Activity {

    //key of the MyRing extra that MyRingInfo reads
    public static final String EXTRA_RING = "flag";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Final so the click listener can read it; a row's position indexes this list, so list
        // order is row order.
        final List<MyRing> rings = new ArrayList<>();
        rings.add(new MyRing("kiss.wav", R.raw.kiss, "00:02"));
        rings.add(new MyRing("romance.wav", R.raw.romance, "00:03"));
        rings.add(new MyRing("sweetheart.wav", R.raw.sweetheart, "00:04"));
        ListView listView = new ListView(this);
        listView.setAdapter(new ListAdapter(this, rings));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MainActivity.this, MyRingInfo.class);
                // The tests read this back with getSerializableExtra and cast it to MyRing, so
                // MyRing has to stay Serializable for MyRingInfo to get it.
                intent.putExtra(EXTRA_RING, rings.get(position));
                startActivity(intent);
            }
        });
        setContentView(listView);
    }
}
