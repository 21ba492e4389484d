// Stand-in for the Play services type of MessageHandler's unused static field (only the type is named).
package unnamed;

public interface MessageSink {
}
