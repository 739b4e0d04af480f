package com.prinevia.zdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.prinevia.zdeviceevents.ZDeviceEvents;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The Java functions ZDD registers, each called by its id through the rules-engine stand-in as the
 * engine calls them (ZDD.evaluateJavaFunction), grouped by function group.
 */
@RunWith(RobolectricTestRunner.class)
public class ZddFunctionsTest {

    private static final String CERT = "-----BEGIN CERTIFICATE-----\n"
            + "MIIBxjCCAS+gAwIBAgIIFoxRFDF9DGUwDQYJKoZIhvcNAQELBQAwEzERMA8GA1UE\n"
            + "AxMIemRkLXRlc3QwIBcNMjYxMjE1MTkyMTAwWhgPMjEyNjExMjExOTIxMDBaMBMx\n"
            + "ETAPBgNVBAMTCHpkZC10ZXN0MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCH\n"
            + "lV/34IkzxTxWenuRo7f+OtslRhm/SLCaxY5j9G3UTio9S4dbX+/6hDG79xho8aTz\n"
            + "6++rp5O6IATak7v65Pz9mOPNtI6a+XkkG8U8rP6IusOvV+AUzdcWSrfpfEUwYHzD\n"
            + "O6/CrQ7amzwdHZn+ZNqC9WnFvX7Bm0kV0u9AKX2CPwIDAQABoyEwHzAdBgNVHQ4E\n"
            + "FgQUbWKaaBKd1ZUqgA0xUKHvqwTB9eMwDQYJKoZIhvcNAQELBQADgYEAJINIhfr1\n"
            + "a5ZPzWIO2jOIOJH3ZP/bj+Fzez+Bn+XMKhuKEdPv2Od9eQJ77834fB8RqVnwxPoj\n"
            + "M24nC85ivNZ7jnalaUUoS9L0VCRwiJVoWhqplc3kdmgAcm5IENdK87zsfsBkwguv\n"
            + "HYCOHC++En17QwS4odAbYk0GmlNiMsAGDLE=\n"
            + "-----END CERTIFICATE-----\n";
    /** The certificate's RSA modulus (with its sign byte), Base64 as function 142 gives it. */
    private static final String CERT_MODULUS =
            "AIeVX/fgiTPFPFZ6e5Gjt/462yVGGb9IsJrFjmP0bdROKj1Lh1tf7/qEMbv3GGjxpPPr76unk7og\n"
            + "BNqTu/rk/P2Y4820jpr5eSQbxTys/oi6w69X4BTN1xZKt+l8RTBgfMM7r8KtDtqbPB0dmf5k2oL1\n"
            + "acW9fsGbSRXS70ApfYI/\n";
    /** "rules v1\n" compressed by bzip2. */
    private static final String BZIP2_RULES = "QlpoOTFBWSZTWVZf3DQAAALZgAAQQAAgAAIEGwAgACIBk9QgyYi2MXB4u5IpwoSCsv7hoA==";

    private Context context;
    private ZDD zdd;

    @Before
    public void buildZdd() {
        context = RuntimeEnvironment.getApplication();
        zdd = new ZDD(context, context.getFilesDir().getAbsolutePath(), "secret", null);
    }

    @After
    public void stopZdd() {
        zdd.stop();
    }

    /** What the engine gets back from Java function id: {"result": ...} or {"error": ...}. */
    private static JSONObject call(int id, Object... args) throws Exception {
        String request = new JSONObject().put("id", id).put("args", new JSONArray(args)).toString();
        String[] answer = new String[1];
        ZDeviceEvents.getInstance().submitForResponse("com.prinevia.dd.evaluateFunction", request, json -> answer[0] = json);
        return new JSONObject(answer[0]);
    }

    // HashFileFunctions

    @Test
    public void hashFunctionsGiveBase64Digests() throws Exception {
        assertEquals("ungWv48Bz+pBQUDeXa4iI7ADYaOWF3qctBD/YfIAFa0=", call(143, "abc").get("result"));
        assertEquals("kAFQmDzST7DWlj99KOF/cg==", call(167, "abc").get("result"));
    }

