package com.zenletia.sdk.base.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenletia.internal.sdk.base.LogStore;
import com.zenletia.internal.sdk.base.SdkCore;
import com.zenletia.sdk.base.db.DatabaseRegistry;
import com.zenletia.stub.BaseEndpoints;
import com.zenletia.stub.GameServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LogManagerTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        GameServer.start();
        BaseEndpoints.reset();
        // An error-upload batch size of 2 means the three rows in the second test go out in two
        // batches, of 2 and 1 rows.
        BaseEndpoints.config.put("err_log_size", 2);
        // a fresh "log" database for this test's application
        app = RuntimeEnvironment.getApplication();
        DatabaseRegistry.getInstance().init(app);
        DatabaseRegistry.getInstance().register(LogStore.getInstance());
    }

    @Test
    public void logAsyncIsStoredThenUrgentUploadSendsAndDeletes() throws Exception {
        // Arguments are level, code, type, info and description. The stored row keeps level 1,
        // which the low-level query returns.
        LogManager.getInstance().logAsync(1, 401, "system_exception", "crash", "stack");
        waitFor(() -> LogStore.getInstance().queryLowLevel(50) != null);
        assertEquals(1, LogStore.getInstance().queryLowLevel(50).get(0).level);

        // An urgent upload sends the stored row and deletes it once the upload is sent.
        LogManager.getInstance().uploadUrgentLogs();
        waitFor(() -> LogStore.getInstance().queryLowLevel(50) == null);

        JsonObject sent = BaseEndpoints.urgentUploads.get(0).get(0).getAsJsonObject();
        assertEquals("crash", sent.get("exception_info").getAsString());
        assertEquals("stack", sent.get("exception_description").getAsString());
        assertEquals(401, sent.get("code").getAsInt());
        assertEquals(app.getPackageName(), sent.get("package_name").getAsString());
    }

    @Test
    public void errorUploadKeepsRowsOnFailureAndDeletesEachSentBatch() throws Exception {
        // the batch size comes from the config the app fetched at boot
        waitFor(() -> SdkCore.getInstance().getConfig().getChild("err_log_size").optInt(0) == 2);
        for (int i = 0; i < 3; i++) {
            LogManager.getInstance().logAsync(501 + i, 500, "sdk_exception", "e" + i, "");
        }
        LogManager.getInstance().logAsync(1000, 500, "sdk_exception", "kept", "");
        // Levels 501 to 503 fall in the mid-level query, while level 1000 does not, so the count
        // is 3 and the "kept" row is never uploaded.
        waitFor(() -> count(LogStore.getInstance().queryMidLevel(10)) == 3);

        BaseEndpoints.uploadHttpStatus = 500;
        LogManager.getInstance().uploadErrorLogs();
        waitFor(this::errorUploaderFinished);
        // With the server answering HTTP 500, no row is deleted and all three remain.
        assertEquals(3, count(LogStore.getInstance().queryMidLevel(10)));

        BaseEndpoints.uploadHttpStatus = 200;
        LogManager.getInstance().uploadErrorLogs();
        waitFor(this::errorUploaderFinished);
        // After a successful run, every sent batch has been deleted. Two batches means the 2-row
        // limit was applied to the 3 rows.
        assertNull(LogStore.getInstance().queryMidLevel(10));
        assertEquals(2, BaseEndpoints.errorUploads.size());
        Set<String> sent = new HashSet<>();
        for (JsonArray batch : BaseEndpoints.errorUploads) {
            batch.forEach(log -> sent.add(log.getAsJsonObject().get("exception_info").getAsString()));
        }
        assertEquals(Set.of("e0", "e1", "e2"), sent);
    }

    private static int count(java.util.List<?> rows) {
        return rows == null ? 0 : rows.size();
    }

    /**
     * The uploader is read from LogManager's private field by reflection. It counts as done only
     * once one exists and has set its finished flag.
     */
    private boolean errorUploaderFinished() {
        try {
            Field field = LogManager.class.getDeclaredField("errorUploader");
            field.setAccessible(true);
            LogManager.LogUploader uploader = (LogManager.LogUploader) field.get(LogManager.getInstance());
            return uploader != null && uploader.finished;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * This polls up to 400 times at 25 ms each, about 10 seconds. The last assert turns a timeout
     * into a test failure.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }
}
