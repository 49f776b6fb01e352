/*
 * A guidance message: the key of its text and the arguments for it, whether the page has shown
 * it, and whether the user has switched it off. Switching it off is kept in the user's
 * accessibility preferences, so a message once switched off starts disabled.
 */
package oracle.wcc.adf.vc.message;

import java.io.Serializable;

import oracle.wcc.adf.model.WccContext;
import oracle.wcc.adf.model.util.LocalizationUtils;
import oracle.wcc.adf.vc.AccessibilityPreferences;
import oracle.wcc.adf.vc.resource.MainBundle;

/**
 * A guidance message shown in the guidance message box.
 */
public class WccGuidanceMessage implements Serializable
{
    private final String m_Key;
    private final Object[] m_Parameters;
    private boolean m_Rendered;
    private boolean m_Disabled;

    /**
     * @param key The key of the message text.
     * @param parameters The arguments of the text, or null.
     */
    public WccGuidanceMessage(String key, Object[] parameters)
    {
        m_Key = key;
        m_Parameters = parameters;
        m_Disabled = AccessibilityPreferences.getCurrentInstance().isGuidanceMessageDisabled(key);
    }

    /**
     * @return The text of the message, with its arguments.
     */
    public String getMessageText()
    {
        return LocalizationUtils.formatMessage(MainBundle.class, m_Key, m_Parameters);
    }

    public boolean isRendered()
    {
        return m_Rendered;
    }

    public void setRendered(boolean rendered)
    {
        m_Rendered = rendered;
    }

    public boolean isDisabled()
    {
        return m_Disabled;
    }

    /**
     * Disabling the message also switches it off in the user's preferences.
     */
    public void setDisabled(boolean disabled)
    {
        m_Disabled = disabled;
        if (disabled)
        {
            AccessibilityPreferences.getCurrentInstance().disableGuidanceMessage(m_Key);
            WccContext.getWccSession().getUserProperties().flush(true);
        }
    }
}
