/*
 * Records a voice clip from the microphone to external storage, lets the user play it back, and
 * returns its path, length and name to the caller. The centre button moves buttonState through 1
 * idle, 2 recording, 3 recorded and 4 playing, and from 4 back to 3. The left button returns to 1
 * and deletes the file, and the right one finishes the activity with the result. While recording
 * or playing, a Timer posts a message each second and the handler adds one second to the HH:MM:SS
 * text, so that text is both the on-screen clock and the value saved as the clip length. onDestroy
 * releases the player, recorder or timer that the current state still holds.
 */
package com.gartezo.lifer;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartezo.utils.utils.ThemeUtils;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.talbero.colorful.ColorfulActivity;

public class RecordActivity extends ColorfulActivity {
	ImageView record_cancel, record_center, record_confirm;
	// 定义一个int,判断当前按钮处于什么状态
	int buttonState = 1;
	TextView record_Time, record_noti;
	// 声明
	private MediaPlayer mPlayer = null;
	/**
	 * Live only in state 2: created when recording starts, then released and nulled when it stops
	 * or prepare fails.
	 */
	private MediaRecorder mRecorder = null;
	/**
	 * Shared by recording (state 2) and playback (state 4); each start makes a new Timer because a
	 * cancelled java.util.Timer can't be scheduled again.
	 */
	private Timer mTimer;
	/**
	 * Full path of the current clip; null makes confirm finish without setting a result.
	 */
	private String pathName = null;
	/**
	 * Clock text captured when recording stops, before the clock is reset for playback; returned
	 * as voiceLength.
	 */
	private String transfer_rec_time;
	Animation anim;
	/**
	 * File object for pathName, used to delete the clip on retry.
	 */
	private File recordFile;

	//定义个String fileName
	String fileName = null;

	AVLoadingIndicatorView loadingView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because window features can't be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		}
		/** 统一设置应用的颜色，回来后更改主题即可 **/
		ThemeUtils.getCurrentTheme(this);
		/** 设置标题内容 **/
		setContentView(R.layout.activity_record_voice);
		/** 找到控件的ID */
		record_Time = (TextView) findViewById(R.id.record_Time);
		record_noti = (TextView) findViewById(R.id.record_noti);
		record_cancel = (ImageView) findViewById(R.id.record_cancel);
		record_center = (ImageView) findViewById(R.id.record_center);
		record_confirm = (ImageView) findViewById(R.id.record_confirm);
		// Each button gets its own ClickEvent; they all dispatch on the clicked view's id and
		// share state through the activity's fields.
		record_cancel.setOnClickListener(new ClickEvent());
		record_center.setOnClickListener(new ClickEvent());
		record_confirm.setOnClickListener(new ClickEvent());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 如果点击返回的时候
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Finishes with a slide animation, then still passes the key on to the default
			// handling.
			this.finish();
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		// State 2 holds a live recorder and timer, state 4 the playback timer. In states 1 and 3
		// mRecorder is null or already released, so they skip these blocks.
		if (buttonState == 2) {
			mTimer.cancel();
			mTimer = null;
			try {
				mRecorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mRecorder.release();
		} else if (buttonState == 4) {
			mTimer.cancel();
			mTimer = null;
		}
		super.onDestroy();
	}

