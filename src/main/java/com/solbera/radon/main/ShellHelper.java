package com.solbera.radon.main;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * One long-lived shell: su for ShellHelper(1), sh for ShellHelper(0). Commands from several
 * threads take turns, so their output never mixes.
 */
public class ShellHelper {
    final String logtag = "ShellHelper";
    private final String marker = "__radon_end_" + System.nanoTime() + "__";
    private Writer stdin;
    private BufferedReader stdout;

    public ShellHelper(int root) {
        try {
            Process process = new ProcessBuilder(root == 1 ? "su" : "sh")
                    .redirectError(new File("/dev/null")).start();
            stdin = new OutputStreamWriter(process.getOutputStream());
            stdout = new BufferedReader(new InputStreamReader(process.getInputStream()));
        } catch (IOException e) {
            Log.e(logtag, "no shell", e);
        }
    }

    /**
     * Runs the command and returns its standard output, lines joined by \n with no trailing
     * newline. The marker is printed right after the output, so output without a final newline
     * ends on the marker's line.
     */
    public synchronized String executor(String command) {
        List<String> out = new ArrayList<>();
        try {
            stdin.write(command + "\nprintf '%s\\n' " + marker + "\n");
            stdin.flush();
            String line;
            while ((line = stdout.readLine()) != null) {
                boolean last = line.endsWith(marker);
                if (last) line = line.substring(0, line.length() - marker.length());
                if (!last || !line.isEmpty()) out.add(line);
                if (last) return String.join("\n", out);
            }
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("shell is not running", e);
        }
        throw new IllegalStateException("shell ended");
    }

    /** The form BootActivity calls; a log of 1 also logs the command and its output. */
    public String executor(String command, int log) {
        String output = executor(command);
        if (log == 1) Log.d(logtag, command + "\n" + output);
        return output;
    }

    /** The first line of a node, or "" when it can't be read. */
    public String readOneLine(String path) {
        return executor("head -n 1 '" + path.replace("'", "'\\''") + "'");
    }
}
