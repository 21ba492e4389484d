/*
 * Buffers writes in memory before passing them to a wrapped Sink. Each write method appends to
 * buffer and then calls emitCompleteSegments, which passes on only the count from
 * buffer.completeSegmentByteCount(); any remainder waits for emit, flush or close. flush also
 * flushes the wrapped sink. close writes the rest, closes the sink and sets closed even when
 * either step fails. After close, the write, emit and flush methods throw IllegalStateException,
 * while buffer(), timeout(), isOpen() and toString() do no check.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class RealBufferedSink implements BufferedSink {
    /**
     * Holds bytes not yet written to sink; buffer() hands it out directly, so bytes written into
     * it reach the sink only on a later emit, flush or close.
     */
    public final Buffer buffer = new Buffer();
    public final Sink sink;
    /**
     * Set only by close and never reset.
     */
    public boolean closed;

    /**
     * A null sink is rejected here rather than on the first write.
     */
    public RealBufferedSink(Sink sink) {
        if (sink == null) {
            throw new NullPointerException("sink == null");
        } else {
            this.sink = sink;
        }
    }

    /**
     * Writes the count reported by buffer.size() to the sink, if it is positive, without flushing.
     */
    @Override
    public BufferedSink emit() {
        if (this.closed) {
            throw new IllegalStateException("closed");
        } else {
            long byteCount = this.buffer.size();
            if (byteCount > 0L) {
                this.sink.write(this.buffer, byteCount);
            }

            return this;
        }
    }

    @Override
    public BufferedSink writeUtf8(String string) {
        if (this.closed) {
            throw new IllegalStateException("closed");
        } else {
            this.buffer.writeUtf8(string);
            return this.emitCompleteSegments();
        }
    }

    @Override
    public void write(Buffer source, long byteCount) {
        if (this.closed) {
            throw new IllegalStateException("closed");
        } else {
            this.buffer.write(source, byteCount);
            this.emitCompleteSegments();
        }
    }

    @Override
    public BufferedSink writeLong(long v) {
        if (this.closed) {
            throw new IllegalStateException("closed");
        } else {
            this.buffer.writeLong(v);
            return this.emitCompleteSegments();
        }
    }

    @Override
    public BufferedSink writeByte(int b) {
        if (this.closed) {
            throw new IllegalStateException("closed");
        } else {
            this.buffer.writeByte(b);
            return this.emitCompleteSegments();
        }
    }

    @Override
    public BufferedSink writeInt(int i) {
        if (this.closed) {
            throw new IllegalStateException("closed");
        } else {
            this.buffer.writeInt(i);
            return this.emitCompleteSegments();
        }
    }

    @Override
    public BufferedSink write(byte[] source) {
        if (this.closed) {
            throw new IllegalStateException("closed");
        } else {
            this.buffer.write(source);
            return this.emitCompleteSegments();
        }
    }

    @Override
    public BufferedSink writeShort(int s) {
        if (this.closed) {
            throw new IllegalStateException("closed");
        } else {
            this.buffer.writeShort(s);
            return this.emitCompleteSegments();
        }
    }

    @Override
    public BufferedSink writeDecimalLong(long v) {
        if (this.closed) {
            throw new IllegalStateException("closed");
        } else {
            this.buffer.writeDecimalLong(v);
            return this.emitCompleteSegments();
        }
    }

    @Override
    public Buffer buffer() {
        return this.buffer;
    }

    @Override
    public BufferedSink write(byte[] source, int offset, int byteCount) {
        if (this.closed) {
            throw new IllegalStateException("closed");
        } else {
            this.buffer.write(source, offset, byteCount);
            return this.emitCompleteSegments();
        }
    }

    @Override
    public BufferedSink write(ByteString byteString) {
        if (this.closed) {
            throw new IllegalStateException("closed");
        } else {
            this.buffer.write(byteString);
            return this.emitCompleteSegments();
        }
    }

    /**
     * Timeouts come from the wrapped sink; this class has none of its own.
     */
    @Override
    public Timeout timeout() {
        return this.sink.timeout();
    }

    /**
     * Writes the count reported by buffer.completeSegmentByteCount() to the sink, if it is
     * positive. Each write method calls this afterwards.
     */
    @Override
    public BufferedSink emitCompleteSegments() {
        if (this.closed) {
            throw new IllegalStateException("closed");
        } else {
            long byteCount = this.buffer.completeSegmentByteCount();
            if (byteCount > 0L) {
                this.sink.write(this.buffer, byteCount);
            }

            return this;
        }
    }

    @Override
    public void flush() {
        if (this.closed) {
            throw new IllegalStateException("closed");
        } else {
            // Unlike emitCompleteSegments(), this writes every buffered byte, then flushes the sink.
            if (this.buffer.size > 0L) {
                this.sink.write(this.buffer, this.buffer.size);
            }

            this.sink.flush();
        }
    }

    @Override
    public boolean isOpen() {
        return !this.closed;
    }

    /**
     * A second close does nothing. Writing the rest and closing the sink are tried separately, so
     * the sink is closed even if the final write fails.
     */
    @Override
    public void close() {
        if (!this.closed) {
            Throwable thrown = null;

            try {
                if (this.buffer.size > 0L) {
                    this.sink.write(this.buffer, this.buffer.size);
                }
            } catch (Throwable e) {
                thrown = e;
            }

            try {
                this.sink.close();
            } catch (Throwable e) {
                // A write failure wins over a close failure, and the later failure is dropped.
                if (thrown == null) {
                    thrown = e;
                }
            }

            // Set before rethrowing, so a failed close still leaves this sink closed.
            this.closed = true;
            if (thrown != null) {
                Util.sneakyRethrow(thrown);
            }
        }

    }

    @Override
    public int write(ByteBuffer source) {
        if (this.closed) {
            throw new IllegalStateException("closed");
        } else {
            // Returns the count that buffer.write reports, after complete segments have been
            // passed on.
            int result = this.buffer.write(source);
            this.emitCompleteSegments();
            return result;
        }
    }

    @Override
    public long writeAll(Source source) {
        // Reads at most 8192 bytes per step until the source returns -1, and returns the total
        // read. This method has no closed check of its own; emitCompleteSegments() throws after
        // the first read if the sink is closed.
        if (source == null) {
            throw new IllegalArgumentException("source == null");
        } else {
            long totalBytesRead = 0L;

            long readCount;
            while ((readCount = source.read(this.buffer, 8192L)) != -1L) {
                totalBytesRead += readCount;
                this.emitCompleteSegments();
            }

            return totalBytesRead;
        }
    }

    @Override
    public String toString() {
        // Shows the wrapped sink; a sink whose toString is X gives buffer(X).
        return "buffer(" + this.sink + ")";
    }
}
