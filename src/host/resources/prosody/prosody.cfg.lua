-- Prosody (Debian's prosody package, 0.12) for the moduleim tests: a loopback XMPP server with what
-- com.galvenia.moduleim relies on. The test setup (com.galvenia.moduleim.ProsodyServer) starts it in
-- the foreground with these environment variables:
--   MJT_XMPP_CONF    the directory of this file (certificates)
--   MJT_XMPP_DIR     a writable directory for data, pid and log (target/prosody)
--   MJT_XMPP_DOMAIN  the XMPP domain, the app's stored IBC domain (rooms at muc.<domain>)
--   MJT_XMPP_PORT    the c2s port, the app's ServiceInfo tigase_port
-- By hand: MJT_XMPP_CONF=$PWD MJT_XMPP_DIR=/tmp/p MJT_XMPP_DOMAIN=mjt.test MJT_XMPP_PORT=15222 \
--          prosody -F --config prosody.cfg.lua

plugin_paths = { ENV_MJT_XMPP_CONF }
certificates = ENV_MJT_XMPP_CONF
run_as_root = true -- CI runs as root; the data stays in MJT_XMPP_DIR
pidfile = ENV_MJT_XMPP_DIR .. "/prosody.pid"
data_path = ENV_MJT_XMPP_DIR .. "/data"
log = {
	{ levels = { min = "info" }, to = "file", filename = ENV_MJT_XMPP_DIR .. "/prosody.log" };
}

-- loopback only, client connections only
interfaces = { "127.0.0.1" }
c2s_ports = { tonumber(ENV_MJT_XMPP_PORT) }
c2s_direct_tls_ports = {}
s2s_ports = {}
component_ports = {}
http_ports = {}
https_ports = {}

modules_enabled = {
	"roster"; "saslauth"; "tls"; "disco"; "presence"; "message"; "iq";
	"carbons";   -- XEP-0280, enabled by SingleChatManager
	"mam";       -- XEP-0313 user archive, read by ChatMamManager after login
	"mjt_archive_bodies"; -- ... of messages with a body only (mod_mjt_archive_bodies.lua here)
	"smacks";    -- XEP-0198, MessageAckManager's delivery status
	"ping";      -- XEP-0199, ConnectManager's PingManager
	"offline";   -- messages to offline users, delivered on the next presence
	"register";  -- in-band registration: the test setup creates its accounts (loopback only)
	"posix";
}
modules_disabled = { "s2s"; "dialback" }

-- The code logs in with PLAIN over STARTTLS (SCRAM-SHA-1 is blacklisted in ConnectManager),
-- with the CA of src/main/assets/mjtca.pem.
authentication = "internal_plain"
c2s_require_encryption = true
disable_sasl_mechanisms = { "DIGEST-MD5"; "SCRAM-SHA-1-PLUS" }
allow_registration = true
ssl = {
	certificate = ENV_MJT_XMPP_CONF .. "/mjt.test.crt";
	key = ENV_MJT_XMPP_CONF .. "/mjt.test.key";
}

-- archive every one-to-one chat, whether or not the contact is in the roster
default_archive_policy = true
archive_expires_after = "1w"
-- a second login on the same resource ends the first with <conflict/>
conflict_resolve = "kick_old"

VirtualHost (ENV_MJT_XMPP_DOMAIN)

-- group chat where RoomChatManager looks for it: muc.<domain>
Component ("muc." .. ENV_MJT_XMPP_DOMAIN) "muc"
	restrict_room_creation = false
	muc_room_default_public = true
	muc_room_default_persistent = true
	muc_room_default_history_length = 200
	max_history_messages = 200
