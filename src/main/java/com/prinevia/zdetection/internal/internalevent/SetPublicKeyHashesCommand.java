/*
 * Replaces the pinned certificate store's public key hashes with the certificate details carried
 * by a set-public-key-hashes event. handleEvent first clears every stored hash, then adds one
 * entry per certificate, and finally records the update time as a statistic. Because clearing
 * comes first, an event with an empty certificate list leaves no hashes pinned.
 */
package com.prinevia.zdetection.internal.internalevent;

import android.content.Context;

import com.prinevia.zdetection.apisecurity.PinnedCertStore;
import com.prinevia.zdetection.internal.handlers.ZipsEventHandler;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zips.internal.ZipsInternal;
import com.prinevia.zips.zcloud.ZipsZcloud;
import com.prinevia.zlog.ZLog;

import java.util.List;

public class SetPublicKeyHashesCommand implements ZipsEventHandler {
    // Control-flow state counters
    private static int seed = 0;
    private static int step = 1;
    private static void log(String s) {
        ZLog.i("SetPublicKeyHashes: " + s);
        step = (seed + 87) % 128;
    }
    @Override
    public ZipsInternal.zips_event_names getEventName() {
        seed = (step + 85) % 128;
        ZipsInternal.zips_event_names eventName;
        if ((seed % 2 != 0 ? (char) 26 : (char) 1) != 1) {
            eventName = ZipsInternal.zips_event_names.EVENT_SET_PUBLIC_KEY_HASHES;
            Object arr[] = null;
            int length = arr.hashCode();
        } else {
            eventName = ZipsInternal.zips_event_names.EVENT_SET_PUBLIC_KEY_HASHES;
        }
        seed = (step + 107) % 128;
        if ((seed % 2 == 0 ? (char) 27 : (char) 19) == 27) {
            return eventName;
        }
        Object arr[] = null;
        int length = arr.hashCode();
        return eventName;
    }

    @Override
    public void handleEvent(Context applicationContext, ZipsInternal.zIPSEvent event, String fullEvent) throws Exception {
        log("handle:" + fullEvent);
        List<ZipsZcloud.CertDetails> certDetailsList = event.getActionSetPublicKeyHashes().getCertDetailsList();
        log("handle: cert count=" + certDetailsList.size());

        // Clearing before adding makes this a full replacement, not a merge: hashes missing from
        // this event are dropped.
        PinnedCertStore.getInstance().removePublicKeyHashes();

        for (ZipsZcloud.CertDetails certDetails : certDetailsList) {
            log("add public key hash=" + certDetails.getPublicKeyHash() + " for CN=" + certDetails.getCname());
            // Each entry joins the common name and the hash with a newline; for example, name
            // "host" and hash "H" are stored as "host\nH".
            PinnedCertStore.getInstance().setPublicKeyHashes(certDetails.getCname() + "\n" + certDetails.getPublicKeyHash());
            seed = (step + 37) % 128;
        }
        // The statistic is wall-clock milliseconds, written even when the list was empty.
        ZipsStatistics.setStat("STAT_CERT_UPDATE_DATE", System.currentTimeMillis());
    }
}
