package com.prinevia.zdd.functions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.ParcelFileDescriptor;

import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.EnterpriseKnoxManager;
import com.samsung.android.knox.keystore.CertificateInfo;
import com.samsung.android.knox.log.AuditLog;
import com.samsung.android.knox.log.AuditLogRulesInfo;
import com.samsung.android.knox.mtd.MobileThreatDefense;
import com.prinevia.zdd.ZDD;
import com.prinevia.zlog.ZLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;

/**
 * Exposes Samsung Knox certificate, proc and audit log calls to ZDD. logLock pairs each audit log
 * dump with its result broadcast.
 */
public class KnoxFunctions extends JsonArgReader {

    /**
     * exportAuditLog waits on this monitor and resultReceiver wakes it. It is static because the
     * receiver is static.
     */
    public static final Object logLock = new Object();

    public KnoxFunctions(Context context) {
        super(context);
    }

    public void registerFunctions(ZDD zdd) {
        // Ids 29 to 31 are the numbers these functions are registered under, so changing one
        // changes which call reaches which function.
        ZDD.registerFunction(29, new ProvisioningFunction(this));
        ZDD.registerFunction(30, new PackageRulesFunction(this));
        ZDD.registerFunction(31, new AuditLogFunction(this));
    }

    /** Static entry for ProvisioningFunction. */
    static Object callFetchCertificates(KnoxFunctions target, JSONArray json) throws Exception {
        return target.fetchCertificates(json);
    }

    /**
     * Returns the subject names of the Knox keystore certificates
     */
    private Object fetchCertificates(JSONArray json) throws Exception {
        JSONArray results = listKeystoreCertificates();
        return results;
    }

    /**
     * Enumerates the Knox keystore certificates
     *
     * @return A JSONArray of certificate names
     */
    public JSONArray listKeystoreCertificates() {
        JSONArray results = new JSONArray();
        EnterpriseDeviceManager mEDM = EnterpriseDeviceManager.getInstance(context);
        List<CertificateInfo> infos = mEDM.getCertificateProvisioning().getCertificatesFromKeystore(7);

        // A null or empty list yields an empty array, not an error.
        if (infos != null && !infos.isEmpty()) {
            Iterator<CertificateInfo> iter = infos.iterator();

            while (iter.hasNext()) {
                CertificateInfo current = iter.next();
                // The cast assumes every entry is an X509Certificate. Any other type throws
                // ClassCastException and ends the whole listing.
                X509Certificate cert = (X509Certificate) current.getCertificate();
                ZLog.d(logTag,
                        "Preloaded : " + current.getSystemPreloaded() + ". Enabled : " +
                                current.getEnabled() + ". Name :" + cert.getSubjectX500Principal().getName());
                results.put(cert.getSubjectX500Principal().getName());
            }
        }
        ZLog.i(logTag, "Cert Results: " + results.length());

        return results;
    }

    /**
     * Exports the Knox audit log and returns the path of the extracted dump
     */
    final Object getAuditDumpPath(JSONArray json) throws Exception {
        String value = exportAuditLog();
        return value;
    }

    final Object readPackageRules(JSONArray json) throws Exception {
        String pkg;
        String proc;

        // Argument 0 is the package and argument 1 is the entry passed to procReader.
        pkg = optString(json, 0);
        proc = optString(json, 1);
        Object result = readProcForPackage(pkg , proc);

        return result;
    }

    /**
     * Reads a proc entry through Knox MobileThreatDefense.
     * Sets the package rules for the given package first if none are set.
     *
     * @param pkg  The package for which to set the package rules
     * @param path The entry passed to procReader
     * @return The result of procReader
     * @throws RuntimeException if setting the package rules fails with a known error code
     */
    private Object readProcForPackage(String pkg, String path) throws PackageManager.NameNotFoundException {
        MobileThreatDefense mtd = new MobileThreatDefense(context);
        // Rules are set only while none exist. Once they are set, pkg is only logged and no longer
        // used.
        boolean hasSetProcPerms = mtd.hasPackageRules();
        if (!hasSetProcPerms) {
            ZLog.e(logTag, "signed app=" + pkg);
            int res = mtd.setPackageRules(pkg);
            if (res == 0) {
                ZLog.i(logTag, "Initialized");
            } else if (res == -1 || res == -100 || res == -101 || res == -104
                    || res == -106 || res == -107 || res == -108) {
                ZLog.e(logTag, "Set package rules failed reason=" + res);
                throw new RuntimeException("Set package rules failed");
            }
            // Any other result still goes on to read the entry
        }
        return mtd.procReader(path);
    }

