/*
 * Encodes bytes to standard Base64 text and decodes it back in two ways. HWDecode is strict: it
 * drops spaces, tabs and line breaks, requires whole 4-character groups, allows '=' padding only
 * in the last group, and returns null for anything else. decode is lenient and skips every
 * character outside the alphabet. Both read 6-bit values from tables built in static blocks, and
 * encode maps each 3-byte group to four characters from encodeTable.
 */
package center.helps.sdk.android.common;

import java.util.Arrays;

/**
 * Base64算法
 */
public final class Base64 {

    public static byte[] HWDecode(String str) {
        if (str == null) return null;
        char[] cv = str.toCharArray();
        // Whitespace is removed in place: kept characters are copied down to cv[count], so only
        // the first count entries are used later.
        int count = 0;
        if (cv != null) {
            int n = cv.length;
            for (int a = 0; a < n; a++) {
                char c = cv[a];
                boolean isWhitespace = (c == ' ' || c == '\r' || c == '\n' || c == '\t');
                if (!isWhitespace) {
                    cv[count] = cv[a];
                    count++;
                }
            }
        }
        // Only whole 4-character groups are accepted; empty or all-whitespace input gives an empty
        // array.
        if (count % 4 != 0) return null;
        int n = count / 4;
        if (n == 0) return new byte[0];

        byte[] decoded = new byte[n * 3];
        int p = 0;
        // Every group but the last must be four alphabet characters. The last group is handled
        // below because only it may hold padding.
        for (int k = 0; k < n - 1; k++) {
            char c1 = cv[p++];
            char c2 = cv[p++];
            char c3 = cv[p++];
            char c4 = cv[p++];
            if (!isBase64Char(c1) || !isBase64Char(c2) ||
                    !isBase64Char(c3) || !isBase64Char(c4)) return null;

            byte b1 = decodeTable[c1];
            byte b2 = decodeTable[c2];
            byte b3 = decodeTable[c3];
            byte b4 = decodeTable[c4];

            // Four 6-bit values make three bytes. The first byte is b1 followed by the top 2 bits
            // of b2. The second is the low 4 bits of b2 followed by the top 4 of b3. The third is
            // the low 2 bits of b3 followed by b4.
            decoded[k * 3] = (byte) ((b1 << 2) | (b2 >> 4));
            decoded[k * 3 + 1] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
            decoded[k * 3 + 2] = (byte) ((b3 << 6) | b4);
        }
        char c1 = cv[p++];
        char c2 = cv[p++];
        if (!isBase64Char(c1) || !isBase64Char(c2)) return null;
        byte b1 = decodeTable[c1];
        byte b2 = decodeTable[c2];
        c1 = cv[p++];
        c2 = cv[p++];
        byte[] result;
        if (isBase64Char(c1) && isBase64Char(c2)) {
            byte b3 = decodeTable[c1];
            byte b4 = decodeTable[c2];

            result = new byte[n * 3];
            System.arraycopy(decoded, 0, result, 0, result.length);
            result[3 * (n - 1)] = (byte) ((b1 << 2) | (b2 >> 4));
            result[3 * (n - 1) + 1] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
            result[3 * (n - 1) + 2] = (byte) ((b3 << 6) | b4);
        } else if (isPadding(c1) && isPadding(c2)) {
            if ((b2 & 0xf) != 0) return null;
            result = new byte[(n - 1) * 3 + 1];
            System.arraycopy(decoded, 0, result, 0, (n - 1) * 3);
            result[3 * (n - 1)] = (byte) ((b1 << 2) | (b2 >> 4));
        } else if (isBase64Char(c1) && isPadding(c2)) {
            byte b3 = decodeTable[c1];
            if ((b3 & 3) != 0) return null;

            result = new byte[(n - 1) * 3 + 2];
            System.arraycopy(decoded, 0, result, 0, (n - 1) * 3);
            result[3 * (n - 1)] = (byte) ((b1 << 2) | (b2 >> 4));
            result[3 * (n - 1) + 1] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
        } else {
            result = null;
        }
        return result;
    }

    private static byte[] decodeTableFull;

    static{
        // 256 entries, so any char up to 0xff can be looked up directly; -1 marks characters
        // outside the alphabet.
        decodeTableFull = new byte[256];
        Arrays.fill(decodeTableFull, (byte) -1);
        for (int a = 'A'; a <= 'Z'; a++)
            decodeTableFull[a] = (byte) (a - 'A');
        for (int a = 'a'; a <= 'z'; a++)
            decodeTableFull[a] = (byte) (a + 26 - 'a');
        for (int a = '0'; a <= '9'; a++)
            decodeTableFull[a] = (byte) (a + 52 - '0');
        decodeTableFull['+'] = 62;
        decodeTableFull['/'] = 63;
    }

    private static boolean isPadding(char c) {
        return c == '=';
    }

    private static boolean isBase64Char(char c) {
        // The c < 128 check keeps the index inside the 128-entry table.
        return c < 128 && decodeTable[c] != -1;
    }

    private static final char[] encodeTable = new char[64];
    private static final byte[] decodeTable = new byte[128];

