// Stand-in for the tracking server (stubs/, see README). The app's URLs stay as they are: start()
// listens on loopback and points the JVM's http.proxyHost/http.proxyPort at itself, so every
// plain-HTTP request of the app reaches it, whatever the host name. It does the server's work on
// what it receives: registers phones, answers the registration check, stores frames, lists the
// other phones' last positions as contacts, keeps contact messages and ad clicks.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TrackingServer {

    /** A registered phone and the last frame it sent. */
    public static class Phone {
        public final String imei;
        public final String email;
        public final String id;
        public final String name;
        public final int plan;
        public String[] lastFrame;
        public String lastFrameReceived;

        Phone(String imei, String email, String id, int plan) {
            this.imei = imei;
            this.email = email;
            this.id = id;
            this.name = "Móvil " + id;
            this.plan = plan;
        }
    }

    /** Every frame received, split on '*' as GpsFrame.toFrameString joins it. */
    public final List<String[]> frames = Collections.synchronizedList(new ArrayList<String[]>());
    /** Every contact form received. */
    public final List<Map<String, String>> messages = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** Every ad click received, as its query parameters. */
    public final List<Map<String, String>> clicks = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private final Map<String, Phone> phones = new LinkedHashMap<>();
    private final int plan;
    private final HttpServer http;
    private int nextId = 1001;

    private TrackingServer(int plan) throws IOException {
        this.plan = plan;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/home/server/consultasAndroid.php", exchange(this::consultas));
        http.createContext("/home/server/driverAndroid.php", exchange(this::trama));
        http.createContext("/home/server/consultasPublicidad2.php", exchange(this::publicidad));
        http.createContext("/contactenos.php", exchange(this::contactenos));
    }

    /** Starts the server on loopback; phones it registers get the given plan (1, 2 or 3). */
    public static TrackingServer start(int plan) throws IOException {
        TrackingServer server = new TrackingServer(plan);
        server.http.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.http.getAddress().getPort()));
        return server;
    }

    public void stop() {
        http.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    public synchronized Phone phone(String imei) {
        return phones.get(imei);
    }

    private synchronized String consultas(Map<String, String> query, String body) throws JSONException {
        String consulta = String.valueOf(query.get("consulta"));
        if (consulta.equals("registraMovil")) {
            String imei = query.get("idmovil");
            Phone phone = phones.get(imei);
            if (phone == null) {
                phone = new Phone(imei, query.get("email"), String.valueOf(nextId++), plan);
                phones.put(imei, phone);
            }
            JSONObject answer = new JSONObject().put("mensaje", "ok").put("idMovil", phone.id);
            // RegistroActivity strips the first and last character of this answer
            return "\"" + answer + "\"";
        }
        if (consulta.equals("verificaRegistro2")) {
            Phone phone = phones.get(query.get("idmovil"));
            if (phone == null) {
                return new JSONObject().put("mensaje", "Mobile is not registered.").toString();
            }
            JSONObject resultado = new JSONObject().put("nombre", phone.name).put("idMovil", phone.id)
                    .put("estado", "1").put("idplan", String.valueOf(phone.plan));
            return new JSONObject().put("mensaje", "OK").put("resultado", resultado).toString();
        }
        if (consulta.equals("listacontactos")) {
            Phone asking = byId(query.get("idmovil"));
            JSONArray answer = new JSONArray();
            if (asking == null) {
                return answer.put(new JSONObject().put("mensaje", "Mobile is not registered.")).toString();
            }
            answer.put(new JSONObject().put("mensaje", "OK"));
            for (Phone phone : phones.values()) {
                if (phone != asking && phone.lastFrame != null) {
                    String[] f = phone.lastFrame;
                    answer.put(new JSONObject().put("idMovil", phone.id).put("nombre", phone.name)
                            .put("descripcion", phone.email).put("fechahora", f[2]).put("latitud", f[3])
                            .put("longitud", f[4]).put("velocidad", f[5]).put("altitud", f[6])
                            .put("evento", f[8]).put("fechasystem", phone.lastFrameReceived));
                }
            }
            return answer.toString();
        }
        return new JSONObject().put("mensaje", "Unknown query.").toString();
    }

    private synchronized String trama(Map<String, String> query, String body) throws JSONException {
        String[] fields = String.valueOf(query.get("trama")).split("\\*");
        Phone phone = fields.length == 9 ? phones.get(fields[1]) : null;
        if (phone == null) {
            return new JSONObject().put("mensaje", "Mobile is not registered.").toString();
        }
        frames.add(fields);
        phone.lastFrame = fields;
        phone.lastFrameReceived = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        return new JSONObject().put("mensaje", "OK").toString();
    }

    private String publicidad(Map<String, String> query, String body) {
        if (!"click".equals(query.get("consulta"))) {
            return "";
        }
        clicks.add(query);
        return "ok";
    }

    private String contactenos(Map<String, String> query, String body) {
        Map<String, String> form = parse(body);
        if (String.valueOf(form.get("mensaje")).isEmpty()) {
            return "<script>alert('Mensaje vacío');document.location.href='contacto.php'</script>";
        }
        messages.add(form);
        return "<script>alert('Gracias, su mensaje fue recibido');document.location.href='contacto.php'</script>";
    }

    private Phone byId(String id) {
        for (Phone phone : phones.values()) {
            if (phone.id.equals(id)) {
                return phone;
            }
        }
        return null;
    }

    private interface Answer {
        String answer(Map<String, String> query, String body) throws Exception;
    }

    private static HttpHandler exchange(final Answer answer) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body;
                try (InputStream in = exchange.getRequestBody()) {
                    body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                System.out.println("[tracking server] " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
                byte[] reply;
                int status = 200;
                try {
                    reply = answer.answer(parse(exchange.getRequestURI().getRawQuery()), body).getBytes(StandardCharsets.UTF_8);
                } catch (Exception e) {
                    status = 500;
                    reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
                }
                exchange.sendResponseHeaders(status, reply.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply);
                }
            }
        };
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded == null) {
            return values;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }
}
