package com.prinevia.zips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prinevia.zcloud.common.Zcloud.command_type;
import com.prinevia.zcloud.common.Zcloud.event_type;
import com.prinevia.zcloud.common.Zcloud.generic_command_names;
import com.prinevia.zcloud.common.Zcloud.zCollectionPolicy;
import com.prinevia.zcloud.common.Zcloud.zCommand;
import com.prinevia.zcloud.common.Zcloud.zCommandHeader;
import com.prinevia.zcloud.common.Zcloud.zCommandUpdateCollectionPolicy;
import com.prinevia.zcloud.common.Zcloud.zEvent;
import com.prinevia.zcloud.common.Zcloud.zEventHeader;
import com.prinevia.zcloud.common.Zcloud.zGeneralCommand;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zips.internal.ZipsInternal;
import com.prinevia.zips.zcloud.ZipsZcloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Commands and events as bytes through the bridge, from the running app: each reaches its handler,
 * whose effect shows that name and payload were decoded.
 */
@RunWith(RobolectricTestRunner.class)
public class ZcloudBridgeTest {

    @Test
    public void genericCommandReachesItsHandler() {
        zCommand command = zCommand.newBuilder()
                .setHeader(zCommandHeader.newBuilder()
                        .setType(command_type.GENERIC_COMMAND)
                        .setGenericType(generic_command_names.COMMAND_UPDATE_COLLECTION_POLICY))
                .setGeneralCmd(zGeneralCommand.newBuilder()
                        .setUpdateCollectionPolicy(zCommandUpdateCollectionPolicy.newBuilder()
                                .setCollectionPolicyId("policy-1")
                                .addDataCollectionPolicy(zCollectionPolicy.newBuilder()
                                        .setLocationAccuracy(zCollectionPolicy.location_type.CITY_LEVEL))))
                .build();

        Zcloud.cloudCommand(command.toByteArray());

        assertEquals("CITY", ZipsStatistics.getStat("STAT_PRIVACY_ACCURACY"));
    }

    @Test
    public void zipsCommandReachesItsHandler() {
        zCommand command = zCommand.newBuilder()
                .setHeader(zCommandHeader.newBuilder()
                        .setType(command_type.ZIPS_COMMAND)
                        .setCommandId("cmd-1")
                        .setZipsCommand(ZipsZcloud.zips_command_names.COMMAND_UPDATE_PHISHING_POLICY))
                .setZipsCmd(ZipsZcloud.zIPSCommand.newBuilder()
                        .setUpdatePhishingPolicy(ZipsZcloud.UpdatePhishingPolicy.newBuilder().setUrlSharing(true)))
                .build();

        Zcloud.cloudCommand(command.toByteArray());

        assertTrue(ZipsStatistics.getBooleanStat("STAT_PHISHING_URL_SHARING", false));
    }

    @Test
    public void internalEventReachesItsHandler() {
        zEvent event = zEvent.newBuilder()
                .setHeader(zEventHeader.newBuilder()
                        .setType(event_type.ZIPS_INTERNAL_EVENT)
                        .setZipsInternalEvent(ZipsInternal.zips_event_names.EVENT_UPDATE_CLOUD_URLS))
                .setZipsInternalEvent(ZipsInternal.zIPSEvent.newBuilder()
                        .setActionUpdateCloudUrls(ZipsInternal.zEventUpdateCloudUrls.newBuilder().setDangerzoneEnabled(true)))
                .build();

        Zcloud.runnerEvent(event.toByteArray());

        assertTrue(ZipsStatistics.getBooleanStat("STAT_DANGERZONE_ENABLED", false));
    }
}
