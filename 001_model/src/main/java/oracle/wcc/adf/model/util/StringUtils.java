/*
 * String helpers of the model: empty checks, normalising empty strings to null, and hex encoding
 * of a string's bytes.
 */
package oracle.wcc.adf.model.util;

import java.nio.charset.Charset;

/**
 * String utilities.
 */
public final class StringUtils
{
  private StringUtils()
  {
  }

  /**
   * @param value A string.
   * @return Whether it is null or empty.
   */
  public static boolean isNullOrEmpty(String value)
  {
    return (value == null) || value.isEmpty();
  }

  /**
   * @param value A string.
   * @return Null for an empty string, else the string.
   */
  public static String normalizeEmptyStringToNull(String value)
  {
    return isNullOrEmpty(value) ? null : value;
  }

  /**
   * @param value A string.
   * @return The trimmed string, or null if nothing is left.
   */
  public static String trimAndNormalizeEmptyToNull(String value)
  {
    return (value == null) ? null : normalizeEmptyStringToNull(value.trim());
  }

  /**
   * @param value A string.
   * @param charset The character set of its bytes.
   * @return The bytes in lower-case hex.
   */
  public static String encodeToHexString(String value, String charset)
  {
    StringBuilder sb = new StringBuilder();
    for (byte b : value.getBytes(Charset.forName(charset)))
    {
      sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
    }
    return sb.toString();
  }
}
