// Stand-in for the web portal (the real one relays commands to the house's cube and can't be had
// here). A small SOAP 1.1 server on 127.0.0.1 that keeps a house per account, read from a plain
// data file (houses.txt), and answers login, logout, getMaxCubeState and the room commands from
// that state. Run: java stubs/portal/PortalStub.java [stubs/portal/houses.txt] [port 8642]
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Answers each SOAP call from accounts and rooms read once from the data file at start, so login
 * checks and room commands act only on that in-memory state. Changes made by setAutoMode,
 * setPermanentTemperature and setTemporaryTemperature take effect at once and are neither written
 * back to the file nor sent to any device. Sessions have no timer here; they end only on logout or
 * when expireSessions is called. The public setTemperature, temperature, mode and until methods
 * let the caller change or read a room's state directly, outside any SOAP call.
 */
public class PortalStub {

    public static final String LOGIN_REFUSED = "Unknown user or wrong password";
    public static final String NOT_AUTHENTICATED = "Subject is not authenticated";
    public static final String NO_CUBE = "No cube is assigned to this account";

    static class Device {
        String name, radioState, initState;
        boolean batteryLow, transmitError, windowOpen, uninitialized;
    }

    static class Room {
        int id;
        String name, mode;
        double eco, comfort, temperature;
        long until; // 0: none
        final Map<String, String[]> week = new LinkedHashMap<>(); // day -> "HH:mm=temp" slices
        final List<Device> devices = new ArrayList<>();
    }

    static class Account {
        String password;
        final List<Room> rooms = new ArrayList<>();
    }

    public final Map<String, Account> accounts = new HashMap<>();
    final Map<String, Account> sessions = new HashMap<>();
    private HttpServer server;

    public static void main(String[] args) throws Exception {
        PortalStub stub = start(args.length > 1 ? Integer.parseInt(args[1]) : 8642,
                args.length > 0 ? args[0] : "stubs/portal/houses.txt");
        System.out.println("Portal stand-in on http://127.0.0.1:" + stub.server.getAddress().getPort() + "/cube");
    }

