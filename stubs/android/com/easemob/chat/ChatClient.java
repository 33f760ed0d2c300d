/*
 * Stand-in for the EaseMob chat SDK's link to its cloud service: here a synchronous HTTP call to
 * the stand-in chat service (stubs/server/stubserver/ChatService.java) under <app address>/chat/.
 */
package com.easemob.chat;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.exceptions.EaseMobException;
import com.prilavia.baiheyisheng.utils.constant;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

class ChatClient {
    /**
     * Posts name/value pairs to /chat/<action>; returns the answer, or throws its error text.
     * Called on the main thread it still waits for the answer, doing the I/O on a helper thread.
     */
    static JSONObject call(final String action, final String... kv) throws EaseMobException {
        if (Looper.myLooper() != Looper.getMainLooper()) return post(action, kv);
        final Object[] out = new Object[1];
        Thread t = new Thread() {
            public void run() {
                try {
                    out[0] = post(action, kv);
                } catch (EaseMobException e) {
                    out[0] = e;
                }
            }
        };
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            throw new EaseMobException(e.toString());
        }
        if (out[0] instanceof EaseMobException) throw (EaseMobException) out[0];
        return (JSONObject) out[0];
    }

    private static JSONObject post(String action, String... kv) throws EaseMobException {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i + 1 < kv.length; i += 2) {
                if (kv[i + 1] == null) continue;
                if (body.length() > 0) body.append('&');
                body.append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(constant.mainurl + "/chat/" + action).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            OutputStream out = c.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) b.write(buf, 0, n);
            in.close();
            JSONObject o = JSON.parseObject(new String(b.toByteArray(), "UTF-8"));
            if (o.containsKey("error")) throw new EaseMobException(o.getString("error"));
            return o;
        } catch (EaseMobException e) {
            throw e;
        } catch (Exception e) {
            throw new EaseMobException("连接聊天服务器失败: " + e.getMessage());
        }
    }
}
