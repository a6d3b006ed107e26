/*
 * Runs a background loop that drains a ring buffer of MetaDataTiles held by the TileLoader,
 * loading each tile's metadata with the loader's metaParser, then waits on loader.lock until
 * notified. Every index access happens under that lock, and the loop ends once loader.stopped is
 * set.
 */
package unnamed;

class TileWorker implements Runnable
{

    final TileLoader loader;


    private boolean hasPending()
    {
        synchronized (loader.lock) {
            return loader.readIndex != loader.writeIndex;
        }
    }


    private MetaDataTile takeNext()
    {
        synchronized (loader.lock) {
            // The read index wraps before reading, so a buffer of length 4 is read at slots 0, 1,
            // 2, 3, then 0 again.
            if (loader.readIndex >= loader.metaTiles.length) {
                loader.readIndex = 0;
            }
            return loader.metaTiles[loader.readIndex++];
        }
    }


    TileWorker(TileLoader loader)
    {
        this.loader = loader;
    }


    @Override
    public void run()
    {
        while (!loader.stopped) {

            try {
                MetaDataTile next = null;

                while (!loader.stopped && hasPending()) {
                    next = takeNext();
                    if (next != null) {
                        next.loadMetaData(loader.metaParser);
                    }
                }

                synchronized (loader.lock) {
                    // Checking again under the lock means work queued after the drain loop ended
                    // is not missed by the wait.
                    if (loader.stopped || hasPending()) {
                        continue;
                    }
                    loader.lock.wait();
                }

            } catch (Throwable ignored) {
            }
        }
    }
}
