/*
 * Holds a profile type, package name, cloud and engine states, and activation details, and moves
 * them to and from JSON. The Context constructor fills an instance from the current detection
 * state and configuration. toJson writes the fields out under fixed keys, and fromJson rebuilds an
 * instance from a received object, falling back to defaults for anything missing or malformed. The
 * Context constructor fills the activation fields only when sharing activation data is enabled.
 */
package com.prinevia.zdetection.afw;

import android.content.Context;

import com.prinevia.config.ConfigController;
import com.prinevia.zdetection.api.v1.enums.ZCloudState;
import com.prinevia.zdetection.api.v1.enums.ZEngineState;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.internal.ZDetectionImpl;

import org.json.JSONObject;

/**
 * Android for Work Profile Object
 */

public class ZiapProfile {
    /**
     * Never throws on bad input: missing strings become "", and an absent or unknown state name
     * makes valueOf throw, which resets the state to NOT_RUNNING or NOT_DETECTING. For example, an
     * empty object yields empty strings for every string field, those two default states, and
     * activatePersonal false.
     */
    static ZiapProfile fromJson(JSONObject profileJson) {

        ZiapProfile toRet = new ZiapProfile();

        toRet.profileType       = readString(profileJson, "profile");
        toRet.packageName       = readString(profileJson, "package");
        try {
            toRet.cloudState    = ZCloudState.valueOf(readString(profileJson, "zcloud"));
        } catch (Exception e) {
            toRet.cloudState    = ZCloudState.NOT_RUNNING;
        }
        try {
            toRet.engineState   = ZEngineState.valueOf(readString(profileJson, "zengine"));
        } catch (Exception e) {
            toRet.engineState   = ZEngineState.NOT_DETECTING;
        }
        try {
            // getBoolean throws when the key is absent or its value cannot be read as a boolean,
            // so the flag then falls back to false.
            toRet.activatePersonal = profileJson.getBoolean( "enroll_personal" );
        } catch (Exception e) {
            toRet.activatePersonal = false;
        }
        toRet.activationToken = readString(profileJson, "activation_token");
        toRet.mdmId            = readString(profileJson, "mdm_id");
        toRet.tenantId         = readString(profileJson, "tenant_id");
        toRet.deviceId         = readString(profileJson, "device_id");
        toRet.acceptor         = readString(profileJson, "acceptor");

        return toRet;
    }

    // Returns the named string, or "" when it is missing or unreadable.
    private static String readString(JSONObject o, String name) {
        try {
            if (o.has(name)) {
                return o.getString(name);
            }
        } catch (Exception e) {
            // falls through to the empty string
        }
        return "";
    }

    private ZCloudState cloudState = ZCloudState.NOT_RUNNING;
    private ZEngineState engineState = ZEngineState.NOT_DETECTING;
    /**
     * Left null by the private constructor until fromJson or the Context constructor assigns them.
     */
    private String profileType;
    private String packageName;
    private String activationToken = "";
    private     boolean activatePersonal    = false;
    private String acceptor = "";

    private String deviceId = "";
    private String mdmId = "";
    private String tenantId = "";

    private ZiapProfile(){}

    ZiapProfile(Context context) {

        profileType = ZDetectionInternal.isWorkProfile()?"WORK":"PERSONAL";

        packageName = context.getPackageName();

        /* retain the last detection state, if there is one */
        if( ZDetectionImpl.getInstance().getDetectionState() != null ) {
            cloudState = ZDetectionImpl.getInstance().getDetectionState().cloudState;
            engineState = ZDetectionImpl.getInstance().getDetectionState().engineState;
        }
        activatePersonal = ZDetectionInternal.getShareActivationData();
        // When sharing is off, the token and the identifiers keep their "" defaults, so toJson
        // sends empty strings rather than leaving the keys out.
        if (activatePersonal) {
            activationToken = ConfigController.getLicenseJWT();
            deviceId = ZDetectionInternal.getDeviceId(context);
            mdmId = ZDetectionInternal.getMdmId(context);
            tenantId = ZDetectionInternal.getTenantId(context);
            acceptor = ZDetectionInternal.getAcceptor(context);
        }
  }

    /**
     * @return the cloudState
     */
    public ZCloudState getCloudState() {
        return cloudState;
    }

    /**
     * @return the engineState
     */
    public ZEngineState getDetectionState() {
        return engineState;
    }

    JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // The enums are stored as objects. fromJson reads these keys back with valueOf, so the
            // round trip depends on each enum's string form matching its constant name.
            json.put("zcloud", cloudState);
            json.put("profile", profileType);
            json.put("package", packageName);
            json.put("zengine", engineState);
            json.put("enroll_personal", activatePersonal);
            json.put("activation_token", activationToken);
            json.put("device_id", deviceId);
            json.put("mdm_id", mdmId);
            json.put("tenant_id", tenantId);
            json.put("acceptor",acceptor);
        } catch (Exception e){}
        return json;
    }

    public String getDeviceId(){ return deviceId;}

    public String getMdmId(){ return mdmId;}

    public String getTenantId(){ return tenantId;}

    public String getAcceptor(){ return acceptor;}

    public String getActivationToken() {return activationToken;}

    public boolean getActivatePersonal() {return activatePersonal;}

}
