/*
 * Tests of a document's way through a workflow, through WorkflowManager and the content server
 * stand-in: it waits in review for its reviewer, then is released, or is sent back to its author.
 */
package oracle.wcc.adf.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import contentserver.WorkflowServices;

import org.junit.Before;
import org.junit.Test;

public class WorkflowManagerTest
{
  private final WorkflowManager m_Manager = WorkflowManager.getInstance();
  private String m_Criteria;
  private Revision m_Revision;

  @Before
  public void setUp()
  {
    // nanoTime makes the criteria value unique per test, so each workflow matches only this test's
    // check-in on the shared server.
    m_Criteria = "review " + System.nanoTime();
    // The workflow picks documents whose xComments equals the criteria and has carol review them.
    WorkflowServices.workflows(ModelTestSupport.server()).add("Review" + m_Criteria, "Reviewed by Carol", "xComments", m_Criteria, "carol");
    ModelTestSupport.signIn("alice");
    // alice checks in with xComments set to the criteria, so the revision enters the new workflow
    // at once.
    m_Revision = DocumentManagerTest.checkIn(DocumentManagerTest.library(), "wf.txt", "in review", "xComments", m_Criteria);
  }

  @Test
  public void approvalReleasesTheDocument()
  {
    assertTrue(m_Revision.isInWorkflow());
    assertTrue(m_Revision.getWorkflow().getCurrentStep().isReview());
    assertEquals("Review" + m_Criteria, m_Revision.getWorkflow().getDWfName());

    ModelTestSupport.signIn("carol");
    // Documents from other tests may also wait for carol, so the count is taken first and checked
    // relative to it.
    int waiting = m_Manager.getAssignedToMeCount(ModelTestSupport.instance());
    assertTrue(waiting >= 1);
    m_Manager.approve(m_Revision);
    assertEquals(waiting - 1, m_Manager.getAssignedToMeCount(ModelTestSupport.instance()));
    // The revision is read from the server again, since m_Revision still holds its state from
    // before the approval.
    Revision released = DocumentManager.getInstance().findByDID(null, m_Revision.getDID());
    assertFalse(released.isInWorkflow());
    assertEquals("RELEASED", released.getValue("dStatus"));
  }

  @Test
  public void rejectionSendsTheDocumentBackToItsAuthor()
  {
    ModelTestSupport.signIn("carol");
    // carol, the reviewer, rejects the revision with a message, which is then found in
    // wfRejectMessage.
    m_Manager.reject(m_Revision, "too short");
    Revision rejected = DocumentManager.getInstance().findByDID(null, m_Revision.getDID());
    // State "E" with a check-in-new-revision step means the document is back with its author.
    assertEquals("E", rejected.getDWorkflowState());
    assertTrue(rejected.getWorkflow().getCurrentStep().isCheckinNewRevision());
    assertEquals("too short", rejected.getValue("wfRejectMessage"));

    ModelTestSupport.signIn("alice");
    // The rejected document is counted among alice's assignments.
    assertTrue(m_Manager.getAssignedToMeCount(ModelTestSupport.instance()) >= 1);
    // The new revision is checked in from a writable copy of the rejected one and goes back into
    // review, state "R".
    Revision revised = DocumentManagerTest.checkIn(rejected.createWritableCopy(), "wf.txt", "longer and in review again");
    assertEquals("R", revised.getDWorkflowState());
  }
}
