// Stand-in for the app's sticker web service (MyApplication.apiBaseUrl + "Get_Sticker"): serves a local folder of sticker packs.
package sticker.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.concurrent.Executors;

/**
 * Serves the sticker packs of one folder, which holds per pack {@code <name>.zip} (thumb.png and
 * the sticker PNGs at the zip root) and {@code <name>.png} (the pack's thumbnail).
 * <ul>
 * <li>POST /Get_Sticker (form body, e.g. package_name=...) answers
 * {"flag":true,"data":[{"title":name,"thumbnail":url of name.png,"assets":url of name.zip,"assets_size":zip bytes}]}
 * with one entry per zip in the folder, sorted by name;</li>
 * <li>GET /&lt;file&gt; sends that file of the folder, with its Content-Length.</li>
 * </ul>
 * Links use http://127.0.0.1:&lt;port&gt;/. Run: {@code java sticker.server.StickerServer <folder> [port]} (default port 8765).
 */
public class StickerServer {
    public static void main(String[] args) throws IOException {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8765;
        start(new File(args[0]), port);
        System.out.println("Serving sticker packs of " + args[0] + " at http://127.0.0.1:" + port + "/");
    }

    public static HttpServer start(final File folder, int port) throws IOException {
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final int boundPort = server.getAddress().getPort();
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    String path = exchange.getRequestURI().getPath();
                    if ("POST".equals(exchange.getRequestMethod()) && "/Get_Sticker".equals(path)) {
                        byte[] body = listPacks(folder, boundPort).getBytes("UTF-8");
                        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                        exchange.sendResponseHeaders(200, body.length);
                        exchange.getResponseBody().write(body);
                    } else if ("GET".equals(exchange.getRequestMethod()) && path.lastIndexOf('/') == 0
                            && new File(folder, path.substring(1)).isFile()) {
                        File file = new File(folder, path.substring(1));
                        exchange.sendResponseHeaders(200, file.length());
                        InputStream in = new FileInputStream(file);
                        try {
                            copy(in, exchange.getResponseBody());
                        } finally {
                            in.close();
                        }
                    } else {
                        exchange.sendResponseHeaders(404, -1);
                    }
                } finally {
                    exchange.close();
                }
            }
        });
        // Several threads: the app opens a second connection for a file before reading the first
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    private static String listPacks(File folder, int port) throws IOException {
        File[] zips = folder.listFiles();
        Arrays.sort(zips);
        StringBuilder json = new StringBuilder("{\"flag\":true,\"data\":[");
        String separator = "";
        for (File zip : zips) {
            if (!zip.isFile() || !zip.getName().endsWith(".zip")) {
                continue;
            }
            String name = zip.getName().substring(0, zip.getName().length() - 4);
            json.append(separator)
                    .append("{\"title\":").append(quote(name))
                    .append(",\"thumbnail\":").append(quote(link(port, name + ".png")))
                    .append(",\"assets\":").append(quote(link(port, zip.getName())))
                    .append(",\"assets_size\":").append(zip.length())
                    .append('}');
            separator = ",";
        }
        return json.append("]}").toString();
    }

    private static String link(int port, String fileName) throws IOException {
        try {
            return new URI("http", null, "127.0.0.1", port, "/" + fileName, null, null).toASCIIString();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }
}
