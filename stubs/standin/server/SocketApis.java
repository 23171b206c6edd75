package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.StandInServer.Conn;

/**
 * The requests of the main socket (A), the Wi-Fi socket (B) and the AP-mode socket (C), each
 * answered from and applied to the in-memory home. Shapes follow the app's
 * beans. Every method runs on the server's loop thread holding the server lock.
 */
final class SocketApis {
    /** A request the home refuses: becomes retcode=code, message, data {}. */
    static final class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final String[] DEV_BEAN = {"dev_id", "dev_type", "mac", "dev_name", "room_id", "pic", "dev_port", "add_time",
            "is_hide", "brand", "model", "wl_type", "ota_ver", "lid", "state", "dev_password"};
    static final String[] WIFI_BEAN = {"dev_id", "dev_type", "mac", "dev_name", "pic", "dev_port", "is_hide", "wifidev"};
    static final String[] ROOM_BEAN = {"room_id", "room_name", "room_pic", "room_order"};
    static final String[] TIMER_BEAN = {"timer_id", "timer_name", "timer_type", "timer_date", "scen_id", "is_enable", "is_push"};
    static final String[] MSG_BEAN = {"create_time", "msg_content", "msg_id", "dev_id", "msg_type"};

    private final StandInServer srv;
    private final JsonObject home;
    private final Random random = new Random();
    /** IR learning in progress, by blaster mac. */
    private final Map<String, Object> studying = new HashMap<>();
    /** notice_add_gw not yet delivered, by union id. */
    private final Map<String, String> pendingGatewayNotice = new HashMap<>();
    private long lastMinute = System.currentTimeMillis() / 60000;

    SocketApis(StandInServer srv) {
        this.srv = srv;
        this.home = srv.home;
    }

    /** Fills what the data file leaves out: message times, countdown targets, bean defaults. */
    static void prepare(JsonObject home, long nowS) {
        for (JsonElement ge : J.a(home, "gateways")) {
            JsonObject g = ge.getAsJsonObject();
            for (JsonElement m : J.a(g, "messages")) {
                JsonObject o = m.getAsJsonObject();
                if (o.has("ago_min")) o.addProperty("create_time", String.valueOf(nowS - 60 * o.remove("ago_min").getAsLong()));
            }
            for (JsonElement t : J.a(g, "dev_timers")) {
                String ts = J.s(t, "time_stamp");
                if (ts.startsWith("+")) t.getAsJsonObject().addProperty("time_stamp", String.valueOf(nowS + Long.parseLong(ts.substring(1))));
            }
            for (JsonElement d : J.a(g, "devices")) normalizeDevice(d.getAsJsonObject());
            // "-n": n months before the start month; months before January are dropped
            Calendar now = Calendar.getInstance();
            now.setTimeInMillis(nowS * 1000);
            for (JsonElement b : J.a(g, "electric_boxes")) {
                JsonObject power = J.o(b.getAsJsonObject(), "power");
                for (String key : new ArrayList<>(power.keySet())) {
                    if (!key.startsWith("-")) continue;
                    JsonElement months = power.remove(key);
                    int month = now.get(Calendar.MONTH) + 1 - Integer.parseInt(key.substring(1));
                    if (month >= 1) power.add(String.format("%02d", month), months);
                }
            }
        }
    }

    static void normalizeDevice(JsonObject d) {
        String[][] defaults = {{"add_time", "1700000000"}, {"is_hide", "0"}, {"brand", ""}, {"model", ""}, {"wl_type", ""},
                {"ota_ver", ""}, {"lid", ""}, {"state", "1"}, {"dev_password", ""}, {"dev_port", "1"}, {"pic", "device"}};
        for (String[] kv : defaults) if (!J.has(d, kv[0])) d.addProperty(kv[0], kv[1]);
        J.o(d, "status");
    }

    // ================================================================== dispatch

