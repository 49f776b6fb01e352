/*
 * Stand-in for the host UI framework's command button: Trinidad's CoreCommandButton renders it.
 */
package oracle.adf.view.rich.component.rich.nav;

import org.apache.myfaces.trinidad.component.core.nav.CoreCommandButton;

/**
 * The host framework's command button.
 */
public class RichButton extends CoreCommandButton
{
}
