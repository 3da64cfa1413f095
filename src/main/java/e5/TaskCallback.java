package e5;

/**
 * A task with no arguments, run once; its result is unused (Kotlin's () -> Unit).
 */
public interface TaskCallback {
    Object execute();
}
