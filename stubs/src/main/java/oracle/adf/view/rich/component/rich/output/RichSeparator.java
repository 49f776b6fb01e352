/*
 * Stand-in for the host UI framework's separator line: Trinidad's CoreSeparator renders it.
 */
package oracle.adf.view.rich.component.rich.output;

import org.apache.myfaces.trinidad.component.core.output.CoreSeparator;

/**
 * The host framework's separator line.
 */
public class RichSeparator extends CoreSeparator
{
}
