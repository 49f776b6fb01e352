/*
 * JSF helpers of the view beans: component lookup (up through the parents of a component, or from
 * the view root), EL expressions (whose functions under the prefix wccel are the application's
 * EL functions, those of the tag library urn:wcc:functions, as the expressions built in code call
 * them), faces messages for a component, partial refresh and closing of
 * the popup around an event's component, scripts added to the response, navigation, and the
 * browser and platform checks on the request's User-Agent header.
 */
package oracle.wcc.adf.vc.util;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Iterator;
import java.util.Objects;
import java.util.logging.Level;

import javax.el.ELContext;
import javax.el.ELResolver;
import javax.el.FunctionMapper;
import javax.el.MethodExpression;
import javax.el.ValueExpression;
import javax.el.VariableMapper;
import javax.faces.application.FacesMessage;
import javax.faces.component.NamingContainer;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.event.FacesEvent;

import oracle.adf.view.rich.component.rich.RichPopup;
import oracle.adf.view.rich.context.AdfFacesContext;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.model.util.LocalizationUtils;
import oracle.wcc.adf.vc.ElFunctions;

import org.apache.myfaces.trinidad.render.ExtendedRenderKitService;
import org.apache.myfaces.trinidad.util.Service;

/**
 * JSF utilities.
 */
public final class JsfUtils
{
    private static final WccLogger s_Logger = WccLogger.getLogger();

    /**
     * The application's EL functions (ElFunctions) under the prefix wccel.
     */
    private static final FunctionMapper s_Functions = new FunctionMapper()
    {
        @Override
        public Method resolveFunction(String prefix, String localName)
        {
            for (Method method : "wccel".equals(prefix) ? ElFunctions.class.getMethods() : new Method[0])
            {
                if (method.getName().equals(localName) && Modifier.isStatic(method.getModifiers()))
                    return method;
            }
            return null;
        }
    };

    private JsfUtils()
    {
    }

    /**
     * As findComponentViaParent(component, id, false).
     */
    public static UIComponent findComponentViaParent(UIComponent component, String id)
    {
        return findComponentViaParent(component, id, false);
    }

    /**
     * Searches for the id (which may name naming containers, as in "SV:id") from the naming
     * container of the component, then from each enclosing one up to the view root.
     * @param optional Whether the component may be absent; if not, a miss is logged as a warning.
     * @return The first match, or null.
     */
    public static UIComponent findComponentViaParent(UIComponent component, String id,
                                                     boolean optional)
    {
        for (UIComponent parent = component; parent != null; parent = parent.getParent())
        {
            if (parent instanceof NamingContainer || parent.getParent() == null)
            {
                UIComponent found = parent.findComponent(id);
                if (found != null)
                    return found;
            }
        }
        if (!optional)
            s_Logger.log(Level.WARNING, "Component not found: ", id);
        return null;
    }

    /**
     * @return The component with the id, searched for from the view root; null if none.
     */
    public static UIComponent findComponentFromTop(String id)
    {
        return FacesContext.getCurrentInstance().getViewRoot().findComponent(id);
    }

    /**
     * @return The value of the EL expression.
     */
    public static Object resolveExpression(String expression)
    {
        FacesContext context = FacesContext.getCurrentInstance();
        return context.getApplication().evaluateExpressionGet(context, expression, Object.class);
    }

    /**
     * Sets the value that the EL expression names.
     */
    public static void setExpressionValue(String expression, Object value)
    {
        createValueExpression(expression).setValue(getELContext(), value);
    }

    /**
     * @return A value expression of type Object for the expression (or literal text).
     */
    public static ValueExpression createValueExpression(String expression)
    {
        FacesContext context = FacesContext.getCurrentInstance();
        final ELContext elContext = context.getELContext();
        ELContext withFunctions = new ELContext()
        {
            @Override
            public ELResolver getELResolver()
            {
                return elContext.getELResolver();
            }

            @Override
            public FunctionMapper getFunctionMapper()
            {
                return s_Functions;
            }

            @Override
            public VariableMapper getVariableMapper()
            {
                return elContext.getVariableMapper();
            }
        };
        return context.getApplication().getExpressionFactory().createValueExpression(withFunctions, expression, Object.class);
    }

    /**
     * @return A method expression with the return type (null for any) and parameter types.
     */
    public static MethodExpression createMethodExpression(String expression, Class<?> returnType,
                                                          Class<?>[] paramTypes)
    {
        FacesContext context = FacesContext.getCurrentInstance();
        return context.getApplication().getExpressionFactory()
            .createMethodExpression(context.getELContext(), expression, returnType, paramTypes);
    }

    /**
     * Invokes the method that the expression names with the parameters.
     * @return The method's result.
     */
    public static Object resolveMethodExpression(String expression, Class<?> returnType,
                                                 Class<?>[] paramTypes, Object[] params)
    {
        return createMethodExpression(expression, returnType, paramTypes)
            .invoke(getELContext(), params);
    }

    /**
     * Adds an error message, formatted from the bundle, for the component (null: for the page).
     * @return The message.
     */
    public static FacesMessage addFacesErrorMessageForComponent(String clientId, Class<?> bundle,
                                                                String key, Object... params)
    {
        return addMessage(clientId, FacesMessage.SEVERITY_ERROR,
                          LocalizationUtils.formatMessage(bundle, key, params), null);
    }

    /**
     * Adds an error message for the component (null: for the page); with no summary, the detail
     * is the summary.
     * @return The message.
     */
    public static FacesMessage addFacesErrorMessageForComponent(String clientId, String summary,
                                                                String detail)
    {
        return addMessage(clientId, FacesMessage.SEVERITY_ERROR, summary, detail);
    }

