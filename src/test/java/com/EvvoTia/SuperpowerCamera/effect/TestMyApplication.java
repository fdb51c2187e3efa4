package com.EvvoTia.SuperpowerCamera.effect;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.AppInitializer;
import java.util.concurrent.atomic.AtomicBoolean;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric uses Test + (manifest application name) from the test classpath instead of MyApplication.
 * A device creates the manifest's content providers (androidx.startup's InitializationProvider,
 * which starts ProcessLifecycleOwner) before Application.onCreate; Robolectric does not, so do it here.
 */
public class TestMyApplication extends MyApplication {
  @Override public void onCreate() {
    // Must run before the providers are created. Otherwise InitializationProvider finds the last
    // test's AppInitializer and initialized flag, and it does not start ProcessLifecycleOwner
    // again.
    resetProcessLifecycle();
    try {
      for (ProviderInfo p : getPackageManager()
          .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
        // Each provider is built from its manifest class name. A missing class or package aborts
        // the application's creation.
        Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class)).create(p);
      }
    } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
      throw new RuntimeException(e);
    }
    // Runs after the providers, so ProcessLifecycleOwner is already set up when
    // MyApplication.onCreate runs.
    super.onCreate();
  }

  /** Statics of androidx.startup 1.1.1 / lifecycle-process 2.4.1 / FileProvider outlive a test inside one Robolectric sandbox. */
  private static void resetProcessLifecycle() {
    ReflectionHelpers.setStaticField(AppInitializer.class, "sInstance", null);
    ((AtomicBoolean) ReflectionHelpers.getStaticField(
        ReflectionHelpers.loadClass(TestMyApplication.class.getClassLoader(), "androidx.lifecycle.LifecycleDispatcher"),
        "sInitialized")).set(false);
    LifecycleOwner owner = ProcessLifecycleOwner.get();
    ReflectionHelpers.setField(owner, "mRegistry", new LifecycleRegistry(owner));
    // Zero counters, with pause and stop marked as sent, is the state of a process that has no
    // activity started yet.
    ReflectionHelpers.setField(owner, "mStartedCounter", 0);
    ReflectionHelpers.setField(owner, "mResumedCounter", 0);
    ReflectionHelpers.setField(owner, "mPauseSent", true);
    ReflectionHelpers.setField(owner, "mStopSent", true);
    // FileProvider caches its roots by authority; each test has its own files dir.
    ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
  }
}
