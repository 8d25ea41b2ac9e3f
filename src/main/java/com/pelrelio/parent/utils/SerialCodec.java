/*
 * Turns Serializable objects into letter-only strings through Java serialization, and back again,
 * by mapping each byte to two letters.
 */
package com.pelrelio.parent.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerialCodec {

	// Each byte is stored as two letters 'a'..'p', high nibble first.
	public static byte[] decodeBytes(String data) {
		byte[] bytes = new byte[data.length() / 2];
		for (int i = 0; i < data.length(); i += 2) {
			// Example: "ek" gives (4 << 4) + 10 = 0x4A; odd-length input throws on the missing
			// second letter.
			bytes[i / 2] = (byte)((int)data.charAt(i) - 97 << 4);
			bytes[i / 2] += (int)data.charAt(i + 1) - 97;
		}
		return bytes;
	}

	public static Object deserialize(String data, Object def_val) throws IOException {
		// Null or empty input returns null, not def_val; any decoding or class-loading failure
		// returns def_val.
		if (null == data || data.length() == 0) {
			return null;
		}
		try {
			ByteArrayInputStream baos = new ByteArrayInputStream(decodeBytes(data));
			ObjectInputStream ois = new ObjectInputStream(baos);
			return ois.readObject();
		}
		catch (Exception ex) {
			return def_val;
		}
	}

	public static String encodeBytes(byte[] data) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			// Masking after the shift handles negative bytes: (byte)-1 encodes as "pp".
			sb.append((char) (((data[i] >> 4) & 0xF) + 97));
			sb.append((char) ((data[i] & 0xF) + 97));
		}
		return sb.toString();
	}

	public static String serialize(Serializable obj) throws IOException {
		// Null and any write failure both give an empty string, which deserialize turns back into
		// null.
		if (obj == null) {
			return "";
		}
		else
		{
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(baos);
				oos.writeObject(obj);
				oos.close();
				return encodeBytes(baos.toByteArray());
			}
			catch(Exception e) {
				return "";
			}
		}
	}
}
