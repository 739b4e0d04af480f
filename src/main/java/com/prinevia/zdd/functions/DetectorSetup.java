package com.prinevia.zdd.functions;

import android.content.Context;

import com.prinevia.zdd.ZDD;

//noinspection WeakerAccess
public class DetectorSetup {
    /**
     * Builds each function group with the same context and calls register on dd, one after another
     * in the listed order.
     */
    public static void guard(final Context context, final ZDD dd) {
        new CommandHandler(context).register(dd);
        new HashFileFunctions(context).register(dd);
        new StorageEncryptionFunctions(context).register(dd);
        new KnoxFunctions(context).register(dd);
        new MalwareFunctions(context).register(dd);
        new NetFunctions(context).register(dd);
        new SafetyNetFunctions(context).register(dd);
        new DumpFunctions(context).register(dd);
        new UploadHandler(context).register(dd);
        new AuditFunctions(context).register(dd);
        new LocationHelper(context).register(dd);
    }
}
