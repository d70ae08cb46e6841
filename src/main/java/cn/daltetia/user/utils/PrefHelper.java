/*
 * Reads and writes the user's login state and flags in one private SharedPreferences file named by
 * PREF_NAME. Each accessor opens the file through getPreference, so callers need only a Context.
 * Getters return an empty string for a missing string key and true for the first-launch flag.
 * Setters save with commit.
 */
package cn.daltetia.user.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import cn.daltetia.user.utils.Constants.PreferencesName;

public class PrefHelper {
	public static SharedPreferences getPreference(Context context){
		return context.getSharedPreferences(PreferencesName.PREF_NAME,
				Context.MODE_PRIVATE);
	}
	
	/**
	 * An empty result means no session is stored; AddRequestHeader still sends it as an empty
	 * JSESSIONID cookie.
	 */
	public static String getUserSession(Context context){
		SharedPreferences sharedPreferences = getPreference(context);	
		return sharedPreferences.getString(PreferencesName.USER_SESSION, "");	
	}
	
	public static void setUserSession(Context context, String userSession){
		Editor userSessionEditor = getPreference(context).edit();
		userSessionEditor.putString(PreferencesName.USER_SESSION, userSession);	
		// commit blocks until the write is stored and returns whether it succeeded; each setter
		// here ignores that result.
		userSessionEditor.commit();
	}
	
	/**
	 * AddRequestHeader places this value in its context text as {userId=...}, so a missing id
	 * gives {userId=}.
	 */
	public static String getUserId(Context context){
		SharedPreferences sharedPreferences = getPreference(context);	
		return sharedPreferences.getString(PreferencesName.USER_ID, "");
	}
	
	public static void setUserId(Context context, String userId){
		Editor userIdEditor = getPreference(context).edit();
		userIdEditor.putString(PreferencesName.USER_ID, userId);	
		userIdEditor.commit();
	}
	
	public static String getUserPhone(Context context){
		SharedPreferences sharedPreferences = getPreference(context);	
		return sharedPreferences.getString(PreferencesName.USER_PHONE, "");
	}
	
	public static void setUserPhone(Context context, String userPhone){
		Editor phoneEditor = getPreference(context).edit();
		phoneEditor.putString(PreferencesName.USER_PHONE, userPhone);	
		phoneEditor.commit();
	}
	
	public static String getUserCode(Context context){
		SharedPreferences sharedPreferences = getPreference(context);	
		return sharedPreferences.getString(PreferencesName.USER_CODE, "");
	}
	
	public static void setUserCode(Context context, String userCode){
		Editor codeEditor = getPreference(context).edit();
		codeEditor.putString(PreferencesName.USER_CODE, userCode);	
		codeEditor.commit();
	}
	
	public static String getUserClientId(Context context){
		SharedPreferences sharedPreferences = getPreference(context);
		return sharedPreferences.getString(PreferencesName.USER_CLIENTID, "");
	}
	
	public static void setUserClientId(Context context, String clientId){
		Editor clientIdEditor = getPreference(context).edit();
		clientIdEditor.putString(PreferencesName.USER_CLIENTID, clientId);
		clientIdEditor.commit();
	}
	
	/**
	 * Reads true until setFirstInto runs, so a fresh install or cleared data counts as the first
	 * launch.
	 */
	public static boolean getFirstInto(Context context){
		SharedPreferences sharedPreferences = getPreference(context);
		return sharedPreferences.getBoolean(PreferencesName.IS_FIRST_INTO, true);
	}
	
	/**
	 * Only ever stores false; no method here sets the flag back to true.
	 */
	public static void setFirstInto(Context context){
		Editor firstIntoEditor = getPreference(context).edit();
		firstIntoEditor.putBoolean(PreferencesName.IS_FIRST_INTO, false);
		firstIntoEditor.commit();
	}
	
 }
