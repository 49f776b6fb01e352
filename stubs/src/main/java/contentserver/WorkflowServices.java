/*
 * Stand-in for the content server: a simple criteria workflow. The state holds the workflows
 * (each with one review step, its reviewer, and the metadata value that brings a checked-in
 * revision into it) and the revisions each user removed from their workflow queue. A revision
 * that enters a workflow waits in review (dWorkflowState R, dStatus REVIEW) for its reviewer
 * (dWfAssignee); approval releases it, rejection sends it back to its author (dWorkflowState E,
 * dStatus EDIT) until the author checks in a revision that finishes the step. A review step that
 * needs an electronic signature (step type :R:S:) is approved only by signing.
 */
package contentserver;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import oracle.stellent.ridc.model.DataResultSet;

/**
 * The Workflow services.
 */
public final class WorkflowServices
{
  /**
   * The workflows' state.
   */
  public static class Workflows
  {
    /**
     * The workflows by name: dWfName, dWfDescription, dWfType, dWfStepName, dWfStepType,
     * dWfReviewer, dWfCriteriaField and dWfCriteriaValue.
     */
    public final Map<String, Map<String, String>> workflows = new LinkedHashMap<String, Map<String, String>>();
    /** The dIDs each user removed from their workflow queue. */
    public final Map<String, Set<String>> removedFromQueue = new LinkedHashMap<String, Set<String>>();

    /**
     * Starts with two criteria workflows that sysadmin reviews: revisions whose comments are
     * "review" need an approval, those whose comments are "sign" a signed approval.
     */
    Workflows()
    {
      add("Review", "Reviewed by sysadmin", "xComments", "review", "sysadmin");
      addSigned("SignedReview", "Signed by sysadmin", "xComments", "sign", "sysadmin");
    }

    /**
     * Adds a criteria workflow with one review step.
     * @param name The workflow's name.
     * @param description Its description.
     * @param field The metadata field of its criteria.
     * @param value The value of that field that brings a revision in.
     * @param reviewer The user who reviews.
     */
    public void add(String name, String description, String field, String value, String reviewer)
    {
      Map<String, String> workflow = new LinkedHashMap<String, String>();
      workflow.put("dWfName", name);
      workflow.put("dWfDescription", description);
      workflow.put("dWfType", "Criteria");
      workflow.put("dWfStepName", "review");
      workflow.put("dWfStepType", ":R:");
      workflow.put("dWfReviewer", reviewer);
      workflow.put("dWfCriteriaField", field);
      workflow.put("dWfCriteriaValue", value);
      workflows.put(name, workflow);
    }

    /**
     * Adds a criteria workflow whose one review step needs the reviewer's electronic signature.
     * @param name The workflow's name.
     * @param description Its description.
     * @param field The metadata field of its criteria.
     * @param value The value of that field that brings a revision in.
     * @param reviewer The user who reviews and signs.
     */
    public void addSigned(String name, String description, String field, String value, String reviewer)
    {
      add(name, description, field, value, reviewer);
      workflows.get(name).put("dWfStepType", ":R:S:");
    }
  }

  private WorkflowServices()
  {
  }

  /**
   * @param server The server.
   * @return Its workflows' state.
   */
  public static Workflows workflows(ContentServer server)
  {
    return server.state(Workflows.class, Workflows::new);
  }

  /**
   * Puts a newly stored revision into review: a revision of a document in a workflow, unless its
   * author checks it in without finishing a rejected step, or a revision matching a workflow's
   * criteria.
   * @param call The check-in call.
   * @param record The revision.
   */
  static void enter(ServiceCall call, Map<String, String> record)
  {
    String state = record.get("dWorkflowState");
    Map<String, String> workflow = (state == null || state.isEmpty()) ? null : workflows(call.getServer()).workflows.get(record.get("dWfName"));
    if (workflow == null)
    {
      for (Map<String, String> candidate : workflows(call.getServer()).workflows.values())
      {
        if (candidate.get("dWfCriteriaValue").equals(record.get(candidate.get("dWfCriteriaField"))))
        {
          workflow = candidate;
        }
      }
    }
    else if ("E".equals(state) && "0".equals(call.param("isFinished")))
    {
      record.put("dStatus", "EDIT");
      return;
    }
    if (workflow != null)
    {
      record.put("dWfName", workflow.get("dWfName"));
      record.put("dWfStepName", workflow.get("dWfStepName"));
      record.put("dWfStepType", workflow.get("dWfStepType"));
      record.put("dWfAssignee", workflow.get("dWfReviewer"));
      record.put("dWorkflowState", "R");
      record.put("dStatus", "REVIEW");
    }
    else
    {
      record.put("dWorkflowState", "");
    }
  }

