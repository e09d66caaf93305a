/*
 * Serialises bytes, ints, booleans and strings into a growable byte buffer, stores it as one
 * record of a RecordStore, and reads records back field by field. Writing goes beginWrite, the
 * write calls, then saveRecord(id). Reading goes loadRecord(id), the read calls in the order the
 * fields were written, then release. Every read and write moves the shared position through
 * advance, which grows the buffer in 100-byte steps.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public final class RecordBuffer
{

    private static final int recordSize = 100; //размер в байтах одной записи массива после которой массив расширяется

    public String recordName; //название файла

    public int slotCount;
    public byte[] buffer; //массив для хранения записи полученной из файла

    public int position;
    public int capacity;

    public RecordStore recordStore;


    public byte[] intBytes;

    /**
     * Sets only capacity and slotCount; recordName, intBytes and slotValid stay null, and no store
     * is opened.
     */
    public RecordBuffer()
    {
        recordStore = null;
        capacity = recordSize;
        slotCount = 2;
    }

    public RecordBuffer(String name)
    {
        recordStore = null;
        capacity = recordSize;
        slotCount = 2;
        recordName = name;

        intBytes = new byte[4];
        slotValid = new boolean[slotCount];

        // openAndCount also returns 0 when opening fails, so that case takes the empty-store
        // branch too.
        int count = openAndCount();
        // A fresh store gets placeholder records, so records 1 to slotCount exist for later
        // setRecord calls; every slot starts invalid.
        if (count < 1)
        {
            // хранилище пустое: создаём пустые слоты
            addSlots();
            for (int i = 0; i < slotCount; ++i)
                slotValid[i] = false;
            return;
        }

        for (int i = 0; i < slotCount; ++i)
        {
            // Record ids start at 1, so slot i is record i + 1; a record under two bytes, such as
            // the one-byte placeholder, marks the slot invalid.
            loadRecord(i + 1);

            boolean valid = true;
            if (this.buffer.length < 2)
                valid = false;

            slotValid[i] = valid;
            release();
        }

    }

    private int openAndCount()
    {
        int count = 0;

        try
        {
            recordStore = RecordStore.openRecordStore(recordName, true);
            count = recordStore.getNumRecords();
        }
        catch (Exception ex) { }

        return count;
    }

    private void addSlots()
    {
        try
        {
            byte[] data = {0};
            // Adds slotCount + 1 one-byte records holding 0; with slotCount 2 that is three
            // records.
            for (int i = 0; i < slotCount + 1; ++i)
                recordStore.addRecord(data, 0, data.length);
        }
        catch (Exception ex)
        {
            System.out.println("addNewSlots " + ex);
        }
    }



    public boolean[] slotValid;


    public final void beginWrite()
    {
        // Starts a fresh buffer of the current capacity; this is needed after saveRecord, which
        // resets capacity and position but keeps the old buffer.
        buffer = new byte[capacity];
        position = 0;
    }


    //writing/////////

    public final void writeByte(byte b)
    {
        buffer[position] = b;
        advance();
    }

    public final void writeInt(int i)
    {
        encodeInt(i);

        for (int k = 0; k < 4; k++)
        {
            buffer[position] = intBytes[k];
            advance();
        }
    }

    public final void writeBoolean(boolean b)
    {
        byte tmp = 0;
        if (b)
            tmp = 1;
        buffer[position] = tmp;
        advance();
    }

    private void writeByteArray(byte[] data)
    {
        try
        {
            // The layout is a four-byte length followed by the bytes, which is exactly what
            // readByteArray expects.
            writeInt(data.length);
            for (int i = 0; i < data.length; i++)
            {
                buffer[position] = data[i];
                advance();
            }
        }
        catch (Exception ex)
        {
            System.out.println(" add_byte_mass = " + ex);
        }
    }

    public final void writeString(String str)
    {
        writeByteArray(stringToBytes(str));
    }

    public final void saveRecord(int id)
    {
        try
        {
            // Only the first position bytes are stored, not the spare capacity.
            recordStore.setRecord(id, buffer, 0, position);
            position = 0;
            capacity = recordSize;
        }
        catch (Exception ex)
        {
            System.out.println("end_save " + ex);
        }
    }


    //reading/////////

    public final void loadRecord(int id)
    {
        try
        {
            // The read position starts at 0, so fields must be read in the order they were
            // written.
            buffer = recordStore.getRecord(id);
            position = 0;
        }
        catch (Exception ex)
        {
            System.out.println("begin load " + ex);
        }
    }

    public final byte readByte()
    {
        advance();
        return buffer[position - 1];
    }

    public final int readInt()
    {
        for (int i = 0; i < 4; ++i)
        {
            intBytes[i] = buffer[position];
            advance();
        }

        return decodeInt();
    }

    public final boolean readBoolean()
    {
        advance();
        // Any positive byte reads as true; writeBoolean stores 1 or 0.
        if (buffer[position - 1] > 0)
            return true;
        else
            return false;
    }

    private byte[] readByteArray()
    {
        int size = readInt();
        byte bytes[] = new byte[size];
        for (int i = 0; i < size; i++)
        {
            bytes[i] = readByte();
        }

        return bytes;
    }

    public final String readString()
    {
        return bytesToString(readByteArray());
    }

    public final void release()
    {
        buffer = null;
        position = 0;
    }

    private void encodeInt(int i)
    {

        for (int k = 0; k < 4; k++)
        {
            // Little-endian: 0x01020304 is written as 04 03 02 01.
            intBytes[k] = (byte)(i & 0xff);
            i >>= 8;
        }
    }

    private int decodeInt()
    {

        int i = 0;
        for (int k = 0; k < 4; k++)
        {
            // Masking with 0xff stops sign extension; bytes ff ff ff ff give -1, and 04 03 02 01
            // give 0x01020304.
            i |= (0xff & intBytes[k]) << k * 8;
        }

        return i;
    }


    private static byte[] stringToBytes(String text)
    {
        char chars[] = text.toCharArray();
        byte bytes[] = new byte[chars.length * 2];
        // Two bytes per char, high byte first: an even i shifts by 8 and an odd i by 0, so 'A'
        // (0x0041) becomes 00 41.
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte)(chars[i / 2] >> (((i + 1) % 2) * 8) & 0xff);

        return bytes;
    }

    private static String bytesToString(byte bytes[])
    {
        char chars[] = new char[bytes.length / 2];
        for (int i = 0; i < bytes.length; i++)
        {
            // Reverses stringToBytes: even bytes fill the high half and odd bytes are added as the
            // low half of chars that start at 0.
            chars[i / 2] += (char)((bytes[i] & 0xff) << ((1 - (i % 2)) * 8));

        }
        return new String(chars);
    }

    /////////////////////
    private static byte[] expandArray(byte[] bytes, int how_much)
    {
        try
        {
            System.out.println(" expand_array_recorder !!!" + bytes.length);
            // Copies the data aside and then into a new array how_much bytes longer, which
            // replaces the caller's array.
            byte[] array = new byte[bytes.length];
            for (int i = 0; i < bytes.length; i++)
                array[i] = bytes[i];

            bytes = null;
            bytes = new byte[array.length + how_much];

            for (int i1 = 0; i1 < array.length; i1++)
                bytes[i1] = array[i1];

        }
        catch (Exception ex)
        {
            System.out.println("expand_array: " + ex);
        }
        return bytes;
    }

    //
    private void advance()
    {
        // With capacity 100, a write at index 99 first grows the buffer to 200 and then moves
        // position to 100.
        if (position < capacity - 1)
            ++position;
        else
        {

            capacity += recordSize;
            buffer = expandArray(buffer, recordSize);
            ++position;
        }
    }
}
