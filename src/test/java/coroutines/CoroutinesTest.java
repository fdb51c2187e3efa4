/*
 * Tests the CoroutineLauncher and CoroutineRunner helpers, which start or resume Kotlin suspend
 * lambdas from Java. Each recorder continuation appends what it is resumed with to the shared
 * results list: plain values on success, Result.Failure on an exception. Suspended starts add
 * nothing.
 */
package coroutines;

import static kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED;
import static org.junit.Assert.*;

import java.util.ArrayList;
import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.internal.ScopeCoroutine;
import org.junit.Test;

public class CoroutinesTest {
    private final ArrayList<Object> results = new ArrayList<>();
    private final RuntimeException boom = new RuntimeException("boom");
    /**
     * One shared exception instance lets assertSame prove that a failure arrives unwrapped and
     * unchanged.
     */
    private final Function2 failing = (r, c) -> { throw boom; };

    /**
     * With throwing set, resumeWith throws boom instead of recording, which tests a failure raised
     * while resuming.
     */
    private Continuation<Object> recorder(boolean throwing) {
        return new Continuation<Object>() {
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            public void resumeWith(Object result) {
                if (throwing) throw boom;
                results.add(result);
            }
        };
    }

    private Throwable failure(int i) {
        // Seen from Java, kotlin.Result is the raw value on success or a Result.Failure object on
        // failure, so success results are compared directly.
        return ((Result.Failure) results.get(i)).exception;
    }

    @Test
    public void startCoroutineCompletes() {
        // Both lambdas return without suspending, so the completion is resumed before
        // startCoroutine returns and the results keep call order.
        CoroutineLauncher.startCoroutine((r, c) -> "done:" + r, "x", recorder(false));
        CoroutineLauncher.startCoroutine(failing, "x", recorder(false));
        assertEquals("done:x", results.get(0));
        assertSame(boom, failure(1));
    }

    @Test
    public void resumeFailureIsRethrown() {
        // With a null second argument, the first continuation gets Unit. When the first one
        // throws, the exception is rethrown and also passed to the second as a failure at index 1,
        // since the throwing recorder records nothing.
        CoroutineLauncher.resumeIntercepted(recorder(false), null);
        assertSame(kotlin.Unit.INSTANCE, results.get(0));
        assertSame(boom, assertThrows(RuntimeException.class, () -> CoroutineLauncher.resumeIntercepted(recorder(true), recorder(false))));
        assertSame(boom, failure(1));
    }

    @Test
    public void interceptedStartSkipsSuspendedResult() {
        CoroutineRunner.startCoroutineIntercepted((r, c) -> "ok", null, recorder(false));
        CoroutineRunner.startCoroutineIntercepted(failing, null, recorder(false));
        // Returning the suspended marker means the lambda has not finished, so the completion is
        // not resumed and only two results exist.
        CoroutineRunner.startCoroutineIntercepted((r, c) -> getCOROUTINE_SUSPENDED(), null, recorder(false));
        assertEquals(2, results.size());
        assertEquals("ok", results.get(0));
        assertSame(boom, failure(1));
    }

    @Test
    public void runUndispatchedRethrowsFailure() {
        // runUndispatched returns the lambda's value or the suspended marker directly, and
        // rethrows a failure instead of recording it. Each call gets a fresh scope.
        assertEquals("v", CoroutineRunner.runUndispatched(scope(), null, (r, c) -> "v"));
        assertSame(getCOROUTINE_SUSPENDED(), CoroutineRunner.runUndispatched(scope(), null, (r, c) -> getCOROUTINE_SUSPENDED()));
        assertSame(boom, assertThrows(RuntimeException.class, () -> CoroutineRunner.runUndispatched(scope(), null, failing)));
    }

    private ScopeCoroutine scope() {
        return new ScopeCoroutine(EmptyCoroutineContext.INSTANCE, recorder(false));
    }
}
