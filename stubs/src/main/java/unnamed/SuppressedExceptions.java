// Stand-in for the desugar runtime's ConcurrentWeakIdentityHashMap: the suppressed exceptions of each throwable.
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class SuppressedExceptions {
    /**
     * Keys match by equals here, by identity in the library's map.
     */
    private final Map<Throwable, List<Throwable>> map = Collections.synchronizedMap(new WeakHashMap<Throwable, List<Throwable>>());

    public List<Throwable> getSuppressedList(Throwable throwable, boolean createOnAbsence) {
        synchronized (map) {
            List<Throwable> list = map.get(throwable);
            if (list == null && createOnAbsence) map.put(throwable, list = Collections.synchronizedList(new ArrayList<Throwable>()));
            return list;
        }
    }
}
