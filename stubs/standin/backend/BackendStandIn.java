// Stand-in for the app's backend server, which cannot be had: one loopback HTTPS server (TLS from
// standin.TlsSupport) answering every path the app's HTTP code calls, from the state kept in
// BackendState.
//   IM REST (im_url; form posts with access_token; the ServiceInfo it hands out names this
//   server's own port as im_port): user/login, user/login/auto, user/logout, user/update,
//   user/get2, user/channelId/set, user/getRoomNumberByUserId, nearby/user,
//   friends/attention/add, friends/remark, friends/delete, room/list/his, room/get, room/add,
//   room/update, room/member/update, room/member/delete, room/delete, room/invite,
//   room/getUserInfoByRoomNum.
//   sipact (/api/sipact.php and /api/sipactV2.php; JSON with op, id, ts, sig): retr_service_info,
//   check_user, retr_sip_auth_key, report_audio (SIP quality upload), upload_contacts,
//   retr_company_members, retr_vip_invite_list, invite_friend, create_room_call, join_room_call,
//   active_pc_challenge, retr_notices.
//   File server: POST /ul (chat files) and /ul/photo (avatars) with the X-* headers, POST /dl
//   (download by p, s and hash), GET /photo/{n}/{userId}.jpg.
//   Update server: GET /version.xml and /apk/{name}.apk.
//   User centre: /service_api/get_phone_domains, get_all_domains, get_webrtc_config,
//   report_event, upload_log. Parametric centre: /restfulApi/ParamEx/getVoipAddrByDomain.
//   /restfulApi/MyIBC/disabledBindDSNByCodeSign (device unbinding).
// Answers: {resultCode, resultMsg, data} (resultCode 1 = success) on the IM, sipact and centre
// APIs; {code, err_code, err_msg, url} on the file server (err_code 5 = bad token).
// With connectPusher, the IM calls that the real backend tells other users about (room member
// added, removed or renamed, room renamed, notice set, room deleted) push to them over XMPP from
// the service account 10005 once the change is made; without it nothing is pushed.
// Start from code with start(port) (alsoOn(port) for more ports) / stop(), or from a shell:
//   java -cp <classes and dependencies> standin.backend.BackendStandIn [port]
//        [--also port]... [--user phone:nickname[:domain]]... [--ca-out file.pem]
package standin.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.X509TrustManager;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Method;
import fi.iki.elonen.NanoHTTPD.Response;
import standin.TlsSupport;

import standin.backend.BackendState.Account;
import standin.backend.BackendState.Refusal;

/**
 * Each server, including those added by alsoOn, hands every request to handle, so all ports share
 * one BackendState and one pusher. handle reads the whole body by Content-Length and sends any GET
 * to get. Other requests go by path: /api/sipact to sipact, the upload paths to upload, /dl to
 * download, /service_api/ and /restfulApi/ to centre, and anything else, form-decoded, to im. The
 * JSON answers go through envelope, which turns a Refusal into its code and any other exception
 * into BAD_REQUEST, still as HTTP 200. Pushes the state queues are sent only after an im call.
 */
public final class BackendStandIn {

    private static final String HOST = "127.0.0.1";
    private static final String JSON_TYPE = "application/json; charset=utf-8";
    private static final Pattern PHOTO = Pattern.compile("^/photo/\\d+/(\\d+)\\.jpg$");
    private static final Pattern APK = Pattern.compile("^/apk/(.+)\\.apk$");

    private final BackendState state = new BackendState();
    private final Server server;
    private final List<Server> others = new ArrayList<>();
    private volatile XmppPusher pusher;

    private final class Server extends NanoHTTPD {
        Server(int port) {
            super(HOST, port);
        }

        @Override
        public Response serve(IHTTPSession session) {
            return handle(session);
        }
    }

    private BackendStandIn(int port) {
        server = new Server(port);
    }

    /** Starts a server on a free loopback port. */
    public static BackendStandIn start() throws IOException {
        return start(0);
    }

    /** Starts a server on the given loopback port (0 for any free one). */
    public static BackendStandIn start(int port) throws IOException {
        BackendStandIn standIn = new BackendStandIn(port);
        TlsSupport.makeSecure(standIn.server);
        standIn.server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        return standIn;
    }

