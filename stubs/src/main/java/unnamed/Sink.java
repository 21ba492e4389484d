// Stand-in for okio's Sink as RealBufferedSink uses it (no checked exceptions).
package unnamed;

public interface Sink {
    void write(Buffer source, long byteCount);

    Timeout timeout();

    void flush();

    void close();
}
