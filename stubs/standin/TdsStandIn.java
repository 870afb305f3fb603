/*
 * A STAND-IN for SQL Server, which can't be had here. It computes nothing: for each request
 * message a connection sends (its packets up to the one with the last-packet bit: LOGIN7, SQL
 * batch, RPC, attention), it sends back the next response of its list, TDS token bytes handed in,
 * as TDS packets (type 4) of the packet size it is given, and it keeps each request (its type byte,
 * then its data) for a test to read.
 *
 * Alone: java stubs/standin/TdsStandIn.java PORT FILE, the file holding one response a line in hex.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HexFormat;
import java.util.LinkedList;
import java.util.List;

public class TdsStandIn implements AutoCloseable
{
  private final ServerSocket server;
  private final int packetSize;
  private final LinkedList<byte[]> responses = new LinkedList<>();
  public final List<byte[]> requests = Collections.synchronizedList(new ArrayList<>());

  public TdsStandIn(int port, int packetSize) throws IOException
  {
    this.packetSize = packetSize;
    server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    Thread acceptor = new Thread(this::accept);
    acceptor.setDaemon(true);
    acceptor.start();
  }

  public int port()
  {
    return server.getLocalPort();
  }

  /**
   * Adds a response to the end of the list.
   */
  public synchronized void respond(byte[] tokens)
  {
    responses.add(tokens);
  }

  private synchronized byte[] nextResponse()
  {
    return responses.poll();
  }

  private void accept()
  {
    try
    {
      while (true)
      {
        Socket socket = server.accept();
        Thread connection = new Thread(() -> serve(socket));
        connection.setDaemon(true);
        connection.start();
      }
    }
    catch (IOException closed)
    {
      // the stand-in was closed
    }
  }

  private void serve(Socket socket)
  {
    try (socket)
    {
      DataInputStream in = new DataInputStream(socket.getInputStream());
      OutputStream out = socket.getOutputStream();
      byte[] header = new byte[8];
      while (true)
      {
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        do
        {
          in.readFully(header);
          if (request.size() == 0)
          {
            request.write(header[0]);
          }
          byte[] data = new byte[((header[2] & 0xff) << 8 | (header[3] & 0xff)) - 8];
          in.readFully(data);
          request.write(data);
        }
        while ((header[1] & 1) == 0);
        requests.add(request.toByteArray());
        byte[] response = nextResponse();
        if (response != null)
        {
          send(out, response);
        }
      }
    }
    catch (IOException closed)
    {
      // the client went away
    }
  }

  private void send(OutputStream out, byte[] response) throws IOException
  {
    int off = 0;
    do
    {
      int len = Math.min(packetSize - 8, response.length - off);
      boolean last = off + len == response.length;
      out.write(new byte[] {4, (byte) (last ? 1 : 0), (byte) ((len + 8) >> 8), (byte) (len + 8), 0, 0, 1, 0});
      out.write(response, off, len);
      off += len;
    }
    while (off < response.length);
    out.flush();
  }

  public void close() throws IOException
  {
    server.close();
  }

  public static void main(String[] args) throws Exception
  {
    TdsStandIn standIn = new TdsStandIn(Integer.parseInt(args[0]), 4096);
    for (String line : Files.readAllLines(Path.of(args[1])))
    {
      if (!line.isBlank())
      {
        standIn.respond(HexFormat.of().parseHex(line.strip()));
      }
    }
    System.out.println("TDS stand-in listening on port " + standIn.port());
    Thread.currentThread().join();
  }
}
