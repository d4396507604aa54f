// Stand-in server for this machine's tests and example: it answers, over HTTPS on 127.0.0.1:443, for the
// plug-in's face service (face.service.example), the stat servers (stat*.example) and the identity SDK's
// server (iauth.wecity.example); stubs/hosts maps those names here. Its answers come from stubs/server-data.json.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    private static HttpsServer server;
    private static JSONObject data;
    private static final List<String> stats = new CopyOnWriteArrayList<String>();
    // 按SDK token记录下发的动作序列
    private static final Map<String, String> sequences = new ConcurrentHashMap<String, String>();
    // OCR token -> SDK token
    private static final Map<String, String> ocrTokens = new ConcurrentHashMap<String, String>();
    private static final Random random = new Random();

    /**
     * Starts the server once per JVM; the key store is the trust store named by javax.net.ssl.trustStore.
     */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        data = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/server-data.json")), StandardCharsets.UTF_8));
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stub-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    /**
     * The decoded query strings of the stat requests received so far.
     */
    public static List<String> stats() {
        return stats;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        JSONObject answer = null;
        if (path.equals("/check")) {
            answer = new JSONObject();
            String userId = query == null ? "" : query.replaceFirst("^userId=", "");
            answer.put("result", String.valueOf(data.getJSONArray("users").contains(userId)));
        } else if (path.equals("/stat")) {
            stats.add(query);
            answer = new JSONObject();
        } else if ("POST".equals(exchange.getRequestMethod())) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            JSONObject request = JSON.parseObject(body.toString(StandardCharsets.UTF_8.name()));
            answer = api(path.substring(1), request == null ? new JSONObject() : request);
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject api(String name, JSONObject body) {
        JSONObject tokens = data.getJSONObject("tokens");
        String token = body.getString("Token");
        switch (name) {
            case "GetConfig": {
                String signature = body.getString("Signature");
                JSONObject refused = signature == null ? null : data.getJSONObject("refused").getJSONObject(signature);
                if (refused != null) {
                    return refused;
                }
                if (signature == null || !tokens.containsKey(signature)) {
                    return answer(1001, "token无效");
                }
                return answer(0, "").fluentPut("Config", tokens.getJSONObject(signature).getJSONObject("Config"));
            }
            case "GetActionSequence": {
                if (token == null || !tokens.containsKey(token)) {
                    return answer(1001, "token无效");
                }
                // 两个随机动作：1 张嘴，2 眨眼
                JSONArray sequence = new JSONArray();
                sequence.add(1 + random.nextInt(2));
                sequence.add(1 + random.nextInt(2));
                sequences.put(token, sequence.toJSONString());
                return answer(0, "").fluentPut("Sequence", sequence);
            }
            case "OcrUpload": {
                if (token == null || !tokens.containsKey(token)) {
                    return answer(1001, "token无效");
                }
                String image = body.getString("Image");
                if (image == null || Base64.getDecoder().decode(image).length == 0) {
                    return answer(2001, "图片为空");
                }
                String ocrToken = UUID.randomUUID().toString();
                ocrTokens.put(ocrToken, token);
                return answer(0, "").fluentPut("OcrToken", ocrToken);
            }
            case "OcrResult": {
                String owner = body.getString("OcrToken") == null ? null : ocrTokens.get(body.getString("OcrToken"));
                if (owner == null) {
                    return answer(2002, "OCR token无效");
                }
                JSONObject card = tokens.getJSONObject(owner).getJSONObject("Card");
                String[] keys = body.getIntValue("Side") == 0
                        ? new String[]{"Name", "IdCard", "Address"} : new String[]{"Authority", "ValidDate"};
                JSONObject result = answer(0, "");
                for (String key : keys) {
                    result.put(key, card.getString(key));
                }
                return result;
            }
            case "CheckIdInfo":
                return registered(body) ? answer(0, "") : answer(3001, "姓名与身份证号不一致");
            case "LiveDetect": {
                if (!registered(body)) {
                    return answer(3001, "姓名与身份证号不一致");
                }
                String issued = token == null ? null : sequences.get(token);
                JSONArray sequence = body.getJSONArray("Sequence");
                if (issued == null || sequence == null || !issued.equals(sequence.toJSONString())) {
                    return answer(4001, "动作序列不一致");
                }
                return answer(0, "");
            }
            default:
                return null;
        }
    }

    private static boolean registered(JSONObject body) {
        for (Object item : data.getJSONArray("registry")) {
            JSONObject person = (JSONObject) item;
            if (person.getString("Name").equals(body.getString("Name"))
                    && person.getString("IdCard").equalsIgnoreCase(String.valueOf(body.getString("IdCard")))) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject answer(int code, String message) {
        JSONObject answer = new JSONObject();
        answer.put("ErrorCode", code);
        answer.put("ErrorMsg", message);
        return answer;
    }
}
