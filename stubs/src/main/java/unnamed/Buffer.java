// Stand-in for okio's Buffer with the members RealBufferedSink calls: a growable byte array;
// completeSegmentByteCount() = bytes in complete 8192-byte segments.
package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class Buffer {
    static final int SEGMENT_SIZE = 8192;

    public long size;
    private byte[] data = new byte[64];

    public long size() {
        return size;
    }

    public long completeSegmentByteCount() {
        return size - size % SEGMENT_SIZE;
    }

    public Buffer write(byte[] source, int offset, int byteCount) {
        if (size + byteCount > data.length) data = Arrays.copyOf(data, (int) Math.max(data.length * 2L, size + byteCount));
        System.arraycopy(source, offset, data, (int) size, byteCount);
        size += byteCount;
        return this;
    }

    public Buffer write(byte[] source) {
        return write(source, 0, source.length);
    }

    /** Moves byteCount bytes from the head of source to this buffer. */
    public void write(Buffer source, long byteCount) {
        // No range check comes first here, unlike okio, which rejects a byteCount above
        // source.size before moving any bytes.
        int n = (int) byteCount;
        write(source.data, 0, n);
        System.arraycopy(source.data, n, source.data, 0, (int) (source.size - n));
        source.size -= n;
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

    public Buffer writeByte(int b) {
        return write(new byte[]{(byte) b});
    }

    public Buffer writeShort(int s) {
        return write(new byte[]{(byte) (s >>> 8), (byte) s});
    }

    public Buffer writeInt(int i) {
        return write(new byte[]{(byte) (i >>> 24), (byte) (i >>> 16), (byte) (i >>> 8), (byte) i});
    }

    public Buffer writeLong(long v) {
        writeInt((int) (v >>> 32));
        return writeInt((int) v);
    }

    public Buffer writeDecimalLong(long v) {
        return writeUtf8(Long.toString(v));
    }
}
