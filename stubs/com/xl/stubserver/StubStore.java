/*
 * Stand-in for the SDK's game server (sdk.gameplatform.example / dmp.gameplatform.example), which
 * can't be had here. This file holds its in-memory state and rules: accounts and passwords, SMS
 * codes it makes up, tokens, real-name checks, role reports, orders (always unpaid), gifts and the
 * update/version data. Only a test's own call marks an order paid.
 */
package com.xl.stubserver;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StubStore {

    /** Same key as com.xl.sdklibrary.utils.ToolsUtils.aesEcb (that class needs Android to run). */
    private static final String ROLE_AES_KEY = "YOUR_AES_KEY_16B";

    /** Thrown by a rule; becomes {"code":code,"msg":msg}. */
    public static class Reply extends RuntimeException {
        final int code;

        Reply(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public static final int TOKEN_INVALID = 401;

    static class Account {
        String uid;
        String account;
        String password;
        int idcardVerify;
        String appToken;
        String lastRole;
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accountsByName = new HashMap<>();
    private final Map<String, Account> accountsByUid = new HashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();
    private final Map<String, Boolean> paidOrders = new HashMap<>();
    private final List<Map<String, String>> events = new ArrayList<>();
    private final java.util.Set<String> noGifts = new java.util.HashSet<>();
    private int nextUid = 10001;
    private int nextOrder = 1;
    private long updateVersionCode = 0;
    private int heartbeats = 0;

    // ---------------------------------------------------------------- accounts and tokens

    synchronized Account register(String account, String password, String passwordAgain) {
        if (empty(account) || empty(password)) throw new Reply(1, "账号或密码不能为空");
        if (password.length() < 6) throw new Reply(1, "密码至少6位");
        if (!password.equals(passwordAgain)) throw new Reply(1, "两次密码不一致");
        if (accountsByName.containsKey(account)) throw new Reply(1, "账号已存在");
        return newAccount(account, password);
    }

    synchronized Account loginAccount(String account, String password) {
        Account a = accountsByName.get(account == null ? "" : account);
        if (a == null || a.password == null || !a.password.equals(password)) {
            throw new Reply(1, "账号或密码错误");
        }
        return a;
    }

    /** Phone + SMS code: logs in the phone's account, making one for a new phone. */
    synchronized Account loginPhone(String phone, String code) {
        useSmsCode(phone, 1, code);
        Account a = accountsByName.get(phone);
        return a != null ? a : newAccount(phone, null);
    }

    synchronized Account loginUid(String uid) {
        Account a = accountsByUid.get(uid == null ? "" : uid);
        if (a == null) throw new Reply(1, "用户不存在");
        return a;
    }

    synchronized Account byToken(String token) {
        Account a = tokens.get(token == null ? "" : token);
        if (a == null) throw new Reply(TOKEN_INVALID, "登录已失效,请重新登录");
        return a;
    }

    /** A valid token's account, or null without a token (for endpoints that don't need a user). */
    synchronized Account optionalUser(String token) {
        return tokens.get(token == null ? "" : token);
    }

    synchronized String newToken(Account a) {
        String token = hex(16);
        tokens.put(token, a);
        return token;
    }

    private Account newAccount(String account, String password) {
        Account a = new Account();
        a.uid = String.valueOf(nextUid++);
        a.account = account;
        a.password = password;
        a.appToken = hex(16);
        accountsByName.put(account, a);
        accountsByUid.put(a.uid, a);
        return a;
    }

    // ---------------------------------------------------------------- SMS codes

    /** type 1 login, 2 change password; the code is logged and kept for tests. */
    synchronized String sendSms(int type, String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) throw new Reply(1, "手机号格式错误");
        if (type == 2 && !accountsByName.containsKey(phone)) throw new Reply(1, "该手机号未注册");
        if (type != 1 && type != 2) throw new Reply(1, "类型错误");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(type + ":" + phone, code);
        System.out.println("[SdkStubServer] SMS to " + phone + " (type " + type + "): " + code);
        return code;
    }

    private void useSmsCode(String phone, int type, String code) {
        String key = type + ":" + phone;
        if (code == null || !code.equals(smsCodes.get(key))) throw new Reply(1, "验证码错误");
        smsCodes.remove(key);
    }

    synchronized void changePassword(String phone, String code, String password) {
        if (empty(password) || password.length() < 6) throw new Reply(1, "密码至少6位");
        useSmsCode(phone, 2, code);
        accountsByName.get(phone).password = password;
    }

    // ---------------------------------------------------------------- real name (GB 11643)

    synchronized void verifyIdCard(Account a, String name, String idCard) {
        if (empty(name)) throw new Reply(1, "请输入姓名");
        if (!idCardValid(idCard)) throw new Reply(1, "身份证号码错误");
        a.idcardVerify = 1;
    }

    static boolean idCardValid(String id) {
        if (id == null || !id.matches("\\d{17}[0-9Xx]")) return false;
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * weights[i];
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    // ---------------------------------------------------------------- roles

    /** data = Base64(AES/ECB(json)) with '+' sent as '_'; keeps the decrypted role per user. */
    synchronized void reportRole(Account a, String data) {
        String json;
        Map<String, String> role;
        try {
            byte[] raw = Base64.getDecoder().decode(data.replace('_', '+'));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(ROLE_AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            json = new String(cipher.doFinal(raw), StandardCharsets.UTF_8);
            role = SdkStubServer.parseFlatJson(json);
        } catch (Exception e) {
            throw new Reply(1, "角色数据错误");
        }
        if (!a.uid.equals(role.get("uid"))) throw new Reply(1, "角色不属于该用户");
        if (empty(role.get("charid")) || empty(role.get("serverid"))) throw new Reply(1, "角色信息不完整");
        String type = role.get("type");
        if (!"1".equals(type) && !"2".equals(type)) throw new Reply(1, "上报类型错误");
        a.lastRole = json;
    }

    // ---------------------------------------------------------------- orders

    synchronized Map<String, Object> createOrder(Account a, Map<String, String> p) {
        String money = p.get("money");
        try {
            if (new java.math.BigDecimal(money).signum() <= 0) throw new NumberFormatException();
        } catch (Exception e) {
            throw new Reply(1, "金额错误");
        }
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("oid", "XL" + System.currentTimeMillis() + (nextOrder++));
        order.put("tip", "");
        // No discounts here: the whole amount is left to pay on the pay page.
        order.put("final_money", money);
        order.put("money", money);
        orders.put((String) order.get("oid"), order);
        paidOrders.put((String) order.get("oid"), false);
        order.put("uid", a.uid);
        Map<String, Object> reply = new LinkedHashMap<>(order);
        reply.remove("uid");
        return reply;
    }

    // ---------------------------------------------------------------- data served as is

    synchronized List<Object> gifts(Account a) {
        List<Object> list = new ArrayList<>();
        if (noGifts.contains(a.uid)) return list;
        list.add(map("cardname", "新手礼包", "content", "金币x1000, 体力x50", "card_no", "XLNEW" + a.uid, "meth", "游戏内设置-兑换码"));
        list.add(map("cardname", "每日礼包", "content", "钻石x20", "card_no", "XLDAY" + a.uid, "meth", "游戏内设置-兑换码"));
        return list;
    }

    synchronized long updateVersionCode() {
        return updateVersionCode;
    }

    synchronized void event(Map<String, String> params) {
        events.add(params);
    }

    synchronized void heartbeat() {
        heartbeats++;
    }

    // ---------------------------------------------------------------- for tests

    public synchronized String lastSmsCode(String phone) {
        String code = smsCodes.get("1:" + phone);
        return code != null ? code : smsCodes.get("2:" + phone);
    }

    public synchronized void markOrderPaid(String oid) {
        if (paidOrders.containsKey(oid)) paidOrders.put(oid, true);
    }

    public synchronized boolean isOrderPaid(String oid) {
        return Boolean.TRUE.equals(paidOrders.get(oid));
    }

    /** The order as created (oid, money, final_money, uid), or null. */
    public synchronized Map<String, Object> order(String oid) {
        return orders.get(oid);
    }

    /** The user with this uid has claimed no gifts from now on. */
    public synchronized void clearGifts(String uid) {
        noGifts.add(uid);
    }

    public synchronized void setUpdateVersionCode(long versionCode) {
        updateVersionCode = versionCode;
    }

    /** The last role JSON reported by the user with this uid (decrypted), or null. */
    public synchronized String lastRole(String uid) {
        Account a = accountsByUid.get(uid);
        return a == null ? null : a.lastRole;
    }

    public synchronized void expireAllTokens() {
        tokens.clear();
    }

    /** Makes an account directly (name, password; realName = already verified); returns its uid. */
    public synchronized String addAccount(String account, String password, boolean realName) {
        Account a = newAccount(account, password);
        a.idcardVerify = realName ? 1 : 0;
        return a.uid;
    }

    public synchronized List<Map<String, String>> events() {
        return new ArrayList<>(events);
    }

    public synchronized int heartbeats() {
        return heartbeats;
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
