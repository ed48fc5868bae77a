/*
 * Plays one audio file whose path arrives in the "voicePath" extra, possibly wrapped in @img…img@
 * markers that are trimmed off first. onCreate opens the file with a separate MediaPlayer only to
 * show the total length and set the seek bar range, and closes the screen if it cannot. mPlayer
 * receives its data source on the first tap of the centre image, and later taps toggle pause and
 * resume. While playing, a Timer posts a message every second to handler, which advances the
 * elapsed-time text on the main thread while the centre image rotates. Dragging the seek bar seeks
 * in milliseconds and rewrites that text.
 */
package com.gartezo.lifer;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gartezo.utils.utils.ThemeUtils;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.talbero.colorful.ColorfulActivity;

public class ListenVoiceActivity extends ColorfulActivity {
	/**
	 * Created in onCreate and released and nulled in onDestroy; it has no data source until the
	 * first tap.
	 */
	private MediaPlayer mPlayer = null;
	private SeekBar mSeekBar = null;
	private String voicePath = null;
	private ImageView listen_center;
	private TextView listen_current_time;
	private TextView listen_left_time;
	/**
	 * Non-null only while ticks are running. Each start makes a new Timer, because a cancelled
	 * java.util.Timer cannot be scheduled again.
	 */
	private Timer mTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before super.onCreate and setContentView, since window features must be set
		// before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		}
		ThemeUtils.getCurrentTheme(this);
		setContentView(R.layout.activity_listen_voice);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			voicePath = extras.getString("voicePath", "");

