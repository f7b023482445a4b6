package com.xl.test;

import com.xl.sdklibrary.listener.SdkEventListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** SdkEventListener that records each callback as "name code|first arg" for assertions. */
public class EventRecorder implements SdkEventListener {

    public final List<String> events = new CopyOnWriteArrayList<>();

    /** The first recorded event starting with prefix (e.g. "loginSuccess"), or null. */
    public String find(String prefix) {
        for (String e : events) {
            if (e.startsWith(prefix)) return e;
        }
        return null;
    }

    private void add(String name, Object a, Object b) {
        events.add(name + " " + a + " " + b);
    }

    @Override public void initSuccess(int code, String msg) { add("initSuccess", code, msg); }
    @Override public void initFail(int code, String msg) { add("initFail", code, msg); }
    @Override public void loginSuccess(String token, String uid) { add("loginSuccess", token, uid); }
    @Override public void loginFail(int code, String msg) { add("loginFail", code, msg); }
    @Override public void logoutSuccess(int code, String msg) { add("logoutSuccess", code, msg); }
    @Override public void paySuccess(String oid, String msg) { add("paySuccess", oid, msg); }
    @Override public void payFail(int code, String oid, String msg) { add("payFail", code, oid); }
    @Override public void uploadRoleSuccess(int code, String msg) { add("uploadRoleSuccess", code, msg); }
    @Override public void uploadRoleFail(int code, String msg) { add("uploadRoleFail", code, msg); }
}
