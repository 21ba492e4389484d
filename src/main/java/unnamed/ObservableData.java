package unnamed;

import android.arch.lifecycle.LiveData;

/**
 * Makes the inherited o public so code outside subclasses can call it.
 */
public class ObservableData<T> extends LiveData<T> {


    public ObservableData() {
        super();
    }

    public void o(T value) {
        super.o(value);
    }

}
