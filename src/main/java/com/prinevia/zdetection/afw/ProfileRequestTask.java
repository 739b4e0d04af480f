/*
 * Asks a local peer process for a profile over one loopback UDP exchange and hands the answer to a
 * callback. doInBackground builds a small JSON request naming this package, encrypts it with the
 * manager's socket keys, sends one datagram, waits for one reply, then decrypts and parses it into
 * a ZiapProfile. Any failure on that path is recorded, and onPostExecute then passes either the
 * profile or the exception to the callback.
 */
package com.prinevia.zdetection.afw;

import android.net.TrafficStats;
import android.os.AsyncTask;

import com.prinevia.zlog.ZLog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.json.JSONException;
import org.json.JSONObject;

class ProfileRequestTask extends AsyncTask<Void, Void, Void> {

    private EnterpriseProfileManager settings;
    private ZiapProfile profile;
    private ZiapProfileRequestIF callback;
    /**
     * Set only when the background work failed; whether it is set decides which callback method
     * runs.
     */
    private Exception error;

    ProfileRequestTask(EnterpriseProfileManager settings, ZiapProfileRequestIF callback) {
        super();
        this.settings = settings;
        this.callback = callback;
    }

    /***
     * Internal method used to build up a new JSON request sent over the local socket
     * @return a JSON Request
     * @throws JSONException if unable to add a new property to the request
     */
    private JSONObject buildRequest() throws JSONException {
        JSONObject data = new JSONObject();
        data.put("package", settings.getPackageName());
        return data;
    }

    /***
     * Logs to ZLog with the task prefix
     * @param data - the data part to log
     */
    private void log(String data, Object... format) {
        ZLog.i("ZiapProfileTask :"+data, format);
    }

    ////////////////////////////////////////////////////////////////////////////////////
    // AsyncTask methods
    ////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected Void doInBackground(Void... params) {
        log("\tdoInBackground()");
        settings.getSocketKeys();
        DatagramSocket socket = null;
        try {
            TrafficStats.setThreadStatsTag(10002);
            InetAddress address = InetAddress.getByName("127.0.0.1");
            socket = new DatagramSocket();
            socket.setSoTimeout(750);

            JSONObject json = buildRequest();
            log("\tJSON request: " + json.toString());
            String out = settings.encrypt(json.toString(), settings.getSocketKeys());

            byte[] bytes = out.getBytes();
            // The destination port depends on hasUserHandle: 12222 when it is true, 12223 when it
            // is false.
            socket.send(new DatagramPacket(bytes, bytes.length, address, settings.hasUserHandle() ? 12222 : 12223));

            byte[] buf = new byte[4096];
            DatagramPacket response = new DatagramPacket(buf, buf.length);
            // Blocks for at most the 750 ms set above; if no reply arrives, a timeout exception
            // lands in the catch below. A reply longer than 4096 bytes is cut to fit the buffer.
            socket.receive(response);

            String requestData = new String(response.getData(), 0, response.getLength());
            log("\tRead Response: " + requestData);

            String in = settings.decrypt(requestData, settings.getSocketKeys());
            JSONObject responseJson = new JSONObject(in);
            profile = ZiapProfile.fromJson(responseJson);

        } catch (Exception e) {
            log("\t\tIOException: " + e);
            profile = ZiapProfile.fromJson(new JSONObject());
            error = e;
        } finally {
            if (socket != null) {
                socket.close();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

        deliverResult(result);
    }

    private void deliverResult(Void result) {

        if (callback != null) {
            // When an error was recorded, the default profile is not delivered; with no callback,
            // the outcome is dropped entirely.
            if (!(error != null)) {
                callback.onResult(profile);
            } else {
                callback.onException(error);
            }
        }
    }
}
