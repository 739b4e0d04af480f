package com.prinevia.zdetection.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.prinevia.zcloud.common.Zcloud.command_type;
import com.prinevia.zcloud.common.Zcloud.event_type;
import com.prinevia.zcloud.common.Zcloud.generic_command_names;
import com.prinevia.zcloud.common.Zcloud.generic_event_names;
import com.prinevia.zcloud.common.Zcloud.zCommand;
import com.prinevia.zcloud.common.Zcloud.zCommandCommunicationChannel;
import com.prinevia.zcloud.common.Zcloud.zCommandHeader;
import com.prinevia.zcloud.common.Zcloud.zCommandLoginResponse;
import com.prinevia.zcloud.common.Zcloud.zEvent;
import com.prinevia.zcloud.common.Zcloud.zEventHeader;
import com.prinevia.zcloud.common.Zcloud.zGeneralCommand;
import com.prinevia.zdetection.api.v1.enums.ZCloudState;
import com.prinevia.zdetection.api.v1.enums.ZEngineState;
import com.prinevia.zdetection.api.v1.enums.ZErrorState;
import com.prinevia.zips.Zcloud;
import com.prinevia.zips.internal.ZipsInternal;
import com.prinevia.zips.zcloud.ZipsZcloud;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Cloud commands and engine events as the engine hands them over (bytes through Zcloud), grouped
 * by family; what the app sends back is read from the zcloud stand-in's log of sent messages.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudCommandsTest {
    private Context context;
    private File sent;

    @Before
    public void setUp() throws IOException {
        sent = File.createTempFile("zcloud-sent", ".txt");
        System.setProperty("zcloud.sent", sent.getPath());
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        System.clearProperty("zcloud.sent");
        sent.delete();
    }

    private List<byte[]> sent(String kind) throws IOException {
        List<byte[]> messages = new ArrayList<>();
        for (String line : Files.readAllLines(sent.toPath(), StandardCharsets.US_ASCII)) {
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

    private static void generic(generic_command_names name, zGeneralCommand.Builder payload) {
        Zcloud.cloudCommand(zCommand.newBuilder()
                .setHeader(zCommandHeader.newBuilder().setType(command_type.GENERIC_COMMAND).setGenericType(name))
                .setGeneralCmd(payload).build().toByteArray());
    }

    private static void zips(ZipsZcloud.zips_command_names name, String id, ZipsZcloud.zIPSCommand.Builder payload) {
        Zcloud.cloudCommand(zCommand.newBuilder()
                .setHeader(zCommandHeader.newBuilder().setType(command_type.ZIPS_COMMAND).setCommandId(id).setZipsCommand(name))
                .setZipsCmd(payload).build().toByteArray());
    }

    private static void internal(ZipsInternal.zips_event_names name, ZipsInternal.zIPSEvent.Builder payload) {
        Zcloud.runnerEvent(zEvent.newBuilder()
                .setHeader(zEventHeader.newBuilder().setType(event_type.ZIPS_INTERNAL_EVENT).setZipsInternalEvent(name))
                .setZipsInternalEvent(payload).build().toByteArray());
    }

    @Test
    public void loginLogoutErrorAndChannelCommandsSetTheCloudState() {
        SharedPreferences zcloud = context.getSharedPreferences("zcloud", Context.MODE_PRIVATE);

        generic(generic_command_names.COMMAND_LOGIN_RESPONSE, zGeneralCommand.newBuilder()
                .setLoginResponse(zCommandLoginResponse.newBuilder().setSuccess(false)));
        assertEquals(ZErrorState.AUTH_FAILED, ZDetectionInternal.getDetectionState().errorState);

        generic(generic_command_names.COMMAND_LOGIN_RESPONSE, zGeneralCommand.newBuilder()
                .setLoginResponse(zCommandLoginResponse.newBuilder().setSuccess(true).setAuthToken("token-1")));
        assertEquals(ZCloudState.RUNNING, ZDetectionInternal.getDetectionState().cloudState);
        assertEquals(ZErrorState.NO_ERROR, ZDetectionInternal.getDetectionState().errorState);
        assertEquals("token-1", zcloud.getString("AUTH_TOKEN", null));

        generic(generic_command_names.COMMAND_COMMUNICATION_CHANNEL, zGeneralCommand.newBuilder()
                .setCommunicationChannel(zCommandCommunicationChannel.newBuilder().setChannel("https://acceptor.test/srx")));
        assertEquals("https://acceptor.test/srx", zcloud.getString("COMMUNICATION_CHANNEL", null));

        generic(generic_command_names.COMMAND_ERROR_OCCURED, zGeneralCommand.newBuilder());
        assertEquals(ZErrorState.CONNECTION_ERROR, ZDetectionInternal.getDetectionState().errorState);

        generic(generic_command_names.COMMAND_LOGOUT, zGeneralCommand.newBuilder());
        assertEquals(ZErrorState.LOGGED_OUT, ZDetectionInternal.getDetectionState().errorState);
        assertNull(zcloud.getString("AUTH_TOKEN", null));
        assertNull(zcloud.getString("COMMUNICATION_CHANNEL", null));
    }

    @Test
    public void zipsCommandsAreAcknowledgedAsWrappedEvents() throws Exception {
        zips(ZipsZcloud.zips_command_names.COMMAND_ZBLB_RESPONSE, "zblb-1", ZipsZcloud.zIPSCommand.newBuilder()
                .setZblbResponse(ZipsZcloud.zCommandZBLBResponse.newBuilder()
                        .setType(ZipsZcloud.zCommandZBLBResponse.DetectionType.MALICIOUS_APP).setPackage("not.installed.app")));
        zips(ZipsZcloud.zips_command_names.COMMAND_UPLOAD_MALWARE, "upload-1", ZipsZcloud.zIPSCommand.newBuilder()
                .setUploadMalware(ZipsZcloud.zCommandUploadMalware.newBuilder().setFilePath("/no/such.apk")));

        List<byte[]> events = sent("notifyEvent");
        assertEquals(2, events.size());
        zEvent zblb = zEvent.parseFrom(events.get(0));
        assertEquals(generic_event_names.EVENT_COMMAND_QUEUE_ITEM_EXECUTED_ACK, zblb.getHeader().getGenericEvent());
        assertEquals("zblb-1", zblb.getGeneralEvent().getCmdExe().getCommandId());
        zEvent upload = zEvent.parseFrom(events.get(1));
        assertEquals("upload-1", upload.getGeneralEvent().getCmdExe().getCommandId());
        assertEquals(1, upload.getGeneralEvent().getCmdExe().getExitCode());
    }

    @Test
    public void engineRequestsAreAnsweredAndStateEventsApplied() throws Exception {
        internal(ZipsInternal.zips_event_names.EVENT_GET_WIFI_IP_ADDRESS, ZipsInternal.zIPSEvent.newBuilder());
        internal(ZipsInternal.zips_event_names.EVENT_GET_PROXY_SETTINGS, ZipsInternal.zIPSEvent.newBuilder());
        internal(ZipsInternal.zips_event_names.EVENT_GET_LAST_KNOWN_LOCATION, ZipsInternal.zIPSEvent.newBuilder());

        List<byte[]> commands = sent("notifyCommand");
        assertEquals(3, commands.size());
        assertEquals(ZipsInternal.zips_command_names.COMMAND_GET_WIFI_IP_ADDRESS,
                zCommand.parseFrom(commands.get(0)).getHeader().getZipsInternalCommand());
        assertTrue(zCommand.parseFrom(commands.get(0)).getZipsInternalCmd().getResponseGetWifiIpAddress().hasIpAddress());
        assertEquals(ZipsInternal.zips_command_names.COMMAND_GET_PROXY_SETTINGS,
                zCommand.parseFrom(commands.get(1)).getHeader().getZipsInternalCommand());
        assertTrue(zCommand.parseFrom(commands.get(2)).getZipsInternalCmd().getResponseGetLastKnownLocation().getTimestamp() > 0);

        internal(ZipsInternal.zips_event_names.EVENT_UPDATE_NATIVE_STATE, ZipsInternal.zIPSEvent.newBuilder()
                .setActionUpdateNativeState(ZipsInternal.zEventUpdateNativeState.newBuilder()
                        .setState(ZipsInternal.detection_engine_state.DETECTION_ENGINE_RUNNING)));
        assertEquals(ZEngineState.DETECTING, ZDetectionInternal.getDetectionState().engineState);
    }
}
