package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ResourceText
{
  private ResourceText(){}
  
  /**
   * Reads one writeUTF-encoded string from a classpath resource, shortening it to maxLength
   * characters. Returns "??" on an IOException.
   */
  public static String readResourceText(String resourceName, int maxLength)
  {
	DataInputStream input = null;
    String str;
    try
    {
        // The resource is looked up through String's class, so resourceName should be an absolute
        // path.
        input = new DataInputStream(resourceName.getClass().getResourceAsStream(resourceName));
        str = input.readUTF();
        if (maxLength < str.length()) {
          // Keeps maxLength-10 characters plus "..."; maxLength below 10 throws
          // StringIndexOutOfBoundsException.
          str = str.substring(0, maxLength - 10) + "...";
        }
      input.close();
      return str;
    }
    catch (IOException e)
    {
      str = "??";
      if (input != null) {
        try
        {
          input.close();
        }catch (Exception ignored){}
      }
    }
    finally
    {
      if (input != null) {
        try
        {
          input.close();
        }
        catch (Exception ignored) {}
      }
    }
    return str;
  }
}