    /**
     * Answers on port too, from the same state: the app reaches the user centre at fixed ports
     * (NetworkConstants) and this server at the channel's address.
     */
    public BackendStandIn alsoOn(int port) throws IOException {
        Server other = new Server(port);
        TlsSupport.makeSecure(other);
        other.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        others.add(other);
        return this;
    }

    public void stop() {
        server.stop();
        for (Server other : others) {
            other.stop();
        }
        if (pusher != null) {
            pusher.close();
        }
    }

    /**
     * Logs the push account (XmppPusher.SERVICE_ACCOUNT, which must exist there) in to the XMPP
     * server of domain; from then on changes are pushed to the users they concern.
     */
    public void connectPusher(String host, int port, String domain, String password,
                              X509TrustManager trustManager) throws Exception {
        pusher = XmppPusher.connect(host, port, domain, XmppPusher.SERVICE_ACCOUNT, password, trustManager);
    }

    /** The loopback address the app stores as its server IP. */
    public String host() {
        return HOST;
    }

    public int port() {
        return server.getListeningPort();
    }

    public BackendState state() {
        return state;
    }

    public static void main(String[] args) throws Exception {
        int port = 8443;
        String caOut = null;
        List<String[]> users = new ArrayList<>();
        List<Integer> also = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if ("--also".equals(args[i]) && i + 1 < args.length) {
                also.add(Integer.parseInt(args[++i]));
            } else if ("--user".equals(args[i]) && i + 1 < args.length) {
                users.add(args[++i].split(":"));
            } else if ("--ca-out".equals(args[i]) && i + 1 < args.length) {
                caOut = args[++i];
            } else {
                port = Integer.parseInt(args[i]);
            }
        }
        BackendStandIn server = start(port);
        for (int p : also) {
            server.alsoOn(p);
        }
        for (String[] u : users) {
            String userId = server.state.addUser(u[0], u.length > 1 ? u[1] : u[0], u.length > 2 ? u[2] : "standin");
            System.out.println("user " + u[0] + " -> userId " + userId);
        }
        if (caOut != null) {
            TlsSupport.writeCaCertificate(new File(caOut));
            System.out.println("CA certificate written to " + caOut);
        }
        System.out.println("backend stand-in on https://" + HOST + ":" + server.port()
                + (also.isEmpty() ? "" : " and ports " + also) + " (store ip " + HOST + " and port :" + server.port() + " in the app)");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private Response handle(IHTTPSession session) {
        String path = session.getUri();
        Map<String, String> headers = session.getHeaders();
        String host = headers.containsKey("host") ? headers.get("host") : HOST + ":" + port();
        try {
            byte[] body = readBody(session);
            if (session.getMethod() == Method.GET) {
                return get(path, host);
            }
            if (path.startsWith("/api/sipact")) {
                return envelope(() -> sipact(JSON.parseObject(text(body))));
            }
            if (path.equals("/ul") || path.equals("/ul/photo") || path.equals("/service_api/upload_log")) {
                return upload(path, headers, body, host);
            }
            if (path.equals("/dl")) {
                return download(JSON.parseObject(text(body)));
            }
            if (path.startsWith("/service_api/") || path.startsWith("/restfulApi/")) {
                JSONObject req = body.length == 0 ? new JSONObject() : JSON.parseObject(text(body));
                return envelope(() -> centre(path, req));
            }
            Map<String, String> form = form(text(body));
            Response answer = envelope(() -> im(path, form));
            sendPushes();
            return answer;
        } catch (Exception e) {
            return NanoHTTPD.newFixedLengthResponse(Response.Status.BAD_REQUEST, NanoHTTPD.MIME_PLAINTEXT, String.valueOf(e));
        }
    }

