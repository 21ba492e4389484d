// Stand-in for the Kotlin stdlib's list helpers (optimizeReadOnlyList, emptyList).
package unnamed;

import java.util.Collections;
import java.util.List;

public final class ListsUtil {
    public static <T> List<T> optimizeReadOnlyList(List<T> list) {
        switch (list.size()) {
            case 0: return emptyList();
            case 1: return SingletonList.listOf(list.get(0));
            default: return list;
        }
    }

    public static <T> List<T> emptyList() {
        // Kotlin returns its own EmptyList object here, not Collections.emptyList.
        return Collections.emptyList();
    }
}
