/*
 * Checks that NetworkServiceImpl passes each request's outcome to the Kotlin callback on the main
 * looper. A successful POST delivers the server's JSON, and a failed GET delivers a string
 * resource message. Callbacks append to results, and await() drives the main looper until one
 * arrives.
 */
package com.britera.sucworld.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.utils.CommonUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkServiceImplTest {

    @Rule
    public StandIn standIn = new StandIn();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by the callbacks; await() takes entries from the front.
     */
    private final List<Object> results = new ArrayList<>();

    /**
     * Idles the main looper for 10 ms and sleeps 10 ms per round, for up to 10 s. If nothing
     * arrives, remove(0) throws IndexOutOfBoundsException, which fails the test.
     */
    private Object await() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        return results.remove(0);
    }

    @Test
    public void postedAnswerReachesTheHandlerAsJson() throws Exception {
        // The answer sits under "GetOrganisationByIdResult", which parseStatusResponse turns into
        // a status pair whose key is checked. The request body must also carry the organization
        // code GV01.
        standIn.answerStatus("GetOrganisationById", "success", "[{\"OrganizationName\":\"Green Valley\"}]");
        NetworkServiceImpl.create().requestPost(context, standIn.baseUrl() + "GetOrganisationById",
                new JSONObject().put("OrganizationCode", "GV01"), result -> { results.add(result); return Unit.INSTANCE; });

        JSONObject answer = (JSONObject) await();
        assertEquals("success", CommonUtils.parseStatusResponse(context, answer.getString("GetOrganisationByIdResult")).getKey());
        assertTrue(String.join("\n", standIn.requests()).contains("GV01"));
    }

    @Test
    public void failedRequestReachesTheHandlerAsMessage() throws Exception {
        // No answer is set up for GetTeachersList, so the request fails, and the handler receives
        // the no_information_available text instead of JSON.
        NetworkServiceImpl.create().requestGet(context, standIn.baseUrl() + "GetTeachersList",
                result -> { results.add(result); return Unit.INSTANCE; });

        assertEquals(context.getString(R.string.no_information_available), await());
    }
}
