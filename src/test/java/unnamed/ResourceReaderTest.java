/*
 * Reads a packed resource laid out as an int block count, then one int length per block, then
 * every block's bytes in order, each XORed with a one-byte key. Blocks are taken one at a time
 * with readBlock; skipBlocks moves forward from the current position, and skipToBlock moves to an
 * absolute index. Reopening the file starts again at block 0.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

public class ResourceReaderTest
{
    @Test
    public void readsTheGamePackInOrderAndSkipsToTheLevel() {
        final ResourceReader reader = new ResourceReader();
        // With key 0 the XOR leaves every byte unchanged.
        reader.open("/pack.dat", (byte)0, GameCanvas.class);
        assertEquals(4, reader.blocks.length);
        assertEquals('0', reader.readBlock()[0]);
        reader.skipBlocks(2);
        final byte[] level = reader.readBlock();
        reader.close();
        assertEquals(12, level[0]);
        assertEquals(36, level[1]);
        // The third block holds 12 and 36 followed by 12 × 36 bytes, which is 2 + 432 = 434 in
        // all.
        assertEquals(2 + 12 * 36, level.length);
    }

    @Test
    public void undoesTheKeyAndSkipsBlocks() throws Exception {
        final byte key = 0x5a;
        final byte[][] blocks = {{1, 2, 3}, {4, 5}, {6}, {7, 8, 9, 10}};
        // The file is written to the test classpath root so that the class can find it as
        // "/keyed.dat".
        final File file = new File(new File(ResourceReaderTest.class.getResource("/").toURI()), "keyed.dat");
        final DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        out.writeInt(blocks.length);
        for (int i = 0; i < blocks.length; ++i) {
            out.writeInt(blocks[i].length);
        }
        for (int i = 0; i < blocks.length; ++i) {
            for (int j = 0; j < blocks[i].length; ++j) {
                // writeByte keeps the low eight bits, so 1 is stored as 1 ^ 0x5a = 0x5b.
                out.writeByte(blocks[i][j] ^ key);
            }
        }
        out.close();
        final ResourceReader reader = new ResourceReader();
        reader.open("/keyed.dat", key, ResourceReaderTest.class);
        assertArrayEquals(blocks[0], reader.readBlock());
        // This skips block 1, {4, 5}, so the next read returns block 2.
        reader.skipBlocks(1);
        assertArrayEquals(blocks[2], reader.readBlock());
        reader.close();
        reader.open("/keyed.dat", key, ResourceReaderTest.class);
        // The index is absolute, so three blocks are passed over from the start.
        reader.skipToBlock(3);
        assertArrayEquals(blocks[3], reader.readBlock());
        reader.close();
    }
}
