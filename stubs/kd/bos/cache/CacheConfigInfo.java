// Stand-in for the host platform's cache settings: largest number of items and time to live in seconds.
package kd.bos.cache;

public class CacheConfigInfo {
    private int maxItemSize = 10000;
    private int timeout = 3600;

    public int getMaxItemSize() {
        return maxItemSize;
    }

    public void setMaxItemSize(int maxItemSize) {
        this.maxItemSize = maxItemSize;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
