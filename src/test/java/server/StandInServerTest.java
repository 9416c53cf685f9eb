/*
 * Starts StandInServer once on a free port and drives its /ws endpoints over HTTP, reading every
 * reply as JSON. The tests cover token expiry and refresh, GET values decoded twice, EstatTransit
 * items ahead in each direction, the proximity list's order, and alerts kept per device. call
 * leaves each status in code for the checks that follow it.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class StandInServerTest {

    private static int port;
    /**
     * Status of the most recent call; assertTokenExpired and the 404 check read it right after the
     * call they test.
     */
    private static int code;

    /**
     * Runs once for the class, so tokens and alerts persist across tests, and each test uses its
     * own device names to stay apart.
     */
    @BeforeClass
    public static void start() throws IOException {
        // a free port: the app's tests run their own instance on 18089 in Robolectric's class loader
        port = StandInServer.start(0);
    }

    /** The reply to a GET (form null) or a POST of the form; its status goes to code. */
    private static JsonElement call(String path, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/ws/" + path).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(StandardCharsets.ISO_8859_1));
        }
        code = c.getResponseCode();
        // A status of 400 or more is read from getErrorStream, since getInputStream throws for it;
        // the body is parsed as JSON either way.
        try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static String token(String device) throws IOException {
        return call("Auth?device=" + device, null).getAsJsonObject().get("token").getAsString();
    }

    /**
     * An expired token comes back inside a 200 reply, as exception.errorCode, not as an HTTP error
     * status.
     */
    private static void assertTokenExpired(JsonElement reply) {
        assertEquals(200, code);
        assertEquals("TOKEN_EXPIRED", reply.getAsJsonObject().getAsJsonObject("exception").get("errorCode").getAsString());
    }

    @Test
    public void expiredUnknownAndRefreshedTokensAreAnsweredTokenExpiredWithHttp200() throws IOException {
        // A negative lifetime makes a token expire as soon as it is issued; finally puts back one
        // hour (3600000 ms) so that the other tests get lasting tokens.
        StandInServer.setTokenLifetime(-1);
        try {
            assertTokenExpired(call("GetAlerts?token=" + token("dev-expired"), null));
        } finally {
            StandInServer.setTokenLifetime(3600000);
        }
        assertTokenExpired(call("GetAlerts?token=0123abcd", null));

        String old = token("dev-refresh");
        // Auth given the device's current token refreshes it: a new token with a later
        // expirationDate, after which the old token counts as expired.
        JsonObject auth = call("Auth?device=dev-refresh&token=" + old, null).getAsJsonObject();
        assertEquals(1, auth.get("versionCode").getAsInt());
        assertTrue(auth.get("expirationDate").getAsLong() > System.currentTimeMillis());
        assertTokenExpired(call("GetAlerts?token=" + old, null));
        assertTrue(call("GetAlerts?token=" + auth.get("token").getAsString(), null).isJsonArray());
    }

    @Test
    public void getValuesAreDecodedTwice() throws IOException {
        // Encoding twice turns the comma into %2C, then into %252C; the server's two decodings
        // give the comma back, so both ids are found.
        String ids = URLEncoder.encode(URLEncoder.encode("ASE107,ASE107", "UTF-8"), "UTF-8");
        assertEquals(2, call("GetAreasServei?lang=es&token=" + token("dev-decode") + "&id=" + ids, null).getAsJsonArray().size());
    }

    @Test
    public void estatTransitAnswersTheItemsAheadInTheDirectionWithTheirDistance() throws IOException {
        String at110 = "EstatTransit?road=AP-7&pk=110&lon=2.08491&lat=41.56359&tomtom=false&token=" + token("dev-transit");
        JsonArray inc = call(at110 + "&direction=Inc", null).getAsJsonObject().getAsJsonArray("incidencias");
        assertEquals(1, inc.size());
        assertEquals("OBR116", inc.get(0).getAsJsonObject().get("id").getAsString());
        assertEquals(6000, inc.get(0).getAsJsonObject().get("dist").getAsInt(), 20);

        JsonObject dec = call(at110 + "&direction=Dec", null).getAsJsonObject();
        assertEquals(1, dec.getAsJsonArray("incidencias").size());
        assertEquals("INC102", dec.getAsJsonArray("incidencias").get(0).getAsJsonObject().get("id").getAsString());
        assertEquals(8000, dec.getAsJsonArray("incidencias").get(0).getAsJsonObject().get("dist").getAsInt(), 20);
        assertEquals(0, dec.getAsJsonArray("radars").size());
    }

    @Test
    public void proximityListIsSortedByDistance() throws IOException {
        JsonArray pois = call("CercaliaServlet", "token=token&cmd=prox&mocs=gdd&mo=41.5612%2C2.0905&rqpoicats=D00GAS&rad=50000&num=30")
                .getAsJsonObject().getAsJsonObject("cercalia").getAsJsonObject("proximity").getAsJsonObject("poilist").getAsJsonArray("poi");
        assertEquals(3, pois.size());
        String order = "";
        int last = -1;
        for (JsonElement p : pois) {
            order += p.getAsJsonObject().get("id").getAsString() + " ";
            // last starts at -1 so that the first routedist always passes; each later one must be
            // no less than the one before it.
            assertTrue(p.getAsJsonObject().get("routedist").getAsInt() >= last);
            last = p.getAsJsonObject().get("routedist").getAsInt();
        }
        assertEquals("GAS110 GAS107 GAS101 ", order);
    }

    @Test
    public void alertsAreKeptPerDevice() throws IOException {
        String a = token("dev-alerts-a"), b = token("dev-alerts-b");
        String form = "&status=S&start_lon=2.0&start_lat=41.5&start_name=Granollers&end_lon=2.16982&end_lat=41.62718"
                + "&end_name=Girona&weekdays=1111100&weektime=28800000&step_lon=&step_lat=&step_name=&punctual=";
        // The form begins with &, so alert is empty here and a new alert is made; the reply holds
        // its id.
        int id = call("NewAlert", "token=" + a + "&alias=Feina&alert=" + form).getAsJsonObject().get("id").getAsInt();
        // Passing that id in alert replaces the alert rather than adding one, so device a still
        // has one alert, now called Casa.
        call("NewAlert", "token=" + a + "&alias=Casa&alert=" + id + form);
        JsonArray mine = call("GetAlerts?token=" + a, null).getAsJsonArray();
        assertEquals(1, mine.size());
        assertEquals("Casa", mine.get(0).getAsJsonObject().get("alias").getAsString());
        assertEquals(0, call("GetAlerts?token=" + b, null).getAsJsonArray().size());

        // A delete by another device answers 404 and leaves the alert in place; the owner's delete
        // then removes it.
        call("DelAlert", "token=" + b + "&alert=" + id);
        assertEquals(404, code);
        call("DelAlert", "token=" + a + "&alert=" + id);
        assertEquals(0, call("GetAlerts?token=" + a, null).getAsJsonArray().size());
    }
}
