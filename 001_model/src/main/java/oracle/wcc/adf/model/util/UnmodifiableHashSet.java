/*
 * A hash set that cannot be changed after it is built.
 */
package oracle.wcc.adf.model.util;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

/**
 * An unmodifiable hash set.
 * @param <E> The element type.
 */
public final class UnmodifiableHashSet<E> extends HashSet<E>
{
  private static final long serialVersionUID = 1L;

  /**
   * Final and assigned only after super(elements) returns, so while the HashSet constructor fills
   * the set, any call it makes to the overridden add or addAll still sees false and passes
   * check().
   */
  private final boolean m_Sealed;

  private UnmodifiableHashSet(Collection<? extends E> elements)
  {
    super(elements);
    m_Sealed = true;
  }

  /**
   * @param elements The elements.
   * @return An unmodifiable copy.
   */
  public static <E> UnmodifiableHashSet<E> wrap(Collection<? extends E> elements)
  {
    // Each call copies elements into a new set; duplicates collapse as in any HashSet, and an
    // empty collection gives an empty sealed set.
    return new UnmodifiableHashSet<E>(elements);
  }

  /**
   * @return An empty unmodifiable set.
   */
  public static <E> UnmodifiableHashSet<E> emptySet()
  {
    return new UnmodifiableHashSet<E>(Collections.<E>emptySet());
  }

  /**
   * Throws UnsupportedOperationException once construction has finished; every mutator below calls
   * it before touching the set.
   */
  private void check()
  {
    if (m_Sealed)
    {
      throw new UnsupportedOperationException();
    }
  }

  @Override public boolean add(E e) { check(); return super.add(e); }
  @Override public boolean remove(Object o) { check(); return super.remove(o); }
  @Override public boolean addAll(Collection<? extends E> c) { check(); return super.addAll(c); }
  @Override public boolean removeAll(Collection<?> c) { check(); return super.removeAll(c); }
  @Override public boolean retainAll(Collection<?> c) { check(); return super.retainAll(c); }
  @Override public void clear() { check(); super.clear(); }
  @Override
  public Iterator<E> iterator()
  {
    final Iterator<E> elements = super.iterator();
    // The wrapper delegates only hasNext and next, so remove falls back to Iterator's default,
    // which throws UnsupportedOperationException, and nothing can be taken out through the
    // iterator.
    return new Iterator<E>()
    {
      @Override public boolean hasNext() { return elements.hasNext(); }
      @Override public E next() { return elements.next(); }
    };
  }
}
