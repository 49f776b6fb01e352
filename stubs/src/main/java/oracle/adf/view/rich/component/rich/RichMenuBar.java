/*
 * Stand-in for the host UI framework's menu bar: the stand-in lays out its children as a Trinidad
 * group panel, which gives it an element of its own for partial refresh.
 */
package oracle.adf.view.rich.component.rich;

import org.apache.myfaces.trinidad.component.core.layout.CorePanelGroupLayout;

/**
 * The host framework's menu bar.
 */
public class RichMenuBar extends CorePanelGroupLayout
{
}
