/*
 * Stand-in for the native library "eveusbd_java", the in-process USB sharing daemon, which can't
 * be had here and is not rebuilt: a Robolectric shadow of eveusbd_javaJNI that lets the app's code
 * run. It listens on the UNIX socket that main.conf names and answers the binding stand-in's text
 * lines; a shared device gets a TCP listener on loopback, and a client there is reported acquired.
 * It reads no USB descriptors and moves no USB traffic. It holds no licence: the licence request is
 * answered not activated, and every activation is refused, as its licence server would refuse it.
 */
package us.velvivan.eveusbd;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import us.velvivan.usbng.ShadowLocalSocket;

@Implements(className = "us.velvivan.eveusbd.eveusbd_javaJNI", isInAndroidSdk = false)
public class ShadowEveusbdJni {
  private static final String NOT_ACTIVATED = "0\t0\t0\t-1\t\t\t\t";

  private static Daemon daemon;

  /** A setting of main.conf, which MainActivity installs: a file name under the data directory. */
  private static Path setting(String name) {
    String dataDir = RuntimeEnvironment.getApplication().getApplicationInfo().dataDir;
    Properties conf = new Properties();
    try (InputStream in = Files.newInputStream(Path.of(dataDir, "etc/ElectronicTeam/eveusb/main.conf"))) {
      conf.load(in);
    } catch (IOException e) {
      throw new IllegalStateException("main.conf is not installed", e);
    }
    return Path.of(dataDir, conf.getProperty(name));
  }

  public static Path socketPath() {
    return setting("socket");
  }

  @Implementation
  protected static synchronized void StartDaemon() {
    if (daemon == null) {
      try {
        daemon = new Daemon(socketPath(), setting("devices"));
      } catch (IOException e) {
        throw new IllegalStateException("the daemon cannot listen", e);
      }
    }
  }

  /** fd -1 detaches the device; any other fd attaches it. */
  @Implementation
  protected static synchronized void NotifyUsbDevice(int fd, String name, String product) {
    if (daemon != null) {
      daemon.notifyUsbDevice(fd, name, product);
    }
  }

  @Resetter
  public static synchronized void reset() {
    if (daemon != null) {
      daemon.stop();
    }
  }

  /** A shared device: its TCP listener, and the client that acquired it. */
  private static final class Share {
    final String name;
    final ServerSocket server;
    Socket client;

    Share(String name, ServerSocket server) {
      this.name = name;
      this.server = server;
    }
  }

  private static final class Daemon {
    private final ServerSocketChannel socket;
    private final UnixDomainSocketAddress address;
    private final Path devicesFile;
    private final List<SocketChannel> clients = new ArrayList<>();
    /** Attached devices: name to product name. */
    private final Map<String, String> attached = new LinkedHashMap<>();
    private final Map<String, Share> shared = new LinkedHashMap<>();
    /** Saved shares: name to port, shared again once the device is attached. */
    private final Map<String, Integer> saved = new LinkedHashMap<>();

    Daemon(Path socketPath, Path devicesFile) throws IOException {
      address = ShadowLocalSocket.address(socketPath.toString());
      this.devicesFile = devicesFile;
      if (Files.exists(devicesFile)) {
        for (String line : Files.readAllLines(devicesFile)) {
          String[] f = line.split("\t");
          saved.put(f[0], Integer.parseInt(f[1]));
        }
      }
      Files.deleteIfExists(address.getPath());
      socket = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
      socket.bind(address);
      thread(this::accept);
    }

    private static void thread(Runnable body) {
      Thread t = new Thread(body, "eveusbd");
      t.setDaemon(true);
      t.start();
    }

    private void accept() {
      try {
        while (true) {
          SocketChannel client = socket.accept();
          synchronized (ShadowEveusbdJni.class) {
            clients.add(client);
          }
          thread(() -> serve(client));
        }
      } catch (IOException e) {
        // The socket was closed: the daemon stopped.
      }
    }

