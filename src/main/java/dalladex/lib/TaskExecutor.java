package dalladex.lib;

// Runs network requests off the caller's thread.
final class TaskExecutor {
    private TaskExecutor() {
    }

    static void addTaskToExecutor(Runnable task) {
        BackgroundExecutor.execute(task);
    }
}
