/*
 * Builds search expressions in the content server's query syntax.
 */
package oracle.wcc.adf.model.util;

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
}
