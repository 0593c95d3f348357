package ml.karmaconfigs.supplies;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bukkit.craftbukkit.v1_16_R3.CraftServer;

/**
 * The stand-in server started in a folder of its own, with the plugin
 * built from target/classes in its plugins folder, driven by console lines
 */
public final class TestServer implements AutoCloseable {

    /**
     * Every byte the server prints lands here. run and waitFor return only the part added during
     * the call, found by the text length before and after.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final CraftServer server;

    /**
     * Start the server
     *
     * @param folder the server folder
     * @param without the host plugins to leave out
     * @throws IOException if the plugin jar can't be written
     */
    public TestServer(final File folder, final String... without) throws IOException {
        File plugins = new File(folder, "plugins");
        // A folder that already exists is left as it is.
        plugins.mkdirs();
        Path classes = Paths.get("target", "classes");
        // The jar is written before the server starts, so the plugin is there when plugins load. A
        // Supplies.jar left from an earlier run is overwritten.
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(plugins, "Supplies.jar")));
             Stream<Path> files = Files.walk(classes)) {
            // Only files get entries, not directories. The paths are collected into a list first
            // because putNextEntry throws IOException, which a stream lambda can't throw.
            for (Path file : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
                // Entry names need '/' on every OS. For example, a Windows path
                // "ml\karmaconfigs\A.class" becomes "ml/karmaconfigs/A.class".
                jar.putNextEntry(new JarEntry(classes.relativize(file).toString().replace(File.separatorChar, '/')));
                jar.write(Files.readAllBytes(file));
                jar.closeEntry();
            }
        }

        // Ticks of 10 ms: the same ticks as a real server, five times as fast
        System.setProperty("standin.tickMillis", "10");
        // Autoflush makes each printed line show up in out at once. The charset matches the one
        // output() decodes with.
        server = CraftServer.start(folder, Arrays.asList(without), new PrintStream(out, true, "UTF-8"));
        // The cache loads a tick after enable
        run("wait 2");
    }

    /**
     * Run console lines
     *
     * @param lines the console lines
     * @return what the server printed meanwhile
     */
    public String run(final String... lines) {
        int from = output().length();
        for (String line : lines) {
            server.console(line);
        }

        return output().substring(from);
    }

    /**
     * Let ticks pass until the text is printed
     *
     * @param text the text
     * @param ticks the most ticks to wait
     * @return what the server printed meanwhile
     */
    public String waitFor(final String text, final int ticks) {
        int from = output().length();
        // Only text printed since this call counts, so an earlier match doesn't end the wait. With
        // ticks of 0 or less, nothing runs and "" is returned.
        for (int i = 0; i < ticks && !output().substring(from).contains(text); i++) {
            server.console("wait 1");
        }

        return output().substring(from);
    }

    /**
     * Everything the server printed so far
     *
     * @return the output
     */
    public String output() {
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * The output lines that contain the text
     *
     * @param output the output
     * @param text the text
     * @return the matching lines
     */
    public static List<String> lines(final String output, final String text) {
        // The output is split on "\n" only, so a '\r' before it stays at the end of its line.
        return Arrays.stream(output.split("\n")).filter(line -> line.contains(text)).collect(Collectors.toList());
    }

    @Override
    public void close() {
        server.shutdown();
    }
}
