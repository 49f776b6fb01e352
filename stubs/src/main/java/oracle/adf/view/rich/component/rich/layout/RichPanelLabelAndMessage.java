/*
 * Stand-in for the host UI framework's label-and-message panel: Trinidad's CorePanelLabelAndMessage renders it.
 */
package oracle.adf.view.rich.component.rich.layout;

import org.apache.myfaces.trinidad.component.core.layout.CorePanelLabelAndMessage;

/**
 * The host framework's label-and-message panel.
 */
public class RichPanelLabelAndMessage extends CorePanelLabelAndMessage
{
}
