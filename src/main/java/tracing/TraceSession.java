/*
 * Thin wrappers over Android Trace sections. Each start needs a matching end on the same thread.
 */
package tracing;

import android.os.Trace;

final class TraceSession {
    static void start(String name) {
        Trace.beginSection(name);
    }

    static void end() {
        Trace.endSection();
    }
}
