/*
 * Two-layer text encoding. encrypt first turns each input byte into two letters from A to P, one
 * per nibble. It then packs those letter bytes five at a time into eight characters, padding a
 * short final group with '='. decrypt runs decode32 and then fourBitDecode on the result. Every
 * conversion between String and bytes uses the platform default charset. The static lookup tables
 * are the only shared data, and each public call makes its own instance.
 */
package com.pelletia.ucom.util.encryption;

import java.io.ByteArrayOutputStream;

public class Base32Util
{

    /**
     * Output alphabet of 32 characters, indexed by a 5-bit value from 0 to 31.
     */
    private static char[] base32EncodeChars = {
        'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N',
        'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b',
        'c', 'd', 'e', 'f'};
    /**
     * Indexed by input byte value. Entries of -1 mark bytes that decode32 skips, and the array
     * length bounds the lookup in base32Value.
     */
    private static byte[] base32DecodeChars = {
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
        -1, -1, -1, -1, -1, 0, 1, 2, 3, 4,
        5, 6, 7, 8, 9, 10, 11, 12, 13, 14,
        15, 16, 17, 18, 19, 20, 21, 22, 23, 24,
        25, -1, -1, -1, -1, -1, -1, 26, 27, 28,
        29, 30, 31};

    /**
     * One letter for each nibble value from 0 to 15.
     */
    private static char[] FourBitEncodeChars = {
        'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P'};
    /**
     * Byte-indexed table for fourBitDecode; entries of -1 mark bytes that are skipped.
     */
    private static byte[] FourBitDecodeChars = {
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
        -1, -1, -1, -1, -1, 0, 1, 2, 3, 4,
        5, 6, 7, 8, 9, 10, 11, 12, 13, 14,
        15};

    // each byte becomes two chars: low nibble first, then high nibble
    private String fourBitEncode(byte[] data)
    {
        StringBuffer sb = new StringBuffer();
        int len = data.length;
        int i = 0;
        int b1;
        while (i < len)
        {

            // Byte 0x3C has low nibble 12 and high nibble 3, so it becomes "MD". The output is
            // always twice the input length.
            b1 = data[i++] & 0xff;

            sb.append(FourBitEncodeChars[b1 & 0x0f]);

            sb.append(FourBitEncodeChars[(b1 & 0xf0) >>> 4]);

            if (i == len)
            {
                break;
            }

        }

        return sb.toString();
    }

    private byte[] fourBitDecode(String str)
    {
        byte[] data = str.getBytes();
        int len = data.length;
        int i = 0;
        int b1, b2;
        ByteArrayOutputStream baos = new ByteArrayOutputStream(len);
        while (i < len)
        {
            /* b1 */
            do
            {
                // Bytes that are negative, past the table or mapped to -1 are skipped, so stray
                // characters are ignored. An unpaired last letter, or input that ends in skipped
                // bytes, stops the loop, and the bytes decoded so far are returned.
                int c = data[i++];
                b1 = (c >= 0 && c < FourBitDecodeChars.length) ? FourBitDecodeChars[c] : -1;
            }
            while (i < len && b1 == -1);
            if (b1 == -1)
            {
                break;
            }
            if (i == len)
            {
                break;
            }
            /* b2 */
            do
            {
                int c = data[i++];
                b2 = (c >= 0 && c < FourBitDecodeChars.length) ? FourBitDecodeChars[c] : -1;
            }
            while (i < len && b2 == -1);
            if (b2 == -1)
            {
                break;
            }

            // The second letter is the high nibble, so "MD" gives (3 << 4) | 12 = 0x3C.
            baos.write((b2 << 4) | b1);

        }
        return baos.toByteArray();
    }

