// Stand-in for the Kakao server (sign-in, profile, friends, link messages, media, story and
// leaderboard), which can't be had here: a small HTTP server on 127.0.0.1 that keeps its own
// users, friendships, app users, sign-in codes, tokens, uploads and scores, and answers from them.
// The example and the tests start it and point Config at it through the kakao.server property.
package kakaoserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KakaoServer {
    private static class User {
        final String id, email, password, nickname;
        final boolean storyUser, messageBlocked;
        int games, bestScore;

        User(String id, String email, String password, String nickname, boolean storyUser, boolean messageBlocked) {
            this.id = id;
            this.email = email;
            this.password = password;
            this.nickname = nickname;
            this.storyUser = storyUser;
            this.messageBlocked = messageBlocked;
        }
    }

    /// Every link message delivered: sender_id, receiver_id, template_id and metainfo.
    public final List<JSONObject> messages = new CopyOnWriteArrayList<JSONObject>();

    private final String clientId, clientSecret;
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, Set<String>> friends = new HashMap<String, Set<String>>();
    /// Users who have signed in to the app and not left it.
    public final Set<String> appUsers = ConcurrentHashMap.newKeySet();
    private final Map<String, String> codes = new HashMap<String, String>();
    /// Access tokens issued and not revoked, with their users' ids.
    public final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
    private final Map<String, byte[]> media = new HashMap<String, byte[]>();
    private HttpServer http;

    /// One app, known by its id and secret; four users, of whom bob already plays the app.
    public KakaoServer(String clientId, String clientSecret) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        addUser(new User("1001", "alice@example.com", "alice-pw", "Alice", true, false));
        addUser(new User("1002", "bob@example.com", "bob-pw", "Bob", false, false));
        addUser(new User("1003", "carol@example.com", "carol-pw", "Carol", false, true));
        addUser(new User("1004", "dave@example.com", "dave-pw", "Dave", false, false));
        befriend("1001", "1002");
        befriend("1001", "1003");
        befriend("1002", "1004");
        appUsers.add("1002");
    }

    private void addUser(User user) {
        users.put(user.id, user);
        friends.put(user.id, new HashSet<String>());
    }

    private void befriend(String a, String b) {
        friends.get(a).add(b);
        friends.get(b).add(a);
    }

    public String start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        http.start();
        return url();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException, JSONException {
        final String path = exchange.getRequestURI().getPath();
        final Map<String, String> params = params(exchange);
        if (path.equals("/oauth/authorize")) {
            signIn(exchange, params);
        } else if (path.equals("/oauth/token")) {
            // grant_type is never read, so any request with a valid code and client credentials
            // gets tokens; the OAuth 2.0 token endpoint that Kakao follows requires grant_type.
            final String user = codes.remove(params.get("code"));
            if (!clientId.equals(params.get("client_id")) || !clientSecret.equals(params.get("client_secret")) || user == null) {
                json(exchange, 400, status(-400, "invalid_grant"));
                return;
            }
            appUsers.add(user);
            // The access token never expires and the refresh token is not stored, so nothing here
            // can renew a session, unlike Kakao's server, whose access tokens expire and are
            // renewed with the refresh token.
            final String access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
            tokens.put(access, user);
            json(exchange, 200, new JSONObject().put("access_token", access).put("refresh_token", refresh)
                    .put("token_type", "bearer"));
        } else if (path.startsWith("/media/") && !path.equals("/media/upload.json")) {
            final byte[] image = media.get(path.substring("/media".length()));
            reply(exchange, image != null ? 200 : 404, "image/png", image != null ? image : new byte[0]);
        } else {
            final String auth = exchange.getRequestHeaders().getFirst("Authorization");
            final User user = auth == null ? null : users.get(tokens.get(auth.replace("Bearer ", "")));
            if (user == null) {
                json(exchange, 401, status(-401, "invalid access token"));
                return;
            }
            json(exchange, 200, api(path, params, user, auth.replace("Bearer ", "")));
        }
    }

    /// The sign-in page: its form posts an email and a password, and a match is redirected to the
    /// app's redirect URI with a new code.
    private void signIn(HttpExchange exchange, Map<String, String> params) throws IOException {
        if (!clientId.equals(params.get("client_id"))) {
            reply(exchange, 400, "text/plain", "unknown app".getBytes(StandardCharsets.UTF_8));
            return;
        }
        for (User user : users.values()) {
            if (user.email.equals(params.get("email")) && user.password.equals(params.get("password"))) {
                final String code = UUID.randomUUID().toString();
                codes.put(code, user.id);
                exchange.getResponseHeaders().set("Location", params.get("redirect_uri") + "?code=" + code);
                reply(exchange, 302, "text/plain", new byte[0]);
                return;
            }
        }
        final String page = "<html><body>" + (params.containsKey("email") ? "<p>Wrong email or password.</p>" : "")
                + "<form method=\"post\" action=\"/oauth/authorize\">"
                + "<input type=\"hidden\" name=\"client_id\" value=\"" + clientId + "\">"
                + "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + params.get("redirect_uri") + "\">"
                + "<input name=\"email\"><input type=\"password\" name=\"password\"><button>Sign in</button>"
                + "</form></body></html>";
        reply(exchange, 200, "text/html", page.getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject api(String path, Map<String, String> params, User user, String token) throws JSONException {
        switch (path) {
        case "/me.json":
            return profile(user).put("status", 0).put("message", "ok");
        case "/friends.json":
            final JSONArray appFriends = new JSONArray(), others = new JSONArray();
            for (String friend : friends.get(user.id))
                (appUsers.contains(friend) ? appFriends : others).put(profile(users.get(friend)));
            return status(0, "ok").put("app_friends_info", appFriends).put("friends_info", others);
        case "/chats/link_v3.json":
            final User receiver = users.get(params.get("receiver_id"));
            if (receiver == null || !friends.get(user.id).contains(receiver.id))
                return status(-400, "the receiver is not a friend");
            if (receiver.messageBlocked)
                return status(-402, "the receiver blocks messages");
            messages.add(new JSONObject().put("sender_id", user.id).put("receiver_id", receiver.id)
                    .put("template_id", params.get("template_id")).put("metainfo", new JSONObject(params.get("metainfo"))));
            return status(0, "sent");
        case "/media/upload.json":
            final byte[] image = Base64.getDecoder().decode(params.getOrDefault("file", ""));
            // PNG keeps its width and height as big-endian ints at bytes 16 and 20.
            final ByteBuffer png = ByteBuffer.wrap(image);
            if (image.length < 24 || png.getInt(12) != 0x49484452 || png.getInt(16) > 1024 || png.getInt(20) > 1024)
                return status(0, "nothing kept: only PNG images up to 1024 pixels a side are");
            final String name = "/" + UUID.randomUUID() + ".png";
            media.put(name, image);
            return status(0, "ok").put("media_path", name);
        case "/story/profile.json":
            return user.storyUser ? status(0, "ok") : status(-21, "not a story user");
        case "/game/start.json":
            return status(0, "ok").put("game_count", ++user.games);
        case "/game/result.json":
            user.bestScore = Math.max(user.bestScore, Integer.parseInt(params.get("score")));
            return status(0, "ok").put("best_score", user.bestScore);
        case "/game/me.json":
            return status(0, "ok").put("best_score", user.bestScore).put("game_count", user.games);
        case "/logout.json":
            tokens.remove(token);
            return status(0, "ok");
        case "/unregister.json":
            appUsers.remove(user.id);
            tokens.values().removeIf(user.id::equals);
            return status(0, "ok");
        default:
            return status(-404, "no such API");
        }
    }

    private JSONObject profile(User user) throws JSONException {
        return new JSONObject().put("user_id", user.id).put("nickname", user.nickname)
                .put("profile_image_url", url() + "/media/profile_" + user.id + ".png")
                .put("hashed_talk_user_id", UUID.nameUUIDFromBytes(user.id.getBytes()).toString())
                .put("message_blocked", user.messageBlocked).put("supported_device", true);
    }

    private static JSONObject status(int status, String message) throws JSONException {
        return new JSONObject().put("status", status).put("message", message);
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        final Map<String, String> params = new HashMap<String, String>();
        final String query = exchange.getRequestURI().getRawQuery();
        final String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            final int eq = pair.indexOf('=');
            if (eq > 0)
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static void json(HttpExchange exchange, int code, JSONObject answer) throws IOException {
        reply(exchange, code, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
