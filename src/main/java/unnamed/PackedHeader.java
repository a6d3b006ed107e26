/*
 * Parses a binary header made of an entry count at offset 4, a 16-byte hash at offset 8 (also kept
 * as hex) and a length at offset 24. After these come count records of 8 bytes each, starting at
 * offset 30.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.yandexmapkit.utils.Utils;

public final class PackedHeader {
    public List entries;
    public String hashHex;
    public byte[] hash;
    public int count;
    public int length;
    public int endOffset;

    public PackedHeader(byte[] data) {
        var i = 0;
        count = Utils.readInt(data, 4);
        // The bound ensures that all count records of 8 bytes fit within data after offset 30.
        if (count < 0 || count > (data.length - 30) / 8) {
            throw new IllegalArgumentException("Entry count " + count + " exceeds data length " + data.length);
        }
        hash = new byte[16];
        System.arraycopy(data, 8, hash, 0, 16);
        hashHex = HexUtils.toHexString(hash);
        length = Utils.readInt(data, 24);
        var offset = 30;
        entries = new ArrayList(count);
        while (i < count) {
            var packedEntry = new PackedEntry();
            packedEntry.value = Utils.readInt(data, offset);
            offset += 2;
            offset = offset + 2 + 4;
            entries.add(packedEntry);
            i++;
        }
        // Points just past the last record, so 3 entries give 30 + 24 = 54.
        endOffset = (count << 3) + 30;
    }
}
