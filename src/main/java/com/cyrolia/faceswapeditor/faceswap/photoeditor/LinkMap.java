/*
 * Keeps a list of links, each joining a source index pair (x, y) to a destination pair with a
 * forced flag, and keeps at most one link per destination. fill builds preset patterns through
 * setLink, which enforces the one-per-destination rule. toIntArray and serialize flatten the list,
 * the first into five ints per link and the second into text.
 */
package com.cyrolia.faceswapeditor.faceswap.photoeditor;

import java.util.ArrayList;

public final class LinkMap {
    ArrayList<Link> links;
    
    public static class Link {
        public int dstX;
        public int dstY;
        public boolean forced;
        public int srcX;
        public int srcY;
        
        public Link(int srcX, int srcY, int dstX, int dstY, boolean forced) {
            this.srcX = srcX;
            this.dstX = dstX;
            this.srcY = srcY;
            this.dstY = dstY;
            this.forced = forced;
        }
    }
    
    public LinkMap() {
        this.links = new ArrayList<>();
    }
    
    // Type 1 links every entry to the next one, wrapping around; type 2 links 0 and 1 to each other.
    public final void fill(int linkType, int faceCount) {
        this.links.clear();
        if (linkType == 1) {
            for (int i = 0; i < faceCount; i++) {
                int next = i + 1;
                if (next >= faceCount) {
                    next = 0;
                }
                setLink(0, i, 0, next, false);
            }
        } else if (linkType == 2) {
            setLink(0, 0, 1, 0, false);
            setLink(1, 0, 0, 0, false);
        }
    }
    
    // Five slots per link: the four indices, then 1 when the link is forced (flipped), else 0.
    public final int[] toIntArray() {
        // An empty list gives null rather than an empty array.
        int size = this.links.size();
        if (size <= 0) {
            return null;
        }
        int[] values = new int[(size * 5)];
        for (int i = 0; i < size; i++) {
            values[(i * 5) + 0] = this.links.get(i).srcX;
            values[(i * 5) + 1] = this.links.get(i).srcY;
            values[(i * 5) + 2] = this.links.get(i).dstX;
            values[(i * 5) + 3] = this.links.get(i).dstY;
            values[(i * 5) + 4] = this.links.get(i).forced ? 1 : 0;
        }
        return values;
    }
    
    /**
     * For example, a single link from (0,0) to (0,1), not forced, gives "Map:0,0,0,1,false;", and
     * no links gives "Map:Empty".
     */
    public final String serialize() {
        String serialized;
        String prefix = "Map:";
        if (this.links == null || this.links.size() <= 0) {
            serialized = prefix + "Empty";
        } else {
            int size = this.links.size();
            String body = "";
            for (int i = 0; i < size; i++) {
                body = (body + this.links.get(i).srcX + ",") + this.links.get(i).srcY + ",";
                body = (body + this.links.get(i).dstX + ",") + this.links.get(i).dstY + ",";
                body = body + this.links.get(i).forced + ";";
            }
            serialized = prefix + body;
        }
        return serialized;
    }
    
    // Replaces any link to the same destination; a link onto itself is only kept when forced.
    public final void setLink(int srcX, int srcY, int dstX, int dstY, boolean forced) {
        // Walks backward so that removing an entry does not shift an unvisited one into the
        // current index.
        for (int i = this.links.size() - 1; i >= 0; i--) {
            if (this.links.get(i).dstX == dstX && this.links.get(i).dstY == dstY) {
                this.links.remove(i);
            }
        }
        if (srcX != dstX || srcY != dstY || forced) {
            this.links.add(new Link(srcX, srcY, dstX, dstY, forced));
        }
    }
}
