/*
 * Collects stateless static helpers used across the app: network status through the application
 * instance, random strings, string encryption to hex, a device description for logs, the recording
 * directory, checks for mobile numbers and digit-only text, and day differences between dates. The
 * class keeps no mutable state except one Random that all calls to random share.
 */
package cn.daltetia.user.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.File;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import cn.daltetia.user.application.YYCUserApplication;

/**
 * 通用工具类
 */
public class CommonUtils {

	/**
	 * 62 characters: 26 lower-case letters, 26 upper-case letters and 10 digits, each drawn with
	 * equal chance.
	 */
	private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	/**
	 * Compiled once and reused; matches() must cover the whole string, so spaces or a leading plus
	 * sign fail.
	 */
	private static final Pattern MOBILE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern NUMERIC_PATTERN = Pattern.compile("^\\d+$");
	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds.
	 */
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
	private static final Random RANDOM = new Random();

	/**
	 * 判断网络是否连接。Uses the application instance, so it returns false before the application
	 * has been created.
	 */
	public static boolean isNetworkConnection() {
		Context context = YYCUserApplication.getInstance();
		if (context == null) {
			return false;
		}
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, which counts as not
		// connected.
		return info != null && info.isConnected();
	}

	/**
	 * 生成指定长度的随机字符串（字母和数字）
	 */
	public static String random(int length) {
		// A length of 0 gives an empty string; a negative length throws from the StringBuilder
		// constructor.
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
		}
		return sb.toString();
	}

	/**
	 * 加密字符串: AES/ECB/PKCS5Padding over the UTF-8 text, with the MD5 digest (16 bytes) of the
	 * UTF-8 key as the AES-128 key. The result is upper-case hex, so it is safe in an HTTP header.
	 * Returns "" if encryption fails.
	 */
	public static String encString(String plain, String key) {
		try {
			byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
			byte[] encrypted = cipher.doFinal(plain.getBytes("UTF-8"));
			// PKCS5 padding always adds 1 to 16 bytes, so a 5-byte input becomes one 16-byte
			// block, which gives 32 hex characters; a 16-byte input becomes 32 bytes, which gives
			// 64.
			return StringUtil.parseByte2HexStr(encrypted);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a null plain text or key, ends here, so callers see an empty
			// string rather than an exception.
			return "";
		}
	}

	/**
	 * 获取设备信息（仅用于日志）
	 */
	public static String getDeviceInfo(Context context) {
		return "model:" + Build.MODEL + ";manufacturer:" + Build.MANUFACTURER + ";android:"
				+ Build.VERSION.RELEASE + ";sdk:" + Build.VERSION.SDK_INT + ";package:"
				+ context.getPackageName();
	}

	/**
	 * 获取录音文件目录，以文件分隔符结尾；目录不存在时创建。Uses the app's external files
	 * directory, or its internal files directory when external storage is unavailable.
	 */
	public static String getRecordPath(Context context) {
		File base = context.getExternalFilesDir(null);
		if (base == null) {
			base = context.getFilesDir();
		}
		File dir = new File(base, "record");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The trailing separator lets callers append a file name directly, as SpeakRecordUtil
		// does.
		return dir.getAbsolutePath() + File.separator;
	}

	/**
	 * 验证手机号码（11位，1开头，第二位3-9）
	 */
	public static boolean isMobileNO(String mobile) {
		return mobile != null && MOBILE_PATTERN.matcher(mobile).matches();
	}

	/**
	 * 判断字符串是否全部为数字（0-9）；null和""返回false
	 */
	public static boolean isNumeric(String str) {
		return str != null && NUMERIC_PATTERN.matcher(str).matches();
	}

	/**
	 * 计算指定日期（yyyy-MM-dd）与今天相差的天数：今天0，明天1，后天2，过去的日期为负数。
	 * Counts whole calendar days in local time; the time of day is ignored. Returns
	 * Long.MIN_VALUE if the date cannot be parsed.
	 */
	public static long dataSubtract(String date) {
		if (date == null) {
			return Long.MIN_VALUE;
		}
		// Both dates are read as UTC midnights, so the difference is an exact number of days
		// even across a daylight-saving change.
		SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Non-lenient parsing rejects impossible dates such as day 30 in February instead of
		// rolling them into March, so they return Long.MIN_VALUE.
		utcFormat.setLenient(false);
		// Today is formatted in the device's default time zone, so the local calendar day decides
		// what counts as today before it is reread as a UTC midnight.
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		try {
			// parse reads only the leading date, so text after it, such as a time, is ignored.
			Date target = utcFormat.parse(date.trim());
			Date now = utcFormat.parse(today);
			// For a target two days ahead, the two UTC midnights differ by 172,800,000 ms, and
			// dividing by 86,400,000 gives 2; yesterday gives -1.
			return (target.getTime() - now.getTime()) / DAY_MILLIS;
		} catch (ParseException e) {
			// Long.MIN_VALUE cannot be a real difference, so callers can test for it.
			return Long.MIN_VALUE;
		}
	}
}