			// For a path wrapped once, such as "@img/a.amrimg@", one match trims four characters
			// from each end and leaves "/a.amr".
			Pattern pat = Pattern.compile("(@)(i)(m)(g).*?(i)(m)(g)(@)");
			Matcher m = pat.matcher(voicePath);
			// The matcher scans the original string, so each match found there trims another four
			// characters from each end of voicePath.
			while (m.find()) {
				voicePath = voicePath.substring(4, voicePath.length() - 4);
			}
		}
		listen_center = (ImageView) findViewById(R.id.listen_center);
		listen_center.setOnClickListener(new ClickEventListenActivity());
		listen_current_time = (TextView) findViewById(R.id.listen_current_time);
		listen_left_time = (TextView) findViewById(R.id.listen_left_time);
		mPlayer = new MediaPlayer();
		mPlayer.setOnCompletionListener(new PlayerCompletion());
		// 播放结束 事件监听
		MediaPlayer mp = voicePath == null ? null : MediaPlayer.create(ListenVoiceActivity.this,
				Uri.parse(voicePath));
		// 没有路径，或录音文件不存在、读不出来
		if (mp == null) {
			Toast.makeText(this, "录音文件不存在或无法读取", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// 获取录音时长
		int duration = mp.getDuration();
		// 将毫秒转化为秒 为整数
		duration = duration / 1000;
		// Example: 3725000 ms is 3725 s, giving minute 62, hour 1 and second 5; the hour branch
		// reduces minute to 2 and shows "01:02:05".
		int minute = duration / 60;
		int hour = minute / 60;
		int second = duration % 60;

		// 总时长
		String t = null;
		// Under an hour the text gets a leading "00:", so it always has three fields, which the
		// handler's split depends on.
		if (hour <= 0) {
			t = "00:" + String.format("%02d:%02d", minute, second);
		} else if (hour > 0) {
			minute = minute % 60;
			t = String.format("%02d:%02d:%02d", hour, minute, second);
		}
		listen_left_time.setText(t);

		// 获取SeekBar
		mSeekBar = (SeekBar) findViewById(R.id.listen_seekbar);
		mSeekBar.setEnabled(true);
		// 获取mediaPlay 音频 总时长
		mSeekBar.setMax(mp.getDuration());
		// 进度从 0 开始
		mSeekBar.setProgress(0);

		// 滑动seekBar是 调用
		mSeekBar.setOnSeekBarChangeListener(new SeekBarChangeEvent());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		}
		return super.onKeyDown(keyCode, event);
	}

	class PlayerCompletion implements MediaPlayer.OnCompletionListener {

		@Override
		public void onCompletion(MediaPlayer mp) {
			// Cancelling the timer stops the per-second ticks; the clock text is then reset and
			// the rotation stopped.
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
			// dataSourceSet stays true after playback completes, so the next tap goes to the resume
			// branch and calls start() without preparing again.
			dataSourceSet = true;
			listen_current_time.setText("00:00:00");
			listen_center.clearAnimation();

		}
	}

	// 每秒将显示的播放时间加一秒
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// What 1 is the tick sent by both TimerTasks in the click listener.
			case 1:
				// 获取 当前音乐播放时间字符串

				String timeLong = listen_current_time.getText().toString();
				// 分解 当前音乐播放时间

				String[] times = timeLong.split(":");
				// The text has to be three colon-separated integers, or parseInt throws; every
				// write to listen_current_time in this class keeps that form.
				int second = 0; // 秒数
				int minute = 0; // 分钟数
				int hour = 0; // 小时数
				// 获取 小时、 分钟 、秒数
				hour = Integer.parseInt(times[0]);
				minute = Integer.parseInt(times[1]);
				second = Integer.parseInt(times[2]);
				// 判断 秒数是否 小于 59 秒数 自增 1

				if (second < 59) {
					// Example: "00:00:59" takes the minute branch and becomes "00:01:00".
					second++;
				} else if (second == 59 && minute < 59) {
					minute++;
					second = 0;
				}
				// Only 59:59 carries into the hour. Hours stop going up at 98.
				else if (second == 59 && minute == 59 && hour < 98) {
					hour++;
					minute = 0;
					second = 0;
				}
				// 重新 存入要显示的 数据
				times[0] = hour + "";
				times[1] = minute + "";
				times[2] = second + "";
				// 数据 小于10 补 0 处理
				if (second < 10) {
					times[2] = "0" + second;
				}
				if (minute < 10) {
					times[1] = "0" + minute;
				}
				if (hour < 10) {
					times[0] = "0" + hour;
				}
				// 显示数据
				listen_current_time.setText(times[0] + ":" + times[1] + ":"
						+ times[2]);

				break;
			default:
				break;
			}
		}
	};

	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Seeking waits for the first tap, which gives the player its data source.
			if (mPlayer != null && dataSourceSet) {
				// 获取音频当前播放时间
				int duration = progress / 1000;
				int minute = duration / 60;
				int hour = minute / 60;
				int second = duration % 60;

				String t = null;
				if (hour <= 0) {
					t = "00:"
							+ String.format("%02d:%02d", minute, second);
				} else if (hour > 0) {
					minute = minute % 60;
					t = String.format("%02d:%02d:%02d", hour, minute, second);
				}
				listen_current_time.setText(t);

				mPlayer.seekTo(progress); // 每次到新的地方重新开始
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}

	/**
	 * Loaded fresh from R.anim.rotateanim each time playback starts, and cleared on pause and
	 * completion.
	 */
	Animation anim;
	/**
	 * True once the player has its data source. Whether audio is currently playing is what
	 * mPlayer.isPlaying() reports.
	 */
	boolean dataSourceSet = false;

	class ClickEventListenActivity implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.listen_center:
				// After the first tap, each tap toggles. Pausing stops the rotation and cancels
				// the timer, so the clock text freezes. Resuming starts a new timer whose first
				// tick comes one second later.
				if (dataSourceSet) {
					if (mPlayer.isPlaying()) {
						listen_center.clearAnimation();
						mTimer.cancel();
						mTimer = null;
						mPlayer.pause();
					} else {
						anim = AnimationUtils.loadAnimation(
								getApplicationContext(), R.anim.rotateanim);
						listen_center.startAnimation(anim);
						mPlayer.start();
						mTimer = new Timer();

						mTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								Message message = new Message();
								message.what = 1;
								handler.sendMessage(message);
							}
						}, 1000, 1000);
					}
				} else {
					// First tap: the clock is reset before any tick can arrive, then prepare runs
					// synchronously before start; an exception from these calls is only printed.
					if (!dataSourceSet) {
						dataSourceSet = true;
						listen_current_time.setText("00:00:00");
						mTimer = new Timer();
						try {
							mPlayer.setDataSource(voicePath);
							mPlayer.prepare();
							mPlayer.start();
						} catch (Exception e) {
							e.printStackTrace();
						}

						// A 1000 ms delay and a 1000 ms period give one tick per second of
						// playing, starting one second after start.
						mTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								Message message = new Message();
								message.what = 1;
								handler.sendMessage(message);
							}
						}, 1000, 1000);

						anim = AnimationUtils.loadAnimation(
								getApplicationContext(), R.anim.rotateanim);
						listen_center.startAnimation(anim);
					}
				}
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Concatenates year, month, day and time with no separators. Calendar months count from 0,
	 * hence the +1. Month and day are not padded, while hour, minute and second are padded to two
	 * digits; for example 9:05:03 ends the string with "090503".
	 */
	public String getCurrentTime() {
		Calendar calendar = Calendar.getInstance();
		String temSECOND = calendar.get(Calendar.SECOND) + "";
		String temMINUTE = calendar.get(Calendar.MINUTE) + "";
		String temHOUR = calendar.get(Calendar.HOUR_OF_DAY) + "";

		if (calendar.get(Calendar.SECOND) <= 9) {
			temSECOND = "0" + calendar.get(Calendar.SECOND);
		}
		if (calendar.get(Calendar.MINUTE) <= 9) {
			temMINUTE = "0" + calendar.get(Calendar.MINUTE);

		}
		if (calendar.get(Calendar.HOUR_OF_DAY) <= 9) {
			temHOUR = "0" + calendar.get(Calendar.HOUR_OF_DAY);

		}

		return calendar.get(Calendar.YEAR) + ""
				+ (calendar.get(Calendar.MONTH) + 1) + ""
				+ calendar.get(Calendar.DAY_OF_MONTH) + "" + temHOUR + ""
				+ temMINUTE + "" + temSECOND + "";
	}

	/**
	 * Releases mPlayer and cancels mTimer, so no tick reaches the closed screen.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

}
