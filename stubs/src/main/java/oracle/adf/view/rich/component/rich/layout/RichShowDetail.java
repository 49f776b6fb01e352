/*
 * Stand-in for the host UI framework's disclosable detail: Trinidad's CoreShowDetail renders it.
 */
package oracle.adf.view.rich.component.rich.layout;

import org.apache.myfaces.trinidad.component.core.layout.CoreShowDetail;

/**
 * The host framework's disclosable detail.
 */
public class RichShowDetail extends CoreShowDetail
{
}
