// Stand-in for the architecture components' android.arch.lifecycle.LiveData (livedata-core 1.1.1), with the
// member o(T) (= setValue) that the decompiled ObservableData calls, which no release has. It keeps
// the members that the served MutableLiveData and the support library's Fragment and loaders call.
// Observers stay active from observe() to removeObserver(); values posted from other threads arrive
// on the main thread.
package android.arch.lifecycle;

import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

public abstract class LiveData<T> {
    private final List<Observer<T>> observers = new ArrayList<>();
    private T value;
    private boolean set;

    public LiveData() {
    }

    public void observe(LifecycleOwner owner, Observer<T> observer) {
        observeForever(observer);
    }

    public void observeForever(Observer<T> observer) {
        if (observers.contains(observer)) return;
        observers.add(observer);
        if (observers.size() == 1) onActive();
        if (set) observer.onChanged(value);
    }

    public void removeObserver(Observer<T> observer) {
        if (observers.remove(observer) && observers.isEmpty()) onInactive();
    }

    protected void postValue(final T value) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setValue(value);
            }
        });
    }

    protected void setValue(T value) {
        this.value = value;
        set = true;
        for (Observer<T> observer : new ArrayList<>(observers)) observer.onChanged(value);
    }

    protected void o(T value) {
        setValue(value);
    }

    public T getValue() {
        return value;
    }

    protected void onActive() {
    }

    protected void onInactive() {
    }

    public boolean hasActiveObservers() {
        return !observers.isEmpty();
    }
}
