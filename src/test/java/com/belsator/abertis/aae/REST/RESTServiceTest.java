/*
 * Runs RESTService against a local HTTP server that records what it receives, then checks how GET
 * and POST carry the same parameters. Each call builds an intent with the URL, verb, params and a
 * ResultReceiver. It runs the service synchronously through handleIntent and reads back the status
 * code and result bundle. The field seen holds only the latest request, so each assertion must
 * follow its own call.
 */
package com.belsator.abertis.aae.REST;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class RESTServiceTest {

    private HttpServer server;
    private String seen;

    @Before
    public void start() throws Exception {
        // Port 0 lets the OS pick a free port. call() reads it back from getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            // Records method, raw query and body separated by spaces. A GET with no body ends in a
            // trailing space, and a POST with no query shows "null".
            seen = exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " "
                    + new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
            byte[] body = "{\"ok\":true}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private Bundle call(int verb, Bundle params) {
        final Bundle[] reply = new Bundle[1];
        final int[] code = new int[1];
        Intent intent = new Intent();
        intent.setData(Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + "/Auth"));
        intent.putExtra(RESTService.EXTRA_HTTP_VERB, verb);
        intent.putExtra(RESTService.EXTRA_PARAMS, params);
        // With a null Handler, onReceiveResult runs on the sending thread, so the arrays are
        // filled by the time handleIntent returns.
        intent.putExtra(RESTService.EXTRA_RESULT_RECEIVER, new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                code[0] = resultCode;
                reply[0] = resultData;
            }
        });
        Robolectric.buildIntentService(RESTService.class, intent).create().handleIntent();
        assertEquals(200, code[0]);
        return reply[0];
    }

    @Test
    public void getEncodesValuesTwiceAndPostSendsAFormAndBothDeliverTheBody() {
        Bundle params = new Bundle();
        params.putString("extent", "1,2|3");
        params.putString("skipped", null);
        assertEquals("{\"ok\":true}", call(RESTService.GET, params).getString(RESTService.REST_RESULT));
        // "1,2|3" is percent-encoded twice: "," becomes %2C and then %252C, and "|" becomes %7C
        // and then %257C. "skipped", whose value is null, is left out of both requests.
        assertEquals("GET extent=1%252C2%257C3 ", seen);

        call(RESTService.POST, params);
        assertEquals("POST null extent=1%2C2%7C3", seen);
    }
}
