/*
 * Runs one shell command synchronously through sh -c and collects its combined output as lines,
 * returning null on any failure.
 */
package com.talnovex.CleanSpirit.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能:执行一条 shell 命令
 */
public class Shell {

    /**
     * 功能:用 sh -c 执行命令，等它结束，返回输出的各行（错误输出也在内）；无法执行或退出码不为0(命令失败)时返回 null
     */
    public static List<String> run(String cmd) {
        try {
            // Merging stderr into stdout lets one reader drain both pipes, so error text appears
            // in the returned lines.
            Process process = new ProcessBuilder("sh", "-c", cmd).redirectErrorStream(true).start();
            List<String> lines = new ArrayList<>();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            try {
                String line;
                // All output is read before waitFor, because waiting first could block forever
                // once the process fills its pipe buffer.
                while ((line = reader.readLine()) != null) {
                    lines.add(line);
                }
            } finally {
                reader.close();
            }
            // A successful command with no output yields an empty list, which callers can tell
            // apart from the null of a failure.
            return process.waitFor() == 0 ? lines : null;
        } catch (IOException e) {
            return null;
        } catch (InterruptedException e) {
            // Restores the interrupt flag so code further up the stack still sees that the thread
            // was interrupted.
            Thread.currentThread().interrupt();
            return null;
        }
    }
}
