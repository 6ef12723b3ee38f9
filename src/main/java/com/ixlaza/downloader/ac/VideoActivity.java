/*
 * Plays the video at the "videoUrl" extra in a VideoView with a MediaController, showing a loading
 * spinner until playback has actually advanced. A background thread wakes every 500 ms and posts a
 * check to the main-thread handler. Once the current position passes 50 ms, the check sends
 * message 1, which hides the spinner. A back press or onDestroy interrupts that thread, and
 * onDestroy also clears the handler's queue.
 */
package com.ixlaza.downloader.ac;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.util.SystemStatus;

/**
 * 播放资讯视频
 */
public class VideoActivity extends BaseActivity implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
	private VideoView videoView;
	private String videoUrl; // 视频地址
	private Handler handler;
	private Thread thread;
	private ProgressBar pb_loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		setHiddenActionBar(true);
		SystemStatus.setStatus(this, findViewById(R.id.status));

		// 获取上个界面传递过来的数据
		videoUrl = (String) this.getIntent().getExtras()
				.getSerializable("videoUrl");

		videoView = (VideoView) findViewById(R.id.videoView);
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
		pb_loading.setVisibility(View.VISIBLE);

		// 实例化Uri对象
		Uri uri = Uri.parse(videoUrl);
		videoView.setMediaController(new MediaController(this)); // 显示控制条
		videoView.setVideoURI(uri); // 指定视频源
		videoView.requestFocus(); // 获取焦点
		videoView.setOnCompletionListener(this);// 视频播放完毕后监听
		videoView.setOnPreparedListener(this);// 视频是否准备完毕监听
		videoView.requestFocus();
		videoView.start(); // 开始播放

		// 处理进度条事件
		handler = new Handler() {
			// Message 0 leaves the spinner as it is and any other value hides it, so once hidden
			// it is not shown again.
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					break;
				default:
					pb_loading.setVisibility(View.GONE);
					break;
				}
			}
		};
		thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// The loop ends when the thread is interrupted; an interrupt during sleep returns
				// straight away.
				while (!Thread.currentThread().isInterrupted()) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						return;
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							// The null check covers a check already queued when onBackPressed
							// clears videoView; getCurrentPosition is in milliseconds, so 50 means
							// playback has just started.
							if (videoView != null && videoView.getCurrentPosition() > 50) {
								handler.sendEmptyMessage(1);
							} else {
								handler.sendEmptyMessage(0);
							}
						}
					});
				}
			}
		});
		thread.start();
	}

	@Override
	public void onCompletion(MediaPlayer arg0) {

	}

	@Override
	public void onPrepared(MediaPlayer arg0) {
	}

	@Override
	public void onBackPressed() {
		// videoView is cleared before the thread is interrupted so any check still in the queue
		// skips the position read.
		videoView.setVisibility(View.GONE);
		videoView = null;
		thread.interrupt();
		thread = null;
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// thread is already null after a back press, which has interrupted it.
		if (thread != null) {
			thread.interrupt();
		}
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
