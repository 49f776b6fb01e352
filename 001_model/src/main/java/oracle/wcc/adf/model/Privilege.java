/*
 * A privilege of the content server: the sum of the bits of its permissions. The read, write,
 * delete and admin bits are the access levels; the standard, restricted and hidden bits are the
 * annotation permissions. The letter codes are those of the server's access control lists, as in
 * "alice(RWD)".
 */
package oracle.wcc.adf.model;

import java.io.Serializable;

import oracle.wcc.adf.model.resource.ModelResourceBundle;
import oracle.wcc.adf.model.util.LocalizationUtils;

/**
 * A privilege.
 */
public class Privilege implements Serializable
{
  private static final long serialVersionUID = 1L;

  /**
   * A permission: one bit of a privilege.
   */
  public enum Permission
  {
    /** Read. */
    READ(1, "R"),
    /** Write. */
    WRITE(2, "W"),
    /** Delete. */
    DELETE(4, "D"),
    /** Admin. */
    ADMIN(8, "A"),
    /** Standard annotations. */
    STANDARD(16, "S"),
    /** Restricted annotations. */
    RESTRICTED(32, "T"),
    /** Hidden annotations. */
    HIDDEN(64, "H");

    private final int m_Value;
    private final String m_Code;

    private Permission(int value, String code)
    {
      m_Value = value;
      m_Code = code;
    }

    /** @return The permission's bit. */
    public int getValue()
    {
      return m_Value;
    }

    /** @return The permission's letter in an access control list. */
    public String getCode()
    {
      return m_Code;
    }

    /** @return The permission's display name. */
    public String getName()
    {
      return LocalizationUtils.formatMessage(ModelResourceBundle.class, "MOD_PERMISSION_" + name());
    }
  }

  /** The bits of the read, write, delete and admin permissions. */
  private static final long RWDA_BITS = 15L;

  private final long m_Value;

  /**
   * @param value The privilege's bits.
   * @throws NullPointerException If the value is null.
   */
  public Privilege(Long value)
  {
    if (value == null)
    {
      throw new NullPointerException("value");
    }
    m_Value = value.longValue();
  }

  /**
   * @return The letter codes of the permissions included, in the order of the permissions.
   */
  public String getPrivilegeCodes()
  {
    StringBuilder sb = new StringBuilder();
    for (Permission permission : Permission.values())
    {
      if (isInclude(permission))
      {
        sb.append(permission.getCode());
      }
    }
    return sb.toString();
  }

  /** @return The bits of the read, write, delete and admin permissions. */
  public long getPrivilegeRWDAValue()
  {
    return m_Value & RWDA_BITS;
  }

  /** @return The bits of the annotation permissions. */
  public long getPrivilegeAnnotationsValue()
  {
    return m_Value & ~RWDA_BITS;
  }

  /** @return Whether read is included. */
  public boolean isIncludeReadPermission()
  {
    return isInclude(Permission.READ);
  }

  /** @return Whether write is included. */
  public boolean isIncludeWritePermission()
  {
    return isInclude(Permission.WRITE);
  }

  /** @return Whether delete is included. */
  public boolean isIncludeDeletePermission()
  {
    return isInclude(Permission.DELETE);
  }

  /** @return Whether admin is included. */
  public boolean isIncludeAdminPermission()
  {
    return isInclude(Permission.ADMIN);
  }

  /** @return Whether standard annotations are included. */
  public boolean isIncludeStandardPermission()
  {
    return isInclude(Permission.STANDARD);
  }

  /** @return Whether restricted annotations are included. */
  public boolean isIncludeRestrictedPermission()
  {
    return isInclude(Permission.RESTRICTED);
  }

  /** @return Whether hidden annotations are included. */
  public boolean isIncludeHiddenPermission()
  {
    return isInclude(Permission.HIDDEN);
  }

  private boolean isInclude(Permission permission)
  {
    return (m_Value & permission.getValue()) != 0;
  }
}
