import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs Love_MIDlet in MicroEmulator's Headless host, through the emulator's MIDlet class loader
 * as the game runs, and drives it with device key codes. The MIDlet's classes come from that
 * loader, so their fields are read and written by reflection. One MIDlet per JVM: surefire forks
 * one for each test class.
 */
final class Emulator {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /** Starts the MIDlet with MicroEmulator's options (e.g. --propertiesjad FILE) and returns it. */
    static Object start(String... options) throws Exception {
        String[] args = new String[options.length + 6];
        String[] head = {"--resizableDevice", "240", "320", "--rms", "memory"};
        System.arraycopy(head, 0, args, 0, head.length);
        System.arraycopy(options, 0, args, head.length, options.length);
        args[args.length - 1] = "Love_MIDlet";
        Thread host = new Thread(() -> Headless.main(args));
        host.setDaemon(true);
        host.start();
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != null && MIDletBridge.getMIDletAccess().getDisplayAccess() != null, 20000);
        return MIDletBridge.getCurrentMIDlet();
    }

    /** Starts the game and passes the splash (its 50 ticks cut short) to the music choice. */
    static Object canvas() throws Exception {
        Object canvas = get(start(), "gameCanvas");
        set(canvas, "frame", 50);
        waitFor(() -> (Integer) get(canvas, "state") == 1, 10000);
        return canvas;
    }

    /** Passes the music choice (music on) to the title menu. */
    static Object title() throws Exception {
        Object canvas = canvas();
        key(SELECT);
        state(canvas, 2);
        return canvas;
    }

    /** Waits for GameCanvas to reach the state. */
    static void state(Object canvas, int state) throws Exception {
        waitFor(() -> (Integer) get(canvas, "state") == state, 10000);
    }

    /** From the music choice (music off) through Title > Start > New to the intro text. */
    static Object newGame() throws Exception {
        Object canvas = canvas();
        key(RIGHT);
        key(SELECT);
        key(SELECT);
        key(SELECT);
        state(canvas, 10);
        return get(canvas, "gameScreen");
    }

    /** Writes a save record, then Title > Start > Continue (preselected) to the saved scene. */
    static Object continueGame(int chapter, int scene, int stage, int cgCount) throws Exception {
        Object canvas = canvas();
        key(RIGHT);
        key(SELECT);
        return continueFromTitle(canvas, chapter, scene, stage, cgCount);
    }

    /** From the title: writes a save record, then Start > Continue (preselected) to the saved scene. */
    static Object continueFromTitle(Object canvas, int chapter, int scene, int stage, int cgCount) throws Exception {
        save(chapter, scene, stage, cgCount);
        key(SELECT);
        key(SELECT);
        state(canvas, 10);
        Object screen = get(canvas, "gameScreen");
        waitFor(() -> (Boolean) get(screen, "initialized"), 5000);
        return screen;
    }

    /** Confirms dialogue lines until the scene hands over: a choice menu opens or a fade is queued. */
    static void playScene(Object screen) throws Exception {
        long end = System.currentTimeMillis() + 90000;
        while (!(Boolean) get(screen, "choosing") && !(Boolean) get(screen, "actionPending")) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the scene did not end");
            }
            tap(SELECT);
        }
    }

    /** Waits for the queued fade to finish and the next mode to come up, past its wipe. */
    static void nextMode(Object screen, int mode) throws Exception {
        waitFor(() -> !(Boolean) get(screen, "actionPending") && (Integer) get(screen, "mode") == mode
                && !(Boolean) get(screen, "transition"), 10000);
    }

    /** A quick key press for paging through dialogue. */
    static void tap(int code) throws Exception {
        display().keyPressed(code);
        Thread.sleep(20);
        display().keyReleased(code);
        settle();
        Thread.sleep(40);
    }

    /** Writes the game's save record (RecordStore "RECORD") as SaveData.save does. */
    static void save(int chapter, int scene, int stage, int cgCount) throws Exception {
        Object saveData = midletClass("SaveData").getConstructor(String.class).newInstance("RECORD");
        call(saveData, "save", true, chapter, scene, stage, cgCount);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and releases a key, waits until the device has handled both, then a tick more. */
    static void key(int code) throws Exception {
        display().keyPressed(code);
        Thread.sleep(30);
        display().keyReleased(code);
        settle();
        Thread.sleep(60);
    }

    /** Waits until the events queued on the display so far have been handled. */
    static void settle() throws Exception {
        CountDownLatch handled = new CountDownLatch(1);
        display().getDisplay().callSerially(handled::countDown);
        handled.await(10, TimeUnit.SECONDS);
    }

    /** Reads a public field, or a dotted path of them. */
    static Object get(Object target, String path) throws Exception {
        for (String name : path.split("\\.")) {
            target = field(target, name).get(target instanceof Class ? null : target);
        }
        return target;
    }

    static void set(Object target, String name, Object value) throws Exception {
        field(target, name).set(target instanceof Class ? null : target, value);
    }

    static Object call(Object target, String name, Object... args) throws Exception {
        for (Method m : (target instanceof Class ? (Class<?>) target : target.getClass()).getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(target instanceof Class ? null : target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** A class of the MIDlet's own, as its class loader has it. */
    static Class<?> midletClass(String name) throws Exception {
        return Class.forName(name, true, MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());
    }

    private static Field field(Object target, String name) throws Exception {
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Waits until the condition holds; fails when it does not within ms. */
    static void waitFor(Callable<Boolean> condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            try {
                if (condition.call()) {
                    return;
                }
            } catch (NullPointerException notYet) {
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out after " + ms + " ms");
    }
}
