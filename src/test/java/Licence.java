import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/** The subscription check's setting: JAD files, the licence-server stand-in, the check form. */
final class Licence {

    static final List<String> requests = new ArrayList<>();

    static int freePort() throws Exception {
        // Port 0 lets the system pick a free port, and the socket is closed before returning so
        // the caller or a server process can bind that number.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Starts stubs/licence_server.py on a free port; its requests collect in {@link #requests}. */
    static int startStandIn(String... extra) throws Exception {
        int port = freePort();
        List<String> command = new ArrayList<>(Arrays.asList("python3", "stubs/licence_server.py", String.valueOf(port)));
        command.addAll(Arrays.asList(extra));
        // The server's error output is merged into its standard output so one reader sees both.
        Process server = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Ends the server process when the JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
        // Blocks until the server writes its first line, which is dropped, so the test goes on
        // only after the server has printed something and that line is never counted as a request.
        out.readLine();
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = out.readLine()) != null;) {
                    synchronized (requests) {
                        requests.add(line);
                    }
                }
            } catch (Exception ignored) {
            }
        });
        // A daemon thread does not keep the JVM alive after the tests finish.
        reader.setDaemon(true);
        reader.start();
        return port;
    }

    /** The committed JAD with its properties replaced or added, as a temporary file. */
    static String jad(String base, String... properties) throws Exception {
        List<String> lines = new ArrayList<>(Files.readAllLines(new File("jad/" + base).toPath()));
        for (String property : properties) {
            // The key is the text up to and including the first colon, "DL_DATE:" for a DL_DATE
            // property; each property needs a colon, since without one the key is empty and every
            // line would be removed.
            String key = property.substring(0, property.indexOf(':') + 1);
            // Existing lines with that key are dropped before the property is appended, so a
            // property replaces its old value or is added at the end.
            lines.removeIf(line -> line.startsWith(key));
            lines.add(property);
        }
        File file = File.createTempFile("love", ".jad");
        file.deleteOnExit();
        Files.write(file.toPath(), lines);
        return file.getPath();
    }

    static Object form(Object midlet) throws Exception {
        return Emulator.get(midlet, "checkForm");
    }

    static Command command(Object midlet, String name) throws Exception {
        // Commands are static fields, so they are read from the midlet's class.
        return (Command) Emulator.get(midlet.getClass(), name);
    }

    static Vector<?> commands(Object form) throws Exception {
        // getCommands is found among Displayable's declared methods and made accessible before the
        // call.
        java.lang.reflect.Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        return (Vector<?>) m.invoke(form);
    }

    /** Waits for the check to settle with the given command on the form. */
    static void waitForCommand(Object midlet, String name) throws Exception {
        Object form = form(midlet);
        Command command = command(midlet, name);
        // Polls, with a limit of 15000, until the form's command list holds that command.
        Emulator.waitFor(() -> commands(form).contains(command), 15000);
    }

    static void assertCommands(Object midlet, String... names) throws Exception {
        List<Object> expected = new ArrayList<>();
        for (String name : names) {
            expected.add(command(midlet, name));
        }
        // Equal size plus containsAll means the form holds exactly these commands, provided no
        // name is listed twice.
        org.junit.jupiter.api.Assertions.assertEquals(expected.size(), commands(form(midlet)).size());
        org.junit.jupiter.api.Assertions.assertTrue(commands(form(midlet)).containsAll(expected));
    }

    static int count(String request) {
        synchronized (requests) {
            // Counts lines starting with "GET " and the given path, so "/check" also counts
            // "/check?gameid=love".
            return (int) requests.stream().filter(line -> line.startsWith("GET " + request)).count();
        }
    }
}
