package com.melranex.removemark;

import android.support.v4.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Robolectric's test application (found by its name): each test gets a new storage folder, so the
 * FileProvider's roots, cached in a static map by the first test, are dropped before each test.
 */
public class TestDemoApplication extends DemoApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
