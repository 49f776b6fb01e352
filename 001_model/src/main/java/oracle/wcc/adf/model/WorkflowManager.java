/*
 * The workflows of a content server for the rest of the model: the active workflows
 * (GET_ACTIVE_WORKFLOWS) and the number of documents waiting for the current user, both kept in
 * the user's session until invalidated, and the reviewer's actions on a document in a workflow:
 * approve (WORKFLOW_APPROVE), sign and approve, reject (WORKFLOW_REJECT) and removal from the
 * user's workflow queue.
 */
package oracle.wcc.adf.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.logging.Level;

import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;

/**
 * The WCC workflow manager.
 */
public class WorkflowManager extends AbstractManager
{
  /**
   * The logger for this class.
   */
  private static final WccLogger s_Logger = WccLogger.getLogger();

  /**
   * The singleton instance.
   */
  private static final WorkflowManager s_Instance = new WorkflowManager();

  /**
   * The prefix of the session attributes that keep this manager's answers.
   */
  private static final String SESSION_CACHE_PREFIX = WorkflowManager.class.getName() + ".";

  private WorkflowManager()
  {
    super();
  }

  /**
   * Gets the singleton instance. This value is non-null.
   * @return The singleton instance.
   */
  public static final WorkflowManager getInstance()
  {
    return s_Instance;
  }

  /**
   * @param wccInstance The WCC instance.
   * @return The server's active workflows.
   */
  @SuppressWarnings("unchecked")
  public ArrayList<Workflow> getActiveWorkflows(WccInstance wccInstance)
  {
    if (wccInstance == null)
    {
      throw new NullPointerException("wccInstance");
    }
    WccSession session = WccContext.getWccSession();
    String key = SESSION_CACHE_PREFIX + "ActiveWorkflows." + wccInstance.getName();
    ArrayList<Workflow> workflows = (ArrayList<Workflow>)session.getAttribute(key);
    if (workflows == null)
    {
      DataBinder requestBinder = createRequestBinder(wccInstance, "GET_ACTIVE_WORKFLOWS");
      DataBinder responseBinder = getResponseBinder(requestBinder, session.getIdcContext(wccInstance));
      workflows = new ArrayList<Workflow>();
      for (DataObject row : responseBinder.getResultSet("ActiveWorkflows").getRows())
      {
        workflows.add(new Workflow(wccInstance.getName(), row));
      }
      session.setAttribute(key, workflows);
    }
    return workflows;
  }

  /**
   * @param wccInstance The WCC instance.
   * @return The number of documents waiting in the current user's workflow queue.
   */
  public int getAssignedToMeCount(WccInstance wccInstance)
  {
    if (wccInstance == null)
    {
      throw new NullPointerException("wccInstance");
    }
    WccSession session = WccContext.getWccSession();
    String key = SESSION_CACHE_PREFIX + "AssignedToMeCount." + wccInstance.getName();
    Integer count = (Integer)session.getAttribute(key);
    if (count == null)
    {
      DataBinder requestBinder = createRequestBinder(wccInstance, "GET_WORKFLOW_QUEUE");
      DataBinder responseBinder = getResponseBinder(requestBinder, session.getIdcContext(wccInstance));
      count = Integer.valueOf(responseBinder.getResultSet("WorkflowInQueue").getRows().size());
      session.setAttribute(key, count);
    }
    return count.intValue();
  }

  /**
   * Forgets the workflow answers kept in the session for a WCC instance.
   * @param wccInstance The WCC instance.
   */
  public void invalidateWorkflowSessionCache(WccInstance wccInstance)
  {
    if (wccInstance == null)
    {
      throw new NullPointerException("wccInstance");
    }
    WccSession session = WccContext.getWccSession();
    session.removeAttribute(SESSION_CACHE_PREFIX + "ActiveWorkflows." + wccInstance.getName());
    session.removeAttribute(SESSION_CACHE_PREFIX + "AssignedToMeCount." + wccInstance.getName());
  }

  /**
   * Approves a revision at its workflow step.
   * @param revision The revision.
   */
  public void approve(Revision revision)
  {
    send(revision, "WORKFLOW_APPROVE", null);
  }

  /**
   * Signs a revision electronically and approves it.
   * @param revision The revision.
   * @param eSignatureProperties The signature's values.
   */
  public void signAndApprove(Revision revision, Map<String, Serializable> eSignatureProperties)
  {
    if (eSignatureProperties == null)
    {
      throw new NullPointerException("eSignatureProperties");
    }
    send(revision, "WORKFLOW_SIGN_AND_APPROVE", eSignatureProperties);
  }

  /**
   * Rejects a revision at its workflow step.
   * @param revision The revision.
   * @param wfRejectMessage The reason, for the contributors.
   */
  public void reject(Revision revision, String wfRejectMessage)
  {
    send(revision, "WORKFLOW_REJECT", Collections.<String, Serializable>singletonMap("wfRejectMessage", wfRejectMessage));
  }

  /**
   * Removes a revision from the current user's workflow queue.
   * @param revision The revision.
   */
  public void removeFromWorkflowQueue(Revision revision)
  {
    send(revision, "WORKFLOW_REMOVE_FROM_QUEUE", null);
  }

  private void send(Revision revision, String serviceName, Map<String, Serializable> values)
  {
    if (revision == null)
    {
      throw new NullPointerException("revision");
    }
    s_Logger.log(Level.FINE, "WorkflowManager ", serviceName, " ", revision.getDID());
    WccInstance wccInstance = WccContext.getWccInstance(revision.getWccInstanceName());
    DataBinder requestBinder = createRequestBinder(wccInstance, serviceName);
    requestBinder.putLocal("dID", revision.getDID().toString());
    requestBinder.putLocal("dDocName", revision.getDDocName());
    if (values != null)
    {
      for (Map.Entry<String, Serializable> entry : values.entrySet())
      {
        requestBinder.putLocal(entry.getKey(), (entry.getValue() == null) ? "" : entry.getValue().toString());
      }
    }
    getResponseBinder(requestBinder, WccContext.getWccSession().getIdcContext(wccInstance));
    invalidateWorkflowSessionCache(wccInstance);
  }
}