    JsonElement handle(Conn c, String api, JsonElement data) throws Fail {
        JsonObject d = J.asObj(data);
        if (api.equals("identify")) return identify(c, d, 'A');
        if (api.equals("identify_wifi")) return identify(c, d, 'B');
        if (c.user == null) throw new Fail(401, "未登录，请先认证");
        String uid = J.s(c.user, "union_id");
        String wid = J.s(c.user, "wifi_user_id");
        switch (api) {
            // ---------------------------------------------------------- user
            case "get_user_information": {
                JsonObject acc = J.has(d, "union_id") ? account("union_id", J.s(d, "union_id")) : c.user;
                if (acc == null) throw new Fail(1001, "用户不存在");
                JsonObject g = gatewayOrNull(c);
                JsonObject m = g == null ? null : J.find(J.a(g, "members"), "union_id", J.s(acc, "union_id"));
                return J.obj("user_name", J.s(acc, "user_name"), "pic", J.s(acc, "pic"),
                        "level", m == null ? "0" : J.s(m, "level"), "auth_time", m == null ? "0" : J.s(m, "auth_time"));
            }
            case "edit_user_information": {
                String name = J.s(d, "user_name").trim();
                if (name.isEmpty()) throw new Fail(1003, "用户名不能为空");
                c.user.addProperty("user_name", name);
                return J.obj("user_name", name);
            }
            case "get_version": {
                JsonObject v = J.o(home, "app_version");
                String base = "http://127.0.0.1:" + srv.httpPort() + "/app/";
                return J.obj("ver", J.s(v, "ver"), "code", J.s(v, "code"), "update", J.s(v, "update"),
                        "url", base + J.s(v, "apk"), "down_page_url", base + J.s(v, "page"));
            }
            case "feedback": {
                if (J.s(d, "content").trim().isEmpty()) throw new Fail(1010, "反馈内容不能为空");
                J.a(home, "feedbacks").add(J.obj("union_id", uid, "content", J.s(d, "content")));
                return new JsonObject();
            }
            case "up_token":
                c.user.addProperty("push_token", J.s(d, "token"));
                return new JsonObject();
            case "up_person_set":
                return upPersonSet(c, d);
            case "down_person_set":
                return downPersonSet(c, d);

            // ---------------------------------------------------------- gateways
            case "getSn": {
                JsonArray list = new JsonArray();
                for (JsonObject g : gatewaysOf(uid)) {
                    list.add(J.obj("sn", J.s(g, "sn"), "gw_name", J.s(g, "gw_name"), "gwName", J.s(g, "gw_name"),
                            "gw_id", J.s(g, "gw_id"), "gwId", J.s(g, "gw_id"), "type", J.s(g, "type")));
                }
                return list;
            }
            case "switchSn": {
                JsonObject g = J.find(J.a(home, "gateways"), "sn", J.s(d, "sn"));
                if (g == null || level(g, uid).equals("0")) throw new Fail(1201, "网关不存在或没有权限");
                c.sn = J.s(g, "sn");
                return gatewayInfo(g, uid);
            }
            case "edit_gw": {
                JsonObject g = J.find(J.a(home, "gateways"), "sn", J.s(d, "sn"));
                if (g == null) throw new Fail(1201, "网关不存在");
                admin(g, uid);
                if (J.s(d, "name").trim().isEmpty()) throw new Fail(1202, "网关名称不能为空");
                g.addProperty("gw_name", J.s(d, "name").trim());
                return new JsonObject();
            }
            case "share_auth": {
                JsonObject g = gw(c);
                admin(g, uid);
                return J.obj("rand_code", shareCode("app", "sn", J.s(g, "sn")));
            }
            case "addSn": {
                JsonElement code = J.o(home, "share_codes").get(param(J.s(d, "rand_code"), "code"));
                if (code == null || !J.s(code, "type").equals("app")) throw new Fail(1203, "二维码无效或已过期");
                JsonObject g = J.find(J.a(home, "gateways"), "sn", J.s(code, "sn"));
                if (g == null) throw new Fail(1201, "网关不存在");
                join(g, uid, "3");
                return J.obj("sn", J.s(g, "sn"));
            }
            case "scan_qrcode_gw_pt":
            case "scan_qrcode_gw_mac": {
                String text = J.s(d, "rand_code");
                JsonObject found = null;
                for (JsonElement ge : J.a(home, "gateways")) {
                    String key = J.s(ge, api.endsWith("_pt") ? "sn" : "mac");
                    if (!key.isEmpty() && text.toUpperCase().contains(key.toUpperCase())) found = ge.getAsJsonObject();
                }
                if (found == null) throw new Fail(1203, "二维码无效，未找到网关");
                join(found, uid, J.a(found, "members").size() == 0 ? "1" : "3");
                return J.obj("sn", J.s(found, "sn"));
            }
            case "add_music_dev": {
                JsonObject g = gw(c);
                String text = J.s(d, "rand_code");
                String mac = param(text, "mac").isEmpty() ? param(text, "code") : param(text, "mac");
                if (mac.isEmpty()) mac = text;
                if (mac.isEmpty()) throw new Fail(1203, "二维码无效");
                if (J.find(J.a(g, "devices"), "mac", mac) != null) throw new Fail(1301, "设备已存在");
                JsonObject dev = addDevice(g, "0B0101", mac, "背景音乐", "music", "1");
                J.o(dev, "status").add("online", J.el("1"));
                J.mergeStrings(J.o(dev, "status"), J.obj("voice", "15", "model", "1", "stop", "0", "song_list_id", "0"));
                J.a(J.o(g, "songs"), J.s(dev, "dev_id")).add(J.obj("playlist_id", "0", "playlist_name", "我的歌单", "song_list", new JsonArray()));
                changed(g, "device");
                return new JsonObject();
            }
            case "app_gw_get_signal":
                return J.obj("value", J.s(gw(c), "signal"));
            case "get_child_gw": {
                JsonObject g = J.find(J.a(home, "gateways"), "sn", J.s(d, "sn"));
                if (g == null) g = J.find(J.a(home, "gateways"), "gw_id", J.s(d, "gw_id"));
                if (g == null || level(g, uid).equals("0")) throw new Fail(1201, "网关不存在或没有权限");
                return J.obj("list", J.a(g, "child_gateways").deepCopy());
            }
            case "edit_child_gw_name": {
                String name = J.s(d, "child_name").trim();
                if (name.isEmpty()) throw new Fail(1204, "子网关名称不能为空");
                for (JsonObject g : gatewaysOf(uid)) {
                    JsonObject child = J.find(J.a(g, "child_gateways"), "child_id", J.s(d, "child_id"));
                    if (child != null) {
                        child.addProperty("child_name", name);
                        return new JsonObject();
                    }
                }
                throw new Fail(1205, "子网关不存在");
            }
            case "set_net_config":
                gw(c).add("net_config", d.deepCopy());
                return new JsonObject();

            // ---------------------------------------------------------- device list
            case "getDevice": {
                JsonObject g = gw(c);
                JsonArray list = new JsonArray();
                for (JsonElement e : J.a(g, "devices")) list.add(devBean(g, e.getAsJsonObject()));
                return J.obj("dev_ver", J.s(g, "dev_ver"), "dev_list", list);
            }
            case "getDevState": {
                JsonObject states = new JsonObject();
                for (JsonElement e : J.a(gw(c), "devices")) {
                    JsonObject st = J.o(e.getAsJsonObject(), "status");
                    if (st.size() > 0) states.add(J.s(e, "dev_id"), st.deepCopy());
                }
                return states;
            }
            case "dev_get_one_status": {
                JsonObject g = gw(c);
                pushState(g, dev(g, J.s(d, "dev_id")));
                return new JsonObject();
            }
            case "get_dev_timer_list":
                return J.a(gw(c), "dev_timers").deepCopy();
            case "set_dev_timer": {
                JsonObject g = gw(c);
                JsonObject dev = dev(g, J.s(d, "dev_id"));
                JsonArray timers = J.a(g, "dev_timers");
                J.remove(timers, "dev_id", J.s(dev, "dev_id"));
                if (J.s(d, "type").equals("set")) {
                    JsonObject t = J.pickAll(d, "type", "dev_id", "dev_mac", "dev_type", "dev_port", "dev_cmd", "dev_time", "time_stamp");
                    timers.add(t);
                }
                notify(g, "dev_timer");
                return timers.deepCopy();
            }
            case "getDevPic": {
                JsonObject pics = J.o(home, "dev_pics");
                String type = J.s(d, "dev_type");
                JsonElement list = pics.has(type) ? pics.get(type)
                        : type.length() >= 2 && pics.has(type.substring(0, 2)) ? pics.get(type.substring(0, 2)) : J.a(pics, "default");
                return list.deepCopy();
            }
            case "dev_edit":
                return devEdit(c, data);
            case "delete_dev":
                return deleteDevice(c, d);
            case "dev_net_cmd": {
                JsonObject g = gw(c);
                boolean on = J.s(d, "cmd").equals("1");
                g.addProperty("pairing_on", on);
                if (on) pairNext(J.s(g, "sn"));
                return new JsonObject();
            }
            case "add_wifi_dev":
                return addWifiDevice(c, d);
            case "get_device_signal":
                return deviceSignals(c);
            case "getBindList":
                return J.a(gw(c), "binds").deepCopy();
            case "addBindList": {
                JsonObject g = gw(c);
                JsonArray ids = new JsonArray();
                for (JsonElement e : J.asArr(data)) if (J.find(J.a(g, "devices"), "dev_id", e.getAsString()) != null) ids.add(e.getAsString());
                if (ids.size() < 2) throw new Fail(1401, "请至少选择两个设备");
                String id = J.nextId(J.a(g, "binds"), "bind_id");
                J.a(g, "binds").add(J.obj("bind_id", id, "bind_name", "绑定" + id, "dev_id_list", ids));
                return new JsonObject();
            }
            case "edit_bind": {
                JsonObject g = gw(c);
                JsonObject bind = J.find(J.a(g, "binds"), "bind_id", J.s(d, "bind_id"));
                if (bind == null) throw new Fail(1402, "绑定不存在");
                String name = J.s(d, "bind_name").trim();
                if (!name.isEmpty()) {
                    JsonObject other = J.find(J.a(g, "binds"), "bind_name", name);
                    if (other != null && other != bind) throw new Fail(1403, "绑定名称已存在");
                    bind.addProperty("bind_name", name);
                }
                if (J.has(d, "dev_id_list")) {
                    JsonArray ids = J.asArr(d.get("dev_id_list"));
                    if (ids.size() < 2) throw new Fail(1401, "请至少选择两个设备");
                    bind.add("dev_id_list", ids.deepCopy());
                }
                return new JsonObject();
            }
            case "delete_bind":
                if (!J.remove(J.a(gw(c), "binds"), "bind_id", J.s(d, "bind_id"))) throw new Fail(1402, "绑定不存在");
                return new JsonObject();
            case "get_diagnosis": {
                JsonArray macs = J.asArr(d.get("mac"));
                String mac = macs.size() > 0 ? macs.get(0).getAsString() : J.s(d, "mac");
                JsonObject dev = J.find(J.a(gw(c), "devices"), "mac", mac);
                if (dev == null) throw new Fail(1302, "设备不存在");
                JsonObject info = (dev.has("diagnosis") ? dev.getAsJsonObject("diagnosis") : J.o(home, "default_diagnosis")).deepCopy();
                info.addProperty("mac", mac);
                return J.obj("info", info);
            }
            case "get_ota_list":
                return J.obj("list", J.a(home, "ota_firmware").deepCopy());
            case "gw_dev_ota_cmd": {
                JsonObject g = gw(c);
                String wl = J.s(d, "wl_type");
                JsonObject fw = J.find(J.a(home, "ota_firmware"), "wl_type", wl);
                if (fw == null) throw new Fail(1303, "没有该类型的固件");
                List<String> macs = strings(J.asArr(d.get("mac")));
                String sn = J.s(g, "sn");
                srv.after(3000, () -> otaDone(sn, wl, J.s(fw, "ota_ver"), macs));
                return new JsonObject();
            }
            case "roomDevCmd": {
                JsonObject g = gw(c);
                boolean on = J.s(d, "cmd").equals("1");
                for (String id : strings(J.asArr(d.get("dev_id_list")))) {
                    JsonObject dev = J.find(J.a(g, "devices"), "dev_id", id);
                    if (dev != null) switchDevice(g, dev, on);
                }
                return new JsonObject();
            }

            // ---------------------------------------------------------- device control
            case "devCmd": {
                JsonObject g = gw(c);
                JsonObject dev = dev(g, J.s(d, "dev_id"));
                command(g, dev, J.asObj(d.get("dev_cmd")), c.user);
                return new JsonObject();
            }
            case "hw_dev_cmd": {
                JsonObject g = gw(c);
                JsonObject dev = J.find(J.a(g, "devices"), "dev_id", J.s(d, "dev_id"));
                JsonObject cmd = J.asObj(d.get("dev_cmd"));
                if (dev != null && J.s(dev, "dev_type").equals("050101") && J.has(cmd, "cmd")) {
                    J.o(dev, "status").addProperty("dev_state", J.s(cmd, "cmd"));
                    pushState(g, dev);
                } else if (dev == null && !J.s(d, "dev_id").equals("0")) {
                    throw new Fail(1302, "设备不存在");
                }
                StandInServer.log("infrared " + J.s(d, "mac") + " lid " + J.s(d, "lid") + " sends " + J.str(cmd));
                J.a(g, "ir_sent").add(d.deepCopy()); // what the hub was told to send, for tests
                return new JsonObject();
            }

            // ---------------------------------------------------------- infrared library
            case "get_brand": {
                JsonArray brands = new JsonArray();
                for (String b : J.o(J.o(home, "ir_library"), J.s(d, "type")).keySet()) brands.add(b);
                return brands;
            }
            case "get_model":
                return J.a(J.o(J.o(home, "ir_library"), J.s(d, "type")), J.s(d, "brand")).deepCopy();
            case "add_hw_dev": {
                JsonObject g = gw(c);
                String type = J.s(d, "dev_type");
                if (!type.startsWith("05")) throw new Fail(1304, "不是红外设备类型");
                String name = J.s(d, "dev_name").trim();
                if (name.isEmpty()) throw new Fail(1305, "设备名称不能为空");
                JsonObject dev = addDevice(g, type, J.s(d, "mac"), name, type.equals("050101") ? "air" : "remote",
                        J.find(J.a(g, "rooms"), "room_id", J.s(d, "room_id")) != null ? J.s(d, "room_id") : defaultRoom(g));
                J.mergeStrings(dev, J.pick(d, "brand", "model", "lid", "is_hide"));
                if (type.equals("050101")) J.o(dev, "status").addProperty("dev_state", "1a010001000101");
                changed(g, "device");
                return new JsonObject();
            }
            case "get_kt_brand": {
                JsonArray list = new JsonArray();
                for (JsonElement b : J.a(home, "smart_brands")) {
                    list.add(J.obj("brandId", J.s(b, "brand_id"), "brandName", J.s(b, "brand_name"),
                            "brand_id", J.s(b, "brand_id"), "brand_name", J.s(b, "brand_name")));
                }
                return list;
            }
            case "get_lid_by_brand": {
                JsonObject b = J.find(J.a(home, "smart_brands"), "brand_id", J.s(d, "brand_id"));
                if (b == null) throw new Fail(1306, "品牌不存在");
                JsonArray lids = J.a(b, "lid_list");
                return J.obj("model", J.s(b, "model"), "lid_num", String.valueOf(lids.size()), "lid_list", lids.deepCopy());
            }
            case "one_key_code": {
                JsonArray list = new JsonArray();
                JsonObject lib = J.o(J.o(home, "ir_library"), J.s(d, "dev_type"));
                for (Map.Entry<String, JsonElement> b : lib.entrySet()) {
                    for (JsonElement m : b.getValue().getAsJsonArray()) {
                        list.add(J.obj("brand", b.getKey(), "model", J.s(m, "model"), "lid", J.s(m, "lid"), "check", "1"));
                    }
                }
                if (list.size() == 0) throw new Fail(1307, "没有匹配到遥控器");
                return list;
            }
            case "cmd_study_hw": {
                JsonObject g = gw(c);
                JsonObject dev = dev(g, J.s(d, "dev_id"));
                String mac = J.s(d, "mac");
                String key = J.s(d, "key");
                Object learning = new Object(); // this request's, so a cancelled one never completes a later one
                studying.put(mac, learning);
                srv.after(1500, () -> {
                    if (!studying.remove(mac, learning)) return; // cancelled
                    J.a(J.o(g, "studied_keys"), J.s(dev, "lid")).add(key);
                    srv.reply(c, api, 0, "ok", J.obj("code", String.format("%016x", random.nextLong())));
                });
                return null; // answered when the learning is done
            }
            case "cmd_cancel_study_hw":
                studying.remove(J.s(d, "mac"));
                return new JsonObject();
            case "add_hw_code":
                J.a(J.o(gw(c), "studied_keys"), J.s(d, "lid")).add(J.s(d, "key"));
                return new JsonObject();
            case "get_studyed_key":
                return J.a(J.o(gw(c), "studied_keys"), J.s(d, "lid")).deepCopy();
            case "edit_key_name": {
                JsonObject g = gw(c);
                dev(g, J.s(d, "dev_id"));
                J.mergeStrings(J.o(J.o(g, "key_names"), J.s(d, "dev_id")), J.asObj(d.get("list")));
                notify(g, "infrared_key_name");
                return new JsonObject();
            }
            case "get_all_key_name":
                return J.obj("list", J.o(gw(c), "key_names").deepCopy());
            case "delete_key_name": {
                JsonObject g = gw(c);
                J.o(g, "key_names").remove(J.s(d, "dev_id"));
                notify(g, "infrared_key_name");
                return new JsonObject();
            }
            case "get_onekey_lid":
                return new JsonObject();

            // ---------------------------------------------------------- defense
            case "switchSecuModel": {
                String mode = J.has(d, "mode") ? J.s(d, "mode") : J.s(d, "model");
                if (!mode.matches("010[1-4]")) throw new Fail(1501, "安防模式无效");
                setDefenseMode(gw(c), mode);
                return new JsonObject();
            }
            case "secuDevCmd": {
                JsonObject g = gw(c);
                JsonObject dev = dev(g, J.s(d, "dev_id"));
                J.o(dev, "status").addProperty("dev_state", J.s(J.asObj(d.get("dev_cmd")), "cmd"));
                pushDefenseState(g, dev);
                return new JsonObject();
            }
            case "getSecuModelSet": {
                JsonObject set = J.o(gw(c), "defense_set");
                return J.obj("0101", J.o(set, "0101").deepCopy(), "0102", J.o(set, "0102").deepCopy(), "0103", J.o(set, "0103").deepCopy());
            }
            case "editSecuModelSet": {
                JsonObject g = gw(c);
                JsonObject set = J.o(g, "defense_set");
                for (String mode : new String[]{"0101", "0102", "0103"}) {
                    if (!J.has(d, mode)) continue;
                    JsonObject m = new JsonObject();
                    J.mergeStrings(m, J.asObj(d.get(mode)));
                    set.add(mode, m);
                }
                return new JsonObject();
            }

            // ---------------------------------------------------------- rooms
            case "getRoom": {
                JsonObject g = gw(c);
                JsonArray list = new JsonArray();
                for (JsonElement r : J.a(g, "rooms")) list.add(J.pickAll(r.getAsJsonObject(), ROOM_BEAN));
                return J.obj("room_ver", J.s(g, "room_ver"), "room_list", list);
            }
            case "get_default_room":
                return J.a(home, "room_templates").deepCopy();
            case "add_custom_room": {
                JsonObject g = gw(c);
                JsonObject room = addRoom(g, J.s(d, "room_name"), J.s(d, "room_pic"));
                changed(g, "room");
                return J.pickAll(room, ROOM_BEAN);
            }
            case "add_default_room": {
                JsonObject g = gw(c);
                JsonArray names = J.asArr(data);
                for (JsonElement n : names) {
                    if (J.find(J.a(g, "rooms"), "room_name", n.getAsString()) != null) throw new Fail(1601, "房间名称已存在：" + n.getAsString());
                }
                JsonArray added = new JsonArray();
                for (JsonElement n : names) {
                    JsonObject t = J.find(J.a(home, "room_templates"), "room_name", n.getAsString());
                    added.add(J.pickAll(addRoom(g, n.getAsString(), t == null ? "1" : J.s(t, "room_pic")), ROOM_BEAN));
                }
                changed(g, "room");
                return added;
            }
            case "edit_room": {
                JsonObject g = gw(c);
                JsonObject room = J.find(J.a(g, "rooms"), "room_id", J.s(d, "room_id"));
                if (room == null) throw new Fail(1602, "房间不存在");
                String name = J.s(d, "room_name").trim();
                if (!name.isEmpty()) {
                    JsonObject other = J.find(J.a(g, "rooms"), "room_name", name);
                    if (other != null && other != room) throw new Fail(1601, "房间名称已存在");
                }
                J.mergeStrings(room, J.pick(d, "room_name", "room_pic", "room_order"));
                changed(g, "room");
                return J.pickAll(room, ROOM_BEAN);
            }
            case "delete_room":
                deleteRoom(gw(c), J.s(d, "room_id"));
                return new JsonObject();

            // ---------------------------------------------------------- scenes
            case "getScenBas": {
                JsonObject g = gw(c);
                JsonArray list = new JsonArray();
                for (JsonElement s : J.a(g, "scenes")) list.add(sceneBean(s.getAsJsonObject()));
                return J.obj("scene_ver", J.s(g, "scene_ver"), "scen_list", list);
            }
            case "getScenDeta": {
                JsonObject g = gw(c);
                JsonObject scene = scene(g, J.s(d, "scen_id"));
                JsonArray steps = new JsonArray();
                for (JsonElement st : J.a(scene, "steps")) {
                    JsonObject o = st.deepCopy().getAsJsonObject();
                    o.addProperty("scen_id", J.s(scene, "scen_id"));
                    steps.add(o);
                }
                return J.obj("scene_ver", J.s(g, "scene_ver"), "scen_list", steps);
            }
            case "add_scen":
            case "edit_scen":
                saveScene(gw(c), d, api.equals("add_scen"));
                return new JsonObject();
            case "delete_scen": {
                JsonObject g = gw(c);
                String id = J.s(d, "scen_id");
                scene(g, id);
                boolean timed = J.find(J.a(g, "timers"), "scen_id", id) != null;
                if (timed && !J.s(d, "delete").equals("1")) throw new Fail(1701, "该情景被定时使用，确定要删除吗？");
                while (J.remove(J.a(g, "timers"), "scen_id", id)) {
                    // every timer of the scene goes with it
                }
                J.remove(J.a(g, "scenes"), "scen_id", id);
                for (Map.Entry<String, JsonElement> bl : J.o(g, "black_lists").entrySet()) J.removeValue(J.a(bl.getValue().getAsJsonObject(), "scen_list"), id);
                changed(g, "scen");
                return new JsonObject();
            }
            case "execute_scen": {
                JsonObject g = gw(c);
                runScene(g, scene(g, J.s(d, "scen_id")), null);
                return new JsonObject();
            }

            // ---------------------------------------------------------- timers
            case "getTimerList": {
                JsonArray list = new JsonArray();
                for (JsonElement t : J.a(gw(c), "timers")) list.add(J.pickAll(t.getAsJsonObject(), TIMER_BEAN));
                return list;
            }
            case "addTimer":
            case "editTimer":
                saveTimer(gw(c), d, api.equals("addTimer"));
                return new JsonObject();
            case "deleteTimer":
                if (!J.remove(J.a(gw(c), "timers"), "timer_id", J.s(d, "timer_id"))) throw new Fail(1801, "定时不存在");
                return new JsonObject();

            // ---------------------------------------------------------- members and permissions
            case "get_user_list": {
                JsonArray list = new JsonArray();
                for (JsonElement m : J.a(gw(c), "members")) list.add(member(m.getAsJsonObject()));
                return J.obj("auth_list", list);
            }
            case "update_auth": {
                JsonObject g = gw(c);
                admin(g, uid);
                JsonObject m = J.find(J.a(g, "members"), "union_id", J.s(d, "union_id"));
                if (m == null) throw new Fail(1901, "成员不存在");
                if (!J.s(d, "level").matches("[1-4]")) throw new Fail(1902, "权限等级无效");
                m.addProperty("level", J.s(d, "level"));
                m.addProperty("auth_time", String.valueOf(System.currentTimeMillis() / 1000));
                pushAuth(g, J.s(m, "union_id"));
                return J.pickAll(m, "level", "union_id", "auth_time");
            }
            case "delete_auth": {
                JsonObject g = gw(c);
                admin(g, uid);
                String who = J.s(d, "union_id");
                if (!J.remove(J.a(g, "members"), "union_id", who)) throw new Fail(1901, "成员不存在");
                J.o(g, "black_lists").remove(who);
                pushAuth(g, who);
                return new JsonObject();
            }
            case "get_black_list": {
                JsonObject bl = J.o(J.o(gw(c), "black_lists"), J.has(d, "union_id") ? J.s(d, "union_id") : uid);
                return J.obj("dev_list", J.a(bl, "dev_list").deepCopy(), "room_list", J.a(bl, "room_list").deepCopy(),
                        "scen_list", J.a(bl, "scen_list").deepCopy());
            }
            case "up_black_list": {
                JsonObject g = gw(c);
                String who = J.has(d, "union_id") ? J.s(d, "union_id") : uid;
                if (!who.equals(uid)) admin(g, uid);
                String key = J.s(d, "black_type").equals("1") ? "room_list" : J.s(d, "black_type").equals("2") ? "dev_list" : "scen_list";
                if (!J.s(d, "black_type").matches("[123]")) throw new Fail(1903, "屏蔽类型无效");
                J.o(J.o(g, "black_lists"), who).add(key, J.asArr(d.get("id_list")).deepCopy());
                srv.pushMain(J.s(g, "sn"), who, "notice_update_list", notice("black", J.s(g, "dev_ver")));
                return new JsonObject();
            }

            // ---------------------------------------------------------- messages, music, voice, weather
            case "getMessage":
                return messages(gw(c), d);
            case "get_song_list":
                return J.a(J.o(gw(c), "songs"), J.s(d, "dev_id")).deepCopy();
            case "delete_song": {
                JsonObject g = gw(c);
                boolean removed = false;
                for (JsonElement pl : J.a(J.o(g, "songs"), J.s(d, "dev_id"))) removed |= J.remove(J.a(pl.getAsJsonObject(), "song_list"), "song_id", J.s(d, "song_id"));
                if (!removed) throw new Fail(2001, "歌曲不存在");
                JsonObject n = notice("music", J.s(g, "dev_ver"));
                n.addProperty("dev_id", J.s(d, "dev_id"));
                srv.pushMain(J.s(g, "sn"), null, "notice_update_list", n);
                return new JsonObject();
            }
            case "get_music_status": {
                JsonObject g = gw(c);
                pushState(g, dev(g, J.s(d, "dev_id")));
                return new JsonObject();
            }
            case "sleep_get_time":
                return J.obj("dev_id", J.s(d, "dev_id"), "td_list", J.a(J.o(gw(c), "music_sleep"), J.s(d, "dev_id")).deepCopy());
            case "sleep_add_time": {
                JsonObject g = gw(c);
                dev(g, J.s(d, "dev_id"));
                JsonArray list = J.a(J.o(g, "music_sleep"), J.s(d, "dev_id"));
                JsonObject t = J.pickAll(d, "dev_id", "dev_type", "sleep_time", "wake_up_time");
                t.addProperty("time_id", J.nextId(list, "time_id"));
                t.addProperty("enable", "1");
                t.add("week_day", J.asArr(d.get("week_day")).deepCopy());
                list.add(t);
                return new JsonObject();
            }
            case "sleep_edit_time": {
                JsonObject t = J.find(J.a(J.o(gw(c), "music_sleep"), J.s(d, "dev_id")), "time_id", J.s(d, "time_id"));
                if (t == null) throw new Fail(2002, "定时不存在");
                J.mergeStrings(t, J.pick(d, "enable", "sleep_time", "wake_up_time"));
                if (J.has(d, "week_day")) t.add("week_day", J.asArr(d.get("week_day")).deepCopy());
                return new JsonObject();
            }
            case "sleep_del_time": {
                JsonArray list = J.a(J.o(gw(c), "music_sleep"), J.s(d, "dev_id"));
                for (String id : strings(J.asArr(d.get("time_ids")))) J.remove(list, "time_id", id);
                return new JsonObject();
            }
            case "voice_cmd":
                return voice(gw(c), J.s(d, "cmd"), c.user);
            case "get_voice_config":
                return J.a(J.o(gw(c), "voice_config"), J.s(d, "dev_id")).deepCopy();
            case "edit_voice_config": {
                JsonObject g = gw(c);
                dev(g, J.s(d, "dev_id"));
                J.o(g, "voice_config").add(J.s(d, "dev_id"), J.asArr(d.get("list")).deepCopy());
                return new JsonObject();
            }
            case "getWeather": {
                JsonObject w = J.o(home, "weather");
                return (w.has(J.s(d, "city")) ? w.get(J.s(d, "city")) : J.o(w, "default")).deepCopy();
            }

            // ---------------------------------------------------------- electric box, camera
            case "swith_addboxdev":
                return addElectricBox(gw(c), J.s(d, "mac").trim());
            case "swith_get_box": {
                JsonArray list = new JsonArray();
                for (JsonElement b : J.a(gw(c), "electric_boxes")) {
                    list.add(J.obj("mac", J.s(b, "mac"), "project_code", J.s(b, "project_code"), "online", b.getAsJsonObject().get("online")));
                }
                return list;
            }
            case "swith_get_box_channels_realtime": {
                JsonArray list = new JsonArray();
                for (JsonElement ch : J.a(box(gw(c), J.s(d, "mac")), "channels")) {
                    JsonObject o = ch.deepCopy().getAsJsonObject();
                    o.addProperty("mac", J.s(d, "mac"));
                    list.add(o);
                }
                return list;
            }
            case "swith_set_box_control":
                return boxControl(box(gw(c), J.s(d, "mac")), d);
            case "swith_get_box_mon_power": {
                JsonObject b = box(gw(c), J.s(d, "mac"));
                JsonObject months = new JsonObject();
                if (J.s(d, "year").equals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)))) {
                    for (Map.Entry<String, JsonElement> m : J.o(b, "power").entrySet()) months.addProperty(m.getKey(), J.str(m.getValue()));
                }
                return months;
            }
            case "add_camera": {
                JsonObject g = gw(c);
                String mac = J.s(d, "mac");
                if (mac.length() <= "camera".length()) throw new Fail(2101, "摄像头ID不能为空");
                if (J.find(J.a(g, "devices"), "mac", mac) != null) throw new Fail(2102, "摄像头已存在");
                JsonObject dev = addDevice(g, "030101", mac, "摄像头" + mac.substring(Math.max(6, mac.length() - 4)), "camera", defaultRoom(g));
                dev.addProperty("dev_password", J.s(d, "dev_password"));
                changed(g, "device");
                return new JsonObject();
            }

            // ---------------------------------------------------------- Wi-Fi socket (B)
            case "getDevice_wifi": {
                JsonArray list = new JsonArray();
                for (JsonObject w : wifiDevicesOf(wid)) {
                    JsonObject o = J.pickAll(w, WIFI_BEAN);
                    o.addProperty("wifi_dev_level", J.s(J.find(J.a(w, "users"), "user_id", wid), "level"));
                    list.add(o);
                }
                return J.obj("dev_ver", J.s(home, "wifi_dev_ver"), "dev_list", list);
            }
            case "getDevState_wifi": {
                JsonObject states = new JsonObject();
                for (JsonObject w : wifiDevicesOf(wid)) states.add(J.s(w, "dev_id"), J.o(w, "state").deepCopy());
                return states;
            }
            case "devStateRes_wifi": {
                JsonObject w = wifiDev(wid, J.s(d, "dev_id"));
                return J.obj("dev_id", J.s(w, "dev_id"), "dev_type", J.s(w, "dev_type"), "mac", J.s(w, "mac"), "state", J.o(w, "state").deepCopy());
            }
            case "devCmd_wifi": {
                JsonObject w = wifiDev(wid, J.s(d, "dev_id"));
                if (!J.s(J.o(w, "state"), "online").equals("1")) throw new Fail(2201, "设备不在线");
                String cmd = J.s(J.asObj(d.get("dev_cmd")), "cmd");
                if (!cmd.equals("01") && !cmd.equals("00")) throw new Fail(2202, "命令无效");
                J.o(w, "state").addProperty("dev_state", cmd);
                srv.pushWifi(wifiUsers(w), "devStateRes_wifi",
                        J.obj("dev_id", J.s(w, "dev_id"), "dev_type", J.s(w, "dev_type"), "mac", J.s(w, "mac"), "state", J.o(w, "state").deepCopy()));
                return new JsonObject();
            }
            case "dev_edit_wifi": {
                boolean list = data != null && data.isJsonArray();
                JsonArray out = new JsonArray();
                for (JsonElement e : list ? data.getAsJsonArray() : J.arr()) out.add(editWifi(wid, J.asObj(e)));
                if (!list) out.add(editWifi(wid, d));
                wifiChanged(null);
                return list ? out : out.get(0);
            }
            case "delete_dev_wifi": {
                JsonObject w = wifiDev(wid, J.s(d, "dev_id"));
                List<String> before = wifiUsers(w);
                if (J.s(J.find(J.a(w, "users"), "user_id", wid), "level").equals("1")) {
                    w.add("users", new JsonArray());
                    w.add("timers", new JsonArray());
                } else {
                    J.remove(J.a(w, "users"), "user_id", wid);
                }
                wifiChanged(before);
                return new JsonObject();
            }
            case "getDevVer_wifi": {
                JsonObject w = wifiDev(wid, J.s(d, "dev_id"));
                return J.pickAll(w, "mac", "dev_id", "program_ver_now", "program_ver_need");
            }
            case "devOta_wifi": {
                JsonObject w = wifiDev(wid, J.s(d, "dev_id"));
                if (J.s(w, "program_ver_now").equals(J.s(w, "program_ver_need"))) throw new Fail(2203, "已是最新版本");
                srv.after(3000, () -> {
                    String old = J.s(w, "program_ver_now");
                    w.addProperty("program_ver_now", J.s(w, "program_ver_need"));
                    srv.pushWifi(wifiUsers(w), "changeDevVerNotice_wifi",
                            J.obj("dev_id", J.s(w, "dev_id"), "old_ver", old, "now_ver", J.s(w, "program_ver_now"), "up_and_down", "1"));
                });
                return new JsonObject();
            }
            case "share_auth_wifi": {
                JsonObject w = wifiDev(wid, J.s(d, "dev_id"));
                return J.obj("rand_code", shareCode("sharewifi", "dev_id", J.s(w, "dev_id")));
            }
            case "scan_add_dev_wifi": {
                JsonElement code = J.o(home, "share_codes").get(param(J.s(d, "rand_code"), "code"));
                if (code == null || !J.s(code, "type").equals("sharewifi")) throw new Fail(1203, "二维码无效或已过期");
                JsonObject w = J.find(J.a(home, "wifi_devices"), "dev_id", J.s(code, "dev_id"));
                if (w == null) throw new Fail(2204, "设备不存在");
                if (J.find(J.a(w, "users"), "user_id", wid) == null) J.a(w, "users").add(J.obj("user_id", wid, "level", "2"));
                wifiChanged(null);
                return J.obj("dev_id", J.s(w, "dev_id"));
            }
            case "get_user_wifi": {
                JsonObject w = wifiDev(wid, J.s(d, "dev_id"));
                JsonArray list = new JsonArray();
                for (JsonElement u : J.a(w, "users")) {
                    JsonObject acc = account("wifi_user_id", J.s(u, "user_id"));
                    list.add(J.obj("user_id", J.s(u, "user_id"), "user_name", J.s(acc, "user_name"), "pic", J.s(acc, "pic"), "level", J.s(u, "level")));
                }
                return J.obj("user_list", list);
            }
            case "del_member_wifi": {
                JsonObject w = wifiDev(wid, J.s(d, "dev_id"));
                if (!J.s(J.find(J.a(w, "users"), "user_id", wid), "level").equals("1")) throw new Fail(2205, "只有设备主人可以删除成员");
                List<String> before = wifiUsers(w);
                for (String m : strings(J.asArr(d.get("members")))) if (!m.equals(wid)) J.remove(J.a(w, "users"), "user_id", m);
                wifiChanged(before);
                return new JsonObject();
            }
            case "join_group_wifi":
                wifiDev(wid, J.s(d, "dev_id")).addProperty("joined", "1");
                return new JsonObject();
            case "set_pilot_lamp_wifi": {
                JsonObject w = wifiDev(wid, J.s(d, "dev_id"));
                String status = J.s(d, "cmd").equals("open") ? "open" : "close";
                w.addProperty("pilot_lamp", status);
                srv.pushWifi(wifiUsers(w), "get_pilot_lamp_wifi", J.obj("dev_id", J.s(w, "dev_id"), "status", status));
                return new JsonObject();
            }
            case "get_diagnosis_wifi": {
                JsonObject w = wifiDev(wid, J.s(d, "dev_id"));
                return J.obj("info", J.obj("signal", w.get("signal"), "ssid", J.s(w, "ssid"), "work_v", w.get("work_v")));
            }
            case "wifi_get_dev_time": {
                JsonObject w = wifiDev(wid, J.s(d, "dev_id"));
                return J.obj("dev_id", J.s(w, "dev_id"), "td", J.a(w, "timers").deepCopy());
            }
            case "wifi_add_dev_time": {
                JsonObject w = wifiDev(wid, J.s(d, "dev_id"));
                JsonArray timers = J.a(w, "timers");
                if (timers.size() >= 10) throw new Fail(2206, "定时数量已达上限");
                timers.add(J.obj("tid", J.nextId(timers, "tid"), "en", "1", "ts", J.s(d, "ts"), "tp", J.s(d, "tp")));
                wifiTimersChanged(w);
                return new JsonObject();
            }
            case "wifi_edit_dev_time": {
                JsonObject w = wifiDev(wid, J.s(d, "dev_id"));
                JsonObject t = J.find(J.a(w, "timers"), "tid", J.s(d, "tid"));
                if (t == null) throw new Fail(2207, "定时不存在");
                J.mergeStrings(t, J.pick(d, "ts", "en", "tp"));
                wifiTimersChanged(w);
                return new JsonObject();
            }
            case "wifi_del_dev_time": {
                JsonObject w = wifiDev(wid, J.s(d, "dev_id"));
                for (String tid : strings(J.asArr(d.get("tids")))) J.remove(J.a(w, "timers"), "tid", tid);
                wifiTimersChanged(w);
                return new JsonObject();
            }
            default:
                throw new Fail(404, "未知接口: " + api);
        }
    }

    // ================================================================== user, gateway helpers

    private JsonElement identify(Conn c, JsonObject d, char kind) throws Fail {
        JsonObject acc = account("union_id", J.s(d, "unionId"));
        if (acc == null) throw new Fail(1001, "账号不存在");
        if (!J.s(acc, "identify_pwd").equals(J.s(d, "pwd"))) throw new Fail(1002, "认证失败，密码错误");
        c.user = acc;
        c.kind = kind;
        String uid = J.s(acc, "union_id");
        if (kind == 'B') return J.obj("user_id", J.s(acc, "wifi_user_id"));
        List<JsonObject> gws = gatewaysOf(uid);
        c.sn = gws.isEmpty() ? null : J.s(gws.get(0), "sn");
        JsonArray gwInfo = new JsonArray();
        for (JsonObject g : gws) gwInfo.add(J.obj("sn", J.s(g, "sn")));
        JsonObject m = gws.isEmpty() ? null : J.find(J.a(gws.get(0), "members"), "union_id", uid);
        String pending = pendingGatewayNotice.remove(uid);
        if (pending != null) srv.after(1500, () -> srv.pushUser(uid, "notice_add_gw", J.obj("sn", pending)));
        return J.obj("gw_info", gwInfo,
                "user_info", J.obj("user_name", J.s(acc, "user_name"), "pic", J.s(acc, "pic"),
                        "level", m == null ? "0" : J.s(m, "level"), "auth_time", m == null ? "0" : J.s(m, "auth_time")),
                "banner", J.a(home, "banners").deepCopy(),
                "member_info", J.o(acc, "member_info").deepCopy());
    }

    private JsonObject account(String key, String value) {
        return J.find(J.a(home, "accounts"), key, value);
    }

    private List<JsonObject> gatewaysOf(String uid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement g : J.a(home, "gateways")) {
            if (J.find(J.a(g.getAsJsonObject(), "members"), "union_id", uid) != null) list.add(g.getAsJsonObject());
        }
        return list;
    }

    private JsonObject gatewayOrNull(Conn c) {
        String uid = J.s(c.user, "union_id");
        if (c.sn != null) {
            JsonObject g = J.find(J.a(home, "gateways"), "sn", c.sn);
            if (g != null && !level(g, uid).equals("0")) return g;
        }
        List<JsonObject> gws = gatewaysOf(uid);
        return gws.isEmpty() ? null : gws.get(0);
    }

    /** The gateway the connection shows (set by switchSn). */
    private JsonObject gw(Conn c) throws Fail {
        JsonObject g = gatewayOrNull(c);
        if (g == null) throw new Fail(1200, "没有可用的网关，请先添加网关");
        return g;
    }

    private JsonObject gateway(String sn) {
        return J.find(J.a(home, "gateways"), "sn", sn);
    }

    private static String level(JsonObject g, String uid) {
        JsonObject m = J.find(J.a(g, "members"), "union_id", uid);
        return m == null ? "0" : J.s(m, "level");
    }

    private static void admin(JsonObject g, String uid) throws Fail {
        String level = level(g, uid);
        if (!level.equals("1") && !level.equals("2")) throw new Fail(1100, "权限不足，需要管理员");
    }

    private void join(JsonObject g, String uid, String level) {
        if (J.find(J.a(g, "members"), "union_id", uid) == null) {
            J.a(g, "members").add(J.obj("union_id", uid, "level", level, "auth_time", String.valueOf(System.currentTimeMillis() / 1000)));
        }
    }

    private JsonObject member(JsonObject m) {
        JsonObject acc = account("union_id", J.s(m, "union_id"));
        return J.obj("union_id", J.s(m, "union_id"), "user_name", J.s(acc, "user_name"), "pic", J.s(acc, "pic"),
                "level", J.s(m, "level"), "auth_time", J.s(m, "auth_time"));
    }

    private void pushAuth(JsonObject g, String who) {
        srv.pushMain(J.s(g, "sn"), who, "notice_update_list", notice("auth", J.s(g, "dev_ver")));
    }

    private JsonObject gatewayInfo(JsonObject g, String uid) {
        JsonArray music = new JsonArray();
        for (JsonElement e : J.a(g, "devices")) {
            if (J.s(e, "dev_type").startsWith("0B01")) {
                music.add(J.obj("dev_id", J.s(e, "dev_id"), "status", J.s(J.o(e.getAsJsonObject(), "status"), "online").equals("1") ? "1" : "0"));
            }
        }
        JsonArray banner = new JsonArray();
        for (JsonElement b : J.a(home, "banners")) banner.add(J.s(b, "pic"));
        JsonObject m = J.find(J.a(g, "members"), "union_id", uid);
        return J.obj("music_info", music,
                "data_ver", J.obj("dev_ver", J.s(g, "dev_ver"), "room_ver", J.s(g, "room_ver"), "scene_ver", J.s(g, "scene_ver")),
                "gw_info", J.obj("type", J.s(g, "type"), "gw_name", J.s(g, "gw_name"), "user_msg", J.s(g, "user_msg"),
                        "gw_co", J.s(g, "gw_co"), "gw_state", J.s(g, "online"), "secu_model", J.s(g, "secu_model")),
                "user_info", J.obj("level", J.s(m, "level"), "auth_time", J.s(m, "auth_time")),
                "banner", banner);
    }

    private String shareCode(String type, String key, String value) {
        String code = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        J.o(home, "share_codes").add(code, J.obj("type", type, key, value));
        return "http://standin.local/share?type=" + type + "&code=" + code;
    }

    /** A query parameter of a scanned URL ("" if absent). */
    private static String param(String url, String name) {
        Matcher m = Pattern.compile("[?&]" + name + "=([^&#]*)").matcher(url);
        return m.find() ? m.group(1) : "";
    }

    private JsonElement upPersonSet(Conn c, JsonObject d) throws Fail {
        JsonObject g = gw(c);
        String type = J.s(d, "set_type");
        String content = J.s(d, "content");
        if (type.equals("3")) {
            JsonObject cloud;
            try {
                cloud = J.asObj(J.parse(content));
            } catch (RuntimeException e) {
                throw new Fail(2301, "房间设置格式错误");
            }
            g.add("floors", J.a(cloud, "floor_info").deepCopy());
            JsonObject info = J.o(cloud, "room_info");
            for (JsonElement r : J.a(g, "rooms")) {
                JsonObject room = r.getAsJsonObject();
                JsonElement ri = info.get(J.s(room, "room_id"));
                if (ri == null) continue;
                room.addProperty("floor", J.s(ri, "floorName"));
                room.addProperty("is_default", J.has(ri, "isDefault") ? ri.getAsJsonObject().get("isDefault").getAsInt() : 0);
            }
        } else if (type.equals("1") || type.equals("2")) {
            J.o(J.o(g, "person_sets"), J.s(c.user, "union_id")).addProperty(type, content);
        } else {
            throw new Fail(2302, "设置类型无效");
        }
        return new JsonObject();
    }

    private JsonElement downPersonSet(Conn c, JsonObject d) throws Fail {
        JsonObject g = gw(c);
        String type = J.s(d, "set_type");
        if (!type.equals("3")) return J.obj("set_type", type, "content", J.s(J.o(J.o(g, "person_sets"), J.s(c.user, "union_id")), type));
        JsonObject info = new JsonObject();
        for (JsonElement r : J.a(g, "rooms")) {
            info.add(J.s(r, "room_id"), J.obj("room_id", J.s(r, "room_id"),
                    "isDefault", J.has(r, "is_default") ? r.getAsJsonObject().get("is_default").getAsInt() : 0, "floorName", J.s(r, "floor")));
        }
        return J.obj("set_type", "3", "content", J.str(J.obj("room_info", info, "floor_info", J.a(g, "floors").deepCopy())));
    }

    // ================================================================== devices

    private JsonObject dev(JsonObject g, String id) throws Fail {
        JsonObject d = J.find(J.a(g, "devices"), "dev_id", id);
        if (d == null) throw new Fail(1302, "设备不存在");
        return d;
    }

    private static JsonObject devBean(JsonObject g, JsonObject d) {
        JsonObject o = J.pickAll(d, DEV_BEAN);
        o.addProperty("sn", J.s(g, "sn"));
        return o;
    }

    private static String defaultRoom(JsonObject g) {
        for (JsonElement r : J.a(g, "rooms")) if (J.s(r, "is_default").equals("1")) return J.s(r, "room_id");
        return J.a(g, "rooms").size() > 0 ? J.s(J.a(g, "rooms").get(0), "room_id") : "";
    }

    private JsonObject addDevice(JsonObject g, String type, String mac, String name, String pic, String roomId) {
        JsonObject d = J.obj("dev_id", J.nextId(J.a(g, "devices"), "dev_id"), "dev_type", type, "mac", mac, "dev_name", name,
                "room_id", roomId.isEmpty() ? defaultRoom(g) : roomId, "pic", pic,
                "add_time", String.valueOf(System.currentTimeMillis() / 1000));
        normalizeDevice(d);
        J.a(g, "devices").add(d);
        return d;
    }

    /** Pushes a device's state the way the gateway reports it. */
    private void pushState(JsonObject g, JsonObject d) {
        srv.pushMain(J.s(g, "sn"), null, "devStateRes", J.obj("dev_id", J.s(d, "dev_id"), "dev_type", J.s(d, "dev_type"),
                "mac", J.s(d, "mac"), "state", J.o(d, "status").deepCopy()));
    }

    private void pushDefenseState(JsonObject g, JsonObject d) {
        srv.pushMain(J.s(g, "sn"), null, "secuStateRes", J.obj("dev_id", J.s(d, "dev_id"), "dev_state", J.o(d, "status").deepCopy()));
    }

    /** A devCmd (or a scene step): changes the state, pushes it, and moves the devices bound to it. */
    private void command(JsonObject g, JsonObject d, JsonObject cmd, JsonObject byUser) {
        String type = J.s(d, "dev_type");
        JsonObject st = J.o(d, "status");
        if (type.startsWith("0B01")) {
            music(g, d, cmd);
        } else if (type.equals("0D0101")) {
            if (J.s(cmd, "cmd").equals("0200")) {
                String state = J.s(st, "dev_state");
                String battery = state.length() >= 6 ? state.substring(4, 6) : "64";
                st.addProperty("dev_state", "0000" + battery + "0500");
                message(g, "0202", J.s(d, "dev_id"), J.s(d, "dev_name") + " 远程开锁" + (byUser == null ? "" : " (" + J.s(byUser, "user_name") + ")"));
            }
        } else if (J.has(cmd, "cmd")) {
            st.addProperty("dev_state", stepValue(type, J.s(st, "dev_state"), J.s(cmd, "cmd")));
        }
        pushState(g, d);
        String value = J.s(st, "dev_state");
        if (value.equals("01") || value.equals("00")) {
            for (JsonElement b : J.a(g, "binds")) {
                JsonArray ids = J.a(b.getAsJsonObject(), "dev_id_list");
                if (!J.contains(ids, J.s(d, "dev_id"))) continue;
                for (String id : strings(ids)) {
                    JsonObject other = J.find(J.a(g, "devices"), "dev_id", id);
                    String v = other == null || other == d ? null : onOffValue(other, value.equals("01"));
                    if (v != null && !v.equals(J.s(J.o(other, "status"), "dev_state"))) {
                        J.o(other, "status").addProperty("dev_state", v);
                        pushState(g, other);
                    }
                }
            }
        }
    }

    /** "add"/"sub" (scene steps) move a dimmer, RGB brightness or curtain by a step; anything else is the new value. */
    private static String stepValue(String type, String current, String cmd) {
        if (!cmd.equals("add") && !cmd.equals("sub")) return cmd;
        boolean rgb = type.equals("010301");
        boolean percent = type.startsWith("04");
        String hex = rgb ? (current.length() == 8 ? current.substring(6) : "00") : (current.matches("[0-9a-fA-F]{2}") ? current : "00");
        int max = percent ? 0x64 : 0xff;
        int step = percent ? 10 : 0x19;
        int v = Math.max(0, Math.min(max, Integer.parseInt(hex, 16) + (cmd.equals("add") ? step : -step)));
        String out = String.format("%02x", v);
        return rgb ? (current.length() == 8 ? current.substring(0, 6) : "ffffff") + out : out;
    }

    /** On/off for any device that has it (room all-on/off, voice); binds follow. */
    private void switchDevice(JsonObject g, JsonObject d, boolean on) {
        if (J.s(d, "dev_type").startsWith("0B01")) {
            command(g, d, J.obj("stop", on ? "1" : "0"), null);
            return;
        }
        String cmd = onOffValue(d, on);
        if (cmd != null) command(g, d, J.obj("cmd", cmd), null);
    }

    /** The dev_state that means on or off for this device, or null if it has no such thing. */
    private static String onOffValue(JsonObject d, boolean on) {
        String type = J.s(d, "dev_type");
        if (type.equals("010201")) return on ? "ff" : "00";
        if (type.equals("010301")) return (J.s(J.o(d, "status"), "dev_state") + "ffffff").substring(0, 6) + (on ? "ff" : "00");
        if (type.startsWith("0402") || type.startsWith("0403")) return on ? "64" : "00";
        if (type.startsWith("01") || type.startsWith("0401") || type.equals("070101") || type.equals("0C0101")) return on ? "01" : "00";
        return null;
    }

    private void music(JsonObject g, JsonObject d, JsonObject cmd) {
        JsonObject st = J.o(d, "status");
        JsonArray playlists = J.a(J.o(g, "songs"), J.s(d, "dev_id"));
        for (String k : new String[]{"voice", "model", "stop", "song_list_id"}) if (J.has(cmd, k)) st.addProperty(k, J.s(cmd, k));
        JsonArray songs = new JsonArray();
        for (int p = 0; p < playlists.size(); p++) { // the app names a channel "1"/"2" by its place
            JsonElement pl = playlists.get(p);
            if (J.s(pl, "playlist_id").equals(J.s(st, "song_list_id")) || String.valueOf(p + 1).equals(J.s(st, "song_list_id"))) songs = J.a(pl.getAsJsonObject(), "song_list");
        }
        if (songs.size() == 0 && playlists.size() > 0) songs = J.a(playlists.get(0).getAsJsonObject(), "song_list");
        String songId = J.s(cmd, "song_id");
        if (songId.isEmpty() && J.has(cmd, "cut") && songs.size() > 0) {
            int i = 0;
            for (int k = 0; k < songs.size(); k++) if (J.s(songs.get(k), "song_id").equals(J.s(st, "song_id"))) i = k;
            i = J.s(st, "model").equals("2") ? random.nextInt(songs.size())
                    : J.s(st, "model").equals("3") ? i : (i + (J.s(cmd, "cut").equals("2") ? songs.size() - 1 : 1)) % songs.size();
            songId = J.s(songs.get(i), "song_id");
        } else if (songId.isEmpty() && J.has(cmd, "song_list_id") && !J.has(cmd, "stop") && !J.has(cmd, "voice") && !J.has(cmd, "model") && songs.size() > 0) {
            songId = J.s(songs.get(0), "song_id");
        }
        if (!songId.isEmpty()) {
            for (int p = 0; p < playlists.size(); p++) {
                JsonObject song = J.find(J.a(playlists.get(p).getAsJsonObject(), "song_list"), "song_id", songId);
                if (song != null) {
                    st.addProperty("song_id", songId);
                    st.addProperty("song_name", J.s(song, "song_name"));
                    st.addProperty("song_list_id", String.valueOf(p + 1));
                    st.addProperty("stop", "1");
                }
            }
        }
    }

    private JsonElement devEdit(Conn c, JsonElement data) throws Fail {
        JsonObject g = gw(c);
        JsonArray out = new JsonArray();
        boolean wifi = false;
        boolean gwChanged = false;
        for (JsonElement e : J.asArr(data)) {
            JsonObject req = J.asObj(e);
            JsonObject d = J.find(J.a(g, "devices"), "dev_id", J.s(req, "dev_id"));
            if (d == null) {
                // a Wi-Fi plug just added with add_wifi_dev is renamed through dev_edit too
                JsonObject w = J.find(J.a(home, "wifi_devices"), "dev_id", J.s(req, "dev_id"));
                if (w == null) throw new Fail(1302, "设备不存在");
                J.mergeStrings(w, J.pick(req, "dev_name", "is_hide", "pic"));
                out.add(J.pickAll(w, "dev_id", "dev_name", "is_hide", "pic"));
                wifi = true;
                continue;
            }
            if (J.has(req, "room_id") && J.find(J.a(g, "rooms"), "room_id", J.s(req, "room_id")) == null) throw new Fail(1602, "房间不存在");
            if (J.has(req, "dev_name") && J.s(req, "dev_name").trim().isEmpty()) throw new Fail(1305, "设备名称不能为空");
            J.mergeStrings(d, J.pick(req, "dev_name", "is_hide", "pic", "room_id"));
            out.add(J.pickAll(d, "dev_id", "dev_name", "is_hide", "pic", "room_id"));
            gwChanged = true;
        }
        if (gwChanged) changed(g, "device");
        if (wifi) wifiChanged(null);
        return out;
    }

    private JsonElement deleteDevice(Conn c, JsonObject req) throws Fail {
        JsonObject g = gw(c);
        List<JsonObject> targets = new ArrayList<>();
        for (JsonElement e : J.a(g, "devices")) {
            boolean match = J.has(req, "dev_id") ? J.s(e, "dev_id").equals(J.s(req, "dev_id")) : J.s(e, "mac").equals(J.s(req, "mac"));
            if (match) targets.add(e.getAsJsonObject());
        }
        if (targets.isEmpty()) throw new Fail(1302, "设备不存在");
        List<String> ids = new ArrayList<>();
        for (JsonObject t : targets) ids.add(J.s(t, "dev_id"));
        boolean used = false;
        for (JsonElement s : J.a(g, "scenes")) used |= sceneUses(s.getAsJsonObject(), ids);
        for (JsonElement b : J.a(g, "binds")) for (String id : ids) used |= J.contains(J.a(b.getAsJsonObject(), "dev_id_list"), id);
        if (used && !J.s(req, "delete").equals("1")) throw new Fail(1308, "设备已被情景或绑定使用，是否强制删除？");
        boolean scenesChanged = false;
        for (String id : ids) {
            J.remove(J.a(g, "devices"), "dev_id", id);
            J.remove(J.a(g, "dev_timers"), "dev_id", id);
            for (String k : new String[]{"key_names", "songs", "music_sleep", "voice_config"}) J.o(g, k).remove(id);
            for (Map.Entry<String, JsonElement> m : J.o(g, "defense_set").entrySet()) m.getValue().getAsJsonObject().remove(id);
            for (Map.Entry<String, JsonElement> bl : J.o(g, "black_lists").entrySet()) J.removeValue(J.a(bl.getValue().getAsJsonObject(), "dev_list"), id);
        }
        for (JsonElement s : J.a(g, "scenes")) {
            JsonObject scene = s.getAsJsonObject();
            if (!sceneUses(scene, ids)) continue;
            scenesChanged = true;
            dropRefs(J.a(scene, "trigger_dev_list"), ids, false);
            dropRefs(J.a(scene, "steps"), ids, true);
            for (JsonElement st : J.a(scene, "steps")) dropRefs(J.a(st.getAsJsonObject(), "dev_condition_list"), ids, false);
        }
        JsonArray binds = J.a(g, "binds");
        for (int i = binds.size() - 1; i >= 0; i--) {
            JsonArray list = J.a(binds.get(i).getAsJsonObject(), "dev_id_list");
            for (String id : ids) J.removeValue(list, id);
            if (list.size() < 2) binds.remove(i);
        }
        for (JsonObject t : targets) if (J.s(t, "dev_type").equals("0A0202")) J.remove(J.a(g, "electric_boxes"), "mac", J.s(t, "mac"));
        changed(g, "device");
        if (scenesChanged) changed(g, "scen");
        return new JsonObject();
    }

    private static boolean sceneUses(JsonObject scene, List<String> ids) {
        for (JsonElement t : J.a(scene, "trigger_dev_list")) if (ids.contains(J.s(t, "dev_id"))) return true;
        for (JsonElement st : J.a(scene, "steps")) {
            if (ids.contains(J.s(J.asObj(st.getAsJsonObject().get("cmd")), "dev_id"))) return true;
            for (JsonElement cond : J.a(st.getAsJsonObject(), "dev_condition_list")) if (ids.contains(J.s(cond, "dev_id"))) return true;
        }
        return false;
    }

    private static void dropRefs(JsonArray list, List<String> ids, boolean inCmd) {
        for (int i = list.size() - 1; i >= 0; i--) {
            JsonObject o = list.get(i).getAsJsonObject();
            String id = inCmd ? J.s(J.asObj(o.get("cmd")), "dev_id") : J.s(o, "dev_id");
            if (ids.contains(id)) list.remove(i);
        }
    }

    /** While pairing is on, the gateway finds one new device of its pairing list every 2 s. */
    private void pairNext(String sn) {
        srv.after(2000, () -> {
            JsonObject g = gateway(sn);
            if (g == null || !g.has("pairing_on") || !g.get("pairing_on").getAsBoolean() || J.a(g, "pairing").size() == 0) return;
            JsonObject found = J.a(g, "pairing").remove(0).getAsJsonObject();
            for (JsonElement part : J.a(found, "devices")) {
                JsonObject d = addDevice(g, J.s(part, "dev_type"), J.s(found, "mac"),
                        J.s(found, "wuli_name") + (J.a(found, "devices").size() > 1 ? "-" + J.s(part, "dev_port") : ""), J.s(part, "pic"), "");
                d.addProperty("dev_port", J.s(part, "dev_port"));
                J.o(d, "status").addProperty("dev_state", "00");
            }
            changed(g, "device");
            srv.pushMain(sn, null, "notice_add_dev", J.pickAll(found, "mac", "descrip", "type", "pic", "wuli_name"));
            pairNext(sn);
        });
    }

    private JsonElement addWifiDevice(Conn c, JsonObject req) throws Fail {
        JsonObject g = gw(c);
        String mac = J.s(req, "mac").replace(":", "").toUpperCase();
        String wid = J.s(c.user, "wifi_user_id");
        JsonObject w = J.find(J.a(home, "wifi_devices"), "mac", mac);
        if (w == null) return J.obj("dev_arr", new JsonArray()); // not on line yet: the app asks again
        if (J.a(w, "users").size() == 0) {
            J.a(w, "users").add(J.obj("user_id", wid, "level", "1"));
            wifiChanged(null);
        } else if (J.find(J.a(w, "users"), "user_id", wid) == null) {
            throw new Fail(2208, "设备已被其他用户绑定");
        }
        JsonObject bean = J.pickAll(w, "dev_id", "dev_type", "mac", "dev_name", "pic", "dev_port", "is_hide");
        J.mergeStrings(bean, J.obj("room_id", defaultRoom(g), "add_time", String.valueOf(System.currentTimeMillis() / 1000),
                "brand", "", "model", J.s(J.find(J.a(w, "users"), "user_id", wid), "level"), "wl_type", "wifi",
                "ota_ver", J.s(w, "program_ver_now"), "lid", "", "state", "1", "dev_password", "", "sn", J.s(g, "sn")));
        JsonArray arr = new JsonArray();
        arr.add(bean);
        return J.obj("dev_arr", arr);
    }

    private JsonElement deviceSignals(Conn c) throws Fail {
        JsonObject g = gw(c);
        JsonArray list = new JsonArray();
        List<String> macs = new ArrayList<>();
        for (JsonElement e : J.a(g, "devices")) {
            JsonObject d = e.getAsJsonObject();
            if (!J.has(d, "signal") || macs.contains(J.s(d, "mac"))) continue;
            macs.add(J.s(d, "mac"));
            JsonObject room = J.find(J.a(g, "rooms"), "room_id", J.s(d, "room_id"));
            list.add(J.obj("mac", J.s(d, "mac"), "pic", J.s(d, "pic"), "wuli_name", J.s(d, "dev_name"), "dev_id", J.s(d, "dev_id"),
                    "dev_name", J.s(d, "dev_name"), "room_id", J.s(d, "room_id"), "room_name", J.s(room, "room_name"),
                    "dev_pic", J.s(d, "pic"), "signal", J.s(d, "signal")));
            srv.pushMain(J.s(g, "sn"), J.s(c.user, "union_id"), "dev_signal_res", J.obj("mac", J.s(d, "mac"), "signal", J.s(d, "signal")));
        }
        return list;
    }

    private void otaDone(String sn, String wlType, String version, List<String> macs) {
        JsonObject g = gateway(sn);
        if (g == null) return;
        for (String mac : macs) {
            boolean any = false;
            for (JsonElement e : J.a(g, "devices")) {
                if (J.s(e, "mac").equals(mac) && J.s(e, "wl_type").equals(wlType)) {
                    e.getAsJsonObject().addProperty("ota_ver", version);
                    any = true;
                }
            }
            JsonObject n = notice("dev_ota", J.s(g, "dev_ver"));
            n.add("result", J.obj("status", any ? "1" : "0", "mac", mac));
            srv.pushMain(sn, null, "notice_update_list", n);
        }
        changed(g, "device");
    }

    // ================================================================== rooms, scenes, timers

    private JsonObject addRoom(JsonObject g, String name, String pic) throws Fail {
        name = name.trim();
        if (name.isEmpty()) throw new Fail(1603, "房间名称不能为空");
        if (J.find(J.a(g, "rooms"), "room_name", name) != null) throw new Fail(1601, "房间名称已存在");
        JsonArray rooms = J.a(g, "rooms");
        JsonObject room = J.obj("room_id", J.nextId(rooms, "room_id"), "room_name", name, "room_pic", pic.isEmpty() ? "1" : pic,
                "room_order", J.nextId(rooms, "room_order"), "floor", "", "is_default", rooms.size() == 0 ? 1 : 0);
        rooms.add(room);
        return room;
    }

    private void deleteRoom(JsonObject g, String id) throws Fail {
        JsonArray rooms = J.a(g, "rooms");
        JsonObject room = J.find(rooms, "room_id", id);
        if (room == null) throw new Fail(1602, "房间不存在");
        if (rooms.size() == 1) throw new Fail(1604, "至少保留一个房间");
        J.remove(rooms, "room_id", id);
        if (J.s(room, "is_default").equals("1")) rooms.get(0).getAsJsonObject().addProperty("is_default", 1);
        boolean moved = false;
        for (JsonElement d : J.a(g, "devices")) {
            if (J.s(d, "room_id").equals(id)) {
                d.getAsJsonObject().addProperty("room_id", defaultRoom(g));
                moved = true;
            }
        }
        for (Map.Entry<String, JsonElement> bl : J.o(g, "black_lists").entrySet()) J.removeValue(J.a(bl.getValue().getAsJsonObject(), "room_list"), id);
        changed(g, "room");
        if (moved) changed(g, "device");
    }

    private JsonObject scene(JsonObject g, String id) throws Fail {
        JsonObject s = J.find(J.a(g, "scenes"), "scen_id", id);
        if (s == null) throw new Fail(1702, "情景不存在");
        return s;
    }

    private static JsonObject sceneBean(JsonObject s) {
        JsonObject o = J.pickAll(s, "scen_id", "scen_name", "is_enable", "is_push", "pic");
        o.addProperty("mx_count", String.valueOf(J.a(s, "steps").size()));
        o.add("keyword", J.a(s, "keyword").deepCopy());
        o.add("trigger_dev_list", J.a(s, "trigger_dev_list").deepCopy());
        return o;
    }

    private void saveScene(JsonObject g, JsonObject req, boolean add) throws Fail {
        JsonObject base = J.asObj(req.get("scen_base"));
        String name = J.s(base, "scen_name").trim();
        if (name.isEmpty()) throw new Fail(1703, "情景名称不能为空");
        JsonObject scene = add ? new JsonObject() : scene(g, J.s(base, "scen_id"));
        JsonObject same = J.find(J.a(g, "scenes"), "scen_name", name);
        if (same != null && same != scene) throw new Fail(1704, "情景名称已存在");
        if (add) {
            scene.addProperty("scen_id", J.nextId(J.a(g, "scenes"), "scen_id"));
            J.a(g, "scenes").add(scene);
        }
        scene.addProperty("scen_name", name);
        scene.addProperty("is_enable", J.s(base, "is_enable").isEmpty() ? "1" : J.s(base, "is_enable"));
        scene.addProperty("is_push", J.s(base, "is_push").isEmpty() ? "0" : J.s(base, "is_push"));
        scene.addProperty("pic", J.s(base, "pic"));
        scene.add("keyword", J.asArr(base.get("keyword")).deepCopy());
        JsonArray triggers = new JsonArray();
        for (JsonElement t : J.asArr(base.get("trigger_dev_list"))) {
            JsonObject o = J.pickAll(J.asObj(t), "dev_id", "dev_type");
            o.add("dev_state", J.asObj(t.getAsJsonObject().get("dev_state")).deepCopy());
            o.add("dev_time", J.asArr(t.getAsJsonObject().get("dev_time")).deepCopy());
            triggers.add(o);
        }
        scene.add("trigger_dev_list", triggers);
        long nextStep = 1;
        for (JsonElement s : J.a(g, "scenes")) nextStep = Math.max(nextStep, Long.parseLong(J.nextId(J.a(s.getAsJsonObject(), "steps"), "scen_mx_id")));
        JsonArray steps = new JsonArray();
        int order = 0;
        for (JsonElement e : J.asArr(req.get("scen_mx_list"))) {
            JsonObject in = J.asObj(e);
            order++;
            steps.add(J.obj("scen_mx_id", String.valueOf(nextStep++),
                    "time_delay", J.s(in, "time_delay").isEmpty() ? "0" : J.s(in, "time_delay"),
                    "scen_order", String.valueOf(order), "mx_type", J.s(in, "mx_type"),
                    "cmd", J.asObj(in.get("cmd")).deepCopy(),
                    "allowed_time", J.asArr(in.get("allowed_time")).deepCopy(),
                    "dev_condition_list", J.asArr(in.get("dev_condition_list")).deepCopy()));
        }
        scene.add("steps", steps);
        changed(g, "scen");
    }

    private void saveTimer(JsonObject g, JsonObject req, boolean add) throws Fail {
        String name = J.s(req, "timer_name").trim();
        if (name.isEmpty()) throw new Fail(1802, "定时名称不能为空");
        JsonArray timers = J.a(g, "timers");
        JsonObject t = add ? new JsonObject() : J.find(timers, "timer_id", J.s(req, "timer_id"));
        if (t == null) throw new Fail(1801, "定时不存在");
        JsonObject same = J.find(timers, "timer_name", name);
        if (same != null && same != t) throw new Fail(1803, "定时名称已存在");
        String scen = J.has(req, "scen_id") ? J.s(req, "scen_id") : J.s(t, "scen_id");
        scene(g, scen);
        if (!(J.has(req, "timer_date") ? J.s(req, "timer_date") : J.s(t, "timer_date")).matches("\\d+ \\d+ \\* \\* [0-7,]+")) {
            throw new Fail(1804, "定时时间格式错误");
        }
        if (add) {
            t.addProperty("timer_id", J.nextId(timers, "timer_id"));
            t.addProperty("timer_type", "2");
            t.addProperty("is_enable", "1");
            t.addProperty("is_push", "0");
            timers.add(t);
        }
        J.mergeStrings(t, J.pick(req, "timer_name", "timer_type", "timer_date", "scen_id", "is_enable", "is_push"));
        t.addProperty("timer_name", name);
    }

    /** Runs a scene's steps in order, honouring each step's delay (seconds), conditions and the end step. */
    private void runScene(JsonObject g, JsonObject scene, String why) {
        message(g, "0203", "0", why != null ? why : "执行情景：" + J.s(scene, "scen_name"));
        List<JsonObject> steps = new ArrayList<>();
        for (JsonElement e : J.a(scene, "steps")) steps.add(e.deepCopy().getAsJsonObject());
        Collections.sort(steps, (a, b) -> Integer.compare(num(J.s(a, "scen_order")), num(J.s(b, "scen_order"))));
        runSteps(J.s(g, "sn"), steps, 0);
    }

    private void runSteps(String sn, List<JsonObject> steps, int from) {
        JsonObject g = gateway(sn);
        if (g == null) return;
        for (int i = from; i < steps.size(); i++) {
            JsonObject st = steps.get(i);
            int delay = num(J.s(st, "time_delay"));
            if (delay > 0 && !st.has("_waited")) {
                st.addProperty("_waited", true);
                final int k = i;
                srv.after(delay * 1000L, () -> runSteps(sn, steps, k));
                return;
            }
            if (!runStep(g, st)) return;
        }
    }

    /** One step; false for the end step. */
    private boolean runStep(JsonObject g, JsonObject st) {
        for (JsonElement cond : J.a(st, "dev_condition_list")) {
            JsonObject d = J.find(J.a(g, "devices"), "dev_id", J.s(cond, "dev_id"));
            JsonObject want = J.asObj(cond.getAsJsonObject().get("dev_state"));
            if (d != null && J.has(want, "dev_state") && !J.s(want, "dev_state").equals(J.s(J.o(d, "status"), "dev_state"))) return true;
        }
        JsonObject cmd = J.asObj(st.get("cmd"));
        switch (J.s(st, "mx_type")) {
            case "1":
            case "2": {
                JsonObject d = J.find(J.a(g, "devices"), "dev_id", J.s(cmd, "dev_id"));
                if (d != null) command(g, d, J.asObj(cmd.get("dev_cmd")), null);
                return true;
            }
            case "3":
                if (J.s(cmd, "model").matches("010[1-4]")) setDefenseMode(g, J.s(cmd, "model"));
                return true;
            case "4":
                message(g, "0203", "0", J.s(cmd, "content"));
                return true;
            case "5":
                return false;
            default:
                return true;
        }
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ================================================================== defense, messages, voice

    private void setDefenseMode(JsonObject g, String mode) {
        g.addProperty("secu_model", mode);
        JsonObject set = J.o(J.o(g, "defense_set"), mode);
        if (!mode.equals("0104")) {
            for (Map.Entry<String, JsonElement> e : set.entrySet()) {
                JsonObject d = J.find(J.a(g, "devices"), "dev_id", e.getKey());
                if (d == null || e.getValue().getAsString().equals(J.s(J.o(d, "status"), "dev_state"))) continue;
                J.o(d, "status").addProperty("dev_state", e.getValue().getAsString());
                pushDefenseState(g, d);
            }
        }
        srv.pushMain(J.s(g, "sn"), null, "secuModelRes", J.obj("model", mode));
    }

    private void message(JsonObject g, String type, String devId, String content) {
        JsonArray list = J.a(g, "messages");
        list.add(J.obj("msg_id", J.nextId(list, "msg_id"), "msg_type", type, "dev_id", devId, "msg_content", content,
                "create_time", String.valueOf(System.currentTimeMillis() / 1000)));
    }

    private JsonElement messages(JsonObject g, JsonObject req) {
        long since = System.currentTimeMillis() / 1000 - (J.s(req, "msg_time").equals("2") ? 30 : 7) * 86400L;
        String id = J.s(req, "id");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement m : J.a(g, "messages")) {
            if (!J.s(m, "msg_type").equals(J.s(req, "msg_type")) || Long.parseLong(J.s(m, "create_time")) < since) continue;
            if (!id.isEmpty() && !id.equals("0") && !id.equals(J.s(m, "dev_id"))) continue;
            found.add(J.pickAll(m.getAsJsonObject(), MSG_BEAN));
        }
        Collections.sort(found, (a, b) -> Long.compare(Long.parseLong(J.s(b, "create_time")), Long.parseLong(J.s(a, "create_time"))));
        JsonArray list = new JsonArray();
        for (JsonObject m : found) list.add(m);
        return J.obj("msg_list", list);
    }

    /** Understands "<scene name or keyword>" and "打开/关闭 <device name>". */
    private JsonElement voice(JsonObject g, String text, JsonObject user) throws Fail {
        for (JsonElement s : J.a(g, "scenes")) {
            boolean hit = text.contains(J.s(s, "scen_name"));
            for (JsonElement k : J.a(s.getAsJsonObject(), "keyword")) hit |= !k.getAsString().isEmpty() && text.contains(k.getAsString());
            if (hit) {
                runScene(g, s.getAsJsonObject(), "语音执行情景：" + J.s(s, "scen_name"));
                return new JsonObject();
            }
        }
        for (JsonElement e : J.a(g, "devices")) {
            if (!text.contains(J.s(e, "dev_name"))) continue;
            boolean off = text.contains("关");
            if (!off && !text.contains("开")) break;
            switchDevice(g, e.getAsJsonObject(), !off);
            return new JsonObject();
        }
        throw new Fail(2401, "没有听懂：" + text);
    }

    /** The gateway reports a device change (see StandInServer.reportDeviceState). */
    void deviceEvent(String sn, String devId, Map<String, String> values) {
        JsonObject g = gateway(sn);
        JsonObject d = g == null ? null : J.find(J.a(g, "devices"), "dev_id", devId);
        if (d == null) {
            StandInServer.log("reportDeviceState: no device " + sn + "/" + devId);
            return;
        }
        JsonObject st = J.o(d, "status");
        for (Map.Entry<String, String> e : values.entrySet()) st.addProperty(e.getKey(), e.getValue());
        pushState(g, d);
        String type = J.s(d, "dev_type");
        if (type.startsWith("02")) {
            if (!J.s(st, "war_time").isEmpty() && J.s(st, "dev_state").equals("01") && values.containsKey("war_time")) {
                message(g, "0201", devId, J.s(d, "dev_name") + " 报警");
            }
            pushDefenseState(g, d);
        }
        if (type.equals("0D0101") && values.containsKey("dev_state")) message(g, "0202", devId, J.s(d, "dev_name") + " 开锁");
        for (JsonElement s : J.a(g, "scenes")) {
            if (!J.s(s, "is_enable").equals("1")) continue;
            for (JsonElement t : J.a(s.getAsJsonObject(), "trigger_dev_list")) {
                String want = J.s(J.asObj(t.getAsJsonObject().get("dev_state")), "dev_state");
                if (J.s(t, "dev_id").equals(devId) && (want.equals("all") || want.equals("reverse") || want.equals(J.s(st, "dev_state")))) {
                    runScene(g, s.getAsJsonObject(), "触发情景：" + J.s(s, "scen_name"));
                    break;
                }
            }
        }
    }

    void gatewayOnline(String sn, boolean online) {
        JsonObject g = gateway(sn);
        if (g == null) return;
        g.addProperty("online", online ? "1" : "0");
        srv.pushMain(sn, null, "gw_on_off", J.obj("state", online ? "1" : "0"));
    }

    // ================================================================== versions and notices

    private static JsonObject notice(String type, String ver) {
        return J.obj("type", type, "ver", ver, "dev_id", "", "result", J.obj("status", "", "mac", ""));
    }

    private void notify(JsonObject g, String type) {
        srv.pushMain(J.s(g, "sn"), null, "notice_update_list", notice(type, J.s(g, "dev_ver")));
    }

    /** A list changed: its version goes up and every phone on the gateway hears it. */
    private void changed(JsonObject g, String type) {
        String key = type.equals("room") ? "room_ver" : type.equals("scen") ? "scene_ver" : "dev_ver";
        srv.pushMain(J.s(g, "sn"), null, "notice_update_list", notice(type, J.bump(g, key)));
    }

    // ================================================================== electric box

    private JsonObject box(JsonObject g, String mac) throws Fail {
        JsonObject b = J.find(J.a(g, "electric_boxes"), "mac", mac);
        if (b == null) throw new Fail(2501, "电箱不存在");
        return b;
    }

    private JsonElement addElectricBox(JsonObject g, String mac) throws Fail {
        if (mac.length() < 4) throw new Fail(2502, "请输入正确的电箱MAC地址");
        if (J.find(J.a(g, "electric_boxes"), "mac", mac) != null) throw new Fail(2503, "电箱已添加");
        JsonArray channels = new JsonArray();
        channels.add(J.parse("{\"addr\":1,\"title\":\"总闸\",\"mainLine\":\"1\",\"lineType\":\"220\",\"specification\":\"63\",\"mxgg\":\"13860\","
                + "\"mxgl\":\"94\",\"oc\":true,\"online\":true,\"gV\":220,\"gA\":0,\"gW\":0,\"gT\":25.0,\"gPF\":0,\"gLd\":0,\"aV\":0,\"aA\":0,"
                + "\"aW\":0,\"aT\":0.0,\"aPF\":0,\"aLd\":0,\"alarm\":0,\"power\":0,\"gatherAddr\":1,\"visibility\":true,"
                + "\"enableNetCtrl\":true,\"control\":true,\"validity\":true,\"updateTime\":\"\"}"));
        J.a(g, "electric_boxes").add(J.obj("mac", mac, "project_code", "PRJ-" + mac.substring(mac.length() - 4), "online", 1,
                "channels", channels, "power", new JsonObject()));
        addDevice(g, "0A0202", mac, "智能电箱", "box", "");
        changed(g, "device");
        return new JsonObject();
    }

    private JsonElement boxControl(JsonObject b, JsonObject req) throws Fail {
        JsonObject cfg = J.asObj(req.get("cmd_config"));
        if (J.s(req, "cmd").equals("OCSWITCH")) {
            boolean open = J.s(cfg, "value1").equals("open");
            for (String addr : J.s(cfg, "value2").split(",")) {
                JsonObject ch = J.find(J.a(b, "channels"), "addr", addr.trim());
                if (ch == null) continue;
                ch.addProperty("oc", open);
                if (!open) {
                    ch.addProperty("gA", 0);
                    ch.addProperty("gW", 0);
                    ch.addProperty("aA", 0);
                    ch.addProperty("aW", 0);
                    ch.addProperty("power", 0);
                }
            }
        } else if (J.s(req, "cmd").equals("SWITCHSET")) {
            JsonObject ch = J.find(J.a(b, "channels"), "addr", J.s(cfg, "value1"));
            if (ch == null) throw new Fail(2504, "线路不存在");
            if (!J.s(cfg, "value2").isEmpty()) ch.addProperty("title", J.s(cfg, "value2"));
            if (!J.s(cfg, "value4").isEmpty()) ch.addProperty("mxgg", J.s(cfg, "value4"));
            if (!J.s(cfg, "value5").isEmpty()) ch.addProperty("mxgl", String.valueOf(num(J.s(cfg, "value5")) / 100));
        } else {
            throw new Fail(2505, "电箱命令无效");
        }
        return new JsonObject();
    }

    // ================================================================== Wi-Fi plugs

    private List<JsonObject> wifiDevicesOf(String wid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement w : J.a(home, "wifi_devices")) {
            if (J.find(J.a(w.getAsJsonObject(), "users"), "user_id", wid) != null) list.add(w.getAsJsonObject());
        }
        return list;
    }

    private JsonObject wifiDev(String wid, String devId) throws Fail {
        JsonObject w = J.find(J.a(home, "wifi_devices"), "dev_id", devId);
        if (w == null || J.find(J.a(w, "users"), "user_id", wid) == null) throw new Fail(2204, "设备不存在");
        return w;
    }

    private static List<String> wifiUsers(JsonObject w) {
        List<String> ids = new ArrayList<>();
        for (JsonElement u : J.a(w, "users")) ids.add(J.s(u, "user_id"));
        return ids;
    }

    private JsonObject editWifi(String wid, JsonObject req) throws Fail {
        JsonObject w = wifiDev(wid, J.s(req, "dev_id"));
        if (J.has(req, "dev_name") && J.s(req, "dev_name").trim().isEmpty()) throw new Fail(1305, "设备名称不能为空");
        J.mergeStrings(w, J.pick(req, "dev_name", "is_hide", "pic"));
        return J.pickAll(w, "dev_id", "dev_name", "is_hide", "pic");
    }

    /** The Wi-Fi list changed: new version, told to every user of every plug (and to those listed). */
    private void wifiChanged(List<String> alsoTell) {
        String ver = J.bump(home, "wifi_dev_ver");
        List<String> ids = alsoTell == null ? new ArrayList<String>() : new ArrayList<>(alsoTell);
        for (JsonElement w : J.a(home, "wifi_devices")) for (String u : wifiUsers(w.getAsJsonObject())) if (!ids.contains(u)) ids.add(u);
        srv.pushWifi(ids, "notice_update_list_wifi", J.obj("type", "device", "ver", ver, "dev_id", "", "result", J.obj("status", "", "mac", "")));
    }

    private void wifiTimersChanged(JsonObject w) {
        srv.pushWifi(wifiUsers(w), "notice_update_list_wifi",
                J.obj("type", "dev_timer", "ver", J.s(home, "wifi_dev_ver"), "dev_id", J.s(w, "dev_id"), "result", J.obj("status", "", "mac", "")));
    }

    // ================================================================== endpoint C: AP-mode provisioning

    /**
     * {"uid","ssid","passwd"} from a phone joined to a device's own AP. A uid that is a Wi-Fi user
     * id means a Wi-Fi plug (answers wifiDeviceConfig, then the plug shows in getDevice_wifi); any
     * other uid means a gateway (answers "recv", then notice_add_gw reaches the user on the main
     * socket once it is back).
     */
    void provision(Conn c, JsonObject req) {
        String uid = J.s(req, "uid");
        StandInServer.log("AP config for " + uid + ": ssid " + J.s(req, "ssid"));
        JsonObject wifiUser = uid.isEmpty() ? null : account("wifi_user_id", uid);
        if (wifiUser != null) {
            JsonObject w = null;
            for (JsonElement e : J.a(home, "wifi_devices")) if (w == null && J.a(e.getAsJsonObject(), "users").size() == 0) w = e.getAsJsonObject();
            if (w == null) {
                JsonArray all = J.a(home, "wifi_devices");
                w = J.obj("dev_id", "W" + J.nextId(all, "dev_id"), "dev_type", "0E0101",
                        "mac", String.format("A0B1C2%06X", random.nextInt(0x1000000)), "dev_name", "WiFi插座", "pic", "socket",
                        "dev_port", "1", "is_hide", "0", "wifidev", J.nextId(all, "wifidev"),
                        "state", J.obj("dev_state", "00", "online", "1"), "pilot_lamp", "open",
                        "program_ver_now", "1.0.3", "program_ver_need", "1.0.3", "signal", -60, "ssid", "", "work_v", 220.0,
                        "users", new JsonArray(), "timers", new JsonArray());
                all.add(w);
            }
            w.addProperty("ssid", J.s(req, "ssid"));
            J.a(w, "users").add(J.obj("user_id", uid, "level", "1"));
            c.send(J.str(J.obj("api", "wifiDeviceConfig", "retcode", "0", "message", "ok", "data", J.obj("mac", J.s(w, "mac")))));
            List<String> tell = new ArrayList<>();
            tell.add(uid);
            srv.after(1500, () -> wifiChanged(tell));
            return;
        }
        c.send("recv");
        JsonObject acc = account("union_id", uid);
        if (acc == null) return;
        JsonObject free = null;
        for (JsonElement g : J.a(home, "gateways")) if (free == null && J.a(g.getAsJsonObject(), "members").size() == 0) free = g.getAsJsonObject();
        String sn = free == null ? "-1" : J.s(free, "sn");
        if (free != null) {
            join(free, uid, "1");
            free.add("net_config", J.obj("ssid", J.s(req, "ssid"), "pwd", J.s(req, "passwd")));
        }
        pendingGatewayNotice.put(uid, sn);
        srv.after(2000, () -> {
            if (pendingGatewayNotice.containsKey(uid) && srv.hasMainConnection(uid)) {
                srv.pushUser(uid, "notice_add_gw", J.obj("sn", pendingGatewayNotice.remove(uid)));
            }
        });
    }

    // ================================================================== clocks

    /** Every second: countdown sockets; every minute: scene timers. */
    void tick(long nowMs) {
        long nowS = nowMs / 1000;
        for (JsonElement ge : J.a(home, "gateways")) {
            JsonObject g = ge.getAsJsonObject();
            JsonArray timers = J.a(g, "dev_timers");
            for (int i = timers.size() - 1; i >= 0; i--) {
                JsonObject t = timers.get(i).getAsJsonObject();
                if (!J.s(t, "time_stamp").matches("\\d+") || Long.parseLong(J.s(t, "time_stamp")) > nowS) continue;
                timers.remove(i);
                JsonObject d = J.find(J.a(g, "devices"), "dev_id", J.s(t, "dev_id"));
                if (d != null) command(g, d, J.obj("cmd", J.s(t, "dev_cmd")), null);
                notify(g, "dev_timer");
            }
        }
        long minute = nowMs / 60000;
        if (minute == lastMinute) return;
        lastMinute = minute;
        Calendar cal = Calendar.getInstance();
        String h = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
        String m = String.valueOf(cal.get(Calendar.MINUTE));
        int wd = cal.get(Calendar.DAY_OF_WEEK) - 1; // 0 = Sunday
        for (JsonElement ge : J.a(home, "gateways")) {
            JsonObject g = ge.getAsJsonObject();
            for (JsonElement t : J.a(g, "timers")) {
                String[] f = J.s(t, "timer_date").split(" ");
                if (!J.s(t, "is_enable").equals("1") || f.length < 5 || !f[0].equals(m) || !f[1].equals(h)) continue;
                boolean day = false;
                for (String w : f[4].split(",")) day |= num(w) % 7 == wd;
                JsonObject scene = J.find(J.a(g, "scenes"), "scen_id", J.s(t, "scen_id"));
                if (!day || scene == null) continue;
                message(g, "0204", "0", "定时 " + J.s(t, "timer_name") + " 执行情景：" + J.s(scene, "scen_name"));
                runScene(g, scene, "定时执行情景：" + J.s(scene, "scen_name"));
            }
        }
    }

    private static List<String> strings(JsonArray a) {
        List<String> list = new ArrayList<>();
        for (JsonElement e : a) if (e.isJsonPrimitive()) list.add(e.getAsString());
        return list;
    }
}
