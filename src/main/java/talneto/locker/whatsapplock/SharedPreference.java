/*
 * Stores the lock settings in the app-private SharedPreferences file "whatslock", with one setter
 * and getter per key. The class holds no fields, so any instance reaches the same values through
 * the Context passed in. Each setter writes with commit(), which finishes the write before
 * returning, so a getter called right afterwards sees the new value. Getters give a default when a
 * key has never been written.
 */
package talneto.locker.whatsapplock;

import android.content.Context;

public class SharedPreference {

	/**
	 * The int is stored as given, with no check on its range.
	 */
	public void setLocktype(Context context, int status) {
		context.getSharedPreferences("whatslock", Context.MODE_PRIVATE)
				.edit().putInt("locktype", status).commit();
	}

	/**
	 * Returns 0 until setLocktype has been called.
	 */
	public int getLockType(Context context) {
		return context.getSharedPreferences("whatslock", Context.MODE_PRIVATE)
				.getInt("locktype", 0);
	}

	public void setLocked(Context context, boolean status) {
		context.getSharedPreferences("whatslock", Context.MODE_PRIVATE)
				.edit().putBoolean("locked", status).commit();
	}

	public boolean getLocked(Context context) {
		return context.getSharedPreferences("whatslock", Context.MODE_PRIVATE)
				.getBoolean("locked", false);
	}

	public void setPasscode(Context context, String pass) {
		context.getSharedPreferences("whatslock", Context.MODE_PRIVATE)
				.edit().putString("passcode", pass).commit();
	}
	/**
	 * Returns null until setPasscode has been called, so callers must handle null before
	 * comparing.
	 */
	public String getPasscode(Context context) {
		return context.getSharedPreferences("whatslock", Context.MODE_PRIVATE)
				.getString("passcode", null);
	}

	/**
	 * Uses its own "security" key, so it never overwrites the passcode.
	 */
	public void setSecurity(Context context, String pass) {
		context.getSharedPreferences("whatslock", Context.MODE_PRIVATE)
				.edit().putString("security", pass).commit();
	}
	public String getSecurity(Context context) {
		return context.getSharedPreferences("whatslock", Context.MODE_PRIVATE)
				.getString("security", null);
	}

	public void setLaunch(Context context, boolean status) {
		context.getSharedPreferences("whatslock", Context.MODE_PRIVATE)
				.edit().putBoolean("launch", status).commit();
	}
	/**
	 * Every boolean getter in this class returns false for a key that has never been written.
	 */
	public boolean getLaunch(Context context) {
		return context.getSharedPreferences("whatslock", Context.MODE_PRIVATE)
				.getBoolean("launch", false);
	}

	public void setUsage(Context context, boolean status) {
		context.getSharedPreferences("whatslock", Context.MODE_PRIVATE)
				.edit().putBoolean("usage", status).commit();
	}
	public boolean getUsage(Context context) {
		return context.getSharedPreferences("whatslock", Context.MODE_PRIVATE)
				.getBoolean("usage", false);
	}

	public void setWhatsapp(Context context, boolean status) {
		context.getSharedPreferences("whatslock", Context.MODE_PRIVATE)
				.edit().putBoolean("whatsapp", status).commit();
	}
	public boolean getWhatsapp(Context context) {
		return context.getSharedPreferences("whatslock", Context.MODE_PRIVATE)
				.getBoolean("whatsapp", false);
	}


}
