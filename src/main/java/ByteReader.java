/**
 * Reads signed big-endian values from a byte array; reading past the end gives 0.
 */
public final class ByteReader {
    private byte[] data;
    private int pos;

    public ByteReader(byte[] data) {
        // A null array reads as empty, so every read gives 0.
        this.data = data == null ? new byte[0] : data;
    }

    public final boolean atEnd() {
        return pos >= data.length;
    }

    public final int readByte() {
        return pos < data.length ? data[pos++] : 0;
    }

    public final int readShort() {
        int high = readByte();
        // Example: bytes FF 38 give (-1 << 8) | 0x38, cast to short -200. Only the low byte is
        // masked, so the high byte carries the sign.
        return (short) ((high << 8) | (readByte() & 0xFF));
    }
}
