// Stand-in for okio's Buffer under the short member names RealBufferedSink calls: a growable byte
// array; d = size, W() = size, K() = bytes in complete 8192-byte segments.
package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class Buffer {
    static final int SEGMENT_SIZE = 8192;

    public long d;
    private byte[] data = new byte[64];

    public long W() {
        return d;
    }

    public long K() {
        return d - d % SEGMENT_SIZE;
    }

    public Buffer write(byte[] source, int offset, int byteCount) {
        if (d + byteCount > data.length) data = Arrays.copyOf(data, (int) Math.max(data.length * 2L, d + byteCount));
        System.arraycopy(source, offset, data, (int) d, byteCount);
        d += byteCount;
        return this;
    }

    public Buffer write(byte[] source) {
        return write(source, 0, source.length);
    }

    /** Moves byteCount bytes from the head of source to this buffer. */
    public void write(Buffer source, long byteCount) {
        int n = (int) byteCount;
        write(source.data, 0, n);
        System.arraycopy(source.data, n, source.data, 0, (int) (source.d - n));
        source.d -= n;
    }

    public Buffer write(ByteString byteString) {
        return write(byteString.toByteArray());
    }

    public int write(ByteBuffer source) {
        byte[] bytes = new byte[source.remaining()];
        source.get(bytes);
        write(bytes);
        return bytes.length;
    }

    public Buffer writeUtf8(String string) {
        return write(string.getBytes(StandardCharsets.UTF_8));
    }

    public Buffer h(int b) {
        return write(new byte[]{(byte) b});
    }

    public Buffer j(int s) {
        return write(new byte[]{(byte) (s >>> 8), (byte) s});
    }

    public Buffer p(int i) {
        return write(new byte[]{(byte) (i >>> 24), (byte) (i >>> 16), (byte) (i >>> 8), (byte) i});
    }

    public Buffer e(long v) {
        p((int) (v >>> 32));
        return p((int) v);
    }

    public Buffer B(long v) {
        return writeUtf8(Long.toString(v));
    }
}
