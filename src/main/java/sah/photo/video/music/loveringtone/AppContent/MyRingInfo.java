/*
 * Shows one ring, previews it with play and pause, a live waveform and a sleep timer, and sets it
 * as the default ringtone, notification or alarm sound or as one contact's ringtone. On API 23 and
 * up each set action first needs the write-settings grant, then storage permission. The sound
 * type, or 100 for contacts, is the request code, so onActivityResult and
 * onRequestPermissionsResult resume the same step. prepareRingFile copies the raw resource to a
 * file and setUserCustomVoice registers and applies it. One MediaPlayer is shared by every part;
 * onPause releases it and onResume makes it again.
 */
package sah.photo.video.music.loveringtone.AppContent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.StrictMode;
import android.os.StrictMode.VmPolicy.Builder;
import android.provider.ContactsContract.Contacts;
import android.provider.MediaStore;
import android.provider.Settings;
import android.provider.Settings.System;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import sah.photo.video.music.loveringtone.R;

public class MyRingInfo extends Activity {

    private static final String FILEPATH = "filepath";

    ImageView alarmButton;

    TextView alarmTimeText;

    LinearLayout alarmLayout;

    LinearLayout contactLayout;

    /**
     * Length of the countdown in milliseconds, derived from hours and minutes when the time picker
     * is confirmed.
     */
    long timerMillis;

    /**
     * Turns the remaining milliseconds of the countdown into HH:mm:ss text.
     */
    DateFormat timeFormat;

    int screenHeight;

    /**
     * Hour and minute picked in the timer dialog; they keep their last values until the next pick,
     * or until a cancel resets them to zero.
     */
    int hours;

    /**
     * Built once by requestWriteSettings and reused for later requests.
     */
    Intent writeSettingsIntent;

    TextView nameText;

    LinearLayout notificationLayout;

    /**
     * The ring from the starting intent; its name and raw resource id drive the title, the player
     * and the copied file.
     */
    MyRing myRing;

    LinearLayout phoneLayout;

    ImageView playButton;

    ImageView settingButton;

    LinearLayout settingsLayout;

    int screenWidth;

    /**
     * Sleep timer: set when a countdown starts, and set to null when the user stops it from the
     * alarm button.
     */
    public CountDownTimer timer;

    TextView timeText;

    /**
     * True while the sleep timer counts down; while it is true, onPause skips its pause step.
     */
    boolean timerRunning;

    TimePickerDialog timePickerDialog;

    int minutes;
    /**
     * Preview player, shared by the play button, visualizer, call listener and timer; it is null
     * between onPause and the next onResume, and after the timer finishes.
     */
    MediaPlayer mediaPlayer;
    private ImageView iv_Back;
    private Visualizer mVisualizer;
    private VisualizerView mVisualizerView;
    /**
     * Kept so onDestroy can unregister the same listener instance.
     */
    private PhoneStateListener phoneStateListener;

