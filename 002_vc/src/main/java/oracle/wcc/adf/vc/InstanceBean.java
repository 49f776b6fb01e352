/*
 * A view-scoped JSF bean that gives each view instance a key: "wccjs_" followed by the creation
 * time in milliseconds. getCurrentInstance looks in ADF page-flow scope first and then resolves
 * the bean through EL.
 */
package oracle.wcc.adf.vc;

import java.io.Serializable;
import java.util.Map;
import java.util.logging.Level;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;

import oracle.adf.view.rich.context.AdfFacesContext;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.vc.util.JsfUtils;

@ManagedBean(name="wccInstanceBean")
@ViewScoped
public class InstanceBean
  implements Serializable
{
  private static final WccLogger s_Logger = WccLogger.getLogger();

  private String m_InstanceKey;

  public InstanceBean()
  {
    s_Logger.log(Level.FINE, "constructor", new Object[] {} );

    // Two beans created in the same millisecond get the same key.
    m_InstanceKey = "wccjs_" + System.currentTimeMillis();
  }


  public static InstanceBean getCurrentInstance()
  {
    final AdfFacesContext afc = AdfFacesContext.getCurrentInstance();
    final Map<String,Object> pageFlowScope = afc.getPageFlowScope();

    // A bean stored in page-flow scope under the managed-bean name takes priority over the
    // view-scoped one.
    InstanceBean instanceBean = (pageFlowScope == null) ? null : (InstanceBean) pageFlowScope.get("wccInstanceBean");

    if ( instanceBean == null )
      instanceBean = (InstanceBean) JsfUtils.resolveExpression( "#{wccInstanceBean}" );

    // Throws instead of returning null, so callers never need to check for null.
    if ( instanceBean == null )
      throw new NullPointerException( "Could not find an InstanceBean" );

    return instanceBean;
  }


  //
  // Properties:
  //

  public String getInstanceKey()
  { return m_InstanceKey; }

}
