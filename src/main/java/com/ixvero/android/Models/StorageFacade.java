/*
 * Keeps one-time flags in private SharedPreferences. Each check reports true on its first call
 * with a given app storage, records "1", and then returns false on every later call.
 */
package com.ixvero.android.Models;

import android.content.Context;
import android.content.SharedPreferences;

public class StorageFacade {
	private static final String FIRST_RUN = "FIRST_RUN";
    private static final String NEW_FLOW = "NEW_FLOW";
    private static final String FORCE_LOGOUT = "FORCE_LOGOUT";

    public static boolean checkFirstRun(Context context) {
        // With no context the method reports not-first-run and writes nothing.
        if (context == null){
            return false;
        }
        SharedPreferences preferences = context.getSharedPreferences(StorageFacade.FIRST_RUN, Context.MODE_PRIVATE);
        String session = preferences.getString("IS_FIRST", "");
        if (session.equals("")) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("IS_FIRST", "1");
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a second call in the same process already reads "1".
            editor.apply();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Works like checkFirstRun, but on its own preferences file and key, and it has no null guard
     * on the context.
     */
    public static boolean checkForceLogout(Context context){
        SharedPreferences preferences = context.getSharedPreferences(StorageFacade.FORCE_LOGOUT, Context.MODE_PRIVATE);
        String session = preferences.getString("FORCE_LOGOUT_DATA", "");
        if (session.equals("")) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("FORCE_LOGOUT_DATA", "1");
            editor.apply();
            return true;
        } else {
            return false;
        }
    }



	public static boolean checkChangeFlowGetListBookingByEmail(Context context) {
		// Returns true whatever the context.
		return true;
	}

}
