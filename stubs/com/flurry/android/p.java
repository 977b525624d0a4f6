// Stand-in for Flurry's analytics agent: writes the session report once the session has run.
package com.flurry.android;

final class p implements Runnable {
    private final a task;

    p(a task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.b.report();
    }
}
