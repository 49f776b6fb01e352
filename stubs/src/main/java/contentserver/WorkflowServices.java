/*
 * Stand-in for the content server: the services of workflows and their reviewers' assignments.
 */
package contentserver;

/**
 * The Workflow services.
 */
public final class WorkflowServices
{
  private WorkflowServices()
  {
  }

  static void register(ContentServer server)
  {
  }
}
