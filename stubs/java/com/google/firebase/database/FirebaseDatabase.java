// Stand-in for Firebase Realtime Database (com.google.firebase.database.FirebaseDatabase): a tree of values
// kept in the app's process. Its first data is the JSON file named by System property firebase.data, with
// ${prop} in string values taken from System properties. Listeners are called on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    /**
     * Keys sort as plain strings, so "10" comes before "9", whereas Firebase puts keys that parse
     * as 32-bit integers first and in numeric order; this order drives getChildren and
     * previousChildName.
     */
    private final TreeMap<String, Object> root;
    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseDatabase(TreeMap<String, Object> root) {
        this.root = root;
    }

    /**
     * Unlike Firebase, this needs no app setup or network; if the file can't be read it throws and
     * leaves instance null, so a later call reads the file again.
     */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            String file = System.getProperty("firebase.data", "stubs/data/firebase.json");
            try (Reader reader = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
                instance = new FirebaseDatabase(toTree(JsonParser.parseReader(reader).getAsJsonObject().entrySet()));
            } catch (IOException e) {
                throw new RuntimeException("firebase.data " + file, e);
            }
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, join("", path));
    }

    // JSON objects become maps in key order; every other value is kept as its string
    private static TreeMap<String, Object> toTree(Iterable<Map.Entry<String, JsonElement>> entries) {
        TreeMap<String, Object> map = new TreeMap<>();
        for (Map.Entry<String, JsonElement> e : entries) {
            JsonElement v = e.getValue();
            if (v.isJsonObject()) {
                map.put(e.getKey(), toTree(v.getAsJsonObject().entrySet()));
            } else if (!v.isJsonNull()) {
                map.put(e.getKey(), expand(v.getAsString()));
            }
        }
        return map;
    }

    private static String expand(String s) {
        Matcher m = Pattern.compile("\\$\\{([^}]+)}").matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(System.getProperty(m.group(1), m.group())));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    // Slash path without empty parts; "" is the root
    static String join(String path, String child) {
        StringBuilder sb = new StringBuilder(path);
        for (String part : child.split("/")) {
            if (!part.isEmpty()) {
                sb.append(sb.length() == 0 ? "" : "/").append(part);
            }
        }
        return sb.toString();
    }

    static String key(String path) {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    // True when path is base or lies under it
    private static boolean within(String path, String base) {
        return base.isEmpty() || path.equals(base) || path.startsWith(base + "/");
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        TreeMap<String, Object> map = new TreeMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            map.put((String) e.getKey(), copy(e.getValue()));
        }
        return map;
    }

    private Object node(String path) {
        Object node = root;
        for (String part : path.isEmpty() ? new String[0] : path.split("/")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(part) : null;
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private TreeMap<String, Object> children(String path) {
        Object node = copy(node(path));
        return node instanceof Map ? (TreeMap<String, Object>) node : new TreeMap<>();
    }

    // Writes value at path (null removes it and any maps left empty), then tells the child listeners
    @SuppressWarnings("unchecked")
    synchronized void set(String path, Object value) {
        List<Registration> touched = new ArrayList<>();
        List<TreeMap<String, Object>> before = new ArrayList<>();
        for (Registration reg : registrations) {
            if (within(path, reg.path) || within(reg.path, path)) {
                touched.add(reg);
                before.add(children(reg.path));
            }
        }

        String[] parts = path.split("/");
        List<TreeMap<String, Object>> maps = new ArrayList<>();
        maps.add(root);
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = maps.get(i).get(parts[i]);
            if (!(next instanceof Map)) {
                next = new TreeMap<String, Object>();
                maps.get(i).put(parts[i], next);
            }
            maps.add((TreeMap<String, Object>) next);
        }
        if (value == null) {
            maps.get(parts.length - 1).remove(parts[parts.length - 1]);
            for (int i = parts.length - 1; i > 0 && maps.get(i).isEmpty(); i--) {
                maps.get(i - 1).remove(parts[i - 1]);
            }
        } else {
            // Non-map values are kept as the very object given and later compared with its equals;
            // Firebase would instead turn a bean into a map of its properties and read numbers
            // back as Long or Double.
            maps.get(parts.length - 1).put(parts[parts.length - 1], copy(value));
        }

        for (int i = 0; i < touched.size(); i++) {
            Registration reg = touched.get(i);
            TreeMap<String, Object> old = before.get(i);
            TreeMap<String, Object> now = children(reg.path);
            for (Map.Entry<String, Object> e : old.entrySet()) {
                if (!now.containsKey(e.getKey())) {
                    DataSnapshot snapshot = new DataSnapshot(e.getKey(), e.getValue());
                    post(reg, () -> reg.listener.onChildRemoved(snapshot));
                }
            }
            for (Map.Entry<String, Object> e : now.entrySet()) {
                DataSnapshot snapshot = new DataSnapshot(e.getKey(), e.getValue());
                String previous = now.lowerKey(e.getKey());
                if (!old.containsKey(e.getKey())) {
                    post(reg, () -> reg.listener.onChildAdded(snapshot, previous));
                } else if (!old.get(e.getKey()).equals(e.getValue())) {
                    post(reg, () -> reg.listener.onChildChanged(snapshot, previous));
                }
            }
        }
    }

    synchronized void readOnce(String path, ValueEventListener listener) {
        DataSnapshot snapshot = new DataSnapshot(key(path), copy(node(path)));
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
    }

    synchronized void addListener(String path, ChildEventListener listener) {
        Registration reg = new Registration(path, listener);
        registrations.add(reg);
        TreeMap<String, Object> now = children(path);
        for (Map.Entry<String, Object> e : now.entrySet()) {
            DataSnapshot snapshot = new DataSnapshot(e.getKey(), e.getValue());
            String previous = now.lowerKey(e.getKey());
            post(reg, () -> listener.onChildAdded(snapshot, previous));
        }
    }

    synchronized void removeListener(String path, ChildEventListener listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration reg = registrations.get(i);
            if (reg.path.equals(path) && reg.listener == listener) {
                reg.active = false;
                registrations.remove(i);
            }
        }
    }

    // Events still queued for a removed listener are dropped
    private static void post(Registration reg, Runnable event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (reg.active) {
                event.run();
            }
        });
    }

    private static class Registration {
        final String path;
        final ChildEventListener listener;
        volatile boolean active = true;

        Registration(String path, ChildEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }
}
