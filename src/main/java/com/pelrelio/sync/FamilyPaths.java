package com.pelrelio.sync;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

/**
 * Paths of the database nodes of a device. Each path ends in '/', and each reference ends in the
 * device id itself, since the listeners take the id from their snapshot's key.
 */
public class FamilyPaths {

    /**
     * A null id gives the segment "null", as in "family/null/".
     */
    public static String familyPath(String id) {
        return "family/" + id + "/";
    }

    public static String familyScPath(String id) {
        // For example, familyScPath("x") is "family/x/sc/".
        return familyPath(id) + "sc/";
    }

    public static String familyMirrorPath(String id) {
        return "familymirror/" + id + "/";
    }

    public static String saveFamilyPath(String id) {
        return "savefamily/" + id + "/";
    }

    public static String ntPath(String id) {
        return "nt/" + id + "/";
    }

    public static DatabaseReference familyRef(String id) {
        return ref(familyPath(id));
    }

    public static DatabaseReference saveFamilyRef(String id) {
        return ref(saveFamilyPath(id));
    }

    public static DatabaseReference ntRef(String id) {
        return ref(ntPath(id));
    }

    /**
     * Unlike the *Path strings, these paths end in the id with no '/'.
     */
    public static DatabaseReference searchFamilyRef(String id) {
        return ref("search/" + id);
    }

    public static DatabaseReference eventFamilyRef(String id) {
        return ref("event/" + id);
    }

    public static DatabaseReference navFamilyRef(String id) {
        return ref("nav/" + id);
    }

    public static DatabaseReference positionFamilyRef(String id) {
        return ref("position/" + id);
    }

    public static DatabaseReference devicesRef(String id) {
        return ref("devices/" + id);
    }

    private static DatabaseReference ref(String path) {
        // Each call looks up the default database instance; references are not kept.
        return FirebaseDatabase.getInstance().getReference(path);
    }
}
