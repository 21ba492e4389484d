// Stand-in for the marker interface that IntHolder implements.
package unnamed;

public interface Holder {
}
