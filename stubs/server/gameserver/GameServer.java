// Stand-in game server: a plain replacement for the game's server (game-api.example and
// game-server.example), which is not in this repository. It answers checkVersion.php from the H5 game
// folder that it serves, serves that folder as the hot-update zip, and takes the buriedpoint.php and
// downloaderror.php reports, printing each request's req on one line. The app reaches it through the
// JVM's proxy setting (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT). It reads the request line
// itself, as the targets carry raw JSON ({, ", spaces) that com.sun.net.httpserver refuses.
//   java stubs/server/gameserver/GameServer.java [PORT] ["maintenance message"]
package gameserver;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class GameServer implements Closeable {
    public static final String ZIP_NAME = "game.zip";

    private final ServerSocket socket;
    private final File game;
    private final String maintenance;
    /** Each request that reached the server: its file name, a space and its req. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    /** Serves the H5 game folder {@code game}; a non-null {@code maintenance} message turns the version check into code 0. */
    public GameServer(int port, File game, String maintenance) throws IOException {
        this.socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.game = game;
        this.maintenance = maintenance;
        Thread thread = new Thread(this::serve, "game-server");
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                answer(client);
            } catch (IOException | RuntimeException e) {
                if (!socket.isClosed()) e.printStackTrace();
            }
        }
    }

    private void answer(Socket client) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
        String line = in.readLine();
        if (line == null) return;
        String host = "";
        for (String header; (header = in.readLine()) != null && !header.isEmpty(); ) {
            if (header.regionMatches(true, 0, "Host:", 0, 5)) host = header.substring(5).trim();
        }
        // "GET <target> HTTP/1.1", the target absolute when it comes through a proxy
        String target = line.substring(line.indexOf(' ') + 1, line.lastIndexOf(' ')).replaceFirst("^http://[^/]*", "");
        int query = target.indexOf('?');
        String path = query < 0 ? target : target.substring(0, query);
        String name = path.substring(path.lastIndexOf('/') + 1);
        int reqStart = target.indexOf("req=");
        String req = reqStart < 0 ? "" : target.substring(reqStart + 4, Math.max(reqStart + 4, target.lastIndexOf('}') + 1));
        System.out.println(name + " " + req);
        requests.add(name + " " + req);

        OutputStream out = client.getOutputStream();
        switch (name) {
            case "checkVersion.php":
                respond(out, 200, "application/json", checkVersion(req, host).getBytes(StandardCharsets.UTF_8));
                break;
            case "buriedpoint.php":
            case "downloaderror.php":
                respond(out, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
                break;
            case ZIP_NAME:
                respond(out, 200, "application/zip", zip());
                break;
            default:
                respond(out, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private String checkVersion(String req, String host) throws IOException {
        if (maintenance != null) {
            return "{\"code\":0,\"data\":{\"content\":\"" + maintenance.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}}";
        }
        String version = field(new String(Files.readAllBytes(game.toPath().resolve("http/egret/game/version.json")), StandardCharsets.UTF_8), "version");
        int update = version.equals(field(req, "h5version")) ? 3 : 1;
        return "{\"code\":1,\"data\":{\"version\":\"" + version + "\",\"appresUrl\":\"http://" + host + "/res/\",\"zipname\":\""
                + ZIP_NAME + "\",\"cdn_url\":\"\",\"update\":" + update + ",\"hot_update\":1}}";
    }

    private static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    /** The game folder as a zip, laid out as it unpacks under preloadPath(). */
    private byte[] zip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(game.toPath())) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                zip.putNextEntry(new ZipEntry(game.toPath().relativize(file).toString().replace(File.separatorChar, '/')));
                Files.copy(file, zip);
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static void respond(OutputStream out, int status, String type, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        GameServer server = new GameServer(port, new File("stubs/server/game"), args.length > 1 ? args[1] : null);
        System.out.println("Game server on 127.0.0.1:" + server.port() + ", serving stubs/server/game");
        Thread.currentThread().join();
    }
}
