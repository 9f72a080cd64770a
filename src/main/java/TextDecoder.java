import java.io.UnsupportedEncodingException;

/**
 * Decodes charset encoding.
 */
public final class TextDecoder {

    /**
     * Decodes a windows cp1251.
     *
     * @param str string to decode
     * @return decoded result
     */
    private static String decodeCp1251(String str)
    {
        int len = str.length();
        StringBuffer sb = new StringBuffer(len);
        for (int i = 0; i < len; i++) {
            // Only the low byte of each char is used, so each char is expected to hold one raw
            // cp1251 byte.
            int j = ((byte) str.charAt(i)) & 0xff;
            switch (j) {
                case 0xb8:
                    sb.append('ё');
                    break;
                case 0xa8:
                    sb.append('Ё');
                    break;
                default:
                    if (j >= 0xc0 && j <= 0xff) {
                        // Bytes 0xc0 to 0xff map in order: 0xc0 gives 'А' and 0xff gives 'я'. All
                        // other bytes pass through unchanged.
                        sb.append((char) ('А' + (j - 0xc0)));
                    } else {
                        sb.append(str.charAt(i));
                    }
            }
        }
        return sb.toString();
    }

    /**
     * Returns a UTF-8 charset string.
     *
     * @param str string to decode
     * @return UTF8 encoded string
     */
    private static String decodeUtf8(String str) {
        String res = null;
        try {
            // getBytes uses the platform default encoding. res stays null if UTF-8 is unsupported.
            res = new String(str.getBytes(), "UTF-8");
        } catch (UnsupportedEncodingException uee) {
            System.out.println(uee);
        }
        return res;
    }
    
    /**
     * Decodes using specified encoding string.
     *
     * @param str to decode
     * @param enc encoding in string format
     * @return decoded string
     */
    public static String decodeText(String str, String enc) {
        // enc must not be null. Only these four exact spellings select UTF-8, and names ending in
        // 1251, or "win" in any case, select cp1251.
        if (enc.equals("UTF8") || enc.equals("UTF-8") || enc.equals("utf8") || enc.equals("utf-8")) {
            return decodeUtf8(str);
        } else if (enc.endsWith("1251") || enc.toLowerCase().equals("win")) {
            return decodeCp1251(str);
        } else {
            return str;
        }
    }

}
