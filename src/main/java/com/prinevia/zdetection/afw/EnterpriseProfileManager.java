/*
 * Runs a UDP exchange between an app's personal and work-profile copies on the same device. The
 * constructor reads the current process's user handle and the number of user profiles. If any
 * profiles are found, it starts a background thread that binds a port chosen by that handle. Each
 * datagram is decrypted with lazily created socket keys and parsed as JSON. If its "package"
 * matches this instance's package name, a ZiapProfile is serialised, encrypted and sent back to
 * the sender. stop() ends the loop by clearing the flag and closing the socket.
 */
package com.prinevia.zdetection.afw;

import android.content.Context;
import android.os.Build;
import android.os.UserHandle;
import android.os.UserManager;
import android.text.TextUtils;
import android.util.Base64;

import c.h.h.c_2;

import com.prinevia.zdetection.apisecurity.ApiCrypto;
import com.prinevia.zips.ZIAPInterface;
import com.prinevia.zlog.ZLog;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterpriseProfileManager {

    private String packageName;
    private Context context;
    /**
     * -1 marks the handle as not yet read; getUserHandle replaces it once, with 0 if reflection
     * fails.
     */
    private int userHandle = -1;
    private ApiCrypto.SocketKeys keys;
    private int myHandle;
    /**
     * Overwritten by the constructor with the real count, which is 0 below API 21 or when
     * UserManager is unavailable; 0 also keeps the listener from starting.
     */
    private int profileCount = 1;
    /**
     * The listen thread reads this each loop, but a thread blocked in receive only leaves once the
     * socket is closed.
     */
    private boolean listening = false;
    private Thread listenThread;
    DatagramSocket socket;
    /**
     * The work-profile side binds 12222 and the personal side binds 12223, so each copy receives
     * on its own port.
     */
    private static int AFW_PORT_WORK = 12222;
    private static int AFW_PORT_PERSONAL = 12223;

    public EnterpriseProfileManager(Context context, String packageName) {
        this.context = context;

        // Determine some properties
        //
        List<UserHandle> profiles = new ArrayList<UserHandle>();
        if (Build.VERSION.SDK_INT >= 21) {
            UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
            if (um != null) profiles.addAll(um.getUserProfiles());
        }
        // Logs written during this lookup are tagged PERSONAL, because myHandle keeps its default
        // 0 until this assignment completes.
        myHandle = getUserHandle();
        profileCount = profiles.size();

        // Log detail
        //
        log("EnterpriseProfileManager():");
        log("\tmyHandle=" + myHandle);
        log("\tprofiles=" + profileCount);
        log("\tpackageName=" + packageName);

        this.packageName = packageName;
        // The raw argument is logged above, before this fallback replaces an empty or null name
        // with the app's own package.
        if (TextUtils.isEmpty(packageName)) {
            log("\tdefaulting to package name... ");
            this.packageName = context.getPackageName();
        }
        // Started last so the thread sees packageName already set; with no profiles found, nothing
        // listens.
        if (profileCount > 0) {
            startListening();
        }
    }

    private void startListening() {
        log("\tstarting listen thread");
        listening = true;
        // The flag is set before this check, so a second call on a running manager only re-enables
        // the loop.
        if (listenThread != null) return ;
        // Listens for data from the remote profile
        //
        listenThread = new Thread(new Runnable() {
            @Override
            public void run() {
                log("\tlistenHandler:run()");
                int port;
                // Keys are created here, before binding; if creation fails, each later call tries
                // again and packets are dropped meanwhile.
                getSocketKeys();	// force creation of the keys before listening

                try {
                    // Example: a process in a work profile with handle 10 makes hasProfiles() true
                    // and binds 12222; the primary user, handle 0, binds 12223.
                    if (hasProfiles()) {
                        port = AFW_PORT_WORK;
                    } else {
                        port = AFW_PORT_PERSONAL;
                    }
                    log("Listening on: " + port);
                    socket = new DatagramSocket(port);
                    c_2.a(socket);
                    byte[] buf = new byte[4096];
                    DatagramPacket inPacket = new DatagramPacket(buf, buf.length);
                    while (listening) {
                        socket.receive(inPacket);
                        // Only the received length is decoded, since the reused buffer can hold
                        // bytes beyond the current packet.
                        String data = new String(inPacket.getData(), 0, inPacket.getLength());
                        if (TextUtils.isEmpty(data)) {
                            log("\tRead empty string.");
                        } else {
                            try {
                                // Decrypt
                                //
                                data = decryptRequest(data, getSocketKeys());
                                if (data == null) {
                                    log("\tCould not decrypt request.");
                                    // A packet that cannot be decrypted gets no reply, and the
                                    // loop waits for the next one.
                                    continue;
                                }
                                JSONObject dataJson = new JSONObject(data);
                                log("read:" + data);
                                // Requests naming a different package are read but never answered;
                                // a missing "package" key throws JSONException, caught below.
                                if (TextUtils.equals(dataJson.getString("package"), packageName)) {
                                    ZiapProfile zp = new ZiapProfile(context);
                                    log("\tWriting response: " + zp.toJson().toString());
                                    // Encrypt
                                    //
                                    String encrypted = encryptResponse(zp.toJson().toString(), getSocketKeys());
                                    if (encrypted == null) {
                                        log("\tCould not encrypt response.");
                                        continue;
                                    }
                                    // The packet still carries the sender's address and port from
                                    // receive, so send() replies to whoever asked.
                                    inPacket.setData(encrypted.getBytes());
                                    socket.send(inPacket);
                                }
                            } catch (JSONException e) {
                                log("\tException in read(): " + e);
                            }
                        }
                    }
                } catch (Exception e) {
                    log("\tException in listen(): " + e);
                }
                log("\tNot listening...");
            }
        });
        listenThread.start();
    }

    private String getWorkManagerConfig() {
        String workManagerConfig = ZIAPInterface.getConfigValue("WorkManager");
        return workManagerConfig;
    }

    /**
     * Keys derive from the WorkManager config value and the Base64 form of packageName, so both
     * copies need the same config and package name to understand each other. The result is cached
     * only on success; a failure leaves keys null and is retried on the next call.
     */
    ApiCrypto.SocketKeys getSocketKeys() {
        if (keys != null) {
            return keys;
        }
        log("getSocketKeys(): " + packageName);
        try {
            keys = ApiCrypto.generateKeys(getWorkManagerConfig(), Base64.encode(packageName.getBytes(), Base64.DEFAULT));
        } catch (Exception e) {
            log("\tException with keys: " + e);
        }
        return this.keys;
    }

    /**
     * Decrypts the incoming string
     *
     * @param incoming
     * @return incoming or the decrypted version
     */
    String decrypt(String incoming, ApiCrypto.SocketKeys keys) {
        // Unlike decryptRequest, a failure here returns the input unchanged rather than null.
        try {
            ApiCrypto.CryptoMessage message = new ApiCrypto.CryptoMessage(incoming);
            incoming = ApiCrypto.decrypt(message, keys);
        } catch (UnsupportedEncodingException ignored) {
        } catch (GeneralSecurityException ignored) {
        }
        return incoming;
    }

    /**
     * Encrypts the incoming string
     *
     * @param incoming
     * @return incoming or the encrypted version
     */
    String encrypt(String incoming, ApiCrypto.SocketKeys keys) {
        try {
            // Unlike encryptResponse, a failure here returns the plaintext unchanged rather than
            // null.
            ApiCrypto.CryptoMessage m = ApiCrypto.encrypt(incoming, keys);
            incoming = m.toString();
        } catch (UnsupportedEncodingException ignored) {
        } catch (GeneralSecurityException ignored) {
        }
        return incoming;
    }

    private String decryptRequest(String incoming, ApiCrypto.SocketKeys keys) {
        // Null keys mean generation failed; returning null makes the listener skip the packet.
        if (keys == null) return null;
        try {
            ApiCrypto.CryptoMessage message = new ApiCrypto.CryptoMessage(incoming);
            return ApiCrypto.decrypt(message, keys);
        } catch (UnsupportedEncodingException e) {
            return null;
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    private String encryptResponse(String outgoing, ApiCrypto.SocketKeys keys) {
        // A null result makes the listener skip the reply instead of sending plaintext.
        if (keys == null) return null;
        try {
            ApiCrypto.CryptoMessage m = ApiCrypto.encrypt(outgoing, keys);
            return m.toString();
        } catch (UnsupportedEncodingException e) {
            return null;
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    public void requestProfile(ZiapProfileRequestIF zprif) {
        new ProfileRequestTask(this, zprif).execute();
    }

    public void stop() {
        listening = false;

        // Shutdown socket
        //
        if (null != socket) {
            try {
                // Closing unblocks a receive() waiting in the listen thread, which then leaves its
                // loop through the outer catch.
                socket.close();
            } catch (Exception ignored) {
            }
        }
        // Kill thread
        //
        if (null != listenThread) {
            // listenThread is not cleared, so startListening on this manager would return early
            // without a new thread.
            listenThread.interrupt();
        }
    }

    public String getPackageName() {
        return this.packageName;
    }

    public boolean isAfwConfigured() {
        // Only need more than 1 to be afw
        log("isAfwConfigured(): " + (profileCount > 1));
        // Example: a personal profile plus one work profile gives 2, which counts as configured; a
        // lone user gives 1.
        boolean validFlag = profileCount > 1;
        return validFlag;
    }

    public boolean hasUserHandle() {
        // True only for handle 0; hasProfiles covers every handle above 0.
        return getUserHandle() == 0;
    }

    public boolean hasProfiles() {
        return getUserHandle() > 0;
    }

    private int getUserHandle() {
        // -1 means the handle has not been determined yet
        if (userHandle == -1) {
            // Set to 0 before the reflective read, so a failure leaves 0, not -1, and the lookup
            // is never repeated.
            userHandle = 0;
            try {
                UserHandle user = android.os.Process.myUserHandle();
                // Reads the private mHandle int by reflection; any exception falls to the catch
                // and keeps 0.
                Field userHandle = user.getClass().getDeclaredField("mHandle");
                userHandle.setAccessible(true);
                this.userHandle = userHandle.getInt(user);
                log("\tUser handle: " + user);
            } catch (Exception e) {
                log("\tException: " + e);
            }
        }
        return this.userHandle;
    }

    private void log(String message, Object... args) {
        // The tag reads WORK for any nonzero myHandle, and the args are passed through to ZLog.i.
        ZLog.i("EnterpriseProfileManager(" + (myHandle != 0 ? "WORK" : "PERSONAL") + "):" + message, args);
    }

}
