/*
 * The direction in which a query's items are sorted.
 */
package oracle.wcc.adf.model;

/**
 * A sort direction.
 */
public enum SortDirection
{
  /** Smallest first. */
  ASCENDING,

  /** Largest first. */
  DESCENDING
}
