/*
 * Stand-in for the host UI framework's disclosable header: Trinidad's CoreShowDetailHeader renders
 * it.
 */
package oracle.adf.view.rich.component.rich.layout;

import org.apache.myfaces.trinidad.component.core.layout.CoreShowDetailHeader;

/**
 * The host framework's disclosable header.
 */
public class RichShowDetailHeader extends CoreShowDetailHeader
{
}
