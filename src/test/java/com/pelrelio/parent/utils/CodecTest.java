package com.pelrelio.parent.utils;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class CodecTest {

    @Test
    public void plannerListSurvivesSerialCodecRoundTrip() throws Exception {
        ArrayList<String> planner = new ArrayList<>(Arrays.asList("li_1_08@@@@3", "mn_1_08@@@@5"));
        // The list must come back equal element by element, with the "@@@@" parts intact.
        assertEquals(planner, SerialCodec.deserialize(SerialCodec.serialize(planner), null));
    }

    @Test
    public void profileSurvivesCipherRoundTrip() {
        // A 3-byte key; decrypting with the same key must give the JSON back.
        byte[] key = "k3y".getBytes();
        String json = "{\"lists\":[\"a.com\",\"b.org\"]}";
        String enc = CipherUtils.encrypt(key, json);
        assertEquals(json, CipherUtils.decrypt(key, enc));
    }
}
