// Stand-in for okio's Timeout (only the type is named).
package unnamed;

public class Timeout {
}
