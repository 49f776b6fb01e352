/*
 * A hash map that cannot be changed after it is built.
 */
package oracle.wcc.adf.model.util;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * An unmodifiable hash map.
 * @param <K> The key type.
 * @param <V> The value type.
 */
public final class UnmodifiableHashMap<K, V> extends HashMap<K, V>
{
  private static final long serialVersionUID = 1L;

  /**
   * False while the HashMap constructor copies the entries, so any overridden method it calls
   * would pass check.
   */
  private final boolean m_Sealed;

  private UnmodifiableHashMap(Map<? extends K, ? extends V> entries)
  {
    super(entries);
    m_Sealed = true;
  }

  /**
   * @param entries The entries.
   * @return An unmodifiable copy.
   */
  public static <K, V> UnmodifiableHashMap<K, V> wrap(Map<? extends K, ? extends V> entries)
  {
    // Copies the entries; later changes to the source map do not show here.
    return new UnmodifiableHashMap<K, V>(entries);
  }

  private void check()
  {
    if (m_Sealed)
    {
      throw new UnsupportedOperationException();
    }
  }

  @Override public V put(K key, V value) { check(); return super.put(key, value); }
  @Override public void putAll(Map<? extends K, ? extends V> m) { check(); super.putAll(m); }
  @Override public V remove(Object key) { check(); return super.remove(key); }
  @Override public void clear() { check(); super.clear(); }
  /**
   * check runs before any lookup, so a call throws even when it would change nothing, such as
   * putIfAbsent for a key that is already present.
   */
  @Override public V putIfAbsent(K key, V value) { check(); return super.putIfAbsent(key, value); }
  @Override public boolean remove(Object key, Object value) { check(); return super.remove(key, value); }
  @Override public boolean replace(K key, V oldValue, V newValue) { check(); return super.replace(key, oldValue, newValue); }
  @Override public V replace(K key, V value) { check(); return super.replace(key, value); }
  @Override public V computeIfAbsent(K key, Function<? super K, ? extends V> f) { check(); return super.computeIfAbsent(key, f); }
  @Override public V computeIfPresent(K key, BiFunction<? super K, ? super V, ? extends V> f) { check(); return super.computeIfPresent(key, f); }
  @Override public V compute(K key, BiFunction<? super K, ? super V, ? extends V> f) { check(); return super.compute(key, f); }
  @Override public V merge(K key, V value, BiFunction<? super V, ? super V, ? extends V> f) { check(); return super.merge(key, value, f); }
  @Override public void replaceAll(BiFunction<? super K, ? super V, ? extends V> f) { check(); super.replaceAll(f); }
  /**
   * HashMap's values and keySet views allow removal, which would change the map without going
   * through check; the wrappers reject it.
   */
  @Override public Collection<V> values() { return Collections.unmodifiableCollection(super.values()); }
  @Override public Set<K> keySet() { return Collections.unmodifiableSet(super.keySet()); }
  /**
   * A plain unmodifiable set would still hand out entries whose setValue writes into the map.
   * Collections.unmodifiableMap(...).entrySet() wraps each entry so setValue throws as well.
   */
  @Override public Set<Map.Entry<K, V>> entrySet()
  {
    return Collections.unmodifiableMap(new AbstractMap<K, V>()
    {
      // It must call UnmodifiableHashMap.super.entrySet(), the raw HashMap set; calling this
      // class's entrySet would recurse without end.
      @Override public Set<Map.Entry<K, V>> entrySet() { return UnmodifiableHashMap.super.entrySet(); }
    }).entrySet();
  }
}