    @Test
    public void publicKeyIsTheCertificatesRsaModulus() throws Exception {
        assertEquals(CERT_MODULUS, call(142, CERT).get("result"));
    }

    @Test
    public void copyFileDecryptsAesAndBzip2() throws Exception {
        byte[] key = new byte[16];
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(key);
        new SecureRandom().nextBytes(iv);
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] sealed = aes.doFinal(Base64.decode(BZIP2_RULES, Base64.DEFAULT));
        File src = new File(context.getFilesDir(), "rules.enc");
        File dst = new File(context.getFilesDir(), "rules.txt");
        byte[] file = new byte[iv.length + sealed.length];
        System.arraycopy(iv, 0, file, 0, iv.length);
        System.arraycopy(sealed, 0, file, iv.length, sealed.length);
        Files.write(src.toPath(), file);

        String spec = "2:" + Base64.encodeToString(key, Base64.NO_WRAP);
        assertEquals(true, call(35, src.getPath(), spec, dst.getPath()).get("result"));
        assertEquals("rules v1\n", new String(Files.readAllBytes(dst.toPath()), StandardCharsets.UTF_8));
    }

    // StorageEncryptionFunctions

    @Test
    public void storageEncryptionFollowsCryptoState() throws Exception {
        ShadowSystemProperties.override("ro.crypto.state", "unencrypted");
        assertEquals(true, call(3).get("result"));
        ShadowSystemProperties.override("ro.crypto.state", "encrypted");
        assertEquals(false, call(3).get("result"));
    }

    @Test
    public void canonicalPathSeesALink() throws Exception {
        File target = new File(context.getFilesDir(), "target");
        Files.write(target.toPath(), new byte[]{1});
        File link = new File(context.getFilesDir(), "link");
        Files.createSymbolicLink(link.toPath(), target.toPath());
        assertEquals(true, call(98, link.getPath()).get("result"));
        assertEquals(false, call(98, target.getPath()).get("result"));
    }

    // NetFunctions

    @Test
    public void portChecksSeeAPortInUse() throws Exception {
        int tcpPort;
        try (ServerSocket listening = new ServerSocket(0)) {
            tcpPort = listening.getLocalPort();
            assertEquals(true, call(4, tcpPort).get("result"));
        }
        assertEquals(false, call(4, tcpPort).get("result"));
        try (DatagramSocket bound = new DatagramSocket(0)) {
            assertEquals(true, call(5, bound.getLocalPort()).get("result"));
        }
    }

    @Test
    public void httpFetchSendsTheStoredBearer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/rules", exchange -> {
            byte[] body = ("auth=" + exchange.getRequestHeaders().getFirst("Authorization")).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            zdd.setBearer("tok");
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/rules";
            assertEquals("auth=Bearer tok", call(12, url, "zddbearer", false).get("result"));
        } finally {
            server.stop(0);
        }
    }

    // CommandHandler

    @Test
    public void commandsRunAndFilesAreRead() throws Exception {
        assertEquals("ok", call(1, "printf ok").get("result"));
        // Past the timeout, with a child still holding the output open, what was written so far.
        assertEquals("partial", call(1, "printf partial; sleep 12").get("result"));
        File file = new File(context.getFilesDir(), "probe");
        Files.write(file.toPath(), "line".getBytes(StandardCharsets.UTF_8));
        assertEquals("line", call(10, file.getPath()).get("result"));
    }

    // SafetyNetFunctions

    @Test
    public void attestationWithoutGoogleServicesFails() throws Exception {
        JSONObject answer = call(51, Base64.encodeToString(new byte[16], Base64.NO_WRAP), "key", 1000);
        assertFalse(answer.has("result"));
        assertTrue(answer.getString("error"), answer.getString("error").contains("not available"));
    }

    // RuleRunner

    @Test
    public void runRuleReturnsTheEnginesAnswer() throws Exception {
        RuleResult[] result = new RuleResult[1];
        Thread worker = new Thread(() -> result[0] = RuleRunner.runRule("android_rooted"));
        worker.start();
        worker.join(5000);
        assertFalse(result[0].isTriggered());
        assertEquals("Rule not found: android_rooted", result[0].getError());
    }
}
