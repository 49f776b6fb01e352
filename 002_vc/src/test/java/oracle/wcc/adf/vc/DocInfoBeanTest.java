/*
 * Tests of DocInfoBean with the content server stand-in: the revision named by dDocName or by dID,
 * and a missing one, which gives null and an error message. The error goes through JSF, so the
 * test installs a faces context that resolves only the global message bean.
 */
package oracle.wcc.adf.vc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.Principal;
import java.util.HashMap;
import java.util.Map;

import javax.faces.application.Application;
import javax.faces.application.ApplicationWrapper;
import javax.faces.context.ExternalContext;
import javax.faces.context.ExternalContextWrapper;
import javax.faces.context.FacesContext;
import javax.faces.context.FacesContextWrapper;

import oracle.wcc.adf.model.DocumentManager;
import oracle.wcc.adf.model.Revision;
import oracle.wcc.adf.vc.message.GlobalMessageBean;
import oracle.wcc.adf.vc.message.WccOutcomeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Each test checks in a new revision in setUp(), so the revision the bean looks up always exists,
 * and then sets one URL parameter on the bean.
 */
public class DocInfoBeanTest
{
  /**
   * Shared with the faces context, so errors the bean reports through the message bean can be
   * checked here.
   */
  private final GlobalMessageBean m_Messages = new GlobalMessageBean();
  private final DocInfoBean m_Bean = new DocInfoBean();
  private TestFacesContext m_Context;
  private Revision m_Revision;

  @Before
  public void setUp()
  {
    // The context is created, and so made current, before the check-in and the bean calls. Any
    // lookup through FacesContext.getCurrentInstance() during them finds this context.
    m_Context = new TestFacesContext("sysadmin", m_Messages);
    Revision revision = new Revision();
    revision.setValue("dDocTitle", "Info");
    revision.setDOriginalName("info.txt");
    revision.setDFileSize(4);
    BigInteger dID = DocumentManager.getInstance().checkIn(revision, true, false, true,
      new ByteArrayInputStream("info".getBytes()), "text/plain");
    // Read back so the tests have both the dID and the server-assigned dDocName to look up by.
    m_Revision = DocumentManager.getInstance().findByDID(null, dID);
  }

  @After
  public void tearDown()
  {
    // Clears the current instance so a later test on the same thread does not find this context.
    m_Context.release();
  }

  @Test
  public void resolvesByDDocName()
  {
    m_Bean.setUrlDDocName(m_Revision.getDDocName());
    // The bean resolves the dDocName to the revision checked in during setUp, with the same dID.
    assertEquals(m_Revision.getDID(), m_Bean.getRevision().getDID());
  }

  @Test
  public void resolvesByDID()
  {
    m_Bean.setUrlDID(m_Revision.getDID().toString());
    assertEquals(m_Revision.getDDocName(), m_Bean.getRevision().getDDocName());
  }

  @Test
  public void missingRevisionIsNullWithAnError()
  {
    m_Bean.setUrlDDocName("NO_SUCH_DOCUMENT");
    assertNull(m_Bean.getRevision());
    // A missing document gives a null revision and also registers an ERROR-type message with the
    // global message bean.
    assertTrue(m_Messages.isMessageRegistered(WccOutcomeMessage.MessageType.ERROR));
  }

  /**
   * A faces context of a signed-in user in which EL finds the global message bean and nothing else.
   */
  private static class TestFacesContext extends FacesContextWrapper
  {
    /**
     * A session map of its own for each context, returned by the external context.
     */
    private final Map<String, Object> m_Session = new HashMap<String, Object>();
    private final Application m_Application;
    private final ExternalContext m_ExternalContext;

    TestFacesContext(final String user, final GlobalMessageBean messages)
    {
      // getWrapped() returns null, so any Application method that is not overridden delegates to
      // null and throws a NullPointerException. Only expression evaluation works.
      m_Application = new ApplicationWrapper()
      {
        @Override
        public Application getWrapped()
        {
          return null;
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T> T evaluateExpressionGet(FacesContext context, String expression, Class<? extends T> type)
        {
          // Only the exact expression "#{wccGlobalMessageBean}" yields the message bean; any other
          // expression yields null.
          return "#{wccGlobalMessageBean}".equals(expression) ? (T)messages : null;
        }
      };
      m_ExternalContext = new ExternalContextWrapper()
      {
        @Override
        public ExternalContext getWrapped()
        {
          return null;
        }

        @Override
        public Map<String, Object> getSessionMap()
        {
          return m_Session;
        }

        @Override
        public Principal getUserPrincipal()
        {
          // Principal has one abstract method, getName(), so the lambda supplies the user name
          // given to the constructor.
          return () -> user;
        }
      };
      // Makes this wrapper the context that FacesContext.getCurrentInstance() returns until
      // release() is called.
      setCurrentInstance(this);
    }

    @Override
    public FacesContext getWrapped()
    {
      return null;
    }

    @Override
    public Application getApplication()
    {
      return m_Application;
    }

    @Override
    public ExternalContext getExternalContext()
    {
      return m_ExternalContext;
    }

    @Override
    public void release()
    {
      setCurrentInstance(null);
    }
  }
}
