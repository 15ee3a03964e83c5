/*
 * Checks the id-and-type lookup of info and video URLs. lookUp turns whichever callback fires into
 * one line of text, and the test compares that line for an id the server knows and for one it does
 * not.
 */
package com.selrato.corp.ui.model;

import com.selrato.corp.AppTestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ApiWebAndVideoUrlRepoForWebViewModelTest extends AppTestSupport {

    /** The one answer the lookup gives for (id, type), as a line of text. */
    private static String lookUp(int id, String type) throws Exception {
        // The callback fills this list, so the test can tell a missing answer from a second
        // answer.
        final List<String> answers = new ArrayList<>();
        new ApiWebAndVideoUrlRepoForWebViewModel().getWebUrlAndVideoUrl(id, type, new WebViewModel.OnWebAndVideoUrlObtained() {
            @Override
            public void onObtainedUrls(String infoUrl, String videoUrl) {
                answers.add(infoUrl + " " + videoUrl);
            }

            @Override
            public void onNotFound() {
                answers.add("not found");
            }

            @Override
            public void onServerError() {
                answers.add("server error");
            }

            @Override
            public void failed(Throwable e) {
                answers.add("failed " + e);
            }
        });
        // Polls up to 40 rounds until some answer arrives. The extra round after that gives a
        // duplicate callback the chance to show up before the count is checked.
        for (int i = 0; i < 40 && answers.isEmpty(); i++) runServices(50);
        runServices(100);
        assertEquals(1, answers.size());
        return answers.get(0);
    }

    @Test
    public void lookupAnswersWithTheServersUrlsOrNotFound() throws Exception {
        assertEquals("http://api.tvstation.example/Mobile/Video/Info?id=1 http://api.tvstation.example/video/1.m3u8", lookUp(1, "vod"));
        assertEquals("not found", lookUp(99, "vod"));
    }
}
