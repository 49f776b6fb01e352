/*
 * A source of tooltips computed per item for a list of values, such as the path of a library.
 */
package oracle.wcc.adf.vc.lov;

/**
 * Gives the tooltip of an item.
 */
public interface DynamicToolTipBean
{
    /**
     * @param itemId The item's value.
     * @return Its tooltip, or null for none.
     */
    String getDynamicTooltip(String itemId);
}
