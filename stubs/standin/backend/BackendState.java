// Stand-in for the app's backend server (IM REST API, sipact API, file server, user centre,
// parametric centre and update server), which cannot be had: the state it keeps while it runs and
// every rule that answers are computed from. Users and their domains, access tokens, friends and
// remarks, rooms and members, room calls, uploaded files and avatars, app versions, notices and
// the uploads nobody reads back (SIP quality reports, logs, events, push tokens), and the XMPP
// pushes that changes call for, queued until BackendStandIn takes them (see Push).
// Every method is synchronized: the HTTP server calls it from one thread per connection.
package standin.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendState {

    /** A request the server refuses: code goes out as resultCode (err_code on the file server). */
    public static final class Refusal extends RuntimeException {
        public final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    // Refusal codes. The app reacts to 13, 14, 15, 16..19, 20, 21 and 1030102 specifically.
    public static final int NO_SERVICE_INFO = 2;
    public static final int NO_SUCH_USER = 13;
    public static final int USER_HIDDEN = 14;
    public static final int NO_PERMISSION = 15;
    public static final int INVITEE_REGISTERED = 16;
    public static final int DOMAIN_ERROR = 17;
    public static final int NOT_VIP = 18;
    public static final int NO_INVITES_LEFT = 19;
    public static final int NO_WEBRTC_CONFIG = 20;
    public static final int USER_DISABLED = 21;
    public static final int BAD_CODE = 22;
    public static final int NO_SUCH_ROOM = 30;
    public static final int NOT_ROOM_MEMBER = 31;
    public static final int NOT_ROOM_OWNER = 32;
    public static final int NO_SUCH_CALL = 33;
    public static final int NO_SUCH_CHALLENGE = 34;
    public static final int BAD_REQUEST = 40;
    public static final int TOKEN_EXPIRED = 1030102;

    static final class Account {
        final String phone;
        final String userId;
        String nickname;
        final String domain;
        boolean hidden;
        boolean disabled;
        int vip = 1;
        int invitesLeft = 5;
        /** The one valid access token; null before the first SIP password fetch and after logout. */
        String token;
        final String sipPass;
        final String blogSecret;
        String pushToken;
        byte[] photo;
        /** Seconds of the last auto login or logout; 0 before the first. */
        long lastSeen;
        boolean pcOnline;
        String invitedBy;
        JSONObject webrtc;
        final Map<String, String> remarks = new LinkedHashMap<>();
        final Set<String> friends = new LinkedHashSet<>();

        Account(String phone, String userId, String nickname, String domain, String sipPass, String blogSecret) {
            this.phone = phone;
            this.userId = userId;
            this.nickname = nickname;
            this.domain = domain;
            this.sipPass = sipPass;
            this.blogSecret = blogSecret;
        }
    }

    static final class Member {
        final String userId;
        String nickName;
        int role;
        final long joined;

        Member(String userId, String nickName, int role, long joined) {
            this.userId = userId;
            this.nickName = nickName;
            this.role = role;
            this.joined = joined;
        }
    }

    static final class Room {
        final String id;
        final String jid;
        String name;
        final String desc;
        String ownerId;
        final long created;
        long timeSend;
        final List<JSONObject> notices = new ArrayList<>();
        final Map<String, Member> members = new LinkedHashMap<>();

        Room(String id, String jid, String name, String desc, String ownerId, long created) {
            this.id = id;
            this.jid = jid;
            this.name = name;
            this.desc = desc;
            this.ownerId = ownerId;
            this.created = created;
            this.timeSend = created;
        }
    }

    /**
     * A push the real backend sends from 10005 as a chat message, in the form the app's
     * SingleChatManager reads (friend requests are not among them: the requester's app sends its
     * 503 to the other user itself): room changes, to every member, with the room's jid as
     * objectId: 901 member nickname (toUserId, old toUserName, new content), 902 room name
     * (content), 903 room deleted, 904 member removed (toUserId, toUserName), 905 notice
     * (content), 907 member added (toUserId, toUserName, room id as fileName, room name as
     * content).
     */
    static final class Push {
        final String userId;
        final JSONObject body;

        Push(String userId, JSONObject body) {
            this.userId = userId;
            this.body = body;
        }
    }

    static final class Call {
        final String roomId;
        final String number;
        final String password;
        final String initiatorId;
        final Set<String> userIds = new LinkedHashSet<>();

        Call(String roomId, String number, String password, String initiatorId) {
            this.roomId = roomId;
            this.number = number;
            this.password = password;
            this.initiatorId = initiatorId;
        }
    }

    static final class StoredFile {
        final String name;
        final String secret;
        final byte[] bytes;

        StoredFile(String name, String secret, byte[] bytes) {
            this.name = name;
            this.secret = secret;
            this.bytes = bytes;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> domains = new LinkedHashMap<>();       // name -> key version
    private final Map<String, Account> byPhone = new LinkedHashMap<>();
    private final Map<String, Account> byUserId = new LinkedHashMap<>();
    private final Map<String, Account> byToken = new LinkedHashMap<>();      // every token ever issued
    private final Set<String> pendingRequests = new LinkedHashSet<>();     // "from|to"
    private final Map<String, Room> rooms = new LinkedHashMap<>();
    private final Map<String, Call> callsByRoom = new LinkedHashMap<>();
    private final Map<String, StoredFile> files = new LinkedHashMap<>();
    private final Map<String, String> pcChallenges = new LinkedHashMap<>(); // challenge -> userId
    private final List<JSONObject> notices = new ArrayList<>();
    private final List<JSONObject> reports = new ArrayList<>();
    private final List<JSONObject> events = new ArrayList<>();
    private final List<byte[]> logs = new ArrayList<>();
    private final List<Push> pushes = new ArrayList<>();
    private int nextUserId = 10001;
    private int nextRoomId = 1;
    private int nextFileId = 1;
    private int nextMeeting = 800001;
    private String versionName = "1.0";
    private String versionMustUpdate = "0";
    private String versionDesc = "";
    private byte[] versionApk = new byte[0];
    private int xmppPort = 5222;
    private int sipPort = 11533;
    private int apiVersion = 1;
    private int compressedType = 1;
    private int organModel = 1;
    private final int companyCreatedAt = (int) (System.currentTimeMillis() / 1000L);

    // ---------------------------------------------------------------- set-up (tests and main)

    public synchronized void addDomain(String name, String version) {
        domains.put(name, version);
    }

    /** Registers a user (the domain is made with version "1" if new) and returns the IM user id. */
    public synchronized String addUser(String phone, String nickname, String domain) {
        if (byPhone.containsKey(phone)) {
            return byPhone.get(phone).userId;
        }
        if (!domains.containsKey(domain)) {
            domains.put(domain, "1");
        }
        Account a = new Account(phone, String.valueOf(nextUserId++), nickname, domain, hex(8), hex(16));
        byPhone.put(phone, a);
        byUserId.put(a.userId, a);
        return a.userId;
    }

    public synchronized void setHidden(String phone, boolean hidden) {
        account(phone).hidden = hidden;
    }

    public synchronized void setDisabled(String phone, boolean disabled) {
        account(phone).disabled = disabled;
    }

    public synchronized void setVip(String phone, int vip, int invitesLeft) {
        Account a = account(phone);
        a.vip = vip;
        a.invitesLeft = invitesLeft;
    }

    public synchronized void setWebrtcConfig(String phone, int echoCancelMode, int highLatencyDelayMs) {
        JSONObject c = new JSONObject();
        c.put("echo_cancel_mode", echoCancelMode);
        c.put("high_latency_delay_ms", highLatencyDelayMs);
        account(phone).webrtc = c;
    }

    /** The newest app version, served as /version.xml with its APK at /apk/{name}.apk. */
    public synchronized void publishVersion(String name, String mustUpdate, String desc, byte[] apk) {
        versionName = name;
        versionMustUpdate = mustUpdate;
        versionDesc = desc;
        versionApk = apk;
    }

    public synchronized void addNotice(String appName, int appType, String title, String content, String webUri) {
        JSONObject n = new JSONObject();
        n.put("app_name", appName);
        n.put("app_type", appType);
        n.put("title", title);
        n.put("content", content);
        n.put("web_uri", webUri);
        notices.add(0, n);
    }

    public synchronized void setXmppPort(int port) {
        xmppPort = port;
    }

    /** What the SIP quality uploads (op report_audio) have sent. */
    public synchronized List<JSONObject> reports() {
        return new ArrayList<>(reports);
    }

    /** The current access token of a user, null when none is valid. */
    public synchronized String tokenOf(String phone) {
        return account(phone).token;
    }

    public synchronized String pushTokenOf(String phone) {
        return account(phone).pushToken;
    }

    /** The pushes queued so far, oldest first; taking them empties the queue. */
    synchronized List<Push> takePushes() {
        List<Push> taken = new ArrayList<>(pushes);
        pushes.clear();
        return taken;
    }

    // ---------------------------------------------------------------- identities

    synchronized Account account(String phone) {
        Account a = phone == null ? null : byPhone.get(phone);
        if (a == null) {
            throw new Refusal(NO_SUCH_USER, "no such user");
        }
        return a;
    }

    /** The user of an IM request; a token that is unknown or no longer valid is refused. */
    synchronized Account byToken(String token) {
        Account a = token == null ? null : byToken.get(token);
        if (a == null || !token.equals(a.token)) {
            throw new Refusal(TOKEN_EXPIRED, "token expired");
        }
        return a;
    }

    /**
     * A sipact caller: a known phone that is not disabled. The sig field (the security engine's
     * signature of op + id + ts) is not checked: only the key centre holds the keys to check it.
     */
    synchronized Account signedCaller(JSONObject req) {
        Account a = account(req.getString("id"));
        if (a.disabled) {
            throw new Refusal(USER_DISABLED, "user disabled");
        }
        return a;
    }

    private Account user(String userId) {
        Account a = userId == null ? null : byUserId.get(userId);
        if (a == null) {
            throw new Refusal(NO_SUCH_USER, "no such user");
        }
        return a;
    }

    /** The current token of the user with this phone, for the file server's hash checks. */
    synchronized String currentToken(String phone) {
        return account(phone).token;
    }

    // ---------------------------------------------------------------- sipact

    synchronized JSONObject serviceInfo(int ownPort) {
        JSONObject s = new JSONObject();
        s.put("bind_status", 0);
        s.put("api_version", apiVersion == 2 ? "v2" : "v1");
        s.put("im_port", ownPort);
        s.put("tigase_port", xmppPort);
        s.put("free_port", sipPort);
        s.put("p2p_status", 0);
        s.put("compressed_type", compressedType);
        s.put("organ_model", organModel);
        s.put("created_at", companyCreatedAt);
        return s;
    }

    /** A new access token replaces the old one, which from then on is refused. */
    synchronized JSONObject sipPassword(Account a) {
        a.token = hex(16);
        byToken.put(a.token, a);
        JSONObject s = new JSONObject();
        s.put("sip_pass", a.sipPass);
        s.put("token", a.token);
        s.put("domain", a.domain);
        s.put("group_id", a.domain);
        s.put("blog_iv_and_key", a.blogSecret);
        return s;
    }

    synchronized void report(JSONObject req) {
        account(req.getString("id"));
        reports.add(req);
    }

    /** The caller's friends, and the registered users among the phone numbers in contacts. */
    synchronized JSONObject uploadContacts(Account a, String contacts) {
        JSONArray list = new JSONArray();
        Set<String> seen = new LinkedHashSet<>();
        for (String id : a.friends) {
            seen.add(id);
            list.add(mUser(a, byUserId.get(id)));
        }
        if (contacts != null) {
            Matcher m = Pattern.compile("\\d{5,}").matcher(contacts);
            while (m.find()) {
                for (Account b : byPhone.values()) {
                    if (b != a && b.invitedBy == null && m.group().endsWith(b.phone) && seen.add(b.userId)) {
                        list.add(mUser(a, b));
                    }
                }
            }
        }
        JSONObject r = new JSONObject();
        r.put("user_list", list);
        r.put("token", a.token);
        r.put("user_type", a.vip);
        return r;
    }

    /**
     * The company tree: the top ("0") holds one group, the caller's domain as the company, which
     * holds every registered user of that domain.
     */
    synchronized JSONObject companyMembers(Account a, String groupId) {
        JSONObject r = new JSONObject();
        JSONArray groups = new JSONArray();
        JSONArray users = new JSONArray();
        if ("0".equals(groupId) || a.domain.equals(groupId)) {
            for (Account b : byPhone.values()) {
                if (b.domain.equals(a.domain) && b.invitedBy == null) {
                    JSONObject u = new JSONObject();
                    u.put("user", b.phone);
                    u.put("name", b.nickname);
                    u.put("tigase_id", b.userId);
                    u.put("hidden", b.hidden ? 1 : 0);
                    u.put("biz_status", b.disabled ? 0 : 1);
                    u.put("friend_status", a.friends.contains(b.userId) ? 1 : 0);
                    users.add(u);
                }
            }
        }
        if ("0".equals(groupId)) {
            JSONObject company = new JSONObject();
            company.put("id", a.domain);
            company.put("name", a.domain);
            company.put("is_parent", 0);
            company.put("people_num", users.size());
            groups.add(company);
            users = new JSONArray();
        }
        r.put("group", groups);
        r.put("user", users);
        return r;
    }

    /** An invitation makes an account for the phone in the inviter's domain. */
    synchronized JSONObject inviteFriend(Account a, String areaPhone) {
        String digits = areaPhone == null ? "" : areaPhone.replaceAll("\\D", "");
        if (digits.length() < 5) {
            throw new Refusal(BAD_REQUEST, "no phone number");
        }
        for (Account b : byPhone.values()) {
            if (digits.endsWith(b.phone)) {
                throw new Refusal(b.invitedBy == null ? INVITEE_REGISTERED : NO_PERMISSION, "already registered or invited");
            }
        }
        if (!domains.containsKey(a.domain)) {
            throw new Refusal(DOMAIN_ERROR, "domain error");
        }
        if (a.vip != 1) {
            throw new Refusal(NOT_VIP, "not vip");
        }
        if (a.invitesLeft <= 0) {
            throw new Refusal(NO_INVITES_LEFT, "no invites left");
        }
        a.invitesLeft--;
        String userId = addUser(digits, digits, a.domain);
        byUserId.get(userId).invitedBy = a.userId;
        JSONObject r = new JSONObject();
        r.put("userId", userId);
        r.put("user", digits);
        return r;
    }

    synchronized JSONArray vipInviteList(Account a) {
        JSONArray list = new JSONArray();
        for (Account b : byPhone.values()) {
            if (a.userId.equals(b.invitedBy)) {
                JSONObject v = new JSONObject();
                v.put("tigase_id", b.userId);
                v.put("user", b.phone);
                v.put("domain", b.domain);
                v.put("version", domains.get(b.domain));
                list.add(v);
            }
        }
        return list;
    }

    /** Starts the room's call, or adds members to the call already running there. */
    synchronized JSONObject createOrInviteRoomCall(Account a, String roomId, String memberIds) {
        Room room = memberRoom(a, roomId);
        Call call = callsByRoom.get(room.id);
        if (call == null) {
            call = new Call(room.id, String.valueOf(nextMeeting++), String.format("%06d", random.nextInt(1000000)), a.userId);
            call.userIds.add(a.userId);
            callsByRoom.put(room.id, call);
        }
        if (memberIds != null) {
            for (String id : memberIds.split(",")) {
                id = id.trim();
                if (!id.isEmpty()) {
                    if (!room.members.containsKey(id)) {
                        throw new Refusal(NOT_ROOM_MEMBER, "not a room member: " + id);
                    }
                    call.userIds.add(id);
                }
            }
        }
        return meeting(call);
    }

    synchronized JSONObject joinRoomCall(Account a, String roomId) {
        Room room = memberRoom(a, roomId);
        Call call = callsByRoom.get(room.id);
        if (call == null) {
            throw new Refusal(NO_SUCH_CALL, "no call in this room");
        }
        call.userIds.add(a.userId);
        return meeting(call);
    }

    /** Step 1 (scanned) records the challenge; step 2 (confirmed) needs step 1 by the same user. */
    synchronized int pcChallenge(Account a, int type, String challenge) {
        if (challenge == null || challenge.isEmpty()) {
            throw new Refusal(BAD_REQUEST, "no challenge");
        }
        if (type == 1) {
            pcChallenges.put(challenge, a.userId);
            return 1;
        }
        if (type == 2 && a.userId.equals(pcChallenges.remove(challenge))) {
            a.pcOnline = true;
            return 2;
        }
        throw new Refusal(NO_SUCH_CHALLENGE, "unknown challenge");
    }

    /** Ten notices a page, newest first; pages count from 1. */
    synchronized JSONArray notices(int page) {
        JSONArray list = new JSONArray();
        int from = Math.max(0, (page - 1) * 10);
        for (int i = from; i < Math.min(notices.size(), from + 10); i++) {
            list.add(notices.get(i));
        }
        return list;
    }

    synchronized void unbindSerial(JSONObject req) {
        Account a = account(req.getString("phone"));
        String code = req.getString("code");
        if (code == null || !code.matches("\\d{4,8}")) {
            throw new Refusal(BAD_CODE, "bad verification code");
        }
        a.pcOnline = false;
    }

    // ---------------------------------------------------------------- user centre, parametric centre

    synchronized JSONArray phoneDomains(String phone) {
        Account a = account(phone);
        JSONArray list = new JSONArray();
        list.add(domain(a.domain));
        return list;
    }

    synchronized JSONArray allDomains() {
        JSONArray list = new JSONArray();
        for (String name : domains.keySet()) {
            list.add(domain(name));
        }
        return list;
    }

    /** Every domain is served by this one server. */
    synchronized JSONObject voipAddress(String domain, int ownPort) {
        if (domain == null || !domains.containsKey(domain)) {
            throw new Refusal(DOMAIN_ERROR, "no such domain");
        }
        JSONObject d = new JSONObject();
        d.put("ip", "127.0.0.1");
        d.put("port", ":" + ownPort);
        return d;
    }

    synchronized JSONObject webrtcConfig(String phone) {
        Account a = account(phone);
        if (a.webrtc == null) {
            throw new Refusal(NO_WEBRTC_CONFIG, "no webrtc config");
        }
        return a.webrtc;
    }

    synchronized void event(JSONObject e) {
        events.add(e);
    }

    synchronized void log(String phone, byte[] zip) {
        account(phone);
        logs.add(zip);
    }

    // ---------------------------------------------------------------- IM REST: users and friends

    synchronized JSONObject login(Account a) {
        JSONObject d = new JSONObject();
        d.put("userId", a.userId);
        d.put("nickName", a.nickname);
        d.put("vip", a.vip);
        return d;
    }

    /**
     * tokenExists 0 when the token was replaced by a later login (a login conflict). roomList holds
     * the rooms the user joined since the last auto login or logout.
     */
    synchronized JSONObject autoLogin(String token) {
        Account a = token == null ? null : byToken.get(token);
        if (a == null) {
            throw new Refusal(TOKEN_EXPIRED, "token expired");
        }
        long now = now();
        JSONObject d = new JSONObject();
        d.put("tokenExists", token.equals(a.token) ? 1 : 0);
        d.put("serialStatus", 1);
        d.put("pc_online_status", a.pcOnline ? 1 : 0);
        JSONArray list = new JSONArray();
        if (token.equals(a.token)) {
            for (Room r : rooms.values()) {
                Member m = r.members.get(a.userId);
                if (m != null && m.joined >= a.lastSeen) {
                    list.add(roomJson(r, a));
                }
            }
            d.put("offlineTime", a.lastSeen == 0 ? now : a.lastSeen);
            a.lastSeen = now;
        } else {
            d.put("offlineTime", a.lastSeen);
        }
        d.put("roomList", list);
        d.put("IMNowDate", now);
        return d;
    }

    synchronized void logout(Account a) {
        a.token = null;
        a.lastSeen = now();
        a.pcOnline = false;
    }

    synchronized void setNickname(Account a, String nickname) {
        if (nickname == null || nickname.trim().isEmpty()) {
            throw new Refusal(BAD_REQUEST, "empty nickname");
        }
        a.nickname = nickname.trim();
    }

    synchronized void setPushToken(Account a, String channelId) {
        a.pushToken = channelId;
    }

    /**
     * A hidden user is shown only to friends and to members of a room the two share (column names
     * it); naming a room the caller is not in is refused.
     */
    synchronized JSONObject userInfo(Account a, String userId, String domain, String column) {
        Account b = user(userId);
        if (domain != null && !domain.isEmpty() && !domain.equals(b.domain)) {
            throw new Refusal(NO_SUCH_USER, "no such user in " + domain);
        }
        boolean sharedRoom = false;
        if (column != null && !column.isEmpty()) {
            Room r = rooms.get(column);
            if (r == null || !r.members.containsKey(a.userId)) {
                throw new Refusal(NO_PERMISSION, "not a member of " + column);
            }
            sharedRoom = r.members.containsKey(b.userId);
        }
        if (b.hidden && b != a && !a.friends.contains(b.userId) && !sharedRoom) {
            throw new Refusal(USER_HIDDEN, "user hidden");
        }
        JSONObject u = new JSONObject();
        u.put("userId", b.userId);
        u.put("domain", b.domain);
        u.put("nickName", b.nickname);
        u.put("telephone", b.phone);
        return u;
    }

    /** Registered users with this phone number (none for an unknown number). */
    synchronized JSONArray search(Account a, String phone) {
        JSONArray list = new JSONArray();
        Account b = phone == null ? null : byPhone.get(phone);
        if (b != null && b.invitedBy == null) {
            list.add(mUser(a, b));
        }
        return list;
    }

    /**
     * type "1" asks (1 sent, 3 already sent, 2 when the other side had asked too, 4 already
     * friends); "2" agrees to the other side's request (2, or 5 when there is none); "3" records a
     * friendship the other side confirmed (4, or 5 when there is none).
     */
    synchronized int addFriend(Account a, String userId, String type) {
        Account b = user(userId);
        if (b == a) {
            throw new Refusal(NO_PERMISSION, "cannot add yourself");
        }
        boolean friends = a.friends.contains(b.userId);
        String mine = a.userId + "|" + b.userId;
        String theirs = b.userId + "|" + a.userId;
        switch (type == null ? "" : type) {
            case "1":
                if (friends) {
                    return 4;
                }
                if (pendingRequests.contains(theirs)) {
                    befriend(a, b);
                    return 2;
                }
                return pendingRequests.add(mine) ? 1 : 3;
            case "2":
                if (pendingRequests.contains(theirs)) {
                    befriend(a, b);
                    return 2;
                }
                return friends ? 4 : 5;
            case "3":
                return friends ? 4 : 5;
            default:
                throw new Refusal(BAD_REQUEST, "unknown type " + type);
        }
    }

    synchronized void remark(Account a, String userId, String remark) {
        Account b = user(userId);
        if (!a.friends.contains(b.userId)) {
            throw new Refusal(NO_PERMISSION, "not a friend");
        }
        a.remarks.put(b.userId, remark);
    }

    /** Ends the friendship on both sides, with remarks and open requests. */
    synchronized void deleteFriend(Account a, String userId) {
        Account b = user(userId);
        a.friends.remove(b.userId);
        b.friends.remove(a.userId);
        a.remarks.remove(b.userId);
        b.remarks.remove(a.userId);
        pendingRequests.remove(a.userId + "|" + b.userId);
        pendingRequests.remove(b.userId + "|" + a.userId);
    }

    private void befriend(Account a, Account b) {
        a.friends.add(b.userId);
        b.friends.add(a.userId);
        pendingRequests.remove(a.userId + "|" + b.userId);
        pendingRequests.remove(b.userId + "|" + a.userId);
    }

    // ---------------------------------------------------------------- IM REST: rooms and calls

    /** The caller owns the new room; every listed member must be a known user. */
    synchronized JSONObject createRoom(Account a, String jid, String name, String desc, List<String> memberIds) {
        if (jid == null || jid.isEmpty() || name == null || name.isEmpty()) {
            throw new Refusal(BAD_REQUEST, "jid and name are needed");
        }
        List<Account> invited = new ArrayList<>();
        for (String id : memberIds) {
            invited.add(user(id));
        }
        long now = now();
        Room r = new Room(String.valueOf(nextRoomId++), jid, name, desc, a.userId, now);
        r.members.put(a.userId, new Member(a.userId, a.nickname, 1, now));
        for (Account b : invited) {
            r.members.putIfAbsent(b.userId, new Member(b.userId, b.nickname, 2, now));
        }
        rooms.put(r.id, r);
        return roomJson(r, a);
    }

    synchronized JSONObject room(Account a, String roomId) {
        return roomJson(memberRoom(a, roomId), a);
    }

    synchronized JSONArray roomList(Account a) {
        JSONArray list = new JSONArray();
        for (Room r : rooms.values()) {
            if (r.members.containsKey(a.userId)) {
                list.add(roomJson(r, a));
            }
        }
        return list;
    }

    /**
     * Any member may add members (text); only the owner renames the room or sets its notice.
     */
    synchronized JSONObject updateRoom(Account a, String roomId, String name, String notice, List<String> addIds) {
        Room r = memberRoom(a, roomId);
        if ((name != null || notice != null) && !a.userId.equals(r.ownerId)) {
            throw new Refusal(NOT_ROOM_OWNER, "only the owner edits the room");
        }
        List<Account> added = new ArrayList<>();
        if (addIds != null) {
            for (String id : addIds) {
                added.add(user(id));
            }
        }
        long now = now();
        if (name != null) {
            if (name.trim().isEmpty()) {
                throw new Refusal(BAD_REQUEST, "empty room name");
            }
            r.name = name;
            pushTo(r.members.keySet(), roomPush(902, r, name));
        }
        if (notice != null) {
            JSONObject n = new JSONObject();
            n.put("text", notice);
            n.put("time", now);
            r.notices.add(n);
            pushTo(r.members.keySet(), roomPush(905, r, notice));
        }
        for (Account b : added) {
            addMember(r, b, now);
        }
        r.timeSend = now;
        return roomJson(r, a);
    }

    synchronized JSONObject updateMember(Account a, String roomId, String nickName) {
        Room r = memberRoom(a, roomId);
        if (nickName == null || nickName.trim().isEmpty()) {
            throw new Refusal(BAD_REQUEST, "empty nickname");
        }
        Member m = r.members.get(a.userId);
        JSONObject changed = roomPush(901, r, nickName.trim());
        changed.put("toUserId", a.userId);
        changed.put("toUserName", m.nickName);
        m.nickName = nickName.trim();
        pushTo(r.members.keySet(), changed);
        return roomJson(r, a);
    }

    /**
     * The owner removes anyone; every member may remove himself (leave). When the owner leaves,
     * the longest-standing member takes over; the last one to leave ends the room.
     */
    synchronized JSONObject removeMember(Account a, String roomId, String userId) {
        Room r = memberRoom(a, roomId);
        if (userId == null || !r.members.containsKey(userId)) {
            throw new Refusal(NOT_ROOM_MEMBER, "not a room member: " + userId);
        }
        if (!userId.equals(a.userId) && !a.userId.equals(r.ownerId)) {
            throw new Refusal(NOT_ROOM_OWNER, "only the owner removes members");
        }
        JSONObject removed = roomPush(904, r, null);
        removed.put("toUserId", userId);
        removed.put("toUserName", r.members.get(userId).nickName);
        pushTo(r.members.keySet(), removed);
        r.members.remove(userId);
        Call call = callsByRoom.get(r.id);
        if (call != null) {
            call.userIds.remove(userId);
        }
        if (r.members.isEmpty()) {
            rooms.remove(r.id);
            callsByRoom.remove(r.id);
        } else if (userId.equals(r.ownerId)) {
            Member next = r.members.values().iterator().next();
            next.role = 1;
            r.ownerId = next.userId;
        }
        r.timeSend = now();
        return roomJson(r, a);
    }

    synchronized void deleteRoom(Account a, String roomId) {
        Room r = memberRoom(a, roomId);
        if (!a.userId.equals(r.ownerId)) {
            throw new Refusal(NOT_ROOM_OWNER, "only the owner deletes the room");
        }
        pushTo(r.members.keySet(), roomPush(903, r, null));
        rooms.remove(r.id);
        callsByRoom.remove(r.id);
    }

    /** A member brings a user in, or a user joins by himself (userId is the caller). */
    synchronized JSONObject systemInvite(Account a, String roomId, String userId) {
        Room r = rooms.get(roomId);
        if (r == null) {
            throw new Refusal(NO_SUCH_ROOM, "no such room");
        }
        Account b = user(userId);
        if (b != a && !r.members.containsKey(a.userId)) {
            throw new Refusal(NOT_ROOM_MEMBER, "not a room member");
        }
        addMember(r, b, now());
        return roomJson(r, a);
    }

    synchronized JSONArray roomCalls(Account a) {
        JSONArray list = new JSONArray();
        for (Call c : callsByRoom.values()) {
            Room r = rooms.get(c.roomId);
            if (r != null && r.members.containsKey(a.userId)) {
                JSONObject m = new JSONObject();
                m.put("roomId", c.roomId);
                m.put("roomNumber", c.number);
                m.put("userId", c.initiatorId);
                m.put("nickName", byUserId.get(c.initiatorId).nickname);
                m.put("userIds", String.join(",", c.userIds));
                list.add(m);
            }
        }
        return list;
    }

    synchronized JSONArray roomCallUsers(Account a, String roomNumber) {
        for (Call c : callsByRoom.values()) {
            if (c.number.equals(roomNumber)) {
                Room r = memberRoom(a, c.roomId);
                JSONArray list = new JSONArray();
                for (String id : c.userIds) {
                    Member m = r.members.get(id);
                    JSONObject u = new JSONObject();
                    u.put("userId", id);
                    u.put("nickName", m != null ? m.nickName : byUserId.get(id).nickname);
                    u.put("roomId", r.id);
                    u.put("roomJid", r.jid);
                    u.put("status", id.equals(c.initiatorId) ? "1" : "2");
                    list.add(u);
                }
                return list;
            }
        }
        throw new Refusal(NO_SUCH_CALL, "no such call");
    }

    // ---------------------------------------------------------------- files

    /** Keeps an upload; the answer's url carries the file's p (id) and s (secret). */
    synchronized String storeFile(String name, byte[] bytes, String host) {
        String id = String.valueOf(nextFileId++);
        String secret = hex(8);
        files.put(id, new StoredFile(name, secret, bytes));
        return "https://" + host + "/dl?f=" + name + "&p=" + id + "&s=" + secret;
    }

    synchronized byte[] file(String p, String s) {
        StoredFile f = p == null ? null : files.get(p);
        if (f == null || !f.secret.equals(s)) {
            throw new Refusal(NO_PERMISSION, "no such file");
        }
        return f.bytes;
    }

    synchronized String storePhoto(Account a, byte[] bytes, String host) {
        a.photo = bytes;
        long id = Long.parseLong(a.userId);
        return "https://" + host + "/photo/" + (id % 10000) + "/" + a.userId + ".jpg";
    }

    synchronized byte[] photo(String userId) {
        Account a = user(userId);
        if (a.photo == null) {
            throw new Refusal(NO_SUCH_USER, "no photo");
        }
        return a.photo;
    }

    synchronized String versionXml(String host) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update>\n"
                + "  <name>" + xml(versionName) + "</name>\n"
                + "  <mustupdate>" + xml(versionMustUpdate) + "</mustupdate>\n"
                + "  <resultDesc>" + xml(versionDesc) + "</resultDesc>\n"
                + "  <url>https://" + xml(host) + "/apk/" + xml(versionName) + ".apk</url>\n"
                + "</update>\n";
    }

    synchronized byte[] apk(String name) {
        if (!versionName.equals(name)) {
            throw new Refusal(NO_PERMISSION, "no such version");
        }
        return versionApk;
    }

    // ---------------------------------------------------------------- helpers

    /** A new member joins, and every member (the new one too) is told with a 907 push. */
    private void addMember(Room r, Account b, long now) {
        if (r.members.putIfAbsent(b.userId, new Member(b.userId, b.nickname, 2, now)) == null) {
            JSONObject joined = roomPush(907, r, r.name);
            joined.put("toUserId", b.userId);
            joined.put("toUserName", b.nickname);
            joined.put("fileName", r.id);
            pushTo(r.members.keySet(), joined);
        }
    }

    private static JSONObject push(int type, String content) {
        JSONObject body = new JSONObject();
        body.put("type", type);
        if (content != null) {
            body.put("content", content);
        }
        return body;
    }

    private static JSONObject roomPush(int type, Room r, String content) {
        JSONObject body = push(type, content);
        body.put("objectId", r.jid);
        return body;
    }

    /** Queues body for each user; each gets a copy, so each push gets its own message id. */
    private void pushTo(Iterable<String> userIds, JSONObject body) {
        for (String id : userIds) {
            pushes.add(new Push(id, (JSONObject) body.clone()));
        }
    }

    private Room memberRoom(Account a, String roomId) {
        Room r = roomId == null ? null : rooms.get(roomId);
        if (r == null) {
            throw new Refusal(NO_SUCH_ROOM, "no such room");
        }
        if (!r.members.containsKey(a.userId)) {
            throw new Refusal(NOT_ROOM_MEMBER, "not a room member");
        }
        return r;
    }

    private JSONObject roomJson(Room r, Account viewer) {
        JSONObject o = new JSONObject();
        o.put("id", r.id);
        o.put("jid", r.jid);
        o.put("name", r.name);
        o.put("desc", r.desc);
        o.put("userId", r.ownerId);
        o.put("createTime", r.created);
        o.put("timeSend", r.timeSend);
        JSONArray members = new JSONArray();
        for (Member m : r.members.values()) {
            JSONObject j = memberJson(m);
            members.add(j);
            if (m.userId.equals(viewer.userId)) {
                o.put("member", j);
            }
        }
        o.put("members", members);
        o.put("notice", new JSONArray(new ArrayList<Object>(r.notices)));
        return o;
    }

    private static JSONObject memberJson(Member m) {
        JSONObject j = new JSONObject();
        j.put("userId", m.userId);
        j.put("nickName", m.nickName);
        j.put("role", m.role);
        j.put("active", m.joined);
        return j;
    }

    private JSONObject mUser(Account viewer, Account b) {
        JSONObject u = new JSONObject();
        u.put("userId", b.userId);
        u.put("domain", b.domain);
        u.put("phone", b.phone);
        u.put("nickname", b.nickname);
        String relation = viewer.friends.contains(b.userId) ? "2"
                : pendingRequests.contains(viewer.userId + "|" + b.userId) ? "1" : "0";
        u.put("relationship", relation);
        u.put("blacklist", 0);
        u.put("version", domains.get(b.domain));
        u.put("remarkname", viewer.remarks.get(b.userId));
        return u;
    }

    private JSONObject domain(String name) {
        JSONObject d = new JSONObject();
        d.put("domain", name);
        d.put("version", domains.get(name));
        return d;
    }

    private JSONObject meeting(Call call) {
        JSONObject m = new JSONObject();
        m.put("meeting_no", call.number);
        m.put("meeting_password", call.password);
        return m;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private static String xml(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
