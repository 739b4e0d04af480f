/*
 * Builds a snapshot of the provider's stored settings and Wi-Fi whitelist and posts it to native
 * code as a content-provider-settings command. Every ZConfig row is folded into one
 * application-settings builder through SettingsConfigApplier, and each whitelisted BSSID is
 * appended. The result is wrapped with the current time in milliseconds and handed to
 * Zcloud.notifyZipsCommand. It reads through the provider's shared dbHelper and runs on the thread
 * that startSettingsSync creates.
 */
package com.prinevia.zdetection.db.contentprovider;

import com.prinevia.zdetection.db.model.WifiWhitelist;
import com.prinevia.zdetection.db.model.ZConfig;
import com.prinevia.zdetection.events.SettingsConfigApplier;
import com.prinevia.zips.Zcloud;
import com.prinevia.zips.internal.ZipsInternal;
import com.prinevia.zips.zcloud.ZipsZcloud;

import java.util.Iterator;

import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.QueryResultIterable;

class SettingsSyncTask implements Runnable {

  final ZDetectionProvider provider;

  SettingsSyncTask(ZDetectionProvider provider) {
    this.provider = provider;
  }

  @Override
  public void run() {
    provider.logMessage("Sending app settings to native");

    ZipsZcloud.zEventSendApplicationSettings.Builder vals =
        ZipsZcloud.zEventSendApplicationSettings.newBuilder();

    // retrieve settings

    QueryResultIterable<ZConfig> iterator;
    Iterator<ZConfig> it;
    iterator =
        CupboardFactory.cupboard()
            .withDatabase(provider.dbHelper.getReadableDatabase())
            .query(ZConfig.class)
            .query();

    // With no ZConfig rows the builder stays at its protobuf defaults and is still sent.
    for (it = iterator.iterator(); it.hasNext(); ) {
      ZConfig setting = it.next();
        SettingsConfigApplier.applyConfig(vals, setting);
    }

    // Closing releases the cursor behind the iterable before the second query opens another.
    iterator.close();

    // retrieve whitelist

    QueryResultIterable<WifiWhitelist> whitelist;
    Iterator<WifiWhitelist> it2;
    whitelist =
        CupboardFactory.cupboard()
            .withDatabase(provider.dbHelper.getReadableDatabase())
            .query(WifiWhitelist.class)
            .query();

    // Each row adds one repeated entry, so two rows with the same bssid produce two entries, and
    // an empty table sends an empty list.
    for (it2 = whitelist.iterator(); it2.hasNext(); ) {
      WifiWhitelist item = it2.next();
      vals.addBssidWhitelist(item.bssid);
    }

    whitelist.close();

    // assemble message

    ZipsInternal.zIPSCommand result = ZipsInternal.zIPSCommand
        .newBuilder()
        .setResponseContentProviderSettings(
              ZipsInternal.zCommandContentProviderSettings
                    .newBuilder()
                    .setLocalSettings(vals)
                    .setTimestamp(System.currentTimeMillis())
                    .build())
        .build();

    // post back

    Zcloud.notifyZipsCommand(ZipsInternal.zips_command_names.COMMAND_CONTENT_PROVIDER_SETTINGS,
      result);

    provider.logMessage("Done: Sending app settings to native");
  }
}
