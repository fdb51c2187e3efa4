/*
 * Starts a suspend block, or resumes an existing continuation, through the context's dispatcher in
 * a cancellable way and feeds it Unit. Any throwable raised during that setup is first delivered
 * to completion as a failed Result and then rethrown unchecked to the caller.
 */
package coroutines;

import kotlin.ResultKt;
import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

public abstract class CoroutineLauncher {
    /**
     * Creates the coroutine from block, receiver and completion, wraps it with the context's
     * interceptor, then resumes it with Unit.
     */
    public static final void startCoroutine(Function2 block, Object receiver, Continuation completion) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE);
        } catch (Throwable throwable) {
            resumeWithException(completion, throwable);
        }
    }

    /**
     * Works like startCoroutine but for a continuation that already exists; failures go to the
     * separate completion.
     */
    public static final void resumeIntercepted(Continuation continuation, Continuation completion) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(continuation);
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE);
        } catch (Throwable throwable) {
            resumeWithException(completion, throwable);
        }
    }

    private static final void resumeWithException(Continuation continuation, Throwable throwable) {
        try {
            // Completion sees the failure first; the throw that follows carries the same throwable
            // on to the catch below.
            continuation.resumeWith(ResultKt.createFailure(throwable));
            throw throwable;
        } catch (Throwable rethrown) {
            // rethrowUnchecked always throws, so this throw statement is only there for the
            // compiler.
            throw rethrowUnchecked(rethrown);
        }
    }

    // Rethrows any throwable without having to declare it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