    /**
     * Exports the KNOX audit log
     *
     * @return the path to the exported audit log
     * @throws IOException
     */
    public String exportAuditLog() throws IOException {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.samsung.android.knox.intent.action.DUMP_LOG_RESULT");
        filter.addAction("com.samsung.android.knox.intent.action.LOG_EXCEPTION");
        filter.addAction("com.samsung.android.knox.intent.action.AUDIT_CRITICAL_SIZE");
        filter.addAction("com.samsung.android.knox.intent.action.AUDIT_MAXIMUM_SIZE");
        filter.addAction("com.samsung.android.knox.intent.action.AUDIT_FULL_SIZE");
        // The receiver is registered before the dump starts, so the result broadcast cannot arrive
        // before anything is listening.
        context.registerReceiver(resultReceiver, filter);

        EnterpriseKnoxManager enterpriseKnoxManager = EnterpriseKnoxManager.getInstance(context);
        AuditLog auditLog = enterpriseKnoxManager.getAuditLogPolicy();
        boolean isEnabled = auditLog.isAuditLogEnabled();

        // Rules are set only on a disabled log. An enabled log keeps its existing rules.
        if (!isEnabled) {
            AuditLogRulesInfo auditLogRules = new AuditLogRulesInfo();
            auditLogRules.setKernelLogsEnabled(true);
            auditLogRules.setSeverityRule(4);
            auditLog.setAuditLogRules(auditLogRules);
            isEnabled = auditLog.enableAuditLog();
            ZLog.w(logTag, "Enabling audit log: " + isEnabled);
        }

        final File gzFile = context.getFileStreamPath("knox_audit_dump.gz");
        final File unzippedDump = context.getFileStreamPath("knox_audit_dump.txt");
        // The old dump is removed so an earlier call's data is never read back. A createNewFile
        // failure is only logged, because MODE_CREATE below creates the file anyway.
        if (gzFile.exists()) {
            gzFile.delete();
        }
        try {
            gzFile.createNewFile();
        } catch (IOException e) {
            String msg = "Dump failed: " + e.getMessage();

            ZLog.e(logTag, msg);
        }
        final ParcelFileDescriptor pfd = ParcelFileDescriptor.open(gzFile, ParcelFileDescriptor.MODE_READ_WRITE |
                ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);

        boolean dumpStatus = auditLog.dumpLogFile(-1L, -1L, null, pfd);
        ZLog.i(logTag, "dump logs : " + dumpStatus);

        ZLog.w(logTag, "Will now wait max 5000ms for audit log result...");
        // Only DUMP_LOG_RESULT ends the wait early. A result delivered before the wait begins is
        // not remembered, so the wait then runs the full 5000 ms.
        try {
            synchronized (KnoxFunctions.logLock) {
                KnoxFunctions.logLock.wait(5000);
            }
        } catch (InterruptedException e) {
            // Go on with whatever was dumped so far
        }
        ZLog.w(logTag, "Finished waiting for audit log result");

        // Reading starts whether or not the result arrived, so a partial dump can make
        // GZIPInputStream throw.
        pfd.close();
        GZIPInputStream gzStream = new GZIPInputStream(new FileInputStream(gzFile));
        FileOutputStream fStream = new FileOutputStream(unzippedDump);
        byte[] byteBuffer = new byte[4096];
        int bytesRead = -1;

        // read returns -1 at the end of the stream, which stops the loop.
        while ((bytesRead = gzStream.read(byteBuffer, 0, byteBuffer.length)) > 0) {
            fStream.write(byteBuffer, 0, bytesRead);
        }

        gzStream.close();
        fStream.close();

        // The same file is overwritten on every call.
        return unzippedDump.getAbsolutePath();
    }

    /**
     * The other filtered actions are only logged. They never wake the waiter.
     */
    private static BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ZLog.i("KnoxFunctions", "Received action : " + intent.getAction());

            if ("com.samsung.android.knox.intent.action.DUMP_LOG_RESULT".equals(intent.getAction())) {
                synchronized (KnoxFunctions.logLock) {
                    KnoxFunctions.logLock.notifyAll();
                }
            }
        }
    };
}