    /**
     * Each full 5-byte group gives 8 characters. A final group of 1, 2, 3 or 4 bytes gives 2, 4, 5
     * or 7 characters, zero-filled on the right, plus '=' up to 8 characters. For example, byte
     * 0xFF gives indices 31 and 28, so "fc======". Empty input gives "".
     */
    private String encode32(byte[] data)
    {
        StringBuffer sb = new StringBuffer();
        int len = data.length;
        int i = 0;
        int b1, b2, b3, b4, b5;
        while (i < len)
        {

            b1 = data[i++] & 0xff;
            if (i == len)
            {
                sb.append(base32EncodeChars[b1 >>> 3]);
                sb.append(base32EncodeChars[(b1 & 0x7) << 2]);
                sb.append("======");
                break;
            }
            b2 = data[i++] & 0xff;
            if (i == len)
            {
                sb.append(base32EncodeChars[b1 >>> 3]);
                sb.append(base32EncodeChars[((b1 & 0x07) << 2) | ((b2 & 0xc0) >>>
                    6)]);
                sb.append(base32EncodeChars[(b2 & 0x3e) >> 1]);
                sb.append(base32EncodeChars[(b2 & 0x01) << 4]);
                sb.append("====");
                break;
            }
            b3 = data[i++] & 0xff;
            if (i == len)
            {
                sb.append(base32EncodeChars[b1 >>> 3]);
                sb.append(base32EncodeChars[((b1 & 0x07) << 2) | ((b2 & 0xc0) >>>
                    6)]);
                sb.append(base32EncodeChars[(b2 & 0x3e) >> 1]);
                sb.append(base32EncodeChars[((b2 & 0x01) << 4) | ((b3 & 0xf0) >>
                    4)]);
                sb.append(base32EncodeChars[(b3 & 0x0f) << 1]);
                sb.append("===");
                break;
            }
            b4 = data[i++] & 0xff;
            if (i == len)
            {
                sb.append(base32EncodeChars[b1 >>> 3]);
                sb.append(base32EncodeChars[((b1 & 0x07) << 2) | ((b2 & 0xc0) >>>
                    6)]);
                sb.append(base32EncodeChars[(b2 & 0x3e) >> 1]);
                sb.append(base32EncodeChars[((b2 & 0x01) << 4) | ((b3 & 0xf0) >>
                    4)]);
                sb.append(base32EncodeChars[((b3 & 0x0f) << 1) | ((b4 & 0x80) >>
                    7)]);
                sb.append(base32EncodeChars[(b4 & 0x7c) >> 2]);
                sb.append(base32EncodeChars[(b4 & 0x03) << 3]);
                sb.append("=");
                break;
            }
            b5 = data[i++] & 0xff;

            sb.append(base32EncodeChars[b1 >>> 3]);
            sb.append(base32EncodeChars[((b1 & 0x07) << 2) | ((b2 & 0xc0) >>> 6)]);
            sb.append(base32EncodeChars[(b2 & 0x3e) >> 1]);
            sb.append(base32EncodeChars[((b2 & 0x01) << 4) | ((b3 & 0xf0) >> 4)]);
            sb.append(base32EncodeChars[((b3 & 0x0f) << 1) | ((b4 & 0x80) >> 7)]);
            sb.append(base32EncodeChars[(b4 & 0x7c) >> 2]);
            sb.append(base32EncodeChars[((b4 & 0x03) << 3) | ((b4 & 0xe0) >>> 5)]);
            sb.append(base32EncodeChars[b5 & 0x1f]);

        }

        return sb.toString();
    }

    private static int base32Value(int c)
    {
        // Negative bytes from non-ASCII text, and codes past the table, give -1, which the decode
        // loops treat as a byte to skip.
        return (c >= 0 && c < base32DecodeChars.length) ? base32DecodeChars[c] : -1;
    }

