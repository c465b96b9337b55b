/*
 * Stand-in for the dashcam (a device, not rebuilt): it answers LYCameraProtocol on 127.0.0.1 with
 * the model name and the live-view video it was started with.
 */
package camera;

import com.lzx.lvideo.ly.LYCameraProtocol;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

public final class CameraStandIn {
    private final HttpServer server;

    private CameraStandIn(HttpServer server) {
        this.server = server;
    }

    public static CameraStandIn start(String model, File liveVideo) throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), LYCameraProtocol.PORT), 0);
        byte[] info = ("{\"model\":" + JSONObject.quote(model) + "}").getBytes(StandardCharsets.UTF_8);
        server.createContext(LYCameraProtocol.INFO_PATH, exchange -> reply(exchange, "application/json", info));
        server.createContext(LYCameraProtocol.LIVE_PATH,
                exchange -> reply(exchange, "video/mp4", Files.readAllBytes(liveVideo.toPath())));
        server.start();
        return new CameraStandIn(server);
    }

    private static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
