/*
 * Runs a suspend block directly on the calling thread instead of through a dispatcher.
 * startCoroutineIntercepted invokes the block under the continuation's thread context and debug
 * probes, then hands any immediate result or failure to the continuation. runUndispatched does the
 * same for a scope coroutine, but it completes the scope itself and returns the final value, or
 * the suspension marker when it must wait.
 */
package coroutines;

import kotlin.ResultKt;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlin.coroutines.jvm.internal.BaseContinuationImpl;
import kotlin.coroutines.jvm.internal.DebugProbesKt;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CompletedExceptionally;
import kotlinx.coroutines.JobSupportKt;

import kotlinx.coroutines.internal.ScopeCoroutine;
import kotlinx.coroutines.internal.ThreadContextKt;

public abstract class CoroutineRunner {
    public static final void startCoroutineIntercepted(Function2 block, Object receiver, Continuation completion) {
        // Lets the debug probes wrap completion; every later call uses the continuation returned
        // here.
        Continuation continuation = DebugProbesKt.probeCoroutineCreated(completion);
        Object result;
        try {
            CoroutineContext context = continuation.getContext();
            // Installs the context's thread-local elements for the call; the finally restores the
            // previous values even if the block throws.
            Object previousState = ThreadContextKt.updateThreadContext(context, null);
            try {
                DebugProbesKt.probeCoroutineResumed(continuation);
                // Blocks compiled as continuation classes are invoked directly; others go through
                // wrapWithContinuationImpl first.
                result = block instanceof BaseContinuationImpl ? block.invoke(receiver, continuation) : IntrinsicsKt.wrapWithContinuationImpl(block, receiver, continuation);
            } finally {
                ThreadContextKt.restoreThreadContext(context, previousState);
            }
        } catch (Throwable throwable) {
            // A throw from the block becomes a failed Result on the continuation instead of
            // reaching the caller.
            continuation.resumeWith(ResultKt.createFailure(throwable));
            return;
        }
        // A result equal to IntrinsicsKt.getCOROUTINE_SUSPENDED() is not passed to continuation here.
        if (result != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            continuation.resumeWith(result);
        }
    }

    /**
     * Nothing here resumes a separate continuation. The scope itself is passed to the block as the
     * continuation, and the outcome goes back to the caller as the return value.
     */
    public static final Object runUndispatched(ScopeCoroutine scope, Object receiver, Function2 block) {
        try {
            Object result;
            try {
                result = block instanceof BaseContinuationImpl ? block.invoke(receiver, scope) : IntrinsicsKt.wrapWithContinuationImpl(block, receiver, scope);
            } catch (Throwable throwable) {
                // Wrapped, the throwable goes through makeCompletingOnce like any result; it is
                // rethrown at the state check below.
                result = new CompletedExceptionally(throwable, false);
            }
            // The block suspended, so the scope is completed later, when the block resumes.
            if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                return IntrinsicsKt.getCOROUTINE_SUSPENDED();
            }
            // Completes the scope once with the result; the state it returns tells whether
            // children are still running.
            Object state = scope.makeCompletingOnce$kotlinx_coroutines_core(result);
            // Children are still running, so suspension is reported and the caller waits for the
            // scope to finish.
            if (state == JobSupportKt.COMPLETING_WAITING_CHILDREN) {
                return IntrinsicsKt.getCOROUTINE_SUSPENDED();
            }
            // A failed final state is thrown to the caller instead of being returned.
            if (state instanceof CompletedExceptionally) {
                throw ((CompletedExceptionally) state).cause;
            }
            // Unwraps the internal state box into the plain value, such as the block's normal
            // return value.
            return JobSupportKt.unboxState(state);
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    // Rethrows any throwable without having to declare it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
