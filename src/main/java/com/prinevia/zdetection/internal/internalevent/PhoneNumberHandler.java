package com.prinevia.zdetection.internal.internalevent;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.prinevia.zdetection.internal.handlers.ZipsEventHandler;
import com.prinevia.zips.Zcloud;
import com.prinevia.zips.internal.ZipsInternal;
import com.prinevia.zlog.ZLog;

/**
 * Answers the engine's request for the line's phone number, empty without the permission or a
 * SIM.
 */
public class PhoneNumberHandler implements ZipsEventHandler {

    @Override
    public ZipsInternal.zips_event_names getEventName() {
        return ZipsInternal.zips_event_names.EVENT_GET_PHONE_NUMBER;
    }

    @Override
    public void handleEvent(Context context, ZipsInternal.zIPSEvent event, String message) {
        ZLog.i("GetPhoneNumber: handle()");
        String number = null;
        try {
            number = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
        } catch (SecurityException e) {
            ZLog.i("GetPhoneNumber: phone-number permission not granted");
        }
        ZipsInternal.zCommandGetPhoneNumber response = ZipsInternal.zCommandGetPhoneNumber.newBuilder().setTimestamp(System.currentTimeMillis()).setPhoneNumber(number == null ? "" : number).build();
        Zcloud.notifyZipsCommand(ZipsInternal.zips_command_names.COMMAND_GET_PHONE_NUMBER, ZipsInternal.zIPSCommand.newBuilder().setResponseGetPhoneNumber(response).build());
    }
}
