// Stand-in for okio's BufferedSink under the short member names that RealBufferedSink implements
// (g = emit, v = emitCompleteSegments, h/j/p/e = write byte/short/int/long, B = write decimal long).
package unnamed;

import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;

public interface BufferedSink extends Sink, WritableByteChannel {
    Buffer buffer();

    BufferedSink g();

    BufferedSink v();

    BufferedSink writeUtf8(String string);

    BufferedSink write(byte[] source);

    BufferedSink write(byte[] source, int offset, int byteCount);

    BufferedSink write(ByteString byteString);

    BufferedSink h(int b);

    BufferedSink j(int s);

    BufferedSink p(int i);

    BufferedSink e(long v);

    BufferedSink B(long v);

    long writeAll(Source source);

    @Override
    int write(ByteBuffer source);

    @Override
    void close();
}
