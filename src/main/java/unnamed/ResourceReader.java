/*
 * Reads a resource laid out as an int block count, that many int block sizes, then the blocks back
 * to back, and XORs each block byte with a one-byte key. numBlock records which block the stream
 * is at, so reads and skips must move forward in order. The stream is static and shared by all
 * instances.
 */
package unnamed;

import java.io.DataInputStream;

public final class ResourceReader
{

    public byte xor = 0; //ключ XOR для расшифровки считываемых байтов
    public int[] blocks; //массив для хранения размеров блоков записей в JAR-архиве
    public int numBlock; //номер считываемого блока
    public static DataInputStream client; //поток для чтения ресурса из JAR-архива

    public ResourceReader()
    {
    }

    public final void open(String s, byte key, Class cls)
    {
        xor = key;
        numBlock = 0;
        try
        {
            //соединяемся с файлом в JAR-архиве, s - название файла открываемого для чтения
            client = new DataInputStream(cls.getResourceAsStream(s));
            // DataInputStream reads these ints big-endian; the header is not XOR-ed, only block
            // bytes are.
            int l = client.readInt();
            blocks = new int[l];
            for(int i = 0; i < blocks.length; i++)
            {
                blocks[i] = client.readInt();
            }

        }
        catch (Exception ex)
        {
            System.out.println("" + s + ":" + ex);
        }
    }

    public final void close()
    {
        blocks = null;
        try
        {
            client.close();
        }
        catch (Exception ex)
        {
            System.out.println("" + ex);
        }
        client = null;
    }

    public final byte[] readBlock()
    {
        byte bytes[] = new byte[blocks[numBlock]];
        try
        {
            for(int i = 0; i < bytes.length; i++)
            {
                // A key of 0 leaves the bytes unchanged.
                bytes[i] = (byte) (client.readByte() ^ xor);
            }

        }
        catch (Exception ex)
        {
            System.out.println("" + ex);
        }
        numBlock++;
        return bytes;
    }

    public final void skipBlocks(int i)
    {
        try
        {
            for(int k = 0; k < i; k++)
            {
                client.skipBytes(blocks[numBlock]);
                numBlock++;
            }

        }
        catch (Exception ex)
        {
            System.out.println("" + ex);
        }
    }

    public final void skipToBlock(int i)
    {
        try
        {
            // Skips blocks from numBlock up to but not including i: from block 2, i = 5 skips
            // blocks 2, 3 and 4 and leaves numBlock at 5.
            for(int k = numBlock; k < i; k++)
            {
                client.skipBytes(blocks[k]);
            }

            numBlock = i;
        }
        catch (Exception ex)
        {
            System.out.println("" + ex);
        }
    }
}
