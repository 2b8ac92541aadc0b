/*
 * Static helpers over the app's default shared preferences, cached on first use. Typed getters
 * fall back to reading the value as a string and parsing it when the stored type differs, so
 * values saved as text by saveJsonPrefs can still be read as booleans or numbers. Every setter
 * commits synchronously. Tip, unread-message, credential and flag helpers are thin wrappers that
 * fix the key names used with these getters and setters.
 */
package com.brimevan.android.libraries;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brimevan.android.MMApplication;
import com.brimevan.android.models.Tip;

import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class AppPreferences
{
	/**
	 * Created lazily by the synchronized getPrefs, so every helper here works on the same
	 * instance.
	 */
	private static SharedPreferences	prefs;

	public synchronized static SharedPreferences getPrefs()
	{
		if (prefs == null)
		{
			prefs = PreferenceManager.getDefaultSharedPreferences(MMApplication.getAppContext());
		}

		return prefs;
	}

	/**
	 * A missing key returns def without an exception; a value stored as a string throws
	 * ClassCastException and is parsed instead, where "1", "yes" and "true" in any case give true
	 * and any other text gives false.
	 */
	public static Boolean getBooleanPref(final String prefName, final boolean def)
	{
		boolean result;

		try
		{
			result = getPrefs().getBoolean(prefName, def);
		}
		catch (ClassCastException e)
		{
			final String prefStringValue = getPrefs().getString(prefName, String.valueOf(def));
			result = "1".equals(prefStringValue) || "yes".equalsIgnoreCase(prefStringValue)
					|| "true".equalsIgnoreCase(prefStringValue) ? true : Boolean.valueOf(prefStringValue);
		}

		return result;
	}

	/**
	 * Text fallback for a value stored as a string, e.g. "12" gives 12; non-numeric text makes
	 * Integer.valueOf throw NumberFormatException to the caller.
	 */
	public static Integer getIntPref(final String prefName, final int def)
	{
		Integer result;

		try
		{
			result = getPrefs().getInt(prefName, def);
		}
		catch (ClassCastException e)
		{
			final String prefStringValue = getPrefs().getString(prefName, String.valueOf(def));
			result = Integer.valueOf(prefStringValue);
		}

		return result;
	}

	/**
	 * Same fallback as getIntPref, parsing with Long.valueOf.
	 */
	public static Long getLongPref(final String prefName, final long def)
	{
		Long result;

		try
		{
			result = getPrefs().getLong(prefName, def);
		}
		catch (ClassCastException e)
		{
			final String prefStringValue = getPrefs().getString(prefName, String.valueOf(def));
			result = Long.valueOf(prefStringValue);
		}

		return result;
	}

	public static String getStringPref(final String prefName, final String def)
	{
		return getPrefs().getString(prefName, def);
	}

	/**
	 * A negative count removes the key, so later reads get the caller's default instead.
	 */
	public static void setMostPlayedCount(final int count)
	{
		final SharedPreferences prefs = getPrefs();

		if (count < 0)
		{
			prefs.edit().remove("MOST_PLAYED_COUNT").commit();
		}
		else
		{
			prefs.edit().putInt("MOST_PLAYED_COUNT", count).commit();
		}
	}

	/**
	 * Sets the per-tip flag and raises the shared shown counter that hasTipsRemaining compares
	 * with the number of tips; marking the same tip twice raises the counter twice.
	 */
	public static void markTipShown(final Tip tip)
	{
		setBooleanPref("tipusd" + tip.ordinal(), true);

		int tipCount = getIntPref("K_TIPS_ENABLED", 0);
		setIntPref("K_TIPS_ENABLED", ++tipCount);
	}

	/**
	 * Keeps a comma-separated list: stored "a" plus "b" gives "a,b"; a blank stored value is
	 * replaced by the key.
	 */
	public static void addFailedUnreadMsg(final String msgKey)
	{
		final SharedPreferences prefs = getPrefs();

		final String failMsgKey = "FAILED_UNREAD_MSGS";
		String failedMsg = prefs.getString(failMsgKey, "");

		if (StringUtils.isNotBlank(failedMsg))
		{
			prefs.edit().putString(failMsgKey, failedMsg.concat(",").concat(msgKey)).commit();
		}
		else
		{
			prefs.edit().putString(failMsgKey, msgKey).commit();
		}
	}

	public static void setIntPref(final String prefName, final Integer value)
	{
		getPrefs().edit().putInt(prefName, value).commit();
	}

	public static void setLongPref(final String prefName, final Long value)
	{
		getPrefs().edit().putLong(prefName, value).commit();
	}

	/**
	 * Each top-level key is stored as a string from optString, so a nested object is saved as its
	 * JSON text; commit is in finally so keys already put are saved even if iteration throws.
	 */
	public static void saveJsonPrefs(final JSONObject services)
	{
		if (services != null)
		{
			final SharedPreferences.Editor edit = getPrefs().edit();

			try
			{
				final Iterator<String> keys = services.keys();

				while (keys.hasNext())
				{
					final String key = keys.next();
					edit.putString(key, services.optString(key));
				}
			}
			finally
			{
				edit.commit();
			}
		}
	}

	public static void setAuthState(final boolean state)
	{
		getPrefs().edit().putBoolean("AUTH_STATE", state).commit();
	}

	/**
	 * Writes all four values and sets AUTH_STATE to true in one commit, returning whether the
	 * commit succeeded.
	 */
	public static boolean saveCredentials(final String accessToken, final String tokenSecret,
			final String phoneNumber, final String userName)
	{
		return getPrefs().edit().putString("ACCESS_TOKEN", accessToken).putString("TOKEN_SECRET", tokenSecret)
				.putString("PHONE_NUMBER", phoneNumber).putString("USER_NAME", userName).putBoolean("AUTH_STATE", true)
				.commit();
	}

	public static void setMediaCount(final int count)
	{
		final SharedPreferences prefs = getPrefs();

		if (count < 0)
		{
			prefs.edit().remove("MEDIAS_COUNT").commit();
		}
		else
		{
			prefs.edit().putInt("MEDIAS_COUNT", count).commit();
		}
	}

	public static void removePref(final String prefName)
	{
		getPrefs().edit().remove(prefName).commit();
	}

	public static void setStringPref(final String prefName, final String value)
	{
		getPrefs().edit().putString(prefName, value).commit();
	}

	public static void setBooleanPref(final String prefName, final boolean value)
	{
		getPrefs().edit().putBoolean(prefName, value).commit();
	}

	public static boolean hasTipsRemaining()
	{
		final int enabledTipsNum = getIntPref("K_TIPS_ENABLED", 0);

		// True while the shown count is below the number of tips: with 5 tips, a count of 5
		// returns false.
		return Tip.values().length > enabledTipsNum;
	}

	public static boolean wasTipShown(final Tip tipToShow)
	{
		return getBooleanPref("tipusd" + tipToShow.ordinal(), false);
	}

	public static String getAccessToken()
	{
		return getStringPref("ACCESS_TOKEN", null);
	}

	public static void setUnreadMessages(final int unreadNum)
	{
		final SharedPreferences prefs = getPrefs();

		if (unreadNum < 0)
		{
			prefs.edit().remove("UNREAD_MESSAGES").commit();
		}
		else
		{
			prefs.edit().putInt("UNREAD_MESSAGES", unreadNum).commit();
		}
	}

	public static void setFlag(final String key, final boolean state)
	{
		setBooleanPref(key, state);
	}

	public static boolean isFlagSet(final String key)
	{
		return getBooleanPref(key, false);
	}

	public static String getTokenSecret()
	{
		return getStringPref("TOKEN_SECRET", null);
	}

	public static void setNeverAgain(final String flagTag, final boolean neverAgain)
	{
		setBooleanPref("NEVER_AGAIN" + flagTag, neverAgain);
	}

	public static boolean isNeverAgain(final String flagTag)
	{
		return getBooleanPref("NEVER_AGAIN" + flagTag, false);
	}

	public static String getPhoneNumber()
	{
		return getStringPref("PHONE_NUMBER", null);
	}

	public static String getUserName()
	{
		return getStringPref("USER_NAME", null);
	}

	public static String getCountryCode()
	{
		return getStringPref("COUNTRY_CODE", null);
	}

	public static int getUnreadMessages()
	{
		return getIntPref("UNREAD_MESSAGES", 0);
	}

	public static boolean clearUnreadMessages()
	{
		return getPrefs().edit().remove("UNREAD_MESSAGES").commit();
	}
	
	public static boolean clearFailedUnreadMsgs()
	{
		return getPrefs().edit().remove("FAILED_UNREAD_MSGS").commit();
	}

	public static String getActivationCode()
	{
		return getStringPref("ACTIVATION_CODE", null);
	}

	/**
	 * The default is the string "false", not a boolean.
	 */
	public static String getPassedValidation()
	{
		return getStringPref("PASSED_VALIDATION", Boolean.toString(false));
	}

	/**
	 * AUTH_STATE is not removed here, so isAuthenticated stays true until setAuthState(false) is
	 * called.
	 */
	public static boolean clearCredentials()
	{
		return getPrefs().edit().remove("ACCESS_TOKEN").remove("TOKEN_SECRET").remove("PHONE_NUMBER")
				.remove("USER_NAME").commit();
	}

	public static boolean isAuthenticated()
	{
		return getBooleanPref("AUTH_STATE", false);
	}

	public static String getPassedJoin()
	{
		return getStringPref("PASSED_JOIN", Boolean.toString(false));
	}

	/**
	 * Defaults to true when the key has never been set.
	 */
	public static boolean shouldShowProviderHeader()
	{
		return getBooleanPref("show.provider.header", true);
	}
}