    private void serve(SocketChannel client) {
      try {
        BufferedReader in = new BufferedReader(new InputStreamReader(Channels.newInputStream(client), StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
          synchronized (ShadowEveusbdJni.class) {
            if (daemon != this) {
              return;
            }
            handle(client, line.split("\t", -1));
          }
        }
      } catch (IOException e) {
        // The controller left.
      }
      synchronized (ShadowEveusbdJni.class) {
        clients.remove(client);
      }
    }

    private void handle(SocketChannel client, String[] request) {
      switch (request[0]) {
        case "license":
          send(client, "license\t" + NOT_ACTIVATED);
          break;
        case "activate":
          send(client, "activation\tCANT_FIND_KEY_CODE\t" + NOT_ACTIVATED);
          break;
        case "enum-local":
          for (Map.Entry<String, String> device : attached.entrySet()) {
            send(client, "device\t" + device.getKey() + "\t" + device.getValue());
          }
          send(client, "enumerated-local");
          break;
        case "enum-shared":
          for (Share share : shared.values()) {
            send(client, "shared\t" + share.name + "\t" + share.server.getLocalPort());
          }
          send(client, "enumerated-shared");
          break;
        case "share":
          if (!attached.containsKey(request[1])) {
            send(client, "error\tdevice " + request[1] + " is not attached");
          } else if (shared.containsKey(request[1])) {
            send(client, "error\tdevice " + request[1] + " is already shared");
          } else {
            share(request[1], Integer.parseInt(request[2]));
          }
          break;
        case "unshare": {
          Share share = shared.remove(request[1]);
          if (share == null) {
            send(client, "error\tdevice " + request[1] + " is not shared");
          } else {
            close(share.server);
            close(share.client);
            broadcast("unshared\t" + share.name + "\t" + share.server.getLocalPort());
          }
          break;
        }
        case "save":
          save();
          break;
        case "stop":
          send(client, "stopped");
          stop();
          break;
        default:
          send(client, "error\tunknown request " + request[0]);
      }
    }

    private void share(String name, int port) {
      ServerSocket server;
      try {
        server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
      } catch (IOException e) {
        broadcast("error\tcannot listen on port " + port + ": " + e.getMessage());
        return;
      }
      Share share = new Share(name, server);
      shared.put(name, share);
      broadcast("shared\t" + name + "\t" + port);
      thread(() -> serveShare(share));
    }

    /** Reports each client of a shared device acquired, and its leaving released. */
    private void serveShare(Share share) {
      try {
        while (true) {
          Socket client = share.server.accept();
          synchronized (ShadowEveusbdJni.class) {
            share.client = client;
            broadcast("acquired\t" + share.name + "\t" + share.server.getLocalPort());
          }
          try (InputStream in = client.getInputStream()) {
            while (in.read() != -1) {
              // USB traffic is not carried: the stand-in only sees the client leave.
            }
          } catch (IOException e) {
            // The client's connection ended.
          }
          synchronized (ShadowEveusbdJni.class) {
            if (!share.server.isClosed()) {
              broadcast("released\t" + share.name + "\t" + share.server.getLocalPort());
            }
          }
        }
      } catch (IOException e) {
        // Unshared: the listener was closed.
      }
    }

    void notifyUsbDevice(int fd, String name, String product) {
      if (fd == -1) {
        attached.remove(name);
        broadcast("removed\t" + name + "\t" + attached.size());
        return;
      }
      attached.put(name, product);
      broadcast("added\t" + name + "\t" + attached.size() + "\t" + product);
      if (saved.containsKey(name) && !shared.containsKey(name)) {
        share(name, saved.get(name));
      }
    }

    private void save() {
      StringBuilder lines = new StringBuilder();
      for (Share share : shared.values()) {
        lines.append(share.name).append('\t').append(share.server.getLocalPort()).append('\n');
      }
      try {
        Files.createDirectories(devicesFile.getParent());
        Files.writeString(devicesFile, lines);
      } catch (IOException e) {
        broadcast("error\tcannot save the devices: " + e.getMessage());
      }
    }

    void stop() {
      for (Share share : shared.values()) {
        close(share.server);
        close(share.client);
      }
      for (SocketChannel client : clients) {
        close(client);
      }
      close(socket);
      try {
        Files.deleteIfExists(address.getPath());
      } catch (IOException e) {
        // Left for the next start, which deletes it too.
      }
      daemon = null;
    }

    private void broadcast(String message) {
      for (SocketChannel client : clients) {
        send(client, message);
      }
    }

    private static void send(SocketChannel client, String message) {
      try {
        ByteBuffer bytes = ByteBuffer.wrap((message + "\n").getBytes(StandardCharsets.UTF_8));
        while (bytes.hasRemaining()) {
          client.write(bytes);
        }
      } catch (IOException e) {
        // The controller left; serve() drops it.
      }
    }

    private static void close(AutoCloseable closeable) {
      try {
        if (closeable != null) {
          closeable.close();
        }
      } catch (Exception e) {
        // Already closed.
      }
    }
  }
}
