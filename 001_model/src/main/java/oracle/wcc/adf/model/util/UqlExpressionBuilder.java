/*
 * Builds search expressions in the content server's query syntax: a literal in back quotes is a
 * full-text term, "name operator `literal`" a condition on a field (operators <matches>,
 * <substring>, <starts>, <ends>, <under> for a folder and those below it, =, <, >, <=, >=), and
 * expressions are joined with <AND> and <OR>, each in parentheses.
 */
package oracle.wcc.adf.model.util;

import java.util.List;

/**
 * The query expression builder.
 */
public final class UqlExpressionBuilder
{
  private UqlExpressionBuilder()
  {
  }

  /**
   * Quotes a literal: wraps it in back quotes, doubling any back quote inside.
   * @param literal The literal.
   * @return The quoted literal.
   */
  public static String quoteLiteral(String literal)
  {
    return "`" + literal.replace("`", "``") + "`";
  }

  /**
   * @param quotedLiteral A literal quoted by quoteLiteral.
   * @return The literal.
   */
  public static String unquoteLiteral(String quotedLiteral)
  {
    return quotedLiteral.substring(1, quotedLiteral.length() - 1).replace("``", "`");
  }

  /**
   * @param fieldName A field name.
   * @param operator An operator, such as <matches>.
   * @param literal The value.
   * @return The condition.
   */
  public static String condition(String fieldName, String operator, String literal)
  {
    return fieldName + " " + operator + " " + quoteLiteral(literal);
  }

  /**
   * @param expressions Expressions.
   * @return An expression true when all are, or null for none.
   */
  public static String and(List<String> expressions)
  {
    return join(expressions, " <AND> ");
  }

  /**
   * @param expressions Expressions.
   * @return An expression true when any is, or null for none.
   */
  public static String or(List<String> expressions)
  {
    return join(expressions, " <OR> ");
  }

  private static String join(List<String> expressions, String operator)
  {
    if (expressions.isEmpty())
    {
      return null;
    }
    StringBuilder sb = new StringBuilder();
    for (String expression : expressions)
    {
      sb.append((sb.length() == 0) ? "(" : operator + "(").append(expression).append(')');
    }
    return sb.toString();
  }
}
