/*
 * Answers the get-base-station event with a JSON description of the device's registered cell
 * tower, read from TelephonyManager.getAllCellInfo. handleEvent calls getBaseStation, which calls
 * buildCellInfoJson for the JSON string and stores it with the current time in a
 * zCommandGetBaseStation. handleEvent then sends that result through Zcloud.notifyZipsCommand. The
 * JSON always carries a "type" key: GSM, LTE, CDMA or WCDMA for a registered cell, or "none" when
 * no registered cell of those types was found.
 */
package com.prinevia.zdetection.internal.internalevent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;

import com.prinevia.zdetection.internal.handlers.ZipsEventHandler;
import com.prinevia.zips.Zcloud;
import com.prinevia.zips.internal.ZipsInternal;
import com.prinevia.zlog.ZLog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseStationHandler implements ZipsEventHandler {

    /**
     * Prefixes every log line from this handler so its steps can be told apart in the log.
     */
    static void logStatus(String message) {
        ZLog.i("GetBaseStation: " + message);
    }

    /**
     * Public and static, so the same snapshot can be built outside handleEvent. The timestamp is
     * taken after the cell query finishes, so it marks when the JSON was ready.
     */
    public static ZipsInternal.zCommandGetBaseStation getBaseStation(Context serviceContext) throws JSONException {
        ZipsInternal.zCommandGetBaseStation.Builder builder = ZipsInternal.zCommandGetBaseStation.newBuilder();
        String jsonString = buildCellInfoJson(serviceContext);
        builder.setTimestamp(System.currentTimeMillis());
        builder.setBaseStation(jsonString);
        return builder.build();
    }

    /**
     * The NewApi lint warning is suppressed because the CellInfo calls below sit behind the
     * SDK_INT check.
     */
    @SuppressLint("NewApi")
    private static String buildCellInfoJson(Context serviceContext) throws JSONException {
        JSONObject cell_info = new JSONObject();
        List<CellInfo> cellInfos = null;

        // getAllCellInfo exists from API 17. On older devices the whole block is skipped and the
        // result is {"type":"none"}.
        if (Build.VERSION.SDK_INT >= 17) {
            TelephonyManager telephonyManager = (TelephonyManager) serviceContext.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing location permission raises SecurityException. It is logged, and cellInfos
            // stays null, which ends in the "none" result.
            try {
                // Requires COURSE_LOCATION
                cellInfos = telephonyManager.getAllCellInfo();
            } catch (SecurityException exception) {
                logStatus("\tFailed -- COURSE_LOCATION is not granted permission");
            }

            // A null or empty list falls to the else branch, which only logs it. Each registered
            // cell of a known type writes its fields into the same object, so when several cells
            // are registered a later one overwrites the same-named keys, "type" included.
            if ((cellInfos != null) && (cellInfos.size() > 0)) {
                for (CellInfo cellInfo : cellInfos) {
                    if (cellInfo instanceof CellInfoGsm) {
                        // Only a registered cell is recorded; unregistered neighbouring cells are
                        // skipped with a log line.
                        if (cellInfo.isRegistered()) {
                            CellInfoGsm cellInfoGsm = (CellInfoGsm) cellInfo;
                            CellIdentityGsm cellIdentityGsm = cellInfoGsm.getCellIdentity();

                            cell_info.put("type", "GSM");
                            cell_info.put("mcc", cellIdentityGsm.getMcc());
                            cell_info.put("mnc", cellIdentityGsm.getMnc());
                            cell_info.put("lac", cellIdentityGsm.getLac());
                            cell_info.put("cid", cellIdentityGsm.getCid());
                        } else {
                            logStatus("\tGSM not registered.");
                        }
                    } else if (cellInfo instanceof CellInfoLte) {
                        if (cellInfo.isRegistered()) {
                            CellInfoLte cellInfoLte = (CellInfoLte) cellInfo;
                            CellIdentityLte cellIdentityLte = cellInfoLte.getCellIdentity();

                            cell_info.put("type", "LTE");
                            cell_info.put("mcc", cellIdentityLte.getMcc());
                            cell_info.put("mnc", cellIdentityLte.getMnc());
                            cell_info.put("ci", cellIdentityLte.getCi());
                            cell_info.put("pci", cellIdentityLte.getPci());
                            cell_info.put("tac", cellIdentityLte.getTac());
                        } else {
                            logStatus("\tLTE not registered.");
                        }
                    } else if (cellInfo instanceof CellInfoCdma) {
                        if (cellInfo.isRegistered()) {
                            CellInfoCdma cellInfoCdma = (CellInfoCdma) cellInfo;
                            CellIdentityCdma cellIdentityCdma = cellInfoCdma.getCellIdentity();

                            cell_info.put("type", "CDMA");
                            cell_info.put("network_id", cellIdentityCdma.getNetworkId());
                            cell_info.put("system_id", cellIdentityCdma.getSystemId());
                            cell_info.put("basestation_id", cellIdentityCdma.getBasestationId());
                            // CDMA identifies the station by network, system and base station IDs
                            // plus the station's reported longitude and latitude, rather than by
                            // MCC and MNC.
                            cell_info.put("longitude", cellIdentityCdma.getLongitude());
                            cell_info.put("latitude", cellIdentityCdma.getLatitude());
                        } else {
                            logStatus("\tCDMA not registered.");
                        }
                    } else if (cellInfo instanceof CellInfoWcdma) {
                        if (cellInfo.isRegistered()) {
                            CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) cellInfo;
                            CellIdentityWcdma cellIdentityWcdma = cellInfoWcdma.getCellIdentity();

                            cell_info.put("type", "WCDMA");
                            cell_info.put("mcc", cellIdentityWcdma.getMcc());
                            cell_info.put("mnc", cellIdentityWcdma.getMnc());
                            cell_info.put("lac", cellIdentityWcdma.getLac());
                            cell_info.put("cid", cellIdentityWcdma.getCid());
                            cell_info.put("psc", cellIdentityWcdma.getPsc());
                        } else {
                            logStatus("\tWCDMA not registered.");
                        }
                    } else {
                        // Cell types other than the four handled here are logged and left out of
                        // the JSON.
                        logStatus("\tUnknown CellIdentify: " + cellInfo.toString());
                    }
                }
            } else {
                logStatus("\tCellInfo: " + cellInfos);
            }
        }

        // check if cell_info has some data
        if (!cell_info.has("type")) {
            // Example: with no registered cell the output is {"type":"none"}, so a receiver can
            // always read "type".
            cell_info.put("type", "none");
        }

        logStatus("\tJSON:" + cell_info.toString());
        return cell_info.toString();
    }

    @Override
    public ZipsInternal.zips_event_names getEventName() {
        return ZipsInternal.zips_event_names.EVENT_GET_BASE_STATION;
    }

    @Override
    public void handleEvent(Context serviceContext, ZipsInternal.zIPSEvent event, String message) throws JSONException {
        logStatus("handle()");

        // A JSONException thrown while building the JSON propagates out of handleEvent, and no
        // command is sent.
        ZipsInternal.zCommandGetBaseStation responce = getBaseStation(serviceContext);
        Zcloud.notifyZipsCommand(ZipsInternal.zips_command_names.COMMAND_GET_BASE_STATION, ZipsInternal.zIPSCommand.newBuilder().setResponseGetBaseStation(responce).build());
    }
}
