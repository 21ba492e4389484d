// Stand-in for okio's Source as RealBufferedSink.writeAll reads it (-1 at the end).
package unnamed;

public interface Source {
    long read(Buffer sink, long byteCount);
}
