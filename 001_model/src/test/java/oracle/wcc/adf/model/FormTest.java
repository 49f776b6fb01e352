/*
 * Tests of a form's validation, on the server's check-in form built by FormManager.
 */
package oracle.wcc.adf.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.wcc.adf.model.form.Form;
import oracle.wcc.adf.model.form.FormManager;

import org.junit.Before;
import org.junit.Test;

/**
 * Each test starts from the valid form built in setUp, breaks one field, and expects exactly one
 * error, on that field.
 */
public class FormTest
{
  private Form m_Form;

  @Before
  public void setUp()
  {
    ModelTestSupport.signIn("alice");
    // A fresh check-in form is built for every test, so values set by one test never reach
    // another.
    m_Form = FormManager.getInstance().getUploadForm(null, null, null, null);
    m_Form.getField("dDocTitle").setValue("Quarterly report");
    m_Form.getField("dDocType").setValue("Document");
    m_Form.getField("dSecurityGroup").setValue("Public");
    // Dates in this year-month-day hour:minute:second form pass validation, as
    // validInputHasNoError shows.
    m_Form.getField("dInDate").setValue("2024-01-31 10:00:00");
  }

  /**
   * Both the count and the field name are checked, so a change that adds a second error on another
   * field also fails the test.
   */
  private void assertOneErrorOn(String fieldName)
  {
    List<Form.ValidationError> errors = m_Form.validate();
    assertEquals(1, errors.size());
    assertEquals(fieldName, errors.get(0).getFieldName());
  }

  @Test
  public void validInputHasNoError()
  {
    assertTrue(m_Form.validate().isEmpty());
  }

  @Test
  public void missingRequiredValue()
  {
    m_Form.getField("dDocTitle").setValue(null);
    assertOneErrorOn("dDocTitle");
  }

  @Test
  public void overLongValue()
  {
    // A new char[256] holds 256 NUL characters, and replacing them gives a 256-character title,
    // one that validation must reject as too long.
    m_Form.getField("dDocTitle").setValue(new String(new char[256]).replace('\0', 'x'));
    assertOneErrorOn("dDocTitle");
  }

  @Test
  public void valueOutsideOptionList()
  {
    // "Spreadsheet" is not among dDocType's options, so it is the one error.
    m_Form.getField("dDocType").setValue("Spreadsheet");
    assertOneErrorOn("dDocType");
  }

  @Test
  public void dependentListFollowsItsParentsValue()
  {
    m_Form.getField("dDocType").setValue("Image");
    // The option keys are copied into a list in their map order, so the test also fixes the order,
    // Photo before Diagram.
    assertEquals(Arrays.asList("Photo", "Diagram"), new ArrayList<Object>(m_Form.getField("xSubType").getListOfValues().getValues().keySet()));
    m_Form.getField("xSubType").setValue("Photo");
    assertTrue(m_Form.validate().isEmpty());
    // Under Video, "Photo" is no longer an option, so the already chosen subtype becomes the one
    // error.
    m_Form.getField("dDocType").setValue("Video");
    assertOneErrorOn("xSubType");
  }

  @Test
  public void malformedDate()
  {
    m_Form.getField("dInDate").setValue("31st of January");
    assertOneErrorOn("dInDate");
  }
}
