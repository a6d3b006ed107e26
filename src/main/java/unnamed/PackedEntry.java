/*
 * Mutable holder for one int value; PackedHeader fills one per record.
 */
package unnamed;

public class PackedEntry {
    public int value;
}
