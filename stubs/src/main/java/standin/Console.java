// Stand-in server: the console. java -jar standin-server.jar <plug-in jar> loads the plug-in, ticks
// 20 times a second and takes one line at a time on standard input; its end stops the server.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarFile;

/**
 * Unlike a real server, loads only the one jar named on the command line and reads its plugin.yml
 * from that jar, with no plugins folder.
 */
public final class Console {
    private static final long TICK_NANOS = 50_000_000L;
    private static final String END = new String("end of input");

    private Console() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("Usage: java -jar standin-server.jar <plug-in jar>");
            System.exit(2);
        }
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        StandinServer server = new StandinServer(new File(System.getProperty("user.dir")), out, true);
        File jar = new File(args[0]);
        ClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, Console.class.getClassLoader());
        try (JarFile file = new JarFile(jar)) {
            server.load(loader, file.getInputStream(file.getEntry("plugin.yml")));
        }

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) lines.add(line);
            } catch (IOException ignored) {
            }
            lines.add(END);
        });
        reader.setDaemon(true);
        reader.start();

        // All plug-in code runs on this thread, between ticks, as on a server's main thread.
        long nextTick = System.nanoTime() + TICK_NANOS;
        while (!server.isStopped()) {
            String line = lines.poll(Math.max(0, nextTick - System.nanoTime()), TimeUnit.NANOSECONDS);
            if (line == END) {
                server.stop();
            } else if (line != null) {
                server.handle(line);
            }
            if (System.nanoTime() >= nextTick) {
                server.tick();
                nextTick = Math.max(nextTick + TICK_NANOS, System.nanoTime());
            }
        }
    }
}
