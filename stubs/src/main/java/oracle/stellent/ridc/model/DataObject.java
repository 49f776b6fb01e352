/*
 * Stand-in for the content server client library: a row of a result set, or a binder's local
 * data, as a map of field name to value.
 */
package oracle.stellent.ridc.model;

import java.util.Map;

/**
 * Named string values.
 */
public interface DataObject extends Map<String, String>
{
}
