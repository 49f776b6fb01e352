/*
 * Stand-in for the content server client library: a DataObject over an ordered hash map.
 */
package oracle.stellent.ridc.model.impl;

import java.util.LinkedHashMap;

import oracle.stellent.ridc.model.DataObject;

/**
 * A data object.
 */
public class DataObjectImpl extends LinkedHashMap<String, String> implements DataObject
{
}
