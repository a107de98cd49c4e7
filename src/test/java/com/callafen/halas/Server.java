package com.callafen.halas;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.callafen.halas.model.Authorize;
import com.callafen.halas.model.JsonRpcRequest;
import com.callafen.halas.rest.RequestUtil;
import com.callafen.halas.rest.RestClient_;
import com.callafen.halas.server.StubServer;
import com.callafen.halas.util.AppPreferences_;
import com.callafen.halas.util.UserManager;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedHashTreeMap;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * Runs the server replacement on the port of R.string.domain for one test, and puts the app in
 * the states that tests start from through the app's own code.
 */
public class Server extends ExternalResource {
    public StubServer server;

    @Override
    protected void before() throws Throwable {
        // ORMLite keeps its helper in a static, bound to the previous test's database.
        OpenHelperManager.setHelper(null);
        server = StubServer.start(Uri.parse(context().getString(R.string.domain)).getPort());
    }

    @Override
    protected void after() {
        server.stop();
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The splash's data load, run to its end.
     */
    public void loadData() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity_.class).setup().get();
        Wait.until(splash::isFinishing);
    }

    /**
     * Registers a user on the server and keeps it as the app's logged-in user.
     */
    public Authorize logIn(String login) throws Exception {
        JsonRpcRequest request = new JsonRpcRequest("userRegister");
        Map<String, Object> params = new LinkedHashTreeMap<>();
        params.put("login", login);
        params.put("password", "secret1");
        params.put("email", login + "@example.org");
        request.setParams(params);
        Gson gson = new Gson();
        Authorize user = RequestUtil.typedResponse(RequestUtil.makeRequest(context(), request,
                new RestClient_(context()), gson), Authorize.class, gson);
        AppPreferences_ preferences = new AppPreferences_(context());
        UserManager.setUser(preferences, gson, user);
        preferences.edit().rememberMe().put(true).apply();
        return user;
    }

    /**
     * Sends a measurement of the user through the app's request code, as MeasurmentActivity does.
     */
    public static void measure(Authorize user, int city, String value, int place, String placeOther)
            throws Exception {
        Map<String, Object> measure = new LinkedHashTreeMap<>();
        measure.put("city", city);
        measure.put("value", value);
        measure.put("place", place);
        measure.put("place_other", placeOther);
        Map<String, Object> params = new LinkedHashTreeMap<>();
        params.put("session", user.getSession());
        params.put("measure", measure);
        JsonRpcRequest request = new JsonRpcRequest("userMeasureAdd");
        request.setParams(params);
        assertEquals(200, RequestUtil.makeRequest(context(), request, new RestClient_(context()),
                new Gson()).getResult().getStatus());
    }
}
