/*
 * Stand-in for the host UI framework's spacer: Trinidad's CoreSpacer renders it.
 */
package oracle.adf.view.rich.component.rich.output;

import org.apache.myfaces.trinidad.component.core.output.CoreSpacer;

/**
 * The host framework's spacer.
 */
public class RichSpacer extends CoreSpacer
{
}