	/**
	 * Builds a file-name stamp from the current local time, every field zero-padded. So 5 Mar,
	 * 2024 at 07:08:09 gives "20240305070809", and no two days share a stamp.
	 */
	public String getCurrentTime() {
		// Every field is read from this one Calendar snapshot, so the parts can't fall on either
		// side of a second boundary.
		Calendar calendar = Calendar.getInstance();
		String temSECOND = "" + calendar.get(Calendar.SECOND);
		String temMINUTE = "" + calendar.get(Calendar.MINUTE);
		String temHOUR = "" + calendar.get(Calendar.HOUR_OF_DAY);
		if (calendar.get(Calendar.SECOND) <= 9) {
			temSECOND = "0" + calendar.get(Calendar.SECOND);
		}
		if (calendar.get(Calendar.MINUTE) <= 9) {
			temMINUTE = "0" + calendar.get(Calendar.MINUTE);
		}
		if (calendar.get(Calendar.HOUR_OF_DAY) <= 9) {
			temHOUR = "0" + calendar.get(Calendar.HOUR_OF_DAY);
		}
		// Calendar months count from 0, hence the +1; %02d pads month and day, so March 5 becomes
		// "0305".
		return "" + calendar.get(Calendar.YEAR)
				+ String.format("%02d%02d", calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH)) + temHOUR + temMINUTE
				+ temSECOND;

	}


	class ClickEvent implements View.OnClickListener {
		public void onClick(View view) {
			switch (view.getId()) {
			// 当点击左边的重试按钮时
			case R.id.record_cancel:
				// Retry: back to idle with a cleared clock and the side buttons and notice hidden.
				buttonState = 1;
				record_Time.setText("00:00:00");
				if (mPlayer != null) {
					mPlayer.release();
					mPlayer = null;
				}
				pathName = null;
				record_center.setImageResource(R.drawable.ic_record_voice);
				record_cancel.setVisibility(View.INVISIBLE);
				record_confirm.setVisibility(View.INVISIBLE);
				record_noti.setVisibility(View.INVISIBLE);
				// 在线程中删除文件
				new Thread(new Runnable() {

					@Override
					public void run() {
						// recordFile is assigned only when recording starts. It stays null if retry
						// runs before any recording, which can only happen if the retry button is
						// shown in that case.
						if (recordFile.exists()) {
							recordFile.delete();
						}
					}
				}).start();

				break;
			case R.id.record_center:
				// Idle: start recording into a new time-stamped file.
				if (buttonState == 1) {
					record_center.setImageResource(R.drawable.ic_record_pause);
					buttonState = 2;
					// The stamp has one-second resolution, so two recordings started in the same
					// second get the same name and the older file is removed below.
					fileName = getCurrentTime() + ".mp3";
					pathName = Environment.getExternalStorageDirectory()
							+ "/notes/iMoodRec" + fileName;
					File dir = new File(
							Environment.getExternalStorageDirectory()
									+ "/notes/");
					recordFile = new File(pathName);
					// mkdir creates only the notes directory itself; if that directory already
					// existed, a file left with the same name is removed first.
					if (!dir.exists()) {
						dir.mkdir();
					} else {
						// 判断文件是否存在，存在就执行删除
						if (recordFile.exists()) {
							recordFile.delete();
						}
					}
					record_noti.setText("录音中...");
					record_noti.setVisibility(View.VISIBLE);
					// MediaRecorder setters must follow this order: source, output format, output
					// file, encoder, then prepare and start.
					mRecorder = new MediaRecorder();
					mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					mRecorder
							.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
					mRecorder.setOutputFile(pathName);
					mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
					// If prepare fails (microphone busy, storage not writable), the recorder is
					// released and the screen goes back to idle as retry does; start() is skipped.
					try {
						mRecorder.prepare();
					} catch (Exception e) {
						e.printStackTrace();
						mRecorder.release();
						mRecorder = null;
						onClick(record_cancel);
						break;
					}
					// The timer is created only after prepare succeeded, so a failed prepare
					// leaves no timer to cancel.
					mTimer = new Timer();
					mRecorder.start();
					// First tick after 1000 ms, then every 1000 ms, on the Timer's own thread; it
					// only posts message 1 to handler, which changes the clock on the main thread,
					// since views may only be touched there.
					mTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);

						}
					}, 1000, 1000);
				} else if (buttonState == 2) {
					// Recording: stop it, keep the elapsed time, and offer play, retry and
					// confirm.
					buttonState = 3;
					transfer_rec_time=record_Time.getText().toString();
					record_cancel.setVisibility(View.VISIBLE);
					record_confirm.setVisibility(View.VISIBLE);
					record_center.setImageResource(R.drawable.ic_record_play);
					record_Time.setText("00:00:00");
					record_noti.setVisibility(View.INVISIBLE);
					mTimer.cancel();
					mTimer = null;
					// stop() throws when no audio was captured yet; the file is then unusable, so
					// the screen goes back to idle and deletes it, as retry does.
					try {
						mRecorder.stop();
					} catch (Exception e) {
						e.printStackTrace();
						onClick(record_cancel);
					}
					// Reached on both paths, so the recorder is released whether or not stop()
					// succeeded.
					mRecorder.release();
					mRecorder = null;
				} else if (buttonState == 3) {
					// Recorded: play the clip from the start, counting the clock up from 00:00:00
					// and spinning the centre button.
					buttonState = 4;
					mPlayer = new MediaPlayer();
					mTimer = new Timer();
					// When the clip ends without a press, the completion listener returns the
					// screen to state 3.
					mPlayer.setOnCompletionListener(new MediaCompletion());
					try {
						mPlayer.setDataSource(pathName);
						mPlayer.prepare();
						mPlayer.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
					mTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						}
					}, 1000, 1000);
					record_cancel.setVisibility(View.INVISIBLE);
					record_confirm.setVisibility(View.INVISIBLE);
					record_noti.setVisibility(View.VISIBLE);
					record_noti.setText("试听中...");
					anim = AnimationUtils.loadAnimation(
							getApplicationContext(), R.anim.rotateanim);
					record_center.startAnimation(anim);

				} else if (buttonState == 4) {
					// Playing: a press stops playback early, makes the same screen changes
					// MediaCompletion makes at the natural end, and also releases the player.
					mTimer.cancel();
					mTimer = null;
					record_Time.setText("00:00:00");
					buttonState = 3;
					mPlayer.stop();
					mPlayer.release();
					mPlayer = null;
					record_center.clearAnimation();
					record_cancel.setVisibility(View.VISIBLE);
					record_confirm.setVisibility(View.VISIBLE);
					record_noti.setVisibility(View.INVISIBLE);
				}
				break;
			// 当点击右边保存按钮的时候
			case R.id.record_confirm:
				// The activity's own launch Intent is reused as the result Intent. With a path, it
				// returns RESULT_OK. Without one, it finishes with no result set.
				Intent intent = RecordActivity.this.getIntent();
				Bundle bundle = new Bundle();
				// The extras go under voicePath, voiceLength (the time kept when recording
				// stopped) and voiceName (the stamp plus .mp3, without the directory).
				if (pathName!=null) {
					bundle.putString("voicePath", pathName);
					bundle.putString("voiceLength", transfer_rec_time);
					bundle.putString("voiceName",fileName);
					Log.e("voicePath", pathName);
					Log.e("voiceLength", record_Time.getText().toString());
					Log.e("voiceName", fileName);
					intent.putExtras(bundle);
					RecordActivity.this.setResult(RESULT_OK, intent);
					RecordActivity.this.finish();
					RecordActivity.this.overridePendingTransition(
							R.anim.slide_in_right, R.anim.slide_out_left);
				}else{
					RecordActivity.this.finish();
					RecordActivity.this.overridePendingTransition(
							R.anim.slide_in_right, R.anim.slide_out_left);
				}
				break;
			}
		}
	}

	class MediaCompletion implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {
			// Runs when the clip plays to its end: it stops the clock and returns to state 3, so
			// the clip can be played again, retried or confirmed.
			mTimer.cancel();
			mTimer = null;
			record_Time.setText("00:00:00");
			buttonState = 3;
			record_center.clearAnimation();
			record_cancel.setVisibility(View.VISIBLE);
			record_confirm.setVisibility(View.VISIBLE);
			record_noti.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Created on the main thread with no explicit looper, so it handles the timer's messages on
	 * that thread.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Expects the clock in HH:MM:SS form, the form every setText in this class writes.
				String[] time = record_Time.getText().toString().split(":");
				int hour = Integer.parseInt(time[0]);
				int minute = Integer.parseInt(time[1]);
				int second = Integer.parseInt(time[2]);
				// Carries like a clock: 00:00:59 becomes 00:01:00 and 00:59:59 becomes 01:00:00.
				if (second < 59) {
					++second;
				} else if (second == 59 && minute < 59) {
					++minute;
					second = 0;
				}
				else if (second == 59 && minute == 59 && hour < 98) {
					++hour;
					minute = 0;
					second = 0;
				}
				time[0] = "" + hour;
				time[1] = "" + minute;
				time[2] = "" + second;
				// Pads each field to two digits, so 5 h, 3 min, 7 s gives 05:03:07.
				if (second < 10) {
					time[2] = "0" + second;
				}
				if (minute < 10) {
					time[1] = "0" + minute;
				}
				if (hour < 10) {
					time[0] = "0" + hour;
				}
				record_Time.setText(time[0] + ":" + time[1] + ":" + time[2]);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		int id= item.getItemId();
		// The toolbar's up arrow behaves like the back key.
		if(id== android.R.id.home){
			onBackPressed();
		}else{
			result=super.onOptionsItemSelected(item);
		}
		return result;
	}
}
