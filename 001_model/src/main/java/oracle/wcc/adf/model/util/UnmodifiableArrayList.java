/*
 * A list that cannot be changed after it is built.
 */
package oracle.wcc.adf.model.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * An unmodifiable array list.
 * @param <E> The element type.
 */
public final class UnmodifiableArrayList<E> extends ArrayList<E>
{
  private static final long serialVersionUID = 1L;

  /**
   * Stays false until after super(...) returns, so an overridden mutator that the superclass
   * constructor calls would pass check.
   */
  private final boolean m_Sealed;

  private UnmodifiableArrayList(Collection<? extends E> elements)
  {
    super(elements);
    // Set only once the copy is in place; from here on every overridden mutator throws.
    m_Sealed = true;
  }

  /**
   * @param elements The elements.
   * @return An unmodifiable copy.
   */
  public static <E> UnmodifiableArrayList<E> wrap(Collection<? extends E> elements)
  {
    // Copies the elements, so later changes to the source collection do not show here; a null
    // collection fails in the ArrayList constructor.
    return new UnmodifiableArrayList<E>(elements);
  }

  /**
   * @return An empty unmodifiable list.
   */
  public static <E> UnmodifiableArrayList<E> emptyList()
  {
    // Each call builds a new, separate empty list.
    return new UnmodifiableArrayList<E>(Collections.<E>emptyList());
  }

  private void check()
  {
    if (m_Sealed)
    {
      // Thrown before the superclass method runs, so a rejected call leaves the list unchanged.
      throw new UnsupportedOperationException();
    }
  }

  @Override public boolean add(E e) { check(); return super.add(e); }
  @Override public void add(int index, E e) { check(); super.add(index, e); }
  @Override public boolean addAll(Collection<? extends E> c) { check(); return super.addAll(c); }
  @Override public boolean addAll(int index, Collection<? extends E> c) { check(); return super.addAll(index, c); }
  @Override public E set(int index, E e) { check(); return super.set(index, e); }
  @Override public E remove(int index) { check(); return super.remove(index); }
  @Override public boolean remove(Object o) { check(); return super.remove(o); }
  @Override public boolean removeAll(Collection<?> c) { check(); return super.removeAll(c); }
  @Override public boolean retainAll(Collection<?> c) { check(); return super.retainAll(c); }
  @Override public void clear() { check(); super.clear(); }
  /**
   * The view is wrapped so that it rejects writes itself, while reads through it still show this
   * list's elements.
   */
  @Override public List<E> subList(int from, int to) { return Collections.unmodifiableList(super.subList(from, to)); }
}
