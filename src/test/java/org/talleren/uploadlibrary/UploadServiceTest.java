/*
 * Runs two uploads through UploadServiceDelegate and checks them end to end. A voice note goes
 * with the delegate's default params getter, and an image goes with its own getter plus a
 * converter that keeps only the imgurl field of the JSON answer. The shared OnUpdateInfo callback
 * records the voice note's statuses and byte counts, and whether any update arrived off the main
 * thread. After startUpload the test polls until both tasks are complete, then downloads each
 * returned URL and compares it byte for byte with the file that was sent.
 */
package org.talleren.uploadlibrary;

import android.app.Application;
import android.os.Looper;

import com.galdarix.staff.client.api.SocialApi;
import com.lidroid.xutils.http.RequestParams;
import com.selrato.corp.AppTestSupport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.talleren.uploadlibrary.abstracts.OnUpdateInfo;
import org.talleren.uploadlibrary.abstracts.RequestParamsGetter;
import org.talleren.uploadlibrary.converter.UploadResultConverter;
import org.talleren.uploadlibrary.entity.FileUploadInfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.talleren.uploadlibrary.UploadStatusCode.STATUS_COMPLETE;
import static org.talleren.uploadlibrary.UploadStatusCode.STATUS_UPLOADING;

@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest extends AppTestSupport {

    @Before
    public void setUp() throws Exception {
        install();
    }

    @After
    public void tearDown() {
        stopServices();
    }

    private static File file(String name, int size) throws Exception {
        byte[] data = new byte[size];
        // Seeding Random with the size makes a file's content the same on every run, and files of
        // different sizes differ.
        new Random(size).nextBytes(data);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }

    private static byte[] download(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads until the stream reports its end, which collects the whole response body in
        // memory.
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }

    /** A voice note with the service's default settings to PostFile (as SingleChatPresenter.initUploadService
     * sets them) and an image with its own settings to PostImg, its answer reduced to the imgurl
     * (as SingleChatPresenter.uploadImages does). */
    @Test
    public void uploadsCompleteWithTheServersAnswerReportingProgressOnTheMainThread() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        UploadServiceDelegate delegate = new UploadServiceDelegate(app);
        delegate.setDefaultRequestParamsGetter(new RequestParamsGetter() {
            @Override
            public String getServerUrl(FileUploadInfo info) {
                return "http://chat.example/mobile/chatapi/PostFile";
            }

            @Override
            public Object getRequestParams(FileUploadInfo info) {
                RequestParams params = new RequestParams();
                params.addBodyParameter("name", new File(info.fileAbsolutePath).getName());
                params.addBodyParameter("file", new File(info.fileAbsolutePath));
                return params;
            }
        });
        final List<Integer> voiceStatuses = new ArrayList<>();
        // Index 0 holds the last progress seen while uploading, and index 1 the last total
        // reported.
        final long[] voiceBytes = new long[2];
        // One-element arrays let the anonymous callback change values that the test reads
        // afterwards.
        final boolean[] offMainThread = {false};
        delegate.setOnUpdateInfo(new OnUpdateInfo() {
            @Override
            public void onUpdateUploadFileInfo(FileUploadInfo info) {
                // This is OR-ed on every update, image updates included, so a single call off the
                // main thread keeps it true.
                offMainThread[0] |= Looper.myLooper() != Looper.getMainLooper();
                if (!info.tag.startsWith("chat_send_voice_")) return;
                voiceStatuses.add(info.status);
                // Progress is taken only from uploading updates, while the total is taken from
                // every voice update, so both end on the last values reported.
                if (info.status == STATUS_UPLOADING) voiceBytes[0] = info.progress;
                voiceBytes[1] = info.total;
            }
        });
        runServices(300);

        File voice = file("note.amr", 200000);
        File image = file("photo.jpg", 30000);
        FileUploadInfo voiceInfo = delegate.transformFrom(voice, "chat_send_voice_1");
        FileUploadInfo imageInfo = delegate.transformFrom(image, "chat_send_image_1")
                .setParamsGetter(new RequestParamsGetter() {
                    @Override
                    public String getServerUrl(FileUploadInfo info) {
                        return SocialApi.getInstance(app).getServerHost() + "mobile/chatapi/PostImg";
                    }

                    @Override
                    public Object getRequestParams(FileUploadInfo info) {
                        RequestParams params = new RequestParams();
                        params.addBodyParameter("file", new File(info.fileAbsolutePath));
                        return params;
                    }
                })
                .setUploadResultConverter(new UploadResultConverter<String, String>() {
                    @Override
                    public String convertFrom(String answer) {
                        try {
                            return new JSONObject(answer).getString("imgurl");
                        } catch (Exception e) {
                            return answer;
                        }
                    }
                });
        // Both tasks are queued before startUpload: the voice task uses the default getter set
        // above, and the image task uses its own.
        delegate.addUploadTasks(Arrays.asList(voiceInfo, imageInfo));
        delegate.startUpload();
        // Polls up to 60 rounds of runServices(250) until both tasks report complete. The asserts
        // below then show which task did not finish.
        for (int i = 0; i < 60 && (voiceInfo.status != STATUS_COMPLETE || imageInfo.status != STATUS_COMPLETE); i++) {
            runServices(250);
        }

        assertEquals(STATUS_COMPLETE, voiceInfo.status);
        assertTrue(voiceInfo.response.startsWith("http://chat.example/files/"));
        // The answer is the URL of the stored file, so downloading it and comparing bytes shows
        // that the whole file arrived.
        assertArrayEquals(Files.readAllBytes(voice.toPath()), download(voiceInfo.response));
        // The first voice update must report uploading, and the last must report complete.
        assertEquals(STATUS_UPLOADING, (int) voiceStatuses.get(0));
        assertEquals(STATUS_COMPLETE, (int) voiceStatuses.get(voiceStatuses.size() - 1));
        // The final progress must equal the reported total and exceed the 200000-byte file, so the
        // counted bytes cover more than the file's own content.
        assertTrue(voiceBytes[0] > voice.length() && voiceBytes[0] == voiceBytes[1]);
        assertEquals(STATUS_COMPLETE, imageInfo.status);
        // The converter must have reduced the image answer to a URL that serves the same bytes as
        // the file sent.
        assertArrayEquals(Files.readAllBytes(image.toPath()), download(imageInfo.response));
        assertFalse(offMainThread[0]);
    }
}
