package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ResourceText
{
  private ResourceText(){}
  
  /**
   * Reads one writeUTF-encoded string from a classpath resource, shortening it to paramInt
   * characters. Returns "??" on an IOException.
   */
  public static String readResourceText(String paramString, int paramInt)
  {
	DataInputStream localDataInputStream = null;
    String str;
    try
    {
        // The resource is looked up through String's class, so paramString should be an absolute
        // path.
        Class me=paramString.getClass();
        localDataInputStream = new DataInputStream(me.getResourceAsStream(paramString));
        str = localDataInputStream.readUTF();
        if (paramInt < str.length()) {
          // Keeps paramInt-10 characters plus "..."; paramInt below 10 throws
          // StringIndexOutOfBoundsException.
          str = str.substring(0, paramInt - 10) + "...";
        }
      localDataInputStream.close();
      return str;
    }
    catch (IOException localIOException)
    {
      str = "??";
      if (localDataInputStream != null) {
        try
        {
          localDataInputStream.close();
        }catch (Exception localException3){}
      }
    }
    finally
    {
      if (localDataInputStream != null) {
        try
        {
          localDataInputStream.close();
        }
        catch (Exception localException4) {}
      }
    }
    return str;
  }
}
