/*
 * Runs one request end to end against a local socket server. get builds the URL from host plus
 * HttpClient.getUrlWithV2, sends it through MyRequest on a Volley queue, and pumps the main looper
 * until a reply or an error arrives. answer picks the reply from the decoded param JSON, so each
 * test chooses its path through the action it sends or the token that UserManage holds. The tests
 * cover an accepted token, a logged-out empty token, and a non-JSON body that JsonHandlerUtils has
 * to tolerate.
 */
package com.galdavik.lib.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.galdavik.lib.bean.UserBean;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.volley.MyRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/** A request as the screens send it: getUrlWithV2 params, MyRequest over Volley, JsonHandlerUtils on the reply. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyRequestTest {
    private ServerSocket server;
    private String host;

    /**
     * The app puts its JSON into the query unencoded, and the JVM's HttpURLConnection sends it as it
     * is, so the test server reads the raw request line itself. It answers with the token and user id
     * it was sent, as the backend checks them: 904 for a wrong token.
     */
    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which getLocalPort reads back below, and
        // binding to loopback keeps the server local.
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            // Serves one connection at a time until stopServer closes the socket; accept then
            // throws, and the closed check ends the loop.
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    // The request line has the form METHOD SP target SP version. Splitting on the
                    // first space keeps the target plus the version, and cutting at the last "
                    // HTTP/" strips the version, so spaces inside the unencoded query survive.
                    String target = in.readLine().split(" ", 2)[1];
                    target = target.substring(0, target.lastIndexOf(" HTTP/"));
                    // Reads the headers up to the blank line before any reply is written.
                    for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                        // headers are not needed
                    }
                    // Everything after the first "param=" is taken as the JSON, and 6 is the
                    // length of "param="; for example "/?version=v2&param={…}" yields "{…}".
                    byte[] body = answer(target.substring(target.indexOf("param=") + 6)).getBytes(StandardCharsets.UTF_8);
                    OutputStream out = socket.getOutputStream();
                    // Content-Length together with Connection: close tells Volley exactly where
                    // the body ends.
                    out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n")
                            .getBytes(StandardCharsets.US_ASCII));
                    out.write(body);
                } catch (Exception e) {
                    // closed by stopServer
                }
            }
        });
        // Daemon, so a thread still blocked in accept cannot keep the JVM running.
        accept.setDaemon(true);
        accept.start();
        // getUrlWithV2's output is appended right after "param=", so answer parses exactly what
        // the app produced.
        host = "http://127.0.0.1:" + server.getLocalPort() + "/?version=v2&param=";
    }

    private static String answer(String rawParam) throws Exception {
        // Decoding accepts both the raw form and a percent-encoded form of the param.
        JSONObject param = new JSONObject(URLDecoder.decode(rawParam, "UTF-8"));
        // Checked before the token, so the action broken always gets an HTML body.
        if ("broken".equals(param.optString("action"))) {
            return "<html>502</html>";
        } else if ("tk-7".equals(param.optString("token"))) {
            return "{\"status\":200,\"description\":\"成功\",\"response\":{\"home_id\":" + param.optInt("user_id") + "}}";
        }
        // Any other token, an empty one included, gets status 904 with an empty array as its
        // response.
        return "{\"status\":904,\"description\":\"token失效\",\"response\":[]}";
    }

    @After
    public void stopServer() throws Exception {
        server.close();
        // UserManage is a shared instance, so the user a test logged in is cleared here.
        UserManage.instance().outLogin();
    }

    private String get(JSONObject param) throws Exception {
        // A fresh queue for each call, stopped again before returning.
        RequestQueue queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());
        // A one-slot array lets the lambdas store the reply, and a failed request stores the
        // marker "error" instead.
        String[] reply = new String[1];
        String url = host + HttpClient.getUrlWithV2(param);
        queue.add(new MyRequest(url, response -> reply[0] = response, error -> reply[0] = "error"));
        // Volley delivers its callbacks on the main looper, which Robolectric runs only when
        // idled. Each 10 ms step therefore idles it, and 500 steps cap the wait near 5 s, after
        // which null is returned.
        for (int i = 0; i < 500 && reply[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        queue.stop();
        return reply[0];
    }

    @Test
    public void loggedInRequestCarriesTokenAndIdAndReadsTheReply() throws Exception {
        UserBean user = new UserBean();
        // tk-7 is the token answer accepts, so the id 7 set here should come back as home_id.
        user.setUserBean(7, "1", "tk-7");
        UserManage.instance().setUserBean(user);

        String reply = get(new JSONObject().put("action", "userInfo"));

        JsonHandlerUtils json = new JsonHandlerUtils();
        assertEquals(200, json.getResultCode(reply));
        assertEquals("成功", json.toDescription(reply));
        assertEquals(7, json.toJsonObjectResult(reply).getInt("home_id"));
    }

    @Test
    public void loggedOutRequestSendsEmptyTokenAndIsRefused() throws Exception {
        JSONObject param = new JSONObject().put("action", "userInfo");
        String reply = get(param);

        // getUrlWithV2 wrote the logged-out defaults into param itself: an empty token and user_id
        // 0.
        assertEquals("", param.getString("token"));
        assertEquals(0, param.getInt("user_id"));
        JsonHandlerUtils json = new JsonHandlerUtils();
        assertEquals(904, json.getResultCode(reply));
        // The 904 reply carries an empty array, so the array result has length 0.
        assertEquals(0, json.toJsonArrayResult(reply).length());
    }

    @Test
    public void replyThatIsNotJsonFallsBack() throws Exception {
        String reply = get(new JSONObject().put("action", "broken"));

        JsonHandlerUtils json = new JsonHandlerUtils();
        // For an HTML body the helpers fall back to 0, an empty description and null instead of
        // throwing.
        assertEquals(0, json.getResultCode(reply));
        assertEquals("", json.toDescription(reply));
        assertNull(json.toJsonObjectResult(reply));
        assertNull(json.toJsonArrayResult(reply));
    }
}
