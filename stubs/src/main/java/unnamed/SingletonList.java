// Stand-in for the Kotlin stdlib's listOf(element).
package unnamed;

import java.util.Collections;
import java.util.List;

public final class SingletonList {
    public static <T> List<T> listOf(T element) {
        return Collections.singletonList(element);
    }
}
