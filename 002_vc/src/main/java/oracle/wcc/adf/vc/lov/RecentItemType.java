/*
 * The kinds of list of values that keep the user's recent items; each names the user property
 * under which LovPreferences stores that list.
 */
package oracle.wcc.adf.vc.lov;

/**
 * Kind of recent items.
 */
public enum RecentItemType
{
    ACCOUNT, USER, ROLE, ALIAS, LIBRARY;

    /**
     * @return The name of the user property holding these recent items.
     */
    public String getKey()
    {
        return RecentItemType.class.getName() + "." + name();
    }
}
