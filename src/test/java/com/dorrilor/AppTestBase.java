package com.dorrilor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.core.content.FileProvider;

import com.dorrilor.database.PrefData;
import com.dorrilor.models.UserInfo;
import com.dorrilor.stubserver.StubServer;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DataSnapshot;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import hk.ids.gws.android.sclick.SClick;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Base of the screens' tests: the stub backend (started once, before APIConstants reads
 * dorrilor.base_url, and emptied before each test), a wait on the main looper, and members
 * made on the server and logged in as LoginActivity leaves them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final StubServer server = StubServer.start();

    static {
        System.setProperty("dorrilor.base_url", server.baseUrl());
    }

    /**
     * Empties the server, and forgets SClick's last clicks, the snackbar queue and FileProvider's
     * roots, which outlive a test while Robolectric starts each test's clock, looper and data
     * folder again (a snackbar left showing would hold back the next test's snackbars).
     */
    @Before
    public void resetServer() throws Exception {
        server.reset();
        Field lastAccepted = SClick.class.getDeclaredField("lastAccepted");
        lastAccepted.setAccessible(true);
        ((Map<?, ?>) lastAccepted.get(null)).clear();
        Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
        Field fileProviderRoots = FileProvider.class.getDeclaredField("sCache");
        fileProviderRoots.setAccessible(true);
        ((Map<?, ?>) fileProviderRoots.get(null)).clear();
    }

    /** Idles the main looper, letting its clock run with short sleeps for the network, until the condition holds (10 s at most). */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met within 10 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Lets the snackbar on screen time out (Snackbar.LENGTH_LONG), so that the next one shows at
     * once: Material's SnackbarManager holds a snackbar queued behind another only weakly, and a
     * garbage collection in between loses it.
     */
    protected static void letSnackbarTimeOut() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
    }

    /** Taps the entry of the open popup menu that has the title. */
    protected static void choosePopupItem(String title) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = find(popup.getContentView(), ListView.class);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(title)) {
                items.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return;
            }
        }
        throw new AssertionError("no popup entry " + title);
    }

    /** The first view of the type in the tree below view (view included), or null. */
    protected static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Lets every chained callback run, then reads the value at path. */
    public static Object read(String path) {
        Object[] value = {null};
        shadowOf(Looper.getMainLooper()).idle();
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return value[0];
    }

    /** POSTs the form keyValues to script (e.g. "addPost.php") as the app does; gives the JSON answer. */
    protected static JSONObject post(String script, String... keyValues) {
        return postWithFile(script, null, keyValues);
    }

    /** As post, but multipart, with jpeg (unless null) as the file part "uploadedfile", as the app's uploads go. */
    protected static JSONObject postWithFile(String script, byte[] jpeg, String... keyValues) {
        try {
            String boundary = "test-boundary";
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int i = 0; i < keyValues.length; i += 2) {
                if (jpeg == null) {
                    body.write(((i == 0 ? "" : "&") + URLEncoder.encode(keyValues[i], "UTF-8") + "="
                            + URLEncoder.encode(keyValues[i + 1], "UTF-8")).getBytes("UTF-8"));
                } else {
                    body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + keyValues[i] + "\"\r\n\r\n"
                            + keyValues[i + 1] + "\r\n").getBytes("UTF-8"));
                }
            }
            if (jpeg != null) {
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"uploadedfile\"; filename=\"photo.jpg\""
                        + "\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
                body.write(jpeg);
                body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + script).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", jpeg == null ? "application/x-www-form-urlencoded; charset=UTF-8"
                    : "multipart/form-data;boundary=" + boundary);
            try (OutputStream out = c.getOutputStream()) {
                body.writeTo(out);
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) answer.write(buf, 0, n);
            }
            return new JSONObject(answer.toString("UTF-8"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Registers username (password "secret", e-mail username@example.org, name the username
     * capitalised, plus any register.php keys given) and logs in; gives login.php's "data".
     */
    protected static JSONObject register(String username, String... registerKeyValues) {
        String[] keys = {"username", username, "email", username + "@example.org", "password", "secret",
                "name", Character.toUpperCase(username.charAt(0)) + username.substring(1)};
        String[] all = new String[keys.length + registerKeyValues.length];
        System.arraycopy(keys, 0, all, 0, keys.length);
        System.arraycopy(registerKeyValues, 0, all, keys.length, registerKeyValues.length);
        try {
            if (post("register.php", all).getInt("success") != 1) throw new AssertionError("register failed: " + username);
            return post("login.php", "username", username, "password", "secret").getJSONObject("data");
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Registers username and marks them logged in through PrefData as LoginActivity does; gives their id. */
    protected static String loginAs(String username, String... registerKeyValues) {
        JSONObject d = register(username, registerKeyValues);
        UserInfo u = new UserInfo();
        u.setUserId(d.optString("id"));
        u.setEmail(d.optString("email"));
        u.setUsername(d.optString("username"));
        u.setName(d.optString("name"));
        u.setDob(d.optString("dob"));
        u.setGender(d.optString("gender"));
        u.setMaterialStatus(d.optString("MaritalStatus"));
        u.setLookingForA(d.optString("LookingFor"));
        u.setSelectCountry(d.optString("country"));
        u.setCity(d.optString("city"));
        u.setProfilePic(d.optString("image"));
        u.setTo_find(d.optString("To_find"));
        u.setHeight(d.optString("Height"));
        u.setEyeColor(d.optString("EyeColor"));
        u.setBodyType(d.optString("BodyType"));
        u.setEthnicity(d.optString("Ethnicity"));
        u.setSmoker(d.optString("Smoker"));
        u.setDrinks(d.optString("drinks"));
        u.setDrugs(d.optString("drugs"));
        u.setCars(d.optString("cars"));
        u.setChildrens(d.optString("childrens"));
        PrefData.saveUserInfoPref(RuntimeEnvironment.getApplication(), u);
        return u.getUserId();
    }
}