    private Response get(String path, String host) {
        try {
            if (path.equals("/version.xml")) {
                return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "text/xml; charset=utf-8", state.versionXml(host));
            }
            Matcher photo = PHOTO.matcher(path);
            if (photo.matches()) {
                return bytes(state.photo(photo.group(1)), "image/jpeg");
            }
            Matcher apk = APK.matcher(path);
            if (apk.matches()) {
                return bytes(state.apk(apk.group(1)), "application/vnd.android.package-archive");
            }
        } catch (Refusal r) {
            return NanoHTTPD.newFixedLengthResponse(Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, r.getMessage());
        }
        return NanoHTTPD.newFixedLengthResponse(Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "no such path");
    }

    private Object sipact(JSONObject req) throws IOException {
        String op = req.getString("op");
        if ("retr_service_info".equals(op)) {
            return state.serviceInfo(port());
        }
        if ("report_audio".equals(op)) {
            state.report(req);
            return null;
        }
        Account a = state.signedCaller(req);
        switch (op == null ? "" : op) {
            case "check_user":
                return 0;
            case "retr_sip_auth_key":
                return state.sipPassword(a);
            case "upload_contacts":
                String contacts = req.getString("user");
                if (Integer.valueOf(1).equals(req.getInteger("compressed")) && contacts != null && !contacts.isEmpty()) {
                    contacts = gunzip(contacts);
                }
                return state.uploadContacts(a, contacts);
            case "retr_company_members":
                return state.companyMembers(a, req.getString("groupid"));
            case "retr_vip_invite_list":
                return state.vipInviteList(a);
            case "invite_friend":
                return state.inviteFriend(a, req.getString("user"));
            case "create_room_call":
                return state.createOrInviteRoomCall(a, req.getString("rid"), req.getString("memberIds"));
            case "join_room_call":
                return state.joinRoomCall(a, req.getString("rid"));
            case "active_pc_challenge":
                return state.pcChallenge(a, req.getIntValue("type"), req.getString("challenge"));
            case "retr_notices":
                return state.notices(req.getIntValue("page"));
            default:
                throw new Refusal(BackendState.BAD_REQUEST, "unknown op " + op);
        }
    }

    private Object centre(String path, JSONObject req) {
        switch (path) {
            case "/service_api/get_phone_domains":
                return state.phoneDomains(req.getString("phone"));
            case "/service_api/get_all_domains":
                return state.allDomains();
            case "/service_api/get_webrtc_config":
                return state.webrtcConfig(req.getString("phone"));
            case "/service_api/report_event":
                state.event(req);
                return null;
            case "/restfulApi/ParamEx/getVoipAddrByDomain":
                return state.voipAddress(req.getString("paramDomain"), port());
            case "/restfulApi/MyIBC/disabledBindDSNByCodeSign":
                state.unbindSerial(req);
                return "ok";
            default:
                throw new Refusal(BackendState.BAD_REQUEST, "no such path " + path);
        }
    }

    private Object im(String path, Map<String, String> p) {
        String token = p.get("access_token");
        if (path.equals("/user/login/auto")) {
            return state.autoLogin(token);
        }
        Account a = state.byToken(token);
        switch (path) {
            case "/user/login":
                return state.login(a);
            case "/user/logout":
                state.logout(a);
                return "ok";
            case "/user/update":
                state.setNickname(a, p.get("nickName"));
                return "ok";
            case "/user/get2":
                return state.userInfo(a, p.get("userId"), p.get("domain"), p.get("column"));
            case "/user/channelId/set":
                state.setPushToken(a, p.get("channelId"));
                return "ok";
            case "/user/getRoomNumberByUserId":
                return state.roomCalls(a);
            case "/nearby/user":
                return state.search(a, p.get("telephone"));
            case "/friends/attention/add":
                return state.addFriend(a, p.get("toUserId"), p.get("type"));
            case "/friends/remark":
                state.remark(a, p.get("toUserId"), p.get("remarkName"));
                return null;
            case "/friends/delete":
                state.deleteFriend(a, p.get("toUserId"));
                return null;
            case "/room/list/his":
                return state.roomList(a);
            case "/room/get":
                return state.room(a, p.get("roomId"));
            case "/room/add":
                return state.createRoom(a, p.get("jid"), p.get("name"), p.get("desc"), ids(p.get("text")));
            case "/room/update":
                return state.updateRoom(a, p.get("roomId"), p.get("roomName"), p.get("notice"),
                        p.containsKey("text") ? ids(p.get("text")) : null);
            case "/room/member/update":
                return state.updateMember(a, p.get("roomId"), p.get("nickName"));
            case "/room/member/delete":
                return state.removeMember(a, p.get("roomId"), p.get("userId"));
            case "/room/delete":
                state.deleteRoom(a, p.get("roomId"));
                return null;
            case "/room/invite":
                return state.systemInvite(a, p.get("roomId"), p.get("userId"));
            case "/room/getUserInfoByRoomNum":
                return state.roomCallUsers(a, p.get("roomNumber"));
            default:
                throw new Refusal(BackendState.BAD_REQUEST, "no such path " + path);
        }
    }

    /** Sends the pushes the state has queued; without a pusher they are dropped. */
    private void sendPushes() {
        XmppPusher to = pusher;
        for (BackendState.Push p : state.takePushes()) {
            if (to == null) {
                continue;
            }
            try {
                to.push(p.userId, p.body);
            } catch (Exception e) {
                System.err.println("backend stand-in: push to " + p.userId + " failed: " + e);
            }
        }
    }

    /**
     * X-Token must be SHA(X-User-ID + X-Local-Time + X-Operation + access token).
     */
    private Response upload(String path, Map<String, String> headers, byte[] body, String host) {
        JSONObject answer = new JSONObject();
        try {
            String phone = headers.get("x-user-id");
            Account a = state.account(phone);
            String token = state.currentToken(phone);
            String expected = sha(phone + headers.get("x-local-time") + headers.get("x-operation") + token);
            if (token == null || !expected.equals(headers.get("x-token"))) {
                throw new Refusal(5, "token error");
            }
            String url;
            if (path.equals("/ul/photo")) {
                url = state.storePhoto(a, body, host);
            } else if (path.equals("/ul")) {
                url = state.storeFile(headers.get("x-file-name"), body, host);
            } else {
                state.log(phone, body);
                url = "";
            }
            answer.put("code", 200);
            answer.put("err_code", 0);
            answer.put("err_msg", "");
            answer.put("url", url);
        } catch (Refusal r) {
            answer.put("code", r.code == 5 ? 401 : 400);
            answer.put("err_code", r.code);
            answer.put("err_msg", r.getMessage());
        }
        return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, JSON_TYPE, answer.toJSONString());
    }

    /**
     * hash must be SHA(user_id + local_time + access token), user_id being the phone number.
     */
    private Response download(JSONObject req) {
        try {
            String phone = req.getString("user_id");
            state.account(phone);
            String token = state.currentToken(phone);
            if (token == null || !sha(phone + req.getString("local_time") + token).equals(req.getString("hash"))) {
                return NanoHTTPD.newFixedLengthResponse(Response.Status.FORBIDDEN, NanoHTTPD.MIME_PLAINTEXT, "bad hash");
            }
            return bytes(state.file(req.getString("p"), req.getString("s")), "application/octet-stream");
        } catch (Refusal r) {
            return NanoHTTPD.newFixedLengthResponse(Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, r.getMessage());
        }
    }

    private interface Answer {
        Object get() throws Exception;
    }

    private static Response envelope(Answer answer) {
        JSONObject o = new JSONObject();
        try {
            Object data = answer.get();
            o.put("resultCode", 1);
            o.put("resultMsg", "ok");
            o.put("data", data);
        } catch (Refusal r) {
            o.put("resultCode", r.code);
            o.put("resultMsg", r.getMessage());
        } catch (Exception e) {
            o.put("resultCode", BackendState.BAD_REQUEST);
            o.put("resultMsg", String.valueOf(e));
        }
        return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, JSON_TYPE, o.toJSONString());
    }

    private static Response bytes(byte[] data, String type) {
        return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, type, new ByteArrayInputStream(data), data.length);
    }

    private static byte[] readBody(IHTTPSession session) throws IOException {
        String length = session.getHeaders().get("content-length");
        int n = length == null ? 0 : Integer.parseInt(length.trim());
        byte[] body = new byte[n];
        InputStream in = session.getInputStream();
        int off = 0;
        while (off < n) {
            int r = in.read(body, off, n - off);
            if (r < 0) {
                throw new IOException("body cut short");
            }
            off += r;
        }
        return body;
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            map.put(key, value);
        }
        return map;
    }

    private static List<String> ids(String text) {
        if (text == null || text.isEmpty()) {
            return new ArrayList<>();
        }
        JSONArray array = JSON.parseArray(text);
        return array.toJavaList(String.class);
    }

    private static String text(byte[] body) {
        return new String(body, StandardCharsets.UTF_8);
    }

    private static String gunzip(String base64) throws IOException {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(base64)))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** The file server's hash: SHA-1 as lower-case hex, as the app's SHA.getHashString. */
    static String sha(String text) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
