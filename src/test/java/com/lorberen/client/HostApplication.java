package com.lorberen.client;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.content.FileProvider;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;
import com.lorberen.client.app.WeplantApplication;
import com.lorberen.client.app.service.DownloadAppService;
import com.lorberen.client.app.service.PmService;

import org.robolectric.Robolectric;

import butterknife.internal.DebouncingOnClickListener;

import java.lang.reflect.Field;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * How Robolectric hosts the app: SoLoader runs in its test mode (a device has a native library folder, Robolectric
 * has none), then the app starts as it does on a device, and Fresco is set up again to keep off native code.
 * Robolectric starts no service on bindService, so the app's bound services are created here and handed to the
 * binding screens, as the system would. Each test is a fresh start of the app, while one JVM runs a class's tests:
 * ButterKnife's click switch, on in a new process, is set on again.
 */
public class HostApplication extends WeplantApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        try {
            Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        super.onCreate();
        // Fresco again, without its native code: image bytes in Java buffers (images load and decode)
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true).build());
        forgetFileProviderRoots();
        bindable(DownloadAppService.class);
        bindable(PmService.class);
    }

    /**
     * FileProvider keeps the directories of its paths in a static cache, but each test has new directories
     * (installing a downloaded package).
     */
    private static void forgetFileProviderRoots() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void bindable(Class<? extends Service> cls) {
        Intent intent = new Intent(this, cls);
        Service service = Robolectric.buildService(cls, intent).create().get();
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(this, cls),
                service.onBind(intent));
    }
}
