/*
 * Wraps MediaRecorder to record microphone audio to one AMR file whose path is fixed when the
 * object is built. startRecorder and stopRecorder form a pair around the single recorder field: a
 * second start while recording is ignored, and stop releases the recorder so a later start can
 * create a new one.
 */
package cn.daltetia.user.utils;

import android.content.Context;
import android.media.MediaRecorder;

/**
 * 录音工具类: records AMR audio to CommonUtils.getRecordPath(context) + fileName + ".amr".
 */
public class SpeakRecordUtil {

	private static final String THIS_FILE = "SpeakRecordUtil";

	private LogHelper mLogHelper = LogHelper.getInstance();
	private MediaRecorder mRecorder;
	private String mFilePath;

	public SpeakRecordUtil(Context context, String fileName) {
		// Also creates the recording directory if needed, since getRecordPath does that.
		mFilePath = CommonUtils.getRecordPath(context) + fileName + ".amr";
	}

	/**
	 * 开始录音. A failure (for example no RECORD_AUDIO permission) is logged and leaves nothing
	 * recording.
	 */
	public void startRecorder() {
		// Prevents a second recorder from being created while one is active.
		if (mRecorder != null) {
			return;
		}
		mRecorder = new MediaRecorder();
		try {
			// MediaRecorder requires this order: source, then output format, then encoder and
			// output file, then prepare, then start; changing it throws IllegalStateException.
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mFilePath);
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			mLogHelper.loge(THIS_FILE, "startRecorder failed", e);
			// The failed recorder is released and cleared, so a later startRecorder can try again.
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * 停止录音并释放. Safe to call more than once; stop() throws when almost nothing was recorded,
	 * which is ignored.
	 */
	public void stopRecorder() {
		if (mRecorder == null) {
			return;
		}
		try {
			mRecorder.stop();
		} catch (Exception e) {
			mLogHelper.loge(THIS_FILE, "stopRecorder failed", e);
		}
		// Release runs even when stop threw, so the microphone is always freed and the next start
		// begins from nothing.
		mRecorder.release();
		mRecorder = null;
	}
}
