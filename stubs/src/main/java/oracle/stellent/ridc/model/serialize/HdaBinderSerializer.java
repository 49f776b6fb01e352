/*
 * Stand-in for the content server client library: writes a binder in the content server's HDA
 * text form (local data as name=value lines, then each result set as its field count, field
 * names and one line per value).
 */
package oracle.stellent.ridc.model.serialize;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.model.DataResultSet;
import oracle.stellent.ridc.model.impl.DataFactoryImpl;

/**
 * The HDA serializer.
 */
public class HdaBinderSerializer
{
  private final String m_Encoding;

  /**
   * @param encoding The character set named in the HDA header.
   * @param factory The data factory.
   */
  public HdaBinderSerializer(String encoding, DataFactoryImpl factory)
  {
    m_Encoding = encoding;
  }

  /**
   * Writes the binder.
   * @param writer The target.
   * @param binder The binder.
   * @throws IOException If the writer fails.
   */
  public void serializeBinder(Writer writer, DataBinder binder) throws IOException
  {
    writer.write("<?hda version=\"1.0\" jcharset=\"" + m_Encoding + "\" encoding=\"" + m_Encoding + "\"?>\n");
    writer.write("@Properties LocalData\n");
    for (Map.Entry<String, String> entry : binder.getLocalData().entrySet())
    {
      writer.write(escape(entry.getKey()) + "=" + escape(entry.getValue()) + "\n");
    }
    writer.write("@end\n");
    for (String name : binder.getResultSetNames())
    {
      DataResultSet resultSet = binder.getResultSet(name);
      writer.write("@ResultSet " + name + "\n" + resultSet.getFields().size() + "\n");
      for (DataResultSet.Field field : resultSet.getFields())
      {
        writer.write(field.getName() + "\n");
      }
      for (DataObject row : resultSet.getRows())
      {
        for (DataResultSet.Field field : resultSet.getFields())
        {
          writer.write(escape(row.get(field.getName())) + "\n");
        }
      }
      writer.write("@end\n");
    }
    writer.flush();
  }

  private static String escape(String value)
  {
    if (value == null)
    {
      return "";
    }
    return value.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r");
  }
}
