package com.prinevia.standin;

import com.prinevia.zcloud.common.Zcloud.event_type;
import com.prinevia.zcloud.common.Zcloud.zEvent;
import com.prinevia.zips.zcloud.ZipsZcloud;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * What the app sent to the engine during a test: the zcloud stand-in appends each message to the
 * file the system property "zcloud.sent" names, as a line "notifyEvent <hex>" or
 * "notifyCommand <hex>", and each line the app logs as "log <line>".
 */
public class SentMessages extends ExternalResource {
    private File file;

    @Override
    protected void before() throws IOException {
        file = File.createTempFile("zcloud-sent", ".txt");
        System.setProperty("zcloud.sent", file.getPath());
    }

    @Override
    protected void after() {
        System.clearProperty("zcloud.sent");
        file.delete();
    }

    /** The serialised messages of a kind ("notifyEvent", "notifyCommand"), in the order sent. */
    public List<byte[]> of(String kind) throws IOException {
        List<byte[]> messages = new ArrayList<>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1)) {
            if (line.startsWith(kind + " ")) {
                String hex = line.substring(kind.length() + 1);
                byte[] bytes = new byte[hex.length() / 2];
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
                }
                messages.add(bytes);
            }
        }
        return messages;
    }

    /** The lines the app logged, in order. */
    public List<String> logs() throws IOException {
        List<String> logs = new ArrayList<>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1)) {
            if (line.startsWith("log ")) {
                logs.add(line.substring(4));
            }
        }
        return logs;
    }

    /** The threats the app reported to the cloud (EVENT_THREAT_DETECTED), in order. */
    public List<ZipsZcloud.zEventThreatDetected> detected() throws IOException {
        List<ZipsZcloud.zEventThreatDetected> threats = new ArrayList<>();
        for (byte[] bytes : of("notifyEvent")) {
            zEvent event = zEvent.parseFrom(bytes);
            if (event.getHeader().getType() == event_type.ZIPS_EVENT
                    && event.getHeader().getZipsEvent() == ZipsZcloud.zips_event_names.EVENT_THREAT_DETECTED) {
                threats.add(event.getZipsEvent().getThreatDetected());
            }
        }
        return threats;
    }
}
