/*
 * Stand-in for the host UI framework's toolbar: the stand-in lays out its children as a Trinidad
 * group panel, which gives it an element of its own for partial refresh.
 */
package oracle.adf.view.rich.component.rich.layout;

import org.apache.myfaces.trinidad.component.core.layout.CorePanelGroupLayout;

/**
 * The host framework's toolbar.
 */
public class RichToolbar extends CorePanelGroupLayout
{
}
