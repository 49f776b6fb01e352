/*
 * Stand-in for the host UI framework's navigation link with an icon: Trinidad's CoreGoLink renders
 * it.
 */
package oracle.adf.view.rich.component.rich.nav;

import org.apache.myfaces.trinidad.component.core.nav.CoreGoLink;

/**
 * The host framework's navigation link with an icon.
 */
public class RichGoImageLink extends CoreGoLink
{
}
