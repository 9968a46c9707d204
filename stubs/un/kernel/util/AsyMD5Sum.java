/* Stand-in for the host framework: the MD5 sum of a text, in lowercase hex. */
package un.kernel.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AsyMD5Sum {

    public static String computeMd5Sum(String text) throws NoSuchAlgorithmException {
        byte[] sum = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder b = new StringBuilder();
        for (byte x : sum) {
            b.append(String.format("%02x", x & 0xff));
        }
        return b.toString();
    }
}
