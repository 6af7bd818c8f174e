/*
 * Abstract base for Runnable jobs that send a request to the configured server and let a subclass
 * parse the JSON reply. The constructor takes the shared Session instance, a Preferences object
 * and the server URL from Config. initRequester() must run before the sender is used. It builds a
 * single RequestSender whose delegate passes each response body to the subclass's parseJson().
 * Parse failures and request errors are only logged, so nothing reaches the caller.
 * logErrorService() is a helper that subclasses can call on a parsed reply.
 */
package com.dorratra.mpay2park.enforcement.webservice;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.dorratra.mpay2park.enforcement.utils.Config;
import com.dorratra.mpay2park.enforcement.utils.Preferences;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Updater implements Runnable {
    // Parsing tags.
    public static final String ID_TAG = "id";

    protected Context context;
    protected String serverUrl;
    protected Session session;
    protected RequestSender requestSender;

    /**
     * Neither field is assigned in this class, so both stay at 0 until a subclass or outside code
     * sets them.
     */
    public long initialDelaySchedule;
    public long periodSchedule;
    protected Preferences preferences;

    public Updater(Context context) {
        this.context = context;
        session = Session.getInstance();
        preferences = new Preferences(this.context);

        serverUrl = Config.getServerUrl(this.context);
    }

    /**
     * Called from the sender's delegate with each response body. A JSONException thrown here is
     * caught and logged by the delegate and does not propagate.
     */
    protected abstract void parseJson(String jsonStr) throws JSONException;

    /**
     * Parse "error" tag & get error message. If error message exists, log it and show a Toast when it is short.
     *
     * @param jsonObject
     * @throws JSONException
     */
    protected void logErrorService(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("error")) {
            String message = jsonObject.getString("error");
            if (!message.isEmpty()) {
                Log.e("MPay2ParkEnforcement", this.getClass().getName() + " -> Error from Service : " + message);
                // Messages shorter than RequestManager.MAX_LENTH_ERROR are also toasted. Longer
                // ones only go to the log.
                if(message.length() < RequestManager.MAX_LENTH_ERROR) {
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Init Request Sender
     */
    protected void initRequester() {
        // The sender is built only once. Later calls reuse it with the URL and delegate set here,
        // so a serverUrl changed afterwards is not applied to it.
        if (requestSender == null) {
            requestSender = new RequestSender(context);
            requestSender.setUrl(serverUrl);
            requestSender.setDelegate(new RequestSender.Delegate() {
                @Override
                public void requestSenderResult(String response) {
                    try {
                        parseJson(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Inside the anonymous delegate, this.getClass() returns the delegate's
                        // own class name, not the Updater subclass's.
                        Log.e("MPay2ParkEnforcement", this.getClass().getName() + " -> requestSenderResult " + e.toString());
                    }
                }

                @Override
                public void requestSenderError(String error) {
                    Log.e("MPay2ParkEnforcement", this.getClass().getName() + " -> requestSenderError " + error);
                }
            });
        }
    }

}
