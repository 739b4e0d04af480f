/*
 * Handles the check-SSL-strip command by fetching the command's http URL on a background thread
 * and scanning the served page for the https link it should contain. Any line holding the expected
 * path is compared with the full secure URL, and a mismatch raises an SSL_STRIP threat event
 * carrying the headers and body read so far. After reading, a command-executed acknowledgement
 * with the response dump is sent. If the fetch throws, a fresh attempt starts on a new thread, up
 * to a bounded count.
 */
package com.prinevia.zdetection.internal.commands2;

import android.content.Context;
import android.net.Uri;

import com.prinevia.zcloud.common.Zcloud.event_type;
import com.prinevia.zcloud.common.Zcloud.generic_event_names;
import com.prinevia.zcloud.common.Zcloud.zEvent;
import com.prinevia.zcloud.common.Zcloud.zEventCommandExecuted;
import com.prinevia.zcloud.common.Zcloud.zEventHeader;
import com.prinevia.zcloud.common.Zcloud.zGeneralEvent;
import com.prinevia.zdetection.internal.handlers.ZipsCommandHandler;
import com.prinevia.zips.Zcloud;
import com.prinevia.zips.zcloud.ZipsZcloud;
import com.prinevia.zips.zcloud.ZipsZcloud.SuccessSSLCheckSummary;
import com.prinevia.zlog.ZLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

public class SslStripCheckCommand implements ZipsCommandHandler {

    @Override
    public ZipsZcloud.zips_command_names forCommand() {
        return ZipsZcloud.zips_command_names.COMMAND_CHECK_SSL_STRIP;
    }

    @Override
    public void handle(final Context context, final ZipsZcloud.zIPSCommand cmd, final String commandId) {

        String url = cmd.getCheckSslStrip().getUrl();
        // Attempts run with retry 0 through 5 and stop at 6, so there are at most six fetches.
        runSslStripCheck(commandId, url, 0);
    }

    private static void runSslStripCheck(final String commandId, final String url, final int retry) {
        // the https link the served page is expected to contain when nothing rewrites it
        final String secureUrl = url.replace("ssl_test", "ssl_accept").replace("http://", "https://");

        Uri parsed = Uri.parse(secureUrl);
        final String encodedPath = parsed.getEncodedPath();
        if (retry > 5)
        {
            ZLog.i("ssl strip reached max retry count", "retries", retry);
            return;
        }
        ZLog.i("Running command: Check ssl strip", "url", url, "retries", retry);

        // The fetch runs off the caller's thread, so handle returns at once and each retry starts
        // its own thread.
        Thread t = new Thread() {
            public void run() {
                try {
                    checkHttpResponse(commandId, url, secureUrl, encodedPath);
                } catch (Exception e) {
                    try {


                        // Any exception, including a timeout or connection failure, starts the
                        // next attempt immediately, with no delay between attempts.
                        runSslStripCheck(commandId, url, retry + 1);

                    } catch (Exception ee) {

                    }
                }
            }
        };

        t.start();
    }

    private static void checkHttpResponse(final String commandId, final String url, final String secureUrl, final String encodedPath) throws IOException {
        // The page is fetched from the original http URL, not from the derived secure one.
        URLConnection urlConnection = new URL(url).openConnection();
        urlConnection.setReadTimeout(30000);
        urlConnection.setConnectTimeout(30000);
        int line_count = 0;
        // The reader is opened outside the try, so a failure in getInputStream skips both the
        // close and the acknowledgement.
        BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

        try {
            String line;

            boolean isSecure = false;
            StringBuilder resp = new StringBuilder();

            // Header entries and then body lines are appended with no separators, because readLine
            // strips line endings.
            for (Map.Entry<String, List<String>> stringListEntry : urlConnection.getHeaderFields().entrySet()) {
                for (String val : stringListEntry.getValue()) {
                    resp.append(stringListEntry.getKey() + ": " + val);
                }
            }

            while ((line = in.readLine()) != null) {
                ZLog.d("SSLStrip received http line", "line", line);
                // The 1001st line is neither appended nor checked before the loop stops.
                if (++line_count > 1000) {
                    ZLog.w("SSLStrip - received more than 1000 lines, giving up");
                    break;
                }
                resp.append(line);
                if (line.contains(encodedPath)) {
                    isSecure = true;
                    // The path is present but the full https URL is not, which suggests the link
                    // was rewritten. Each such line sends its own threat, carrying the response
                    // accumulated up to that line.
                    if (line.contains(secureUrl)) {
                        ZLog.i("SSLStrip found expected url, ssl strip not active", "url", secureUrl);
                    } else {
                        // we have a problem. we found the file, but the urls don't match
                        ZLog.w("SSLStrip - found bad http url, sslstrip is in progress, sending threat to zconsole");
                        ZipsZcloud.zEventThreatDetected threatDetected = ZipsZcloud.zEventThreatDetected.newBuilder()
                                .setType(ZipsZcloud.threat_type.SSL_STRIP.ordinal())
                                .setSslStripReply(resp.toString())
                                .build();

                        ZipsZcloud.zIPSEvent zipsEvent = ZipsZcloud.zIPSEvent.newBuilder().setThreatDetected(threatDetected).build();
                        Zcloud.notifyZipsEvent(ZipsZcloud.zips_event_names.EVENT_THREAT_DETECTED, zipsEvent);
                    }
                }
            }

            // isSecure only records that the path was seen somewhere, not that the URL matched.
            if (!isSecure) {
                ZLog.w("Did not find correct string in ssl strip test - possible a captive portal or phishing attempt");
            }

            ZLog.i("SSLStrip - Complete - sending http content to zconsole");
            zEventHeader header = zEventHeader.newBuilder().setType(event_type.GENERIC_EVENT).setGenericEvent(generic_event_names.EVENT_COMMAND_QUEUE_ITEM_EXECUTED_ACK).build();
            // Exit code 0 and an empty returned-server-data field are sent whether or not a threat
            // was raised or the path was found.
            zEventCommandExecuted commandExecuted = zEventCommandExecuted.newBuilder().setCommandId(commandId).setExitCode(0).setSslCheckSummary(SuccessSSLCheckSummary.newBuilder().setHttpResponseDump(resp.toString()).setReturnedServerData("").build()).build();
            zGeneralEvent generalEvent = zGeneralEvent.newBuilder().setCmdExe(commandExecuted).build();

            zEvent event = zEvent.newBuilder().setHeader(header).setGeneralEvent(generalEvent).build();
            Zcloud.notifyEventObj(event);
        } finally {
            in.close();
        }
    }
}
