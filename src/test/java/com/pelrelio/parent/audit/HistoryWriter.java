package com.pelrelio.parent.audit;

import com.pelrelio.Stage;
import com.pelrelio.sync.FamilyPaths;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/** History as the child's device writes it, under the paths that the sync classes read. */
public final class HistoryWriter {
    private static int counter;

    public static String stamp(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    private static void put(com.google.firebase.database.DatabaseReference root, long millis, Map<String, Object> entry) {
        root.child(stamp(millis).substring(0, 8)).child("k" + (++counter)).setValue(entry);
    }

    /** A visited site: navFamilyRef/<day>/<key>/{st, se, url}. */
    public static void visit(long millis, String url) {
        Map<String, Object> e = new HashMap<>();
        e.put("st", stamp(millis));
        e.put("se", stamp(millis + 60_000));
        e.put("url", url);
        put(FamilyPaths.navFamilyRef(Stage.device), millis, e);
    }

    /** A block: eventFamilyRef/<day>/<key>/{ti, te, url, va, k}. */
    public static void block(long millis, String url, String value, int kind) {
        Map<String, Object> e = new HashMap<>();
        e.put("ti", stamp(millis));
        e.put("te", stamp(millis));
        e.put("url", url);
        e.put("va", value);
        e.put("k", kind);
        put(FamilyPaths.eventFamilyRef(Stage.device), millis, e);
    }

    /** A search: searchFamilyRef/<day>/<key>/{ti, url, va}. */
    public static void search(long millis, String url, String value) {
        Map<String, Object> e = new HashMap<>();
        e.put("ti", stamp(millis));
        e.put("url", url);
        e.put("va", value);
        put(FamilyPaths.searchFamilyRef(Stage.device), millis, e);
    }
}