    /**
     * As addFacesErrorMessageForComponent(clientId, summary, detail); when unique, an equal error
     * message already added for the component is returned instead of adding another.
     * @return The message.
     */
    public static FacesMessage addFacesErrorMessageForComponent(String clientId, String summary,
                                                                String detail, boolean unique)
    {
        FacesMessage message = newMessage(FacesMessage.SEVERITY_ERROR, summary, detail);
        FacesContext context = FacesContext.getCurrentInstance();
        Iterator<FacesMessage> added = context.getMessages(clientId);
        while (unique && added.hasNext())
        {
            FacesMessage other = added.next();
            if (other.getSeverity() == message.getSeverity()
                && Objects.equals(other.getSummary(), message.getSummary())
                && Objects.equals(other.getDetail(), message.getDetail()))
                return other;
        }
        context.addMessage(clientId, message);
        return message;
    }

    /**
     * Adds an error message, formatted from the bundle, for the page.
     * @return The message.
     */
    public static FacesMessage addFacesErrorMessage(Class<?> bundle, String key, Object... params)
    {
        return addFacesErrorMessageForComponent(null, bundle, key, params);
    }

    /**
     * Adds an information message for the component (null: for the page); with no summary, the
     * detail is the summary.
     * @return The message.
     */
    public static FacesMessage addFacesInformationMessageForComponent(String clientId,
                                                                      String summary, String detail)
    {
        return addMessage(clientId, FacesMessage.SEVERITY_INFO, summary, detail);
    }

    /**
     * Adds a success (information) message, formatted from the bundle, for the component (null:
     * for the page).
     * @return The message.
     */
    public static FacesMessage addFacesSuccessMessageForComponent(String clientId, Class<?> bundle,
                                                                  String key, Object... params)
    {
        return addMessage(clientId, FacesMessage.SEVERITY_INFO,
                          LocalizationUtils.formatMessage(bundle, key, params), null);
    }

    /**
     * Has the popup that holds the event's component rendered again.
     */
    public static void refreshPopup(FacesEvent event)
    {
        RichPopup popup = findPopup(event.getComponent());
        if (popup != null)
            AdfFacesContext.getCurrentInstance().addPartialTarget(popup);
    }

    /**
     * Hides the popup that holds the event's component.
     */
    public static void closePopup(ActionEvent event)
    {
        RichPopup popup = findPopup(event.getComponent());
        if (popup != null)
            popup.hide();
    }

    /**
     * Hides the popup with the id, found through the parents of the component.
     */
    public static void findAndClosePopup(UIComponent component, String popupId)
    {
        RichPopup popup = (RichPopup) findComponentViaParent(component, popupId);
        if (popup != null)
            popup.hide();
    }

    /**
     * Adds the script to the response, to run in the browser.
     */
    public static void invokeJavaScript(String script)
    {
        FacesContext context = FacesContext.getCurrentInstance();
        Service.getRenderKitService(context, ExtendedRenderKitService.class)
            .addScript(context, script);
    }

    /**
     * Navigates to the view of the outcome.
     */
    public static void navigateToView(String outcome)
    {
        FacesContext context = FacesContext.getCurrentInstance();
        context.getApplication().getNavigationHandler().handleNavigation(context, null, outcome);
    }

    /**
     * Redirects the browser to the view of the outcome.
     */
    public static void redirectToView(String outcome)
    {
        navigateToView(outcome + "?faces-redirect=true");
    }

    /**
     * @return Whether the browser runs on Windows.
     */
    public static boolean isWindowsPlatform()
    {
        return getUserAgent().contains("Windows");
    }

    /**
     * @return Whether the browser runs on an iPhone, iPad or iPod.
     */
    public static boolean isIosPlatform()
    {
        String agent = getUserAgent();
        return agent.contains("iPhone") || agent.contains("iPad") || agent.contains("iPod");
    }

    /**
     * @return Whether the browser is Safari on Windows (other WebKit browsers also name Safari,
     *         but name Chrome too).
     */
    public static boolean isSafariAgentOnWindows()
    {
        String agent = getUserAgent();
        return isWindowsPlatform() && agent.contains("Safari") && !agent.contains("Chrome");
    }

    /**
     * @return Whether the browser is Internet Explorer 9 on Windows.
     */
    public static boolean isIE9AgentOnWindows()
    {
        return isWindowsPlatform() && getUserAgent().contains("MSIE 9.");
    }

    /**
     * @return Whether the browser has the HTML5 FileReader: all but Internet Explorer before 10.
     */
    public static boolean isHTML5FileReaderSupported()
    {
        return !getUserAgent().matches(".*MSIE [1-9]\\..*");
    }

    private static ELContext getELContext()
    {
        return FacesContext.getCurrentInstance().getELContext();
    }

    private static FacesMessage newMessage(FacesMessage.Severity severity, String summary,
                                           String detail)
    {
        return (summary == null) ? new FacesMessage(severity, detail, null)
            : new FacesMessage(severity, summary, detail);
    }

    private static FacesMessage addMessage(String clientId, FacesMessage.Severity severity,
                                           String summary, String detail)
    {
        FacesMessage message = newMessage(severity, summary, detail);
        FacesContext.getCurrentInstance().addMessage(clientId, message);
        return message;
    }

    /** The component itself if it is a popup, else its nearest enclosing popup, or null. */
    private static RichPopup findPopup(UIComponent component)
    {
        while (component != null && !(component instanceof RichPopup))
            component = component.getParent();
        return (RichPopup) component;
    }

    private static String getUserAgent()
    {
        String agent = FacesContext.getCurrentInstance().getExternalContext()
            .getRequestHeaderMap().get("User-Agent");
        return (agent == null) ? "" : agent;
    }
}