  /**
   * Adds the WorkflowInfo result set of DOC_INFO for a revision in a workflow.
   * @param call The call.
   * @param record The revision.
   */
  static void addWorkflowInfo(ServiceCall call, Map<String, String> record)
  {
    DataResultSet rows = call.addResultSet("WorkflowInfo", "dWfName", "dWfDescription", "dWfType", "dWfStepName", "dWfStepType");
    Map<String, String> workflow = workflows(call.getServer()).workflows.get(record.get("dWfName"));
    if (workflow != null && !record.get("dWorkflowState").isEmpty())
    {
      rows.addRow(Arrays.asList(workflow.get("dWfName"), workflow.get("dWfDescription"), workflow.get("dWfType"),
        record.get("dWfStepName"), record.get("dWfStepType")));
    }
  }

  /**
   * @param call A call naming a revision by dID.
   * @return The revision, if it waits in review for the calling user.
   * @throws ServiceException If it does not.
   */
  private static Map<String, String> inReview(ServiceCall call) throws ServiceException
  {
    Map<String, String> record = DocumentServices.revision(call);
    if (!"R".equals(record.get("dWorkflowState")))
    {
      throw new ServiceException(-1, "Revision '" + record.get("dID") + "' is not in review.");
    }
    if (!call.getUser().equals(record.get("dWfAssignee")))
    {
      throw new ServiceException(-18, "User '" + call.getUser() + "' is not a reviewer of revision '" + record.get("dID") + "'.");
    }
    return record;
  }

  /**
   * @param server The server.
   * @param user A user.
   * @param record A revision.
   * @return Whether the revision waits in the user's workflow queue: the user is its assignee, it
   *   is out of the trash, and the user has not removed it from the queue.
   */
  static boolean inQueue(ContentServer server, String user, Map<String, String> record)
  {
    Set<String> removed = workflows(server).removedFromQueue.get(user);
    return user.equals(record.get("dWfAssignee")) && !"1".equals(record.get("fIsInTrash"))
      && (removed == null || !removed.contains(record.get("dID")));
  }

  private static void release(Map<String, String> record)
  {
    for (String field : Arrays.asList("dWfName", "dWfStepName", "dWfStepType", "dWfAssignee"))
    {
      record.remove(field);
    }
    record.put("dWorkflowState", "");
    record.put("dStatus", "RELEASED");
  }

  static void register(ContentServer server)
  {
    server.register("GET_ACTIVE_WORKFLOWS", call -> {
      DataResultSet rows = call.addResultSet("ActiveWorkflows", "dWfName", "dWfDescription", "dWfType");
      for (Map<String, String> workflow : workflows(call.getServer()).workflows.values())
      {
        rows.addRow(Arrays.asList(workflow.get("dWfName"), workflow.get("dWfDescription"), workflow.get("dWfType")));
      }
    });
    server.register("GET_WORKFLOW_QUEUE", call -> {
      DataResultSet rows = call.addResultSet("WorkflowInQueue");
      for (Map<String, String> record : call.getServer().store().revisions.values())
      {
        if (inQueue(call.getServer(), call.getUser(), record))
        {
          rows.addRow(DocumentServices.row(call, record));
        }
      }
    });
    server.register("WORKFLOW_APPROVE", call -> {
      Map<String, String> record = inReview(call);
      if (record.get("dWfStepType").contains(":S:"))
      {
        throw new ServiceException(-1, "Revision '" + record.get("dID") + "' must be signed to be approved.");
      }
      release(record);
    });
    server.register("WORKFLOW_SIGN_AND_APPROVE", call -> {
      Map<String, String> record = inReview(call);
      for (Map.Entry<String, String> entry : call.getRequest().getLocalData().entrySet())
      {
        if (entry.getKey().startsWith("x"))
        {
          record.put(entry.getKey(), entry.getValue());
        }
      }
      record.put("dWfSignedBy", call.getUser());
      release(record);
    });
    server.register("WORKFLOW_REJECT", call -> {
      Map<String, String> record = inReview(call);
      record.put("dWorkflowState", "E");
      record.put("dStatus", "EDIT");
      record.put("dWfStepName", "contribution");
      record.put("dWfStepType", ":C:CN:");
      record.put("dWfAssignee", record.get("dDocAuthor"));
      record.put("wfRejectMessage", (call.param("wfRejectMessage") == null) ? "" : call.param("wfRejectMessage"));
    });
    server.register("WORKFLOW_REMOVE_FROM_QUEUE", call -> {
      String dID = DocumentServices.revision(call).get("dID");
      workflows(call.getServer()).removedFromQueue.computeIfAbsent(call.getUser(), user -> new HashSet<String>()).add(dID);
    });
  }
}
