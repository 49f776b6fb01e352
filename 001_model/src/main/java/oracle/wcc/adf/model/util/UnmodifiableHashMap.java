/*
 * A hash map that cannot be changed after it is built.
 */
package oracle.wcc.adf.model.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * An unmodifiable hash map.
 * @param <K> The key type.
 * @param <V> The value type.
 */
public final class UnmodifiableHashMap<K, V> extends HashMap<K, V>
{
  private static final long serialVersionUID = 1L;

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
  @Override public Set<K> keySet() { return Collections.unmodifiableSet(super.keySet()); }
  @Override public Set<Map.Entry<K, V>> entrySet() { return Collections.unmodifiableSet(super.entrySet()); }
}
