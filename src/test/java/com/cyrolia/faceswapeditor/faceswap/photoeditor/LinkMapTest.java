/*
 * Drives LinkMap through fill and setLink and reads it back two ways. serialize writes "Map:" and
 * then one "source picture, source face, destination picture, destination face, forced;" group per
 * link, or "Map:Empty". toIntArray gives the same links flat, at five ints each.
 */
package com.cyrolia.faceswapeditor.faceswap.photoeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinkMapTest {

    // type 1 links each face of one picture to the next, wrapping; type 2 swaps the first faces
    // of two pictures; anything else, or a lone face, leaves the map empty
    @Test
    public void fillBuildsTheRingOrThePairAcross() {
        LinkMap map = new LinkMap();
        map.fill(1, 3);
        assertEquals("Map:0,0,0,1,false;0,1,0,2,false;0,2,0,0,false;", map.serialize());
        // The ring from the first fill is gone, so each fill starts from an empty map.
        map.fill(2, 3);
        assertEquals("Map:0,0,1,0,false;1,0,0,0,false;", map.serialize());
        map.fill(0, 2);
        assertEquals("Map:Empty", map.serialize());
        map.fill(1, 1);
        assertEquals("Map:Empty", map.serialize());
    }

    // one link per destination; a self link is kept only when forced but always clears the old
    // link; the engine's array has five ints a link, the last 1 when forced, null when empty
    @Test
    public void setLinkKeepsOneLinkPerDestination() {
        LinkMap map = new LinkMap();
        map.fill(1, 2);
        // Destination (0,1) was fed by (0,0), and the new source (1,0) takes its place instead of
        // adding a second link.
        map.setLink(1, 0, 0, 1, false);
        assertEquals("Map:0,1,0,0,false;1,0,0,1,false;", map.serialize());
        // An unforced self link on (0,0) drops 0,1→0,0 and adds nothing.
        map.setLink(0, 0, 0, 0, false);
        assertEquals("Map:1,0,0,1,false;", map.serialize());
        map.setLink(0, 1, 0, 1, true);
        assertEquals("Map:0,1,0,1,true;", map.serialize());
        map.setLink(1, 0, 0, 0, false);
        // The forced self link 0,1→0,1 gives 0,1,0,1,1 and the unforced 1,0→0,0 gives 1,0,0,0,0.
        assertArrayEquals(new int[]{0, 1, 0, 1, 1, 1, 0, 0, 0, 0}, map.toIntArray());
        map.setLink(0, 1, 0, 1, false);
        map.setLink(0, 0, 0, 0, false);
        assertNull(map.toIntArray());
    }
}
