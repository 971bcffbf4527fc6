/*
 * Static helpers that turn data into bytes and back: reading a stream fully, gzip-compressing a
 * string and inflating it again, hex formatting, public-key encryption of a string in fixed-size
 * chunks followed by Base64, a digest over the sorted union of up to four string lists, and an
 * order-independent Adler-32 checksum over nested collections and maps. decompressToString reuses
 * readStream, and hashSortedStrings reuses toHex. checksum and checksumMap recurse into each
 * other, and updateChecksum feeds the intermediate longs into a Checksum. Charset, algorithm and
 * format names come from the strings table, which the static block fills when the class loads.
 */
package com.apptimize;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.zip.Adler32;
import java.util.zip.Checksum;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public class EncodingUtils {
    /**
     * Indexed by position in the methods below for charset, algorithm and format names and for the
     * text passed to Logger; the static initializer fills it, so every entry exists before any
     * method can run.
     */
    private static final String[] strings;
    /**
     * X.509-encoded public key bytes; encrypt parses them again on every call.
     */
    public static final byte[] publicKey = new byte[]{};
    private static final String TAG = EncodingUtils.class.getSimpleName();

    /**
     * Copies the stream into a byte array through a 4 KB buffer until read returns -1, then closes
     * the stream. When RuntimeFlags.singlePass is set it stops after the first read, so at most
     * 4096 bytes come back. The finally block also closes the stream when a read throws.
     */
    public static byte[] readStream(InputStream stream) throws IOException {
        boolean singlePass = RuntimeFlags.singlePass;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            while (true) {
                int r = stream.read(buffer);
                if (r == -1) {
                    break;
                }
                baos.write(buffer, 0, r);
                if (singlePass) {
                    break;
                }
            }
            stream.close();
            return baos.toByteArray();
        } finally {
            stream.close();
            baos.close();
        }
    }

    /**
     * Encodes the string with the charset named by strings[13] and gzips those bytes entirely in
     * memory.
     */
    public static byte[] compressString(String str) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] input = str.getBytes(strings[13]);
        GZIPOutputStream gos = new GZIPOutputStream(bos);
        try {
            gos.write(input);
        } finally {
            gos.close();
            bos.close();
        }
        // read only after closing, so the gzip trailer is included
        return bos.toByteArray();
    }

    /**
     * Inflates the whole gzip payload through readStream and decodes it with the charset named by
     * strings[3]; a bad gzip header surfaces as an IOException from the GZIPInputStream
     * constructor.
     */
    public static String decompressToString(byte[] input) throws IOException {
        byte[] bytes = readStream(new GZIPInputStream(new ByteArrayInputStream(input)));
        return new String(bytes, strings[3]);
    }

    /**
     * Appends each byte formatted with the pattern in strings[2]; an empty array yields an empty
     * string.
     */
    public static String toHex(byte[] array) {
        StringBuilder sb = new StringBuilder();
        for (byte b : array) {
            sb.append(String.format(strings[2], Byte.valueOf(b)));
        }
        return sb.toString();
    }

    /**
     * Builds a key for the algorithm in strings[6], initializes a cipher for the transformation in
     * strings[4], encrypts the string's bytes (charset strings[5]) block by block, and
     * Base64-encodes the result without line breaks. Any key, cipher or padding failure, or an
     * unknown charset, is logged and yields an empty string instead of an exception.
     */
    public static String encrypt(String str) {
        try {
            PublicKey key = KeyFactory.getInstance(strings[6]).generatePublic(new X509EncodedKeySpec(publicKey));
            Cipher cipher = Cipher.getInstance(strings[4]);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(doFinalInBlocks(str.getBytes(strings[5]), Cipher.ENCRYPT_MODE, cipher), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            Logger.error(TAG, strings[8], e);
            return "";
        } catch (UnsupportedEncodingException e) {
            Logger.error(TAG, strings[7], e);
            return "";
        }
    }

    // Runs the cipher over the input in chunks: 100 bytes when encrypting, 128 otherwise.
    private static byte[] doFinalInBlocks(byte[] bytes, int mode, Cipher cipher) throws BadPaddingException, IllegalBlockSizeException {
        boolean singlePass = RuntimeFlags.singlePass;
        byte[] out = new byte[0];
        int blockSize = mode != Cipher.ENCRYPT_MODE ? 128 : 100;
        byte[] block = new byte[Math.min(blockSize, bytes.length)];
        // Example: 250 bytes in encrypt mode go through doFinal as blocks of 100, 100 and 50, with
        // their outputs concatenated; the last block is flushed after the loop. Empty input skips
        // the loop and encrypts a zero-length block.
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0 && i % blockSize == 0) {
                out = concat(out, cipher.doFinal(block));
                // Sizes the next block to the bytes left, capped at blockSize, so the final block
                // holds only input bytes and no zero fill.
                block = new byte[(bytes.length - i >= blockSize ? blockSize : bytes.length - i)];
            }
            block[i % blockSize] = bytes[i];
            // With RuntimeFlags.singlePass set, only the first byte is copied before the single
            // doFinal after the loop.
            if (singlePass) {
                break;
            }
        }
        out = concat(out, cipher.doFinal(block));
        return out;
    }

    /**
     * Returns a new array holding out followed by data; every call copies all output gathered so
     * far.
     */
    private static byte[] concat(byte[] out, byte[] data) {
        byte[] combined = new byte[out.length + data.length];
        System.arraycopy(out, 0, combined, 0, out.length);
        System.arraycopy(data, 0, combined, out.length, data.length);
        return combined;
    }

    /**
     * Merges the non-null lists into a TreeSet, so duplicates collapse and the order of lists and
     * elements does not change the digest. It then hashes the strings in natural order with the
     * algorithm in strings[11] and charset strings[10]. A missing algorithm or charset is logged
     * and yields an empty string.
     */
    public static String hashSortedStrings(List<String> a, List<String> b, List<String> c, List<String> d) {
        try {
            SortedSet<String> sorted = new TreeSet<>();
            if (a != null) {
                sorted.addAll(a);
            }
            if (b != null) {
                sorted.addAll(b);
            }
            if (c != null) {
                sorted.addAll(c);
            }
            if (d != null) {
                sorted.addAll(d);
            }
            MessageDigest md = MessageDigest.getInstance(strings[11]);
            for (String str : sorted) {
                // The two zero bytes before each string keep entries apart: ["ab"] feeds 0,0,a,b
                // while ["a","b"] feeds 0,0,a,0,0,b.
                md.update((byte) 0);
                md.update((byte) 0);
                md.update(str.getBytes(strings[10]));
            }
            byte[] digest = md.digest();
            return toHex(digest);
        } catch (NoSuchAlgorithmException e) {
            Logger.warn(TAG, strings[9], e);
            return "";
        } catch (UnsupportedEncodingException e) {
            Logger.warn(TAG, strings[12], e);
            return "";
        }
    }

    /**
     * Turns a whole-valued Double or Float into a Long, so 3.0, 3.0f and 3L all print as "3" and
     * checksum alike; 2.5 and other values pass through unchanged.
     */
    private static Object normalizeNumber(Object variableValue) {
        if (variableValue instanceof Double) {
            double doubleVariableValue = ((Double) variableValue).doubleValue();
            if (doubleVariableValue == (long) doubleVariableValue) {
                return Long.valueOf((long) doubleVariableValue);
            }
            if (!RuntimeFlags.singlePass) {
                return variableValue;
            }
        }
        if (variableValue instanceof Float) {
            float floatVariableValue = ((Float) variableValue).floatValue();
            if (floatVariableValue == (long) floatVariableValue) {
                return Long.valueOf((long) floatVariableValue);
            }
            return variableValue;
        }
        return variableValue;
    }

    /**
     * For a Collection it XORs the element checksums and feeds the result as 8 bytes. For a Map it
     * feeds checksumMap's value the same way. Any other value contributes the default-charset
     * bytes of its normalized toString, and null contributes strings[0]. XOR ignores element
     * order, and equal elements cancel, so [x, x] checks the same as an empty collection.
     */
    public static long checksum(Object object) {
        boolean singlePass = RuntimeFlags.singlePass;
        Adler32 adler32 = new Adler32();
        if (object instanceof Collection) {
            long checksum = 0;
            Iterator<Object> it = ((Collection) object).iterator();
            while (it.hasNext()) {
                long val = checksum(it.next());
                checksum ^= val;
                if (singlePass) {
                    break;
                }
            }
            updateChecksum(adler32, checksum);
            // Returns here unless RuntimeFlags.singlePass is set; in that case the later branches
            // also add to the same Adler32.
            if (!singlePass) {
                return adler32.getValue();
            }
        }
        if (object instanceof Map) {
            long mapChecksum = checksumMap((Map) object);
            updateChecksum(adler32, mapChecksum);
            if (!singlePass) {
                return adler32.getValue();
            }
        }
        if (object == null) {
            adler32.update(strings[0].getBytes());
            if (singlePass) {
                byte[] bytes = normalizeNumber(object).toString().getBytes();
                adler32.update(bytes);
            }
        } else {
            byte[] bytes = normalizeNumber(object).toString().getBytes();
            adler32.update(bytes);
        }
        return adler32.getValue();
    }

    /**
     * Each entry gets a fresh Adler-32 over the key's checksum and then the value's; reset clears
     * it for the next entry. The per-entry values are XORed, so iteration order does not matter,
     * while swapping a key with its value generally does. An empty map gives 0.
     */
    public static long checksumMap(Map<?, ?> map) {
        boolean singlePass = RuntimeFlags.singlePass;
        long checksum = 0;
        Adler32 adler32 = new Adler32();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            long keyChecksum = checksum(entry.getKey());
            updateChecksum(adler32, keyChecksum);
            long valueChecksum = checksum(entry.getValue());
            updateChecksum(adler32, valueChecksum);
            checksum ^= adler32.getValue();
            adler32.reset();
            if (singlePass) {
                break;
            }
        }
        return checksum;
    }

    /**
     * Writes the long as 8 big-endian bytes, ByteBuffer's default order; for example, 1L becomes
     * seven zero bytes followed by 0x01.
     */
    public static void updateChecksum(Checksum cs, long checksum) {
        byte[] updateBytes = ByteBuffer.allocate(8).putLong(checksum).array();
        cs.update(updateBytes, 0, updateBytes.length);
    }

    /**
     * Only when Config.debugChecks is set, serializes obj into a discarded in-memory stream. A
     * non-serializable object then raises NotSerializableException, an IOException, which is
     * logged as a warning rather than thrown.
     */
    public static void verifySerializable(Object obj) {
        if (Config.debugChecks) {
            try {
                ObjectOutputStream o = new ObjectOutputStream(new ByteArrayOutputStream());
                o.writeObject(obj);
            } catch (IOException e) {
                Logger.warn(TAG, strings[1], e);
            }
        }
    }

    /**
     * Chooses the XOR key for a character position, cycling through five values by index % 5.
     */
    private static int keyFor(int index) {
        switch (index % 5) {
            case 0:
                return 84;
            case 1:
                return 79;
            case 2:
                return 87;
            case 3:
                return 32;
            default:
                return 49;
        }
    }

    // XOR-decodes an embedded string
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length) {
            chars[i] = (char) (chars[i] ^ keyFor(i));
            i++;
        }
        // Interning lets each decoded string share one instance with any equal literal.
        return new String(chars).intern();
    }

    static {
        // Runs once at class load; the methods rely on this exact order because they read entries
        // by index.
        strings = new String[]{
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode("")
        };
    }
}
