/*
 * Runs one phishing lookup for a URL and session key on a pool thread. It sends a JSON request
 * through ZDeviceEvents.submitForResponse, and each outcome ends in the owner's
 * notifyPhishingCheckComplete. A one-element flag array is shared with the callback adapter and
 * with handleLookupResponse, which sets it. If the flag is still unset when the submit call
 * returns, or if anything throws, run reports the URL as not phishing.
 */
package com.prinevia.zdetection.service;

import com.prinevia.zdeviceevents.JSON;
import com.prinevia.zdeviceevents.ZDeviceEvents;

import org.json.JSONException;
import org.json.JSONObject;

class PhishingLookupTask implements Runnable {

    final ZVpnApi owner;

    final String url;
    final String sessionKey;

    PhishingLookupTask(ZVpnApi parent, String url, String sessionKey) {
        this.owner = parent;
        this.url = url;
        this.sessionKey = sessionKey;
    }

    @Override
    public void run() {
        try {
            String requestTxt = JSON.put("url", this.url)
                    .and("sessionkey", this.sessionKey)
                    .toString();

            // The array lets the adapter and handleLookupResponse set a flag that run reads after
            // submitForResponse returns.
            final boolean[] calledBack = new boolean[1];

            ZDeviceEvents.getInstance().submitForResponse("com.prinevia.zphish.lookup", requestTxt,
                    new VpnApiCallbackAdapter(this, sessionKey, url, calledBack));

            // no response was delivered before submitForResponse returned
            if (!calledBack[0]) {
                ZVpnApi.trace("ZPHISH error - no response for lookup - " + url + " key " + sessionKey);
                owner.notifyPhishingCheckComplete(sessionKey, url, false);
            }
        } catch (Exception e) {
            // mark not found
            owner.notifyPhishingCheckComplete(sessionKey, url, false);
        }
    }

    final void handleLookupResponse(String sessionKey, String url, boolean[] calledBack, String eventDataJson) throws JSONException {
        JSONObject json = new JSONObject(eventDataJson);

        if (json.has("phishing")) {
            ZVpnApi.trace("ZPHISH - got quick com.prinevia.zphish.lookup resp : " + eventDataJson);
            owner.notifyPhishingCheckComplete(sessionKey, url, json.getBoolean("phishing"));
        } else if (json.has("lookup")) {
            //No phishing key... let the full response take care of that...
            ZVpnApi.trace("" + eventDataJson);
        } else {
            ZVpnApi.trace("ZPHISH error - no response for lookup - " + eventDataJson);
            owner.notifyPhishingCheckComplete(sessionKey, url, false);
        }
        // The flag is set in all three cases, so run adds no second not-phishing result; a payload
        // that fails to parse throws before this line.
        calledBack[0] = true;
    }

}
