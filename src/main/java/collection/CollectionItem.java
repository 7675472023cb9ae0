/*
 * Immutable record of a saved picture.
 */
package collection;

/**
 * A saved picture: its path, its position in the list and the time in its name.
 */
public class CollectionItem {
    private final String path;
    /**
     * index is stored by the constructor, but no getter reads it.
     */
    private final String index;
    private final long timestamp;

    public CollectionItem(String path, String index, long timestamp) {
        this.path = path;
        this.index = index;
        this.timestamp = timestamp;
    }

    public String getPath() {
        return path;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
