// Stand-in for javabase64 (it.sauronsoftware.base64), which no registry serves: hands on to java.util.Base64.
package it.sauronsoftware.base64;

/**
 * Base64 编码：标准字母表，带 "=" 补位，不换行。
 */
public class Base64 {

    public static byte[] encode(byte[] bytes) {
        return java.util.Base64.getEncoder().encode(bytes);
    }
}
