package com.EvvoTia.SuperpowerCamera.effect;

import androidx.lifecycle.e_2;
import androidx.lifecycle.g_2;
import androidx.lifecycle.l_2;
import androidx.lifecycle.p_2;

public class MyApplication_LifecycleAdapter implements e_2 {
    final MyApplication receiver;

    MyApplication_LifecycleAdapter(MyApplication myApplication) {
        this.receiver = myApplication;
    }

    @Override
    public void a(l_2 owner, g_2.a_2 event, boolean onAny, p_2 logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        // Only a non-onAny ON_START calls onMoveToForeground. With a logger, it runs only if
        // logger.a returns true for that name.
        if (event == g_2.a_2.ON_START && (!hasLogger || logger.a("onMoveToForeground", 1))) {
            this.receiver.onMoveToForeground();
        }
    }
}
