/*
 * A check over the sources: every LocalizationUtils.formatMessage(XxxBundle.class, "KEY", ...) call
 * names a key its bundle holds, and the text's placeholders are filled by the arguments passed
 * (one more placeholder is allowed: a message's link, which the message bean fills in).
 */
package oracle.wcc.adf.vc.resource;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class BundleKeysTest
{
  private static final Pattern CALL = Pattern.compile("formatMessage\\s*\\((?:[^,()]+,\\s*)?(\\w+)\\.class\\s*,\\s*\"([A-Za-z0-9_]+)\"");
  private static final Pattern PLACEHOLDER = Pattern.compile("\\{(\\d+)[,}]");

  @Test
  public void everyNamedKeyExistsWithItsPlaceholdersFilled() throws IOException
  {
    List<String> faults = new ArrayList<String>();
    int calls = 0;
    for (File file : sources(new File("src/main/java"), new ArrayList<File>()))
    {
      String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
      Matcher call = CALL.matcher(text);
      while (call.find())
      {
        String bundleName = bundleClassName(text, call.group(1));
        if (bundleName == null)
        {
          continue;
        }
        calls++;
        ResourceBundle bundle = ResourceBundle.getBundle(bundleName);
        String key = call.group(2);
        if (!bundle.containsKey(key))
        {
          faults.add(file.getName() + ": " + call.group(1) + " lacks " + key);
          continue;
        }
        int args = countArguments(text, call.end());
        int highest = -1;
        Matcher placeholder = PLACEHOLDER.matcher(bundle.getString(key));
        while (placeholder.find())
        {
          highest = Math.max(highest, Integer.parseInt(placeholder.group(1)));
        }
        if (args >= 0 && highest > args)
        {
          faults.add(file.getName() + ": " + key + " has {" + highest + "} for " + args + " arguments");
        }
      }
    }
    assertTrue("no calls found", calls > 0);
    assertTrue(faults.toString(), faults.isEmpty());
  }

  private static List<File> sources(File dir, List<File> found)
  {
    for (File file : dir.listFiles())
    {
      if (file.isDirectory())
      {
        sources(file, found);
      }
      else if (file.getName().endsWith(".java"))
      {
        found.add(file);
      }
    }
    return found;
  }

  /**
   * @return The bundle class's full name from the file's imports or package, or null if not a bundle of the project.
   */
  private static String bundleClassName(String text, String simpleName)
  {
    Matcher imported = Pattern.compile("import\\s+([\\w.]+\\." + simpleName + ");").matcher(text);
    if (imported.find())
    {
      return imported.group(1);
    }
    Matcher pkg = Pattern.compile("package\\s+([\\w.]+);").matcher(text);
    return (pkg.find() && simpleName.endsWith("Bundle")) ? pkg.group(1) + "." + simpleName : null;
  }

  /**
   * @return The number of arguments after the key, counting the elements of an array written out
   * as new Object[] {...}, or -1 when they are passed as an array variable.
   */
  private static int countArguments(String text, int from)
  {
    List<String> args = splitArguments(text, from);
    if (args.size() == 1)
    {
      String arg = args.get(0).replaceAll("\\s+", " ").trim();
      if (arg.matches("new Object ?\\[ ?0 ?\\]"))
      {
        return 0;
      }
      Matcher array = Pattern.compile("^new Object ?\\[ ?\\] ?\\{(.*)\\}$", Pattern.DOTALL).matcher(arg);
      if (array.find())
      {
        return array.group(1).trim().isEmpty() ? 0 : splitArguments(array.group(1) + ")", 0).size();
      }
      if (arg.matches("\\w*(?i:args|params|arguments|parameters)\\w*"))
      {
        return -1;
      }
    }
    return args.size();
  }

  /**
   * @return The top-level arguments from the text after a comma up to the closing parenthesis.
   */
  private static List<String> splitArguments(String text, int from)
  {
    List<String> args = new ArrayList<String>();
    int depth = 0;
    int start = from;
    boolean inString = false;
    for (int i = from; i < text.length(); i++)
    {
      char c = text.charAt(i);
      if (inString)
      {
        if (c == '\\')
        {
          i++;
        }
        else if (c == '"')
        {
          inString = false;
        }
      }
      else if (c == '"')
      {
        inString = true;
      }
      else if (c == '(' || c == '{' || c == '[')
      {
        depth++;
      }
      else if ((c == ')' || c == '}' || c == ']') && depth > 0)
      {
        depth--;
      }
      else if ((c == ',' || c == ')') && depth == 0)
      {
        if (i > start && !text.substring(start, i).trim().isEmpty())
        {
          args.add(text.substring(start, i));
        }
        if (c == ')')
        {
          return args;
        }
        start = i + 1;
      }
    }
    return args;
  }
}
