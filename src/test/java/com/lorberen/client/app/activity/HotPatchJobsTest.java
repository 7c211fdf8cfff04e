/*
 * Checks that HomeActivity asks a local WeplantServer for a hot patch for the signed-in uid and
 * logs that there is none. After the server is shut down, it checks that each placeholder activity
 * and service named in the manifest resolves and runs. Each activity is built from its intent and
 * must show a FrameLayout as the first child of its content root. Each service is created, started
 * once and destroyed.
 */
package com.lorberen.client.app.activity;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorberen.client.server.WeplantServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static com.lorberen.client.SignedInHome.signIn;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Hot patches: two seconds after home opens it asks for a patch for the signed-in user, and there is
 * none; the placeholders the manifest keeps for patched components start and show their empty layouts.
 */
@RunWith(RobolectricTestRunner.class)
public class HotPatchJobsTest {
    @Test
    public void homeAsksForAPatchAndThePlaceholdersStart() throws Exception {
        WeplantServer server = new WeplantServer();
        server.start();
        // The try/finally shuts the server down even when the log assertion fails; the placeholder
        // checks below need no server, so they run after it is gone.
        try {
            long uid = signIn(server, "13800000001", "种植户");
            Robolectric.buildActivity(HomeActivity.class).setup();
            // Idling the main looper for two seconds runs the tasks posted up to that far ahead,
            // which includes the delayed patch request; with a shorter idle the request stays
            // queued and no TinkerPatch log line would match.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertTrue(ShadowLog.getLogsForTag("TinkerPatch").stream()
                    .anyMatch(log -> log.msg.contains("uid=" + uid) && log.msg.endsWith("no patch")));
        } finally {
            server.shutdown();
        }

        Context app = RuntimeEnvironment.getApplication();
        for (String name : new String[]{"PreserveActivity1", "PreserveActivity2", "PreserveActivity3",
                "PreserveActivity4", "PreserveActivity5", "PreserveEditActivity1", "PreserveEditActivity2",
                "PreserveEditActivity3"}) {
            Intent intent = new Intent().setClassName(app, "com.lorberen.client.app.activity." + name);
            // resolveActivity returns null for a class the manifest does not declare; the class
            // name is the assertion message, so a failure names the missing entry.
            assertNotNull(name, app.getPackageManager().resolveActivity(intent, 0));
            // The class is loaded by the name in the intent's component; asSubclass throws
            // ClassCastException if it is not an Activity, and setup() runs it through create,
            // start and resume.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            ViewGroup content = activity.findViewById(android.R.id.content);
            assertTrue(name, content.getChildAt(0) instanceof FrameLayout);
        }
        for (int i = 1; i <= 3; i++) {
            Intent intent = new Intent().setClassName(app, "com.lorberen.client.app.service.PreserveService" + i);
            assertNotNull(app.getPackageManager().resolveService(intent, 0));
            // startCommand(0, 1) delivers one start with no flags and start id 1 between create
            // and destroy, so each service goes through its whole lifecycle.
            Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class),
                    intent).create().startCommand(0, 1).destroy();
        }
    }
}
