package com.lorberen.client;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;
import com.lorberen.client.app.WeplantApplication;
import com.lorberen.client.app.service.DownloadAppService;
import com.lorberen.client.app.service.PmService;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * How Robolectric hosts the app: SoLoader runs in its test mode (a device has a native library folder, Robolectric
 * has none), then the app starts as it does on a device, and Fresco is set up again to keep off native code.
 * Robolectric starts no service on bindService, so the app's bound services are created here and handed to the
 * binding screens, as the system would.
 */
public class HostApplication extends WeplantApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
        // Fresco again, without its native code: image bytes in Java buffers (issue 11: images load and decode)
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true).build());
        bindable(DownloadAppService.class);
        bindable(PmService.class);
    }

    private void bindable(Class<? extends Service> cls) {
        Intent intent = new Intent(this, cls);
        Service service = Robolectric.buildService(cls, intent).create().get();
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(this, cls),
                service.onBind(intent));
    }
}
