/*
 * One shared zero-length array; every user receives the same instance.
 */
package unnamed;

/**
 * The data given to a tile that lies outside the map.
 */
public final class TileConstants {

    public static final byte[] emptyTileData = new byte[0];
}
