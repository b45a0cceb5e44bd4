/*
 * Reads little-endian integers and zero-terminated UTF-8 strings from the current position of a
 * RandomAccessFile, moving that position past what it reads.
 */
package iflytek.testTech.propertytool.apkinfo;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * 按小端序读取二进制数据
 */
public class BinReader {
    public static int readInt(RandomAccessFile raf) throws IOException {
        byte b[] = new byte[4];
        raf.read(b, 0, 4);
        // Low byte first: the bytes 01 02 00 00 give 0x0201, which is 513.
        return b[0] & 0xff | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
    }

    public static short readShort(RandomAccessFile raf) throws IOException {
        byte b[] = new byte[2];
        raf.read(b, 0, 2);
        return (short)((b[0] & 0xff) | (b[1] & 0xff) << 8);
    }

    public static String readString(RandomAccessFile raf) throws IOException {
        byte b;
        int len = 0;
        byte data[] = new byte[256];

        // 读取以0结尾的UTF-8字符串
        while ((b = raf.readByte()) != 0) {
            if (len >= data.length) {
                data = Arrays.copyOf(data, data.length * 2);
            }
            data[len++] = b;
        }
        return new String(data, 0, len, "UTF-8");
    }
}
