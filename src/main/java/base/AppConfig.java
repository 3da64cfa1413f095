package base;

import androidx.core.content.ContextCompat;

/** PermissionRequester 的父类：即 androidx 的 ContextCompat。 */
public class AppConfig extends ContextCompat {
}
