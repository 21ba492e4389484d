package unnamed;

import android.arch.lifecycle.LiveData;

/**
 * Makes the inherited setValue public so code outside subclasses can call it.
 */
public class ObservableData<T> extends LiveData<T> {


    public ObservableData() {
        super();
    }

    public void setValue(T value) {
        super.setValue(value);
    }

}
