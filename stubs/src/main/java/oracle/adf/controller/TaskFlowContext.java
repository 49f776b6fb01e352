/*
 * Stand-in for the host framework's context of a running task flow.
 */
package oracle.adf.controller;

/**
 * A running task flow.
 */
public class TaskFlowContext
{
  private final TaskFlowId m_TaskFlowId;

  TaskFlowContext(TaskFlowId taskFlowId)
  {
    m_TaskFlowId = taskFlowId;
  }

  /**
   * The id of the task flow.
   */
  public TaskFlowId getTaskFlowId()
  {
    return m_TaskFlowId;
  }
}
