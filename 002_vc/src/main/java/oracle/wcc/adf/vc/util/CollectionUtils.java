/*
 * Collection helpers: a collection or map as an ArrayList or HashMap, for fields and view state
 * that need those concrete, serializable types.
 */
package oracle.wcc.adf.vc.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Collection utilities.
 */
public final class CollectionUtils
{
    private CollectionUtils()
    {
    }

    /**
     * @return The collection itself if it is an ArrayList, else a copy of it; null for null.
     */
    public static <T> ArrayList<T> asArrayList(Collection<T> collection)
    {
        return (collection == null || collection instanceof ArrayList) ? (ArrayList<T>) collection
            : new ArrayList<T>(collection);
    }

    /**
     * @return The map itself if it is a HashMap, else a copy of it; null for null.
     */
    public static <K, V> HashMap<K, V> asHashMap(Map<K, V> map)
    {
        return (map == null || map instanceof HashMap) ? (HashMap<K, V>) map
            : new HashMap<K, V>(map);
    }
}
