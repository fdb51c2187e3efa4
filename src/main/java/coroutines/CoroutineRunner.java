package coroutines;

import E3.m_2;
import E3.n_2;

import G3.d_2;
import G3.g_2;

import H3.b_2;

import I3.a_2;
import I3.h_2;

import P3.p_2;

import W3.z0_2;

import b4.K_2;
import b4.z_2;

public abstract class CoroutineRunner {
    public static final void startCoroutineIntercepted(p_2 block, Object receiver, d_2 completion) {
        d_2 continuation = h_2.a(completion);
        Object result;
        try {
            g_2 context = continuation.getContext();
            // previousState is kept so the finally block restores it even when the block throws.
            Object previousState = K_2.i(context, null);
            try {
                h_2.b(continuation);
                result = block instanceof a_2 ? block.k(receiver, continuation) : b_2.d(block, receiver, continuation);
            } finally {
                K_2.f(context, previousState);
            }
        } catch (Throwable throwable) {
            m_2.a_2 resultCompanion = m_2.p;
            continuation.h(m_2.a(n_2.a(throwable)));
            return;
        }
        // A result equal to b_2.e() is not passed to continuation here.
        if (result != b_2.e()) {
            continuation.h(m_2.a(result));
        }
    }

    public static final Object runUndispatched(z_2 scope, Object receiver, p_2 block) {
        try {
            Object result;
            try {
                result = block instanceof a_2 ? block.k(receiver, scope) : b_2.d(block, receiver, scope);
            } catch (Throwable throwable) {
                // Wrapping the throwable lets it go through scope.r0 like any other result; it is
                // rethrown at the state check below.
                result = new W3.z_2(throwable, false, 2, null);
            }
            if (result == b_2.e()) {
                return b_2.e();
            }
            Object state = scope.r0(result);
            if (state == z0_2.b) {
                return b_2.e();
            }
            if (state instanceof W3.z_2) {
                throw ((W3.z_2) state).a;
            }
            return z0_2.h(state);
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    // Rethrows any throwable without having to declare it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
