/*
 * Plays one audio path at a time with a single MediaPlayer and reports to the caller's Handler:
 * the total duration at start, the current position every 500 ms while playing, and completion.
 * Callers set the path before start. start prepares the path only when it is not the remembered
 * one, so a start after pause resumes playback. pause and stop cancel the position updates, and
 * release ends the player.
 */
package cn.daltetia.user.utils;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

public class MediaPlayerUtil implements MediaPlayer.OnCompletionListener{
	
	private static final int CURRENTTIME = 0x01;
	
	private MediaPlayer mediaPlayer;
	
	private Handler handler;
	private Handler ownHandler;
	
	private String playPath;
	
	/**
	 * Holds the path the player has prepared. A path found here is resumed rather than reset and
	 * prepared again; loading another path replaces it, and completion, stop or a failed load
	 * removes it so the next start reloads it.
	 */
	private Map<String, String> urlMap;
	
	public MediaPlayerUtil(Handler handler){
		this.handler = handler;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(this);
		urlMap = new HashMap<String, String>();
	}
	
	public void setPlayPath(String playPath){
		this.playPath = playPath;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		urlMap.remove(playPath);
		removeHandler();
		sendMessageToSpeak(Constants.SPEAK_MESSAGE_CONSTANT.COMPLETE_CONSTANT, 0);
	}
	
	private void initHandler(){
		// A new Handler is built on each start and bound to the Looper of the thread calling
		// start; removeHandler clears messages only on the latest one.
		ownHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case CURRENTTIME:
					int curTime = mediaPlayer.getCurrentPosition();
					sendMessageToSpeak(Constants.SPEAK_MESSAGE_CONSTANT.CURTIME_CONSTANT, curTime);
					// The handler schedules itself again, so the 500 ms update runs until
					// removeHandler drops the pending message.
					ownHandler.sendEmptyMessageDelayed(CURRENTTIME, 500);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}
	
	public void start(){
		// Example: starting path A, pausing and starting A again skips reset and resumes; setting
		// path B and then starting clears A and prepares B.
		if(!(urlMap.containsKey(playPath))){
			urlMap.clear();
			urlMap.put(playPath, playPath);
			try {
				mediaPlayer.reset();
				mediaPlayer.setDataSource(playPath);
				mediaPlayer.prepare();
			} catch (Exception e) {
				e.printStackTrace();
				// Nothing to play: ends as a completed playback does.
				onCompletion(mediaPlayer);
				return;
			}
		}
		sendMessageToSpeak(Constants.SPEAK_MESSAGE_CONSTANT.ALLTIME_CONSTANT, mediaPlayer.getDuration());
		initHandler();
		ownHandler.sendEmptyMessage(CURRENTTIME);
		mediaPlayer.start();
	}
	
	public void pause(){
		removeHandler();
		mediaPlayer.pause();
	}
	
	public void seekToPosition(int position){
		mediaPlayer.seekTo(position);
	}
	
	public void stop(){
		urlMap.remove(playPath);
		removeHandler();
		mediaPlayer.stop();
	}
	
	public void release(){
		removeHandler();
		mediaPlayer.release();
	}
	
	private void removeHandler(){
		if(ownHandler != null){
			ownHandler.removeMessages(CURRENTTIME);
		}
	}
	
	private void sendMessageToSpeak(int what, int value){
		Message message = new Message();
		message.what = what;
		message.arg1 = value;
		handler.sendMessage(message);
	}
}
