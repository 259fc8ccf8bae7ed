package com.britera.sucworld.testing;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Starts the server stand-in on loopback for one test, answering from a fresh data folder, and
 * points the app's base-URL setting at it. {@code answer("IDCHECK", json)} puts the file that
 * operation IDCHECK answers with; {@code requests()} reads what the app sent.
 */
public final class StandIn extends ExternalResource {

    private final TemporaryFolder folder = new TemporaryFolder();
    private StubServer server;

    @Override
    protected void before() throws Throwable {
        folder.create();
        server = StubServer.start(folder.getRoot(), 0);
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("base_url", server.baseUrl()).commit();
    }

    @Override
    protected void after() {
        server.stop();
        folder.delete();
    }

    public StandIn answer(String operation, String json) throws IOException {
        Files.write(new File(folder.getRoot(), operation + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
        return this;
    }

    /** The {@code <Operation>Result} answer of the web service: a JSON string holding STATUS and VALUE. */
    public StandIn answerStatus(String operation, String status, String value) throws IOException {
        String inner = "[{\"STATUS\":" + quote(status) + ",\"VALUE\":" + quote(value) + "}]";
        return answer(operation, "{" + quote(operation + "Result") + ":" + quote(inner) + "}");
    }

    public List<String> requests() throws IOException {
        File log = new File(folder.getRoot(), "requests.log");
        return log.isFile() ? Files.readAllLines(log.toPath(), StandardCharsets.UTF_8) : new ArrayList<>(Collections.<String>emptyList());
    }

    public String baseUrl() {
        return server.baseUrl();
    }

    private static String quote(String text) {
        return org.json.JSONObject.quote(text);
    }
}
