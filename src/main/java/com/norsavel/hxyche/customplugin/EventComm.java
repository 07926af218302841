/*
 * Cordova plugin for two actions. "exit" opens MainActivity's exit confirmation, whose buttons
 * later answer the callback stored here, and "tip" shows a short toast.
 */
package com.norsavel.hxyche.customplugin;

import android.widget.Toast;

import com.norsavel.hxyche.MainActivity;
import com.norsavel.hxyche.util.ApplicationUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class EventComm extends CordovaPlugin {

	static CallbackContext callbackContext;

	public static CallbackContext getCallbackContext() {
		return callbackContext;
	}

	public static void setCallbackContext(CallbackContext callbackContext) {
		EventComm.callbackContext = callbackContext;
	}

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		// Stored before the action check, so even an unknown action replaces the pending callback
		// that MainActivity will answer.
		setCallbackContext(callbackContext);
		if ("exit".equals(action)) {
			try {
				// Returns true without replying; the reply comes later from the dialog buttons.
				ExitApp(callbackContext);
			} catch (Exception ex) {
				callbackContext.error(ex.getMessage());
				return false;
			}
		}
		else if("tip".equals(action))
		{
			String msg = args.getString(0);
			try {
				showTipMessage(msg,callbackContext);
			} catch (Exception ex) {
				callbackContext.error(ex.getMessage());
				return false;
			}
		}
		else {
			return false;
		}
		return true;
	}

	private void showTipMessage(String message,
			CallbackContext callbackContext) {
		MainActivity ma=(MainActivity)ApplicationUtil.getCurrentActivity();
		Toast.makeText(ma.getBaseContext(), message, Toast.LENGTH_SHORT).show();
	}

	private void ExitApp(CallbackContext callbackContext) {
		MainActivity ma=(MainActivity)ApplicationUtil.getCurrentActivity();
		ma.showExitApplicationConfirm();
	}

}
