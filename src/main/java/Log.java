/**
 * 调试输出
 */
public final class Log {

    /**
     * Prints the message as one line to standard output.
     */
    public static void debug(String message) {
        System.out.println(message);
    }
}
