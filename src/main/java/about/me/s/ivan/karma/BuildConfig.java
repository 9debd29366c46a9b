package about.me.s.ivan.karma;

/** Автоматически сгенерированный класс с полями, основанными на текущей сборке.
 * <p/>
 * Это класс никогда не должен быть изменён вручную.
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
}
