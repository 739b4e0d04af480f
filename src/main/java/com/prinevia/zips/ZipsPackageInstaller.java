/*
 * Intercepts install requests for file and content URIs and scans the APK for malware before
 * passing it to the system installer; any other scheme is forwarded straight to that installer. A
 * readable file is scanned in place, while a content URI is first copied to a cache APK by a
 * background task. scanFile starts a delayed scan, scanCallback collects malicious results into
 * malwareList, and completion drives setState to a result screen. The staged copy is deleted on
 * result states or finish, and the aborted flag makes late scan results be ignored.
 */
package com.prinevia.zips;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.smartone.zips.R;
import com.prinevia.config.EntitlementFeature;
import com.prinevia.zdetection.api.v1.enums.ScanType;
import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;
import com.prinevia.zdetection.api.v1.malware.MaliciousAppInfo;
import com.prinevia.zdetection.api.v1.malware.MalwareScanCallback;
import com.prinevia.zdetection.api.v1.malware.MalwareScanController;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.utils.ZPermissionChecker;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zlog.ZLog;
import com.prinevia.zips.ui.util.ActivityUtils;
import com.prinevia.zips.ui.util.AppItemStatusView;
import com.prinevia.zips.ui.util.FileUtils;
import com.prinevia.zips.ui.util.LoadingRingAnimator;
import com.prinevia.zips.ui.util.NetworkUtils;
import com.prinevia.zips.ui.util.TaskScheduler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Custom package installer intended to prevent unintentional installation of Malware.
 */
public class ZipsPackageInstaller extends AppCompatActivity {

    /**
     * Selects which panel and which buttons setState shows.
     */
    private static enum InstallState {
        SCANNING,       //Waiting for a scan result
        MALWARE_FOUND,  //Scan found malware
        SUCCESS,        //Scan found no malware
        ERROR,          //Some error occurred
        NO_NETWORK,     //Couldn't scan because no network is connected.
        NO_FILE         //The file couldn't be read or staged from the 'content' Uri.
    }

    /****** UI ******/
    private View scanningView;        //The scanning view
    private View malwareFoundView;    //The malware found view
    private View successView;         //The success view
    private View noNetworkView;       //The no network view
    private View noFileView;          //The no file found view

    private View installButton;       //Install button
    private View installAnywayButton; //Install anyway button
    private View deleteApkButton;     //Delete APK button
    private View abortButton;         //Don't install button
    private AppItemStatusView statusView;
    /****** UI ******/

    private static Boolean enabled = null;

    /**
     * Only content-URI copies are stored here. A file-scheme APK is scanned in place and never
     * assigned, so deleteStagedFile never removes the user's own file.
     */
    private File stagedFile = null;    //files created here should be cleaned up.
    private MalwareScanController scanController;
    /**
     * Filled by scanCallback.onMaliciousApp. Its size decides between SUCCESS and MALWARE_FOUND,
     * and its paths drive the delete button.
     */
    private List<MaliciousAppInfo> malwareList = new ArrayList<>();
    /**
     * Set by abort, finish and onDestroy, so a scan that completes afterwards changes no views.
     */
    private boolean aborted = false;
    /**
     * Starts as null, so the first setState call always applies.
     */
    private InstallState state = null;
    private ContentStagingTask contentTask;    //AsyncTask for staging content URI to installable APK

