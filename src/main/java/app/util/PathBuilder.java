package app.util;

/**
 * 路径拼接：在已有的 StringBuilder 后依次接上各段。
 */
public final class PathBuilder {
    private PathBuilder() {
    }

    public static String join(StringBuilder head, String... parts) {
        for (String part : parts) {
            head.append(part);
        }
        return head.toString();
    }
}