    static {
        Arrays.fill(decodeTable, (byte) -1);
        for (int a = 'Z'; a >= 'A'; a--)
            decodeTable[a] = (byte) (a - 'A');
        for (int a = 'z'; a >= 'a'; a--)
            decodeTable[a] = (byte) (a + 26 - 'a');
        for (int a = '9'; a >= '0'; a--)
            decodeTable[a] = (byte) (a + 52 - '0');
        decodeTable['+'] = 62;
        decodeTable['/'] = 63;

        for (int a = 0; a <= 25; a++)
            encodeTable[a] = (char) ('A' + a);
        for (int a = 26, k = 0; a <= 51; a++, k++)
            encodeTable[a] = (char) ('a' + k);
        for (int a = 52, k = 0; a <= 61; a++, k++)
            encodeTable[a] = (char) ('0' + k);
        encodeTable[62] = '+';
        encodeTable[63] = '/';
    }

    public static byte[] decode(String full) {
        int len = full.length();
        // Counts only alphabet characters; padding, whitespace and anything above 0xff are left
        // out.
        for(int a=0;a<full.length();a++) {
            if(full.charAt(a) > 0xff || decodeTableFull[full.charAt(a)] < 0)
                len--;
        }

        // 每4个字符包含3个字节
        int num = (len / 4) * 3;
        // A trailing group of 3 characters holds 18 bits, which is two bytes. A trailing group of
        // 2 holds 12 bits, which is one byte. A single leftover character holds no whole byte.
        int rem = len % 4;
        if (rem == 3)  num += 2;
        if (rem == 2)  num += 1;
        byte[] data = new byte[num];
        int outIndex = 0;
        int bitCount  = 0;
        int accumulator  = 0;
        for (int i = 0; i < full.length(); i++) {
            byte value = (full.charAt(i) > 0xff) ? -1 : decodeTableFull[full.charAt(i)];
            if (value < 0) continue;
            // Each character adds 6 bits; once 8 are pending, the top 8 are written and bitCount
            // keeps the rest. Only the low bitCount+8 bits are read, so bits shifted off the top
            // of the int don't affect the output.
            accumulator = (accumulator << 6) | value;
            bitCount += 6;
            if (bitCount >= 8) {
                bitCount -= 8;
                data[outIndex++] = (byte) (accumulator >> (bitCount));
            }
        }
        // A count mismatch returns an empty array instead of partially filled data.
        if (outIndex != data.length) return new byte[0];
        return data;
    }

    public static String encode(byte[] bins) {
        if(bins == null) return null;
        int bitCount = bins.length << 3;
        if(bitCount == 0) return "";

        // leftoverBits is 0, 8 or 16. For example, 4 bytes is 32 bits, so one full group and
        // leftoverBits = 8.
        int leftoverBits = bitCount % 24;
        int fullGroups = (bitCount / 24);
        // Each started group takes four characters; e.g. 4 bytes give one full group plus one
        // partial group, so 8 characters.
        int charCount = ((leftoverBits != 0) ? fullGroups + 1 : fullGroups) << 2;

        char[] chars = new char[charCount];
        for(int k=0, p=0, q=0;k<fullGroups;k++) {
            byte b1 = bins[p++];
            byte b2 = bins[p++];
            byte b3 = bins[p++];
            byte l1 = (byte)(b2 & 0xf);
            byte l2 = (byte)(b1 & 3);
            // Shifting a negative byte sign-extends. The XOR clears the copied sign bits in the
            // low byte and the cast drops the rest, leaving h1, h2 and h3 in 0..63, 0..15 and
            // 0..3. For "Man" (0x4D, 0x61, 0x6E): h1=19; h2=6 with l2=1 gives 22; h3=1 with l1=1
            // gives 5; b3&63=46. The result is "TWFu".
            byte h1 = (byte)((b1 & -128) == 0 ? b1 >> 2 : (b1 >> 2) ^ 0xc0);
            byte h2 = (byte)((b2 & -128) == 0 ? b2 >> 4 : (b2 >> 4) ^ 0xf0);
            byte h3 = (byte)((b3 & -128) == 0 ? b3 >> 6 : (b3 >> 6) ^ 0xfc);
            chars[q++] = encodeTable[h1];
            chars[q++] = encodeTable[h2 | (l2 << 4)];
            chars[q++] = encodeTable[h3 | (l1 << 2)];
            chars[q++] = encodeTable[b3 & 0x3f];
        }
        // One leftover byte gives two characters and "=="; its low 2 bits go in the second
        // character.
        if(leftoverBits == 8) {
            byte b1 = bins[fullGroups * 3];
            byte l1 = (byte)(b1 & 3);
            byte h1 = (byte)((b1 & -128) == 0 ? b1 >> 2 : (b1 >> 2) ^ 0xc0);
            chars[charCount-4] = encodeTable[h1];
            chars[charCount-3] = encodeTable[l1 << 4];
            chars[charCount-2] = '=';
            chars[charCount-1] = '=';
        } else if(leftoverBits == 16) {
            byte b1 = bins[fullGroups * 3];
            byte b2 = bins[fullGroups * 3 + 1];
            byte l1 = (byte)(b2 & 0xf);
            byte l2 = (byte)(b1 & 3);
            byte h1 = (byte)((b1 & -128) == 0 ? b1 >> 2 : (b1 >> 2) ^ 0xc0);
            byte h2 = (byte)((b2 & -128) == 0 ? b2 >> 4 : (b2 >> 4) ^ 0xf0);
            chars[charCount-4] = encodeTable[h1];
            chars[charCount-3] = encodeTable[h2 | (l2 << 4)];
            chars[charCount-2] = encodeTable[l1 << 2];
            chars[charCount-1] = '=';
        }
        return new String(chars);
    }
}
