/*
 * Reads three values from content-provider URIs and a system property that decides whether the
 * reader is enabled. querySetting maps an id of 0, 1 or 2 to a URI and reads the value column of
 * the first row. On first use it registers a ContentObserver for that id, which calls back into
 * handleChange to re-read the value and pass it to the matching change method. createInfo gathers
 * all three into an Info and fills the third from getFallbackValue when it is empty.
 */
package com.mob.commons.provider;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.mob.commons.KeyStrings;

import java.lang.reflect.Method;

public class SettingReader extends InfoProvider {

	private SettingObserver generalObserver;
	private SettingObserver firstObserver;
	private SettingObserver secondObserver;
	/**
	 * Appended to the URIs for ids 1 and 2 only.
	 */
	private String uriSuffix;

	public SettingReader(Context context) {
		super(context);
		generalObserver = null;
		firstObserver = null;
		secondObserver = null;
		uriSuffix = "11154";
	}

	/**
	 * Calls the hidden android.os.SystemProperties.get by reflection. defValue is returned only
	 * when the reflection throws. For an unset property, SystemProperties returns the "unknown"
	 * passed to it instead.
	 */
	private String getSystemProperty(String key, String defValue) {
		String value = defValue;
		try {
			Class clazz = Class.forName("android.os.SystemProperties");
			Method get = clazz.getMethod("get", String.class, String.class);
			value = (String) get.invoke(clazz, key, "unknown");
		} catch (Throwable t) {
			CrashLogger.getInstance().log(t);
		}
		return value;
	}

	private void handleChange(boolean selfChange, int id) {
		try {
			// Errors from the query or from the change methods are swallowed, so an observer
			// callback never throws.
			String value = querySetting(id);
			if (id == 0) {
				onGeneralChanged(value);
			} else if (id == 2) {
				onSecondChanged(value);
			} else if (id == 1) {
				onFirstChanged(value);
			}
		} catch (Throwable t) {
		}
	}

	private String buildUri(int id) {
		switch (id) {
			case 0:
				return KeyStrings.get(95);
			case 1:
				// Example: with uriSuffix "11154", id 1 gives KeyStrings.get(96) followed by
				// 11154. Any id other than 0, 1 or 2 gives null, and querySetting then returns
				// null without querying.
				return KeyStrings.get(96) + uriSuffix;
			case 2:
				return KeyStrings.get(97) + uriSuffix;
			default:
				return null;
		}
	}

	private void registerObserver(int id) {
		switch (id) {
			case 0:
				// Each observer field also marks that id as registered, so repeated queries add at
				// most one observer per id. Id 0 also watches descendant URIs
				// (notifyForDescendants true); ids 1 and 2 watch only their exact URI.
				if (generalObserver == null) {
					generalObserver = new SettingObserver(this, id);
					context.getContentResolver().registerContentObserver(
							Uri.parse(buildUri(id)), true, generalObserver);
				}
				break;
			case 1:
				if (firstObserver == null) {
					firstObserver = new SettingObserver(this, id);
					context.getContentResolver().registerContentObserver(
							Uri.parse(buildUri(id)), false, firstObserver);
				}
				break;
			case 2:
				if (secondObserver == null) {
					secondObserver = new SettingObserver(this, id);
					context.getContentResolver().registerContentObserver(
							Uri.parse(buildUri(id)), false, secondObserver);
				}
				break;
		}
	}

	public String querySetting(int id) {
		String uriStr = buildUri(id);
		if (uriStr == null) {
			return null;
		}

		String value = null;
		Cursor localCursor = null;
		try {
			Uri uri = Uri.parse(uriStr);
			localCursor = context.getContentResolver().query(uri, null, null, null, null);
			// Only the first row is read; an empty or null cursor leaves the value null.
			if (localCursor != null && localCursor.moveToNext()) {
				value = localCursor.getString(localCursor.getColumnIndex("value"));
			}
		} catch (Throwable t) {
			CrashLogger.getInstance().log(t);
		} finally {
			if (localCursor != null) {
				try {
					localCursor.close();
				} catch (Throwable t) {
				}
			}
			try {
				// Registration runs in finally, so the observer is added even when the query
				// failed or returned no row.
				registerObserver(id);
			} catch (Throwable t) {
			}
		}
		return value;
	}

	@Override
	protected Info createInfo() {
		Info info = new Info();
		info.generalValue = querySetting(0);
		info.firstValue = querySetting(1);
		info.secondValue = querySetting(2);
		// Only the second value has a fallback; empty general or first values are kept as read.
		if (TextUtils.isEmpty(info.secondValue)) {
			info.secondValue = getFallbackValue();
		}
		return info;
	}

	@Override
	public synchronized boolean isEnabled() {
		String propertyKey = KeyStrings.get(94);
		String result = getSystemProperty(propertyKey, "0");
		// Enabled only when the property reads exactly "1"; an unset property, any other value or
		// a reflection failure all give false.
		return "1".equals(result);
	}

	static class SettingObserver extends ContentObserver {

		private int type;
		private SettingReader owner;

		public SettingObserver(SettingReader owner, int type) {
			// No Handler is given, so onChange runs on the thread that delivers the notification
			// rather than on a looper.
			super(null);
			this.type = type;
			this.owner = owner;
		}

		@Override
		public void onChange(boolean selfChange) {
			SettingReader owner = this.owner;
			if (owner != null) {
				owner.handleChange(selfChange, type);
			}
		}

	}

}
