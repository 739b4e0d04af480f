package com.prinevia.zips;

import static org.junit.Assert.assertEquals;

import com.prinevia.zcloud.common.Zcloud;
import com.prinevia.zips.internal.ZipsInternal;
import com.prinevia.zips.zcloud.ZEventHelper;
import com.prinevia.zips.zcloud.ZipsZcloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Messages built with the generated builders, serialised and decoded as Zcloud.cloudCommand and
 * Zcloud.runnerEvent decode them (same helpers, same call order).
 */
@RunWith(RobolectricTestRunner.class)
public class CloudMessageDecodeTest {

    @Test
    public void zipsCommandDecodesToItsNameIdAndPayload() throws Exception {
        ZipsZcloud.zIPSCommand payload = ZipsZcloud.zIPSCommand.newBuilder()
                .setLock(ZipsZcloud.zCommandLock.newBuilder().setUserMsg("locked").setPinCode("1234"))
                .build();
        byte[] bytes = Zcloud.zCommand.newBuilder()
                .setHeader(Zcloud.zCommandHeader.newBuilder()
                        .setType(Zcloud.command_type.ZIPS_COMMAND)
                        .setCommandId("cmd-7")
                        .setZipsCommand(ZipsZcloud.zips_command_names.COMMAND_LOCK))
                .setZipsCmd(payload)
                .build().toByteArray();

        CommandHelper command = CommandHelper.getCommandHelper(bytes);
        assertEquals(Zcloud.command_type.ZIPS_COMMAND, command.getCommandType());
        assertEquals(ZipsZcloud.zips_command_names.COMMAND_LOCK, command.getZipsCommand());
        assertEquals(ZipsZcloud.zips_command_names.COMMAND_LOCK, command.getZipsCommand());
        assertEquals(payload, command.getZipsCmd());
        assertEquals("cmd-7", command.getCommandId());
    }

    @Test
    public void genericCommandDecodesToItsNameAndPayload() throws Exception {
        Zcloud.zGeneralCommand payload = Zcloud.zGeneralCommand.newBuilder()
                .setUpdateSubscriptionStatus(Zcloud.zCommandUpdateSubscriptionStatus.newBuilder()
                        .setState(Zcloud.SubscriptionState.TRIAL))
                .build();
        byte[] bytes = Zcloud.zCommand.newBuilder()
                .setHeader(Zcloud.zCommandHeader.newBuilder()
                        .setType(Zcloud.command_type.GENERIC_COMMAND)
                        .setGenericType(Zcloud.generic_command_names.COMMAND_UPDATE_SUBSCRIPTION_STATE))
                .setGeneralCmd(payload)
                .build().toByteArray();

        CommandHelper command = CommandHelper.getCommandHelper(bytes);
        assertEquals(Zcloud.command_type.GENERIC_COMMAND, command.getCommandType());
        assertEquals(Zcloud.generic_command_names.COMMAND_UPDATE_SUBSCRIPTION_STATE, command.getGenericType());
        assertEquals(Zcloud.generic_command_names.COMMAND_UPDATE_SUBSCRIPTION_STATE, command.getGenericType());
        assertEquals(payload, command.getGeneralCmd());
    }

    @Test
    public void internalEventDecodesToItsNameAndPayload() throws Exception {
        ZipsInternal.zIPSEvent payload = ZipsInternal.zIPSEvent.newBuilder()
                .setActionUpdateCloudUrls(ZipsInternal.zEventUpdateCloudUrls.newBuilder()
                        .setMalwareScanUrl("https://malware.invalid/api/query/v1")
                        .setDangerzoneEnabled(true))
                .build();
        Zcloud.zEvent event = Zcloud.zEvent.newBuilder()
                .setHeader(Zcloud.zEventHeader.newBuilder()
                        .setType(Zcloud.event_type.ZIPS_INTERNAL_EVENT)
                        .setZipsInternalEvent(ZipsInternal.zips_event_names.EVENT_UPDATE_CLOUD_URLS))
                .setZipsInternalEvent(payload)
                .build();

        ZEventHelper helper = ZEventHelper.getEventHelper(ZEventHelper.toByteArray(event));
        assertEquals(ZipsInternal.zips_event_names.EVENT_UPDATE_CLOUD_URLS, helper.getZipsInternalEvent());
        assertEquals(payload, helper.getZipsInternalEvent2());
    }
}
