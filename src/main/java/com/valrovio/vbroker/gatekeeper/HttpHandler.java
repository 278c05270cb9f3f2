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
    _debugLevel = GateKeeperProperties.getDebugLevel(_orb.getString("log_level"));
  }

  public static final String MAGIC()
  {
    return _magic;
  }

  static void addProtocolPair(String s, String s1)
  {
    if(_debugLevel > 2)
      System.out.println((new StringBuffer("Adding type mapping: *")).append(s).append("\t -> ").append(s1).toString());
    _protocols.put(s, s1);
  }

  static void addPath(ORB orb, String s)
  {
    File file = new File(s);
    String s1 = file.getAbsolutePath();
    if(!file.exists())
    {
      if(_debugLevel > 2)
        orb.println((new StringBuffer("Ignoring search path: ")).append(file).toString());
      return;
    }
    Object obj;
    try
    {
      if(file.isDirectory())
        obj = new PathFileLoader(s1);
      else
        obj = new ZipFileLoader(s1);
    }
    catch(SystemException systemexception)
    {
      if(_debugLevel > 2)
        orb.println((new StringBuffer("Ignoring search path: ")).append(file).toString());
      return;
    }
    if(_debugLevel > 2)
      orb.println((new StringBuffer("Adding search path: ")).append(s).toString());
    _paths.addElement(obj);
  }

  private void print(OutputStream outputstream, String s)
    throws IOException
  {
    byte abyte0[] = new byte[s.length()];
    s.getBytes(0, abyte0.length, abyte0, 0);
    outputstream.write(abyte0);
  }

  private void println(OutputStream outputstream)
    throws IOException
  {
    outputstream.write(CR);
    outputstream.write(NL);
  }

  private void println(OutputStream outputstream, String s)
    throws IOException
  {
    print(outputstream, s);
    println(outputstream);
  }

  public boolean used()
  {
    return _used;
  }

  private static boolean isWithin(File base, File file)
    throws IOException
  {
    String s = base.getCanonicalPath();
    String s1 = file.getCanonicalPath();
    if(!s.endsWith(File.separator))
      s = (new StringBuffer(String.valueOf(s))).append(File.separator).toString();
    return s1.startsWith(s);
  }

  private boolean startsWith(String s, String s1, int j)
  {
    if(s.length() - j < s1.length())
      return false;
    return s.substring(j, j + s1.length()).equalsIgnoreCase(s1);
  }

  public void handle(byte abyte0[], Connection connection)
  {
    if(!(connection instanceof SocketConnection))
      return;
    SocketConnection socketconnection = (SocketConnection)connection;
    _used = true;
    BaseSocket basesocket = socketconnection.socket();
    Object obj = null;
    OutputStream outputstream = null;
    String s10 = null;
    String s9 = null;
    try
    {
      DataInputStream datainputstream = new DataInputStream(basesocket.getInputStream());
      if(basesocket instanceof DownstreamSocket)
        outputstream = new BufferedOutputStream(((DownstreamSocket)basesocket).getHtmlOutputStream());
      else
        outputstream = new BufferedOutputStream(basesocket.getOutputStream());
      boolean flag;
      do
      {
        String s = new String(abyte0, 0);
        if(s.startsWith("\r\n"))
          s = s.substring(2, s.length());
        if(s.startsWith("\n"))
          s = s.substring(1, s.length());
        abyte0 = new byte[0];
        s = (new StringBuffer(String.valueOf(s))).append(datainputstream.readLine()).toString();
        if(_debugLevel > 1)
        {
          _orb.println();
          _orb.print((new StringBuffer(String.valueOf(basesocket.getLocalHostName()))).append(":").append(String.valueOf(basesocket.getLocalPortNumber())).append("\t").toString());
          _orb.print((new StringBuffer(String.valueOf(basesocket.getHostName()))).append(":").append(String.valueOf(basesocket.getPortNumber())).append("\t").toString());
          _orb.println(s);
        }
        String s1;
        String s2;
        if(startsWith(s, GET, 0))
        {
          s1 = GET;
          s2 = s.substring(s1.length(), s.length());
        } else
        if(startsWith(s, PUT, 0))
        {
          s1 = PUT;
          s2 = s.substring(s1.length(), s.length());
        } else
        if(startsWith(s, POST, 0))
        {
          s1 = POST;
          s2 = s.substring(s1.length(), s.length());
        } else
        {
          // the previous keep-alive request was the last one
          if(s.equalsIgnoreCase("null"))
          {
            if(_debugLevel > 2)
              _orb.println("Terminating keep alive...");
            break;
          }
          s10 = "501 Not Implemented";
          throw new NO_IMPLEMENT((new StringBuffer("Request not implemented: ")).append(s).toString());
        }
        String s3 = s2.substring(0, s2.indexOf(SP));
        if(s1 == GET)
        {
          // a GET on the HIOP path is a tunnel request handed to a DownstreamSocket
          int j = -1;
          if(startsWith(s3, _magic, 0))
            j = _magic.length();
          else
          if(startsWith(s3, "http", 0))
          {
            int k = s3.indexOf('/', "https://".length());
            if(k != -1 && startsWith(s3, _magic, k))
              j = k + _magic.length();
          }
          if(j != -1)
          {
            String s7 = s3.substring(j, s3.length());
            boolean flag1 = false;
            String s13;
            do
            {
              if((s13 = datainputstream.readLine()) == null || s13.length() == 0)
                break;
              if(startsWith(s13, _connection, 0) && s13.substring(_connection.length()).trim().equalsIgnoreCase(_keepAlive))
                flag1 = true;
              if(_debugLevel > 2)
                _orb.println((new StringBuffer("Read: \"")).append(s13).append("\"").toString());
            } while(true);
            if(basesocket instanceof DownstreamSocket)
            {
              ((DownstreamSocket)basesocket).setBuffer(s7, flag1);
              return;
            }
            socketconnection.socket(new DownstreamSocket(_orb, s7, basesocket.getInputStream(), outputstream, flag1));
            return;
          }
        }
        if(s1 == GET || s1 == PUT)
          if(s3.indexOf("..") != -1)
          {
            s10 = "403 Forbidden";
            throw new NO_PERMISSION("Not allowed to access files containing \"..\"");
          } else
          if(s3.startsWith("/"))
          {
            s3 = s3.substring(1, s3.length());
          } else
          {
            if(startsWith(s3, "http", 0))
            {
              int l = s3.indexOf('/', "https://".length());
              if(l == -1)
              {
                s10 = "403 Forbidden";
                throw new NO_PERMISSION("Not allowed to access index file");
              }
              s3 = s3.substring(l, s3.length());
            }
          }
        flag = false;
        byte abyte1[] = new byte[0];
        s10 = "200 OK";
        if(s1.equalsIgnoreCase(PUT))
        {
          String s14 = null;
          byte abyte3[] = null;
          int k1 = 0;
          flag = false;
          do
          {
            if((s14 = datainputstream.readLine()) == null || s14.length() == 0)
              break;
            if(startsWith(s14, _connection, 0))
            {
              if(s14.substring(_connection.length()).trim().equalsIgnoreCase(_keepAlive))
              {
                flag = true;
                continue;
              }
              s10 = "501 Not Implemented";
              throw new BAD_OPERATION(new StringBuffer("Not implemented: ")
				  .append(s1).append("... ").append(s14).toString());
            }
            if(startsWith(s14, _contentLength, 0))
              try
              {
                k1 = Integer.parseInt(s14.substring(_contentLength.length()).trim());
              }
              catch(NumberFormatException numberformatexception)
              {
                s10 = "400 Bad Request";
                throw new BAD_OPERATION(new StringBuffer("Invalid request: ")
					.append(s1).append("... ").append(s14).toString());
              }
          } while(true);
          if(k1 == 0)
          {
            s10 = "400 Bad Request";
            throw new BAD_OPERATION(new StringBuffer("Invalid request: ")
				.append(s1).append(" - no Content-Length field").toString());
          }
          try
          {
            abyte3 = new byte[k1];
          }
          catch(OutOfMemoryError outofmemoryerror)
          {
            s10 = "413 Request Entity Too Large";
            throw new NO_MEMORY(new StringBuffer("Content too large - request: ")
				.append(s1).append("Content-Length:").append(k1).toString());
          }
          int i2 = 0;
          try
          {
            datainputstream.readFully(abyte3, 0, k1);
            i2 = k1;
          }
          catch(IOException ioexception)
          {
            s10 = "500 Internal Server Error";
            throw new BAD_OPERATION(new StringBuffer(
				"Failed to read content - request: ")
				.append(s1).append("Content-Length:").append(k1).toString());
          }
          if(i2 != k1)
          {
            s10 = "500 Internal Server Error";
            throw new BAD_OPERATION(new StringBuffer("Failed to read whole content - request: ")
				.append(s1).append("Content-Length:").append(k1).toString());
          }
          boolean flag5 = false;
          try
          {
            flag5 = isWithin(new File("."), new File(s3));
          }
          catch(IOException ioexception3)
          {
            flag5 = false;
          }
          if(!flag5)
          {
            s10 = "403 Forbidden";
            throw new NO_PERMISSION(new StringBuffer("Not allowed to access: ").append(s3).toString());
          }
          FileOutputStream fileoutputstream = null;
          try
          {
            fileoutputstream = new FileOutputStream(s3);
          }
          catch(IOException ioexception1)
          {
            s10 = "500 Internal Server Error";
            throw new BAD_OPERATION(new StringBuffer("Failed to open file - request: ")
				.append(s3).append("Content-Length:").append(k1).toString());
          }
          try
          {
            fileoutputstream.write(abyte3);
            fileoutputstream.close();
          }
          catch(IOException ioexception2)
          {
            try
            {
              fileoutputstream.close();
            }
            catch(IOException ioexception4) { }
            s10 = "500 Internal Server Error";
            throw new BAD_OPERATION(new StringBuffer("Failed to write file - request: ")
				.append(s1).append("Content-Length:").append(k1).toString());
          }
          s10 = "200 OK";
          println(outputstream, (new StringBuffer("HTTP/1.0 ")).append(s10).toString());
          println(outputstream, "Server: GateKeeper");
          if(flag)
          {
            if(_debugLevel > 2)
              _orb.println("Using Keep-Alive protocol");
            println(outputstream, (new StringBuffer(String.valueOf(_connection))).append(_keepAlive).toString());
          }
          println(outputstream);
          outputstream.flush();
        } else
        if(s1.equalsIgnoreCase(GET))
        {
          flag = false;
          String s15 = null;
          s10 = "400 Bad Request - general";
          boolean flag3 = false;
          String s16 = s3.toLowerCase();
          for(Enumeration enumeration = _protocols.keys(); enumeration.hasMoreElements();)
          {
            String s21 = (String)enumeration.nextElement();
            if(s16.endsWith(s21))
            {
              s9 = (new StringBuffer("Content-Type:")).append((String)_protocols.get(s21)).toString();
              flag3 = true;
              break;
            }
          }

          if(!flag3)
          {
            s10 = "403 Forbidden";
            throw new NO_PERMISSION(new StringBuffer("Not configured to access: ").append(s3).toString());
          }
          abyte1 = null;
          for(Enumeration enumeration1 = _paths.elements(); enumeration1.hasMoreElements();)
          {
            FileLoader fileloader = (FileLoader)enumeration1.nextElement();
            abyte1 = fileloader.getFileBytes(s3);
            if(abyte1 != null)
              break;
          }

          if(abyte1 == null)
          {
            s10 = "404 Not Found";
            throw new BAD_OPERATION((new StringBuffer("Cannot access file: ")).append(s3).toString());
          }
          do
          {
            s15 = datainputstream.readLine();
            if(_debugLevel > 2)
              _orb.println((new StringBuffer("Read: \"")).append(s15).append("\"").toString());
            if(s15 == null || s15.length() == 0)
              break;
            if(startsWith(s15, _connection, 0))
            {
              if(s15.substring(_connection.length()).trim().equalsIgnoreCase(_keepAlive))
              {
                flag = true;
                continue;
              }
              s10 = "501 Not Implemented";
              throw new BAD_OPERATION(new StringBuffer("Not implemented: ")
				.append(s1).append("... ").append(s15).toString());
            }
            if(_debugLevel > 2)
              _orb.println((new StringBuffer("Ignoring: \"")).append(s15).append("\"").toString());
          } while(true);
          println(outputstream, "HTTP/1.0 200 OK");
          println(outputstream, "Server: GateKeeper");
          if(flag)
          {
            if(_debugLevel > 2)
              _orb.println("Using Keep-Alive protocol");
            println(outputstream, (new StringBuffer(String.valueOf(_connection))).append(_keepAlive).toString());
          }
          println(outputstream, s9);
          println(outputstream, (new StringBuffer(String.valueOf(_contentLength))).append(abyte1.length).toString());
          println(outputstream);
          outputstream.write(abyte1);
          outputstream.flush();
        } else
        if(s1.equalsIgnoreCase(POST))
        {
          boolean flag4 = false;
          int i1 = 0;
          String s17;
          do
          {
            s17 = datainputstream.readLine();
            if(_debugLevel > 2)
              _orb.println((new StringBuffer("Read: \"")).append(s17).append("\"").toString());
            if(s17 == null || s17.length() == 0)
              break;
            if(startsWith(s17, _connection, 0))
            {
              if(s17.substring(_connection.length()).trim().equalsIgnoreCase(_keepAlive))
              {
                if(_debugLevel > 2)
                  _orb.println("This is a keep-alive connection.");
                flag = true;
              } else
              {
                s10 = "501 Not Implemented";
                throw new BAD_OPERATION(new StringBuffer("Not implemented: ")
					.append(s1).append("... ").append(s17).toString());
              }
            }
            if(startsWith(s17, _contentType, 0))
            {
              if(s17.substring(_contentType.length()).trim().equalsIgnoreCase("application/x-hiop"))
              {
                if(_debugLevel > 2)
                  _orb.println("This is a tunnel request.");
                flag4 = true;
              } else
              {
                s10 = "501 Not Implemented";
                throw new BAD_OPERATION(new StringBuffer("Not implemented: ")
					.append(s1).append("... ").append(s17).toString());
              }
            }
            if(startsWith(s17, _contentLength, 0))
              try
              {
                i1 = Integer.parseInt(s17.substring(_contentLength.length()).trim());
              }
              catch(NumberFormatException numberformatexception1)
              {
                s10 = "400 Bad Request";
                throw new BAD_PARAM("Invalid content length");
              }
          } while(true);
          if(!flag4 || i1 <= 0)
          {
            s10 = "400 Bad Request";
            throw new BAD_OPERATION(new StringBuffer("Not implemented: ")
				.append(s1).append("... ").append(s17).toString());
          }
          byte abyte2[];
          try
          {
            abyte2 = new byte[i1];
          }
          catch(OutOfMemoryError outofmemoryerror1)
          {
            s10 = "413 Request Entity Too Large";
            throw new NO_MEMORY(new StringBuffer("Content too large - request: ")
				.append(s1).append("Content-Length:").append(i1).toString());
          }
          int j2 = 0;
          int k2;
          for(; j2 < i1; j2 = j2 + k2)
          {
            k2 = datainputstream.read(abyte2, j2, i1 - j2);
            if(k2 == -1)
            {
              s10 = "500 Internal Server Error";
              throw new BAD_OPERATION(new StringBuffer(
				"Failed to read whole content - request: ")
				.append(s1).append("Content-Length:").append(i1).toString());
            }
          }

          if(basesocket instanceof DownstreamSocket)
          {
            ((DownstreamSocket)basesocket).setBuffer(abyte2, flag);
            return;
          }
          socketconnection.socket(new DownstreamSocket(_orb, abyte2, basesocket.getInputStream(), outputstream, flag));
          return;
        }
        long l1 = System.currentTimeMillis();
        if(_startTime == 0L)
        {
          _startTime = l1;
          _prevTime = l1;
        }
        long l2 = l1 - _prevTime;
        long l3 = l1 - _startTime;
        _prevTime = l1;
        _totalBytes = _totalBytes + abyte1.length;
        if(!_printedTitle)
        {
          String s18 = basesocket.getHostName();
          String s20;
          for(s20 = ""; s20.length() < s18.length() - 6; s20 = (new StringBuffer(String.valueOf(s20))).append(' ').toString());
          _printedTitle = true;
        }
      } while(flag);
    }
    catch(Exception exception)
    {
      obj = exception;
      if(_debugLevel > 2)
        exception.printStackTrace();
    }
    try
    {
      if(obj != null)
      {
        println(outputstream, (new StringBuffer("HTTP/1.0 ")).append(s10).toString());
        println(outputstream, "Server: GateKeeper");
        println(outputstream, "Content-length: 0");
        println(outputstream);
        outputstream.flush();
      }
    }
    catch(Exception exception1)
    {
      if(obj != null)
        obj = exception1;
    }
    if(obj != null)
    {
      if(obj instanceof SystemException)
        throw (SystemException)obj;
      else
        throw new INTERNAL(obj.toString());
    } else
    {
      throw new COMM_FAILURE();
    }
  }

  private ORB _orb;
  private int _counter;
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
  private static Dictionary _protocols = new Hashtable();
  private static Vector _paths = new Vector();
  private static int _totalBytes;
  private long _startTime;
  private long _prevTime;
  private boolean _used;
  private static boolean _printedTitle;
  static int _debugLevel;

  private static class ZipFileLoader
    implements FileLoader
  {

    public byte[] getFileBytes(String s)
    {
      try
      {
        ZipEntry zipentry = _zipFile.getEntry(s);
        if(zipentry == null)
          return null;
        int i = (int)zipentry.getSize();
        int j = 0;
        byte abyte0[] = new byte[i];
        BufferedInputStream bufferedinputstream = new BufferedInputStream(_zipFile.getInputStream(zipentry));
        for(; i > 0;)
        {
          int k = bufferedinputstream.read(abyte0, j, i);
          j += k;
          i -= k;
        }

        bufferedinputstream.close();
        return abyte0;
      }
      catch(Exception exception)
      {
        return null;
      }
    }

    private ZipFile _zipFile;

    ZipFileLoader(String s)
    {
      try
      {
        _zipFile = new ZipFile(s);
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

  private static class PathFileLoader
    implements FileLoader
  {

    public byte[] getFileBytes(String s)
    {
      String s1 = (new StringBuffer(String.valueOf(_path))).append(File.separator).append(s).toString();
      InputStream inputstream = null;
      try
      {
        File file = new File(s1);
        inputstream = new BufferedInputStream(new FileInputStream(file));
        int i = (int)file.length();
        int j = 0;
        byte abyte0[] = new byte[i];
        for(; i > 0;)
        {
          int k = inputstream.read(abyte0, j, i);
          j += k;
          i -= k;
        }

        inputstream.close();
        return abyte0;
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

    PathFileLoader(String s)
    {
      _path = s;
    }
  }

  static interface FileLoader
  {

    public abstract byte[] getFileBytes(String s);
  }

}