    /**
     * Copies the content URI to a temp file off the UI thread, then, back on the UI thread, starts
     * the scan or shows NO_FILE. The URI comes from the constructor; execute() is called with no
     * arguments, and the params are not read.
     */
    private final class ContentStagingTask extends AsyncTask<Uri, Void, File> {
        private Uri contentUri;
        ContentStagingTask(Uri contentUri) {
            this.contentUri = contentUri;
        }
        @Override
        protected File doInBackground(Uri... params) {
            ZLog.d("SaveFileFromContent: doInBackground("+contentUri+")");
            try {
                // The temp file is created in the cache directory before the stream is opened,
                // with a name starting "package" and ending ".apk".
                File tempFile = File.createTempFile("package", ".apk", getCacheDir());
                InputStream is = getContentResolver().openInputStream(contentUri);
                OutputStream fos = null;
                if(is != null) {
                    fos = new FileOutputStream(tempFile);
                }
                // Past this check the stream is non-null, so fos was opened above and the copy
                // loop can write to it.
                if(is == null) {
                    return null;
                }
                // Copy the content stream into the temp file
                byte[] buffer = new byte[4096];
                int read;
                // read returns -1 only at end of stream; each chunk of up to 4096 bytes is written
                // using its actual length.
                while ((read = is.read(buffer)) >= 0) {
                    // A cancel from finish stops the copy between chunks.
                    if(isCancelled()) {
                        break;
                    }
                    fos.write(buffer, 0, read);
                }
                return tempFile;
            } catch (Exception ex) {
                ZLog.d("ZipsPackageInstaller", "Error staging apk from content URI", ex);
            }
            return null;  //onPostExecute() handles a null result.
        }
        @Override
        protected void onPostExecute(File result) {
            // A cancelled task leaves the state as it is; finish has already cleaned up.
            if(!isCancelled()) {
                if(result == null || !result.exists()) {
                    //Show NO_FILE
                    setState(InstallState.NO_FILE);
                } else {
                    // Recorded before scanning, so a later result state or finish deletes the
                    // copy.
                    stagedFile = result;
                    setState(InstallState.SCANNING);
                    scanFile(result);
                }
            }
        }
    }

