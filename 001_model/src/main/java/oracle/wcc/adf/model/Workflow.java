/*
 * The workflow a revision is in (from the WorkflowInfo result set of DOC_INFO), or an active
 * workflow of the server (from GET_ACTIVE_WORKFLOWS): dWfName, dWfDescription, dWfType (Basic or
 * Criteria) and, for a revision, its current step (dWfStepName, dWfStepType). A step type lists
 * what the step's users do as tokens between colons: R review, C contribute (the initial
 * contribution), CE edit the revision, CN check in a new revision, S sign.
 */
package oracle.wcc.adf.model;

import java.io.Serializable;
import java.util.Map;

/**
 * A workflow.
 */
public class Workflow extends AbstractItem
{
  private static final long serialVersionUID = 1L;

  /**
   * A step of a workflow.
   */
  public static class Step implements Serializable
  {
    private static final long serialVersionUID = 1L;

    private final String m_DWfStepName;
    private final String m_DWfStepType;

    Step(String dWfStepName, String dWfStepType)
    {
      m_DWfStepName = dWfStepName;
      m_DWfStepType = (dWfStepType == null) ? "" : dWfStepType;
    }

    /** @return The step's name. */
    public String getDWfStepName()
    {
      return m_DWfStepName;
    }

    /** @return The step's type. */
    public String getDWfStepType()
    {
      return m_DWfStepType;
    }

    private boolean has(String token)
    {
      return m_DWfStepType.contains(":" + token + ":");
    }

    /** @return Whether the step's users review (approve or reject). */
    public boolean isReview()
    {
      return has("R");
    }

    /** @return Whether the step's users review and may edit. */
    public boolean isReviewAndEdit()
    {
      return has("R") && (has("CE") || has("CN"));
    }

    /** @return Whether the step's users edit the revision in place. */
    public boolean isCheckinEdit()
    {
      return has("CE");
    }

    /** @return Whether the step's users check in a new revision. */
    public boolean isCheckinNewRevision()
    {
      return has("CN");
    }

    /** @return Whether the step is the initial contribution. */
    public boolean isInitialContribution()
    {
      return has("C");
    }

    /** @return Whether the step's users sign. */
    public boolean isSignature()
    {
      return has("S");
    }
  }

  /**
   * @param wccInstanceName The content server's connection name.
   * @param values The server's values of the workflow.
   */
  Workflow(String wccInstanceName, Map<String, String> values)
  {
    super(wccInstanceName, values, false);
  }

  /** @return The workflow's name. */
  public String getDWfName()
  {
    return getValue("dWfName");
  }

  /** @return The workflow's description. */
  public String getDWfDescription()
  {
    return getValue("dWfDescription");
  }

  /** @return Whether documents enter the workflow when started on them. */
  public boolean isBasicWorkflow()
  {
    return "Basic".equalsIgnoreCase(getValue("dWfType"));
  }

  /** @return Whether documents enter the workflow by matching its criteria. */
  public boolean isCriteriaWorkflow()
  {
    return "Criteria".equalsIgnoreCase(getValue("dWfType"));
  }

  /** @return The revision's current step. */
  public Step getCurrentStep()
  {
    return new Step(getValue("dWfStepName"), getValue("dWfStepType"));
  }
}
