/*
 * A guidance message: the key of its text and the arguments for it, whether the page has shown
 * it, and whether the user has switched it off.
 */
package oracle.wcc.adf.vc.message;

import java.io.Serializable;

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

    public void setDisabled(boolean disabled)
    {
        m_Disabled = disabled;
    }
}