    /**
     * Hides every panel and button, then shows the ones for the new state. It uses the view
     * fields, so initViews must have run first. A repeat of the current state returns early, so
     * setting SCANNING twice starts only one loading animation.
     */
    private void setState(InstallState newState) {
        final String TAG = "setState: " + newState;
        if(state == newState) return;
        state = newState;

        installButton.setVisibility(View.GONE);
        installAnywayButton.setVisibility(View.GONE);
        deleteApkButton.setVisibility(View.GONE);
        abortButton.setVisibility(View.GONE);
        scanningView.setVisibility(View.GONE);
        malwareFoundView.setVisibility(View.GONE);
        successView.setVisibility(View.GONE);
        noNetworkView.setVisibility(View.GONE);
        noFileView.setVisibility(View.GONE);

        switch(newState) {
            case SCANNING:
                setThreatLevel(false);
                abortButton.setVisibility(View.VISIBLE);
                scanningView.setVisibility(View.VISIBLE);
                LoadingRingAnimator myView = new LoadingRingAnimator(findViewById(android.R.id.content), 15, R.id.splash_outline, R.color.loading_ring_bg_outline_color, R.color.loading_ring_bg_color, R.id.splash_progress, R.color.loading_ring_fg_outline_color, R.color.loading_ring_fg_color);
                myView.start(3600L);
                break;
            case MALWARE_FOUND:
                // The staged copy is deleted before the buttons appear. Installing afterwards uses
                // the original intent's URI, not the copy.
                deleteStagedFile();
                setThreatLevel(true);
                installAnywayButton.setVisibility(View.VISIBLE);
                // Offered only when external-storage write permission is held, matching
                // bindClickListeners, which attaches the delete listener only in that case.
                if (hasWriteStoragePermission()) {
                    deleteApkButton.setVisibility(View.VISIBLE);
                }
                malwareFoundView.setVisibility(View.VISIBLE);
                break;
            case SUCCESS:
                deleteStagedFile();
                setThreatLevel(false);
                installButton.setVisibility(View.VISIBLE);
                successView.setVisibility(View.VISIBLE);
                break;
            // ERROR shares the no-network panel and the install-anyway button; it differs only in
            // deleting the staged file first.
            case ERROR:
                deleteStagedFile();
                // fall through
            case NO_NETWORK:
                setThreatLevel(false);
                installAnywayButton.setVisibility(View.VISIBLE);
                noNetworkView.setVisibility(View.VISIBLE);
                break;
            // NO_FILE offers only the abort button, so the user cannot install from this screen.
            case NO_FILE:
                setThreatLevel(false);
                abortButton.setVisibility(View.VISIBLE);
                noFileView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Schedules the scan through TaskScheduler with a delay argument of 1000L. When it runs, any
     * scan held in scanController is stopped before the new controller replaces it, and results
     * arrive through scanCallback.
     */
    private void scanFile(final File apkFile) {
        final String TAG = "scanFile: " + apkFile;
        TaskScheduler.runDelayed(new Runnable() {
            @Override
            public void run() {
                ZLog.d("Start Scan...");
                ScanType allowType;
                if(scanController != null) {
                    scanController.stopScan();
                }
                // A local-only scan is chosen when the stat is set (getBooleanStat is passed true
                // as its default) or when the local-only entitlement is on. Otherwise,
                // NetworkUtils decides whether a server lookup is added.
                if (ZipsStatistics.getBooleanStat("STAT_BLOCK_REMOTE_SCAN", true) ||
                        ZDetectionInternal.isEntitlementEnabled(EntitlementFeature.RUN_APP_SCAN_LOCAL_ONLY)) {
                    ZLog.d("Remote Scan is blocked by the server. Only using local DB for scan.");
                    allowType = ScanType.LOCAL;
                } else {
                    allowType = NetworkUtils.isServerScanAllowed() ? ScanType.LOCAL_AND_SERVER : ScanType.LOCAL;
                }
                List<File> scanFileList = new ArrayList<>();
                scanFileList.add(apkFile);
                scanController = ZDetectionInternal.startMalwareFileScan(getApplicationContext(),
                        scanCallback, scanFileList, allowType, false);
            }
        }, 1000L);
    }

    /**
     * Every state other than MALWARE_FOUND, including errors, shows LOW severity.
     */
    private void setThreatLevel(boolean malwareFound) {
        ThreatSeverity level = malwareFound ? ThreatSeverity.CRITICAL : ThreatSeverity.LOW;
        statusView.setSeverity(level);
    }

    /**
     * Rebuilds an intent with the original action, data URI and MIME type and hands it to
     * launchInstaller. The activity finishes whether or not that throws. For a content URI this
     * passes the original URI, not the staged copy.
     */
    final View.OnClickListener installClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                Intent androidInstallerIntent = new Intent(getIntent().getAction());
                androidInstallerIntent.setDataAndType(getIntent().getData(), getIntent().getType());
                launchInstaller(androidInstallerIntent);
            } catch (Exception ex) {
                ZLog.d("Exception: "+ex);
            }
            finish();
        }
    };

    /**
     * Handles each distinct reported APK path once. An existing file is removed through FileUtils;
     * for a missing one, every file that FileUtils.findPackageFiles returns for the package name
     * under external storage is deleted. If two reports share an appPath, the second is skipped
     * through deletedPackagePaths.
     */
    final View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            List<String> deletedPackagePaths = new ArrayList<>();
            for (MaliciousAppInfo app : malwareList) {
                File apkFile = new File(app.appPath);
                ZLog.d("malware: source=" + app.apkSource);
                ZLog.d("malware: packageName=" + app.packageName);
                ZLog.d("malware: apkHash=" + app.apkHash);
                ZLog.d("malware: appName=" + app.appName);
                ZLog.d("malware: malwareName=" + app.malwareName);
                ZLog.d("delete file: path=" + app.appPath);
                ZLog.d("delete file: exists=" + apkFile.exists());

                if (deletedPackagePaths.contains(app.appPath)) {
                    ZLog.d("\tAlready handled this file.");
                    continue;
                }

                deletedPackagePaths.add(app.appPath);

                if (apkFile.exists()) {
                    ZLog.d("\tDelete file directly...");
                    FileUtils.deleteFile(getApplicationContext(), apkFile);
                } else {
                    ZLog.d("\tSearching for file to delete...");
                    for (File packageFile : FileUtils.findPackageFiles(new File(Environment.getExternalStorageDirectory() + "/"),
                            app.packageName)) {
                        ZLog.d("\tDeleting: " + packageFile.getAbsolutePath());
                        if (!packageFile.delete()) {
                            ZLog.d("\tDelete failed!");
                        }
                    }
                }
            }
            finish();
        }
    };

    final View.OnClickListener abortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            aborted = true;
            finish();
        }
    };

    final MalwareScanCallback scanCallback = new MalwareScanCallback() {
        // Lives on the callback object, so an error reported during a scan leads to ERROR even if
        // malware was also reported.
        boolean scanError = false;

        @Override
        public void onScanStart(int numberOfApps) {
            ZLog.d("onScanStart(" + numberOfApps + ")");
        }

        @Override
        public void onScanProgress(int progress, String appName) {
            ZLog.d("onScanProgress(" + progress + ")");
        }

        @Override
        public void onMaliciousApp(MaliciousAppInfo malwareApp) {
            ZLog.d("onMaliciousApp(" + malwareApp + ")");
            malwareList.add(malwareApp);
        }

        @Override
        public void onScanError(Exception error) {
            scanError = true;
            ZLog.d("onScanError(" + error + ")");
        }

        @Override
        public void onScanComplete() {
            // An abort, finish or destroy before completion leaves the UI untouched.
            if(aborted) {
                ZLog.d("Scan callback returned after user aborted.");
                return;
            }

            ZLog.d("onScanComplete: " + "currentState=" + state);
            // setState touches views, so the decision runs through runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(scanError) {
                        ZLog.d("onScanComplete() experienceScanError=" + scanError);
                        setState(InstallState.ERROR);
                        return;
                    }
                    ZLog.d("onScanComplete() malwareFound=" + malwareList.size());
                    // Zero reports give SUCCESS; one or more, even for the same file, give
                    // MALWARE_FOUND.
                    if (malwareList.size() == 0) {
                        setState(InstallState.SUCCESS);
                    } else {
                        setState(InstallState.MALWARE_FOUND);
                    }
                }
            });
        }
    };

    /**
     * Launch an Android system installer for a given package.
     */
    private void launchInstaller(Intent installerIntent) {
        final String TAG = "launchAndroidInstaller(): " + installerIntent;
        PackageManager pm = getPackageManager();
        if(pm != null) {
            // The first resolving activity whose package name starts with "com.google." or
            // "com.android." becomes the explicit target. If none qualifies, nothing is started
            // and the method returns without notice.
            List<ResolveInfo> installers = pm.queryIntentActivities(installerIntent, PackageManager.GET_RESOLVED_FILTER);
            for (ResolveInfo installer : installers) {
                ActivityInfo activity = installer.activityInfo;
                if (activity.applicationInfo.packageName.startsWith("com.google.") || activity.applicationInfo.packageName.startsWith("com.android.")) {
                    installerIntent.setComponent(new ComponentName(activity.applicationInfo.packageName, activity.name));
                    if(Build.VERSION.SDK_INT >= 24) {//API 24 is N
                        // setFlags replaces any flags already on the intent, leaving only the read
                        // grant for the URI.
                        installerIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    startActivity(installerIntent);
                    return;  //found an installer intent, start and return.
                }
            }
        }
    }

    /**
     * Toggles the activity component through ActivityUtils only when the value changes. The static
     * cache starts as null, so the first call in a process always applies.
     */
    public static void setEnabled(boolean enable) {
        final String TAG = "setEnabled: " + enable;
        if (enabled == null || enabled != enable) {
            ActivityUtils.setComponentEnabled(ZipsPackageInstaller.class, enable);
        }
        enabled = enable;
    }

    /**
     * Clearing the field after deleting makes later calls, from result states or finish, do
     * nothing.
     */
    private void deleteStagedFile() {
        if(stagedFile != null) {
            stagedFile.delete();
            stagedFile = null;
        }
    }

    /**
     * From API 23 the runtime grant is checked. Below that, declaring READ or WRITE external
     * storage in the manifest counts.
     */
    private boolean hasReadStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return this.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED;
        } else {
            ZPermissionChecker permCheck = new ZPermissionChecker(getApplicationContext());
            return permCheck.getPermissionsFromManifest().contains(Manifest.permission.READ_EXTERNAL_STORAGE) ||
                    permCheck.getPermissionsFromManifest().contains(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    private boolean hasWriteStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED;
        } else {
            ZPermissionChecker permCheck = new ZPermissionChecker(getApplicationContext());
            return permCheck.getPermissionsFromManifest().contains(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Must follow initViews, which fills these fields.
     */
    private void bindClickListeners() {
        installAnywayButton.setOnClickListener(installClickListener);
        installButton.setOnClickListener(installClickListener);
        if (hasWriteStoragePermission()) {
            deleteApkButton.setOnClickListener(deleteClickListener);
        }
        abortButton.setOnClickListener(abortClickListener);
    }

    /**
     * Looks up the buttons and panels by resource ID; statusView wraps the content root.
     */
    private void initViews() {
        installButton = findViewById(R.id.install_button);
        installAnywayButton = findViewById(R.id.install_anyway_button);
        deleteApkButton = findViewById(R.id.delete_apk_button);
        if (!hasWriteStoragePermission()) {
            deleteApkButton.setVisibility(View.GONE);
        }
        abortButton = findViewById(R.id.abort_button);
        successView = findViewById(R.id.installer_success);
        scanningView = findViewById(R.id.installer_scanning);
        malwareFoundView = findViewById(R.id.installer_malware_found);
        noNetworkView = findViewById(R.id.installer_no_network);
        noFileView = findViewById(R.id.installer_no_file);
        statusView = new AppItemStatusView(findViewById(android.R.id.content));
    }

    @Override
    public void finish() {
        super.finish();
        if (contentTask != null && contentTask.getStatus() != AsyncTask.Status.FINISHED) {
            contentTask.cancel(true);
        }
        deleteStagedFile();
        aborted = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Uri mPackageURI = getIntent().getData();
        final String TAG = "\tScheme: " + mPackageURI.getScheme();
        // Only file and content schemes are scanned here
        if (!TextUtils.equals(mPackageURI.getScheme(), "file") &&
                !TextUtils.equals(mPackageURI.getScheme(), "content"))
        {
            // Any other scheme goes to the system installer untouched, and this activity closes
            // without showing its layout.
            launchInstaller(getIntent());
            finish();
            return;
        }

        setContentView(R.layout.zipspackageinstaller);

        ActivityUtils.initActivity(this);

        initViews();
        bindClickListeners();

        // Without Wi-Fi or mobile data, NO_NETWORK is shown and no scan starts, even when the scan
        // would be local only.
        InstallState newState = InstallState.NO_NETWORK;
        if (NetworkUtils.isNetworkConnected() || NetworkUtils.isMobileDataConnected()) {//Network/Data is connected so we can scan the file.
            if (TextUtils.equals(mPackageURI.getScheme(), "file")) {
                final File packageFile = new File(mPackageURI.getPath());
                final String nameLine = "Want to install: name=" + packageFile.getName();
                final String pathLine = "                 path=" + packageFile.getPath();
                final String absoluteLine = "                 absolute=" + packageFile.getAbsolutePath();
                final String existsLine = "                 exists=" + packageFile.exists();
                final String canReadLine = "                 canRead=" + packageFile.canRead();
                final String canWriteLine = "                 canWrite=" + packageFile.canWrite();
                final String readPermissionLine = "                 hasReadPermission=" + hasReadStoragePermission();
                final String writePermissionLine = "                 hasWritePermission=" + hasWriteStoragePermission();
                // A file that exists and can be read is scanned in place; otherwise NO_FILE is
                // shown.
                if (packageFile.exists() && packageFile.canRead()) {
                    setState(InstallState.SCANNING);
                    scanFile(packageFile);
                    return;
                } else {
                    newState = InstallState.NO_FILE;
                }
            } else { // must be a "content" scheme

                if (TextUtils.equals(mPackageURI.getScheme(), "content")) {
                    setState(InstallState.SCANNING);
                    // SCANNING is shown while the copy runs; the task's onPostExecute then starts
                    // the scan or falls back to NO_FILE.
                    contentTask = new ContentStagingTask(mPackageURI); //This will scan the file in async handler
                    contentTask.execute();
                    return;
                } else {
                    final String TAG2 = "\tCannot handle scheme: " + mPackageURI.getScheme();
                    newState = InstallState.ERROR;
                }
            }
        }
        setState(newState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Keeps a scan result that arrives after destruction from touching views.
        aborted = true;
    }
}
