/*
 * Stand-in for the host UI framework's item of a choice list: Trinidad's CoreSelectItem renders it.
 */
package oracle.adf.view.rich.component.rich.input;

import org.apache.myfaces.trinidad.component.core.input.CoreSelectItem;

/**
 * The host framework's item of a choice list.
 */
public class RichSelectItem extends CoreSelectItem
{
}
