/*
 * Stand-in for the host framework's id of a task flow.
 */
package oracle.adf.controller;

/**
 * The id of a task flow.
 */
public class TaskFlowId
{
  private final String m_LocalTaskFlowId;

  TaskFlowId(String localTaskFlowId)
  {
    m_LocalTaskFlowId = localTaskFlowId;
  }

  /**
   * The id of the task flow within its definition, such as "wccmain".
   */
  public String getLocalTaskFlowId()
  {
    return m_LocalTaskFlowId;
  }
}
