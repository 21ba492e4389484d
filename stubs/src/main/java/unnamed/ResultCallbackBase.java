// Stand-in for the Play services result-callback base that NoOpResultCallback extends.
package unnamed;

public abstract class ResultCallbackBase {
    public final ResultHolder holder;

    public ResultCallbackBase(ResultHolder holder) {
        this.holder = holder;
    }

    public abstract void onResult();
}
