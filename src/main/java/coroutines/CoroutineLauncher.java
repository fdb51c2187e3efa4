package coroutines;

import E3.m_2;
import E3.n_2;
import E3.s_2;

import G3.d_2;

import H3.b_2;

import P3.p_2;

import b4.i_2;

public abstract class CoroutineLauncher {
    /**
     * A throwable from creating or starting the coroutine is passed to completion as a failure and
     * then rethrown to the caller.
     */
    public static final void startCoroutine(p_2 block, Object receiver, d_2 completion) {
        try {
            d_2 intercepted = b_2.c(b_2.a(block, receiver, completion));
            m_2.a_2 resultCompanion = m_2.p;
            i_2.b(intercepted, m_2.a(s_2.a));
        } catch (Throwable throwable) {
            resumeWithException(completion, throwable);
        }
    }

    public static final void resumeIntercepted(d_2 continuation, d_2 completion) {
        try {
            d_2 intercepted = b_2.c(continuation);
            m_2.a_2 resultCompanion = m_2.p;
            i_2.b(intercepted, m_2.a(s_2.a));
        } catch (Throwable throwable) {
            resumeWithException(completion, throwable);
        }
    }

    /**
     * Resumes continuation with the throwable as a failed result, then always rethrows it
     * unchecked, so this method never returns normally.
     */
    private static final void resumeWithException(d_2 continuation, Throwable throwable) {
        try {
            m_2.a_2 resultCompanion = m_2.p;
            continuation.h(m_2.a(n_2.a(throwable)));
            throw throwable;
        } catch (Throwable rethrown) {
            throw rethrowUnchecked(rethrown);
        }
    }

    // Rethrows any throwable without having to declare it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
