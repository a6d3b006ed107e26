package unnamed;

/**
 * Metadata of a tile, as MetaDataParser reads it.
 */
public class MetaData {
}
