/*
 * Serves HTTP on an ORB connection and also detects HIOP tunnel requests. A GET returns a static
 * file, but only if the path's extension has a registered content type and one of the directory or
 * zip loaders can supply it. A PUT writes the request body to a file under the working directory.
 * A GET on the HIOP path, or a POST with content type application/x-hiop, hands its payload to a
 * DownstreamSocket that replaces the connection's socket. The static addProtocolPair and addPath
 * must fill the type map and the loader list before handle can serve files.
 */
package com.valrovio.vbroker.gatekeeper;

import com.valrovio.vbroker.orb.BaseSocket;
import com.valrovio.vbroker.orb.Connection;
import com.valrovio.vbroker.orb.ORB;
import com.valrovio.vbroker.orb.ProtocolHandler;
import com.valrovio.vbroker.orb.SocketConnection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.NO_MEMORY;
import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.SystemException;

/**
 * All instances share the static type map, loader list, byte total, title flag and debug level;
 * only the ORB, the used flag and the timing fields belong to one instance.
 */
public class HttpHandler
  implements ProtocolHandler
{

  public HttpHandler()
  {
    _used = false;
  }

  public void init(ORB orb)
  {
    _orb = orb;
    // init must run before handle, since handle writes through _orb. Debug level above 1 logs each
    // request line, and above 2 also logs headers, mappings and stack traces.
    _debugLevel = GateKeeperProperties.getDebugLevel(_orb.getString("log_level"));
  }

  public static final String MAGIC()
  {
    return _magic;
  }

  /**
   * handle matches extensions with endsWith against the lowercased path, so they should be
   * lowercase, e.g. ".html". Putting the same extension again replaces its earlier type.
   */
  static void addProtocolPair(String extension, String contentType)
  {
    if(_debugLevel > 2)
      System.out.println("Adding type mapping: *" + extension + "\t -> " + contentType);
    _protocols.put(extension, contentType);
  }

  /**
   * A path that does not exist, or an archive that ZipFileLoader rejects with BAD_PARAM, is
   * skipped with only a debug message. handle tries loaders in the order they were added, so an
   * earlier path wins when several hold the same file.
   */
  static void addPath(ORB orb, String path)
  {
    File file = new File(path);
    String absolutePath = file.getAbsolutePath();
    if(!file.exists())
    {
      if(_debugLevel > 2)
        orb.println("Ignoring search path: " + file);
      return;
    }
    Object loader;
    try
    {
      if(file.isDirectory())
        loader = new PathFileLoader(absolutePath);
      else
        loader = new ZipFileLoader(absolutePath);
    }
    catch(SystemException systemexception)
    {
      if(_debugLevel > 2)
        orb.println("Ignoring search path: " + file);
      return;
    }
    if(_debugLevel > 2)
      orb.println("Adding search path: " + path);
    _paths.addElement(loader);
  }

  /**
   * The deprecated String.getBytes(int, int, byte[], int) keeps only the low eight bits of each
   * char, so one byte is written per character.
   */
  private void print(OutputStream outputstream, String text)
    throws IOException
  {
    byte bytes[] = new byte[text.length()];
    text.getBytes(0, bytes.length, bytes, 0);
    outputstream.write(bytes);
  }

  private void println(OutputStream outputstream)
    throws IOException
  {
    outputstream.write(CR);
    outputstream.write(NL);
  }

  private void println(OutputStream outputstream, String text)
    throws IOException
  {
    print(outputstream, text);
    println(outputstream);
  }

  public boolean used()
  {
    return _used;
  }

  /**
   * Both paths are made canonical, which resolves "." and ".." and symbolic links, before they are
   * compared. A separator is added to the base so that base "/srv/a" does not accept "/srv/ab/x".
   */
  private static boolean isWithin(File base, File file)
    throws IOException
  {
    String basePath = base.getCanonicalPath();
    String filePath = file.getCanonicalPath();
    if(!basePath.endsWith(File.separator))
      basePath = basePath + File.separator;
    return filePath.startsWith(basePath);
  }

  /**
   * Compares ignoring case, starting at offset. Text too short for the prefix gives false instead
   * of an index error, e.g. ("GE", "GET ", 0) is false.
   */
  private boolean startsWith(String text, String prefix, int offset)
  {
    if(text.length() - offset < prefix.length())
      return false;
    return text.substring(offset, offset + prefix.length()).equalsIgnoreCase(prefix);
  }

  /**
   * handle returns normally only after handing a tunnel payload to a DownstreamSocket. Every other
   * path ends by throwing: the failure itself if it is a SystemException, INTERNAL wrapping any
   * other exception, or COMM_FAILURE once keep-alive requests run out.
   */
  public void handle(byte alreadyRead[], Connection connection)
  {
    // Connections that are not socket-based are ignored and do not set _used.
    if(!(connection instanceof SocketConnection))
      return;
    SocketConnection socketconnection = (SocketConnection)connection;
    _used = true;
    BaseSocket basesocket = socketconnection.socket();
    Object failure = null;
    OutputStream outputstream = null;
    String status = null;
    String contentType = null;
    try
    {
      DataInputStream datainputstream = new DataInputStream(basesocket.getInputStream());
      // If the socket is already a DownstreamSocket, i.e. an earlier tunnel request on this
      // connection, replies go to its HTML output stream.
      if(basesocket instanceof DownstreamSocket)
        outputstream = new BufferedOutputStream(((DownstreamSocket)basesocket).getHtmlOutputStream());
      else
        outputstream = new BufferedOutputStream(basesocket.getOutputStream());
      boolean keepAlive;
      do
      {
        // alreadyRead holds the bytes consumed before this handler was chosen. The deprecated
        // String(byte[], int) constructor with a high byte of 0 maps each byte to one char. A CRLF
        // left over from the previous request is stripped.
        String line = new String(alreadyRead, 0);
        if(line.startsWith("\r\n"))
          line = line.substring(2, line.length());
        if(line.startsWith("\n"))
          line = line.substring(1, line.length());
        alreadyRead = new byte[0];
        // readLine gives null at end of stream, and concatenation turns it into the text "null".
        // That text is what the keep-alive loop below treats as the end of the connection.
        line = line + datainputstream.readLine();
        if(_debugLevel > 1)
        {
          _orb.println();
          _orb.print(basesocket.getLocalHostName() + ":" + basesocket.getLocalPortNumber() + "\t");
          _orb.print(basesocket.getHostName() + ":" + basesocket.getPortNumber() + "\t");
          _orb.println(line);
        }
        String method;
        String afterMethod;
        // The method constants end with a space, so "GETX" does not match. afterMethod starts at
        // the request path.
        if(startsWith(line, GET, 0))
        {
          method = GET;
          afterMethod = line.substring(method.length(), line.length());
        } else
        if(startsWith(line, PUT, 0))
        {
          method = PUT;
          afterMethod = line.substring(method.length(), line.length());
        } else
        if(startsWith(line, POST, 0))
        {
          method = POST;
          afterMethod = line.substring(method.length(), line.length());
        } else
        {
          // the previous keep-alive request was the last one
          if(line.equalsIgnoreCase("null"))
          {
            if(_debugLevel > 2)
              _orb.println("Terminating keep alive...");
            break;
          }
          status = "501 Not Implemented";
          throw new NO_IMPLEMENT("Request not implemented: " + line);
        }
        // The path is the text up to the next space, e.g. "GET /a.html HTTP/1.0" gives "/a.html".
        String path = afterMethod.substring(0, afterMethod.indexOf(SP));
        // Comparing by identity works because method was assigned one of the static constants
        // above.
        if(method == GET)
        {
          // a GET on the HIOP path is a tunnel request handed to a DownstreamSocket
          int dataStart = -1;
          if(startsWith(path, _magic, 0))
            dataStart = _magic.length();
          else
          if(startsWith(path, "http", 0))
          {
            int slash = path.indexOf('/', "https://".length());
            if(slash != -1 && startsWith(path, _magic, slash))
              dataStart = slash + _magic.length();
          }
          if(dataStart != -1)
          {
            String tunnelData = path.substring(dataStart, path.length());
            boolean tunnelKeepAlive = false;
            String header;
            // The headers are read up to the blank line so the stream is left just past this
            // request. Only "Connection: Keep-Alive" is recorded.
            do
            {
              if((header = datainputstream.readLine()) == null || header.length() == 0)
                break;
              if(startsWith(header, _connection, 0) && header.substring(_connection.length()).trim().equalsIgnoreCase(_keepAlive))
                tunnelKeepAlive = true;
              if(_debugLevel > 2)
                _orb.println("Read: \"" + header + "\"");
            } while(true);
            // An existing DownstreamSocket just takes the new payload. Otherwise the connection's
            // socket is replaced by one that wraps the same input and the buffered output.
            if(basesocket instanceof DownstreamSocket)
            {
              ((DownstreamSocket)basesocket).setBuffer(tunnelData, tunnelKeepAlive);
              return;
            }
            socketconnection.socket(new DownstreamSocket(_orb, tunnelData, basesocket.getInputStream(), outputstream, tunnelKeepAlive));
            return;
          }
        }
        if(method == GET || method == PUT)
          if(path.indexOf("..") != -1)
          {
            status = "403 Forbidden";
            throw new NO_PERMISSION("Not allowed to access files containing \"..\"");
          } else
          if(path.startsWith("/"))
          {
            path = path.substring(1, path.length());
          } else
          {
            if(startsWith(path, "http", 0))
            {
              int slash = path.indexOf('/', "https://".length());
              if(slash == -1)
              {
                status = "403 Forbidden";
                throw new NO_PERMISSION("Not allowed to access index file");
              }
              path = path.substring(slash, path.length());
            }
          }
        // keepAlive is reset for each request, so the loop repeats only when this request asked
        // for Keep-Alive.
        keepAlive = false;
        byte content[] = new byte[0];
        status = "200 OK";
        // PUT reads the headers, requires a nonzero Content-Length, reads exactly that many bytes
        // and overwrites the target file. A Connection header with any value other than Keep-Alive
        // is refused with 501.
        if(method.equalsIgnoreCase(PUT))
        {
          String header = null;
          byte body[] = null;
          int contentLength = 0;
          keepAlive = false;
          do
          {
            if((header = datainputstream.readLine()) == null || header.length() == 0)
              break;
            if(startsWith(header, _connection, 0))
            {
              if(header.substring(_connection.length()).trim().equalsIgnoreCase(_keepAlive))
              {
                keepAlive = true;
                continue;
              }
              status = "501 Not Implemented";
              throw new BAD_OPERATION("Not implemented: " + method + "... " + header);
            }
            if(startsWith(header, _contentLength, 0))
              try
              {
                contentLength = Integer.parseInt(header.substring(_contentLength.length()).trim());
              }
              catch(NumberFormatException numberformatexception)
              {
                status = "400 Bad Request";
                throw new BAD_OPERATION("Invalid request: " + method + "... " + header);
              }
          } while(true);
          // If Content-Length is missing, the count stays 0 and the request is refused with 400.
          if(contentLength == 0)
          {
            status = "400 Bad Request";
            throw new BAD_OPERATION("Invalid request: " + method + " - no Content-Length field");
          }
          // An allocation that fails for a huge length is reported as 413 rather than ending the
          // handler with an Error.
          try
          {
            body = new byte[contentLength];
          }
          catch(OutOfMemoryError outofmemoryerror)
          {
            status = "413 Request Entity Too Large";
            throw new NO_MEMORY("Content too large - request: " + method + "Content-Length:" + contentLength);
          }
          int received = 0;
          try
          {
            // readFully blocks until the buffer is full, or throws EOFException, an IOException,
            // if the stream ends first.
            datainputstream.readFully(body, 0, contentLength);
            received = contentLength;
          }
          catch(IOException ioexception)
          {
            status = "500 Internal Server Error";
            throw new BAD_OPERATION("Failed to read content - request: " + method + "Content-Length:" + contentLength);
          }
          if(received != contentLength)
          {
            status = "500 Internal Server Error";
            throw new BAD_OPERATION("Failed to read whole content - request: " + method + "Content-Length:" + contentLength);
          }
          boolean allowed = false;
          try
          {
            // The target must resolve canonically inside the current working directory. Any
            // IOException while resolving counts as refusal.
            allowed = isWithin(new File("."), new File(path));
          }
          catch(IOException ioexception3)
          {
            allowed = false;
          }
          if(!allowed)
          {
            status = "403 Forbidden";
            throw new NO_PERMISSION("Not allowed to access: " + path);
          }
          FileOutputStream fileoutputstream = null;
          try
          {
            // FileOutputStream creates the file or truncates an existing one, so the body replaces
            // its contents.
            fileoutputstream = new FileOutputStream(path);
          }
          catch(IOException ioexception1)
          {
            status = "500 Internal Server Error";
            throw new BAD_OPERATION("Failed to open file - request: " + path + "Content-Length:" + contentLength);
          }
          try
          {
            fileoutputstream.write(body);
            fileoutputstream.close();
          }
          catch(IOException ioexception2)
          {
            try
            {
              fileoutputstream.close();
            }
            catch(IOException ioexception4) { }
            status = "500 Internal Server Error";
            throw new BAD_OPERATION("Failed to write file - request: " + method + "Content-Length:" + contentLength);
          }
          status = "200 OK";
          // The reply is a bare status line with no body. Keep-Alive is echoed so the client knows
          // the connection stays open.
          println(outputstream, "HTTP/1.0 " + status);
          println(outputstream, "Server: GateKeeper");
          if(keepAlive)
          {
            if(_debugLevel > 2)
              _orb.println("Using Keep-Alive protocol");
            println(outputstream, _connection + _keepAlive);
          }
          println(outputstream);
          outputstream.flush();
        } else
        if(method.equalsIgnoreCase(GET))
        {
          // The content type comes from the first registered extension that ends the lowercased
          // path. Hashtable enumeration order is unspecified, so if both ".gz" and ".tar.gz"
          // match, which one wins is not fixed.
          keepAlive = false;
          String header = null;
          status = "400 Bad Request - general";
          boolean typeFound = false;
          String lowerPath = path.toLowerCase();
          for(Enumeration enumeration = _protocols.keys(); enumeration.hasMoreElements();)
          {
            String extension = (String)enumeration.nextElement();
            if(lowerPath.endsWith(extension))
            {
              contentType = "Content-Type:" + _protocols.get(extension);
              typeFound = true;
              break;
            }
          }

          if(!typeFound)
          {
            status = "403 Forbidden";
            throw new NO_PERMISSION("Not configured to access: " + path);
          }
          content = null;
          // Loaders are tried in addPath order, and the first non-null result wins. Loaders return
          // null on any failure, so a missing file and an unreadable one both end as 404.
          for(Enumeration enumeration1 = _paths.elements(); enumeration1.hasMoreElements();)
          {
            FileLoader fileloader = (FileLoader)enumeration1.nextElement();
            content = fileloader.getFileBytes(path);
            if(content != null)
              break;
          }

          if(content == null)
          {
            status = "404 Not Found";
            throw new BAD_OPERATION("Cannot access file: " + path);
          }
          // The remaining headers are read only after the file is found. Any header other than
          // Connection is ignored.
          do
          {
            header = datainputstream.readLine();
            if(_debugLevel > 2)
              _orb.println("Read: \"" + header + "\"");
            if(header == null || header.length() == 0)
              break;
            if(startsWith(header, _connection, 0))
            {
              if(header.substring(_connection.length()).trim().equalsIgnoreCase(_keepAlive))
              {
                keepAlive = true;
                continue;
              }
              status = "501 Not Implemented";
              throw new BAD_OPERATION("Not implemented: " + method + "... " + header);
            }
            if(_debugLevel > 2)
              _orb.println("Ignoring: \"" + header + "\"");
          } while(true);
          // Content-Length is the byte count of what was loaded, e.g. a 1234-byte file gives
          // "Content-Length:1234".
          println(outputstream, "HTTP/1.0 200 OK");
          println(outputstream, "Server: GateKeeper");
          if(keepAlive)
          {
            if(_debugLevel > 2)
              _orb.println("Using Keep-Alive protocol");
            println(outputstream, _connection + _keepAlive);
          }
          println(outputstream, contentType);
          println(outputstream, _contentLength + content.length);
          println(outputstream);
          outputstream.write(content);
          outputstream.flush();
        } else
        if(method.equalsIgnoreCase(POST))
        {
          // POST is accepted only as a tunnel: it needs Content-Type application/x-hiop and a
          // positive Content-Length. An unrecognised Connection or Content-Type value is refused
          // with 501 while the headers are read.
          boolean isTunnel = false;
          int contentLength = 0;
          String header;
          do
          {
            header = datainputstream.readLine();
            if(_debugLevel > 2)
              _orb.println("Read: \"" + header + "\"");
            if(header == null || header.length() == 0)
              break;
            if(startsWith(header, _connection, 0))
            {
              if(header.substring(_connection.length()).trim().equalsIgnoreCase(_keepAlive))
              {
                if(_debugLevel > 2)
                  _orb.println("This is a keep-alive connection.");
                keepAlive = true;
              } else
              {
                status = "501 Not Implemented";
                throw new BAD_OPERATION("Not implemented: " + method + "... " + header);
              }
            }
            if(startsWith(header, _contentType, 0))
            {
              if(header.substring(_contentType.length()).trim().equalsIgnoreCase("application/x-hiop"))
              {
                if(_debugLevel > 2)
                  _orb.println("This is a tunnel request.");
                isTunnel = true;
              } else
              {
                status = "501 Not Implemented";
                throw new BAD_OPERATION("Not implemented: " + method + "... " + header);
              }
            }
            if(startsWith(header, _contentLength, 0))
              try
              {
                contentLength = Integer.parseInt(header.substring(_contentLength.length()).trim());
              }
              catch(NumberFormatException numberformatexception1)
              {
                status = "400 Bad Request";
                throw new BAD_PARAM("Invalid content length");
              }
          } while(true);
          if(!isTunnel || contentLength <= 0)
          {
            status = "400 Bad Request";
            throw new BAD_OPERATION("Not implemented: " + method + "... " + header);
          }
          byte body[];
          try
          {
            body = new byte[contentLength];
          }
          catch(OutOfMemoryError outofmemoryerror1)
          {
            status = "413 Request Entity Too Large";
            throw new NO_MEMORY("Content too large - request: " + method + "Content-Length:" + contentLength);
          }
          int received = 0;
          int count;
          // read may return fewer bytes than asked, so the count builds up, e.g. a 100-byte body
          // arriving as 60 and then 40. A result of -1 means the stream ended early.
          for(; received < contentLength; received = received + count)
          {
            count = datainputstream.read(body, received, contentLength - received);
            if(count == -1)
            {
              status = "500 Internal Server Error";
              throw new BAD_OPERATION("Failed to read whole content - request: " + method + "Content-Length:" + contentLength);
            }
          }

          // This is the same hand-off as a GET tunnel, but the payload is the raw body bytes
          // instead of the path text.
          if(basesocket instanceof DownstreamSocket)
          {
            ((DownstreamSocket)basesocket).setBuffer(body, keepAlive);
            return;
          }
          socketconnection.socket(new DownstreamSocket(_orb, body, basesocket.getInputStream(), outputstream, keepAlive));
          return;
        }
        // Timing and the static byte total are updated after each GET or PUT that succeeds. A PUT
        // adds nothing, because its content array stays empty.
        long now = System.currentTimeMillis();
        if(_startTime == 0L)
        {
          _startTime = now;
          _prevTime = now;
        }
        _prevTime = now;
        _totalBytes = _totalBytes + content.length;
        // _printedTitle is static, so this block runs once per process, whichever instance reaches
        // it first.
        if(!_printedTitle)
        {
          String hostName = basesocket.getHostName();
          String padding;
          for(padding = ""; padding.length() < hostName.length() - 6; padding = padding + ' ');
          _printedTitle = true;
        }
      } while(keepAlive);
    }
    catch(Exception exception)
    {
      // status still holds the HTTP code set just before the failing step, and the error reply
      // reports it.
      failure = exception;
      if(_debugLevel > 2)
        exception.printStackTrace();
    }
    try
    {
      // The error reply has an empty body. If writing it fails too, that later exception replaces
      // the original one as the thing thrown.
      if(failure != null)
      {
        println(outputstream, "HTTP/1.0 " + status);
        println(outputstream, "Server: GateKeeper");
        println(outputstream, "Content-length: 0");
        println(outputstream);
        outputstream.flush();
      }
    }
    catch(Exception exception1)
    {
      if(failure != null)
        failure = exception1;
    }
    // Reaching here without a failure means the keep-alive loop ended, so COMM_FAILURE tells the
    // caller the connection is finished.
    if(failure != null)
    {
      if(failure instanceof SystemException)
        throw (SystemException)failure;
      else
        throw new INTERNAL(failure.toString());
    } else
    {
      throw new COMM_FAILURE();
    }
  }

  private ORB _orb;
  private int _counter;
  /**
   * Path prefix that marks a tunnel GET. MAGIC() exposes it.
   */
  private static String _magic = "/HIOP/1.0/";
  private static String _connection = "Connection:";
  private static String _keepAlive = "Keep-Alive";
  private static String _contentLength = "Content-Length:";
  private static String _contentType = "Content-Type:";
  private static String GET = "GET ";
  private static String PUT = "PUT ";
  private static String POST = "POST ";
  private static int SP = 32;
  private static int CR = 13;
  private static int NL = 10;
  /**
   * Maps extension to content type. addProtocolPair fills it and handle reads it; it is shared by
   * every instance.
   */
  private static Dictionary _protocols = new Hashtable();
  /**
   * FileLoader instances in search order, appended by addPath.
   */
  private static Vector _paths = new Vector();
  private static int _totalBytes;
  private long _startTime;
  private long _prevTime;
  private boolean _used;
  private static boolean _printedTitle;
  /**
   * Static so that the static helpers can log. Each init call sets it, so the last ORB initialised
   * decides the level.
   */
  static int _debugLevel;

  /**
   * Reads entries from one archive that the constructor opens and keeps open. handle's relative
   * path is looked up as the entry name, e.g. "img/a.gif".
   */
  private static class ZipFileLoader
    implements FileLoader
  {

    public byte[] getFileBytes(String name)
    {
      try
      {
        ZipEntry zipentry = _zipFile.getEntry(name);
        if(zipentry == null)
          return null;
        // The size comes from the entry header. An unknown size of -1 makes the allocation throw,
        // which is caught and returns null.
        int remaining = (int)zipentry.getSize();
        int offset = 0;
        byte bytes[] = new byte[remaining];
        BufferedInputStream bufferedinputstream = new BufferedInputStream(_zipFile.getInputStream(zipentry));
        // A single read may return only part of the entry, so the loop moves the offset until
        // nothing remains.
        for(; remaining > 0;)
        {
          int count = bufferedinputstream.read(bytes, offset, remaining);
          offset += count;
          remaining -= count;
        }

        bufferedinputstream.close();
        return bytes;
      }
      catch(Exception exception)
      {
        return null;
      }
    }

    private ZipFile _zipFile;

    /**
     * Any open failure, or an archive refused below, surfaces as BAD_PARAM, which addPath catches
     * so the path is skipped.
     */
    ZipFileLoader(String fileName)
    {
      try
      {
        _zipFile = new ZipFile(fileName);
        // refuse archives that contain the Java class library
        if(_zipFile.getEntry("java/lang/Object.class") != null)
        {
          _zipFile.close();
          throw new BAD_PARAM();
        }
      }
      catch(Exception exception)
      {
        throw new BAD_PARAM(exception.toString());
      }
    }
  }

  /**
   * Joins the root directory and name with the platform separator, e.g. "/srv/www" and "img/a.gif"
   * give "/srv/www/img/a.gif".
   */
  private static class PathFileLoader
    implements FileLoader
  {

    public byte[] getFileBytes(String name)
    {
      String fileName = _path + File.separator + name;
      InputStream inputstream = null;
      try
      {
        File file = new File(fileName);
        inputstream = new BufferedInputStream(new FileInputStream(file));
        // A missing file makes FileInputStream throw FileNotFoundException first. The catch block
        // closes what was opened and returns null.
        int remaining = (int)file.length();
        int offset = 0;
        byte bytes[] = new byte[remaining];
        for(; remaining > 0;)
        {
          int count = inputstream.read(bytes, offset, remaining);
          offset += count;
          remaining -= count;
        }

        inputstream.close();
        return bytes;
      }
      catch(Exception exception)
      {
        try
        {
          if(inputstream != null)
            inputstream.close();
        }
        catch(IOException ioexception) { }
        return null;
      }
    }

    String _path;

    PathFileLoader(String path)
    {
      _path = path;
    }
  }

  /**
   * Returns the bytes for a relative name, or null when unavailable. handle treats null as "try
   * the next loader".
   */
  static interface FileLoader
  {

    public abstract byte[] getFileBytes(String name);
  }

}
