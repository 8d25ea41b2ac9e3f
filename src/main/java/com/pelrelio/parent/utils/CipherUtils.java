/*
 * Converts strings to and from a hex text form by a repeating-key byte shift. encrypt reverses the
 * text, subtracts the key bytes and hex-encodes the result; decrypt hex-decodes, adds the key
 * bytes back and reverses again. The two in-place methods are the inverse shifts that the string
 * methods share, with the key restarting at index start.
 */
package com.pelrelio.parent.utils;

public class CipherUtils {
    
    // Reverses the message, shifts each byte back by the key and writes it as hex.
    public static String encrypt(byte[] key, String message) {
        // Empty input maps to empty output without touching the key.
        if (message.equals("")) return "";
        byte[] decData = (new StringBuilder(message)).reverse().toString().getBytes();
        CipherUtils.decryptInPlace(key, decData, 0);
        StringBuilder encData = new StringBuilder();
        for (int i = 0; i < decData.length; i++) {
        	// Example: with key byte 3, 'A' (0x41) shifts to 0x3E and is written as "3e"; a byte
        	// below 0x10, such as 0x0E, gives "e" and is padded to "0e".
        	String str = Integer.toHexString(CipherUtils.toUnsigned(decData[i]));
        	if (str.length() < 2) str = "0" + str;
        	encData.append(str);
        }   
        return encData.toString();
    }
    
    public static void encryptInPlace(byte[] key, byte [] decData, int start) {
        int decDataLen = decData.length;
        int keyLen = key.length;
        int j = 0;
        for (int x = start; x < decDataLen; x++) {
            // The compound assignment narrows back to byte, so the sum wraps modulo 256.
            decData[x] += CipherUtils.toUnsigned(key[j]);
            decData[x] %= 256;
            j++;
            j %= keyLen;
        }        
    }
    
    public static void decryptInPlace(byte [] key, byte[] encData, int start) {
        int encDataLen = encData.length;
        int keyLen = key.length;
        int j = 0;
        for (int x = start; x < encDataLen; x++) {
            encData[x] += 256 - CipherUtils.toUnsigned(key[j]);
            encData[x] %= 256;
            j++;
            j %= keyLen;
        }        
    }
    
    // Reverse of encrypt: hex-decodes, shifts forward by the key, drops tabs and reverses.
    public static String decrypt(byte[] key, String message) {
    	if (message.equals("")) return "";
        // Each byte is two hex digits, so a trailing odd character is ignored; a non-hex pair
        // throws NumberFormatException to the caller.
        int length = message.length() / 2;
        byte [] encData = new byte[length];
        for (int i = 0; i < length; i++) encData[i] = (byte)Integer.parseInt(message.substring(i * 2, i * 2 + 2), 16);
        encryptInPlace(key, encData, 0);
        // Splitting on tabs and joining the pieces removes every tab from the result.
        String [] lines = (new String(encData)).split("\t");
        StringBuilder finalMessage = new StringBuilder();
        for (int i = 0; i < lines.length; i++) finalMessage.append(lines[i]);
        return (new StringBuilder(finalMessage.toString())).reverse().toString();
    }
    
    /**
     * Masking maps negative bytes to 128..255, e.g. (byte)-1 to 255, so toHexString yields two
     * digits instead of eight.
     */
    private static int toUnsigned(byte value) {
        return (value & 0xFF);
    }
}
