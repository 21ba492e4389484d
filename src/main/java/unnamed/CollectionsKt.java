/*
 * Static list helpers that first check their receiver with Intrinsics.checkParameterIsNotNull.
 * plus and toArrayList return new ArrayList copies. toMutableList copies collections through
 * toArrayList and other iterables through toCollection. toList chooses an empty, single-element or
 * copied list by size, and routes other iterables through toMutableList and
 * ListsUtil.optimizeReadOnlyList.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CollectionsKt extends CollectionsKtBase {

	public static final <T> List<T> plus(Collection<? extends T> receiver$0, T element) {
		Intrinsics.checkParameterIsNotNull(receiver$0, "receiver$0");
		// Capacity size + 1 holds the copy plus the new element without the list growing.
		ArrayList arrayList = new ArrayList(receiver$0.size() + 1);
		arrayList.addAll(receiver$0);
		arrayList.add(element);
		return arrayList;
	}


	public static final <T, C extends Collection<? super T>> C toCollection(Iterable<? extends T> receiver$0, C destination) {
		Intrinsics.checkParameterIsNotNull(receiver$0, "receiver$0");
		Intrinsics.checkParameterIsNotNull(destination, "destination");
		for (T element : receiver$0) {
			destination.add(element);
		}
		return destination;
	}


	public static final <T> List<T> toList(Iterable<? extends T> receiver$0) {
		Intrinsics.checkParameterIsNotNull(receiver$0, "receiver$0");
		if (!(receiver$0 instanceof Collection)) {
			return ListsUtil.optimizeReadOnlyList(CollectionsKt.toMutableList(receiver$0));
		}
		Collection collection = (Collection) receiver$0;
		switch (collection.size()) {
			case 0:
				return ListsUtil.emptyList();
			case 1:
				// A List gives its one element by index; any other collection is read through its
				// iterator.
				return SingletonList.listOf(receiver$0 instanceof List ? (T) ((List) receiver$0).get(0) : receiver$0.iterator().next());
			default:
				return toArrayList(collection);
		}
	}


	public static final <T> List<T> toMutableList(Iterable<? extends T> receiver$0) {
		Intrinsics.checkParameterIsNotNull(receiver$0, "receiver$0");
		if (receiver$0 instanceof Collection) {
			return toArrayList((Collection) receiver$0);
		}
		return (List) toCollection(receiver$0, new ArrayList<T>());
	}


	public static final <T> List<T> toArrayList(Collection<? extends T> receiver$0) {
		Intrinsics.checkParameterIsNotNull(receiver$0, "receiver$0");
		return new ArrayList(receiver$0);
	}


}
