// Stand-in for Play services' TaskCompletionSource (not available here): completes its task once.
package z3;

public class g_2<T> {
    private final j_2<T> task = new j_2<>();

    /** The task this source completes. */
    public j_2<T> a() {
        return task;
    }

    /** Completes the task with an exception. */
    public void b(Exception exception) {
        task.complete(null, exception);
    }

    /** Completes the task with a result. */
    public void c(T result) {
        task.complete(result, null);
    }
}