    private byte[] decode32(String str)
    {
        // Reads 5-bit values, skipping bytes that base32Value maps to -1, and writes a byte as
        // soon as enough bits for it have been read. A group cut short after 2, 4, 5 or 7 values
        // therefore yields 1, 2, 3 or 4 bytes.
        byte[] data = str.getBytes();
        int len = data.length;
        int i = 0;
        int b1, b2, b3, b4, b5, b6, b7, b8;
        ByteArrayOutputStream baos = new ByteArrayOutputStream(len);
        while (i < len)
        {
            //b1 ,b2
            do
            {
                b1 = base32Value(data[i++]);
            }
            while (i < len && b1 == -1);
            if (b1 == -1)
            {
                break;
            }

            // A lone trailing value cannot fill a byte, so it is dropped.
            if (i == len)
            {
                break;
            }
            do
            {
                b2 = base32Value(data[i++]);
            }
            while (i < len && b2 == -1);
            if (b2 == -1)
            {
                break;
            }
            // Values 31 and 28 give (31 << 3) | (28 >>> 2) = 248 | 7 = 255, a single 0xFF byte.
            baos.write((b1 << 3) | ((b2 & 0x1c) >>> 2));

            //b3 ,b4
            if (i == len)
            {
                break;
            }
            do
            {
                b3 = data[i++];
                // Byte 61 is the '=' pad, and reaching it ends decoding at once. It is tested only
                // before the 3rd, 5th, 6th and 8th value, the places where encode32 starts
                // padding.
                if (b3 == 61)
                {
                    return baos.toByteArray();
                }
                b3 = base32Value(b3);
            }
            while (i < len && b3 == -1);
            if (b3 == -1)
            {
                break;
            }
            if (i == len)
            {
                break;
            }
            do
            {
                b4 = base32Value(data[i++]);
            }
            while (i < len && b4 == -1);
            if (b4 == -1)
            {
                break;
            }
            baos.write(((b2 & 0x03) << 6) | (b3 << 1) | ((b4 & 0x10) >>> 4));

            //b5
            if (i == len)
            {
                break;
            }
            do
            {
                b5 = data[i++];
                if (b5 == 61)
                {
                    return baos.toByteArray();
                }
                b5 = base32Value(b5);
            }
            while (i < len && b5 == -1);
            if (b5 == -1)
            {
                break;
            }
            baos.write(((b4 & 0x0f) << 4) | ((b5 & 0x1e) >>> 1));

            //b6
            if (i == len)
            {
                break;
            }
            do
            {
                b6 = data[i++];
                if (b6 == 61)
                {
                    return baos.toByteArray();
                }
                b6 = base32Value(b6);
            }
            while (i < len && b6 == -1);
            if (b6 == -1)
            {
                break;
            }

            //b7
            if (i == len)
            {
                break;
            }
            do
            {
                b7 = base32Value(data[i++]);
            }
            while (i < len && b7 == -1);
            if (b7 == -1)
            {
                break;
            }
            baos.write(((b5 & 0x01) << 7) | (b6 << 2) | ((b7 & 0x18) >>> 3));

            //b8
            if (i == len)
            {
                break;
            }
            do
            {
                b8 = data[i++];
                if (b8 == 61)
                {
                    return baos.toByteArray();
                }
                b8 = base32Value(b8);
            }
            while (i < len && b8 == -1);
            if (b8 == -1)
            {
                break;
            }
            baos.write(((b7 & 0x07) << 5) | b8);

        }
        return baos.toByteArray();
    }

    public static String encrypt(String json)
    {

        String encoderString = new String();

        Base32Util baseFourbit32 = new Base32Util();

        // For a 2-byte input, fourBitEncode gives 4 letters, and encode32 turns those 4 bytes into
        // 7 characters plus one '='. A null json throws NullPointerException from getBytes.
        return baseFourbit32.encode32(baseFourbit32.fourBitEncode(json.
                getBytes()).getBytes());

    }

    public static String decrypt(String json)
    {

        Base32Util baseFourbit32 = new Base32Util();

        // Reverses encrypt's two steps in the opposite order. Unknown characters are skipped
        // rather than rejected, so malformed non-null input gives a shorter or empty string
        // instead of an exception.
        byte[] encodedBytes = baseFourbit32.decode32(json);
        String encodedText = new String(encodedBytes);
        byte[] decodedBytes = baseFourbit32.fourBitDecode(encodedText);
        String decodedText = new String(decodedBytes);

        return decodedText;
    }

}
