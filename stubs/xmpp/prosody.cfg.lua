-- Stand-in for the chat's XMPP server, which can't be had: Debian's prosody with this file serves
-- the domain the app's chat names (im.example) on 127.0.0.1:5222, with legacy (iq:auth) login over
-- plain connections, as the app's Smack 3 client logs in, rosters and offline messages.
-- stubserver.Xmpp starts it (prosody --config stubs/xmpp/prosody.cfg.lua -F) with its data folder
-- in JIAYU_XMPP_DATA, and makes each member's account there with prosodyctl.
run_as_root = true
data_path = ENV_JIAYU_XMPP_DATA
certificates = ENV_JIAYU_XMPP_DATA
pidfile = ENV_JIAYU_XMPP_DATA .. "/prosody.pid"
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_enabled = { "roster", "legacyauth", "disco", "ping" }
modules_disabled = { "s2s", "s2s_auth_certs" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
log = { info = "*console" }

VirtualHost "im.example"
