/*
 * Stand-in for the host UI framework's form layout panel: Trinidad's CorePanelFormLayout renders it.
 */
package oracle.adf.view.rich.component.rich.layout;

import org.apache.myfaces.trinidad.component.core.layout.CorePanelFormLayout;

/**
 * The host framework's form layout panel.
 */
public class RichPanelFormLayout extends CorePanelFormLayout
{
}
