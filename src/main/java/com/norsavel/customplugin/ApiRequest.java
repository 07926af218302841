/*
 * Runs HTTP POST requests for JavaScript off the UI thread and reports each outcome through the
 * caller's Cordova callback. execute accepts only the "post" action and passes its arguments to
 * doPost. doPost records a per-request context, keyed by an object id, in a shared static map and
 * then queues the work on Cordova's thread pool. The worker calls HttpRequest.sendPost, maps its
 * return code to an OK or ERROR plugin result, and removes the map entry after the request has
 * run.
 */
package com.norsavel.customplugin;

import android.util.Log;

import java.util.HashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class ApiRequest extends CordovaPlugin {
	private static final String TAG = "ApiRequest";

	/**
	 * Per-request state: the URL, the callback to answer, and a flag that suppresses any reply
	 * once set.
	 */
	private static final class RequestContext {
        String source;
        CallbackContext callbackContext;
        boolean aborted;

        RequestContext(String source, CallbackContext callbackContext) {
            this.source = source;
            this.callbackContext = callbackContext;
        }

        /**
         * The check of aborted and the send happen under the context's own monitor, so they act as
         * one step; when aborted is true the result is dropped silently.
         */
        void sendPluginResult(PluginResult pluginResult) {
            synchronized (this) {
                if (!aborted) {
                    callbackContext.sendPluginResult(pluginResult);
                }
            }
        }
    }

    /**
     * Shared by all plugin instances and touched from both the Cordova thread and pool threads, so
     * every access is wrapped in synchronized(activeRequests). A second request with the same
     * objectId replaces the earlier entry.
     */
    private static HashMap<String, RequestContext> activeRequests = new HashMap<String, ApiRequest.RequestContext>();

    /**
     * @param action
     *            The action to execute.
     * @param args
     *            The exec() arguments.
     * @param callbackContext
     *            The callback context used when calling back into JavaScript.
     */
    @Override
    public boolean execute(String action, JSONArray args,
            CallbackContext callbackContext) throws JSONException {
        // Any other action returns false, which tells Cordova the action is unknown; for "post",
        // args are read as [url, body, objectId].
        boolean ret = false;
        if (action.equals("post")) {
        	String source = args.getString(0);
        	this.doPost(source,args,callbackContext);
            ret = true;
        }
        
        return ret;
    }
    
    private void doPost(final String source, JSONArray args,
            final CallbackContext callbackContext) throws JSONException {
        Log.d(TAG, "doPost: " + source);

        // Both indexes are read before queueing, so a missing argument throws JSONException back
        // through execute instead of failing on the worker thread.
        final String params = args.getString(1);
        final String objectId = args.getString(2);
        final RequestContext context = new RequestContext(source, callbackContext);
        synchronized (activeRequests) {
            activeRequests.put(objectId, context);
        }

        cordova.getThreadPool().execute(new Runnable() {
            public void run() {
                // The flag is checked again on the worker because it could change between queueing
                // and running.
                if (context.aborted) {
                    return;
                }
                if (source == null) {
                    context.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "no param url 4 post"));
                    return;
                }
                try {
                    HttpPostRet ret = HttpRequest.sendPost(source, params);
                    // A return code of "0" marks HttpRequest's failure path, so it becomes ERROR;
                    // any other code sends the response body as an OK message. For example, a
                    // refused connection gives code "0" and the exception text as an ERROR result.
                    context.sendPluginResult(new PluginResult("0".equals(ret.getRetCode()) ? PluginResult.Status.ERROR : PluginResult.Status.OK, ret.getRetContent()));
                } catch (Exception e) {
                    Log.e(TAG, "err:" + e.getMessage());
                    context.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "err:" + e.getMessage()));
                } finally {
                    // This runs only for requests that reached the try; the early returns above
                    // leave their entry in the map.
                    synchronized (activeRequests) {
                        activeRequests.remove(objectId);
                    }
                }
            }
        });

    }
}
