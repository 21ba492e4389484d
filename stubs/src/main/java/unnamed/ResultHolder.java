// Stand-in for the Play services result holder type that NoOpResultCallback is built with (only the type is named).
package unnamed;

public interface ResultHolder {
}
