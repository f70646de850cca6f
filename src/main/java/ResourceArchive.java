/*
 * Reads, once at construction, an archive resource named by a single character. The layout is a
 * 3-byte header, a short entry count, one int size per entry, one length-prefixed name per entry,
 * then all entry data back to back. The data is kept in memory as one byte array. open finds an
 * entry by name and returns a DataInputStream over its byte range, storing it in an ImageCache.
 * Read errors are printed and leave later fields unset.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * 资源包
 */
public final class ResourceArchive {

    //资源包文件头数据
    private String      fileHead;
    //数据包文件数目
    private int         count;
    //各个文件的位置偏移量
    private int         offsets[];
    //各个文件的文件大小
    private int         sizes[];
    //文件名称
    private String      names[];
    //存放所有文件数据
    private byte        data[];
    private int         cacheSize;
    private ImageCache  cache;
    private char        fileId;

    public ResourceArchive(char file, int cacheSize) {
        int i = 0;
        fileId = file;
        DataInputStream dis = null;
        try
        {
            //资源包文件访问
            dis = new DataInputStream("/".getClass().getResourceAsStream("/" + file));
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        this.cacheSize = cacheSize;
        cache = new ImageCache(this.cacheSize);
        try
        {
            //文件头
            byte filetag[] = new byte[3];
            dis.readFully(filetag);
            fileHead = new String(filetag);
            Log.debug("bin FileHead : " + fileHead);
            //文件数目
            count = dis.readShort();
            //文件大小
            sizes = new int[count];
            //文件偏移值
            offsets = new int[count];
            //文件名称
            names = new String[count];
            //获取各个文件大小和偏移值
            for(int j = 0; j < count; j++)
            {
                // Offsets are running sums of sizes. Example: sizes 10, 20, 5 give offsets 0, 10,
                // 30 and a total of 35 data bytes.
                sizes[j] = dis.readInt();
                i += sizes[j];
                offsets[j] = i - sizes[j];
            }
            for(int k = 0; k < count; k++)
            {
                // The length prefix is a signed byte, so each name must be under 128 bytes.
                byte filename[] = new byte[dis.readByte()];
                dis.readFully(filename);
                names[k] = new String(filename);
            }

            //获取数据
            data = new byte[i];
            dis.readFully(data);

            dis.close();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    private int indexOf(String s)
    {
        // Linear search; the first matching name wins, and −1 means absent, which makes open
        // return null.
        for(int i = 0; i < count; i++)
            if(names[i].equals(s))
            {
                return i;
            }

        return -1;
    }

    public final DataInputStream open(String fileName)
    {
        DataInputStream buffer;
        if((buffer = (DataInputStream) cache.get(fileName)) != null)
            return buffer;
        int index = indexOf(fileName);
        DataInputStream dis;
        if(index >= 0)
        {
            //缓存中没有，从资源包中读取数据
            dis = new DataInputStream(new ByteArrayInputStream(data, offsets[index], sizes[index]));
            cache.put(dis, fileId + fileName);
        } else
        {
            return null;
        }
        return dis;
    }

    public final void clear()
    {
        cache.clear();
    }


}