    public static PortalStub start(int port, String dataFile) throws Exception {
        PortalStub stub = new PortalStub();
        stub.load(Files.readAllLines(Paths.get(dataFile)));
        stub.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        stub.server.createContext("/", stub::handle);
        stub.server.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    /** Ends every session, as the portal does when they time out. */
    public synchronized void expireSessions() {
        sessions.clear();
    }

    /** Sets a room's temperature as if changed at the thermostat. */
    public synchronized void setTemperature(String user, int roomId, double temperature) {
        room(accounts.get(user), roomId).temperature = temperature;
    }

    public synchronized double temperature(String user, int roomId) {
        return room(accounts.get(user), roomId).temperature;
    }

    public synchronized String mode(String user, int roomId) {
        return room(accounts.get(user), roomId).mode;
    }

    public synchronized long until(String user, int roomId) {
        return room(accounts.get(user), roomId).until;
    }

    // account <user> <password> | room <id> <eco> <comfort> <temp> <mode> <until|-> <name>
    // day <Day|*> <HH:mm=temp>... | device <radio> <init> <flags|-> <name>
    void load(List<String> lines) {
        Account account = null;
        Room room = null;
        for (String line : lines) {
            String[] f = line.trim().split("\\s+");
            if (line.trim().isEmpty() || f[0].startsWith("#"))
                continue;
            switch (f[0]) {
                case "account":
                    account = new Account();
                    account.password = f[2];
                    accounts.put(f[1], account);
                    break;
                case "room":
                    room = new Room();
                    room.id = Integer.parseInt(f[1]);
                    room.eco = Double.parseDouble(f[2]);
                    room.comfort = Double.parseDouble(f[3]);
                    room.temperature = Double.parseDouble(f[4]);
                    room.mode = f[5];
                    room.until = f[6].equals("-") ? 0 : LocalDateTime.parse(f[6])
                            .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
                    room.name = rest(line, 7);
                    account.rooms.add(room);
                    break;
                case "day":
                    String[] slices = java.util.Arrays.copyOfRange(f, 2, f.length);
                    for (DayOfWeek d : DayOfWeek.values()) {
                        String name = d.getDisplayName(java.time.format.TextStyle.FULL, Locale.ENGLISH);
                        if (f[1].equals("*") || f[1].equals(name))
                            room.week.put(name, slices);
                    }
                    break;
                case "device":
                    Device device = new Device();
                    device.radioState = f[1];
                    device.initState = f[2];
                    device.batteryLow = f[3].contains("batteryLow");
                    device.transmitError = f[3].contains("transmitError");
                    device.windowOpen = f[3].contains("windowOpen");
                    device.uninitialized = f[3].contains("uninitialized");
                    device.name = rest(line, 4);
                    room.devices.add(device);
                    break;
            }
        }
    }

    private static String rest(String line, int field) {
        return line.trim().split("\\s+", field + 1)[field];
    }

    private static Room room(Account account, int roomId) {
        for (Room r : account.rooms)
            if (r.id == roomId)
                return r;
        return null;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String reply;
        int status = 200;
        try {
            Element envelope = DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder()
                    .parse(exchange.getRequestBody()).getDocumentElement();
            Element header = child(envelope, "Header");
            Element call = child(child(envelope, "Body"), null);
            String session = header == null ? null : text(header, "sessionId");
            reply = answer(call.getLocalName(), call, sessions.get(session), session);
        } catch (Fault fault) {
            status = 500;
            reply = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + fault.getMessage()
                    + "</faultstring></soap:Fault>";
        } catch (Exception e) {
            status = 500;
            reply = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(e.toString())
                    + "</faultstring></soap:Fault>";
        }
        byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope "
                + "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + reply
                + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static class Fault extends Exception {
        Fault(String text) {
            super(text);
        }
    }

    private String answer(String method, Element call, Account account, String session) throws Fault {
        if (method.equals("login")) {
            Account a = accounts.get(text(call, "username"));
            if (a == null || !a.password.equals(text(call, "password")))
                throw new Fault(LOGIN_REFUSED);
            String id = UUID.randomUUID().toString();
            sessions.put(id, a);
            return "<loginResponse><sessionId>" + id + "</sessionId></loginResponse>";
        }
        if (account == null)
            throw new Fault(NOT_AUTHENTICATED);
        if (method.equals("logout")) {
            sessions.remove(session);
            return "<logoutResponse><result>true</result></logoutResponse>";
        }
        if (method.equals("getMaxCubeState")) {
            if (account.rooms.isEmpty())
                throw new Fault(NO_CUBE);
            return "<getMaxCubeStateResponse>" + state(account) + "</getMaxCubeStateResponse>";
        }
        Room room = room(account, Integer.parseInt(text(call, "roomId")));
        if (room != null) {
            switch (method) {
                case "setAutoMode":
                    String[] slice = currentSlice(room);
                    room.mode = "Auto";
                    room.temperature = Double.parseDouble(slice[1]);
                    String[] end = slice[0].split(":");
                    room.until = LocalDate.now().atStartOfDay().plusHours(Integer.parseInt(end[0]))
                            .plusMinutes(Integer.parseInt(end[1])).atZone(ZoneId.systemDefault()).toInstant()
                            .toEpochMilli();
                    break;
                case "setPermanentTemperature":
                    room.mode = "Permanently";
                    room.temperature = Double.parseDouble(text(call, "temperature"));
                    room.until = 0;
                    break;
                case "setTemporaryTemperature":
                    room.mode = "Temporary";
                    room.temperature = Double.parseDouble(text(call, "temperature"));
                    room.until = Long.parseLong(text(call, "until"));
                    break;
                default:
                    throw new Fault("Unknown method " + method);
            }
        }
        return "<" + method + "Response><result>" + (room != null) + "</result></" + method + "Response>";
    }

    /** Today's first slice that ends later than now, else today's last: {end, temperature} */
    private static String[] currentSlice(Room room) {
        String[] slices = room.week.get(LocalDate.now().getDayOfWeek()
                .getDisplayName(java.time.format.TextStyle.FULL, Locale.ENGLISH));
        String now = new SimpleDateFormat("HH:mm").format(new java.util.Date());
        for (String slice : slices)
            if (slice.split("=")[0].compareTo(now) > 0)
                return slice.split("=");
        return slices[slices.length - 1].split("=");
    }

    private static String state(Account account) {
        StringBuilder xml = new StringBuilder("<time>" + System.currentTimeMillis() + "</time><rooms>");
        for (Room r : account.rooms) {
            String preset = r.temperature == r.eco ? "Eco" : r.temperature == r.comfort ? "Comfort" : "Normal";
            xml.append("<room><id>").append(r.id).append("</id><name>").append(escape(r.name))
                    .append("</name><temperature>").append(r.temperature).append("</temperature><ecoTemperature>")
                    .append(r.eco).append("</ecoTemperature><comfortTemperature>").append(r.comfort)
                    .append("</comfortTemperature><mode>").append(r.mode).append("</mode><presetName>")
                    .append(preset).append("</presetName><until>").append(r.until == 0 ? "" : r.until)
                    .append("</until><weekProgram>");
            for (Map.Entry<String, String[]> day : r.week.entrySet()) {
                xml.append("<day><name>").append(day.getKey()).append("</name>");
                for (String slice : day.getValue())
                    xml.append("<slice><end>").append(slice.split("=")[0]).append("</end><temperature>")
                            .append(slice.split("=")[1]).append("</temperature></slice>");
                xml.append("</day>");
            }
            xml.append("</weekProgram><devices>");
            for (Device d : r.devices)
                xml.append("<device><name>").append(escape(d.name)).append("</name><radioState>")
                        .append(d.radioState).append("</radioState><initState>").append(d.initState)
                        .append("</initState><batteryLow>").append(d.batteryLow).append("</batteryLow><transmitError>")
                        .append(d.transmitError).append("</transmitError><windowOpen>").append(d.windowOpen)
                        .append("</windowOpen><uninitialized>").append(d.uninitialized)
                        .append("</uninitialized></device>");
            xml.append("</devices></room>");
        }
        return xml.append("</rooms>").toString();
    }

    private static Element child(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName())))
                return (Element) n;
        return null;
    }

    private static String text(Element parent, String localName) {
        Element e = child(parent, localName);
        return e == null ? null : e.getTextContent().trim();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
