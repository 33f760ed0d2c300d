/*
 * Part of the stand-in backend: the data every area shares, kept in memory. Doctors exist only by
 * registering; each is a JSON object with the keys of the app's DoctorBean. Reference lists come
 * from the plain seed files in stubs/server/seed/.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class Store {
    private final AtomicInteger ids = new AtomicInteger(1);
    /** Doctors in registration order. */
    public final List<JSONObject> doctors = new ArrayList<>();
    /** SMS codes by phone and purpose ("phone/status"): what the SMS gateway would have sent. */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();

    public int nextId() {
        return ids.getAndIncrement();
    }

    public synchronized JSONObject doctor(int id) {
        for (JSONObject d : doctors) {
            if (d.getIntValue("id") == id) return d;
        }
        return null;
    }

    public synchronized JSONObject doctorByPhone(String phone) {
        for (JSONObject d : doctors) {
            if (d.getString("phone").equals(phone)) return d;
        }
        return null;
    }

    /** A new doctor with every key of DoctorBean at its empty value. */
    public synchronized JSONObject addDoctor(String phone, String password, String name) {
        JSONObject d = new JSONObject(true);
        d.put("id", nextId());
        d.put("phone", phone);
        d.put("password", password);
        d.put("name", name);
        d.put("picture", "icon_man.png");
        for (String k : new String[]{"hospital", "keshi", "zhicheng", "school", "license1", "license2", "ecard",
                "motto", "birthdate"}) {
            d.put(k, null);
        }
        for (String k : new String[]{"hospital_id", "keshi_id", "zhicheng_id", "school_id", "school_year",
                "credits", "is_approved", "tocao_count"}) {
            d.put(k, 0);
        }
        doctors.add(d);
        return d;
    }

    /** The last SMS code sent to a phone for a purpose (1 register, 2 password). */
    public String smsCode(String phone, int status) {
        return smsCodes.get(phone + "/" + status);
    }

    /** A seed file of stubs/server/seed/ parsed as JSON (object or array). */
    public static Object seed(String name) {
        File f = new File(System.getProperty("stubserver.seed", "stubs/server/seed"), name);
        try {
            return JSON.parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("seed file " + f, e);
        }
    }

    /** A small placeholder PNG: one solid square of the given colour (0xRRGGBB). */
    public static byte[] placeholderPng(int rgb, int size) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < size; y++) {
                raw.write(0);
                for (int x = 0; x < size; x++) {
                    raw.write(rgb >> 16 & 255);
                    raw.write(rgb >> 8 & 255);
                    raw.write(rgb & 255);
                }
            }
            Deflater d = new Deflater();
            d.setInput(raw.toByteArray());
            d.finish();
            byte[] buf = new byte[raw.size() + 64];
            int n = d.deflate(buf);
            byte[] idat = new byte[n];
            System.arraycopy(buf, 0, idat, 0, n);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            writeInt(ihdr, size);
            writeInt(ihdr, size);
            ihdr.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", idat);
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16 & 255);
        out.write(v >>> 8 & 255);
        out.write(v & 255);
    }
}
