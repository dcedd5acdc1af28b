package unnamed;

import android.util.Xml;

import com.elneren.common.model.Configuration;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * SOAP 1.1 client of the web portal, which relays commands to the cube. It keeps the session of
 * the last login. A portal that cannot be reached throws UncheckedIOException.
 */
public class SoapClient {

    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static SoapClient instance;
    private String sessionId;

    public static synchronized SoapClient getInstance() {
        if (instance == null)
            instance = new SoapClient();
        return instance;
    }

    /**
     * Opens a session; throws with the portal's fault text when it refuses the login.
     */
    public void login(String user, String password) {
        Object reply = call("login", "username", user, "password", password);
        if (!(reply instanceof SoapData))
            throw new RuntimeException((String) reply);
        sessionId = ((SoapData) reply).get("sessionId");
    }

    public boolean logout() {
        Object reply = call("logout");
        sessionId = null;
        return reply instanceof SoapData && "true".equals(((SoapData) reply).get("result"));
    }

    /**
     * Sends a command; throws with the portal's fault text when the portal refuses it.
     *
     * @return whether the cube took the command
     */
    public boolean sendCommand(Object command) throws Exception {
        Object reply;
        if (command instanceof AutoModeCommand) {
            reply = call("setAutoMode", "roomId", "" + ((AutoModeCommand) command).roomId);
        } else if (command instanceof PermanentTemperatureCommand) {
            PermanentTemperatureCommand c = (PermanentTemperatureCommand) command;
            reply = call("setPermanentTemperature", "roomId", "" + c.roomId, "temperature", "" + c.temperature);
        } else {
            TemporaryTemperatureCommand c = (TemporaryTemperatureCommand) command;
            reply = call("setTemporaryTemperature", "roomId", "" + c.roomId, "temperature", "" + c.temperature,
                    "until", "" + c.until.getTime());
        }
        if (!(reply instanceof SoapData))
            throw new Exception((String) reply);
        return "true".equals(((SoapData) reply).get("result"));
    }

    /**
     * Calls a portal method with name/value pairs as parameters.
     *
     * @return the reply element as SoapData, or the fault text (a String) when the portal refuses
     */
    public Object call(String method, String... params) {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(Configuration.getConfigBaseUrl()).openConnection();
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            http.setConnectTimeout(10000);
            http.setReadTimeout(20000);
            http.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            http.setRequestProperty("SOAPAction", "\"" + method + "\"");
            try (OutputStream out = http.getOutputStream()) {
                out.write(envelope(method, params).getBytes(StandardCharsets.UTF_8));
            }
            InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream();
            try {
                SoapData body = parse(in).child("Body");
                SoapData reply = body.children(null).get(0);
                return reply.getName().equals("Fault") ? reply.get("faultstring") : reply;
            } finally {
                in.close();
                http.disconnect();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new UncheckedIOException(new IOException("Bad reply from the portal", e));
        }
    }

    private String envelope(String method, String... params) throws IOException {
        XmlSerializer xml = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        xml.setOutput(writer);
        xml.startDocument("UTF-8", null);
        xml.setPrefix("soap", ENV);
        xml.startTag(ENV, "Envelope");
        if (sessionId != null)
            xml.startTag(ENV, "Header").startTag("", "sessionId").text(sessionId).endTag("", "sessionId")
                    .endTag(ENV, "Header");
        xml.startTag(ENV, "Body").startTag("", method);
        for (int i = 0; i + 1 < params.length; i += 2)
            xml.startTag("", params[i]).text(params[i + 1]).endTag("", params[i]);
        xml.endTag("", method).endTag(ENV, "Body").endTag(ENV, "Envelope");
        xml.endDocument();
        return writer.toString();
    }

    private static SoapData parse(InputStream in) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(in, "UTF-8");
        parser.nextTag();
        return read(parser);
    }

    private static SoapData read(XmlPullParser parser) throws Exception {
        SoapData data = new SoapData(parser.getName());
        for (int event = parser.next(); event != XmlPullParser.END_TAG; event = parser.next()) {
            if (event == XmlPullParser.START_TAG)
                data.add(read(parser));
            else if (event == XmlPullParser.TEXT)
                data.addText(parser.getText());
        }
        return data;
    }
}
