/*
 * Sends one HTTP request on a background thread and reports the outcome to an UploadDisplay.
 * start(mode) stores GET or POST and launches run(), which calls fetch or post on the public url
 * field; post sends the public params table as a form body through writeParams and writeEncoded.
 * Both set the shared responseCode and lastError fields, which run then maps to one callback:
 * success on 200, the code on other nonzero codes, and an exception or unknown error on 0. url and
 * params must be set before start; a null url ends run with no callback.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpUploader implements Runnable
{
	public String url;
	private int responseCode;
	private Exception lastError;
	private Thread worker;
	private UploadDisplay callback;
	public Hashtable params;
	/**
	 * Defaults to GET until start stores the requested mode.
	 */
	private int mode = MODE_HTTP_GET;

	public final static int MODE_HTTP_GET = 0;
	public final static int MODE_HTTP_POST = 1;

	public HttpUploader(UploadDisplay callback)
	{
		this.callback = callback;
	}

	public final void start(int mode)
	{
		this.mode = mode;
		worker = new Thread(this);
		worker.start();
	}


	public final void run()
	{
		if (this.url == null)
			return;
		// Resetting both fields keeps a previous run's code or error from deciding this run's
		// callback.
		int counter = 0;
		responseCode = 0;
		lastError = null;

		try
		{
			boolean redirect = false;
			// A 301 or 302 repeats the request on the same url at most once: the first redirect
			// sets counter to 1 and loops, and a second sets it to 2 and stops.
			do
			{
				redirect = false;
				if (mode == MODE_HTTP_GET)
				{
					fetch(url);
				}
				else if (mode == MODE_HTTP_POST)
				{
					post(url);
				}

				if (responseCode == 301 || responseCode == 302) // 301 = Moved Permanently. 302 = Found. 
				{
					counter++;
					redirect = true;
				}
			} while (redirect && counter <= 1);
		}
		catch (IOException e)
		{
			// Keeps an error already stored rather than replacing it.
			if (lastError == null) lastError = e;
		}
		catch (SecurityException e)
		{
			// Opening the connection without the network permission, in GET mode.
			lastError = e;
		}
		// Return appropriate results
		if (responseCode == 200)
		{
			// OK
			callback.showSuccess();
		}
		else
		{
			// Zero means no response code was read during this run, because run cleared it at the
			// start.
			if (responseCode == 0)
			{
				if (lastError != null)
				{
					// Exception
					callback.showException(lastError);
				}
				else
				{
					// Unknown Error
					callback.showError();
				}
			}
			else
			{
				// HTTP-Fehler
				callback.showErrorCode(responseCode);
			}
		}
	}

	/**
	 * Reads at most 32 bytes of a 200 body. On any other code it throws after setting
	 * responseCode, so run reports the code rather than the exception.
	 */
	private String fetch(String url) throws IOException
	{
		HttpConnection http = null;
		DataInputStream input = null;

		String results = null;
		try
		{
			http = (HttpConnection) Connector.open(url);
			http.setRequestMethod(HttpConnection.GET);
			responseCode = http.getResponseCode();
			if (responseCode != HttpConnection.HTTP_OK)
			{
				// Error
				throw new IOException("HTTP response code: " + responseCode);
			}
			input = http.openDataInputStream();

			int size = 32;
			byte[] buffer = new byte[size];
			// Stops when 32 bytes are read or the stream ends; with a 10-byte body the other 22
			// bytes stay zero and still go into the string.
			for (int offset = 0; offset < size; /**/)
			{
				int n = input.read(buffer, offset, size - offset);

				if (n == -1)
					break;
				// else:
				offset += n;
			}
			results = new String(buffer);
		}
		finally
		{
			if (http != null)
				http.close();
			if (input != null)
				input.close();
		} //finally
		return results;
	} //fetch

	private static void writeEncoded(OutputStream outputStream, String input) throws IOException
	{
		char byteOutput;
		// The text is sent as UTF-8, and every byte but a letter, digit or one of -_.* as %XX, so
		// the server decodes the same text; '&' and '=' then cannot break the key=value&... form
		// structure.
		byte[] bytes = input.getBytes("UTF-8");
		for (int i = 0; i < bytes.length; i++)
		{
			// Masking turns the signed byte into 0..255, so the hex lookup works; byte -61 becomes
			// 195 and is written as %C3.
			byteOutput = (char) (bytes[i] & 0xFF);
			if (byteOutput == '&')
			{
				outputStream.write('%');
				outputStream.write('2');
				outputStream.write('6');
			}
			else if (byteOutput == '=')
			{
				outputStream.write('%');
				outputStream.write('3');
				outputStream.write('D');
			}
			else if (('0' <= byteOutput && byteOutput <= '9') || ('A' <= byteOutput && byteOutput <= 'Z')
					|| ('a' <= byteOutput && byteOutput <= 'z') || "-_.*".indexOf(byteOutput) >= 0)
				outputStream.write(byteOutput);
			else
			{
				outputStream.write('%');
				outputStream.write("0123456789ABCDEF".charAt(byteOutput >> 4));
				outputStream.write("0123456789ABCDEF".charAt(byteOutput & 0xF));
			}
		}
	}

	/**
	 * Keys go out unencoded in the default charset, and only values are encoded. Each pair ends
	 * with '&', so {a="x y"} writes "a=x%20y&". Pair order follows the Hashtable's enumeration.
	 */
	private static void writeParams(OutputStream os, Hashtable params) throws IOException
	{
		String key;
		String value;
		for (Enumeration e = params.keys(); e.hasMoreElements(); /**/)
		{
			key = (String) e.nextElement();
			value = (String) params.get(key);
			// KEY=value&
			os.write(key.getBytes());
			os.write('=');
			writeEncoded(os, value);
			os.write('&');
		}
		key = null;
		value = null;
	}

	/**
	 * Returns at most expectedLength bytes; anything past that is not read.
	 */
	private static String readStream(InputStream is, int expectedLength) throws IOException
	{
		int len = 0;
		int count = 0;
		byte data[] = new byte[expectedLength];
		do
		{
			// expectedLength is the space left after count, so a read never passes the array's
			// end. The loop ends on -1 or on a zero-length read once the buffer is full.
			len = is.read(data, count, expectedLength);
			if (len > 0)
			{
				count += len;
				expectedLength -= len;
				// Prints each chunk as it arrives.
				System.out.println(new String(data, 0, len));
			}
		} while (len > 0);
		return new String(data, 0, count);
	}

	/*
	 * Sends the params as a form POST and returns the response body
	 */
	private String post(final String url)
	{
		// Stays empty unless a 200 body is read.
		String response = "";
		HttpConnection http = null;
		InputStream inputStream = null;
		OutputStream outputStream = null;

		try
		{
			http = (HttpConnection) Connector.open(url);
			http.setRequestMethod(HttpConnection.POST);
			http.setRequestProperty("User-Agent", "Handlearn-Httplib-1.0");
			http.setRequestProperty("Content-Language", "en");
			http.setRequestProperty("Connection", "close");
			http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			outputStream = http.openOutputStream();
			outputStream.write(("").getBytes());
			writeParams(outputStream, params);
			outputStream.flush();
			responseCode = http.getResponseCode();
			// Wurde der Aufruf erfolgreich beantwortet (HTTP 200)
			if (responseCode == HttpConnection.HTTP_OK)
			{
				// Ja, Stream auslesen
				inputStream = http.openInputStream();
				// Bodies longer than 512 bytes are cut at 512.
				response = readStream(inputStream, 512);
			}
			else if (responseCode == 301 || responseCode == 302) // 301 = Moved Permanently. 302 = Found. 
			{
				http.getHeaderField("Location");
			}
			else
			{
				System.out.println("HTTP Post bad Response:" + responseCode);
			}
		}
		catch (IOException e)
		{
			// post handles its own exceptions, so in POST mode run's catch blocks are not reached;
			// responseCode stays 0 when opening or sending failed, and run shows this stored
			// error.
			lastError = e;
			System.out.println("IOException" + e.toString());
		}
		catch (SecurityException e)
		{
			lastError = e;
		}
		finally
		{
			// Each close has its own try, so a failure closing one stream does not skip closing
			// the others.
			try
			{
				if (outputStream != null) outputStream.close();
			}
			catch (IOException e)
			{}
			try
			{
				if (inputStream != null) inputStream.close();
			}
			catch (IOException e)
			{}
			try
			{
				if (http != null) http.close();
			}
			catch (IOException e)
			{}
		}
		return response;
	}
}
