package app.util;

/**
 * 字符串拼接：返回接好各段的 StringBuilder，可继续 append。
 */
public final class StringUtils {
    private StringUtils() {
    }

    public static StringBuilder builder(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(part);
        }
        return sb;
    }
}
