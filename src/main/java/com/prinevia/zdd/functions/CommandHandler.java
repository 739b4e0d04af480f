package com.prinevia.zdd.functions;

import android.content.Context;

import com.prinevia.zdd.ZDD;
import com.prinevia.zlog.ZLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * File and process probes for the rules:
 *<ul>
 *   <li>run a shell command line or a program, giving its output
 *   <li>whether a file exists, the names in a directory, the text of a file
 *   <li>where a program is found on the PATH
 *</ul>
 */
public class CommandHandler extends JsonArgReader {

    /** A command that runs longer than this is stopped and gives what it wrote so far. */
    private static final long COMMAND_TIMEOUT_MS = 5000;
    /** Default read limit of handleFile. */
    private static final int MAX_FILE_BYTES = 64 * 1024;

    public CommandHandler(Context context) {
        super(context);
    }

    @Override
    public void registerFunctions(ZDD zdd) {
        ZDD.registerFunction(1, new HandleAdapter(this));
        ZDD.registerFunction(2, new HandleAltAdapter(this));
        ZDD.registerFunction(6, new HFunctionRunner(this));
        ZDD.registerFunction(8, new HandleInternalAdapter(this));
        ZDD.registerFunction(9, new HandleAltInternalAdapter(this));
        ZDD.registerFunction(10, new HandleFileAdapter(this));
    }

    /** [command line] → the standard output of "sh -c command". */
    final Object handle(JSONArray args) throws Exception {
        return execute(new String[]{"sh", "-c", optString(args, 0)}).getString("output");
    }

    /** [program, arg...] → {exit_code, output}, run without a shell; exit_code -1 on a timeout. */
    final Object handleAlt(JSONArray args) throws Exception {
        String[] command = new String[args.length()];
        for (int i = 0; i < command.length; i++) {
            command[i] = args.getString(i);
        }
        return execute(command);
    }

    /** [path] → whether the file exists. */
    final Object handleInternal(JSONArray args) {
        return new File(optString(args, 0)).exists();
    }

    /** [path] → the names in the directory, sorted, or null when it cannot be listed. */
    final Object handleAltInternal(JSONArray args) {
        String[] names = new File(optString(args, 0)).list();
        if (names == null) {
            return null;
        }
        Arrays.sort(names);
        return new JSONArray(Arrays.asList(names));
    }

    /** [path, maxBytes] → the file's first maxBytes (default 64 KiB) as text. */
    final Object handleFile(JSONArray args) throws Exception {
        int limit = args.optInt(1, MAX_FILE_BYTES);
        try (InputStream in = new FileInputStream(optString(args, 0))) {
            return readUpTo(in, limit, new ByteArrayOutputStream()).toString("UTF-8");
        }
    }

    /** [program name] → the first PATH entry holding an executable of that name, or null. */
    static Object handleCommand(CommandHandler target, JSONArray args) {
        String name = target.optString(args, 0);
        String path = System.getenv("PATH");
        if (name == null || path == null) {
            return null;
        }
        for (String dir : path.split(":")) {
            File file = new File(dir, name);
            if (file.isFile() && file.canExecute()) {
                return file.getAbsolutePath();
            }
        }
        return null;
    }

    private JSONObject execute(String[] command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        process.getOutputStream().close();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        Thread reader = new Thread(() -> {
            try (InputStream in = process.getInputStream()) {
                readUpTo(in, MAX_FILE_BYTES, output);
            } catch (Exception e) {
                ZLog.d(logTag, "command output: " + e);
            }
        });
        reader.start();
        int exitCode = -1;
        if (process.waitFor(COMMAND_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
            exitCode = process.exitValue();
        } else {
            ZLog.w(logTag, "command timed out: " + command[0]);
            process.destroyForcibly();
        }
        reader.join(COMMAND_TIMEOUT_MS);
        return new JSONObject().put("exit_code", exitCode).put("output", output.toString("UTF-8"));
    }

    /** Reads into bout as the bytes arrive, so a caller that stops waiting still sees what came so far. */
    private static ByteArrayOutputStream readUpTo(InputStream in, int limit, ByteArrayOutputStream bout) throws Exception {
        byte[] buf = new byte[4096];
        int read;
        while (bout.size() < limit && (read = in.read(buf, 0, Math.min(buf.length, limit - bout.size()))) > 0) {
            bout.write(buf, 0, read);
        }
        return bout;
    }
}
