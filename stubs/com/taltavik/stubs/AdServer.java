package com.taltavik.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * STAND-IN for the game's ad server, the ad library's setting AdManager.AD_SERVER_KEY (by default
 * http://ads.example/ads/adserver.php). It serves every path not served by another stand-in:
 * a path starting with "/beacon" is counted in beacons; a path ending in ".png" gets the image;
 * a request with an "adLocation" field gets the server-side ad JSON ("render", "action",
 * "beacon"); any other request gets the ad configuration JSON ("ads", "videoAds"). A null
 * answer is sent empty.
 */
public class AdServer extends StubServer {
    public final AtomicInteger beacons = new AtomicInteger();
    private final String config, ad;
    private final byte[] image;

    private AdServer(String config, String ad, byte[] image) {
        this.config = config;
        this.ad = ad;
        this.image = image;
    }

    public static AdServer start(int port, String config, String ad, byte[] image) throws IOException {
        return new AdServer(config, ad, image).listen(port, "/");
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/beacon")) {
            beacons.incrementAndGet();
            reply(ex, "ok");
        } else if (path.endsWith(".png"))
            reply(ex, image == null ? new byte[0] : image);
        else
            reply(ex, fields(ex).containsKey("adLocation") ? ad : config);
    }
}
