/*
 * Stand-in for the content server: the services of each user's asset basket. The state holds
 * each user's basket (renditions of revisions of the store, by dID and rendition name, in the
 * order added) and the e-mail messages with links to assets that the server would have sent; no
 * e-mail leaves the JVM. The basket is listed by document, with paging and a search text that
 * matches a document's name, title or file name.
 */
package contentserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.model.DataResultSet;
import oracle.stellent.ridc.model.impl.DataObjectImpl;

/**
 * The Asset services.
 */
public final class AssetServices
{
  /**
   * The baskets' state.
   */
  public static class Baskets
  {
    /** Each user's basket: renditions with dID, rendName and rendType. */
    public final Map<String, List<Map<String, String>>> baskets = new LinkedHashMap<String, List<Map<String, String>>>();
    /** The messages that would have been sent: from, to, subject, body. */
    public final List<Map<String, String>> sentMessages = new ArrayList<Map<String, String>>();

    List<Map<String, String>> basketOf(String user)
    {
      if (!baskets.containsKey(user))
      {
        baskets.put(user, new ArrayList<Map<String, String>>());
      }
      return baskets.get(user);
    }
  }

  private AssetServices()
  {
  }

  /**
   * @param server The server.
   * @return Its baskets' state.
   */
  public static Baskets baskets(ContentServer server)
  {
    return server.state(Baskets.class, Baskets::new);
  }

  static void register(ContentServer server)
  {
    server.register("ADD_TO_ASSET_BASKET", call -> {
      List<Map<String, String>> basket = baskets(call.getServer()).basketOf(call.getUser());
      for (Map<String, String> rendition : renditions(call))
      {
        if (indexOf(basket, rendition) < 0)
        {
          basket.add(rendition);
        }
      }
    });
    server.register("REMOVE_FROM_ASSET_BASKET", call -> {
      List<Map<String, String>> basket = baskets(call.getServer()).basketOf(call.getUser());
      for (Map<String, String> rendition : renditions(call))
      {
        int index = indexOf(basket, rendition);
        if (index >= 0)
        {
          basket.remove(index);
        }
      }
    });
    server.register("CLEAR_ASSET_BASKET", call -> baskets(call.getServer()).basketOf(call.getUser()).clear());
    server.register("GET_ASSET_BASKET", call -> {
      Store store = call.getServer().store();
      String text = (call.param("searchText") == null) ? null : call.param("searchText").toLowerCase(Locale.US);
      Set<String> docNames = new LinkedHashSet<String>();
      Iterator<Map<String, String>> it = baskets(call.getServer()).basketOf(call.getUser()).iterator();
      while (it.hasNext())
      {
        Map<String, String> revision = store.revisions.get(it.next().get("dID"));
        if (revision == null)
        {
          it.remove();
        }
        else if (text == null || (revision.get("dDocName") + " " + revision.get("dDocTitle") + " " + revision.get("dOriginalName"))
          .toLowerCase(Locale.US).contains(text))
        {
          docNames.add(revision.get("dDocName"));
        }
      }
      List<String> page = new ArrayList<String>(docNames);
      int start = Math.min(page.size(), (call.param("StartRow") == null) ? 0 : Integer.parseInt(call.param("StartRow")));
      int count = (call.param("ResultCount") == null) ? page.size() : Integer.parseInt(call.param("ResultCount"));
      page = page.subList(start, Math.min(page.size(), start + count));
      call.getResponse().putLocal("TotalRows", String.valueOf(docNames.size()));
      DataResultSet rows = call.addResultSet("BasketRenditions");
      for (Map<String, String> rendition : baskets(call.getServer()).basketOf(call.getUser()))
      {
        Map<String, String> revision = store.revisions.get(rendition.get("dID"));
        if (page.contains(revision.get("dDocName")))
        {
          DataObject row = new DataObjectImpl();
          row.putAll(revision);
          row.putAll(rendition);
          rows.addRow(row);
        }
      }
    });
    server.register("EMAIL_ASSET_LINKS", call -> {
      String to = call.required("emailAddresses");
      for (String address : to.split("[,;]"))
      {
        if (!address.trim().matches("[^@\\s]+@[^@\\s]+"))
        {
          throw new ServiceException(-22, "'" + address.trim() + "' is no e-mail address.");
        }
      }
      String cgiUrl = ConfigurationServices.configuration(call.getServer()).settings.get("HttpAbsoluteCgiUrl");
      StringBuilder body = new StringBuilder();
      for (Map<String, String> rendition : renditions(call))
      {
        body.append(cgiUrl).append("?IdcService=GET_FILE&dID=").append(rendition.get("dID"));
        body.append("&Rendition=").append(rendition.get("rendName")).append('\n');
      }
      Map<String, String> message = new LinkedHashMap<String, String>();
      message.put("from", call.getUser());
      message.put("to", to);
      message.put("subject", "Links to assets");
      message.put("body", body.toString());
      baskets(call.getServer()).sentMessages.add(message);
    });
  }

  private static List<Map<String, String>> renditions(ServiceCall call) throws ServiceException
  {
    List<Map<String, String>> renditions = new ArrayList<Map<String, String>>();
    DataResultSet rows = call.getRequest().getResultSet("Renditions");
    for (DataObject row : (rows == null) ? new ArrayList<DataObject>() : rows.getRows())
    {
      Map<String, String> revision = call.getServer().store().revisions.get(row.get("dID"));
      if (revision == null || (UserServices.privilege(call.getServer(), call.getUser(), revision) & UserServices.READ) == 0)
      {
        throw new ServiceException(-16, "The revision '" + row.get("dID") + "' is not found.");
      }
      Map<String, String> rendition = new LinkedHashMap<String, String>();
      for (String field : Arrays.asList("dID", "rendName", "rendType", "rendFormat", "rendUrl"))
      {
        if (row.get(field) != null)
        {
          rendition.put(field, row.get(field));
        }
      }
      renditions.add(rendition);
    }
    return renditions;
  }

  private static int indexOf(List<Map<String, String>> basket, Map<String, String> rendition)
  {
    for (int i = 0; i < basket.size(); i++)
    {
      if (basket.get(i).get("dID").equals(rendition.get("dID")) && basket.get(i).get("rendName").equals(rendition.get("rendName")))
      {
        return i;
      }
    }
    return -1;
  }
}
