/*
 * Wraps the Knox Mobile Threat Defense API so detection code can read /proc entries, files and
 * process ids through Knox when the device supports it, and fall back to plain file reads
 * otherwise. A lazily created singleton holds the Knox managers and a policyInitialized flag.
 * Package rules are loaded from a bundled asset on first use; once they are accepted, a ZDD
 * function is registered. When rules are found missing, either in a read call or through the
 * package-rules-removed broadcast, the flag is reset and initialization runs again. Static entry
 * points return null or false instead of throwing when Knox is absent or a call fails.
 */
package com.prinevia.zdetection.knox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.EnterpriseKnoxManager;
import com.samsung.android.knox.mtd.MobileThreatDefense;
import com.prinevia.ResourceDecoder;
import com.prinevia.zdd.ZDD;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zlog.ZLog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class KnoxWrapper {

    private static final String TAG = "";
    private static final String SIGNED_DATA = "signed_zips.dat";

    public static byte[] encodedBytes = null;
    public static int ZERO_FLAG = 0;

    /**
     * Runs from the static initializer below, so the table is assigned before any decodeString
     * call.
     */
    static void initDecodeData() {

        encodedBytes = new byte[]{};

        ZERO_FLAG = 95;
    }
    
    static {
        initDecodeData();
    }

    private static boolean knoxMtdSupport = true;

    private Context context;
    private EnterpriseKnoxManager enterpriseKnoxManager;
    private MobileThreatDefense knoxThreatPolicy;
    private boolean policyInitialized = false;

    private static KnoxWrapper knoxWrapperInstance = null;

    static String readFileFromArray(JSONArray arr) {
        try {
            return fileToString(arr);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Builds a string of 16 - 2*l bytes. The first byte is 107 - 5*s, and each next byte is the
     * previous one plus the next table byte minus 12, reading from index 4 + 15*offset. For
     * example, l = 3 gives 10 bytes, and offset = 2 starts reading at index 34. String(byte[], 0)
     * maps each byte to a char with a zero high byte.
     */
    private static String decodeString(short offset, int s, int l) {
        final int byteLen = 16 - l * 2;
        final byte[] stringBytes = new byte[byteLen];

        int byteArrIdx = 4 + offset * 0xf;
        byte curByteVal = (byte)(107 - 5*s);
        byte[] value = KnoxWrapper.encodedBytes;
        for (int i = 0; ; i++) {
            stringBytes[i] = curByteVal;
            if (i == byteLen - 1) {
                break;
            }
            curByteVal = (byte)(value[byteArrIdx++] + curByteVal - 12);
        }
        return new String(stringBytes, 0);
    }

    /**
     * Registration happens before the Knox objects are assigned; mReceiver is already non-null
     * here because field initializers run before the constructor body. The caught linkage errors
     * cover devices without the Knox classes or methods. In that case knoxThreatPolicy stays null,
     * and isKnoxSupportThreatDefense reports false.
     */
    public KnoxWrapper(Context context) {

        try {
            this.context = context;

            registerKnoxReceiver();

            enterpriseKnoxManager = EnterpriseKnoxManager.getInstance(context);

            if (EnterpriseDeviceManager.getAPILevel() >= 29) {
                knoxThreatPolicy = new MobileThreatDefense(context);

                initMobileThreatDefense(context);

                ZLog.i(TAG, "KnoxWrapper::getInstance: Mobile Threat Defense initialized");
            } else {
                knoxThreatPolicy = null;
                ZLog.e(TAG, "KnoxWrapper::getInstance: Mobile Threat Defense not supported");
            }
        } catch (NoSuchMethodError nosuchmethodError) {
            ZLog.e(TAG, "getInstance: exception occurred=" + nosuchmethodError.getMessage());
        } catch (Exception e) {
            ZLog.e(TAG, "KnoxWrapper: can't get knox manager=" + e.getMessage());
        } catch (NoClassDefFoundError e) {
            ZLog.e(TAG, "KnoxWrapper: can't get the class:=" + e.getMessage());
        }
    }

    /**
     * Reads in 4 KiB chunks until read returns no more bytes, then decodes with the platform
     * default charset; try-with-resources closes the stream.
     */
    private static String directFileToString(String pathToZip) throws IOException {
        try (FileInputStream fis = new FileInputStream(pathToZip)) {
            byte[] buffer = new byte[0x1000];
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            int length = 0;

            while (true) {
                length = fis.read(buffer);
                if (!(length > 0)) {
                    break;
                }

                outputStream.write(buffer, 0, length);
            }

            return outputStream.toString();
        }
    }

    /**
     * Only the first array element is used, and it must be a String path. With Knox support,
     * "/proc/1234/maps" splits into [proc, 1234, maps], a numeric second element, so it goes to
     * processProcReader("maps", 1234). "/proc/self/status" goes to procReader("self/status").
     * Other paths are read directly.
     */
    private static String fileToString(JSONArray arr) throws JSONException, IOException {
        Object obj = arr.get(0);

        if (!(obj instanceof String)) {
            // The exception message is produced by decodeString from table values; it is not
            // readable here.
            byte code = (byte) -KnoxWrapper.encodedBytes[14];
            throw new RuntimeException(decodeString(code, code, (byte) (code - 1)));
        }

        String path = (String) obj;

        if (KnoxWrapper.getInstance().isKnoxSupportThreatDefense()) {
            boolean procFile = path.startsWith("/proc");
            if (!procFile) {
                return directFileToString(path);
            }

            String[] pathEl = path.substring(1).split("/");
            if (pathEl.length > 2 && TextUtils.isDigitsOnly(pathEl[1])) {
                String[] secondPathElements = new String[pathEl.length - 2];
                System.arraycopy(pathEl, 2, secondPathElements, 0, secondPathElements.length);
                String procPath = TextUtils.join("/", secondPathElements);
                int pid = Integer.parseInt(pathEl[1]);
                return KnoxWrapper.getInstance().getProcessProcReader(procPath, pid);
            } else {
                String[] secondPathElements = new String[pathEl.length - 1];
                System.arraycopy(pathEl, 1, secondPathElements, 0, secondPathElements.length);
                String procPath = TextUtils.join("/", secondPathElements);
                return KnoxWrapper.getInstance().getProcReader(procPath);
            }
        } else {
            return directFileToString(path);
        }
    }

    /**
     * An existing but uninitialized instance retries policy setup on every call, outside the lock.
     * Creation inside the lock happens once. Returns null while no app context is available.
     */
    public static KnoxWrapper getInstance() {

        if (knoxWrapperInstance != null) {
            if (!knoxWrapperInstance.policyInitialized) {
                knoxWrapperInstance.initMobileThreatDefense(ZDetectionInternal.getAppContext());
            }
        }

        synchronized (KnoxWrapper.class) {
            try {
                if (knoxWrapperInstance == null) {
                    if (ZDetectionInternal.getAppContext() == null) {
                        ZLog.e(TAG, "Can't get app context.");
                    } else {
                        knoxWrapperInstance = new KnoxWrapper(ZDetectionInternal.getAppContext());
                    }
                }
            } catch (NoSuchMethodError nosuchmethodError) {
                ZLog.e(TAG, "getInstance: exception occurred=" + nosuchmethodError.getMessage());
            } catch (Exception e) {
                ZLog.e(TAG, "getInstance: exception occurred=" + e.getMessage());
            }
        }
        return knoxWrapperInstance;
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("", Context.MODE_PRIVATE);
    }

    /**
     * Copies the Knox id list into an int array. Returns null when there is no instance, when the
     * list is null or empty, or when any exception occurs.
     */
    public static int[] getProcessId(String rule) {
        int [] pids = null;
        try {
            KnoxWrapper instance = KnoxWrapper.getInstance();

            List<Integer> processId = null;
            if (instance != null) {
                processId = instance.processId(rule);

                if (processId != null && !processId.isEmpty()) {
                    pids = new int[processId.size()];

                    int index = 0;
                    for (Integer pid : processId) {
                        pids[index ++] = pid;
                    }
                }
            }
        } catch(Exception ex) {
            ZLog.e(TAG, "readProcessProc: exception occureed=" + ex.getMessage());
        }
        return pids;
    }

    /**
     * The stream comes from a static method taking (AssetManager, String) on a class resolved by
     * ResourceDecoder, invoked reflectively. An IOException, thrown directly or as the wrapped
     * cause of the invoked method, yields null. Any other throwable is rethrown unchecked through
     * sneakyThrow.
     */
    private String getSignedData(final String filename) {
        try {
            InputStream in = null;

            AssetManager assets = context.getResources().getAssets();
            try {
                Object[] args = new Object[]{assets, filename};
                in = (InputStream) ((Class) ResourceDecoder.decodeClass((char) (ViewConfiguration.getMinimumFlingVelocity() >> 16),
                        Color.argb(0, 0, 0, 0), 17 - KeyEvent.getDeadChar(0, 0)))
                        .getMethod("", AssetManager.class, String.class).invoke(null, args);
            } catch (Throwable e) {
                try {
                    Throwable ex = e.getCause();
                    if (ex == null) {
                        throw e;
                    }
                    throw ex;
                } catch (IOException e1) {
                    in = null;
                }
            }

            if (in == null) {
                return null;
            }

            // Lines are concatenated without separators, so line breaks in the asset are dropped.
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder builder = new StringBuilder();
            try {
                String inputLine = reader.readLine();

                while (inputLine != null) {
                    builder.append(inputLine);
                    inputLine = reader.readLine();
                }
            } catch (IOException e) {
                // return what has been read so far
            }

            return builder.toString();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Forwards to ZLog.i with TAG prepended to the given tag.
     */
    private static void info(String tag, Object... args) {
        ZLog.i(TAG + tag, args);
    }

    /**
     * Does nothing once initialized or when MTD was never created. If rules already exist, it only
     * marks success. Otherwise it sets the signed asset as package rules. Result 0 marks success
     * and registers the ZDD function. The listed failure codes throw, and the outer catch logs the
     * failure. Any other code leaves the flag false, so a later call tries again.
     */
    private void initMobileThreatDefense(Context context) {
        try {
            if (!policyInitialized) {
                if (knoxThreatPolicy != null) {
                    if (!knoxThreatPolicy.hasPackageRules()) {
                        // get signed file
                        String signedData = getSignedData(SIGNED_DATA);

                        // set signed package rules to mtd policy
                        int result = knoxThreatPolicy.setPackageRules(signedData);

                        switch (result) {
                            case 0:
                                ZLog.i(TAG, "Policy Initialized");
                                policyInitialized = true;

                                try {
                                    registerZDDKnoxFunctions();
                                } catch (Exception e) {
                                    ZLog.e(TAG, "registerZDDKnoxFunctions: exception occurred=" + e.getMessage());
                                }
                                break;
                            case -1:
                            case -100:
                            case -101:
                            case -104:
                            case -106:
                            case -107:
                            case -108:
                                ZLog.e(TAG, "Set package rules failed reason=" + result);
                                throw new RuntimeException("Set package rules failed");
                            default:
                                break;
                        }
                    } else {
                        policyInitialized = true;
                    }
                }
            }
        } catch (Exception e) {
            ZLog.e(TAG, "initMobileThreatDefense: exception occurred=" + e.getMessage());
        }
    }

    /**
     * True only when the Knox API level is at least 29; missing classes, missing methods or other
     * exceptions give false.
     */
    public static boolean isKnoxMtdSupported() {

        try {
            int API_LEVEL_11;
            if (EnterpriseDeviceManager.getAPILevel() >= 29) {
                API_LEVEL_11 = 1;
            } else {
                API_LEVEL_11 = 0;
            }
            if (API_LEVEL_11 == 1) {
                return true;
            }
        } catch (NoSuchMethodError nosuchmethodError) {
            ZLog.e(TAG, "getInstance: exception occurred=" + nosuchmethodError.getMessage());
        } catch (NoClassDefFoundError e) {
            ZLog.e(TAG, "getInstance: exception occurred=" + e.getMessage());
        } catch (Exception e) {
            ZLog.e(TAG, "isKnoxThreatAPIAvailable: exception occurred=" + e.getMessage());
        }

        return false;
    }

    /**
     * knoxMtdSupport caches a negative answer: an API level below 29 or a missing class clears it,
     * and later calls return false without touching Knox. When MTD is not activated, the flag is
     * left set, so the check is repeated next time.
     */
    public static boolean isKnoxThreatAPIAvailable() {

        if (knoxMtdSupport) {
            try {
                if (EnterpriseDeviceManager.getAPILevel() >= 29) {
                    if (KnoxManager.isMtdActivated(ZDetectionInternal.getAppContext())) {

                        KnoxWrapper instance = KnoxWrapper.getInstance();

                        boolean ret = false;
                        if (instance != null) {
                            ret = instance.isKnoxSupportThreatDefense();
                        }

                        if (ret) {
                            return true;
                        }

                        ZLog.d(TAG, "isKnoxThreatAPIAvailable=" + ret);

                        return false;
                    }
                } else {
                    knoxMtdSupport = false;
                }
            } catch (NoSuchMethodError nosuchmethodError) {
                ZLog.e(TAG, "getInstance: exception occurred=" + nosuchmethodError.getMessage());
            } catch (NoClassDefFoundError e) {
                ZLog.e(TAG, "getInstance: exception occurred=" + e.getMessage());
                knoxMtdSupport = false;
            } catch (Exception e) {
                ZLog.e(TAG, "isKnoxThreatAPIAvailable: exception occurred=" + e.getMessage());
            }
        }

        return false;
    }

    /**
     * Reads a boolean preference whose key comes from decodeString; the default is false when the
     * key is absent.
     */
    public static boolean isMtdActivated(Context context) {
        SharedPreferences prefs = getPrefs(context);

        byte bl = (byte)(encodedBytes[14] + 1);

        return prefs.getBoolean(decodeString(bl, bl, bl), false);
    }

    /**
     * Called after package rules are accepted in initMobileThreatDefense.
     */
    public static void registerZDDKnoxFunctions() {
        ZDD.registerFunction(0x20, JsonArrayRunner.INSTANCE, 200);
    }

    /**
     * Returns null when no instance exists or the read throws, including when MTD was never
     * created.
     */
    public static String readProc(String zip) {
        String str = null;
        try {
            KnoxWrapper instance = KnoxWrapper.getInstance();
            if (instance != null) {
                str = instance.getProcReader(zip);
            }
        } catch (Exception e) {
            ZLog.e(TAG, "readProc: exception occurred=" + e.getMessage());
        }
        return str;
    }

    /**
     * Same null-on-failure contract as readProc, for a path under a specific process id.
     */
    public static String readProcessProc(String rule, int procId) {
        String str = null;
        try {
            KnoxWrapper instance = KnoxWrapper.getInstance();
            if (instance != null) {
                str = instance.getProcessProcReader(rule, procId);
            }
        } catch (Exception e) {
            ZLog.e(TAG, "readProcessProc: exception occureed=" + e.getMessage());
        }
        return str;
    }

    private void registerKnoxReceiver() {
        // Setup the filter for the package rules removed intent
        IntentFilter intentFilter = new IntentFilter("com.samsung.android.knox.intent.action.MTDL_PACKAGE_RULES_REMOVED");

        // Register the receiver and filter
        if (context != null) {
            context.registerReceiver(mReceiver, intentFilter);
        }
    }

    /**
     * Resets the flag before calling init, since initMobileThreatDefense returns early while it is
     * true.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        /**
         * Called when the package rules are removed: resets the policy state
         * and initializes Mobile Threat Defense again.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            policyInitialized = false;
            initMobileThreatDefense(KnoxWrapper.this.context);
        }
    };

    /**
     * knoxThreatPolicy is dereferenced outside the try, so callers check
     * isKnoxSupportThreatDefense first or catch the exception as the static wrappers do. Missing
     * rules trigger re-initialization, and the read proceeds whatever its result.
     */
    public String getProcReader(String proc) {
        String str = null;
        if (!knoxThreatPolicy.hasPackageRules()) {
            policyInitialized = false;
            initMobileThreatDefense(ZDetectionInternal.getAppContext());
        }

        try {
            str = knoxThreatPolicy.procReader(proc);
        } catch (Exception e) {
            ZLog.e(TAG, "getProcReader: exception occurred=" + e.getMessage());
        }

        return str;
    }

    /**
     * Same rule check and re-initialization as getProcReader, then reads the given path for
     * process procId.
     */
    public String getProcessProcReader(String rule, int procId) {
        String str = null;
        if (!knoxThreatPolicy.hasPackageRules()) {
            policyInitialized = false;
            initMobileThreatDefense(ZDetectionInternal.getAppContext());
        }

        try {
            str = knoxThreatPolicy.processProcReader(rule, procId);
        } catch (Exception e) {
            ZLog.e(TAG, "getProcessProcReader: exception occurred=" + e.getMessage());
        }

        return str;
    }

    /**
     * True only when both Knox objects were obtained, meaning the constructor reached the API
     * level 29 branch without error.
     */
    public boolean isKnoxSupportThreatDefense() {
        return (enterpriseKnoxManager == null || knoxThreatPolicy == null) ? false : true;
    }

    /**
     * Same precondition as getProcReader; returns null when the Knox lookup throws.
     */
    public List<Integer> processId(String proc) {
        if (!knoxThreatPolicy.hasPackageRules()) {
            policyInitialized = false;
            initMobileThreatDefense(ZDetectionInternal.getAppContext());
        }

        List<Integer> list = null;
        try {
            list = knoxThreatPolicy.getProcessId(proc);
        } catch (Exception e) {
            ZLog.e(TAG, "getProcessId: exception occurred=" + e.getMessage());
        }

        return list;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased cast lets checked exceptions escape undeclared. The RuntimeException return
        // type lets callers write "throw sneakyThrow(e)" so the compiler sees the path end.
        throw (T) thrown;
    }
}