    /**
     * Sets up the full-screen layout, the preview player and every click handler, then registers
     * the call listener and binds the visualizer.
     */
    @Override
    @SuppressLint("WrongConstant")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.myring_info);
        // An empty VmPolicy replaces any VM policy set earlier, so no VM-level StrictMode check is
        // active for the process.
        StrictMode.setVmPolicy(new Builder().build());
        // Volume keys then adjust the media stream, the one the preview plays on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;
        // The MyRing passed under MainActivity.EXTRA_RING must be present; almost every later step
        // dereferences myRing without a null check.
        myRing = (MyRing) getIntent().getSerializableExtra(MainActivity.EXTRA_RING);
        settingButton = findViewById(R.id.myring_info_setting);
        playButton = findViewById(R.id.myring_info_play);
        alarmButton = findViewById(R.id.myring_info_alarm);
        nameText = findViewById(R.id.myring_info_name);
        nameText.setTypeface(Typeface.createFromAsset(getAssets(), "PTN57F.ttf"));
        timeText = findViewById(R.id.myring_info_time);
        settingsLayout = findViewById(R.id.ring_info_settingll);
        notificationLayout = findViewById(R.id.ring_info_notifill);
        contactLayout = findViewById(R.id.ring_info_contactr);
        alarmLayout = findViewById(R.id.ring_info_alerm);
        phoneLayout = findViewById(R.id.ring_info_phone);
        alarmTimeText = findViewById(R.id.ring_info_alarmtimetx);
        timeFormat = new SimpleDateFormat("HH:mm:ss");
        // Without a zero offset a duration would be shifted by the device's zone; in GMT, 90000 ms
        // prints as 00:01:30.
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        // getId() is a raw resource id; prepareRingFile opens the same id to copy the file.
        mediaPlayer = MediaPlayer.create(this, myRing.getId());
        // Drops the last four characters as the extension, so "love.mp3" shows as "♥ love"; a name
        // shorter than four characters would throw here and in every toast that trims it the same
        // way.
        nameText.setText("♥ " + myRing.getName().substring(0, myRing.getName().length() - 4));
        timeText.setText(myRing.getTime());
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon shows the action the next tap will take: play while paused, pause while
                // playing.
                if (mediaPlayer.isPlaying()) {
                    playButton.setImageResource(R.drawable.play);
                    mediaPlayer.pause();
                    return;
                }
                playButton.setImageResource(R.drawable.pause);
                mediaPlayer.start();
            }
        });
        settingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the panel holding the four set actions; onBackPressed also closes it.
                if (settingsLayout.getVisibility() == View.VISIBLE) {
                    settingsLayout.setVisibility(View.GONE);
                } else {
                    settingsLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        phoneLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Below API 23 neither WRITE_SETTINGS nor a runtime storage permission has to be
                // asked for, so the file is written at once.
                if (VERSION.SDK_INT < 23) {
                    prepareRingFile(myRing.getName(), RingtoneManager.TYPE_RINGTONE,null,null);
                } else if (!System.canWrite(MyRingInfo.this)) {
                    requestWriteSettings(RingtoneManager.TYPE_RINGTONE);
                } else if (ContextCompat.checkSelfPermission(MyRingInfo.this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    requestPermission("android.permission.WRITE_EXTERNAL_STORAGE", RingtoneManager.TYPE_RINGTONE);
                } else {
                    prepareRingFile(myRing.getName(), RingtoneManager.TYPE_RINGTONE,null,null);
                }
            }
        });
        // Same chain as the phone ringtone, keyed by TYPE_NOTIFICATION.
        notificationLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (VERSION.SDK_INT < 23) {
                    prepareRingFile(myRing.getName(), RingtoneManager.TYPE_NOTIFICATION,null,null);
                } else if (!System.canWrite(MyRingInfo.this)) {
                    requestWriteSettings(RingtoneManager.TYPE_NOTIFICATION);
                } else if (ContextCompat.checkSelfPermission(MyRingInfo.this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    requestPermission("android.permission.WRITE_EXTERNAL_STORAGE", RingtoneManager.TYPE_NOTIFICATION);
                } else {
                    prepareRingFile(myRing.getName(), RingtoneManager.TYPE_NOTIFICATION,null,null);
                }
            }
        });
        // Same chain as the phone ringtone, keyed by TYPE_ALARM.
        alarmLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (VERSION.SDK_INT < 23) {
                    prepareRingFile(myRing.getName(), RingtoneManager.TYPE_ALARM,null,null);
                } else if (!System.canWrite(MyRingInfo.this)) {
                    requestWriteSettings(RingtoneManager.TYPE_ALARM);
                } else if (ContextCompat.checkSelfPermission(MyRingInfo.this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    requestPermission("android.permission.WRITE_EXTERNAL_STORAGE", RingtoneManager.TYPE_ALARM);
                } else {
                    prepareRingFile(myRing.getName(), RingtoneManager.TYPE_ALARM,null,null);
                }
            }
        });
        // Contacts need only READ_CONTACTS; code 100 marks contact picking in both result handlers
        // and is later passed on as the sound type for contact mode.
        contactLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (VERSION.SDK_INT < 23) {
                    // Opens the system contact picker; its result arrives in onActivityResult
                    // under code 100.
                    startActivityForResult(new Intent("android.intent.action.PICK", Contacts.CONTENT_URI), 100);
                } else if (ContextCompat.checkSelfPermission(MyRingInfo.this, "android.permission.READ_CONTACTS") != PackageManager.PERMISSION_GRANTED) {
                    requestPermission("android.permission.READ_CONTACTS", 100);
                } else {
                    startActivityForResult(new Intent("android.intent.action.PICK", Contacts.CONTENT_URI), 100);
                }
            }
        });
        alarmButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap while counting cancels the timer and hides the countdown without touching
                // playback.
                if (timerRunning) {
                    timerRunning = false;
                    alarmButton.setImageResource(R.drawable.ic_timer);
                    alarmTimeText.setVisibility(View.GONE);
                    timer.cancel();
                    // Set to null so the next confirmed pick builds a fresh timer.
                    timer = null;
                    return;
                }
                // Opens at 00:00 in 24-hour mode; the picked time is read as a duration, not a
                // clock time.
                timePickerDialog = new TimePickerDialog(MyRingInfo.this, new OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        hours = hourOfDay;
                        minutes = minute;
                    }
                }, 0, 0, true) {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // super.onClick runs first so the OnTimeSetListener has stored hours and
                        // minutes before they are read below.
                        super.onClick(dialog, which);
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // Confirming 00:00 starts no timer.
                            if (hours == 0 && minutes == 0) {
                                timerMillis = 0;
                                timerRunning = false;
                            } else {
                                timerRunning = true;
                                // For example 1 h 30 min gives 3600000 + 1800000 = 5400000 ms; the
                                // largest pick, 23:59, is 86340000 and fits in an int.
                                timerMillis = (hours * 3600000) + (minutes * 60000);
                            }
                            timePickerDialog.dismiss();
                            if (timerRunning) {
                                alarmTimeText.setVisibility(View.VISIBLE);
                                alarmButton.setImageResource(R.drawable.ic_timer_2);
                                // Ticks once a second; for 5400000 ms the text starts at about
                                // 01:30:00 and counts down.
                                timer = new CountDownTimer(timerMillis, 1000) {

                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        alarmTimeText.setText(timeFormat.format(millisUntilFinished));
                                    }

                                    @Override
                                    public void onFinish() {
                                        timerRunning = false;
                                        alarmTimeText.setVisibility(View.GONE);
                                        alarmButton.setImageResource(R.drawable.ic_timer);
                                        // onPause may already have released the player and set it
                                        // to null.
                                        if (mediaPlayer != null) {
                                            mediaPlayer.stop();
                                            mediaPlayer.release();
                                            mediaPlayer = null;
                                        }
                                        // The end of the countdown closes the screen.
                                        finish();
                                    }
                                };
                                timer.start();
                            }
                        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                            // Cancel resets the picked time and drops the dialog; no timer starts.
                            hours = 0;
                            minutes = 0;
                            timePickerDialog.dismiss();
                            timePickerDialog = null;
                            timerRunning = false;
                        }
                    }
                };
                // Touches outside the dialog do not dismiss it.
                timePickerDialog.setCanceledOnTouchOutside(false);
                timePickerDialog.show();
            }
        });
        ((TelephonyManager) getSystemService("phone")).listen(phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(final int state, final String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);
                // When a call starts ringing, a playing preview is paused and its icon reset;
                // nothing resumes it when the call ends.
                if (state == TelephonyManager.CALL_STATE_RINGING && mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    playButton.setImageResource(R.drawable.play);
                }
            }
        }, PhoneStateListener.LISTEN_CALL_STATE);
        // Must follow the player's creation, since the visualizer attaches to its audio session.
        bindViews();
    }

    /**
     * Wires the back arrow and attaches a new Visualizer to the current player's session; onResume
     * calls it again after each new player, so mediaPlayer must be non-null here.
     */
    private void bindViews() {
        iv_Back = findViewById(R.id.iv_Back);
        iv_Back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mVisualizerView = findViewById(R.id.visualizerView);
        mVisualizer = new Visualizer(mediaPlayer.getAudioSessionId());
        // Index 1 of getCaptureSizeRange is the largest capture size, so each waveform frame has
        // the most samples.
        mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        // Captures waveform only (waveform true, FFT false) at half the maximum rate and hands
        // each frame to the VisualizerView to redraw.
        mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                mVisualizerView.updateVisualizer(bytes);
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
            }
        }, Visualizer.getMaxCaptureRate() / 2, true, false);
        // Capture starts only once enabled.
        mVisualizer.setEnabled(true);
    }

    /**
     * Copies the raw resource to external storage once, then registers it with MediaStore.
     * contactId and contactName are used only for contacts, where they are the contact _id and display
     * name. An existing file of the same name is reused without being rewritten.
     */
    void prepareRingFile(String ringName, int ringOption, String contactId, String contactName) {
        // Files go under the external storage root in system/picx; mkdirs creates either level if
        // it is missing.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/system/";
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File folder2 = new File(path + "/picx");
        if (!folder2.exists()) {
            folder2.mkdirs();
        }
        // The ring name is also the file name, so two rings with the same name share one file.
        File outputFile = new File(path + "/picx", ringName);
        if (!outputFile.exists()) {
            try {
                InputStream inputStream = getResources().openRawResource(myRing.getId());
                FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
                byte[] buffer = new byte[1024];
                // Copies in 1024-byte blocks until read reports no more data, which is -1 at end
                // of stream.
                while (true) {
                    int length = inputStream.read(buffer);
                    if (length <= 0) {
                        break;
                    }
                    fileOutputStream.write(buffer, 0, length);
                }
                fileOutputStream.flush();
                fileOutputStream.close();
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                // A partial copy would be registered and never written again: drop it.
                outputFile.delete();
                Toast.makeText(getApplicationContext(), myRing.getName().substring(0, myRing.getName().length() - 4) + getText(R.string.ringi_info_setfailtoast), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Reached after a fresh copy or when the file already existed.
        setUserCustomVoice(outputFile.getAbsolutePath(), ringOption,contactId,contactName);

    }

    /**
     * Registers the file in MediaStore, flags it for the chosen use and applies it: type 100 sets
     * it on one contact, any other type makes it the system default of that type; every path ends
     * in one success or failure toast.
     */
    private void setUserCustomVoice(String src, int type, String contactId, String contactName) {
        File sourceFile = new File(src);
        ContentValues values = new ContentValues();
        // MediaStore needs the file path in DATA; the same path is the key used to find the row
        // below.
        values.put(MediaStore.MediaColumns.DATA, sourceFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, sourceFile.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        // Its toast shows once the sound is set; any failure shows the failure toast at the end instead.
        int done = 0;
        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                values.put("is_alarm", true);
                done = R.string.ringi_info_setalarmtoast;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                values.put("is_notification", true);
                done = R.string.ringi_info_setnotifitoast;
                break;
            case RingtoneManager.TYPE_RINGTONE:
                values.put("is_ringtone", true);
                done = R.string.ringi_info_setringtoast;
                break;
            // Type 100 (contact mode) lands here: the file is flagged as a ringtone and done stays
            // 0, since that mode builds its own toast.
            default:
                values.put("is_ringtone", true);
                break;
        }
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(sourceFile.getAbsolutePath());
        Uri uriRequest = null;
        if (getContentResolver() != null) {
            try {
                // Looks for a row with the same path so a repeat set reuses it instead of
                // inserting a second row.
                Cursor cursor = getContentResolver().query(uri, null, "_data=?", new String[]{sourceFile.getAbsolutePath()}, null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        // The row id is read from the first column and appended to the collection
                        // URI to address this one file.
                        String id = cursor.getString(0);
                        try {
                            // A failed flag update is ignored; the existing row is still used.
                            getContentResolver().update(uri, values, "_data=?", new String[]{sourceFile.getAbsolutePath()});
                        } catch (Exception ignored) {
                        }
                        uriRequest = ContentUris.withAppendedId(uri, Long.parseLong(id));
                    } else {
                        // No row yet: insert returns the new row's URI, or null, which leads to
                        // the failure toast.
                        uriRequest = getContentResolver().insert(uri, values);
                    }
                    cursor.close();
                }
                // A null cursor also leaves uriRequest null and ends in the failure toast.
                if (uriRequest != null) {
                    // Contact mode: the contact's custom_ringtone is pointed at the media URI. The
                    // media columns are dropped first, as the contact row has none of them.
                    if (type == 100) {
                        values.clear();
                        values.put("custom_ringtone", uriRequest.toString());
                        try {
                            getContentResolver().update(Contacts.CONTENT_URI, values, "_id = ?", new String[]{contactId});
                            Toast.makeText(getApplicationContext(), "successful assinged ringtone " + myRing.getName().substring(0, myRing.getName().length() - 4) + " to " + contactName, Toast.LENGTH_SHORT).show();
                            return;
                        } catch (Exception e) {
                        }
                    } else {
                        // Makes the file the system default for this type, which needs the
                        // WRITE_SETTINGS grant on API 23 and up.
                        RingtoneManager.setActualDefaultRingtoneUri(this, type, uriRequest);
                        Toast.makeText(getApplicationContext(), myRing.getName().substring(0, myRing.getName().length() - 4) + getText(done), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            } catch (Exception e) {
            }
        }
        // Reached on every failure path: no resolver, no row URI, a failed contact update or any
        // exception.
        Toast.makeText(getApplicationContext(), myRing.getName().substring(0, myRing.getName().length() - 4) + getText(R.string.ringi_info_setfailtoast), Toast.LENGTH_SHORT).show();
    }

    /**
     * Code 100 is the contact picker; codes 1, 2 and 4 (TYPE_RINGTONE, TYPE_NOTIFICATION,
     * TYPE_ALARM) return from the write-settings screen and resume the chain only if the grant was
     * given, otherwise nothing happens.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            // Backing out of the picker gives no data, and nothing happens.
            if (data != null) {
                Uri contactData = data.getData();
                Cursor cursor = null;
                // display_name then _id, read back below as columns 0 and 1.
                String[] cursorParams = new String[]{"display_name", "_id"};
                if (contactData != null && getContentResolver() != null) {
                    try {
                        cursor = getContentResolver().query(contactData, cursorParams, null, null, null);
                    } catch (Exception e) {
                    }
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        String contactName = cursor.getString(0);
                        String contactId = cursor.getString(1);
                        // Type 100 switches setUserCustomVoice to contact mode with the picked _id
                        // and name.
                        prepareRingFile(myRing.getName(), 100, contactId,contactName);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } else if (requestCode == RingtoneManager.TYPE_RINGTONE) {
            // canWrite is checked again because returning from the settings screen does not mean
            // the user allowed it.
            if (VERSION.SDK_INT >= 23 && System.canWrite(this)) {
                if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    requestPermission("android.permission.WRITE_EXTERNAL_STORAGE", RingtoneManager.TYPE_RINGTONE);
                } else {
                    prepareRingFile(myRing.getName(), RingtoneManager.TYPE_RINGTONE,null,null);
                }
            }
        } else if (requestCode == RingtoneManager.TYPE_NOTIFICATION) {
            if (VERSION.SDK_INT >= 23 && System.canWrite(this)) {
                if (!System.canWrite(this)) {
                    return;
                }
                if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    requestPermission("android.permission.WRITE_EXTERNAL_STORAGE", RingtoneManager.TYPE_NOTIFICATION);
                } else {
                    prepareRingFile(myRing.getName(), RingtoneManager.TYPE_NOTIFICATION,null,null);
                }
            }
        } else if (requestCode == RingtoneManager.TYPE_ALARM && VERSION.SDK_INT >= 23 && System.canWrite(this)) {
            if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                requestPermission("android.permission.WRITE_EXTERNAL_STORAGE", RingtoneManager.TYPE_ALARM);
            } else {
                prepareRingFile(myRing.getName(), RingtoneManager.TYPE_ALARM,null,null);
            }
        }
    }

    /**
     * Asks for one runtime permission; the request code is the pending action's code, which
     * onRequestPermissionsResult uses to resume it.
     */
    void requestPermission(String permission, int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    /**
     * Only the first result is checked, as each request asks for one permission; a refusal or an
     * empty result, as from an interrupted request, shows a toast and drops the action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "Authorization failed",Toast.LENGTH_SHORT).show();
        } else if (requestCode == RingtoneManager.TYPE_RINGTONE) {
            prepareRingFile(myRing.getName(), RingtoneManager.TYPE_RINGTONE,null,null);
        } else if (requestCode == RingtoneManager.TYPE_NOTIFICATION) {
            prepareRingFile(myRing.getName(), RingtoneManager.TYPE_NOTIFICATION,null,null);
        } else if (requestCode == RingtoneManager.TYPE_ALARM) {
            prepareRingFile(myRing.getName(), RingtoneManager.TYPE_ALARM,null,null);
        } else if (requestCode == 100) {
            // READ_CONTACTS granted: open the contact picker that the contact row would have
            // opened.
            startActivityForResult(new Intent("android.intent.action.PICK", Contacts.CONTENT_URI), 100);
        }
    }

    /**
     * Opens the system screen for this app's write-settings grant; the result comes back to
     * onActivityResult under the same request code.
     */
    void requestWriteSettings(int requestCode) {
        if (writeSettingsIntent == null) {
            writeSettingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            writeSettingsIntent.setData(Uri.parse("package:" + getPackageName()));
        }
        startActivityForResult(writeSettingsIntent, requestCode);
    }

    /**
     * Back first closes the settings panel if it is open; only a press with the panel closed
     * finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (settingsLayout.getVisibility() == View.VISIBLE) {
            settingsLayout.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    /**
     * Unregisters the call listener added in onCreate, cancels a pending timer so its onFinish
     * does not run later, and releases a player still held.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((TelephonyManager) getSystemService("phone")).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        if (timer != null) {
            timer.cancel();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * On the first resume after onCreate the player already exists, so nothing is rebuilt.
     */
    @Override
    public void onResume() {
        super.onResume();
        // onPause released the player and the visualizer: make them again.
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(this, myRing.getId());
            bindViews();
        }
    }

    /**
     * Pauses a playing preview and resets its icon unless the sleep timer runs, then releases the
     * visualizer and player whenever a player exists; onResume rebuilds both.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Reads as: timer not running, player present and playing.
        if (!(timerRunning || mediaPlayer == null || !mediaPlayer.isPlaying())) {
            mediaPlayer.pause();
            playButton.setImageResource(R.drawable.play);
        }
        if (mediaPlayer != null) {
            // Released together with the player, since it is bound to that player's audio session.
            mVisualizer.release();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
