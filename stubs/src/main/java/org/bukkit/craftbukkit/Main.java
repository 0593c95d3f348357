// Stand-in server: the launcher (server folder = current folder, console lines from standard input).
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.bukkit.craftbukkit.v1_16_R3.CraftServer;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws IOException {
        List<String> without = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--without") && i + 1 < args.length) without.addAll(Arrays.asList(args[++i].split(",")));
            else if (args[i].startsWith("--without=")) without.addAll(Arrays.asList(args[i].substring(10).split(",")));
            else System.out.println("Unknown option " + args[i] + "; usage: [--without Name,Name]");
        }
        CraftServer server = CraftServer.start(new File(System.getProperty("user.dir")), without, System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; !server.isStopped() && (line = in.readLine()) != null; ) server.console(line);
        server.shutdown();
        System.exit(0);
    }
}
