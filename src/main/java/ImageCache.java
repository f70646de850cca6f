/*
 * Keeps a Hashtable of entries and a Vector of their keys in insertion order, so that once size
 * keys are held, put drops the oldest before adding. Putting a key already present moves it to the
 * newest end and evicts nothing.
 */
import java.util.Hashtable;
import java.util.Vector;

/**
 * 缓存：最多保存 size 个对象，满了以后丢弃最早放入的一个
 */
public final class ImageCache {

    private int size;
    private Hashtable table = new Hashtable();
    // 放入的先后次序
    private Vector keys = new Vector();

    public ImageCache(int size) {
        this.size = size;
    }

    public final Object get(Object key) {
        return table.get(key);
    }

    public final void put(Object value, Object key) {
        if (table.containsKey(key)) {
            keys.removeElement(key);
        } else if (keys.size() >= size) {
            table.remove(keys.elementAt(0));
            keys.removeElementAt(0);
        }
        table.put(key, value);
        keys.addElement(key);
    }

    public final void clear() {
        table.clear();
        keys.removeAllElements();
    }
}
