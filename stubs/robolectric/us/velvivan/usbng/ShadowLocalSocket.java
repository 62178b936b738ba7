/*
 * Stand-in for android.net.LocalSocket, which does not work under Robolectric: a shadow over a
 * java.nio UNIX-domain SocketChannel, for a filesystem address. It has its own streams, so that a
 * write does not wait for a read in another thread; close() ends a blocked read.
 */
package us.velvivan.usbng;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.SocketChannel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LocalSocket.class)
public class ShadowLocalSocket {
  private SocketChannel channel;

  /**
   * The address of a socket file. Java binds a UNIX socket's path of at most 106 bytes, and
   * Robolectric's data directories are longer than a phone's: a longer path stands for a short one
   * in /tmp.
   */
  public static UnixDomainSocketAddress address(String path) {
    if (path.getBytes().length <= 106) {
      return UnixDomainSocketAddress.of(path);
    }
    return UnixDomainSocketAddress.of(String.format("/tmp/eveusb-%08x.sock", path.hashCode()));
  }

  @Implementation
  protected void connect(LocalSocketAddress endpoint) throws IOException {
    SocketChannel opened = SocketChannel.open(StandardProtocolFamily.UNIX);
    try {
      opened.connect(address(endpoint.getName()));
    } catch (IOException e) {
      opened.close();
      throw e;
    }
    channel = opened;
  }

  @Implementation
  protected boolean isConnected() {
    return channel != null && channel.isConnected();
  }

  private SocketChannel connected() throws IOException {
    if (!isConnected()) {
      throw new IOException("socket not connected");
    }
    return channel;
  }

  @Implementation
  protected InputStream getInputStream() throws IOException {
    final SocketChannel in = connected();
    return new InputStream() {
      @Override
      public int read() throws IOException {
        byte[] one = new byte[1];
        return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
      }

      @Override
      public int read(byte[] b, int off, int len) throws IOException {
        try {
          return in.read(ByteBuffer.wrap(b, off, len));
        } catch (AsynchronousCloseException e) {
          return -1;
        }
      }
    };
  }

  @Implementation
  protected OutputStream getOutputStream() throws IOException {
    final SocketChannel out = connected();
    return new OutputStream() {
      @Override
      public void write(int b) throws IOException {
        write(new byte[] {(byte) b}, 0, 1);
      }

      @Override
      public void write(byte[] b, int off, int len) throws IOException {
        ByteBuffer bytes = ByteBuffer.wrap(b, off, len);
        while (bytes.hasRemaining()) {
          out.write(bytes);
        }
      }
    };
  }

  @Implementation
  protected void close() throws IOException {
    if (channel != null) {
      channel.close();
    }
  }
}
