/*
 * Tests the recording and listening screens. Their clocks are stepped by calling each screen's
 * handler with a message whose what is 1, and the expected text shows each call adds one second.
 * MediaPlayer is replaced by Robolectric shadows that report a ten-minute track, so playback can
 * start without a real file. The tests also cover seeking before the first play, closing when no
 * recording can be read, and the clocks staying still after both screens are destroyed.
 */
package com.gartezo.lifer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Message;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The voice screens: the clock's hour carry (and the returned length), seeking before the first play,
 * a recording that cannot be read, the clocks after the screen is left.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaScreensTest {

    private static Message tick() {
        Message message = new Message();
        message.what = 1;
        return message;
    }

    @Test
    public void recordingClockCarriesTheHourAfter59Minutes59AndReturnsThatLength() {
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class, new Intent()).setup().get();
        TextView clock = (TextView) record.findViewById(R.id.record_Time);
        record.findViewById(R.id.record_center).performClick();
        // Presetting the clock one tick before the edge means a single tick reaches 00:59:59 and a
        // second one carries into the hour.
        clock.setText("00:59:58");
        record.handler.handleMessage(tick());
        assertEquals("00:59:59", clock.getText().toString());
        record.findViewById(R.id.record_center).performClick();
        record.findViewById(R.id.record_confirm).performClick();
        // Confirming returns the clock's current text as voiceLength.
        assertEquals("00:59:59", shadowOf(record).getResultIntent().getStringExtra("voiceLength"));
        clock.setText("00:59:59");
        record.handler.handleMessage(tick());
        // At 00:59:59 one tick carries: seconds and minutes reset to 00 and the hour becomes 01.
        assertEquals("01:00:00", clock.getText().toString());
    }

    @Test
    public void listeningPlaysAfterSeekingBeforeTheFirstTap() {
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every source reports 600000 ms (ten minutes) with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // EMULATE makes calls made in a wrong player state behave as on a device instead of
            // being silently accepted, and each created shadow is kept in order.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(shadow);
        });
        String path = Environment.getExternalStorageDirectory() + "/notes/iMoodRec1.mp3";
        ListenVoiceActivity listen = Robolectric.buildActivity(ListenVoiceActivity.class,
                new Intent().putExtra("voicePath", "@img" + path + "img@")).setup().get();
        ((SeekBar) listen.findViewById(R.id.listen_seekbar)).setProgress(30000);
        listen.findViewById(R.id.listen_center).performClick();
        // The first player created must really be playing after the first tap.
        assertTrue(players.get(0).isReallyPlaying());
        listen.findViewById(R.id.listen_center).performClick();

        TextView clock = (TextView) listen.findViewById(R.id.listen_current_time);
        clock.setText("00:59:58");
        listen.handler.handleMessage(tick());
        assertEquals("00:59:59", clock.getText().toString());
        // The listening clock carries the hour the same way as the recording clock.
        listen.handler.handleMessage(tick());
        assertEquals("01:00:00", clock.getText().toString());
    }

    @Test
    public void listeningWithoutAReadableRecordingClosesTheScreen() {
        String path = Environment.getExternalStorageDirectory() + "/notes/iMoodRecGone.mp3";
        ListenVoiceActivity listen = Robolectric.buildActivity(ListenVoiceActivity.class,
                new Intent().putExtra("voicePath", "@img" + path + "img@")).setup().get();
        // A path with no file behind it closes the screen at once and shows the toast text checked
        // below.
        assertTrue(listen.isFinishing());
        assertEquals("录音文件不存在或无法读取", ShadowToast.getTextOfLatestToast());
        // An intent with no voicePath extra at all also closes the screen.
        assertTrue(Robolectric.buildActivity(ListenVoiceActivity.class).setup().get().isFinishing());
    }

    @Test
    public void leavingWhilePlayingStopsTheClocks() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        String path = Environment.getExternalStorageDirectory() + "/notes/iMoodRec1.mp3";
        ActivityController<ListenVoiceActivity> listen = Robolectric.buildActivity(ListenVoiceActivity.class,
                new Intent().putExtra("voicePath", "@img" + path + "img@")).setup();
        listen.get().findViewById(R.id.listen_center).performClick();
        ActivityController<RecordActivity> record = Robolectric.buildActivity(RecordActivity.class, new Intent()).setup();
        for (int i = 0; i < 3; i++) {
            // record, stop, play back
            record.get().findViewById(R.id.record_center).performClick();
        }
        // Both screens are torn down while their clocks are still running.
        listen.pause().stop().destroy();
        record.pause().stop().destroy();
        // The real one-and-a-half-second wait gives any timer time to post ticks, and idling the
        // looper then runs whatever was posted; the clocks must still read zero.
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper();
        assertEquals("00:00:00", ((TextView) listen.get().findViewById(R.id.listen_current_time)).getText().toString());
        assertEquals("00:00:00", ((TextView) record.get().findViewById(R.id.record_Time)).getText().toString());
    }
}
